/*
 * Builds the account registration step of a setup wizard as an absolutely positioned Swing panel
 * with username, password, confirmation, security question and answer inputs, plus next and back
 * buttons. The input fields are stored in OInitRegPaneModel, while OInitRegPaneController receives
 * the clear, checkbox and link actions. Each key release re-runs that field's rule in
 * DefaultValidationBuilder, which reports back through invalidate to update the tip label beside
 * the field; a passing password enables the confirmation field and shows a strength meter.
 * Construction goes through init so components exist before calParameters measures them and
 * addComponents places them. Pressing next runs every rule, caches the entered values in
 * InitUICache and fires a forward navigation event.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.constants.PasswordLevelEnum;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.controller.OInitRegPaneController;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.init.widget.model.OInitRegPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;
import com.dordenia.sysplat.common.tool.validation.Reporter;
import com.dordenia.sysplat.common.tool.validation.core.DordeniaEqual;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaPsw;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaUser;
import com.dordenia.sysplat.common.tool.validation.core.IsPwdQuestion;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Implements Reporter so the validation builder can call invalidate with each field's result; a
 * blank message is treated as a pass and any other text as an error to show.
 */
public class OInitRegPane extends OInitBasePane implements Reporter {
	private JLabel lblUsername;
	private JLabel lblPassword;
	private JLabel lblRePassword;
	private JLabel lblUsernameTip;
	private JLabel lblPasswordTip;
	private JLabel lblRePasswordTip;

	/* 密码问题 */
	private JLabel lblPassQuestionTitle;
	private JLabel lblPassQuestion;
	private JLabel lblPassQuestionAnswer;
	private JLabel lblPassQuestionTip;
	private OComboBox comboxPassQuestion;
	private JLabel labStarUser;
	private JLabel labStarPass;
	private JLabel labStarRePass;
	private JLabel labStarPassQuestion;
	/* 组件高度 */
	private int compHeight;
	/* 组件间留空 */
	private int space;
	private int barWidth;
	private int labStarWidth;
	List<JComponent> listComps = new ArrayList<JComponent>();
	/**
	 * Holds one rule per input, each identified by the component and the getter name used to read
	 * its value.
	 */
	DefaultValidationBuilder validatorbuilder;
	/**
	 * Strength meter beside the password tip, hidden until the password passes its rule and hidden
	 * again on failure or reset.
	 */
	private OPasswordLevelPane oplp;
	private JLabel labPasswordLevel;

	private Map<JComponent, Object> map;
	private int titleHeight = 0;/* 标题高度 */

	private OCheckBox checkBoxUserExpeProgram;
	private OHref hrefUserExpeProgram;

	private OButtonEx btnReg;
	private OButtonEx btnCancel;
	
	private OInitRegPaneController controller;
	private OInitRegPaneModel model;

	/**
	 * Create the panel.
	 */
	public OInitRegPane() {
		// With a null layout only the bounds computed in calParameters position the children, so a
		// component added without bounds would not be visible.
		setLayout(null);
		setOpaque(false);
		init();
	}

	private void init() {
		// Model and controller come first because initInputComponents stores the fields in the
		// model and registers the controller as a listener; the builder must exist before rules
		// are added with that().
		model = new OInitRegPaneModel();
		controller = new OInitRegPaneController(this, model);
		validatorbuilder = new DefaultValidationBuilder();
		map = new HashMap<JComponent, Object>();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// Components must exist before calParameters, which measures their fonts and texts, and
		// bounds must be computed before addComponents applies them.
		initComponents();
		calParameters();
		addComponents();
	}

	@Override
	public void requestFocusDefault() {
		model.getTtfUsername().requestFocus();
	}

	public void initComponents() {
		/*初始化输入组件*/		
		initInputComponents();
	}

