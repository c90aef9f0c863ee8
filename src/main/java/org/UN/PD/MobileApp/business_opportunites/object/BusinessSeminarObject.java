package org.UN.PD.MobileApp.business_opportunites.object;

import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * List row for one business seminar: the country is the title and the formatted start and end
 * dates are the subtitle (a date that does not parse is left out).
 */
public class BusinessSeminarObject implements GenericDataObject {
    private String nid, country, city, start_date, end_date, remarks;

    public BusinessSeminarObject(String nid, String country, String city, String start_date, String end_date, String remarks) {
        this.nid = nid;
        this.country = country;
        this.city = city;
        this.start_date = start_date;
        this.end_date = end_date;
        this.remarks = remarks;
    }

    @Override
    public String getTitle() {
        // The country as given, which may be null.
        return country;
    }

    /**
     * The title is the country, so outside writes are ignored.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    public String getSubTitle() {
        String start = UtilMethods.parseDateToString(start_date);
        String end = UtilMethods.parseDateToString(end_date);
        // Both parse: "start - end". Only the end parses: " - end", with the separator first.
        // Neither parses: "". Never null.
        return (start == null ? "" : start) + (end == null ? "" : " - " + end);
    }

    /**
     * The subtitle is derived from the dates, so outside writes are ignored.
     */
    @Override
    public void setSubTitle(String subTitle) {
    }

    public String getNid() {
        return nid;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getRemarks() {
        return remarks;
    }
}
