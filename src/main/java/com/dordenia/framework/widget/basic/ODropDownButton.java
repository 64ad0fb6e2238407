/*
 * Draws a split button: a main area with an optional icon and text, and a narrow right area
 * holding a drop-down arrow. The panel handles its own mouse events, and hover and press flags
 * drive the rounded background drawn in paintComponent. A click in the arrow area shows the
 * attached popup menu and fires listeners with "arrow", while a click in the main area fires with
 * the configured action command. drawButton recomputes both hit rectangles on every paint, and the
 * click handler reads them. Colors, font, icons and spacing come from UIAdapterUtil global
 * resources.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;

public class ODropDownButton extends JPanel implements ActionListener, MouseListener,MouseMotionListener     {

	/**
	 * 类型
	 *
	 */
	public enum ColorType {//WHITE使用白色下拉箭头，BLUE启用时使用蓝色下拉箭头
		/**
		 * WHITE always shows the white arrow; BLUE shows the blue arrow while enabled and the
		 * white one when disabled, as drawButton selects it.
		 */
		WHITE,
		BLUE
	};
	/**字体*/
	private Font font;
	/**字体颜色*/
	private Color textColor;
	/**字体颜色disabled*/
	private Color textColorDisabled;

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**背景外颜色*/
	private Color backgroundOutColor;
	/**背景内颜色*/
	private Color backgroundInnerColor;
	/**背景拐角半径*/
	private int roundCornerSize;
	/**背景边框颜色*/
	private Color inBorderColor;

	/**普通背景色状*/
	private boolean normal;
	/**浮动背景状态色*/
	private boolean hover;
	/** 点击按钮背景状态色 */
	private boolean press;

	/**
	 * Set by drawButton on each paint and read by mouseClicked and showMenu; they stay null until
	 * the first paint.
	 */
	private Rectangle buttonRect;
	private Rectangle dropdownRect;

	public final static String ARROW = "arrow";
	private ColorType type;

	/**最小宽度*/
	private int minWidth;
	/**下拉菜单*/
	private OPopupMenu innerMenu;
	
	private String text;
	private Image butIcon;
	private Image butIconDisabled;
	private Image dropdownIcon;
	private Image[] dropdownIcons;
	private int space;

	private String actionCommand;
	private List<ActionListener> actionListeners;
	/**
	 * 
	 * @param text
	 * @param butIcon
	 * @param type
	 */
	public ODropDownButton(String text,Image butIcon,ColorType type) {
		// Not opaque, so only what paintComponent draws is visible over the parent.
		setOpaque(false);
		setLayout(new  BorderLayout());
		this.butIcon = butIcon;
		this.type = type;
		this.text = text;
		// type must be set before initRes, which picks the arrow icon by type, and initRes must
		// run before setMinWidth, which uses the font and spacing it loads.
		initRes();
		setMinWidth(font,text);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}
	private void initRes(){
		// backgroundInnerColor starts as WHITE_PER1; mousePressed and mouseReleased swap it
		// between BLACK_PER2 and WHITE_PER1.
		backgroundOutColor =  adapterUtil.getGlobalColor("BLACK_PER1");
		backgroundInnerColor =  adapterUtil.getGlobalColor("WHITE_PER1");
		roundCornerSize =  adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		normal = true;
		hover = false;
		press = false;

		inBorderColor = adapterUtil.getGlobalColor("WHITE_PER2");

		font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		textColor = adapterUtil.getGlobalColor("BLACK");
		textColorDisabled = adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
		// Index 0 holds the white arrow and index 1 the blue one; setDropdownIcons relies on the
		// same layout.
		dropdownIcons = new Image[2];
		dropdownIcons[0] = adapterUtil.getGlobalImage("/basic/widget/arrow/down.png");
		dropdownIcons[1] = adapterUtil.getGlobalImage("/basic/widget/arrow/down_blue.png");
		if(type.equals(ColorType.WHITE)){
			dropdownIcon = dropdownIcons[0];
		}else{
			dropdownIcon = dropdownIcons[1];
		}
		space = adapterUtil.getGlobalBaseSize("SPACING");
	}

	private void setMinWidth(Font font,String text){
		if(text == null)
			text = "";
		FontMetrics fm = getFontMetrics(font);//根据字体，得到FontMetrics类实例。
		// minWidth = text width + three line heights + four spaces. For example, text width 60,
		// line height 16 and space 5 give 60 + 48 + 20 = 128. A null text counts as empty.
		minWidth = fm.stringWidth(text)+3*fm.getHeight()+4*space;

	}

	public void setFont(Font font) {
		// Only stores the field without calling the superclass, and minWidth is not recomputed
		// until setText runs.
		this.font = font;
	}
	public void setText(String text) {
		this.text = text;
		setMinWidth(font,text);
		this.repaint();
	}

	public Color getTextColor() {
		return textColor;
	}
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public Color getTextColorDisabled() {
		return textColorDisabled;
	}
	public void setTextColorDisabled(Color textColorDisabled) {
		this.textColorDisabled = textColorDisabled;
	}
	public void setButtonIcon(Image image) {
		this.butIcon = image;
		this.repaint();
	}
	public void setButtonIconDisabled(Image butIconDisabled) {
		this.butIconDisabled = butIconDisabled;
	}
	public void setForeground(Color color) {
		// Only changes the text color field; nothing is repainted here.
		textColor = color;
	}

	public int getMinWidth(){
		return minWidth;
	}
	public void setInnerMenu(OPopupMenu innerMenu) {
		this.innerMenu = innerMenu;
	}
	
	public void actionPerformed(ActionEvent e) {
	}
	@Override
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		// Works on a copy, so the antialias hint and dispose do not affect the caller's Graphics.
		g = g.create();
		Graphics2D g2d = (Graphics2D) g;
		Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Icon, text and arrow are drawn first; when no mouse state is active, painting ends right
		// after this.
		drawButton(g2d);
		
		int width = getWidth();
		int height = getHeight() - 1;
		
		/**如果没有背景，则不用绘制背景*/
		if(normal){
			g.dispose();
			return ;
		}
		
		// The fill is inset by 1 px, the inner border is one pixel smaller still, and the outer
		// border starts at the origin; height is already one less than the panel.
		RoundRectangle2D r2dIn = new RoundRectangle2D.Double(1, 1, width-2, height-2, roundCornerSize, roundCornerSize);
		RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(1, 1, width-3, height-3, roundCornerSize, roundCornerSize);
		RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(0,0,width - 1, height - 1, roundCornerSize, roundCornerSize);
		Area areain = new Area(r2dIn);
		
		// Hover wins over press. Hover draws the fill, the inner border and the outer border,
		// while press alone draws only the fill and the outer border.
		if(hover){
			g.setColor(backgroundInnerColor);
			g.fillRoundRect(areain.getBounds().x, areain.getBounds().y, areain.getBounds().width,areain.getBounds().height, roundCornerSize, roundCornerSize);
			g.setColor(inBorderColor);
			g.drawRoundRect(r2dInBorder.getBounds().x, r2dInBorder.getBounds().y, r2dInBorder.getBounds().width,r2dInBorder.getBounds().height, roundCornerSize, roundCornerSize);
			g.setColor(backgroundOutColor);
			g.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder.getBounds().y, r2dOutBorder.getBounds().width, r2dOutBorder.getBounds().height, roundCornerSize, roundCornerSize);
		}else if(press){
			g.setColor(backgroundInnerColor);
			g.fillRoundRect(areain.getBounds().x, areain.getBounds().y, areain.getBounds().width, areain.getBounds().height, roundCornerSize, roundCornerSize);
			g.setColor(backgroundOutColor);
			g.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder.getBounds().y, r2dOutBorder.getBounds().width, r2dOutBorder.getBounds().height, roundCornerSize, roundCornerSize);
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
		g.dispose();
	}
	private void drawButton(Graphics2D gd) {
		int width = getWidth();
		int height = getHeight();
		// The arrow area is the icon width plus one space, flush right and full height, and the
		// button area is the rest. For example, width 120, icon 10 and space 5 give dropdownRect
		// x=105 w=15 and buttonRect w=105.
		dropdownRect = new Rectangle(width - dropdownIcon.getWidth(this) - space
									, 0
									, dropdownIcon.getWidth(this) + space, height);
		buttonRect = new Rectangle(0, 0,width - dropdownRect.width, height);
		// When disabled, only butIconDisabled is drawn, and only if one was set.
		if(isEnabled()){
			if(butIcon != null){
				gd.drawImage(butIcon, space, (height-butIcon.getHeight(this))/2, this);
			}
		}else{
			if(butIconDisabled != null)
				gd.drawImage(butIconDisabled, space, (height-butIconDisabled.getHeight(this))/2, this);
		}
		if(text != null){
			// Text starts after the icon plus half a space, measured from butIcon even while
			// disabled.
			int xpos = space;
			if(butIcon != null)
				xpos = space + butIcon.getWidth(this) + space/2;
			Rectangle textRect = new Rectangle(xpos, 0
												,buttonRect.width - xpos , buttonRect.height);
			
			gd.setFont(font);
			String sDrawStr = fetchReadStringInArea(text,textRect.width,gd.getFontMetrics());//截取区域内能放下的文字
			if(isEnabled()){
				OriPainter.drawStringInAreaCenter(gd, new Area(textRect),sDrawStr, font, textColor);
			}else{
				OriPainter.drawStringInAreaCenter(gd, new Area(textRect),sDrawStr, font, textColorDisabled);
			}
		}
		
		// The arrow is re-chosen on every paint so a change in the enabled state shows on the next
		// repaint.
		if(type.equals(ColorType.WHITE)){
			dropdownIcon = dropdownIcons[0];
		}else{
			if(isEnabled())
				dropdownIcon = dropdownIcons[1];
			else
				dropdownIcon = dropdownIcons[0];
		}
		gd.drawImage(dropdownIcon, dropdownRect.x + (dropdownRect.width-dropdownIcon.getWidth(this))/2
				, dropdownRect.y + (dropdownRect.height-dropdownIcon.getHeight(this))/2, this);
		
		
		
	}
	


	/**
	 * Returns the text unchanged if it fits. Otherwise it estimates an average character width,
	 * starts from half the estimated count, and grows the prefix until it reaches the width left
	 * after "..." and half a space, then appends "...". For example, 20 characters 200 px wide in
	 * a 100 px area give an average of 10, an estimate of 10 and a start at 5 characters.
	 */
	private String fetchReadStringInArea(String sText, int width,FontMetrics fmt) {
		//计算文字的宽度
		int needWidth = fmt.stringWidth(sText);
		if(needWidth < width)
			return sText;
		int avgwidth = needWidth/sText.length();
		int scount = Math.max(0, width/avgwidth);
		//从估算字数的一半开始截取
		scount = scount/2;
		int leftWidth = width - fmt.stringWidth("...") - space/2;
		String sTmp = sText.substring(0, scount);
		// If the starting half-length prefix is already too wide, it is kept as is and only gets
		// the ellipsis.
		if(fmt.stringWidth(sTmp) < leftWidth){
			for (int i = scount + 1; i < sText.length(); i++) {
				sTmp = sText.substring(0, i);
				if (fmt.stringWidth(sTmp) >= leftWidth) {
					sTmp = sText.substring(0, i -1);
					break;
				}
			}
		}
		sTmp = sTmp.concat("...");
		return sTmp;
	}
	
	@Override
	public JToolTip createToolTip() {
		// Tooltips come from a shared cached instance rather than a new JToolTip.
		return LocalResCache.getInstance().getTip();
	}
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// The tooltip appears 22 px below the pointer.
		return new Point(mpt.x,mpt.y+22);
	}
	public void mouseClicked(MouseEvent e) {
		// Clicks are ignored while disabled or when isMetaDown is true, which covers right-button
		// clicks.
		if(!isEnabled() || e.isMetaDown())
			return ;

		Point point = e.getPoint();

		// The arrow area is tested first: it opens the menu and then fires "arrow".
		if (dropdownRect.contains(point)) {
			showMenu();
			this.fireActionListeners(ARROW);
		}else if (buttonRect.contains(point)) {
			// A null command makes fireActionListeners use actionCommand instead.
			fireActionListeners(null);
		}
		return;
	}
	public void showMenu(){
		if (innerMenu == null)
			return ;
		// The menu opens just below the button, aligned with the arrow area's left edge; nothing
		// happens without a menu.
		innerMenu.show(this, dropdownRect.x, getHeight());
	}
	public void mousePressed(MouseEvent e) {
		if(!this.isEnabled()){
			return ;
		}
		// Press and release swap the fill color and the press flag, and each change triggers a
		// repaint.
		this.backgroundInnerColor = adapterUtil.getGlobalColor("BLACK_PER2");
		press = true;
		repaint();
	}
	public void mouseReleased(MouseEvent e) {
		if(!this.isEnabled()){
			return ;
		}
		this.backgroundInnerColor = adapterUtil.getGlobalColor("WHITE_PER1");
		press = false;
		repaint();
	}
	public void mouseEntered(MouseEvent e) {
		if(!this.isEnabled()){
			return ;
		}
		// Entering shows a hand cursor and clears normal so paintComponent draws the hover
		// background; exiting restores both.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		hover = true;
		normal = false;
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		if(!this.isEnabled()){
			return ;
		}
		
		normal = true;
		hover = false;
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}
	public void mouseDragged(MouseEvent e) {
	}
	public void mouseMoved(MouseEvent e) {
	}
	public String getActionCommand() {
		return actionCommand;
	}
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}
	public void addAcionListener(ActionListener listener) {
		// The listener list is created lazily on the first add.
		if(actionListeners ==null){
			actionListeners = new  ArrayList<ActionListener>();
		}
		actionListeners.add(listener);
	}

	private void fireActionListeners(String command) {
		// Each listener gets a new ActionEvent with id 0 and this button as source; the command
		// can still be null if no action command was set.
		if(command == null) command = this.actionCommand;
		if(actionListeners != null && !actionListeners.isEmpty())
		for(ActionListener al : actionListeners){
			al.actionPerformed(new ActionEvent(this,0,command));
		}

	}
	public void setDropdownIcons(Image[] dropdownIcons) {
		// The array needs at least two entries. No repaint happens here, and drawButton re-picks
		// the icon on the next paint anyway.
		this.dropdownIcons = dropdownIcons;
		if(type.equals(ColorType.WHITE)){
			dropdownIcon = dropdownIcons[0];
		}else{
			dropdownIcon = dropdownIcons[1];
		}
	}
}
