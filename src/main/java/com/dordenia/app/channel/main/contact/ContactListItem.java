/*
 * One contact row. It draws a checkbox, a head icon centred on a frame image, the contact name and
 * message subject (each cut with an ellipsis to fit), a sent mark and an unread count badge. The
 * background and text colors follow the row's selected, pressed and hover states in that order of
 * priority. The checkbox writes the contact's checked state to the model on a pool thread, and
 * refreshChecked reads it back.
 */
package com.dordenia.app.channel.main.contact;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class ContactListItem extends AnimateListItem {
    private UIAdapterUtil adapterUtil;
    private int space;
    private ContactItem contactItem;
    private ChannelAppModel appModel;
    private OCheckBox checkBox;
    
    public ContactListItem(ContactItem contactItem) {
        this.contactItem = contactItem;
        appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
        createComps();
    }
    
    public ContactItem getContactItem(){
    	return contactItem;
    }
    
    private void createComps(){
	    adapterUtil = UIAdapterUtil.getInstance();
	    space = adapterUtil.getGlobalBaseSize("SPACING");
	    setMinimumSize(new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_CONTACTLIST_WIDTH"),
	            adapterUtil.getLocalBaseSize("CHANNEL_CONTACTLIST_ITEM_HEIGHT")));
	    setBorder(BorderFactory.createMatteBorder(0, 0, 1 , 0,  
	            adapterUtil.getGlobalColor("WHITE")));
	    
	    checkBox = new OCheckBox();
		checkBox.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("channel/list/unchecked.png")));
		checkBox.setSelectedIcon(new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("channel/list/checked.png")));
		add(checkBox);	
		
		// Check or uncheck this contact in the background
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// checkBox.isSelected is read when the pool task runs, not when the click
						// happens.
						appModel.checkContactItem(contactItem, 
								checkBox.isSelected());
					}
				});
			}
		});	
		
		setLayout(new ChannelLayoutAdapter() {
			@Override
			public void layoutContainer(Container parent) {
				super.layoutContainer(parent);	
				// Same checkbox placement as the date header: 1.5 spacings from the left, centred
				// vertically.
				int offsety = (ContactListItem.this.getHeight() - (int) checkBox.getMinimumSize().getHeight()) / 2;
				checkBox.setBounds(space * 3 / 2, offsety, (int) checkBox.getMinimumSize().getWidth(), (int) checkBox.getMinimumSize().getHeight());
			}
		});
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        // Selected wins over pressed, and pressed over hover; the same three states switch the
        // text from black to white below.
        if (isSelected()) {
            g2d.setColor(adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
        } else if (isPressed()) {
            g2d.setColor(adapterUtil.getLocalColor("CONTACT_BG_PRESSED"));
        } else if (isHover()) {
            g2d.setColor(adapterUtil.getLocalColor("CONTACT_BG_HOVER"));
        } else {
            g2d.setColor(adapterUtil.getLocalColor("CONTACT_BG_NORMAL"));
        }
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        FontMetrics fmt = g2d.getFontMetrics();
        Image headBg = adapterUtil.getLocalImage("channel/list/contactheadbg.png");
        Double offsety = (getHeight()-headBg.getHeight(this))/2.0;
        // The head frame starts three spacings plus the checkbox width from the left edge.
        Double offsetx = space*3+checkBox.getMinimumSize().getWidth()+0.0;
        g2d.drawImage(headBg, offsetx.intValue(), offsety.intValue(), this);
        // The head icon is centred in the frame and raised one pixel; with a 40-pixel frame and a
        // 32-pixel icon the inner offset is 4 - 1 = 3.
        Double heady = offsety + (headBg.getHeight(this) - contactItem.getContactHeadIcon().getHeight(this)) / 2 - 1.0;
		Double headx = offsetx + (headBg.getWidth(this) - contactItem.getContactHeadIcon().getWidth(this)) / 2;
		g2d.drawImage(contactItem.getContactHeadIcon(), headx.intValue(), heady.intValue(), this);
        if (isSelected() || isPressed() || isHover())
            g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
        else
            g2d.setColor(adapterUtil.getGlobalColor("BLACK"));

        // Text area starts right of the head image
        String sDrawStr = "";	
        Image unreadBg = adapterUtil.getLocalImage("channel/list/newsbg.png");
        // Text width is the row width minus the frame's x, the frame width, six spacings and the
        // badge width; for example 300 - 40 - 40 - 48 - 24 = 148 with spacing 8.
        int lwidth = getWidth() - offsetx.intValue() - headBg.getWidth(this) - space*6 - unreadBg.getWidth(this);
        // Text starts two spacings right of the frame, and the sent mark and badge columns are
        // measured from this x.
        offsetx = offsetx + (headBg.getWidth(this) + space*2);
        String name = contactItem.getName();
        if(name != null && !name.isEmpty()){
	        g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
	        fmt = g2d.getFontMetrics();
	        // The name's baseline sits in the upper third of the row; an empty or null name is not
	        // drawn.
	        offsety = (getHeight()-fmt.getHeight()) * (1.0/3.0) + fmt.getHeight()*0.65;
	        sDrawStr = fetchReadStringInArea(name, lwidth, fmt);
	        OriPainter.drawString(g2d, sDrawStr, offsetx.intValue(), offsety.intValue());
        }
        
        
        g2d.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        if (isSelected() || isPressed() || isHover())
            g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
        else
            g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
        fmt = g2d.getFontMetrics();
        // The subject's baseline sits lower, at two thirds of the free height plus a full font
        // height.
        offsety = (getHeight()-fmt.getHeight())* (2.0/3.0) + fmt.getHeight();
        String title = contactItem.getMsgSubject();
        sDrawStr = fetchReadStringInArea(title, lwidth, fmt); 
        OriPainter.drawString(g2d, sDrawStr, offsetx.intValue(), offsety.intValue());

        // The sent mark is drawn only when a newest message exists, is sent and is not a draft,
        // centred horizontally in the badge column.
        if(contactItem.getNewestMessage() != null && 
        	!MessageHelper.isDraft(contactItem.getNewestMessage()) &&
        	MessageHelper.isSent(contactItem.getNewestMessage())){
        		Image sendmark = adapterUtil.getLocalImage("channel/list/sendmark.png");
        		Double sendx = offsetx + lwidth + space*2 + (unreadBg.getWidth(this) - sendmark.getWidth(this))/2;        		
            	g2d.drawImage(adapterUtil.getLocalImage("channel/list/sendmark.png"), sendx.intValue(),
            		offsety.intValue() - fmt.getHeight() + space - 3, this);
        }
        
        // The badge column starts two spacings after the text width; counts over 99 show as "99+",
        // and the count is centred in the badge by its measured width.
        if(contactItem.getUnreadSum() > 0){
        	int rwidth = unreadBg.getWidth(this);
			offsetx= offsetx + (lwidth+space*2);
        	g2d.drawImage(unreadBg, offsetx.intValue(), offsety.intValue() - fmt.getHeight() + space/2 - 30, this);
        	
        	g2d.setColor(adapterUtil.getLocalColor("CONTACT_UNREAD_TEXT"));
        	String unReadSum = contactItem.getUnreadSum()+"";
        	if(contactItem.getUnreadSum() > 99)
        		unReadSum = "99+";
        	offsetx= offsetx + (rwidth-fmt.stringWidth(unReadSum))/2;
        	OriPainter.drawString(g2d, unReadSum, offsetx.intValue(), offsety.intValue() - space/2 - 29);
        }
        
    }

    /**
     * Returns text unchanged when it is null or fits; otherwise char widths are summed until they
     * reach cutLength. With cutLength 10 and 4-pixel chars, len reaches 12 at i = 2, giving one
     * char plus the ellipsis; an exact hit at i keeps chars 0..i-1.
     */
    private String fetchReadStringInArea(String text, int cutLength, FontMetrics fm){
        if(text != null && fm.stringWidth(text) > cutLength){
            int i;
            int len = 0;
            for(i = 0; i < text.length(); ++i){
                len += fm.charWidth(text.charAt(i));
                if(len == cutLength)
                    return text.substring(0, i)+"…";
                if(len > cutLength){
                    return text.substring(0, Math.max(0, i-1))+"…";
                }
            }
        }
        return text; 
    }
    
	public void refreshChecked() {
		// The checkbox mirrors the model's checked state for this contact.
		checkBox.setSelected(appModel.isChecked(contactItem));
	}
}
