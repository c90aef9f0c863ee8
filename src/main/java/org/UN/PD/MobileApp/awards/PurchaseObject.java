/*
 * Holds one purchase order's id, order number, reference number and vendor name for a title and
 * subtitle list. Each setter stores an empty string in place of any value that
 * UtilMethods.isValidString rejects. The title is built from po_no and ref_no and the subtitle is
 * the vendor name, so the GenericDataObject setters ignore their argument.
 */
package org.UN.PD.MobileApp.awards;

import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class PurchaseObject implements GenericDataObject {

    private String nid;
    private String po_no;
    private String ref_no;
    private String vendor_name;

    public String getNid() {
        return nid;
    }

    /**
     * Getters return null until the matching setter has run. After that the field holds either the
     * value or "".
     */
    public void setNid(String nid) {
        if(!UtilMethods.isValidString(nid)){
            this.nid = "";
        }else{
            this.nid = nid;
        }
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        if(!UtilMethods.isValidString(vendor_name)){
            this.vendor_name = "";
        }else{
            this.vendor_name = vendor_name;
        }
    }

    public String getPo_no() {
        return po_no;
    }

    public void setPo_no(String po_no) {
        if(!UtilMethods.isValidString(po_no)){
            this.po_no = "";
        }else{
            this.po_no = po_no;
        }
    }

    public String getRef_no() {
        return ref_no;
    }

    public void setRef_no(String ref_no) {
        if(!UtilMethods.isValidString(ref_no)){
            this.ref_no = "";
        }else{
            this.ref_no = ref_no;
        }
    }

    @Override
    public String getTitle() {
        // With po_no "PO1", ref_no "R9" gives "PO1 [ Ref. No.R9 ]", with no space after "No.". An
        // empty ref_no gives "PO1 [ Ref. No. N/A ]". A po_no that was never set prints as "null".
        if(!UtilMethods.isValidString(ref_no)){
            return po_no + " [ Ref. No. N/A ]";
        }
        return po_no + " [ Ref. No."+ref_no+" ]";
    }

    /**
     * The title is always derived, so any value passed in is discarded.
     */
    @Override
    public void setTitle(String Title) {
        // Do nothing
    }

    @Override
    public String getSubTitle() {
        return vendor_name;
    }

    @Override
    public void setSubTitle(String subTitle) {
        // Do nothing
    }
    @Override
    public String toString() {
        return "Purchase Object: nid=" + nid + " vendor_name " + vendor_name + " po_no " + po_no + " ref_no " + ref_no;
    }

}
