/*
 * Holds one account row for a settings list: its identifiers and names, active and default flags,
 * models for the set-default, delete and detail buttons, and the rectangles where those buttons
 * sit. procMouseEvent turns a mouse event into at most one of three click flags, which callers
 * read back afterwards through the click getters. The button rectangles are assigned from outside
 * and stay null until then, and while null their clicks never register.
 */
package com.dordenia.app.channel.view.section.element;

import com.dordenia.app.channel.view.section.model.OChannelButtonExModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BaseItem;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ChannelAccountItem extends BaseItem {
  private String accountName;
  private String userName;
  private String accId;
  private int height;
  /**
   * Hit areas for the three buttons, in the same coordinates as the mouse events passed to
   * procMouseEvent.
   */
  private Rectangle delArea, defaultArea, detailArea;
  private boolean active;  //默认为可使用
  private boolean isDefault; //是否为默认帐号
  private boolean delClick;   //是否点击了删除按钮
  private boolean defaultClick;  //是否点击了设置默认按钮
  private boolean detailClick;   //预览按钮

  private OChannelButtonExModel delBtnModel, defaultBtnModel, detailBtnModel;

  public ChannelAccountItem(String accId, String accountName) {
    this.accId = accId;
    this.accountName = accountName;
    // A new account starts active and not default, with no click recorded.
    this.active = true;
    this.isDefault = false;
    this.delClick = false;
    this.defaultClick = false;
    this.detailClick = false;

    // Button labels are read from the localized string table once, here.
    this.defaultBtnModel =
        new OChannelButtonExModel(OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND,
            UIAdapterUtil.getInstance().getLocalString("Channel_Setting_SetDefaultAcc"));
    this.delBtnModel =
        new OChannelButtonExModel(OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND,
            UIAdapterUtil.getInstance().getLocalString("Channel_Setting_DelAcc"));
    this.detailBtnModel =
        new OChannelButtonExModel(OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND,
            UIAdapterUtil.getInstance().getLocalString("Channel_Setting_DetailAcc"));
  }

  public String getAccId() {
    return accId;
  }

  public void setAccId(String accId) {
    this.accId = accId;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public Rectangle getDelArea() {
    return delArea;
  }

  public void setDelArea(Rectangle delArea) {
    this.delArea = delArea;
  }

  public Rectangle getDefaultArea() {
    return defaultArea;
  }

  public void setDefaultArea(Rectangle defaultArea) {
    this.defaultArea = defaultArea;
  }

  public Rectangle getDetailArea() {
    return detailArea;
  }

  public void setDetailArea(Rectangle detailArea) {
    this.detailArea = detailArea;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isDefault() {
    return isDefault;
  }

  /**
   * Keeps the set-default button disabled exactly while this account is the default.
   */
  public void setDefault(boolean isDefault) {
    this.isDefault = isDefault;
    if (isDefault) {
      this.defaultBtnModel.setEnabled(false);
    } else {
      this.defaultBtnModel.setEnabled(true);
    }
  }

  /**
   * Returns this item when the point lies in the item's area, and null otherwise, leaving the
   * flags unchanged. The three checks run in order and each clears its own flag on a miss, so only
   * the last matching area stays set. For example, a point in both the delete and default areas
   * ends with only defaultClick true. A button other than the left one clears all three.
   */
  public ChannelAccountItem procMouseEvent(MouseEvent e) {
    Point point = (Point) e.getPoint().clone();
    if (getArea().contains(point)) {
      if (delArea != null && delArea.contains(point)
          && SwingUtilities.isLeftMouseButton(e)) {
        this.delClick = true;
        this.defaultClick = false;
        this.detailClick = false; // 在删除和设置默认上只能点一个
      } else {
        this.delClick = false;
      }

      if (defaultArea != null && defaultArea.contains(point)
          && SwingUtilities.isLeftMouseButton(e)) {
        this.defaultClick = true;
        this.delClick = false;
        this.detailClick = false; // 在删除和设置默认上只能点一个
      } else {
        this.defaultClick = false;
      }

      if (detailArea != null && detailArea.contains(point)
          && SwingUtilities.isLeftMouseButton(e)) {
        this.defaultClick = false;
        this.delClick = false;
        this.detailClick = true; // 在删除和设置默认上只能点一个
      } else {
        this.detailClick = false;
      }
      return this;
    }
    return null;
  }

  public boolean isDelClick() {
    return delClick;
  }

  public boolean isDefaultClick() {
    return defaultClick;
  }

  public boolean isDetailClick() {
    return detailClick;
  }

  public OChannelButtonExModel getDefaultBtnModel() {
    return defaultBtnModel;
  }

  public OChannelButtonExModel getDelBtnModel() {
    return delBtnModel;
  }

  public OChannelButtonExModel getDetailBtnModel() {
    return detailBtnModel;
  }

}
