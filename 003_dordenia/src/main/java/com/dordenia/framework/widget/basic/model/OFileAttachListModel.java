/*
 * Keeps an ordered list of file attachment items with no repeated paths and lays them out as a
 * vertical column beneath a title block. Each add or remove that changes the list recomputes item
 * rectangles, the item count and the total size, decides whether a scroll bar is needed, and fires
 * a state change to listeners. Selection tracks a current item used for next/previous navigation
 * and mouse presses. loadRes must run before any layout because layout uses the spacing, item
 * height and title height it sets.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FileAttachItem;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OFileAttachListModel extends OBaseListModel {

  /**
   * Display order; indexes given to removeItem and the next/previous navigation refer to positions
   * here.
   */
  List<FileAttachItem> items = new ArrayList<FileAttachItem>();
  /**
   * Paths currently in items, used to reject duplicates; adds and removes update both together.
   */
  Set<String> cache = new HashSet<String>();

  int titleBlockHeight;
  Color titleBlockBgColor;
  Color titleBlockLineColor;

  /**
   * Subtracted from the item width only when needScrollBar is true.
   */
  int scrollBarWidth = OScrollBarModel.DEFAULT_SIZE;
  Boolean needScrollBar = false;

  int yscrollpos;
  int scrollArea;
  /**
   * Both are recomputed only during layout, so they reflect the list as of the last relayout.
   */
  long totalsize = 0;
  int count = 0;

  /**
   * Anchor for next/previous navigation; removing items does not clear it.
   */
  FileAttachItem curselitem;

  public OFileAttachListModel() {
    super();

    yscrollpos = 0;
  }

  @Override
  public void setSize(int width, int height) {
    // Height is set before relayout because the scroll bar decision compares the needed height
    // with it.
    super.setHeight(height);
    super.setWidth(width);
    reLayoutItems();
  }

  public void addItem(String sFile) {
    Boolean flag = doAddItem(sFile);
    if (flag == true) {
      reLayoutItems();
    }
  }

  /**
   * Lays out once after the whole batch, and only if at least one path was new and produced an
   * item.
   */
  public void addItems(List<String> files) {
    Boolean flag = false;
    for (String sFile : files) {
      Boolean result = doAddItem(sFile);
      if (result == true) {
        flag = true;
      }
    }

    if (flag == true) {
      reLayoutItems();
    }
  }

  /**
   * titles is read at the same index as files, so it must be at least as long as files or get
   * throws IndexOutOfBoundsException.
   */
  public void addItems(List<String> files, List<String> titles) {
    Boolean flag = false;
    for (int i = 0; i < files.size(); i++) {
      Boolean result = doAddItem(files.get(i), titles.get(i));
      if (result == true) {
        flag = true;
      }
    }

    if (flag == true) {
      reLayoutItems();
    }
  }

  /**
   * Walks from the end so removing one index does not shift positions still to be checked; indexes
   * outside the list and repeats are ignored, e.g. {1, 1, 9} on three items removes only the item
   * at 1.
   */
  public void removeItem(Integer[] index) {
    Set<Integer> removedIndexs = new HashSet<Integer>();
    removedIndexs.addAll(Arrays.asList(index));
    int size = items.size();
    for (int i = size - 1; i >= 0; i--) {
      if (removedIndexs.contains(i)) {
        FileAttachItem item = items.get(i);
        cache.remove(item.getPath());
        items.remove(i);
      }
    }
    reLayoutItems();
  }

  public void removeSelectedItems() {
    Boolean flag = false;
    int size = items.size();
    for (int i = size - 1; i >= 0; i--) {
      FileAttachItem item = items.get(i);
      if (item.getSelected() == true) {
        cache.remove(item.getPath());
        items.remove(i);
        flag = true;
      }
    }
    if (flag == true) {
      reLayoutItems();
    }
  }

  /**
   * Changes only flags, so no relayout or state event follows.
   */
  public void selectAllItems() {
    for (FileAttachItem item : items) {
      item.setSelected(true);
    }
  }

  public void clearItems() {
    items.clear();
    cache.clear();
    reLayoutItems();
  }

  /**
   * Moves the selection one step without wrapping: NEXT on the last item, or the other direction
   * on the first, reselects the same item. With no current item it starts at the first (NEXT) or
   * last; if the current item was removed, indexOf gives -1, so NEXT selects the first and the
   * other direction selects nothing. operflag true keeps other selections.
   */
  public void selectItem(ItemNaviType type, Boolean operflag) {
    FileAttachItem item;
    int index = -1;

    if (curselitem == null) {
      //select first or last
      if (items.size() > 0) {
        if (type.equals(ItemNaviType.NEXT)) {
          index = 0;
        } else {
          index = items.size() - 1;
        }
      }
    } else {
      //get index of last select item
      index = items.indexOf(curselitem);
      if (type.equals(ItemNaviType.NEXT)) {
        if (items.size() - 1 > index) {
          index++;
        }
      } else {
        if (index > 0) {
          index--;
        }
      }
    }

    if (index != -1) {
      item = items.get(index);
      selectItem(item, !operflag);
    }
  }

  public List<String> getOItems() {
    List<String> ret = new ArrayList<String>();
    for (FileAttachItem item : items) {
      ret.add(item.getPath());
    }

    return ret;
  }

  public List<FileAttachItem> getItems() {
    return items;
  }

  /**
   * Clears hover and pressed on every item before testing, so only items under the point keep
   * either state; returns true if any item's area contains the point. A press also selects that
   * item, clearing others unless operflag is true.
   */
  public Boolean probeItemByPoint(Point pt, MouseProbeType type, Boolean operflag) {
    Boolean ret = false;

    for (FileAttachItem item : items) {
      item.setPressed(false);
      item.setHover(false);
      if (item.getArea().contains(pt)) {
        if (type.equals(MouseProbeType.HOVER)) {
          item.setHover(true);
        } else {
          if (type.equals(MouseProbeType.PRESSED)) {
            item.setPressed(true);

            selectItem(item, !operflag);
          }
        }

        ret = true;
      }
    }

    return ret;
  }

  public int getTitleBarHeight() {
    return titleBlockHeight;
  }

  /**
   * Column height without the title block: n items plus n+1 half-space gaps, integer-divided.
   */
  public int getScrollViewHeight() {
    int size = items.size();
    return size * itemheight + (size + 1) * space / 2;
  }

  public Boolean needScrollBar() {
    return needScrollBar;
  }

  public void setScrollPos(int scrollpos) {
    yscrollpos = scrollpos;
  }

  public int getScrollPos() {
    return yscrollpos;
  }

  public int getCount() {
    return count;
  }

  public long getTotalsize() {
    return totalsize;
  }

  public Color getTitleBlockBgColor() {
    return titleBlockBgColor;
  }

  public Color getTitleBlockLineColor() {
    return titleBlockLineColor;
  }


  @Override
  public void loadRes() {
    uIAdapterUtil = UIAdapterUtil.getInstance();

    font = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

    itemTextNormalColor = uIAdapterUtil.getGlobalColor("BLACK");
    itemTextHoverColor = uIAdapterUtil.getGlobalColor("BLACK");
    itemTextPressedColor = uIAdapterUtil.getGlobalColor("BLACK");
    itemTextSelectedColor = uIAdapterUtil.getGlobalColor("BLACK");

    itemTextSoftNormalColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
    itemTextSoftHoverColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
    itemTextSoftPressedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
    itemTextSoftSelectedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");

    space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    itemheight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");

    // One item height plus a full space above and below.
    titleBlockHeight = itemheight + space * 2;
    titleBlockBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
    titleBlockLineColor = uIAdapterUtil.getGlobalColor("BLACK_PER");

    itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");

    itemBorderSize = 1;
    itemHoverBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
    itemNormalBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
    itemPressedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
    itemSelectedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");

    itemHoverBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
    itemNormalBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
    itemPressedBgColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
    itemSelectedBgColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
  }

  /**
   * Returns false for a path already present or when createItem returns null; the path enters the
   * cache only on success, so a failed path can be tried again.
   */
  private Boolean doAddItem(String sFile) {
    if (cache.contains(sFile)) {
      return false;
    }
    FileAttachItem item = FileAttachItem.createItem(sFile);
    if (item == null) {
      return false;
    }

    items.add(item);
    cache.add(sFile);

    return true;
  }

  private Boolean doAddItem(String sFile, String title) {
    if (cache.contains(sFile)) {
      return false;
    }

    FileAttachItem item = FileAttachItem.createItem(sFile, title);
    if (item == null) {
      return false;
    }

    items.add(item);
    cache.add(sFile);

    return true;
  }

  private void reLayoutItems() {
    calcItemLocations();
    fireStateChanged();
  }

  /**
   * Example with space 8, itemheight 30 and title height 46: the first item sits at (4, 50) and
   * the next at y 84, each getWidth() - 8 wide, or getWidth() - 12 - scrollBarWidth when the
   * scroll bar is needed.
   */
  private void calcItemLocations() {
    int offsetx = space / 2;
    int offsety = (space / 2 + titleBlockHeight);
    count = items.size();
    totalsize = 0;
    // Runs before the width is computed, since the width depends on its result.
    detectScrollBarNeed();

    int width = getWidth() - space;

    if (needScrollBar) {
      width -= scrollBarWidth;
      width -= space / 2;
    }

    for (FileAttachItem item : items) {
      item.setArea(offsetx, offsety, width, itemheight);

      offsety += itemheight;
      offsety += space / 2;

      totalsize += item.getSize();
    }
  }

  /**
   * With the same numbers and three items: 3*30 + 4*8/2 + 46 = 152, so a height of 150 needs a
   * scroll bar and 152 does not.
   */
  private void detectScrollBarNeed() {
    int size = items.size();
    int needHeight = size * itemheight + (size + 1) * space / 2;
    needHeight += titleBlockHeight;
    int haveHeight = getHeight();
    if (needHeight > haveHeight) {
      needScrollBar = true;
    } else {
      needScrollBar = false;
    }
  }

  /**
   * Marks the item selected and makes it the navigation anchor; clearother false adds it to the
   * existing selection.
   */
  private void selectItem(FileAttachItem item, Boolean clearother) {
    if (clearother) {
      for (FileAttachItem subitem : items) {
        subitem.setSelected(false);
      }
    }

    item.setSelected(true);
    curselitem = item;
  }
}
