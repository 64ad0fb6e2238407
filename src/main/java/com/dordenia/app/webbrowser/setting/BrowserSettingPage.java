/*
 * Settings page for choosing the browser home page: default address, blank page or a custom URL
 * typed into a text area. Construction builds the widgets, creates the page model and controller,
 * and routes radio clicks, text edits and save clicks to the controller. Model changes come back
 * through stateChanged, which updates the save button and error label and then calls initStyle.
 * initStyle re-selects the radio for the model's style, shows the matching description, and calls
 * reLayout. reLayout places every component by hand, because the panel uses no layout manager.
 */
package com.dordenia.app.webbrowser.setting;

import com.dordenia.app.webbrowser.setting.controller.BrowserPageController;
import com.dordenia.app.webbrowser.setting.model.BrowserPageModel;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BrowserSettingPage extends OSettingBasePane implements ChangeListener {

	UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private BrowserPageModel model; // 首页设置模型
	private BrowserPageController controller; // 首页设置控制器

	// 标题
	private OTitleLine title;

	private ORadioButton radioBtnDefault;  //默认网址
	private JLabel labelDefaultMsg;  //说明

	private ORadioButton radioBtnBlank;  //空白页
	private JLabel labelBlankMsg;  //说明

	private ORadioButton radioBtnCustomer;  //自定义首页地址
	private JLabel labelCustomerMsg;  //说明

	private ButtonGroup group;

	private OTextArea textFieldUrlInput;
	private JLabel labelUrlInputMsg;  //说明

	private OButtonEx buttonSave; //保存更新按钮

	//general
	private int compHeight;  //组件高度
	private int space;   //间距
	private int btnWidth; //按钮宽度
	private int btnHeight; //按钮高度
	private int radioWidth; //radioBtn宽度

	public BrowserSettingPage() {
		//初始化
		init();
	}

	/**
	 * initComponents must come first because calParameters adds the components it creates. The
	 * initStyle call inside initComponents already runs reLayout, which returns early while the
	 * page still has zero width.
	 */
	private void init() {
		//初始化组件
		initComponents();

		//设置布局并添加组件
		calParameters();

		//加载组件
		addComponents();
	}

	public void initComponents() {
		//设置透明
		this.setOpaque(false);

		//获取全局字体
		Font bodyFont = adapterUtil.getGlobalFont("BODY_FONT");
		// Body font sets the component row height (compHeight); the description font is used for
		// the explanatory labels and the URL message.
		Font desFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");

		//获取通用尺寸
		space = adapterUtil.getGlobalBaseSize("SPACING");

		//获取通用组件高度
		compHeight = adapterUtil.getStringH(bodyFont);

		//获取radio宽度
		radioWidth = adapterUtil.getGlobalBaseSize("RDO_WIDTH");

		//button高度
		btnHeight = adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

		//初始化首页模型
		model = new BrowserPageModel();
		// The controller receives both the model and this view, and this page registers itself on
		// the model, closing the loop that stateChanged handles.
		controller = new BrowserPageController(model);
		controller.setView(this);
		model.addChangeListener(this);

		//标题
		title = new OTitleLine();
		// Under the null layout set in calParameters, this preferred size does not place the
		// title; reLayout sets its real bounds.
		title.setPreferredSize(new Dimension(200, 200));
		title.setNameText(adapterUtil.getLocalString("Setting_Browser_Topic_Homepage"));
		title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

		//radio 默认网址
		radioBtnDefault = new ORadioButton(UIAdapterUtil.getInstance().getLocalString("Setting_Browser_Button_Default"), radioWidth);
		radioBtnDefault.setFont(bodyFont);
		radioBtnDefault.setActionCommand("default");
		labelDefaultMsg = new JLabel(adapterUtil.getLocalString("Setting_Browser_Memo_Default"));
		labelDefaultMsg.setForeground(adapterUtil.getGlobalColor("BLACK"));
		labelDefaultMsg.setFont(desFont);
		labelDefaultMsg.setVisible(false);

		//radio 空白页
		radioBtnBlank = new ORadioButton(adapterUtil.getLocalString("Setting_Browser_Button_Blank"), radioWidth);
		radioBtnBlank.setFont(bodyFont);
		radioBtnBlank.setActionCommand("blank");
		labelBlankMsg = new JLabel(adapterUtil.getLocalString("Setting_Browser_Memo_Blank"));
		labelBlankMsg.setForeground(adapterUtil.getGlobalColor("BLACK"));
		labelBlankMsg.setFont(desFont);
		labelBlankMsg.setVisible(false);

		//自定义首页地址
		radioBtnCustomer = new ORadioButton(adapterUtil.getLocalString("Setting_Browser_Button_Custom"), radioWidth);
		radioBtnCustomer.setFont(bodyFont);
		radioBtnCustomer.setActionCommand("customer");
		labelCustomerMsg = new JLabel(adapterUtil.getLocalString("Setting_Browser_Memo_Custom"));
		labelCustomerMsg.setForeground(adapterUtil.getGlobalColor("BLACK"));
		labelCustomerMsg.setFont(desFont);
		labelCustomerMsg.setVisible(false);

		textFieldUrlInput = new OTextArea();    //首页输入框
		// A stored, non-empty URL is written into the text area; otherwise the area only shows the
		// input caption.
		if (model.getHomePageUrl() != null && !model.getHomePageUrl().equals("")) {
			textFieldUrlInput.getTextArea().setText(model.getHomePageUrl());
		} else {
			textFieldUrlInput.setCaption(adapterUtil.getLocalString("Setting_Browser_Caption_UrlInput"));
		}

		labelUrlInputMsg = new JLabel();  //输入提示和错误信息
		labelUrlInputMsg.setForeground(model.getColorErrMsg());
		labelUrlInputMsg.setFont(desFont);
		labelUrlInputMsg.setVisible(false);
		//保存更新按钮
		buttonSave = new OButtonEx(adapterUtil.getLocalString("Setting_General_Button_SaveUpadte")
				, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnWidth = buttonSave.getDefaultSize().width;
		// Save stays disabled until a model change reports that the input can be saved.
		buttonSave.setEnabled(false);

		//radioBtn的group
		group = new ButtonGroup();
		// The group keeps the three radios mutually exclusive, so at most one style is selected.
		group.add(radioBtnDefault);
		group.add(radioBtnBlank);
		group.add(radioBtnCustomer);

		//监听各个事件
		radioBtnDefault.addActionListener(controller);
		// All four sources share one listener; the action command strings give the controller a
		// way to tell them apart.
		radioBtnBlank.addActionListener(controller);
		radioBtnCustomer.addActionListener(controller);
		textFieldUrlInput.getTextArea().getDocument().addDocumentListener(controller);
		buttonSave.setActionCommand("save");
		buttonSave.addActionListener(controller);

		// Selects the radio matching the stored style before the components are added to the
		// panel.
		initStyle();
	}

	/**
	 * With a null layout, components keep whatever bounds reLayout gave them, so their order here
	 * matters only for z-order.
	 */
	public void calParameters() {

		//设置布局方式，非线性
		this.setLayout(null);

		this.add(title);
		this.add(radioBtnDefault);
		this.add(labelDefaultMsg);
		this.add(radioBtnBlank);
		this.add(labelBlankMsg);
		this.add(radioBtnCustomer);
		this.add(labelCustomerMsg);
		this.add(textFieldUrlInput);
		this.add(labelUrlInputMsg);
		this.add(buttonSave);
	}

	protected void reLayout() {
		//布置各个组件位置
		int offsetx = space * 6;
		// Example with space 10 and width 800: offsetx=60, offsety=40, rwidth=0.4*800+50=370, and
		// the title spans from x=60 with width 680.
		int offsety = space * 4;
		int width = this.getWidth();
		if (width <= 0)
			return;
		Double rwidth = 0.4 * width + 50;

		int titleLineH = adapterUtil.getStringH(title.getNameTextFont());
		title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);

		offsety += titleLineH * 2;
		offsety += space;

		// Radios are indented four more spaces past the title; descriptions, text area and message
		// are indented a further radioWidth + 2*space so they line up with the radio text.
		offsetx += space * 4;

		radioBtnDefault.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
		// A description row is placed only when its radio is selected, so an unselected option
		// takes no vertical space. Its label keeps old bounds but is hidden by initStyle.
		if (radioBtnDefault.isSelected()) {
			offsety += compHeight;
			offsety += space;
			labelDefaultMsg.setBounds(offsetx + radioWidth + space * 2, offsety, rwidth.intValue(), compHeight);
		}

		offsety += compHeight;
		offsety += space * 2;

		radioBtnBlank.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
		if (radioBtnBlank.isSelected()) {
			offsety += compHeight;
			offsety += space;
			labelBlankMsg.setBounds(offsetx + radioWidth + space * 2, offsety, rwidth.intValue(), compHeight);
		}

		offsety += compHeight;
		offsety += space * 2;

		radioBtnCustomer.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
		// This block uses the description label's visibility instead of the radio's selection;
		// initStyle shows it only for the CUSTOMIZED style.
		if (labelCustomerMsg.isVisible()) {
			offsety += compHeight;
			offsety += space;
			labelCustomerMsg.setBounds(offsetx + radioWidth + space * 2, offsety, rwidth.intValue(), compHeight);

			offsety += compHeight;
			offsety += space;
			textFieldUrlInput.setResized(true);
			// The input area is three rows tall, so offsety advances by compHeight * 3 before the
			// message row.
			textFieldUrlInput.setBounds(offsetx + radioWidth + space * 2, offsety, rwidth.intValue(), compHeight * 3);

			offsety += compHeight * 3;
			offsety += space;
			labelUrlInputMsg.setBounds(offsetx + radioWidth + space * 2, offsety, rwidth.intValue(), compHeight);
		}

		offsety += compHeight;
		offsety += space * 4;
		// The save button's right edge lines up with the right edge of the indented column, which
		// is x offset + radioWidth + 2*space + rwidth.
		buttonSave.setBounds(rwidth.intValue() + offsetx + radioWidth + space * 2 - btnWidth, offsety, btnWidth, btnHeight);

	}

	/**
	 * 初始化页面样式
	 */
	public void initStyle() {
		// A style matching none of the three branches changes no visibility or selection but still
		// triggers reLayout.
		BrowserPageModel.BrowserHomePageStyle homePageStyle = model.getHomePageStyle();
		if (homePageStyle.equals(BrowserPageModel.BrowserHomePageStyle.DEFAULT)) {
			radioBtnDefault.setSelected(true);
			labelDefaultMsg.setVisible(true);
			labelBlankMsg.setVisible(false);
			labelCustomerMsg.setVisible(false);
			textFieldUrlInput.setVisible(false);
			labelUrlInputMsg.setVisible(false);
		} else if (homePageStyle.equals(BrowserPageModel.BrowserHomePageStyle.BLANK)) {
			radioBtnBlank.setSelected(true);
			labelBlankMsg.setVisible(true);
			labelDefaultMsg.setVisible(false);
			labelCustomerMsg.setVisible(false);
			textFieldUrlInput.setVisible(false);
			labelUrlInputMsg.setVisible(false);
		} else if (homePageStyle.equals(BrowserPageModel.BrowserHomePageStyle.CUSTOMIZED)) {
			radioBtnCustomer.setSelected(true);
			labelCustomerMsg.setVisible(true);
			textFieldUrlInput.setVisible(true);
			labelDefaultMsg.setVisible(false);
			labelBlankMsg.setVisible(false);
		}
		// Layout depends on which labels are visible, so it has to run after the visibility
		// changes above.
		reLayout();
	}

	public String getInputHomePageUrl() {
		return textFieldUrlInput.getText();
	}

	//监听模型状态改变事件
	@Override
	public void stateChanged(ChangeEvent e) {

		//当页面格式有问题时，弹出错误提示
		if (!model.getCanSave()) {
			// When the model refuses to save, the button is disabled and the model's error text
			// and colour are shown below the input.
			buttonSave.setEnabled(false);
			labelUrlInputMsg.setText(model.getErrorMsg());
			labelUrlInputMsg.setForeground(model.getColorErrMsg());
			labelUrlInputMsg.setVisible(true);
		} else {
			buttonSave.setEnabled(true);
			labelUrlInputMsg.setVisible(false);
		}

		// Each model change re-applies the style and layout, so the positions below the custom
		// block follow the current selection and message visibility.
		initStyle();  //状态改变监听后重新加载样式

	}

	public ORadioButton getRadioBtnCustomer() {
		return radioBtnCustomer;
	}

	public JLabel getLabelUrlInputMsg() {
		return labelUrlInputMsg;
	}

}
