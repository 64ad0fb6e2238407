/*
 * Lays out desktop shortcut elements in one horizontal row and tracks their mouse state for
 * ODesktopShortcutUI. Adding, removing or resizing recomputes every element's rectangle and alpha,
 * with all elements sized to the first element's image. State changes go through clearMouseState
 * and changeMouseState, and each notifies registered ActionListeners with a "change" ActionEvent.
 * The UI delegate reads the rectangles for hit testing and painting, and uses the selected element
 * field to decide when to restart tips.
 */
package com.dordenia.framework.desktop.widget.model;

import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class ODesktopShortcutModel {
    private List<ShortcutEle> elements;
    private ShortcutEle ele;
    private int width;
    private int height;
    //空格高度
    private int space;
    private float alphSpace;
    private Font font;
    private boolean haveTip;
    private List<ActionListener> listeners;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Defaults of 1000x200, a 0.2 alpha step and a 10 pixel caption gap hold until the first paint
     * calls setSize.
     */
    public ODesktopShortcutModel() {
        font = adapter.getGlobalFont("BODY_FONT");
        elements = new ArrayList<ShortcutEle>();
        listeners = new ArrayList<ActionListener>();
        width = 1000;
        height = 200;
        alphSpace = 0.2f;
        space = 10;
    }

    public List<ShortcutEle> getElements() {
        if (elements == null)
            elements = new ArrayList<ShortcutEle>();
        return elements;
    }

    public void setElement(ShortcutEle element) {
        elements.add(element);
        resetEleRectangele();
    }

    /**
     * Gaps are equal across the row: width 1000 with four 100-wide images gives gap 120 and x
     * values 120, 340, 560, 780. The row is centred vertically together with a fixed 10 pixel gap
     * and the caption height; this local gap is separate from the space field. Alpha drops by
     * alphSpace per step away from the centre, so four elements get 0.8, 1, 1, 0.8 and three get
     * 0.8, 1, 0.8.
     */
    public void resetEleRectangele() {
        if (elements.isEmpty())
            return;
        int size = elements.size();
        int eleWidth = elements.get(0).getImage().getWidth(null);
        int eleHeight = elements.get(0).getImage().getHeight(null);
        int space = (width - size * eleWidth) / (size + 1);
        int hspace = 10;
        int textH = UIAdapterUtil.getInstance().getStringH(font);
        int y = (height - eleHeight - hspace - textH) / 2;
        int x;
        int middle = size / 2;
        int exe = size % 2;
        for (int i = 0; i < size; i++) {
            x = space * (i + 1) + i * eleWidth;
            Rectangle rect = new Rectangle(x, y, eleWidth, eleHeight);
            elements.get(i).setRect(rect);
            int index = i + 1;
            if (exe == 0) {
                if (index <= middle) {
                    elements.get(i).setAlph(1 - getAlphSpace() * (middle - index));
                } else if (index > middle) {
                    elements.get(i).setAlph(1 - getAlphSpace() * (index - middle - 1));
                }
            } else {
                if (index <= middle) {
                    elements.get(i).setAlph(1 - getAlphSpace() * (middle + 1 - index));
                } else if (index > middle) {
                    elements.get(i).setAlph(1 - getAlphSpace() * (index - middle - 1));
                }
            }
        }
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
        resetEleRectangele();
    }

    public void deleteEle(ShortcutEle ele) {
        if (elements != null) {
            boolean flag = elements.remove(ele);
            if (flag)
                resetEleRectangele();
        }
    }

    public void fireShortcutModelChange() {
        ActionEvent e = new ActionEvent(this, 1, "change");
        if (!listeners.isEmpty()) {
            for (ActionListener listener : listeners)
                listener.actionPerformed(e);
        }
    }

    /**
     * Returns the first element in list order whose laid-out rectangle contains the point, or
     * null.
     */
    public ShortcutEle getSelectEle(Point p) {
        for (ShortcutEle ele : elements) {
            if (ele.getRect().contains(p))
                return ele;
        }
        return null;
    }

    /**
     * Listeners are notified twice per call, once by clearMouseState and once after the new state
     * is set; ele must not be null.
     */
    public void changeMouseState(ShortcutEle ele, int state) {
        clearMouseState();
        ele.setMouseState(state);
        fireShortcutModelChange();
    }

    public void clearMouseState() {
        for (ShortcutEle ele : elements)
            ele.setMouseState(ShortcutEle.NORMAL);
        fireShortcutModelChange();
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getAlphSpace() {
        return alphSpace;
    }

    public void setAlphSpace(float alphSpace) {
        this.alphSpace = alphSpace;
    }

    /**
     * Measures the first element's normal image plus the caption gap and text height, whereas
     * layout measures getImage().
     */
    public int getMinHeight() {
        if (elements.isEmpty())
            return height;
        else {
            ShortcutEle ele = elements.get(0);
            int minHeight = ele.getNormalImage().getHeight(null) + space + adapter.getStringH(getFont());
            return minHeight;
        }
    }

    public int getSpace() {
        return space;
    }

    public ShortcutEle getEle() {
        return ele;
    }

    public void setEle(ShortcutEle ele) {
        this.ele = ele;
    }

    public boolean isHaveTip() {
        return haveTip;
    }

    public void setHaveTip(boolean haveTip) {
        this.haveTip = haveTip;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

}
