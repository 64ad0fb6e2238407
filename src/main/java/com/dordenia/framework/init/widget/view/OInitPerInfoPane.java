/*
 * Builds and lays out the personal-information step of the initial setup wizard: mobile, email,
 * gender, birthday, province and city, life, marital and child state, and a head image. The
 * constructor runs init, which creates the controller and validation builder, builds every widget
 * in initComponents, computes absolute rectangles in calParameters and then places them in
 * addComponents. That order matters because the layout reads label sizes and the head-button font
 * from the widgets already built. Mobile and email are checked through DefaultValidationBuilder,
 * which reports each result back to invalidate to set the tip labels. The next button validates
 * everything, stores the values in InitUICache and fires a navigation event with value 1, while
 * the previous button fires -1.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.controller.OInitPerInfoPaneController;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.ODialogGlassPane;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OUploadIconPanel;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;
import com.dordenia.sysplat.common.tool.validation.Reporter;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;
import com.dordenia.sysplat.common.tool.validation.core.IsMobile;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 初始化页面的个人信息面板
 * 
 */
public class OInitPerInfoPane extends OInitBasePane implements Reporter, HeadImageChangeHandler {

	private static Logger logger = Logger
			.getLogger(OInitPerInfoPane.class);

	/**
	 * Each label's width and height fields are measured from its font and text in
	 * initInputComponents or initLabels, and calParameters sizes the label's rectangle from them.
	 */
	private JLabel lblEmail;// 邮箱地址
	private int lblEmailWidth;
	private int lblEmailHeight;
	private int lblMobileWidth;
	private int lblMobileHeight;
	private JLabel lblGender;
	private JLabel lblUsername;// 设置头像文字
	private int lblUsernameWidth;
	private int lblUsernameHeight;
	private JLabel lblBirthday;// 生日
	private int lblBirthdayWidth;
	private int lblBirthdayHeight;

	private ODatetimeEditor cmbBirthday;// 生日
	private JLabel lblCompany;
	private JLabel lblCollege;

	private OTextField ttfEmail;
	private JLabel lblStarMobile;
	private JLabel lblMobile;
	private OTextField ttfMobile;
	private JLabel lblMobileTip;
	private OTextField ttfCompany;
	private OTextField ttfCollege;
	private JLabel lblEmailTip;

	private int lblEmailTipWidth;
	private JLabel lblBirthdayTip;// 生日
	private int lblBirthdayTipWidth;
	private int lblBirthdayTipHeight;
	private OUserHeadIcon headPanel;// 头像设置
	private OButtonEx btnSetHeadIcon;// 设置头像的按钮
	private ButtonGroup sexGroup;
	private ORadioButton rdoMale;
	private ORadioButton rdoFemale;

	private int rdoHeight;
	private ODialogGlassPane glassPane;
	private OUploadIconPanel oUploadIconPanel;

	/**
	 * Classpath resource read line by line in initProvienceData; each line has the form
	 * province=city,city,... and the right-hand side is split on commas in updateCity.
	 */
	private static final String CITY_PATH = "/com/dordenia/framework/widget/resource/city.txt";
	/**
	 * Maps a province to its raw comma-separated city list. LinkedHashMap keeps file order, so the
	 * province combo lists provinces in the order the resource gives them.
	 */
	private LinkedHashMap<String, String> mapProvAndCity;

	private JLabel lblLocation;
	private int lblLocationWidth;
	private int lblLocationHeight;

	private OComboBox	comboBoxProvince	;
	private OComboBox	comboBoxCity	;

	private JLabel lblLifeState;
	private int lblLifeStateWidth;
	private int lblLifeStateHeight;
	private OComboBox	comboBoxLifeState;

	private JLabel lblMaritalState;// 婚姻状态
	private int lblMaritalStateWidth;
	private int lblMaritalStateHeight;
	private OComboBox	comboBoxMaritalState;

	private JLabel lblChildState;// 育子情况
	private int lblChildStateWidth;
	private int lblChildStateHeight;
	private OComboBox	comboBoxChildState;
	private JLabel lblStar;

	private int lblStarWidth;
	private int lblStarHeight;
	/**
	 * Per-instance formatter with date and time fields. SimpleDateFormat keeps mutable state, so
	 * one instance must not be used from several threads at once.
	 */
	private SimpleDateFormat	simpleDateFormat	= new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");

	private int scrollBarWidth = 0;// 滚动条宽度

	/**
	 * headWidth and headHeight size the head image panel; headWidth / 2 is also the width of each
	 * gender radio cell.
	 */
	int headWidth = 0;

	int headHeight = 0;// 头像大小

	/**
	 * Base spacing unit from the adapter; the layout uses multiples of it, mostly space * 2,
	 * between rows and columns.
	 */
	int space = 0;// 间距

	int compHeight = 0;// 输入框高度

	private int btnWidth = 0;// 按钮宽度

	private int btnHeight = 0;// 按钮高度

	/**
	 * Bounds of the centre block for this page; only its width is used, to derive the input field
	 * width as 25 percent of it.
	 */
	private Rectangle rectBlock;

	/**
	 * Holds one rule each for ttfMobile and ttfEmail, keyed by component plus accessor name, and
	 * reports results to this pane as its Reporter.
	 */
	DefaultValidationBuilder validatorbuilder;

