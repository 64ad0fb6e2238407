/*
 * Paints one time-flow item as a tile card on a Graphics2D, as a ViewItemRender. draw records the
 * hover, check and selection flags, then drawItem either writes the empty-item tip or draws an
 * optional checkbox and calls drawCard. drawCard paints the hover or pressed halo, then
 * drawCardShape (today rim, background, title band, unread dot) and drawCardContent (type icon,
 * title, anchor icon, time line, address line, more icon, completed tick). Every horizontal
 * position is derived from gap, which is twice the SPACING size, plus the unchecked checkbox
 * width. Resources come from UIAdapterUtil once in loadRes, which the constructor calls.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timeview.ResourceUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.client.view.vo.ViewItemRender;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The hover, check and selection fields are overwritten on each draw call. drawCard reads hover
 * from them, so drawCard is only valid inside a draw call.
 */
public class TileCardRender implements ViewItemRender {
  private UIAdapterUtil adapter;
  /**
   * Base spacing unit read from the global size "SPACING"; gap and most inner margins are
   * multiples of it.
   */
  private int space;
  private BufferedImage ck_disable;
  private BufferedImage ck_normal;
  /**
   * Shown only in selection mode when the item is pressed; otherwise ck_normal is drawn, and
   * ck_normal's width also fixes the card's left offset.
   */
  private BufferedImage ck_select;
  // 锚定图标
  private BufferedImage anchorIcon;
  // 解除锚定图标
  private BufferedImage unanchorIcon;
  // 查看更多图标
  private BufferedImage moreIcon;
  // 空项提示
  private String emptyTip;
  private Font titleFont;
  // 卡片内容字体,日期和地址
  private Font contentFont;
  // 卡片文字颜色: 白色
  private Color textColor;
  private Color selectBorderColor;
  /**
   * Fill alpha for a pressed card's halo; the halo outline uses twice this value, 0.6.
   */
  private float selectBorderAlph = 0.3f;
  private Color hoverBorderColor;
  /**
   * Fill alpha for a hovered card's halo; its outline uses twice this value, 0.3.
   */
  private float hoverBorderAlph = 0.15f;
  private Color borderLineColor;
  /**
   * Spacing between the checkbox, the halo and the card; loadRes sets it to 2 * space, for example
   * 8 when SPACING is 4.
   */
  private int gap;

