/*
 * Shows annotation tags held in an OCatTagPaneModel, with painting left to the installed UI
 * delegate, and lets the user re-categorise or delete them with the mouse. Every model change
 * calls resetScrollBar and then repaints, which keeps the vertical scrollbar in step with how tall
 * the content is. Mouse points are shifted down by the scrollbar value before the model is probed,
 * so hit tests use content coordinates. A click on a tag's category area opens a lazily built
 * popup holding an OItemPane, and the pane's action event writes the chosen category back to the
 * tag remembered in currenttag. Tags whose createtype is "system" ignore clicks and cursor
 * changes.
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
import javax.swing.JScrollBar;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 分类标签显示控件UI
 */
public class OAnnoTagPane extends JPanel implements ChangeListener, AdjustmentListener, 
ActionListener, MouseListener, MouseMotionListener, MouseWheelListener {

	private static final String uiClassID = "OAnnoTagPaneUI";
	
	/** model */
	private OCatTagPaneModel model = new OCatTagPaneModel();
	
	/** 滚动条 */
	OScrollBar scrollbar;

	/* 无码分类选项卡 */
	private OItemPane chgPane;
	/* 分类选择菜单 */
	private OPopupMenu menu;
	/** 当前的标签对象*/
	AnnoTag currenttag;

	private UIAdapterUtil uIAdapterUtil;
	
	public OAnnoTagPane(List<String> permAnnoTypes) {
	    init(permAnnoTypes);
	}

	private void init(List<String> permAnnoTypes) {
		uIAdapterUtil = UIAdapterUtil.getInstance();
	    setLayout(null);
	    
	    // Registering before any tags are added means every later model change re-checks the
	    // scrollbar and repaints.
	    model.addChangeListener(this);
	    model.setToolbarHeight(0);

	    addMouseListener(this);
	    addMouseMotionListener(this);
	    addMouseWheelListener(this);

		setBackground(uIAdapterUtil.getLocalColor("BACKGROUND_CYAN"));
		
	    scrollbar = new OScrollBar(JScrollBar.VERTICAL);
	    // The first overflow scales value 0 against this maximum of 100, so the view starts at the
	    // top.
	    scrollbar.setValues(0, 10, 0, 100);
	    scrollbar.addAdjustmentListener(this);
	    // The scrollbar stays hidden until resetScrollBar finds the content taller than the panel.
	    scrollbar.setVisible(false);
	    add(scrollbar);
	    
	    /* 点击后当前的标签 */
	    currenttag = null;
	    /* 无码分类选项卡 */
	    chgPane = new OItemPane(permAnnoTypes);
	    // Category choices made in this pane come back through actionPerformed.
	    chgPane.addActionListener(this);
	}
	
	// ------------------------------------------------------------------------
	 
	/**
	 * 添加一个分类标签，不验证是否重复
	 * @param category
	 * @param val
	 * @param isAutoScan
	 */
	public boolean addTag(String category, String val, boolean isAutoScan, String createtype) {
		// The model's outcome isn't checked, so this returns true in every case.
		boolean ret = true;

		model.addTag(category, val, isAutoScan, createtype);
		return ret;
	}

	
	/**
	 * 添加一个分类标签，不验证是否重复
	 * @param category
	 * @param val
	 * @param isAutoScan
	 * @param marked
	 */
	public boolean addTag(String category, String val, boolean isAutoScan, String createtype, boolean marked) {
		boolean ret = true;

		model.addTag(category, val, isAutoScan, createtype, marked);
		return ret;
	}

	/**
	 * 获得所有标签
	 * @return
	 */
	public List<AnnoTag> getTags() {
		return model.getTags();
	}

	/**
	 * 批量添加标签
	 * @param tags
	 */
	public void addTags(List<AnnoTag> tags) {
		// The loop stops at the first false from addTag, and with addTag as written every tag is
		// passed to the model.
		for (AnnoTag tag:tags) {
			boolean save = addTag(tag.getCategory(), tag.getVal(), tag.isAutoScan(), tag.getCreatetype(), tag.isMarked());
			if (!save) {
				break;
			}
		}
	}
	/**
	 * 删除所有标签
	 */
	public void removeAllTag() {
		model.removeAllTag();
	}

	// ------------------------------------------------------------------------ UI
	public OAnnoTagPaneUI getUI() {
		return (OAnnoTagPaneUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public OCatTagPaneModel getModel() {
		return model;
	}
	
	public void setUI(OCatTagPaneUI ui) {
		super.setUI(ui);
	}
	
	public JToolTip createToolTip() {
		JToolTip tooltip = LocalResCache.getInstance().getTip();
		return tooltip;
	}

	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// The tooltip appears 22 pixels below the pointer, so it does not cover the tag under it.
		return new Point(mpt.x, mpt.y + 22);
	}
	
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		// Layout is skipped for a zero width or height, because it would give the scrollbar and
		// model negative sizes.
		if (w == 0 || h == 0) {
			return;
		}

		relocateComponents(w, h);
	}

	protected void relocateComponents(int w, int h) {
		int offsety = 1;
		// For example, with h = 200 and corner size 10 the scrollbar is 200 - 1 - 5 - 1 = 193
		// tall. The model width subtracts the scrollbar width even while the scrollbar is hidden.
		scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE - 2, offsety,
				OScrollBarModel.DEFAULT_SIZE, h - offsety - model.getCornerSize() / 2 - 1);
		model.setWidth(w
				- OScrollBarModel.DEFAULT_SIZE
				- 2);
	}
	
	public void stateChanged(ChangeEvent e) {
		resetScrollBar();

		repaint();
	}

	protected void resetScrollBar() {
		int viewHeight = getHeight();
		if (viewHeight <= 0) {
			// 组件不可见时，不能进行滚动条计算
			return;
		}

		int requestHeight = model.getRequestHeight();
		// When the content fits, the paint offset goes back to 0 so no part of it stays scrolled
		// out of view.
		if (requestHeight <= viewHeight) {
			getUI().setScrollPos(0);
			scrollbar.setVisible(false);
		} else {
			int oldMaxVal = scrollbar.getMaximum();
			// This keeps the relative scroll position: a value of 50 with an old maximum of 200
			// and a new requested height of 400 gives 100. The extent is the visible height.
			Double val = (double)scrollbar.getValue() / (double)oldMaxVal * requestHeight;
			scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
			scrollbar.setVisible(true);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		getUI().setScrollPos(e.getValue());
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		
		requestFocusInWindow();

		Point pt = e.getPoint();
		// pos stays in panel coordinates for placing the popup, while pt is shifted into content
		// coordinates for the model probes.
		Point pos = e.getPoint();
		if (scrollbar.isVisible()) {
			pt.translate(0, scrollbar.getValue());
		}

		// 按下分类改变按钮
		AnnoTag tag = model.probeTagCatClick(pt);
		if(tag!= null && tag.getCreatetype().equals("system")){
			return;
		}
		
		// A hit on the category area returns here, so the delete area is only probed when the
		// category area was not hit.
		if (tag != null) {
			showCatPane(pos, tag);
			return;
		}
		
		// 按下删除按钮
		tag = model.probeTagDelClick(pt);
		if(tag!= null && tag.getCreatetype().equals("system")){
			return;
		}
		if (tag != null) {
			model.removeTag(tag);
		}
	}

	protected void showCatPane(Point pt, AnnoTag tag) {
		// The popup is built once and reused, and its size comes from the item pane's recommended
		// size.
		if (menu == null) {
			menu = new OPopupMenu();
			menu.removeAll();
			menu.add(chgPane);
			chgPane.setVisible(true);
			menu.setSize(chgPane.getRecomdSize());
			menu.setPreferredSize(chgPane.getRecomdSize());
		}

		// While the popup is open, further clicks don't replace currenttag.
		if (!menu.isVisible()) {
			currenttag = tag;
			menu.show(this, pt.x, pt.y);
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
		Point pt = e.getPoint();
		if (scrollbar.isVisible()) {
			pt.translate(0, scrollbar.getValue());
		}

		AnnoTag tag = model.probeTagHover(pt);
		
		// The tooltip is updated before the enabled check, so a disabled panel still shows
		// category tooltips.
		if (tag != null) {
			setToolTipText(tag.getCategory());
		} else {
			setToolTipText("");
		}
		
		if (!isEnabled()) {
			return;
		}
		
		// For system tags the method returns before the cursor update and the repaint.
		if(tag!= null && tag.getCreatetype().equals("system")){
			return;
		}
		
		if (tag != null && tag.getDelbtnarea().contains(pt)) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		repaint();
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!scrollbar.isVisible()) {
			return;
		}

		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			// Each wheel unit scrolls 10 pixels, so 3 units move the value by 30.
			int totalScrollAmount = e.getUnitsToScroll() * 10;
			scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// The category is applied to the tag recorded when the popup opened, and the popup is then
		// closed.
		if (e.getSource() instanceof OItemPane) {
			if (currenttag != null){
				model.updateTagCat(currenttag, e.getActionCommand());
			}
			menu.setVisible(false);
		} 
	}
}
