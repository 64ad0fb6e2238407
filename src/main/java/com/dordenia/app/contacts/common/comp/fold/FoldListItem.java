/*
 * Draws one row of a foldable list and turns mouse input on it into state changes and
 * string-commanded ActionEvents. Painting fills the background in the normal, hover or selected
 * colour. The corners are rounded at the top, the bottom, both or neither, and the fold icon is
 * drawn when folding is on. Each paint also recomputes foldRect, which the mouse handler then
 * hit-tests, so the fold area does not exist until the first paint. Parent and child links are
 * kept consistent in both directions by addChildItem and setParentItem, and a collapsed parent
 * stops its children from painting. Subclasses plug in through handleMouseClick, handleMouseMoved,
 * the paint*RectButton helpers and a checkRect they assign.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class FoldListItem extends JComponent {
    private String id;

    /**
     * Link to the enclosing item. addChildItem and setParentItem keep it matched with that item's
     * children list, and paint reads its fold state.
     */
    protected FoldListItem parentItem;
    protected List<FoldListItem> children;

    protected FoldListItem owner;

    /**
     * Fold state: true means expanded, which selects fold icon 0 when painting. Children read it
     * to decide whether to paint at all.
     */
    protected boolean expand;

    /**
     * Selected state. When it is true its background wins over the hover colour. It changes only
     * through setSelected, and only while supportSelect is on.
     */
    private boolean select;
    protected boolean supportSelect;
    protected boolean supportFold;
    private boolean hover;

    private boolean check;
    private boolean supportCheck;

    /**
     * Hit area of the check button in component coordinates. Nothing here computes it, so it stays
     * null until a subclass or caller sets it. While it is null there is no check hover, check
     * click or check drawing.
     */
    protected Rectangle checkRect;

    /**
     * 是否包含除勾选框之外的其他交互功能
     */
    protected boolean hasOtherFuncInCheckRect;

    protected boolean checkRectHover;

    /**
     * Hit area of the fold button, rebuilt from the current size on every paint. It is null before
     * the first paint, and a value given to setFoldRect lasts only until the next repaint.
     */
    protected Rectangle foldRect;

    /**
     * 是否包含除折叠框之外的其他交互功能
     */
    protected boolean hasOtherFuncInFoldRect;

    protected boolean foldRectHover;

    /**
     * Stands in for JComponent's enabled state: the overridden accessors read and write only this
     * field, and every mouse handler returns at once while it is false.
     */
    private boolean enabled;

    /**
     * 记录勾选时的时间戳，取消勾选时为0
     */
    private Long checkTimestamp;

    /**
     * 是否当在空白点击时，也触发item的单击事件。默认未开启该功能。
     */
    private boolean needFireClickItemAfterFoldByClickSpace;

    protected boolean showBorder;

    /**
     * Created once as a synchronized list and refilled in place by setSearchKeys, so a reference
     * obtained from getSearchKeys keeps seeing later updates.
     */
    private List<String> searchKeys;

    private Map<String, String> hitValue;

    /**
     * Both fire methods iterate this plain list directly, so a listener that adds or removes
     * listeners while being notified causes a ConcurrentModificationException.
     */
    private List<ActionListener> actionListeners;

    /**
     * With roundUp alone only the top corners are rounded, with roundDown alone only the bottom
     * ones, and with both all four.
     */
    protected boolean roundUp;

    protected boolean roundDown;

    /**
     * Arc width and height of the rounded corners in pixels, 10 by default.
     */
    private int arcW;

    private int arcH;

    protected Color bgColor;

    protected Color hoverBgColor;

    protected Color selectedBgColor;

    protected Color fgColor;

    protected Color selectedFgColor;

    protected Color borderColor;

    protected Color separatorColor;

    protected UIAdapterUtil adapterUtil = FoldListConstants.adapterUtil;

    /**
     * Copied from the shared constants at construction. The fold button position reads
     * FoldListConstants.space directly rather than this field.
     */
    protected int space;

    protected int compHeight;

    public FoldListItem() {
        this.bgColor = FoldListConstants.bgColor;
        this.hoverBgColor = FoldListConstants.hoverBgColor;
        this.selectedBgColor = FoldListConstants.selectedBgColor;
        this.fgColor = Color.BLACK;
        this.selectedFgColor = Color.WHITE;
        this.borderColor = FoldListConstants.borderColor;
        this.separatorColor = FoldListConstants.separatorColor;

        this.hasOtherFuncInCheckRect = false;
        this.hasOtherFuncInFoldRect = false;
        this.supportSelect = true;
        this.supportFold = false;
        this.supportCheck = false;
        this.needFireClickItemAfterFoldByClickSpace = false;
        this.enabled = true;
        this.showBorder = true;

        this.arcW = 10;
        this.arcH = 10;

        this.space = FoldListConstants.space;
        this.compHeight = FoldListConstants.compHeight;

        this.children = new ArrayList<FoldListItem>();
        this.actionListeners = new ArrayList<ActionListener>();
        this.searchKeys = Collections.synchronizedList(new ArrayList<String>());
        // The handler must exist before any event arrives, so it is created here even though its
        // field is declared near the end of the class. It is registered for both motion and button
        // events.
        handler = new Handler();
        addMouseMotionListener(handler);
        addMouseListener(handler);
    }

    @Override
    public void paint(Graphics g) {
        // Children of a collapsed parent draw nothing. FoldListItemsPane also hides them, so they
        // take no mouse events.
        if (parentItem != null && !parentItem.isExpanded())
            return;
        super.paint(g);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Passes true, so the background follows the normal, hover and selected colours whatever
        // the enabled field holds.
        doPaintComponent(g, true);
    }

    protected void paintDisabled(Graphics g) {
        doPaintComponent(g, false);
    }

    private void doPaintComponent(Graphics g, boolean isEabled) {
        int width = getWidth();
        int height = getHeight();

        // Later checks override earlier ones, so an item that is both hovered and selected gets
        // selectedBgColor.
        if (isEabled) {
            g.setColor(bgColor);
            if (hover)
                g.setColor(hoverBgColor);
            if (select)
                g.setColor(selectedBgColor);
        } else {
            // The disabled style is a fixed white at alpha 150 of 255, so what lies behind partly
            // shows through.
            g.setColor(new Color(255, 255, 255, 150));
        }

        // 圆角
        if (roundUp && roundDown) {
            // All four corners are rounded. The border shape is one pixel smaller in each
            // dimension so that its right and bottom edges land on the last pixel column and row.
            RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, width, height, arcW, arcH);
            OriPainter.fillAreaWithSingleColor(g, rect, g.getColor());
            if (showBorder) {
                rect = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, arcW, arcH);
                OriPainter.drawAreaBorderWithSingleColor(g, new Area(rect), borderColor, 1f);
            }
        } else if (roundUp) {
            // Only the top corners are rounded: the shape is twice the height, so its rounded
            // bottom lies outside the component and is clipped. With height 40 the shape spans
            // 0..80, and the visible part 0..40 carries only the top arcs.
            RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, getWidth(), height * 2, arcW, arcH);
            OriPainter.fillAreaWithSingleColor(g, rect, g.getColor());
            if (showBorder) {
                // The border keeps the doubled height, so its bottom edge is clipped as well,
                // leaving only a top line and two side lines.
                rect = new RoundRectangle2D.Double(0, 0, width - 1, height * 2, arcW, arcH);
                OriPainter.drawAreaBorderWithSingleColor(g, new Area(rect), borderColor, 1f);
            }
        } else if (roundDown) {
            // Only the bottom corners are rounded: the shape starts at -height, so its rounded top
            // lies above the component and is clipped.
            RoundRectangle2D rect = new RoundRectangle2D.Double(0, -height, width, height * 2, arcW, arcH);
            OriPainter.fillAreaWithSingleColor(g, rect, g.getColor());
            if (showBorder) {
                // With height 40 this border spans y -40 to 39, which puts its bottom edge on the
                // last visible row while its top edge stays off-screen.
                rect = new RoundRectangle2D.Double(0, -height, width - 1, height * 2 - 1, arcW, arcH);
                OriPainter.drawAreaBorderWithSingleColor(g, new Area(rect), borderColor, 1f);
            }
        } else {
            // 不用圆角
            Rectangle rect = new Rectangle(0, 0, width, height);
            OriPainter.fillAreaWithSingleColor(g, rect, g.getColor());
            if (showBorder) {
                // The border runs from -height to +height, so its top and bottom edges both fall
                // outside the component and only the two side lines show.
                rect = new Rectangle(0, -height, width - 1, height * 2);
                OriPainter.drawAreaBorderWithSingleColor(g, new Area(rect), borderColor, 1f);
            }
        }
        // The fold button is a square the width of the first icon, centred vertically and inset
        // from the right by three spacing units. With width 300, space 5, icon 16 and height 40
        // this gives x 269 and y 12. It is computed even when folding is off, because hover and
        // click code also use it for hasOtherFuncInFoldRect.
        int btnIconWidth = FoldListConstants.foldButtonIcons[0].getWidth();
        int btnIconY = (height - btnIconWidth) / 2;
        foldRect = new Rectangle(width - FoldListConstants.space * 3 - btnIconWidth, btnIconY, btnIconWidth, btnIconWidth);
        // Icon 0 is drawn while expanded, icon 1 while collapsed.
        int iconIndex = isExpanded() ? 0 : 1;
        if(supportFold) {
            OriPainter.drawImage(g,FoldListConstants.foldButtonIcons[iconIndex], foldRect.x, foldRect.y);
        }
    }

    protected void paintCheckRectButton(Graphics g, BufferedImage buttonIcon) {
        paintCheckRectButton(g, buttonIcon, null);
    }

    /**
     * Draws the icon inside checkRect, centred on both axes unless buttonIconX supplies the left
     * edge. It draws nothing if neither check support nor another check-area function is on, or
     * while checkRect is null.
     */
    protected void paintCheckRectButton(Graphics g, BufferedImage buttonIcon, Integer buttonIconX) {
        if ((supportCheck || hasOtherFuncInCheckRect) && checkRect != null) {
            int iconWidth = buttonIcon.getWidth();
            int iconHeight = buttonIcon.getHeight();
            int x = buttonIconX != null ? buttonIconX : checkRect.x + (checkRect.width - iconWidth) / 2;
            int y = checkRect.y + (checkRect.height - iconHeight) / 2;
            OriPainter.drawImage(g,buttonIcon, x, y);
        }
    }

    protected void paintFoldRectButton(Graphics g, BufferedImage buttonIcon) {
        paintFoldRectButton(g, buttonIcon, null);
    }

    /**
     * Mirrors paintCheckRectButton for foldRect. Since doPaintComponent sets foldRect, a subclass
     * calling this after super.paintComponent gets the rectangle of the current paint.
     */
    protected void paintFoldRectButton(Graphics g, BufferedImage buttonIcon, Integer buttonIconX) {
        if ((supportFold || hasOtherFuncInFoldRect) && foldRect != null) {
            int iconWidth = buttonIcon.getWidth();
            int iconHeight = buttonIcon.getHeight();
            int x = buttonIconX != null ? buttonIconX : foldRect.x + (foldRect.width - iconWidth) / 2;
            int y = foldRect.y + (foldRect.height - iconHeight) / 2;
            OriPainter.drawImage(g,buttonIcon, x, y);
        }
    }

    /**
     * Runs before each click command is fired, and returning false suppresses the ActionEvent. Any
     * fold toggle or selection from that click has already happened by then.
     */
    protected boolean handleMouseClick(MouseEvent e, String command) {
        return true;
    }

    /**
     * Called on each enabled mouse move, after the hover flags and cursor are updated and before
     * the repaint.
     */
    protected void handleMouseMoved(MouseEvent e) {
    }

    /**
     * Toggles the fold state, then revalidates and repaints. It is final, so subclasses cannot
     * change what a fold click does.
     */
    protected final void expand() {
        setExpanded(!expand);
        revalidate();
        repaint();
    }

    /**
     * Adds the child once and makes this item its parent, detaching it from any earlier parent
     * first. The mutual call with setParentItem stops because the child is already in children
     * when setParentItem checks. When a child under P moves to Q, Q adds it, P.removeChildItem
     * drops it and clears its parent, then setParentItem(Q) finds it present and stops.
     */
    public void addChildItem(FoldListItem child) {
        if (child == null)
            return;
        if (!children.contains(child))
            children.add(child);
        if (child.getParentItem() != null && !child.getParentItem().equals(this)) {
            child.getParentItem().removeChildItem(child);
            child.setParentItem(this);
        } else if (child.getParentItem() == null) {
            child.setParentItem(this);
        }
    }

    /**
     * The child must be non-null, because its parent link is cleared afterwards. An item that is
     * not a child still gets its parent link cleared.
     */
    public void removeChildItem(FoldListItem child) {
        children.remove(child);
        child.setParentItem(null);
    }

    /**
     * Only empties the list; the removed items keep their parentItem.
     */
    public void clearChilds() {
        if (children != null) {
            children.clear();
        }
    }

    public boolean hasChildren() {
        return getChildren() != null && !getChildren().isEmpty();
    }

    public void addActionListener(ActionListener actionListener) {
        actionListeners.add(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        actionListeners.remove(actionListener);
    }

    public void clearActionListener() {
        actionListeners.clear();
    }

    /**
     * Passes the given event unchanged to each listener in registration order.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener actionListener : actionListeners) {
            actionListener.actionPerformed(e);
        }
    }

    /**
     * Builds an ACTION_PERFORMED event whose modifiers come from the AWT event now being
     * dispatched, so keys such as Ctrl or Shift held during the click are passed on. Outside event
     * dispatch the modifiers are 0.
     */
    protected void fireActionPerformed(String command) {
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent) currentEvent).getModifiers();
        } else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent) currentEvent).getModifiers();
        }

        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command,
                EventQueue.getMostRecentEventTime(), modifiers);

        for (ActionListener actionListener : actionListeners) {
            actionListener.actionPerformed(e);

        }

    }

    public boolean isExpanded() {
        return expand;
    }

    public void setExpanded(boolean expanded) {
        expand = expanded;
    }

    public FoldListItem getParentItem() {
        return parentItem;
    }

    /**
     * Sets the link first, then registers with the new parent if it is not already listed. Passing
     * null does not remove this item from the old parent's list.
     */
    public void setParentItem(FoldListItem parent) {
        this.parentItem = parent;
        if (parent != null && !parent.getChildren().contains(this)) {
            parent.addChildItem(this);
        }
    }

    public List<FoldListItem> getChildren() {
        return children;
    }

    public boolean isSelected() {
        return select;
    }

    /**
     * Does nothing when selection is not supported and repaints only on a real change. Nothing
     * here deselects other items.
     */
    public void setSelected(boolean selected) {
        if (supportSelect && isSelected() != selected) {
            select = selected;
            repaint();
        }
    }

    public boolean isHover() {
        return hover;
    }

    /**
     * Does not repaint; the mouse handlers repaint after calling it.
     */
    public void setHover(boolean hover) {
        this.hover = hover;
    }

    public boolean isRoundUp() {
        return roundUp;
    }

    public void setRoundUp(boolean roundUp) {
        this.roundUp = roundUp;
    }

    public boolean isRoundDown() {
        return roundDown;
    }

    public void setRoundDown(boolean roundDown) {
        this.roundDown = roundDown;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public Color getHoverBgColor() {
        return hoverBgColor;
    }

    public void setHoverBgColor(Color hoverBgColor) {
        this.hoverBgColor = hoverBgColor;
    }

    public Color getSelectedBgColor() {
        return selectedBgColor;
    }

    public void setSelectedBgColor(Color selectedBgColor) {
        this.selectedBgColor = selectedBgColor;
    }

    public int getArcW() {
        return arcW;
    }

    public void setArcW(int arcW) {
        this.arcW = arcW;
    }

    public int getArcH() {
        return arcH;
    }

    public void setArcH(int arcH) {
        this.arcH = arcH;
    }

    public boolean isCheckRectHover() {
        return checkRectHover;
    }

    public void setCheckRectHover(boolean checkRectHover) {
        this.checkRectHover = checkRectHover;
    }

    public boolean isFoldRectHover() {
        return foldRectHover;
    }

    public void setFoldRectHover(boolean foldRectHover) {
        this.foldRectHover = foldRectHover;
    }

    public boolean isSupportSelect() {
        return supportSelect;
    }

    public void setSupportSelect(boolean supportSelect) {
        this.supportSelect = supportSelect;
    }

    public boolean isChecked() {
        return check;
    }

    /**
     * Stamps the current time when checking and resets to 0 when unchecking. Before the first call
     * the timestamp is null.
     */
    public void setChecked(boolean checked) {
        check = checked;
        checkTimestamp = checked ? System.currentTimeMillis() : 0L;
    }

    public boolean isHasOtherFuncInCheckRect() {
        return hasOtherFuncInCheckRect;
    }

    public void setHasOtherFuncInCheckRect(boolean has) {
        this.hasOtherFuncInCheckRect = has;
    }

    public boolean isHasOtherFuncInFoldRect() {
        return hasOtherFuncInFoldRect;
    }

    public void setHasOtherFuncInFoldRect(boolean has) {
        this.hasOtherFuncInFoldRect = has;
    }

    public FoldListItem getOwner() {
        return owner;
    }

    public void setOwner(FoldListItem owner) {
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Long getCheckTimestamp() {
        return checkTimestamp;
    }

    public void setCheckTimestamp(Long checkTimestamp) {
        this.checkTimestamp = checkTimestamp;
    }

    public boolean isNeedFireClickItemAfterFoldByClickSpace() {
        return needFireClickItemAfterFoldByClickSpace;
    }

    public void setNeedFireClickItemAfterFoldByClickSpace(boolean needFireClickItem) {
        this.needFireClickItemAfterFoldByClickSpace = needFireClickItem;
    }

    public List<String> getSearchKeys() {
        return searchKeys;
    }

    /**
     * Copies the given keys into the existing list; null or an empty list just clears it.
     */
    public void setSearchKeys(List<String> searchKeys) {
        this.searchKeys.clear();
        if (searchKeys != null && !searchKeys.isEmpty()) {
            this.searchKeys.addAll(searchKeys);
        }
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isSupportFold() {
        return supportFold;
    }

    public void setSupportFold(boolean supportFold) {
        this.supportFold = supportFold;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isSupportCheck() {
        return supportCheck;
    }

    public void setSupportCheck(boolean supportCheck) {
        this.supportCheck = supportCheck;
    }

    public Rectangle getCheckRect() {
        return checkRect;
    }

    public void setCheckRect(Rectangle checkRect) {
        this.checkRect = checkRect;
    }

    public Rectangle getFoldRect() {
        return foldRect;
    }

    public void setFoldRect(Rectangle foldRect) {
        this.foldRect = foldRect;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public List<ActionListener> getActionListeners() {
        return actionListeners;
    }

    public void setActionListeners(List<ActionListener> actionListeners) {
        this.actionListeners = actionListeners;
    }

    public Color getFgColor() {
        return fgColor;
    }

    public void setFgColor(Color fgColor) {
        this.fgColor = fgColor;
    }

    public Color getSelectedFgColor() {
        return selectedFgColor;
    }

    public void setSelectedFgColor(Color selectedFgColor) {
        this.selectedFgColor = selectedFgColor;
    }

    /**
     * Returns the shared constant, so every item uses the same highlight colour and it cannot be
     * set per item.
     */
    public Color getHighlightBgColor() {
        return FoldListConstants.highlightBgColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getSeparatorColor() {
        return separatorColor;
    }

    public void setSeparatorColor(Color separatorColor) {
        this.separatorColor = separatorColor;
    }

    public Map<String, String> getHitValue() {
        return hitValue;
    }

    public void setHitValue(Map<String, String> hitValue) {
        this.hitValue = hitValue;
    }

    private Handler handler;

    class Handler extends MouseAdapter {

        @Override
        public void mouseMoved(MouseEvent e) {
            if (!enabled)
                return;
            boolean showHandCusor = false;
            // The hover flags for both areas are recomputed on every move. The hand cursor shows
            // while the pointer is over either active area.
            if ((supportCheck || hasOtherFuncInCheckRect) && checkRect != null && checkRect.contains(e.getPoint())) {
                showHandCusor = true;
                checkRectHover = true;
            } else {
                checkRectHover = false;
            }

            if ((supportFold || hasOtherFuncInFoldRect) && foldRect != null && foldRect.contains(e.getPoint())) {
                showHandCusor = true;
                foldRectHover = true;
            } else {
                foldRectHover = false;
            }
            setCursor(showHandCusor ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor
                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            handleMouseMoved(e);

            repaint();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!enabled)
                return;
            // Right clicks never fold, select or fire a command here.
            if (SwingUtilities.isRightMouseButton(e)) {
                return;
            }
            // Folding by click applies only to items that have children and allow folding. A hit
            // on the fold button toggles and returns without firing any command.
            if (hasChildren() && supportFold) {
                if (foldRect != null && foldRect.contains(e.getPoint())) {
                    expand();
                    return;
                }
                // A fold button hit has already returned, so only a hit in an active check area
                // skips this blank-area toggle. A double click on blank space arrives as click
                // counts 1 and 2 and so toggles twice. With the flag on it then also fires
                // clickitem followed by doubleclickitem.
                if (!(((supportCheck || hasOtherFuncInCheckRect) && checkRect != null && checkRect
                        .contains(e.getPoint())) || ((supportFold || hasOtherFuncInFoldRect) && foldRect != null && foldRect
                        .contains(e.getPoint())))) {
                    // 在空白地方点击时，是否需要触发item点击的动作
                    expand();
                    if (!needFireClickItemAfterFoldByClickSpace)
                        return;
                }
            }
            String command = "";
            if ((supportCheck || hasOtherFuncInCheckRect) && checkRect != null && checkRect.contains(e.getPoint())) {
                command = "clickcheckrect";
            } else if (hasOtherFuncInFoldRect && foldRect != null && foldRect.contains(e.getPoint())) {
                command = "clickfoldrect";
            } else {
                // Only a single click selects, because the first event of a double click has
                // already done so.
                if (e.getClickCount() > 1) {
                    command = "doubleclickitem";
                } else {
                    command = "clickitem";
                    setSelected(true);
                }
            }
            if (handleMouseClick(e, command))
                fireActionPerformed(command);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (!enabled)
                return;
            setHover(true);
            repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (!enabled)
                return;
            setHover(false);
            // The cursor is reset on exit because mouseMoved no longer runs to clear it. The area
            // hover flags keep their last values.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            repaint();
        }
    }

    /**
     * @return 是否匹配关键字
     */
    public boolean match(String text, List<String> keys) {
        boolean match = false;
        // Null or empty keys never match.
        if (keys == null || keys.isEmpty()) {
            return match;
        }
        // Case-insensitive substring test that returns true as soon as one non-empty key occurs in
        // text, so text "Sales Team" matches key "team". Empty or null text never matches.
        for (String key : keys) {
            if (!StringUtils.isEmpty(text) && !StringUtils.isEmpty(key)
                    && text.toUpperCase().contains(key.toUpperCase())) {
                match = true;
                break;
            }
        }
        return match;
    }

}
