/*
 * Internal frame for the contacts app, holding a left function pane and a card-based work pane
 * side by side at 17% and 83%. Its glass pane serves as a blocking overlay for either a waiting
 * indicator or a sync-state component. The controller is created before the components and
 * registered as frame executer, as listener on both panes and as user-change listener, so UI
 * events and login changes all reach it. At construction, default data are loaded through the
 * controller, whose callback then shows the contacts card on the event thread. The sync flag set
 * by showSyncState stops showWaiting from taking over the glass pane while the sync state is
 * shown.
 */
package com.dordenia.app.contacts.main;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.controller.ContactsAppController;
import com.dordenia.app.contacts.main.leftmenu.ContactsLeftMenuHelper;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 通讯录主面板
 */
public class ContactsIFrame extends OAppFrame {
    /**
     * Records openApp in the constructor and closeApp in close.
     */
    UserLogger userLogger = OriLog.getUserLogger("OriContacts");

    private UIAdapterUtil adapterUtil;

    private ContactsAppController controller;

    private OWaiting waiting;
    private JPanel glassPane;
    /**
     * True while showSyncState has shown its component; showWaiting does nothing then.
     */
    private boolean sync;

    private ContactsFuncPane funcPanel;
    private ContactsWorkPane workPanel;

    public ContactsIFrame() {
        this(null);
    }

