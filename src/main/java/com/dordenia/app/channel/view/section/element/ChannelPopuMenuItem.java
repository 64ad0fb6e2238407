/*
 * Holds the name, normal icon and hover icon of one popup-menu entry, set through createItem.
 */
package com.dordenia.app.channel.view.section.element;

import com.dordenia.framework.widget.basic.element.BaseItem;

import java.awt.Image;

public class ChannelPopuMenuItem extends BaseItem {
  /**
   * The empty default only lasts for instances not built by createItem, which copies whatever name
   * it is given, null included.
   */
  private String itemName = "";
  private Image itemIcon;
  private Image itemHoverIcon;

  public static ChannelPopuMenuItem createItem(String itemName, Image itemIcon, Image itemHoverIcon) {
    ChannelPopuMenuItem ret = new ChannelPopuMenuItem();
    ret.itemName = itemName;
    ret.itemIcon = itemIcon;
    ret.itemHoverIcon = itemHoverIcon;
    return ret;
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

  public Image getItemHoverIcon() {
    return itemHoverIcon;
  }

  public void setItemHoverIcon(Image itemHoverIcon) {
    this.itemHoverIcon = itemHoverIcon;
  }
}