	// 界面适配工具类
	private UIAdapterUtil uIAdapterUtil;

	private Map<JComponent, Object> map;

	private int titleHeight = 0;

	/** 按钮 ******************************/
	private OButtonEx btnNext;

	private OButtonEx btnCancel;
	// 控制器
	private OInitPerInfoPaneController controller;

	/** 构造方法 */
	public OInitPerInfoPane() {
		// Null layout: every child gets absolute bounds in addComponents from the rectangles
		// computed in calParameters.
		setLayout(null);
		setOpaque(false);
		this.init();
	}

	private void init() {
		// The controller is created before the widgets because initInputComponents registers it as
		// input-clear, focus and action listener on fields and combos.
		this.controller = new OInitPerInfoPaneController(this);
		validatorbuilder = new DefaultValidationBuilder();
		this.map = new HashMap<JComponent, Object>();
		this.uIAdapterUtil = UIAdapterUtil.getInstance();
		// initComponents must run before calParameters, which reads label metrics and
		// btnSetHeadIcon's font and text, and calParameters before addComponents, which applies
		// the stored rectangles.
		this.initComponents();
		this.calParameters();
		this.addComponents();
	}

	@Override
	public void requestFocusDefault() {
		// The mobile field is the first input row, so focus lands there when the step is shown.
		ttfMobile.requestFocus();
	}

	public void initComponents() {
		this.setLayout(null);

		// The province data is loaded before initInputComponents because initProvience, called
		// from there, fills the province combo from this map.
		this.mapProvAndCity = new LinkedHashMap<String, String>();
		this.initProvienceData();

		this.initLabels();
		this.initInputComponents();
		this.initUserHeadIcon();
		this.initSexComponent();
	}

