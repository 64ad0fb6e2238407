/*
 * Paints a vertical timeline of date blocks and their cards, and turns mouse input on that
 * painting into selection changes, scrolling, hover state, popup menus and action events fired
 * through the owning pane. Each paint of an initialized model pulls the visible blocks into
 * viewData, and drawBlockHead stores each block's check area, so getPositionInfoByLocation
 * hit-tests against what was last drawn. The inner Handler listens to mouse, wheel, menu and
 * change events, and the card under the pointer becomes hoverNode, which later menu commands act
 * on. Copy and postpone events are fired from a thread pool between showing and hiding a waiting
 * indicator.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.cardHeight;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.cardWidth;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.cellHeight;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.cellWidth;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.checkNoImg;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.checkYesImg;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.headTitleFont;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.leftWidth;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.lineWidth;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.lineX;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.pointImg;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.row;
import static com.dordenia.app.timeflow.client.comp.tileview.TileViewUtil.titleHeight;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.pane.PostponeFrame;
import com.dordenia.app.timeflow.client.comp.tileview.TileViewModel.Block;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.client.view.vo.ViewItemRender;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * TimeFlow's TileView
 */
public class TileViewPaneUI extends BasicPanelUI {
  /**
   * Shared UI adapter that supplies the images, localized strings, colors and the base spacing
   * read in the constructor.
   */
  private UIAdapterUtil adapter;
  /**
   * In this class only the icon's width and height are read, to place the anchor hit area on a
   * card.
   */
  private BufferedImage anchorIcon;
  private BufferedImage moreIcon;
  /**
   * Base spacing unit from the "SPACING" global size. Nearly every padding, hit area and menu
   * width here is a multiple of it; with 4, for example, the card check box starts 8 pixels into a
   * cell.
   */
  private int space;

  // 显示组件
  private TileViewPane comp;

  // tileView
  private TileView view;

  // model
  private TileViewModel model;

  /**
   * One renderer per node kind, keyed by the strings "TimeFlowISNode" and "TFFestivalNode",
   * created lazily by getRender and reused on every paint.
   */
  private Map<String, ViewItemRender> renderList;

  // 普通处理器
  private Handler handler;

  // 显示的数据块
  private List<TileViewModel.Block> viewData;

  // 鼠标移动到的卡片
  private TimeFlowISNode hoverNode;
  // 卡片上出现的菜单
  private OPopupMenu popupMenu;
  // 鼠标按下的位置
  private Point location;

  /**
   * Holds the last menu built for type 1. createPopupMenu replaces this field and its siblings
   * with a new menu on every call, so a menu object is never shown twice.
   */
  private OPopupMenu popupMenu1;
  private OPopupMenu popupMenu2;
  private OPopupMenu popupMenu3;
  private OPopupMenu popupMenu4;
  private OPopupMenu popupMenu5;
  private OPopupMenu popupMenu6;
  private OPopupMenu popupMenu7;
  private OPopupMenu popupMenu8;
  private OPopupMenu popupMenu9;

