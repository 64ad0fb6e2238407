/*
 * Holds one relation value: an id, an int vtype, a RelationType that starts as NONE, two flags, an
 * untyped value and an inhertitle string.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.RelationType;

public class RelationVal implements Cloneable {
    private String id;
    private int vtype;
    private RelationType type = RelationType.NONE;
    private boolean status;
    private boolean isauto;
    private Object val;
    private String inhertitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    public RelationType getType() {
        return type;
    }

    public void setType(RelationType type) {
        this.type = type;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isIsauto() {
        return isauto;
    }

    public void setIsauto(boolean isauto) {
        this.isauto = isauto;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object val) {
        this.val = val;
    }

    public String getInhertitle() {
        return inhertitle;
    }

    public void setInhertitle(String inhertitle) {
        this.inhertitle = inhertitle;
    }

    /**
     * Field-by-field copy from Object.clone. val and the other references are shared with the
     * original, so a mutable val changed through one object shows in the other. Implementing
     * Cloneable keeps super.clone from throwing.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
