/*
 * Builds a settings page with two sections. The first chooses WPS or Microsoft Office as the
 * default office tool and writes the choice to the registry. The second sets whether tool import
 * starts automatically and stores that through a remote service. In both sections a radio click
 * enables Save only when the choice differs from the value last loaded or saved, and saving
 * disables Save again. A third button starts or stops tool import based on the istoolimportstarted
 * system property, and the status row is also refreshed when the message center reports a start or
 * an exit; all components are placed absolutely in reLayout.
 */
package com.dordenia.tool.office.setting;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.msgcenter.core.MessageCenterEvent;
import com.dordenia.framework.msgcenter.core.MessageCenterListener;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class ToolSettingPage extends OSettingBasePane implements ActionListener, MessageCenterListener {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private static final Logger logger = OriLog.getLogger(ToolSettingPage.class.getName());
    private OTitleLine title;
    private JLabel labelEditSet;
    private ORadioButton radioBtnWps;
    private ORadioButton radioBtnMsoffice;
    private ButtonGroup group;
    private JLabel officeLabel;
    private JPanel line;
    private OButtonEx buttonSave;
    private int space;
    private int compHeight;
    private int radioWidth;
    /**
     * Holds the last saved or initial editor choice: "wps", "office", or empty when neither radio
     * was preselected; actionPerformed compares radio clicks against it.
     */
    private String selected = "";

    private JLabel labelToolImportSet;
    private JLabel labelToolImport;
    private ORadioButton radioToolImportAutoStart;
    private ORadioButton radioToolImportNoAutoStart;
    private ButtonGroup groupToolImport;
    private JPanel lineToolImport;
    private OButtonEx buttonSaveToolImport;
    private JLabel labelToolImportState;
    private JLabel labelToolImportStateValue;
    private JLabel labelToolImportStateValueIcon;
    private OButtonEx buttonStartToolImport;
    /**
     * Holds the autostart value as last read from the service or last successfully saved; it stays
     * false when the setting could not be fetched.
     */
    private boolean autostart;
    private Image imageOk;
    private Image imageTipErr;

    public ToolSettingPage() {
        this.initCompnents();
        // Registration happens after initCompnents, so every label that notifyMessage touches
        // already exists when a message arrives.
        MessageCenter.getInstance().registerMessageListener(ToolSettingPage.this);
    }

    private void initCompnents() {
        this.setLayout(null);
        this.setOpaque(false);
        Font titleFont = adapter.getGlobalFont("BODY_FONT");
        Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");
        // compHeight is the text height of the body font, and reLayout uses it as the row height
        // for every label and radio button.
        compHeight = adapter.getStringH(bodyFont);
        radioWidth = adapter.getGlobalBaseSize("RDO_WIDTH");
        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200,200));
        title.setNameText(adapter.getLocalString("Tool_Title_Set"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        labelEditSet = new JLabel(adapter.getLocalString("Office_Tool_Set"));
        labelEditSet.setFont(titleFont);
        labelEditSet.setHorizontalAlignment(SwingConstants.LEFT);
        labelEditSet.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
        officeLabel = new JLabel(adapter.getLocalString("Office_Tool_Set_Title"));
        officeLabel.setFont(bodyFont);
        radioBtnWps = new ORadioButton(adapter.getLocalString("Office_Default_Wps"), radioWidth);
        radioBtnWps.setFont(bodyFont);
        radioBtnWps.setActionCommand("wps");
        radioBtnWps.addActionListener(ToolSettingPage.this);
        // A radio is enabled only when its product is found installed. WPS is preselected when
        // checkOfficeOpen reports false and MS Office when it reports true, so if the product
        // matching that flag is not installed, neither radio starts selected and selected stays
        // empty.
        if (RegisteryTool.checkWpsInstalled()) {
            radioBtnWps.setEnabled(true);
            if (!RegisteryTool.checkOfficeOpen()) {
                radioBtnWps.setSelected(true);
                selected = "wps";
            }
        } else {
            radioBtnWps.setEnabled(false);
        }
        radioBtnMsoffice = new ORadioButton(adapter.getLocalString("Office_Default_Msoffice"), radioWidth);
        radioBtnMsoffice.setFont(bodyFont);
        radioBtnMsoffice.setActionCommand("office");
        radioBtnMsoffice.addActionListener(ToolSettingPage.this);
        if (RegisteryTool.checkMsWordInstalled()) {
            radioBtnMsoffice.setEnabled(true);
            if (RegisteryTool.checkOfficeOpen()) {
                radioBtnMsoffice.setSelected(true);
                selected = "office";
            }
        } else {
            radioBtnMsoffice.setEnabled(false);
        }
        group = new ButtonGroup();
        group.add(radioBtnWps);
        group.add(radioBtnMsoffice);
        buttonSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonSave.setActionCommand("ok");
        buttonSave.addActionListener(ToolSettingPage.this);
        // Save starts disabled; only a radio click that changes the choice enables it.
        buttonSave.setEnabled(false);
        line = new JPanel();
        line.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        labelToolImportSet = new JLabel(adapter.getLocalString("ToolImport_Label_Set"));
        labelToolImportSet.setFont(titleFont);
        labelToolImportSet.setHorizontalAlignment(SwingConstants.LEFT);
        labelToolImportSet.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
        labelToolImport = new JLabel(adapter.getLocalString("ToolImport_Label_AutoStartSet"));
        labelToolImport.setFont(bodyFont);
        labelToolImport.setHorizontalAlignment(SwingConstants.LEFT);
        radioToolImportAutoStart = new ORadioButton(adapter.getLocalString("ToolImport_Radio_AutoStart"), radioWidth);
        radioToolImportAutoStart.setFont(bodyFont);
        radioToolImportAutoStart.setActionCommand("autostart");
        radioToolImportAutoStart.addActionListener(ToolSettingPage.this);
        radioToolImportNoAutoStart = new ORadioButton(adapter.getLocalString("ToolImport_Radio_NoAutoStart"), radioWidth);
        radioToolImportNoAutoStart.setFont(bodyFont);
        radioToolImportNoAutoStart.setActionCommand("noautostart");
        radioToolImportNoAutoStart.addActionListener(ToolSettingPage.this);
        groupToolImport = new ButtonGroup();
        groupToolImport.add(radioToolImportAutoStart);
        groupToolImport.add(radioToolImportNoAutoStart);
        buttonSaveToolImport = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonSaveToolImport.setActionCommand("ok_toolimport");
        buttonSaveToolImport.addActionListener(ToolSettingPage.this);
        buttonSaveToolImport.setEnabled(false);
        lineToolImport = new JPanel();
        lineToolImport.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        labelToolImportState = new JLabel(adapter.getLocalString("ToolImport_Label_StartState"));
        labelToolImportState.setFont(bodyFont);
        labelToolImportState.setHorizontalAlignment(SwingConstants.LEFT);
        labelToolImportState.setVerticalAlignment(SwingConstants.CENTER);

        labelToolImportStateValue = new JLabel();
        labelToolImportStateValue.setFont(bodyFont);
        labelToolImportStateValue.setHorizontalAlignment(SwingConstants.LEFT);
        labelToolImportStateValue.setVerticalAlignment(SwingConstants.CENTER);

        labelToolImportStateValueIcon = new JLabel();
        labelToolImportStateValueIcon.setVerticalAlignment(SwingConstants.CENTER);

        imageOk = adapter.getGlobalImage("/basic/widget/input_ok.png");
        imageTipErr = adapter.getGlobalImage("/basic/widget/input_error.png");

        // The button is created with the generic Save caption, and setToolImportStartState, called
        // later in this method, replaces that caption with the start or close text.
        buttonStartToolImport = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        buttonStartToolImport.setActionCommand("startorclose_toolimport");
        buttonStartToolImport.addActionListener(ToolSettingPage.this);

        autostart = false;
        // When the service returns nothing, neither autostart radio is selected and autostart
        // stays false.
        ToolImportSetting toolImportSetting = getToolImportSetting();
        if (toolImportSetting != null) {
            autostart = toolImportSetting.isAutostart();
            if (autostart) {
                radioToolImportAutoStart.setSelected(true);
            } else {
                radioToolImportNoAutoStart.setSelected(true);
            }
        }
        // This call must come after imageOk and imageTipErr are loaded, because it wraps one of
        // them in an ImageIcon.
        setToolImportStartState();

        this.add(title);
        this.add(labelEditSet);
        this.add(officeLabel);
        this.add(radioBtnWps);
        this.add(radioBtnMsoffice);
        this.add(line);
        this.add(buttonSave);

        this.add(labelToolImportSet);
        this.add(labelToolImport);
        this.add(radioToolImportAutoStart);
        this.add(radioToolImportNoAutoStart);
        this.add(buttonSaveToolImport);
        this.add(lineToolImport);
        this.add(labelToolImportState);
        this.add(labelToolImportStateValue);
        this.add(labelToolImportStateValueIcon);
        this.add(buttonStartToolImport);
    }

    @Override
    protected void reLayout() {
        super.reLayout();
        // These are the starting margins: if SPACING were 5, the title would begin at x = 30, y =
        // 20.
        int offsetx = space * 6;
        int offsety = space * 4;
        int width = this.getWidth();
        int height = this.getHeight();
        // Layout is skipped until the page has a real size, so a call made while the width or
        // height is zero leaves the components where they are.
        if (width > 0 && height > 0) {
            // Radio width is 40% of the page width plus 50; a page 1000 wide gives 450.
            Double rwidth = width * 0.4 + 50;
            int titleLineH = adapter.getStringH(title.getNameTextFont());
            title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
            offsety += titleLineH * 2;
            offsety += space;
            // Each nesting level indents by space * 4: section headers sit one step in from the
            // title, and their labels and radios sit a second step in.
            offsetx += space * 4;
            labelEditSet.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
            offsety += compHeight;
            offsety += space * 4;
            offsetx += space * 4;
            officeLabel.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
            offsety += compHeight;
            offsety += space * 4;
            radioBtnWps.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
            offsety += compHeight;
            offsety += space * 4;
            radioBtnMsoffice.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
            offsety += compHeight;
            offsety += space * 4;
            // Buttons are right-aligned against a content width derived from TP_PAGE_WIDTH rather
            // than the page's own width, and pulled in by twice the current indent.
            int pageContentWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH") + 100;
            int btnOKW = adapter.getButtonW("FUNCTION", buttonSave.getFont(), buttonSave.getText());
            buttonSave.setBounds(pageContentWidth - 2 * offsetx - btnOKW, offsety, btnOKW, buttonSave.getDefaultSize().height);
            offsety += buttonSave.getBounds().height;
            offsety += space * 4;
            // Separators always start at space * 10, whatever the indent, are 1 pixel tall and
            // span the content width.
            line.setBounds(space * 10, offsety, pageContentWidth, 1);
            offsety += compHeight;
            offsety += space * 4;

            // Steps back one indent so that the tool-import header lines up with labelEditSet
            // above it.
            offsetx -= space * 4;
            labelToolImportSet.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
            offsety += compHeight;
            offsety += space * 4;
            offsetx += space * 4;
            labelToolImport.setBounds(offsetx, offsety, width - offsetx * 2, compHeight);
            offsety += compHeight;
            offsety += space * 4;
            radioToolImportAutoStart.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
            offsety += compHeight;
            offsety += space * 4;
            radioToolImportNoAutoStart.setBounds(offsetx, offsety, rwidth.intValue(), compHeight);
            offsety += compHeight;
            offsety += space * 4;

            // Reuses btnOKW and buttonSave's default height; both buttons were built with the same
            // caption, level and usage.
            buttonSaveToolImport.setBounds(pageContentWidth - 2 * offsetx - btnOKW, offsety, btnOKW, buttonSave.getDefaultSize().height);
            offsety += buttonSaveToolImport.getBounds().height;
            offsety += space * 4;
            lineToolImport.setBounds(space * 10, offsety, pageContentWidth, 1);
            offsety += compHeight;
            offsety += space * 4;

            // The status row is laid out left to right from measured string widths: the caption,
            // then the value text, then the icon two gaps further on; the icon label reuses the
            // value text's width.
            int strW = adapter.getStringW(labelToolImportState.getFont(), labelToolImportState.getText());
            labelToolImportState.setBounds(offsetx, offsety, strW, buttonStartToolImport.getDefaultSize().height);
            int valueW = adapter.getStringW(labelToolImportStateValue.getFont(), labelToolImportStateValue.getText());
            labelToolImportStateValue.setBounds(offsetx+strW, offsety, valueW, buttonStartToolImport.getDefaultSize().height);
            labelToolImportStateValueIcon.setBounds(offsetx+strW+valueW+space*2, offsety, valueW, buttonStartToolImport.getDefaultSize().height);

            // The width is measured again from this button's own text, because
            // setToolImportStartState switches that text between the start and close captions.
            btnOKW = adapter.getButtonW("FUNCTION", buttonSave.getFont(), buttonStartToolImport.getText());
            buttonStartToolImport.setBounds(pageContentWidth - 2 * offsetx - btnOKW, offsety, btnOKW, buttonStartToolImport.getDefaultSize().height);

            this.revalidate();
            this.repaint();
        }
    }

    @Override
    public void doBeforeClosed() {
        super.doBeforeClosed();
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
    }

    /**
     * Dispatches on the action command assigned to each button in initCompnents; an unrecognised
     * command does nothing.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("wps")) {
            // Picking the option that is already saved disables Save again, so clicking away and
            // then back leaves nothing to save.
            if (selected.equals("wps")) {
                buttonSave.setEnabled(false);
            } else {
                buttonSave.setEnabled(true);
            }
        } else if (command.equals("office")) {
            if (selected.equals("office")) {
                buttonSave.setEnabled(false);
            } else {
                buttonSave.setEnabled(true);
            }
        } else if (command.equals("ok")) {
            // selected is updated from the radio states first, so later radio clicks are compared
            // against the value being saved now.
            if (radioBtnMsoffice.isSelected()) {
                selected = "office";
            } else if (radioBtnWps.isSelected()) {
                selected = "wps";
            } else {
                selected = "";
            }
            // Each editor choice writes its own registry value, disables Save and shows the
            // restart notice.
            if (radioBtnWps.isSelected()) {
                RegisteryTool.setOpenOffice("compatiblemso2007");
                buttonSave.setEnabled(false);
                this.alert(adapter.getLocalString("Office_Dialog_Title_Notify"),
                        adapter.getLocalString("Office_Notifiy_Restart"),
                        OConfirmFrame.ConfirmType.OK);
            }
            if (radioBtnMsoffice.isSelected()) {
                RegisteryTool.setOpenOffice("uncompatiblemso");
                buttonSave.setEnabled(false);
                this.alert(adapter.getLocalString("Office_Dialog_Title_Notify"),
                        adapter.getLocalString("Office_Notifiy_Restart"),
                        OConfirmFrame.ConfirmType.OK);
            }
        } else if (command.equals("autostart")) {
            // Compared with the autostart value last read or saved.
            if (autostart) {
                buttonSaveToolImport.setEnabled(false);
            } else {
                buttonSaveToolImport.setEnabled(true);
            }
        } else if (command.equals("noautostart")) {
            if (autostart == false) {
                buttonSaveToolImport.setEnabled(false);
            } else {
                buttonSaveToolImport.setEnabled(true);
            }
        } else if (command.equals("ok_toolimport")) {
            ToolImportSetting toolImportSetting = getToolImportSetting();
            // Nothing is saved if the setting cannot be fetched. Save is disabled, and autostart
            // updated, only when setToolImportSetting returns true.
            if (toolImportSetting != null) {
                toolImportSetting.setAutostart(radioToolImportAutoStart.isSelected());
                if (setToolImportSetting(toolImportSetting)) {
                    // autostart is taken from the radio rather than read back from the service, so
                    // the next radio click compares against what was just saved.
                    autostart = radioToolImportAutoStart.isSelected();
                    buttonSaveToolImport.setEnabled(false);
                }
            }
        } else if (command.equals("startorclose_toolimport")) {
            // A missing property counts as not started, which makes this button issue the start
            // action.
            Object stateObj = DordeniaSystem.getInstance().getProperty("istoolimportstarted");
            boolean state = false;
            if (stateObj != null) {
                state = (Boolean) stateObj;
            }
            if (state) {
                exitToolImport();
            }else{
                startToolImport();
            }
            // Refreshes the status row straight after issuing the action, from the property as it
            // reads at that moment.
            setToolImportStartState();
        }
    }

    /**
     * Reads the same property as the start/stop handler and sets the status text, the icon and the
     * button caption to match; a missing property shows the not-started state.
     */
    public void setToolImportStartState() {
        Object stateObj = DordeniaSystem.getInstance().getProperty("istoolimportstarted");
        boolean state = false;
        if (stateObj != null) {
            state = (Boolean) stateObj;
        }
        if (state) {
            labelToolImportStateValue.setText(adapter.getLocalString("ToolImport_StartState_Yes"));
            labelToolImportStateValueIcon.setIcon(new ImageIcon(imageOk));
            buttonStartToolImport.setText(adapter.getLocalString("ToolImport_Btn_Close"));
        } else {
            labelToolImportStateValue.setText(adapter.getLocalString("ToolImport_StartState_No"));
            labelToolImportStateValueIcon.setIcon(new ImageIcon(imageTipErr));
            buttonStartToolImport.setText(adapter.getLocalString("ToolImport_Btn_Start"));
        }
    }

    /**
     * Calls the explorer service with an empty request. A null reply, or any exception including a
     * reply of another type, gives null, and exceptions are logged.
     */
    public static ToolImportSetting getToolImportSetting() {
        try {
            JSONObject Info = new JSONObject();
            Object execute = Service.execute("OriExplorerService.getToolImportSetting", Info, true);
            if (execute == null) {
                return null;
            }
            ToolImportSetting ret = (ToolImportSetting) execute;
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Sends the setting under the key "setting" and returns the service's Boolean reply; a null
     * reply or any exception gives false.
     */
    public static boolean setToolImportSetting(ToolImportSetting setting) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("setting", setting);
            Object execute = Service.execute("OriExplorerService.setToolImportSetting", Info, true);
            if (execute == null) {
                return false;
            }
            return (Boolean) execute;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Start and exit both go through the app manager to the OriExplorer app with no arguments; the
     * status row is refreshed by actionPerformed and by notifyMessage, not here.
     */
    public void startToolImport() {
        OAppManager.getInstance().execAction("OriExplorer", "startToolImport", new Object[]{}, false);
    }

    public void exitToolImport() {
        OAppManager.getInstance().execAction("OriExplorer", "exitToolImport", new Object[]{}, false);
    }

    /**
     * A null or empty title falls back to the global alert title, and a null type to WARN. The
     * dialog's button is relabelled with the global acknowledge text, and the dialog is opened and
     * then locked to the page's parent frame.
     */
    public void alert(String title, String msg, OConfirmFrame.ConfirmType type) {
        if (title == null || title.isEmpty()) {
            title = adapter.getGlobalString("Global_Title_Alert");
        }
        if (type == null) {
            type = OConfirmFrame.ConfirmType.WARN;
        }
        OBaseFrame parentFrame = FrameUtil.getParentFrame(ToolSettingPage.this);
        OAlertFrame alert = new OAlertFrame(title, parentFrame.getFrameClass(), msg, type);
        alert.getBtnYes().setText(adapter.getGlobalString("Global_Button_Know"));
        alert.open();
        alert.lockFrame(parentFrame);
    }

    public void notifyMessage(MessageCenterEvent mce) {
        Message message = mce.getMessage();
        NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
        int ntype = npolicy.getType();
        BroadcastPolicy bpolicy = message.getBroadcastPolicy();
        int btype = bpolicy.getType();
        message.getType();

        // Only broadcast type 0 with notify type 0 refreshes the start state
        switch (btype) {
            case 0:
                if (ntype == 0) {
                    // Both commands from the ToolImport source lead to the same refresh, which
                    // rereads istoolimportstarted rather than relying on which command arrived.
                    if (message.getSource().equals("ToolImport")) {
                        if (message.getCommand().equals("start_toolimport")) {
                            setToolImportStartState();
                        } else if (message.getCommand().equals("exit_toolimport")) {
                            setToolImportStartState();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
