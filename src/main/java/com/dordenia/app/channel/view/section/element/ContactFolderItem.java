/*
 * Describes one entry in a contact or folder list: the contact IDs it stands for, a display name
 * and head icon, and the latest message's ID, subject and unread count. It also carries flags for
 * operability, accepting dragged contacts, outbox membership and multi-selection. createItem fills
 * everything except the date, the checked flag and the check-box area, which callers set
 * afterwards.
 */
package com.dordenia.app.channel.view.section.element;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BaseItem;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.Date;
import java.util.List;

public class ContactFolderItem extends BaseItem {
  /**
   * Stored as the caller's list reference, so later changes to that list show through here.
   */
  private List<String> contactIDs;
  private String contactName;
  private Image contactHeadIcon;
  private String msgID;
  private String msgSubject;
  private Integer msgUnReadNum;
  /**
   * Not set by createItem; stays null until setMsgDate is called.
   */
  private Date msgDate;
  private boolean operEnabled;        //当前是否可操作
  private boolean addContactEnabled;  //当前操作项的联系人容器是否可接收拖拽添加联系人操作
  private boolean isSend;             //是否为发件箱item
  private boolean checked;            //是否被多选
  private Rectangle checkArea;        //checked选框管理

  public static ContactFolderItem createItem(List<String> contactIDs, String contactName, Image contactHeadIcon, String msgID, String msgSubject, Integer msgUnReadNum, boolean operEnabled, boolean addContactEnabled, boolean isSend) {
    ContactFolderItem ret = new ContactFolderItem();
    ret.contactIDs = contactIDs;
    ret.contactName = contactName;
    UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    // A missing icon falls back to a bundled default image kept at its own size. A supplied icon
    // is scaled to a square whose side is the configured head-icon width.
    if (contactHeadIcon == null) {
      ret.contactHeadIcon = adapterUtil.getLocalImage("channel/content/list/contacthead.png");
    } else {
      int headIconWidth = adapterUtil.getLocalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
      ret.contactHeadIcon = contactHeadIcon.getScaledInstance(headIconWidth, headIconWidth, Image.SCALE_SMOOTH);
    }
    ret.msgID = msgID;
    ret.msgSubject = msgSubject;
    // The unread count is an Integer passed through as is, so it can be null.
    ret.msgUnReadNum = msgUnReadNum;
    ret.operEnabled = operEnabled;
    ret.addContactEnabled = addContactEnabled;
    ret.isSend = isSend;

    return ret;
  }

  public Image getContactHeadIcon() {
    return contactHeadIcon;
  }

  public void setContactHeadIcon(Image contactHeadIcon) {
    this.contactHeadIcon = contactHeadIcon;
  }

  public List<String> getContactIDs() {
    return contactIDs;
  }

  public void setContactIDs(List<String> contactIDs) {
    this.contactIDs = contactIDs;
  }

  public String getContactName() {
    return contactName;
  }

  public void setContactName(String contactName) {
    this.contactName = contactName;
  }

  public String getMsgID() {
    return msgID;
  }

  public void setMsgID(String msgID) {
    this.msgID = msgID;
  }

  public String getMsgSubject() {
    return msgSubject;
  }

  public void setMsgSubject(String msgSubject) {
    this.msgSubject = msgSubject;
  }

  public Integer getMsgUnReadNum() {
    return msgUnReadNum;
  }

  public void setMsgUnReadNum(Integer msgUnReadNum) {
    this.msgUnReadNum = msgUnReadNum;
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

  public void setOperEnabled(boolean operEnabled) {
    this.operEnabled = operEnabled;
  }

  public boolean isAddContactEnabled() {
    return addContactEnabled;
  }

  public void setAddContactEnabled(boolean addContactEnabled) {
    this.addContactEnabled = addContactEnabled;
  }

  public boolean isSend() {
    return isSend;
  }

  public void setSend(boolean isSend) {
    this.isSend = isSend;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public Rectangle getCheckArea() {
    return checkArea;
  }

  /**
   * The check area stays null until it is assigned here, and checked starts false.
   */
  public void setCheckArea(Rectangle checkArea) {
    this.checkArea = checkArea;
  }
}