	private void initInputComponents() {
		/* 初始化注册账号密码-用户名标签 */
		Font font = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");		
		lblUsername = new JLabel(uIAdapterUtil.getGlobalString("Init_Regist_Label_Name"));
		lblUsername.setHorizontalAlignment(SwingConstants.LEFT);
		lblUsername.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblUsername.setFont(font);
		// The tip starts with its hint text; resetUserTip restores the same string when the field
		// is emptied.
		lblUsernameTip = createResultLabel(uIAdapterUtil.getGlobalString("Init_Regist_Tip_Name"));
		/*自定义用户名输入框*/
		model.setTtfUsername(new OTextField());
		model.getTtfUsername().setFilterFlag(false);
		model.getTtfUsername().setCaption(uIAdapterUtil.getGlobalString("Init_Regist_Memo_Name"));
		// Registers the username rule; the same component and getter name are later passed to
		// getKey so that only this rule runs on a key release, and its result comes back to
		// invalidate.
		validatorbuilder.that(Cardinality.cardi( model.getTtfUsername(),"getText"),
				IsDordeniaUser.isDordeniaUser(),this);
		// 添加清空文本内容监听器
		model.getTtfUsername().addInputClearListener(controller);
		// Validates after every key release, giving live feedback while typing.
		model.getTtfUsername().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validateUserName();
			}
		});

		/*初始化密码字段*/
		StringBuilder password = new StringBuilder();
		password.append(uIAdapterUtil.getGlobalString("Init_Regist_Label_Password"));
		lblPassword = new JLabel(password.toString());
		lblPassword.setHorizontalAlignment(SwingConstants.LEFT);
		lblPassword.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblPassword.setFont(font);
		lblPasswordTip = createResultLabel(uIAdapterUtil.getGlobalString("Init_Regist_Tip_Password"));
		model.setTtfPassword(new OPasswordField());
		model.getTtfPassword().setCaption(uIAdapterUtil.getGlobalString("Init_Regist_Memo_Password"));
		// Password rule reads the value through getPassword, the same getter name validatePassword
		// passes to getKey.
		validatorbuilder.that(Cardinality.cardi(model.getTtfPassword(),"getPassword"),
				IsDordeniaPsw.isDordeniaPsw(),this);
		// 添加清空文本内容监听器
		model.getTtfPassword().addInputClearListener(controller);
		model.getTtfPassword().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validatePassword();
			}
		});


		/*重复输入密码*/
		StringBuilder rePassword = new StringBuilder();
		rePassword.append(uIAdapterUtil.getGlobalString("Init_Regist_Label_PasswordConf"));
		lblRePassword = new JLabel(rePassword.toString());
		lblRePassword.setHorizontalAlignment(SwingConstants.LEFT);
		lblRePassword.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblRePassword.setFont(font);
		lblRePasswordTip = createResultLabel(uIAdapterUtil.getGlobalString("Init_Regist_Tip_PasswordConf"));
		model.setTtfRePassword(new OPasswordField());
		model.getTtfRePassword().setCaption(uIAdapterUtil.getGlobalString("Init_Regist_Memo_PasswordConf"));
		// Stays disabled until the password passes; invalidate enables it and disables it again on
		// failure, and resetPasswordTip does the same on an empty password.
		model.getTtfRePassword().setEnabled(false);
		model.getTtfRePassword().addInputClearListener(controller);
		// Compares this field's getPassword value with the password field's, so any difference
		// reports an error; invalidate shows a fixed localized message instead of the reported
		// text.
		validatorbuilder.that(Cardinality.cardi(model.getTtfRePassword(),"getPassword"), DordeniaEqual.dordeniaEquals(
				Cardinality.cardi(model.getTtfPassword(),"getPassword")), this);
		model.getTtfRePassword().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validateCheckPassword();
			}
		});

		/* 忘记密码问题 */
		Font desFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		lblPassQuestionTitle = createLabel(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestionTitle"),
				SwingConstants.LEFT, uIAdapterUtil.getGlobalColor("WHITE"),
				uIAdapterUtil.getGlobalFont("SUBJECT_FONT"));
		lblPassQuestion = createLabel(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion"),
				SwingConstants.LEFT, uIAdapterUtil.getGlobalColor("WHITE"),
				uIAdapterUtil.getGlobalFont("SUBJECT_FONT"));
		lblPassQuestionAnswer = createLabel(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestionAnswer"),
				SwingConstants.LEFT, uIAdapterUtil.getGlobalColor("WHITE"),
				uIAdapterUtil.getGlobalFont("SUBJECT_FONT"));
		lblPassQuestionTip = createResultLabel(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestionTip"));
		comboxPassQuestion = new OComboBox();
		comboxPassQuestion.setActionCommand("PassQuestion");
		comboxPassQuestion.setFont(desFont);
		comboxPassQuestion.getVizModel().setBtnColor(Color.WHITE);
		comboxPassQuestion.getVizModel().setArrowColor(Color.BLACK);
		comboxPassQuestion.getVizModel().setBorderColor(Color.WHITE);
		// Ten fixed questions; getPassQuestion returns the selected entry's text for the cache.
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_1"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_2"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_3"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_4"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_5"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_6"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_7"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_8"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_9"));
		comboxPassQuestion.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestion_10"));
		
		model.setTtfPassQuestionAnswer(new OTextField());
		model.getTtfPassQuestionAnswer().setFilterFlag(false);
		model.getTtfPassQuestionAnswer().setCaption(uIAdapterUtil.getGlobalString("Init_Regist_Memo_PassQuestion"));
		// Answer rule, run alone by validatePassAnswer and together with the others by
		// validateRegInfo.
		validatorbuilder.that(Cardinality.cardi(model.getTtfPassQuestionAnswer(),"getText"),
				IsPwdQuestion.isPwdQuestion(),this);
		// 添加清空文本内容监听器
		model.getTtfPassQuestionAnswer().addInputClearListener(controller);
		model.getTtfPassQuestionAnswer().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validatePassAnswer();
			}
		});

		// Star labels mark the four required input rows and sit to the left of each field.
		labStarUser = createStarLabel();
		labStarPass = createStarLabel();
		labStarRePass = createStarLabel();
		labStarPassQuestion = createStarLabel();
		/*添加密码强弱*/
		oplp = new OPasswordLevelPane();
		oplp.setVisible(false);
		labPasswordLevel = createLabel(uIAdapterUtil.getGlobalString("Init_Regist_Label_PasswordLevel"),
				SwingConstants.LEFT, uIAdapterUtil.getGlobalColor("WHITE"),
				uIAdapterUtil.getGlobalFont("SUBJECT_FONT"));
		labPasswordLevel.setVisible(false);

		/*添加Checkbox用户体验改进计划注册选项*/
		checkBoxUserExpeProgram = new OCheckBox(uIAdapterUtil.getGlobalString("Init_Regist_Label_Agree"));
		// Preselected; its selection state is what the next button caches as BASE_USEREXPEPROGRAM.
		checkBoxUserExpeProgram.setSelected(true);
		checkBoxUserExpeProgram.setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
		checkBoxUserExpeProgram.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		checkBoxUserExpeProgram.setFont(desFont);
		checkBoxUserExpeProgram.setActionCommand("CheckUserExpeProgram");
		// The controller tells the checkbox and the link apart by the action commands set here.
		checkBoxUserExpeProgram.addActionListener(controller);
		/*超链接显示文字*/
		hrefUserExpeProgram = new OHref(uIAdapterUtil.getGlobalString("Init_Regist_Label_UserExpeProgram"));
		hrefUserExpeProgram.getHrefModel().setNormalColor(uIAdapterUtil.getGlobalColor("WHITE"));
		hrefUserExpeProgram.getHrefModel().setHoverColor(uIAdapterUtil.getGlobalColor("WHITE_PER"));
		hrefUserExpeProgram.getHrefModel().setTextFont(desFont);
		hrefUserExpeProgram.setActionCommand("UserExpeProgram");
		hrefUserExpeProgram.addActionListener(controller);
		
		/*下一步按钮*/
		btnReg = new OButtonEx(uIAdapterUtil.getGlobalString("Init_Regist_Button_Next"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnReg.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs every registered rule and advances only when none failed; the five values
				// are cached under fixed keys and the event carries 1 to move to the next step.
				if(validateRegInfo()){
					InitUICache.putDataToCache("BASE_USERNAME", getUsername());
					InitUICache.putDataToCache("BASE_PASSWORD", getPassword());
					InitUICache.putDataToCache("BASE_HINT", getPassQuestion());
					InitUICache.putDataToCache("BASE_HINTANSWER", getPassQuestionAnswer());
					InitUICache.putDataToCache("BASE_USEREXPEPROGRAM", getCheckBoxUserExpeProgram().isSelected());	
					fireNavigationChanged(new NavigationChangeEvent(OInitRegPane.this, 1));
				}
			}
		});
		/*上一步按钮*/
		btnCancel = new OButtonEx(uIAdapterUtil.getGlobalString("Init_Regist_Button_Last"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Going back passes -1 and skips validation and caching, so nothing entered here
				// is stored.
				fireNavigationChanged(new NavigationChangeEvent(OInitRegPane.this, -1));
			}
		});
	}

	public void calParameters() {
		// Only the block's width is used, to size the input fields.
		Rectangle rectBlock = uIAdapterUtil.getGlobalBlockParams("REGIST_INFO.CENTER");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		/*标题高度*/
		titleHeight = uIAdapterUtil.getStringH(lblUsername.getFont());
		// Star width is measured with the tip label's font, which is the same description font
		// createStarLabel gives the star.
		labStarWidth = uIAdapterUtil.getStringW(lblUsernameTip.getFont(), labStarUser.getText());

		/*
		 * 输入字段长度，占块儿的1/4,留出来余空间留给提示信息。
		 */
		int inputFieldWidth = rectBlock.width * 25 / 100;
		/*标题字符串宽度*/
		int lblUsernameWidth = uIAdapterUtil.getStringW(lblUsername.getFont(), lblUsername.getText());
		int lblPasswordWidth = uIAdapterUtil.getStringW(lblUsername.getFont(), lblPassword.getText());
		int lblRePasswordWidth = uIAdapterUtil.getStringW(lblUsername.getFont(), lblRePassword.getText());
		int lblPassQuestionTitleWidth = uIAdapterUtil.getStringW(lblUsername.getFont(),
				lblPassQuestionTitle.getText());
		int lblPassQuestionWidth = uIAdapterUtil.getStringW(lblUsername.getFont(), lblPassQuestion.getText());

		/* 问题答案长度 */
		int lblPassQuestionAnswerWidth = uIAdapterUtil.getStringW(lblUsername.getFont(),
				lblPassQuestionAnswer.getText());

		// Tip widths use their initial hint texts; a longer error message set later in invalidate
		// is still drawn within this width.
		int lblUsernameTipWidth = uIAdapterUtil.getStringW(lblUsernameTip.getFont(), lblUsernameTip.getText());
		int lblPasswordTipWidth = uIAdapterUtil.getStringW(lblUsernameTip.getFont(), lblPasswordTip.getText());
		int lblRePasswordTipWidth = uIAdapterUtil.getStringW(lblUsernameTip.getFont(), lblRePasswordTip.getText());
		/*PassQuestionTip按两倍文字宽度显示*/
		int lblPassQuestionTipWidth = uIAdapterUtil.getStringW(lblPassQuestionTip.getFont(),
				lblPassQuestionTip.getText())*2;
		
		/*按钮长宽*/
		int buttonWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		int buttonHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

		/* 注册-用户名 */
		Rectangle rectLblUsername = new Rectangle(labStarWidth + space * 2, 0, lblUsernameWidth, titleHeight);
		// Columns: star at x 0, labels and inputs at labStarWidth + 2*space, tips 2*space past the
		// field's right edge. With labStarWidth 8, space 5 and an 800-wide block, inputFieldWidth
		// is 200, fields span 18 to 218 and tips start at 228.
		setCompParams(lblUsername, rectLblUsername);
		// The star shares the field's row, not the label's, so it lines up with the input box.
		Rectangle rectStarUser = new Rectangle(0, titleHeight + 2 * space, labStarWidth, compHeight);
		setCompParams(labStarUser, rectStarUser);
		/* 用户输入框 */
		Rectangle rectTtfUsername = new Rectangle(labStarWidth + space * 2, titleHeight + 2 * space, inputFieldWidth,
				compHeight);
		// Rows step down by compHeight + titleHeight + 4*space; with titleHeight 20, compHeight 30
		// and space 5 the username field sits at y 30, password at 100 and confirmation at 170.
		setCompParams(model.getTtfUsername(), rectTtfUsername);
		/* 输入结果提示框 */
		Rectangle rectLblUsernameTip = new Rectangle(labStarWidth + space * 4 + inputFieldWidth,
				titleHeight + 2 * space, lblUsernameTipWidth, compHeight);
		setCompParams(lblUsernameTip, rectLblUsernameTip);
		/* 注册-密码 */
		Rectangle rectLblPassword = new Rectangle(labStarWidth + space * 2, compHeight + titleHeight + 4 * space,
				lblPasswordWidth, titleHeight);
		setCompParams(lblPassword, rectLblPassword);
		// Every y offset below repeats the row formula, so changing one row's spacing means
		// updating all later rows too.
		Rectangle rectLabStarPass = new Rectangle(0, compHeight + 2 * titleHeight + 6 * space, labStarWidth, compHeight);
		setCompParams(labStarPass, rectLabStarPass);
		/* 密码输入框 */
		Rectangle rectTtfPassword = new Rectangle(labStarWidth + space * 2, compHeight + 2 * titleHeight + 6 * space,
				inputFieldWidth, compHeight);
		setCompParams(model.getTtfPassword(), rectTtfPassword);
		/* 密码输入结果提示 */
		Rectangle rectLblPasswordTip = new Rectangle(labStarWidth + space * 4 + inputFieldWidth,
				compHeight + 2 * titleHeight + 6 * space, lblPasswordTipWidth, compHeight);
		setCompParams(lblPasswordTip, rectLblPasswordTip);
		// 密码强度
		Rectangle rectLblPasswordLevel = new Rectangle(labStarWidth + space * 15 + inputFieldWidth,
				compHeight + 2 * titleHeight + 6 * space,
				uIAdapterUtil.getStringW(labPasswordLevel.getFont(), labPasswordLevel.getText()), titleHeight);
		// The strength caption starts 15*space past the field start plus its width; in the example
		// above that is 8 + 75 + 200 = 283.
		setCompParams(labPasswordLevel, rectLblPasswordLevel);
		/*密码强度指示器*/
		Rectangle rectPasswordLevel = new Rectangle(
				rectLblPasswordLevel.x + uIAdapterUtil.getStringW(labPasswordLevel.getFont(), labPasswordLevel.getText())
						+ space * 2,
				compHeight + 2 * titleHeight + 6 * space,
				lblPasswordTipWidth / 3 * 2, compHeight);
		// Meter width is two thirds of the password tip width with integer division done first, so
		// a 100-pixel tip gives 33 * 2 = 66.
		setCompParams(oplp, rectPasswordLevel);
		/*注册-重复输入密码*/
		Rectangle rectLblRePassword = new Rectangle(labStarWidth  + space * 2 + 5, 2 * compHeight + 2 * titleHeight + 8 * space,
				lblRePasswordWidth, titleHeight);
		// This label is offset 5 pixels further right than the other field labels.
		setCompParams(lblRePassword, rectLblRePassword);
		Rectangle rectLabStarRePass = new Rectangle(0, 2 * compHeight + 3 * titleHeight + 10 * space, labStarWidth,
				compHeight);
		setCompParams(labStarRePass, rectLabStarRePass);
		/* 重复输入输入框 */
		Rectangle rectTtfRePassword = new Rectangle(labStarWidth + space * 2,
				2 * compHeight + 3 * titleHeight + 10 * space, inputFieldWidth, compHeight);
		setCompParams(model.getTtfRePassword(), rectTtfRePassword);
		/* 重复密码输入结果提示 */
		Rectangle rectLblRePasswordTip = new Rectangle(labStarWidth + space * 4 + inputFieldWidth,
				2 * compHeight + 3 * titleHeight + 10 * space, lblRePasswordTipWidth *2, compHeight);
		// Given twice its initial text width.
		setCompParams(lblRePasswordTip, rectLblRePasswordTip);
		/*密码问题*/
		Rectangle rectLblPassQuestionTitle = new Rectangle(labStarWidth + space * 2,
				3 * compHeight + 3 * titleHeight + 12 * space, lblPassQuestionTitleWidth, titleHeight);
		setCompParams(lblPassQuestionTitle, rectLblPassQuestionTitle);
		/*密码问题声明*/
		Rectangle rectLblPassQuestion = new Rectangle(labStarWidth + space * 2,
				3 * compHeight + 4 * titleHeight + 14 * space, lblPassQuestionWidth, titleHeight);
		setCompParams(lblPassQuestion, rectLblPassQuestion);
		/*密码问题下拉框*/
		Rectangle rectComboxPassQuestion = new Rectangle(labStarWidth + space * 2,
				3 * compHeight + 5 * titleHeight + 16 * space, inputFieldWidth, compHeight);
		// The question section continues the same stepping; in the example its title, question
		// label, combo, answer label and answer field sit at y 210, 240, 270, 310 and 340.
		setCompParams(comboxPassQuestion, rectComboxPassQuestion);
		/*密码问题答案*/
		Rectangle rectLblPassQuestionAnswer = new Rectangle(labStarWidth + space * 2,
				4 * compHeight + 5 * titleHeight + 18 * space, lblPassQuestionAnswerWidth, titleHeight);
		setCompParams(lblPassQuestionAnswer, rectLblPassQuestionAnswer);
		Rectangle rectLabStarPassQuestion = new Rectangle(0, 4 * compHeight + 6 * titleHeight + 20 * space,
				labStarWidth, compHeight);
		setCompParams(labStarPassQuestion, rectLabStarPassQuestion);
		/*密码问题答案输入框*/
		Rectangle rectTtfPassQuestionAswer = new Rectangle(labStarWidth + space * 2,
				4 * compHeight + 6 * titleHeight + 20 * space, inputFieldWidth, compHeight);
		setCompParams(model.getTtfPassQuestionAnswer(), rectTtfPassQuestionAswer);
		/*密码问题答案提示*/
		Rectangle rectLblPassQuestionTip = new Rectangle(labStarWidth + space * 4 + inputFieldWidth,
				4 * compHeight + 6 * titleHeight + 20 * space, lblPassQuestionTipWidth, compHeight);
		// Answer tip is laid out at twice its measured width, computed above.
		setCompParams(lblPassQuestionTip, rectLblPassQuestionTip);
		/*上一步按钮位置*/
		Rectangle rectBtnReg = new Rectangle(labStarWidth + space * 2, 5 * compHeight + 7 * titleHeight + 22 * space,
				buttonWidth, buttonHeight);
		// The back button takes the left column at y 400 in the example; its rectangle also
		// anchors the checkbox row below.
		setCompParams(btnCancel, rectBtnReg);
		/*下一步按钮位置*/
		Rectangle rectBtnCancel = new Rectangle(labStarWidth + space * 4 + buttonWidth
				, 5 * compHeight + 7 * titleHeight + 22 * space,
				buttonWidth, buttonHeight);
		// The next button starts 2*space after the back button's right edge, since the back button
		// ends at labStarWidth + 2*space + buttonWidth.
		setCompParams(btnReg, rectBtnCancel);
		/*用户体验改进计划*/
		int heightFontDes = uIAdapterUtil.getStringH(checkBoxUserExpeProgram.getFont());
		// The link is placed immediately right of the checkbox's default width so the two read as
		// one line.
		int widthCheckBox = checkBoxUserExpeProgram.getDefaultDimension().width;
		Rectangle rectcheckBoxUserExpeProgram = new Rectangle(labStarWidth + space * 2,
				rectBtnReg.y + rectBtnReg.height + 2 * space,checkBoxUserExpeProgram.getDefaultDimension().width, heightFontDes);
		setCompParams(checkBoxUserExpeProgram,rectcheckBoxUserExpeProgram);
		int widthHref = uIAdapterUtil.getStringW(hrefUserExpeProgram.getHrefModel().getTextFont(),hrefUserExpeProgram.getText());
		Rectangle recthrefUserExpeProgram = new Rectangle(labStarWidth + space * 2+ widthCheckBox,
				rectBtnReg.y + rectBtnReg.height + 2 * space,widthHref, heightFontDes);
		// minHeight is the bottom edge of the checkbox and link row measured from the username
		// label's top, which is y 0, so it equals that bottom edge.
		setCompParams(hrefUserExpeProgram,recthrefUserExpeProgram);
		
		/*计算面板最小高度*/
		minHeight = recthrefUserExpeProgram.y + heightFontDes - rectLblUsername.y;
	}
	
	@Override
	public void addComponents() {
		Map<JComponent, Object> map = getCompMap();
		Set<JComponent> set = map.keySet();

		// Each component gets its stored Rectangle before being added; since positions are
		// absolute, the key set's iteration order does not affect the result.
		for (JComponent jc : set) {
			jc.setBounds((Rectangle) map.get(jc));
			add(jc);
		}
	}
	
	/*
	 * 校验用户名。
	 * 
	 */
	public void validateUserName() {
		String txt = model.getTtfUsername().getText();
		// An empty field restores the hint rather than running the rule, so clearing a field is
		// never shown as an error.
		if (txt.isEmpty()) {
			// 重置提示信息
			resetUserTip();
			return;
		}
		// Looks up the key registered for this component and getter so only the username rule
		// runs.
		String key = validatorbuilder.getKey(model.getTtfUsername(), "getText");
		validatorbuilder.validate(key);
	}

	// 校验用户名密码忘记回答
	public void validatePassAnswer() {
		String txt = model.getTtfPassQuestionAnswer().getText();
		if (txt.isEmpty()) {
			// 重置提示信息
			resetPassAnswerTip();
			return;
		}
		String key = validatorbuilder.getKey(model.getTtfPassQuestionAnswer(), "getText");
		validatorbuilder.validate(key);
	}

	/**
	 * 校验用户密码。
	 * 
	 */
	public void validatePassword() {
		// The char array from the password field is turned into a String for the empty check and
		// the strength test.
		String txt = String.valueOf(model.getTtfPassword().getPassword());
		if (txt.isEmpty()) {
			// 重置提示信息
			resetPasswordTip();
			return;
		}
		String key = validatorbuilder.getKey(model.getTtfPassword(), "getPassword");
		validatorbuilder.validate(key);
		// Validation runs first because invalidate shows or hides the meter; the level is updated
		// only when the password has just passed.
		if (oplp.isVisible()) {
			oplp.setPasswordLevel(checkPassword(txt));
		}
	}

	/**
	 * Rates a password: all digits such as 123456 is WEAK, all letters such as abcdef is NORMAL,
	 * letters mixed with digits such as abc123 is STRONG.
	 */
	private PasswordLevelEnum checkPassword(String passwordStr) {
		String strWeak = "^\\d+$";

		String strNormal = "^[a-zA-Z]+$";

		// The lookaheads reject all-digit and all-letter strings, so this pattern only matches
		// letter-digit mixes; matches requires the whole string to fit.
		String strStrong = "^(?!\\d+$)(?![a-zA-Z]+$)[a-zA-Z\\d]+";

		if (passwordStr.matches(strWeak)) {
			return PasswordLevelEnum.WEAK;

		} else if (passwordStr.matches(strNormal)) {
			return PasswordLevelEnum.NORMAL;

		} else if (passwordStr.matches(strStrong)) {
			return PasswordLevelEnum.STRONG;
		}
		// Anything with other characters, such as abc_123, matches none of the patterns and falls
		// back to WEAK.
		return PasswordLevelEnum.WEAK;
	}

	/**
	 * 校验重复密码
	 */
	public void validateCheckPassword() {
		String txt = String.valueOf(model.getTtfRePassword().getPassword());
		if (txt.isEmpty()) {
			// 重置提示信息
			resetReInputPswTip();
			return;
		}
		// Runs only the confirmation rule, which rereads the password field, so a mismatch shows
		// as soon as the two differ.
		String key = validatorbuilder.getKey(model.getTtfRePassword(), "getPassword");
		validatorbuilder.validate(key);
	}

	/*
	 * 验证注册信息
	 */
	public boolean validateRegInfo() {
		// Runs all rules, each reporting through invalidate, then uses the builder's failure count
		// to decide.
		validatorbuilder.validate();
		if (validatorbuilder.getInvlidateNum() > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public String getUsername() {
		return model.getTtfUsername().getText();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		// Built from the char array each call, so it always reflects the field's current content.
		return String.valueOf(model.getTtfPassword().getPassword());
	}

	/*
	 * 获取密码问题
	 */
	public String getPassQuestion() {
		// Returns the selected question's text, one of the ten entries added in
		// initInputComponents.
		return comboxPassQuestion.getSelectedItem().toString();
	}

	/*
	 * 获取密码问题答案
	 */
	public String getPassQuestionAnswer() {
		return model.getTtfPassQuestionAnswer().getText();
	}

	public OCheckBox getCheckBoxUserExpeProgram() {
		return checkBoxUserExpeProgram;
	}
	
	private JLabel createStarLabel() {
		JLabel lblStar = new JLabel("*");
		lblStar.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStar.setForeground(uIAdapterUtil.getGlobalColor("DEEP_YELLOW"));
		lblStar.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		return lblStar;
	}

	private JLabel createResultLabel(String tipWord) {
		JLabel resLabel = new JLabel(tipWord);
		resLabel.setHorizontalAlignment(SwingConstants.LEFT);
		resLabel.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		resLabel.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		return resLabel;
	}

	/**
	 * A null colour or font falls back to white and the subject font.
	 */
	private JLabel createLabel(String content, int alignDirection, Color fgColor, Font font) {
		JLabel newLabel = new JLabel(content);
		newLabel.setHorizontalAlignment(alignDirection);
		if (fgColor == null) {
			fgColor = uIAdapterUtil.getGlobalColor("WHITE");
		}
		newLabel.setForeground(fgColor);
		if (font == null) {
			font = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
		}
		newLabel.setFont(font);
		return newLabel;
	}

	/*
	 * 捕获器报错信息 (non-Javadoc)
	 * 
	 * @see com.dordenia.sysplat.common.tool.validation.Reporter#invalidate(com.dordenia.sysplat.common.
	 * tool.validation.Cardinality, java.lang.String)
	 */
	@Override
	public void invalidate(Cardinality crdnlt, String errormsg) {
		// Results are routed by comparing the reported component with each model field; a blank
		// message marks success, which clears the text and shows the ok icon.
		if (crdnlt.getInstance().equals(model.getTtfUsername())) {
			if (errormsg.trim().isEmpty()) {
				lblUsernameTip.setText("");
				lblUsernameTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png")));
				return;
			} else {
				lblUsernameTip.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
				lblUsernameTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png")));
				lblUsernameTip.setText(errormsg);
			}
		} else if (crdnlt.getInstance().equals(model.getTtfPassword())) {
			if (!errormsg.trim().isEmpty()) {
				lblPasswordTip.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
				lblPasswordTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png")));
				lblPasswordTip.setText(errormsg);
				// A failing password disables and empties the confirmation and hides the meter, so
				// a stale match or strength is never left on screen.
				model.getTtfRePassword().setEnabled(false);
				resetReInputPswTip();
				oplp.setVisible(false);
				labPasswordLevel.setVisible(false);
			} else {
				lblPasswordTip.setText("");
				lblPasswordTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png")));
				// A passing password enables the confirmation field and shows the meter; the
				// confirmation's existing content is not re-checked here.
				model.getTtfRePassword().setEnabled(true);
				oplp.setVisible(true);
				labPasswordLevel.setVisible(true);
			}
		} else if (crdnlt.getInstance().equals(model.getTtfRePassword())) {
			// Reports for the confirmation are ignored while it is disabled, for example during
			// validateRegInfo before the password passes, keeping its reset hint.
			if (!model.getTtfRePassword().isEnabled()) {
				return;
			}
			if (!errormsg.trim().isEmpty()) {
				lblRePasswordTip.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
				lblRePasswordTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png")));
				// The fixed mismatch text is shown whatever message the rule reported.
				lblRePasswordTip.setText(uIAdapterUtil.getGlobalString("Init_Regist_Tip_RePassNotEqual"));
			} else {
				lblRePasswordTip.setText("");
				lblRePasswordTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png")));
			}
		} else if (crdnlt.getInstance().equals(model.getTtfPassQuestionAnswer())) {
			if (errormsg.trim().isEmpty()) {
				lblPassQuestionTip.setText("");
				lblPassQuestionTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png")));
				return;
			} else {
				lblPassQuestionTip.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
				lblPassQuestionTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png")));
				lblPassQuestionTip.setText(errormsg);
			}
		}
	}

	public void resetReInputPswTip() {
		// Also clears the confirmation text, so the user must retype it after the password fails
		// or is emptied.
		model.getTtfRePassword().setText("");
		lblRePasswordTip.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblRePasswordTip.setText(uIAdapterUtil.getGlobalString("Init_Regist_Tip_PasswordConf"));
		lblRePasswordTip.setIcon(null);
	}

	public void resetPasswordTip() {
		lblPasswordTip.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblPasswordTip.setText(uIAdapterUtil.getGlobalString("Init_Regist_Tip_Password"));
		lblPasswordTip.setIcon(null);
		// Emptying the password also disables and resets the confirmation and hides the strength
		// meter.
		model.getTtfRePassword().setEnabled(false);
		oplp.setVisible(false);
		labPasswordLevel.setVisible(false);
		resetReInputPswTip();
	}

	public void resetUserTip() {
		// Restores the initial hint in white and removes any ok or error icon.
		lblUsernameTip.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblUsernameTip.setText(uIAdapterUtil.getGlobalString("Init_Regist_Tip_Name"));
		lblUsernameTip.setIcon(null);
	}

	public void resetPassAnswerTip() {
		lblPassQuestionTip.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
		lblPassQuestionTip.setText(uIAdapterUtil.getGlobalString("Init_Regist_Label_PassQuestionTip"));
		lblPassQuestionTip.setIcon(null);
	}

	@Override
	public String getNaviTitle() {
		// Title and tip are read by the wizard's navigation for this step.
		return uIAdapterUtil.getGlobalString("Init_Regist_Topic_RegistAccout");
	}

	@Override
	public String getNaviTip() {
		return uIAdapterUtil.getGlobalString("Init_Regist_Memo_RegistAccout");
	}
}
