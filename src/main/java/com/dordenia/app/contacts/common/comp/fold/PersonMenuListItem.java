/*
 * Draws a contacts list row for one person: avatar, name, and then either a mobile number (when
 * the person is a stored contact) or a plus button (when not). setContactPerson has to run before
 * the row is painted. It sets the name, isContact, the avatar and the mobile number, and it
 * switches the base class's check and select support. paintComponent then lays out the row from
 * those fields on every paint. For a contact found in the cache model, the mobile number shown
 * comes from getDordeniaIdAndPhone, which reads the contact's phone properties.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PersonMenuListItem extends FoldListItem{
	private BufferedImage avatar;
	/**
	 * Side of the square avatar, three spaces less than a normal row, so a normal row leaves 1.5
	 * spaces above and below it.
	 */
	private int avatarWidth;
	private String name;
	private String mobile;
	private Font basicFont;
	private Font basicBoldFont;
	private Font smallFont;
	/**
	 * True when the person has a non-empty contact id; chooses between drawing the mobile number
	 * and drawing the plus button.
	 */
	private boolean isContact;
	/**
	 * Static, so every instance shares it, and each constructor reloads both entries. Index 0 is
	 * the icon that gets painted.
	 */
	private static BufferedImage[] buttonIcons = new BufferedImage[2];
	/**
	 * Looked up from the cache model by contact id; stays unset for non-contacts and is null when
	 * the lookup finds nothing.
	 */
	private ContactsContact contact;
	private ContactPerson contactPerson;
	
	private boolean showSeparator;//分割线
	
	public PersonMenuListItem(){
		this.setPreferredSize(new Dimension(10,FoldListConstants.normalHeight));
		this.avatarWidth = FoldListConstants.normalHeight - space*3;
		bgColor = Color.WHITE;
		basicFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		basicBoldFont = basicFont.deriveFont(Font.BOLD);
		smallFont = adapterUtil.getLocalFont("CONTACT_FONT_SMALL");
		name = "";
		showBorder = false;
		showSeparator = true;
		buttonIcons[0] = (BufferedImage) adapterUtil.getLocalImage("contacts/widget/add.png");
		buttonIcons[1] = (BufferedImage) adapterUtil.getLocalImage("contacts/widget/add_hovered.png");
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Base painting comes first so the avatar, text and line below are drawn over it.
		super.paintComponent(g);
		g.setFont(basicBoldFont);
		int width = getWidth();
		int height = getHeight();
		
		//内部位置信息
		int gap = 3*space;
		int avatarX = gap;
		int nameX = avatarX+avatarWidth+4*space;
		// The name's room runs to the right edge less one gap; the branch below then takes out the
		// mobile column or the plus button.
		int nameMaxWidth = width - nameX - gap;
		// The mobile column is capped at the width of eighteen "9" digits in the small font.
		int mobileMaxWidth = g.getFontMetrics(smallFont).stringWidth("9")*18;
		int btnIconWidth = buttonIcons[0].getWidth();
		int nameAndMobileSepWidth = 5*space;
		// Example with space 2, avatarWidth 34 and width 300: gap 6, nameX 48, nameMaxWidth 246.
		// An 80 px mobile leaves 246-80-10 = 156; a 16 px icon for a non-contact leaves 246-16-6 =
		// 224.
		if(isContact){
			if(!StringUtils.isEmpty(mobile)){
				int mobileWidth = g.getFontMetrics(smallFont).stringWidth(mobile);
				mobileWidth = Math.min(mobileWidth, mobileMaxWidth);
				nameMaxWidth = nameMaxWidth-mobileWidth-nameAndMobileSepWidth;
			}
		}else{
			nameMaxWidth = nameMaxWidth-btnIconWidth-gap;
		}
		
		//绘制图标
		int avatarY = (height-avatarWidth)/2;
		g.drawImage(avatar,avatarX,avatarY,null);
		
		//绘制名字和手机号
		if(isContact){
			// Only contacts enable selection in setContactPerson, so only they can show the
			// selected color.
			g.setColor(isSelected()?selectedFgColor:fgColor);
		}else{
			g.setColor(fgColor);
		}
		
		// Centers the bold font's line box and adds the ascent to get a baseline; the mobile
		// number reuses this baseline although it uses a smaller font.
		int nameY = (height - g.getFontMetrics().getHeight())/2 + g.getFontMetrics().getAscent();
		
		int showNameWidth = 0;
		if(!StringUtils.isEmpty(name)){
			String showName = OPaintTool.cutTextForWidth(name, nameMaxWidth, g.getFontMetrics());
			// The width actually drawn, not nameMaxWidth, decides where the mobile number or the
			// button starts, so both follow a short name closely.
			showNameWidth = g.getFontMetrics().stringWidth(showName);
			OriPainter.drawString((Graphics2D) g, showName, nameX, nameY);
		}
		
		if(isContact){
			if(!StringUtils.isEmpty(mobile)){
				// The font switches only after the name is drawn, so every metric read above
				// belongs to the bold font.
				g.setFont(smallFont);
				String showMobile = OPaintTool.cutTextForWidth(mobile, mobileMaxWidth, g.getFontMetrics());
				OriPainter.drawString((Graphics2D) g, showMobile, (nameX+showNameWidth + nameAndMobileSepWidth), nameY);
			}
		}else{//绘制+号
			
			int btnIconY = (height - btnIconWidth) / 2;
			// checkRect is rebuilt on each paint so that it tracks the current name width and row
			// height.
			checkRect = new Rectangle(nameX + showNameWidth 
					+ gap, btnIconY, btnIconWidth, btnIconWidth);
			super.paintCheckRectButton(g, buttonIcons[0]);
		}
			
		// Draw separator line
		if (showSeparator) {
			// The line is skipped while hovered or selected, and it starts at nameX, so it never
			// runs under the avatar.
			if (!isHover() && !isSelected()) {
				OriPainter.drawLine(g, new Point((nameX), height - 1), new Point(width - 2, height - 1), separatorColor, 1f);
			}
	    }
	}

	public boolean isContact() {
		return isContact;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
		// contactPerson must be non-null; an empty or null contact id marks a non-contact.
		String contactId = contactPerson.getContactId();
		name = contactPerson.getName();
		this.isContact = !StringUtils.isEmpty(contactId);
		// Non-contacts get check support, with the extra function placed in the check rect (the
		// plus button); contacts get neither.
		super.setSupportCheck(!this.isContact);
		super.setHasOtherFuncInCheckRect(!this.isContact);
		//非联系人不支持选择
		if(!this.isContact){
			super.setSupportSelect(false);
			avatar = ContactsCacheAvatarManager.getUnknownAvator(avatarWidth);
		}else{
			super.setSupportSelect(true);
			contact = ContactsCacheManager.getAppModel().getContact(contactId);
			if(contact != null){
				avatar = ContactsCacheAvatarManager.getAvatar(contact.getId(), avatarWidth, contact.getHeadPortrait());
				// Only the phone half of the pair is kept; the id is not used here.
				String []phoneAndId = getDordeniaIdAndPhone();
				mobile = phoneAndId[1];
				
			}else{
				avatar = ContactsCacheAvatarManager.getDefaultAvator(avatarWidth);
			}
		}
		
	}

	public ContactsContact getContact() {
		return contact;
	}

	public boolean isShowSeparator() {
		return showSeparator;
	}

	public void setShowSeparator(boolean showSeparator) {
		this.showSeparator = showSeparator;
	}
	
	/**
	 * Returns {dordeniaId, phone}. The first phone (mobile, then work, then home) that maps to an id
	 * wins, and the two are kept as a pair. If none maps, each value falls back to the first of
	 * its kind, or "". An exception is logged and whatever was found so far is returned.
	 */
	private String[] getDordeniaIdAndPhone(){
		String dordeniaId = "";
		String phone = "";
		List<String> dordeniaIds = getDordeniaIds();
		List<String> phones = getPhones();
		try{
				// Example: phones [A (mobile), B (work)], where only B maps to id X, gives {X, B};
				// if neither maps and the id properties are [Y], the result is {Y, A}.
				for(String p : phones){
					String id = ContactsProcessor.getDordeniaIdByPhone(p,false);
					if(id != null && !id.isEmpty()){
						dordeniaId = id;
						phone = p;
						break;
					}
				}
			//如果没有赛丁号或者手机号，则找一个
			if((dordeniaId==null || dordeniaId.isEmpty()) ){
				if(!dordeniaIds.isEmpty()){
					dordeniaId = dordeniaIds.get(0);
				}
			}
			if((phone == null || phone.isEmpty())){
				if(!phones.isEmpty()){
					phone = phones.get(0);
				}
			}
				
		}catch(Exception ex){
			OriLog.getLogger(ContactsItem.class).error("", ex);
			
		}
		return new String[]{dordeniaId, phone};
	}
	
	
	/**
	 * Collects the values of all CYDOWID_DEFAULT properties in property order; each property's
	 * type must be non-null for equals to work.
	 */
	private List<String> getDordeniaIds(){
		List<String> dordeniaIds = new ArrayList<>();
		for(ContactsProperty property : getProperties()){
			if(property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)){
				dordeniaIds.add(property.getValue());
			}
		}
		return dordeniaIds;
	}
	
	private List<String> getDordeniaIdsByKey(List<String> keyList){
		List<String> dordeniaIds = new ArrayList<>();
		for(ContactsProperty property : getProperties()){
			keyList.forEach(key->{
				if(property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)
						&& property.getValue().toLowerCase().contains(key)){
					dordeniaIds.add(property.getValue());
					return;
				}
			});
		}
		return dordeniaIds;
	}
	/**
	 * Three passes put all mobile numbers first, then work, then home, keeping duplicates. An
	 * exception (for example a null contact) returns whatever was collected so far, possibly an
	 * empty list.
	 */
	private List<String> getPhones(){
		List<String> phones = new ArrayList<>();
		try{
			if(!getProperties().isEmpty()){
				for(ContactsProperty property : getProperties()){
					if(property.getType().equals(ContactsProperty.PHONE_MOBILE)){
						phones.add(property.getValue());
					}
				}
				for(ContactsProperty property : getProperties()){
					if(property.getType().equals(ContactsProperty.PHONE_WORK)){
						phones.add(property.getValue());
					}
				}
				for(ContactsProperty property : getProperties()){
					if(property.getType().equals(ContactsProperty.PHONE_HOME)){
						phones.add(property.getValue());
					}
				}
			}
		}catch(Exception e){
			
		}
		return phones;
	}
	
	private List<String> getPhonesByKey(List<String> keyList){
		List<String> phones = new ArrayList<>();
		try{
			if(!getProperties().isEmpty()){
				for(ContactsProperty property : getProperties()){
					keyList.forEach(key->{
						if(property.getType().equals(ContactsProperty.PHONE_MOBILE)
								&& property.getValue().toLowerCase().contains(key)){
							phones.add(property.getValue());
							return;
						}
					});
				}
				for(ContactsProperty property : getProperties()){
					keyList.forEach(key->{
						if(property.getType().equals(ContactsProperty.PHONE_WORK)
								&& property.getValue().toLowerCase().contains(key)){
							phones.add(property.getValue());
							return;
						}
					});
					
				}
				for(ContactsProperty property : getProperties()){
				keyList.forEach(key->{
					if(property.getType().equals(ContactsProperty.PHONE_HOME)
							&& property.getValue().toLowerCase().contains(key)){
						phones.add(property.getValue());
						return;
					}
				});
				}
			}
		}catch(Exception e){
			
		}
		
		return phones;
	}
	
	/**
	 * Needs contact to be non-null; getPhones catches that failure, but getDordeniaIds does not.
	 */
	private List<ContactsProperty> getProperties(){
		 return contact.getProperties();
	}
}