    public ContactsIFrame(Object[] params) {
        super("", "ContactsIFrame", false, false);
        userLogger.record(UserLogger.UserAction.openApp);
        this.adapterUtil = UIAdapterUtil.getInstance();

        this.setTitle(adapterUtil.getLocalString("Contacts_App_Name"));
        this.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));

        // The cache manager receives this frame before the controller is built.
        ContactsCacheManager.setAppFrame(this);
        // 设置适配器，监听数据的变化
        this.controller = new ContactsAppController(this);
        this.setFrameExecuter(controller);

        this.initComps();

        this.loadDefaultData();
        // 监听是否登录
        CloudUserManageService.getInstance().addUserChangedListener(controller);
    }

    private void initComps() {
        // 初始化加载窗口
        this.waiting = new OWaiting(adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
        this.waiting.setVisible(false);
        // 初始化加载窗口 隐藏模块
        this.glassPane = new JPanel();
        this.glassPane.setOpaque(false);
        this.glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        // Preferred size is pinned to the minimum so the indicator keeps its compact size in the
        // centre cell instead of its larger natural size.
        this.waiting.setPreferredSize(this.waiting.getMinimumSize());
        // 设置加载窗口的显示位置，显示在隐藏模块的中间部分
        this.glassPane.add(this.waiting, "cell 1 1");
        // 监听隐藏模块的事件，不执行任何操作
        this.glassPane.addMouseListener(new MouseAdapter() {
        });
        // The empty mouse, motion and key listeners make the glass pane take these events while it
        // is visible, so clicks and keys do not reach the panes beneath it.
        this.glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        this.glassPane.addKeyListener(new KeyAdapter() {
        });
        // With focus traversal keys disabled, Tab is not used to move focus while the overlay is
        // shown.
        this.glassPane.setFocusTraversalKeysEnabled(false);
        this.glassPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                ContactsIFrame.this.requestFocusInWindow();
            }
        });
        this.setGlassPane(this.glassPane);
        // 设置标题栏
        this.setToolBar(this.rootPane);
        // 初始化内容面板
        JPanel container = new JPanel();
        container.setOpaque(false);
        // Two columns with no gap: 17% for the function pane, 83% for the work pane.
        container.setLayout(new MigLayout("insets 0", "[17%]0[83%]", "[grow]"));
        this.setWorkPane(container);
        // 初始化左侧功能面板，包括 左侧菜单列表和筛选面板
        this.funcPanel = new ContactsFuncPane();
        container.add(this.funcPanel, "cell 0 0, grow");
        // 创建中央工作区面板，默认显示空白窗口
        this.workPanel = new ContactsWorkPane();
        container.add(this.workPanel, "cell 1 0, grow");

        // The controller hears every event from both panes; the function pane forwards its menu
        // and filter events through its Handler.
        this.funcPanel.addActionListener(this.controller);
        this.workPanel.addActionListener(this.controller);
    }

    private void loadDefaultData() {
        // 加载左侧功能面板所需要的所有数据
        this.controller.loadDefaultData(new Callable() {
            public Object call() throws Exception {
                SwingUtilities.invokeLater(() -> {
                    String defaultType = ContactsLeftMenuHelper.MenuItem.CONTACTS.getName();
                    ContactsIFrame.this.switchWorkPane(defaultType);
                });
                return true;
            }
        });
    }

    /**
     * 在中央工作区面板切换tab页
     *
     * @param type 工作区面板确定
     */
    public void switchWorkPane(String type) {
        this.workPanel.switchWorkPane(type);
    }


    /**
     * The function pane is refreshed at once on the calling thread, and the work pane refresh is
     * queued on the event thread.
     */
    public void refreshData(ContactsContact contact) {
        // 刷新左侧功能面板 其中包括：左侧功能列表和筛选面板
        this.funcPanel.refreshData(ContactsLeftMenuHelper.MenuItem.CONTACTS.getName());
        // 刷新工作区面板
        SwingUtilities.invokeLater(() -> ContactsIFrame.this.workPanel.refreshData(contact));

    }

    public void close() {
        super.close();
        this.userLogger.record(UserLogger.UserAction.closeApp);
        // Hides a visible waiting overlay on close; showWaiting still does nothing if a sync state
        // is showing.
        if (this.waiting.isVisible()) {
            this.showWaiting(false);
        }
    }


    public void showDeleting(boolean show) {
        // Sets the deleting tip before showing; showWaiting(false) restores the loading tip.
        this.waiting.getModel().setTips(this.adapterUtil.getLocalString("Contacts_Waiting_Tip_Del"));
        this.showWaiting(show);
    }

    public void showExtractAutoGroup(boolean show) {
        this.waiting.getModel().setTips(this.adapterUtil.getLocalString("Contacts_Waiting_Tip_RefreshAutoGroup"));
        this.showWaiting(show);
    }

    /**
     * 设置加载模块是否显示
     *
     * @param show 是否显示
     */
    public void showWaiting(boolean show) {
        // Rebuilds the glass pane each time, because showSyncState replaces its content and
        // layout; the whole body is skipped while sync is true.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!ContactsIFrame.this.sync) {
                    ContactsIFrame.this.glassPane.removeAll();
                    ContactsIFrame.this.glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
                    ContactsIFrame.this.glassPane.add(ContactsIFrame.this.waiting, "cell 1 1");
                    ContactsIFrame.this.getGlassPane().setVisible(show);
                    ContactsIFrame.this.waiting.setVisible(show);

                    if (!show) {
                        // Restores the default loading tip, so a later plain showWaiting(true)
                        // shows the loading text.
                        ContactsIFrame.this.waiting.getModel().setTips(ContactsIFrame.this.adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
                    }
                    ContactsIFrame.this.glassPane.revalidate();
                }
            }
        });
    }

    public void showSyncState(boolean show, JComponent syncState) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // showSyncState(false) clears the flag, which lets showWaiting use the glass pane
                // again.
                ContactsIFrame.this.sync = show;
                ContactsIFrame.this.glassPane.removeAll();
                // The "!" marks fix the three column widths in MigLayout, putting the sync
                // component in the top middle 40% with no insets.
                ContactsIFrame.this.glassPane.setLayout(new MigLayout("insets 0", "0[30%!]0[40%!]0[30%!]0", "[]"));
                ContactsIFrame.this.glassPane.add(syncState, "cell 1 0, w 40%, gaptop 0");
                ContactsIFrame.this.getGlassPane().setVisible(show);
                syncState.setVisible(show);
                ContactsIFrame.this.glassPane.revalidate();
                ContactsIFrame.this.glassPane.repaint();
            }
        });
    }
}
