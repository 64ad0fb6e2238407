/*
 * Holds the contact items shown under one date band and orders them newest-first by each item's
 * message date.
 */
package com.dordenia.app.channel.model;

import com.dordenia.app.channel.util.ContactDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 根据日期分行显示数据
 *
 */
public class DateItem {
    private ContactDateUtil.DateMarkType dateMarkType;
    private List<ContactItem> contactItems;
    private boolean checked;

    public DateItem(ContactDateUtil.DateMarkType dateMarkType) {
        this.dateMarkType = dateMarkType;
        contactItems = new ArrayList<ContactItem>();
    }

    public List<ContactItem> getContactItems() {
        return contactItems;
    }

    /**
     * 以日期为规则，对该组件内部的联系人项按最新邮件日期倒序排序
     */
    public void sortContactItems() {
        // Every item must have a newest message, because getMsgDate reads it without a null check.
        Collections.sort(contactItems, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem o1, ContactItem o2) {
                Date msgdate1 = o1.getMsgDate();
                Date msgdate2 = o2.getMsgDate();
                // An older o1 returns 1, so later dates sort first; equal dates return 0, and
                // since Collections.sort is stable those items keep their insertion order.
                if (msgdate1.before(msgdate2)) {
                    return 1;
                } else if (msgdate1.after(msgdate2)) {
                    return -1;
                }
                return 0;
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public ContactDateUtil.DateMarkType getDateMarkType() {
        return dateMarkType;
    }
}
