/*
 * Shows the state of three separate syncs, labelled IE, TF and CP, plus a global sync row, and
 * lets the user switch auto-sync on or off, start a sync, or open the sync-node setting. The
 * constructor builds the widgets, a model and a controller, and adds the widgets to a panel with
 * no layout manager. It then fills them from CloudDataSyncService and registers the one controller
 * with MessageCenter and with the sync service, so button presses and sync notifications all reach
 * that object. handleSyncInfo and updateSyncPage are public and refresh texts, icons and button
 * states; the controller holds a reference to this page. reLayout places every widget by hand from
 * the SPACING size, and doBeforeClosed removes both listener registrations.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.SyncSettingPageController;
import com.dordenia.app.setting.model.SyncSettingPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SyncSettingPage extends BaseSettingPage{

    /**
     * Supplies every font, colour, image, localized string, base size and text measurement used on
     * this page, so the page's look follows its global settings.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Passed to the base class constructor as this page's identifier.
     */
    public static final String ID = "OriSetting.SyncSettingPage";

    /**
     * Each command string is set on exactly one button as its action command; the controller is
     * the listener of every button and receives the string in the ActionEvent, so a value changed
     * here must still match whatever the listener compares it against.
     */
    public static final String COMMAND_OPEN_AUTOSYNC_TF = "open_autosync_tf";
    public static final String COMMAND_SYNC_TF = "sync_tf";
    public static final String COMMAND_OPEN_AUTOSYNC_CP = "open_autosync_cp";
    public static final String COMMAND_SYNC_CP = "sync_cp";
    public static final String COMMAND_OPEN_AUTOSYNC_IE = "open_autosync_ie";
    public static final String COMMAND_SYNC_IE = "sync_ie";
    public static final String COMMAND_SYNC_NODESET = "sync_nodeset";
    public static final String COMMAND_SYNC_GLOBAL="sync_global";

    /**
     * MVC组件
     */
    private SyncSettingPageModel model;
    /**
     * Created together in initComponents; the same controller instance becomes button listener,
     * MessageCenter listener and sync-service listener, so all events reach one object that knows
     * both this view and the model.
     */
    private SyncSettingPageController controller;

    /**
     * 界面组件
     */
    private OTitleLine title;
    /**
     * The IE, TF and CP groups each have a heading, an auto-sync caption with a state value (text
     * plus ok or error icon) and a last-sync-time caption with a value; only IE adds a sync-node
     * row.
     */
    private JLabel labTFSeting;
    private JLabel labTFAutoSync;
    private JLabel labTFAutoSyncValue;
    private JLabel labTFLastSyncTime;
    private JLabel labTFLastSyncTimeValue;

    /**
     * Each section has an open/close auto-sync button and a sync button; the button text is
     * rewritten by handleSyncInfo to match the current auto-sync state.
     */
    private OButtonEx btnTFOpenAutoSync;
    private OButtonEx btnTFSync;

    private JLabel labCPSeting;
    private JLabel labCPAutoSync;
    private JLabel labCPAutoSyncValue;
    private JLabel labCPLastSyncTime;
    private JLabel labCPLastSyncTimeValue;

    private OButtonEx btnCPOpenAutoSync;
    private OButtonEx btnCPSync;

    private JLabel labIESeting;
    private JLabel labIEAutoSync;
    private JLabel labIEAutoSyncValue;
    private JLabel labIELastSyncTime;
    private JLabel labIELastSyncTimeValue;
    private JLabel labIESyncNode;
    private JLabel labIESyncNodeValue;

    private OButtonEx btnIEOpenAutoSync;
    private OButtonEx btnIESync;
    private OButtonEx btnIESyncNodeSet;

    private JLabel labGlobalSync;
    private OButtonEx btnGlobalSync;

    /**
     * Both are read in addComponents; space is the unit for every gap and indent in reLayout, so
     * before addComponents runs it is 0 and all gaps collapse.
     */
    private int compHeight;
    private int space;

    /**
     * One-pixel-high separators drawn only by their background colour, placed above the IE, TF and
     * CP sections.
     */
    private JPanel panelLine;
    private JPanel panelLine1;
    private JPanel panelLine2;

    /**
     * imageOk marks auto-sync on and imageTipErr marks it off; imageOk's height is also the row
     * height of the auto-sync, last-sync and sync-node rows.
     */
    private ImageIcon imageOk;
    private ImageIcon imageTipErr;

    public SyncSettingPage() {
        super(ID);

        // Runs after super(ID) because it fills this subclass's own fields.
        init();
    }

    private void init(){
        // Widgets, model and controller must exist first: handleSyncInfo writes into the labels
        // and the registrations below hand out the controller.
        initComponents();

        calParameters();

        addComponents();

        // Removed again in doBeforeClosed.
        MessageCenter.getInstance().registerMessageNotifyListener(controller);

        // Fills labels, icons and button texts from the current sync info before the page is first
        // shown.
        handleSyncInfo();

        /**
         * 注册同步状态监听
         */
        CloudDataSyncService.getInstance().registerListener("90d8fad6-2003-494b-a749-4401dcbaea05", controller);

        // Reads whether a sync is already in progress, so the sync buttons start disabled when the
        // page opens during a running sync; updateSyncPage queues its own work on the event thread
        // again.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                updateSyncPage(CloudDataSyncService.getInstance().isSyncInProgress());
            }
        });
    }


    @Override
    public void initComponents() {
        // bodyFont is used for the section headings, desFont for captions and values.
        Font bodyFont = adapter.getGlobalFont("BODY_FONT");
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        model = new SyncSettingPageModel();
        controller = new SyncSettingPageController();
        // The controller gets its view and model before it becomes the listener of any button
        // created below.
        controller.setView(this);
        controller.setModel(model);

        // Loaded once and shared by all three state labels, which only swap between these two
        // instances.
        imageOk = new ImageIcon(adapter.getGlobalImage("/basic/widget/input_ok.png"));
        imageTipErr = new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png"));

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Sync_Settings"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        // Global sync heading and its button, which sends COMMAND_SYNC_GLOBAL.
        labGlobalSync=new JLabel(adapter.getLocalString("Setting_Sync_Title_GlobalSync"),JLabel.LEFT);
        labGlobalSync.setFont(bodyFont);

        btnGlobalSync=new OButtonEx(adapter.getLocalString("Setting_Sync_Button_GlobalSync"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnGlobalSync.setActionCommand(COMMAND_SYNC_GLOBAL);
        btnGlobalSync.addActionListener(controller);

        panelLine=new JPanel();
        panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        labIESeting = new JLabel(adapter.getLocalString("Setting_Sync_Title_IESync"), JLabel.LEFT);
        labIESeting.setFont(bodyFont);

        labIEAutoSync = new JLabel(adapter.getLocalString("Setting_Sync_Label_IEAutoSync"));
        labIEAutoSync.setAlignmentX(2.0F);
        labIEAutoSync.setFont(desFont);

        // Starts with no text or icon; handleSyncInfo sets both, and reLayout sizes it from
        // whatever text it holds at that moment.
        labIEAutoSyncValue = new JLabel();
        labIEAutoSyncValue.setAlignmentX(2.0F);
        labIEAutoSyncValue.setFont(desFont);
        // Puts the text left of the icon, so the state word reads before the ok or error mark.
        labIEAutoSyncValue.setHorizontalTextPosition(SwingConstants.LEFT);

        labIELastSyncTime = new JLabel(adapter.getLocalString("Setting_Sync_Label_LastSyncTime"));
        labIELastSyncTime.setAlignmentX(2.0F);
        labIELastSyncTime.setFont(desFont);

        labIELastSyncTimeValue = new JLabel();
        labIELastSyncTimeValue.setAlignmentX(2.0F);
        labIELastSyncTimeValue.setFont(desFont);

        labIESyncNode = new JLabel(adapter.getLocalString("Setting_Sync_Label_SyncNode"));
        labIESyncNode.setAlignmentX(2.0F);
        labIESyncNode.setFont(desFont);

        labIESyncNodeValue = new JLabel();
        labIESyncNodeValue.setAlignmentX(2.0F);
        labIESyncNodeValue.setFont(desFont);

        // Starts with the open text; handleSyncInfo swaps it to the close text when this section's
        // auto-sync is on.
        btnIEOpenAutoSync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnIEOpenAutoSync.setActionCommand(COMMAND_OPEN_AUTOSYNC_IE);
        btnIEOpenAutoSync.addActionListener(controller);

        btnIESync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_Sync"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnIESync.setActionCommand(COMMAND_SYNC_IE);
        btnIESync.addActionListener(controller);

        // Sync-node setting button, present only in the IE section; it sends COMMAND_SYNC_NODESET.
        btnIESyncNodeSet=new OButtonEx(adapter.getLocalString("Setting_Sync_Button_SyncNodeSet"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnIESyncNodeSet.setActionCommand(COMMAND_SYNC_NODESET);
        btnIESyncNodeSet.addActionListener(controller);

        panelLine1=new JPanel();
        panelLine1.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        labTFSeting = new JLabel(adapter.getLocalString("Setting_Sync_Title_TFSync"), JLabel.LEFT);
        labTFSeting.setFont(bodyFont);

        // TF widgets follow the same pattern as IE: heading, captions with desFont, empty value
        // labels, and two buttons with their own commands.
        labTFAutoSync = new JLabel(adapter.getLocalString("Setting_Sync_Label_TFAutoSync"));
        labTFAutoSync.setAlignmentX(2.0F);
        labTFAutoSync.setFont(desFont);

        labTFAutoSyncValue = new JLabel();
        labTFAutoSyncValue.setAlignmentX(2.0F);
        labTFAutoSyncValue.setFont(desFont);
        labTFAutoSyncValue.setHorizontalTextPosition(SwingConstants.LEFT);

        labTFLastSyncTime = new JLabel(adapter.getLocalString("Setting_Sync_Label_LastSyncTime"));
        labTFLastSyncTime.setAlignmentX(2.0F);
        labTFLastSyncTime.setFont(desFont);

        labTFLastSyncTimeValue = new JLabel();
        labTFLastSyncTimeValue.setAlignmentX(2.0F);
        labTFLastSyncTimeValue.setFont(desFont);

        btnTFOpenAutoSync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnTFOpenAutoSync.setActionCommand(COMMAND_OPEN_AUTOSYNC_TF);
        btnTFOpenAutoSync.addActionListener(controller);

        btnTFSync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_Sync"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnTFSync.setActionCommand(COMMAND_SYNC_TF);
        btnTFSync.addActionListener(controller);

        panelLine2=new JPanel();
        panelLine2.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        labCPSeting = new JLabel(adapter.getLocalString("Setting_Sync_Title_CPSync"), JLabel.LEFT);
        labCPSeting.setFont(bodyFont);

        // CP widgets repeat the TF pattern with the CP captions and commands.
        labCPAutoSync = new JLabel(adapter.getLocalString("Setting_Sync_Label_CPAutoSync"));
        labCPAutoSync.setAlignmentX(2.0F);
        labCPAutoSync.setFont(desFont);

        labCPAutoSyncValue = new JLabel();
        labCPAutoSyncValue.setAlignmentX(2.0F);
        labCPAutoSyncValue.setFont(desFont);
        labCPAutoSyncValue.setHorizontalTextPosition(SwingConstants.LEFT);

        labCPLastSyncTime = new JLabel(adapter.getLocalString("Setting_Sync_Label_LastSyncTime"));
        labCPLastSyncTime.setAlignmentX(2.0F);
        labCPLastSyncTime.setFont(desFont);

        labCPLastSyncTimeValue = new JLabel();
        labCPLastSyncTimeValue.setAlignmentX(2.0F);
        labCPLastSyncTimeValue.setFont(desFont);

        btnCPOpenAutoSync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCPOpenAutoSync.setActionCommand(COMMAND_OPEN_AUTOSYNC_CP);
        btnCPOpenAutoSync.addActionListener(controller);

        btnCPSync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_Sync"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCPSync.setActionCommand(COMMAND_SYNC_CP);
        btnCPSync.addActionListener(controller);
    }

    @Override
    public void doBeforeClosed() {
        // Mirrors the MessageCenter registration in init; without it the message centre keeps
        // calling a controller whose view is this closed page.
        MessageCenter.getInstance().removeMessageNotifyListener(controller);
        /**
         * 反注册同步状态监听
         */
        CloudDataSyncService.getInstance().unRegisterListener("90d8fad6-2003-494b-a749-4401dcbaea05");
    }

    @Override
    public void addComponents() {
        // Set here rather than in initComponents, so addComponents has to run before reLayout.
        compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        // With no layout manager, components keep exactly the bounds reLayout gives them and
        // nothing else places them.
        setLayout(null);

        // Components are added in the same top-to-bottom order reLayout places them: title, global
        // row, then the IE, TF and CP sections, each after its separator.
        add(title);

        add(labGlobalSync);
        add(btnGlobalSync);

        add(panelLine);

        add(labIESeting);
        add(labIEAutoSync);
        add(labIEAutoSyncValue);
        add(labIELastSyncTime);
        add(labIELastSyncTimeValue);
        add(labIESyncNode);
        add(labIESyncNodeValue);
        add(btnIEOpenAutoSync);
        add(btnIESync);
        add(btnIESyncNodeSet);

        add(panelLine1);

        add(labTFSeting);
        add(labTFAutoSync);
        add(labTFAutoSyncValue);
        add(labTFLastSyncTime);
        add(labTFLastSyncTimeValue);
        add(btnTFOpenAutoSync);
        add(btnTFSync);

        add(panelLine2);

        add(labCPSeting);
        add(labCPAutoSync);
        add(labCPAutoSyncValue);
        add(labCPLastSyncTime);
        add(labCPLastSyncTimeValue);
        add(btnCPOpenAutoSync);
        add(btnCPSync);
    }

    @Override
    protected void reLayout() {
        // With space 4, the title starts at x 24, y 16 and is width - 48 wide; everything below is
        // measured from these two offsets.
        int offsetx = space * 6;
        int offsety = space * 4;

        int width = getWidth();
        // Before the page has a width there is nothing to lay out, so it returns and leaves
        // placement to a later call.
        if (width <= 0)
            return;

        int lineH = adapter.getStringH(title.getNameTextFont());
        // The title is given the height of two text lines in its own font.
        title.setBounds(offsetx, offsety, width - offsetx * 2, lineH * 2);

        offsety += lineH * 2;
        offsety += space;

        // Indents the global sync row 4*space past the title; with space 4 that is x 40.
        offsetx += space * 4;

        // Serves as the right edge of every button, since each button's x is contentWidth - btnW;
        // the separators also use it as their width.
        int contentWidth =LayoutUtil.getPageContentWidth();

        // global sync
        lineH = adapter.getStringH(labGlobalSync.getFont());
        labGlobalSync.setBounds(offsetx, offsety,
                adapter.getStringW(labGlobalSync.getFont(), labGlobalSync.getText()),
                lineH);

        // All buttons take the default size of btnTFOpenAutoSync, so every button gets the same
        // width and height.
        int btnW = btnTFOpenAutoSync.getDefaultSize().width;
        int btnH = btnTFOpenAutoSync.getDefaultSize().height;
        btnGlobalSync.setBounds(contentWidth - btnW, offsety, btnW, btnH);

        // line
        offsety += btnH;
        // Every row advances by button height plus 3*space, so row pitch follows the button even
        // when the labels are shorter.
        offsety += space * 3;

        // space*10 equals the earlier space*6 + space*4, so separators and section headings line
        // up with the global sync label.
        offsetx = space * 10;
        panelLine.setBounds(offsetx, offsety, contentWidth, 1);

        // ie sync
        offsety += space * 4;
        // Section headings use the height of their own font, not the icon height.
        lineH = adapter.getStringH(labIESeting.getFont());
        labIESeting.setBounds(offsetx, offsety,
                adapter.getStringW(labIESeting.getFont(), labIESeting.getText()),
                lineH);

        // ie sync auto sync
        offsety += lineH;
        offsety += space * 3;

        // Auto-sync rows indent a further 4*space, reaching space*14, the same x the later rows
        // set directly.
        offsetx += space * 4;
        // Switches the row height to the icon height, so the caption and the value, which carries
        // the icon, are equally tall.
        lineH = imageOk.getIconHeight();
        labIEAutoSync.setBounds(offsetx, offsety,
                adapter.getStringW(labIEAutoSync.getFont(), labIEAutoSync.getText()),
                lineH);

        // Places the value directly after the caption, using the width just given to it.
        offsetx += labIEAutoSync.getBounds().width;
        // Value width is text width + icon width + 3*space; with text 40, icon 16 and space 4 that
        // is 40 + 16 + 12 = 68, enough for the 2*space icon gap set next plus one space of slack.
        int labIEAutoSyncValueWidth = adapter.getStringW(labIEAutoSyncValue.getFont(), labIEAutoSyncValue.getText()) + imageOk.getIconWidth() + space * 3;
        labIEAutoSyncValue.setIconTextGap(2 * space);
        labIEAutoSyncValue.setBounds(offsetx, offsety,
                labIEAutoSyncValueWidth,
                lineH);

        // Right-aligned on the same row as the auto-sync state it toggles.
        btnIEOpenAutoSync.setBounds(contentWidth - btnW, offsety, btnW, btnH);

        offsety += btnH;
        offsety += space * 3;

        // Reset rather than accumulated, because offsetx was moved past the auto-sync caption.
        offsetx = space * 14;
        labIELastSyncTime.setBounds(offsetx, offsety,
                adapter.getStringW(labIELastSyncTime.getFont(), labIELastSyncTime.getText()),
                lineH);

        offsetx += labIELastSyncTime.getBounds().width;
        // Widths come from the current text, so text that handleSyncInfo sets later only gets a
        // matching width when reLayout runs again.
        labIELastSyncTimeValue.setBounds(offsetx, offsety,
                adapter.getStringW(labIELastSyncTimeValue.getFont(), labIELastSyncTimeValue.getText()),
                lineH);

        btnIESync.setBounds(contentWidth - btnW, offsety, btnW, btnH);

        offsety += btnH;
        offsety += space * 3;

        offsetx = space *14;
        // The sync-node row repeats the last-sync layout: caption at space*14, value right after
        // it, button right-aligned.
        labIESyncNode.setBounds(offsetx, offsety,
                adapter.getStringW(labIESyncNode.getFont(), labIESyncNode.getText()),
                lineH);

        offsetx += labIESyncNode.getBounds().width;
        labIESyncNodeValue.setBounds(offsetx, offsety,
                adapter.getStringW(labIESyncNodeValue.getFont(), labIESyncNodeValue.getText()),
                lineH);

        btnIESyncNodeSet.setBounds(contentWidth - btnW, offsety, btnW, btnH);

        // line
        offsety += btnH;
        offsety += space * 3;

        offsetx = space * 10;
        // Same x and width as the first separator, so all three separators line up.
        panelLine1.setBounds(offsetx, offsety, contentWidth, 1);

        // tf sync
        offsety += space * 4;
        // TF layout repeats the IE steps, with the same row pitch and indents.
        lineH = adapter.getStringH(labTFSeting.getFont());
        labTFSeting.setBounds(offsetx, offsety,
                adapter.getStringW(labTFSeting.getFont(), labTFSeting.getText()),
                lineH);

        // tf sync auto sync
        offsety += lineH;
        offsety += space * 3;

        offsetx += space * 4;
        lineH = imageOk.getIconHeight();
        labTFAutoSync.setBounds(offsetx, offsety,
                adapter.getStringW(labTFAutoSync.getFont(), labTFAutoSync.getText()),
                lineH);

        offsetx += labTFAutoSync.getBounds().width;
        int labTFAutoSyncValueWidth = adapter.getStringW(labTFAutoSyncValue.getFont(), labTFAutoSyncValue.getText()) + imageOk.getIconWidth() + space * 3;
        labTFAutoSyncValue.setBounds(offsetx, offsety,
                labTFAutoSyncValueWidth,
                lineH);

        // Recomputed from the same button, so the values are unchanged from earlier in this
        // method.
        btnW = btnTFOpenAutoSync.getDefaultSize().width;
        btnH = btnTFOpenAutoSync.getDefaultSize().height;
        btnTFOpenAutoSync.setBounds(contentWidth -btnW, offsety, btnW, btnH);

        offsety += btnH;
        offsety += space * 3;

        offsetx = space * 14;
        labTFLastSyncTime.setBounds(offsetx, offsety,
                adapter.getStringW(labTFLastSyncTime.getFont(), labTFLastSyncTime.getText()),
                lineH);

        offsetx += labTFLastSyncTime.getBounds().width;
        labTFLastSyncTimeValue.setBounds(offsetx, offsety,
                adapter.getStringW(labTFLastSyncTimeValue.getFont(), labTFLastSyncTimeValue.getText()),
                lineH);

        btnTFSync.setBounds(contentWidth -btnW, offsety, btnW, btnH);

        // line
        offsety += btnH;
        offsety += space * 3;

        // Resets to the section indent for the last separator and the CP heading.
        offsetx = space * 10;
        panelLine2.setBounds(offsetx, offsety,contentWidth, 1);

        // cp sync
        offsety += space * 4;
        lineH = adapter.getStringH(labCPSeting.getFont());
        labCPSeting.setBounds(offsetx, offsety,
                adapter.getStringW(labCPSeting.getFont(), labCPSeting.getText()),
                lineH);

        // cp sync auto sync
        offsety += lineH;
        offsety += space * 3;

        offsetx += space * 4;
        // CP auto-sync row, sized from the icon height like the other sections.
        lineH = imageOk.getIconHeight();
        labCPAutoSync.setBounds(offsetx, offsety,
                adapter.getStringW(labCPAutoSync.getFont(), labCPAutoSync.getText()),
                lineH);

        offsetx += labCPAutoSync.getBounds().width;
        int labCPAutoSyncValueWidth = adapter.getStringW(labCPAutoSyncValue.getFont(), labCPAutoSyncValue.getText()) + imageOk.getIconWidth() + space * 3;
        labCPAutoSyncValue.setIconTextGap(2 * space);
        labCPAutoSyncValue.setBounds(offsetx, offsety,
                labCPAutoSyncValueWidth,
                lineH);

        btnCPOpenAutoSync.setBounds(contentWidth - btnW, offsety, btnW, btnH);

        offsety += btnH;
        offsety += space * 3;

        offsetx = space * 14;
        labCPLastSyncTime.setBounds(offsetx, offsety,
                adapter.getStringW(labCPLastSyncTime.getFont(), labCPLastSyncTime.getText()),
                lineH);

        offsetx += labCPLastSyncTime.getBounds().width;
        // The last item placed; the page adds nothing below the CP last-sync row.
        labCPLastSyncTimeValue.setBounds(offsetx, offsety,
                adapter.getStringW(labCPLastSyncTimeValue.getFont(), labCPLastSyncTimeValue.getText()),
                lineH);

        btnCPSync.setBounds(contentWidth - btnW, offsety, btnW, btnH);
    }

    /**
     * 统一处理同步信息
     */
    public void handleSyncInfo(){
        // One localized format is shared by all three last-sync labels.
        String timeFormat = adapter.getLocalString("Setting_Sync_Label_LastTime_Format");

        // The result is used without a null check, so getSyncInfo must return a SyncInfo for this
        // fixed id.
        SyncInfo ieSyncInfo = CloudDataSyncService.getInstance().getSyncInfo("a3447940-3682-1350-c354-47e751050");

        int ieSyncType = ieSyncInfo.getSyncType();
        // Only 0 means auto-sync is off; any other value, not just 1, shows the close button text,
        // the open state and imageOk.
        if(ieSyncType == 0){
            btnIEOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"));
            labIEAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Close"));
            labIEAutoSyncValue.setIcon(imageTipErr);
        }else{
            btnIEOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_CloseAutoSync"));
            labIEAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Open"));
            labIEAutoSyncValue.setIcon(imageOk);
        }
        Date ieSyncTime = ieSyncInfo.getSyncTime();
        // Placeholder shown when there is no sync time; otherwise the time is formatted with
        // timeFormat.
        String ieTimeStr = adapter.getLocalString("Setting_Sync_Label_AutoSyncNullValue");
        if(ieSyncTime != null){
            ieTimeStr = OriDate.formatDate(ieSyncTime, timeFormat);
        }
        labIELastSyncTimeValue.setText(ieTimeStr);

        // Defaults to 0. If Service.execute throws, or returns null so the unboxing throws inside
        // the try, the error is logged and the label shows 0.
        int syncNodeCount=0;
        try {
            JSONObject info=new JSONObject();
            // The service request carries height 3 in a JSON object; the label shows whatever
            // count comes back.
            info.put("height",3);

            syncNodeCount=(Integer)Service.execute("OriExplorerService.getSyncNodesCountByHeight",info,true);
        }catch (Exception e){
            log.error("",e);
        }

        // The localized pattern must take the Integer count as its one argument, for example
        // through a %d placeholder.
        labIESyncNodeValue.setText(String.format(adapter.getLocalString("Setting_Sync_Label_SyncNode_Postfix"),syncNodeCount));

        // TF follows the same rules as IE: 0 means off, and a null time shows the placeholder.
        SyncInfo tfSyncInfo = CloudDataSyncService.getInstance().getSyncInfo("a3447940-3682-1350-c354-47e751052");
        int tfSyncType = tfSyncInfo.getSyncType();
        if(tfSyncType == 0){
            btnTFOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"));
            labTFAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Close"));
            labTFAutoSyncValue.setIcon(imageTipErr);
        }else{
            btnTFOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_CloseAutoSync"));
            labTFAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Open"));
            labTFAutoSyncValue.setIcon(imageOk);
        }
        Date tfSyncTime = tfSyncInfo.getSyncTime();
        String tfTimeStr = adapter.getLocalString("Setting_Sync_Label_AutoSyncNullValue");
        if(tfSyncTime != null){
            tfTimeStr = OriDate.formatDate(tfSyncTime, timeFormat);
        }
        labTFLastSyncTimeValue.setText(tfTimeStr);

        // CP follows the same rules, with its own fixed id.
        SyncInfo cpSyncInfo = CloudDataSyncService.getInstance().getSyncInfo("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
        int cpSyncType = cpSyncInfo.getSyncType();
        if(cpSyncType == 0){
            btnCPOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"));
            labCPAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Close"));
            labCPAutoSyncValue.setIcon(imageTipErr);
        }else{
            btnCPOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_CloseAutoSync"));
            labCPAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Open"));
            labCPAutoSyncValue.setIcon(imageOk);
        }
        Date cpSyncTime = cpSyncInfo.getSyncTime();
        String cpTimeStr = adapter.getLocalString("Setting_Sync_Label_AutoSyncNullValue");
        if(cpSyncTime != null){
            cpTimeStr = OriDate.formatDate(cpSyncTime, timeFormat);
        }
        labCPLastSyncTimeValue.setText(cpTimeStr);

        // Asks Swing to validate and repaint the page after the text and icon changes.
        revalidate();
        repaint();
    }


    /**
     * True means a sync is running: it disables the global button and the three sync buttons,
     * while the auto-sync and node-set buttons stay enabled. The work is queued with invokeLater,
     * so callers on any thread can use it.
     */
    public void updateSyncPage(boolean state) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                btnGlobalSync.setEnabled(!state);
                btnIESync.setEnabled(!state);
                btnTFSync.setEnabled(!state);
                btnCPSync.setEnabled(!state);
                // Repaints the whole page, not just the buttons, once all four enabled states are
                // set.
                SyncSettingPage.this.repaint();
            }
        });

    }
}
