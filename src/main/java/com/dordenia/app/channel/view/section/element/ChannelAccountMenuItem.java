package com.dordenia.app.channel.view.section.element;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BaseItem;

import java.awt.Image;

/**
 * Carries one entry of an account menu: the ID, user name, display name, unread message count and
 * head icon, all set through createItem. The factory substitutes a bundled default head image when
 * no icon is given, and otherwise scales the supplied icon to a square of the configured head-icon
 * width.
 */
public class ChannelAccountMenuItem  extends BaseItem {
  private String accountID;
  private String username;
  private String accountName;
  private Image accountHeadIcon;
  /**
   * Passed through unchanged from createItem, so it may be null.
   */
  private Integer msgNum;  //未读消息数

  public static ChannelAccountMenuItem createItem(String accountID, String username, String accountName, Image accountHeadIcon, Integer msgNum) {
    ChannelAccountMenuItem ret = new ChannelAccountMenuItem();
    ret.accountID = accountID;
    ret.username = username;
    ret.accountName = accountName;
    UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    // The default image is used as loaded, without scaling. A supplied icon is scaled with smooth
    // filtering, which AWT may produce lazily.
    if (accountHeadIcon == null) {
      ret.accountHeadIcon = adapterUtil.getLocalImage("channel/content/list/contacthead.png");
    } else {
      int headIconWidth = adapterUtil.getLocalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
      ret.accountHeadIcon = accountHeadIcon.getScaledInstance(headIconWidth, headIconWidth, Image.SCALE_SMOOTH);
    }

    ret.msgNum = msgNum;

    return ret;
  }

  public Image getAccountHeadIcon() {
    return accountHeadIcon;
  }

  /**
   * Stores the image as given; unlike createItem, it does not scale it.
   */
  public void setAccountHeadIcon(Image accountHeadIcon) {
    this.accountHeadIcon = accountHeadIcon;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public Integer getMsgNum() {
    return msgNum;
  }

  public void setMsgNum(Integer msgNum) {
    this.msgNum = msgNum;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getAccountID() {
    return accountID;
  }

  public void setAccountID(String accountID) {
    this.accountID = accountID;
  }
}
