/*
 * Keeps the state of a tab strip: an ordered list of tabs, a map from each tab to its content
 * component, and the selected tab. addTab, removeTab and selectTab keep selection and content
 * visibility in step, hiding the previous selection's content before another tab is taken.
 * calTabsBounds works out one shared tab width from the owner's width and places the tabs left to
 * right by index. Each CustTab reads that width and the vertical spacing from the enclosing model
 * whenever its bounds or close area are asked for, so hit tests match the last layout. Colours,
 * font, images and sizes come from the UI adapter singleton when the model is built.
 */
package com.dordenia.app.webbrowser.widget.model;

import com.dordenia.app.webbrowser.widget.OCustTabPages;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 该类为OCustTabPages的内部Model，用来处理标签逻辑
 * 每个Tab标签为一个CustTab，该标签的位置是动态计算的，adapter中注册的标签高宽为其默认大小。
 */
public class OCustTabPagesModel {

    /**
     * Owner whose width drives calTabsBounds; it is dereferenced without a null check, so it must
     * be non-null.
     */
    private OCustTabPages comp;
    //标签集合
    public List<CustTab> tabs;
    //标签内容集合
    private Map<CustTab, Component> contents;
    //当前选中的标签
    private CustTab curselectedtab;
    //-------------------背景色-----------------------
    private Color initColor;// 初始化白色
    private Color spaceColor;// 表头颜色
    private Color tabBorderColorNoSelect; //标签未选边框颜色
    private Color tabBgColorNoSelect;//标签未选地单色颜色
    private Color tabBgColorSelect;//标签选择背景单色颜色
    private Color tabBgColorHover;//标签悬停背景单色颜色

    private Color tabBgClrStart; //标签背景渐变开始色
    private Color tabBgClrEnd; //标签背景渐变结束色

    private Color clrFocusText;//选中标签Label颜色
    private Color clrNoFocusText;//未选标签Label颜色

    private Font textFont;//Lable字体

    //标签页的高宽
    public Integer tabHeaderHeight;
    public Integer tabHeaderWidth;
    //标签页的内部高度
    public Integer tabHeaderInnerHeight;
    //标签页的水平竖直间距
    public Integer tabHeaderHorSpacing;
    public Integer tabHeaderVerSpacing;
    //最多可显示的标签数目
    public int nMaxTabs;
    //‘+’添加按钮的宽度
    public Integer addTabButtonW;
    //当标签数目超过最大时‘左右按钮’的宽度
    public int lrButtonW;
    //标签背景图
    private BufferedImage imgBall;
    //标签关闭按钮图片
    private BufferedImage imgClose;
    private BufferedImage imgCloseHover;
    private BufferedImage imgClosePressed;
    //----------------------------------------------
    public UIAdapterUtil adapter;
    /**
     * The width registered for a tab header in the adapter; calTabsBounds caps the fitted width at
     * this value and falls back to it while the owner has no width yet.
     */
    private int defaultTabWidth;

