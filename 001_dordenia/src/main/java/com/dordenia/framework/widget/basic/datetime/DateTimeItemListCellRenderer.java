/*
 * Paints each dropdown entry with one reused panel and also listens to the list's mouse and motion
 * events. getListCellRendererComponent chooses colors from the cell's flags and stores the text,
 * which paint then centers and draws; separator cells get a JSeparator instead. mousePressed
 * accepts or rejects a pick through the enclosing editor and signals the outcome by naming the
 * list "show" or "hide", which the controller reads afterwards. mouseMoved keeps the hover flag on
 * one cell at a time and repaints only the affected cell bounds.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * 日期时间选择编辑器Item Renderer.
 */
@SuppressWarnings("unchecked")
public class DateTimeItemListCellRenderer extends JPanel
        implements ListCellRenderer, MouseListener, MouseMotionListener {

    /**
     * .
     */
    private Color itemNormalBackColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE");

    /**
     * .
     */
    private Color itemSelectedBackColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE");

    /**
     * .
     */
    private Color itemHoverBackColor = UIAdapterUtil.getInstance().getGlobalColor("LIGHT_BLUE");

    /**
     * .
     */
    private Color itemNoAvailableBackColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE");

    /**
     * .
     */
    private Color itemTextNormalColor = UIAdapterUtil.getInstance().getGlobalColor("BLACK");

    /**
     * .
     */
    private Color itemTextSelectedColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_BLUE");

    /**
     * .
     */
    private Color itemTextHoverColor = UIAdapterUtil.getInstance().getGlobalColor("BLACK");

    /**
     * .
     */
    private Color itemTextNoAvailableColor = UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY");

    /**
     * .
     */
    private int offsetX;

    /**
     * .
     */
    private int offsetY;

    /**
     * .
     */
    private int scrollBarWidth;

    /**
     * .
     */
    private Font itemFont = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");

    /**
     * .
     */
    private Object currentItem;

    /**
     * .
     */
    private String item;

    /**
     * .
     */
    private Object currentHover;

    /**
     * .
     */
    private int indexHover;

    /**
     * RenderClass.
     *
     * @param list         .
     * @param value        .
     * @param index        .
     * @param isSelected   .
     * @param cellHasFocus .
     * @return .
     */
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        //Get the selected Object
        if (value instanceof DateTimeItemListCell) {
            // Captured only on the first render, from whatever the list had selected then.
            // mousePressed later overwrites it with each accepted pick and falls back to it when a
            // disabled or separator cell is pressed.
            if (currentItem == null) {
                currentItem = (DateTimeItemListCell) list.getSelectedValue();
            }
            //Get the showText
            DateTimeItemListCell cell = (DateTimeItemListCell) value;
            // item is instance state read by paint, so this single panel draws the text of the
            // cell it was last configured for; Swing paints each cell right after asking for its
            // component.
            item = cell.getShowText();
            // Separator cells get a fresh JSeparator rather than this panel, so none of the colors
            // below apply to them.
            if (cell.isLineEnabled()) {
                JSeparator line = new JSeparator(JSeparator.HORIZONTAL);
                return line;
            } else {
                // Priority is not selectable, then hover, then selected, then normal, so a
                // disabled cell keeps its disabled colors even when hovered. The list's isSelected
                // argument is ignored; only the cell's own flags count.
                if (!cell.isSelectEnabled()) {
                    this.setBackground(getItemNoAvailableBackColor());
                    this.setForeground(getItemTextNoAvailableColor());
                } else {
                    if (cell.isIsHover()) {
                        this.setBackground(getItemHoverBackColor());
                        this.setForeground(getItemTextHoverColor());
                    } else if (cell.isIsSelected()) {
                        this.setBackground(getItemSelectedBackColor());
                        this.setForeground(getItemTextSelectedColor());
                    } else {
                        this.setBackground(getItemNormalBackColor());
                        this.setForeground(getItemTextNormalColor());
                    }
                }
            }
        } else {
            // Values that are not DateTimeItemListCell get no component.
            return null;
        }
        return this;
    }

    /**
     * .
     *
     * @param g .
     */
    @Override
    public void paint(final Graphics g) {
        super.paint(g);
        // Measured with itemFont, the font the text is drawn with.
        FontMetrics ft = g.getFontMetrics(itemFont);
        // Centers the text in the width left after reserving the scroll bar. For example, width
        // 100, scroll bar 10 and text 30 give (100 - 10 - 30) / 2 = 30; text wider than that room
        // would give a negative x, so it is clamped to 0.
        offsetX = (getWidth() - getScrollBarWidth() - ft.stringWidth(item)) / 2;
        if (offsetX < 0) {
            offsetX = 0;
        }
        // Baseline for vertically centered text: height 22 and font height 16 give 22 - (22 - 16)
        // / 2 - 1 = 18, which is one pixel above the bottom of the centered text box.
        offsetY = (getHeight() - (getHeight() - ft.getHeight()) / 2) - 1;
        if (offsetY < 0) {
            offsetY = 0;
        }
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(itemFont);
        // The foreground was set by getListCellRendererComponent, so the text takes the state
        // color chosen there.
        g2d.setColor(this.getForeground());
        OriPainter.drawString(g2d, item, offsetX, offsetY);
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemNormalBackColor() {
        return itemNormalBackColor;
    }

    /**
     * Set.
     *
     * @param itemNormalBackColor .
     */
    public void setItemNormalBackColor(final Color itemNormalBackColor) {
        this.itemNormalBackColor = itemNormalBackColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemSelectedBackColor() {
        return itemSelectedBackColor;
    }

    /**
     * Set.
     *
     * @param itemSelectedBackColor .
     */
    public void setItemSelectedBackColor(final Color itemSelectedBackColor) {
        this.itemSelectedBackColor = itemSelectedBackColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemHoverBackColor() {
        return itemHoverBackColor;
    }

    /**
     * Set.
     *
     * @param itemHoverBackColor .
     */
    public void setItemHoverBackColor(final Color itemHoverBackColor) {
        this.itemHoverBackColor = itemHoverBackColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemTextNormalColor() {
        return itemTextNormalColor;
    }

    /**
     * Set.
     *
     * @param itemTextNormalColor .
     */
    public void setItemTextNormalColor(final Color itemTextNormalColor) {
        this.itemTextNormalColor = itemTextNormalColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemTextSelectedColor() {
        return itemTextSelectedColor;
    }

    /**
     * Set.
     *
     * @param itemTextSelectedColor .
     */
    public void setItemTextSelectedColor(final Color itemTextSelectedColor) {
        this.itemTextSelectedColor = itemTextSelectedColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemTextHoverColor() {
        return itemTextHoverColor;
    }

    /**
     * Set.
     *
     * @param itemTextHoverColor .
     */
    public void setItemTextHoverColor(final Color itemTextHoverColor) {
        this.itemTextHoverColor = itemTextHoverColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemNoAvailableBackColor() {
        return itemNoAvailableBackColor;
    }

    /**
     * Set.
     *
     * @param itemNoAvailableBackColor .
     */
    public void setItemNoAvailableBackColor(final Color itemNoAvailableBackColor) {
        this.itemNoAvailableBackColor = itemNoAvailableBackColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public Color getItemTextNoAvailableColor() {
        return itemTextNoAvailableColor;
    }

    /**
     * Set.
     *
     * @param itemTextNoAvailableColor .
     */
    public void setItemTextNoAvailableColor(final Color itemTextNoAvailableColor) {
        this.itemTextNoAvailableColor = itemTextNoAvailableColor;
    }

    /**
     * Get.
     *
     * @return .
     */
    public int getScrollBarWidth() {
        return scrollBarWidth;
    }

    /**
     * Set.
     *
     * @param scrollBarWidth .
     */
    public void setScrollBarWidth(final int scrollBarWidth) {
        // The editor's init sets this from the UI's scroll bar width, so paint leaves that strip
        // out when centering.
        this.scrollBarWidth = scrollBarWidth;
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseClicked(final MouseEvent e) {
    }

    /**
     * .
     *
     * @param e .
     */
    public void mousePressed(final MouseEvent e) {
        //Get the cause list
        JList list = (JList) e.getSource();
        // Climbs from the list through its viewport and scroll pane to the enclosing editor; the
        // loop relies on the list sitting inside a DateTimeItemEditor.
        Component parent = list.getParent();
        while (!(parent instanceof DateTimeItemEditor)) {
            parent = parent.getParent();
        }
        //Get the cause DateTimeList
        DateTimeItemEditor itemEditor = (DateTimeItemEditor) parent;
        DateTimeItemListCell selectObject = (DateTimeItemListCell) list.getSelectedValue();
        // Disabled and separator cells cannot be chosen. For them the previous pick is selected
        // again, and "show" tells the controller's mousePressed to keep the list open. An enabled
        // cell becomes the new pick and is remembered, and "hide" lets the controller close the
        // list.
        if (!selectObject.isSelectEnabled() || selectObject.isLineEnabled()) {
            itemEditor.setSelectedItem((DateTimeItemListCell) (currentItem));
            list.setName("show");
        } else {
            itemEditor.setSelectedItem(selectObject);
            // Reads back what the editor stored, so currentItem matches the model.
            selectObject = itemEditor.getSelectedItem();
            currentItem = selectObject;
            list.setName("hide");
        }
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseReleased(final MouseEvent e) {
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseEntered(final MouseEvent e) {
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseExited(final MouseEvent e) {
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseDragged(final MouseEvent e) {
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseMoved(final MouseEvent e) {
        //Gain the cause list
        JList list = (JList) e.getSource();
        //Get the move cause index
        int index = list.locationToIndex(e.getPoint());
        //Get the current item
        DateTimeItemListCell cell = (DateTimeItemListCell) list.getModel().getElementAt(index);
        //Cause select able
        if (cell.isSelectEnabled()) {
            // The hand cursor shows only over cells the user can pick.
            list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            list.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        //First hover
        if (currentHover == null) {
            // On the first motion event the current cell also counts as the previous one, so the
            // equals test below matches.
            currentHover = cell;
            indexHover = index;
        }
        //Same cause
        if (currentHover.equals(cell)) {
            //Setting cause hover
            cell.setIsHover(true);
            // Still on the same cell: it has just been flagged as hovered, and only its bounds are
            // repainted so that the hover colors appear.
            Rectangle rect = list.getCellBounds(index, index);
            //Repaint
            list.repaint(rect);
        } else {
            //Cancel flag
            ((DateTimeItemListCell) currentHover).setIsHover(false);
            // Moved to another cell: the previous cell's flag is cleared and its bounds are
            // repainted. The new cell gets its flag on the next motion event inside it, once it is
            // the saved hover. Cells do not override equals, so the test compares identity.
            Rectangle rect = list.getCellBounds(indexHover, indexHover);
            //Repaint
            list.repaint(rect);
        }
        //Save the current hover item
        currentHover = cell;
        // Saves this cell and its index so that the next event can clear or repaint it.
        indexHover = index;
    }

}
