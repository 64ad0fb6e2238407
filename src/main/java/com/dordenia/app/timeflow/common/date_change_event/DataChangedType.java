/*
 * Wraps one string; with a private constructor, only code in this class can create instances.
 */
package com.dordenia.app.timeflow.common.date_change_event;

class DataChangedType {
    private String value;
    private DataChangedType(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }


}
