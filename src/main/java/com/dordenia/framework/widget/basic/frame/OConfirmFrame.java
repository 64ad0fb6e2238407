/*
 * Shows a message next to a status image inside an ONormalFrame, with an optional small tip line
 * under the message, and records which button closed it. The constructor picks the image path from
 * ConfirmType, sets the flags and size, then calls initContent. initContent builds the panel,
 * loads the image and routes the yes, no and close buttons to actionPerformed. On every layout
 * pass OAlertPanelLayout places the image, message and tip, then calls setConfirmText to cut plain
 * text to the message label's new size; HTML text is shown whole. Subclasses can override
 * btnOkClick and btnNoClick, and callers can read isOkClicked.
 */
package com.dordenia.framework.widget.basic.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 类注释：
 * 消息提示框基类，以后用到的消息提示框可在此基础上继承，默认有确定、取消、关闭三个按钮
 */
public class OConfirmFrame extends ONormalFrame implements ActionListener  {

	private JPanel alertPanel;
	private JLabel msg;
	private JLabel msgBottom;
	private JPanel panelBottom;
	/**
	 * Read only by initContent, so it has to be assigned before initContent runs.
	 */
	private boolean	hasBottomTip;
	private OImgIcon icon;
	/**
	 * Width of the loaded status image; the layout also uses it as the image's height and as the
	 * height of one message row.
	 */
	private int imageWidth;
	/**
	 * The full, uncut message; setConfirmText always cuts from this value, so repeated layouts
	 * never shorten an already shortened string.
	 */
	private String alertMsg;
	private String imgPath;
	//ok按钮是否点过
	private boolean okClicked = false;
	//是否支持html
	private boolean supportHTML = false;
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * Number of image-width rows the plain-text message gets; with a 40-pixel image and the
	 * default 3, the label is 120 pixels tall.
	 */
	private int	msgRowCount;
	
	public static enum ConfirmType {
		WARN,
		CONFIRM,
		ERROR,
		INFORMATION,
		OK,
	};

	
	/**
	 * constructor for OConfirmFrame
	 * @param title
	 * @param className
	 * @param alertMsg
	 * @param type
	 * @param btnState
	 * @param supportHTML
	 * @param hasBottomTip 
	 */
	public OConfirmFrame(String title,String className,String alertMsg,ConfirmType type,boolean[] btnState,boolean supportHTML, boolean hasBottomTip) {
		super(title, className, true, btnState);
		this.alertMsg = alertMsg;
		this.supportHTML = supportHTML;
		this.hasBottomTip	=	hasBottomTip;
		// Each ConfirmType maps to one image under /basic/dialog; a null type throws
		// NullPointerException at the first equals call.
		if(type.equals(ConfirmType.WARN)){
			imgPath = "/basic/dialog/warning.png";
		}else if(type.equals(ConfirmType.CONFIRM)){
			imgPath = "/basic/dialog/confirm.png";
		}else if(type.equals(ConfirmType.ERROR)){
			imgPath = "/basic/dialog/error.png";
		}else if(type.equals(ConfirmType.INFORMATION)){
			imgPath = "/basic/dialog/information.png";
		}else if(type.equals(ConfirmType.OK)){
			imgPath = "/basic/dialog/ok.png";
		}else{
			imgPath = "/basic/dialog/warning.png";
		}
		msgRowCount	=	3;
		setFrameIconShowed(false);
		setMaximizable(false);
		setIconifiable(false);
		setClosable(true);
		setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		// alertMsg, supportHTML, hasBottomTip and imgPath are assigned above this call because
		// initContent reads them.
		initContent();
	}
	
	/**
	 * constructor for OConfirmFrame
	 * @param title
	 * @param className
	 * @param alertMsg
	 * @param type
	 * @param btnState
	 */
	public OConfirmFrame(String title,String className,String alertMsg,ConfirmType type,boolean[] btnState) {
		this(title, className, alertMsg, type, btnState, false, false);
	}
	
	/**
	 * constructor for OConfirmFrame
	 * @param title
	 * @param className
	 * @param alertMsg
	 * @param type
	 * @param btnState
	 * @param supportHTML
	 */
	public OConfirmFrame(String title,String className,String alertMsg,ConfirmType type,boolean[] btnState,boolean supportHTML) {
		// supportHTML is set after initContent has already run; this still takes effect because it
		// is read only when text is cut and during layout.
		this(title, className, alertMsg, type, btnState);
		this.supportHTML = supportHTML;
	}
	
