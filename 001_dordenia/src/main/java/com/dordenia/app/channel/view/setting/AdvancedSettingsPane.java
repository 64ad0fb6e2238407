/*
 * Builds the advanced SMTP authentication dialog for a mail account. It has a checkbox for whether
 * SMTP needs authentication, a radio pair choosing between reusing the POP3 credentials or
 * entering separate ones, user name and password fields, and OK/Cancel buttons. The constructor is
 * private, so showDialog is the way to create one; the constructor lays out the widgets, registers
 * listeners, then loads values from the parent panel's ChannelAccount policies or, when there is
 * no account, from its pending advanced-data map. Checkbox and radio listeners keep the enabled
 * state of the dependent controls in step. On OK the entered values are checked, written back to
 * the same store they were read from as "1"/"0" flags plus name and password, and the dialog
 * closes.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.util.ChannelUtil;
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

public class AdvancedSettingsPane extends JPanel implements ActionListener {
    private static final long serialVersionUID = -6773426696500565958L;

    private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Field initialisers run before the constructor body, so space, the font and the height are
     * ready when the constructor builds its MigLayout strings.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private Font descriptionFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
    private int componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

    private JCheckBox chkSmtpNeedValidate;// SMTP是否需要验证
    private ORadioButton rbUsePopInfo;// 是否使用POP3的用户名和密码
    private ORadioButton rbNotUsePopInfo;
    private ButtonGroup btnGroup;
    private OTextField txtSmtpUserName;// SMTP用户名
    private OPasswordField txtSmtpPassword;// SMTP密码
    /**
     * Dialog hosting this pane; OK (after saving) and Cancel close it, and error alerts are locked
     * to it.
     */
    private ONormalFrame frame;
    /**
     * Supplies the ChannelAccount when one exists, otherwise the advanced-data map, and receives
     * the results on OK.
     */
    private MailAccountPanel parent;

    /**
     * layoutComp must run before initData, because initData writes into the widgets layoutComp
     * creates and relies on the listeners it registers to set enabled state.
     */
    private AdvancedSettingsPane(ONormalFrame frame, MailAccountPanel parent) {

        this.frame = frame;
        this.parent = parent;
        this.setBackground(Color.WHITE);

        // Equal insets of twice the base spacing, e.g. space 5 gives "fillx, insets 10 10 10 10".
        String layoutConstraints = String.format("fillx, insets %d %d %d %d", space * 2, space * 2, space * 2, space * 2);
        // Seven rows: checkbox, two radios, user name, password, separator, buttons; the last two
        // gaps are doubled, so space 5 yields "[]10[]10[]10[]10[]20[]20[]".
        String rowConstraints = String.format("[]%d[]%d[]%d[]%d[]%d[]%d[]", space * 2, space * 2, space * 2, space * 2, space * 4, space * 4);
        this.setLayout(new MigLayout(layoutConstraints,
                "[]",
                rowConstraints));
        layoutComp();
        initData();
    }

    /**
     * Picks a source in order: the parent's ChannelAccount if present, else its advanced-data map
     * if non-empty, else defaults of authentication on with POP3 credentials reused.
     */
    private void initData() {
        if (parent.getChnlAccount() != null) {
            ChannelAccount chnlAccount = parent.getChnlAccount();

            // A missing SMTP_AUTH policy sends the account to the defaults instead of reading the
            // other keys.
            if (chnlAccount.getPolicyByKey("SMTP_AUTH") != null) {
                String userName = chnlAccount.getPolicyByKey("SMTP_AUTH_ACCOUNTNAME");
                String password = chnlAccount.getPolicyByKey("SMTP_AUTH_PASSWORD");

                // Null or empty stored values leave the field blank.
                if (userName != null && !userName.isEmpty()) {
                    txtSmtpUserName.setText(userName);
                }
                if (password != null && !password.isEmpty()) {
                    txtSmtpPassword.setText(password);
                }

                // The radio is set before the checkbox so that, when the checkbox listener fires,
                // it reads the final radio selection to decide whether the text fields are
                // enabled.
                if (chnlAccount.getPolicyByKey("SMTP_AUTH_SAMEINFO_POP").equals("1")) {
                    rbUsePopInfo.setSelected(true);
                } else if (chnlAccount.getPolicyByKey("SMTP_AUTH_SAMEINFO_POP").equals("0")) {
                    rbNotUsePopInfo.setSelected(true);
                }

                if (chnlAccount.getPolicyByKey("SMTP_AUTH").equals("1")) {
                    chkSmtpNeedValidate.setSelected(true);
                } else {
                    // Toggling to true then false forces an item event even though the checkbox
                    // starts unselected; a plain setSelected(false) would fire nothing and the
                    // listener would never disable the radios and text fields.
                    chkSmtpNeedValidate.setSelected(true);
                    chkSmtpNeedValidate.setSelected(false);
                }
            } else {
                // Selecting the checkbox fires its listener while no radio is chosen yet, which
                // enables both radios and disables the text fields; choosing the POP3 radio next
                // keeps that disabled state.
                chkSmtpNeedValidate.setSelected(true);
                rbUsePopInfo.setSelected(true);
            }
        } else if (!parent.getAdvancedData().isEmpty()) {
            HashMap<String, String> advancedData = parent.getAdvancedData();
            String userName = advancedData.get("SMTP_AUTH_ACCOUNTNAME");
            String password = advancedData.get("SMTP_AUTH_PASSWORD");

            if (userName != null && !userName.isEmpty()) {
                txtSmtpUserName.setText(userName);
            }
            if (password != null && !password.isEmpty()) {
                txtSmtpPassword.setText(password);
            }

            if (advancedData.get("SMTP_AUTH_SAMEINFO_POP").equals("1")) {
                rbUsePopInfo.setSelected(true);
            } else if (advancedData.get("SMTP_AUTH_SAMEINFO_POP").equals("0")) {
                rbNotUsePopInfo.setSelected(true);
            }

            // Unlike the account branch, a value other than "1" or "0" leaves the checkbox
            // untouched.
            if (advancedData.get("SMTP_AUTH").equals("1")) {
                chkSmtpNeedValidate.setSelected(true);
            } else if (advancedData.get("SMTP_AUTH").equals("0")) {
                // Same true-then-false toggle as above, so the listener disables the dependent
                // controls.
                chkSmtpNeedValidate.setSelected(true);
                chkSmtpNeedValidate.setSelected(false);
            }
        } else {
            chkSmtpNeedValidate.setSelected(true);
            rbUsePopInfo.setSelected(true);
        }
    }

    /**
     * Creates every widget and assigns the component fields (the two panel helpers assign the text
     * fields), adds them top to bottom in the row order the constructor's MigLayout expects, then
     * registers the listeners that drive enabled state.
     */
    private void layoutComp() {
        chkSmtpNeedValidate = new OCheckBox(adapterUtil.getLocalString("Channel_AdSetting_SmtpNeedCheck"));
        rbUsePopInfo = new ORadioButton(adapterUtil.getLocalString("Channel_AdSetting_UsePopInfo"));
        rbNotUsePopInfo = new ORadioButton(adapterUtil.getLocalString("Channel_AdSetting_UsePopInfo_Titile"));
        btnGroup = new ButtonGroup();
        // Grouping makes the two radios mutually exclusive; until one is selected, neither is.
        btnGroup.add(rbUsePopInfo);
        btnGroup.add(rbNotUsePopInfo);

        // Indentation shows nesting: checkbox at 2×space, radios at 4×space, credential rows at
        // 8×space on both sides.
        this.add(chkSmtpNeedValidate, "gapleft " + space * 2 + ", growx, wrap");
        this.add(rbUsePopInfo, "gapleft " + space * 4 + ", growx, wrap");
        this.add(rbNotUsePopInfo, "gapleft " + space * 4 + ", growx, wrap");

        this.add(createUserNamePanel(), "gapleft " + space * 8 + ",gapright " + space * 8 + ", growx, wrap");
        this.add(createPasswordPanel(), "gapleft " + space * 8 + ",gapright " + space * 8 + ", growx, wrap");
        this.add(createLine(), "growx, wrap");
        this.add(createButtonPanel(), "gapright " + space + ", right");

        // With authentication on, the radios are enabled and the text fields only if separate
        // credentials are chosen; with it off, all four dependent controls are disabled while
        // their contents are kept.
        chkSmtpNeedValidate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (chkSmtpNeedValidate.isSelected()) {
                    rbUsePopInfo.setEnabled(true);
                    rbNotUsePopInfo.setEnabled(true);

                    if (rbNotUsePopInfo.isSelected()) {
                        txtSmtpUserName.setEnabled(true);
                        txtSmtpPassword.setEnabled(true);
                    } else {
                        txtSmtpUserName.setEnabled(false);
                        txtSmtpPassword.setEnabled(false);
                    }
                } else {
                    rbUsePopInfo.setEnabled(false);
                    rbNotUsePopInfo.setEnabled(false);
                    txtSmtpUserName.setEnabled(false);
                    txtSmtpPassword.setEnabled(false);
                }
            }
        });

        // Selecting the POP3 radio deselects this one through the group, so this listener alone
        // covers both choices; it does not consult the checkbox, relying on the radios being
        // disabled while authentication is off.
        rbNotUsePopInfo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (rbNotUsePopInfo.isSelected()) {
                    txtSmtpUserName.setEnabled(true);
                    txtSmtpPassword.setEnabled(true);
                } else {
                    txtSmtpUserName.setEnabled(false);
                    txtSmtpPassword.setEnabled(false);
                }
            }
        });
    }

    private JPanel createUserNamePanel() {
        // Label column fixed at 60 pixels, field column grows; the field itself asks for width 220
        // and the global component height.
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0", "[60!,left][grow,fill]", "[]"));
        panel.setOpaque(false);

        JLabel userName = createLabel(adapterUtil.getLocalString("Channel_AdSetting_UserName"), descriptionFont);
        // Assigns the field as a side effect, so this must run before initData or any listener
        // touches txtSmtpUserName.
        txtSmtpUserName = new OTextField();
        txtSmtpUserName.setCaption(adapterUtil.getLocalString("Channel_AdSetting_UserNameCaption"));

        panel.add(userName);
        panel.add(txtSmtpUserName, "gapleft " + space * 2 + ",w 220, h " + componentHeight);
        return panel;
    }

    private JPanel createPasswordPanel() {
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0", "[60!,left][grow,fill]", "[]"));
        panel.setOpaque(false);

        JLabel password = createLabel(adapterUtil.getLocalString("Channel_AdSetting_Pass"), descriptionFont);
        // Assigns txtSmtpPassword as a side effect, with the same layout as the user name row.
        txtSmtpPassword = new OPasswordField();
        txtSmtpPassword.setCaption(adapterUtil.getLocalString("Channel_AdSetting_PassCaption"));

        panel.add(password);
        panel.add(txtSmtpPassword, "gapleft " + space * 2 + ",w 220, h " + componentHeight);
        return panel;
    }


    /**
     * Separator with no fill: paints one line along its top pixel row across the full width in the
     * BLACK_PER global colour.
     */
    private JComponent createLine() {
        return new JComponent() {
            private static final long serialVersionUID = 1297045166818250624L;

            @Override
            protected void paintComponent(final Graphics g) {
                g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
                g.drawLine(0, 0, getWidth(), 0);
            }
        };
    }

    private JPanel createButtonPanel() {
        // Left-aligned flow with a gap of space between buttons and no vertical gap; layoutComp
        // places the panel itself right-aligned.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
        panel.setOpaque(false);
        OButtonEx confirmBtn = new OButtonEx();
        confirmBtn.setText(adapterUtil.getGlobalString("Global_Button_Ok"));
        confirmBtn.setPreferredSize(confirmBtn.getDefaultSize());
        confirmBtn.setActionCommand("confirm");
        // Clicks reach actionPerformed under the "confirm" command.
        confirmBtn.addActionListener(this);

        panel.add(confirmBtn);

        OButtonEx cancelBtn = new OButtonEx();
        cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        // Takes the OK button's default size so both buttons match.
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
            if (chkSmtpNeedValidate.isSelected() && rbNotUsePopInfo.isSelected()) {
                String userName = txtSmtpUserName.getText();
                // getPassword returns a char array; String.valueOf turns it into text, which is
                // empty rather than null when nothing is typed.
                String password = String.valueOf(txtSmtpPassword.getPassword());

                // Whitespace-only entries count as empty.
                if (userName == null || userName.trim().isEmpty() || password == null || password.trim().isEmpty()) {
                    showErrorMsg(adapterUtil.getLocalString("Channel_AdSetting_Error1"));
                    return;
                } else {
                    if (!retrieveData(txtSmtpUserName.getText())) {
                        showErrorMsg(adapterUtil.getLocalString("Channel_AdSetting_Error2"));
                        return;
                    }
                }
            }

            // Saves to the same place initData read from. SAMEINFO_POP is "1" only when the POP3
            // radio is selected, so having no radio selected stores "0".
            if (parent.getChnlAccount() != null) {
                parent.getChnlAccount().setPolicyByKey("SMTP_AUTH", chkSmtpNeedValidate.isSelected() ? "1" : "0");
                parent.getChnlAccount().setPolicyByKey("SMTP_AUTH_SAMEINFO_POP", rbUsePopInfo.isSelected() ? "1" : "0");
                parent.getChnlAccount().setPolicyByKey("SMTP_AUTH_ACCOUNTNAME", txtSmtpUserName.getText());
                parent.getChnlAccount().setPolicyByKey("SMTP_AUTH_PASSWORD", String.valueOf(txtSmtpPassword.getPassword()));
            } else {
                parent.getAdvancedData().put("SMTP_AUTH", chkSmtpNeedValidate.isSelected() ? "1" : "0");
                parent.getAdvancedData().put("SMTP_AUTH_SAMEINFO_POP", rbUsePopInfo.isSelected() ? "1" : "0");
                parent.getAdvancedData().put("SMTP_AUTH_ACCOUNTNAME", txtSmtpUserName.getText());
                parent.getAdvancedData().put("SMTP_AUTH_PASSWORD", String.valueOf(txtSmtpPassword.getPassword()));
            }


            // Reached only after both validation checks pass or are skipped.
            frame.close();
        } else if ("cancel".equals(e.getActionCommand())) {
            frame.close();
        }
    }

    /**
     * 验证邮箱格式的正则表达式
     */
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

    /**
     * Builds a WARN-type alert titled with the local tips string and parented to the channel
     * settings page's app frame, opens it, then calls lockFrame with this pane's dialog.
     */
    public void showErrorMsg(String content) {
        OAlertFrame alertdialog = new OAlertFrame(
                adapterUtil.getLocalString("Channel_Alert_Tips")
                , ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameClass()
                , content
                , OConfirmFrame.ConfirmType.WARN);
        alertdialog.open();
        alertdialog.lockFrame(frame);
    }


    /**
     * Creates a frame parented to the channel settings page's app frame, sized from local size
     * keys, with maximize and iconify turned off, and passes it an all-false boolean array. It
     * installs a new pane as the work pane and opens the frame. When parent.getAddFrame() is
     * non-null, lockFrame is called with it.
     */
    public static void showDialog(MailAccountPanel parent) {
        ONormalFrame baseDialog = new ONormalFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Init_AdvancedSetting")
                , ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameClass()
                , false, new boolean[3]);

        baseDialog.setSize(UIAdapterUtil.getInstance().getLocalBaseSize(
                "CHANNEL_ADDACCOUNT_ADVANCED_DIALOG_WIDTH"), UIAdapterUtil
                .getInstance().getLocalBaseSize(
                        "CHANNEL_ADDACCOUNT_ADVANCED_DIALOG_HEIGHT"));
        baseDialog.setMaximizable(false);
        baseDialog.setIconifiable(false);
        baseDialog.setFrameIcon(ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameIcon());

        AdvancedSettingsPane aspane = new AdvancedSettingsPane(baseDialog, parent);
        baseDialog.setWorkPane(aspane);
        baseDialog.open();

        if (parent.getAddFrame() != null) {
            baseDialog.lockFrame(parent.getAddFrame());
        }
    }
}
