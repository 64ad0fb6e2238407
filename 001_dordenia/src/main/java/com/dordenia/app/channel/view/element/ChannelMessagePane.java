/*
 * Paints one channel message by hand, either as a card in a message list or as a full-size
 * enlarged view when built with a max pane, and turns mouse clicks on the painted regions into
 * message actions. Each draw step computes rectangles and stores them in the inherited effects,
 * mFuncs and tips maps, and the mouse handlers hit-test those maps, so a region becomes clickable
 * only after it has been painted. The constructor parses attachments into attachments and
 * showImeUrls, downloading files and making thumbnails as needed, and initBaseData then sizes the
 * pane from them. Expanding replaces the painted body with head, line and detail child components
 * and asks the list to relayout. Delete, restore, reply, forward, save and mark actions go through
 * ChannelProcessor, the compose glass pane and popup menus, and check-box toggles are reported to
 * the registered listeners.
 */
package com.dordenia.app.channel.view.element;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.cache.LocalResCache;
import com.dordenia.app.channel.controller.AccountMsgStatisManager;
import com.dordenia.app.channel.controller.ChannelPipsController;
import com.dordenia.app.channel.controller.ChannelPipsMailController;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.ChannelCheckUpdateEvent;
import com.dordenia.app.channel.event.ChannelCheckUpdateListener;
import com.dordenia.app.channel.model.MessageOperateType;
import com.dordenia.app.channel.pipe.util.Utilies;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelDrawUtil;
import com.dordenia.app.channel.util.ChannelMessageUtil;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.DwindlePic;
import com.dordenia.app.channel.util.GraphicsHandler;
import com.dordenia.app.channel.util.HtmlDataUtil;
import com.dordenia.app.channel.util.SearchDrawObject;
import com.dordenia.app.channel.view.channel.ChannelMessageListPanel;
import com.dordenia.app.channel.view.channel.ChannelMessageMaxPane;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.app.channel.view.detail.ChannelMessageDetailPane;
import com.dordenia.app.channel.view.detail.ChannelMessageHeadPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

