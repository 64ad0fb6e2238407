/*
 * Holds one repeat rule as plain mutable state: an id, an int rule kind, an optional deadline, a
 * frequency and a selects string, with a clone that builds an independent copy.
 */
package com.dordenia.app.timeflow.data.entity;

import java.util.Date;

public class CycleInfo {

    /**
     * 周期化ID
     */
    private int cycleId;

    /**
     * 循环规则
     */
    private int type;

    private Date deadline;

    private int frequency;

    private String selects;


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

    /**
     * Builds the copy with the no-arg constructor and setters rather than super.clone, so this
     * body never throws the declared CloneNotSupportedException, though callers must still handle
     * it.
     */
    @Override
    public CycleInfo clone() throws CloneNotSupportedException {
        CycleInfo cycleInfo = new CycleInfo();
        cycleInfo.setType(getType());
        cycleInfo.setCycleId(getCycleId());
        // Date is mutable, so the deadline gets its own copy; a null deadline stays null in the
        // result.
        if (getDeadline() != null) {
            cycleInfo.setDeadline((Date) getDeadline().clone());
        }
        cycleInfo.setFrequency(getFrequency());
        cycleInfo.setSelects(getSelects());
        return cycleInfo;
    }
}
