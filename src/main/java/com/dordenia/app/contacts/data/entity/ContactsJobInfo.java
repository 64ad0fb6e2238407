/*
 * Holds a contact's job details: position, company, company address and website as strings, plus
 * lists of work email addresses and phone numbers, all read and written through plain getters and
 * setters.
 */
package com.dordenia.app.contacts.data.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactsJobInfo {

    private String position;
    private String company;
    private String comAddr;
    private String comWebsite;
    /**
     * Both list fields start as empty lists, this one here and jobPhone in the constructor, so
     * their getters return non-null until a setter is passed null.
     */
    private List<String> jobEmailAddr = new ArrayList<>();
    private List<String> jobPhone;

    public ContactsJobInfo() {
        jobPhone = new ArrayList<>();
    }

    public String getComAddr() {
        return comAddr;
    }

    public void setComAddr(String comAddr) {
        this.comAddr = comAddr;
    }

    public String getComWebsite() {
        return comWebsite;
    }

    public void setComWebsite(String comWebsite) {
        this.comWebsite = comWebsite;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Returns the stored list itself, so entries a caller adds change this object.
     */
    public List<String> getJobEmailAddr() {
        return jobEmailAddr;
    }

    public void setJobEmailAddr(List<String> jobEmailAddr) {
        this.jobEmailAddr = jobEmailAddr;
    }

    public List<String> getJobPhone() {
        return jobPhone;
    }

    public void setJobPhone(List<String> jobPhone) {
        this.jobPhone = jobPhone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
