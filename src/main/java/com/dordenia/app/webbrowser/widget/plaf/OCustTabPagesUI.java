/*
 * Paints a horizontal strip of tab pages and turns mouse clicks and moves on it into paging,
 * adding, closing and selecting tabs. update fills the background, draws the header gradient and
 * spacing strip, then the tabs shifted left by the scroll offset scrollx, then the add button and,
 * when the tabs overflow, left and right paging buttons. Mouse handlers shift the event point
 * right by that same offset before asking the model which tab was hit, so drawing and hit testing
 * agree. The model is re-read from the component at several entry points and cached in a field
 * that the other methods share.
 */
package com.dordenia.app.webbrowser.widget.plaf;

import com.dordenia.app.webbrowser.widget.OCustTabPages;
import com.dordenia.app.webbrowser.widget.model.OCustTabPagesModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/** 
 * Page标签页的UI操作
 */
public class OCustTabPagesUI extends BasicPanelUI{
	/**
	 * Kinds of InnerButton; the kind chooses which images the constructor loads and which routine
	 * draw runs.
	 */
	public static enum BUTTONTYPE { CLOSE, PLUS , LEFTPAGE, RIGHTPAGE }
	
	private OCustTabPages               comp;
    private OCustTabPagesModel          model;
    /**
     * Horizontal scroll offset in pixels, moved in steps of tabHeaderWidth + tabHeaderHorSpacing;
     * tabs are painted shifted left by it and mouse points shifted right by it, and update resets
     * it to 0 whenever the tabs fit.
     */
    private Integer                     scrollx;
    private InnerButton		            plusButton;
    private InnerButton                 leftButton;
    private InnerButton                 rightButton;
    /**
     * Total tab width from the model, refreshed by resetButtonStatus for the right button's
     * enabled test.
     */
    private Integer                     nMaxTabWidth;
    /**
     * Header gradient, built from the first header rectangle and colours and then reused on every
     * paint; the plus button also fills its background with it.
     */
    private GradientPaint               gp;
    /**
     * Tab hit by the latest click in procMouseClicked.
     */
    private OCustTabPagesModel.CustTab  tab;
    UIAdapterUtil adapter;

    /**
     * Swing factory hook that gives each component its own UI instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new OCustTabPagesUI(c);
    }

    public OCustTabPagesUI(JComponent component) {
        super();
        // Components that are not OCustTabPages fail here with a ClassCastException.
        comp = (OCustTabPages)component;

        // Must be set before the buttons are built, because InnerButton's constructor loads its
        // images through this adapter.
        adapter = UIAdapterUtil.getInstance();
        
        plusButton = new InnerButton(BUTTONTYPE.PLUS);
        leftButton = new InnerButton(BUTTONTYPE.LEFTPAGE);
        rightButton = new InnerButton(BUTTONTYPE.RIGHTPAGE);
        scrollx = 0;
    }

    /**
     * Painting order matters: header first, then tabs, then buttons, so the buttons cover any tab
     * scrolled under them.
     */
    public void update(Graphics g, JComponent c) {
        model = comp.getModel();
        
        Color clr = g.getColor();
        g.setColor(model.getInitColor());
        g.fillRect(0, 0, comp.getWidth(), comp.getHeight());
        g.setColor(clr);

        Graphics2D g2d = (Graphics2D)g;

        drawTabHeader(g2d);

        // When the tabs fit there is nothing to scroll, so any leftover offset is cleared before
        // the tabs are drawn.
        if(!model.isBeyondMaxTabCount()){
            scrollx = 0;
        }

        // Right edge of the last tab, in unscrolled tab coordinates; the plus button is placed
        // after it.
        int offsetx = drawTabs(g2d);
        drawAddButtons(g2d,offsetx);
    }

