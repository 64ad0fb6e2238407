/*
 * Draws a translucent status strip above the tile view and hosts its selection-mode toolbar. The
 * constructor loads images and text and installs a layout that lines up four buttons. createComps
 * then wires each button's action command, and this panel's change events, to the view's
 * controller. paintComponent draws the axis marker, the optional reset button and the date pill,
 * and also records their hit rectangles in resetBtnArea and resetArea. The mouse listeners read
 * those rectangles, so clicks and hover only react after at least one paint, and a hit fires one
 * shared ChangeEvent to every registered listener.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.common.LayoutAdapter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TileStatusBar extends JPanel {

    /**
     * 开关
     */
    public static final String CMD_SELECTION = "cmd_selection";

    /**
     * 分享
     */
    public static final String CMD_SHARE = "cmd_share";

    /**
     * 删除
     */
    public static final String CMD_DELETE = "cmd_delete";

    /**
     * 全选/取消全选
     */
    public static final String CMD_CHECKALL = "cmd_checkall";

    /**
     * 界面适配工具
     */
    private UIAdapterUtil adapter;

    /**
     * 默认间距
     */
    private int space;

    /**
     * 开关按钮
     */
    private OToolBarButton selectiveBtn;

    /**
     * 分享按钮
     */
    private OToolBarButton shareBtn;

    /**
     * 删除按钮
     */
    private OToolBarButton deleteBtn;

    /**
     * 全选按钮
     */
    private OToolBarButton checkAllBtn;

    /**
     * 磁贴视图
     */
    private TileView view;

    /**
     * 回到当前的按钮图片
     */
    private BufferedImage resetImg1;

    /**
     * 回到当前的按钮图片
     */
    private BufferedImage resetImg2;

    /**
     * 回到当前按钮文字
     */
    private String resetName;

    /**
     * 开关图片按钮
     */
    private BufferedImage selectionIcon;

    /**
     * 当前位置
     */
    private BufferedImage currentPointIcon;

    /**
     * 重置位置图标
     */
    private BufferedImage resetPointIcon;

    /**
     * 回到当前按钮范围
     */
    private Rectangle resetBtnArea;

    /**
     * 日期区域
     */
    private Rectangle resetArea;

    /**
     * 是否当前
     */
    private boolean current;

    /**
     * 日期标题
     */
    private String dateTitle;

    /**
     * 划过效果
     */
    private boolean hover;

    /**
     * 更改监听器列表
     */
    private List<ChangeListener> listeners;

    /**
     * 事件
     */
    private ChangeEvent event;

    /**
     * 构建日期状态栏
     *
     * @param chartView 磁贴视图
     */
    public TileStatusBar(final TileView chartView) {

        // The panel is not opaque, so the container behind it shows through wherever
        // paintComponent leaves pixels untouched, including under the translucent fills.
        this.setOpaque(false);
        this.view = chartView;
        this.adapter = UIAdapterUtil.getInstance();
        this.space = this.adapter.getGlobalBaseSize("SPACING");
        this.resetImg1 = (BufferedImage) this.adapter
                .getLocalImage("/timeflow/content/block/tile/reset1.png");
        this.resetImg2 = (BufferedImage) this.adapter
                .getLocalImage("/timeflow/content/block/tile/reset2.png");
        this.resetPointIcon = (BufferedImage) this.adapter
                .getLocalImage("/timeflow/content/axis/now_pressed.png");
        this.resetName = this.adapter
                .getLocalString("TimeFlow_View_Label_Reset");
        this.currentPointIcon = (BufferedImage) this.adapter
                .getLocalImage("/timeflow/content/axis/now_tile_default.png");
        // The title starts from the current system date until setCurrentDate replaces it.
        this.dateTitle = TileViewUtil.getDateTitle(new Date());
        this.selectionIcon = (BufferedImage) this.adapter
                .getLocalImage("/timeflow/content/block/tile/selection.png");

        this.listeners = new ArrayList<ChangeListener>();
        // One event object, with this bar as its source, is reused for every fireChangeEvent call.
        this.event = new ChangeEvent(this);

        this.setLayout(new LayoutAdapter() {

            // This reads the button fields, which createComps assigns only after setLayout, so
            // this layout must not run before the constructor finishes.
            @Override
            public void layoutContainer(final Container parent) {

                // 父容器高度
                int height = parent.getHeight();

                // 单元高度
                int h = height / 3;

                // 选择按钮
                int x = TileViewUtil.leftWidth + space * 80;
                // The height is split into thirds, and each button is centred in the lower two
                // thirds; e.g. height 90 gives h 30, and a 24 px button gets y = (60 - 24) / 2 +
                // 30 = 48.
                int y = (h * 2 - selectiveBtn.getPreferredSize().height) / 2
                        + h;
                selectiveBtn.setBounds(x, y,
                        selectiveBtn.getPreferredSize().width,
                        selectiveBtn.getPreferredSize().height);

                // Buttons run left to right with a gap of four spacing units; hidden buttons still
                // get bounds and still advance x, so the visible ones keep fixed positions.
                x += selectiveBtn.getPreferredSize().width + space * 4;
                y = (h * 2 - shareBtn.getPreferredSize().height) / 2 + h;
                shareBtn.setBounds(x, y, shareBtn.getPreferredSize().width,
                        shareBtn.getPreferredSize().height);

                x += shareBtn.getPreferredSize().width + space * 4;
                y = (h * 2 - deleteBtn.getPreferredSize().height) / 2 + h;
                deleteBtn.setBounds(x, y, deleteBtn.getPreferredSize().width,
                        deleteBtn.getPreferredSize().height);

                x += deleteBtn.getPreferredSize().width + space * 4;
                y = (h * 2 - checkAllBtn.getPreferredSize().height) / 2 + h;
                checkAllBtn.setBounds(x, y,
                        checkAllBtn.getPreferredSize().width,
                        checkAllBtn.getPreferredSize().height);
            }
        });
        // This must follow the setup above, since createComps uses the loaded icon, the adapter,
        // the listener list and the event.
        this.createComps();
    }

    /**
     * 创建组件
     */
    private void createComps() {

        // 创建按钮
        Color color = Color.WHITE;
        String text = this.adapter
                .getLocalString("TimeFlow_Tile_Btn_Select");
        // The same image fills both entries of the icon pair, so the button looks the same in each
        // of its states.
        Image[] selectiveIcons = new Image[] { this.selectionIcon,
                selectionIcon };
        selectiveBtn = this.createToolBarBtn(text, selectiveIcons, null,
                CMD_SELECTION, TileViewUtil.headTitleFont, color);

        text = this.adapter.getLocalString("TimeFlow_CardFunc_Share");
        shareBtn = this.createToolBarBtn(text, null, null, CMD_SHARE,
                TileViewUtil.headTitleFont, color);

        text = this.adapter.getLocalString("TimeFlow_CardFunc_Delete");
        deleteBtn = this.createToolBarBtn(text, null, null, CMD_DELETE,
                TileViewUtil.headTitleFont, color);

        text = this.adapter.getLocalString("TimeFlow_Tile_Btn_CheckAll");
        checkAllBtn = this.createToolBarBtn(text, null, null, CMD_CHECKALL,
                TileViewUtil.headTitleFont, color);

        this.add(selectiveBtn);
        this.add(shareBtn);
        this.add(deleteBtn);
        this.add(checkAllBtn);

        // Syncs the labels and button visibility with the model's current selection mode before
        // any user action.
        this.setSelectState(this.view.getModel().isSelection());

        // 添加控制器
        selectiveBtn.addActionListener(this.view.getController());
        shareBtn.addActionListener(this.view.getController());
        deleteBtn.addActionListener(this.view.getController());
        checkAllBtn.addActionListener(this.view.getController());

        // The controller also receives reset clicks, as change events from this bar.
        this.addChangeListener(this.view.getController());

        // 添加监听器
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {

                Point p = e.getPoint();
                // Both the reset button above the axis marker and the date pill count as the reset
                // target; the null checks cover clicks that arrive before the first paint has
                // created the rectangles.
                if ((TileStatusBar.this.resetArea != null
                        && TileStatusBar.this.resetArea.contains(p))
                        || (TileStatusBar.this.resetBtnArea != null
                        && TileStatusBar.this.resetBtnArea
                        .contains(p))) {
                    TileStatusBar.this.fireChangeEvent();
                }
            }

            @Override
            public void mouseExited(final MouseEvent e) {

                if (TileStatusBar.this.hover) {
                    TileStatusBar.this.hover = false;
                    // The cursor lives on the application's main pane, not on this panel, so
                    // leaving the bar has to put it back explicitly.
                    TimeFlowCacheManager.getAppFrame().getMainPane().setCursor(
                            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    TileStatusBar.this.repaint();
                }
            }

        });

        this.addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(final MouseEvent e) {

                Point p = e.getPoint();
                boolean revalidate = false;
                JPanel mainPane = TimeFlowCacheManager.getAppFrame()
                        .getMainPane();
                // This is the same hit test as in mouseClicked, so the hand cursor appears exactly
                // where a click would fire the change event.
                if ((TileStatusBar.this.resetArea != null
                        && TileStatusBar.this.resetArea.contains(p))
                        || (TileStatusBar.this.resetBtnArea != null
                        && TileStatusBar.this.resetBtnArea
                        .contains(p))) {
                    // The bar is repainted only when the cursor type actually changes, so ordinary
                    // mouse movement does not cause a repaint on every event.
                    if (mainPane.getCursor().getType() != Cursor.HAND_CURSOR) {
                        revalidate = true;
                        mainPane.setCursor(
                                Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                    TileStatusBar.this.hover = true;
                } else {
                    if (mainPane.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
                        revalidate = true;
                        mainPane.setCursor(Cursor
                                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                    TileStatusBar.this.hover = false;
                }
                // The repaint picks up the new hover value, which changes the opacity of the reset
                // label in paintComponent.
                if (revalidate) {
                    TileStatusBar.this.revalidate();
                    TileStatusBar.this.repaint();
                }
            }
        });
    }

    /**
     * @param currentDate set the currentDate to set
     */
    public void setCurrentDate(final Date currentDate) {

        // The date pill's width and its hit rectangle follow the new text on the next paint.
        this.dateTitle = TileViewUtil.getDateTitle(currentDate);
        this.revalidate();
        this.repaint();
    }

    /**
     * @param selective set the select state to set
     */
    public void setSelectState(final boolean selective) {

        // In selection mode the select button loses its icon and shows the cancel text, and the
        // share, delete and check-all buttons appear.
        if (selective) {
            Image[] selectiveIcons = new Image[2];
            this.selectiveBtn.setButtonIcons(selectiveIcons);
            this.selectiveBtn.setText(this.adapter.getLocalString(
                    "TimeFlow_Tile_Btn_CancelSelect"));
            this.shareBtn.setVisible(true);
            this.deleteBtn.setVisible(true);
            this.checkAllBtn.setVisible(true);
        } else {
            // Leaving selection mode restores the icon pair and hides the three action buttons.
            Image[] selectiveIcons = new Image[] { this.selectionIcon,
                    selectionIcon };
            this.selectiveBtn
                    .setText(this.adapter.getLocalString("TimeFlow_Tile_Btn_Select"));
            this.selectiveBtn.setButtonIcons(selectiveIcons);

            this.shareBtn.setVisible(false);
            this.deleteBtn.setVisible(false);
            // The check-all label is reset while the button is hidden, so the next entry into
            // selection mode starts with the check-all text rather than the cancel text.
            this.checkAllBtn.setText(
                    this.adapter.getLocalString("TimeFlow_Tile_Btn_CheckAll"));
            this.checkAllBtn.setVisible(false);
        }
    }

    /**
     * @param selectAll set the select all state to set
     */
    public void setSelectAll(final boolean selectAll) {

        // The label shows what the button will do next: with everything selected it offers cancel,
        // otherwise check all.
        if (selectAll) {
            this.checkAllBtn.setText(this.adapter.getLocalString(
                    "TimeFlow_Tile_Btn_CancelCheckAll"));
        } else {
            this.checkAllBtn.setText(this.adapter
                    .getLocalString("TimeFlow_Tile_Btn_CheckAll"));
        }
        // Revalidation lets the layout pick up the button's new preferred width after its text
        // changes.
        this.revalidate();
        this.repaint();
    }

    /**
     * 添加更改监听器
     *
     * @param l 监听器
     */
    public void addChangeListener(final ChangeListener l) {

        // Duplicates are allowed, so a listener added twice is notified twice per event.
        this.listeners.add(l);
    }

    /**
     * 移除更改监听器
     *
     * @param l 监听器
     */
    public void removeChangeListener(final ChangeListener l) {

        // List.remove takes out only the first entry equal to the listener.
        this.listeners.remove(l);
    }

    /**
     * 激活事件
     */
    public void fireChangeEvent() {

        // Listeners are called in registration order on the calling thread, and all receive the
        // same event instance.
        for (ChangeListener l : this.listeners) {
            l.stateChanged(this.event);
        }
    }

    /**
     * 创建工具条按钮
     *
     * @param text      按钮文字
     * @param icons     图片
     * @param tipTxt    提示文本
     * @param cmd       命令
     * @param font      字体
     * @param textColor 文字颜色
     * @return OToolBarButton
     */
    private OToolBarButton createToolBarBtn(final String text,
                                            final Image[] icons, final String tipTxt, final String cmd,
                                            final Font font, final Color textColor) {

        OToolBarButton btnToolBar = new OToolBarButton();
        // Null text becomes an empty label.
        btnToolBar.setText(text == null ? "" : text);
        // OToolBarButton takes icons only as a non-empty array; the text-only buttons pass none.
        if (icons != null) {
            btnToolBar.setButtonIcons(icons);
        }
        btnToolBar.setActionCommand(cmd);
        btnToolBar.setTextColor(textColor);
        btnToolBar.setFont(font);
        btnToolBar.setToolTipText(tipTxt);
        return btnToolBar;
    }

    /**
     * Besides drawing, this method stores the rectangles of the reset button and the date pill
     * that the mouse listeners hit-test against, so those rectangles follow whatever was last
     * painted.
     */
    @Override
    protected void paintComponent(final Graphics g) {

        // 获取高度
        final int height = this.getHeight();
        // Same thirds split as the layout: the axis marker sits on the line y = 2h, and the date
        // pill is centred in the lower two thirds.
        final int h = height / 3;
        Graphics2D g2d = (Graphics2D) g;
        Composite composite = g2d.getComposite();
        // The divider strip is drawn at 80 percent opacity, and the saved composite is restored
        // right after.
        g2d.setComposite(AlphaComposite
                .getInstance(AlphaComposite.SRC_OVER, 0.8f));
        // 绘制分割线底色
        final Rectangle axisLine = new Rectangle(TileViewUtil.lineX, h * 2,
                TileViewUtil.lineWidth, h + 5);
        // The strip runs from y = 2h to 5 px past 3h, which reaches the bottom edge and beyond,
        // where drawing is clipped.
        OriPainter.fillAreaWithSingleColor(g, axisLine, Color.WHITE);
        g2d.setComposite(composite);
        // 获取图片
        BufferedImage pointIcon = this.resetPointIcon;
        // 计算图片位置
        int pointX = axisLine.x + axisLine.width / 2 - pointIcon.getWidth() / 2;
        int pointY = h * 2 - pointIcon.getHeight() / 2;
        // 绘制位置图片
        OriPainter.drawImage(g, pointIcon, pointX, pointY);
        g2d.setComposite(AlphaComposite
                .getInstance(AlphaComposite.SRC_OVER, 0.8f));
        // 绘制位置线条
        final int x1 = pointX + pointIcon.getWidth() + 3;
        // The dashed line runs along y = 2h from 3 px right of the marker to x2.
        final int y = h * 2;
        final int x2 = TileViewUtil.leftWidth + space * 6
                + TileViewUtil.checkNoImg.getWidth() - 3;
        Stroke stroke = g2d.getStroke();
        // The dash pattern is 3 px on and 3 px off, starting at phase 3.
        float[] dash1 = { 3.0f, 3.0f };
        BasicStroke bs = new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 10.0f, dash1, 3.0f);
        g2d.setStroke(bs);
        g2d.setColor(Color.WHITE);
        g2d.drawLine(x1, y, x2, y);
        // Restoring the stroke and the composite keeps the dashed, translucent style from carrying
        // into later drawing.
        g2d.setStroke(stroke);
        g2d.setComposite(composite);

        // The reset button is shown only when the model flags it; otherwise its hit rectangle is
        // emptied below.
        if (this.view.getModel().isbReset()) {
            // 显示重置按钮
            BufferedImage img1 = null;
            BufferedImage img2 = null;
            String name = null;
            img1 = this.resetImg1;
            img2 = this.resetImg2;
            name = this.resetName;
            int imgX = pointX + pointIcon.getWidth() / 2 - img1.getWidth() / 2;
            // img1 sits two spacing units above the marker centre, at imgY = 2h - img1 height - 2
            // * space; e.g. h 30, height 10 and space 2 give 46.
            int imgY = pointY + pointIcon.getHeight() / 2 - img1.getHeight()
                    - space * 2;

            // 如果是当前则不显示img1
            if (!this.current) {
                // 绘制img1
                OriPainter.drawImage(g, img1, imgX, imgY);
            }
            imgX = pointX + pointIcon.getWidth() / 2 - img2.getWidth() / 2 + 1;
            // img2 is stacked directly on top of img1 and centred on the marker, shifted 1 px to
            // the right.
            imgY -= img2.getHeight();
            if (!this.current) {
                // 绘制img2
                OriPainter.drawImage(g, img2, imgX, imgY);
            }

            // 绘制内容
            Font font = this.adapter.getGlobalFont("SMALL_FONT");
            g2d.setFont(font.deriveFont(Font.BOLD,
                    this.adapter.getLocalBaseSize("TF_AXIS_FONT_SIZE")));
            g2d.setColor(Color.WHITE);
            // The label is centred in img2: horizontally from the string width, and vertically
            // from the font height, with the ascent added to reach the baseline.
            int nameX = imgX + (img2.getWidth()
                    - g2d.getFontMetrics().stringWidth(name)) / 2;
            int nameY = imgY
                    + (img2.getHeight() - g2d.getFontMetrics().getHeight()) / 2
                    + g2d.getFontMetrics().getAscent();

            // While hovered, the label is drawn at 80 percent opacity; the date pill drawing below
            // sets its own composite next.
            if (this.hover) {
                g2d.setComposite(AlphaComposite
                        .getInstance(AlphaComposite.SRC_OVER, 0.8f));
            }
            // 如果是当前，则不显示name
            if (!this.current) {
                OriPainter.drawString(g2d, name, nameX, nameY);
            }
            // The rectangle covers img2 only, so the hand cursor and the click respond over the
            // label area.
            if (this.resetBtnArea != null) {
                this.resetBtnArea.setBounds(imgX, imgY, img2.getWidth(),
                        img2.getHeight());
            } else {
                this.resetBtnArea = new Rectangle(imgX, imgY, img2.getWidth(),
                        img2.getHeight());
            }
        } else {
            // An empty rectangle contains no point, so the reset button region stops reacting once
            // the model hides it.
            this.resetBtnArea = new Rectangle(0, 0, 0, 0);
        }

        g2d.setFont(TileViewUtil.statusTitleFont);
        int dateX = TileViewUtil.leftWidth + space * 9
                + TileViewUtil.checkNoImg.getWidth();
        // The baseline is chosen so the text is centred in the lower two thirds, like the buttons.
        int dateY = (h * 2 - g2d.getFontMetrics().getHeight()) / 2
                + g2d.getFontMetrics().getAscent() + h;
        int dateLength = g2d.getFontMetrics().stringWidth(this.dateTitle);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // The pill background is the global black at 40 percent opacity, drawn with antialiasing
        // and rounded with 15 px arcs.
        g2d.setComposite(AlphaComposite
                .getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g2d.setColor(this.adapter.getGlobalColor("BLACK"));
        // The pill's left edge, dateX - 3 * space, lands 3 px right of x2, the end of the dashed
        // line.
        int roundx = dateX - space * 3;
        int roundy = dateY - g2d.getFontMetrics().getAscent() - space;
        int roundw = dateLength + space * 6;
        // The pill adds three spacing units on each side of the text, one unit above it, and one
        // unit plus 2 px below it.
        int roundh = g2d.getFontMetrics().getHeight() + space * 2 + 2;
        RoundRectangle2D round = new RoundRectangle2D.Double(roundx, roundy,
                roundw, roundh, 15, 15);
        g2d.fill(round);
        g2d.setComposite(composite);
        g2d.setColor(Color.BLACK);
        // Two shadow copies offset by 2 px and 1 px, at 10 and 30 percent opacity, give a soft
        // drop shadow under the white text drawn last.
        g2d.setComposite(AlphaComposite
                .getInstance(AlphaComposite.SRC_OVER, 0.1f));
        OriPainter.drawString(g2d, this.dateTitle, dateX + 2, dateY + 2);
        g2d.setComposite(AlphaComposite
                .getInstance(AlphaComposite.SRC_OVER, 0.3f));
        OriPainter.drawString(g2d, this.dateTitle, dateX + 1, dateY + 1);
        g2d.setComposite(composite);
        g2d.setColor(Color.WHITE);
        OriPainter.drawString(g2d, this.dateTitle, dateX, dateY);

        // The pill rectangle becomes resetArea, so clicking the date also fires the reset change
        // event.
        if (this.resetArea != null) {
            this.resetArea.setBounds(roundx, roundy, roundw, roundh);
        } else {
            this.resetArea = new Rectangle(roundx, roundy, roundw, roundh);
        }

        // This is called last, and because the panel is not opaque it paints no background over
        // what was drawn above.
        super.paintComponent(g);
    }
}