	/**
	 * constructor for OConfirmFrame
	 * @param title
	 * @param className
	 * @param alertMsg
	 */
	public OConfirmFrame(String title,String className,String alertMsg){
		this(title, className, alertMsg, ConfirmType.CONFIRM, new boolean[]{true,true,true},false);
	}
	
	/**
	 * constructor for OConfirmFrame
	 */
	public OConfirmFrame(){
		this("", "", "");
	}
	
	protected void initContent() {
		alertPanel = new JPanel();
		alertPanel.setOpaque(false);
		alertPanel.setLayout(new OAlertPanelLayout());
		
		// The adapter's image is cast to BufferedImage, so any other Image type fails here with
		// ClassCastException.
		BufferedImage img = (BufferedImage) adapter.getGlobalImage(imgPath);
		imageWidth = img.getWidth();
		icon = new OImgIcon(img);
		alertPanel.add(icon);
		
		msg = new JLabel();
		if(alertMsg != null)
			msg.setText(alertMsg);
		msg.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		// Built here only on request; otherwise setBottomTipMsg creates the same panel on first
		// use.
		if( hasBottomTip )
		{
			panelBottom	=	new JPanel();
			panelBottom.setLayout(new BorderLayout());
			panelBottom.setOpaque(false);
			msgBottom	=	new JLabel();
			msgBottom.setFont(adapter.getGlobalFont("SMALL_FONT"));
			msgBottom.setForeground(adapter.getGlobalColor("TEXT_TIP_COLOR"));
			panelBottom.add(msgBottom,BorderLayout.CENTER);
			alertPanel.add(panelBottom);
		}
		alertPanel.add(msg);
		this.setWorkPane(alertPanel);
		// Buttons returned as null are skipped; the others get a command string that
		// actionPerformed dispatches on.
		if (getBtnYes() != null) {
			getBtnYes().setActionCommand("CONFIRM_YES");
			getBtnYes().addActionListener(this);
		}
		if (getBtnNo() != null) {
			getBtnNo().setActionCommand("CONFIRM_NO");
			getBtnNo().addActionListener(this);
		}
		if(getBtnClose() != null){
			getBtnClose().setActionCommand("CONFIRM_CLOSE");
			getBtnClose().addActionListener(this);
		}
	}
	
	/**
	 * 设置显示文字（是否超出长度时用...显示）
	 * @param sText
	 * @return
	 */
	private String setShowText(String sText,int compWidth,int compHeight,FontMetrics fmt) {
		// HTML text is returned whole; plain text is cut by OPaintTool.cutShowText to fit the
		// given width and height, measured with fmt.
		if(isSupportHTML()){
			return sText;
		}
		return OPaintTool.cutShowText(sText,compWidth,compHeight,fmt);
	}

	/**
	 * 设置提示语字符串
	 */
	private void setConfirmText() {
		if(msg != null){
			// Uses the label's current size, so the cut only fits once the layout has set its
			// bounds; before that, width and height are 0.
			FontMetrics fm = msg.getFontMetrics(msg.getFont());
			msg.setText(setShowText(alertMsg,msg.getWidth(),msg.getHeight(),fm));
		}
	}

	//绘制
	class OImgIcon extends JPanel{
		BufferedImage img;
		public OImgIcon(BufferedImage img){
			this.img = img;
		}
		@Override
		public void paint(Graphics g) {
			// Centres the image: a 32-pixel image in a 48-pixel-wide panel starts at x = 8, and a
			// panel smaller than the image gives a negative offset.
			int width = this.getWidth();
			int height = this.getHeight();
			int imgWidth,imgHeight;
			if(img == null)
				return;
				imgWidth = img.getWidth();
				imgHeight = img.getHeight();
				int x = (width - imgWidth)/2;
				int y = (height - imgHeight)/2;
				OriPainter.drawImage(g,img, x, y);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// okClicked is set before the hook runs, so overrides of btnOkClick and btnNoClick can
		// rely on it; the close command leaves it unchanged.
		if(command.equals("CONFIRM_YES")){
			okClicked = true;
			btnOkClick();
		}else if(command.equals("CONFIRM_NO")){
			okClicked = false;
			btnNoClick();
		}else if(command.equals("CONFIRM_CLOSE")){
			this.close();
		}
	}
	