    protected void drawTabHeader(Graphics2D g2d)
    {
        // The gradient covers the header minus its bottom spacing strip; e.g. with height 30 and
        // spacing 4 the gradient spans y 0 to 26 and the strip 26 to 30.
        Rectangle r = new Rectangle(0, 0, comp.getWidth(), model.tabHeaderHeight- model.tabHeaderVerSpacing);
        if(gp==null){
            gp = new GradientPaint(r.x, r.y, model.getTabBgClrStart(), r.x, r.y + r.height,  model.getTabBgClrEnd());
        }
        g2d.setPaint(gp);
        g2d.fill(r);

        Rectangle rb = new Rectangle(0, model.tabHeaderHeight- model.tabHeaderVerSpacing, comp.getWidth(),  model.tabHeaderVerSpacing);
        g2d.setColor(model.getSpaceColor());
        g2d.fill(rb);

        // Two border lines mark the top and bottom edges of the spacing strip.
        g2d.setColor(model.getTabBorderColorNoSelect());
        g2d.drawLine(r.x, r.height, r.width, r.height);
        g2d.drawLine(r.x, r.height + model.tabHeaderVerSpacing, r.width, r.height + model.tabHeaderVerSpacing);
    }

    /**
     * 绘制新增标签页按钮
     * @param g2d
     * @param offsetx
     */
    protected void drawAddButtons(Graphics2D g2d,int offsetx)
    {
        // Overflow layout: the left arrow sits at x 0, the plus button is pinned to the right edge
        // and the right arrow sits just left of it; the arrows' enabled states are recomputed on
        // every paint.
        if(model.isBeyondMaxTabCount()){
            plusButton.setBounds(comp.getWidth()- model.addTabButtonW, 0,  model.addTabButtonW,  model.tabHeaderInnerHeight+ model.tabHeaderVerSpacing);
            plusButton.draw(g2d);

            leftButton.setBounds(0,  model.tabHeaderVerSpacing,  model.lrButtonW,  model.tabHeaderInnerHeight + 1);
            leftButton.draw(g2d);
            rightButton.setBounds(comp.getWidth()- model.addTabButtonW- model.lrButtonW,  model.tabHeaderVerSpacing,  model.lrButtonW,  model.tabHeaderInnerHeight + 1);
            rightButton.draw(g2d);

            resetButtonStatus();
        }else{
            // Non-overflow layout: the plus button follows the last tab after one horizontal gap.
            plusButton.setBounds(offsetx+ model.tabHeaderHorSpacing, 0,  model.addTabButtonW,  model.tabHeaderInnerHeight + model.tabHeaderVerSpacing);
            plusButton.draw(g2d);
        }
    }

    /**
     * Tab bounds come from the model in strip coordinates, so the graphics origin is shifted by
     * the scroll offset for the whole loop. The font, colour, antialias hint and translation are
     * all restored afterwards so that the buttons drawn next are unshifted.
     */
    protected Integer drawTabs(Graphics2D g2d){
        Iterator<OCustTabPagesModel.CustTab> iter = model.iterTabs();
        int offsetx = 0;

        // 滚动标签页，需要translate处理
        if(model.isBeyondMaxTabCount()){
            // The extra lrButtonW makes the first tab start right of the left arrow.
            g2d.translate(-scrollx + model.lrButtonW,  0);
        }else{
            g2d.translate(-scrollx, 0);
        }
        
        Color clr = g2d.getColor();
        Font ft = g2d.getFont();
        g2d.setFont(model.getTextFont());
        Object rendhint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

        while(iter.hasNext()){
            OCustTabPagesModel.CustTab tabItem = iter.next();
            Rectangle r = tabItem.getBounds();
            if(tabItem.getSelected()){
                g2d.setColor(model.getTabBgColorSelect());
                // The selected tab is filled one pixel taller to paint over the header's bottom
                // line, and only its top, left and right edges are outlined, so it looks joined to
                // the content below.
                g2d.fillRect(r.x, r.y, r.width, r.height+1);
                g2d.setColor(model.getTabBorderColorNoSelect());
                g2d.drawLine(r.x, r.y, r.width + r.x, r.y);
                g2d.drawLine(r.x, r.y, r.x, r.height + r.y);
                g2d.drawLine(r.x + r.width, r.y, r.x + r.width, r.height + r.y);
            }else{
                if(tabItem.getHover()){
                    g2d.setColor(model.getTabBgColorHover());
                }else{
                    g2d.setColor(model.getTabBgColorNoSelect());
                }
                g2d.fill(r);
                g2d.setColor(model.getTabBorderColorNoSelect());
                g2d.drawRect(r.x, r.y, r.width, r.height);
            }

            //绘制imgicon标签页左边的图标
            int offset = drawIcon(g2d, tabItem);

            if(tabItem.getLabel()!=null){
                drawText(g2d, tabItem,offset, model);
            }

            drawClose(g2d, tabItem, model);

            // Returns 0 when there are no tabs.
            offsetx = r.x + r.width;
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,rendhint);
        g2d.setFont(ft);
        g2d.setColor(clr);
        if(model.isBeyondMaxTabCount()){
            g2d.translate(scrollx - model.lrButtonW,  0);
        }else{
            g2d.translate(scrollx, 0);
        }

        return offsetx;
    }