public class ChannelMessagePane extends ChannelMessageBasePane implements
		MouseListener, MouseMotionListener, ActionListener {

	/**
	 * Parent list, used only to relayout after expand or collapse; it stays null in the enlarged
	 * constructor, so every use is guarded by the enlarged flag.
	 */
	private ChannelMessageListPanel listPane;

	/**
	 * Horizontal inset on each side of the message bubble, leaving room for the check box, avatar
	 * and arrow. Sub-draw rectangles are recorded after translating by this value, which is why
	 * the hit tests shift mouse points by the same amount. It is zero when enlarged.
	 */
	private int vMarginWidth;
	/**
	 * The head, line and detail components are created on the first expand and reused on later
	 * expands; they are added to and removed from this pane on each toggle.
	 */
	private ChannelMessageHeadPane headPane;
	private JComponent lineComp;
	private ChannelMessageDetailPane detailPane;

	/**
	 * Collapsed size computed in initBaseData; openDetailPane restores it when the detail view is
	 * folded.
	 */
	private Dimension originalDim;

	/**
	 * The save menu is built once and kept; the mark menu is cleared and rebuilt on every show
	 * because its item depends on the current read state.
	 */
	private OPopupMenu saveMenu;
	private OPopupMenu markMenu;

	/**
	 * Created on the first add, so it is null until a listener registers.
	 */
	private List<ChannelCheckUpdateListener> checkListeners;
	
	/**
	 * Set only by the enlarged constructor; the close requests in the enlarged branches go to it.
	 */
	private ChannelMessageMaxPane maxPane;

	public ChannelMessagePane(ChannelMessageListPanel parent,
			ChannelMessage msg) {
		// parseMessageAttach must run before initBaseData, because initBaseData chooses the pane
		// height by whether showImeUrls is empty.
		super(msg);
		this.listPane = parent;

		parseMessageAttach(msg);
		initBaseData();
	}

	/**
	 * Builds the enlarged view. enlarged is set before initBaseData so that the pane takes the max
	 * pane's size and a zero margin. openDetailPane is called at the end, so the view starts
	 * expanded. listPane is left null.
	 */
	public ChannelMessagePane(ChannelMessage msg,ChannelMessageMaxPane maxPane) {
		super(msg);
		this.maxPane=maxPane;
		this.enlarged=true;
		parseMessageAttach(msg);
		initBaseData();
		this.openDetailPane();
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private void initBaseData() {
		int listWidth = this.adapterUtil
				.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH");
		int desktopWidth = this.adapterUtil.screenWidth - listWidth;

		int compH = 0;
		// A message with image previews needs the taller image content area; the attachment bar
		// height is added in both cases.
		if (!this.showImeUrls.isEmpty())
			compH = this.contentImageAreaH + this.attachAreaH;
		else
			compH = this.contentAreaH + this.attachAreaH;

		// Before layout getWidth is 0, so the width falls back to the screen width minus the
		// contact list width.
		originalDim = new Dimension(this.getWidth() == 0 ? desktopWidth : this
				.getWidth(), compH);
		this.setSize(originalDim);
		this.setPreferredSize(originalDim);
		// The enlarged view shows at the max pane's size, but originalDim still holds the
		// list-card size.
		if(enlarged){
			this.setSize(this.maxPane.getSize());
			this.setPreferredSize(this.maxPane.getSize());
		}

		// Adds up the avatar column and the arrow width, matching the x positions used in
		// drawChannelHeader and drawChannelMsgArray. For example, with space 4, a head background
		// 50 wide and an arrow 10 wide: 24 + 50 + 16 + 10 = 100 pixels on each side.
		this.vMarginWidth = this.space * 6 + this.contactHeadBgIcon.getWidth(this) + this.space * 4
				+ this.leftArray.getWidth(this);
		if(enlarged)
			this.vMarginWidth=0;

		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		// A pane re-created for a message that is already in the batch-delete selection shows as
		// checked again.
		if (ChannelNativeCache.getDesktop().getBatchDelMsgIds().contains(
				this.chnlMsg.getMessageID())) {
			this.checked = true;
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Order matters: the hover or pressed background goes down first so that the bubble paints
		// over it. The enlarged view skips the check box, the avatar and the arrow.
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) GraphicsHandler.optimizeGraphics(g);

		if(!this.enlarged){
		// 绘制效果
		drawEffects(g2d);

		// 绘制勾
		drawChannelCheck(g2d);

		// 绘制头像
		drawChannelHeader(g2d);
		}

		// 绘制消息体
		drawChannelMsg(g2d);
		
		if(!this.enlarged){
		// 绘制箭头
		drawChannelMsgArray(g2d);
		}

		// Ends the rendering session that optimizeGraphics began on this graphics object.
		GraphicsHandler.suspendRendering(g2d);
	}

	/**
	 * Draws the checked or unchecked icon near the leading edge, which is the right edge in
	 * right-to-left layout. The hit rectangle is built only on the first paint and is reused by
	 * mouseReleased after that.
	 */
	private void drawChannelCheck(Graphics2D g2d) {
		int offsety = 0;
		int offsetx = 0;
		Image checkIcon = this.iconUnchecked;
		if (this.checked) checkIcon=this.iconChecked;
		if(this.mDirection == LayoutDirection.RIGHT_TO_LEFT){
			// For example, with width 800, space 4 and an icon 16 wide: 800 - 16 - 16 = 768.
			offsetx = this.getWidth() - space*4 - checkIcon.getWidth(this);
			offsety = space*3+space/2;
			
			g2d.drawImage(checkIcon, offsetx, offsety, this);
		}else{
			offsetx=space*3+space/2;
			offsety=space*3+space/2;
			
			g2d.drawImage(checkIcon, offsetx, offsety, this);
		}
		if(this.checkRectangle==null)
			this.checkRectangle=new Rectangle(offsetx, offsety, checkIcon.getWidth(this), checkIcon.getHeight(this));
	}

	@SuppressWarnings("unchecked")
	private void drawChannelHeader(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		int offsety = 0;
		int offsetx = 0;
		if(this.mDirection == LayoutDirection.RIGHT_TO_LEFT){
			offsetx = this.getWidth() - space*6 - this.contactHeadBgIcon.getWidth(this)-iconUnchecked.getWidth(this);
			g2d.drawImage(this.contactHeadBgIcon, offsetx, offsety, this);
			if (this.userImage != null) {
				g2d.drawImage(this.userImage, offsetx + 4, offsety + 3, this);
			}
		}else{
			offsetx = space*6+iconUnchecked.getWidth(this);
			g2d.drawImage(this.contactHeadBgIcon, offsetx, offsety, this);
			if (this.contactHead != null) {
				g2d.drawImage(this.contactHead, offsetx + 4, offsety + 3, this);
			}
		}

		if (this.contactNameStr != null
				&& !this.contactNameStr.trim().isEmpty()) {
			g2d.setFont(this.adapterUtil.getGlobalFont("SMALL_FONT"));
			g2d.setColor(this.adapterUtil.getGlobalColor("WHITE"));
			FontMetrics fm = g2d.getFontMetrics();
			// The name band starts space*2 left of the frame and is the frame width plus space*4
			// wide, so it reaches space*2 past each side of the avatar.
			int pos_x = offsetx - space*2;
			Double pos_y = this.contactHeadBgIcon.getHeight(this) + space
					+ fm.getHeight() * .65;
			int textMaxlen = this.contactHeadBgIcon.getWidth(this) + space*4;
			int fontWidth = fm.stringWidth(this.contactNameStr);

			// The name rectangle is recorded once; mouseMoved uses it to show the full name as a
			// tooltip.
			if(this.contactNameRect==null)
				this.contactNameRect = new Rectangle(pos_x, (int) (pos_y-fm.getHeight()*.68), textMaxlen, fm
					.getHeight());

			// A name that is too wide is built up one character at a time until its width plus the
			// ellipsis reaches the band. For example, with a band of 66, an ellipsis 9 wide and
			// characters 7 wide, eight characters give 56 + 9 = 65 and nine give 63 + 9 = 72, so
			// nine characters and "..." are kept.
			if (fontWidth >= textMaxlen) {
				// cut string
				String textPart = "";
				int charlength = 0;
				for (int i = 0; i < this.contactNameStr.length(); i++) {
					charlength = charlength
							+ fm.charWidth(this.contactNameStr.charAt(i));
					textPart = textPart
							+ this.contactNameStr.substring(i, i + 1);

					if (charlength + fm.stringWidth("...") >= textMaxlen) {
						textPart += "...";
						break;
					}
				}

				this.drawShadow(g2d, textPart, pos_x, pos_y.intValue());

				g2d.setColor(this.adapterUtil.getGlobalColor("WHITE"));
				OriPainter.drawString(g2d, textPart, pos_x, pos_y.intValue());

			} else {
				// A name that fits is centred in the band: a name 40 wide in a band of 66 starts
				// 13 pixels in.
				this.drawShadow(g2d, this.contactNameStr, pos_x
						+ (textMaxlen - fontWidth) / 2, pos_y.intValue());

				g2d.setColor(this.adapterUtil.getGlobalColor("WHITE"));
				OriPainter.drawString(g2d, this.contactNameStr, pos_x
						+ (textMaxlen - fontWidth) / 2, pos_y.intValue());
			}
		}

		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	/**
	 * Paints the text once in blue, shifted one pixel down and right, as a shadow under the white
	 * text the caller draws next. The translation is undone so that later coordinates are
	 * unaffected.
	 */
	private void drawShadow(Graphics2D g2d, String drawStr, int x, int y) {
		g2d.translate(1, 1);
		g2d.setColor(this.adapterUtil.getLocalColor("CONTACTS_SELECTED_BLUE"));
		OriPainter.drawString(g2d, drawStr, x, y);
		g2d.translate(-1, -1);
	}

	/**
	 * Draws the pointer arrow between the avatar and the bubble. Right-to-left uses the right
	 * arrow; left-to-right switches to the unread arrow for unread messages.
	 */
	private void drawChannelMsgArray(Graphics2D g2d) {
		int offsety = 0;
		int offsetx = 0;
		if(this.mDirection == LayoutDirection.RIGHT_TO_LEFT){
			offsetx = this.getWidth() - space*6 - this.contactHeadBgIcon.getWidth(this) - space*4
					- this.rightArray.getWidth(this);
			offsety = space;
			g2d.drawImage(this.rightArray, offsetx-space, offsety+space/2, this);
		}else{
			offsetx = space*6 + this.contactHeadBgIcon.getWidth(this) + space*4;
			offsety = space;
			Image array=this.leftArray;
			if(!this.chnlMsg.hasRead()) array=this.leftArrayUnread;
			g2d.drawImage(array, offsetx+space/2, offsety+space/2, this);
		}
	}

	private void drawChannelMsg(Graphics2D g2d) {

		// The bubble width leaves vMarginWidth free on both sides, and the same formula recurs in
		// every draw helper.
		int msgWidth = this.getWidth() - this.vMarginWidth * 2;
		int msgHeight = this.getHeight();
		
		// The shadow is a rounded rectangle at 10% black, drawn slightly larger than the body so
		// that it shows at the right and bottom edges. The previous composite is restored before
		// the body is filled.
		if(!this.enlarged){
			//绘制阴影
			Composite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .1f);
			Composite composite = g2d.getComposite();
			g2d.setComposite(alpha);
			RoundRectangle2D r2dBorder = new RoundRectangle2D.Double(
					this.vMarginWidth, this.space/2 , msgWidth , msgHeight-this.space/2 , cornerSize, cornerSize);
			OriPainter.fillAreaWithSingleColor(g2d, r2dBorder, Color.BLACK);
			g2d.setComposite(composite);
		}
		
		// 绘制消息体轮廓
		RoundRectangle2D r2d = new RoundRectangle2D.Double(
				this.vMarginWidth, this.space/2, msgWidth - this.space/2, msgHeight-this.space, cornerSize, cornerSize);
		// The enlarged view fills the whole pane with square corners.
		if(this.enlarged)
			r2d.setRoundRect(0, 0, msgWidth, msgHeight, 0, 0);
		Area area = new Area(r2d);
		Color bgColor = this.adapterUtil.getGlobalColor("WHITE");
		if(this.chnlMsg.isSent())
			bgColor=this.adapterUtil.getGlobalColor("SOFT_BLUE");
		// An unread message is filled with the border color first and then a copy shrunk by
		// borderSize is filled with the background, leaving a colored rim. Sent messages use a
		// soft blue background instead of white.
		if (!chnlMsg.hasRead()) {
			OriPainter.fillAreaWithSingleColor(g2d, area, this.borderColor);

			Area inner = GeomOperator
					.centerFixShrinkCopy(area, this.borderSize);
			OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
		} else {
			OriPainter.fillAreaWithSingleColor(g2d, area, bgColor);
		}

		// The body bounds are kept under "ChnlMsgBody" and updated on each paint; mouseMoved and
		// mousePressed test this rectangle for hover and pressed state.
		Rectangle rightRect = this.effects.get("ChnlMsgBody");
		if (rightRect == null) {
			rightRect = (Rectangle) r2d.getBounds().clone();
			this.effects.put("ChnlMsgBody", rightRect);
		} else
			rightRect.setBounds(r2d.getBounds());

		// The top bar, body and bottom bar are drawn in bubble-local x coordinates; the rectangles
		// they store in mFuncs are local too, and procMousePoint undoes this shift.
		g2d
				.translate(
						this.vMarginWidth,0);

		drawChannelMsgTopBar(g2d);

		// When expanded, the detail child components occupy the body area, so the summary text and
		// previews are skipped.
		if(!expanded)
			drawChannelMsgBody(g2d);

		drawChannelMsgBottom(g2d);

		g2d.translate(	-this.vMarginWidth,0);
	}

	/**
	 * 绘制消息体效果
	 *
	 * @param g2d
	 */
	private void drawEffects(Graphics g2d) {
		int msgWidth = this.getWidth() - this.vMarginWidth * 2;
		int msgHeight = this.getHeight();
		RoundRectangle2D rect2d = new RoundRectangle2D.Double(
				this.vMarginWidth - space/2, 0, msgWidth+space/2,
				msgHeight, cornerSize, cornerSize);
		Color bg = null;
		Color borderc = null;
		if (this.pressed) {
			bg = this.adapterUtil.getLocalColor("CONTACTS_SELECTED_BLUE");
			borderc = this.adapterUtil.getLocalColor("CONTACTS_SELECTED_BLUE");
		} else if (hover) {
			bg = this.adapterUtil.getLocalColor("CONTACTS_DATE_BLUE");
			borderc = this.adapterUtil.getGlobalColor("WHITE");
		}

		if (bg != null) {
			OriPainter.fillAreaWithSingleColor(g2d, rect2d, bg);
		}
	}

	/**
	 * 绘制消息体顶栏
	 *
	 * @param g2d
	 */
	private void drawChannelMsgTopBar(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		// draw Subject
		int msgWidth = this.getWidth() - this.vMarginWidth * 2;
		int msgHeight = this.getHeight();
		g2d.setFont(this.adapterUtil.getGlobalFont("BODY_FONT"));
		g2d.setColor(this.adapterUtil.getGlobalColor("BLACK"));
		FontMetrics fmt = g2d.getFontMetrics();
		int offsetx = space*5;
		Double offsety = space*5 + fmt.getHeight() * .65;
		// The subject may use three quarters of the bubble width minus space*5 on each side.
		int lwidth = msgWidth * 3 / 4 -  space*5 * 2;

		// The truncated title is cached in drawTextMap after the first paint and reused later
		// without being measured again.
		String title = drawTextMap.get("title");
		if (title == null) {
			title = this.chnlMsg.getSubject();
			if (title == null || "".equals(title.trim()))
				title = this.adapterUtil.getLocalString("Channel_Msg_NoSubject");

			title = fetchReadStringInArea(title, lwidth, fmt);
			this.drawTextMap.put("title", title);
		}

		// The subject is greyed out when it is missing, blank, or equal to the localized
		// placeholder.
		if (this.chnlMsg.getSubject() == null
				|| "".equals(this.chnlMsg.getSubject().trim())
				|| this.adapterUtil
						.getLocalString("Channel_Msg_NoSubject")
						.equals(
								this.chnlMsg.getSubject().trim())) {
			g2d.setColor(this.adapterUtil
					.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		}
		// With an active search key the text goes through the highlighter; otherwise it is drawn
		// plainly.
		if(this.searchKey!=null && !this.searchKey.isEmpty()){
			this.drawStrContent(g2d, title, offsetx, offsety.intValue(), lwidth);
		}else{
			OriPainter.drawString(g2d, title, offsetx, offsety.intValue());
		}

		// The toggle sits at the right edge, with its text right-aligned at space*5 from the edge
		// and its icon before it. Its hit rectangle goes into mFuncs, and offsetx is left at the
		// icon so that the date can be placed further left.
		if(this.expanded){
			Image enlargedIcon = iconEnlarged;
			String enlargedText = this.adapterUtil
			.getLocalString("Channel_Msg_Enlarged");
			if(this.enlarged){
				enlargedIcon = iconNormal;
				enlargedText=this.adapterUtil.getLocalString("Channel_Msg_Normal");
			}	
			
			g2d.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			g2d.setColor(this.adapterUtil
					.getLocalColor("CHANNEL_MAIL_BAR_TEXT"));
			fmt = g2d.getFontMetrics();

			Double offsety_icon = offsety - fmt.getHeight() + space*1.6;
			int offsetx_text=msgWidth-space*5-fmt.stringWidth(enlargedText);
			offsetx=offsetx_text-enlargedIcon.getWidth(this)-space/2;
			g2d.drawImage(enlargedIcon,
					offsetx,
					offsety_icon.intValue(), this);
			OriPainter.drawString(g2d, enlargedText, offsetx_text, offsety
					.intValue());
			
			this.mFuncs
			.put(
					ChnlMsgOperateType.OPER_ENLARGED,
					new Rectangle(offsetx, offsety_icon
							.intValue(), enlargedIcon.getWidth(this)
							+ fmt.stringWidth(enlargedText) + space, enlargedIcon
							.getHeight(this)));
		}
		
		// draw date
		g2d.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		g2d
				.setColor(this.adapterUtil
						.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		fmt = g2d.getFontMetrics();
		// The date string is cached. A sent message shows its sent date and any other message
		// shows its received date. The short format is used within the current year and the format
		// with the year otherwise. A missing date draws as an empty string.
		String dateStr = this.drawTextMap.get("dateStr");
		if (dateStr == null) {
			Date msgDate = null;
			if (this.chnlMsg.isSent())
				msgDate = this.chnlMsg.getSentDate();
			else
				msgDate = this.chnlMsg.getReceivedDate();
			if (msgDate != null) {
				if(this.isSameYear(msgDate))
					dateStr = this.msgDateFormat.format(msgDate);
				else
					dateStr=this.msgDateFormat_attYear.format(msgDate);
			} else
				dateStr = "";

			this.drawTextMap.put("dateStr", dateStr);
		}
		int strLength = fmt.stringWidth(dateStr);
		// When expanded the date goes one space left of the toggle; otherwise it is right-aligned
		// at space*5 from the bubble edge.
		if(this.expanded)
			offsetx=offsetx-space-strLength;
		else
			offsetx=msgWidth-space*5-strLength;
		OriPainter.drawString(g2d, dateStr, offsetx, offsety.intValue());

		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	/**
	 * Compares the calendar year of the date with the current year using the default calendar; a
	 * null date counts as a different year.
	 */
	private boolean isSameYear(Date oriDate) {
		boolean ret=false;
		if(oriDate==null)
			return ret;
		
		 Calendar oriCa=Calendar.getInstance(); 
		 oriCa.setTime(oriDate);
		if(oriCa.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR))
			ret=true;
		return ret;
	}

	/**
	 * Draws the text with the search key matches highlighted in deep orange and the rest in the
	 * current color and font, using the match indexes from ChannelDrawUtil.
	 */
	private void drawStrContent(Graphics2D g2d, final String drawContent,
			final int posX, final int posY, final int lwidth) {
		// if content is Text...
		SearchDrawObject sdo = new SearchDrawObject(drawContent,
				searchKey,
				g2d.getColor(), this.adapterUtil
						.getGlobalColor("DEEP_ORANGE"), g2d
						.getFont(), posX, posY, 10000);
		sdo
				.setIndexs(ChannelDrawUtil.getSearchIndex(drawContent,
						searchKey));
		ChannelDrawUtil.drawSearchText(g2d, sdo);
	}

	/**
	 * Draws the one-line plain-text summary of the body below the title, then a row of thumbnail
	 * previews under it, and restores the saved font, color and clip.
	 */
	private void drawChannelMsgBody(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		int msgWidth = this.getWidth() - this.vMarginWidth * 2;
		int msgHeight = this.getHeight();
		FontMetrics fmt = g2d.getFontMetrics(this.adapterUtil
				.getGlobalFont("BODY_FONT"));
		int titleH = fmt.getHeight();
		g2d.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		g2d.setColor(this.adapterUtil.getGlobalColor("BLACK"));
		fmt = g2d.getFontMetrics();
		int offsetx = space*5;
		Double offsety = space*5 + titleH + space*3 + fmt.getHeight() * .45;
		int lwidth = msgWidth - space*5 * 2 - space*2;

		// The summary is converted from HTML, truncated to fit and cached. An empty result is
		// replaced by the localized no-content string and sets noMsgContent, which paints it grey
		// on every later paint.
		String msgBody = this.drawTextMap.get("msgBody");
		if (msgBody == null) {
			msgBody = ChannelMessageUtil.html2Text(this.chnlMsg.getBody(), true, true);
			msgBody=ChannelMessageUtil.changeText(msgBody);
			
			
			if (msgBody.isEmpty()) {
				msgBody = this.adapterUtil
					.getLocalString("Channel_Msg_NoContent");
				this.noMsgContent = true;
			}
			msgBody = fetchReadStringInArea(msgBody, lwidth, fmt);
			this.drawTextMap.put("msgBody", msgBody);
		}
		if (this.noMsgContent) {
			g2d.setColor(this.adapterUtil
					.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		}
		if(this.searchKey!=null && !this.searchKey.isEmpty()){
			this.drawStrContent(g2d, msgBody, offsetx, offsety.intValue(), lwidth);
		}else{
			OriPainter.drawString(g2d, msgBody, offsetx, offsety.intValue());
		}

		//绘制图片prview
		int imgStartX=space*5;
		int imgStartY=space*5 + titleH + space*3 + fmt.getHeight()+space*3;
		lwidth = msgWidth - space*5 * 2 - space*2;
		if(this.showImeUrls!=null){
			try {
				// showImeUrls is a HashMap, so the thumbnails appear in its iteration order rather
				// than in attachment order.
				for(Iterator<URL> it=this.showImeUrls.keySet().iterator(); it.hasNext();){
					URL imgurl=it.next();
					// Stops before a thumbnail would pass the text width. With attImgH 60, space 4
					// and lwidth 300, thumbnails land at x 20, 92, 164 and 236; the next one, at
					// 308, ends past 300, so four are drawn.
					if(imgStartX + this.attImgH > lwidth)
						break;
					Image img = LocalResCache.getInstance().getImage(imgurl);
					// Only thumbnails already in the local cache are drawn, and a missing one does
					// not use up a slot.
					if (img != null) {
						g2d.drawImage(img, imgStartX, imgStartY, this);
						imgStartX += this.attImgH + space*3;
					}
				}
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}

		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	/**
	 * Draws labeled receiver and CC lines, each truncated to the space after the receiver label
	 * and cached. It registers one tooltip rectangle per distinct address text, capped at that
	 * width, and ends with a separator line.
	 */
	private void drawDetailPart(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		int msgWidth = this.getWidth() - this.vMarginWidth * 2;
		int msgHeight = this.getHeight();
		FontMetrics fmt = g2d.getFontMetrics(this.adapterUtil
				.getGlobalFont("BODY_FONT"));
		int titleH = fmt.getHeight();
		g2d.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		g2d.setColor(this.adapterUtil
				.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		fmt = g2d.getFontMetrics();
		int offsetx = space*5;
		Double offsety = space*5 + titleH + space*3 + fmt.getHeight() * .45;
		String sDrawStr = "";

		String sentStr = this.adapterUtil
				.getLocalString("Channel_ParseMailMessage_Receiver");
		OriPainter.drawString(g2d, sentStr, offsetx, offsety.intValue());
		int lwidth = msgWidth - space*5 * 2 - space*2 - fmt.stringWidth(sentStr);
		g2d.setColor(this.adapterUtil.getGlobalColor("BLACK"));
		offsetx += fmt.stringWidth(sentStr);
		if (this.chnlMsg.getToAddr() != null
				&& !this.chnlMsg.getToAddr().isEmpty()) {
			String toAdds = this.drawTextMap.get("toAdds");
			if (toAdds == null) {
				toAdds = HtmlDataUtil.leaText(this.chnlMsg.getToAddr(), false);
				this.drawTextMap.put("toAdds", toAdds);
			}
			sDrawStr = this.drawTextMap.get("toAdds_sDrawStr");
			if (sDrawStr == null) {
				sDrawStr = fetchReadStringInArea(toAdds, lwidth, fmt);

				this.drawTextMap.put("toAdds_sDrawStr", sDrawStr);
			}
			OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
			// The tip is added only if the same text is not already stored, so repeated paints do
			// not add duplicate rectangles.
			if (!this.tips.values().contains(toAdds)) {
				Rectangle tipRect = new Rectangle(offsetx, (int) (offsety
						.doubleValue()
						- fmt.getHeight() * .85), (fmt.stringWidth(toAdds) > lwidth ? lwidth
						: fmt.stringWidth(toAdds)), fmt.getHeight());
				this.tips.put(tipRect, toAdds);
			}
		}

		String ccStr = this.adapterUtil
				.getLocalString("Channel_Msg_Pane_CCer");
		g2d.setColor(this.adapterUtil
				.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		offsetx = space*5;
		offsety += (fmt.getHeight() + space/2);
		OriPainter.drawString(g2d, ccStr, offsetx, offsety.intValue());
		g2d.setColor(this.adapterUtil.getGlobalColor("BLACK"));
		offsetx += fmt.stringWidth(ccStr);
		if (this.chnlMsg.getCC() != null && !this.chnlMsg.getCC().isEmpty()) {
			String ccAdds = this.drawTextMap.get("ccAdds");
			if (ccAdds == null) {
				ccAdds = HtmlDataUtil.leaText(this.chnlMsg.getCC(), false);
				this.drawTextMap.put("ccAdds", ccAdds);
			}
			sDrawStr = this.drawTextMap.get("ccAdds_sDrawStr");
			if (sDrawStr == null) {
				sDrawStr = fetchReadStringInArea(ccAdds, lwidth, fmt);
				this.drawTextMap.put("ccAdds_sDrawStr", sDrawStr);
			}
			OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
			if (!this.tips.values().contains(ccAdds)) {
				Rectangle tipRect = new Rectangle(offsetx, (int) (offsety
						.doubleValue()
						- fmt.getHeight() * .85), (fmt.stringWidth(ccAdds) > lwidth ? lwidth
						: fmt.stringWidth(ccAdds)), fmt.getHeight());
				this.tips.put(tipRect, ccAdds);
			}
		}

		offsety = offsety + space*2.5;
		OriPainter.drawLine(g2d, new Point(2, offsety.intValue() - 1),
				new Point(msgWidth - space - 2, offsety.intValue() - 1), this.adapterUtil
						.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"),
				1.0f);

		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	/**
	 * Draws the bottom bar: a separator, the expand toggle, the attachment count when collapsed,
	 * and a right-aligned row of action buttons. The button set depends on whether the message is
	 * trashed, drafted, sent or received.
	 */
	private void drawChannelMsgBottom(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		int msgWidth = this.getWidth() - this.vMarginWidth * 2;
		int msgHeight=this.getHeight();

		OriPainter.drawLine(g2d, new Point(2, msgHeight
				- this.attachAreaH - 1), new Point(msgWidth - space - 2,
				msgHeight - this.attachAreaH - 1), this.adapterUtil
				.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"), 1.0f);
		Rectangle rect = new Rectangle(0, msgHeight
				- this.attachAreaH, msgWidth, this.attachAreaH);

		Image expandedIcon = this.iconFoldered;
		String expandedText = this.adapterUtil
				.getLocalString("Channel_Msg_Expanded");
		if (this.expanded) {
			expandedIcon = this.iconExpanded;
			expandedText = this.adapterUtil
					.getLocalString("Channel_Msg_UnExpanded");
		}
		Double offsety = rect.y
				+ (rect.height - expandedIcon.getHeight(this)) / 2.0;
		int offsetx = rect.x + space*5;
		g2d.drawImage(expandedIcon, offsetx, offsety.intValue(), this);

		g2d.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		g2d.setColor(this.adapterUtil
				.getLocalColor("CHANNEL_MAIL_BAR_TEXT"));
		FontMetrics fmt = g2d.getFontMetrics();
		int offsetx_text = offsetx + expandedIcon.getWidth(this);
		Double offsety_text = offsety + fmt.getHeight() * .65;
		OriPainter.drawString(g2d, expandedText, offsetx_text, offsety_text.intValue());
		// Rectangles recorded here are in bubble-local coordinates because of the translation in
		// drawChannelMsg.
		this.mFuncs.put(ChnlMsgOperateType.OPER_EXPANDED, new Rectangle(offsetx,
				 offsety.intValue(),
				expandedIcon.getWidth(this) + fmt.stringWidth(expandedText),
				expandedIcon.getHeight(this)));

		// The attachment count is shown only while collapsed, placed after the toggle text.
		if (!this.attachments.isEmpty()) {
			if(!this.expanded){
				offsetx += expandedIcon.getWidth(this)
					+ fmt.stringWidth(expandedText) + space*2;
				offsety = rect.y
						+ (rect.height - this.iconAttach.getHeight(this)) /2.0;
				g2d.drawImage(this.iconAttach, offsetx, offsety.intValue(), this);
				String sDrawStr = this.adapterUtil
						.getLocalString("Channel_Msg_Attach")
						+ "("
						+ this.attachments.size()
						+ ")";

				offsetx += this.iconAttach.getWidth(this);
				offsety = offsety + fmt.getHeight() * .85;
				OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
			}
		}
		
		ChnlMsgOperateType[] operTypes = new ChnlMsgOperateType[] {
				ChnlMsgOperateType.OPER_DELETE,
				ChnlMsgOperateType.OPER_ALARM,
				ChnlMsgOperateType.OPER_MARK,
				ChnlMsgOperateType.OPER_SAVE,
				ChnlMsgOperateType.OPER_FORWARD,
				ChnlMsgOperateType.OPER_REPLAYALL,
				ChnlMsgOperateType.OPER_REPLAY };

		offsety = rect.y
				+ (rect.height - this.iconDelete.getHeight(this)) / 2.0;
		offsety_text = offsety + fmt.getHeight() * .85;

			if (this.chnlMsg.hasTrashed()) {
			operTypes = new ChnlMsgOperateType[] {
				ChnlMsgOperateType.OPER_DELETE,
				ChnlMsgOperateType.OPER_RESTORE };
			// Buttons are placed from the right, and each is assumed to be the width of the delete
			// label. For example, with rect.width 600, space 4, a label width of 30 and an icon
			// width of 16, i=1 gives 600 - 20 - 30 - 16 = 534 for delete and i=2 gives 600 - 20 -
			// 60 - 32 - 16 = 472 for restore.
			for (int i = operTypes.length; i > 0; i--){
				offsetx = rect.width
						- space*5
						- fmt.stringWidth(this.adapterUtil
								.getLocalString("Channel_Msg_OPER_DELETE"))
						* i
						- this.iconDelete.getWidth(this) * i
						- space*4 * (i - 1);
				// operTypes[i - 1] is registered with entry i - 1 of the image and text group
				// lists, so those lists must follow the same order as operTypes.
				g2d.drawImage((Image) this.imageTrashGroup.get(i - 1), offsetx,
						offsety.intValue(), this);
	
				OriPainter.drawString(g2d, (String) this.textTrashGroup.get(i - 1),
						offsetx + this.iconDelete.getWidth(this), offsety_text.intValue());
	
				this.mFuncs.put(operTypes[i - 1], new Rectangle(offsetx, offsety
						.intValue(), this.iconDelete.getWidth(this)
						+ fmt.stringWidth((String) this.textTrashGroup.get(i - 1)),
						this.iconDelete.getHeight(this)));
			}
		}else if(this.chnlMsg.hasDrafted()){
			operTypes = new ChnlMsgOperateType[] {
				ChnlMsgOperateType.OPER_DELETE,
				ChnlMsgOperateType.OPER_EDIT };
			// Drafts show delete and edit, laid out the same way as the trash group.
			for (int i = operTypes.length; i > 0; i--){
				offsetx = rect.width
						- space*5
						- fmt.stringWidth(this.adapterUtil
								.getLocalString("Channel_Msg_OPER_DELETE"))
						* i
						- this.iconDelete.getWidth(this) * i
						- space*4 * (i - 1);
				g2d.drawImage((Image) this.imageDraftGroup.get(i - 1), offsetx,
						offsety.intValue(), this);
	
				OriPainter.drawString(g2d, (String) this.textDraftGroup.get(i - 1),
						offsetx + this.iconDelete.getWidth(this), offsety_text.intValue());
	
				this.mFuncs.put(operTypes[i - 1], new Rectangle(offsetx, offsety
						.intValue(), this.iconDelete.getWidth(this)
						+ fmt.stringWidth((String) this.textDraftGroup.get(i - 1)),
						this.iconDelete.getHeight(this)));
			}
		}else if (this.chnlMsg.isSent()) {
			operTypes = new ChnlMsgOperateType[] {
					ChnlMsgOperateType.OPER_DELETE,
					ChnlMsgOperateType.OPER_ALARM,
					ChnlMsgOperateType.OPER_SAVE,
					ChnlMsgOperateType.OPER_FORWARD,
					ChnlMsgOperateType.OPER_REPLAYALL,
					ChnlMsgOperateType.OPER_REPLAY };
			// Sent messages use six buttons. One extra delete-label width is added from the second
			// button on and another from the fifth on, which moves those buttons further left.
			for (int i = operTypes.length; i > 0; i--) {
				int text_length = fmt.stringWidth(this.adapterUtil
						.getLocalString("Channel_Msg_OPER_DELETE"))
						* i;
				if(i >=2)
					text_length+= fmt.stringWidth(this.adapterUtil
							.getLocalString("Channel_Msg_OPER_DELETE"));
				if(i >=5)
					text_length+= fmt.stringWidth(this.adapterUtil
							.getLocalString("Channel_Msg_OPER_DELETE"));
				offsetx = rect.width
						- space*5
						- text_length
						- this.iconDelete.getWidth(this) * i
						- space*4 * (i - 1);
				g2d.drawImage((Image) this.imageSendGroup.get(i - 1), offsetx,
						offsety.intValue(), this);

				OriPainter.drawString(g2d, (String) this.textSendGroup.get(i - 1),
						offsetx + this.iconDelete.getWidth(this), offsety_text.intValue());

				this.mFuncs.put(operTypes[i - 1], new Rectangle(offsetx, offsety
						.intValue(), this.iconDelete.getWidth(this)
						+ fmt.stringWidth((String) this.textSendGroup.get(i - 1)),
						this.iconDelete.getHeight(this)));
			}
		} else {
			// Received messages use all seven default types, and the extra widths apply from the
			// second and sixth buttons on.
			for (int i = operTypes.length; i > 0; i--){
				int text_length = fmt.stringWidth(this.adapterUtil
						.getLocalString("Channel_Msg_OPER_DELETE"))* i;
				if(i >=2)
					text_length+= fmt.stringWidth(this.adapterUtil
							.getLocalString("Channel_Msg_OPER_DELETE"));
				if(i >=6)
					text_length+= fmt.stringWidth(this.adapterUtil
							.getLocalString("Channel_Msg_OPER_DELETE"));
				offsetx = rect.width
						- space*5
						- text_length
						- this.iconDelete.getWidth(this) * i
						- space*4 * (i - 1);
				g2d.drawImage((Image) this.imageReceiveGroup.get(i - 1), offsetx,
						offsety.intValue(), this);

				OriPainter.drawString(g2d, (String) this.textReceiveGroup.get(i - 1),
						offsetx + this.iconDelete.getWidth(this), offsety_text.intValue());

				this.mFuncs.put(operTypes[i - 1], new Rectangle(offsetx, offsety
						.intValue(), this.iconDelete.getWidth(this)
						+ fmt.stringWidth((String) this.textReceiveGroup.get(i - 1)),
						this.iconDelete.getHeight(this)));
			}
		}


		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	/**
	 * Truncates the text to the given pixel width using ChannelUtil.cutString.
	 */
	private String fetchReadStringInArea(String sText, int width,
			FontMetrics fmt) {
		return ChannelUtil.cutString(sText, fmt, width);
	}

	/**
	 * Rebuilds attachments and showImeUrls from the message. For each attachment with a type, it
	 * downloads the file into its temp location when the file is absent or empty and lists it as
	 * an attachment only when the content type is "attachment". For image types it also creates an
	 * "s_" thumbnail of attImgH square next to the file, unless one already exists, and maps the
	 * thumbnail URL to the full image URL.
	 */
	private void parseMessageAttach(ChannelMessage msg) {
		this.showImeUrls = new HashMap<URL,String>();
		this.attachments = new ArrayList<Attachment>();
		DwindlePic dp = new DwindlePic();
		
		ChannelMessage dellMsg = msg;
		if(dellMsg != null && dellMsg.getAttachments()!=null && !dellMsg.getAttachments().isEmpty()){
			for(int i=0;i<dellMsg.getAttachments().size();i++){
				Attachment am = (Attachment) dellMsg.getAttachments().get(i);
				try{
					if(am.getType() != null){
						//下载附件到临时目录，已有缓存时跳过
						String tempDir = Utilies.getTempDir(am);
						File tempFile = new File(new URI(tempDir));
						// An attachment whose temp path is empty is skipped.
						if(tempFile == null || tempFile.getAbsolutePath() == null ||"".equals(tempFile.getAbsolutePath()))
							continue;
						if(!tempFile.exists() || tempFile.length()== 0)
							ChannelProcessor.getFile(am.getId(),tempFile.getAbsolutePath());
						// Only attachments with the content type "attachment" count toward the
						// attachment bar and the save menu, but images of any content type still
						// get previews.
						if("attachment".equals(am.getContentType()))
							this.attachments.add(am);
						if(checkImgType(am.getType())){
							URL imgurl = tempFile.toURI().toURL();
							
							File file =new File(imgurl.toURI());
							File s_file = new File(file.getParent()+"\\"+"s_"+file.getName());
							if(!s_file.exists() || s_file.length()==0)
								dp.dealPic(file.getParent()+"\\", file.getParent()+"\\", file.getName(), "s_"+file.getName(), this.attImgH, this.attImgH, true);
							
							this.showImeUrls.put(s_file.toURI().toURL(), imgurl.toString());
						}
					}
				}catch(Exception ex){
					OriLog.getLogger(ChannelMessageBasePane.class).error(ex);
				}
			}
		}
	}

	/**
	 * Accepts JPG, PNG, BMP and JPEG in any case; the caller has already checked that the type is
	 * non-null.
	 */
	private boolean checkImgType(String imgType) {
		imgType = imgType.toUpperCase();
		if (!(imgType.equals("JPG") || imgType.equals("PNG")
				|| imgType.equals("BMP") || imgType.equals("JPEG")))
			return false;
		else
			return true;
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * Runs the action whose painted button was clicked. Reply, reply-all and forward open a
	 * compose tab and mark an unread message as read. Save and mark open popups at the click
	 * point. Edit opens a draft only if that same draft is not already open for editing.
	 */
	private void operFuncArea(MouseEvent e, ChnlMsgOperateType funcKey) {
		if (funcKey == ChnlMsgOperateType.OPER_EXPANDED) {
			// 打开详情，带出头部信息和主题和附件
			openDetailPane();
		} else if (funcKey == ChnlMsgOperateType.OPER_ENLARGED) {
			this.showMaxPane();
		} else if (funcKey == ChnlMsgOperateType.OPER_REPLAY) {
			ComplexMailMsgPanel msgPane = new ComplexMailMsgPanel();
			msgPane
					.setMessage(
							chnlMsg,
							MessageOperateType.REPLY);
			ChannelNativeCache.getCreateMsgGlassPane().addTab(msgPane);

			if (!this.chnlMsg.hasRead())
				ChannelProcessor.toFireMessageRead(this.chnlMsg);
		} else if (funcKey == ChnlMsgOperateType.OPER_REPLAYALL) {
			ComplexMailMsgPanel msgPane = new ComplexMailMsgPanel();
			msgPane
					.setMessage(
							chnlMsg,
							MessageOperateType.REPLYALL);
			ChannelNativeCache.getCreateMsgGlassPane().addTab(msgPane);

			if (!this.chnlMsg.hasRead())
				ChannelProcessor.toFireMessageRead(this.chnlMsg);
		} else if (funcKey == ChnlMsgOperateType.OPER_FORWARD) {
			ComplexMailMsgPanel msgPane = new ComplexMailMsgPanel();
			msgPane.setMessage(chnlMsg, MessageOperateType.FORDARDING);
			ChannelNativeCache.getCreateMsgGlassPane().addTab(msgPane);

			if (!this.chnlMsg.hasRead())
				ChannelProcessor.toFireMessageRead(this.chnlMsg);
		} else if (funcKey == ChnlMsgOperateType.OPER_SAVE) {
			showSavePopupMenu(e.getPoint());
			this.requestFocus();
		} else if (funcKey == ChnlMsgOperateType.OPER_MARK) {
			showMarkPopupMenu(e.getPoint());
			this.requestFocus();
		} else if (funcKey == ChnlMsgOperateType.OPER_ALARM) {
			MailToDoDialog.showDialog(this.chnlMsg);
		} else if (funcKey == ChnlMsgOperateType.OPER_DELETE) {
			this.deleteMessage();
		} else if (funcKey == ChnlMsgOperateType.OPER_EDIT) {
			if(!this.chnlMsg.hasDrafted()) return;
			
			
			// Opening a second editor for the same draft is refused with a message panel.
			if (this.checkHasEdittingMsg()) {
				ChannelUtil
						.showMessagePanel(
								this,
								this.adapterUtil
										.getLocalString("Channel_Alert_Tips"),
								this.adapterUtil
										.getLocalString("Channel_Msg_Edit_Error"),
								true);
				return;
			}

			ComplexMailMsgPanel msgPane = new ComplexMailMsgPanel();
			msgPane
					.setMessage(
							chnlMsg,
							MessageOperateType.EDIT);
			ChannelNativeCache.getCreateMsgGlassPane().addTab(msgPane);
		} else if (funcKey == ChnlMsgOperateType.OPER_RESTORE) {
			this.restoreMessages();
		}
	}


	/**
	 * A message counts as already open when an open editor holds the same message ID with the same
	 * drafted flag.
	 */
	private boolean checkHasEdittingMsg() {
		boolean isEditting=false;
		Map<Integer,ChannelMessage> editMsgs = ChannelNativeCache.getCreateMsgGlassPane().getAllEditChnlMsgs();
		if(editMsgs!=null && !editMsgs.isEmpty()){
			for(Iterator<ChannelMessage> it=editMsgs.values().iterator();it.hasNext();){
				ChannelMessage msg=it.next();
				if(msg.getMessageID().equals(this.chnlMsg.getMessageID()) && msg.hasDrafted() == this.chnlMsg.hasDrafted()){
					isEditting=true;
					break;
				}
			}
		}
		return isEditting;
	}

	/**
	 * Toggles the detail view. Expanding grows the list card to expandSize, or to expandSizeA when
	 * there are attachments, and stacks the head pane, a one-pixel line and the detail pane under
	 * the title row. The detail pane fills the space down to the attachment bar, and an unread
	 * message is marked read. Collapsing removes the children and restores the original size; in
	 * the enlarged view, collapsing asks the max pane to close instead.
	 */
	public void openDetailPane() {
		if (!this.expanded) {
			this.expanded = true;

			int expanedComH = 0;
			if (this.attachments.isEmpty())
				expanedComH = this.expandSize;
			else
				expanedComH = this.expandSizeA;

			if(!this.enlarged){
				Dimension comSize=new Dimension(this.getWidth(), expanedComH);
				this.setSize(comSize);
				this.setPreferredSize(comSize);
			}

			int x = this.vMarginWidth + space*5;
			int width = this.getWidth() - x * 2;
			// The head starts below the title row, at space*5 plus the body font height.
			int y = space*5
					+ getFontMetrics(this.adapterUtil
							.getGlobalFont("BODY_FONT")).getHeight();
			if (this.headPane == null)
				this.headPane = new ChannelMessageHeadPane(this.chnlMsg, width);
			this.headPane.setBounds(x, y, width, this.headPane.getHeight());
			this.add(this.headPane);

			if (this.lineComp == null) {
				this.lineComp = createLine();
			}
			y = this.headPane.getBounds().y + this.headPane.getHeight();
			this.lineComp.setBounds(x, y, width, 1);
			this.add(this.lineComp);

			y = this.lineComp.getBounds().y + this.lineComp.getHeight();
			// For example, with height 400, attachAreaH 40 and y 120, the detail pane gets 400 -
			// 40 - 120 - 1 = 239.
			int height = this.getHeight() - this.attachAreaH - y - 1;
			if (this.detailPane == null) {
				this.detailPane = new ChannelMessageDetailPane(new Dimension(
						width, height), chnlMsg);
			}
			this.detailPane.setBounds(x, y, width, height);
			this.add(this.detailPane);

			if (!this.chnlMsg.hasRead())
				ChannelProcessor.toFireMessageRead(this.chnlMsg);
		} else {
			if(!this.enlarged){
				this.expanded = false;

				this.remove(this.headPane);
				this.remove(this.lineComp);
				this.remove(this.detailPane);
				// The top bar stops drawing the enlarge toggle once collapsed, so its stale hit
				// rectangle is dropped to keep it from being clicked.
				this.mFuncs.remove(ChnlMsgOperateType.OPER_ENLARGED);
				
				this.validate();
				this.setSize(originalDim);
				this.setPreferredSize(originalDim);
			}else{
				this.maxPane.closeToExpanded(false);
			}
		}

		this.repaint();
		// Only the list mode has a parent list to relayout.
		if(!this.enlarged)
			this.listPane.reLayoutSubPages();
	}

	/**
	 * A one-pixel-high component that paints a light grey line across its width, placed between
	 * the head pane and the detail pane.
	 */
	private JComponent createLine() {
		return new JComponent() {

			private static final long serialVersionUID = 1297045166818250624L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) GraphicsHandler.optimizeGraphics(g);

				OriPainter.drawLine(g2d, new Point(0, 0), new Point(getWidth(),
						0), adapterUtil
						.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"), 1.0f);

				GraphicsHandler.suspendRendering(g2d);
			}
		};
	}
	
	/**
	 * In list mode this pane is handed to the desktop's max pane; in the enlarged view the max
	 * pane is asked to close back with true.
	 */
	private void showMaxPane() {
		if(!this.enlarged)
			ChannelNativeCache.getDesktop().getMaxPane().maxShow(this);
		else
			this.maxPane.closeToExpanded(true);

	}
	
	/**
	 * Restores a trashed message, closes the enlarged view, refreshes the channel frame and raises
	 * the account count by one for messages that are not drafts. It returns false, after showing a
	 * message panel, when the message is not in the trash.
	 */
	private boolean restoreMessages(){
		if(!this.chnlMsg.hasTrashed()){
			ChannelUtil
					.showMessagePanel(
							this,
							this.adapterUtil
									.getLocalString("Channel_Alert_Tips"),
							this.adapterUtil
									.getLocalString("Channel_Msg_Restore_Error"),
							true);
			return false;
		}
		ChannelProcessor.restoreMessage(this.chnlMsg.getMessageID());
		if(this.enlarged)
			this.maxPane.closeToExpanded(false);
		ChannelNativeCache.getChannelIFrame().refresh();
		if(!this.chnlMsg.hasDrafted())
			AccountMsgStatisManager.getInstance().notifyAccountMsgStatis(1, this.chnlMsg.getAccountId());
		return true;
	}

	/**
	 * Asks for confirmation before deleting, using a permanent-delete prompt when the message is
	 * already in the trash.
	 */
	private void deleteMessage() {
		String alertStr = this.adapterUtil
				.getLocalString("Channel_Msg_Del_Confirm");
		if (this.chnlMsg.hasTrashed())
			alertStr = this.adapterUtil
					.getLocalString("Channel_Msg_RealDel_Confirm");

		@SuppressWarnings("synthetic-access")
		final OConfirmFrame alertdialog = new OConfirmFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Button_Del"), "ChannelIFrame",
				alertStr, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
		// The dialog's own Yes handler is replaced, so Yes only closes the dialog and then
		// deletes.
		alertdialog.getBtnYes().removeActionListener(alertdialog);
		alertdialog.getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				alertdialog.close();
				doRealdelMsg();
			}
		});

		alertdialog.setFrameOwner(ChannelNativeCache.getChannelIFrame());
		ChannelUtil.showDialogInApp(alertdialog);
	}

	@SuppressWarnings("unchecked")
	private void doRealdelMsg() {
		try {
			JSONObject data = new JSONObject();
			data.put("MESSAGEID", this.chnlMsg.getMessageID());
			ChannelProcessor.delMessage(data);
			if (!this.chnlMsg.hasTrashed()) {
				this.chnlMsg.setTrashed(true);
				if(!this.chnlMsg.hasDrafted())
					AccountMsgStatisManager.getInstance().notifyAccountMsgStatis(-1, this.chnlMsg.getAccountId());
			}
			if(this.enlarged)
				this.maxPane.closeToExpanded(false);
			ChannelNativeCache.getChannelIFrame().deleteRefresh(this.chnlMsg);
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

		/**
		 * Returns the first action whose recorded rectangle contains the point, after shifting the
		 * point into bubble-local coordinates; it returns null when none matches.
		 */
		private ChnlMsgOperateType procMousePoint(MouseEvent e) {
			Point pt = (Point) e.getPoint().clone();
			pt.translate(-this.vMarginWidth, 0);

			for (Iterator<ChnlMsgOperateType> iter = this.mFuncs.keySet().iterator(); iter.hasNext();) {
				ChnlMsgOperateType key = iter.next();
				Rectangle rect = this.mFuncs.get(key);
				if (rect.contains(pt))
					return key;
			}

			return null;
		}

		
		/**
		 * Returns the tooltip rectangle under the point in bubble-local coordinates, or null.
		 */
		private Rectangle procMousePointTips(MouseEvent e) {
			Point pt = (Point) e.getPoint().clone();
			pt.translate(-this.vMarginWidth, 0);

			for (Iterator<Rectangle> iter = this.tips.keySet().iterator(); iter.hasNext();) {
				Rectangle key = iter.next();
				if (key.contains(pt))
					return key;
			}

			return null;
		}
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Clears the hover highlight, cursor and tooltip when the pointer leaves.
		this.hover = false;
		this.repaint();

		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.setToolTipText("");
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Each rectangle in effects overwrites pressed, so the last entry visited decides.
		// drawChannelMsg puts only the body entry, whose result is whether the press landed on the
		// bubble.
		for (Iterator<String> iter = this.effects.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			Rectangle rect = this.effects.get(key);
			if (rect.contains(e.getPoint())) {
				this.pressed = true;
			} else
				this.pressed = false;
		}

		this.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// pressed is cleared before the right-button check, so a right click still removes the
		// pressed highlight.
		this.pressed = false;
		this.repaint();
		this.requestFocus();

		//右键Panel不起效果
		if(SwingUtilities.isRightMouseButton(e))
			return;
		
		ChnlMsgOperateType funcKey = procMousePoint(e);
		// A double click on the bubble, outside any button, toggles the detail view. Swing also
		// delivers the first release with a count of 1, so the single-click branch runs for that
		// release too.
		if (e.getClickCount() == 2) {
			if (funcKey == null && this.hover) {
				openDetailPane();
			}
		} else {
			if (funcKey != null) {
				this.operFuncArea(e, funcKey);
			}
			
			// A click on the check box flips its state and fires an event carrying the message ID
			// and the contact IDs, or "contact_undefined_id" when the message has no contacts.
			if(this.checkRectangle!=null && this.checkRectangle.contains(e.getPoint())){
				this.checkOneself(!this.checked);
				
				ChannelCheckUpdateEvent event = new ChannelCheckUpdateEvent(
						this);
				if(this.checked)
					event.setChecked(this.checked);
				else
					event.setChecked(this.checked);
				
				event.setMsgId(this.chnlMsg.getMessageID());
				List<String> contactIds = new ArrayList<String>();
				
				if(this.contacts.isEmpty())
					contactIds.add("contact_undefined_id");
				else{
					for(ChannelContact channelContact:this.contacts)
						contactIds.add(channelContact.getContactId());
				}				
	
				event.setContactIds(contactIds);
				this.fireChannelCheckUpdateEvent(event);
			}
		}

	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@SuppressWarnings("unused")
	@Override
	public void mouseMoved(MouseEvent e) {
		// Sets hover from the effects rectangles in the same way mousePressed sets pressed.
		for (Iterator<String> iter = this.effects.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			Rectangle rect = this.effects.get(key);
			
			if (rect.contains(e.getPoint())) {
				this.hover = true;
			} else
				this.hover = false;
		}

		ChnlMsgOperateType funcKey = procMousePoint(e);
		Rectangle rect=procMousePointTips(e);
		// The hand cursor is shown over action buttons, over tooltip areas when expanded, and over
		// the contact name, which also sets the full name as the tooltip. Anywhere else resets the
		// cursor and clears the tooltip. Every move repaints so that the hover background follows.
		if (funcKey != null) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			String operName = funcKey.getOperName();
			if(this.adapterUtil
					.getLocalString("Channel_Msg_OPER_EXPANDED").equals(operName) && this.expanded){
			}
		} else if(rect!=null && this.expanded){
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else if(this.contactNameRect!=null && this.contactNameRect.contains(e.getPoint())){
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.setToolTipText(this.contactNameStr);
		}else {
			this.setCursor(Cursor.getDefaultCursor());
			this.setToolTipText("");
		}

		this.repaint();
	}

	@Override
	public JToolTip createToolTip() {
		return com.dordenia.framework.widget.util.LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		return new Point(mpt.x, mpt.y+22);
	}

	/**
	 * The menu is filled only on the first show, so its items reflect the attachments at that
	 * time.
	 */
	protected void showSavePopupMenu(Point pt) {
		if (saveMenu == null) {
			saveMenu = new OPopupMenu();
			this.initSaveMenuItems();
		}

		if (!saveMenu.isVisible())
			saveMenu.show(this, pt.x, pt.y);
	}

	/**
	 * Adds the whole-mail save item only when there are attachments, always adds the body save
	 * item, and adds a submenu with one item per attachment. Each attachment item's command is
	 * "ATTACH_ID_" followed by the attachment ID, which actionPerformed matches.
	 */
	private void initSaveMenuItems() {
		if (this.attachments != null && !this.attachments.isEmpty()) {
			OMenuItem msgItem = new OMenuItem(adapterUtil
					.getLocalString("Channel_Msg_Save"));
			msgItem.setOpaque(false);
			msgItem.setActionCommand("save_mail");
			msgItem.addActionListener(this);
			saveMenu.add(msgItem);
			this.saveMenu.addSeparator();
		}

		OMenuItem msgItem = new OMenuItem(adapterUtil
				.getLocalString("Channel_Msg_Save_Body"));
		msgItem.setOpaque(false);
		msgItem.setActionCommand("save_body");
		msgItem.addActionListener(this);
		saveMenu.add(msgItem);

		if (this.attachments != null && !this.attachments.isEmpty()) {
			// create SubMenu
			ODordeniaMenu attachMenu = new ODordeniaMenu(adapterUtil
					.getLocalString("Channel_Msg_Save_Attach"));
			attachMenu .setOpaque(false);
			final String attNamePre = "[" + adapterUtil.getLocalString("Channel_Msg_Attach") + "]";
			final String attIdPre = "ATTACH_ID_";
			for (int i = 0; i < this.attachments.size(); i++) {
				Attachment am = attachments.get(i);
				OMenuItem attItem =  new OMenuItem(attNamePre.concat(am.getFileName()));
				attItem.setOpaque(false);
				attItem.setActionCommand(attIdPre.concat(am.getId()));
				attItem.addActionListener(this);
				attachMenu .add(attItem);

				if (i != this.attachments.size() - 1)
					attachMenu .addSeparator();
			}

			this.saveMenu.addSeparator();
			this.saveMenu.add(attachMenu );
		}
	}

	/**
	 * The menu is cleared and refilled on each show so that it offers the opposite of the current
	 * read state.
	 */
	protected void showMarkPopupMenu(Point pt) {
		if (this.markMenu == null) {
			markMenu = new OPopupMenu();
		}
		markMenu.removeAll();
		initMarkMenuItems();
		if (!markMenu.isVisible())
			markMenu.show(this, pt.x, pt.y);
	}

	private void initMarkMenuItems() {
		final String strRead = "mark_read";
		final String strUnRead = "mark_unread";
		JMenuItem item = null;
		// Only received messages get an item: mark read when unread and mark unread when read.
		// Other messages get an empty menu.
		if (this.chnlMsg.isReceived()) {
			if (!this.chnlMsg.hasRead()) {
				item = new OMenuItem(adapterUtil
						.getLocalString("Channel_Msg_Mark_read"),
						new ImageIcon(UIAdapterUtil.getInstance()
								.getLocalImage(
										"channel/content/mail/menu_unread_blue.png")),
						new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
								"channel/content/mail/menu_unread.png")),
						new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
								"channel/content/mail/menu_unread.png")));
				item.setOpaque(false);
				item.setActionCommand(strRead);
				item.addActionListener(this);
				markMenu.add(item);
			} else {
				item = new OMenuItem(adapterUtil
						.getLocalString("Channel_Msg_Mark_Unread"),
						new ImageIcon(UIAdapterUtil.getInstance()
								.getLocalImage(
										"channel/content/mail/menu_unread_blue.png")),
						new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
								"channel/content/mail/menu_unread.png")),
						new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
								"channel/content/mail/menu_unread.png")));
				item.setOpaque(false);
				item.setActionCommand(strUnRead);
				item.addActionListener(this);
				markMenu.add(item);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		final String attIdPre = "ATTACH_ID_";

		if (cmd.equalsIgnoreCase("save_mail")) {
			ChannelPipsMailController.getInstance().showPathChooseDialog(chnlMsg,  
					new ChannelPipsMailController.CallBack(){

						@Override
						public void execute() {
							if(ChannelMessagePane.this.detailPane!=null)
								ChannelMessagePane.this.detailPane.refreshAttachMents(ChannelMessagePane.this.chnlMsg);
						}});
		} else if (cmd.equalsIgnoreCase("save_body")) {
			ChannelPipsController.getInstance().showPathChooseDialog(chnlMsg, null);
		} else if (cmd.equalsIgnoreCase("save_attach")) {

		} else if (cmd.equalsIgnoreCase("mark_read")) {
			if (!this.chnlMsg.hasRead()) {
				ChannelProcessor.toFireMessageRead(this.chnlMsg);
			}
		} else if (cmd.equalsIgnoreCase("mark_unread")) {
			if (this.chnlMsg.hasRead())
				ChannelProcessor.toFireMessageUnRead(this.chnlMsg);
		} else if (cmd.equalsIgnoreCase("mark_calendar")) {
			MailToDoDialog.showDialog(this.chnlMsg);
		}else if(cmd.startsWith(attIdPre) && this.attachments != null && !this.attachments.isEmpty()){
			for(Iterator<Attachment> iter = this.attachments.iterator(); iter.hasNext();){
				Attachment am = iter.next();
				String fId = attIdPre.concat(am.getId());
				if(cmd.equals(fId)){
					new ChannelPipsController(){

						@Override
						public void afterSave() {
							if(ChannelMessagePane.this.detailPane!=null)
								ChannelMessagePane.this.detailPane.refreshAttachMents(ChannelMessagePane.this.chnlMsg);
						}}.showPathChooseDialog(chnlMsg, am);
					return;
				}
			}

		}
	}


	/**
	 * Sets the check state and repaints without firing an event; only a check-box click in
	 * mouseReleased notifies listeners.
	 */
	public void checkOneself(boolean checked) {
		this.checked = checked;
		this.chnlMsg.getMessageID();
		this.repaint();
	}
	
	/**
	 * Listeners are appended without a duplicate check, so a listener added twice is notified
	 * twice.
	 */
	public void addChannelCheckUpdateListener(
			ChannelCheckUpdateListener listener) {
		if (checkListeners == null)
			checkListeners = new ArrayList<ChannelCheckUpdateListener>();

		checkListeners.add(listener);
	}

	public synchronized void removeChannelCheckUpdateListener(
			ChannelCheckUpdateListener listener) {
		checkListeners.remove(listener);
	}

	/**
	 * Notifies the listeners in the order they were added.
	 */
	private void fireChannelCheckUpdateEvent(ChannelCheckUpdateEvent event) {
		for (ChannelCheckUpdateListener l : checkListeners)
			l.checkUpdated(event);
	}

	/**
	 * headPane and detailPane are created in openDetailPane, so this requires the pane to have
	 * been expanded at least once.
	 */
	public void refresh() {
		this.headPane.updateHeadPane();
		this.detailPane.refreshAttachMents(this.chnlMsg);
		
	}

}
