/*
 * Edits a mail account's SMTP authentication settings: whether the server needs authentication,
 * whether to reuse the receiving account's credentials, and a separate user name and password.
 * Values are read from the shared MailAccountEditModel under keys built from CONFIG_PREFIX, and
 * the enabled state of the radios and fields follows the checkbox and the radio choice. showFrame
 * wraps the panel in a dialog built once, and refreshData reloads it on every open. Yes checks the
 * input, writes it back to the model and closes the dialog, while No closes it without writing.
 */
package com.dordenia.app.channel.setting.editor;

import com.dordenia.app.channel.component.AddrAutoComp;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 高级设置的面板，在此面板中主要是用来设置SMTP的相关功能
 */
public class AdvancedEditPane extends JPanel {

    /** 编辑用的数据模型 */
    private MailAccountEditModel        model;

    /** 以适配器的资源为主 */
    private UIAdapterUtil               adapterUtil;

    /** 公用的间距 */
    private int                         space;

    // ------- 控件定义部分 -------

    /** SMTP服务器是否需要验证 */
    private OCheckBox                   chkSmtpNeedValidate;

    /** 使用与接收邮箱相同的账户和密码验证发送邮箱的用户名及密码 */
    private ORadioButton                rbUsePopInfo;

    /** 单独设置用户名及密码 */
    private ORadioButton                rbNotUsePopInfo;

    /** 按钮组 */
    private ButtonGroup                 btnGroup;

    /** SMTP服务器的用户名 */
    private AddrAutoComp                txtSmtpUserName;

    /** SMTP服务器的密码 */
    private OPasswordField              txtSmtpPassword;

    /** 承载当前面板的窗体，也是错误提示框的父窗体 */
    private ONormalFrame                parent;

    /**
     * 编辑界面
     */
    public AdvancedEditPane(MailAccountEditModel model) {
        // The model is kept for the panel's whole life, because refreshData reads it on every open
        // and the Yes handler writes to it.
        this.model = model;
        this.adapterUtil = UIAdapterUtil.getInstance();
        // 固定间距
        this.space = this.adapterUtil.getGlobalBaseSize("SPACING");

        // Listeners are registered before refreshData; refreshData also sets the enabled state of
        // the radios and fields directly from the selections it loads.
        this.setOpaque(false);
        // 创建控件
        createComps();
        // 设定需要的功能
        requireFunctions();
        // 更新数据
        refreshData();
    }

    /**
     * 创建控件
     */
    private void createComps() {

        // Gives one column fixed at the full width and two rows split 80/20; editPanel is the only
        // child and fills the top-aligned first row.
        this.setLayout(new MigLayout("insets 0", "100%!",
                "[80%, top][20%, bottom]"));
        // 每个控件的高度
        int compHeight = this.adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

        // The left inset is space*4 and there is a gap of space*2 after the first row; with space
        // 5 this builds "insets 0 20 0 0" and "[]10[]".
        JPanel editPanel = new JPanel(new MigLayout("insets 0 " + this.space* 4
                + " 0 0", "[][]", "[]" + this.space * 2 + "[]"));
        editPanel.setOpaque(false);
        this.add(editPanel, "w 100%!");

        // SMTP服务器是否需要验证
        this.chkSmtpNeedValidate = new OCheckBox(this.adapterUtil.getLocalString("Channel_AdSetting_SmtpNeedCheck"));
        // "span" gives the checkbox its own row and moves the next component to a new row, and "h
        // N!" fixes its height to the adapter's COMP_HEIGHT.
        editPanel.add(this.chkSmtpNeedValidate, "span, h " + compHeight + "!");

        // 使用与接收邮箱相同的账户和密码验证发送邮箱的用户名及密码
        this.rbUsePopInfo = new ORadioButton(this.adapterUtil.getLocalString("Channel_AdSetting_UsePopInfo"));
        // 单独设置用户名及密码
        this.rbNotUsePopInfo = new ORadioButton(this.adapterUtil.getLocalString("Channel_AdSetting_UsePopInfo_Titile"));

        // The group lets at most one radio be selected; neither starts selected, and refreshData
        // loads the choice when the model has a value.
        this.btnGroup = new ButtonGroup();
        this.btnGroup.add(this.rbUsePopInfo);
        this.btnGroup.add(this.rbNotUsePopInfo);

        // Each radio spans its own row (rows 1 and 2), indented space*2 under the checkbox.
        editPanel.add(this.rbUsePopInfo, "span, gapleft " + this.space * 2 + ", h " + compHeight + "!");
        editPanel.add(this.rbNotUsePopInfo, "span, gapleft " + this.space * 2 + ", h " + compHeight + "!");

        JLabel nameLabel = new JLabel(this.adapterUtil.getLocalString("Channel_AdSetting_UserName"));
        nameLabel.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        // The explicit cell puts the label in column 0 of row 3, just below the two spanned radio
        // rows, indented space*6 so it sits under the radios.
        editPanel.add(nameLabel, "cell 0 3, gapleft " + this.space * 6 + ", h " + compHeight + "!");

        this.txtSmtpUserName = new AddrAutoComp();
        this.txtSmtpUserName.setCaption(this.adapterUtil.getLocalString("Channel_AdSetting_UserNameCaption"));
        // Placed in column 1 beside its label, taking 65% of the width.
        editPanel.add(this.txtSmtpUserName, "cell 1 3, " + "w 65%, h " + compHeight + "!");

        JLabel passwordLabel = new JLabel(this.adapterUtil.getLocalString("Channel_AdSetting_Pass"));
        passwordLabel.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(passwordLabel, "cell 0 4, gapleft " + this.space * 6 + ", h " + compHeight + "!");

        this.txtSmtpPassword = new OPasswordField();
        this.txtSmtpPassword.setCaption(this.adapterUtil.getLocalString("Channel_AdSetting_PassCaption"));
        editPanel.add(this.txtSmtpPassword, "cell 1 4, w 65%, h " + compHeight + "!");

    }