    /**
     * No close icon is drawn while only one tab remains. Otherwise the icon, or its hover variant,
     * is right-aligned 12 pixels inside the tab and centred vertically.
     */
    private void drawClose(Graphics2D g2d, OCustTabPagesModel.CustTab tab, OCustTabPagesModel model) {
    	//只剩一个标签页的时候不能关闭
    	if(model.getTabCount()==1){
    		return;
    	}
        int offset = 12;
        Rectangle r = tab.getBounds();
        if(model.getImgClose()!=null){
            BufferedImage img = null;
            if(tab.getCloseHover()){
                img = model.getImgCloseHover();
            }else{
                img = model.getImgClose();
            }
            g2d.drawImage(img, r.x + r.width - offset - img.getWidth(), r.y + (r.height - img.getHeight()) / 2, comp);
        }
    }

    /**
     * Returns the x offset inside the tab where text may start: 12, plus the ball image width when
     * one exists, e.g. 12 + 16 = 28.
     */
    private int drawIcon(Graphics2D g2d, OCustTabPagesModel.CustTab tab) {
        int ret = 12;
        Rectangle r = tab.getBounds();
        //绘制小球图标
        if(model.getImgBall()!=null){
            g2d.drawImage(model.getImgBall(), r.x + ret, r.y + (r.height - model.getImgBall().getHeight()) / 2, comp);
            ret += model.getImgBall().getWidth();
        }
        return ret;
    }

    /**
     * Text starts 8 pixels after the icon offset. The space reserved on the right is 12, plus 24
     * when more than one tab exists, matching when drawClose shows an icon.
     */
    private void drawText(Graphics2D g2d, OCustTabPagesModel.CustTab tab, int offset, OCustTabPagesModel model) {
        FontMetrics fmt = g2d.getFontMetrics();

        
        offset += 8;

        String label = tab.getLabel();
        int width = fmt.stringWidth(label);

        Rectangle r = tab.getBounds();
        int removed = 12; 

        if(model.getTabCount() > 1) {
            removed += 24; 
        }

        // Truncation starts from the width of "..." and adds characters until the sum exceeds the
        // space; e.g. a tab 150 wide with offset 36 and 36 reserved leaves 78 pixels, and only the
        // characters that fit beside "..." within those 78 are kept.
        if(width > r.width - removed - offset) {

            width = fmt.stringWidth("...");
            int len = 0;
            for(int i = 0; i < label.length(); i++){              
                width += fmt.charWidth(label.charAt(i));
                
                if(width > r.width - removed - offset){
                    break;
                }else{
                	len++;
                }
            }
            
            label = label.substring(0,len) + "...";
        }

        //标签页选中与否字体颜色变更
        if(tab.getSelected()) {
            g2d.setColor(model.getClrFocusText());
        } else {
            g2d.setColor(model.getClrNoFocusText());
        }
        
        // Baseline is approximated as the vertical centre plus a quarter of the font height.
        OriPainter.drawString(g2d, label, r.x + offset, r.y + r.height / 2 + fmt.getHeight() * 0.25f);
    }

