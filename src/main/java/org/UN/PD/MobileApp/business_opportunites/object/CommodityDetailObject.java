/*
 * Holds the nine text fields of one commodity record in a plain object, with a getter and setter
 * for each and no parsing or checks, so dates and the URL stay strings exactly as supplied.
 */
package org.UN.PD.MobileApp.business_opportunites.object;

public class CommodityDetailObject {
    /**
     * Every field is a String, dates included, so callers must format or compare them themselves.
     */
    private String nid,eoi_no,title,start_date,end_date,commodity_code,commodity_description,commodity_group,url;

    /**
     * Arguments are stored in the order given, matching the field declaration; null values pass
     * through unchanged.
     */
    public CommodityDetailObject(String nid, String eoi_no, String title, String start_date,
                            String end_date, String commodity_code, String commodity_description,
                            String commodity_group, String url) {
        this.nid = nid;
        this.eoi_no=eoi_no;
        this.title = title;
        this.start_date = start_date;
        this.end_date = end_date;
        this.commodity_code = commodity_code;
        this.commodity_description = commodity_description;
        this.commodity_group = commodity_group;
        this.url = url;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getStart_date() {

        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }


    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {

        this.end_date = end_date;
    }

    public String getCommodity_code() {

        return commodity_code;
    }

    public void setCommodity_code(String commodity_code) {

        this.commodity_code = commodity_code;
    }

    public String getCommodity_description() {
        return commodity_description;
    }

    public void setCommodity_description(String commodity_description) {
        this.commodity_description = commodity_description;
    }

    public String getCommodity_group() {
        return commodity_group;
    }

    public void setCommodity_group(String commodity_group) {

        this.commodity_group = commodity_group;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