    public OCustTabPagesModel(OCustTabPages comp) {
        this.comp = comp;
        tabs = new ArrayList<>();
        contents = new HashMap<>();
        curselectedtab = null;

        adapter = UIAdapterUtil.getInstance();

        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");//标签字体

        defaultTabWidth = adapter.getLocalBlockParams("WEBBROWSER.TAB_HEADER").width;
        tabHeaderWidth = defaultTabWidth;//标签高宽
        tabHeaderHeight = adapter.getLocalBlockParams("WEBBROWSER.TAB_HEADER").height;
        tabHeaderVerSpacing = adapter.getGlobalBaseSize("SPACING");//标签Y值
        // Height left once spacing is taken off above and below, e.g. header 40 and spacing 5 give
        // 30; tab bounds and the close area both use this height.
        tabHeaderInnerHeight = tabHeaderHeight - 2 * tabHeaderVerSpacing;
        // Above this count calTabsBounds switches to the branch that leaves room for left and
        // right buttons.
        nMaxTabs = 10;//最多标签数目
        tabHeaderHorSpacing = 4;//标签间隙
        addTabButtonW = 60;
        lrButtonW = 20;
        initColor = adapter.getGlobalColor("WHITE");//白色
        spaceColor = adapter.getGlobalColor("WHITE");// 表头白色
        //-----------暂先定单色-----------------
        tabBorderColorNoSelect = new Color(210, 210, 210);//浅灰色
        tabBgColorSelect = adapter.getGlobalColor("WHITE");//白色
        tabBgColorNoSelect = new Color(227, 227, 227);//浅灰色
        tabBgColorHover = new Color(236, 236, 236); //hover时显示的颜色
        //------------标签渐变色-----------
        tabBgClrStart = adapter.getGlobalColor("WHITE");
        tabBgClrEnd = new Color(236, 236, 236);
        //------------标签Label选中
        clrFocusText = new Color(68, 181, 223);
        //------------标签Label未选中
        clrNoFocusText = new Color(137, 137, 137);
        //------------标签中间背景图片
        imgBall = (BufferedImage) adapter.getLocalImage("/webbrowser/content/tab.png");
        //------------标签关闭按钮图片
        imgClose = (BufferedImage) adapter.getLocalImage("/webbrowser/content/tabclose.png");
        imgCloseHover = (BufferedImage) adapter.getLocalImage("/webbrowser/content/tabclose_hover.png");

    }

    /**
     * 添加一个标签页
     *
     * @param label   标签标题
     * @param tabComp 标签内容
     * @param hasClose 是否拥有关闭按钮
     */
    public void addTab(String label, Component tabComp, Boolean hasClose) {
        // Hides the old selection first, so no more than one content has been made visible by this
        // model; the new content's visibility is not changed in this method.
        hidePreSelectedTab();
        CustTab tab = new CustTab(label);
        tab.setHasClose(hasClose);
        tabs.add(tab);
        // Layout runs before the selection is recorded, so getLastAddTabPos reads the x that
        // calTabsBounds just gave the new tab.
        calTabsBounds();
        this.curselectedtab = tab;
        // CustTab does not override equals or hashCode, so content is keyed by the tab instance
        // itself.
        contents.put(tab, tabComp);  //tab对应添加换组件
        this.curselectedtab.setSelected(true);
    }

    /**
     * 获取最新添加的TAB的X坐标
     *
     * @return
     */
    public int getLastAddTabPos() {
        // Right after addTab the selected tab is the new one, so this is its left edge; if another
        // tab has since been selected, that tab's x is returned instead.
        return curselectedtab.getX();
    }

    /**
     * 根据tab获取其content
     *
     * @param tab
     * @return
     */
    public Component getContentByTab(CustTab tab) {
        if (tab != null)
            return contents.get(tab);
        else
            return null;
    }

    /**
     * 删除指定标签
     *
     * @param tab
     */
    public void removeTab(CustTab tab) {
        // A null tab is ignored.
        if (tab != null) {
            // Clearing the selection means the selectTab run by adjustTabs has nothing of the
            // removed tab to hide.
            if (curselectedtab == tab) {
                curselectedtab = null;
            }
            // The index is read before removal so adjustTabs knows the slot the tab held.
            int ind = tabs.indexOf(tab);
            contents.remove(tab);
            tabs.remove(tab);
            tab = null;
            adjustTabs(ind);
        }
    }

    /**
     * 调整一下标签
     *
     * @param ind
     */
    private void adjustTabs(int ind) {
        // With no tabs left, nothing is laid out or selected and the selection stays null.
        if (tabs.isEmpty()) {
            return;
        }
        // If the last tab was removed, step back to the new last one: with 3 tabs, removing index
        // 2 leaves size 2, so index 1 is selected; removing index 0 selects the former second tab,
        // now at index 0.
        if (ind == tabs.size()) {
            ind--;
        }
        calTabsBounds();
        CustTab tab = tabs.get(ind);
        // The tab now in that slot is selected even when the removed tab was not the selected one.
        selectTab(tab);
    }

