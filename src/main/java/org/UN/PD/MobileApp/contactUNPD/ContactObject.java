package org.UN.PD.MobileApp.contactUNPD;

import org.UN.PD.MobileApp.customlist.GenericDataObject;

/**
 * One contact of the contact list: the name is the title and the e-mail address the subtitle.
 */
public class ContactObject implements GenericDataObject {

    /**
     * Both null until set. The title setters and name setters write the same field, and so do the
     * subtitle and e-mail setters.
     */
    private String name;
    private String emailID;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public void setTitle(String title) {
        // Same field as setName.
        this.name = title;
    }

    @Override
    public String getSubTitle() {
        return emailID;
    }

    @Override
    public void setSubTitle(String subTitle) {
        // Same field as setEmailID.
        this.emailID = subTitle;
    }
}
