/*
 * Adapts one list entry to GenericDataObject so the custom list can show it, deriving the title
 * line from the number and expiry date and using the stored title text as the subtitle.
 * RequestOfInformationMainActivity builds these from its JSON rows and passes the RFI number in
 * the eoi_no position.
 */
package org.UN.PD.MobileApp.business_opportunites.object;

import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class CommodityGroupObject implements GenericDataObject{
    private String nid,title,eoi_no,end_date;


    public CommodityGroupObject(String nid, String title, String eoi_no, String end_date) {
        this.nid = nid;
        this.title = title;
        this.eoi_no=eoi_no;
        this.end_date=end_date;
    }

    @Override
    public String getTitle() {
        // Built on each call from eoi_no and end_date, e.g. eoi_no "R1" gives "R1 expires on "
        // followed by end_date as formatted by UtilMethods.parseDateToString; the stored title
        // plays no part.
        return eoi_no+ " expires on "+ UtilMethods.parseDateToString(end_date);
    }

    @Override
    public void setTitle(String title) {
        // This field feeds getSubTitle, so setting the title changes the subtitle line.
        this.title = title;
    }

    @Override
    public String getSubTitle() {
        return title;
    }

    @Override
    public void setSubTitle(String subTitle) {


    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getEoi_no() {
        return eoi_no;
    }

    public void setEoi_no(String eoi_no) {
        this.eoi_no = eoi_no;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    @Override
    public String toString() {
        // The activity logs each parsed row with this text.
        return "Expression of Interesttin Object: nid "+nid+" title "+title+"  eoi_no: "+eoi_no+" end_date: "+end_date;
    }
}