    /**
     * 统计所有标签Rect
     */
    protected void calTabsBounds() {
        int count = tabs.size();
        // Before the owner is sized there is no width to share, so the default width is used.
        if (comp.getWidth() <= 0) {
            tabHeaderWidth = defaultTabWidth;
        } else if (count <= nMaxTabs) {
            //当标签数目不超过最大可显示数目时
            //（面板宽 - 添加按钮WIDTH - （标签数 + 1） * 标签间距） / 标签数
            int newWidth = (comp.getWidth() - addTabButtonW - (count + 1) * tabHeaderHorSpacing) / count;
            this.tabHeaderWidth = Math.min(newWidth, defaultTabWidth);
        } else {
            // With more than nMaxTabs tabs the width is fixed so nMaxTabs tabs fit beside two side
            // buttons and the add button, e.g. (1000 - 40 - 60 - 44) / 10 = 85; this branch is not
            // capped at the default width.
            tabHeaderWidth = (comp.getWidth() - 2 * lrButtonW - addTabButtonW - (nMaxTabs + 1) * tabHeaderHorSpacing) / nMaxTabs;
        }
        if (tabs.size() > 0) {
            // The first tab starts one spacing in from the left edge.
            tabs.get(0).setX(this.tabHeaderHorSpacing);
        }
        for (int i = 1; i < tabs.size(); i++) {
            CustTab tab = tabs.get(i);
            // Tab i sits at spacing + i * (width + spacing); with width 85 and spacing 4, tab 2 is
            // at 4 + 2 * 89 = 182.
            tab.setX(i * (this.tabHeaderWidth + this.tabHeaderHorSpacing) + this.tabHeaderHorSpacing);
        }
    }

    public void removeTabAt(int tabIndex) {
        // Indexes outside the list are ignored.
        if (tabIndex < 0 || tabIndex > tabs.size() - 1) {
            return;
        } else {
            CustTab tab = tabs.get(tabIndex);
            if (tab != null) {
                this.removeTab(tab);
            }
        }
    }

    /**
     * 根据索引获取content
     *
     * @param tabIndex
     * @return
     */
    public Component getContentAt(int tabIndex) {
        // Indexes outside the list give null.
        if (tabIndex < 0 || tabIndex > tabs.size() - 1) {
            return null;
        } else {
            CustTab tab = tabs.get(tabIndex);
            if (tab != null) {
                return contents.get(tab);
            } else {
                return null;
            }
        }

    }

    public void setSubTitle(int tabIndex, String subTitle) {
        // Index -1 and indexes at or past the tab count leave every label unchanged.
        if (tabIndex == -1)
            return;
        if (tabIndex < tabs.size()) {
            tabs.get(tabIndex).setLabel(subTitle);
        }
    }

    /**
     * 根据鼠标坐标获取所在标签CustTab
     *
     * @param pt
     * @return
     */
    public CustTab locateTabByPoint(Point pt) {
        // Every tab's hover flags are cleared, the hit tab included, so the caller must set hover
        // on the returned tab itself; null means the point is on no tab.
        CustTab ret = null;
        Iterator<CustTab> iter = tabs.iterator();
        while (iter.hasNext()) {
            CustTab tab = iter.next();
            tab.setHover(false);
            tab.setCloseHover(false);
            // getBounds rewrites and returns the tab's single Rectangle on each call, so a kept
            // reference changes with the next call.
            Rectangle rect = tab.getBounds();
            if (rect.contains(pt)) {
                ret = tab;
            }
        }
        return ret;
    }

    /**
     * 清除所有标签的hover状态
     */
    public void clearStatus() {
        Iterator<CustTab> iter = tabs.iterator();
        while (iter.hasNext()) {
            CustTab tab = iter.next();
            tab.setHover(false);
            tab.setCloseHover(false);
        }
    }

