package com.dordenia.app.recyclebin.view.plat;

/**
 * The header value of a column of the deleted-items table: its name, the name shown, and for the
 * first column whether all rows are selected.
 */
public class IsDeleteRecordHeaderValue {

    private final String name;
    private final String sname;
    private boolean select;

    public IsDeleteRecordHeaderValue(String name, String sname) {
        this.name = name;
        this.sname = sname;
    }

    public String getSname() {
        return sname;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return name;
    }
}
