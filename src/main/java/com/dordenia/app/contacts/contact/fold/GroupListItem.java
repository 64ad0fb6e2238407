/*
 * Paints one contact-group row in a fold list: overlapping avatars, the group name with search
 * highlighting, an optional auto-group badge, an own-member count and a total count, plus a skip
 * icon in the fold rectangle. setItemData must run before the first paint, because paintComponent
 * reads the avatarList, name and count tips that it builds. The layout is recomputed on every
 * paint from the width, the check state and the fold rectangle. Mouse moves switch the tooltip
 * while the pointer is over the fold rectangle.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolTip;

import org.apache.commons.lang.StringUtils;

public class GroupListItem extends FoldListItem {
	private Font basicFont;
	private Font basicBoldFont;
	private Font smallFont;
	private Font smallBoldFont;
	/**
	 * Set in the constructor to the row height minus six spaces, leaving three spaces above and
	 * below each avatar; with a height of 60 and space of 2 this gives 48.
	 */
	private int avatarWidth;// 头像宽度

	private GroupItem groupItem;
	private String name;// 分组名
	private int memberCount;
	private int childGroupCount;// 子节点数量
	private String selfCountTip;// 自有联系人数量
	private boolean showSelfCount;// 是否显示自有联系人数量
	private String countTip;// 联系人数量提示
	private boolean showCount;// 是否显示联系人数量
	private List<BufferedImage> avatarList;// 联系人头像，不够时用默认头像
	private boolean showSkipFunc;// 是否显示跳转功能
	private BufferedImage[] skipFuncIcons;// 跳转功能的两个状态图

	private boolean autoGroup;
	/**
	 * avatarList always holds exactly this many images, and nameX reserves room for this many
	 * overlapping avatars.
	 */
	private int avatarMaxCount = 3;
	private String autoGroupTip;// 自动分组提示
	private Color autoGroupTipColor;// 自动分组提示框颜色
	private boolean isSearchMode;// 是否搜索模式
	
	public GroupListItem() {
		setPreferredSize(new Dimension(10, FoldListConstants.largeHeight));
		autoGroupTip = adapterUtil.getLocalString("Contacts_Group_Label_AutoGroup");
		autoGroupTipColor = FoldListConstants.selectedBgColor;
		avatarWidth = FoldListConstants.largeHeight - 6 * space;
		bgColor = FoldListConstants.whiteColor;
		basicFont = FoldListConstants.basicFont;
		basicBoldFont = FoldListConstants.basicBoldFont;
		smallFont = FoldListConstants.smallFont;
		smallBoldFont = FoldListConstants.smallBoldFont;
		BufferedImage skipIcon = (BufferedImage) adapterUtil.getLocalImage("contacts/detail/skip.png");
		// The same image fills both states, so hovering changes nothing until setSkipFuncIcons
		// supplies two different icons.
		skipFuncIcons = new BufferedImage[] { skipIcon, skipIcon };
		showSelfCount = false;
		showCount = true;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;

		int width = getWidth();
		int height = getHeight();

		boolean isChildGroup = isChild();

		// Rows with a parent item start at ten spaces, other rows at three; buttonIconX keeps that
		// start for the check icon before avatarX moves past it.
		int avatarX = isIndent() ? 10 * space : 3 * space;
		int buttonIconX = avatarX;

		if (isSupportCheck()) {
			avatarX += FoldListConstants.checkIcons[0].getWidth() + 3 * space;
		}

		// foldRect is rebuilt only when a skip icon exists; otherwise the rectangle inherited from
		// FoldListItem bounds the name width below.
		if (isHasOtherFuncInFoldRect() && skipFuncIcons != null && skipFuncIcons.length > 0 && skipFuncIcons[0] != null) {
			int btnIconWidth = skipFuncIcons[0].getWidth();
			int btnIconY = (height - btnIconWidth) / 2;
			foldRect = new Rectangle(width - 3 * space - btnIconWidth, btnIconY, btnIconWidth, btnIconWidth);
		}

		int countTipWidth = !showCount ? 0 : g.getFontMetrics(smallFont).stringWidth(countTip);
		// Each avatar is offset three spaces from the previous one, so the stack is avatarWidth
		// plus (count-1)*3 spaces wide; with width 48, space 2 and three avatars, the name starts
		// 48+12+6 = 66 past avatarX.
		int nameX = avatarX + avatarWidth + (avatarMaxCount - 1) * 3 * space + 3 * space;
		// The name must leave room for the right-aligned count and six spaces before foldRect; the
		// badge and the self count then take their own widths from what remains.
		int nameMaxWidth = foldRect.x - nameX - countTipWidth - 6 * space;
		if (this.autoGroup && !isChildGroup) {
			nameMaxWidth -= g2d.getFontMetrics(smallBoldFont).stringWidth(autoGroupTip) + 3 * space + 4 * space;
		}
		if (this.showSelfCount) {
			nameMaxWidth -= g2d.getFontMetrics(smallBoldFont).stringWidth(selfCountTip) + space;
		}

		// 绘图
		int buttonRectWidth = avatarX;
		int avatarY = (height - avatarWidth) / 2;
		// Drawing from the last index down leaves the first avatar on top wherever avatars
		// overlap.
		for (int i = avatarList.size() - 1; i >= 0; i--) {
			g.drawImage(avatarList.get(i), avatarX + 3 * space * i, avatarY, null);
			buttonRectWidth += 3 * space * i;
		}
		// Reads the first avatar, so this throws if setItemData has not filled avatarList yet; the
		// check hit area runs from the row's left edge across the avatar area.
		buttonRectWidth += avatarList.get(0).getWidth() - 3 * space;
		if (isSupportCheck()) {
			this.checkRect = new Rectangle(0, 0, buttonRectWidth, height);
			int iconIndex = isChecked() ? 1 : 0;
			super.paintCheckRectButton(g, FoldListConstants.checkIcons[iconIndex], buttonIconX);
		}

		if (isSupportSelect()) {
			g2d.setColor(isSelected() ? selectedFgColor : fgColor);
		} else {
			g2d.setColor(fgColor);
		}
		g2d.setFont(basicBoldFont);
		// Places the top of the text line at the vertical centre minus half the font height, then
		// adds the ascent to get the baseline.
		int nameY = (height - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
		// Returns the width actually drawn after any clipping to nameMaxWidth, which places the
		// badge and self count just after the visible name; search keys are passed only in search
		// mode.
		int showNameWidth = OriPainter.paintHighlightText(g2d, null, name, null, nameX, nameY, nameMaxWidth, isSearchMode ? getSearchKeys() : null, basicBoldFont, g2d.getColor(), getHighlightBgColor(), true);

		if (this.autoGroup && !isChildGroup) {
			g2d.setFont(smallFont);
			// The text starts five spaces after the name, and its border extends two spaces on
			// each side and one space above and below; an arc equal to the height makes both ends
			// fully round.
			int autoGroupTipX = nameX + showNameWidth + space * 5;
			int autoGroupTipY = nameY;
			int autoGroupTipWidth = g2d.getFontMetrics().stringWidth(this.autoGroupTip);
			int autoGroupTipHeight = g2d.getFontMetrics().getHeight();
			int autoGroupBorderX = autoGroupTipX - 2 * space;
			int autoGroupBorderY = autoGroupTipY - g.getFontMetrics().getAscent() - space;
			int autoGroupBorderWidth = autoGroupTipWidth + 4 * space;
			int autoGroupBorderHeight = autoGroupTipHeight + 2 * space;
			int borderCorner = autoGroupBorderHeight;
			RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(autoGroupBorderX, autoGroupBorderY, autoGroupBorderWidth, autoGroupBorderHeight, borderCorner, borderCorner);
			Area area = new Area(rectangle2D);
			Color oldColor = g2d.getColor();
			if (isSupportSelect()) {
				g2d.setColor(isSelected() ? selectedFgColor : this.autoGroupTipColor);
			} else {
				g2d.setColor(this.autoGroupTipColor);
			}
			OriPainter.drawAreaBorderWithSingleColor(g2d, area, g2d.getColor(), 1.0f);
			OriPainter.drawString(g2d, this.autoGroupTip, autoGroupTipX, autoGroupTipY);
			// Restores the name colour so the self count and total count that follow are not drawn
			// in the badge colour.
			g2d.setColor(oldColor);
		}

		if (this.showSelfCount) {
			int selfCountTipX = nameX + showNameWidth + space;
			int selfCountTipY = nameY;
			g2d.setFont(smallFont);
			OriPainter.drawString(g2d, this.selfCountTip, selfCountTipX, selfCountTipY);
		}

		if (this.showCount) {
			g2d.setFont(smallFont);
			// Right-aligns the count three spaces left of foldRect, matching the width reserved in
			// nameMaxWidth.
			int countTipX = foldRect.x - 3 * space - countTipWidth;
			int countTipY = nameY;
			OriPainter.drawString(g2d, this.countTip, countTipX, countTipY);
		}

		if (isHasOtherFuncInFoldRect()) {
			int iconIndex = isFoldRectHover() ? 1 : 0;
			super.paintFoldRectButton(g, skipFuncIcons[iconIndex]);
		}

		// The separator is hidden on hovered and selected rows and when roundDown is set.
		if (!this.roundDown && !isHover() && !isSelected()) {
			OriPainter.drawLine(g2d, new Point(1, height - 1), new Point(width - 2, height - 1), separatorColor, 1f);
		}
	}

	private boolean isIndent() {
		if (parentItem != null) {
			return true;
		}
		return false;
	}

	private boolean isChild() {
		// A group counts as a child when its parent id is non-empty; this is independent of
		// isIndent, which checks parentItem.
		if (!StringUtils.isEmpty(groupItem.getParentId())) {
			return true;
		}
		return false;
	}

	public GroupItem getGroupItem() {
		return groupItem;
	}

	public void setItemData(GroupItem groupItem) {
		this.groupItem = groupItem;

		boolean isChildGroup = isChild();
		
		this.childGroupCount = groupItem.getChildGroupList().size();
		this.autoGroup = groupItem.isAuto();
		this.name = groupItem.getName();
		List<ContactsContact> contactList = groupItem.getContactList();
		this.memberCount = contactList.size();
		// Folding is offered only when the group has child groups.
		this.supportFold = childGroupCount > 0;

		// Top-level groups add each child-group contact missing from their own list; duplicates
		// across children still count twice. For example, own {A,B}, child one {B,C} and child two
		// {C} give 2+1+1 = 4.
		if (!isChildGroup) {
			int totalMemberCount = this.memberCount;
			List<GroupItem> childGroupList = groupItem.getChildGroupList();
			for (GroupItem childGroup : childGroupList) {
				List<ContactsContact> childGroupContactList = childGroup.getContactList();
				for (ContactsContact contact : childGroupContactList) {
					if (!contactList.contains(contact)) {
						totalMemberCount++;
					}
				}
			}
			this.selfCountTip = String.format(adapterUtil.getLocalString("Contacts_Group_Label_SumCount_Self"), this.memberCount);
			this.countTip = String.format(adapterUtil.getLocalString("Contacts_Group_Label_SumCount_All"), totalMemberCount, this.childGroupCount);
		} else {
			this.selfCountTip = String.format(adapterUtil.getLocalString("Contacts_Group_Label_SumCount_Self"), this.memberCount);
		}

		avatarList = new ArrayList<BufferedImage>();
		// The first memberCount slots take contact avatars; remaining slots and null contacts keep
		// the default, so one member yields one real avatar and two defaults.
		for (int i = 0; i < avatarMaxCount; i++) {
			BufferedImage tempImg = ContactsCacheAvatarManager.getDefaultAvator(avatarWidth);
			if (i < this.memberCount) {
				ContactsContact tempContact = groupItem.getContactList().get(i);
				if (tempContact != null) {
					tempImg = ContactsCacheAvatarManager.getAvatar(tempContact.getId(), avatarWidth, tempContact.getHeadPortrait());
				}
			}
			avatarList.add(tempImg);
		}
	}

	public void setSearchMode(boolean isSearchMode) {
		this.isSearchMode = isSearchMode;
	}

	public BufferedImage[] getSkipFuncIcons() {
		return skipFuncIcons;
	}

	public void setSkipFuncIcons(BufferedImage[] skipFuncIcons) {
		this.skipFuncIcons = skipFuncIcons;
	}

	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	@Override
	protected void handleMouseMoved(MouseEvent e) {
		// The tooltip is shown only over the fold rectangle when the skip function is active;
		// otherwise it is cleared only if it is currently set, which avoids redundant updates on
		// every move.
		if (isHasOtherFuncInFoldRect() && foldRectHover) {
			setToolTipText(adapterUtil.getLocalString("Contacts_Group_Tip_LookGroup"));
		} else if (!StringUtils.isEmpty(getToolTipText())) {
			setToolTipText(null);
		}
	}

	public void setShowSelfCount(boolean showSelfCount) {
		this.showSelfCount = showSelfCount;
	}
	
	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	public int getMemberCount() {
		return memberCount;
	}
}