  /**
   * The single space in this pattern lets getTimeText split the formatted text into a date part
   * and a time part.
   */
  private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
      "yyyy/MM/dd HH:mm");
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

  boolean hover;
  boolean check;
  boolean selection;

  /**
   * All resources are read here, so the adapter must be initialised before a renderer is created.
   */
  public TileCardRender() {
    loadRes();
  }

  /**
   * Can be called again to re-read images, fonts, colours and sizes from the adapter. The result
   * replaces every field.
   */
  public void loadRes() {
    adapter = UIAdapterUtil.getInstance();
    space = adapter.getGlobalBaseSize("SPACING");

    // 卡片间隔
    gap = space * 2;
    ck_disable = (BufferedImage) adapter
        .getLocalImage("/timeflow/content/block/unchecked.png");
    ck_normal = (BufferedImage) adapter
        .getLocalImage("/timeflow/content/block/unchecked.png");
    ck_select = (BufferedImage) adapter
        .getLocalImage("/timeflow/content/block/checked.png");
    anchorIcon = (BufferedImage) adapter
        .getLocalImage("/timeflow/content/block/func_marked_hover.png");
    unanchorIcon = (BufferedImage) adapter
        .getLocalImage("/timeflow/content/block/func_unmark_hover.png");
    emptyTip = adapter.getLocalString("TimeFlow_Tile_EmptyItem");
    titleFont = adapter.getLocalFont("CARD_TITLE_FONT");
    contentFont = adapter.getLocalFont("CARD_BODY_FONT");
    textColor = Color.WHITE;
    // The selection fill, hover fill and outline all use the global "WHITE" colour; only their
    // alphas differ.
    selectBorderColor = adapter.getGlobalColor("WHITE");
    hoverBorderColor = adapter.getGlobalColor("WHITE");
    borderLineColor = adapter.getGlobalColor("WHITE");
    moreIcon = (BufferedImage) adapter
        .getLocalImage("/timeflow/content/block/func_more.png");
  }

  /**
   * Items that are not TimeFlowISNode are ignored without drawing anything. The font and colour
   * are restored afterwards, but the antialiasing hint is left on.
   */
  @Override
  public void draw(Graphics2D g2d, OTimeAreaINode item, boolean hover,
      boolean check, boolean selection) {
    this.hover = hover;
    this.check = check;
    this.selection = selection;
    if (item instanceof TimeFlowISNode) {
      TimeFlowISNode dItem = (TimeFlowISNode) item;
      Font font = g2d.getFont();
      Color color = g2d.getColor();

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      drawItem(g2d, dItem, selection);

      g2d.setFont(font);
      g2d.setColor(color);
    }
  }

  /**
   * <p>
   * 1. 画复选框
   * </p>
   * <p>
   * 2. 画数据
   * </p>
   * 
   * @param g2d
   * @param item
   * @param selection
   */
  private void drawItem(Graphics2D g2d, TimeFlowISNode item, boolean selection) {
    // A node with no tfId gets only the tip text, with no checkbox and no card.
    if (item.getTfId() == null || item.getTfId().isEmpty()) {
      drawEmptyItem(g2d, item);
      return;
    }
    int width = item.getWidth();
    int height = item.getHeight();

    // 0-2Gap 是复选框范围
    // 复选框也分禁用，普通，选中状态
    BufferedImage checkIcon = ck_normal;
    // The checkbox is drawn only in selection mode, one gap from the left edge and centred
    // vertically. For example, height 80 and a 16-pixel icon give ckY 32.
    if (selection) {
      // 模式确认
      if (item.isPressed()) {
        checkIcon = ck_select;
      }

      int ckX = gap;
      int ckY = (height - checkIcon.getHeight()) / 2;
      OriPainter.drawImage(g2d, checkIcon, ckX, ckY);
    }

    // 剩下的画卡片
    drawCard(g2d, item);
  }

  /**
   * Writes the empty tip in the header title font at x = 6 gaps + checkbox width, which is further
   * right than the card would start. With gap 8 and a 16-pixel checkbox, x is 64.
   */
  private void drawEmptyItem(Graphics2D g2d, TimeFlowISNode item) {
    g2d.setFont(TileViewUtil.headTitleFont);
    g2d.setColor(Color.WHITE);

    int x = gap * 6 + ck_normal.getWidth();
    // Baseline that centres the font's line box vertically: (item height − line height) / 2 +
    // ascent.
    int y = (item.getHeight() - g2d.getFontMetrics().getHeight()) / 2
        + g2d.getFontMetrics().getAscent();
    OriPainter.drawString(g2d, emptyTip, x, y);
  }

  /**
   * 画卡片
   * <p>
   * 0-Gap,2Gap-3Gap 是卡片内部空白，其中一个Gap是卡片盒的高空具体空间
   * </p>
   * <p>
   * 1.鼠标悬停选中的边框
   * </p>
   * <p>
   * 2.卡片框形状,背景色
   * </p>
   * <p>
   * 3.卡片内容
   * </p>
   * 
   * @param g2d
   * @param item
   */
  private void drawCard(Graphics2D g2d, TimeFlowISNode item) {
    // The halo starts at 2 gaps + checkbox width, one gap left of the card body at 3 gaps, so the
    // halo frames the card. With gap 8 and a 16-pixel checkbox, the halo starts at 32 and the body
    // at 40.
    int x = gap * 2 + ck_normal.getWidth();
    int y = 0;

    int cardWidth = item.getWidth() - x;
    int cardHeight = item.getHeight();

    // A pressed state takes priority over hover for the halo colour and alpha. A card that is
    // neither gets no halo.
    if (hover || item.isPressed()) {
      Composite composite = g2d.getComposite();
      Stroke stroke = g2d.getStroke();
      Color color = g2d.getColor();

      RoundRectangle2D round = createRoundRectangle(x, y, cardWidth, cardHeight);

      if (item.isPressed()) {
        g2d.setColor(this.selectBorderColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            selectBorderAlph));
      } else if (hover) {
        g2d.setColor(this.hoverBorderColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            hoverBorderAlph));
      }
      g2d.fill(round);

      // The outline is drawn over the fill at double the fill alpha, so the halo edge shows more
      // strongly than its inside.
      if (item.isPressed()) {
        g2d.setColor(this.borderLineColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            selectBorderAlph * 2));
      } else {
        g2d.setColor(this.borderLineColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            hoverBorderAlph * 2));
      }
      g2d.draw(round);

      // Restores the composite, along with colour and stroke, so the translucent alpha does not
      // carry into the card body.
      g2d.setColor(color);
      g2d.setStroke(stroke);
      g2d.setComposite(composite);
    }

    drawCardShape(g2d, item);
    drawCardContent(g2d, item);
  }

  /**
   * Paints the card body inset by 3 gaps + checkbox width on the left and one gap on the right,
   * top and bottom.
   */
  private void drawCardShape(Graphics2D g2d, TimeFlowISNode item) {
    Color color = g2d.getColor();
    Stroke stroke = g2d.getStroke();

    int x = gap * 3 + ck_normal.getWidth();
    int y = gap;

    // 实际框的宽高，计算时不能改动rt点位置
    int realWidth = item.getWidth() - x - gap;
    int realHeight = item.getHeight() - gap * 2;

    Color[] colorArr = this.getCardColor(item);
    Color bgColor = colorArr[0];
    Color titleBgColor = colorArr[1];
    Color borderColor = colorArr[2];

    // For items starting today, a white rounded rectangle is filled behind the card so a white rim
    // of two to three pixels shows around it.
    if (TimeFlowUtils.isSameDay(new Date(), item.getStartDate())) {
      // 今天日期醒目样式
      Area borderRect = new Area(new RoundRectangle2D.Float(x - 1 - 2, y - 1
          - 2, realWidth + 1 + 5, realHeight + 1 + 5, 12f, 12f));
      g2d.setColor(Color.WHITE);
      g2d.fill(borderRect);
    }

    // The body extends one pixel left and up of (x, y) with a 12-pixel corner arc, and is stroked
    // with a 0.5-pixel border in the type's border colour.
    Area innerRect = new Area(new RoundRectangle2D.Float(x - 1, y - 1,
        realWidth + 1, realHeight + 1, 12f, 12f));
    g2d.setColor(bgColor);
    g2d.fill(innerRect);
    g2d.setStroke(new BasicStroke(0.5f));
    g2d.setColor(borderColor);
    g2d.draw(innerRect);

    // Uses the same formula as titleHeight in drawCardContent, so the title text sits in this
    // band. With row 3, space 4 and realHeight 84, the band is 84/3 + 4 = 32.
    int firstRowH = realHeight / TileViewUtil.row + space;
    Area upperRect = new Area(new RoundRectangle2D.Float(x, y, realWidth,
        firstRowH, 9f, 9f));
    g2d.setColor(titleBgColor);
    g2d.fill(upperRect);

    // Unread items get a red dot centred on the body's top-right corner, sized by space.
    if (item.isUnread()) {
      // 右上角红点提示
      g2d.setColor(Color.RED);
      int centerX = x + realWidth;
      int centerY = y;

      OriPainter.fillCircleWithSingleColor(g2d, new Point(centerX, centerY),
          space, Color.RED);
    }

    // The font is left as set, but draw restores it after the whole card is painted.
    g2d.setColor(color);
    g2d.setStroke(stroke);
  }

  /**
   * Lays out rows inside the same box as drawCardShape: a title band, then rows − 1 equal content
   * rows for the time and the address.
   */
  private void drawCardContent(Graphics2D g2d, TimeFlowISNode item) {
    Color color = g2d.getColor();
    Stroke stroke = g2d.getStroke();

    int x = gap * 3 + ck_normal.getWidth();
    int y = gap;

    // 实际框的宽高，计算时不能改动rt点位置
    int realWidth = item.getWidth() - x - gap;
    int realHeight = item.getHeight() - gap * 2;

    // 第一行为主题，其余行分摊其余区域
    int titleHeight = realHeight / TileViewUtil.row + space;
    // Example: realHeight 84, row 3 and space 4 give titleHeight 32 and contentHeight (84 − 32) /
    // 2 = 26.
    int contentHeight = (realHeight - titleHeight) / (TileViewUtil.row - 1);

    int tempX;
    int tempY;
    String sText;
    BufferedImage titleIcon = getTitleIcon(item);

    // Completed items get a check mark drawn first, behind the text. It spans the content rows,
    // starting half a space above the title band's bottom.
    if (item.isCompleted()) {
      drawCompletedIcon(g2d, x, y + titleHeight - space / 2, realWidth,
          realHeight - contentHeight - space,
          adapter.getLocalBaseSize("TF_TODO_COMPLETE_STROKE"));
    }

    // 1.主题区
    // 主题绘制时,逐个减图标占位进行检测是否可画下一项
    boolean canAnchor = TimeFlowUtil.checkProcessType(item.getCategories())
        || TimeFlowUtil.checkLesson(item.getCategories());
    // Always true, so the address width is always reduced for the more icon and the icon is always
    // drawn.
    boolean canMore = true;
    // 主题区1.主题图标
    tempX = x + space;
    tempY = y + (titleHeight - titleIcon.getHeight()) / 2;
    g2d.drawImage(titleIcon, tempX, tempY, null);

    g2d.setFont(titleFont);
    g2d.setColor(textColor);
    tempX += titleIcon.getWidth() + space;
    tempY = y + (titleHeight - g2d.getFontMetrics().getHeight()) / 2
        + g2d.getFontMetrics().getAscent();
    // Title width is realWidth minus the icon and three spaces (left margin, icon gap, right
    // margin). With 252, a 16-pixel icon and space 4 this is 224; with an anchor icon of width 16
    // it drops to 204.
    int maxTextLength = realWidth - 3 * space - titleIcon.getWidth();
    if (canAnchor) {
      maxTextLength -= space;
      maxTextLength -= unanchorIcon.getWidth();
    }

    // 主题区2.主题文字
    String titleText = getTitleText(item);
    // The title is passed to OPaintTool with the width budget and the title font's metrics, and
    // the returned string is what gets drawn.
    sText = OPaintTool.fetchReadStringInArea(titleText, maxTextLength,
        g2d.getFontMetrics());
    OriPainter.drawString(g2d, sText, tempX, tempY);

    if (canAnchor) {
      // 主题区3.锚定图标
      tempX = x + realWidth - space - unanchorIcon.getWidth();
      tempY = y + (titleHeight - unanchorIcon.getHeight()) / 2;
      if (item.isAnchor()) {
        // 已锚定：已锚定图标
        g2d.drawImage(anchorIcon, tempX, tempY, null);
      } else {
        // 未锚定：未锚定图标
        g2d.drawImage(unanchorIcon, tempX, tempY, null);
      }
    }

    // 2.内容
    // 内容区都是左对齐
    // 内容区1.时间行
    g2d.setFont(contentFont);
    g2d.setColor(textColor);
    tempX = x + space;
    // Baseline that centres the content font in the first content row, directly below the title
    // band.
    tempY = y + titleHeight
        + (contentHeight - g2d.getFontMetrics().getHeight()) / 2
        + g2d.getFontMetrics().getAscent();

    String timeText = getTimeText(item);
    maxTextLength = realWidth - 2 * space;
    sText = OPaintTool.fetchReadStringInArea(timeText, maxTextLength,
        g2d.getFontMetrics());
    OriPainter.drawString(g2d, sText, tempX, tempY);

    // 内容区2.地址行
    // 受是否展示更多图标影响,故需要动态计算maxTextLength
    tempX = x + space;
    // The address goes in the second content row, one contentHeight lower than the time line.
    tempY = y + titleHeight + contentHeight
        + (contentHeight - g2d.getFontMetrics().getHeight()) / 2
        + g2d.getFontMetrics().getAscent();

    String addressText = getAddressText(item);
    maxTextLength = realWidth - 2 * space;
    if (canMore) {
      // 计算更多图标位置
      maxTextLength -= space;
      maxTextLength -= moreIcon.getWidth();
    }

    sText = OPaintTool.fetchReadStringInArea(addressText, maxTextLength,
        g2d.getFontMetrics());
    OriPainter.drawString(g2d, sText, tempX, tempY);

    if (canMore) {
      tempX = x + realWidth - space - moreIcon.getWidth();
      // The icon's row is row − 2 content rows below the title band; with row 3 this is the
      // address row, centred vertically.
      tempY = y + titleHeight + contentHeight * (TileViewUtil.row - 2)
          + (contentHeight - moreIcon.getHeight()) / 2;
      g2d.drawImage(moreIcon, tempX, tempY, null);
    }

    g2d.setColor(color);
    g2d.setStroke(stroke);
  }

  /**
   * Width and height are reduced by one so a one-pixel outline stays inside the given area. The
   * corner arc comes from "ROUND_CORNER_SIZE" on every call.
   */
  private RoundRectangle2D createRoundRectangle(int x, int y, int width,
      int height) {
    RoundRectangle2D round = new RoundRectangle2D.Double(x, y, width - 1,
        height - 1, adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"),
        adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
    return round;
  }

  /**
   * Category tags are checked in the order shown and the first match wins. A text with no known
   * tag gets the to-do icon. getCategories must not be null, since contains is called on it.
   * Images are fetched from the adapter on every call.
   */
  private BufferedImage getTitleIcon(TimeFlowISNode item) {
    BufferedImage nodeIdentityIcon = null;

    String infocat = item.getCategories();
    if (infocat.contains("[2005]")) {
      // 待办事项 - [2005]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
    } else if (infocat.contains("[1583]")) {
      // 课程 - [1583]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_lesson.png");
    } else if (infocat.contains("[2015]")) {
      // 通知通告 - [2015]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_tongzhitonggao.png");
    } else if (infocat.contains("[2002]")) {
      // 通讯录 - [2002]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
    } else if (infocat.contains("[2003]")) {
      // 备忘录 - [2003]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_memorial.png");
    } else if (infocat.contains("[2021]")) {
      // 事件计划 - [2021]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_shijianjihua.png");
    } else if (infocat.contains("[2011]")) {
      // 联系人 - [2011]
      // 类型2且含[1580]时用人物档案图标
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
      // A contact whose type is 2 and which also carries the [1580] tag switches to the
      // personal-profile icon.
      if (item.getTfisType() == 2
          && infocat.contains("[1580]")) {

        nodeIdentityIcon = (BufferedImage) adapter
            .getLocalImage("/timeflow/content/block/icon_renwudanganziliao.png");
      }
    } else if (infocat.contains("[2007]")) {
      // 帐户 - [2007]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");
    } else {
      // 待办事项 - [2005]
      nodeIdentityIcon = (BufferedImage) adapter
          .getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
    }

    return nodeIdentityIcon;
  }

  /**
   * Returns three colours: body background, title band and border. Any type not listed uses the
   * to-do set.
   */
  private Color[] getCardColor(TimeFlowISNode tfis) {
    Color[] color = new Color[3];
    Color bgColor = ResourceUtil.TODO_BG_COLOR;
    Color bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
    Color borderColor = ResourceUtil.TODO_BORDER_COLOR;

    switch (tfis.getTfisType()) {
      case 1:
        bgColor = ResourceUtil.COMMEMORATE_BG_COLOR;
        bgColorEnd = ResourceUtil.COMMEMORATE_TITLE_COLOR;
        borderColor = ResourceUtil.COMMEMORATE_BORDER_COLOR;
        break;
      case 2:
        bgColor = ResourceUtil.VALID_BG_COLOR;
        bgColorEnd = ResourceUtil.VALID_TITLE_COLOR;
        borderColor = ResourceUtil.VALID_BORDER_COLOR;
        break;
      // Type 3 has no break, so it falls through to the type 5 branch. Completed takes priority
      // over anchored, and anchored over plain to-do.
      case 3:
        // == 已完成 ==
        // == 已锚定 ==
        // == 待办(外来任务另用标题色) ==
      case 5:
        if (tfis.isCompleted()) {
          bgColor = ResourceUtil.TODO_COMPLETED_BG_COLOR;
          bgColorEnd = ResourceUtil.TODO_COMPLETED_TITLE_COLOR;
          borderColor = ResourceUtil.TODO_BORDER_COLOR;
        } else if (tfis.isAnchor()) {
          bgColor = ResourceUtil.TODO_ANCHOR_BG_COLOR;
          bgColorEnd = ResourceUtil.TODO_ANCHOR_TITLE_COLOR;
          borderColor = ResourceUtil.TODO_ANCHOR_BORDER_COLOR;
        } else {
          bgColor = ResourceUtil.TODO_BG_COLOR;
          String source = tfis.getSource();
          // Only a source of exactly "1" uses the outside-task title colour; null, empty or any
          // other value uses the normal to-do title colour.
          if (source != null && !source.isEmpty()) {
            if (source.equals("1")) {
              bgColorEnd = ResourceUtil.TODO_OUTSIDE_TITLE_COLOR;
            } else {
              bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
            }
          } else {
            bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
          }
          borderColor = ResourceUtil.TODO_BORDER_COLOR;
        }
        break;
      // TODO:对于课程等类型的暂按待办处理

      default:
        bgColor = ResourceUtil.TODO_BG_COLOR;
        bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
        borderColor = ResourceUtil.TODO_BORDER_COLOR;
        break;
    }

    color[0] = bgColor;
    color[1] = bgColorEnd;
    color[2] = borderColor;

    return color;
  }

  /**
   * A null title becomes an empty string. Type-1 items tagged as contact or address-book data get
   * a localised rename suffix appended.
   */
  private String getTitleText(TimeFlowISNode item) {
    String result = item.getTitle();
    if (result == null) {
      result = "";
    }
    // 联系人、通讯录数据特殊显示:姓名+重新命名后缀
    String infocat = item.getCategories();
    int dataType = item.getTfisType();
    if (dataType == 1
        && (infocat.contains("[2002]") || infocat.contains("[1580]") || infocat
            .contains("[2011]"))) {
      result += adapter.getLocalString("TimeFlow_Birthday_Rename_Suffix");
    }

    return result;
  }

  /**
   * Builds the card's time line by type. A calendarType of "1" selects the lunar display for type
   * 1; anything else, including null, is treated as solar.
   */
  private String getTimeText(TimeFlowISNode item) {
    String timeText = "";

    boolean solar = true;
    int dataType = item.getTfisType();
    String calendarType = item.getCalendarType();
    if (calendarType != null && calendarType.equals("1")) {
      solar = false;
    }
    if (dataType == 3) {
      // 时间段
      String unsetStr = adapter.getLocalString("TimeFlow_Info_Unset");

      // Each formatted value splits into [date, time], for example "D T" becomes {"D", "T"}.
      String[] starts = dateTimeFormat.format(item.getStartDate()).split(" ");
      String[] ends = dateTimeFormat.format(item.getEndDate()).split(" ");
      StringBuilder builder = new StringBuilder();
      // For start and end, type 2 shows only the localised unset text, type 1 shows the date plus
      // the unset text, and anything else shows date and time.
      if (item.getStartType() == 2) {
        builder.append(unsetStr).append("-");
      } else if (item.getStartType() == 1) {
        builder.append(starts[0]).append(" ").append(unsetStr).append("-");
      } else {
        builder.append(starts[0]).append(" ").append(starts[1]).append("-");
      }

      if (item.getEndType() == 2) {
        builder.append(unsetStr);
      } else if (item.getEndType() == 1) {
        builder.append(ends[0]).append(" ").append(unsetStr);
      } else {
        // When the start is fully set and the end falls on the same date, only the end time is
        // appended, giving "D T1-T2" instead of repeating D.
        if (starts[0].equalsIgnoreCase(ends[0])
            && item.getStartType() == 0) {
          builder.append(ends[1]);
        } else {
          builder.append(ends[0]).append(" ").append(ends[1]);
        }
      }

      timeText = builder.toString();
    } else if (dataType == 5) {
      // 课程多加节数
      String[] starts = dateTimeFormat.format(item.getStartDate()).split(" ");
      String[] ends = dateTimeFormat.format(item.getEndDate()).split(" ");

      StringBuilder builder = new StringBuilder();
      // A start type of 1 writes only the start date with no dash, and an end type of 1 appends
      // nothing for the end.
      if (item.getStartType() == 1) {
        builder.append(starts[0]);
      } else {
        builder.append(starts[0]).append(" ").append(starts[1]).append("-");
      }

      if (item.getEndType() == 1) {
      } else {
        if (starts[0].equalsIgnoreCase(ends[0])
            && item.getStartType() == 0) {
          builder.append(ends[1]);
        } else {
          builder.append(ends[0]).append(" ").append(ends[1]);
        }
      }
      timeText = builder.toString();

      String sectionStr = item.getSection();
      if (sectionStr != null) {
        // Sections are comma-separated; only the first and last entries are used. "3,4,5" becomes
        // "3-5" and "2" stays "2", then it is inserted into the localised template through
        // String.format.
        String[] strArr = sectionStr.split(",");
        String section = "";
        if (strArr[0].equals(strArr[strArr.length - 1])) {
          // 相同节数
          section = strArr[0];
        } else {
          section = strArr[0] + "-" + strArr[strArr.length - 1];
        }

        String text = adapter.getLocalString("TimeFlow_Info_Section");
        text = String.format(text, section);

        timeText += " " + text;
      }
    } else if (dataType == 1) {
      // 纪念日:考虑阴历

      if (solar) {
        timeText = dateFormat.format(item.getStartDate());
      } else {
        // Lunar dates are shown as the text returned by ChineseCalendarUtils.solarToLunar, with no
        // time part.
        timeText = ChineseCalendarUtils.solarToLunar(item.getStartDate());
      }

    } else {
      timeText = dateTimeFormat.format(item.getStartDate());
    }

    return timeText;
  }

  /**
   * Only type 5 adds the labelled person's name, joined by a full-width comma when both parts are
   * non-blank. A null address with a name becomes just the name. Other types return the address
   * unchanged, possibly null.
   */
  private String getAddressText(TimeFlowISNode item) {
    String address = item.getAddress();
    if (item.getTfisType() == 5) {
      if (address != null && !address.trim().isEmpty()
          && item.getLabelPersonName() != null
          && !item.getLabelPersonName().trim().isEmpty()) {
        address += "，";
      }
      if (item.getLabelPersonName() != null) {
        address = (address == null ? "" : address) + item.getLabelPersonName();
      }
    }
    return address;
  }

  /**
   * Draws a tick as three points inside the box, after shrinking it by the stroke width on each
   * side. The tick is 1.5 × height wide and centred horizontally.
   */
  private void drawCompletedIcon(Graphics2D g2d, int x, int y, int width,
      int height, int stroke) {
    x += stroke;
    y += stroke;
    width -= stroke * 2;
    height -= stroke * 2;
    int len = height + height / 2;
    int offset = (width - len) / 2;

    // Example: an inner width of 192 and height of 32 give len 48 and offset 72. The points are p1
    // (x+72, y+16), p2 (x+88, y+32) and p3 (x+120, y).
    Point p1 = new Point(x + offset, y + height / 2);
    Point p2 = new Point(p1.x + height / 2, y + height);

    Point p3 = new Point(x + width - offset, y);

    Object hint = g2d
        .getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setStroke(new BasicStroke(stroke));
    g2d.setPaint(adapter.getLocalColor("TODO_COMPLETED_COLOR"));
    g2d.drawPolyline(new int[] { p1.x, p2.x, p3.x }, new int[] { p1.y, p2.y,
        p3.y }, 3);
    // Only the antialiasing hint is restored here. The stroke set above is restored later by
    // drawCardContent, and the paint is replaced when drawCardContent sets the text colour
    // afterwards.
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
  }
}
