/*
 * Shows the current search results from the app model: a header with a count message and a back
 * button, above a message list. refresh() reloads the whole list from the model's result, while
 * refreshList() re-lists it. Scrolling near the bottom starts loading more results on a worker
 * thread when the model reports that more are available. The back button clears the search in the
 * model and asks the cached MessagesController to leave this view.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.main.message.list.MessageList;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class SearchResultPane extends JComponent{
	
	private ChannelAppModel appModel;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Base spacing unit that sets the header offsets and the load-more threshold.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	
	private JComponent listHead;
	private JLabel resultTip;
	
	private MessageList msgList;

	public SearchResultPane() {
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		createComps();
	}
	
	private OButtonEx back;
	private void createComps(){
		// Two rows, header over list; the header row's height is then fixed by its own constraint.
		setLayout(new MigLayout("insets 0", "[]","[10%]0[90%]"));
		listHead = new JComponent(){
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.setColor(adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
				g.fillRect(0, 0, listHead.getWidth(), listHead.getHeight());
			}
		};
		add(listHead,"span, w 100%, h "+adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT")+"!");
		resultTip = new JLabel("tip");
		resultTip.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
		resultTip.setForeground(adapterUtil.getGlobalColor("WHITE"));
		listHead.add(resultTip);
		back = new OButtonEx(adapterUtil.getLocalString("Channel_Search_Return"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		back.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				appModel.clearSearch();
				ChannelCache.getClassSingle(MessagesController.class).closeSearchResult();
			}
		});
		listHead.add(back);
		listHead.setLayout(new ChannelLayoutAdapter(){
			@Override
			public void layoutContainer(Container parent) {
				// The tip starts six spacing units from the left, and both controls sit two
				// spacing units above the header bottom. With space 5, header height 60 and button
				// height 30, offsety is 60 - 10 - 30 = 20.
				int offsetx = space * 6;
				int height = back.getDefaultSize().height;
				int offsety = listHead.getHeight() - space *2 - height;
				resultTip.setBounds(offsetx, offsety,  resultTip.getPreferredSize().width,height);
				// The back button's right edge lines up at 90% of the header width: a width of
				// 1000 and a button width of 80 give x = 820.
				offsetx = listHead.getWidth() * 9 /10 - back.getDefaultSize().width;
				back.setBounds(offsetx, offsety,  back.getDefaultSize().width,height);
			}
		});
		
		msgList = new MessageList();
		msgList.setOpaque(false);
		add(msgList,"span, w 100%, growy");
	
		//滑动到底部，自动加载
		msgList.getScrollBar().addChangeListern(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// The same value can be reported more than once; returning on a repeat keeps an
				// unchanged position from starting another load.
				if(curBarValue == msgList.getScrollBar().getModel().getValue()){
					return;
				}
				curBarValue = msgList.getScrollBar().getModel().getValue();
				if(msgList.getScrollBar().isEnabled()){
					// Distance left to scroll is the maximum minus the visible extent minus the
					// current value. With space 5, loading starts once fewer than 200 units
					// remain.
					int offset = msgList.getScrollBar().getModel().getMaximum() - 
							msgList.getScrollBar().getModel().getExtent()
							- curBarValue;
					if( offset < space * 40 && appModel.hasMoreSearchResult()){
						// While the bar is being dragged, a new vertical scroll bar replaces it
						// and this listener is moved onto the new bar.
						if(msgList.getScrollBar().getValueIsAdjusting()){
							msgList.setVerticalScrollBar(new OScrollBar(java.awt.Adjustable.VERTICAL));
							msgList.getScrollBar().addChangeListern(this);
						}
						//进行加载
						FixedThreadPool.getInstance().execute(new Runnable() {
							
							@Override
							public void run() {
								appModel.doLoadMoreSearchResult();
							}
						});
					}
				}
			}
		});
	}


	public void refresh() {
		msgList.reLoad(appModel.getSearchResult());
		refreshHead();
		// Re-enables the bar and resets the remembered position, so the first scroll on the new
		// list is not taken as a repeat.
		msgList.getScrollBar().setEnabled(true);
		curBarValue = 0;
	}
	private void refreshHead(){
		//刷新标题
		if(appModel.getSearchCount() > 0){
			// The localized format takes the search field name, the key and the result count, in
			// that order.
			resultTip.setText(String.format(adapterUtil.getLocalString("Channel_Search_Some"), 
					getSearchTypeName(appModel.getSearchType()),appModel.getSearchKey(),appModel.getSearchCount() ));
		}else {
			resultTip.setText(adapterUtil.getLocalString("Channel_Search_None"));
		}
	}

	/**
	 * 根据查找类型给出名称
	 * @param searchType
	 * @return
	 */
	private String getSearchTypeName(ChannelConstants.SearchType searchType) {
		// A null or unlisted search type yields an empty name in the header text.
		if(searchType == null){
			return "";
		}
		switch (searchType) {
		case STYPE_TITLE:
			return adapterUtil.getLocalString("Channel_Search_Subject");
		case STYPE_RECEIVER:
			return adapterUtil.getLocalString("Channel_Search_ToAddr");
		case STYPE_SENDER:
			return adapterUtil.getLocalString("Channel_Search_FromAddr");
		case STYPE_BODY:
			return adapterUtil.getLocalString("Channel_Search_Body");
		case STYPE_ATTACH_NAME:
			return adapterUtil.getLocalString("Channel_Search_AttFileName");
		default:
			return "";
		}
	}

	

	public void refreshList() {
		refreshHead();
		msgList.reList(appModel.getSearchResult());
		msgList.getScrollBar().setEnabled(true);
	}
	
	public void refreshForContacts() {
		// Only repaints the existing items, so changed contact data shows without rebuilding the
		// list.
		for(AnimateListItem animateListItem : msgList.getItems()){
			animateListItem.repaint();
		}
	}
	
	public void refreshChecked() {
		msgList.refreshChecked();
	}

	public void clear() {
		resultTip.setText("");
		msgList.clearShow();
	}
	
	/**
	 * Last scroll value seen by the load-more listener; it starts at 0 and refresh() resets it.
	 */
	private int curBarValue;
	
	
}
