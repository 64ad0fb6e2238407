/*
 * Bundles display settings for a member-removal list: which function buttons appear, whether check
 * boxes show, which kind of list it is, and a raw comparator for ordering. Only the comparator can
 * change after construction.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import java.util.Comparator;

public class MemberRemoveListConfig {

    public enum FunctionEnum {

        Anchor, Delete, Share, Talk, Quickdo, More, None;
    }

    public enum ApplyEnum {

        Mark, Future, Search, Untreated, Syncfail, MemberRemove;

    }

    private FunctionEnum[] functions;
    private boolean showCheck;
    private ApplyEnum applyType;
    private Comparator comparator;

    public MemberRemoveListConfig(FunctionEnum[] functions, boolean showCheck, ApplyEnum applyType, Comparator comparator) {
        this.functions = functions;
        this.showCheck = showCheck;
        this.applyType = applyType;
        this.comparator = comparator;
    }

    public ApplyEnum getApplyType() {
        return applyType;
    }

    /**
     * Returns the caller's array itself, not a copy, so later edits to it show here.
     */
    public FunctionEnum[] getFunctions() {
        return functions;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }
}
