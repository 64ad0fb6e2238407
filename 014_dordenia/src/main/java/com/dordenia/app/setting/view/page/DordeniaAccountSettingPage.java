/*
 * Builds the account settings page as a null-layout Swing panel: one row each for avatar, name,
 * id, mobile, password, cloud space, device role and referee, with buttons that all send their
 * command string to one controller. The constructor creates the components, and with them the
 * model and controller, then fills them via refresh, adds them to the page and registers the
 * controller with two event sources, which doBeforeClosed later removes. refresh uses the model's
 * has-id flag and cloud data to set texts and visibility, and reLayout places rows from a running
 * y offset. The other methods fetch cloud data on demand and show grey network-failure text when
 * it is missing.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.DordeniaAccountSettingPageController;
import com.dordenia.app.setting.model.DordeniaAccountSettingPageModel;
import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingUtil;
import com.dordenia.app.setting.view.comp.AddRefereeWebFrame;
import com.dordenia.app.setting.view.comp.DeviceViewFrame;
import com.dordenia.app.setting.view.comp.DeviceViewFrame.DeviceObject;
import com.dordenia.app.setting.view.comp.DeviceViewFrame.DeviceType;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.framework.user.data.UserReferee;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * 账号管理面板
 */
public class DordeniaAccountSettingPage extends BaseSettingPage {
	/**
	 * Fetched once from UIAdapterUtil.getInstance() and used for every font, colour, size,
	 * localized string and image lookup on this page.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * Passed to the base class constructor as this page's identifier.
	 */
	public static final String ID = "OriSetting.AccountSettingPage";

	/**
	 * Holds the has-id flag that both refresh and reLayout branch on; it stays null until
	 * initComponents runs.
	 */
	private DordeniaAccountSettingPageModel model;
	private DordeniaAccountSettingPageController controller;
	
	private OTitleLine title;
	private JLabel labUserhead;
	private JLabel labName;
	private JLabel labCydowid;
	private JLabel labMobile;
	private JLabel labPwd;
	private JLabel labCloudSpace;
	private JLabel labDeviceType;
	private JLabel labReferee;
	private OUserHeadIcon userhead;
	private JLabel textName;
	private JLabel textCydowid;
	private JLabel textMobile;
	private JLabel textPwd;
	private JLabel textCloudSpace;
	private JPanel textDeviceType;
	private JLabel subDeviceContent;
	private JButton subDeviceIntro;
	private JLabel textReferee;
	private OButtonEx btnLogin;
	private OButtonEx btnUserhead;
	private OButtonEx btnName;
	private OButtonEx btnMobile;
	private OButtonEx btnPwd;
	private OButtonEx btnCloudSpace;
	private OButtonEx btnDeviceType;
	private OButtonEx btnAddReferee;
	private int compHeight;
	/**
	 * Base spacing unit from the SPACING size, assigned in addComponents; every margin and row gap
	 * in reLayout is a multiple of it, so reLayout needs addComponents to have run first.
	 */
	private int space;
	/**
	 * One-pixel separator, visible only while there is no Dordenia id.
	 */
	private JPanel panelLine;
	
	public DordeniaAccountSettingPage() {
		super(ID);
		init();
	}	
	/**
	 * Order matters: initComponents creates the controller, so registering the listeners before it
	 * would hand null to MessageCenter and CloudUserManageService.
	 */
	private void init() {
		initComponents();
		calParameters();
		addComponents();
		MessageCenter.getInstance().registerMessageNotifyListener(controller);
		CloudUserManageService.getInstance().addUserChangedListener(controller);
	}
	
