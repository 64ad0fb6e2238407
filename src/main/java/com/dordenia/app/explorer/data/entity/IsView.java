/*
 * Holds a view record made of a string id, a map of named field values, a list of nested IsView
 * children and a type from IsViewType. Field values are stored and read by name through put and
 * get. getGroupId reads two of those fields. The type drives the group tests: SERIAL_GROUP and
 * VERSION_GROUP count as groups, while NORMAL and the two member types do not. getClone copies the
 * tree of children recursively but shares the field values with the original.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装一个子类和父类的HM
 *
 */

public class IsView {
    //封装的id标识，用来区分
    private String id;
    /**
     * Keys are typed Object, and put adds String keys only. getFieldNames copies the keys into a
     * String array, so a map set through setViewfields with non-String keys makes it throw
     * ArrayStoreException.
     */
    private HashMap<Object, Object> viewfields = new HashMap<Object, Object>();
    private List<IsView> isViews = new ArrayList<IsView>();

    public IsView() {
        this.isViewType = IsViewType.NORMAL;
    }

    private IsViewType isViewType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HashMap<Object, Object> getViewfields() {
        return viewfields;
    }

    public void setViewfields(HashMap<Object, Object> viewfields) {
        this.viewfields = viewfields;
    }

    public void put(String field, Object val) {
        viewfields.put(field, val);
    }

    public Object get(String field) {
        return viewfields.get(field);
    }

    public String[] getFieldNames() {
        return viewfields.keySet().toArray(new String[0]);
    }


    public List<IsView> getIsViews() {
        return isViews;
    }

    public IsViewType getIsViewType() {
        return isViewType;
    }

    public void setIsViewType(IsViewType isViewType) {
        this.isViewType = isViewType;
    }

    /**
     * 判断是否是group
     */
    public boolean isGroup() {
        return (isSerialGroup() || isVersionGroup());
    }

    public boolean isSerialGroup() {
        return isViewType.equals(IsViewType.SERIAL_GROUP);
    }

    public boolean isVersionGroup() {
        return isViewType.equals(IsViewType.VERSION_GROUP);
    }

    public String getGroupId() {
        String groupId = null;
        // The serial id wins when present. For example, serialgroupid "" with versiongroupid "g1"
        // gives "g1". If neither key is set, the result is null.
        groupId = (String) this.get("serialgroupid");
        if (groupId == null || groupId.isEmpty()) {
            groupId = (String) this.get("versiongroupid");
        }
        return groupId;
    }

    /**
     * 返回一个clone值
     */
    public IsView getClone() {
        IsView clone = new IsView();
        clone.setId(this.id);
        clone.setIsViewType(this.isViewType);
        // Each child is copied through its own getClone, so adding or removing children in the
        // copy leaves the original's child lists as they were.
        if (!this.isViews.isEmpty()) {
            for (IsView isv : this.isViews) {
                clone.isViews.add(isv.getClone());
            }
        }
        if (!this.viewfields.isEmpty()) {
            for (Map.Entry<Object, Object> entry : this.viewfields.entrySet()) {
                // Keys and values are copied as references, so a mutable value is shared by the
                // original and the clone.
                clone.viewfields.put(entry.getKey(), entry.getValue());
            }
        }

        return clone;
    }

    public enum IsViewType {
        NORMAL, //非组
        SERIAL_GROUP,   //serial组
        SERIAL_MEMBER,  //序列成员
        VERSION_GROUP,  //多版本组
        VERSION_MEMBER;    //多版本成员
    }

}
