/*
 * Holds the state of a navigation bar: the item array, the selected index, and the sizes, colours
 * and fonts used to draw items. setSelectIndex validates the index and notifies the single
 * registered ChangeListener only when the selection actually changes. The other setters, including
 * setData, notify no one, so their effect appears only on the view's next repaint.
 */
package com.dordenia.framework.init.widget.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OInitNaviBarModel extends DordeniaBasePanelModel {

    private int selectIndex;
    /**
     * May be null; the constructors accept it unchecked.
     */
    private Object dataArray[];
    /**
     * Only one listener is kept; setting another replaces the previous one.
     */
    private ChangeListener changeListener;

    public static final int AVERAGE = 0;//item宽度平均
    public static final int AUTO = 1;//item补超出内容自动撑开

    /**
     * Both item dimensions start at zero; the model never computes sizes itself.
     */
    private int barItemWidth;
    private int barItemHeight;
    private Color selectColor;
    private Color normalColor;
    private Font naviFont;
    private Font naviSelectFont;
    private int lineHeight;

    public OInitNaviBarModel() {
        // Chains to the full constructor with no data and index 0.
        this(null, 0);
    }

    public OInitNaviBarModel(Object[] data) {
        this(data, 0);
    }

    public OInitNaviBarModel(Object data[], int selectIndex) {
        super();
        // The initial index is stored without the range check that setSelectIndex applies, so it
        // can be out of range, for example 0 with null data.
        this.selectIndex = selectIndex;
        this.dataArray = data;

        barItemWidth = 0;
        barItemHeight = 0;
        selectColor = Color.WHITE;
        // Colours and fonts are looked up from the global UI resources at construction; both fonts
        // start from the same SUBJECT_FONT lookup.
        normalColor = UIAdapterUtil.getInstance().getGlobalColor("BRIGHT_BLUE");

        naviFont = UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT");
        naviSelectFont = UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT");

        lineHeight = 3;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) throws Exception {
        // Null or empty data is rejected before the range check. For example, with 4 items,
        // indexes 0 to 3 are accepted, while 4 or -1 throw with a message ending in "<=3".
        if (null == dataArray || dataArray.length == 0) {
            throw new Exception("data is null");
        } else {
            if (selectIndex >= 0 && selectIndex <= dataArray.length - 1) {
                // Selecting the current index again is a no-op and fires no event.
                if (this.selectIndex != selectIndex) {
                    this.selectIndex = selectIndex;
                    fireStateChanged();
                }
            } else
                throw new Exception("selectIndex must >= 0 and <=" + (dataArray.length - 1));
        }
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void fireStateChanged() {
        // With no listener registered, selection changes go unreported.
        if (changeListener == null)
            return;
        ChangeEvent ce = new ChangeEvent(this);
        changeListener.stateChanged(ce);
    }

    public Object[] getData() {
        return dataArray;
    }

    /**
     * Replacing the data neither fires an event nor adjusts selectIndex, so the old index may now
     * lie beyond the new array.
     */
    public void setData(Object[] data) {
        dataArray = data;
    }

    public int getBarItemWidth() {
        return barItemWidth;
    }

    public void setBarItemWidth(int barItemWidth) {
        this.barItemWidth = barItemWidth;
    }

    public int getBarItemHeight() {
        return barItemHeight;
    }

    public void setBarItemHeight(int barItemHeight) {
        this.barItemHeight = barItemHeight;
    }

    public Color getSelectColor() {
        return selectColor;
    }

    public void setSelectColor(Color selectColor) {
        this.selectColor = selectColor;
    }

    public Color getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(Color normalColor) {
        this.normalColor = normalColor;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public Font getNaviFont() {
        return naviFont;
    }

    public void setNaviFont(Font naviFont) {
        this.naviFont = naviFont;
    }

    public Font getNaviSelectFont() {
        return naviSelectFont;
    }

    public void setNaviSelectFont(Font naviSelectFont) {
        this.naviSelectFont = naviSelectFont;
    }
}
