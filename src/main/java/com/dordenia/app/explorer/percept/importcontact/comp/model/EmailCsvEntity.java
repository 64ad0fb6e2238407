/*
 * Plain holder that a reader fills field by field through setters and consumers read through
 * getters. No setter checks or converts its input, so empty strings and nulls are stored as given,
 * and every field starts as null.
 */
package com.dordenia.app.explorer.percept.importcontact.comp.model;

import java.util.Date;

/**
 * One contact read from a row of a mail program's CSV export (CsvUtil), in the column order of
 * the file header.
 */
public class EmailCsvEntity {
    /**
     * name and the two email fields are independent, and nothing here requires either email to be
     * present or well formed.
     */
    private String name;
    private String personalEmail;
    private String workEmail;
    private String pinyin;
    /**
     * birthday is the only field that is not text, so a date cell must be parsed into a Date
     * before setBirthday. The reference is stored as is, so later changes to that Date object show
     * through getBirthday.
     */
    private Date birthday;
    /**
     * gender is free text, and no set of allowed values is enforced here.
     */
    private String gender;
    private String company;
    private String position;
    private String workAddress;
    private String homeAddress;
    /**
     * The three phone numbers are kept as strings, so leading zeros, spaces and signs such as "+"
     * stay exactly as they were given.
     */
    private String homePhone;
    private String workPhone;
    private String mobilePhone;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonalEmail() {
        return personalEmail;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public void setWorkEmail(String workEmail) {
        this.workEmail = workEmail;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