    /**
     * 选择切换标签页
     *
     * @param tab
     */
    public void selectTab(CustTab tab) {
        // The tab must be non-null and have an entry in contents, or this throws
        // NullPointerException.
        hidePreSelectedTab();
        curselectedtab = tab;
        curselectedtab.setSelected(Boolean.TRUE);
        contents.get(curselectedtab).setVisible(true);
    }

    private void hidePreSelectedTab() {
        // The containsKey check skips hiding when the selected tab's content has already been
        // taken out of the map.
        if (curselectedtab != null && contents.containsKey(curselectedtab)) {
            contents.get(curselectedtab).setVisible(false);
            curselectedtab.setSelected(false);
        }
    }

    public int getTabCount() {
        return this.tabs.size();
    }

    public CustTab getCurSelectTab() {
        return curselectedtab;
    }

    /**
     * 获取已选中TAB的INDEX
     *
     * @return
     */
    public Integer getCurSelectTabIndex() {
        // -1 when nothing is selected.
        if (curselectedtab != null)
            return tabs.indexOf(curselectedtab);
        else
            return -1;
    }

    public Iterator<CustTab> iterTabs() {
        return tabs.iterator();
    }

    public Iterator<Component> iterConts() {
        // Values come in HashMap order, not in tab order.
        return contents.values().iterator();
    }

    public Integer calcMaxTabWidth() {
        // Each tab counts its width plus one spacing, e.g. 3 tabs of 308 with spacing 4 give 936.
        return this.tabs.size() * (this.tabHeaderWidth + this.tabHeaderHorSpacing);
    }

    public Color getInitColor() {
        return initColor;
    }

    public void setInitColor(Color initColor) {
        this.initColor = initColor;
    }

    public Color getSpaceColor() {
        return spaceColor;
    }

    public void setSpaceColor(Color spaceColor) {
        this.spaceColor = spaceColor;
    }

    public Color getTabBorderColorNoSelect() {
        return tabBorderColorNoSelect;
    }

    public void setTabBorderColorNoSelect(Color tabBorderColorNoSelect) {
        this.tabBorderColorNoSelect = tabBorderColorNoSelect;
    }

    public Color getTabBgColorNoSelect() {
        return tabBgColorNoSelect;
    }

    public void setTabBgColorNoSelect(Color tabBgColorNoSelect) {
        this.tabBgColorNoSelect = tabBgColorNoSelect;
    }

    public Color getTabBgColorSelect() {
        return tabBgColorSelect;
    }

    public Color getTabBgColorHover() {
        return tabBgColorHover;
    }

    public void setTabBgColorSelect(Color tabBgColorSelect) {
        this.tabBgColorSelect = tabBgColorSelect;
    }


    public Color getTabBgClrStart() {
        return tabBgClrStart;
    }

    public void setTabBgClrStart(Color tabBgClrStart) {
        this.tabBgClrStart = tabBgClrStart;
    }

    public Color getTabBgClrEnd() {
        return tabBgClrEnd;
    }

    public void setTabBgClrEnd(Color tabBgClrEnd) {
        this.tabBgClrEnd = tabBgClrEnd;
    }

    public Color getClrFocusText() {
        return clrFocusText;
    }

    public void setClrFocusText(Color clrFocusText) {
        this.clrFocusText = clrFocusText;
    }


    public Color getClrNoFocusText() {
        return clrNoFocusText;
    }

