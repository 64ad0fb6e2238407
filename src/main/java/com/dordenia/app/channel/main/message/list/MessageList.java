/*
 * Shows messages in an animated scrolling list and keeps a map from each message to its item, so
 * later updates can reuse items instead of rebuilding them. reLoad replaces every item and scrolls
 * to the top. reList compares a new message list with the map, removing and inserting items and
 * moving the viewport by their heights so that the item fully on screen before the update keeps
 * its place. While the viewport scrolls, a popup beside the scrollbar shows the received date of
 * the item in view.
 */
package com.dordenia.app.channel.main.message.list;

import com.dordenia.app.channel.component.animatelist.AnimateList;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MessageList extends AnimateList {

    // 消息与消息项的对应关系
    private Map<ComMessage,MessageListItem> items;
    
    // 当前显示在屏幕中的消息项，据此保证后面加载的消息添加到视图后，该消息项还在屏幕中维持之前的相对位置
    private AnimateListItem curShowItem ;
    
    // 显示在屏幕中的消息项相对于视口的位置
    private Point curLocationOnView ;
    
    private MessageListDateTip messageListDateTip;
    
    private int space;
    
    public MessageList(){
        space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        // The same space * 4 distance is used as the scroll threshold in getCurShowItem and
        // reList.
        setSeparator(space*4, null, true);
        items = new HashMap<ComMessage,MessageListItem>();

        messageListDateTip = new MessageListDateTip();
        
        // 滚动时候显示该范围的日期
        getViewport().addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent e) {
                AnimateListItem item = getCurShowItem();
                // No item qualifies near the top of the list or when none is fully in view, so the
                // date popup is hidden.
                if(item == null){
                    messageListDateTip.setVisible(false);
                    return;
                }
                Date receivedDate = ((MessageListItem)item).getMessage().getReceivedDate();
                messageListDateTip.setDate(receivedDate);
                
                // Maps the scroll value onto the scrollbar's height: height 400, value 300 and
                // maximum 1200 give y = 100.
                int y = getScrollBar().getHeight() * getScrollBar().getValue() / getScrollBar().getModel().getMaximum();
                // A negative x equal to the popup's width puts it just to the left of the
                // scrollbar.
                messageListDateTip.show(getScrollBar(),-messageListDateTip.getNeedWidth(),y);
            }
            
        });
    }

    /**
     * 消息重新加载
     * @param messages
     */
    public void reLoad(List<ComMessage> messages){
        // Old items are destroyed and forgotten before the new ones are built.
        clearShow();

        for(ComMessage comMessage : messages){
            MessageListItem messageListItem = new MessageListItem(comMessage);
            addItem(messageListItem);
            items.put(comMessage, messageListItem);
        }
        
        // After a reload the list always starts at the top.
        getScrollBar().setValue(0);
        
    }
    
    public void clearShow(){
        clear();
        for(MessageListItem messageListItem : items.values()){
            messageListItem.destroy();
        }
        items.clear();

        // Cleared so reList never refers to an item that has been destroyed.
        curShowItem = null;
    }

    /**
     * 判断当前显示在屏幕中的消息项
     * @return
     */
    private AnimateListItem getCurShowItem(){
        // Returns the first item whose top is at or below the view's top edge and whose bottom is
        // at or above its bottom edge. With the view at 500 and 400 high, an item at y 520 and 100
        // high has offset 120, between 100 and 400, so it is returned.
        if(getViewport().getViewPosition().y > space*4){
            for(AnimateListItem listItem : getItems()){
                int offset = listItem.getLocation().y + listItem.getHeight() - getViewport().getViewPosition().y;
                
                // 判断是否在视图中显示，将上下沿的空白也算进去,例如要显示某个消息项占半个屏,其实是要把该消息项显示的。
                // 这里使用listItem.getHeight()作为缓冲区上下各占一半。
                if(offset < listItem.getHeight() || offset > getViewport().getHeight())continue;
                
                return listItem;
            }
        }
        return null;
    }
    
    public void reList(List<ComMessage> messages){
    	// 计算当前显示在屏幕中消息项位置
    	curShowItem = null;
    	
    	// Uses the same test as getCurShowItem, but also records where the chosen item sits
    	// relative to the view.
    	if(getViewport().getViewPosition().y > space*4){
    		for(AnimateListItem listItem : getItems()){
    			int offset = listItem.getLocation().y + listItem.getHeight() - getViewport().getViewPosition().y;
    			
    			// 判断是否在视图中显示，将上下沿的空白也算进去,例如要显示某个消息项占半个屏,其实是要把该消息项显示的。
    	        // 这里使用listItem.getHeight()作为缓冲区上下各占一半。
    			if(offset < listItem.getHeight() || offset > getViewport().getHeight())continue;
    			
    			curShowItem = listItem;
    	        // Component.getLocation returns a new Point, so changing it here does not move the
    	        // item.
    	        curLocationOnView = listItem.getLocation();
    	        curLocationOnView.x -= getViewport().getViewPosition().x;
    	        curLocationOnView.y -= getViewport().getViewPosition().y;
    	        
    			break;
    		}
    	}
    	
        // 删除列表中已经删除的消息
        Iterator<Map.Entry<ComMessage,MessageListItem>> iterator = items.entrySet().iterator();
        // Removal goes through the iterator so the map can change while it is walked.
        while(iterator.hasNext()){
        	Map.Entry<ComMessage,MessageListItem> entry = iterator.next();
        	if(!messages.contains(entry.getKey())){
        		
        		// 如果当前删除的消息项在屏幕中，那么把设置当前屏幕中没有消息项值为null
        		if(curShowItem != null && curShowItem.equals(entry.getValue())){
        			curShowItem = null;
        		}
        		
        		// 如果当前删除的消息项显示在屏幕中消息项上方，把屏幕向上移删除的消息项高度，消息整体向下移保持显示消息位置不变
        		if(curShowItem != null && entry.getValue().getY() < curShowItem.getY()){
            		Point viewPosition = getViewport().getViewPosition();
            		viewPosition.y -= entry.getValue().getHeight()+24;
            		getViewport().setViewPosition(viewPosition);
            	}
        	
        		entry.getValue().destroy();
        		removeItem(entry.getValue());
        		iterator.remove();
        	}
        }
        
        for(ComMessage comMessage : messages){
        	if(items.get(comMessage) == null){
        		MessageListItem messageListItem = new MessageListItem(comMessage);
        		
        		// 在屏幕中消息项前面添加，屏幕内容发生变化，将屏幕向下移新加入的消息项高度
        		if(curShowItem != null && messages.indexOf(comMessage) <= getItems().indexOf(curShowItem)){
            		Point viewPosition = getViewport().getViewPosition();
            		viewPosition.y += messageListItem.getPreferredSize().height + 24;
            		getViewport().setViewPosition(viewPosition);
            	}
        		
        		// Messages are handled in list order, so each earlier message already has its item
        		// when a later one is inserted at its index.
        		addItem(messages.indexOf(comMessage), messageListItem);
        		items.put(comMessage, messageListItem);
        	}
        	// Every item, new or kept, is refreshed.
        	items.get(comMessage).refresh();
        }

        revalidate();
        repaint();
    }

	public void refreshChecked() {
		for(MessageListItem messageListItem : items.values()){
			messageListItem.refreshChecked();
		}
	}

	/**
	 * Repaints every item, after a contact's name or head has changed.
	 */
	public void refreshContact() {
		for (MessageListItem messageListItem : items.values()) {
			messageListItem.refresh();
		}
	}

	/**
	 * Scrolls the item of the message with that id into view.
	 */
	public void locateMsg(String messageId) {
		for (Map.Entry<ComMessage, MessageListItem> entry : items.entrySet()) {
			// Uses the first message with that id and puts the item's top at the top of the view;
			// an unknown id changes nothing.
			if (entry.getKey().getMessageId().equals(messageId)) {
				MessageListItem item = entry.getValue();
				getViewport().setViewPosition(new Point(0, item.getY()));
				return;
			}
		}
	}

}