	public void calParameters() {
		// 计算布局
		this.rectBlock = uIAdapterUtil
				.getGlobalBlockParams("REGIST_INFO.CENTER");
		this.headWidth = uIAdapterUtil.getGlobalBaseSize("HEADICON_WIDTH");
		this.headHeight = uIAdapterUtil.getGlobalBaseSize("HEADICON_HEIGHT");
		this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		this.compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		this.btnWidth = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		this.btnHeight = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

		// 设置头像按钮的宽度
		int btnSetHeadW = uIAdapterUtil.getButtonW("PAGE",
				this.btnSetHeadIcon.getBtnFont(), this.btnSetHeadIcon.getText());
		// Height of the page-level head button, used for its rectangle and to advance the right
		// column below it.
		int btnPageHeight = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_PAGE_MIN_HEIGHT");

		// 性别单选框的高度
		this.rdoHeight = uIAdapterUtil.getGlobalBaseSize("RDO_HEIGHT");

		// Left gutter wide enough for the required-field star plus two spaces; the stars are
		// placed at x = 0 and the fields start after the gutter. Example: star width 10 and space
		// 5 give startWidth 20.
		int startWidth = this.lblStarWidth + space * 2;

		this.titleHeight = uIAdapterUtil.getStringH(lblEmail.getFont());

		// 输入框宽度
		int inputFieldWidth = rectBlock.width * 25 / 100;

		// 下面的按钮宽度
		int buttonWidth = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");

		int buttonHeight = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

		// 计算坐标位置*****//
		int offsetx = 0;
		int offsety = 0;

		/******* 左边部分 ******/

		/** 手机号码 **/
		offsety += space * 2;
		offsetx += startWidth;
		// 手机号码：
		Rectangle lblMobileRect = new Rectangle(offsetx, offsety,
				lblMobileWidth, lblEmailHeight);
		this.setCompParams(lblMobile, lblMobileRect);
		offsety += lblEmailHeight;
		offsety += space * 2;
		// 手机号码前的星星：
		Rectangle lblMobileStarRect = new Rectangle(0, offsety, lblStarWidth,
				lblStarHeight);
		this.setCompParams(lblStarMobile, lblMobileStarRect);
		// 手机号码输入框：
		Rectangle ttfMobileRect = new Rectangle(offsetx, offsety,
				inputFieldWidth, compHeight);
		this.setCompParams(ttfMobile, ttfMobileRect);
		offsetx += inputFieldWidth;
		offsetx += space * 2;
		// 手机号码右边提示文字
		Rectangle lblMobileTipRect = new Rectangle(offsetx, offsety,
				this.lblEmailTipWidth, compHeight);
		this.setCompParams(lblMobileTip, lblMobileTipRect);

		/** 邮箱校验 **/
		offsetx = startWidth;
		offsety += compHeight;
		offsety += space * 2;
		// 电子邮箱
		Rectangle lblEmailRect = new Rectangle(offsetx, offsety,
				this.lblEmailWidth, this.lblEmailHeight);
		this.setCompParams(lblEmail, lblEmailRect);
		offsety += lblEmailHeight;
		offsety += space * 2;
		// 邮箱前面的星星
		Rectangle lblStarRect = new Rectangle(0, offsety, this.lblStarWidth,
				this.lblStarHeight);
		this.setCompParams(this.lblStar, lblStarRect);

		// 电子邮箱输入框
		Rectangle ttfEmailRect = new Rectangle(offsetx, offsety,
				inputFieldWidth, compHeight);
		this.setCompParams(ttfEmail, ttfEmailRect);
		offsetx += inputFieldWidth;
		offsetx += space * 2;
		// 电子邮箱右边提示文字
		Rectangle lblEmailTipRect = new Rectangle(offsetx, offsety,
				this.lblEmailTipWidth, compHeight);
		this.setCompParams(this.lblEmailTip, lblEmailTipRect);

		/** 性别 ***/
		offsetx = startWidth;
		offsety += compHeight;
		offsety += space * 2;
		// 性别
		Rectangle lblGenderRect = new Rectangle(offsetx, offsety,
				this.lblEmailWidth, this.lblEmailHeight);
		this.setCompParams(lblGender, lblGenderRect);
		offsety += lblEmailHeight;
		offsety += space * 2;
		// 男
		Rectangle rdoMaleRect = new Rectangle(offsetx, offsety,
				headWidth / 2, rdoHeight + 3 * space);
		this.setCompParams(rdoMale, rdoMaleRect);

		offsetx += headWidth / 2;

		// 女
		Rectangle rdoFemalRect = new Rectangle(offsetx, offsety,
				headWidth / 2, rdoHeight + 3 * space);
		this.setCompParams(rdoFemale, rdoFemalRect);

		/** 生日 **/
		offsetx = startWidth;
		offsety += rdoHeight;
		// The radio bounds reach rdoHeight + 3 * space below the row top, so advancing by
		// rdoHeight + 5 * space leaves the usual 2 * space gap under them.
		offsety += space * 5;
		// 出生年月
		Rectangle lblBirthdayRect = new Rectangle(offsetx, offsety,
				this.lblBirthdayWidth, this.lblBirthdayHeight);
		this.setCompParams(lblBirthday, lblBirthdayRect);
		offsety += lblBirthdayHeight;
		offsety += space * 2;
		// 日期输入框
		Rectangle cmbBirthdayRect = new Rectangle(offsetx, offsety,
				inputFieldWidth, compHeight);
		setCompParams(cmbBirthday, cmbBirthdayRect);
		offsetx += inputFieldWidth;
		offsetx += space * 2;
		// 生日提示
		Rectangle lblBirthdayTipRect = new Rectangle(offsetx, offsety,
				this.lblBirthdayTipWidth, this.lblBirthdayTipHeight);
		setCompParams(lblBirthdayTip, lblBirthdayTipRect);

		/** 生活状态 **/
		offsetx = startWidth;
		offsety += compHeight;
		offsety += space * 2;
		// 生活状态
		Rectangle lblLifeStateRect = new Rectangle(offsetx, offsety,
				this.lblLifeStateWidth, this.lblLifeStateHeight);
		setCompParams(lblLifeState, lblLifeStateRect);
		offsety += lblLifeStateHeight;
		offsety += space * 2;
		// 生活状态 下拉框
		Rectangle combLifeStateRect = new Rectangle(offsetx, offsety,
				ttfEmailRect.width, compHeight);
		setCompParams(comboBoxLifeState, combLifeStateRect);

		/** 育子情况 **/
		offsetx = startWidth;
		offsety += compHeight;
		offsety += space * 2;
		// 育子情况
		Rectangle lblChildStateRect = new Rectangle(offsetx, offsety,
				this.lblChildStateWidth, this.lblChildStateHeight);
		setCompParams(lblChildState, lblChildStateRect);
		offsety += lblChildStateHeight;
		offsety += space * 2;
		// 育子情况 下拉框
		Rectangle combChildStateRect = new Rectangle(offsetx, offsety,
				ttfEmailRect.width, compHeight);
		setCompParams(comboBoxChildState, combChildStateRect);

		/** 按钮 ***/
		offsetx = startWidth;
		offsety += compHeight;
		offsety += space * 2;
		// The gap is added twice here, so the button row sits 4 * space below the last combo
		// instead of the usual 2 * space.
		offsety += space * 2;
		// 上一步
		Rectangle rectBtnNext = new Rectangle(offsetx, offsety, buttonWidth,
				buttonHeight);
		setCompParams(btnCancel, rectBtnNext);

		offsetx += buttonWidth;
		offsetx += space * 2;
		// 下一步
		Rectangle rectBtnCancel = new Rectangle(offsetx, offsety, buttonWidth,
				buttonHeight);
		setCompParams(btnNext, rectBtnCancel);

		/** 右边部分 ******/
		offsetx = lblMobileTipRect.x + lblMobileTipRect.width;

		// The right column's top is aligned with the mobile label, the first row of the left
		// column.
		offsety = lblMobileRect.y;

		// 设置头像：
		Rectangle lblUsernameRect = new Rectangle(offsetx, offsety,
				lblUsernameWidth, lblUsernameHeight);
		setCompParams(lblUsername, lblUsernameRect);
		offsety += lblUsernameHeight;
		offsety += space * 2;
		// 头像：
		Rectangle headPanelRect = new Rectangle(offsetx, offsety, headWidth,
				headHeight);
		setCompParams(headPanel, headPanelRect);
		offsety += headHeight;
		offsety += space * 2;
		// 设置头像的按钮：
		Rectangle btnSetHeadIconRect = new Rectangle(offsetx, offsety,
				btnSetHeadW, btnPageHeight);
		setCompParams(btnSetHeadIcon, btnSetHeadIconRect);

		offsetx = lblUsernameRect.x;
		offsety += btnPageHeight;
		offsety += space * 2;
		Rectangle lblLocationRect = new Rectangle(offsetx, offsety,
				this.lblLocationWidth, this.lblLocationHeight);
		setCompParams(lblLocation, lblLocationRect);
		offsety += lblLocationHeight;
		offsety += space * 2;
		Rectangle combProvinceRect = new Rectangle(offsetx, offsety,
				ttfEmailRect.width / 2, compHeight);
		setCompParams(comboBoxProvince, combProvinceRect);
		offsetx += (ttfEmailRect.width / 2);
		offsetx += space;
		Rectangle combCityRect = new Rectangle(offsetx, offsety,
				combProvinceRect.width, combProvinceRect.height);
		setCompParams(comboBoxCity, combCityRect);

		offsetx = lblUsernameRect.x;
		offsety += compHeight;
		offsety += space * 2;
		// 婚姻状态
		Rectangle lblMaritalStateRect = new Rectangle(offsetx, offsety,
				this.lblMaritalStateWidth, this.lblMaritalStateHeight);
		setCompParams(lblMaritalState, lblMaritalStateRect);
		offsety += lblMaritalStateHeight;
		offsety += space * 2;
		// 婚姻状态 下拉框
		Rectangle combMaritalStateRect = new Rectangle(offsetx, offsety,
				ttfEmailRect.width, compHeight);
		setCompParams(comboBoxMaritalState, combMaritalStateRect);

		// The page's minimum height ends at the bottom of the button row. It is computed only from
		// the left column, so the right column must not extend below the buttons.
		this.minHeight = rectBtnNext.y + buttonHeight;

	}

