/*
 * Shows the first-run form for setting up an email account and checks and saves it. Validating the
 * address, from initEmail or from focus loss, builds a ChannelAccount with collectData and passes
 * it to caProcer.fakeadd. The result either supplies known server settings or leads to
 * pop./imap./smtp. host names built from the address's domain. Submitting repeats local checks,
 * rejects duplicates, asks caProcer.validate on a SwingWorker, and on success stores the account
 * and calls parent.initComplete(). The channelAccount field is shared state that collectData
 * rebuilds and fakeadd replaces, and most status and error text goes to the single label
 * lblAccountNameAddiInfo. Layout is absolute: setBounds triggers reLayout, which stacks three
 * sub-panels below the title band painted by paintComponent.
 */
package com.dordenia.app.channel.view.init;

import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.section.OChnlAddrAutoComp;
import com.dordenia.app.channel.view.setting.ChannelAccountProcer;
import com.dordenia.app.channel.view.setting.ChannelAccountProcerImpl;
import com.dordenia.app.channel.view.setting.ViewHelpPane;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;
import com.dordenia.sysplat.common.tool.validation.Reporter;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

/**
 * InitAccount Pane
 */
public class ChannelInitAccountPane extends JPanel implements ChannelAppConstant, ActionListener,FocusListener, Reporter,InputClearListener,DocumentListener{
    private JLabel lblAccountName;
    private OTextField txtAccountName;
    /**
     * Wraps txtAccountName. accountPane holds this wrapper rather than the text field itself, and
     * layoutAccountPane sizes the wrapper.
     */
    private OChnlAddrAutoComp autoCompTextField;
    /**
     * One status line shared by validation errors, provider tips, the checking indicator and
     * submit errors. Each writer overwrites the previous text and icon. It is added to this panel,
     * not to accountPane, so reLayout can place it on the button row.
     */
    private JLabel lblAccountNameAddiInfo;
    private JLabel lblLoginPsw;
    private OPasswordField txtLoginPsw;
    private JLabel lblUserName;
    private OTextField txtUserName;
    /**
     * pollTypeName switches between two localized captions when the protocol changes. Both layout
     * methods measure its text to size the left label column.
     */
    private JLabel lblServerInfo, pollTypeName;
    private OTextField txtRecvServer;
    private JLabel lblRecvPort;
    private OTextField txtRecvPort;
    private JLabel lblSendServer;
    private OTextField txtSendServer;
    private JLabel lblSendPort;
    private OTextField txtSendPort;
    /**
     * Toggling either box writes the matching default port into its port field. Several methods
     * toggle a box on and then off to force that reset.
     */
    private OCheckBox chkReceSSL,chkSendSSL;
    private JLabel lblRecvType;
    /**
     * Holds the plain strings "POP3" and "IMAP". Every reader compares the selected item's
     * toString() with these literals, so the items and the literals must stay in step.
     */
    private OComboBox cboPollType;
    private OButtonEx btnAdvancedSettings,btnViewHelp;
    private OButtonEx btnOK;
    private OButtonEx btnCancel;
    /**
     * All three sub-panels use a null layout. Children are placed only by the layout* methods that
     * reLayout calls.
     */
    private JPanel accountPane, servConfPane, pollHisPane;
    /**
     * Stays null until collectData runs, is replaced by the result of caProcer.fakeadd, and
     * clearPage sets it back to null.
     */
    private ChannelAccount channelAccount;
    private UIAdapterUtil adapterUtil;
    /**
     * space and compHeight are base sizes from UIAdapterUtil. All layout and painting arithmetic
     * is expressed in these two units.
     */
    private int space;
    private int compHeight;
    private Font descfont;
    private Font bdescfont;
    /**
     * Gives access to the controller's init frame and glass pane, and receives initComplete()
     * after a successful store.
     */
    private ChannelInitingPane parent;
    private ChannelAccountProcer caProcer;
    /**
     * Holds one rule, registered in initAccountPane: the address field's getText must be an email.
     * validateUserInput and validateEmail therefore check only the address.
     */
    private DefaultValidationBuilder validatorbuilder;
    // receive history
    private OComboBox cboPollHisMonth;
    private JLabel lblPollHisMonth1, lblPollHisMonth2;

    /**
     * Each constant maps in showErrorMsg to a localized message key ending in the constant's own
     * name.
     */
    enum ErrorType { ACCOUNTEXIST, ACCOUNTISEXIST, CANNOTVALIDATE, PASSNULLERROR, PASSERROR, NETWORKERROE, SERVERINFOERROE, IMAP_163, UNKNOWN }

    /**
     * Filled in loadRes with value/caption pairs. collectData stores only the value string, and
     * the caption is what the combo shows.
     */
    private final PollHisMonth[] pollHisMonths = new PollHisMonth[4];
    /**
     * Created empty here, and in this class only collectData reads it. getAdvancedData hands out
     * this same instance, so code given the pane, such as the advanced settings dialog, can fill
     * it.
     */
    private HashMap<String,String> advancedData;

    /**
     * The whole UI is built at once, and construction ends in initEmail. A new pane may therefore
     * already have validated an address and called fakeadd.
     */
    public ChannelInitAccountPane(ChannelInitingPane parent) {
        this.parent = parent;
        init();
    }

