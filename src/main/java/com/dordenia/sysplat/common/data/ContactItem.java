/*
 * Represents a contact point reached through a channel: an optional id, a display name, the
 * channel type, the anchor value on that channel and optional head image bytes. toString and parse
 * convert to and from the text <id:chltype:name>chlanchor, and toString first cleans name and type
 * so the parts can be split on colons again.
 */
package com.dordenia.sysplat.common.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p/>
 * Description:
 * 通道接触点抽象。
 * 抽象一个用来进行交互的“通道”
 */
public class ContactItem {

    String name;
    String id;
    String chltype;
    String chlanchor;
    byte[] head;

    public ContactItem() {
        this(null, null, null, null, null);
    }

    public ContactItem(String chltype, String chlanchor) {
        this(null, null, chltype, chlanchor, null);
    }

    public ContactItem(String name, String chltype, String chlanchor) {
        this(null, name, chltype, chlanchor, null);
    }

    public ContactItem(String name, String chltype, String chlanchor, byte[] head) {
        this(null, name, chltype, chlanchor, head);
    }

    public ContactItem(String id, String name, String chltype, String chlanchor, byte[] head) {
        this.id = id;
        this.name = name;
        this.chlanchor = chlanchor;
        this.chltype = chltype;
        this.head = head;
    }

    public String getChlanchor() {
        return chlanchor;
    }

    public void setChlanchor(String chlanchor) {
        this.chlanchor = chlanchor;
    }

    public String getChltype() {
        return chltype;
    }

    public void setChltype(String chltype) {
        this.chltype = chltype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getHead() {
        return head;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    @Override
    public String toString() {
        removeUnwantedChar();
        // Fields are changed in place before formatting, so calling toString turns a null id, name
        // or type into an empty string on this object.
        return String.format("<%s:%s:%s>%s", id, chltype, name, chlanchor);
    }

    public String getExtChlAnchor() {
        return String.format("%s:%s", chltype, chlanchor);
    }

    /**
     * The greedy group runs to the last '>', and the part inside must split into exactly three
     * colon-separated fields. For example "<7:im:Ann>a1" gives id 7, type im, name Ann and anchor
     * a1, while "<7:im>a1" returns null; split also drops trailing empty fields, so "<7:im:>a1"
     * returns null too.
     */
    public static ContactItem parse(String input) {
        // 解析格式：<id:chltype:name>chlanchor
        String pattern = "\\<([^\\>].*)\\>(.*)";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(input);
        if (m.find() && m.groupCount() == 2) {
            String prex = m.group(1);
            String[] arr = prex.split(":");
            if (arr.length != 3)
                return null;
            ContactItem item = new ContactItem();

            item.setChlanchor(m.group(2));
            item.setId(arr[0]);
            item.setChltype(arr[1]);
            item.setName(arr[2]);
            // 主动清理
            m = null;
            pattern = null;
            return item;
        }
        return null;
    }

    protected void removeUnwantedChar() {
        if (id == null)
            id = "";
        if (name == null)
            name = "";
        if (chltype == null)
            chltype = "";
        // Only type and name are cleaned; id and anchor are written as they are.
        chltype = chltype.replaceAll("[\\:\\<\\>,]", " ");
        name = name.replaceAll("[\\:\\<\\>,]", " ");
    }
}