	@Override
	public void addComponents() {
		// Applies whatever component-to-rectangle map getCompMap returns; it has to run after
		// calParameters, or components would be added without their computed bounds.
		Map<JComponent, Object> map = this.getCompMap();
		Set<JComponent> set = map.keySet();
		for (JComponent jc : set) {
			jc.setBounds((Rectangle) map.get(jc));
			this.add(jc);
		}
	}

	public void initProvienceData() {

		// getResourceAsStream returns null when the resource is absent, and the InputStreamReader
		// constructor then throws NullPointerException before the try block. No charset is given,
		// so the platform default decodes the file.
		InputStreamReader read = new InputStreamReader(this.getClass()
				.getResourceAsStream(CITY_PATH));
		String text = "";
		BufferedReader br = new BufferedReader(read);
		try {
			while ((text = br.readLine()) != null) {
				// Every line must contain an '='. Without one, cities[1] throws
				// ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
				// Text after a second '=' is dropped, and a repeated province replaces the earlier
				// city list but keeps its first position.
				String[] cities = text.split("=");
				this.mapProvAndCity.put(cities[0], cities[1]);
			}
		} catch (IOException ex) {
			logger.error(ex);
		} finally {
			try {
				// Closing the BufferedReader also closes the wrapped reader and stream, and it
				// runs whether or not reading failed.
				br.close();
			} catch (IOException ex) {
				logger.error(ex);
			}
		}

	}