    /**
     * Order matters. loadRes must run first because the other builders use adapterUtil, the fonts
     * and pollHisMonths. The validator and caProcer must exist before initAccountPane registers
     * its rule and before initEmail reaches fakeadd.
     */
    private void init() {
        validatorbuilder = new DefaultValidationBuilder();
        caProcer = new ChannelAccountProcerImpl();
        advancedData = new HashMap<>();
        // With a null layout nothing moves until setBounds calls reLayout.
        setLayout(null);
        setOpaque(false);

        // load resource
        loadRes();

        // Account Pane
        initAccountPane();

        // Serv Config Pane
        initServConfPane();

        // Poll History Pane
        initPollHisPane();

        // Button
        btnOK = new OButtonEx(adapterUtil.getLocalString("Channel_Init_Create"),OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // actionPerformed dispatches on these command strings, so each one must match its branch
        // there exactly.
        btnOK.setActionCommand("confirm");
        btnOK.addActionListener(this);
        btnCancel = new OButtonEx(adapterUtil.getGlobalString("Global_Button_Cancel"),OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel.setActionCommand("cancel");
        btnCancel.addActionListener(this);
        add(btnOK);
        add(btnCancel);

        // initEmail runs last because doEmailCheck writes into the server fields, checkboxes and
        // combo built by initServConfPane.
        initEmail();
    }
    /**
     * Fills in the current user's mail address, if there is one, and checks it.
     */
    public void initEmail(){
        // A null or blank address leaves the form empty and skips validation. Otherwise the
        // address goes through the same doEmailCheck path as a focus loss.
        String account = UserManageService.getInstance().getCurrentUser().getMailAdd();
        if(account == null || account.trim().isEmpty())
            return;
        txtAccountName.setText(account);
        doEmailCheck();
    }
    private void loadRes() {
        adapterUtil = UIAdapterUtil.getInstance();
        // Loaded before any component is built, because the later builders and the layout methods
        // all use these sizes and fonts.
        space = adapterUtil.getGlobalBaseSize("SPACING");
        compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        descfont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
        bdescfont = descfont.deriveFont(Font.BOLD);
        // Index 0 is the default that initPollHisPane selects and that clearPage restores.
        pollHisMonths[0] = new PollHisMonth("1", adapterUtil.getLocalString("Channel_Init_PollTime_1"));
        pollHisMonths[1] = new PollHisMonth("3", adapterUtil.getLocalString("Channel_Init_PollTime_2"));
        pollHisMonths[2] = new PollHisMonth("6", adapterUtil.getLocalString("Channel_Init_PollTime_3"));
        pollHisMonths[3] = new PollHisMonth("0", adapterUtil.getLocalString("Channel_Init_PollTime_4"));
    }
    private void initAccountPane() {
        accountPane = new JPanel();
        accountPane.setLayout(null);
        accountPane.setOpaque(false);
        add(accountPane);
        lblAccountName = new JLabel(adapterUtil.getLocalString("Channel_Init_Acc"));
        lblAccountName.setHorizontalAlignment(SwingConstants.LEFT);
        lblAccountName.setFont(this.descfont);
        // email input
        txtAccountName = new OTextField();
        txtAccountName.setCaption(adapterUtil.getLocalString("Channel_Init_AccCaption"));
        // The rule is keyed by the field and the method name "getText". validateEmail looks it up
        // with the same pair, so both places must use the same name.
        validatorbuilder.that(Cardinality.cardi(txtAccountName, "getText"),IsEmail.isEmail(), this);
        txtAccountName.addFocusListener(this);
        txtAccountName.addInputClearListener(this);
        // The field is revalidated on key release and also through the document listener methods
        // below. Each edit therefore ends in validateEmail.
        txtAccountName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                validateEmail();
            }
        });
        // ADD document event when input value change
        txtAccountName.getDocument().addDocumentListener(this);
        // add auto complete text field
        autoCompTextField = new OChnlAddrAutoComp();
        // The wrapper must take the field before being added to accountPane, because the field
        // itself is never added there.
        autoCompTextField.setTextField(txtAccountName);

        lblAccountNameAddiInfo = new JLabel();
        lblAccountNameAddiInfo.setFont(this.descfont);
        lblAccountNameAddiInfo.setForeground(Color.RED);
        add(lblAccountNameAddiInfo);

        lblLoginPsw = new JLabel(adapterUtil.getLocalString("Channel_Init_Pass"));
        lblLoginPsw.setHorizontalAlignment(SwingConstants.LEFT);
        lblLoginPsw.setFont(this.descfont);
        txtLoginPsw = new OPasswordField();
        txtLoginPsw.setCaption(adapterUtil.getLocalString("Channel_Init_PassCaption"));

