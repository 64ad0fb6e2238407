/*
 * Edits the advanced SMTP authentication settings of the account being set up. A checkbox says
 * whether SMTP needs authentication, and two grouped radios choose between reusing the POP login
 * and entering a separate user name and password. Values are loaded from and saved into the parent
 * account pane's advanced-data map under string keys, with flags stored as "1" or "0". showDialog
 * wraps the pane in an ONormalFrame and opens it. Item listeners keep the radios and fields
 * enabled only when they apply, OK validates before writing, and Cancel just closes.
 */
package com.dordenia.app.channel.view.init;

import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChnlInitAdSettingsPane extends JPanel implements
		ActionListener {
	private static final long serialVersionUID = -6773426696500565958L;
	/**
	 * Field initializers run before the constructor body, so space and the fonts are ready when
	 * the layout strings are built.
	 */
	private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private Font descriptionFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
	private int componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
	
	private JCheckBox chkSmtpNeedValidate;
	private ORadioButton rbUsePopInfo;
	private ORadioButton rbNotUsePopInfo;
	private ButtonGroup btnGroup;
	private OTextField txtSmtpUserName;
	private OPasswordField txtSmtpPassword;
	
	private ONormalFrame frame;
	private ChannelInitAccountPane parent;

	
	/**
	 * Private, so instances come only from showDialog, which supplies the frame that this pane
	 * closes.
	 */
	private ChnlInitAdSettingsPane(ONormalFrame frame, ChannelInitAccountPane parent) {
		this.frame = frame;
		this.parent = parent;
		this.setBackground(Color.WHITE);
		
		String layoutConstraints = String.format("fillx, insets %d %d %d %d", 
			space * 2, space * 2, space * 2, space * 2);
		// The seven rows match the seven components added in layoutComp. Gaps are 2*space between
		// the first five rows and 4*space on both sides of the divider line.
		String rowConstraints = String.format("[]%d[]%d[]%d[]%d[]%d[]%d[]", 
			space * 2, space * 2, 
			space * 2, space * 2,
			space * 4, space * 4);
		setLayout(new MigLayout(layoutConstraints, "[]", rowConstraints));
		
		// layoutComp must come first, because initData writes into the fields it creates and its
		// setSelected calls fire the listeners registered there, which set the enabled states.
		layoutComp();
		initData();
	}
	
	private void initData(){
		// An empty map means nothing has been saved yet, so the defaults below apply. A non-empty
		// map must hold SMTP_AUTH_SAMEINFO_POP and SMTP_AUTH, because equals is called directly on
		// those lookups.
		if (!parent.getAdvancedData().isEmpty()) {
			HashMap<String, String> advancedData = parent.getAdvancedData();
			String userName  = advancedData.get("SMTP_AUTH_ACCOUNTNAME");
			String password =advancedData.get("SMTP_AUTH_PASSWORD");
			if (userName != null && !userName.isEmpty()) {
				txtSmtpUserName.setText(userName);
			}
			if (password != null && !password.isEmpty()) {
				txtSmtpPassword.setText(password);
			}
			
			// A flag value other than "1" or "0" leaves the radios as they are.
			if (advancedData.get("SMTP_AUTH_SAMEINFO_POP").equals("1")) {
				rbUsePopInfo.setSelected(true);
			}else if (advancedData.get("SMTP_AUTH_SAMEINFO_POP").equals("0")) {
				rbNotUsePopInfo.setSelected(true);
			}
			
			if (advancedData.get("SMTP_AUTH").equals("1")) {
				chkSmtpNeedValidate.setSelected(true);
			}else if (advancedData.get("SMTP_AUTH").equals("0")) {
				// Selecting and then deselecting makes sure a state change reaches the checkbox
				// listener, which disables the radios and fields; setSelected(false) on an already
				// unselected box fires no event.
				chkSmtpNeedValidate.setSelected(true);
				chkSmtpNeedValidate.setSelected(false);
			}
		}else {
			// By default authentication is on and the POP login is reused, which leaves the text
			// fields disabled through the listeners.
			chkSmtpNeedValidate.setSelected(true);
			rbUsePopInfo.setSelected(true);
		}
	}
	
	private void layoutComp() {
		chkSmtpNeedValidate = new OCheckBox(adapterUtil.getLocalString("Channel_AdSetting_SmtpNeedCheck"));
		rbUsePopInfo = new ORadioButton(adapterUtil.getLocalString("Channel_AdSetting_UsePopInfo"));
		rbNotUsePopInfo = new ORadioButton(adapterUtil.getLocalString("Channel_AdSetting_UsePopInfo_Titile"));
		
		btnGroup=new ButtonGroup();
        btnGroup.add(rbUsePopInfo);
        btnGroup.add(rbNotUsePopInfo);
		
		// Growing left gaps of 2, 4 and 8 times space indent the radios under the checkbox and the
		// credential rows under the radios.
		this.add(chkSmtpNeedValidate, "gapleft " + space*2 + ", growx, wrap");
		this.add(rbUsePopInfo, "gapleft " + space*4 + ", growx, wrap");
		this.add(rbNotUsePopInfo, "gapleft " + space*4 + ", growx, wrap");
		
		this.add(createUserNamePanel(), "gapleft " + space*8 + 
			",gapright " + space*8 + ", growx, wrap");
		
		this.add(createPasswordPanel(), "gapleft " + space*8 + 
			",gapright " + space*8 + ", growx, wrap");
		
		this.add(createLine(), "growx, wrap");
		
		this.add(createButtonPanel(), "gapright " + space + ", right");
		
		
		
		chkSmtpNeedValidate.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Turning authentication on re-enables the radios but enables the text fields only
				// if separate credentials are chosen; turning it off disables all four.
				if (chkSmtpNeedValidate.isSelected()) {
					 rbUsePopInfo.setEnabled(true);
					 rbNotUsePopInfo.setEnabled(true);
					 if (rbNotUsePopInfo.isSelected()) {
						 txtSmtpUserName.setEnabled(true);
						 txtSmtpPassword.setEnabled(true);
					}else {
						txtSmtpUserName.setEnabled(false);
						 txtSmtpPassword.setEnabled(false);
					}
				}else {
					rbUsePopInfo.setEnabled(false);
					rbNotUsePopInfo.setEnabled(false);
					txtSmtpUserName.setEnabled(false);
					 txtSmtpPassword.setEnabled(false);
				}
			}
		});
		
		// Only the "not use POP" radio is watched. Because the two radios share a button group,
		// choosing the other radio deselects this one and still reaches this listener.
		rbNotUsePopInfo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (rbNotUsePopInfo.isSelected()) {
					txtSmtpUserName.setEnabled(true);
					 txtSmtpPassword.setEnabled(true);
				}else {
					txtSmtpUserName.setEnabled(false);
					 txtSmtpPassword.setEnabled(false);
				}
			}
		});
	}
	
	private JPanel createUserNamePanel() {
		// The label column is fixed at 60 pixels so that the user name and password fields line
		// up.
		JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0",
			"[60!,left][grow,fill]", "[]"));
		panel.setOpaque(false);
		
		JLabel userName = createLabel(adapterUtil.getLocalString("Channel_AdSetting_UserName"), descriptionFont);
		txtSmtpUserName = new OTextField();
		txtSmtpUserName.setCaption(adapterUtil.getLocalString("Channel_AdSetting_UserNameCaption"));

		panel.add(userName);
		panel.add(txtSmtpUserName, "gapleft " + space*2 + ",w 220, h " + componentHeight);
		return panel;
	}
	
	private JPanel createPasswordPanel() {
		JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0",
			"[60!,left][grow,fill]", "[]"));
		panel.setOpaque(false);
		
		JLabel password = createLabel(adapterUtil.getLocalString("Channel_AdSetting_Pass"), descriptionFont);
		txtSmtpPassword = new OPasswordField();
		txtSmtpPassword.setCaption(adapterUtil.getLocalString("Channel_AdSetting_PassCaption"));

		panel.add(password);
		panel.add(txtSmtpPassword, "gapleft " + space*2 + ",w 220, h " + componentHeight);
		return panel;
	}
	
	private JComponent createLine() {
		return new JComponent() {
			private static final long serialVersionUID = 1297045166818250624L;

			// Paints one horizontal line along the top edge, with the width coming from growx in
			// the parent layout.
			protected void paintComponent(Graphics g) {
				g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
				g.drawLine(0, 0, getWidth(), 0);
			}
		};
	}
	
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
		panel.setOpaque(false);
		
		OButtonEx confirmBtn = new OButtonEx();
		confirmBtn.setText(adapterUtil.getGlobalString("Global_Button_Ok"));
		confirmBtn.setPreferredSize(confirmBtn.getDefaultSize());
		confirmBtn.setActionCommand("confirm");
		confirmBtn.addActionListener(this);
		panel.add(confirmBtn);
		
		OButtonEx cancelBtn = new OButtonEx();
		cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		// Cancel borrows OK's default size so that both buttons have the same width.
		cancelBtn.setPreferredSize(confirmBtn.getDefaultSize());
		cancelBtn.setActionCommand("cancel");
		cancelBtn.addActionListener(this);
		panel.add(cancelBtn);
		
		return panel;
	}
	
	private JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		return label;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("confirm".equals(e.getActionCommand())) {
			// Credentials are checked only when authentication is on and separate credentials are
			// selected; otherwise the values are saved unchecked.
			if (chkSmtpNeedValidate.isSelected()&&rbNotUsePopInfo.isSelected()) {
				String userName = txtSmtpUserName.getText();
				String password = String.valueOf(txtSmtpPassword.getPassword());
				if (userName==null||userName.trim().isEmpty()||password==null||password.trim().isEmpty()) {
					showErrorMsg(adapterUtil.getLocalString("Channel_AdSetting_Error1"));
					return;
				}
				
				// The user name must also look like an email address.
				if (!this.retrieveData(txtSmtpUserName.getText())) {
					showErrorMsg(adapterUtil.getLocalString("Channel_AdSetting_Error2"));
					return;
				}
			}
			// All four keys are written on every OK, including the user name and password when
			// they are not used. A "0" for SAMEINFO_POP also covers the case where neither radio
			// is selected.
			parent.getAdvancedData().put("SMTP_AUTH", chkSmtpNeedValidate.isSelected()?"1":"0");
			parent.getAdvancedData().put("SMTP_AUTH_SAMEINFO_POP", rbUsePopInfo.isSelected()?"1":"0");
			parent.getAdvancedData().put("SMTP_AUTH_ACCOUNTNAME", txtSmtpUserName.getText());
			parent.getAdvancedData().put("SMTP_AUTH_PASSWORD",  String.valueOf(txtSmtpPassword.getPassword()));
			
			frame.close();
		} else if ("cancel".equals(e.getActionCommand())) {
			frame.close();
		}
	}
	
	private boolean retrieveData(String text) {
		boolean ret = false;
		if (text != null) {

			String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
			Pattern pat = Pattern.compile(check);
			Matcher mat = pat.matcher(text);
			ret = mat.find();
		}
		return ret;
	}
	
	public void showErrorMsg(String content) {
		
		// The alert is locked to this pane's frame so that it stays in front of the settings
		// dialog.
		final OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Tips"), "ChannelIFrame",
				content, OConfirmFrame.ConfirmType.WARN);
		alertdialog.open();
		alertdialog.lockFrame(frame);
	  	
	}
	
	public static void showDialog(ChannelInitAccountPane parent) {
		ONormalFrame baseDialog = new ONormalFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Init_AdvancedSetting"),
				"ChannelIFrame", false, new boolean[3]);
		baseDialog.setSize(UIAdapterUtil.getInstance()
				.getLocalBaseSize("CHANNEL_ADDACCOUNT_ADVANCED_DIALOG_WIDTH"), UIAdapterUtil.getInstance()
				.getLocalBaseSize("CHANNEL_ADDACCOUNT_ADVANCED_DIALOG_HEIGHT"));
		baseDialog.setMaximizable(false);
		baseDialog.setIconifiable(false);
		baseDialog.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		ChnlInitAdSettingsPane aspane = new ChnlInitAdSettingsPane(baseDialog,parent);
		baseDialog.setWorkPane(aspane);
		baseDialog.open();
		// The dialog is locked to the init frame only when the controller has one.
		if (parent.getParentPane().getChnlAppCtrl().getInitFrame() != null) {
			baseDialog.lockFrame(parent.getParentPane().getChnlAppCtrl()
					.getInitFrame());
		}
	}
}
