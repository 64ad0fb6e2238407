/*
 * Shows annotation tags from an OCatTagPaneModel in a panel with a vertical scrollbar and a popup
 * for changing a tag's category. Any model change runs stateChanged, which resizes the scrollbar
 * and repaints; scrollbar moves pass the scroll position to the UI delegate. Mouse handlers shift
 * the event point by the scrollbar value into content coordinates before asking the model for a
 * category, delete or hover area. Clicking a category area opens a popup that holds an OItemPane;
 * that pane's action event writes the chosen category to the tag kept in currenttag and hides the
 * popup. Tags with create type "system" cannot be edited or deleted by click.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OCatTagPaneModel;
import com.dordenia.app.explorer.widget.basic.plaf.OAnnoTagPaneUI;
import com.dordenia.app.explorer.widget.basic.plaf.OCatTagPaneUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 大类区
 * 
 *
 */
public class OAnnoTagPane extends JPanel implements ChangeListener,AdjustmentListener, ActionListener,MouseListener,MouseMotionListener,MouseWheelListener{
	
	/**
	 * Returned by getUIClassID as the key the look and feel uses to find this component's UI
	 * delegate.
	 */
	private static final String uiClassID = "OAnnoTagPaneUI";
	
	/**
	 * 绘制数据
	 */
	private OCatTagPaneModel model = new OCatTagPaneModel();
	/**
	 * 滑动条
	 */
	OScrollBar scrollbar;
	/**
	 * 选择扩展面板
	 */
	private OItemPane chgPane;
	/**
	 * 上下文菜单
	 */
	private OPopupMenu menu;
	/**
	 * 当前导向标签
	 */
	AnnoTag currenttag;
	/**
	 * 工具类
	 */
	private UIAdapterUtil uIAdapterUtil;
	
	
	public OAnnoTagPane(List<String> permAnnoTypes) {
		init(permAnnoTypes);
	}
	
	/**
	 * Wires this panel as listener of the model, its own mouse events, the scrollbar and the item
	 * pane; the scrollbar starts hidden until resetScrollBar finds content taller than the view.
	 */
	private void init(List<String> permAnnoTypes){
		uIAdapterUtil = UIAdapterUtil.getInstance();
		this.setLayout(null);
		model.addChangeListener(this);
		model.setToolbarHeight(0);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
		this.setBackground(uIAdapterUtil.getLocalColor("BACKGROUND_CYAN"));
		scrollbar = new OScrollBar(Adjustable.VERTICAL);
		// Placeholder range; resetScrollBar replaces it with the real content height and view
		// extent once scrolling is needed.
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		scrollbar.setVisible(false);
		this.add(scrollbar);
		currenttag = null;
		chgPane = new OItemPane(permAnnoTypes);
		chgPane.addActionListener(this);
	}
	
	/**
	 * Returns true in every case, whatever the model does with the tag.
	 */
	public boolean addTag(String category,String val,boolean isAutoScan,String createtype){
		boolean ret = true;
		model.addTag(category, val,isAutoScan,createtype);
		return ret;
	}
	
	public boolean addTag(String category,String val,boolean isAutoScan,String createtype,boolean marked){
		boolean ret = true;
		model.addTag(category, val,isAutoScan,createtype,marked);
		return ret;
	}
	
	
	/**
	 * 获取标签列表
	 * @return 标签列表
	 */
	public List<AnnoTag> getTags(){
		return model.getTags();
	}
	
	/**
	 * 添加标签列表
	 * @param tags 标签列表
	 */
	public void addTags(List<AnnoTag> tags){
		// Each tag is added with its marked flag through the five-argument addTag; the loop stops
		// at the first false result.
		for(AnnoTag tag:tags){
			boolean save = addTag(tag.getCategory(), tag.getVal(),tag.isAutoScan(),tag.getCreatetype(),tag.isMarked());
			if(!save){
				break;
			}
		}
	}
	
	/**
	 * 移除所有可用标签
	 */
	public void removeAllTag(){
		this.model.removeAllTag();
	}
	
	
	
	/**
	 * The cast needs the installed delegate to be an OAnnoTagPaneUI, because resetScrollBar and
	 * adjustmentValueChanged call setScrollPos on it.
	 */
	@Override
	public OAnnoTagPaneUI getUI() {
		return (OAnnoTagPaneUI)ui;
	}
	
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	
	public OCatTagPaneModel getModel() {
		return model;
	}
	
	public void setUI(OCatTagPaneUI ui)
    {
        super.setUI(ui);
    }
	
	public JToolTip createToolTip()
    {
        return LocalResCache.getInstance().getTip();
    }
	
