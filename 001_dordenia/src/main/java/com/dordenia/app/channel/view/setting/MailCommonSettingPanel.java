/*
 * Builds and runs a Swing form that edits the mail policy settings of one channel account, read
 * from and written to the account's string policy map. The constructor loads sizes, fonts and font
 * choices, then stacks titled groups for receiving, reply and forward, writing, and save paths
 * above a rule and an OK/Cancel row. setChannelAccount copies stored values into the controls,
 * disables OK, and only then registers the panel as a listener, so any later user edit enables OK.
 * Confirm validates the auto-receipt text, writes every control back under the same keys, persists
 * the account, detaches the listeners and runs the confirm callback; Cancel only detaches and runs
 * the cancel callback.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is its own listener for every watched control, and every listener method does the same
 * thing: it enables the OK button the first time any value changes.
 */
public class MailCommonSettingPanel extends JPanel implements ActionListener, ChannelConstants, ItemListener,
        DocumentListener, ChangeListener, OPathSelectorListener {
    private static final long serialVersionUID = 3731065771169104539L;
    /**
     * Choices offered by the auto-receive interval combo. They are stored as decimal text, so a
     * policy value of "15" selects index 2 and "1" selects index 0.
     */
    private static final Integer[] AUTO_RECEIVE_INTERVALS = new Integer[] { 1, 5, 15, 30, 60 };

    private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Three fixed font choices, filled by loadResources, whose value codes "0" to "2" are what the
     * policy map stores.
     */
    private final MailFont[] mailFonts = new MailFont[3];
    /**
     * Holds the account being edited; it is set by setChannelAccount and must be set before
     * confirm runs, which dereferences it.
     */
    private volatile ChannelAccount chnlAccount;

    private int space;
    private int componentHeight;
    private Font titleFont;
    private Font descriptionFont;
    private JCheckBox chkReceiveAuto;
    private JCheckBox chkReceiveAlert;
    private JCheckBox chkReceiveAutoReceipt;
    private OTextArea txtReceiveAutoReceiptContent;
    private JCheckBox chkReFwAttach;
    private OComboBox cboReceiveAutoInterval;
    private OComboBox cboReFwType;
    private OComboBox cboNewMailFont;
    private OTextArea txtNewMailSignature;
    private OPathSelector mailContentPathSelector;
    private OPathSelector mailAttachPathSelector;
    /**
     * Callbacks run after a successful confirm or after cancel, once the panel's listeners have
     * been removed.
     */
    private final ChnlAccAction confirmAction;
    private final ChnlAccAction cancelAction;
    /**
     * Must run before any create method in the constructor, because they read space,
     * componentHeight, the fonts and mailFonts.
     */
    private void loadResources() {
        space = adapterUtil.getGlobalBaseSize("SPACING");
        componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        titleFont = adapterUtil.getGlobalFont("BODY_FONT");
        descriptionFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
        mailFonts[0] = new MailFont("0", adapterUtil.getLocalString("Channel_CommonSetting_Font_1"),adapterUtil.getGlobalFont("BODY_FONT"));
        mailFonts[1] = new MailFont("1", adapterUtil.getLocalString("Channel_CommonSetting_Font_2"),adapterUtil.getGlobalFont("SUBJECT_FONT"));
        mailFonts[2] = new MailFont("2", adapterUtil.getLocalString("Channel_CommonSetting_Font_3"),adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
    }
    private final ChannelAccountProcer accountProcer = new ChannelAccountProcerImpl();
    private OButtonEx confirmButton;
    /**
     * Layout constraints put space*5 insets at top and bottom, none on the left and 20 on the
     * right. The row gaps are 3, 3, 3, 8 and 4 times the base spacing; with space 4 that gives 12,
     * 12, 12, 32 and 16 pixels, leaving the widest gap above the bottom rule.
     */
    public MailCommonSettingPanel(ChnlAccAction confirmAction,ChnlAccAction cancelAction) {
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
        loadResources();

        setOpaque(false);
        String layoutConstraints = String.format("width %d, insets %d 0 %d 20", adapterUtil.getLocalBaseSize("CHANNEL_EDITACCOUNT_PAGE_WIDTH"), space * 5, space * 5);
        String rowConstraints = String.format("[]%d[]%d[]%d[]%d[]%d[]", space * 3, space * 3, space * 3, space * 8, space * 4);
        setLayout(new MigLayout(layoutConstraints, "[grow,fill]", rowConstraints));
        add(createReceiveMailPanel(), "wrap");
        add(createReplyAndForwardPanel(), "wrap");
        add(createWriteMailPanel(), "wrap");
        add(createSaveToDbPanel(), "wrap");
        add(createBottomLine(), "wrap");
        add(createButtonPanel());
    }

    /**
     * Builds the receive group with three fixed-height rows of check boxes in a 40-pixel
     * right-aligned first column, plus an unsized fourth row that only takes height once the
     * auto-receipt text area is shown.
     */
    private JPanel createReceiveMailPanel() {
        String rowConstraints = String.format("%d[%d!]%d[%d!]%d[%d!]%d[]%d", space * 2, componentHeight, space, componentHeight, space, componentHeight, space * 2, space * 2);
        final JPanel panel = new TitledPanel(adapterUtil.getLocalString("Channel_CommonSetting_Poll"), new MigLayout("fillx, insets 0 0 0 0", "[40!,right][]", rowConstraints));
        panel.setOpaque(false);

        chkReceiveAuto = new OCheckBox();
        panel.add(chkReceiveAuto);

        Box box = Box.createHorizontalBox();
        box.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_AutoPoll")));
        box.add(Box.createHorizontalStrut(space * 6));

        final JLabel lbInterval = createLable(adapterUtil.getLocalString("Channel_CommonSetting_AutoPoll_Sep"));
        box.add(lbInterval);
        box.add(Box.createHorizontalStrut(space * 2));

        // The combo gets a fixed 76-pixel width at the standard control height, so the horizontal
        // box does not stretch it.
        cboReceiveAutoInterval = new OComboBox(AUTO_RECEIVE_INTERVALS);
        Dimension size = new Dimension(76, componentHeight);
        cboReceiveAutoInterval.setMinimumSize(size);
        cboReceiveAutoInterval.setPreferredSize(size);
        box.add(cboReceiveAutoInterval);
        box.add(Box.createHorizontalStrut(space * 2));

        final JLabel lbMin = createLable(adapterUtil.getLocalString("Channel_CommonSetting_AutoMin"));
        box.add(lbMin);
        panel.add(box, "wrap");
        // A new check box starts unselected, so the interval label, combo and unit label start
        // hidden until the listener below shows them.
        lbInterval.setVisible(chkReceiveAuto.isSelected());
        cboReceiveAutoInterval.setVisible(chkReceiveAuto.isSelected());
        lbMin.setVisible(chkReceiveAuto.isSelected());

        // Keeps the interval controls visible only while auto receive is checked, whether the
        // change comes from the user or from setChannelAccount.
        chkReceiveAuto.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (chkReceiveAuto.isSelected()) {
                    lbInterval.setVisible(true);
                    cboReceiveAutoInterval.setVisible(true);
                    lbMin.setVisible(true);
                } else {
                    lbInterval.setVisible(false);
                    cboReceiveAutoInterval.setVisible(false);
                    lbMin.setVisible(false);
                }
            }
        });

        chkReceiveAlert = new OCheckBox();
        panel.add(chkReceiveAlert);
        panel.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_PollAlarm")), "wrap");

        chkReceiveAutoReceipt = new OCheckBox();
        final JLabel autoReceiptTip = createLable(adapterUtil.getLocalString("Channel_CommonSetting_AutoReplay"));
        panel.add(chkReceiveAutoReceipt);
        panel.add(autoReceiptTip);

        // The reply text area sits in the same row as its tip at height 0 and stays hidden until
        // the check box is selected.
        txtReceiveAutoReceiptContent = new OTextArea();
        txtReceiveAutoReceiptContent.setVisible(false);
        txtReceiveAutoReceiptContent.setFont(descriptionFont);
        panel.add(txtReceiveAutoReceiptContent, "height 0");

        // When auto receipt is checked, the tip gets a wrap so the text area moves to its own row,
        // spanning both columns at 100 pixels high with an 18-pixel left gap. Unchecking removes
        // the wrap and collapses the area back to height 0, and layoutContainer reapplies the
        // constraints at once.
        chkReceiveAutoReceipt.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                MigLayout migLayout = (MigLayout) panel.getLayout();
                if (chkReceiveAutoReceipt.isSelected()) {
                    txtReceiveAutoReceiptContent.setVisible(true);
                    migLayout.setComponentConstraints(autoReceiptTip, "wrap");
                    migLayout.setComponentConstraints(txtReceiveAutoReceiptContent, String.format("height 100, gapleft 18, gapright %d, span 2, growx, growy", space * 5));
                } else {
                    txtReceiveAutoReceiptContent.setVisible(false);
                    migLayout.setComponentConstraints(autoReceiptTip, null);
                    migLayout.setComponentConstraints(txtReceiveAutoReceiptContent, "height 0");
                }

                migLayout.layoutContainer(panel);
            }
        });

        return panel;
    }
    /**
     * Builds the reply and forward group: the subject-prefix combo spans both columns indented 20
     * pixels, and the attachment check box sits in the second row.
     */
    private JPanel createReplyAndForwardPanel() {
        String rowConstraints = String.format("%d[%d!]%d[%d!]%d", space * 2, componentHeight, space, componentHeight, space * 2);
        JPanel panel = new TitledPanel(adapterUtil.getLocalString("Channel_CommonSetting_ForRep"), new MigLayout("insets 0 0 0 0", "[40!,right][]", rowConstraints));
        panel.setOpaque(false);

        Box box = Box.createHorizontalBox();
        box.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_ForRep_Sub")));
        box.add(Box.createHorizontalStrut(space * 2));
        // Lists the ReplyTitle constants, which display their localized description through
        // toString.
        cboReFwType = new OComboBox(ReplyTitle.values());
        cboReFwType.setPreferredSize(new Dimension(195, componentHeight));
        box.add(cboReFwType);
        panel.add(box, "span 2, gapleft 20, wrap");

        chkReFwAttach = new OCheckBox();
        panel.add(chkReFwAttach);
        panel.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_ForAttach")));
        return panel;
    }
    /**
     * Builds the compose group: a font combo in the first row and a signature text area in a fixed
     * 90-pixel row that grows across the second column.
     */
    private JPanel createWriteMailPanel() {
        String layoutConstraints = String.format("insets 0 %d 0 %d", space * 5, space * 5);
        String rowConstraints = String.format("%d[]%d[90!,top]%d", space * 2, space * 2, space * 4);
        JPanel panel = new TitledPanel(adapterUtil.getLocalString("Channel_CommonSetting_Send"), new MigLayout(layoutConstraints, "[][grow]", rowConstraints));
        panel.setOpaque(false);
        panel.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_UseFont")));
        // The combo holds MailFont objects, so confirm reads the selected item's value code rather
        // than its display name.
        cboNewMailFont = new OComboBox(mailFonts);
        cboNewMailFont.setPreferredSize(new Dimension(114, componentHeight));
        panel.add(cboNewMailFont, "wrap");
        panel.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_UseSign")));
        txtNewMailSignature = new OTextArea();
        panel.add(txtNewMailSignature, "growx, growy");
        return panel;
    }

    /**
     * Builds the save-location group with two path selectors that start at the same default path,
     * each restricted by its own type filter.
     */
    private JPanel createSaveToDbPanel() {
        String layoutConstraints = String.format("insets 0 %d 0 %d", space * 5, space * 5);
        String rowConstraints = String.format("%d[%d!]%d[%d!]%d", space * 2, componentHeight, space, componentHeight, space * 3);
        JPanel panel = new TitledPanel(adapterUtil.getLocalString("Channel_CommonSetting_Save"), new MigLayout(layoutConstraints, "[][grow]", rowConstraints));
        panel.setOpaque(false);
        String defaultPath = "[1][1007][1139][1417]";
        panel.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_Save_Msg_Path")));
        mailContentPathSelector = new OPathSelector(defaultPath, 1,true);
        panel.add(mailContentPathSelector, "growx, growy, wrap");
        // The message-content selector's filter is given only the "html" type, while the
        // attachment selector below gets a longer list of document, image, audio and video types.
        OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
        List<String> types = new ArrayList<String>();
        types.add("html");
        filter.setOldertypes(types);
        mailContentPathSelector.addFilter(filter);

        panel.add(createLable(adapterUtil.getLocalString("Channel_CommonSetting_Save_Attach_Path")));
        mailAttachPathSelector = new OPathSelector(defaultPath, 1,true);
        panel.add(mailAttachPathSelector, "growx, growy");
         // Reuses the local variables for a fresh filter and list, so the content selector keeps
         // its own separate filter.
         filter = new OPathSelectorFilterWholeNewImpl();
        types = new ArrayList<String>();
        types.add("pdf");
        types.add("mp3");
        types.add("wma");
        types.add("wav");
        types.add("asf");
        types.add("wmv");
        types.add("mpg");
        types.add("mpeg");
        types.add("mov");
        types.add("mp4");
        types.add("3gp");
        types.add("avi");
        types.add("jpg");
        types.add("jpeg");
        types.add("gif");
        types.add("bmp");
        types.add("docx");
        types.add("doc");
        types.add("xlsx");
        types.add("xls");
        types.add("pptx");
        types.add("ppt");
        types.add("htmlx");
        types.add("html");
        filter.setOldertypes(types);
        mailAttachPathSelector.addFilter(filter);
        return panel;
    }
    /**
     * Returns a bare component that draws a single one-pixel line along its top edge, across its
     * full width, in the shared black color.
     */
    private JComponent createBottomLine() {
        JComponent hline = new JComponent() {
            private static final long serialVersionUID = 1297045166818250624L;
            protected void paintComponent(Graphics g) {
                g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
                g.drawLine(0, 0, getWidth(), 0);
            }
        };
        return hline;
    }
    /**
     * Builds right-aligned OK and Cancel buttons. Both use the OK button's default size so they
     * match, and both report to actionPerformed through the action commands "confirm" and
     * "cancel".
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, space, 0));
        panel.setOpaque(false);
        confirmButton = new OButtonEx();
        confirmButton.setText(adapterUtil.getGlobalString("Global_Button_Ok"));
        confirmButton.setPreferredSize(confirmButton.getDefaultSize());
        confirmButton.setActionCommand("confirm");
        confirmButton.addActionListener(this);
        panel.add(confirmButton);
        OButtonEx cancelButton = new OButtonEx();
        cancelButton.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        cancelButton.setPreferredSize(confirmButton.getDefaultSize());
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        panel.add(cancelButton);
        return panel;
    }
    /**
     * Every plain label in the form uses the description font.
     */
    private JLabel createLable(String text) {
        JLabel label = new JLabel(text);
        label.setFont(descriptionFont);
        return label;
    }

    /**
     * Dispatches only on the two action commands set in createButtonPanel; any other command is
     * ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if ("confirm".equals(e.getActionCommand())) {
            confirm();
        } else if ("cancel".equals(e.getActionCommand())) {
            cancel();
        }
    }
    /**
     * Loads the account's policy map into the controls. If the map is null, the method returns
     * before setting any control, disabling OK or adding listeners, so later edits will not enable
     * OK.
     */
    public void setChannelAccount(ChannelAccount channelAccount) {
        chnlAccount = channelAccount;
        HashMap<String,String> policoies = chnlAccount.getPolicy();
        if(policoies==null){
            return;
        }
        chkReceiveAuto.setSelected("1".equals(policoies.get("Receive-Auto")));
        String interval = policoies.get("Receive-Auto-Interval");
        // If a stored interval matches none of the choices, the loop leaves the current selection
        // unchanged; only a missing key resets it to index 0 (one interval).
        if (interval != null) {
            for (int i = 0; i < AUTO_RECEIVE_INTERVALS.length; i++) {
                if (interval.equals(String.valueOf(AUTO_RECEIVE_INTERVALS[i]))) {
                    cboReceiveAutoInterval.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            cboReceiveAutoInterval.setSelectedIndex(0);
        }
        chkReceiveAlert.setSelected("1".equals(policoies.get("Receive-Alert")));
        chkReceiveAutoReceipt.setSelected("1".equals(policoies.get("Receive-Auto-Receipt")));
        txtReceiveAutoReceiptContent.setText(policoies.get("Receive-Auto-Receipt-Content"));
        String type = policoies.get("Re-Fw-Type");
        // A missing reply type defaults to "0", the ENGLISH constant; an unknown code leaves the
        // combo's selection as it was.
        if (type == null) {
            type = "0";
        }
        ReplyTitle[] replyTitles = ReplyTitle.values();
        for (int i = 0; i < replyTitles.length; i++) {
            if (replyTitles[i].type.equals(type)) {
                cboReFwType.setSelectedIndex(i);
                break;
            }
        }
        chkReFwAttach.setSelected("1".equals(policoies.get("Re-Fw-Attach")));
        String mailFont = policoies.get("New-Mail-Font");
        // A missing font defaults to "0", the first MailFont entry, and an unmatched code leaves
        // the selection unchanged.
        if (mailFont == null) {
            mailFont = "0";
        }
        for (int i = 0; i < mailFonts.length; i++) {
            if (mailFonts[i].value.equals(mailFont)) {
                cboNewMailFont.setSelectedIndex(i);
                break;
            }
        }
        txtNewMailSignature.setText(policoies.get("New-Mail-Signature"));
        mailContentPathSelector.changeSelector(policoies.get("Save-Mail-Content-Path"));
        mailAttachPathSelector.changeSelector(policoies.get("Save-Mail-Attach--Path"));
        // OK is disabled after all values are loaded and before the listeners are added, so the
        // programmatic changes above do not count as user edits.
        confirmButton.setEnabled(false);
        // Each call adds the panel as a listener again; unRegisterListener removes it when confirm
        // succeeds or cancel runs.
        chkReceiveAuto.addItemListener(this);
        cboReceiveAutoInterval.addItemListener(this);
        chkReceiveAlert.addItemListener(this);
        chkReceiveAutoReceipt.addItemListener(this);
        txtReceiveAutoReceiptContent.getModel().addChangeListener(this);
        cboReFwType.addItemListener(this);
        chkReFwAttach.addItemListener(this);
        cboNewMailFont.addItemListener(this);
        txtNewMailSignature.getModel().addChangeListener(this);
        mailContentPathSelector.addListeners(this);
        mailAttachPathSelector.addListeners(this);
    }
    /**
     * Removes exactly the registrations made at the end of setChannelAccount, so later changes to
     * the controls no longer reach this panel.
     */
    private void unRegisterListener() {
        chkReceiveAuto.removeItemListener(this);
        cboReceiveAutoInterval.removeItemListener(this);
        chkReceiveAlert.removeItemListener(this);
        chkReceiveAutoReceipt.removeItemListener(this);
        txtReceiveAutoReceiptContent.getModel().removeChangeListener(this);
        cboReFwType.removeItemListener(this);
        chkReFwAttach.removeItemListener(this);
        cboNewMailFont.removeItemListener(this);
        txtNewMailSignature.getModel().removeChangeListener(this);
        mailContentPathSelector.removeListeners(this);
        mailAttachPathSelector.removeListeners(this);
    }
    /**
     * If auto receipt is checked with a null or blank reply text, shows a message and returns
     * without saving; the listeners stay registered and the form stays open.
     */
    private void confirm() {
        if(chkReceiveAutoReceipt.isSelected()){
            String autoReContent = txtReceiveAutoReceiptContent.getText();
            if(autoReContent==null || autoReContent.trim().isEmpty()){
                ChannelUtil.showMessagePanel(this,adapterUtil.getLocalString("Channel_Alert_Tips"),adapterUtil.getLocalString("Channel_CommonSetting_AutoReplay_Error"),false);
                return;
            }
        }
        // Check boxes are stored as "1" or "0", the same values setChannelAccount compares with
        // "1".
        chnlAccount.setPolicyByKey("Receive-Auto",chkReceiveAuto.isSelected()? "1":"0");
        chnlAccount.setPolicyByKey("Receive-Alert",chkReceiveAlert.isSelected()? "1":"0");
        chnlAccount.setPolicyByKey("Receive-Auto-Receipt",chkReceiveAutoReceipt.isSelected()? "1":"0");
        chnlAccount.setPolicyByKey("Re-Fw-Attach",chkReFwAttach.isSelected()? "1":"0");
        chnlAccount.setPolicyByKey("Receive-Auto-Receipt-Content",txtReceiveAutoReceiptContent.getText());
        // The selected item is an Integer from AUTO_RECEIVE_INTERVALS, so selecting 30 stores
        // "30".
        chnlAccount.setPolicyByKey("Receive-Auto-Interval",String.valueOf((Integer) cboReceiveAutoInterval.getSelectedItem()));
        chnlAccount.setPolicyByKey("Re-Fw-Type",((ReplyTitle) cboReFwType.getSelectedItem()).type);
        chnlAccount.setPolicyByKey("New-Mail-Font",((MailFont) cboNewMailFont.getSelectedItem()).value);
        chnlAccount.setPolicyByKey("New-Mail-Signature",txtNewMailSignature.getText());
        // Both paths come from the selector models under the same keys that setChannelAccount
        // reads them from.
        chnlAccount.setPolicyByKey("Save-Mail-Content-Path",mailContentPathSelector.getModel().getPath());
        chnlAccount.setPolicyByKey("Save-Mail-Attach--Path",mailAttachPathSelector.getModel().getPath());
        //更新数据库的数据。
        accountProcer.updateChannelAccount(chnlAccount, "EDITACC");
        // Listeners are detached after the account is saved and before the callback, so nothing
        // the callback does to the controls re-enables OK.
        unRegisterListener();
        confirmAction.oper();
    }
    /**
     * Discards edits: nothing is written to the account, and only the listeners are detached
     * before the cancel callback runs.
     */
    private void cancel() {
        unRegisterListener();
        cancelAction.oper();
    }
    /**
     * Fires for the check boxes and combo boxes; the guard skips setEnabled once OK is already on.
     */
    public void itemStateChanged(ItemEvent e) {
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
        }
    }
    public void changedUpdate(DocumentEvent e) {
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
        }
    }
    public void insertUpdate(DocumentEvent e) {
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
        }
    }

    public void removeUpdate(DocumentEvent e) {
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Receives change events from the two text areas' models, registered in setChannelAccount.
     */
    public void stateChanged(ChangeEvent e) {
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Fires when either path selector reports a selection.
     */
    public void pathSelected(OPathSelectorEvent opse) {
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Maps the reply and forward subject-prefix choice to the code stored under Re-Fw-Type, "0" or
     * "1". Descriptions are resolved once, when the enum class is first used.
     */
    private static enum ReplyTitle {
        ENGLISH("0", UIAdapterUtil.getInstance().getLocalString("Channel_CommonSetting_ReFW_En")), CHINESE("1", UIAdapterUtil.getInstance().getLocalString("Channel_CommonSetting_ReFW_Ch"));
        final String type;
        final String description;
        private ReplyTitle(String type, String description) {
            this.type = type;
            this.description = description;
        }

        public String toString() {
            return description;
        }
    }
    /**
     * Pairs a stored code with a localized display name and one of the global fonts; toString
     * supplies the combo's display text.
     */
    private static class MailFont implements Serializable {
        private static final long serialVersionUID = 7523781116785076285L;
        final String value;
        final String name;
        final Font font;
        MailFont(String value, String name,Font font) {
            this.value = value;
            this.name = name;
            this.font = font;
        }

        public String toString() {
            return name;
        }
    }
    /**
     * A transparent panel with a rounded one-pixel outline and a title label whose area the
     * outline skips.
     */
    private class TitledPanel extends JPanel {
        private static final long serialVersionUID = -4495490845616685012L;
        public TitledPanel(String title, LayoutManager layoutManager) {
            super(layoutManager);
            setOpaque(false);
            // Draws the outline as the ring between two rounded rectangles (8-pixel arcs) filled
            // with the even-odd rule, so with thickness 1 only a one-pixel band is painted. The
            // previous color and antialiasing hint are restored afterward.
            LineBorder lineBorder = new LineBorder(adapterUtil.getGlobalColor("BLACK_PER"), 1) {
                private static final long serialVersionUID = -2834370162623377596L;
                public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height) {
                    if (thickness > 0 && g instanceof Graphics2D) {
                        Graphics2D g2d = (Graphics2D) g;
                        Object antialiasingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        Color oldColor = g2d.getColor();
                        g2d.setColor(lineColor);
                        int offs = thickness;
                        int size = offs + offs;
                        Shape outer = new RoundRectangle2D.Float((float) x, (float) y, (float) width, (float) height, (float) 8, (float) 8);
                        Shape inner = new RoundRectangle2D.Float((float) (x + offs), (float) (y + offs), (float) (width - size), (float) (height - size), (float) 8, (float) 8);
                        Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
                        path.append(outer, false);
                        path.append(inner, false);
                        g2d.fill(path);
                        g2d.setColor(oldColor);
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasingHint);
                    }
                }
            };
            // Replaces the standard titled-border painting: the line border is drawn inside a
            // 2-pixel edge and clipped to leave a gap around the title, and then the title is
            // painted as a JLabel.
            setBorder(new TitledBorder(lineBorder, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, titleFont, adapterUtil.getGlobalColor("DEEP_BLUE")) {
                private static final long serialVersionUID = -5792104397463659141L;
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    Border border = getBorder();
                    JLabel label = new JLabel(getTitle());
                    label.setFont(getTitleFont());
                    label.setForeground(getTitleColor());
                    int edge = 2;
                    Dimension size = label.getPreferredSize();
                    Insets insets = new Insets(0, 36, 0, 0);
                    int borderX = x + edge;
                    int borderY = y + edge;
                    int borderW = width - edge - edge;
                    int borderH = height - edge - edge;
                    int labelY = y;
                    int labelH = size.height;
                    // Centers the title on the top line. With a label height of 16, insets.top
                    // becomes 2 - 8 = -6, which is below edge, so borderY moves down 6 and borderH
                    // shrinks by 6, putting the line through the label's middle while the label
                    // stays at y.
                    insets.top = edge + insets.top / 2 - labelH / 2;
                    if (insets.top < edge) {
                        borderY -= insets.top;
                        borderH += insets.top;
                    } else {
                        labelY += insets.top;
                    }
                    // The title starts 36 + 2 + 5 = 43 pixels from the left, and its width is
                    // capped at the label's preferred size, reduced when the border is narrower
                    // than the title needs.
                    insets.left += edge + 5;
                    insets.right += edge + 5;
                    int labelX = x;
                    int labelW = width - insets.left - insets.right;
                    if (labelW > size.width) {
                        labelW = size.width;
                    }
                    labelX += insets.left;
                    int textSpacing = 20;
                    // Clip out the title area so the border line leaves a gap around the label
                    Graphics2D g2d = (Graphics2D) g.create();
                    // The clip is four rectangles: above the label row, left of the label less 20
                    // pixels, right of the label plus 20 pixels, and below the label row. The
                    // border line therefore breaks 20 pixels on each side of the title.
                    Path2D path = new Path2D.Float();
                    path.append(new Rectangle(borderX, borderY, borderW, labelY - borderY), false);
                    path.append(new Rectangle(borderX, labelY, labelX - borderX - textSpacing, labelH), false);
                    path.append(new Rectangle(labelX + labelW + textSpacing, labelY, borderX - labelX + borderW - labelW-textSpacing, labelH), false);
                    path.append(new Rectangle(borderX, labelY + labelH, borderW, borderY - labelY + borderH-labelH), false);
                    g2d.clip(path);
                    // The line border is painted on a copy of the graphics so the clip does not
                    // affect painting the label.
                    border.paintBorder(c, g2d, borderX, borderY, borderW, borderH);
                    g2d.dispose();
                    // The label is painted at the computed origin by translating the original
                    // graphics, and the translation is then reversed for later painting.
                    g.translate(labelX, labelY);
                    label.setSize(labelW, labelH);
                    label.paint(g);
                    g.translate(-labelX, -labelY);

                }
            });
        }
    }
}
