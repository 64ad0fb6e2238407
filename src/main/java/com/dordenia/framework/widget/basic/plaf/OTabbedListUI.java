/*
 * Paints a horizontally scrollable strip of tabs described by an OTabbedListModel, with optional
 * left/right scroll buttons, an add button and a settings button on the selected tab, and turns
 * mouse probes into hover and press state, scrolling and action events. update paints in a fixed
 * order: background, tabs, add button, move buttons, the strip and border line along the tab edge,
 * then the selected tab's edge and its settings button. When an add button is shown, the tabs are
 * drawn into an off-screen image that stops just left of it. The scroll offset scrollx is shared
 * state: tab painting shifts by -scrollx, while fireMoveButtonClick and both setItemVisible
 * methods change it, capped with nMaxTabWidth, which each tab paint recomputes. Hit tests use
 * rectangles stored during painting, so the public probe methods act on the layout of the last
 * paint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTabbedListUI extends BasicPanelUI {

    /**
     * Returns the field itself rather than a copy, so changes made by the caller alter who
     * receives the "ADDTAB" and "CLICKTABBTN" events.
     */
    public List<ActionListener> getAddListeners() {
        return addListeners;
    }

    /**
     * Kind of mouse event passed to the probe methods. No branch handles MOVE, so it only updates
     * hover. CLICK fires actions or scrolls, and PRESS and RELEASE set or clear the pressed flag.
     */
    public static enum ProbeType {
        MOVE, CLICK, PRESS, RELEASE
    }

    /**
     * Selects which painter an InnerButton uses and which way fireMoveButtonClick scrolls.
     */
    public static enum ButtonType {
        LEFTITEM, RIGHTITEM, ADDITEM, SETITEM
    }

    private OTabbedList comp;

    /**
     * Read lazily from comp in update and setItemVisible, or replaced through setModel. Probes and
     * resetButtonStatus dereference it without checks.
     */
    private OTabbedListModel model;

    /**
     * Horizontal scroll offset in pixels. At 0 the tabs sit at their model positions, and a larger
     * value shifts them left. Only the left scroll button clamps it at 0.
     */
    private int scrollx;

    /**
     * Created lazily rather than in the constructor, because the InnerButton constructor loads
     * arrow images from model, which is still null when this object is built.
     */
    private InnerButton leftButton;

    private InnerButton rightButton;

    /**
     * Created by the first drawAddButton call. probeAddButton ignores input until then.
     */
    private InnerButton addButton;

    /**
     * Created by the first drawSetButton call, so probeSetButton ignores clicks until the settings
     * button has been painted once.
     */
    private InnerButton setButton;

    private List<ActionListener> addListeners;

    /**
     * Right edge, in content coordinates, of the last tab in list order. drawTabItems recomputes
     * it on each paint, leaving 0 when there are no items. It caps right scrolling and decides
     * whether the right button is disabled.
     */
    private int nMaxTabWidth;

    /**
     * Pairs with the extra 50 px of height in drawTabItem. The update method sets it to -50, or
     * to 0 when items face DOWN.
     */
    private int offsety = -50;

    public static ComponentUI createUI(JComponent c) {
        return new OTabbedListUI(c);
    }

    public OTabbedListUI(JComponent component) {
        // Throws ClassCastException unless the component is an OTabbedList. The model is not read
        // here.
        this.comp = (OTabbedList) component;
        this.scrollx = 0;
        nMaxTabWidth = 0;
        addListeners = new ArrayList<ActionListener>();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // BasicPanelUI's update fills the panel background when the component is opaque and then
        // paints. All custom drawing follows that step.
        super.update(g, c);
        if (model == null) {
            model = comp.getModel();
        }

        // These arrow buttons are created here, once model is known, because their constructor
        // pulls images from it.
        if (leftButton == null) {
            leftButton = new InnerButton(ButtonType.LEFTITEM);
        }

        if (rightButton == null) {
            rightButton = new InnerButton(ButtonType.RIGHTITEM);
        }

        int width = comp.getWidth();
        int height = comp.getHeight();

        Graphics2D g2d = (Graphics2D) g;
        // The previous antialiasing hint is saved so the last line can restore it for later
        // painters sharing this Graphics.
        Object rendhint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // 绘制背景
        int y = model.getBottomSpace();
        // Band layout by direction. Take height 30 and bottomSpace 3. The default gives a band
        // from 3 to 30, a strip at 0 to 3 and a line at row 2. DOWN gives a band from 0 to 27, a
        // strip starting at row 28 and a line at row 27.
        int offsetHeight = height - model.getBottomSpace();
        int offsetyBottom = 0;
        int offsetyBottomLine = model.getBottomSpace() - 1;
        // Reset on every paint so that a change of direction in the model takes effect
        // immediately.
        offsety = -50;
        if (model.getItemDirectionType().equals(
                OTabbedListModel.ItemDirectionType.DOWN)) {
            y = 0;
            offsetyBottom = height - model.getBottomSpace() + 1;
            offsety = 0;
            offsetyBottomLine = height - model.getBottomSpace();
        }
        Area area = null;
        Color clr = g.getColor();
        if (comp.isOpaque()) {
            g.setColor(model.getBackGroundColor());
            g.fillRect(0, 0, width, height);
            // Using the same start and end colour makes the gradient a flat fill of the band below
            // or above the strip.
            area = new Area(new Rectangle(0, y, width, offsetHeight));
            OriPainter.gradientFillArea(g, area, model.getBackGroundColor(),
                    model.getBackGroundColor(), true);
            area = null;
        }

        // 绘制Item
        if (model.isHasAddBtn()) {
            // 1、创建图片
            BufferedImage createIcon = createIcon();
            // 2、绘制图片
            g.drawImage(createIcon, 0, 0, c);
        } else {
            // With an add button, createIcon paints the tabs into an image whose width ends just
            // left of that button, so scrolled tabs are cut off there instead of overlapping it.
            // Without one, the tabs paint straight onto the component.
            drawTabItems(g2d);
        }

        // Add按钮
        if (model.isHasAddBtn()) {
            // Painted after the tabs so that it sits on top of them.
            drawAddButton(g2d);
        }

        // 移动按钮
        drawMoveButton(g2d);

        // 绘制底部高亮的线
        area = new Area(new Rectangle(0, offsetyBottom, width,
                model.getBottomSpace()));
        // Painted after the buttons so the strip and border line overlay their edges.
        OriPainter.gradientFillArea(g, area,
                model.getItemSelectedBackColor(),
                model.getItemSelectedBackColor(), true);
        g.setColor(model.getBorderColor());
        g.drawLine(0, offsetyBottomLine, width, offsetyBottomLine);

        // 覆盖选中标签的下沿，并绘制设置按钮
        fillTabItem(g2d);
        // fillTabItem paints in scrolled coordinates without clipping. A selected tab scrolled
        // beneath the add button would otherwise erase the border line there, so the line is drawn
        // again from the add button's left edge.
        if (model.isHasAddBtn()) {
            g.setColor(model.getBorderColor());
            g.drawLine(model.getRectAddBtn().x - model.getSpace() + 1,
                    offsetyBottomLine, comp.getWidth(), offsetyBottomLine);
        }

        area = null;
        // 还原画笔
        g.setColor(clr);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, rendhint);

    }

    /**
     * Example: with the add button at x 400 and space 5, the image is 396 px wide and as tall as
     * the component. The premultiplied ABGR type starts fully transparent, so only the tabs cover
     * what update already painted. The width must be positive, or BufferedImage throws.
     */
    private BufferedImage createIcon() {
        BufferedImage icon = new BufferedImage(model.getRectAddBtn().x
                - model.getSpace() + 1, comp.getHeight(),
                BufferedImage.TYPE_4BYTE_ABGR_PRE);

        Graphics2D g = icon.createGraphics();

        // 绘制Item
        drawTabItems(g);

        // The Graphics belongs to the image, so it is disposed here. The caller only draws the
        // finished image.
        g.dispose();

        return icon;
    }

    private void drawTabItems(Graphics2D g2d) {
        // Item areas are in content coordinates. Shifting by -scrollx maps them to the screen, and
        // the matching translate at the end undoes the shift.
        g2d.translate(-scrollx, 0);

        // 保存之前的
        Color clr = g2d.getColor();
        Font ft = g2d.getFont();


        // Reset before the loop. After the loop it holds the right edge of the last item visited,
        // not a maximum over all items.
        nMaxTabWidth = 0;
        Rectangle r;
        int y = 0;
        for (OTabbedListModel.TabbedItem item : model.getItems()) {
            r = item.getArea();

            // Colour priority is selected, then pressed, then hover, then normal. Selected tabs
            // use the full border colour and all others the unselected border colour.
            if (item.getSelected()) {

                drawTabItem(g2d, r, model.getItemSelectedBackColor(),
                        model.getBorderColor());

                // 画一条线，保证和内容是镶嵌的
                g2d.setColor(model.getItemSelectedBackColor());
                // Draws a line one pixel outside the tab in the selected background colour. For
                // DOWN it lies below the tab, otherwise above, so the tab blends into the strip.
                if(model.getItemDirectionType().equals(OTabbedListModel.ItemDirectionType.DOWN))
                    y = r.height +1;
                else
                    y = -1;
                g2d.drawLine(r.x, r.y+y, r.x + r.width, r.y + y);

            } else if (item.getPressed()) {
                drawTabItem(g2d, r, model.getItemPressedBackColor(),
                        model.getNoSelectBorderColor());
            } else if (item.getHover()) {
                drawTabItem(g2d, r, model.getItemHoverBackColor(),
                        model.getNoSelectBorderColor());
            } else {
                drawTabItem(g2d, r, model.getItemNoSelectedBackColor(),
                        model.getNoSelectBorderColor());
            }

            // A tab with a null name gets no text, but it still counts toward nMaxTabWidth.
            if (item.getSname() != null) {
                // 设置颜色
                if (item.getSelected()) {
                    // Hover and pressed tabs switch to the hover text colour only when the model
                    // defines one. Otherwise they use the normal text colour.
                    g2d.setColor(model.getItemSelectedTxtColor());
                } else if ((item.getHover() || item.getPressed())
                        && (model.getItemHoverTxtColor() != null)) {
                    g2d.setColor(model.getItemHoverTxtColor());
                } else {
                    g2d.setColor(model.getTxtColor());
                }

                // -----------------------------
                // 设置字体
                // 1、如果被选中了，切当前的类型有加粗的字体，则按加粗的字体绘制
                // 2、字体使用统一的字体
                if (item.getSelected() && model.getSelectedFont() != null) {
                    g2d.setFont(model.getSelectedFont());
                } else {
                    g2d.setFont(model.getTxtFont());
                }
                // 绘制文本
                if (model.getItemType().equals(
                        OTabbedListModel.TabbedItemType.FIXED_WIDTH)) {
                    // FIXED_WIDTH and AUTOMATIC_STRETCH share the truncating drawText.
                    // COMPLETE_DISPLAY centres the full label. Any other item type draws no text.
                    drawText(g2d, item.getSname(), r, item.getSelected());
                } else if (model.getItemType().equals(
                        OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH)) {
                    drawText(g2d, item.getSname(), r, item.getSelected());
                } else if (model.getItemType().equals(
                        OTabbedListModel.TabbedItemType.COMPLETE_DISPLAY)) {
                    drawTextCompleteDisplay(g2d, item.getSname(), r);
                }
            }

            // 最大宽度
            nMaxTabWidth = r.x + r.width;
        }

        // 恢复之前的
        g2d.setFont(ft);
        // Restores the font and colour saved before the loop, so changes made per tab do not leak
        // to later painting.
        g2d.setColor(clr);

        g2d.translate(scrollx, 0);
    }

    private void drawTabItem(Graphics2D g2d, Rectangle r, Color backgroundColor,
                             Color borderColor) {
        g2d.setColor(backgroundColor);
        // The rectangle is shifted by offsety and made 50 px taller, so the rounded corners on one
        // side fall outside the drawn band. Take r at y 5 with height 25. With offsety -50 it
        // spans -45 to 30, and only the bottom corners show rounded. With offsety 0 only the top
        // corners show.
        g2d.fillRoundRect(r.x, r.y + offsety, r.width, r.height + 50,
                model.getRoundSize(), model.getRoundSize());
        g2d.setColor(borderColor);
        g2d.drawRoundRect(r.x, r.y + offsety, r.width, r.height + 50,
                model.getRoundSize(), model.getRoundSize());
    }

    /**
     * 覆盖选中标签的下沿线
     *
     * @param g2d
     */
    private void fillTabItem(Graphics2D g2d) {
        // Picks the same border row that update computes as offsetyBottomLine, so the overdraw
        // exactly covers that line.
        int y = model.getBottomSpace() - 1;
        if (model.getItemDirectionType().equals(
                OTabbedListModel.ItemDirectionType.DOWN)) {
            y = comp.getHeight() - model.getBottomSpace();
        }
        // Uses the same scroll shift as drawTabItems, so the segment lines up with the tab as
        // painted.
        g2d.translate(-scrollx, 0);

        Rectangle r;
        // 保存之前的
        Color clr = g2d.getColor();


        for (OTabbedListModel.TabbedItem item : model.getItems()) {
            r = item.getArea();

            if (item.getSelected()) {
                g2d.setColor(model.getItemSelectedBackColor());
                // Redraws the border line under the selected tab in its background colour, opening
                // the tab into the strip.
                g2d.drawLine(r.x, y, r.x + r.width, y);

                // 绘制设置按钮
                if (model.isShowSetBtn()) {
                    // The settings area is the right half of the selected tab, in content
                    // coordinates. It is recomputed each paint, so it follows the selection and
                    // the scroll.
                    model.setRectSetBtn(new Rectangle(r.x + r.width / 2, r.y,
                            r.width / 2, r.height));
                    drawSetButton(g2d);
                }
            }
        }

        g2d.setColor(clr);

        // 恢复
        g2d.translate(scrollx, 0);
    }

    private void drawSetButton(Graphics2D g2d) {
        // Starts with the normal image. InnerButton.drawSetButton then swaps the image by state.
        if (setButton == null) {
            setButton = new InnerButton(ButtonType.SETITEM);
            setButton.setImg(model.getImageSetBtnNormal());
        }

        // 赋值要绘制的宽度、高度
        model.setSetBtnWidth(setButton.getImg().getWidth(comp));
        model.setSetBtnHeight(setButton.getImg().getHeight(comp));

        // 设置设置按钮的区域
        setButton.setBounds(model.getRectSetBtn().x
                + model.getRectSetBtn().width - model.getSetBtnWidth()
                - model.getSpace(), model.getRectSetBtn().y
                + model.getRectSetBtn().height / 2 - model.getSetBtnHeight() / 2,
                model.getSetBtnWidth(), model.getSetBtnHeight());

        // 如果绘制的设置按钮的右边界大于了控件的边界，则不绘制
        if ((scrollx != 0
                || (model.getRectSetBtn().x + model.getRectSetBtn().width
                + model.getWidthAddBtn() + model.getMoveBtnWidth() + 2
                * model.getSpace() <= comp.getWidth()) || (model
                .getRectSetBtn().x
                + model.getRectSetBtn().width
                - comp.getWidth() >= 0))
                && (!model.isHasAddBtn() || model.getRectSetBtn().x + model.getRectSetBtn().width
                - scrollx <= model.getRectAddBtn().x)) {
            // Draws only when the strip is scrolled, or the area's right edge plus the add button
            // width, one move button width and two spaces fits the component, or the area reaches
            // past the component's right edge. With an add button, its on-screen right edge must
            // also not pass the add button.
            setButton.drawSetButton(g2d);
        }
    }

    private void drawAddButton(Graphics2D g2d) {
        if (addButton == null) {
            addButton = new InnerButton(ButtonType.ADDITEM);
            addButton.setImg(model.getImageAddBtn());
        }
        // Bounds come straight from the model's add button rectangle. This is drawn without the
        // scroll shift, so it stays fixed while the tabs move.
        addButton.setBounds(model.getRectAddBtn().x, model.getRectAddBtn().y,
                model.getRectAddBtn().width, model.getRectAddBtn().height);
        addButton.drawAddButton(g2d);

    }

    /**
     * <pre>
     * 1、刷新按钮时将状态刷新
     * </pre>
     *
     * @param g2d
     */
    private void drawMoveButton(Graphics2D g2d) {
        if (model.isMoveBtnShow()) {
            // The top is bottomSpace, or headerSpace for DOWN, and the height is the component
            // height minus top and bottomSpace. For LEFT, the left arrow sits at x 0. For RIGHT,
            // with width 500 and button width 20, the arrows sit at 460 and 480. Any other inner
            // type keeps the left arrow's previous bounds.
            int btnWidth = model.getMoveBtnWidth();
            int headerspace = model.getHeaderSpace();
            int bottomspace = model.getBottomSpace();
            int y = bottomspace;
            if (model.getItemDirectionType().equals(OTabbedListModel.ItemDirectionType.DOWN)) {
                y = headerspace;
            }

            if (model.getInnerType().equals(OTabbedListModel.InnerButtonType.LEFT)) {
                leftButton.setBounds(0, y, btnWidth, comp.getHeight() - y
                        - bottomspace);
            } else if (model.getInnerType().equals(OTabbedListModel.InnerButtonType.RIGHT)) {
                leftButton.setBounds(comp.getWidth() - btnWidth * 2, y,
                        btnWidth, comp.getHeight() - y - bottomspace);
            }
            leftButton.draw(g2d);
            rightButton.setBounds(comp.getWidth() - btnWidth, y, btnWidth,
                    comp.getHeight() - y - bottomspace);
            rightButton.draw(g2d);

            // nMaxTabWidth was just refreshed by tab painting earlier in update, so the enabled
            // state is recomputed against the current content width.
            resetButtonStatus();
        }
    }

    /**
     * 自动搜索的方式填充文字
     *
     * @param g2d
     * @param label
     * @param r
     */
    private void drawText(Graphics2D g2d, String label, Rectangle r,
                          boolean selected) {
        // Example: with r.width 80, space 4, no settings button and a 100 px label, freeWidth is
        // -28, so the label is shortened.
        FontMetrics fmt = g2d.getFontMetrics();
        int width = fmt.stringWidth(label);

        // 选中后如果需要显示设置按钮，则按钮的宽度也要去掉
        int setBtnW = selected && model.isShowSetBtn() ? model
                .getImageSetBtnNormal().getWidth(comp) + model.getSpace() : 0;

        int freeWidth = r.width - width - 2 * model.getSpace() - setBtnW;
        int offset = freeWidth > 0 ? freeWidth / 2 : model.getSpace();

        if (freeWidth < 0) {
            // Counting starts from the width of "...". Characters are added until the width
            // exceeds the tab's width less setBtnW. The label then keeps one character fewer than
            // fit, followed by "...", or becomes just "..." when none fit.
            width = fmt.stringWidth("...");
            int len = 0;
            for (int i = 0; i < label.length(); i++) {
                width += fmt.charWidth(label.charAt(i));

                if (width - r.width + setBtnW > 0) {
                    break;
                }

                len++;
            }
            if (len <= 0) {
                label = "...";
            } else {
                label = label.substring(0, len - 1) + "...";
            }

        }
        // Centres the final label, leaving room for the settings icon. The offset is recomputed
        // here from the label actually drawn.
        offset = (r.width - fmt.stringWidth(label) - setBtnW) / 2;
        // The baseline sits a quarter of the font height below the tab's centre. With r.y 0,
        // height 24 and font height 16, that is y 16.
        OriPainter.drawString(g2d, label, r.x + offset, r.y + r.height / 2
                + fmt.getHeight() * 0.25F);

        // 是否有选中内容的绘制线
        if (selected && model.getSelectedLineColor() != null) {
            // A 2 px line half a font height below centre, running from offset to width minus
            // offset. Its length equals the label width plus setBtnW. The caller's stroke is
            // restored afterwards.
            g2d.setColor(model.getSelectedLineColor());
            Stroke stroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(2.0F));
            g2d.drawLine(r.x + offset, r.y + r.height / 2 + fmt.getHeight() / 2,
                    r.x + r.width - offset,
                    r.y + r.height / 2 + fmt.getHeight() / 2);
            g2d.setStroke(stroke);
        }
    }

    /**
     * 完全显示的方式填充文字
     *
     * @param g2d
     * @param label
     * @param r
     */
    private void drawTextCompleteDisplay(Graphics2D g2d, String label,
                                         Rectangle r) {
        // No truncation is done. A label wider than the tab gets a negative offset and overflows
        // both sides equally.
        FontMetrics fmt = g2d.getFontMetrics();
        int width = fmt.stringWidth(label);
        int freeWidth = r.width - width;
        int offset = freeWidth / 2;
        OriPainter.drawString(g2d, label, r.x + offset, r.y + r.height / 2
                + fmt.getHeight() * 0.25F);
    }

    public void setScrollPos(int pos) {
        // Neither clamps the value nor repaints. Button states change only on the next
        // resetButtonStatus.
        this.scrollx = pos;
    }

    public int getScrollPos() {
        return scrollx;
    }

    /**
     * <pre>
     * 重置按钮的悬停 、按下状态
     * </pre>
     */
    public void resetHoverButtons() {
        // Expects the arrow buttons to exist already, as update or resetButtonStatus creates them.
        // The add button's state is not touched here.
        leftButton.setHover(false);
        leftButton.setPressed(false);
        rightButton.setHover(false);
        rightButton.setPressed(false);

        if (model.isShowSetBtn() && setButton != null) {
            setButton.setHover(false);
            setButton.setPressed(false);
        }

    }

    /**
     * <pre>
     * 探测移动按钮
     * </pre>
     *
     * @param pt
     * @param type
     * @return
     */
    public Boolean probeMoveButton(Point pt, ProbeType type) {
        // The left arrow is tested first, and the right one only if the left missed. A hit on the
        // left leaves the right button's state as it was.
        Boolean ret = false;
        if (!model.isMoveBtnShow()) {
            return ret;
        }
        ret = probeInnerButtton(leftButton, pt, type);
        if (ret) {
            return ret;
        }
        ret = probeInnerButtton(rightButton, pt, type);
        return ret;
    }

    public boolean probeAddButton(Point pt, ProbeType type) {
        boolean ret = false;
        if (!model.isHasAddBtn() || addButton == null) {
            return ret;
        }
        // Both flags are cleared on every probe, so moving off the button removes its highlight. A
        // hit then sets hover again.
        addButton.hover = false;
        addButton.pressed = false;
        if (model.getRectAddBtn().contains(pt)) {
            ret = true;
            addButton.hover = true;

            // CLICK sends every registered listener, in list order, an ActionEvent with id 1, this
            // UI as source and command "ADDTAB".
            if (type.equals(ProbeType.CLICK)) {
                // 在这里完成事件的分发
                if (addListeners != null) {
                    for (int i = 0; i < addListeners.size(); i++) {
                        addListeners.get(i).actionPerformed(
                                new ActionEvent(this, 1,
                                        "ADDTAB"));
                    }
                }
            } else if (type.equals(ProbeType.PRESS)) {
                addButton.pressed = true;
            } else if (type.equals(ProbeType.RELEASE)) {
                addButton.pressed = false;
            }
        }

        return ret;
    }

    public boolean probeSetButton(Point pt, ProbeType type) {
        boolean ret = false;
        if (!model.isShowSetBtn() || setButton == null) {
            return ret;
        }
        // Same clearing as the add button. The hit test uses the settings area that fillTabItem
        // stored during the last paint.
        setButton.hover = false;
        setButton.pressed = false;
        if (model.getRectSetBtn().contains(pt)) {
            ret = true;
            setButton.hover = true;

            if (type.equals(ProbeType.CLICK)) {
                if (comp.isShowPopupMenu() && comp.getPopupMenu() != null) {
                    // Places the menu under the settings area, shifted left by the scroll position
                    // and 1.5 spaces. With x 200, scroll 50 and space 4, x is 144. The point is
                    // converted to the window's coordinates and the menu is shown on the window.
                    Point p = SwingUtilities.convertPoint(comp,
                            model.getRectSetBtn().x - comp.getUI().getScrollPos()
                                    - model.getSpace() * 3 / 2,
                            model.getRectSetBtn().y
                                    + model.getRectSetBtn().height,
                            SwingUtilities.getWindowAncestor(comp));
                    comp.getPopupMenu().show(
                            SwingUtilities.getWindowAncestor(comp), p.x, p.y);
                } else
                    // A list with no popup menu of its own hands the click on, as the add
                    // button hands on "ADDTAB".
                    for (int i = 0; i < addListeners.size(); i++) {
                        addListeners.get(i).actionPerformed(
                                new ActionEvent(this, 1, "CLICKTABBTN"));
                    }
            } else if (type.equals(ProbeType.PRESS)) {
                setButton.pressed = true;
            } else if (type.equals(ProbeType.RELEASE)) {
                setButton.pressed = false;
            }
        }

        return ret;
    }

    private Boolean probeInnerButtton(InnerButton button, Point pt,
                                      ProbeType type) {
        // Disabled buttons never get hover or pressed, because the flags are cleared before the
        // hit test.
        Boolean ret = false;
        button.hover = false;
        button.pressed = false;

        if (button.rect.contains(pt) && !button.disabled) {
            ret = true;
            button.hover = true;
            if (type.equals(ProbeType.CLICK)) {
                // One click scrolls by one item width plus one space.
                fireMoveButtonClick(button.type, model.getItemWidth()
                        + model.getSpace());
            } else if (type.equals(ProbeType.PRESS)) {
                button.pressed = true;
            } else if (type.equals(ProbeType.RELEASE)) {
                button.pressed = false;
            }
        }
        return ret;
    }

    public void fireMoveButtonClick(ButtonType type, int moveWidth) {
        if (type.equals(ButtonType.LEFTITEM)) {
            // Left scrolling stops at 0.
            if (scrollx - moveWidth < 0) {
                scrollx = 0;
            } else {
                scrollx -= moveWidth;
            }
            
        } else if (type.equals(ButtonType.RIGHTITEM)) {
            // The visible width is the component width less two move buttons, two spaces and the
            // add button. With width 500, move 20, space 5, add 30 and nMaxTabWidth 1000, scrollx
            // 600 is capped to 580. At that point the last tab's right edge meets the visible end.
            scrollx += moveWidth;
            if (comp.getWidth() + scrollx - model.getMoveBtnWidth() * 2 - 2
                    * model.getSpace() - model.getRectAddBtn().width > nMaxTabWidth) {
                scrollx = nMaxTabWidth - comp.getWidth()
                        + model.getMoveBtnWidth() * 2 + 2 * model.getSpace()
                        + model.getRectAddBtn().width;
            }
        }
        // Updates the enabled state and repaints so that the new offset shows.
        resetButtonStatus();
        comp.repaint();
    }

    public void setItemVisible(int index) {
        // 如果未绘制则退出方法
        if (comp.getWidth() <= 0) {
            return;
        }

        if (model == null) {
            model = comp.getModel();
        }

        int tabLocationByIndex = model.getTabLocationByIndex(index,
                comp.getWidth());
        // A tab left of the view is scrolled to its start. The view then backs off by leftSpace
        // when that keeps scrollx at 0 or above.
        if (tabLocationByIndex < scrollx) {
            this.scrollx = tabLocationByIndex;
            if (scrollx - model.getLeftSpace() >= 0)
                scrollx = scrollx - model.getLeftSpace();
        } else {
            // Measures how far the tab's right edge overruns the view, then adds room for the move
            // and add buttons. Take loc 600, width 80, scroll 0, component 500, itemSpace 2, move
            // 20, space 5 and a tab that is not last: 182 + 45 + 50 = 277.
            int offsetx = tabLocationByIndex
                    + model.getItems().get(index).getArea().width - scrollx
                    - comp.getWidth() + model.getItemSpace();

            // 如果有左右按钮，还要加上这个空隙
            if (model.isMoveBtnShow()) {
                offsetx += model.getMoveBtnWidth() * 2;
                offsetx += model.getSpace();
            }
            if (model.isHasAddBtn()) {
                offsetx += model.getWidthAddBtn();
                offsetx += model.getSpace();
            }
            // 添加空格以便显示新添加的按钮
            if (index != model.getItems().size() - 1)
                offsetx += model.getSpace() * 10;

            if (offsetx > 0)
                scrollx = scrollx + offsetx;
            // For the last tab with an add button but no move buttons, scrollx is set absolutely.
            // With loc 400, width 80, space 5 and add x 450, scrollx is 40, so the tab ends at
            // 440, two spaces left of the add button.
            if (index == model.getItems().size() - 1
                    && model.isHasAddBtn()
                    && !model.isMoveBtnShow()
                    && tabLocationByIndex
                    + model.getItems().get(index).getArea().width > comp
                    .getWidth()
                    - model.getWidthAddBtn() - 10 * model.getSpace()) {
                offsetx = model.getItems().get(index).getArea().width
                        + 2 * model.getSpace()
                        - (model.getRectAddBtn().x - tabLocationByIndex);
                scrollx = offsetx;
            }
        }
        // 重绘
        comp.repaint();

    }

    /**
     * <pre>
     * 可见项设置
     * </pre>
     *
     * @param rect
     */
    public void setItemVisible(Rectangle rect) {
        // rect is in content coordinates. Each call moves one step of width plus ten spaces
        // through fireMoveButtonClick's clamping, so a tab far away may need several calls.
        if (rect.x < scrollx) {
            fireMoveButtonClick(ButtonType.LEFTITEM, rect.width + model.getSpace()*10);
        } else {
            // Right scrolling happens only when move buttons are shown and the rect's right edge
            // passes the component width less one move button.
            if (model != null
                    && model.isMoveBtnShow()
                    && rect.x + rect.width - scrollx > comp.getWidth()
                    - model.getMoveBtnWidth()) {
                fireMoveButtonClick(ButtonType.RIGHTITEM, rect.width + model.getSpace()*10);
            }
        }
    }

    public void resetButtonStatus() {
        // Creates the arrow buttons if needed, since probes and scrolling can call this before the
        // first paint.
        if (leftButton == null) {
            leftButton = new InnerButton(ButtonType.LEFTITEM);
        }

        if (rightButton == null) {
            rightButton = new InnerButton(ButtonType.RIGHTITEM);
        }
        // The left button is enabled only while the view is scrolled.
        if (scrollx <= 0) {
            leftButton.setDisabled(true);
        } else {
            leftButton.setDisabled(false);
        }

        // The right button is disabled once the last tab's end lies within the view. With width
        // 500, move 20, scroll 0 and nMaxTabWidth 400, the test 460 > 400 disables it. The repaint
        // fires only when it turns enabled, so calls made during painting do not schedule a
        // repaint every time.
        if (comp.getWidth() + scrollx - model.getMoveBtnWidth() * 2 > nMaxTabWidth) {
            rightButton.setDisabled(true);
        } else {
            if (rightButton.disabled) {
                rightButton.setDisabled(false);
                comp.repaint();
            }
        }

    }

    public void setModel(OTabbedListModel model) {
        // Buttons created earlier keep the arrow images they loaded from the previous model.
        this.model = model;
    }

    public void addActionListener(ActionListener listener) {
        // Null and already registered listeners, judged by equals, are ignored, so each listener
        // gets an event at most once.
        if (listener != null && !addListeners.contains(listener)) {
            addListeners.add(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        if (listener != null && addListeners.contains(listener)) {
            addListeners.remove(listener);
        }
    }

    /**
     * A non-static inner class that reads the outer model and comp. A new button starts disabled,
     * with an empty rectangle and no hover or press.
     */
    class InnerButton {

        ButtonType type;

        Boolean hover;

        Boolean pressed;

        Rectangle rect;

        /**
         * Consulted by the arrow painter, probeInnerButtton and procMouseClick. The add and
         * settings painters ignore it.
         */
        Boolean disabled;

        Image img;

        // disabled状态
        Image imgd;

        public void setBounds(int x, int y, int w, int h) {
            // Mutates the existing rectangle in place, so any holder of getRect sees the new
            // bounds.
            rect.setRect(x, y, w, h);
        }

        /**
         * Leaves type and the images null, so draw needs a type set before use.
         */
        public InnerButton() {
            hover = false;
            rect = new Rectangle(0, 0, 0, 0);
            disabled = true;
            pressed = false;
        }

        public InnerButton(ButtonType type) {

            this.type = type;
            hover = false;
            rect = new Rectangle(0, 0, 0, 0);
            disabled = true;
            pressed = false;
            // Arrow images are loaded by resource path from the model, which must be non-null
            // here. Add and settings buttons get their image later through setImg.
            if (type.equals(ButtonType.LEFTITEM)) {
                img = model
                        .getImageById("/basic/widget/arrow/left_enabled.png");
                imgd = model
                        .getImageById("/basic/widget/arrow/left_disabled.png");
            } else if (type.equals(ButtonType.RIGHTITEM)) {
                img = model
                        .getImageById("/basic/widget/arrow/right_enabled.png");
                imgd = model
                        .getImageById("/basic/widget/arrow/right_disabled.png");
            }
        }

        public void draw(Graphics2D g2d) {
            // Add and settings buttons go to their own painters. Both arrow types share
            // drawLeftButton, which draws whichever images the button loaded.
            if (type.equals(ButtonType.ADDITEM)) {
                drawAddButton(g2d);
                return;
            } else if (type.equals(ButtonType.SETITEM)) {
                drawSetButton(g2d);
                return;
            }

            if (this.type.equals(ButtonType.LEFTITEM)) {
                drawLeftButton(g2d);
            } else if (this.type.equals(ButtonType.RIGHTITEM)) {
                drawLeftButton(g2d);
            }
        }

        private void drawLeftButton(Graphics2D g2d) {
            // Translating to the button's origin lets the drawing use local coordinates. The fill
            // colour follows pressed, then hover, then normal. The image is centred and switches
            // to the disabled image when disabled. The final translate restores the origin.
            g2d.translate(rect.x, rect.y);
            Color clr = g2d.getColor();
            if (pressed) {
                g2d.setColor(model.getItemPressedBackColor());
            } else if (hover) {
                g2d.setColor(model.getItemHoverBackColor());
            } else {
                g2d.setColor(model.getItemNoSelectedBackColor());
            }

            int w = rect.width;
            int h = rect.height;

            g2d.fillRect(0, 0, w, h);
            if (!disabled) {
                g2d.drawImage(img,
                        w / 2 - img.getWidth(comp) / 2, h / 2
                        - img.getHeight(comp) / 2, comp);
            } else {
                g2d.drawImage(imgd,
                        w / 2 - imgd.getWidth(comp) / 2, h / 2
                        - imgd.getHeight(comp) / 2, comp);
            }
            g2d.setColor(model.getBorderColor());
            // drawRect at width and height spans one pixel beyond the filled area on the right and
            // bottom.
            g2d.drawRect(0, 0, w, h);
            g2d.setColor(clr);

            g2d.translate(-rect.x, -rect.y);
        }

        public void drawAddButton(Graphics2D g2d) {
            g2d.translate(rect.x, rect.y);
            Color clr = g2d.getColor();
            int w = rect.width;
            int h = rect.height;

            // 背景绘制
            if (comp.isOpaque()) {
                g2d.setColor(model.getBackGroundColor());
                // With move buttons shown, the background fill extends one space to the right of
                // the button.
                if (model.isMoveBtnShow())
                    g2d.fillRect(0, 0, w + model.getSpace(), h);
                else
                    g2d.fillRect(0, 0, w, h);
            }
            if (pressed) {
                g2d.setColor(model.getItemPressedBackColor());
            } else if (hover) {
                g2d.setColor(model.getItemHoverBackColor());
            } else {
                g2d.setColor(model.getItemNoSelectedBackColor());
            }
            // The add button ignores disabled and always draws its single image, centred on the
            // rounded face.
            g2d.fillRoundRect(0, 0, w, h, model.getRoundSize(),
                    model.getRoundSize());
            g2d.setColor(model.getNoSelectBorderColor());
            g2d.drawRoundRect(0, 0, w, h, model.getRoundSize(),
                    model.getRoundSize());
            g2d.drawImage(img, w / 2 - img.getWidth(comp) / 2, h / 2
                    - img.getHeight(comp) / 2, comp);

            g2d.setColor(clr);
            g2d.translate(-rect.x, -rect.y);
        }

        /**
         * <pre>
         *    绘制设置按钮
         * </pre>
         *
         * @param g2d
         */
        public void drawSetButton(Graphics2D g2d) {
            g2d.translate(rect.x, rect.y);
            Color clr = g2d.getColor();
            int w = rect.width;
            int h = rect.height;

            // The image is swapped by state on each paint, and the outer drawSetButton sizes the
            // bounds from it before this call.
            if (pressed) {
                img = model.getImageSetBtnPressed();
            } else if (hover) {
                img = model.getImageSetBtnHover();
            } else {
                img = model.getImageSetBtnNormal();
            }
            g2d.drawImage(img, w / 2 - img.getWidth(comp) / 2, h / 2
                    - img.getHeight(comp) / 2, comp);

            g2d.setColor(clr);
            g2d.translate(-rect.x, -rect.y);
        }

        public Boolean getHover() {
            return hover;
        }

        public void setHover(Boolean hover) {
            this.hover = hover;
        }

        public Boolean getPressed() {
            return pressed;
        }

        public void setPressed(Boolean pressed) {
            this.pressed = pressed;
        }

        public Boolean procMouseMove(MouseEvent e) {
            // Accepts every move without a hit test or state change.
            return true;
        }

        public Boolean procMouseClick(MouseEvent e) {
            // Returns true only for an enabled button containing the point. Unlike the probe
            // methods, it changes no flags.
            if (disabled) {
                return false;
            }

            if (rect.contains(e.getPoint())) {
                return true;
            }
            return false;
        }

        public Boolean getDisabled() {
            return disabled;
        }

        public void setDisabled(Boolean disabled) {
            this.disabled = disabled;
        }

        public Image getImg() {
            return img;
        }

        public void setImg(Image img) {
            this.img = img;
        }

        public Rectangle getRect() {
            return rect;
        }

        public void setRect(Rectangle rect) {
            this.rect = rect;
        }

    }

}