    public void setClrNoFocusText(Color clrNoFocusText) {
        this.clrNoFocusText = clrNoFocusText;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    public BufferedImage getImgBall() {
        return imgBall;
    }

    public void setImgBall(BufferedImage imgBall) {
        this.imgBall = imgBall;
    }

    public BufferedImage getImgClose() {
        return imgClose;
    }

    public BufferedImage getImgCloseHover() {
        return imgCloseHover;
    }

    public BufferedImage getImgClosePressed() {
        return imgClosePressed;
    }

    public void setImgClose(BufferedImage imgClose) {
        this.imgClose = imgClose;
    }

    public Integer getTabHeaderHeight() {
        return tabHeaderHeight;
    }

    public Integer getTabHeaderWidth() {
        return tabHeaderWidth;
    }

    public Integer getTabHeaderHorSpacing() {
        return tabHeaderHorSpacing;
    }

    public Integer getTabHeaderInnerHeight() {
        return tabHeaderInnerHeight;
    }

    public Integer getTabHeaderVerSpacing() {
        return tabHeaderVerSpacing;
    }

    public int getMaxTabCount() {
        return this.nMaxTabs;
    }

    /**
     * 自定义最大可显示标签数目
     *
     * @param count
     */
    public void setMaxTabCount(int count) {
        // Takes effect at the next calTabsBounds, which runs on add and remove.
        this.nMaxTabs = count;
    }

    /**
     * 添加按钮的宽度
     *
     * @return
     */
    public int getAddTabBtnWidth() {
        return addTabButtonW;
    }

    public void setAddTabBtnWidth(int width) {
        // Like the max count, the new width only changes tab widths at the next layout.
        this.addTabButtonW = width;
    }

    public int getLRBtnWidth() {
        return this.lrButtonW;
    }

    /**
     * 点击左，右 按钮的宽度
     *
     * @param width
     */
    public void setLRBtnWidth(int width) {
        this.lrButtonW = width;
    }

    /**
     * 判断是否超过了最大时的TAB个数
     *
     * @return
     */
    public boolean isBeyondMaxTabCount() {
        // True exactly when calTabsBounds takes its side-button branch.
        return tabs.size() > nMaxTabs;
    }

    /**
     * 标签TAB类
     */
    public class CustTab {

        /**
         * x stays null until calTabsBounds places the tab; rect and rectClose are reused on every
         * hit test.
         */
        String label;
        Boolean hasClose;
        Integer x;
        Rectangle rect;
        Rectangle rectClose;
        Boolean selected;
        Boolean hover;
        Boolean closeHover;
        Boolean closePressed;

        public CustTab(String label) {
            this.label = label;
            // Tabs have a close button by default; addTab overwrites this with its argument.
            this.hasClose = true;
            this.hover = false;
            this.selected = false;
            this.closeHover = false;
            this.closePressed = false;
            rect = new Rectangle(0, 0, 0, 0);
            rectClose = new Rectangle(0, 0, 0, 0);
        }

        public Boolean getHasClose() {
            return hasClose;
        }

        public void setHasClose(Boolean hasClose) {
            this.hasClose = hasClose;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Integer getX() {
            return x;
        }

        public void setX(Integer x) {
            this.x = x;
        }

        /**
         * 获取标签的矩形区
         *
         * @return
         */
        public Rectangle getBounds() {
            //标签的矩形区域由Model动态计算，而非初始化时给定。
            rect.setBounds(x, tabHeaderVerSpacing, OCustTabPagesModel.this.tabHeaderWidth, tabHeaderInnerHeight);
            return rect;
        }

        public Boolean fireClose(Point pt) {
            // The close area is a fixed 38 pixels at the tab's right end over the inner height,
            // e.g. x 4 and width 308 give a strip from 274 to 311; hasClose is not checked here.
            int closeAreaWidth = 38;
            rectClose.setBounds(x + tabHeaderWidth - closeAreaWidth, tabHeaderVerSpacing, closeAreaWidth, OCustTabPagesModel.this.tabHeaderInnerHeight);
            if (rectClose.contains(pt)) return true;
            else return false;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }


        @Override
        protected void finalize() throws Throwable {
            rect = null;
            rectClose = null;
        }

        public Boolean getCloseHover() {
            return closeHover;
        }

        public void setCloseHover(Boolean closeHover) {
            this.closeHover = closeHover;
        }

        public Boolean getClosePressed() {
            return closePressed;
        }

        public void setClosePressed(Boolean closePressed) {
            this.closePressed = closePressed;
        }

        public Boolean getHover() {
            return hover;
        }

        public void setHover(Boolean hover) {
            this.hover = hover;
        }
    }


}
