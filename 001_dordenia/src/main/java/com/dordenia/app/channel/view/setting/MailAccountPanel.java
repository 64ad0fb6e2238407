/*
 * Swing form for entering a mail account (address, password, user name, an incoming POP3 or IMAP
 * server and an outgoing SMTP server, each with a port and an SSL flag) and saving it as a new
 * account or as changes to an existing one. The constructor builds the sub-panels. The mode flag
 * decides whether the history-months row appears and when change listeners are attached; in edit
 * mode setChannelAccount must be called to load the account and attach them. Leaving the address
 * field, or switching protocol in add mode, asks the account processor for provider defaults and
 * fills servers and ports. Confirming validates the form, checks the servers on a SwingWorker,
 * then stores or updates the account, reporting every problem through one label.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.section.OChnlAddrAutoComp;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.frame.PasswordInputFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.ShowPasswordEvent;
import com.dordenia.framework.widget.basic.event.ShowPasswordListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;
import com.dordenia.sysplat.common.tool.validation.Matcher;
import com.dordenia.sysplat.common.tool.validation.Reporter;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * The panel acts as its own listener for buttons, focus on the address field, validation reports,
 * clear events, document and item changes and show-password requests, so all of these callbacks
 * share the fields below.
 */
public class MailAccountPanel extends JPanel 
		implements ActionListener, FocusListener, Reporter, InputClearListener, 
			DocumentListener, ItemListener,ShowPasswordListener {
	
	private static final long serialVersionUID = -5445616671015833725L;
	
	/**
	 * Failure kinds shown to the user; showErrorMsg maps each constant to its own localized
	 * message key.
	 */
	private enum ErrorType {
		ACCOUNTEXIST,
		ACCOUNTISEXIST,
		CANNOTVALIDATE,
		PASSNULLERROR,
		PASSERROR,
		NETWORKERROE,
		SERVERINFOERROE,
		IMAP_163,
		UNKNOWN
	}
	
	private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	/**
	 * Holds the email rule and the two port rules registered by the create methods;
	 * validateUserInput runs all of them, validate runs one.
	 */
	private final DefaultValidationBuilder validationBuilder = new DefaultValidationBuilder();
	
	/**
	 * Used for the existence check, the provider lookup through fakeadd, the server check, and the
	 * store and update calls made by this form.
	 */
	private final ChannelAccountProcer accountProcer =new ChannelAccountProcerImpl();
		
	private int space;
	
	private int componentHeight;
	
	private Font titleFont;
	
	private Font descriptionFont;
	
	private OTextField txtAccountName;
	
	private OChnlAddrAutoComp autoCompTextField;
	
	private OPasswordField txtLoginPsw;
	
	private OTextField txtUserName;
	
	private OTextField txtRecvServer;
	
	private OTextField txtRecvPort;
	
	private OTextField txtSendServer;
	
	private OTextField txtSendPort;
	
	private JLabel errorMsgLabel;
	
	/**
	 * Account being edited, written by setChannelAccount; it stays null in add mode, which is how
	 * the protocol combo's listener tells the two modes apart.
	 */
	private volatile ChannelAccount chnlAccount;
	
	/**
	 * Fixed for the panel's life; consulted by resource loading, layout, listener setup,
	 * getChannelAccount and confirm.
	 */
	private final boolean isAdd;
	
	/**
	 * Run only after a successful store or update; cancelAction is run by cancel.
	 */
	private final ChnlAccAction confirmAction;
	
	private final ChnlAccAction cancelAction;
	
	private OButtonEx confirmButton;
	
	private OButtonEx cancelButton;
	
	private OComboBox cboPollHisMonth;
	
	/**
	 * Reads spacing, height and fonts from the global UI settings; every layout string and size in
	 * the create methods is derived from these. The array of history choices already exists here,
	 * even though it is declared further down, because field initializers run before the
	 * constructor body.
	 */
	private void loadResources()
	{
		space = adapterUtil.getGlobalBaseSize("SPACING");
		componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		titleFont = adapterUtil.getGlobalFont("BODY_FONT");
		descriptionFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		
		if(isAdd)
		{
			// The values "1", "3", "6" and "0" are what getChannelAccount passes on as the
			// account's poll-history months; the labels come from localized strings.
			pollHisMonths[0] = new PollHisMonth("1", adapterUtil.getLocalString("Channel_Init_PollTime_1"));
			pollHisMonths[1] = new PollHisMonth("3", adapterUtil.getLocalString("Channel_Init_PollTime_2"));
			pollHisMonths[2] = new PollHisMonth("6", adapterUtil.getLocalString("Channel_Init_PollTime_3"));
			pollHisMonths[3] = new PollHisMonth("0", adapterUtil.getLocalString("Channel_Init_PollTime_4"));
		}
	}
	
	/**
	 * Items of cboPollHisMonth, in display order; index 0, value "1", is the initial selection.
	 */
	private final PollHisMonth[] pollHisMonths = new PollHisMonth[4];
	
	private ONormalFrame addFrame;
	
	private JPanel serverInfoPanel;
	
	private JPanel advancePanel;
	
	private JCheckBox chkReceSSL;
	
	private JCheckBox chkSendSSL;
	
	private OButtonEx btnAdvancedSettings;
	
	private OButtonEx btnViewHelp;
	
	/**
	 * 高级设置数据
	 */
	private HashMap<String, String> advancedData;
	
	/**
	 * Create the panel.
	 */
	public MailAccountPanel(boolean isAdd, ChnlAccAction confirmAction, ChnlAccAction cancelAction) {
		this.isAdd = isAdd;
		this.confirmAction = confirmAction;
		this.cancelAction = cancelAction;
		// Empty until filled elsewhere; getChannelAccount copies the four SMTP_AUTH keys from it
		// only when it holds at least one entry.
		this.advancedData = new HashMap<String, String>();
		
		// Must run before the create methods, which read space, componentHeight and the fonts.
		loadResources();
		
		this.setOpaque(false);
		// Add mode has one extra row for the poll-history pane, so its row spec has five slots
		// instead of four.
		if (isAdd)
			this.setLayout(new MigLayout("fillx,insets 0 0 0 0", "[grow,fill]", "[]0[]0[]0[]0[]"));
		else
			this.setLayout(new MigLayout("fillx,insets 0 0 0 0", "[grow,fill]", "[]0[]0[]0[]"));
		
		add(createAccountPanel(), "wrap");
		if (isAdd)
		{
			add(createPollHisPane(), "wrap");
		}
		add(createServerInfoPanel(), "wrap");
		add(createAdvancePanel(), "wrap");
		add(createLine(), "wrap");		
		add(createButtonPanel(), "gaptop 4");
		
		// In add mode the listeners are attached now. Edit mode attaches them in setChannelAccount
		// after the fields are filled, so that loading an account does not count as an edit.
		if(isAdd)
			initEvent();
		
		// Focus is requested 200 ms after construction, once the panel can be shown, and only then
		// is the focus listener attached. From that point, leaving the address field starts the
		// provider lookup in focusLost.
		Timer timer = new Timer(200, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (txtAccountName.isVisible()) {
					txtAccountName.requestFocusInWindow();
					txtAccountName.addFocusListener(MailAccountPanel.this);
				}
			}
		});
		// One-shot timer, so the focus listener is added a single time.
		timer.setRepeats(false);
		timer.start();
	}
	
	/**
	 * Disables confirm until the user changes something; every document edit and item change
	 * registered below re-enables it through the listener methods at the end of the class.
	 */
	private void initEvent(){
		confirmButton.setEnabled(false);
		txtAccountName.getDocument().addDocumentListener(this);
		txtLoginPsw.getDocument().addDocumentListener(this);
		txtUserName.getDocument().addDocumentListener(this);
		txtRecvServer.getDocument().addDocumentListener(this);
		txtRecvPort.getDocument().addDocumentListener(this);
		txtSendServer.getDocument().addDocumentListener(this);
		txtSendPort.getDocument().addDocumentListener(this);
		if(isAdd){
			cboPollHisMonth.addItemListener(this);
		}
		else{
			// Removing before adding leaves a single show-password registration if this method
			// runs more than once for the same panel.
			txtLoginPsw.removeShowPasswordListener(this);
			txtLoginPsw.addShowPasswordListener(this);
		}
		cboPollType.addItemListener(this);
	}
	
	/**
	 * Hiding the password happens at once. Revealing it first requires the current user's login
	 * password in a modal prompt, compared by plain equality with the value from
	 * UserManageService; on a mismatch an alert is shown and the field stays masked.
	 */
	public void showPassword(ShowPasswordEvent e){
		boolean show = e.isShow();
		if(!show){
			txtLoginPsw.showPassword(false);
			return;
		}
		final PasswordInputFrame frame = new PasswordInputFrame();
		frame.getLabelTip().setText("请输入登录密码：");
		frame.getBtnYes().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The prompt closes before the comparison, so a wrong entry ends with the alert
				// rather than a second try in the same prompt.
				frame.close();
				String password = frame.getPassword();
				String pwd = UserManageService.getInstance().getCurrentUser().getUserPassword();
				if(!password.equals(pwd)){
					showAlertFrame(MailAccountPanel.this, "登录密码输入错误！");
					return;
				}
				txtLoginPsw.showPassword(true);
			}
		});
		frame.getBtnNo().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.close();
			}
		});
		// With an application frame, the prompt locks only that frame; without one it locks the
		// whole system.
		OBaseFrame parentFrame = ChannelUtil.getParentAppFrame(this);
		if(parentFrame != null){
			frame.setFrameIcon(parentFrame.getFrameIcon());
			frame.setFrameClass(parentFrame.getFrameClass());
			frame.open();
			frame.lockFrame(parentFrame);
		}
		else{
			frame.open();
			frame.setLockSystem(true);
		}
	}
	
	/**
	 * The page must sit inside an application frame, because the parent's frame class and icon are
	 * read without a null check; the alert then locks that frame until it is dismissed.
	 */
	public static void showAlertFrame(JComponent page, String msg) {
		OBaseFrame parentFrame = ChannelUtil.getParentAppFrame(page);
		OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg);
		alertFrame.setFrameIcon(parentFrame.getFrameIcon());
		alertFrame.open();
		alertFrame.lockFrame(parentFrame);
	}
	
	/**
	 * Edit-mode entry point. Copies name, password and user name into the form, then selects the
	 * stored receive type; anything other than a stored "IMAP" policy, including none, counts as
	 * POP3. Selecting it fires the combo listener, which refills the receive fields from the
	 * stored protocol because chnlAccount is now set. The address becomes read-only, the password
	 * is masked, and listeners are attached last, so loading leaves confirm disabled.
	 */
	public void setChannelAccount(ChannelAccount channelAccount) {
		this.chnlAccount = channelAccount;
		this.txtAccountName.setText(this.chnlAccount.getAccountname());
		this.txtLoginPsw.setText(this.chnlAccount.getPassword());
		this.txtUserName.setText(this.chnlAccount.getUsername());
		String type = chnlAccount.getPolicyByKey("Mail_Received_Type");
		if(type!=null && type.equals("IMAP"))
		{
			fillDataToReceProtocol(chnlAccount,"IMAP");
			cboPollType.setSelectedItem("IMAP");
		}
		else{
			fillDataToReceProtocol(chnlAccount,"POP3");
			cboPollType.setSelectedItem("POP3");
		}
		fillDataToSendProtocol(chnlAccount);
		txtAccountName.setEnabled(false);
		txtLoginPsw.showPassword(false);
		initEvent();
	}

	private void fillDataToReceProtocol(ChannelAccount acc,String receivedType){
		if(acc==null||receivedType==null||"".equals(receivedType.trim()))return;
		ChannelProtocol protocol = getChnlAccProtocol(acc,receivedType);
		if(protocol != null) {
			txtRecvServer.setText(protocol.getServer());
			String auth = protocol.getAuth();
			if(auth == null || auth.trim().isEmpty() || auth.equalsIgnoreCase("none")) {
				chkReceSSL.setSelected(false);
			} else {
				chkReceSSL.setSelected(true);
			}
			// Written after the SSL box because changing the box rewrites the port through its
			// listener, which would otherwise replace the stored value.
			txtRecvPort.setText(protocol.getPort().toString());
		}
		else{
			if(acc.getAccountname()!=null&&!"".equals(acc.getAccountname().trim())){
				String emailAddress = StringUtils.trimToEmpty(acc.getAccountname());
				if(emailAddress.contains("@")){
					String siteInfo = StringUtils.substringAfter(emailAddress, "@");
					if(receivedType.equals("IMAP")){
						txtRecvServer.setText("imap." + siteInfo);
					}
					else{
						txtRecvServer.setText("pop." + siteInfo);
					}
					// 切换一次选中状态，使监听器填入默认端口
					chkReceSSL.setSelected(true);
					chkReceSSL.setSelected(false);
				}
			}
		}
	}
	/**
	 * Same as the receive version, but for SMTP and with a different SSL rule: the box is ticked
	 * only when auth equals "ssl" in any case, so any other non-empty value counts as plain. The
	 * guessed host is "smtp." plus the domain.
	 */
	private void fillDataToSendProtocol(ChannelAccount acc){
		if(acc==null)return ;
		ChannelProtocol protocol = getChnlAccProtocol(acc,"SMTP");
		if(protocol != null) {
			txtSendServer.setText(protocol.getServer());
			String auth = protocol.getAuth();
			if(auth == null || auth.trim().isEmpty()||!auth.equalsIgnoreCase("ssl")) {
				chkSendSSL.setSelected(false);
			} else {
				chkSendSSL.setSelected(true);
			}
			// The stored port is written after the box, for the same reason as on the receive
			// side.
			txtSendPort.setText(protocol.getPort().toString());
		}else {
			if(acc.getAccountname()!=null&&!"".equals(acc.getAccountname().trim())){
				String emailAddress = StringUtils.trimToEmpty(acc.getAccountname());
				if(emailAddress.contains("@")){
					String siteInfo = StringUtils.substringAfter(emailAddress, "@");
					txtSendServer.setText("smtp." + siteInfo);
					// Toggling forces an item event even when the box was already clear, so the
					// listener writes the plain SMTP port 25.
					chkSendSSL.setSelected(true);
					chkSendSSL.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Returns the first protocol in the account's definition whose name equals the type exactly:
	 * "SMTP" matches, "smtp" does not. It returns null when the account, its definition or the
	 * type is missing, when the protocol list is empty, or when no name matches.
	 */
	private ChannelProtocol getChnlAccProtocol(ChannelAccount acc,String protocolType) {
		ChannelProtocol protocol = null;
		if(acc == null || acc.getChnldef() == null || protocolType == null || "".equals(protocolType.trim()))
		{
			return protocol;
		}
		List<ChannelProtocol> protocols = acc.getChnldef().getProtocols();
		if(protocols == null || protocols.isEmpty()) {
			return protocol;
		}
		for(ChannelProtocol tmp : protocols) {
			if(tmp.getName().equals(protocolType)) {
				protocol = tmp;
				break;
			}
		}
		return protocol;
	}

	public void setAddFrame(ONormalFrame addFrame) {
		this.addFrame = addFrame;
	}

	public ONormalFrame getAddFrame() {
		return this.addFrame;
	}
	
	public HashMap<String, String> getAdvancedData() {
		return advancedData;
	}

	public ChannelAccount getChnlAccount() {
		return chnlAccount;
	}

	/**
	 * Builds the address, password and user-name rows. The address field is registered under an
	 * email rule, and each key release validates just that field, so the error label updates while
	 * the user types. In add mode the field is wrapped in the address auto-complete component,
	 * which goes into the layout in its place.
	 */
	private JPanel createAccountPanel() {
		// With space = 5, this gives insets of 20 on every side and row gaps of 15, 10 and 10.
		String laf = String.format("insets %d %d %d %d", space*4, space*4, space*4, space*4);
		String laf2 = String.format("[]%d[]%d[]%d[]", space*3, space*2, space*2);
		JPanel panel = new JPanel(new MigLayout(laf, "[116!,left][grow,fill]", laf2));
		panel.setOpaque(false);
		
		String cph = String.format("height %d", componentHeight);
		
		panel.add(createLabel(adapterUtil.getLocalString("Channel_Setting_AccInfo"), 
				this.titleFont), "wrap");
		panel.add(createLabel(adapterUtil.getLocalString("Channel_Init_Acc"), 
				this.descriptionFont));
		txtAccountName = new OTextField();
		txtAccountName.addInputClearListener(this);
		txtAccountName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				MailAccountPanel.this.validate(txtAccountName);
			}
		});
		// The rule reads the field through getText; pass and fail results come back through
		// invalidate.
		validationBuilder.that(Cardinality.cardi(txtAccountName, "getText"), IsEmail.isEmail(), this);
		if (isAdd)
		{
			autoCompTextField = new OChnlAddrAutoComp();
			autoCompTextField.setTextField(txtAccountName);
			panel.add(autoCompTextField, cph + ",wrap");
		} else {
			panel.add(txtAccountName, cph + ",wrap");
		}
		
		panel.add(createLabel(adapterUtil.getLocalString("Channel_Init_Pass"), 
				this.descriptionFont));
		txtLoginPsw = new OPasswordField();
		txtLoginPsw.setCaption(adapterUtil.getLocalString("Channel_Init_PassCaption"));
		panel.add(txtLoginPsw, cph + ",wrap");
		
		panel.add(createLabel(adapterUtil.getLocalString("Channel_Init_UserName"), 
				this.descriptionFont));
		txtUserName = new OTextField();
		txtUserName.setCaption(adapterUtil.getLocalString("Channel_Init_UserNameCaption"));
		txtUserName.setMaxInputLength(40);
		panel.add(txtUserName, cph );

		// 用户名为空时，以邮箱@前面的部分填充
		txtUserName.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						String text = txtUserName.getText();
						if (text == null || text.trim().isEmpty())
							txtUserName.setText(ChannelMessage
									.extractPrefix(txtAccountName.getText()
											.trim()));
					}
				});
		return panel;
	}
	
	/**
	 * Offers "POP3" and "IMAP"; pollTypeName is the label of the incoming-server row and changes
	 * its text with the selection.
	 */
	private OComboBox cboPollType;
	private JLabel pollTypeName;
	
	/**
	 * Builds the protocol selector and the incoming and outgoing rows, each with a server field,
	 * an SSL box and a port field. Columns are a fixed 116 for labels, a growing server field, two
	 * columns 14 spaces wide for the SSL box and port label, and 120 for the port. Both port
	 * fields are registered with a PortMatcher.
	 */
	private JPanel createServerInfoPanel() {
		String laf = String.format("insets %d %d %d %d", space*4, space*4, space*2, space*4);
		String laf2 = String.format("[]%d[]%d[]%d[]", space*3, space*2, space*2);
		serverInfoPanel =  new JPanel(new MigLayout(laf, 
				"[116!,left][grow,fill][" + space * 14 + "!,center][" + space * 14 + "!,center][120!,fill]", laf2));
		serverInfoPanel.setOpaque(false);
		
		String cph = String.format("height %d", componentHeight);
		
		serverInfoPanel.add(createLabel(adapterUtil.getLocalString("Channel_Init_ServerInFo"), 
				titleFont), "wrap");
		serverInfoPanel.add(createLabel(adapterUtil.getLocalString("Channel_Init_PollServerType"), 
				this.descriptionFont));
		cboPollType = new OComboBox();
		cboPollType.addItem("POP3");
		cboPollType.addItem("IMAP");
		cboPollType.setSelectedIndex(0);
		// In edit mode a protocol switch reloads the stored protocol of that type. In add mode,
		// where chnlAccount is null, recvProtclChange looks up provider defaults instead.
		cboPollType.addItemListener(new ItemListener(){

			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getItem().toString().equals("POP3")) {
					pollTypeName.setText(adapterUtil.getLocalString("Channel_Init_Pop"));
					if(chnlAccount!=null)
						fillDataToReceProtocol(chnlAccount, "POP3");
					else
						recvProtclChange();
				} else if(e.getItem().toString().equals("IMAP")) {
					pollTypeName.setText(adapterUtil.getLocalString("Channel_Init_Pop1"));
					if(chnlAccount!=null)
						fillDataToReceProtocol(chnlAccount, "IMAP");
					else
						recvProtclChange();
				}
			}
		});

		serverInfoPanel.add(cboPollType, "wrap");
		pollTypeName = createLabel(adapterUtil.getLocalString("Channel_Init_Pop"), 
				this.descriptionFont);
		serverInfoPanel.add(pollTypeName);
		txtRecvServer = new OTextField();
		txtRecvServer.setCaption(adapterUtil.getLocalString("Channel_Init_PopCaption2"));
		serverInfoPanel.add(txtRecvServer, cph);
		chkReceSSL = new OCheckBox("SSL");
		chkReceSSL.setToolTipText(adapterUtil.getLocalString("Channel_Init_SSLCaption"));
		// Port defaults follow protocol and SSL state: POP3 uses 995 with SSL and 110 without,
		// IMAP uses 993 or 143, the standard ports for each. A port typed by hand is overwritten
		// whenever the box changes.
		chkReceSSL.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(	cboPollType.getSelectedItem().toString().equals("POP3")) {
					if(chkReceSSL.isSelected()) {
						txtRecvPort.setText("995");
					} else {
						txtRecvPort.setText("110");
					}
				}
				else if(cboPollType.getSelectedItem().toString().equals("IMAP")){
					if(chkReceSSL.isSelected()) {
						txtRecvPort.setText("993");
					} else {
						txtRecvPort.setText("143");
					}
				}
			}
		});
		serverInfoPanel.add(chkReceSSL);
		serverInfoPanel.add(createLabel(adapterUtil.getLocalString("Channel_Init_Port2"), 
				this.descriptionFont));
		txtRecvPort = new OTextField();
		// Starts at 110, the plain POP3 port, matching the initial POP3 selection and the cleared
		// SSL box.
		txtRecvPort.setText("110");
		 // The matcher gets the localized protocol label as a prefix, so its error message names
		 // which port is wrong.
		 validationBuilder.that(Cardinality.cardi(txtRecvPort, "getText"), 
			new PortMatcher(adapterUtil.getLocalString("Channel_Init_Pop2")), this);
		serverInfoPanel.add(txtRecvPort, cph + ",wrap");
		
		serverInfoPanel.add(createLabel(adapterUtil.getLocalString("Channel_Init_Smtp"), 
				this.descriptionFont));
		txtSendServer = new OTextField();
		txtSendServer.setCaption(adapterUtil.getLocalString("Channel_Init_SmtpCaption2"));
		serverInfoPanel.add(txtSendServer, cph);
		chkSendSSL = new OCheckBox("SSL");
		chkSendSSL.setToolTipText(adapterUtil.getLocalString("Channel_Init_SSLCaption"));
		// SMTP uses 465 with SSL and 25 without; a typed port is overwritten on every change of
		// the box.
		chkSendSSL.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(chkSendSSL.isSelected()) {
					txtSendPort.setText("465");
				} else {
					txtSendPort.setText("25");
				}
			}
		});
		serverInfoPanel.add(chkSendSSL);
		serverInfoPanel.add(createLabel(adapterUtil.getLocalString("Channel_Init_Port2"), 
				this.descriptionFont));
		txtSendPort = new OTextField();
		txtSendPort.setText("25");
		 validationBuilder.that(Cardinality.cardi(txtSendPort, "getText"), 
			new PortMatcher(adapterUtil.getLocalString("Channel_Init_Smtp2")), this);
		serverInfoPanel.add(txtSendPort, cph);
		
		return serverInfoPanel;
	}
	
	/**
	 * Add-mode reaction to a protocol switch. With a valid form, it builds an account from the
	 * fields and asks fakeadd for a known provider definition. When needCustom() holds, hosts are
	 * guessed, such as "imap.example.org"; otherwise the provider's stored receive protocol fills
	 * the fields. With an invalid form it only toggles the SSL box, so the port resets to the new
	 * protocol's plain default, for example 143 after switching to IMAP.
	 */
	private void recvProtclChange(){
		if(validateUserInput()){
			// Validation must pass first, because getChannelAccount parses both port fields with
			// Integer.parseInt.
			ChannelAccount channelAccount = getChannelAccount();
			channelAccount = accountProcer.fakeadd(channelAccount);
			if(channelAccount.needCustom()){
				String emailAddress = StringUtils.trimToEmpty(txtAccountName.getText().trim());
				if(emailAddress.contains("@")){
					String siteInfo = StringUtils.substringAfter(emailAddress, "@");
					boolean isPop = cboPollType.getSelectedItem().toString().equals("POP3");
					if(isPop){
						txtRecvServer.setText("pop." + siteInfo);
					}else{
						txtRecvServer.setText("imap." + siteInfo);
					}
					chkReceSSL.setSelected(true);
					chkReceSSL.setSelected(false);
				}
			}
			else{
				String type = channelAccount.getPolicyByKey("Mail_Received_Type");
				if(type!=null && type.equals("IMAP"))
				{
					fillDataToReceProtocol(channelAccount,"IMAP");
				}
				else{
					fillDataToReceProtocol(channelAccount,"POP3");
				}
			}
			// When the looked-up definition name contains one of two provider markers, a localized
			// tip replaces the label text and is shown without the error icon.
			if(channelAccount.getChnldef()!=null&&channelAccount.getChnldef().getName()!=null){
				if(channelAccount.getChnldef().getName().contains("email_163")){
					errorMsgLabel.setText(adapterUtil.getLocalString("Channel_Init_Tips_163"));
					errorMsgLabel.setIcon(null);
					errorMsgLabel.setVisible(true);
				}
				else if(channelAccount.getChnldef().getName().contains("email_qq")){
					errorMsgLabel.setText(adapterUtil.getLocalString("Channel_Init_Tips_QQ"));
					errorMsgLabel.setIcon(null);
					errorMsgLabel.setVisible(true);
				}
			}
		}
		else{
			chkReceSSL.setSelected(true);
			chkReceSSL.setSelected(false);
		}
	}
	
	/**
	 * Holds the advanced-settings and help buttons, both routed to actionPerformed by their action
	 * commands.
	 */
	private JPanel createAdvancePanel() {
		String laf = String.format("insets %d %d %d %d", 0, space*4, space*2, space*4);
		advancePanel =  new JPanel(new MigLayout(laf, "[116!,left][][]", "[]"));
		advancePanel.setOpaque(false);
		
		// The empty label fills the 116-pixel label column, so the buttons line up with the input
		// fields of the other panels.
		advancePanel.add(createLabel("", this.descriptionFont));
		btnAdvancedSettings = new OButtonEx();
		btnAdvancedSettings.setText(adapterUtil.getLocalString(
				"Channel_Init_AdvancedSetting"));
		btnAdvancedSettings.setPreferredSize(btnAdvancedSettings.getDefaultSize());
		btnAdvancedSettings.setActionCommand("advancedSettings");
		btnAdvancedSettings.addActionListener(this);
		advancePanel.add(btnAdvancedSettings);
		
		btnViewHelp = new OButtonEx();
		btnViewHelp.setText(adapterUtil.getLocalString("Channel_Init_ViewHelp"));
		btnViewHelp.setPreferredSize(btnViewHelp.getDefaultSize());
		btnViewHelp.setActionCommand("viewHelp");
		btnViewHelp.addActionListener(this);
		advancePanel.add(btnViewHelp);
		
		return advancePanel;
	}
	
	/**
	 * Places "text1 [combo] text2" by hand with a null layout. x starts at 4 spaces, each label is
	 * as wide as its text plus one space, and the combo is 28 spaces wide. With space = 5 and a
	 * first text 60 wide, the label spans 20–85, the combo 85–225, and the second label starts at
	 * 225.
	 */
	private JPanel createPollHisPane() {
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setOpaque(false);
		
		cboPollHisMonth = new OComboBox(pollHisMonths);
		cboPollHisMonth.setSelectedIndex(0);
		
		JLabel lblPollHisMonth1 = createLabel(adapterUtil.getLocalString("Channel_Init_Poll_Text_1"), descriptionFont);
		JLabel lblPollHisMonth2 = createLabel(adapterUtil.getLocalString("Channel_Init_Poll_Text_2"), descriptionFont);
		lblPollHisMonth2.setHorizontalAlignment(JLabel.RIGHT);
		
		int offsety = 2 * space;
		int offsetx = 4 * space;
		int lwidth = adapterUtil.getStringW(descriptionFont, lblPollHisMonth1.getText()) + space;
		lblPollHisMonth1.setBounds(offsetx, offsety, lwidth, componentHeight);
		offsetx += lwidth;
		lwidth = 28 * space;
		cboPollHisMonth.setBounds(offsetx, offsety, lwidth, componentHeight);
		offsetx += lwidth;
		lwidth = adapterUtil.getStringW(descriptionFont, lblPollHisMonth2.getText()) + space;
		lblPollHisMonth2.setBounds(offsetx, offsety, lwidth, componentHeight);
		
		panel.add(cboPollHisMonth);
		panel.add(lblPollHisMonth1);
		panel.add(lblPollHisMonth2);
		
		// The preferred height is componentHeight plus the top offset, so the row is not clipped;
		// the enclosing fill column sets the width it actually gets.
		panel.setPreferredSize(new Dimension(getWidth(), componentHeight + offsety));
		
		return panel;
	}
	
	/**
	 * Puts the error label on the left and confirm and cancel on the right. Add mode uses top and
	 * bottom insets of 2 spaces instead of 4. The same label also carries progress text and
	 * provider tips.
	 */
	private JPanel createButtonPanel() {
		String laf = String.format("fillx, insets %d n %d %d", space*4, space*4, space*4);
		if (isAdd)
		{
			laf = String.format("fillx, insets %d n %d %d", space*2, space*2, space*4);
		}
		JPanel panel =  new JPanel(new MigLayout(laf));
		panel.setOpaque(false);
		
		errorMsgLabel = new JLabel();
		errorMsgLabel.setIcon(new ImageIcon(adapterUtil.getLocalImage("channel/init/alert_error.png")));
		errorMsgLabel.setFont(descriptionFont);
		errorMsgLabel.setForeground(Color.RED);
		errorMsgLabel.setVisible(false);
		panel.add(errorMsgLabel, String.format("gapleft %d, left", space*2));
		
		JPanel innerButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
		innerButtonPanel.setOpaque(false);
		
		confirmButton = new OButtonEx();
		confirmButton.setText(isAdd ? 
				adapterUtil.getLocalString("Channel_Setting_Add") : 
				adapterUtil.getGlobalString("Global_Button_Ok"));
		confirmButton.setPreferredSize(confirmButton.getDefaultSize());
		confirmButton.setActionCommand("confirm");
		confirmButton.addActionListener(this);
		innerButtonPanel.add(confirmButton);
		
		cancelButton = new OButtonEx();
		cancelButton.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		cancelButton.setPreferredSize(cancelButton.getDefaultSize());
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		innerButtonPanel.add(cancelButton);
		
		panel.add(innerButtonPanel, "right");

		return panel;
	}
	
	private JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		return label;
	}
	
	/**
	 * A separator drawn at y = 0 from space to width − space − 1 in the global BLACK_PER color.
	 */
	private JComponent createLine() {
		return new JComponent() {
			private static final long serialVersionUID = 1297045166818250624L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
				g.drawLine(space, 0, getWidth() - space - 1, 0);
			}
		};
	}

	/**
	 * 验证错误提示
	 * @param cardinality
	 * @param errorMsg
	 */
	public void invalidate(Cardinality cardinality, String errorMsg) {
		// Validation callback for every registered rule. A non-blank message is shown; for the
		// address field, a fixed localized format message is used instead and the label is tagged
		// "accountNameErr". On a pass, the address field clears its own tagged message, and any
		// pass clears the label while it carries no tag. So an address error stays visible until
		// the address itself is valid, while an untagged message can be cleared by any field's
		// pass.
		Object instance = cardinality.getInstance();
		if (StringUtils.isNotBlank(errorMsg))
		{
			if (txtAccountName == instance) 
			{
				errorMsgLabel.setName("accountNameErr");
				errorMsgLabel.setText(adapterUtil.getLocalString("Channel_Init_Acc_Format_Error"));
			} else
			{
				errorMsgLabel.setText(errorMsg);
			}
			errorMsgLabel.setIcon(new ImageIcon(adapterUtil.getLocalImage(
					"channel/init/alert_error.png")));
			errorMsgLabel.setVisible(true);
		} else {
			if(txtAccountName == instance && errorMsgLabel.getName() != null &&
					errorMsgLabel.getName().equals("accountNameErr"))
			{
				errorMsgLabel.setText(null);
				errorMsgLabel.setIcon(null);
				errorMsgLabel.setName(null);
				errorMsgLabel.setVisible(false);
			} 
			if (errorMsgLabel.getName() == null)
			{
				errorMsgLabel.setText(null);
				errorMsgLabel.setIcon(null);
				errorMsgLabel.setVisible(false);
			}
		}
	}
 
	/**
	 * Clears text and icon when the address field's clear action is used, but leaves the label's
	 * visibility and its "accountNameErr" tag as they are.
	 */
	public void inputCleared(InputClearEvent event) {
		errorMsgLabel.setText(null);
		errorMsgLabel.setIcon(null);
	}

	/**
	 * Required by FocusListener; only losing focus does any work.
	 */
	@Override
	public void focusGained(FocusEvent event) 
	{
	
	}

	/**
	 * 根据邮箱后缀填充默认值
	 */
	@Override
	public void focusLost(FocusEvent event) 
	{
		// Works only when every rule passes. Unlike recvProtclChange, it also fills the SMTP side,
		// and for a known provider it switches the combo to the provider's receive type.
		if(validateUserInput()) {
			// Overwrites any user name already typed, unlike the user-name field's own focus
			// handler, which fills only an empty field.
			txtUserName.setText(ChannelMessage.extractPrefix(
					txtAccountName.getText().trim()));
			ChannelAccount channelAccount = getChannelAccount();
			channelAccount = accountProcer.fakeadd(channelAccount);
			if(channelAccount.needCustom()){
				String emailAddress = StringUtils.trimToEmpty(txtAccountName.getText().trim());
				if(emailAddress.contains("@")){
					String siteInfo = StringUtils.substringAfter(emailAddress, "@");
					txtSendServer.setText("smtp." + siteInfo);
					boolean isPop = cboPollType.getSelectedItem().toString().equals("POP3");
					if(isPop){
						txtRecvServer.setText("pop." + siteInfo);
					}else{
						txtRecvServer.setText("imap." + siteInfo);
					}
					chkReceSSL.setSelected(true);
					chkReceSSL.setSelected(false);
					chkSendSSL.setSelected(true);
					chkSendSSL.setSelected(false);
				}
			}
			else{
				String type = channelAccount.getPolicyByKey("Mail_Received_Type");
				if(type!=null && type.equals("IMAP"))
				{
					fillDataToReceProtocol(channelAccount,"IMAP");
					// Setting the combo fires its listener, which fills the receive fields again
					// for that type.
					cboPollType.setSelectedItem("IMAP");
				}
				else{
					fillDataToReceProtocol(channelAccount,"POP3");
					cboPollType.setSelectedItem("POP3");
				}
				fillDataToSendProtocol(channelAccount);
			}
			if(channelAccount.getChnldef()!=null&&channelAccount.getChnldef().getName()!=null){
				if(channelAccount.getChnldef().getName().contains("email_163")){
					errorMsgLabel.setText(adapterUtil.getLocalString("Channel_Init_Tips_163"));
					errorMsgLabel.setIcon(null);
					errorMsgLabel.setVisible(true);
				}
				else if(channelAccount.getChnldef().getName().contains("email_qq")){
					errorMsgLabel.setText(adapterUtil.getLocalString("Channel_Init_Tips_QQ"));
					errorMsgLabel.setIcon(null);
					errorMsgLabel.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Shows or hides the server details and both extra buttons together.
	 */
	private void setPaneVisible(boolean visible) {
		serverInfoPanel.setVisible(visible);
		btnAdvancedSettings.setVisible(visible);
		btnViewHelp.setVisible(visible);
		
		repaint();
	}
	
	/**
	 * Shown over the panel during the edit-mode server check and hidden first thing in done().
	 */
	private OWaitingGlassPane waittingPane;

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action commands set in the create methods.
		if("confirm".equals(e.getActionCommand()))
		{
			confirm();
		} else if("cancel".equals(e.getActionCommand()))
		{
			cancel();
		} else if("advancedSettings".equals(e.getActionCommand()))
		{
			// Opening advanced settings enables confirm, since those settings change what
			// getChannelAccount saves.
			if (!confirmButton.isEnabled()) {
				confirmButton.setEnabled(true);
			}
			AdvancedSettingsPane.showDialog(this);
		} else if("viewHelp".equals(e.getActionCommand()))
		{
			ViewHelpPane.showDialog(this);
		}
	}
	
	/**
	 * Add mode checks, in order, the validation rules, a non-blank password and all four server
	 * fields. It then builds the account, rejects it if it already exists, checks the servers on a
	 * worker thread, and stores it on success. Each check that fails shows its message and stops
	 * there.
	 */
	private void confirm() {
		if(isAdd)
		{
			if (!validateUserInput())
				return;
			
			// String.valueOf of the char array returns a new string, so in practice only the blank
			// test decides.
			String psw = String.valueOf(txtLoginPsw.getPassword());
			if(psw==null||psw.trim().isEmpty()){
				showErrorMsg(ErrorType.PASSNULLERROR);
				return;
			}
			if(txtRecvServer.getText()==null||txtRecvServer.getText().trim().isEmpty()
					||txtRecvPort.getText()==null||txtRecvPort.getText().trim().isEmpty()
					||txtSendServer.getText()==null||txtSendServer.getText().trim().isEmpty()
					||txtSendPort.getText()==null||txtSendPort.getText().trim().isEmpty()){
				showErrorMsg(ErrorType.SERVERINFOERROE);
				return;
			}
			ChannelAccount temp = getChannelAccount();
			final ChannelAccount account = temp;
			// The signature policy is a dashed line, a newline, then the account's address.
			StringBuilder signatureSb=new StringBuilder(1024);
			signatureSb.append("--------------------------------------------------------------------");
			signatureSb.append("\n");
			signatureSb.append(temp.getAccountname());
			temp.setPolicyByKey("New-Mail-Signature", signatureSb.toString());
			temp.setPolicyByKey("Receive-Auto-Receipt-Content", adapterUtil.getLocalString("Channel_Receive_Auto_Receipt_Content"));
			// Two separate duplicate checks with different messages: first the account processor,
			// then a ChannelProcessor search by user name and address.
			if (accountProcer.exists(account)) {
				showErrorMsg(ErrorType.ACCOUNTEXIST);
				return;
			}
			InfoSnippet snip = ChannelProcessor.searchAccountExists(account.getUsername(), account.getAccountname());
			if(snip != null)
			{
				showErrorMsg(ErrorType.ACCOUNTISEXIST);
				return;
			}
			// Controls are disabled and a progress message with an animated icon is shown while
			// the worker runs; done() re-enables them.
			setComsEnable(false);
			errorMsgLabel.setText(adapterUtil.getLocalString("Channel_Init_CheckAcc"));
			errorMsgLabel.setVisible(true);
			String imgPath = getImageURL("channel/init/checking.gif");
			ImageIcon icon = null;
			try {
				icon = new ImageIcon(new URL(imgPath));
			} catch (Exception ex) {
				// 忽略，不显示图标
			}
			errorMsgLabel.setIcon(icon);
			
			// doInBackground runs off the event thread; done() runs on it, so its Swing updates
			// are allowed.
			new SwingWorker<Object, String>() {  
			    @Override
			    protected Object doInBackground() throws Exception {
			        return accountProcer.validate(account);
			    }
			    @SuppressWarnings("unchecked")
				@Override
			    protected void done() {
			    	try {
						// If the add frame is unset or no longer visible, the result is dropped
						// and the controls stay disabled.
						if (addFrame == null || !addFrame.isVisible())
							return;
						setComsEnable(true);
	 					errorMsgLabel.setText(null);
			    		errorMsgLabel.setIcon(null);
			    		errorMsgLabel.setVisible(false);
				    	Map<String, String> validateResult = (Map<String, String>)get();
				        // A returncode of "0" marks a failed check, and returnmsg is matched by
				        // substring in this order. A message naming both UnknownHostException and
				        // IOException reports the network error, and SocketTimeoutException is
				        // tested alongside the generic IOException text. Any other returncode
				        // means success, and the account is stored.
				        if(validateResult.get("returncode").equals("0"))
				        {
				        	String retmsg = validateResult.get("returnmsg");
				        	if(retmsg.contains("UnknownHostException"))
				        	{
				        		showErrorMsg(ErrorType.NETWORKERROE);
				        		return;
				        	} else if(retmsg.contains("SocketTimeoutException") || retmsg.contains("IOException")) {
				        		showErrorMsg(ErrorType.SERVERINFOERROE);
				        		return;
				        	} else if(retmsg.contains("AuthenticationFailedException"))
				        	{
				        		showErrorMsg(ErrorType.PASSERROR);
				        		return;
				        	} 
				        	else if(retmsg.contains("mail.163.com"))
				        	{
				        		showErrorMsg(ErrorType.IMAP_163);
				        		return;
				        	} else {
				        		showErrorMsg(ErrorType.CANNOTVALIDATE);
				        		return;
				        	}
				        }else {
				        	if (accountProcer.store(account))
				            {
				            	confirmAction.oper();
				            }
				            else
				            {
				            	showErrorMsg(ErrorType.UNKNOWN);
				            }
				        }
					} catch (Exception ex) {
						// Any exception from get(), from a missing result key or from the store
						// call is logged and reported as UNKNOWN.
						OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
						showErrorMsg(ErrorType.UNKNOWN);
					}
			    }
			}.execute(); 
		}
		else
		{
			if (!validateUserInput())
				return;
			// Edit mode works on the result of fakeadd for the loaded account. It remembers the
			// user name, password, definition and receive type, so they can be put back when a
			// later step fails.
			ChannelAccount account = this.chnlAccount;
			account = accountProcer.fakeadd(account);
			final ChannelAccount testAccount = account;
			final String oldUserName = testAccount.getUsername();
			final String oldUserPass = testAccount.getPassword();
			final ChannelDef oldChnkDef  = testAccount.getChnldef();
			final String oldRecvProtclType = testAccount.getPolicyByKey("Mail_Received_Type");
			String userName = txtUserName.getText();
			// A blank user name stops the save without any message.
			if (userName == null || userName.trim().isEmpty())
				return;
			// A changed user name must not belong to another account. It is written onto the
			// account before the remaining checks, which is why each later early return restores
			// oldUserName.
			if(!userName.equals(testAccount.getUsername())){
				InfoSnippet snip = ChannelProcessor.validateAccountExists(userName);
				if(snip != null)
				{
					showErrorMsg(ErrorType.ACCOUNTISEXIST);
					return;
				}
				else
				{
					testAccount.setUsername(userName);
				}
			}
			String psw = String.valueOf(txtLoginPsw.getPassword());
			if(psw==null||psw.trim().isEmpty()){
				testAccount.setUsername(oldUserName);
				showErrorMsg(ErrorType.PASSNULLERROR);
				return;
			}
			if(txtRecvServer.getText()==null||txtRecvServer.getText().trim().isEmpty()
					||txtRecvPort.getText()==null||txtRecvPort.getText().trim().isEmpty()
					||txtSendServer.getText()==null||txtSendServer.getText().trim().isEmpty()
					||txtSendPort.getText()==null||txtSendPort.getText().trim().isEmpty()){
				testAccount.setUsername(oldUserName);
				showErrorMsg(ErrorType.SERVERINFOERROE);
				return;
			}
			// When password, receive type and every server, port and SSL setting equal the stored
			// values, the update is saved without contacting the servers.
			if(!isNeedNetWorkCheck(testAccount))
			{
				if (accountProcer.updateChannelAccount(testAccount, "EDITACC"))
				{
					confirmAction.oper();
				}
				else
				{
					showErrorMsg(ErrorType.UNKNOWN);
				}
			}
			else
			{
				// Only this path writes the new password, receive type and rebuilt definition onto
				// the account before the check.
				testAccount.setPassword(psw);
				
				boolean isPop = cboPollType.getSelectedItem().toString().equals("POP3");
				String reveProType = isPop ? "POP3" : "IMAP";
				testAccount.setPolicyByKey("Mail_Received_Type", reveProType);
				
				// collChnlDefData rebuilds the definition from the form; setChnldefref keeps the
				// reference name in step with it.
				ChannelDef validateDef = collChnlDefData(testAccount);
				testAccount.setChnldef(validateDef);
				testAccount.setChnldefref(validateDef.getName());
				
				// Only the editable controls are disabled here, cancel included, so the dialog
				// cannot be left while the check runs.
				setEditComsEnable(false);
				errorMsgLabel.setText(adapterUtil.getLocalString("Channel_Init_CheckAcc"));
				errorMsgLabel.setVisible(true);
				String imgPath = getImageURL("channel/init/checking.gif");
				ImageIcon icon = null;
				try {
					icon = new ImageIcon(new URL(imgPath));
				} catch (Exception ex) {
					// 忽略，不显示图标
				}
				errorMsgLabel.setIcon(icon);
				
				waittingPane = new OWaitingGlassPane(MailAccountPanel.this);
				waittingPane.setText(adapterUtil.getLocalString("Channel_Init_CheckAcc"));
				waittingPane.setVisible(true);
				new SwingWorker<Object, String>() {  
				    @Override
				    protected Object doInBackground() throws Exception {
				        return accountProcer.validate(testAccount);
				    }
				    @SuppressWarnings("unchecked")
					@Override
				    protected void done() {
				    	try {
				    		waittingPane.setVisible(false);
							// After the waiting pane is hidden, a result is dropped if the panel
							// is no longer visible.
							if (MailAccountPanel.this == null || !MailAccountPanel.this.isVisible())
								return;
							setEditComsEnable(true);
		 					errorMsgLabel.setText(null);
				    		errorMsgLabel.setIcon(null);
				    		errorMsgLabel.setVisible(false);
					    	Map<String, String> validateResult = (Map<String, String>)get();
					        // Failures are classified as in add mode. Unlike add mode, every
					        // failure then falls through to restore the remembered values on the
					        // account.
					        if(validateResult.get("returncode").equals("0"))
					        {
					        	String retmsg = validateResult.get("returnmsg");
					        	if(retmsg.contains("UnknownHostException"))
					        	{
					        		showErrorMsg(ErrorType.NETWORKERROE);
					        	} else if(retmsg.contains("SocketTimeoutException") || retmsg.contains("IOException")) {
					        		showErrorMsg(ErrorType.SERVERINFOERROE);
					        	} else if(retmsg.contains("AuthenticationFailedException"))
					        	{
					        		showErrorMsg(ErrorType.PASSERROR);
					        	} 
					        	else if(retmsg.contains("mail.163.com"))
					        	{
					        		showErrorMsg(ErrorType.IMAP_163);
					        	} else {
					        		showErrorMsg(ErrorType.CANNOTVALIDATE);
					        	}
					        	// 验证失败，恢复原有账户信息
					        	testAccount.setUsername(oldUserName);
					        	testAccount.setPassword(oldUserPass);
					        	testAccount.setPolicyByKey("Mail_Received_Type", oldRecvProtclType);
								testAccount.setChnldef(oldChnkDef);
								testAccount.setChnldefref(oldChnkDef.getName());
								return;
					        }
					        if (accountProcer.updateChannelAccount(testAccount, "EDITACC"))
							{
								confirmAction.oper();
							}
							else
							{
								showErrorMsg(ErrorType.UNKNOWN);
							}
						} catch (Exception ex) {
							// An exception also restores the remembered values, so the account
							// object keeps its previous settings.
							OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
							showErrorMsg(ErrorType.UNKNOWN);
							testAccount.setUsername(oldUserName);
							testAccount.setPassword(oldUserPass);
							testAccount.setPolicyByKey("Mail_Received_Type", oldRecvProtclType);
							testAccount.setChnldef(oldChnkDef);
							testAccount.setChnldefref(oldChnkDef.getName());
						}
				    }
				}.execute(); 
					}
		}
	}
	
	/**
	 * Builds a new definition for the check and update. Name, vendor and domain come from the
	 * stored definition, type EMAIL and status "running" are fixed, and the protocols reflect the
	 * form. Stored protocols are cloned before they are changed, so the old definition kept for
	 * rollback stays untouched. A receive type with no stored protocol gets a fresh "incoming"
	 * protocol of that name.
	 */
	private ChannelDef collChnlDefData(ChannelAccount acc){
		ChannelDef oriDef = acc.getChnldef();
		ChannelDef validateDef = new ChannelDef();
		validateDef.setName(oriDef.getName());
		validateDef.setVendor(oriDef.getVendor());
		validateDef.setType(ChannelType.EMAIL);
		validateDef.setStatus("running");
		validateDef.setDomain(oriDef.getDomain());
		
		ChannelProtocol storedRecvProtocol = getChnlAccProtocol(acc,cboPollType.getSelectedItem().toString());
		ChannelProtocol receivedProtocol;
		if(storedRecvProtocol != null) {
			receivedProtocol = storedRecvProtocol.clone();
		} else {
			receivedProtocol = new ChannelProtocol();
			receivedProtocol.setName(cboPollType.getSelectedItem().toString());
			receivedProtocol.setType("incoming");
		}
		receivedProtocol.setServer(txtRecvServer.getText().trim());
		// Port text is trimmed before parsing; validation has already required digits.
		receivedProtocol.setPort(Integer.parseInt(txtRecvPort.getText().trim()));
		if(chkReceSSL.isSelected()) {
			receivedProtocol.setAuth("ssl");
		} else {
			receivedProtocol.setAuth("none");
		}
		
		// SMTP is always cloned from the stored definition, so the account is expected to hold an
		// SMTP protocol.
		ChannelProtocol smtpProtocol = getChnlAccProtocol(acc,"SMTP").clone();
		smtpProtocol.setServer(txtSendServer.getText().trim());
		smtpProtocol.setPort(Integer.parseInt(txtSendPort.getText().trim()));
		if(chkSendSSL.isSelected()) {
			smtpProtocol.setAuth("ssl");
		} else {
			smtpProtocol.setAuth("none");
		}
		
		List<ChannelProtocol> protocols = new ArrayList<ChannelProtocol>();
		protocols.add(receivedProtocol);
		protocols.add(smtpProtocol);
		
		validateDef.setProtocols(protocols);
		
		return validateDef;
	}
	
	/**
	 * Returns true at the first difference between form and stored account. It checks, in order,
	 * the password, the receive type, presence of the receive protocol, its server, port and SSL,
	 * then the same for SMTP. A missing receive type counts as POP3, and a missing stored protocol
	 * counts as a change. Texts are trimmed before comparing, so a stored port 110 against a field
	 * of " 110 " is no change.
	 */
	private boolean isNeedNetWorkCheck(ChannelAccount account)
	{
		boolean ret = false;
		String psw = String.valueOf(txtLoginPsw.getPassword());
		if(!psw.trim().equals(account.getPassword().trim()))
		{
			ret = true;
			return ret;
		}
		String recvProtclType = account.getPolicyByKey("Mail_Received_Type");
		if(recvProtclType==null)
			recvProtclType = "POP3";
		if(!cboPollType.getSelectedItem().toString().equals(recvProtclType))
		{
			ret = true;
			return ret;
		}
		ChannelProtocol protocol = getChnlAccProtocol(account,recvProtclType);
		if(protocol == null)
		{
			ret = true;
			return ret;
		}
		if(!txtRecvServer.getText().trim().equals(protocol.getServer().trim()))
		{
			ret = true;
			return ret;
		}
		if(!txtRecvPort.getText().trim().equals(protocol.getPort().toString().trim()))
		{
			ret = true;
			return ret;
		}
		String auth = protocol.getAuth();
		boolean old_chkRecvSSL = false;
		// These SSL rules match the fill methods (receive SSL is on unless auth is blank or
		// "none"; send SSL only for "ssl"), so a loaded account that was not edited compares
		// equal.
		if(auth == null || auth.trim().isEmpty() || auth.equalsIgnoreCase("none")) {
			old_chkRecvSSL = false;
		} else {
			old_chkRecvSSL = true;
		}
		if(chkReceSSL.isSelected() != old_chkRecvSSL)
		{
			ret = true;
			return ret;
		}
		
		protocol = getChnlAccProtocol(account,"SMTP");
		if(protocol == null)
		{
			ret = true;
			return ret;
		}
		if(!txtSendServer.getText().trim().equals(protocol.getServer().trim()))
		{
			ret = true;
			return ret;
		}
		if(!txtSendPort.getText().trim().equals(protocol.getPort().toString().trim()))
		{
			ret = true;
			return ret;
		}
		String sendAuth = protocol.getAuth();
		boolean old_chkSendSSL = false;
		if(sendAuth == null || sendAuth.trim().isEmpty() || !sendAuth.equalsIgnoreCase("ssl")) {
			old_chkSendSSL = false;
		} else {
			old_chkSendSSL = true;
		}
		if(chkSendSSL.isSelected() != old_chkSendSSL)
		{
			ret = true;
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * Turns an image id into a classpath URL string. The leading '/' is removed because
	 * ClassLoader.getResource takes names without it. If the resource is missing, getResource
	 * returns null, the resulting exception is caught and "" is returned; the caller's URL
	 * construction then fails in its own catch and leaves the icon null. A null or empty id
	 * returns null.
	 */
	private String getImageURL(String id) {
		if(id!=null && !id.isEmpty()) {
			id = adapterUtil.getLocalImagePath(id);
			if(id.startsWith("/")) {
				id = id.substring(1);
			}
			
			String imgURLStr = "";
			try {
				URL imgURL = getClass().getClassLoader().getResource(id);
				imgURLStr = imgURL.toString();
			} catch (Exception ex) {
				// 忽略，返回空字符串
			}
			return imgURLStr;
		}
		
		return null;
	}
	
	/**
	 * 设置所有组件使能
	 */
	private void setComsEnable(boolean enabled) {
		txtAccountName.setEnabled(enabled);
		txtUserName.setEnabled(enabled);
		txtLoginPsw.setEnabled(enabled);
		txtRecvServer.setEnabled(enabled);
		txtRecvPort.setEnabled(enabled);
		txtSendServer.setEnabled(enabled);
		txtSendPort.setEnabled(enabled);
		confirmButton.setEnabled(enabled);
		// The history combo exists only in add mode.
		if(cboPollHisMonth!=null) {
			cboPollHisMonth.setEnabled(enabled);
		}
		chkReceSSL.setEnabled(enabled);
		chkSendSSL.setEnabled(enabled);
		btnAdvancedSettings.setEnabled(enabled);
		btnViewHelp.setEnabled(enabled);
		cboPollType.setEnabled(enabled);
	}
	
	/**
	 * 设置编辑状态下可修改组件的使能
	 */
	private void setEditComsEnable(boolean enabled) {
		txtUserName.setEnabled(enabled);
		txtLoginPsw.setEnabled(enabled);
		confirmButton.setEnabled(enabled);
		// Unlike setComsEnable, this also covers cancel and leaves the address, server, port and
		// SSL controls alone.
		cancelButton.setEnabled(enabled);
		btnAdvancedSettings.setEnabled(enabled);
		btnViewHelp.setEnabled(enabled);
	}
	
	private boolean validateUserInput() {
		// Runs every registered rule; each failing rule reports through invalidate. The form
		// counts as valid only when the builder's failure count is zero.
		validationBuilder.validate();
		return validationBuilder.getInvlidateNum() == 0;
	}
	
	private ChannelAccount getChannelAccount() {
		// Builds a fresh account from the form each call; it is not chnlAccount. The ports are
		// parsed with Integer.parseInt, so callers validate first.
		ChannelAccount account = new ChannelAccount();
		account.setAccountname(this.txtAccountName.getText().trim());
		account.setPassword(String.valueOf(this.txtLoginPsw.getPassword()));
		account.setUsername(txtUserName.getText());
		account.setChannelType(ChannelType.EMAIL);
		if(isAdd && cboPollHisMonth != null)
		{
			account.setAccPollHisMonth(((PollHisMonth)cboPollHisMonth.getSelectedItem()).value);
		}
		String emailAddress = txtAccountName.getText().trim();
		int atPosition = emailAddress.indexOf('@');
		int dotPosition = emailAddress.indexOf('.', atPosition);
		String channelVendor = emailAddress.substring(atPosition + 1, dotPosition == -1 ? emailAddress.length() : dotPosition);
		
		ChannelDef channelDef = new ChannelDef();
		String domain = emailAddress.substring(emailAddress.indexOf("@") + 1);
		channelDef.setName("email_" + domain);
		channelDef.setVendor(ChannelUtil.getEmailVendor(channelVendor));
		channelDef.setType(ChannelType.EMAIL);
		channelDef.setStatus("running");
		channelDef.setDomain(domain);
		
		ChannelProtocol receivedProtocol = new ChannelProtocol();
		boolean isPop = cboPollType.getSelectedItem().toString().equals("POP3");
		String reveProName = isPop ? "POP3" : "IMAP";
		// The receive-type policy mirrors the combo, so isNeedNetWorkCheck and setChannelAccount
		// read the same choice later.
		account.setPolicyByKey("Mail_Received_Type",reveProName);
		receivedProtocol.setName(reveProName);
		receivedProtocol.setServer(txtRecvServer.getText());
		receivedProtocol.setType("incoming");
		receivedProtocol.setPort(Integer.parseInt(txtRecvPort.getText()));
		if(chkReceSSL.isSelected()) {
			receivedProtocol.setAuth("ssl");
		} else {
			receivedProtocol.setAuth("none");
		}
		
		ChannelProtocol smtpProtocol = new ChannelProtocol();
		smtpProtocol.setName("SMTP");
		smtpProtocol.setServer(txtSendServer.getText());
		smtpProtocol.setType("outgoing");
		smtpProtocol.setPort(Integer.parseInt(txtSendPort.getText()));
		// SMTP authentication is always requested for new accounts, whatever the SSL state.
		smtpProtocol.setSmtpauth(true);
		if(chkSendSSL.isSelected()) {
			smtpProtocol.setAuth("ssl");
		} else {
			smtpProtocol.setAuth("none");
		}
		
		List<ChannelProtocol> protocols = new ArrayList<ChannelProtocol>();
		protocols.add(receivedProtocol);
		protocols.add(smtpProtocol);
		
		channelDef.setProtocols(protocols);
		account.setChnldef(channelDef);
		
		// The four SMTP_AUTH policies are set only when advanced settings were entered; otherwise
		// the account carries none of them.
		if(!this.advancedData.isEmpty())
		{
			account.setPolicyByKey("SMTP_AUTH", this.advancedData.get("SMTP_AUTH"));
			account.setPolicyByKey("SMTP_AUTH_SAMEINFO_POP", this.advancedData.get("SMTP_AUTH_SAMEINFO_POP"));
			account.setPolicyByKey("SMTP_AUTH_ACCOUNTNAME", this.advancedData.get("SMTP_AUTH_ACCOUNTNAME"));
			account.setPolicyByKey("SMTP_AUTH_PASSWORD", this.advancedData.get("SMTP_AUTH_PASSWORD"));
		}
		
		return account;
	}
	
	private void cancel() {
		// Clears the label text and icon, then hands control to the cancel callback; nothing is
		// saved.
		errorMsgLabel.setText(null);
		errorMsgLabel.setIcon(null);
		cancelAction.oper();
	}

	private boolean validate(JTextField textField) {
		// Looks up the rule registered for this field under the same (field, "getText") pair; a
		// field with no rule counts as valid. Only that rule runs, and the result is read from the
		// builder's failure count afterwards.
		String key = validationBuilder.getKey(textField, "getText");
		if(key == null) return true;
		validationBuilder.validate(key);
		return validationBuilder.getInvlidateNum() == 0;
	}
	
	/**
	 * Shows the localized message for the type with the error icon, replacing any progress or tip
	 * text in the label. The default branch throws only for a constant that has no case here.
	 */
	private void showErrorMsg(ErrorType type) {
		String errorMsg = null;
		switch (type) {
		case ACCOUNTEXIST:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_ACCOUNTEXIST");
			break;
		case ACCOUNTISEXIST:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_ACCOUNTISEXIST");
			break;
		case CANNOTVALIDATE:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_CANNOTVALIDATE");
			break;
		case PASSNULLERROR:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_PASSNULLERROR");
			break;
		case PASSERROR:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_PASSERROR");
			break;
		case NETWORKERROE:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_NETWORKERROE");
			break;
		case SERVERINFOERROE:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_SERVERINFOERROE");
			break;
		case IMAP_163:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_IMAP_163");
			break;
		case UNKNOWN:
			errorMsg = adapterUtil.getLocalString("Channel_Init_Error_UNKNOWN");
			break;
		default:
			throw new IllegalStateException("Unknown error type.");
		}
		errorMsgLabel.setText(errorMsg);
		errorMsgLabel.setIcon(new ImageIcon(adapterUtil.getLocalImage(
				"channel/init/alert_error.png")));
		errorMsgLabel.setVisible(true);
	}
	
	/**
	 * Port rule: accepts digit-only text whose value has at most five digits after leading zeros
	 * are removed and is at most 65535. "0080" strips to "80" and passes as 80; "70000" fails the
	 * limit; "123456" fails the length test before parseInt, so long input never overflows it.
	 * "000" strips to an empty string and passes as port 0. isNumeric rejects signs, so negatives
	 * never get through.
	 */
	private static class PortMatcher implements Matcher<String> {

		/**
		 * Message from the last failed match, reset to null on a pass and returned by getErrorMsg.
		 */
		private String errorMsg;
		private final String portType;
		
		PortMatcher(String portType) {
			this.portType = portType;
		}
		
		@Override
		public boolean matches(String value) {
			if (StringUtils.isNotBlank(value) && StringUtils.isNumeric(value)
					&& StringUtils.stripStart(value, "0").length() <= 5
					&& Integer.parseInt(value) <= 65535)
			{
				int port = Integer.parseInt(value);
				this.errorMsg = null;
				return (port >= 0 && port <= 65535);
			} else
			{
				// The protocol label given to the constructor leads the message, followed by the
				// shared localized port error.
				this.errorMsg = portType + 
						UIAdapterUtil.getInstance().getLocalString("Channel_Setting_AddAcc_Port_Error");
				return false;
			}
		}

		public String getName() {
			return PortMatcher.class.getName();
		}

		public String getErrorMsg() {
			return errorMsg;
		}
	}

	/**
	 * Any document change after initEvent enables confirm; none of these listeners ever disable it
	 * again.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
		if(!confirmButton.isEnabled()){
			confirmButton.setEnabled(true);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		if(!confirmButton.isEnabled()){
			confirmButton.setEnabled(true);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		if(!confirmButton.isEnabled()){
			confirmButton.setEnabled(true);
		}
	}

	/**
	 * Item changes of the history and protocol combos enable confirm the same way.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		if(!confirmButton.isEnabled()){
			confirmButton.setEnabled(true);
		}
	}
	
	/**
	 * Combo item pairing a month value with its display label; toString supplies the label shown
	 * in the combo, and value is what getChannelAccount stores.
	 */
	private static class PollHisMonth implements Serializable{
		private static final long serialVersionUID = 7523781116785076285L;
		
		final String value;
		final String name;
		PollHisMonth(String value, String name)
		{
			this.value = value;
			this.name = name;
		}
		@Override
		public String toString() {
			return name;
		}
	}
}