	/**
	 * Puts the tooltip 22 pixels below the cursor, so a mouse at (40,10) gives (40,32).
	 */
	public Point getToolTipLocation(MouseEvent e)
    {
        Point mpt = e.getPoint();
        return new Point(mpt.x, mpt.y + 22);
    }
	
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Zero width or height skips the relayout, leaving the scrollbar bounds and model width
		// unchanged.
		if((w != 0 && h != 0)){
			relocateComponents(w,h);
		}
	}
	
	/**
	 * 重新布局组件
	 * @param w 宽度
	 * @param h 高度
	 */
	protected void relocateComponents(int w,int h){
		int offsety = 1;
		// The scrollbar sits 2 pixels in from the right edge, from y=1 down to a margin of half
		// the corner size plus 1; with h=200 and corner size 10 its height is 200-1-5-1=193. The
		// model width excludes that strip so tags stay left of it.
		scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE - 2, offsety, OScrollBarModel.DEFAULT_SIZE, h - offsety - model.getCornerSize() / 2 - 1);
		model.setWidth(w - OScrollBarModel.DEFAULT_SIZE - 2);
	}
	
	public void stateChanged(ChangeEvent e) {
		resetScrollBar();
		repaint();
	}
	
	/**
     * 重新设定滚动条
     */
    protected void resetScrollBar()
    {
    	int viewHeight = getHeight();
        // Before the panel has a height there is nothing to compare the content with, so the
        // scrollbar is left as it is.
        if (viewHeight <= 0)
        {
            return;
        }
        int requestHeight = model.getRequestHeight();
        if (requestHeight <= viewHeight)
        {
            // Content fits: the UI scroll offset goes back to 0 so no tags stay hidden above the
            // top, and the scrollbar is hidden.
            getUI().setScrollPos(0);
            scrollbar.setVisible(false);
        } else
        {
        	int oldMaxVal = scrollbar.getMaximum();
			// Keeps the same relative position as the content height changes: value 50 of maximum
			// 100 with requestHeight 400 gives 200. The extent becomes the view height and the
			// maximum the content height, so values are pixel offsets.
			Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
			scrollbar.setValues(val.intValue(),viewHeight,0,requestHeight);
            scrollbar.setVisible(true);
        }
    }

	/**
	 * The value is a pixel offset into the content, since resetScrollBar sets the maximum to the
	 * model's request height.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		getUI().setScrollPos(e.getValue());
		repaint();
	}
	
	public void mouseClicked(MouseEvent e) {
		if(!isEnabled()){
			return;
		}
		requestFocusInWindow();
		Point pt = e.getPoint();
		// pt is shifted into content coordinates for hit tests, while pos keeps the panel point
		// where the popup opens.
		Point pos = e.getPoint();
		if(scrollbar.isVisible()){
			pt.translate(0, scrollbar.getValue());
		}
		// The category area is probed first; a hit on a non-system tag opens the editor and
		// returns, so the delete probe runs only when no category area was hit.
		AnnoTag tag = model.probeTagCatClick(pt);
		if(tag != null && tag.getCreatetype().equals("system")){
			return;
		}
		if(tag != null){//目录编辑
			showCatPane(pos,tag);
			return;
		}
		tag = model.probeTagDelClick(pt);
		if(tag != null && tag.getCreatetype().equals("system")){
			return;
		}
		if(tag != null){
			model.removeTag(tag);
		}
	}
	
	/**
	 * 显示目录编辑面板
	 * @param pt 坐标点
	 */
	protected void showCatPane(Point pt,AnnoTag tag){
		// The popup is built once and reused, holding the single chgPane sized to its recommended
		// size. Its show override, when getPWindow gives a window, hides it, gives it a fully
		// transparent background and shows it again.
		if(menu == null){
			menu = new OPopupMenu(){
				@Override
				public void show(Component invoker, int x, int y) {
			        super.show(invoker, x, y);
			        JWindow window = getPWindow();
			        if (window != null)
			        {	
			        	window.setVisible(false);
			            window.setBackground(new java.awt.Color(0, 0, 0, 0));
			            window.setVisible(true);
			        }
			    }
			};
			menu.removeAll();
			menu.add(chgPane);
			chgPane.setVisible(true);
			menu.setSize(chgPane.getRecomdSize());
			menu.setPreferredSize(chgPane.getRecomdSize());
		}
		// While the popup is open, further clicks neither reopen it nor change currenttag, so the
		// pending edit stays on the tag first clicked.
		if(!menu.isVisible()){
			currenttag = tag;
			menu.show(this,pt.x,pt.y);
		}
	}

	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}

	public void mouseDragged(MouseEvent e) {
		
	}
	
	public void mouseMoved(MouseEvent e) {
		// The tooltip is set before the enabled check, so hover text appears on a disabled panel
		// too; no tag under the mouse sets it to "".
		Point pt = e.getPoint();
		if(scrollbar.isVisible()){
			pt.translate(0, scrollbar.getValue());
		}
		AnnoTag tag = model.probeTagHover(pt);
		if(tag != null){//标签提示
			this.setToolTipText(tag.getCategory());
		}else{
			this.setToolTipText("");
		}
		if(!isEnabled()){
			return;
		}
		if(tag != null && tag.getCreatetype().equals("system")){
			return;
		}
		// pt is in content coordinates here, matching the delete button area; only non-system tags
		// reach this test and get the hand cursor.
		if(tag != null && tag.getDelbtnarea().contains(pt)){
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		this.repaint();
	}
	
	
	public void mouseWheelMoved(MouseWheelEvent e) {
		if(!scrollbar.isVisible()){
			return;
		}
		// Only unit scrolls move the bar, 10 pixels per unit: 3 units down adds 30 to the value.
		// Block scrolls are ignored.
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)        {
            int totalScrollAmount = e.getUnitsToScroll() * 10;
            scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
        }
	}

	public void actionPerformed(ActionEvent e) {
		// Only OItemPane events are handled; the action command is the chosen category, applied to
		// the tag that opened the popup.
		if(e.getSource() instanceof OItemPane)
		{
			if(currenttag != null){
				model.updateTagCat(currenttag, e.getActionCommand());
			}
			menu.setVisible(false);
		}
	}
	

}