	public boolean isOkClicked() {
		return okClicked;
	}
	
	public void btnOkClick(){
		this.close();
	}
	
	public void btnNoClick(){
		this.close();
	}
	
	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
		setConfirmText();
	}
	
	/**
	 * orientation goes to JLabel.setVerticalAlignment, so it takes SwingConstants.TOP, CENTER or
	 * BOTTOM. If no tip label exists yet, one is built and added to alertPanel, and it gets its
	 * bounds on the layout pass that revalidate triggers.
	 */
	public void setBottomTipMsg(String msg, int orientation)
	{
		if(this.msgBottom	!=	null )
			msgBottom.setText(msg);
		else
		{
			panelBottom	=	new JPanel();
			panelBottom.setLayout(new BorderLayout());
			panelBottom.setOpaque(false);
			msgBottom	=	new JLabel(msg);
			msgBottom.setFont(adapter.getGlobalFont("SMALL_FONT"));
			msgBottom.setForeground(adapter.getGlobalColor("TEXT_TIP_COLOR"));
			panelBottom.add(msgBottom,BorderLayout.CENTER);
			alertPanel.add(panelBottom);
		}
		msgBottom.setVerticalAlignment(orientation);
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * set Bottom Tip Message of this frame
	 * @param msg
	 */
	public void setBottomTipMsg(String msg)
	{
		setBottomTipMsg(msg, SwingConstants.BOTTOM);
	}

	public JLabel getMsgBottom() {
		return msgBottom;
	}

	public JPanel getPanelBottom() {
		return panelBottom;
	}
	
	public boolean isSupportHTML() {
		return supportHTML;
	}

	public void setSupportHTML(boolean supportHTML) {
		this.supportHTML = supportHTML;
	}

	public JLabel getMsg() {
		return msg;
	}
	
	public class OAlertPanelLayout implements LayoutManager{

		
		public void addLayoutComponent(String name, Component comp) {
			
		}

		
		public void removeLayoutComponent(Component comp) {
			
		}

		
		public Dimension preferredLayoutSize(Container parent) {
			// A fixed 1000 by 1000 is reported whatever the children are.
			return new Dimension(1000,1000);
		}

		
		public Dimension minimumLayoutSize(Container parent) {
			return this.preferredLayoutSize(parent);
		}

		
		public void layoutContainer(Container parent) {
			// Centres the image vertically: a panel height of 200 and an image width of 40 give y
			// = 80.
			int offsetY = (alertPanel.getHeight() - imageWidth)/2;
			int offsetX = getSpace()*4;
			icon.setBounds(offsetX,offsetY,imageWidth,imageWidth);
			FontMetrics fm = msg.getFontMetrics(adapter.getGlobalFont("SUBJECT_FONT"));
			int spacing	=	fm.stringWidth(" ");
			// HTML text gets nearly the whole panel height, with a getSpace() margin above and
			// below. Plain text gets msgRowCount image-heights, centred: height 200, image 40 and
			// 3 rows give y = 40 and height 120.
			if(supportHTML){
				offsetX += imageWidth + 2*spacing;
				offsetY = getSpace();
				msg.setBounds(offsetX, offsetY, alertPanel.getWidth() - imageWidth - 8*getSpace(), alertPanel.getHeight() - (getSpace()*2));
			}else{
				offsetX +=	imageWidth + 2*spacing;
				offsetY	=	(alertPanel.getHeight() - imageWidth*msgRowCount)/2;
				msg.setBounds(offsetX, offsetY, alertPanel.getWidth()- imageWidth - 6*getSpace(), imageWidth*msgRowCount);
			}
			if( panelBottom != null )
			{
				// The tip panel runs from the message's bottom edge to the bottom of the panel,
				// inset 4 * getSpace() on each side.
				panelBottom.setBounds(getSpace()*4, msg.getY() + msg.getHeight(), parent.getWidth()-8*getSpace(), parent.getHeight() - msg.getY() - msg.getHeight());
			}
			// Recuts the text now that msg has its final bounds; it has to come after setBounds.
			setConfirmText();
			revalidate();
		}
	}
	
	public int	getMsgRowCount()
	{
		return	msgRowCount;
	}
	
	public void	setMsgRowCount( int rowCount )
	{
		// Takes effect on the next layout pass.
		msgRowCount	=	rowCount;
	}
}
