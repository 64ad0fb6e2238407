/*
 * Header row for one date group in time-sorted mode. It paints a background, an expand or fold
 * arrow at the right edge, and the group's date mark name to the left of the arrow. It owns a
 * checkbox that checks or unchecks every contact of the group in the model on a pool thread. The
 * box keeps no state of its own: refreshChecked reads it back from the model with isCheckedAll.
 */
package com.dordenia.app.channel.main.contact;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.channel.model.DateItem;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class ContactListDate extends AnimateListItem {
    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing unit from the global size table, used for the checkbox and arrow offsets.
     */
    private int space;
    private DateItem dateItem;
    private OCheckBox checkBox;
    private ChannelAppModel appModel;

    public ContactListDate(DateItem dateItem) {
        this.dateItem = dateItem;
        appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
        createComps();
    }
    
    private void createComps(){
	    adapterUtil = UIAdapterUtil.getInstance();
	    space = adapterUtil.getGlobalBaseSize("SPACING");
	    setMinimumSize(new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_CONTACTLIST_WIDTH"),
	            adapterUtil.getLocalBaseSize("CHANNEL_CONTACTLIST_DATEMARK_HEIGHT")));
	    setBorder(BorderFactory.createMatteBorder(0, 0, 1 , 0,  
                adapterUtil.getGlobalColor("WHITE")));
	    
	    checkBox = new OCheckBox();
		checkBox.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("channel/list/unchecked.png")));
		checkBox.setSelectedIcon(new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("channel/list/checked.png")));
		add(checkBox);	
		
		// Check or uncheck every contact of this date group in the background
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Model updates run on a pool thread, and checkBox.isSelected is read inside the
				// task, so it reflects the box's state when the task runs.
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						for (ContactItem contactItem : dateItem.getContactItems()) {
							appModel.checkContactItem(contactItem,	checkBox.isSelected());
						}
					}
				});
			}
		});	
		
		setLayout(new ChannelLayoutAdapter() {
			@Override
			public void layoutContainer(Container parent) {
				// After the default layout, the checkbox is placed 1.5 spacings from the left and
				// centred vertically; with spacing 8, height 40 and a 16-pixel box it lands at x
				// 12, y 12.
				super.layoutContainer(parent);	
				int offsety = (ContactListDate.this.getHeight() - (int) checkBox.getMinimumSize().getHeight()) / 2;
				checkBox.setBounds(space*3/2, offsety, (int) checkBox.getMinimumSize().getWidth(), (int) checkBox.getMinimumSize().getHeight());
			}
		});
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        
        // Font, color and clip are saved here and restored at the end, so the Graphics is handed
        // back as it arrived.
        Font font = g2d.getFont();
        Color clr = g2d.getColor();
        
        Shape clip = g2d.getClip();
                    
        g2d.setColor(adapterUtil.getLocalColor("DATEMARK_BG"));
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        Image image = null;
        if(isExpanded())
        	image = adapterUtil.getLocalImage("channel/list/expanded_white.png");
        else
        	image = adapterUtil.getLocalImage("channel/list/foldered_white.png");
        Double offsety = (getHeight() - image.getHeight(this)) / 2.0;
        // The arrow is right-aligned with a margin of two spacings; with width 300, a 16-pixel
        // image and spacing 8, x is 268.
        Double offsetx = getWidth() - image.getWidth(this) - space*2 + 0.0;
        g2d.drawImage(image, offsetx.intValue(), offsety.intValue(), this);


        g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
        g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        FontMetrics fmt = g2d.getFontMetrics();
        // The label ends one spacing left of the arrow, so its x depends on the width of the date
        // mark's name.
        offsetx = offsetx-fmt.stringWidth(dateItem.getDateMarkType().getTypeName()) - space;
        // Baseline is the centred text box top plus 0.85 of the font height; with height 40 and
        // font height 20 that is 10 + 17 = 27.
        offsety = (getHeight()-fmt.getHeight())/2 + fmt.getHeight()*0.85;
        OriPainter.drawString(g2d, dateItem.getDateMarkType().getTypeName(), offsetx.intValue(), offsety.intValue());

        g2d.setClip(clip);
        g2d.setColor(clr);
        g2d.setFont(font);
    }
    
    public void refreshChecked(){
		// Checked only when the model reports every contact of this group as checked.
		checkBox.setSelected(appModel.isCheckedAll(dateItem.getContactItems()));
	}
}
