/*
 * Holds one contract row from the contracts feed and supplies its list title and subtitle; each
 * setter replaces a value that isValidString rejects with N/A.
 */
package org.UN.PD.MobileApp.awards;

import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class ContractObject implements GenericDataObject {

	private String nid;
	private String vendor_name;
	private String contract_no;
	private String ref_no;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {

		if (!UtilMethods.isValidString(nid)) {
			nid = "N/A";
		}
		this.nid = nid;
	}

	public String getVendor_name() {
		return vendor_name;
	}

	public void setVendor_name(String vendor_name) {

		if (!UtilMethods.isValidString(vendor_name)) {
			vendor_name = "N/A";
		}
		this.vendor_name = vendor_name;
	}

	public String getContract_no() {
		return contract_no;
	}

	public void setContract_no(String contract_no) {

		if (!UtilMethods.isValidString(contract_no)) {
			contract_no = "N/A";
		}

		this.contract_no = contract_no;
	}

	public String getRef_no() {
		return ref_no;
	}

	public void setRef_no(String ref_no) {

		if (!UtilMethods.isValidString(ref_no)) {
			ref_no = "N/A";
		}

		this.ref_no = ref_no;
	}

	@Override
	public String getTitle() {

		// The first branch is taken when ref_no was never set or still fails isValidString;
		// otherwise contract 123 and ref 45 give "123 [ Ref. No.45 ]", with no space after the
		// dot.
		if (!UtilMethods.isValidString(ref_no)) {

			return contract_no + " [ Ref. No. N/A ]";
		}

		return contract_no + " [ Ref. No." + ref_no + " ]";
	}

	@Override
	public void setTitle(String title) {

	}

	@Override
	public String getSubTitle() {

		return vendor_name;
	}

	@Override
	public void setSubTitle(String subTitle) {

	}

	@Override
	public String toString() {

		return "ContractObject: " + "nid " + nid + " vendor_name "
				+ vendor_name + " contract_no " + contract_no + " ref_no "
				+ ref_no;

	}

}
