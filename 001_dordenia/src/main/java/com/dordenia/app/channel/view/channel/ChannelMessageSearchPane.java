/*
 * Shows search results as a header strip with a summary line and a return button above a scroll
 * pane that holds a ChannelMessageListPanel. refreshData sends the stored query through
 * ChannelProcessor and hands the result to initChnlMsgs, which passes the search key and type to
 * the list before the messages so that new panes receive them. Scrolling maps the scroll value to
 * a message date through the list and moves a date tip beside the scroll bar. Check events from
 * the list's panes pass through this page to its own listeners, and the return button removes the
 * page from the desktop.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.controller.ChnlPageInterface;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.ChannelCheckUpdateEvent;
import com.dordenia.app.channel.event.ChannelCheckUpdateListener;
import com.dordenia.app.channel.event.HomePageType;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.GraphicsHandler;
import com.dordenia.app.channel.view.section.ChannelListDateTipAdapter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 通道消息搜索分页
 */
public class ChannelMessageSearchPane extends JPanel implements ChnlPageInterface, ActionListener, AdjustmentListener,
		ChannelCheckUpdateListener {

	private UIAdapterUtil adapterUtil;
	private int space;
	// 搜索类型
	private ChannelMessageSearchPane.SearchType searchType;
	// 搜索关键字
	private String searchKey;
	/**
	 * Result count shown in the header, taken from the size of the last list passed to
	 * initChnlMsgs.
	 */
	private Integer msgNum;

	private OButtonEx returnBtn;

	/**
	 * Height of the top strip that holds the summary text and the return button; the scroll pane
	 * starts below it.
	 */
	private int searchResultAreaHeight;

	private ChannelMessageListPanel msgListPane;
	private JScrollPane scrollPane;
	private OScrollBar scrollBar;
	/**
	 * refreshData passes this unchanged to ChannelProcessor.queryMessageBySql under the
	 * MSGQUERYSQL key.
	 */
	private String querySql;
	/**
	 * Created on the first scroll position that maps to a date, then reused.
	 */
	private ChannelListDateTipAdapter adapter;
	private List<ChannelCheckUpdateListener> checkListeners;

	/**
	 * 搜索类型定义
	 */
	public enum SearchType {
		// 搜索类型 显示内容，数据库字段
		STYPE_TITLE(UIAdapterUtil.getInstance().getLocalString("Channel_Subject"), "subject"),
		STYPE_RECEIVER(UIAdapterUtil.getInstance().getLocalString("Channel_ToAddr"), "toAddr"),
		STYPE_SENDER(UIAdapterUtil.getInstance().getLocalString("Channel_FromAddr"), "fromAddr"),
		STYPE_BODY(UIAdapterUtil.getInstance().getLocalString("Channel_Body"), "body"),
		STYPE_ATTACH_NAME(UIAdapterUtil.getInstance().getLocalString("Channel_AttfileName"), "attachments");

		private String typeName;
		private String dbName;

		SearchType(String typeName, String dbName) {
			this.typeName = typeName;
			this.dbName = dbName;
		}

		/**
		 * Matches on the localized display name, not the database field, and returns null when no
		 * type has that name.
		 */
		public static SearchType getTypeByName(String typeName) {
			for (SearchType type : SearchType.values()) {
				if (type.getTypeName().equals(typeName)) {
					return type;
				}
			}
			return null;
		}

		public String getTypeName() {
			return typeName;
		}

		public String getDbName() {
			return dbName;
		}
	}

	public ChannelMessageSearchPane() {
		// loadRes must run first, because addComp and layoutComp read adapterUtil, space and
		// searchResultAreaHeight.
		loadRes();
		setOpaque(false);
		setLayout(null);
		addComp();
		// Runs while the panel still has zero size, so layoutComp falls back to a size derived
		// from the screen.
		layoutComp();
		searchType = SearchType.STYPE_TITLE;
		searchKey = "";
		msgNum = 0;
		querySql = "";
	}

	private void addComp() {
		returnBtn = new OButtonEx(UIAdapterUtil.getInstance().getLocalString("Channel_MsgBlock_Return"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		returnBtn.setFocusable(false);
		returnBtn.setActionCommand("RETURN");
		returnBtn.addActionListener(this);
		add(returnBtn);

		msgListPane = new ChannelMessageListPanel();
		msgListPane.addChannelCheckUpdateListener(this);

		scrollPane = new JScrollPane(msgListPane);
		// 滚动条
		scrollBar = new OScrollBar(OScrollBar.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(35);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The adjustment listener registered on this bar drives the date tip in
		// adjustmentValueChanged.
		scrollPane.setVerticalScrollBar(scrollBar);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setEnabled(true);
		scrollPane.setWheelScrollingEnabled(true);
		add(scrollPane);
	}

	/**
	 * 布屏
	 */
	private void layoutComp() {
		if (getWidth() == 0 || getHeight() == 0) {
			// Fallback size is the screen minus the contact list width, and minus the title bar,
			// top work pane and taskbar heights.
			int listWidth = adapterUtil.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH");
			int desktopWidth = adapterUtil.screenWidth - listWidth;
			int desktopHeight = adapterUtil.screenHeight
					- adapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT")
					- adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")
					- adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");
			Dimension desttopSize = new Dimension(desktopWidth, desktopHeight);
			setSize(desttopSize);
			setPreferredSize(desttopSize);
		}
		int w = getWidth();
		int rightMargin = adapterUtil.getLocalBaseSize("CHANNEL_CONTACT_INFO_BTN_RIGHT_MARGIN");
		// The button sits 2*space above the header bottom, right-aligned inside the margin; for a
		// 60-high header, space 5 and a 30-high button, y is 20.
		int offsety = searchResultAreaHeight - space * 2 - returnBtn.getDefaultSize().height;
		int offsetx = w - rightMargin - returnBtn.getDefaultSize().width;
		int width = returnBtn.getDefaultSize().width;
		int height = returnBtn.getDefaultSize().height;
		returnBtn.setBounds(offsetx, offsety, width, height);
		scrollPane.setBounds(0, searchResultAreaHeight, getWidth(), getHeight() - searchResultAreaHeight);
	}

	@Override
	public void initChnlMsgs(List<ChannelMessage> msgs) {
		// A null list counts as zero results and leaves the list untouched.
		msgNum = msgs == null ? 0 : msgs.size();
		if (msgs != null && !msgs.isEmpty()) {
			// Key and type go to the list first because the list reads them when it creates each
			// new pane; the messages are appended to its existing cache.
			msgListPane.setSearchKey(searchKey);
			msgListPane.setSearchType(searchType);
			msgListPane.initChnlMsgs(msgs);
		}
		repaint();
	}

	@Override
	public void clearPage() {
		msgNum = 0;
		msgListPane.clearPage();
		scrollBar.setValue(0);
		repaint();
	}

	/**
	 * 
	 * 刷新显示数据
	 */

	public void refreshData() {
		JSONObject query;
		List<ChannelMessage> filterMsgs = null;
		try {
			query = new JSONObject();
			query.put("MSGQUERYSQL", querySql);
			// On any exception filterMsgs stays null, so the header then reports zero results.
			filterMsgs = ChannelProcessor.queryMessageBySql(query);
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
		initChnlMsgs(filterMsgs);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = GraphicsHandler.optimizeGraphics(g);

		drawBackground(g2d);
		drawContent(g2d);

		GraphicsHandler.suspendRendering(g2d);
	}

	private void drawBackground(Graphics2D g2d) {
		int w = getWidth();
		Color clr = g2d.getColor();
		Font font = g2d.getFont();
		Rectangle rect = new Rectangle(0, 0, w, searchResultAreaHeight);
		g2d.setColor(adapterUtil.getLocalColor("CONTACTS_SELECTED_BLUE"));
		g2d.fill(rect);
		// 绘制底部边框
		OriPainter.drawLine(g2d, new Point(0, searchResultAreaHeight - 1), new Point(w, searchResultAreaHeight - 1),
				adapterUtil.getGlobalColor("CANCEL_LIGHT_GRAY"), 1.0f);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	private void drawContent(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		// Negative counts are clamped to zero before the count is printed.
		if (msgNum < 0) {
			msgNum = 0;
		}
		// 显示提示文字
		String searchResultStr = UIAdapterUtil.getInstance().getLocalString("Channel_MsgSearch_Words_1") + searchType.getTypeName()
				+ UIAdapterUtil.getInstance().getLocalString("Channel_MsgSearch_Words_2") + searchKey
				+ UIAdapterUtil.getInstance().getLocalString("Channel_MsgSearch_Words_3") + " " + msgNum + " "
				+ UIAdapterUtil.getInstance().getLocalString("Channel_MsgSearch_Words_4");

		// With no results, the summary is replaced by a separate localized message.
		if (msgNum == 0) {
			searchResultStr = UIAdapterUtil.getInstance().getLocalString("Channel_MsgSearch_Words_5");
		}
		g2d.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
		FontMetrics fmt = g2d.getFontMetrics();
		// The baseline is the header height minus 2*space minus 0.15 of the font height; for
		// header 60, space 5 and font height 20 it is 47.
		Double offsety = searchResultAreaHeight - space * 2 - fmt.getHeight() + fmt.getHeight()
				* 0.85;
		int offsetx = space * 6;
		OriPainter.drawString(g2d, searchResultStr, offsetx, offsety.intValue());
		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() != null && "RETURN".equals(e.getActionCommand())) {
			// Closes the search page and refreshes the channel frame behind it.
			ChannelNativeCache.getDesktop().removeShowComp(HomePageType.PAGE_SEARCH.getPageName());
			ChannelNativeCache.getChannelIFrame().refresh();
		}
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public void setSearchType(ChannelMessageSearchPane.SearchType searchType) {
		this.searchType = searchType;
	}

	/**
	 * @param querySql the querySql to set
	 */
	public void setQuerySql(String querySql) {
		this.querySql = querySql;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The scroll value is the list's y offset, which getListCurrentDate maps to the date of
		// the message there.
		Date listCurrentDate = msgListPane.getListCurrentDate(e.getValue());
		if (null == listCurrentDate) {
			// When no message matches, any visible tip is hidden and nothing else happens.
			if (null != adapter && adapter.isVisible()) {
				adapter.setVisible(false);
			}
			return;
		}
		if (null == adapter) {
			adapter = new ChannelListDateTipAdapter(listCurrentDate);
		} else {
			adapter.setListCurrentDate(listCurrentDate);
		}
		// 显示列表日期移动
		double requestHeight = msgListPane.getHeight();
		double viewHeight = getHeight() - searchResultAreaHeight - 26;
		// The tip is shown only when the bar is visible and the list is taller than the view area.
		if (scrollBar.isVisible() && (requestHeight > viewHeight)) {
			// Maps the list offset onto the visible track; with value 500, list height 2000 and
			// view height 400 the tip goes at 100, rounded half up.
			Double scrollBarY = (scrollBar.getValue() + 0.0) / requestHeight * viewHeight;
			BigDecimal cimal = new BigDecimal(scrollBarY);
			adapter.setVisible(true);
			adapter.showByCom(scrollBar, cimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
		}
	}

	private void loadRes() {
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		// 联系人信息框高度
		searchResultAreaHeight = adapterUtil.getLocalBaseSize("CHANNEL_CONTACT_INFO_AREA_HEIGHT");
	}

	/**
	 * @param listener
	 *            the listener to add
	 */
	public void addChannelCheckUpdateListener(ChannelCheckUpdateListener listener) {
		if (checkListeners == null) {
			checkListeners = new ArrayList<ChannelCheckUpdateListener>();
		}
		checkListeners.add(listener);
	}

	/**
	 * @param listener
	 *            the listener to remove
	 */
	public void removeChannelCheckUpdateListener(ChannelCheckUpdateListener listener) {
		checkListeners.remove(listener);
	}

	private void fireChannelCheckUpdateEvent(ChannelCheckUpdateEvent event) {
		for (ChannelCheckUpdateListener l : checkListeners) {
			l.checkUpdated(event);
		}
	}
	
	@Override
	public void checkUpdated(ChannelCheckUpdateEvent event) {
		// Events from the list are passed on unchanged, including the all-checked flag the list
		// has already set.
		fireChannelCheckUpdateEvent(event);
	}

	public void checkAllMsg(boolean checked){
		// Applies to every cached pane in the list, whether shown or filtered out.
		msgListPane.checkAll(checked);
	}
	
	public void markChnlMessage(List<String> msgIds, int read){
		if(msgListPane!=null){
			msgListPane.markChnlMessage(msgIds, read);
		}
	}
	
}
