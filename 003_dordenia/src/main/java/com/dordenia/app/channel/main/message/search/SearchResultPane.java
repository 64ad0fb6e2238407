/*
 * Shows search results as a header with a summary label and a back button, above a MessageList fed
 * from a SearchListModel that this pane creates and shares with its SearchController. The header
 * is laid out by hand relative to its own size. A scroll listener asks the controller to load more
 * when the viewport nears the bottom and more matches exist. It disables the list until refresh or
 * refreshList enables it again. refresh suits a new search and resets scroll tracking; refreshList
 * redraws after changes and loaded pages.
 */
package com.dordenia.app.channel.main.message.search;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.main.message.list.MessageList;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class SearchResultPane extends JComponent {
	/**
	 * UI适配工具类
	 */
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * 界面布局中统一使用的间距尺寸
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	/**
	 * 列表头部
	 */
	private JComponent listHead;

	/**
	 * 搜索结果标签
	 */
	private JLabel resultTip;
	
	/**
	 * 搜索结果显示列表
	 */
	private MessageList msgList;
	
	/**
	 * 返回按钮
	 */
	private OButtonEx back;
	
	/**
	 * 记录当前滚动条的位置
	 */
	private int curBarValue;
	
	/**
	 * 搜索结果数据模型
	 */
	private SearchListModel listModel = new SearchListModel();
	
	/**
	 * 搜索控制器
	 */
	private SearchController controller = new SearchController(this, listModel);
	
	public SearchResultPane() {
		createComps();
	}

	private void createComps() {
		// Two rows at 10% and 90% with no gap; the head's height is then fixed by its own
		// constraint below.
		setLayout(new MigLayout("insets 0", "[]", "[10%]0[90%]"));
		
		listHead = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.setColor(adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
				g.fillRect(0, 0, listHead.getWidth(), listHead.getHeight());
			}
		};
		add(listHead, "span, w 100%, h " + adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT") + "!");
		
		resultTip = new JLabel("tip");
		resultTip.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
		resultTip.setForeground(adapterUtil.getGlobalColor("WHITE"));
		listHead.add(resultTip);
		
		back = new OButtonEx(adapterUtil.getLocalString("Channel_Search_Return"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		back.setActionCommand("back");
		back.addActionListener(controller);
		listHead.add(back);

		listHead.setLayout(new ChannelLayoutAdapter() {
			@Override
			public void layoutContainer(Container parent) {
				// The label starts six spacing units in, and both widgets sit two units above the
				// bottom. The back button's right edge lands at 90% of the head width: with width
				// 500 and a button 80 wide it starts at x 370.
				int offsetx = space * 6;
				int height = back.getDefaultSize().height;
				int offsety = listHead.getHeight() - space * 2 - height;
				resultTip.setBounds(offsetx, offsety, resultTip.getPreferredSize().width, height);
				
				offsetx = listHead.getWidth() * 9 / 10 - back.getDefaultSize().width;
				back.setBounds(offsetx, offsety, back.getDefaultSize().width, height);
			}
		
		});
		
		msgList = new MessageList();
		msgList.setOpaque(false);
		add(msgList, "span, w 100%, growy");
		
		msgList.getScrollBar().addChangeListern(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (curBarValue == msgList.getScrollBar().getModel().getValue()) {
					return;
				}
				
				curBarValue = msgList.getScrollBar().getModel().getValue();
				
				if (msgList.isEnabled()){
					// Distance left below the viewport: maximum 2000, extent 500 and value 1300
					// leave 200. If space is 4, the threshold is 160, so no load yet.
					int offset = 
							msgList.getScrollBar().getModel().getMaximum() - msgList.getScrollBar().getModel().getExtent() - curBarValue;
					if (offset < space * 40 && listModel.hasMoreSearchResult()) {
						// Disabling blocks further load requests while one is pending, since
						// enabled state is checked above.
						msgList.setEnabled(false);
						controller.loadMore();
					}
				}
			}
		});
	}

	public MessageList getMsgList() {
		return msgList;
	}

	/**
	 * Used after a new search: reLoad replaces the shown items, and curBarValue goes back to 0 so
	 * the next scroll movement is measured afresh.
	 */
	public void refresh() {
		msgList.reLoad(listModel.getMessages());
		msgList.refreshSearchState(listModel.getSearchType(), listModel.getSearchKey());
		refreshHead();
		msgList.getScrollBar().revalidate();
		msgList.getScrollBar().repaint();
		curBarValue = 0;
		msgList.setEnabled(true);
	}

	private void refreshHead() {
		if (listModel.getCount() > 0) {
			// Format arguments go in order: search type name, key, total match count.
			resultTip.setText(String.format(
					adapterUtil.getLocalString("Channel_Search_Some"),
					getSearchTypeName(listModel.getSearchType()),
					listModel.getSearchKey(),
					listModel.getCount()));
		} else {
			resultTip.setText(adapterUtil.getLocalString("Channel_Search_None"));
		}
	}

	private String getSearchTypeName(ChannelConstants.SearchType searchType) {
		// A null or unlisted search type yields an empty name.
		if (searchType == null) {
			return "";
		}
		
		switch (searchType) {
		case STYPE_TITLE: return adapterUtil.getLocalString("Channel_Search_Subject");
		case STYPE_RECEIVER: return adapterUtil.getLocalString("Channel_Search_ToAddr");
		case STYPE_SENDER: return adapterUtil.getLocalString("Channel_Search_FromAddr");
		case STYPE_BODY: return adapterUtil.getLocalString("Channel_Search_Body");
		case STYPE_ATTACH_NAME: return adapterUtil.getLocalString("Channel_Search_AttFileName");
		}
		
		return "";
	}

	/**
	 * Keeps curBarValue, unlike refresh, so scroll tracking carries on across pages.
	 */
	public void refreshList() {
		refreshHead();
		msgList.reList(listModel.getMessages());
		msgList.refreshSearchState(listModel.getSearchType(), listModel.getSearchKey());
		msgList.revalidate();
		msgList.repaint();
		msgList.setEnabled(true);
	}

	/**
	 * Repaints existing items in place without reloading list data.
	 */
	public void refreshForContacts() {
		for (AnimateListItem animateListItem : msgList.getItems()) {
			animateListItem.repaint();
		}
	}

	public void refreshSelected() {
		msgList.refreshSelected();
	}

	/**
	 * Clears only what is shown; the model's messages and count are left as they are.
	 */
	public void clear() {
		resultTip.setText("");
		msgList.clearShow();
	}
}
