package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import java.util.Date;

/**
 * One follow-up matter of an item: what is to be done, by whom, and by when.
 */
public class FollowMatterData {
    private String thing;
    private String person;
    private Date endTime;

    public String getThing() {
        return thing;
    }

    public void setThing(String thing) {
        this.thing = thing;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