	/**
	 * 初始化页面组件
	 */
	@Override
	public void initComponents() {
		Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		// Model and controller are created first because every button below takes controller as
		// its action listener and refresh reads model.
		model = new DordeniaAccountSettingPageModel();
		controller = new DordeniaAccountSettingPageController();
		controller.setView(this);
		controller.setModel(model);

		title = new OTitleLine();
		title.setPreferredSize(new Dimension(200, 200));
		title.setNameText(adapter.getLocalString("Setting_SettingModel_Account_Management"));
		title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		
		labUserhead = new JLabel(adapter.getLocalString("Setting_Account_Label_Userhead"),JLabel.RIGHT);
		labUserhead.setAlignmentX(JLabel.RIGHT);
		labUserhead.setAlignmentY(TOP_ALIGNMENT);
		labUserhead.setFont(desFont);
		userhead = new OUserHeadIcon();
		userhead.setIsNeedClick(false);
		btnUserhead = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Userhead"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		// Every button on the page shares the controller as listener, so the command string is
		// what tells the controller which button fired.
		btnUserhead.setActionCommand("update_userhead");
		btnUserhead.addActionListener(controller);
		
		labName = new JLabel(adapter.getLocalString("Setting_Account_Label_Username"),JLabel.RIGHT);
		labName.setFont(desFont);
		textName = new JLabel();
		textName.setAlignmentX(JLabel.RIGHT);
		textName.setFont(desFont);
		btnName = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Username"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnName.setActionCommand("update_username");
		btnName.addActionListener(controller);
		
		btnLogin = new OButtonEx(adapter.getLocalString("Set_Btn_Login"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnLogin.setActionCommand("login");
		btnLogin.addActionListener(controller);

		labCydowid = new JLabel(adapter.getLocalString("Setting_Account_Label_DordeniaId"), JLabel.RIGHT);
		labCydowid.setFont(desFont);
		textCydowid = new JLabel();
		textCydowid.setAlignmentX(JLabel.RIGHT);
		textCydowid.setFont(desFont);
		
		labMobile = new JLabel(adapter.getLocalString("Setting_Account_Label_Mobile"), JLabel.RIGHT);
		labMobile.setFont(desFont);
		textMobile = new JLabel();
		textMobile.setAlignmentX(JLabel.RIGHT);
		textMobile.setFont(desFont);
		btnMobile = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Mobile"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnMobile.setActionCommand("update_mobile");
		btnMobile.addActionListener(controller);

		labPwd = new JLabel(adapter.getLocalString("Setting_Account_Label_Password"), JLabel.RIGHT);
		labPwd.setFont(desFont);
		textPwd = new JLabel();
		textPwd.setAlignmentX(JLabel.RIGHT);
		textPwd.setFont(desFont);
		btnPwd = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_Passowrd"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnPwd.setActionCommand("update_password");
		btnPwd.addActionListener(controller);
		
		labCloudSpace = new JLabel(adapter.getLocalString("Setting_Account_Label_CloudSpace"), JLabel.RIGHT);
		labCloudSpace.setFont(desFont);
		textCloudSpace = new JLabel();
		textCloudSpace.setAlignmentX(JLabel.RIGHT);
		textCloudSpace.setFont(desFont);
		btnCloudSpace = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_CloudSpace"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCloudSpace.setActionCommand("check_cloudspace");
		btnCloudSpace.addActionListener(controller);
		
		labDeviceType = new JLabel(adapter.getLocalString("Setting_Account_Label_DeviceType"), JLabel.RIGHT);
		labDeviceType.setFont(desFont);
		// Left-aligned flow panel that keeps the role text and the intro icon button side by side
		// within one cell; reLayout offsets its bounds by the flow gaps.
		textDeviceType = new JPanel(new FlowLayout(FlowLayout.LEFT));
		textDeviceType.setBackground(Color.WHITE);
		subDeviceContent = new JLabel();
		subDeviceContent.setFont(desFont);
		subDeviceContent.setAlignmentX(JLabel.RIGHT);
		
		subDeviceIntro = new JButton();
		// Cast to BufferedImage so the icon's width and height can size the borderless button
		// exactly to the image.
		BufferedImage imgIntro = (BufferedImage)adapter.getLocalImage("/setting/content/listicon.png");
		subDeviceIntro.setIcon(new ImageIcon(imgIntro));
		subDeviceIntro.setPreferredSize(new Dimension(imgIntro.getWidth(), imgIntro.getHeight()));
		subDeviceIntro.setFocusPainted(false);
		subDeviceIntro.setBorder(null);
		subDeviceIntro.setBackground(Color.WHITE);
		// Switches to a hand cursor while the pointer is over the icon and restores the default
		// cursor on exit.
		subDeviceIntro.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				subDeviceIntro.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent e) {
				subDeviceIntro.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		subDeviceIntro.setActionCommand("intro_device");
		subDeviceIntro.addActionListener(controller);
		
		btnDeviceType = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_DeviceType"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnDeviceType.setActionCommand("check_device");
		btnDeviceType.addActionListener(controller);

		labReferee = new JLabel(adapter.getLocalString("Setting_Account_Label_Referee"), JLabel.RIGHT);
		labReferee.setFont(desFont);
		textReferee = new JLabel();
		textReferee.setAlignmentX(JLabel.RIGHT);
		textReferee.setFont(desFont);
		btnAddReferee = new OButtonEx(adapter.getLocalString("Setting_Account_Btn_AddReferee"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnAddReferee.setActionCommand("add_referee");
		btnAddReferee.addActionListener(controller);
		
		panelLine = new JPanel();
		panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		
		// Sets initial texts and visibility before addComponents has put anything on the page;
		// this also performs the cloud queries refresh makes.
		refresh();
	}
	
	/**
	 * Returns the avatar widget itself, so a caller can set its image directly.
	 */
	public OUserHeadIcon getUserhead() {
		return this.userhead;
	}
	
	public void refresh(){
		// Every id-dependent row is visible only with a Dordenia id. The separator line is the
		// inverse and shows only in the login-prompt state.
		btnLogin.setVisible(!model.isHasDordeniaId());
		labCydowid.setVisible(model.isHasDordeniaId());
		labMobile.setVisible(model.isHasDordeniaId());
		labPwd.setVisible(model.isHasDordeniaId());
		labCloudSpace.setVisible(model.isHasDordeniaId());
		labDeviceType.setVisible(model.isHasDordeniaId());
		labReferee.setVisible(model.isHasDordeniaId());
		textCydowid.setVisible(model.isHasDordeniaId());
		textMobile.setVisible(model.isHasDordeniaId());
		textPwd.setVisible(model.isHasDordeniaId());
		textCloudSpace.setVisible(model.isHasDordeniaId());
		textDeviceType.setVisible(model.isHasDordeniaId());
		textReferee.setVisible(model.isHasDordeniaId());
		btnMobile.setVisible(model.isHasDordeniaId());
		btnPwd.setVisible(model.isHasDordeniaId());
		btnCloudSpace.setVisible(model.isHasDordeniaId());
		btnDeviceType.setVisible(model.isHasDordeniaId());
		panelLine.setVisible(!model.isHasDordeniaId());
		if(model.isHasDordeniaId()) {
			// Both users are read so that cloud values win and local user values fill in when the
			// cloud value is absent.
			PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
			DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
			// An empty byte array counts as no avatar, just like null, so the fallback chain goes
			// cloud avatar, then local avatar, then the default head image.
			if(currentUser.getUserhead() != null && currentUser.getUserhead().length > 0) {
				userhead.setImage(OFileTool.bytesToImage(currentUser.getUserhead()));
			}else if(pipsUser.getUserhead() != null && pipsUser.getUserhead().length > 0) {
				userhead.setImage(OFileTool.bytesToImage(pipsUser.getUserhead()));
			}else {
				userhead.setImage(adapter.getGlobalImage("/basic/head/head.png"));
			}
			if(currentUser.getFullName() != null && !currentUser.getFullName().isEmpty()) {
				textName.setText(currentUser.getFullName());
			}else {
				textName.setText(pipsUser.getFullName());
			}
			textCydowid.setText(currentUser.getUserId());
			// Passed through getShowMobile, so an 11-character number shows masked and other
			// lengths show in full.
			textMobile.setText(getShowMobile(currentUser.getMobile()));
			// Fixed mask; no password value is read or shown.
			textPwd.setText("******");
			
			// A result of -1 arises only when the cloud device list is null or empty, so this
			// branch also decides whether the cloud rows show data or the failure text.
			int index = checkLocalDeviceMain();//0:副设备，1：主设备， -1：服务器不可用, 未知
			if(index >= 0){
				// Re-shown explicitly so a row that an earlier failure hid comes back once the
				// cloud answers again.
				btnCloudSpace.setVisible(true);
				textCloudSpace.setForeground(labCloudSpace.getForeground());
				String cloudSpaceText = getCloudSpaceInfo();
				textCloudSpace.setText(cloudSpaceText);
				
				btnDeviceType.setVisible(true);
				subDeviceIntro.setVisible(true);
				subDeviceContent.setForeground(labDeviceType.getForeground());
				String text = "";
				if(index == 1) {
					text = adapter.getLocalString("Setting_Account_Label_MainDevice");
				}else {
					text = adapter.getLocalString("Setting_Account_Label_ViceDevice");
				}
				subDeviceContent.setText(text);
				
				// Fetched from the cloud on every refresh; with a name it shows as name(id), e.g.
				// "Ann" and "u1" give "Ann(u1)", and without a name only the id appears.
				UserReferee referee = CloudUserManageService.getInstance().getUserRefereeFromCloud();
				String refereeInfo = "";
				if(referee == null){
					btnAddReferee.setVisible(true);
					refereeInfo = adapter.getLocalString("Setting_Account_Label_None_Referee");
				}else{
					btnAddReferee.setVisible(false);
					if(StringUtils.isEmpty(referee.getUserName())){
						refereeInfo = referee.getUserId();
					}else{
						refereeInfo = referee.getUserName()+"("+referee.getUserId()+")";
					}
				}
				// Colours are restored from the label colours because the failure branch below
				// sets them to light grey.
				textReferee.setForeground(labCloudSpace.getForeground());
				textReferee.setText(refereeInfo);
			}else{
				// Failure state: the cloud space, device and referee rows all show the grey
				// network-failure text and their action buttons are hidden.
				btnCloudSpace.setVisible(false);
				textCloudSpace.setForeground(Color.LIGHT_GRAY);
				textCloudSpace.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
				
				btnDeviceType.setVisible(false);
				subDeviceIntro.setVisible(false);
				subDeviceContent.setForeground(Color.LIGHT_GRAY);
				subDeviceContent.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
				
				btnAddReferee.setVisible(false);
				textReferee.setForeground(Color.LIGHT_GRAY);
				textReferee.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
				
			}
		}else{
			// No-id state: only the avatar and name rows carry data, taken from the local user
			// alone.
			btnAddReferee.setVisible(false);
			PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
			textName.setText(pipsUser.getFullName());
			if(pipsUser.getUserhead() != null && pipsUser.getUserhead().length > 0) {
				userhead.setImage(OFileTool.bytesToImage(pipsUser.getUserhead()));
			}else {
				userhead.setImage(adapter.getGlobalImage("/basic/head/head.png"));
			}
		}
	}
	
	/**
	 * Returns "" for null or blank input and the trimmed number unchanged unless it has exactly 11
	 * characters; then the first 3 and last 4 are kept, e.g. "12345678901" gives "123****8901".
	 */
	public String getShowMobile(String mobile){
		if(mobile == null || mobile.trim().isEmpty()){
			return "";
		}
		mobile = mobile.trim();
		if(mobile.length() != 11){
			return mobile;
		}
		
		StringBuilder ret = new StringBuilder();
		ret.append(mobile.substring(0, 3));
		ret.append("****");
		ret.append(mobile.substring(7, 11));
		return ret.toString();
	}
	
	@Override
	public void doBeforeClosed() {
		MessageCenter.getInstance().removeMessageNotifyListener(controller);
		CloudUserManageService.getInstance().removeUserChangedListener(controller);
	}

	/**
	 * 添加页面组件
	 */
	@Override
	public void addComponents() {
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
	
		setLayout(null);
		add(title);
		add(labUserhead);
		add(labName);
		add(labCydowid);
		add(labMobile);
		add(labPwd);
		add(labCloudSpace);
		add(labDeviceType);
		add(labReferee);
		add(userhead);
		add(textName);
		add(textCydowid);
		add(textMobile);
		add(textPwd);
		add(textCloudSpace);
		add(textDeviceType);
		add(textReferee);
		textDeviceType.add(subDeviceContent);
		textDeviceType.add(subDeviceIntro);
		add(btnLogin);
		add(btnUserhead);
		add(btnName);
		add(btnMobile);
		add(btnPwd);
		add(btnCloudSpace);
		add(btnDeviceType);
		add(btnAddReferee);
		add(panelLine);
	}

	@Override
	protected void reLayout() {
		int offsetx = space*6;
		int offsety = space*4;
		
		int width = getWidth();
		// A page that has not been sized yet is skipped; layout happens on a later call once it
		// has a width.
		if(width<=0){
			return;
		}
		int contentWidth = LayoutUtil.getPageContentWidth();

		FontMetrics fontMetrics = getFontMetrics(labUserhead.getFont());
		// The label column is five times the width of one CJK character in the label font, e.g. 5
		// * 14 = 70 px when that character measures 14 px.
		int lblwidth = fontMetrics.stringWidth("测")* 5;
		int lineH = adapter.getStringH(title.getNameTextFont());
		title.setBounds(offsetx, offsety, width-offsetx*2, lineH*2);
		
		// Below the title, which is two text lines tall, the avatar row starts after a total gap
		// of space*4.
		offsety += lineH*2;
		offsety += space;
		offsetx += space*4;
		lineH = adapter.getStringH(labUserhead.getFont());
		offsety += space*3;
		
		offsetx = space*10;
		int headW = adapter.getGlobalBaseSize("USERHEAD_SIZE");
		// The avatar label is as tall as the avatar so both share the same top edge.
		labUserhead.setBounds(offsetx, offsety, lblwidth, headW);
		offsetx += lblwidth;
		offsetx += space*4;
		userhead.setBounds(offsetx, offsety, headW, headW);
		int btnW = btnUserhead.getDefaultSize().width;
		int btnH = btnUserhead.getDefaultSize().height;
		// Centres the button vertically on the avatar, e.g. headW 60 and btnH 30 place it 15 px
		// below the row top.
		btnUserhead.setBounds(contentWidth - btnW, offsety+(headW-btnH)/2, btnW, btnH);
		offsety += space*3;
		offsety += userhead.getBounds().height;
		
		offsetx = space*10;
		labName.setBounds(offsetx, offsety, lblwidth, lineH);
		offsetx += lblwidth;
		offsetx += space*4;
		textName.setBounds(offsetx, offsety, lblwidth*3, lineH);
		btnName.setBounds(contentWidth - btnW, offsety, btnW, btnH);
		offsety += btnH;
		offsety += space*3;
		
		// Without a Dordenia id, only the separator line and the login button are laid out, and the
		// method returns before the id-only rows. Those rows are hidden by refresh in that state.
		if(!model.isHasDordeniaId()){
			offsetx = space*10;
			panelLine.setBounds(offsetx, offsety, contentWidth, 1);
			offsety += space*4;
			
			// The login button is a third of the content width and centred in it, e.g.
			// contentWidth 600 gives width 200 at 200 px past the left margin.
			int btnWidth = contentWidth/3;
			int offsetBtnx = (contentWidth- btnWidth)/2;
			btnLogin.setBounds(offsetx+offsetBtnx, offsety, btnWidth, btnH);
			offsety += btnH;
			return;
		}

		offsetx = space*10;
		labCydowid.setBounds(offsetx, offsety, lblwidth, lineH);
		offsetx += lblwidth;
		offsetx += space*4;
		textCydowid.setBounds(offsetx, offsety, lblwidth*3, lineH);
		// The id row has no button but still advances by btnH, keeping the row pitch equal to the
		// rows that do have one.
		offsety += btnH;
		offsety += space*3;

		offsetx = space*10;
		labMobile.setBounds(offsetx, offsety, lblwidth, lineH);
		offsetx += lblwidth;
		offsetx += space*4;
		textMobile.setBounds(offsetx, offsety, lblwidth*3, lineH);
		btnMobile.setBounds(contentWidth - btnW, offsety, btnW, btnH);
		offsety += btnH;
		offsety += space*3;

		offsetx = space*10;
		labPwd.setBounds(offsetx, offsety, lblwidth, lineH);
		offsetx += lblwidth;
		offsetx += space*4;
		textPwd.setBounds(offsetx, offsety, lblwidth*3, lineH);
		btnPwd.setBounds(contentWidth - btnW, offsety, btnW, btnH);
		offsety += btnH;
		offsety += space*3;
		
		offsetx = space*10;
		labCloudSpace.setBounds(offsetx, offsety, lblwidth, lineH);
		offsetx += lblwidth;
		offsetx += space*4;
		textCloudSpace.setBounds(offsetx, offsety, lblwidth*3, lineH);
		btnCloudSpace.setBounds(contentWidth - btnW, offsety, btnW, btnH);
		offsety += btnH;
		offsety += space*3;
		
		offsetx = space*10;
		labDeviceType.setBounds(offsetx, offsety, lblwidth, lineH);
		offsetx += lblwidth;
		offsetx += space*4;
		FlowLayout layout = (FlowLayout)textDeviceType.getLayout();
		// FlowLayout places its first child one gap in from the panel's top-left, so shifting the
		// panel up and left by those gaps lines the role text up with the other value cells; with
		// the default 5 px gaps, a panel at x 195 puts its child at 200.
		textDeviceType.setBounds(offsetx-layout.getHgap(), offsety-layout.getVgap(), lblwidth*3+layout.getHgap(), lineH+layout.getVgap());
		btnDeviceType.setBounds(contentWidth - btnW, offsety, btnW, btnH);
		
		offsetx = space*10;
		// The device row has no separate advance above, so the step to the referee row happens
		// here.
		offsety += btnH;
		offsety += space*3;
		labReferee.setBounds(offsetx, offsety, lblwidth, lineH);
		offsetx += lblwidth;
		offsetx += space*4;
		textReferee.setBounds(offsetx, offsety, lblwidth*3, lineH);
		btnAddReferee.setBounds(contentWidth - btnW, offsety, btnW, btnH);
	}

	/**
	 * 显示云空间
	 */
	public void showCloudSpace(OBaseFrame parent){
		// Checks reachability before opening anything; on failure it changes only the cloud-space
		// row in place and revalidates and repaints, because the visibility of a component
		// changed.
		if(!NetWorkManager.isInternetReachable()){
			btnCloudSpace.setVisible(false);
			textCloudSpace.setForeground(Color.LIGHT_GRAY);
			textCloudSpace.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
			revalidate();
			repaint();

			return;
		}
		CloudSpaceUtils.openCloudSpaceFrame(parent);
	}

	/**
	 * 显示设置推荐人
	 */
	public void handleAddReferee(){
		// Same pattern as showCloudSpace, but for the referee row: with no network, the row turns
		// grey and the add button is hidden instead of the web frame opening.
		if(!NetWorkManager.isInternetReachable()){
			btnAddReferee.setVisible(false);
			textReferee.setForeground(Color.LIGHT_GRAY);
			textReferee.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
			revalidate();
			repaint();
			
			return;
		}
		AddRefereeWebFrame addRefereeFrame = new AddRefereeWebFrame();
		LayoutUtil.showFrame(addRefereeFrame, true);
	}
	
	/**
	 * Formats as "used/total", with both values formatted by SettingUtil.getSpaceText; a null
	 * state from the service yields the localized unknown label.
	 */
	public String getCloudSpaceInfo(){
		CloudSpaceState cloudSpaceState = CloudUserManageService.getInstance().getCloudSpaceState();
		if(cloudSpaceState != null){
			String total = SettingUtil.getSpaceText(cloudSpaceState.getTotalSpace());
			String used = SettingUtil.getSpaceText(cloudSpaceState.getUsedSpace());
			return used+"/"+total;
		}
		
		return adapter.getLocalString("Setting_Account_Label_Unknown");
	}
	
	/**
	 * Unlike the referee text built in refresh, a referee whose name is empty yields the unknown
	 * label here even when an id is present.
	 */
	public String getRefereeInfo(){
		UserReferee referee = CloudUserManageService.getInstance().getUserRefereeFromCloud();
		if(referee == null || StringUtils.isEmpty(referee.getUserName())){
			return adapter.getLocalString("Setting_Account_Label_Unknown");
		}else{
			return referee.getUserName()+"("+referee.getUserId()+")";
		}
	}

	/**
	 * Opens a large HTML viewer that loads the localized document at path, takes its frame class
	 * and icon from parent, and locks it to parent after opening, the same order showDeviceList
	 * uses.
	 */
	public static void showDeviceHelp(String title, String path, OBaseFrame parent){
		int width = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH");
		int height = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
		HtmlViewerFrame frame = new HtmlViewerFrame(title,width, height, UIAdapterUtil.getInstance().getLocalDocument(path));
		frame.setMaximizable(false);
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		frame.open();
		frame.lockFrame(parent);
	}

	/**
	 * 显示设备列表
	 */
	public void showDeviceList(String title){
		// A null result covers both a failed fetch and an empty device list; either turns the
		// device row grey instead of opening the dialog.
		List<DeviceObject> data = fetchDeviceObjects();
		if(data == null){
			btnDeviceType.setVisible(false);
			subDeviceIntro.setVisible(false);
			subDeviceContent.setForeground(Color.LIGHT_GRAY);
			subDeviceContent.setText(adapter.getLocalString("Setting_Account_Tip_Network_Fail"));
			revalidate();
			repaint();
			return;
		}
		int width = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
		int height = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
		DeviceViewFrame frame = new DeviceViewFrame(title);
		frame.setSize(width, height);
		// The parent frame is found from this page's component hierarchy and supplies the dialog's
		// class and icon.
		OBaseFrame parent = FrameUtil.getParentFrame(this);
		frame.setFrameClass(parent.getFrameClass());
		frame.setFrameIcon(parent.getFrameIcon());
		frame.loadData(data);
		frame.open();
		frame.lockFrame(parent);
	}
	
	/**
	 * 检查当前设备是否是主设备
	 * @return 1：主设备 0：副设备  -1：未知 
	 */
	public int checkLocalDeviceMain(){
		// The first device flagged master decides: 1 if its id equals the local device id,
		// otherwise 0. With no master at all the result is 0, and a null or empty list gives -1.
		// For example, with devices A (not master) and B (master) on local device A, the result is
		// 0.
		List<UserDevice> userDevices = CloudUserManageService.getInstance().getAllDevicesFromCloud();
		if(userDevices == null || userDevices.isEmpty()) {
			return -1;
		}
		String localId = DeviceUtils.getDeviceId();
		for(UserDevice uDevice : userDevices){
			if(uDevice.isMaster()){
				if(uDevice.getDeviceId().equals(localId)){
					return 1;
				}else{
					return 0;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 云端获取设备信息
	 */
	public List<DeviceObject> fetchDeviceObjects(){
		// Turns cloud device records into display objects with the local device first and the rest
		// newest-login first. It returns null, never an empty list, when the cloud list is null or
		// empty.
		List<DeviceObject> deviceObjs = new ArrayList<>();
		List<UserDevice> userDevices = CloudUserManageService.getInstance().getAllDevicesFromCloud();
		DeviceObject localObject = null;
		String localId = DeviceUtils.getDeviceId();
		if(userDevices != null && !userDevices.isEmpty()){
			for(int i = 0;i < userDevices.size(); i++){
				String name = userDevices.get(i).getDeviceName();
				if(name == null || name.trim().isEmpty()){
					// Blank names and models are replaced by localized placeholder text, so the
					// dialog never shows an empty field.
					name = adapter.getLocalString("Setting_Account_Label_DeviceNameUnknown");
				}
				String desc = userDevices.get(i).getDeviceModel();
				if(desc == null || desc.trim().isEmpty()){
					desc = adapter.getLocalString("Setting_Account_Label_DeviceModelUnknown");
				}
				
				DeviceType dType = DeviceType.PC;
				String deviceType = userDevices.get(i).getDeviceType();
				String deviceOs = userDevices.get(i).getDeviceOs();
				// A device type of "pc" wins over the OS field; otherwise "ios" or "android"
				// selects a phone type, and anything else falls back to PC.
				if("pc".equals(deviceType)){
					dType = DeviceType.PC;
				}else if("ios".equals(deviceOs)){
					dType = DeviceType.IPHONE;
				}else if("android".equals(deviceOs)){
					dType = DeviceType.ANDROID;
				}else{
					dType = DeviceType.PC;
				}
				Date firstLoginTime = userDevices.get(i).getFirstloginTime();
				Date lastLoginTime = userDevices.get(i).getLastloginTime();
				boolean master = userDevices.get(i).isMaster();
				String deviceId = userDevices.get(i).getDeviceId();
				
				// A null local id matches nothing; if several records match, only the last one
				// becomes localObject and the earlier ones are left out of the result.
				boolean local = localId != null && localId.equals(deviceId);

				DeviceObject device = new DeviceObject();
				device.setName(name);
				device.setDeviceDesc(desc);
				device.setDeviceType(dType);
				device.setFirstLoginTime(firstLoginTime);
				device.setLastLoginTime(lastLoginTime);
				device.setMain(master);
				device.setLocal(local);
				if(device.isLocal()){
					localObject = device;
				}else{
					deviceObjs.add(device);
				}
			}

			// 按最近登录时间倒序
			Collections.sort(deviceObjs, new Comparator<DeviceObject>() {
				public int compare(DeviceObject o1, DeviceObject o2) 
				{ return o2.getLastLoginTime().compareTo(o1.getLastLoginTime()); } } );

			// Inserted after sorting, so the local device stays at index 0 whatever its login
			// time; e.g. local L with others X (older) and Y (newer) gives [L, Y, X].
			if(localObject != null){
				deviceObjs.add(0, localObject);
			}
			return deviceObjs;
		}
		return null;
	}

	@Override
	public void refreshPage(Object o) {
		HashMap<String, Object> data = (HashMap<String, Object>)o;
		if(data == null || !data.containsKey("action")){
			return;
		}
		Object action = data.get("action");
		if(action.equals("check_device")){
			// The reachability check runs on a pool thread, and the dialog is opened with
			// invokeLater on the Swing event thread; when the network is unreachable nothing is
			// shown.
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					if(NetWorkManager.isInternetReachable()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								showDeviceList(adapter.getLocalString("Setting_Title_Device"));
							}
						});
					}
				}
			});
		}
	}

}
