/*
 * Shows the cloud sync settings page: a title and three rows (last sync time, auto sync state,
 * sync node count), each with a label, a value label and a right-aligned button. Construction
 * builds the widgets and a SyncSettingPageController, which is bound to this view and a new model.
 * That controller receives every button action, message-center notifications and cloud sync
 * service events. handleSyncInfo fills the value labels from the "System" sync info and a
 * node-count service call. updateSyncPage enables or disables the sync button from any thread, and
 * doBeforeClosed undoes both listener registrations made in init.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SyncSettingPage extends BaseSettingPage {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    // component id
    public static final String ID = "OriSetting.SyncSettingPage";

    /**
     * Action command of the auto-sync button; the same button also closes auto sync, since
     * handleSyncInfo swaps its text by the current sync type, so the command alone does not say
     * which way the switch goes.
     */
    public static final String COMMAND_OPEN_AUTOSYNC = "open_autosync";

    // sync now
    public static final String COMMAND_SYNC = "sync";

    // set sync node
    public static final String COMMAND_SYNC_NODESET = "sync_nodeset";

    /**
     * Created in initComponents and handed to the controller; this class does not read it itself.
     */
    private SyncSettingPageModel model;

    /**
     * Receives the action events of all three buttons and is registered with the message center
     * and the cloud sync service; the same instance is removed in doBeforeClosed.
     */
    private SyncSettingPageController controller;

    private OTitleLine title;

    private JLabel labAutoSync;

    private JLabel labAutoSyncValue;

    private JLabel labLastSyncTime;

    private JLabel labLastSyncTimeValue;

    private JLabel labSyncNode;

    private JLabel labSyncNodeValue;

    private OButtonEx btnOpenAutoSync;

    private OButtonEx btnSync;

    private OButtonEx btnSyncNodeSet;

    /**
     * Base spacing unit read in addComponents; it stays 0 until then, so reLayout offsets rely on
     * addComponents having run.
     */
    private int space;

    /**
     * Besides marking auto sync as on, its height sets the row height lineH in reLayout.
     */
    private ImageIcon imageOk;

    private ImageIcon imageTipErr;

    public SyncSettingPage() {
        super(ID);
        init();
    }

    /**
     * Order matters: initComponents creates the controller that the registrations below need, and
     * addComponents sets space before any layout. handleSyncInfo runs after the widgets exist so
     * it can set their text.
     */
    private void init() {
        initComponents();
        calParameters();
        addComponents();

        // notify
        MessageCenter.getInstance().registerMessageNotifyListener(controller);

        // 更新界面
        handleSyncInfo();

        // Registered under a fixed key; doBeforeClosed unregisters with the identical string, so
        // the two must stay equal.
        CloudDataSyncService.getInstance().registerListener("90d8fad6-2003-494b-a749-4401dcbaea05", controller);
        
        // The in-progress flag is read on a later event-dispatch turn, and updateSyncPage posts
        // once more, so the button state changes two queue turns after construction.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                updateSyncPage(CloudDataSyncService.getInstance().isSyncInProgress());
            }
        });
    }

    @Override
    public void initComponents() {
        Font bodyFont = adapter.getGlobalFont("BODY_FONT");

        // The controller is bound to this view and the model before any button registers it as
        // listener, so no action reaches an unbound controller.
        this.model = new SyncSettingPageModel();
        this.controller = new SyncSettingPageController();
        this.controller.setView(this);
        this.controller.setModel(this.model);

        imageOk = new ImageIcon(adapter.getGlobalImage("/basic/widget/input_ok.png"));

        imageTipErr = new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png"));

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Sync_Settings"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        this.labAutoSync = new JLabel(adapter.getLocalString("Setting_Sync_Label_AutoSync"));
        labAutoSync.setAlignmentX(JLabel.LEFT);
        labAutoSync.setFont(bodyFont);

        this.labAutoSyncValue = new JLabel();
        labAutoSyncValue.setAlignmentX(JLabel.LEFT);
        labAutoSyncValue.setFont(bodyFont);
        labAutoSyncValue.setHorizontalTextPosition(SwingConstants.LEFT);

        this.labLastSyncTime = new JLabel(adapter.getLocalString("Setting_Sync_Label_LastSyncTime"));
        labLastSyncTime.setAlignmentX(JLabel.LEFT);
        labLastSyncTime.setFont(bodyFont);

        this.labLastSyncTimeValue = new JLabel();
        labLastSyncTimeValue.setAlignmentX(JLabel.LEFT);
        labLastSyncTimeValue.setFont(bodyFont);

        this.labSyncNode = new JLabel(adapter.getLocalString("Setting_Sync_Label_SyncNode"));
        labSyncNode.setAlignmentX(JLabel.LEFT);
        labSyncNode.setFont(bodyFont);

        this.labSyncNodeValue = new JLabel();
        labSyncNodeValue.setAlignmentX(JLabel.LEFT);
        labSyncNodeValue.setFont(bodyFont);

        // All three buttons share the same level and usage, and reLayout sizes each of them from
        // btnOpenAutoSync's default size.
        this.btnOpenAutoSync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOpenAutoSync.setActionCommand(COMMAND_OPEN_AUTOSYNC);
        btnOpenAutoSync.addActionListener(controller);

        this.btnSync = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_Sync"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnSync.setActionCommand(COMMAND_SYNC);
        btnSync.addActionListener(controller);

        this.btnSyncNodeSet = new OButtonEx(adapter.getLocalString("Setting_Sync_Button_SyncNodeSet"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnSyncNodeSet.setActionCommand(COMMAND_SYNC_NODESET);
        btnSyncNodeSet.addActionListener(controller);

    }

    /**
     * Removes the controller from both services it was registered with in init, so a closed page
     * stops getting sync events and notifications.
     */
    @Override
    public void doBeforeClosed() {
        // notify
        MessageCenter.getInstance().removeMessageNotifyListener(controller);
        CloudDataSyncService.getInstance().unRegisterListener("90d8fad6-2003-494b-a749-4401dcbaea05");
    }

    @Override
    public void addComponents() {
        // Spacing is read here rather than in initComponents; with the null layout only reLayout
        // positions the children.
        space = adapter.getGlobalBaseSize("SPACING");
        this.setLayout(null);
        this.add(title);
        this.add(labAutoSync);
        this.add(labAutoSyncValue);
        this.add(labLastSyncTime);
        this.add(labLastSyncTimeValue);
        this.add(labSyncNode);
        this.add(labSyncNodeValue);
        this.add(btnOpenAutoSync);
        this.add(btnSync);
        this.add(btnSyncNodeSet);
    }

    @Override
    protected void reLayout() {
        // Example with space 4: the title starts at x 24, y 16 and spans the width less 48; rows
        // later start at x 40.
        int offsetx = space * 6;
        int offsety = space * 4;

        int width = this.getWidth();
        // Before the page has a size there is nothing to lay out, and the current bounds are kept.
        if (width <= 0) {
            return;
        }

        int lineH = adapter.getStringH(title.getNameTextFont());
        title.setBounds(offsetx, offsety, width - offsetx * 2, lineH * 2);
        offsety += lineH * 2;
        offsety += space;

        // Buttons are right-aligned to the page content width from LayoutUtil, not to this panel's
        // own width.
        int contentWidth = LayoutUtil.getPageContentWidth();
        
        int btnW = this.btnOpenAutoSync.getDefaultSize().width;
        int btnH = this.btnOpenAutoSync.getDefaultSize().height;

        // Every row is as tall as the ok icon. Label widths are measured from the text the labels
        // hold now, so text set later by handleSyncInfo is measured only on the next layout pass.
        lineH = this.imageOk.getIconHeight();
        offsetx = space * 10;
        // last sync time
        this.labLastSyncTime.setBounds(offsetx, offsety,
                adapter.getStringW(labLastSyncTime.getFont(), labLastSyncTime.getText()), lineH);
        offsetx += labLastSyncTime.getBounds().width;
        this.labLastSyncTimeValue.setBounds(offsetx, offsety,
                adapter.getStringW(labLastSyncTimeValue.getFont(), labLastSyncTimeValue.getText()), lineH);
        this.btnSync.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        // Rows are spaced by button height plus three spacing units, e.g. 28 + 12 = 40 pixels with
        // a 28-pixel button and space 4.
        offsety += btnH;
        offsety += space * 3;

        // auto sync
        offsetx = space * 10;
        this.labAutoSync.setBounds(offsetx, offsety,
                adapter.getStringW(labAutoSync.getFont(), labAutoSync.getText()), lineH);
        offsetx += labAutoSync.getBounds().width;
        // The text sits left of the icon with a gap of 2*space; adding 3*space to the width leaves
        // one spacing unit to spare after the icon.
        int labAutoSyncValueWidth = adapter.getStringW(labAutoSyncValue.getFont(), labAutoSyncValue.getText())
                + this.imageOk.getIconWidth() + space * 3;
        labAutoSyncValue.setIconTextGap(2 * space);
        this.labAutoSyncValue.setBounds(offsetx, offsety, labAutoSyncValueWidth, lineH);
        this.btnOpenAutoSync.setBounds(contentWidth - btnW, offsety, btnW, btnH);
        offsety += btnH;
        offsety += space * 3;

        // sync node
        offsetx = space * 10;
        this.labSyncNode.setBounds(offsetx, offsety,
                adapter.getStringW(labSyncNode.getFont(), labSyncNode.getText()), lineH);
        offsetx += labSyncNode.getBounds().width;
        this.labSyncNodeValue.setBounds(offsetx, offsety,
                adapter.getStringW(labSyncNodeValue.getFont(), labSyncNodeValue.getText()), lineH);
        this.btnSyncNodeSet.setBounds(contentWidth - btnW, offsety, btnW, btnH);

    }

    /**
     * Reads the current "System" sync info and the node count and writes them into the value
     * labels and the auto-sync button text; being public, it can be called again to refresh the
     * page.
     */
    public void handleSyncInfo() {
        String timeFormat = adapter.getLocalString("Setting_Sync_Label_LastTime_Format");
        
        // 加载同步信息
        SyncInfo syncInfo = CloudDataSyncService.getInstance().getSyncInfo("System");

        //Sync type
        int syncType = syncInfo.getSyncType();
        // A sync type of 0 means auto sync is off, so the button offers to open it and the state
        // shows the error icon; any other value is treated as on.
        if (syncType == 0) {
            this.btnOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_OpenAutoSync"));
            this.labAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Close"));
            this.labAutoSyncValue.setIcon(imageTipErr);
        } else {
            this.btnOpenAutoSync.setText(adapter.getLocalString("Setting_Sync_Button_CloseAutoSync"));
            this.labAutoSyncValue.setText(adapter.getLocalString("Setting_Sync_State_AutoSync_Open"));
            this.labAutoSyncValue.setIcon(imageOk);
        }

        Date syncTime = syncInfo.getSyncTime();
        String timeStr = adapter.getLocalString("Setting_Sync_Label_AutoSyncNullValue");
        // With no recorded sync time the localized placeholder stays instead of a formatted date.
        if (syncTime != null) 
            timeStr = OriDate.formatDate(syncTime, timeFormat);
        this.labLastSyncTimeValue.setText(timeStr);

        int syncNodeCount = 0;
        try {
            // 按高度 3 查询同步节点数
            JSONObject info = new JSONObject();
            info.put("height", 3);
            // Any exception here, including a null result failing to unbox or a result that is not
            // an Integer, is logged and leaves the count at 0.
            syncNodeCount = (Integer)Service.execute("OriExplorerService.getSyncNodesCountByHeight", info, true);
        } catch (Exception e) {
            this.log.error("", e);
        }
        // The count is passed as the only argument to the localized format string.
        labSyncNodeValue.setText(String.format(adapter.getLocalString("Setting_Sync_Label_SyncNode_Postfix"), syncNodeCount));

        // New text changes the labels' content, so the page is revalidated and repainted.
        this.revalidate();
        this.repaint();
    }

    /**
     * 更新同步界面的状态
     * 
     * @param state true 同步中,不可重复操作
     */
    public void updateSyncPage(boolean state) {
        // Posting to the event-dispatch thread lets callers on any thread use this method; the
        // flag is captured and applied there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                btnSync.setEnabled(!state);
                repaint();
            }
        });
    }
}
