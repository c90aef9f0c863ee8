/*
 * Holds one bulletin's id, title and post date for a title and subtitle list, storing "" for any
 * value that UtilMethods.isValidString rejects. The subtitle and the post date share one field, so
 * getSubTitle returns the post date, and setSubTitle and setPost_date overwrite each other.
 */
package org.UN.PD.MobileApp.bulletin;

import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class BullentinObject implements GenericDataObject {

    private String nid;
    private String title;
    /**
     * Backs both getPost_date and getSubTitle. BulletinMainActivity stores it already formatted by
     * UtilMethods.parseDateToString.
     */
    private String post_date;


    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {

        if (!UtilMethods.isValidString(nid)){
            this.nid = "";
        }else{
            this.nid = nid;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        if (!UtilMethods.isValidString(title)){
            this.title = "";
        }else{
            this.title = title;
        }
    }

    public String getPost_date() {
        return post_date;
    }

    public void setPost_date(String post_date) {

        if (!UtilMethods.isValidString(post_date)){
            this.post_date = "";
        }else{
            this.post_date = post_date;
        }
    }

    @Override
    public String getSubTitle() {
        return post_date;
    }

    /**
     * The argument is written into post_date, so no separate summary is kept, and calling this
     * after setPost_date replaces the date.
     */
    @Override
    public void setSubTitle(String summary) {

        if (!UtilMethods.isValidString(summary)){
            this.post_date = "";
        }else{
            this.post_date = summary;
        }
    }
    @Override
    public String toString() {
        return "Bullentin Object: nid "+nid+" title "+ title +" post_date "+post_date;
    }

}