  /**
   * Casts the component to TileViewPane, so this UI works only when installed on that type; the
   * handler created here is the one menu items register with.
   */
  public TileViewPaneUI(JComponent c) {
    comp = (TileViewPane) c;
    // Starts empty, so a hit test made before the first paint finds no block and reports SPACE.
    viewData = new ArrayList<TileViewModel.Block>();
    handler = new Handler();

    adapter = UIAdapterUtil.getInstance();
    space = adapter.getGlobalBaseSize("SPACING");

    anchorIcon =
        (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_marked_hover.png");
    moreIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_more.png");

    renderList = new HashMap<String, ViewItemRender>();
  }

  /**
   * Swing factory hook; each component gets its own instance because the UI keeps per-component
   * state such as viewData, hoverNode and the open menu.
   */
  public static ComponentUI createUI(JComponent c) {
    return new TileViewPaneUI(c);
  }

  /**
   * Resolves the TileView from the pane on first use and caches it; nothing in this class clears
   * the cached reference.
   */
  public TileView getTileView() {
    if (view == null) {
      view = comp.getTileView();
    }
    return view;
  }

  /**
   * Same lazy caching for the model, reached through getTileView.
   */
  public TileViewModel getModel() {
    if (model == null) {
      model = getTileView().getModel();
    }
    return model;
  }

  // 卡片上置锁的坐标
  private Point anchorPoint = new Point(-1, -1);

  /**
   * Maps a component point to what lies under it. The scroll offset moves y into model space, the
   * block whose vertical span holds y is taken from the last painted viewData, and the point is
   * made block-relative. The block check area is tested first; otherwise the first TimeFlowISNode
   * passing the cell-size test becomes node, and the point is refined into card check, card,
   * anchor or more areas. When no block matches, the result is SPACE. Any hit inside a card area
   * also moves anchorPoint as a side effect.
   */
  private PositionInfo getPositionInfoByLocation(int x, int y, int offset) {
    PositionInfo pInfo = new PositionInfo();
    // For example, with the bar at 300 and a pointer at y 40, blocks are searched at model y 340.
    y += offset;

    Block block = null;
    if (viewData != null && !viewData.isEmpty()) {
      for (Block b : viewData) {
        // Block spans are half open: a block at y 100 with height 50 covers 100 to 149, so y 150
        // falls to the next block.
        if (b.getY() <= y && (b.getY() + b.getHeight() > y)) {
          block = b;
          break;
        }
      }
    }

    TimeFlowISNode node = null;
    Position position = Position.SPACE;

    if (block != null) {
      int x1 = x - block.getX();
      int y1 = y - block.getY();

      // The check area is written by drawBlockHead while painting, so this test reflects the last
      // paint.
      if (block.getCheckArea().contains(new Point(x1, y1))) {
        position = Position.BLOCK_CHECK;
      } else if (!block.isEmpty() && block.getElements() != null) {
        for (OTimeAreaINode nd : block.getElements()) {
          // Festival and other non-card nodes are skipped, so they never produce a card position.
          if (!(nd instanceof TimeFlowISNode)) {
            continue;
          }

          if ((x1 - nd.getLocation().x) < cellWidth && (y1 - nd.getLocation().y) < cellHeight) {
            node = (TimeFlowISNode) nd;
            break;
          }
        }

        if (node == null) {
          position = Position.BLOCK;
        } else {
          Point p2 = new Point(x1 - node.getLocation().x, y1 - node.getLocation().y);
          // The card check box sits two spacing units from the cell's left edge and is centered
          // vertically in the cell.
          Rectangle checkArea =
              new Rectangle((space * 2), (cellHeight - checkNoImg.getHeight()) / 2,
                  checkNoImg.getWidth(), checkNoImg.getHeight());
          if (checkArea.contains(p2)) {
            position = Position.CARD_CHECK;
          } else {
            // The clickable card begins after the check column, at four spacing units plus the
            // check image width (for example 16 + 20 = 36 with spacing 4 and a 20-pixel image),
            // and is centered vertically in the cell.
            int leftPart = space * 4 + checkNoImg.getWidth();
            Rectangle cardArea = new Rectangle(leftPart, (cellHeight - cardHeight) / 2,
                cardWidth - leftPart, cardHeight);

            if (cardArea.contains(p2)) {
              position = Position.CARD;
              // Splits the card height left after padding into a title row and row - 1 content
              // rows. With cardHeight 100, space 4 and row 4: titleH = 84 / 4 + 4 = 25 and
              // contentH = (84 - 25) / 3 = 19.
              int titleH = ((cardHeight - space * 4) / 4) + space;
              int contentH = ((cardHeight - space * 4) - titleH) / (row - 1);

              // 锁
              Rectangle anchorArea =
                  new Rectangle(
                      cardArea.x + cardArea.width - space * 3 - anchorIcon.getWidth(),
                      cardArea.y + space * 2 + (titleH - anchorIcon.getHeight()) / 2,
                      anchorIcon.getWidth(), anchorIcon.getHeight());
              // Stores the anchor icon's top-left in component coordinates, adding the block and
              // cell offsets and removing the scroll offset. The click handler uses it as the
              // animation start, and it is updated for any card hit, not only for anchor hits.
              anchorPoint.setLocation(anchorArea.x + node.getLocation().x + block.getX(),
                  anchorArea.y + node.getLocation().y + block.getY() - offset);
              if (anchorArea.contains(p2)) {
                position = Position.CARD_ANCHOR;
              } else {
                // 更多
                Rectangle moreArea =
                    new Rectangle(cardArea.x + cardArea.width - space * 3 - moreIcon.getWidth(),
                        cardArea.y + space * 2 + titleH * (row - 2) + contentH
                            + (contentH - moreIcon.getHeight()) / 2, moreIcon.getWidth(),
                        moreIcon.getHeight());
                if (moreArea.contains(p2)) {
                  position = Position.CARD_MORE;
                }
              }
            } else {
              // Points in the cell but outside both the check box and the card rectangle count as
              // block background.
              position = Position.BLOCK;
            }
          }
        }
      } else {
        position = Position.BLOCK;
      }
    } else {
      // 背景
      position = Position.SPACE;
    }

    // position is non-null on every path. node stays null when no card cell matched, but it can be
    // set while position is BLOCK.
    pInfo.setBlock(block);
    pInfo.setNode(node);
    pInfo.setPosition(position);
    return pInfo;
  }

  /**
   * Removes the listeners before dropping the handler; a later installUI builds a new one through
   * getHandler.
   */
  @Override
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);
    // This must run while handler is still set, because it removes that exact instance.
    uninstallListeners();
    handler = null;
  }

  @Override
  public void installUI(JComponent c) {
    super.installUI(c);
    installListeners();
  }

  /**
   * One Handler instance serves as the mouse, motion and wheel listener, so its drag start point
   * is shared across these events.
   */
  private void installListeners() {
    comp.addMouseListener(getHandler());
    comp.addMouseMotionListener(getHandler());
    comp.addMouseWheelListener(getHandler());
  }

  private void uninstallListeners() {
    comp.removeMouseListener(handler);
    comp.removeMouseMotionListener(handler);
    comp.removeMouseWheelListener(handler);
  }

  /**
   * Recreates the handler lazily after uninstallUI has cleared it.
   */
  private Handler getHandler() {
    if (handler == null) {
      handler = new Handler();
    }
    return handler;
  }

  /**
   * The axis is drawn first so blocks and cards paint over it. Block painting waits until the
   * model reports init, which leaves viewData from any earlier paint in place for hit tests.
   */
  @Override
  public void paint(Graphics g, JComponent c) {
    Graphics2D g2d = (Graphics2D) g;

    // 背景
    drawAxis(g2d);

    if (getModel().isInit()) {
      // 自身
      drawBlocks(g2d);
    }

    // UI Delegate's paint method
    super.paint(g, c);
  }

  /**
   * Fills the timeline strip (lineWidth wide at lineX) down the full component height in white at
   * 80% opacity, then restores the previous composite so later drawing is opaque.
   */
  private void drawAxis(Graphics2D g2d) {

    Composite composite = g2d.getComposite();
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));

    // 轴线
    Rectangle axisRect = new Rectangle(lineX, 0, lineWidth, comp.getHeight());
    OriPainter.fillAreaWithSingleColor(g2d, axisRect, Color.WHITE);

    g2d.setComposite(composite);

  }

  /**
   * Refills viewData from the model for the visible window. offset is the scroll bar value when
   * the bar is visible and 0 otherwise, and the height is the component height. Hit testing reads
   * this list, so it always matches the last paint.
   */
  private void drawBlocks(Graphics2D g2d) {
    int offset = 0;
    int height = comp.getHeight();

    if (comp.getTileView().getVBar().isVisible()) {
      offset = comp.getTileView().getVBar().getValue();
    }

    // The list is cleared and refilled in place rather than replaced, so the same list instance is
    // kept.
    viewData.clear();
    viewData.addAll(getModel().fetchViewData(offset, height));

    // Each block's head is drawn before its cards.
    for (Block block : viewData) {
      drawBlockHead(g2d, block, offset);

      drawBlockCards(g2d, block, offset);
    }
  }

  /**
   * Draws the block's timeline point, its date title, a dashed connector between them and, in
   * selection mode, the block check image. It also stores the block check area used by
   * getPositionInfoByLocation. All y values are shifted up by the scroll offset.
   */
  private void drawBlockHead(Graphics2D g2d, Block block, int offset) {
    int x = block.getX();
    int y = block.getY() - offset;

    // 时间点
    int pointX = lineX + ((lineWidth - pointImg.getWidth()) / 2);
    int pointY = y + ((titleHeight - pointImg.getHeight()) / 2);

    OriPainter.drawImage(g2d, pointImg, pointX, pointY);

    // 日期
    String title = TileViewUtil.getDateTitle(block.getBlockStart());

    // A title that begins with the localized "today" label gets a filled highlight pill; any other
    // title is drawn as plain white text.
    String today = adapter.getLocalString("TimeFlow_Tile_Label_Today");

    g2d.setFont(headTitleFont);

    int dateX = 0;
    int dateY = 0;
    int dateLength = 0;

    if (title.startsWith(today)) {
      // The title x skips the left column, six spacing units and the check image width.
      dateX = x + leftWidth + (space * 6) + checkYesImg.getWidth();
      // The baseline centers the text in the title row: a top gap of (titleHeight - font height) /
      // 2, then the ascent.
      dateY = y + (titleHeight - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();

      dateLength = g2d.getFontMetrics().stringWidth(title);

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setColor(adapter.getLocalColor("CURRENT_HIGHLIGHT_COLOR"));

      // The pill starts one spacing unit above the text top and is padded three spacing units on
      // each side. A 60-pixel title with spacing 4 gives width 84, with the text drawn 12 pixels
      // in.
      int roundx = dateX;
      int roundy = dateY - g2d.getFontMetrics().getAscent() - space;
      int roundw = dateLength + (space * 6);
      int roundh = g2d.getFontMetrics().getHeight() + (space * 2) + 2;
      RoundRectangle2D round = new RoundRectangle2D.Double(roundx, roundy, roundw, roundh, 15, 15);
      g2d.fill(round);
      g2d.setColor(Color.WHITE);
      OriPainter.drawString(g2d, title, dateX + space * 3, dateY);

      // Later layout uses the pill width, so the check image follows the pill rather than the bare
      // text.
      dateLength = roundw;
    } else {
      g2d.setColor(Color.WHITE);
      dateX = x + leftWidth + (space * 6) + checkYesImg.getWidth();
      dateY = y + (titleHeight - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();

      OriPainter.drawString(g2d, title, dateX, dateY);

      dateLength = g2d.getFontMetrics().stringWidth(title);
    }


    // Draws a dashed white line (3 on, 3 off) at 80% opacity from 3 pixels right of the point
    // image to 3 pixels before the title, at mid title height. Stroke and composite are restored
    // afterwards.
    Composite composite = g2d.getComposite();
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
    Stroke stroke = g2d.getStroke();
    float[] dash1 = {3.0f, 3.0f};
    BasicStroke bs = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, dash1, 3.0F);
    g2d.setStroke(bs);
    g2d.setColor(Color.WHITE);
    g2d.drawLine(pointX + pointImg.getWidth() + 3, y + titleHeight / 2, dateX - 3,
      y + titleHeight / 2);
    g2d.setStroke(stroke);
    g2d.setComposite(composite);

    // check
    List<OTimeAreaINode> list = block.getElements();

    // hasCheck turns true only for cards that have a tfId. checkAll stays true when every such
    // card is pressed and also when there are none, which is why drawing also requires hasCheck.
    boolean hasCheck = false;
    boolean checkAll = true;
    for (OTimeAreaINode item : list) {
      if (!(item instanceof TimeFlowISNode)) {
        continue;
      }

      TimeFlowISNode dItem = (TimeFlowISNode) item;
      if (null == dItem.getTfId()) {
        continue;
      }

      hasCheck = true;

      if (!dItem.isPressed()) {
        checkAll = false;
      }
    }
    // The check image sits two spacing units after the title or pill.
    int checkX = dateX + dateLength + (space * 2);
    int checkY = y + ((titleHeight - checkYesImg.getHeight()) / 2);

    // Stores the area relative to the block top. It starts at the title x, runs to the right edge
    // of the check image and covers one font height from the text top, so a click on the date text
    // also counts as a block check.
    block.setCheckArea(dateX, dateY - g2d.getFontMetrics().getAscent() - y,
        (checkX + checkNoImg.getWidth() - dateX), g2d.getFontMetrics().getHeight());

    // The block check image appears only in selection mode, and only when the block has at least
    // one card with a tfId. It shows the yes image when all of those cards are pressed.
    if (hasCheck && getTileView().isSelection()) {
      if (checkAll) {
        OriPainter.drawImage(g2d, checkYesImg, checkX, checkY);
      } else {
        OriPainter.drawImage(g2d, checkNoImg, checkX, checkY);
      }
    }
  }

  /**
   * Draws each element through its renderer with the graphics translated to the card's top-left,
   * so renderers draw at the origin; the translation is undone after each card.
   */
  private void drawBlockCards(Graphics2D g2d, Block block, int offset) {
    int x = block.getX();
    int y = block.getY() - offset;
    // This is the vertical gap that centers a card in its cell; a 120-pixel cell and a 100-pixel
    // card give 10.
    int diff = (cellHeight - cardHeight) / 2;

    for (OTimeAreaINode item : block.getElements()) {
      ViewItemRender itemRender = getRender(item);

      if (itemRender != null) {
        int cardX = x + item.getLocation().x;
        int cardY = y + item.getLocation().y + diff;

        g2d.translate(cardX, cardY);

        // The hover flag is an identity test against hoverNode, so only the card last set by
        // mouseMoved is drawn hovered.
        itemRender.draw(g2d, item, hoverNode == item, false, getModel().isSelection());

        g2d.translate(-cardX, -cardY);
      }
    }
  }

  /**
   * Picks a renderer by runtime type; any other node type gets null, and drawBlockCards then skips
   * it.
   */
  private ViewItemRender getRender(OTimeAreaINode item) {
    if (item instanceof TimeFlowISNode) {
      ViewItemRender render = renderList.get("TimeFlowISNode");
      if (render == null) {
        render = new TileCardRender();

        renderList.put("TimeFlowISNode", render);
      }

      return render;
    } else if (item instanceof TFFestivalNode) {
      ViewItemRender render = renderList.get("TFFestivalNode");
      if (render == null) {
        render = new TileFestivalRender();
        renderList.put("TFFestivalNode", render);
      }

      return render;
    }

    return null;
  }

  /**
   * Hit-test results produced by getPositionInfoByLocation, ranging from background to the three
   * card buttons.
   */
  public enum Position {
    // 其他的背景
    SPACE,
    // 块的背景
    BLOCK,
    // 块的勾选(按钮)
    BLOCK_CHECK, //
    // 卡片
    CARD, //
    // 卡片置锁按钮
    CARD_ANCHOR, //
    // 卡片勾选按钮
    CARD_CHECK, //
    // 卡片更多操作按钮
    CARD_MORE
  }


  ////////////////////inner class////////////////////////
  class PositionInfo {

    /**
     * Filled once per hit test by getPositionInfoByLocation and read by the Handler.
     */
    Block block;
    TimeFlowISNode node;
    Position position;

    public Block getBlock() {
      return block;
    }

    public TimeFlowISNode getNode() {
      return node;
    }

    public Position getPosition() {
      return position;
    }

    public void setBlock(Block block) {
      this.block = block;
    }

    public void setNode(TimeFlowISNode node) {
      this.node = node;
    }

    public void setPosition(Position position) {
      this.position = position;
    }

  }


  /////////////////////////////////////
  /**
   * 获得卡片的操作菜单
   * @param node
   * @return
   */
  private OPopupMenu getPopupMenu(TimeFlowISNode node) {
    // Chooses a menu type from the node's tfisType and categories, and any case not handled below
    // keeps type 4, the delete-only menu. Traced cases: tfisType 3 passing checkTodo gives 8 when
    // completed and 7 otherwise. tfisType 5 passing checkLesson gives 2 or 1. tfisType 1 passing
    // checkMemorialDay gives 3.
    int popupType = 4;
    boolean noTime = false;
    if (node.getTfisType() == 3) {
      if (TimeFlowUtil.checkTodo(node.getCategories())) {
        noTime =
            (node.getStartType() == 2
                && node.getEndType() == 2);
        if (node.isCompleted()) {
          popupType = 8;
        } else {
          popupType = 7;
        }
      } else {
        popupType = 4;
      }
    } else if (node.getTfisType() == 5) {
      if (TimeFlowUtil.checkLesson(node.getCategories())) {
        if (node.isCompleted()) {
          popupType = 2;
        } else {
          popupType = 1;
        }
      } else {
        popupType = 4;
      }
    } else if (node.getTfisType() == 1) {
      if (TimeFlowUtil.checkMemorialDay(node.getCategories())) {
        popupType = 3;
      } else {
        popupType = 4;
      }
    } else if (node.getTfisType() == 2) {
      popupType = 4;
    }

    return createPopupMenu(popupType, noTime);
  }

  /**
   * Builds a fresh menu for the type, stores it in the matching popupMenuN field and returns it;
   * unknown types return null. Width is 31 spacing units (124 with spacing 4), widened by 20 units
   * for the delete-scope menus 5 and 6 and by 15 units for the copy-scope menu 9. Height is the
   * preferred size after the items are added.
   */
  private OPopupMenu createPopupMenu(int popupType, boolean noTime) {
    int width = space * 31;
    switch (popupType) {
      case 1:
        {
          popupMenu1 = new OPopupMenu();
          OMenuItem shareItem = createMenuItem("SHARE");
          OMenuItem completedItem = createMenuItem("COMPLETED");
          OMenuItem deleteItem = createMenuItem("DELETE");
          // Add order sets the menu order, so completed is listed above share even though share is
          // created first.
          popupMenu1.add(completedItem);
          popupMenu1.add(shareItem);
          popupMenu1.add(deleteItem);
          popupMenu1.setPopupSize(width, popupMenu1.getPreferredSize().height);
        }
        return popupMenu1;
      case 2:
        {
          popupMenu2 = new OPopupMenu();
          OMenuItem shareItem = createMenuItem("SHARE");
          OMenuItem completedItem = createMenuItem("UNCOMPLETED");
          OMenuItem deleteItem = createMenuItem("DELETE");
          // Same layout as type 1, with the uncompleted item in place of completed.
          popupMenu2.add(completedItem);
          popupMenu2.add(shareItem);
          popupMenu2.add(deleteItem);
          popupMenu2.setPopupSize(width, popupMenu2.getPreferredSize().height);
        }
        return popupMenu2;
      case 3:
        {
          popupMenu3 = new OPopupMenu();
          OMenuItem shareItem = createMenuItem("SHARE");
          OMenuItem deleteItem = createMenuItem("DELETE");
          popupMenu3.add(shareItem);
          popupMenu3.add(deleteItem);
          popupMenu3.setPopupSize(width, popupMenu3.getPreferredSize().height);
        }
        return popupMenu3;
      case 4:
        {
          popupMenu4 = new OPopupMenu();
          OMenuItem deleteItem = createMenuItem("DELETE");
          popupMenu4.add(deleteItem);
          popupMenu4.setPopupSize(width, popupMenu4.getPreferredSize().height);
        }
        return popupMenu4;
      case 5:
        {
          popupMenu5 = new OPopupMenu();
          OMenuItem deleteOneItem = createMenuItem("DELETE_ONE");
          OMenuItem deleteOneAfterItem = createMenuItem("DELETE_ONEAFTER");
          OMenuItem deleteAllItem = createMenuItem("DELETE_ALL");
          popupMenu5.add(deleteOneItem);
          popupMenu5.add(deleteOneAfterItem);
          popupMenu5.add(deleteAllItem);
          popupMenu5.setPopupSize(width + space * 20, popupMenu5.getPreferredSize().height);
        }
        return popupMenu5;
      case 6:
        {
          popupMenu6 = new OPopupMenu();
          OMenuItem deleteOneItem = createMenuItem("DELETE_ONE");
          OMenuItem deleteOneAfterItem = createMenuItem("DELETE_ONEAFTER");
          OMenuItem deleteCompletedItem = createMenuItem("DELETE_COMPLETED");
          OMenuItem deleteAllItem = createMenuItem("DELETE_ALL");
          popupMenu6.add(deleteOneItem);
          popupMenu6.add(deleteOneAfterItem);
          popupMenu6.add(deleteAllItem);
          // The delete-completed item is added after delete-all, so it is last in the menu.
          popupMenu6.add(deleteCompletedItem);
          popupMenu6.setPopupSize(width + space * 20, popupMenu6.getPreferredSize().height);
        }
        return popupMenu6;
      case 7:
        {
          popupMenu7 = new OPopupMenu();
          OMenuItem shareItem = createMenuItem("SHARE");
          OMenuItem completedItem = createMenuItem("COMPLETED");
          popupMenu7.add(completedItem);
          popupMenu7.add(shareItem);
          // Postpone is left out when getPopupMenu found both the start and end types equal to 2.
          if (!noTime) {
            OMenuItem postPoneItem = createMenuItem("POSTPONE");
            popupMenu7.add(postPoneItem);
          }
          OMenuItem copyItem = createMenuItem("COPY");
          popupMenu7.add(copyItem);
          OMenuItem deleteItem = createMenuItem("DELETE");
          popupMenu7.add(deleteItem);
          popupMenu7.setPopupSize(width, popupMenu7.getPreferredSize().height);
        }
        return popupMenu7;
      case 8:
        {
          popupMenu8 = new OPopupMenu();
          OMenuItem shareItem = createMenuItem("SHARE");
          OMenuItem completedItem = createMenuItem("UNCOMPLETED");
          popupMenu8.add(completedItem);
          popupMenu8.add(shareItem);
          if (!noTime) {
            OMenuItem postPoneItem = createMenuItem("POSTPONE");
            popupMenu8.add(postPoneItem);
          }
          OMenuItem copyItem = createMenuItem("COPY");
          popupMenu8.add(copyItem);
          OMenuItem deleteItem = createMenuItem("DELETE");
          popupMenu8.add(deleteItem);
          popupMenu8.setPopupSize(width, popupMenu8.getPreferredSize().height);
        }
        return popupMenu8;
      case 9:
        {
          popupMenu9 = new OPopupMenu();
          OMenuItem copyOneItem = createMenuItem("COPY_ONE");
          OMenuItem copyAllItem = createMenuItem("COPY_ALL");
          popupMenu9.add(copyOneItem);
          popupMenu9.add(copyAllItem);
          popupMenu9.setPopupSize(width + space * 15, popupMenu9.getPreferredSize().height);
        }
        return popupMenu9;
      default:
        return null;
    }

  }

  /**
   * Builds one menu item with a localized label, an action command, icons and the shared handler
   * as listener. Several types fire a command that differs from the type name: POSTPONE fires
   * "postpone" and DELETE_ONEAFTER fires "deleteOneAndAfter". actionPerformed matches these
   * command strings, so both places must change together. Unknown types return null.
   */
  private OMenuItem createMenuItem(String menuType) {
    if ("SHARE".equals(menuType)) {
      OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Share"));
      menuItem.setActionCommand(menuType);
      // The same Handler receives every menu command, which is why it dispatches on the command
      // string.
      menuItem.addActionListener(handler);
      menuItem.setIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_share.png")));
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_share_hover.png")));
      return menuItem;
    } else if ("COMPLETED".equals(menuType)) {
      OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Completed"));
      menuItem.setActionCommand(menuType);
      menuItem.addActionListener(handler);
      menuItem.setIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_completed.png")));
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_completed_hover.png")));
      return menuItem;
    } else if ("UNCOMPLETED".equals(menuType)) {
      OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_UnCompleted"));
      menuItem.setActionCommand(menuType);
      menuItem.addActionListener(handler);
      menuItem.setIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_uncompleted.png")));
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_uncompleted_hover.png")));
      return menuItem;
    } else if ("POSTPONE".equals(menuType)) {
      // When VipUtils.isVip is false, the item is marked with setShowVip(true). The access check
      // itself happens later, in actionPerformed.
      boolean showVip = !VipUtils.isVip();
      OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Postpone"));
      menuItem.setShowVip(showVip);
      menuItem.setActionCommand("postpone");
      menuItem.addActionListener(handler);
      menuItem.setIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_postpone.png")));
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_postpone_hover.png")));
      return menuItem;
    } else if ("COPY".equals(menuType)) {
      boolean showVip = !VipUtils.isVip();
      OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Copy"));
      menuItem.setShowVip(showVip);
      menuItem.setActionCommand("copy");
      menuItem.addActionListener(handler);
      menuItem.setIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_copy.png")));
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_copy_hover.png")));
      return menuItem;
    } else if ("COPY_ONE".equals(menuType)) {
      // The copy-scope items set only a hover icon and no normal icon.
      OMenuItem menuItem =
          new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_CopyOne"));
      menuItem.setActionCommand("copyOne");
      menuItem.addActionListener(handler);
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_copy_hover.png")));
      return menuItem;
    } else if ("COPY_ALL".equals(menuType)) {
      OMenuItem menuItem =
          new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_CopyAll"));
      menuItem.setActionCommand("copyAll");
      menuItem.addActionListener(handler);
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_copy_hover.png")));
      return menuItem;
    } else if ("DELETE".equals(menuType)) {
      OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Delete"));
      menuItem.setActionCommand(menuType);
      menuItem.addActionListener(handler);
      menuItem.setIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_delete.png")));
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_delete_hover.png")));
      return menuItem;
    } else if ("DELETE_ONE".equals(menuType)) {
      boolean showVip = !VipUtils.isVip();
      OMenuItem menuItem =
          new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteOne"));
      menuItem.setShowVip(showVip);
      menuItem.setActionCommand("deleteOne");
      menuItem.addActionListener(handler);
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_delete_hover.png")));
      return menuItem;
    } else if ("DELETE_ONEAFTER".equals(menuType)) {
      boolean showVip = !VipUtils.isVip();
      OMenuItem menuItem =
          new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteOneAfter"));
      menuItem.setShowVip(showVip);
      menuItem.setActionCommand("deleteOneAndAfter");
      menuItem.addActionListener(handler);
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_delete_hover.png")));
      return menuItem;
    } else if ("DELETE_COMPLETED".equals(menuType)) {
      boolean showVip = !VipUtils.isVip();
      OMenuItem menuItem =
          new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteCompleted"));
      menuItem.setShowVip(showVip);
      menuItem.setActionCommand("deleteCompleted");
      // Only this item gets a red normal text color (204, 0, 0).
      menuItem.addActionListener(handler);
      ((OMenuItemModel) menuItem.getModel()).setTxtNormalColor(new Color(204, 0, 0));
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_delete_hover.png")));
      return menuItem;
    } else if ("DELETE_ALL".equals(menuType)) {
      // Delete-all carries no VIP marker, and actionPerformed forwards its command without an
      // access check.
      OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteAll"));
      menuItem.setActionCommand("deleteAll");
      menuItem.addActionListener(handler);
      ((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
          .getLocalImage("timeflow/content/block/func_delete_hover.png")));
      return menuItem;
    }
    return null;
  }

  // 是否有菜单在显示
  public boolean isPopup() {
    // Only the menu last stored in popupMenu is considered. While it is visible, the handler
    // ignores clicks, drags, moves and wheel events.
    if (popupMenu != null && popupMenu.isVisible()) {
      return true;
    }

    return false;
  }

  /**
   * Starts the anchor animation at screen point p only when the node is not already anchored and
   * no editor for its id is open in either editor cache. The caller fires the anchor event whether
   * or not the animation runs.
   */
  public void doAnchorAnimate(TimeFlowISNode node, Point p) {
    // 置锁
    // 编辑器处于打开中则不显示动画
    if (!node.isAnchor() && OISEditorCache.getISEditorFromCache(node.getId()) == null
        && TimeFlowCacheManager.getEditor(node.getId()) == null) {
      // 开始动画
      TimeFlowCacheManager.getMoveAnimate().startAnimate(p, TileViewUtil.ANIMATE_ANCHOR);
    }

  }

  ////////////// 处理器 ///////////////////////////////////////////////////////
  // 处理器
  class Handler extends MouseAdapter implements ActionListener, ChangeListener { // event handler.
    // 按下时位置,用于拖动
    private Point dragStartPoint;

    /**
     * Resolves a left click to a Position and acts on it. Every left click, background included,
     * ends with revalidate and repaint, and clicks made while a menu is visible are ignored.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
      if (isPopup()) {
        return;
      }

      Point p = e.getPoint();
      int count = e.getClickCount();
      if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
        int offset = getTileView().getVBar().getValue();
        PositionInfo pInfo = getPositionInfoByLocation(p.x, p.y, offset);
        if (null != pInfo.getPosition()) {

          TimeFlowISNode node = pInfo.getNode();
          switch (pInfo.getPosition()) {
            case CARD_ANCHOR: {
              // 置顶
              // 发送添加到置顶event
              // 播放置顶动画
              if (node != null) {
                // The hit test above set anchorPoint in component coordinates; adding the
                // component's screen location turns it into the screen point passed to
                // doAnchorAnimate.
                Point screenPoint = comp.getLocationOnScreen();
                if (anchorPoint != null) {
                  screenPoint.setLocation(anchorPoint.x + screenPoint.x, anchorPoint.y
                      + screenPoint.y);

                  doAnchorAnimate(node, screenPoint);
                }

                // Fired with command "anchor" and the node as source whether or not the animation
                // ran.
                comp.fireActionEvent(new ActionEvent(node, 1, "anchor"));
              }
            }
              break;
            case CARD_MORE: {
              // 更多
              // 显示菜单
              if (node != null) {
                // The click point is kept so the copy-scope and delete-scope follow-up menus open
                // at the same place.
                location = p;
                popupMenu = getPopupMenu(node);
                popupMenu.show(comp, p.x, p.y);

                JPanel mainPane = TimeFlowCacheManager.getAppFrame().getMainPane();
                // The hand cursor set on hover is reset here, because mouseMoved is ignored while
                // the menu is open.
                mainPane.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
              }
            }
              break;
            case CARD_CHECK: {
              // 勾选按钮
              if (node != null && getModel().isSelection()) {
                // Toggles the card and reports it to the model, in selection mode only.
                node.setPressed(!node.isPressed());
                getModel().setSelectItem(node);
              }
            }
              break;
            case CARD: {
              // 双击编辑，单击勾选
              if (node != null && count <= 1 && getModel().isSelection()) {
                node.setPressed(!node.isPressed());
                getModel().setSelectItem(node);
              }
            }
              break;
            case BLOCK_CHECK: {
              // 块的勾选(全选)
              // 设置被选状态
              if (pInfo.getBlock() != null && !pInfo.getBlock().isEmpty()
                  && getModel().isSelection()) {
                // Worked case: in a block with three cards of which two are pressed, one unpressed
                // card sets select to false and all three become pressed. If all three were
                // already pressed, all are released.
                boolean select = true;

                for (OTimeAreaINode nd : pInfo.getBlock().getElements()) {
                  if (nd instanceof TimeFlowISNode && !nd.isPressed()) {
                    // 未全选
                    select = false;
                    break;
                  }
                }

                for (OTimeAreaINode nd : pInfo.getBlock().getElements()) {
                  if (!(nd instanceof TimeFlowISNode)) {
                    continue;
                  }

                  // Every TimeFlowISNode in the block, including cards without a tfId, is set and
                  // reported to the model.
                  nd.setPressed(!select);
                  getModel().setSelectItem((TimeFlowISNode) nd);
                }

              }
            }
              break;
            default:
              break;
          }

          // 需要选择重绘
          comp.revalidate();
          comp.repaint();
        }
      }
    }

    /**
     * A left press on a card with a click count above 1 fires "open" and returns without setting a
     * drag start. Any other left press starts a drag, and other buttons cancel it.
     */
    @Override
    public void mousePressed(MouseEvent e) {
      if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
        Point p = e.getPoint();
        int count = e.getClickCount();
        int offset = getTileView().getVBar().getValue();
        PositionInfo pInfo = getPositionInfoByLocation(p.x, p.y, offset);
        if (null != pInfo.getPosition()) {
          TimeFlowISNode node = pInfo.getNode();
          if (pInfo.getPosition() == Position.CARD && node != null && count > 1) {
            // 双击编辑
            comp.fireActionEvent(new ActionEvent(node, 1, "open"));
            // 需要选择重绘
            comp.revalidate();
            comp.repaint();
            return;
          }
        }
        dragStartPoint = e.getPoint();
      } else {
        dragStartPoint = null;
      }
    }

    /**
     * Ends the drag, so the next drag needs a new left press.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
      dragStartPoint = null;
    }

    @Override
    public void mouseEntered(MouseEvent e) {}


    @Override
    public void mouseExited(MouseEvent e) {}

    /**
     * Scrolls by the pointer's vertical movement since the last event: dragging down 20 pixels
     * lowers the bar value by 20, moving the view toward the top. The start point is reset only
     * after a scroll while the bar is visible, so each step applies only the new delta.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
      if (isPopup()) {
        return;
      }
      if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {

        if (dragStartPoint != null) {

          int offset = e.getPoint().y - dragStartPoint.y;

          if (getTileView().getVBar().isVisible()) {
            getTileView().getVBar().setValue(getTileView().getVBar().getValue() - offset);

            dragStartPoint = e.getPoint();

            getTileView().getVBar().revalidate();
            getTileView().getVBar().repaint();
          }
        }
      }


    }

    /**
     * Tracks the pointer to update the main pane's cursor and hoverNode, and repaints only when
     * one of them changes.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
      if (isPopup()) {
        return;
      }

      Point p = e.getPoint();
      int offset = getTileView().getVBar().getValue();
      PositionInfo pInfo = getPositionInfoByLocation(p.x, p.y, offset);


      boolean repaint = false;

      if (null != pInfo.getPosition()) {
        Position pos = pInfo.getPosition();

        JPanel mainPane = TimeFlowCacheManager.getAppFrame().getMainPane();
        int cursorType = mainPane.getCursor().getType();
        // The anchor and more buttons always get the hand cursor; card and block check boxes get
        // it only in selection mode.
        if (Position.CARD_ANCHOR.equals(pos)
            || Position.CARD_MORE.equals(pos)
            || (getModel().isSelection() && (Position.CARD_CHECK.equals(pos) || Position.BLOCK_CHECK
                .equals(pos)))) {

          if (cursorType != java.awt.Cursor.HAND_CURSOR) {
            mainPane.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
            repaint = true;
          }

        } else {
          if (cursorType != java.awt.Cursor.DEFAULT_CURSOR) {
            mainPane.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            repaint = true;
          }
        }


        // Hover stays on a card while the pointer is on its body, anchor or more button, and
        // clears elsewhere. Because moves are ignored while a menu is open, hoverNode keeps the
        // card whose menu was opened, and the menu commands act on that card.
        if (Position.CARD.equals(pos) || Position.CARD_ANCHOR.equals(pos)
            || Position.CARD_MORE.equals(pos)) {
          // hover
          if (hoverNode == null || hoverNode != pInfo.getNode()) {
            hoverNode = pInfo.getNode();
            repaint = true;
          }
        } else if (hoverNode != null) {
          hoverNode = null;
          repaint = true;
        }
      }



      // 显示悬浮
      if (repaint) {
        comp.revalidate();
        comp.repaint();
      }

    }

    /**
     * Each wheel event moves the bar by one unit increment. Negative rotation scrolls up and zero
     * or positive rotation scrolls down; nothing happens while the bar is hidden.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
      if (isPopup()) {
        return;
      }

      int orientation = e.getWheelRotation();

      if (getTileView().getVBar().isVisible()) {
        if (orientation < 0) {
          getTileView().getVBar().setValue(
              getTileView().getVBar().getValue() - getTileView().getVBar().getUnitIncrement());
        } else {
          getTileView().getVBar().setValue(
              getTileView().getVBar().getValue() + getTileView().getVBar().getUnitIncrement());
        }

        getTileView().getVBar().revalidate();
        getTileView().getVBar().repaint();
      }

    }

    /**
     * Dispatches menu commands against hoverNode, the card last hovered. postpone, copy,
     * deleteOne, deleteOneAndAfter and deleteCompleted are first checked with
     * VipUtils.hasFuncAccess, and a denied check calls lookVipRights with the same code. The other
     * commands are forwarded or handled directly.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();

      if ("SHARE".equals(cmd)) {
        // 分享
        comp.fireActionEvent(new ActionEvent(hoverNode, 1, "share"));

      } else if ("COMPLETED".equals(cmd)) {
        // 完成
        comp.fireActionEvent(new ActionEvent(hoverNode, 1, "completed"));
      } else if ("UNCOMPLETED".equals(cmd)) {
        comp.fireActionEvent(new ActionEvent(hoverNode, 1, "uncompleted"));
      } else if ("postpone".equals(cmd)) {
        if (hoverNode != null) {
          if (VipUtils.hasFuncAccess("002002001")) {
            // 延期
            TimeFlowISNode node = hoverNode;
            // Loads every time card that shares the node's pipsid, earliest start first. Single
            // quotes in the pipsid are doubled before it is placed in the condition string.
            List<TimeCard> cards =
                TimeFlowServiceUtils.getTimeCardByCondition("pipsid ='"
                    + String.valueOf(node.getPipsid()).replace("'", "''")
                    + "' order by starttime asc");

            TimeCard relatedCard = null;

            // 所关联的卡片集合
            for (TimeCard card : cards) {
              // The card matching the node's tfId is cloned for editing, and the loaded card is
              // flagged deleted before the list is passed to hasCard below.
              if (card.getId().equals(node.getTfId())) {
                relatedCard = card.clone();
                card.setDeleted(true);
                break;
              }
            }

            if (relatedCard != null) {
              boolean create = false;

              InfoSnippet infoSnippet =
                  TfExplorerProcessor.getInfoSnippet(relatedCard.getIsid());

              // When the card's cycle id is not 1, the snippet gets the card's own start and end
              // as process times. If hasCard also finds an ActionType.One card in the list, the
              // snippet is first saved as a copy under the node id derived from the card's
              // infocat, stamped with the current time as created and updated, and create is set.
              if (relatedCard.getCycle().getCycleId() != 1) {
                if (TimeFlowUtils.hasCard(cards, TimeFlowConstants.ActionType.One)) {
                  // 重复事件
                  // 创建新的实例
                  create = true;

                  String nodeId = TimeFlowUtils.getNodeIdByPath(relatedCard.getInfocat());
                  infoSnippet = TfExplorerProcessor.saveasInfoSnippet(infoSnippet, nodeId);
                  Date current = new Date();
                  infoSnippet.getMainstruct().put("createdtime", current);
                  infoSnippet.getMainstruct().put("updatedtime", current);
                }

                infoSnippet.getMainstruct().put("procstarttime", relatedCard.getStart());
                infoSnippet.getMainstruct().put("procendtime", relatedCard.getEnd());
              }

              String title = adapter.getLocalString("TimeFlow_CardFunc_Postpone");
              // The postpone frame edits the cloned card. It is locked to the pane's parent frame
              // and reports back through stateChanged on this handler.
              PostponeFrame postponeFrame =
                  new PostponeFrame(title, infoSnippet, relatedCard, create);
              postponeFrame.open();
              postponeFrame.lockFrame(FrameUtil.getParentFrame(comp));
              postponeFrame.addChangeListener(this);
            }
          } else {
            VipUtils.lookVipRights("002002001");
          }
        }
      } else if ("copy".equals(cmd)) {
        // 复制
        if (VipUtils.hasFuncAccess("002002002")) {

          // For a card passing checkTodo whose cycle id is not 1, copy swaps the open menu for the
          // copy-scope menu 9 at the stored click point instead of copying.
          if (TimeFlowUtil.checkTodo(hoverNode.getCategories()) && hoverNode.getCycleInfo().getCycleId() != 1) {
            // 重复的待办
            popupMenu.setVisible(false);
            popupMenu = createPopupMenu(9, false);
            popupMenu.show(comp, location.x, location.y);
          } else {
            TimeFlowCacheManager.getAppFrame().showWaiting(true,
                adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));

            // The copy runs on the pool thread. The waiting indicator is shown before queuing and
            // hidden by the task after the event returns. hoverNode is read when the command is
            // chosen.
            final TimeFlowISNode node = hoverNode;
            FixedThreadPool.getInstance().execute(new Runnable() {
              public void run() {
                comp.fireActionEvent(new ActionEvent(node, 1, "copyOne"));

                TimeFlowCacheManager.getAppFrame().showWaiting(false,
                    adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
              }
            });
          }


        } else {
          VipUtils.lookVipRights("002002002");
        }



      } else if ("copyOne".equals(cmd)) {
        // Same waiting indicator and pooled event as the plain copy path, using the card that was
        // hovered when the command ran.
        TimeFlowCacheManager.getAppFrame().showWaiting(true,
            adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));

        final TimeFlowISNode node = hoverNode;
        FixedThreadPool.getInstance().execute(new Runnable() {
          public void run() {
            // 单次
            comp.fireActionEvent(new ActionEvent(node, 1, "copyOne"));

            TimeFlowCacheManager.getAppFrame().showWaiting(false,
                adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
          }
        });


      } else if ("copyAll".equals(cmd)) {
        // 所有
        TimeFlowCacheManager.getAppFrame().showWaiting(true,
            adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));

        // Fires "copyAll" for that card on the pool thread, between the same show and hide calls.
        final TimeFlowISNode node = hoverNode;
        FixedThreadPool.getInstance().execute(new Runnable() {
          public void run() {
            comp.fireActionEvent(new ActionEvent(node, 1, "copyAll"));

            TimeFlowCacheManager.getAppFrame().showWaiting(false,
                adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
          }
        });

      } else if ("DELETE".equals(cmd)) {
        // 删除
        if (TimeFlowUtil.checkTodo(hoverNode.getCategories()) && hoverNode.getCycleInfo().getCycleId() != 1) {
          // 重复的待办
          popupMenu.setVisible(false);
          // When TimeFlowUtils.checkEditing reports the card, an alert with the memo delete
          // warning is shown on the parent frame instead of the scope menu.
          if (TimeFlowUtils.checkEditing(hoverNode)) {
            // 编辑器中
            TimeFlowUtils.showAlertFrame(
                adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"),
                FrameUtil.getParentFrame(comp));

          } else {
            // Completed cards get menu 6, which adds a delete-completed choice; other cards get
            // menu 5.
            if (hoverNode.isCompleted()) {
              popupMenu = createPopupMenu(6, false);
            } else {
              popupMenu = createPopupMenu(5, false);
            }
            popupMenu.show(comp, location.x, location.y);
          }
        } else {
          // Any other card fires "delete" directly, without a scope menu.
          comp.fireActionEvent(new ActionEvent(hoverNode, 1, "delete"));
        }
      } else if ("deleteOne".equals(cmd)) {
        // 单次
        if (VipUtils.hasFuncAccess("002002004")) {
          // deleteOne, deleteOneAndAfter and deleteCompleted all share one access code.
          comp.fireActionEvent(new ActionEvent(hoverNode, 1, "deleteOne"));

        } else {
          VipUtils.lookVipRights("002002004");
        }

      } else if ("deleteOneAndAfter".equals(cmd)) {
        // 单次及后面
        if (VipUtils.hasFuncAccess("002002004")) {
          comp.fireActionEvent(new ActionEvent(hoverNode, 1,
              "deleteOneAndAfter"));
        } else {
          VipUtils.lookVipRights("002002004");
        }
      } else if ("deleteCompleted".equals(cmd)) {
        // 已完成
        if (VipUtils.hasFuncAccess("002002004")) {
          comp.fireActionEvent(new ActionEvent(hoverNode, 1,
              "deleteCompleted"));

        } else {
          VipUtils.lookVipRights("002002004");
        }
      } else if ("deleteAll".equals(cmd)) {
        // 全部
        comp.fireActionEvent(new ActionEvent(hoverNode, 1, "deleteAll"));
      }
    }

    /**
     * Receives changes from a PostponeFrame and turns them into a TimeInfo event. When the card's
     * cycle id is not 1, it fires postponeOneCreate if the frame created a new snippet and
     * postponeOneUpdate otherwise; a cycle id of 1 fires postpone. Each event is fired on the pool
     * between showing and hiding the postpone waiting indicator.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
      Object source = e.getSource();
      if (source instanceof PostponeFrame) {
        PostponeFrame frame = (PostponeFrame) source;
        InfoSnippet info = frame.getInfoSnippet();
        TimeCard relatedCard = frame.getTimeCard();
        boolean cycle = relatedCard.getCycle().getCycleId() != 1;
        if (cycle) {
          // 重复事项

          final TimeInfo timeInfo = new TimeInfo();
          timeInfo.setInfoSnippet(info);
          timeInfo.setRelateCard(relatedCard);
          timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());


          // For a newly created snippet, a false result from handleInfoSnippetBeforeSave returns
          // here, before any waiting indicator is shown.
          if (frame.isCreate()) {
            // 新创建的信息点
            if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
              // 创建失败
              return;
            }

            TimeFlowCacheManager.getAppFrame().showWaiting(true,
                adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));

            // 创建一次的卡片
            FixedThreadPool.getInstance().execute(new Runnable() {
              public void run() {
                comp.fireActionEvent(new ActionEvent(timeInfo, 1,
                    "postponeOneCreate"));

                TimeFlowCacheManager.getAppFrame().showWaiting(false,
                    adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
              }
            });

          } else {

            // 更新一次的卡片
            TimeFlowCacheManager.getAppFrame().showWaiting(true,
                adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
            FixedThreadPool.getInstance().execute(new Runnable() {
              public void run() {
                comp.fireActionEvent(new ActionEvent(timeInfo, 1,
                    "postponeOneUpdate"));

                TimeFlowCacheManager.getAppFrame().showWaiting(false,
                    adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
              }
            });

          }
        } else {
          // 处理非重复的卡片
          // update


          final TimeInfo timeInfo = new TimeInfo();
          // Built the same way as on the path for cycle ids other than 1.
          timeInfo.setInfoSnippet(info);
          timeInfo.setRelateCard(relatedCard);
          timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

          TimeFlowCacheManager.getAppFrame().showWaiting(true,
              adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
          FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
              comp.fireActionEvent(new ActionEvent(timeInfo, 1, "postpone"));

              TimeFlowCacheManager.getAppFrame().showWaiting(false,
                  adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
            }
          });
        }

      }
    }


  }
}