    /**
     * 设定界面的需要实现的功能
     */
    private void requireFunctions() {

        // SMTP服务器是否需要验证
        this.chkSmtpNeedValidate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Runs on both check and uncheck: the radios follow the checkbox, and the fields
                // also need the separate-credentials radio, so unchecking disables all four.
                if (chkSmtpNeedValidate.isSelected()) {
                    rbUsePopInfo.setEnabled(true);
                    rbNotUsePopInfo.setEnabled(true);
                    // 选中单独设置时才启用用户名和密码输入框
                    if (rbNotUsePopInfo.isSelected()) {
                        AdvancedEditPane.this.txtSmtpUserName.setEnabled(true);
                        AdvancedEditPane.this.txtSmtpPassword.setEnabled(true);
                    } else {
                        AdvancedEditPane.this.txtSmtpUserName.setEnabled(false);
                        AdvancedEditPane.this.txtSmtpPassword.setEnabled(false);
                    }
                } else {
                    rbUsePopInfo.setEnabled(false);
                    rbNotUsePopInfo.setEnabled(false);
                    AdvancedEditPane.this.txtSmtpUserName.setEnabled(false);
                    AdvancedEditPane.this.txtSmtpPassword.setEnabled(false);
                }
            }
        });

        // 单独设置用户名及密码
        this.rbNotUsePopInfo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Uses the same rule as the checkbox listener, so the fields are editable only
                // with authentication on and separate credentials chosen.
                if (chkSmtpNeedValidate.isSelected() && rbNotUsePopInfo.isSelected()) {
                    AdvancedEditPane.this.txtSmtpUserName.setEnabled(true);
                    AdvancedEditPane.this.txtSmtpPassword.setEnabled(true);
                } else {
                    AdvancedEditPane.this.txtSmtpUserName.setEnabled(false);
                    AdvancedEditPane.this.txtSmtpPassword.setEnabled(false);
                }
            }
        });

    }

    /**
     * 更新/刷新信息
     */
    private void refreshData() {

        // Only the text "1" turns the checkbox on; a null or any other value leaves it off.
        String smtpAuth = this.model.getValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH");
        // SMTP服务器是否需要验证
        if (smtpAuth != null) {
            chkSmtpNeedValidate.setSelected(smtpAuth.equals("1"));
        } else {
            chkSmtpNeedValidate.setSelected(false);
        }
        String smtpAuthSamePop = this.model.getValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_SAMEINFO_POP");
        // When the key is null the radio selection is left as it is, so on the first load neither
        // radio is selected and the fields stay disabled.
        if (smtpAuthSamePop != null) {
            rbUsePopInfo.setSelected(smtpAuthSamePop.equals("1"));
            // 单独设置用户名及密码
            rbNotUsePopInfo.setSelected(!smtpAuthSamePop.equals("1"));
        }
        // 根据加载的选项直接设置控件的启用状态
        boolean authOn = chkSmtpNeedValidate.isSelected();
        // Set directly because setSelected above fires item listeners only when the state actually
        // changes; if the loaded value equals the current one, no listener would update the
        // enabled state.
        rbUsePopInfo.setEnabled(authOn);
        rbNotUsePopInfo.setEnabled(authOn);
        txtSmtpUserName.setEnabled(authOn && rbNotUsePopInfo.isSelected());
        txtSmtpPassword.setEnabled(authOn && rbNotUsePopInfo.isSelected());
        String smtpAuthAccountName = this.model.getValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_ACCOUNTNAME");
        if (smtpAuthAccountName != null) {
            // 设置SMTP的用户名
            txtSmtpUserName.setRelText(smtpAuthAccountName);
        } else {
            txtSmtpUserName.setText("");
        }

        String smtpAuthPassword = this.model.getValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_PASSWORD");
        if (smtpAuthAccountName != null) {
            txtSmtpPassword.setText(smtpAuthPassword);
        } else {
            txtSmtpPassword.setText("");
        }

    }

    /**
     * 显示当前面板所在的框
     * 
     * @param lockFrame 锁定显示的框对象
     */
    public void showFrame(final OBaseFrame lockFrame) {

        // The frame and its button listeners are built once, so calling showFrame again reuses
        // them and adds no duplicate listeners.
        if (this.parent == null) {
            // open is overridden so every showing reloads the controls from the model, which drops
            // edits left in a dialog closed with No.
            this.parent = new ONormalFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Init_AdvancedSetting"), 
                                           "ChannelIFrame", true, new boolean[] {true, true, false}) {
                @Override
                public void open() {
                    super.open();
                    // 刷新当前页面
                    AdvancedEditPane.this.refreshData();
                }
            };
            // The size comes from local adapter sizes, and maximize and iconify are turned off so
            // the dialog keeps that size.
            this.parent.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_ADDACCOUNT_ADVANCED_DIALOG_WIDTH"),
                                UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_ADDACCOUNT_ADVANCED_DIALOG_HEIGHT"));
            this.parent.setMaximizable(false);
            this.parent.setIconifiable(false);
            // 设置框的类型
            if (lockFrame != null) {
                this.parent.setFrameIcon(lockFrame.getFrameIcon());
                this.parent.setFrameClass(lockFrame.getFrameClass());
            } else {
                this.parent.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
                this.parent.setFrameClass("ChannelIFrame");
            }
            this.parent.setWorkPane(this);

            this.parent.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // Input is checked only with authentication on and separate credentials
                    // chosen; in every other case saving goes ahead without checks.
                    if (chkSmtpNeedValidate.isSelected() && rbNotUsePopInfo.isSelected()) {
                        // 接下来那么就要验证对应的用户名和密码的格式
                        String userName = txtSmtpUserName.getText();
                        // getPassword returns a char array, and String.valueOf turns it into a
                        // String to test and store.
                        String password = String.valueOf(txtSmtpPassword.getPassword());

                        // Whitespace counts as empty, so a user name of "  " shows the Error1
                        // warning inside the dialog, and the return keeps the dialog open with
                        // nothing written.
                        if ((userName == null) || (userName.trim().isEmpty()) ||
                            (password == null) || (password.trim().isEmpty())) {
                            OAlertFrame oAlertFrame = new OAlertFrame(
                                                                      adapterUtil.getLocalString("Channel_Alert_Title"), null,
                                                                      adapterUtil.getLocalString("Channel_AdSetting_Error1"),
                                                                      OConfirmFrame.ConfirmType.WARN);
                            ChannelShowUtil.showFrameInFrame(oAlertFrame, AdvancedEditPane.this.parent);
                            return;
                        }

                        // 用户名需要是合法的邮件的地址--验证
                        if (!IsEmail.isEmail().matches(userName.trim())) {
                            OAlertFrame oAlertFrame = new OAlertFrame(
                                                                      adapterUtil.getLocalString("Channel_Alert_Title"), null,
                                                                      adapterUtil.getLocalString("Channel_AdSetting_Error2"),
                                                                      OConfirmFrame.ConfirmType.WARN);
                            ChannelShowUtil.showFrameInFrame(oAlertFrame, AdvancedEditPane.this.parent);
                            return;
                        }
                    }

                    // “是”，保存SMTP到配置中
                    // SMTP服务器是否需要验证
                    AdvancedEditPane.this.model.setValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH",
                                                         AdvancedEditPane.this.chkSmtpNeedValidate.isSelected() ? "1" : "0");
                    // Booleans are stored as "1"/"0"; with neither radio selected, SAMEINFO_POP is
                    // written as "0".
                    AdvancedEditPane.this.model.setValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_SAMEINFO_POP",
                                                         (AdvancedEditPane.this.rbUsePopInfo.isSelected() ? "1" : "0"));
                    // 设置SMTP的用户名
                    if (AdvancedEditPane.this.rbNotUsePopInfo.isSelected()) {
                        // Only the radio is tested here, not the checkbox, so the typed values are
                        // stored whenever the separate radio is chosen; the user name is trimmed
                        // and the password is stored as typed.
                        AdvancedEditPane.this.model.setValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_ACCOUNTNAME",
                                                            AdvancedEditPane.this.txtSmtpUserName.getText().trim());
                        AdvancedEditPane.this.model.setValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_PASSWORD", 
                                                            String.valueOf(AdvancedEditPane.this.txtSmtpPassword.getPassword()));
                    } else {
                        // In reuse mode, or with no radio chosen, the stored credentials are
                        // cleared to empty strings.
                        AdvancedEditPane.this.model.setValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_ACCOUNTNAME", "");
                        AdvancedEditPane.this.model.setValue(MailAccountEditModel.CONFIG_PREFIX + "SMTP_AUTH_PASSWORD", "");
                    }
                    // 关闭当前框
                    AdvancedEditPane.this.parent.close();
                }

            });

            // No writes nothing to the model; the next open reloads the saved values through
            // refreshData.
            this.parent.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AdvancedEditPane.this.parent.close();
                }
            });
        }
        // open runs first and refreshes the controls through the override, and only then is the
        // dialog locked to lockFrame.
        this.parent.open();
        this.parent.lockFrame(lockFrame);
    }

}
