/*
 * Shows a panel where the user chooses whether to use a network proxy and enters its host, port,
 * and an optional name and password. It can test the proxy on a background thread and save the
 * settings through NetWorkManager. The UseType given to the constructor decides which components
 * are added, where layout places them and what getDefaultHeight returns. Every edit to the four
 * fields runs checkIpAndPortInput, which enables the check and OK buttons only when both host and
 * port are filled. Results reach listeners through fireActionPerformed as "go_login" or
 * "complete_set_proxy".
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.net.ProxyConfig;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaitCycle;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * The panel is its own listener for both radios, all three buttons and all four field documents.
 * actionPerformed sorts events by action command, and textChanged sorts them by which document
 * changed. The adapter, space, fontTip, log, add and fireActionPerformed members it uses are not
 * declared here, so they come from OActionPanel.
 */
public class NetworkProxyPanel extends OActionPanel implements
		ActionListener, DocumentListener {

	/**
	 * kind,启用过程 (PAGE_INIT、PAGE_LOGIN、PAGE_SETTING)
	 */
	private UseType usetype = null;

	/**
	 * 单选框,是否使用代理
	 */
	private ORadioButton radioNoUseProxy;
	/**
	 * Added to the same ButtonGroup as radioNoUseProxy, so selecting one clears the other.
	 */
	private ORadioButton radioUseProxy;
	private OTextField textIP;
	private OTextField textPort;
	private OTextField textName;
	private OPasswordField textPass;
	/**
	 * The four side labels are created and added only in PAGE_SETTING and stay null otherwise.
	 * layout reads them only inside PAGE_SETTING branches.
	 */
	private JLabel labelIP;
	private JLabel labelPort;
	private JLabel labelName;
	private JLabel labelPass;
	/**
	 * The separator is added only outside PAGE_SETTING, but layout sets its bounds in every mode.
	 */
	private JPanel line;
	private JLabel labelTip;// 错误提示

	/**
	 * Hidden by default; the getters let the host panel show or listen to the buttons.
	 */
	private OButtonEx buttonLast;
	private OButtonEx buttonCheck;
	private OButtonEx buttonNext;

	// 全局变量
	private int compH;
	private ImageIcon okIcon;
	private ImageIcon errIcon;
	/**
	 * A spinner shown only while a check runs. While it is visible, layout moves labelTip to the
	 * right of it.
	 */
	private OWaitCycle cycle;
	/**
	 * Holds the configuration most recently built by a check or a save.
	 */
	private ProxyConfig proxyConfig;
	/**
	 * Mirrors the radio selection, so clicking the radio that is already selected does not repeat
	 * the enable and disable work.
	 */
	private boolean useproxy;
	private Color colorOk;
	private Color colorErr;

	/**
	 * The latest check thread. Starting a new check stops this one first if it is still alive.
	 */
	private Thread threadCheck;

	/**
	 * PAGE_SETTING puts field names on separate labels to the left. The other two modes put the
	 * name inside each field's caption. PAGE_LOGIN differs from PAGE_INIT only in top offset and
	 * row spacing.
	 */
	public static enum UseType {
		PAGE_INIT, PAGE_LOGIN, PAGE_SETTING
	}

	/**
	 * NetworkProxyPanel 构造子
	 *
	 */
	public NetworkProxyPanel(UseType usetype) {
		super();
		// Must be set before init, because init and layout both branch on it.
		this.usetype = usetype;
		// 日志
		log = OriLog.getLogger(getClass());
		// 初始化
		init();
	}

	/**
	 * 初始化
	 *
	 */
	private void init() {
		useproxy = false;
		// 全局值
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		okIcon = new ImageIcon(
				adapter.getGlobalImage("/basic/widget/input_ok.png"));
		errIcon = new ImageIcon(
				adapter.getGlobalImage("/basic/widget/input_error.png"));
		colorOk = adapter.getGlobalColor("DEEP_GREEN");
		colorErr = adapter.getGlobalColor("DEEP_ORANGE");
		// ------------------控件初始化------------------
		// 是否使用代理
		ButtonGroup group = new ButtonGroup();
		radioNoUseProxy = new ORadioButton(
				adapter.getGlobalString("NetworkProxy_Label_NotUseProxy"));
		radioNoUseProxy.setFont(fontTip);
		radioNoUseProxy.setActionCommand("notuseproxy");
		radioNoUseProxy.addActionListener(this);
		radioUseProxy = new ORadioButton(
				adapter.getGlobalString("NetworkProxy_Label_UseProxy"));
		radioUseProxy.setFont(fontTip);
		radioUseProxy.setActionCommand("useproxy");
		radioUseProxy.addActionListener(this);
		group.add(radioNoUseProxy);
		group.add(radioUseProxy);
		// ip
		textIP = new OTextField();
		textIP.getDocument().addDocumentListener(this);
		// port
		textPort = new OTextField();
		// Port input is capped at five characters and restricted to digits. textChanged still
		// limits the value to 65535.
		textPort.setMaxInputLength(5);
		textPort.getDocument().addDocumentListener(this);
		textPort.setInputNumberOnly(true);
		// Matches any single non-digit; checkNumber uses it to strip such characters from the port
		// text.
		patternNumberRegex = Pattern.compile("[^0-9]");
		// name
		textName = new OTextField();
		textName.getDocument().addDocumentListener(this);
		// pass
		textPass = new OPasswordField();
		textPass.getDocument().addDocumentListener(this);
		// tip提示
		labelTip = new JLabel();
		labelTip.setFont(fontTip);
		// cycle动画
		cycle = new OWaitCycle();
		// The spinner uses the error colour, the same colour the check-in-progress tip is drawn
		// in.
		cycle.setForeColor(colorErr);
		int size = adapter.getGlobalBaseSize("WAITCYCLE_SIZE");
		cycle.setSize(size, size);
		cycle.setVisible(false);
		// Settings mode adds a right-aligned label with a "：" suffix for each field, and the
		// caption only states whether the field is required. The other modes format "%s（%s）" to
		// combine the field name with its required/optional text.
		if (usetype == UseType.PAGE_SETTING) {
			labelIP = new JLabel(
					adapter.getGlobalString("NetworkProxy_Label_IP") + "：");
			labelIP.setFont(fontTip);
			labelIP.setHorizontalAlignment(SwingConstants.RIGHT);
			labelPort = new JLabel(
					adapter.getGlobalString("NetworkProxy_Label_Port") + "：");
			labelPort.setFont(fontTip);
			labelPort.setHorizontalAlignment(SwingConstants.RIGHT);
			labelName = new JLabel(
					adapter.getGlobalString("NetworkProxy_Label_Name") + "：");
			labelName.setFont(fontTip);
			labelName.setHorizontalAlignment(SwingConstants.RIGHT);
			labelPass = new JLabel(
					adapter.getGlobalString("NetworkProxy_Label_Pass") + "：");
			labelPass.setFont(fontTip);
			labelPass.setHorizontalAlignment(SwingConstants.RIGHT);
			// caption是否必填
			String caption = "%s";
			textIP.setCaption(String.format(caption,
					adapter.getGlobalString("NetworkProxy_Label_Necessary")));
			textPort.setCaption(String.format(caption,
					adapter.getGlobalString("NetworkProxy_Label_Necessary")));
			textName.setCaption(String.format(caption, adapter.getGlobalString(
					"NetworkProxy_Label_NotNecessary")));
			textPass.setCaption(String.format(caption, adapter.getGlobalString(
					"NetworkProxy_Label_NotNecessary")));
		} else {
			// caption是否必填
			String caption = "%s（%s）";
			textIP.setCaption(String.format(caption,
					adapter.getGlobalString("NetworkProxy_Label_IP"),
					adapter.getGlobalString("NetworkProxy_Label_Necessary")));
			textPort.setCaption(String.format(caption,
					adapter.getGlobalString("NetworkProxy_Label_Port"),
					adapter.getGlobalString("NetworkProxy_Label_Necessary")));
			textName.setCaption(String.format(caption, adapter.getGlobalString(
					"NetworkProxy_Label_Name"),
					adapter.getGlobalString("NetworkProxy_Label_NotNecessary")));
			textPass.setCaption(String.format(caption, adapter.getGlobalString(
					"NetworkProxy_Label_Pass"),
					adapter.getGlobalString("NetworkProxy_Label_NotNecessary")));
		}
		// 分隔线
		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		// 按钮组件
		buttonLast = new OButtonEx(
				adapter.getGlobalString("Global_Button_Back"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonLast.setActionCommand("last");
		buttonLast.addActionListener(this);
		buttonCheck = new OButtonEx(
				adapter.getGlobalString("NetworkProxy_Button_Check"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonCheck.setActionCommand("check");
		buttonCheck.addActionListener(this);
		buttonNext = new OButtonEx(
				adapter.getGlobalString("Global_Button_Ok"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonNext.setActionCommand("next");
		buttonNext.addActionListener(this);
		// 默认不可见
		buttonLast.setVisible(false);
		// 默认不可用
		buttonCheck.setEnabled(false);
		buttonNext.setEnabled(false);
		// ------------------默认值------------------
		clearCompValue();
		// ------------------添加组件------------------
		if (usetype == UseType.PAGE_SETTING) {
			add(labelIP);
			add(labelPort);
			add(labelName);
			add(labelPass);
		}
		add(radioNoUseProxy);
		add(radioUseProxy);
		add(textIP);
		add(textPort);
		add(textName);
		add(textPass);
		add(labelTip);
		add(cycle);
		if (usetype != UseType.PAGE_SETTING) {
			add(line);
		}
		add(buttonLast);
		add(buttonCheck);
		add(buttonNext);
	}

	/**
	 * 布局代理
	 *
	 */
	@Override
	protected void layout(Container parent) {
		// Margins depend on mode. PAGE_INIT uses 10*space for both the left margin and the top.
		// PAGE_LOGIN keeps the 10*space left margin with a 4*space top. PAGE_SETTING uses a 0 left
		// margin with a space top. With width 400 and space 4, the default content width is 400 -
		// 2*40 = 320.
		int width = parent.getWidth();
		int height = parent.getHeight();
		// 左边距，y
		int leftMarign = 10 * space;
		int offsety = 10 * space;
		if (usetype == UseType.PAGE_SETTING) {
			leftMarign = 0;
			offsety = space;
		} else if (usetype == UseType.PAGE_LOGIN) {
			offsety = 4 * space;
		}
		// 组件组
		int offsetx = leftMarign;// x偏移量
		int linePadding = space;
		// 内容部分组件宽度
		int contentW = width - leftMarign * 2;
		int radioW = radioNoUseProxy.getDefaultDimension().width;
		radioNoUseProxy.setBounds(offsetx, offsety, radioW, compH);
		// Outside settings mode the second radio is right-aligned at width - leftMarign - radioW,
		// so the two radios sit at the two ends of the content width.
		if (usetype != UseType.PAGE_SETTING) {
			radioW = radioUseProxy.getDefaultDimension().width;
			radioUseProxy.setBounds(width - leftMarign - radioW, offsety, radioW, compH);
		} else {
			radioW = radioUseProxy.getDefaultDimension().width;
			int labelW = adapter.getStringW(fontTip, labelName.getText());
			// Example: width 600, labelW 80, space 5 gives (600 - 80 - 140) / 2 = 190. The fields
			// start at labelW + 2*space = 90, and this radio's right edge is 80 + 190 + 10 = 280,
			// matching the fields' right edge.
			contentW = (width - labelW - 28 * space) / 2;
			radioUseProxy.setBounds(labelW + contentW + 2 * space - radioW, offsety, radioW, compH);
		}
		offsety += space;
		offsety += compH;
		// PAGE_INIT separates rows by a full component height; the other modes use one space.
		if (usetype == UseType.PAGE_INIT) {
			linePadding = compH;
		}
		offsety += linePadding;
		// The labels are stacked on the same rows the fields will use. offsety is then rewound
		// three rows so the fields start beside the first label, and offsetx moves past the labels
		// plus a 2*space gap.
		if (usetype == UseType.PAGE_SETTING) {
			// 左边的标签
			int labelW = adapter.getStringW(fontTip, labelName.getText());
			contentW = (width - labelW - 28 * space) / 2;
			labelIP.setBounds(offsetx, offsety, labelW, compH);
			offsety += compH;
			offsety += linePadding;
			labelPort.setBounds(offsetx, offsety, labelW, compH);
			offsety += compH;
			offsety += linePadding;
			labelName.setBounds(offsetx, offsety, labelW, compH);
			offsety += compH;
			offsety += linePadding;
			labelPass.setBounds(offsetx, offsety, labelW, compH);
			offsety -= compH * 3;
			offsety -= linePadding * 3;
			offsetx += labelW;
			offsetx += 2 * space;
		}
		textIP.setBounds(offsetx, offsety, contentW, compH);
		offsety += compH;
		offsety += linePadding;
		textPort.setBounds(offsetx, offsety, contentW, compH);
		offsety += compH;
		offsety += linePadding;
		textName.setBounds(offsetx, offsety, contentW, compH);
		offsety += compH;
		offsety += linePadding;
		textPass.setBounds(offsetx, offsety, contentW, compH);
		offsety += compH;
		// The spinner is centred vertically in the tip row. The tip text starts after the spinner
		// width plus one space.
		if (cycle.isVisible()) {
			cycle.setBounds(offsetx, offsety + compH / 2 - cycle.getSize().height / 2,
					cycle.getSize().width, cycle.getSize().height);
			labelTip.setBounds(offsetx + cycle.getSize().width + space,
					offsety, contentW - cycle.getSize().width, compH);
		} else {
			labelTip.setBounds(offsetx, offsety, contentW, compH);
		}
		// Buttons are placed right to left from the bottom edge: OK first, then check, then back,
		// each 2*space apart. Hidden buttons take no space. Settings mode keeps a 25*space right
		// margin instead of 2*space.
		int btnW = adapter.getButtonW("FUNCTION", buttonNext.getFont(), buttonNext.getText());
		// 底部按钮坐标
		// 底部按钮y
		int btnoffsety = height - 2 * space - buttonNext.getDefaultSize().height;
		// 底部按钮x
		int btnoffsetx = width - 2 * space - btnW;
		if (usetype == UseType.PAGE_SETTING) {
			btnoffsetx = width - 25 * space - btnW;
		}
		// 底部分割线
		line.setBounds(0, btnoffsety - 2 * space, width, 1);
		// 添加展示下一步按钮
		if (buttonNext != null && buttonNext.isVisible()) {
			buttonNext.setBounds(btnoffsetx, btnoffsety, btnW,
					buttonNext.getDefaultSize().height);
			btnoffsetx -= buttonNext.getBounds().width;
			btnoffsetx -= 2 * space;
		}

		if (buttonCheck != null && buttonCheck.isVisible()) {
			btnW = adapter.getButtonW("FUNCTION", buttonCheck.getFont(), buttonCheck.getText());
			buttonCheck.setBounds(btnoffsetx, btnoffsety, btnW,
					buttonCheck.getDefaultSize().height);
			btnoffsetx -= buttonCheck.getBounds().width;
			btnoffsetx -= 2 * space;
		}
		// 添加上一步按钮
		if (buttonLast != null && buttonLast.isVisible()) {
			btnW = adapter.getButtonW("FUNCTION", buttonLast.getFont(), buttonLast.getText());
			buttonLast.setBounds(btnoffsetx, btnoffsety, btnW,
					buttonLast.getDefaultSize().height);
		}
	}

	/**
	 * 面板高度
	 *
	 */
	public int getDefaultHeight() {
		// Adds the mode's top offset, then five rows of compH plus row spacing, then the OK button
		// height and 4*space. Example in PAGE_INIT with space 5, compH 30 and a 32-high button: 50
		// + 5*60 + 32 + 20 = 402.
		int height = 10 * space;
		int linePadding = compH;
		if (usetype == UseType.PAGE_SETTING) {
			height = space;
			height += compH;
			linePadding = space;
		} else if (usetype == UseType.PAGE_LOGIN) {
			height = 4 * space;
			linePadding = space;
			height += compH;
		}
		height += (compH + linePadding) * 5;
		
		height += buttonNext.getDefaultSize().height;
		height += 4 * space;
		return height;
	}

	public OButtonEx getButtonLast() {
		return buttonLast;
	}

	public OButtonEx getButtonNext() {
		return buttonNext;
	}

	public OButtonEx getButtonCheck() {
		return buttonCheck;
	}

	/**
	 * Fills the fields from config and shows a negative port as blank. Button states and the tip
	 * are set after the text is filled, so they override what the document listener set during
	 * filling. With a proxy and both host and port present, check is enabled but OK is not.
	 * Without a proxy, the values are still shown but the fields are disabled.
	 */
	public void setUseProxy(boolean use, ProxyConfig config) {
		useproxy = use;
		if (use) {
			radioUseProxy.setSelected(true);
			setCompEnable(true);
			if (config != null) {
				textIP.setText(config.getHostname());
				textPort.setText(
						config.getPort() >= 0 ? String.valueOf(config.getPort()) : "");
				textName.setText(config.getUsername());
				textPass.setText(config.getPassword());
				String ip = textIP.getText().trim();
				String port = textPort.getText().trim();
				if (!ip.isEmpty() && !port.isEmpty()) {
					buttonNext.setEnabled(false);
					buttonCheck.setEnabled(true);

					labelTip.setIcon(okIcon);
					cycle.setVisible(false);
					labelTip.setForeground(colorOk);
					labelTip.setText(adapter.getGlobalString("NetworkProxy_Tip_UseProxySuc"));

				} else {
					buttonNext.setEnabled(false);
					buttonCheck.setEnabled(false);
				}
			}
		} else {
			radioNoUseProxy.setSelected(true);
			if (config != null) {
				textIP.setText(config.getHostname());
				textPort.setText(
						config.getPort() >= 0 ? String.valueOf(config.getPort()) : "");
				textName.setText(config.getUsername());
				textPass.setText(config.getPassword());
			}
			setCompEnable(false);
			buttonNext.setEnabled(false);
			buttonCheck.setEnabled(false);
		}
	}

	/**
	 * 根据输入生成代理配置，端口为空时为 -1
	 */
	private ProxyConfig getProxyConfig() {
		// 防止注册监听事件的回调
		focus = false;
		// Example: port text "0080" parses to 80 and the field is rewritten to "80". focus is
		// false during the rewrite, so textChanged returns early for the port document instead of
		// re-validating. A blank port becomes -1, and the password char array becomes a String.
		String ip = textIP.getText().trim();
		Integer port;
		String portStr = textPort.getText().trim();
		if (portStr.isEmpty()) {
			port = -1;
		} else {
			port = Integer.valueOf(portStr);
			if (portStr.startsWith("0")) {
				// 纠正0
				textPort.setText(port + "");
			}
		}
		String name = textName.getText().trim();
		String pass = String.valueOf(textPass.getPassword());
		ProxyConfig config = new ProxyConfig(ip, port.intValue(), null, name, pass);
		// 恢复之前的状态
		focus = true;
		return config;
	}

	/**
	 * ActionPerformed 方法
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The source is kept so the OK branch can show a wait cursor on the clicked component.
		JComponent comp = (JComponent) e.getSource();
		if (cmd.equals("last")) {
			// 返回上一级面板
			fireActionPerformed(new ActionEvent(this, 0, "go_login"));
		} else if (cmd.equals("check")) {
			// 校验
			// 禁用下面的所有组件
			labelTip.setIcon(null);
			// Shows the spinner and the in-progress tip in the error colour until the result
			// arrives.
			cycle.setVisible(true);
			labelTip.setForeground(colorErr);
			labelTip.setText(adapter.getGlobalString("NetworkProxy_Tip_Check"));
			labelTip.setVisible(true);
			// 禁用所有控件
			setCheckCompEnable(false);
			if (threadCheck != null && threadCheck.isAlive()) {
				try {
					threadCheck.stop();
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
			final ProxyConfig checkConfig = getProxyConfig();
			proxyConfig = checkConfig;
			threadCheck = new Thread() {
				@Override
				public void run() {
					// testAndSetType runs on the worker thread, keeping the network test off the
					// event dispatch thread. The Swing updates are posted back with invokeLater.
					final boolean testAndSetType = NetWorkManager.testAndSetType(checkConfig);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (testAndSetType) {
								// 代理校验成功
								labelTip.setIcon(okIcon);
								cycle.setVisible(false);
								labelTip.setForeground(colorOk);
								labelTip.setText(
										adapter.getGlobalString("NetworkProxy_Tip_CheckOk"));
							} else {
								// 代理校验失败
								labelTip.setIcon(errIcon);
								cycle.setVisible(false);
								labelTip.setForeground(colorErr);
								labelTip.setText(
										adapter.getGlobalString("NetworkProxy_Tip_CheckErr"));
							}
							// 启用所有控件
							setCheckCompEnable(true);
						}
					});
				}
			};
			threadCheck.start();
		} else if (cmd.equals("next")) {
			// 保存代理设置：根据单选框决定是否启用代理
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The saved flag follows the selected radio, not the previous useproxy value.
			if (this.radioNoUseProxy.isSelected()) {
				useproxy = false;
			} else {
				useproxy = true;
			}
			proxyConfig = getProxyConfig();
			if (useproxy) {
				// The configuration built from the fields is passed in both branches, with the
				// flag telling NetWorkManager whether to apply it.
				NetWorkManager.setProxyConfig(proxyConfig, true);
				// 提示已使用代理
				labelTip.setIcon(okIcon);
				cycle.setVisible(false);
				labelTip.setForeground(colorOk);
				labelTip.setText(
						adapter.getGlobalString("NetworkProxy_Tip_UseProxySuc"));
			} else {
				NetWorkManager.setProxyConfig(proxyConfig, false);
			}
			buttonNext.setEnabled(false);
			buttonCheck.setEnabled(false);
			comp.setCursor(null);
			// After saving, both buttons are left disabled and listeners receive
			// "complete_set_proxy".
			fireActionPerformed(new ActionEvent(this, 0,
					"complete_set_proxy"));
		} else if (cmd.equals("notuseproxy")) {
			// 不使用代理
			if (useproxy) {
				useproxy = false;
				setCompEnable(false);
				buttonCheck.setEnabled(false);
				buttonNext.setEnabled(true);
			}
		} else if (cmd.equals("useproxy")) {
			// 使用代理
			if (!useproxy) {
				useproxy = true;
				setCompEnable(true);
			}
			// Runs on every click of this radio, so the buttons always reflect the current host
			// and port.
			checkIpAndPortInput();
		}
	}

	/**
	 * 是否需要在点击 check 的时候 也 禁用所有的控件 <br>
	 * 防止重复点击，导致出现多个线程，导致一些问题
	 *
	 */
	private void setCheckCompEnable(boolean enable) {
		// Unlike setCompEnable, this also toggles both radios and both action buttons.
		radioUseProxy.setEnabled(enable);
		radioNoUseProxy.setEnabled(enable);
		textIP.setEnabled(enable);
		textPort.setEnabled(enable);
		textName.setEnabled(enable);
		textPass.setEnabled(enable);
		buttonCheck.setEnabled(enable);
		buttonNext.setEnabled(enable);
	}

	/**
	 * 组件可用性
	 *
	 */
	private void setCompEnable(boolean enable) {
		// Disabling also hides the tip label, so no stale message shows beside disabled fields.
		textIP.setEnabled(enable);
		textPort.setEnabled(enable);
		textName.setEnabled(enable);
		textPass.setEnabled(enable);
		labelTip.setVisible(enable);
	}

	/**
	 * 组件赋空
	 *
	 */
	public void clearCompValue() {
	}

	/* DocumentListener start */
	@Override
	public void insertUpdate(DocumentEvent e) {
		// All three document callbacks go to textChanged, which identifies the field by comparing
		// document instances.
		textChanged(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textChanged(e.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		textChanged(e.getDocument());
	}
	/* DocumentListener end */

	/*
	 * Text Change start
	 */
	public void textChanged(Document doc) {
		if (doc.equals(textIP.getDocument())) {
			checkIpAndPortInput();
		} else if (doc.equals(textPort.getDocument())) {
			// 禁控
			if (!focus) {
				// 防止 0001 放在前面
				return;
			}
			String portStr = textPort.getText().trim();
			// Only a five-digit entry can exceed 65535, so shorter text skips the range check.
			// Non-digits are stripped first.
			if (!portStr.isEmpty() && portStr.length() > 4) {
				try {
					portStr = checkNumber(portStr);
					// 数字校验，不输入最大限制数后面的数
					Integer port = Integer.valueOf(portStr);
					// 使用 > 方便输入
					if (port > 65535) {
						// 退回去一位
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								String newstr = port + "";
								textPort.setText(newstr.substring(0, newstr.length() - 1));
							}
						});
					}
				} catch (Exception e) {
					// Any failure while parsing the port is logged, and the input is still
					// validated below.
					log.error(OriLog.logStack(e));
				}
			}
			checkIpAndPortInput();
		} else if (doc.equals(textName.getDocument())) {
			checkIpAndPortInput();
		} else if (doc.equals(textPass.getDocument())) {
			checkIpAndPortInput();
		}
	}

	private Pattern patternNumberRegex;

	/**
	 * 数字校验
	 *
	 */
	private String checkNumber(String text) {
		// Example: "8a0" becomes "80". Text with no non-digits is returned as it is.
		Matcher matcher = patternNumberRegex.matcher(text);
		if (matcher.find()) {
			return matcher.replaceAll("");
		} else {
			return text;
		}
	}

	private void checkIpAndPortInput() {
		// 检查输入
		// 清空 错误信息
		labelTip.setText("");
		labelTip.setIcon(null);
		cycle.setVisible(false);
		String ip = textIP.getText().trim();
		String port = textPort.getText().trim();
		// Only host and port are required; name and password may be empty. Whitespace-only values
		// count as empty.
		if (!ip.isEmpty() && !port.isEmpty()) {
			buttonCheck.setEnabled(true);
			buttonNext.setEnabled(true);
		} else {
			buttonCheck.setEnabled(false);
			buttonNext.setEnabled(false);
		}
	}

	/**
	 * 是否需要监听，true为监听，false为禁控
	 */
	private boolean focus = true;
	/* Text Change end */
}