    /**
     * Handles, in order: paging arrows, the plus button, then a tab's close icon or body. The
     * paging branch reads the model cached by an earlier update or handler.
     */
    public void procMouseClicked(MouseEvent e)
    {
        //向左向右进行翻页的操作
        Boolean fireNavi = false;
        Boolean paging = comp.getModel().isBeyondMaxTabCount();
        if(paging && leftButton.procMouseClick(e)){
            // Each arrow click moves the strip by one tab step, and a paging click consumes the
            // event.
            scrollx-= model.tabHeaderWidth + model.tabHeaderHorSpacing;
            fireNavi=true;
        }
        if(paging && rightButton.procMouseClick(e)){
            scrollx+= model.tabHeaderWidth + model.tabHeaderHorSpacing;
            fireNavi=true;
        }
        if(fireNavi){
            resetButtonStatus();
            comp.repaint();
            return;
        }
        
        if(plusButton.procMouseClick(e)){
        	comp.fireAddAction();
            return;
        }

        model = comp.getModel();

        // With a single tab nothing can be closed or reselected, and listeners are not notified.
        if(model.getTabCount() <= 1) return;

        Point pt = e.getPoint();

        // Points over the right arrow and plus button are ignored; the rest are moved into tab
        // coordinates, removing the left arrow's width when paging.
        if(model.isBeyondMaxTabCount()){
            if(pt.x > comp.getWidth() - model.addTabButtonW - model.lrButtonW) return;

            pt.translate(scrollx - model.lrButtonW,  0);
        }else{
            if(pt.x > comp.getWidth() - model.addTabButtonW) return;

            pt.translate(scrollx, 0);
        }
        
        tab = model.locateTabByPoint(pt);

        if(tab == null) return;
        
        if(tab.fireClose(pt)){
        	comp.removeTab(tab);

            // After a close while scrolled, the strip steps back one tab so the freed slot on the
            // right gets filled.
            if(model.isBeyondMaxTabCount() && scrollx > 0){
                scrollx-= model.tabHeaderWidth + model.tabHeaderHorSpacing;
            }

            comp.repaint();
        }else{
            model.selectTab(tab);
            
            //1、如果选中标签页在显示区的最右侧，就往右边滚动一页
            //2、如果选中标签页在显示区的最左侧，就往左边滚动一页
            if(tab.getX() - scrollx  + 2 * model.tabHeaderWidth + model.tabHeaderHorSpacing + model.lrButtonW > comp.getWidth() && 
            		tab.getX() + model.tabHeaderWidth < model.calcMaxTabWidth()) {
                scrollx+= model.tabHeaderWidth + model.tabHeaderHorSpacing;
            } else if((tab.getX() - scrollx == model.tabHeaderHorSpacing && tab.getX() > model.tabHeaderHorSpacing)){
                scrollx-= model.tabHeaderWidth + model.tabHeaderHorSpacing;
            } else {
                scrollToView(tab.getX());
            }
            comp.repaint();
        }
        
        //未点中加号按钮时，手动通知属性变更监听器
        if(!plusButton.procMouseClick(e)){
            PropertyChangeListener[] listeners = comp.getChangeSupport().getPropertyChangeListeners();
           
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].propertyChange(new PropertyChangeEvent(this,"dd",1,1));
            }
            
        }
    }

    /**
     * Scrolls so that the tab the model reports as last added comes into view.
     */
    public void showLastAddTab()
    {
        model = comp.getModel();
        int pos = model.getLastAddTabPos();
        scrollToView(pos);
    }

    /**
     * Only scrolls right, one tab step at a time, until the tab's right edge fits in the width
     * left after the plus button, arrow and gap. A zero width means the component is not laid out
     * yet. Example: width 600, plus 40, arrow 20, gap 4 gives 536; for pos 620, tab width 120 and
     * scroll 0 the edge goes 760, 636, 512, stopping at scroll 248.
     */
    protected void scrollToView(int pos){
        int vwidth = comp.getWidth();
        if(vwidth <= 0) return;
        if(!model.isBeyondMaxTabCount()) return;

        if(model.isBeyondMaxTabCount()){
            vwidth -= model.addTabButtonW + model.lrButtonW + model.tabHeaderHorSpacing;
        }

        int nvwidth = pos + model.tabHeaderWidth - scrollx + model.lrButtonW;
        while(nvwidth > vwidth){
            scrollx+= model.tabHeaderWidth + model.tabHeaderHorSpacing;
            nvwidth = pos + model.tabHeaderWidth - scrollx + model.lrButtonW;
        }

        resetButtonStatus();
    }

    /**
     * The left arrow is enabled only while scrolled; the right arrow is disabled once the visible
     * right edge plus the offset reaches the total tab width.
     */
    private void resetButtonStatus()
    {
        nMaxTabWidth = model.calcMaxTabWidth();

        if(scrollx <= 0){
            leftButton.setEnabled(false);
        }else{
            leftButton.setEnabled(true);
        }

        if(comp.getWidth()+ scrollx- model.addTabButtonW - model.tabHeaderHorSpacing >= nMaxTabWidth){
            rightButton.setEnabled(false);
        }else{
            rightButton.setEnabled(true);
        }
    }
    
    /**
     * A null tab is ignored.
     */
    public void scrollToShowTab(OCustTabPagesModel.CustTab tab)
    {
        if(tab == null) return;
        int x = tab.getX();
        scrollToView(x);
        comp.repaint();
    }
    
    /**
     * Shows the hand cursor over any hot area, and otherwise clears the tooltip and restores the
     * default cursor.
     */
    public void procMouseMoved(MouseEvent e){
        if(plusButton==null){
            return;
        }
        Boolean flag = isInHotArea(e, 0);
        if(flag){
            comp.setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }else{
            comp.setToolTipText("");
            comp.setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Uses procMouseClick as a hit test, which also sets hover flags as it goes. Returns true over
     * the plus button, an enabled arrow or a tab's close icon; over a tab body it sets that tab's
     * hover (when type is 0) but returns false. The tab-area bounds use the fixed values 80, 60
     * and 20.
     */
    private Boolean isInHotArea(MouseEvent e,int type)
    {
		rightButton.setHover(false);
        leftButton.setHover(false);
        Boolean flag =plusButton.procMouseClick(e);
        comp.repaint();
        if(flag){
            plusButton.setHover(true);
            comp.repaint(plusButton.rect);
            comp.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_NewTab"));
            return flag;
        }
        if(model.isBeyondMaxTabCount()){
            flag = leftButton.procMouseClick(e);
            comp.repaint(leftButton.rect);
            if(flag){
                return flag;
            }
            flag = rightButton.procMouseClick(e);
            comp.repaint(rightButton.rect);
            if(flag){
                return flag;
            }
        }
        model = comp.getModel();

        if(model.getTabCount() <= 1)
            return false;

        Point pt = e.getPoint();

        if(model.isBeyondMaxTabCount()){
            if(pt.x > comp.getWidth() - 80) return false;

            pt.translate(scrollx - 20, 0);
        }else{
            if(pt.x > comp.getWidth() - 60) return false;

            pt.translate(scrollx, 0);
        }
        
        OCustTabPagesModel.CustTab tabItem = model.locateTabByPoint(pt);
        if(tabItem!=null){
            if(tabItem.fireClose(pt)){
                tabItem.setCloseHover(true);
                comp.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_CloseTab"));
                comp.repaint();
                return true;
            }
            if(type==0){
                tabItem.setHover(true);
            }
        }
        comp.repaint();
        return false;
    }

    /**
     * Self-drawn button holding its bounds, state flags and images; drawing reads the outer model,
     * gradient and component.
     */
    class InnerButton
    {
        //按钮的类别
        BUTTONTYPE type;
    	
        int x;
       
        int y;

        int w;

        int h;

        Boolean hover;
        
        Boolean pressed;
        
        Rectangle rect;
        
        Boolean enabled;
        
        BufferedImage img;
        
        BufferedImage imghover;

        BufferedImage imgpressed;

        BufferedImage imgd;
        
        /**
         * The stored height is one less so the drawn outline, which spans h + 1 pixels, stays
         * inside; rect keeps the full height for hit testing.
         */
        public void setBounds(int x,int y,int w,int h)
        {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h - 1;
            rect.setRect(x,y,w,h);
        }
        
        /**
         * The images are cast to BufferedImage; only the arrow kinds load a disabled image.
         */
        public InnerButton(BUTTONTYPE type)
        {
            this.type = type;
            this.hover = false;
            this.pressed = false;
            this.rect = new Rectangle(0,0,0,0);
            this.enabled = true;
            
            if(type.equals(BUTTONTYPE.LEFTPAGE)){
                img = (BufferedImage) adapter.getLocalImage("/webbrowser/content/arrow/left.png");
                imghover = (BufferedImage) adapter.getLocalImage("/webbrowser/content/arrow/left_hover.png");
                imgd = (BufferedImage) adapter.getLocalImage("/webbrowser/content/arrow/left_disabled.png");
            }else if(type.equals(BUTTONTYPE.RIGHTPAGE)){
                img = (BufferedImage) adapter.getLocalImage("/webbrowser/content/arrow/right.png");
                imghover = (BufferedImage) adapter.getLocalImage("/webbrowser/content/arrow/right_hover.png");
                imgd = (BufferedImage) adapter.getLocalImage("/webbrowser/content/arrow/right_disabled.png");
            }else if(type.equals(BUTTONTYPE.PLUS)){
                img = (BufferedImage) adapter.getLocalImage("/webbrowser/content/tabplus.png");
                imghover = (BufferedImage) adapter.getLocalImage("/webbrowser/content/tabplus_hover.png");
            }else if(type.equals(BUTTONTYPE.CLOSE)){
                img = (BufferedImage) adapter.getLocalImage("/webbrowser/content/tabclose.png");
                imghover = (BufferedImage) adapter.getLocalImage("/webbrowser/content/tabclose_hover.png");
            }
        }
        
        /**
         * Both arrow kinds share drawLeftButton; the arrow's direction comes from the images
         * loaded for each kind.
         */
        public void draw(Graphics2D g2d){
        	
            if(type.equals(BUTTONTYPE.CLOSE)){
                drawCloseButton(g2d);
            }else if(type.equals(BUTTONTYPE.PLUS)){
                drawPlusButton(g2d);
            }else if(type.equals(BUTTONTYPE.LEFTPAGE)){
                drawLeftButton(g2d);
            }else if(type.equals(BUTTONTYPE.RIGHTPAGE)){
                drawLeftButton(g2d);
            }
        }
        
        /**
         * The hover image is centred using the normal image's size. The disabled image replaces
         * both other images when the button is off, and the outline colour follows the hover flag.
         */
        private void drawLeftButton(Graphics2D g2d){
            g2d.translate(x,y);
            Color clr = g2d.getColor();
            g2d.setColor(model.getTabBgColorNoSelect());
            g2d.fillRect(0,0,w,h);            
            if(enabled){
                if(hover){
                    g2d.drawImage(imghover, w/2 - img.getWidth()/2,  h/2 - img.getHeight()/2, comp);	
                }else{
                    g2d.drawImage(img, w/2 - img.getWidth()/2,  h/2 - img.getHeight()/2, comp);	
                }                
            }else{
                g2d.drawImage(imgd, w/2 - imgd.getWidth()/2,  h/2 - imgd.getHeight()/2, comp);	
            }
            if(hover){
                g2d.setColor(model.getTabBgColorSelect());
            }else{
                g2d.setColor(model.getTabBorderColorNoSelect());
            }
            g2d.drawRect(0,0,w,h);
            g2d.setColor(clr);
            g2d.translate(-x,-y);
        }
        
        /**
         * setPaint replaces the colour set just before, so the background is the header gradient;
         * the image is shifted 8 left and 3 down, and a bottom border is drawn at h + 1.
         */
        private void drawPlusButton(Graphics2D g2d)
        {
            g2d.translate(x,y);
            Color clr = g2d.getColor();
            g2d.setColor(model.getTabBgColorNoSelect());
            g2d.setPaint(gp);
            g2d.fillRect(0,0,w,h+2);

            if(hover){
                g2d.drawImage(imghover, w/2 - img.getWidth()/2-8,  h/2 - img.getHeight()/2+3, comp);
            }else{
                g2d.drawImage(img, w/2 - img.getWidth()/2-8,  h/2 - img.getHeight()/2+3, comp);
            }
            g2d.setColor(model.getTabBorderColorNoSelect());
            g2d.drawLine(0,h+1,w,h+1);
            g2d.setColor(clr);
            g2d.translate(-x,-y);
        }
        
        /**
         * Draws a red diagonal from corner to corner of the button's bounds.
         */
        private void drawCloseButton(Graphics2D g2d)
        {
            g2d.translate(x,y);
            Color clr = g2d.getColor();
            g2d.setColor(Color.RED);
            g2d.drawLine(0, 0, w, h);              
            g2d.setColor(clr);
            g2d.translate(-x,-y);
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
		
        public Boolean procMouseMove(MouseEvent e){
            return true;
        }
        
        /**
         * A disabled button reports no hit and leaves its hover flag unchanged; an enabled one
         * sets hover to whether the point is inside rect.
         */
        public Boolean procMouseClick(MouseEvent e){
            if(!enabled){
                return false;
            }
            if(rect.contains(e.getPoint())){
                setHover(true);
                return true;
            }else{
                setHover(false);
                return false;
            }
        }

        public Boolean getEnabled() {
            return enabled;
        }

        /**
         * The argument is stored unchanged as the enabled flag, so passing true enables the
         * button.
         */
        public void setEnabled(Boolean disabled) {
            this.enabled = disabled;
        }
    }    
}
