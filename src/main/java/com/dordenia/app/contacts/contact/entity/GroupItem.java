/*
 * Holds one contact group: its id and parent id, a name with a derived pinyin sort key, auto and
 * fixed flags, child groups, member contacts and business JSON. Child groups are kept in both a
 * map and a list that are separate collections; nothing here keeps them in step, so callers must
 * update both. Getters return the stored collections themselves, and setters replace the
 * references.
 */
package com.dordenia.app.contacts.contact.entity;

import com.dordenia.app.contacts.common.PinyinUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人分组
 */
public class GroupItem {

    // ID
    private String id;

    // 父分组ID
    private String parentId;

    // 分组名称
    private String name;

    // 拼音
    private String pinyin;

    // 是否是自动分组
    private boolean auto;

    // 包含的子分组
    private Map<String, GroupItem> childGroupMap = new HashMap<>();

    // 包含的子分组
    private List<GroupItem> childGroupList = new ArrayList<>();

    // 包含的联系人
    private List<ContactsContact> contactList = new ArrayList<>();

    // 分组业务数据
    private JSONObject bsnData;

    // 是否固定分组
    private boolean fixed;

    /**
     * Returns the stored list, so changes made by the caller change this group's members and its
     * contact count.
     */
    public List<ContactsContact> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactsContact> contactList) {
        this.contactList = contactList;
    }

    public Map<String, GroupItem> getChildGroupMap() {
        return childGroupMap;
    }

    public void setChildGroupMap(Map<String, GroupItem> childGroupMap) {
        this.childGroupMap = childGroupMap;
    }

    public List<GroupItem> getChildGroupList() {
        return childGroupList;
    }

    public void setChildGroupList(List<GroupItem> childGroupList) {
        this.childGroupList = childGroupList;
    }

    public String getName() {
        return name;
    }

    /**
     * pinyin has no setter and changes only here; a null or empty name sets it to "#", and before
     * the first setName call it is null.
     */
    public void setName(String name) {
        this.name = name;
        if (StringUtils.isEmpty(name)) {
            pinyin = "#";
        } else {
            pinyin = PinyinUtil.getPinyin(name);
        }
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Counts the members and returns 0 when the list was set to null; the result is a boxed
     * Integer.
     */
    public Integer getContactCount() {
        return contactList == null ? 0 : contactList.size();
    }

    public JSONObject getBsnData() {
        return bsnData;
    }

    public void setBsnData(JSONObject bsnData) {
        this.bsnData = bsnData;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