	/**
	 * 初始化头像的画板
	 * 
	 */
	private void initUserHeadIcon() {
		// 头像：
		this.headPanel = new OUserHeadIcon();
		this.headPanel.setIsNeedClick(true);

		headPanel.setImage(uIAdapterUtil
				.getGlobalImage("/basic/head/head.png"));

		this.headPanel.addMouseListener(this.rdoMale);
		// A click on the image itself opens the same chooser as the upload button.
		this.headPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				chooseUserHead(e);
			}
		});

		// 设置头像的按钮：
		this.btnSetHeadIcon = new OButtonEx("点击上传相片",
				OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		this.btnSetHeadIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				chooseUserHead(e);
			}

		});
	}

	

	private void initSexComponent() {
		Font font = uIAdapterUtil
				.getGlobalFont("SUBJECT_FONT");
		Color color = uIAdapterUtil.getGlobalColor("WHITE");
		// 性别单选框：男
		this.sexGroup = new ButtonGroup();

		// Both radios get the same font, colour and width so they line up in the two equal cells
		// that calParameters gives them.
		this.rdoMale = new ORadioButton(uIAdapterUtil
				.getGlobalString("Init_Regist_Label_Men"),
				uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH"));
		this.rdoMale.setFont(font);
		this.rdoMale.setBorderColor(color);
		this.rdoMale.setForeground(color);

		// 性别单选框：女
		this.rdoFemale = new ORadioButton(uIAdapterUtil
				.getGlobalString("Init_Regist_Label_Women"),
				uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH"));
		this.rdoFemale.setFont(font);
		this.rdoFemale.setBorderColor(color);
		this.rdoFemale.setForeground(color);

		// Male is preselected, and the ButtonGroup allows one selection at a time, so getSex has a
		// value before the user touches the radios.
		this.rdoMale.setSelected(true);
		this.sexGroup.add(rdoMale);
		this.sexGroup.add(rdoFemale);

	}

	/**
	 * 初始化标签
	 * 
	 */
	private void initLabels() {
		Font font = uIAdapterUtil
				.getGlobalFont("SUBJECT_FONT");
		Color color = uIAdapterUtil.getGlobalColor("WHITE");
		String title = uIAdapterUtil.getGlobalString("Init_Regist_Label_Guide");
		title = "设置头像：";
		// 设置头像：
		lblUsername = new JLabel(title);
		lblUsername.setForeground(color);
		lblUsername.setFont(font);
		// Width and height come from the text itself, so the label's rectangle fits the string
		// exactly.
		this.lblUsernameWidth = uIAdapterUtil.getStringW(font, title);
		this.lblUsernameHeight = uIAdapterUtil.getStringH(font);

	}

	private void initInputComponents() {
		Font font = uIAdapterUtil
				.getGlobalFont("SUBJECT_FONT");
		Color color = uIAdapterUtil.getGlobalColor("WHITE");

		/** 性别控件 **/
		// 性别：
		lblGender = new JLabel(uIAdapterUtil
				.getGlobalString("Init_Regist_Label_Gender"));
		lblGender.setForeground(color);
		lblGender.setFont(font);
		String title = "*";
		// The star's measured width sets the left gutter (startWidth) used for every row in
		// calParameters.
		this.lblStarWidth = uIAdapterUtil.getStringW(font, title);
		this.lblStarHeight = uIAdapterUtil.getStringH(font);

		lblStarMobile = new JLabel(title);
		lblStarMobile
				.setForeground(uIAdapterUtil
						.getGlobalColor("DEEP_YELLOW"));
		lblStarMobile.setFont(font);

		// 手机号码
		title = uIAdapterUtil.getGlobalString("Init_Regist_Label_Mobile");
		lblMobile = new JLabel(title);
		lblMobile.setHorizontalAlignment(JLabel.RIGHT);
		lblMobile.setForeground(color);
		lblMobile.setFont(font);
		this.lblMobileWidth = uIAdapterUtil.getStringW(font, title);
		this.lblMobileHeight = uIAdapterUtil.getStringH(font);

		title = "*";
		lblStar = new JLabel(title);
		lblStar.setForeground(uIAdapterUtil
				.getGlobalColor("DEEP_YELLOW"));
		lblStar.setFont(font);

		// 电子邮箱
		title = uIAdapterUtil.getGlobalString("Init_Regist_Label_Mail");
		lblEmail = new JLabel(title);
		lblEmail.setHorizontalAlignment(JLabel.RIGHT);
		lblEmail.setForeground(color);
		lblEmail.setFont(font);
		this.lblEmailWidth = uIAdapterUtil.getStringW(font, title);
		this.lblEmailHeight = uIAdapterUtil.getStringH(font);

		// 生日：
		title = uIAdapterUtil.getGlobalString("Init_Regist_Label_Birthday");
		lblBirthday = new JLabel(title);
		lblBirthday.setForeground(color);
		lblBirthday.setFont(font);
		this.lblBirthdayWidth = uIAdapterUtil.getStringW(font, title);
		this.lblBirthdayHeight = uIAdapterUtil.getStringH(font);

		// 所在地：
		title = "所在地：";
		lblLocation = new JLabel(title);
		lblLocation.setForeground(color);
		lblLocation.setFont(font);
		this.lblLocationWidth = uIAdapterUtil.getStringW(font, title);
		this.lblLocationHeight = uIAdapterUtil.getStringH(font);

		// 生活状态：
		title = "生活状态：";
		lblLifeState = new JLabel(title);
		lblLifeState.setForeground(color);
		lblLifeState.setFont(font);
		this.lblLifeStateWidth = uIAdapterUtil.getStringW(font, title);
		this.lblLifeStateHeight = uIAdapterUtil.getStringH(font);

		// 婚姻状态：
		title = "婚姻状态：";
		lblMaritalState = new JLabel(title);
		lblMaritalState.setForeground(color);
		lblMaritalState.setFont(font);
		this.lblMaritalStateWidth = uIAdapterUtil.getStringW(font, title);
		this.lblMaritalStateHeight = uIAdapterUtil.getStringH(font);

		// 育子情况：
		title = "育子情况：";
		lblChildState = new JLabel(title);
		lblChildState.setForeground(color);
		lblChildState.setFont(font);
		this.lblChildStateWidth = uIAdapterUtil.getStringW(font, title);
		this.lblChildStateHeight = uIAdapterUtil.getStringH(font);

		/** 提示信息 **/
		font = uIAdapterUtil
				.getGlobalFont("DESCRIPTION_FONT");
		color = uIAdapterUtil
				.getGlobalColor("BRIGHT_BLUE");

		// 右部手机号码提示
		title = uIAdapterUtil.getGlobalString("Init_Regist_Memo_Mail");
		// Both tip labels are created with the mail memo text only so its width can be measured
		// into lblEmailTipWidth. The text is then cleared, and that one width sizes both the
		// mobile and the email tip.
		lblMobileTip = this.createResultLabel(title, font,
				uIAdapterUtil.getGlobalColor("WHITE"));
		lblMobileTip.setText("");
		// 右部电子邮箱部分提示
		lblEmailTip = this.createResultLabel(title, font,
				uIAdapterUtil.getGlobalColor("WHITE"));
		lblEmailTip.setText("");
		this.lblEmailTipWidth = uIAdapterUtil.getStringW(font, title);

		// 生日提示
		title = uIAdapterUtil.getGlobalString("Init_Regist_Tip_Birthday");
		// Unlike the mobile and email tips, the birthday tip keeps its text and uses the
		// description colour.
		this.lblBirthdayTip = this.createResultLabel(title, font, color);
		this.lblBirthdayTipWidth = uIAdapterUtil.getStringW(font, title);
		this.lblBirthdayTipHeight = uIAdapterUtil.getStringH(font);

		/** 输入框 **/

		// 手机号码输入框
		this.ttfMobile = new OTextField();
		// Registers the rule under this component and accessor name; validateMobile later finds
		// the same entry through getKey(ttfMobile, "getText"). Passing this makes invalidate
		// receive the result.
		validatorbuilder.that(Cardinality.cardi(ttfMobile, "getText"),
				IsMobile.isMobile(), this);
		ttfMobile.addInputClearListener(this.controller);
		// The field is revalidated on every key release, so the tip icon follows the text as it is
		// typed.
		ttfMobile.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validateMobile();
			}
		});
		ttfMobile.addFocusListener(this.controller);

		// 电子邮箱输入框
		this.ttfEmail = new OTextField();

		validatorbuilder.that(Cardinality.cardi(ttfEmail, "getText"),
				IsEmail.isEmail(), this);

		ttfEmail.addInputClearListener(this.controller);
		ttfEmail.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validateEmail();
			}
		});
		ttfEmail.addFocusListener(this.controller);

		// 生日选择框
		this.cmbBirthday = new ODatetimeEditor(ODatetimePickerModel.DateTimePickerStyle.DATE, null,
				null, new Date());
		this.cmbBirthday.setEditorCanDelete(true);

		// 工作/上学单位输入框
		this.ttfCompany = new OTextField();

		// 上过的大学输入框
		this.ttfCollege = new OTextField();

		// 省
		this.comboBoxProvince = new OComboBox();
		// Action commands give each combo a distinct command string, since one controller instance
		// listens to both.
		comboBoxProvince.setActionCommand("PROVIENCE");
		comboBoxProvince.setFont(font);
		// The placeholder is item 0; initProvience adds the provinces after it.
		comboBoxProvince.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Label_Provience"));
		comboBoxProvince.addActionListener(this.controller);
		comboBoxProvince.getVizModel().setBtnColor(Color.WHITE);
		comboBoxProvince.getVizModel().setArrowColor(Color.BLACK);

		// 市
		this.comboBoxCity = new OComboBox();
		comboBoxCity.setActionCommand("CITY");
		comboBoxCity.setFont(font);
		comboBoxCity.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_City"));
		comboBoxCity.addActionListener(this.controller);
		comboBoxCity.getVizModel().setBtnColor(Color.WHITE);
		comboBoxCity.getVizModel().setArrowColor(Color.BLACK);

		// Needs comboBoxProvince and comboBoxCity to exist and mapProvAndCity to be loaded
		// already.
		initProvience();
		// 生活状态
		this.comboBoxLifeState = new OComboBox();
		comboBoxLifeState.setActionCommand("LifeState");
		comboBoxLifeState.setFont(font);
		comboBoxLifeState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_Work"));
		comboBoxLifeState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_School"));
		comboBoxLifeState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_Other"));
		comboBoxLifeState.getVizModel().setBtnColor(Color.WHITE);
		comboBoxLifeState.getVizModel().setArrowColor(Color.BLACK);

		// 婚姻状态
		this.comboBoxMaritalState = new OComboBox();
		comboBoxMaritalState.setActionCommand("MaritalState");
		comboBoxMaritalState.setFont(font);
		comboBoxMaritalState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_Married"));
		comboBoxMaritalState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_UnMarried"));
		comboBoxMaritalState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_Divorce"));
		comboBoxMaritalState.getVizModel().setBtnColor(Color.WHITE);
		comboBoxMaritalState.getVizModel().setArrowColor(Color.BLACK);

		// 有无小孩
		this.comboBoxChildState = new OComboBox();
		comboBoxChildState.setActionCommand("ChildState");
		comboBoxChildState.setFont(font);
		comboBoxChildState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_NoChildren"));
		comboBoxChildState.addItem(uIAdapterUtil
				.getGlobalString("Init_Regist_Combox_HasChildren"));
		comboBoxChildState.getVizModel().setBtnColor(Color.WHITE);
		comboBoxChildState.getVizModel().setArrowColor(Color.BLACK);

		this.btnNext = new OButtonEx(uIAdapterUtil
				.getGlobalString("Init_Regist_Button_Next"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Values are cached only when every registered rule passes. Mobile is trimmed
				// before storing, email is stored as typed, and INFO_HEADICON holds the head panel
				// component itself, not an image.
				if (validateRegInfo()) {
					InitUICache.putDataToCache("INFO_EMAIL",
							getEmail());
					InitUICache.putDataToCache("INFO_MOBILE",
							ttfMobile.getText().trim());
					InitUICache.putDataToCache("INFO_BIRTHDAY",
							getBirthday());
					InitUICache.putDataToCache("INFO_GENDER",
							getSex());
					InitUICache.putDataToCache("INFO_LOCATION",
							getLocationText());
					InitUICache.putDataToCache("INFO_LIFESTATE",
							getLifeState());
					InitUICache.putDataToCache("INFO_MARITALSTATE",
							getMaritalState());
					InitUICache.putDataToCache("INFO_CHILDSTATE",
							getChildState());
					InitUICache.putDataToCache("INFO_HEADICON",
							getHeadPanel());

					fireNavigationChanged(new NavigationChangeEvent(OInitPerInfoPane.this, 1));
				}

			}
		});

		/** 按钮 **/

		this.btnCancel = new OButtonEx(uIAdapterUtil
				.getGlobalString("Init_Regist_Button_Last"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The previous button skips validation and caches nothing; it only reports a
				// navigation change with value -1.
				NavigationChangeEvent event = new NavigationChangeEvent(OInitPerInfoPane.this,  -1);
				fireNavigationChanged(event);
			}
		});

	}

	public void initProvience() {
		Set<String> set = this.mapProvAndCity.keySet();
		for (String s : set) {
			// Provinces are appended after the placeholder in map order, and then Beijing is
			// selected and its cities loaded so both combos start with a real choice.
			this.comboBoxProvince.addItem(s);
		}

		this.comboBoxProvince.setSelectedItem("北京");
		updateCity("北京");
		this.comboBoxCity.setSelectedItem("北京");
	}

	/**
	 * Synchronized on the pane instance. The city combo is emptied and refilled from the
	 * province's comma-separated list; an unknown province or an empty list leaves just the city
	 * placeholder, so the combo always holds at least one item afterwards.
	 */
	public synchronized void updateCity(String provience) {
		this.comboBoxCity.removeAllItems();
		String cities = this.mapProvAndCity.get(provience);
		if (cities == null || cities.isEmpty()) {
			this.comboBoxCity.addItem(uIAdapterUtil
					.getGlobalString("Init_Regist_Label_City"));
			return;
		}
		String[] cs = cities.split(",");
		for (String s : cs) {
			this.comboBoxCity.addItem(s);
		}

	}

	public void validateMobile() {

		String txt = String.valueOf(this.ttfMobile.getText());
		// Empty text clears the tip without calling the validator, so typing never shows the
		// empty-field message; only a run that reaches an empty field, such as validateRegInfo,
		// can show it.
		if (txt.isEmpty()) {
			resetMobileTip();
			return;
		}

		// Validates only this field's rule. The result arrives synchronously or otherwise through
		// invalidate, never as a return value here.
		String key = validatorbuilder.getKey(this.ttfMobile, "getText");
		// 对手机号校验
		validatorbuilder.validate(key);
	}

	public void validateEmail() {

		String txt = String.valueOf(this.ttfEmail.getText());
		// Same rule as validateMobile: an empty email clears its tip instead of reporting an error
		// while typing.
		if (txt.isEmpty()) {
			resetEmailTip();
			return;
		}

		String key = validatorbuilder.getKey(this.ttfEmail, "getText");
		// 对邮箱校验
		validatorbuilder.validate(key);

	}

	/**
	 * Removes both text and icon so the tip cell shows nothing.
	 */
	public void resetEmailTip() {

		this.lblEmailTip.setText("");
		this.lblEmailTip.setIcon(null);

	}

	public void resetMobileTip() {

		this.lblMobileTip.setText("");
		this.lblMobileTip.setIcon(null);

	}


	public boolean validateRegInfo() {
		// With no key every registered rule runs, which sets both tips through invalidate; the
		// result is valid only if the builder counts zero failures. For example, a valid mobile
		// and a bad email give one failure and return false.
		validatorbuilder.validate();

		if (this.validatorbuilder.getInvlidateNum() > 0) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 创建结果标签
	 * 
	 */
	private JLabel createResultLabel(String tipWord, Font font, Color color) {
		// Plain label whose text doubles as the sample for width measurement at the callers.
		JLabel resLabel = new JLabel(tipWord);
		resLabel.setForeground(color);
		resLabel.setFont(font);
		return resLabel;
	}

	public OUserHeadIcon getHeadPanel() {
		return headPanel;
	}

	public void setHeadPanel(OUserHeadIcon headPanel) {
		this.headPanel = headPanel;
	}

	public String getEmail() {
		return ttfEmail.getText();
	}

	public String getCompany() {
		return ttfCompany.getText();
	}

	public String getCollege() {
		return ttfCollege.getText();
	}

	public String getBirthday() {
		return cmbBirthday.getDate();
	}

	/**
	 * Returns the label text of the selected radio, as localised by getGlobalString, not a code;
	 * if male is not selected the female text is returned.
	 */
	public String getSex() {
		if (rdoMale.isSelected()) {
			return rdoMale.getText();
		}
		return rdoFemale.getText();
	}

	public String getLocationText() {

		StringBuilder sb = new StringBuilder();
		// Builds "Province-City", for example "北京-北京" at start; a placeholder item produces a
		// placeholder part in the result.
		sb.append(this.comboBoxProvince.getSelectedItem().toString());
		sb.append("-");
		sb.append(this.comboBoxCity.getSelectedItem().toString());
		return sb.toString();
	}

	public String getLifeState() {
		return this.comboBoxLifeState.getSelectedItem().toString();
	}

	public String getMaritalState() {
		return this.comboBoxMaritalState.getSelectedItem().toString();
	}

	public String getChildState() {
		return this.comboBoxChildState.getSelectedItem().toString();
	}

	public int getBtnWidth() {
		return btnWidth;
	}

	public int getBtnHeight() {
		return btnHeight;
	}

	public OButtonEx getBtnNext() {
		return btnNext;
	}

	public OTextField getTtfEmail() {
		return ttfEmail;
	}

	public OTextField getTtfMobile() {
		return ttfMobile;
	}

	/**
	 * Reporter callback. An empty errormsg means the rule passed: the tip text is cleared and the
	 * ok icon shown. On failure the tip turns orange with the error icon, and the message says the
	 * field is empty when its trimmed text has length 0, otherwise that the format is wrong.
	 * Instances other than the two fields are ignored.
	 */
	public void invalidate(Cardinality crdnlt, String errormsg) {
		Object instance = crdnlt.getInstance();
		// 对邮箱或者手机号校验
		if (instance.equals(ttfEmail)) {
			// 成功
			if (errormsg.isEmpty()) {
				// Only text and icon are changed on success; an orange colour left from an earlier
				// failure stays, but there is no text to show it.
				this.lblEmailTip.setText("");
				this.lblEmailTip.setIcon(new ImageIcon(uIAdapterUtil
						.getGlobalImage("/basic/widget/input_ok.png")));

			}
			// 失败
			else {
				if (ttfEmail.getText() == null
						|| ttfEmail.getText().trim().length() == 0) {
					this.lblEmailTip.setForeground(uIAdapterUtil
							.getGlobalColor("ALERT_ORANGE"));
					lblEmailTip.setIcon(new ImageIcon(uIAdapterUtil
							.getGlobalImage("/basic/widget/input_error.png")));

					lblEmailTip.setText(uIAdapterUtil
							.getGlobalString("Init_Regist_Tip_MailNull"));

				} else {
					this.lblEmailTip.setForeground(uIAdapterUtil
							.getGlobalColor("ALERT_ORANGE"));
					lblEmailTip.setIcon(new ImageIcon(uIAdapterUtil
							.getGlobalImage("/basic/widget/input_error.png")));

					lblEmailTip
							.setText(uIAdapterUtil
									.getGlobalString("Init_Regist_Tip_MailError"));
				}
			}

		}// 对手机号码校验
		else if (instance.equals(ttfMobile)) {
			// 成功
			if (errormsg.isEmpty()) {
				this.lblMobileTip.setText("");
				this.lblMobileTip.setIcon(new ImageIcon(uIAdapterUtil
						.getGlobalImage("/basic/widget/input_ok.png")));

			}
			// 失败
			else {
				if (ttfMobile.getText() == null
						|| ttfMobile.getText().trim().length() == 0) {
					this.lblMobileTip.setForeground(uIAdapterUtil
							.getGlobalColor("ALERT_ORANGE"));
					lblMobileTip.setIcon(new ImageIcon(uIAdapterUtil
							.getGlobalImage("/basic/widget/input_error.png")));

					lblMobileTip.setText(uIAdapterUtil
							.getGlobalString("Init_Regist_Tip_MobileNull"));

				} else {
					this.lblMobileTip.setForeground(uIAdapterUtil
							.getGlobalColor("ALERT_ORANGE"));
					lblMobileTip.setIcon(new ImageIcon(uIAdapterUtil
							.getGlobalImage("/basic/widget/input_error.png")));

					lblMobileTip.setText(uIAdapterUtil
							.getGlobalString("Init_Regist_Tip_MobileError"));
				}
			}

		}
	}

	/**
	 * 选择用户头像
	 * 
	 */
	private void chooseUserHead(MouseEvent e) {
		// isMetaDown is true for a right-button click, so only non-right clicks open the chooser.
		if (e.isMetaDown()) {
			return;
		}
		String title = uIAdapterUtil.getGlobalString("Global_HeadCut_Dialog_Title");
		// The current image is cast to BufferedImage, so a non-BufferedImage head image would
		// throw ClassCastException. Passing this as the HeadImageChangeHandler makes the chosen
		// image come back through procSelectedImage.
		headPanel.chooseHeadIcon(title, (BufferedImage) headPanel.getImage(),
				this);
	}

	/**
	 * 处理上传的头像信息
	 */

	public void procSelectedImage(BufferedImage bi) {
		// Only the panel's displayed image changes; the btnNext handler caches the panel itself,
		// so it sees this image when next is pressed.
		headPanel.setImage(bi);
	}

	private class BirthdayChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {

			String birthdayStr = cmbBirthday.getDate();

			Date birthday = null;

			try {
				birthday = simpleDateFormat.parse(birthdayStr);
			} catch (ParseException ex) {
				logger.error(ex);
			}

			if (new Date().compareTo(birthday) < 0) {
				cmbBirthday.setDate(simpleDateFormat.format(new Date()));
				return;
			}
			if (OriDate.dateAdd(new Date(), 1, -150).compareTo(
					birthday) > 0) {
				cmbBirthday.setDate(simpleDateFormat.format(OriDate.dateAdd(
						new Date(), 1, -150)));

			}
		}

	}

	@Override
	public String getNaviTitle() {
		// Title and tip text for the wizard's navigation bar come from the global string table.
		return uIAdapterUtil.getGlobalString("Init_Regist_Topic_MakeMessage");
	}

	/**
	 * 获取向导面板的向导信息
	 * 
	 */
	@Override
	public String getNaviTip() {
		return uIAdapterUtil.getGlobalString("Init_Regist_Memo_MakeMessage");
	}

}