        lblUserName = new JLabel(adapterUtil.getLocalString("Channel_Init_UserName"));
        lblUserName.setHorizontalAlignment(SwingConstants.LEFT);
        lblUserName.setFont(this.descfont);
        txtUserName = new OTextField();
        txtUserName.setCaption(adapterUtil.getLocalString("Channel_Init_UserNameCaption"));
        // The user name is capped at 40 characters.
        txtUserName.setMaxInputLength(40);
        // On focus loss an empty or blank user name is filled with the address prefix from
        // ChannelMessage.extractPrefix. A name the user typed is kept here, although doEmailCheck
        // overwrites it.
        txtUserName.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                String text = txtUserName.getText();
                if (text == null || text.trim().isEmpty()) {
                    txtUserName.setText(ChannelMessage.extractPrefix(txtAccountName.getText().trim()));
                }
            }

        });

        accountPane.add(lblAccountName);
        accountPane.add(autoCompTextField);
        accountPane.add(lblUserName);
        accountPane.add(txtUserName);
        accountPane.add(lblLoginPsw);
        accountPane.add(txtLoginPsw);
    }
    private void initPollHisPane() {
        pollHisPane = new JPanel();
        pollHisPane.setLayout(null);
        pollHisPane.setOpaque(false);
        add(pollHisPane);
        // cboPollHisMonth
        cboPollHisMonth = new OComboBox(pollHisMonths);
        // Selects the first option, the same default that clearPage restores.
        cboPollHisMonth.setSelectedIndex(0);
        lblPollHisMonth1 = new JLabel(adapterUtil.getLocalString("Channel_Init_Poll_Text_1"));
        lblPollHisMonth1.setFont(descfont);
        lblPollHisMonth2 = new JLabel(adapterUtil.getLocalString("Channel_Init_Poll_Text_2"));
        lblPollHisMonth2.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPollHisMonth2.setFont(descfont);
        pollHisPane.add(cboPollHisMonth);
        pollHisPane.add(lblPollHisMonth1);
        pollHisPane.add(lblPollHisMonth2);
    }

    /**
     * Returns the live map rather than a copy, so entries put into it show up in the next
     * collectData.
     */
    public HashMap<String,String> getAdvancedData(){
        return advancedData;
    }
    /**
     * Clearing the address through the field's clear control removes any message from the status
     * label.
     */
    @Override
    public void inputCleared(InputClearEvent ice) {
        resetEmailTip();
    }

    /**
     * Reporter callback from the validator. An empty message means the address passed and clears
     * the label. Otherwise the trimmed field text selects the message: "abc" gets the format error
     * and "" gets the empty-field error.
     */
    @Override
    public void invalidate(Cardinality cardinality, String errormsg) {
        if (errormsg.isEmpty()) {
            lblAccountNameAddiInfo.setText("");
            lblAccountNameAddiInfo.setIcon(null);
        } else {
            // an empty account name and a badly formatted one get different messages
            if (txtAccountName.getText().trim() != null && txtAccountName.getText().trim().length() != 0) {
                // Both branches use the same error icon and differ only in the message key.
                lblAccountNameAddiInfo.setIcon(new ImageIcon(adapterUtil.getLocalImage("channel/init/alert_error.png")));
                lblAccountNameAddiInfo.setText(adapterUtil.getLocalString("Channel_Init_Acc_Format_Error"));
            } else {
                lblAccountNameAddiInfo.setIcon(new ImageIcon(adapterUtil.getLocalImage("channel/init/alert_error.png")));
                lblAccountNameAddiInfo.setText(adapterUtil.getLocalString("Channel_Init_Acc_Null_Error"));
            }

        }
    }

    protected void validateEmail() {
        // Empty input clears the label instead of running the rule. Deleting the whole address
        // therefore leaves no error until validateUserInput runs on submit or focus loss.
        String txt = String.valueOf(txtAccountName.getText().trim());
        if (txt.isEmpty()) {
            resetEmailTip();
            return;
		}
        // Validates only this one rule by key, unlike validateUserInput, which runs every
        // registered rule.
        final String key = validatorbuilder.getKey(txtAccountName, "getText");
        validatorbuilder.validate(key);
    }

    private void resetEmailTip() {
        lblAccountNameAddiInfo.setText("");
        lblAccountNameAddiInfo.setIcon(null);
    }

    /**
     * Plain label with the given font; used for the protocol type caption.
     */
    private JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		return label;
	}
    private void initServConfPane() {
        servConfPane = new JPanel();
        servConfPane.setLayout(null);
        servConfPane.setOpaque(false);
        add(servConfPane);
        lblServerInfo = new JLabel(adapterUtil.getLocalString("Channel_Init_ServerInFo"));
        lblServerInfo.setFont(this.bdescfont);
        servConfPane.add(lblServerInfo);
        lblRecvType = createLabel(adapterUtil.getLocalString("Channel_Init_PollServerType"), descfont);
        cboPollType = new OComboBox();
        // POP3 is the initial selection, which matches the initial receive port of 110 set below.
        cboPollType.addItem("POP3".toString());
        cboPollType.addItem("IMAP".toString());
        cboPollType.setSelectedIndex(0);
        // The listener does not check e.getStateChange(); it acts on whichever item the event
        // carries. Each branch updates the server caption and then runs recvProtclChange.
        cboPollType.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(e.getItem().toString().equals("POP3")){
                    pollTypeName.setText(adapterUtil.getLocalString("Channel_Init_Pop"));
                    recvProtclChange();
                }else if(e.getItem().toString().equals("IMAP")){
                    pollTypeName.setText(adapterUtil.getLocalString("Channel_Init_Pop1"));
                    recvProtclChange();
                }
            }
        });
        pollTypeName = new JLabel(adapterUtil.getLocalString("Channel_Init_Pop"));
        pollTypeName.setHorizontalAlignment(SwingConstants.LEFT);
		pollTypeName.setFont(this.descfont);
        txtRecvServer = new OTextField();
        txtRecvServer.setCaption(adapterUtil.getLocalString("Channel_Init_PopCaption"));
        chkReceSSL = new OCheckBox("SSL");
        chkReceSSL.setToolTipText(adapterUtil.getLocalString("Channel_Init_SSLCaption"));
        chkReceSSL.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Standard defaults: POP3 uses 995 with SSL and 110 without, IMAP uses 993 with
                // SSL and 143 without. Any other combo value leaves the port unchanged.
                if (cboPollType.getSelectedItem().toString().equals("POP3")) {
                    if (chkReceSSL.isSelected())
                        txtRecvPort.setText("995");
                    else
                        txtRecvPort.setText("110");
                } else if(cboPollType.getSelectedItem().toString().equals("IMAP")){
                    if (chkReceSSL.isSelected())
                        txtRecvPort.setText("993");
                    else
                        txtRecvPort.setText("143");
                }
            }
        });
        lblRecvPort = new JLabel(adapterUtil.getLocalString("Channel_Init_Port"));
        lblRecvPort.setHorizontalAlignment(SwingConstants.LEFT);
		lblRecvPort.setFont(this.descfont);
        txtRecvPort = new OTextField();
        // 110 matches the POP3 selection with SSL unchecked, the state the form starts in.
        txtRecvPort.setText("110");
        servConfPane.add(lblRecvType);
        servConfPane.add(cboPollType);
        servConfPane.add(pollTypeName);
        servConfPane.add(txtRecvServer);
        servConfPane.add(chkReceSSL);
        servConfPane.add(lblRecvPort);
        servConfPane.add(txtRecvPort);

        lblSendServer = new JLabel(adapterUtil.getLocalString("Channel_Init_Smtp"));
        lblSendServer.setHorizontalAlignment(SwingConstants.LEFT);
		lblSendServer.setFont(this.descfont);
        txtSendServer = new OTextField();
        txtSendServer.setCaption(adapterUtil.getLocalString("Channel_Init_SmtpCaption"));
        chkSendSSL = new OCheckBox("SSL");
        chkSendSSL.setToolTipText(adapterUtil.getLocalString("Channel_Init_SSLCaption"));
        chkSendSSL.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                // SMTP defaults: 465 with SSL and 25 without.
                if (chkSendSSL.isSelected())
                    txtSendPort.setText("465");
                else
                    txtSendPort.setText("25");
            }
        });
        lblSendPort = new JLabel(adapterUtil.getLocalString("Channel_Init_Port"));
        lblSendPort.setHorizontalAlignment(SwingConstants.LEFT);
		lblSendPort.setFont(this.descfont);
        txtSendPort = new OTextField();
        // 25 matches the send SSL box starting unchecked.
        txtSendPort.setText("25");
        servConfPane.add(lblSendServer);
        servConfPane.add(txtSendServer);
        servConfPane.add(chkSendSSL);
        servConfPane.add(lblSendPort);
        servConfPane.add(txtSendPort);

        // button
        btnAdvancedSettings = new OButtonEx();
        btnAdvancedSettings.setText(adapterUtil.getLocalString("Channel_Init_AdvancedSetting"));
        // The preferred size is fixed from the button's default size, and layoutServConfPane also
        // places the button using that default size.
        btnAdvancedSettings.setPreferredSize(btnAdvancedSettings.getDefaultSize());
        btnAdvancedSettings.setActionCommand("advancedSettings");
        btnAdvancedSettings.addActionListener(this);
        servConfPane.add(btnAdvancedSettings);
        btnViewHelp = new OButtonEx();
        btnViewHelp.setText(adapterUtil.getLocalString("Channel_Init_ViewHelp"));
        btnViewHelp.setPreferredSize(btnViewHelp.getDefaultSize());
        btnViewHelp.setActionCommand("viewHelp");
        btnViewHelp.addActionListener(this);
        servConfPane.add(btnViewHelp);
    }
    private void recvProtclChange(){
        // add validation
        if (validateUserInput()) {
            // collectData also records the combo's current protocol as the Mail_Received_Type
            // policy, which the known-account branch reads below.
            collectData();

            //judge it is whether need custom
            channelAccount = caProcer.fakeadd(channelAccount);
            // fakeadd's result replaces channelAccount, and its needCustom() decides whether
            // server names are derived or taken from the definition.
            if(channelAccount.needCustom()) {
                String emailAddress = StringUtils.trimToEmpty(txtAccountName.getText().trim());
                // Without an "@" the receive server field is left as it is.
                if (emailAddress.contains("@")) {
                    String siteInfo = StringUtils.substringAfter(emailAddress, "@");
                    boolean isPop = cboPollType.getSelectedItem().toString().equals("POP3");
                    if(isPop)
                        txtRecvServer.setText("pop." + siteInfo);
                    else
                        txtRecvServer.setText("imap." + siteInfo);
                    // toggling fires the item listener, which resets the default port
                    chkReceSSL.setSelected(true);
                    // Ends unchecked, so the port falls back to the non-SSL default of the
                    // selected protocol, 110 or 143.
                    chkReceSSL.setSelected(false);
                }
            }else{
                // Any value other than "IMAP", null included, falls back to the POP3 entry of the
                // definition.
                String type = channelAccount.getPolicyByKey("Mail_Received_Type");
                if(type != null && type.equals("IMAP")) {
                    fillDataToReceProtocol(channelAccount,"IMAP");
                }else {
                    fillDataToReceProtocol(channelAccount,"POP3");
                }
            }
            // important information
            if(channelAccount.getChnldef()!=null && channelAccount.getChnldef().getName() != null){
                // The definition name is checked against two fixed provider markers, and a match
                // shows that provider's localized tip with no icon. Other names leave the label as
                // it was.
                if(channelAccount.getChnldef().getName().contains("email_163")){
                    lblAccountNameAddiInfo.setText(adapterUtil.getLocalString("Channel_Init_Tips_163"));
                    lblAccountNameAddiInfo.setIcon(null);
                    lblAccountNameAddiInfo.setVisible(true);
                } else if(channelAccount.getChnldef().getName().contains("email_qq")){
                    lblAccountNameAddiInfo.setText(adapterUtil.getLocalString("Channel_Init_Tips_QQ"));
                    lblAccountNameAddiInfo.setIcon(null);
                    lblAccountNameAddiInfo.setVisible(true);
                }
            }
        } else {
            // With an invalid address only the receive port is reset to the new protocol's non-SSL
            // default. The server name is left untouched.
            chkReceSSL.setSelected(true);
            chkReceSSL.setSelected(false);
        }
    }
    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Layout is skipped while the size is 0 or 1 in either direction. reLayout is called after
        // super.setBounds because it reads the new getWidth() and getHeight().
        if (w > 1 && h > 1) {
            reLayout();
        }
    }

    /**
     * relayout
     */
    protected void reLayout(){
        // Sub-panels are stacked top to bottom below a reserved title band, each taking the height
        // its layout method returns. The OK/Cancel row and the status label are then pinned to the
        // bottom edge.
        int offsetx = 0;
        int offsety = 0;
        // skip the label title
        int titleHeight = compHeight * 3 - space;
        // With compHeight 24 and space 4 the band is 3*24-4 = 68 pixels, leaving room for the
        // title and subtitle drawn in paintComponent.
        offsety += titleHeight;
        // Layout accountPane
        int height = layoutAccountPane();
        // Each layout method runs before its panel's setBounds because it returns the height that
        // setBounds needs.
        accountPane.setBounds(offsetx, offsety, getWidth(), height);
        offsety += height;
        //Layout pollHisPane
        height = layoutPollHisPane();
        pollHisPane.setBounds(offsetx, offsety, getWidth(), height);
        offsety += height;
        //Layout servConfPane
        height = layoutServConfPane();
        servConfPane.setBounds(offsetx, offsety, getWidth(), height);
        offsety += height;

        offsety += (4 * space);
        // The button row sits 1.5 button heights above the bottom. With a 30 pixel button that is
        // getHeight()-45, below the separator lines drawn at getHeight()-2*compHeight.
        offsety = getHeight() - (int) (btnOK.getDefaultSize().height * 1.5);
        // Right-aligns two buttons with a 7*space margin. For a 600 wide panel, 80 wide buttons
        // and space 4: OK is at 600-160-28 = 412 and Cancel at 412+80+8 = 500.
        offsetx = getWidth() - btnOK.getDefaultSize().width * 2 - 7 * space;
        height = btnOK.getDefaultSize().height;
        int width = btnOK.getDefaultSize().width;
        btnOK.setBounds(offsetx, offsety, width, height);
        btnCancel.setBounds(offsetx + width + 2*space, offsety, width, height);
        offsetx = 2 * space;
        // The status label starts at the left margin on the button row and spans the panel's full
        // width at one row plus one space in height.
        lblAccountNameAddiInfo.setBounds(offsetx, offsety, getWidth()-width*2*0, compHeight + space);
    }

    private int layoutAccountPane() {
        int offsety = 0;
        int offsetx = 2 * space;
        int old = offsety;
        int w = getWidth();
        // The label column is as wide as the receive server caption plus 2*space, so these labels
        // line up with the ones in the server pane.
        int lwidth = adapterUtil.getStringW(descfont, pollTypeName.getText());
        lwidth += space * 2;
        int rwidth = adapterUtil.getStringW(descfont, lblRecvPort.getText());
        rwidth += space * 2;
        // Width left over after the margins, both side columns and one space. With w=600, space 4,
        // lwidth 80 and rwidth 50 this is 600-16-80-50-4 = 450.
        int leftwidth = w - offsetx * 2 - lwidth - rwidth - space;
        lblAccountName.setBounds(offsetx, offsety, lwidth, compHeight);
        // Input fields take three quarters of that width: 450*3/4 = 337 with integer division.
        autoCompTextField.setBounds(offsetx + lwidth, offsety, leftwidth * 3 / 4, compHeight);
        offsety += compHeight;
        offsety += 2 * space;
        lblLoginPsw.setBounds(offsetx, offsety, lwidth, compHeight);
        txtLoginPsw.setBounds(offsetx + lwidth, offsety, leftwidth * 3 / 4, compHeight);
        offsety += compHeight;
        offsety += 2 * space;
        lblUserName.setBounds(offsetx, offsety, lwidth, compHeight);
        txtUserName.setBounds(offsetx + lwidth, offsety, leftwidth * 3 / 4, compHeight);
        offsety += compHeight;
        offsety += 4 * space;
        // The height is always 3*compHeight + 8*space: three rows, 2*space gaps after the first
        // two and 4*space after the last.
        return offsety - old;
    }
    private int layoutServConfPane(){
        int offsety = 0;
        int offsetx = 2 * space;
        int old = offsety;
        int w = getWidth();
        // The bold section header runs across the pane between the 2*space margins.
        lblServerInfo.setBounds(offsetx, offsety, w - offsetx * 2, compHeight);
        offsety += compHeight + 2 * space;
        int lwidth = adapterUtil.getStringW(this.descfont, pollTypeName.getText());
        lwidth += space * 2;
        int rwidth = adapterUtil.getStringW(this.descfont, lblRecvPort.getText());
        rwidth += space * 2;
        // Uses the same formula as layoutAccountPane, so both panes share one left column and one
        // field width.
        int leftwidth = w - offsetx * 2 - lwidth - rwidth - space;
        lblRecvType.setBounds(offsetx, offsety, lwidth, compHeight);
        // The server-side fields are narrower than the account fields by rwidth+2*space to leave
        // room for the SSL box and port label. With the example numbers that is 337-50-8 = 279.
        cboPollType.setBounds(offsetx + lwidth, offsety, leftwidth * 3 / 4 - rwidth-2*space, compHeight);
        offsety += compHeight;
        offsety += 2 * space;
        pollTypeName.setBounds(offsetx, offsety, lwidth, compHeight);
        txtRecvServer.setBounds(offsetx + lwidth, offsety, leftwidth * 3 / 4 - rwidth-2*space, compHeight);
        // Each control is placed from the bounds just set on the one to its left, so the order of
        // these setBounds calls matters.
        chkReceSSL.setBounds(txtRecvServer.getBounds().x + txtRecvServer.getBounds().width + space, offsety, rwidth, compHeight);
        lblRecvPort.setBounds(chkReceSSL.getBounds().x + chkReceSSL.getBounds().width, offsety, rwidth, compHeight);
        txtRecvPort.setBounds(lblRecvPort.getBounds().x + lblRecvPort.getBounds().width, offsety, leftwidth * 1 / 4, compHeight);
        offsety += compHeight;
        offsety += 2 * space;
        lblSendServer.setBounds(offsetx, offsety, lwidth, compHeight);
        txtSendServer.setBounds(offsetx + lwidth, offsety, leftwidth * 3 / 4 - rwidth-2*space, compHeight);
        chkSendSSL.setBounds(txtSendServer.getBounds().x + txtSendServer.getBounds().width + space, offsety, rwidth, compHeight);
        lblSendPort.setBounds(chkSendSSL.getBounds().x + chkSendSSL.getBounds().width, offsety, rwidth, compHeight);
        txtSendPort.setBounds(lblSendPort.getBounds().x + lblSendPort.getBounds().width, offsety, leftwidth * 1 / 4, compHeight);
        offsety += compHeight;
        offsety += 2 * space;
        // The two buttons line up with the input column and are sized from their default size, not
        // compHeight.
        btnAdvancedSettings.setBounds(offsetx + lwidth, offsety, btnAdvancedSettings.getDefaultSize().width, btnAdvancedSettings.getDefaultSize().height);
        btnViewHelp.setBounds(btnAdvancedSettings.getBounds().x+btnAdvancedSettings.getBounds().width+2*space, offsety, btnViewHelp.getDefaultSize().width, btnViewHelp.getDefaultSize().height);
        offsety += compHeight;
        offsety += 4 * space;
        // Five rows separated by 2*space and ending with 4*space give 5*compHeight + 12*space. The
        // button row counts as compHeight whatever the buttons' real height.
        return offsety - old;
    }
    private int layoutPollHisPane() {
        int offsety = 0;
        int offsetx = 2 * space;
        int old = offsety;
        int w = getWidth();
        // Lays out one inline row of lead-in text, combo and trailing text. Each label is as wide
        // as its text plus one space.
        int lwidth = adapterUtil.getStringW(this.descfont, lblPollHisMonth1.getText()) + space;
        lblPollHisMonth1.setBounds(offsetx, offsety, lwidth, compHeight);
        offsetx += lwidth;
        // The combo has a fixed width of 28 spacing units, independent of its items.
        lwidth = space * 28;
        cboPollHisMonth.setBounds(offsetx, offsety, lwidth, compHeight);
        offsetx += lwidth;
        lwidth = adapterUtil.getStringW(this.descfont, lblPollHisMonth2.getText()) + space;
        lblPollHisMonth2.setBounds(offsetx, offsety, lwidth, compHeight);
        offsety += compHeight;
        offsety += 2 * space;
        // One row plus a 2*space gap.
        return offsety - old;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // cancle button
        if ("cancel".equals(e.getActionCommand())) {
            // Cancel asks for confirmation first; the form is cleared only when the user confirms.
            doCancel();
        }
        // confirm email account
        else if ("confirm".equals(e.getActionCommand())){
            // add validation
            if (!validateUserInput()) {
                // accountName text failed
                txtAccountName.requestFocus();
                return;
            }

            // collect data
            String psw = String.valueOf(txtLoginPsw.getPassword());

            // A password that is empty or only whitespace is rejected before the server fields are
            // checked.
            if (psw == null || psw.trim().isEmpty()) {
                showErrorMsg(ErrorType.PASSNULLERROR);
                return;
            }
            // All four server and port fields must be non-blank. Numeric port values are checked
            // by the parse inside collectData below.
            if (txtRecvServer.getText() == null || txtRecvServer.getText().trim().isEmpty() || txtRecvPort.getText() == null || txtRecvPort.getText().trim().isEmpty() || txtSendServer.getText() == null
                    || txtSendServer.getText().trim().isEmpty() || txtSendPort.getText() == null || txtSendPort.getText().trim().isEmpty()) {
                showErrorMsg(ErrorType.SERVERINFOERROE);
                return;
            }

            // collect data
            try {
                // collectData rebuilds channelAccount from the current fields. A port such as
                // "99x" makes Integer.parseInt throw and is reported as a server-info error.
                collectData();
            } catch (NumberFormatException ex) {
                showErrorMsg(ErrorType.SERVERINFOERROE);
                return;
            }

            // The default signature is a dashed line, a newline, and then the account address. The
            // 1024 is only the builder's initial capacity.
            StringBuilder signatureSb = new StringBuilder(1024);
            signatureSb.append("--------------------------------------------------------------------").append("\n");
            signatureSb.append(channelAccount.getAccountname());
            channelAccount.setPolicyByKey("New-Mail-Signature", signatureSb.toString());
            // The auto-receipt text comes from local resources and is stored as a policy on the
            // account.
            channelAccount.setPolicyByKey("Receive-Auto-Receipt-Content",adapterUtil.getLocalString("Channel_Receive_Auto_Receipt_Content"));

            // check exists
            if (caProcer.exists(channelAccount)) {
                // The first duplicate check goes through caProcer; the second, below, searches by
                // user name and account name. Either match stops the submit with its own message.
                showErrorMsg(ErrorType.ACCOUNTEXIST);
                return;
            }

            InfoSnippet snip = ChannelProcessor.searchAccountExists(channelAccount.getUsername(), channelAccount.getAccountname());
            if (snip != null) {
                showErrorMsg(ErrorType.ACCOUNTISEXIST);
                return;
            }

            // update ui
            setComsEnable(false);
            // The controls were disabled just above, Cancel excepted, while the server check runs.
            // The checking animation is loaded by URL, and if that fails the icon stays null and
            // only the text is shown.
            String imgPath = getImageURL("channel/init/checking.gif");
            ImageIcon icon = null;
            try {
                icon = new ImageIcon(new URL(imgPath));
            } catch (Exception ex) {
            }
            lblAccountNameAddiInfo.setIcon(icon);
            lblAccountNameAddiInfo.setText(adapterUtil.getLocalString("Channel_Init_CheckAcc"));

            // The worker captures this reference, so later changes to the channelAccount field,
            // such as clearPage setting it to null, do not affect the account being checked and
            // stored.
            final ChannelAccount checkAccount = channelAccount;
            SwingWorker<Map<String, String>,Object> checkWorker = new SwingWorker<Map<String, String>,Object>(){
                @Override
                protected Map<String, String> doInBackground() throws Exception {
                    // Runs off the event thread. The returned map is read in done() under the keys
                    // "returncode" and "returnmsg".
                    return caProcer.validate(checkAccount);
                }
                @Override
                protected void done() {
                    try {
                        // done() runs on the event thread. If the init frame is gone or hidden,
                        // for example after Cancel, the result is dropped without touching the
                        // form.
                        ONormalFrame initFrame = parent.getChnlAppCtrl().getInitFrame();
                        if (initFrame == null || ! initFrame.isVisible())
							return;

                        // enable account related components when check compute
                        setComsEnable(true);
                        // Re-enables the form and clears the checking indicator before the result
                        // is read, so every outcome leaves the controls usable.
                        lblAccountNameAddiInfo.setIcon(null);
                        lblAccountNameAddiInfo.setText("");
                        // get() rethrows a failure from doInBackground wrapped in
                        // ExecutionException, and the catch below logs it and shows an error. A returncode of
                        // "0" means the server check failed; any other value is treated as
                        // success.
                        Map<String, String> validateResult = get();

                        // process error
                        if (validateResult.get("returncode").equals("0")) {
                            // Substrings of the message are tested in order and the first match
                            // wins. "UnknownHostException" gives the network error, a timeout or
                            // IO failure gives the server-info error, an authentication failure
                            // gives the password error, a specific provider host name gives its
                            // IMAP message, and anything else gives the generic validation error.
                            String retmsg = validateResult.get("returnmsg");
                            if (retmsg.contains("UnknownHostException")) {
                                showErrorMsg(ErrorType.NETWORKERROE);
                                return;
                            } else if (retmsg.contains("SocketTimeoutException") || retmsg.contains("IOException")) {
                                showErrorMsg(ErrorType.SERVERINFOERROE);
                                return;
                            } else if (retmsg.contains("AuthenticationFailedException")) {
                                showErrorMsg(ErrorType.PASSERROR);
                                return;
                            }else if (retmsg.contains("mail.163.com")) {
                                showErrorMsg(ErrorType.IMAP_163);
                                return;
                            } else {
                                showErrorMsg(ErrorType.CANNOTVALIDATE);
                                return;
                            }
                        } else {
                            //account validate pass,store to local when valid ok
                            if (caProcer.store(checkAccount)) {
                                // After a successful store the form is reset before the parent is
                                // told that setup is complete.
                                clearPage();
                                parent.initComplete();
                            }else{
                                showErrorMsg(ErrorType.UNKNOWN);
                            }
                        }
                    } catch(Exception ex){
                        // Any exception in the result handling, including one rethrown by get(),
                        // is logged with its stack and reported as the generic validation error.
                        OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                        showErrorMsg(ErrorType.CANNOTVALIDATE);
                    }
                }
            };
            checkWorker.execute();
        }else if ("advancedSettings".equals(e.getActionCommand())) {
            // The dialog receives this pane, through which it can reach the map returned by
            // getAdvancedData.
            ChnlInitAdSettingsPane.showDialog(this);
        }else if ("viewHelp".equals(e.getActionCommand())){
            ViewHelpPane.showDialog(this);
        }
    }
    /**
     * Turns an image id into a classpath URL string. It returns null for a null or empty id and ""
     * when the lookup throws.
     */
    private String getImageURL(final String id){
        if (id == null || id.isEmpty())
			return null;
        String imgpath = adapterUtil.getLocalImagePath(id);
        final String identifier = imgpath;
        String tmp = identifier;
        // ClassLoader.getResource takes names without a leading slash, so "/img/x.gif" is looked
        // up as "img/x.gif".
        if (tmp.startsWith("/"))
			tmp = tmp.substring(1);
		String imgURLStr = "";
		try {
			final URL imgURL = getClass().getClassLoader().getResource(tmp);
			imgURLStr = imgURL.toString();
		} catch (Exception e) {
		}
        return imgURLStr;
    }
    /**
     * The dialog's own handler is removed from Yes, so pressing it runs only the handler added
     * here: close the dialog, clear the form and hide the controller's glass pane. Other choices
     * leave the form as it is.
     */
    private void doCancel(){
        final OConfirmFrame alertdialog=new OConfirmFrame(adapterUtil.getLocalString("Channel_Alert_Tips"),"ChannelIFrame", adapterUtil.getLocalString("Channel_Init_Exist"), OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false});
        alertdialog.getBtnYes().removeActionListener(alertdialog);
        alertdialog.getBtnYes().addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                alertdialog.close();
                clearPage();
                parent.getChnlAppCtrl().hideGlassPane();
            }
        });
        alertdialog.open();
        // Called after open(), with the controller's init frame as the argument.
        alertdialog.lockFrame(parent.getChnlAppCtrl().getInitFrame());
    }
    /**
     * Empties the text fields and puts the ports back to 110 and 25, the POP3 and SMTP values the
     * form starts with. It also drops channelAccount and clears the status label.
     */
    private void clearPage() {
        txtAccountName.setText(null);
        txtUserName.setText(null);
        txtLoginPsw.setText(null);
        txtRecvServer.setText(null);
        txtRecvPort.setText("110");
        txtSendServer.setText(null);
        txtSendPort.setText("25");
        channelAccount = null;
        lblAccountNameAddiInfo.setText("");
        lblAccountNameAddiInfo.setIcon(null);
        // The history choice goes back to the first option, as at construction.
        cboPollHisMonth.setSelectedIndex(0);
    }
    /**
     * Cancel is not in this list, so it stays usable while the background check runs.
     */
    private void setComsEnable(boolean enabled) {
        txtAccountName.setEnabled(enabled);
        txtUserName.setEnabled(enabled);
        txtLoginPsw.setEnabled(enabled);
        txtRecvServer.setEnabled(enabled);
        txtRecvPort.setEnabled(enabled);
        txtSendServer.setEnabled(enabled);
        txtSendPort.setEnabled(enabled);
        btnOK.setEnabled(enabled);
        cboPollHisMonth.setEnabled(enabled);
        chkReceSSL.setEnabled(enabled);
        chkSendSSL.setEnabled(enabled);
        btnAdvancedSettings.setEnabled(enabled);
        btnViewHelp.setEnabled(enabled);
        cboPollType.setEnabled(enabled);
    }
    /**
     * Every ErrorType constant has a case here, so the default branch is reached only if a
     * constant is added without one. Each message is shown with the red error icon.
     */
    private void showErrorMsg(ErrorType type) {
        String errormsg = "";
        switch (type) {
            case ACCOUNTEXIST:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_ACCOUNTEXIST");
                break;
            case ACCOUNTISEXIST:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_ACCOUNTISEXIST");
                break;
            case CANNOTVALIDATE:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_CANNOTVALIDATE");
                break;
            case PASSNULLERROR:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_PASSNULLERROR");
                break;
            case PASSERROR:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_PASSERROR");
                break;
            case NETWORKERROE:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_NETWORKERROE");
                break;
            case SERVERINFOERROE:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_SERVERINFOERROE");
                break;
            case IMAP_163:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_IMAP_163");
                break;
            case UNKNOWN:
                errormsg = adapterUtil.getLocalString("Channel_Init_Error_UNKNOWN");
                break;
            default:
                // error
                throw new IllegalStateException("Unknown error type.");
        }
        // show error message
        lblAccountNameAddiInfo.setIcon(new ImageIcon(adapterUtil.getLocalImage("channel/init/alert_error.png")));
        lblAccountNameAddiInfo.setText(errormsg);
    }

    private void collectData() {
        // collect data
        channelAccount = new ChannelAccount();
        // Each call creates a new account object and discards the previous one, so collectData
        // never keeps values from an earlier run.
        ChannelAccount acc = channelAccount;
        acc.setAccountname(txtAccountName.getText().trim());
        acc.setUsername(txtUserName.getText());
        final String psw = String.valueOf(txtLoginPsw.getPassword());
        acc.setPassword(psw);
        acc.setChannelType(ChannelType.EMAIL);
        acc.setAccPollHisMonth((((PollHisMonth) cboPollHisMonth.getSelectedItem()).value));
        // set channel definition related attribute
        final String emailAddress = txtAccountName.getText().trim();
        // getVendor from index-> dot
        final int atPosition = emailAddress.indexOf('@');
        final int dotPosition = emailAddress.indexOf('.', atPosition);
        final String channelVendor = emailAddress.substring(atPosition + 1, (dotPosition == -1 ? emailAddress.length() : dotPosition));
        // The domain is everything after the first "@", e.g. "mail.example.com", and the
        // definition name becomes "email_" plus that domain.
        final String domain = txtAccountName.getText().trim().substring(txtAccountName.getText().trim().indexOf("@") + 1);
        ChannelDef def = acc.getChnldef();
        def.setName("email_" + domain);
        def.setVendor(ChannelUtil.getEmailVendor(channelVendor));
        def.setType(ChannelType.EMAIL);
        def.setStatus("running");
        def.setDomain(domain);
        // receive protocol
        ChannelProtocol cp_incoming = new ChannelProtocol();
        // The chosen protocol name goes both into the incoming protocol and into the
        // Mail_Received_Type policy. recvProtclChange and updateEmailSerConf read that policy
        // after fakeadd.
        boolean isPop = cboPollType.getSelectedItem().toString().equals("POP3");
        String reveProName = isPop?"POP3":"IMAP";
        acc.setPolicyByKey("Mail_Received_Type",reveProName);
        cp_incoming.setName(reveProName);
        cp_incoming.setServer(txtRecvServer.getText());
        cp_incoming.setType("incoming");
        // Integer.parseInt throws NumberFormatException for blank or non-numeric text.
        // actionPerformed catches it and shows the server-info error.
        int port = Integer.parseInt(txtRecvPort.getText());
        cp_incoming.setPort(port);
        // fillDataToReceProtocol reads this back and treats any auth other than blank or "none" as
        // SSL.
        if (chkReceSSL.isSelected())
            cp_incoming.setAuth("ssl");
        else
            cp_incoming.setAuth("none");
        // send protocol
        ChannelProtocol cp_outcoming = new ChannelProtocol();
        cp_outcoming.setName("SMTP");
        cp_outcoming.setServer(txtSendServer.getText());
        cp_outcoming.setType("outgoing");
        cp_outcoming.setPort(Integer.parseInt(txtSendPort.getText()));
        // SMTP authentication is always switched on for the outgoing protocol.
        cp_outcoming.setSmtpauth(true);
        if (chkSendSSL.isSelected())
            cp_outcoming.setAuth("ssl");
        else
            cp_outcoming.setAuth("none");
        // The list holds the incoming protocol first and the outgoing one second.
        // getChnlAccProtocol finds them by name, not by position.
        List<ChannelProtocol> protocols = new ArrayList<ChannelProtocol>();
        protocols.add(cp_incoming);
        protocols.add(cp_outcoming);
        def.setProtocols(protocols);
        acc.setChnldef(def);
        // The four SMTP keys are copied only when the map has entries. A key missing from a
        // non-empty map is stored as null.
        if(!advancedData.isEmpty()){
            acc.setPolicyByKey("SMTP_AUTH", advancedData.get("SMTP_AUTH"));
            acc.setPolicyByKey("SMTP_AUTH_SAMEINFO_POP", advancedData.get("SMTP_AUTH_SAMEINFO_POP"));
            acc.setPolicyByKey("SMTP_AUTH_ACCOUNTNAME", advancedData.get("SMTP_AUTH_ACCOUNTNAME"));
            acc.setPolicyByKey("SMTP_AUTH_PASSWORD", advancedData.get("SMTP_AUTH_PASSWORD"));
        }
    }

    private Boolean validateUserInput() {
        // Runs every registered rule. Each one reports back through invalidate, so failures are
        // already on screen when this returns false.
        validatorbuilder.validate();
        // validate show all fields that invalid
        if (validatorbuilder.getInvlidateNum() > 0)
            return false;
        else
            return true;
    }

    private void updateEmailSerConf(){
        channelAccount = caProcer.fakeadd(channelAccount);
        if(channelAccount.needCustom()) {
            final String emailAddress = StringUtils.trimToEmpty(txtAccountName.getText().trim());
            if (emailAddress.contains("@")) {
                String siteInfo = StringUtils.substringAfter(emailAddress, "@");
                txtSendServer.setText("smtp." + siteInfo);
                boolean isPop = cboPollType.getSelectedItem().toString().equals("POP3");
                if(isPop)
                    txtRecvServer.setText("pop." + siteInfo);
                else
                    txtRecvServer.setText("imap." + siteInfo);
                // Both SSL boxes end unchecked, leaving the non-SSL default ports.
                chkReceSSL.setSelected(true);
                chkReceSSL.setSelected(false);
                chkSendSSL.setSelected(true);
                chkSendSSL.setSelected(false);
            }
        }else{
            String type = channelAccount.getPolicyByKey("Mail_Received_Type");
            if(type != null && type.equals("IMAP")) {
                fillDataToReceProtocol(channelAccount,"IMAP");
                // Selecting a different item fires the combo's listener from initServConfPane,
                // which runs recvProtclChange again for the new protocol.
                cboPollType.setSelectedItem("IMAP".toString());
            }else {
                fillDataToReceProtocol(channelAccount,"POP3");
                cboPollType.setSelectedItem("POP3".toString());
            }
            fillDataToSendProtocol(channelAccount);

        }
        // important information
        if(channelAccount.getChnldef()!=null && channelAccount.getChnldef().getName() != null){
            if(channelAccount.getChnldef().getName().contains("email_163")){
                lblAccountNameAddiInfo.setText(adapterUtil.getLocalString("Channel_Init_Tips_163"));
                lblAccountNameAddiInfo.setIcon(null);
                lblAccountNameAddiInfo.setVisible(true);
            } else if(channelAccount.getChnldef().getName().contains("email_qq")){
                lblAccountNameAddiInfo.setText(adapterUtil.getLocalString("Channel_Init_Tips_QQ"));
                lblAccountNameAddiInfo.setIcon(null);
                lblAccountNameAddiInfo.setVisible(true);
            }
        }
    }
    /**
     * No action is needed when the address field gains focus.
     */
    @Override
    public void focusGained(FocusEvent e) {
    }
    /**
     * Registered only on txtAccountName, so leaving the address field starts the full check.
     */
    @Override
    public void focusLost(FocusEvent e) {
        doEmailCheck();
    }
    /**
     * The order matters. The address must validate first; then the user name is overwritten with
     * the address prefix, even if one was typed; then collectData builds the account that
     * updateEmailSerConf passes to fakeadd.
     */
    private void doEmailCheck(){
        if (validateUserInput()) {
            txtUserName.setText(ChannelMessage.extractPrefix(txtAccountName.getText().trim()));
            collectData();
            updateEmailSerConf();
        }
    }
    /**
     * Does nothing for a null account or a blank type. If the definition has a protocol with this
     * name, the receive fields are copied from it. Otherwise the host is derived from the account
     * name and the port is reset to the non-SSL default.
     */
    private void fillDataToReceProtocol(ChannelAccount acc, String receivedType) {
        if (acc == null || receivedType == null || "".equals(receivedType.trim()))
            return;
        ChannelProtocol protocol = getChnlAccProtocol(acc, receivedType);
        if (protocol != null) {
            txtRecvServer.setText(protocol.getServer());
            String auth = protocol.getAuth();
            if (auth == null || auth.trim().isEmpty() || auth.equalsIgnoreCase("none")) {
                chkReceSSL.setSelected(false);
            } else {
                chkReceSSL.setSelected(true);
            }
            // The port is set after the checkbox, so the definition's port replaces the default
            // that the checkbox listener may just have written.
            txtRecvPort.setText(protocol.getPort().toString());
        } else {
            if (acc.getAccountname() != null && !"".equals(acc.getAccountname().trim())) {
                final String emailAddress = StringUtils.trimToEmpty(acc.getAccountname());
                if (emailAddress.contains("@")) {
                    String siteInfo = StringUtils.substringAfter(emailAddress, "@");
                    if(receivedType.equals("IMAP"))
                        txtRecvServer.setText("imap." + siteInfo);
                    else
                        txtRecvServer.setText("pop." + siteInfo);
                    chkReceSSL.setSelected(true);
                    chkReceSSL.setSelected(false);
                }
            }
        }
    }

    /**
     * Does nothing for a null account. It copies the definition's SMTP entry when there is one,
     * and otherwise derives "smtp." plus the domain and resets the port to 25.
     */
    private void fillDataToSendProtocol(ChannelAccount acc) {
        if (acc == null)
            return;
        ChannelProtocol protocol = getChnlAccProtocol(acc, "SMTP");
        if (protocol != null) {
            txtSendServer.setText(protocol.getServer());
            String auth = protocol.getAuth();
            // Unlike the receive side, only an auth of exactly "ssl", in any letter case, checks
            // the SSL box; any other value leaves it unchecked.
            if (auth == null || auth.trim().isEmpty() || !auth.equalsIgnoreCase("ssl")) {
                chkSendSSL.setSelected(false);
            } else {
                chkSendSSL.setSelected(true);
            }
            // As on the receive side, the port is written after the checkbox so the definition's
            // value replaces the listener's default.
            txtSendPort.setText(protocol.getPort().toString());
        } else {
            if (acc.getAccountname() != null && !"".equals(acc.getAccountname().trim())) {
                final String emailAddress = StringUtils.trimToEmpty(acc.getAccountname());
                if (emailAddress.contains("@")) {
                    String siteInfo = StringUtils.substringAfter(emailAddress, "@");
                    txtSendServer.setText("smtp." + siteInfo);
                    chkSendSSL.setSelected(true);
                    chkSendSSL.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns null when the account, its definition or the type is missing, or when the definition
     * has no protocols.
     */
    private ChannelProtocol getChnlAccProtocol(ChannelAccount acc, String protocolType) {
        ChannelProtocol protocol = null;
        if (acc == null || acc.getChnldef() == null || protocolType == null || "".equals(protocolType.trim()))
            return protocol;
        List<ChannelProtocol> protocols = acc.getChnldef().getProtocols();
        if (protocols == null || protocols.isEmpty())
            return protocol;
        // Linear search that returns the first protocol whose name equals the type exactly,
        // case-sensitive, or null when none matches.
        for (ChannelProtocol protocolItem : protocols) {
            if (protocolItem.getName().equals(protocolType)) {
                protocol = protocolItem;
                break;
            }
        }
        return protocol;
    }

    /**
     * Every insert, removal or attribute change in the address document revalidates it. Emptying
     * the field clears the message rather than reporting an error.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        validateEmail();
    }
    @Override
    public void removeUpdate(DocumentEvent e) {
        validateEmail();
    }
    @Override
    public void changedUpdate(DocumentEvent e) {
        validateEmail();
    }

    /**
     * Paints the white background, the title and subtitle inside the band that reLayout leaves
     * empty, and a two-pixel separator above the button row. The antialiasing hint is restored
     * before the children are painted.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle rect = new Rectangle(0,0,getWidth(),getHeight());
        OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("WHITE"));
        Color strCol = adapterUtil.getGlobalColor("BLACK");
        g2d.setColor(strCol);
        //paint title
        g2d.setFont(adapterUtil.getGlobalFont("APPLICATIOIN_FONT"));
        FontMetrics fmt = g2d.getFontMetrics();
        // The title band is compHeight + 2*space. With 24 and 4, and a font 20 high with ascent
        // 16, the text's top is at 32-20-4 = 8 and its baseline at 24.
        int titleHeight = compHeight + space * 2;
        int offsetx = space * 2;
        int offsety = titleHeight - fmt.getHeight() - space;
        OriPainter.drawString(g2d, adapterUtil.getLocalString("Channel_Init_Title"),offsetx,offsety + fmt.getAscent());
        titleHeight += compHeight;
        //paint sub title
        g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        fmt = g2d.getFontMetrics();
        offsety = titleHeight - fmt.getHeight() - space;
        OriPainter.drawString(g2d, adapterUtil.getLocalString("Channel_Init_SubTitle"), offsetx, offsety + fmt.getAscent());
        // paint horizontal line
        offsety = getHeight() - compHeight * 2;
        // A gray line with a white line one pixel below it, both at getHeight()-2*compHeight.
        OriPainter.drawLine(g2d, new Point(0, offsety), new Point(getWidth(), offsety), adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"), 1.0F);
        OriPainter.drawLine(g2d, new Point(0, offsety + 1), new Point(getWidth(), offsety + 1), adapterUtil.getGlobalColor("WHITE"), 1.0F);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        paintChildren(g);
    }

    /**
     * Gets parentPane.
     * @return the parent pane
     */
    public ChannelInitingPane getParentPane() {
        return parent;
    }

    /**
     * Pairs a stored value with its display caption. toString returns the caption, so the combo
     * shows localized text while collectData reads value.
     */
    private static class PollHisMonth implements Serializable {
        private static final long serialVersionUID = 7523781116785076285L;

        final String value, name;

        PollHisMonth(String value, String name) {
            this.value = value;
            this.name = name;
        }

        /**
         * The combo displays each option through this method.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
