/*
 * Represents one message entry in the drawer. createItem is the factory: it assigns a random
 * unique ID, chooses a read or unread icon when no icon is given or scales the given one, sets the
 * delete icon, and marks unread entries bold. setIsRead(true) later switches to the read icon and
 * clears bold, using the shared adapterUtil that createItem sets, so at least one createItem call
 * must come first.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BaseItem;

import java.awt.Image;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Drawer中基本消息单位
 *
 */
public class OItem extends BaseItem {
    /**
     * Item唯一编号
     */
    private String ID;

    /**
     * 消息类型编号
     */
    private String itemID;

    /**
     * 消息类型名称
     */
    private String itemName;


    /**
     * Item Icon
     */
    private Image itemIcon;

    /**
     * Loaded by createItem; it is the same image whether or not a head icon was supplied.
     */
    private Image deleteIcon;

    /**
     * 下拉框显示内容
     */
    private List<String> itemTexts;
    /**
     * True from creation while the entry is unread; setIsRead(true) clears it.
     */
    private boolean bold;
    /**
     * 标记该条消息是否已读
     */
    private boolean isRead;
    /**
     * 消息发送时间信息
     */
    private Date msgDate;

    private boolean operEnabled;
    private boolean addContactEnabled;


    /**
     * Shared by all items and reassigned on each createItem call; setIsRead depends on it being
     * set.
     */
    static UIAdapterUtil adapterUtil;
    public String getID() {
        return ID;
    }
    public void setID(String ID) {
        this.ID = ID;
    }
    public boolean isBold() {

        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
    public List<String> getItemTexts() {
        return itemTexts;
    }
    public void setItemTexts(List<String> itemTexts) {
        this.itemTexts = itemTexts;
    }


    /**
     * 根据ID，ICON，text创建新的Item
     *
     * @param itemID    Item ID
     * @param itemIcon  Item Icon
     * @param itemTexts 下拉列表项
     * @return
     */
    public static OItem createItem(String itemID, Image itemIcon, List<String> itemTexts, boolean isRead, Date date) {
        OItem ret = new OItem();

        // ID is unique per instance, whereas itemID is whatever the caller passes, so several
        // items can share one itemID.
        ret.ID = UUID.randomUUID().toString();

        //设置消息类型ID
        ret.itemID = itemID;
        ret.isRead = isRead;
        adapterUtil = UIAdapterUtil.getInstance();

        //获取Item Icon
        if (itemIcon == null) {
            if (!isRead) {
                ret.itemIcon = adapterUtil.getGlobalImage("desktop/msgcenter/not_read.png");
            } else {
                ret.itemIcon = adapterUtil.getGlobalImage("desktop/msgcenter/read.png");
            }
        } else {
            // A supplied icon is scaled to a square. For example, a size of 32 gives 32 by 32
            // whatever the source's aspect ratio.
            int headIconWidth = adapterUtil.getGlobalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
            ret.itemIcon = itemIcon.getScaledInstance(headIconWidth, headIconWidth, Image.SCALE_SMOOTH);
        }

        //获取删除图标
        if (itemIcon == null) {
            ret.deleteIcon = adapterUtil.getGlobalImage("basic/toolbar/small_delete_enabled.png");
        } else {
            int headIconWidth = adapterUtil.getGlobalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
            ret.deleteIcon = adapterUtil.getGlobalImage("basic/toolbar/small_delete_enabled.png");
        }

        //添加文本到Item
        ret.itemTexts = itemTexts;

        // Read items keep the default false, so bold reflects only the unread state at creation.
        if (!isRead) {
            ret.bold = true;
        }
        ret.msgDate = date;


        return ret;
    }

    public boolean isAddContactEnabled() {
        return this.addContactEnabled;
    }

    public void setAddContactEnabled(boolean addContactEnabled) {
        this.addContactEnabled = addContactEnabled;
    }

    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        // Only marking an item as read changes the icon and bold flag; setIsRead(false) changes
        // just the flag, leaving the read icon and normal weight.
        if (isRead) {
            itemIcon = adapterUtil.getGlobalImage("desktop/msgcenter/read.png");
            bold = false;
        }
        this.isRead = isRead;
    }


    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public Image getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(Image itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Date getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(Date msgDate) {
        this.msgDate = msgDate;
    }

    public boolean isOperEnabled() {
        return operEnabled;
    }

    public Image getDeleteIcon() {
        return deleteIcon;
    }

    public void setDeleteIcon(Image deleteIcon) {
        this.deleteIcon = deleteIcon;
    }

    public void setOperEnabled(boolean operEnabled) {
        this.operEnabled = operEnabled;
    }

}
