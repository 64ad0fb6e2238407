/*
 * Plain holder for one repetition rule: an id, a type code, a selection string, a frequency and an
 * optional deadline, all read and written only through getters and setters.
 */
package com.dordenia.app.timeflow.data.entity;

import java.util.Date;

public class CycleInfo {

    private int cycleId;
    private int type;//cycleType
    private String selects;//cycleSelect
    private int frequency;
    /**
     * No constructor assigns it, so it stays null until set, and the int fields likewise start at
     * zero.
     */
    private Date deadline;

    public int getCycleId() {
        return cycleId;
    }

    public void setCycleId(int cycleId) {
        this.cycleId = cycleId;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getSelects() {
        return selects;
    }

    public void setSelects(String selects) {
        this.selects = selects;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
