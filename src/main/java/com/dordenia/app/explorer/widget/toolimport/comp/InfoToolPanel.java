/*
 * Bottom toolbar with four buttons: three on the left that start new-info, new-email and query
 * actions, and a settings button on the right. Each button is sized from its text and icon when it
 * is created, and routes its click back to this panel, whose actionPerformed dispatches by action
 * command. The three feature commands first bring up the main frame and then stop with a warning
 * if the lock check reports a lock. The settings command skips both steps.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class InfoToolPanel extends JPanel implements ActionListener {
    private UIAdapterUtil adapter;
    /**
     * The SPACING size is read once in init; the layout derives its margins and gaps from it.
     */
    private int space;

    private OToolBarButton btnCreate;
    private OToolBarButton btnEmail;
    private OToolBarButton btnSearch;
    private OToolBarButton btnSet;

    public InfoToolPanel() {
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");

        setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        setLayout(new InfoToolPanelLayout());

        // 创建信息、新的邮件、查询、设置
        btnCreate = createToolBarButton(adapter.getLocalString("ToolImport_Button_Create"),
                "create_info", new Image[]{adapter.getLocalImage("/explorer/toolimport/newinfo.png"),
                        adapter.getLocalImage("/explorer/toolimport/newinfo.png")});

        btnEmail = createToolBarButton(adapter.getLocalString("ToolImport_Button_Email"),
                "new_email", new Image[]{adapter.getLocalImage("/explorer/toolimport/email.png"),
                        adapter.getLocalImage("/explorer/toolimport/email.png")});

        btnSearch = createToolBarButton(adapter.getLocalString("ToolImport_Button_Search"),
                "search", new Image[]{adapter.getLocalImage("/explorer/toolimport/search.png"),
                        adapter.getLocalImage("/explorer/toolimport/search.png")});

        btnSet = createToolBarButton(adapter.getLocalString("ToolImport_MenuItem_Setting"),
                "set_suspend", new Image[]{adapter.getLocalImage("/explorer/toolimport/set.png"),
                        adapter.getLocalImage("/explorer/toolimport/set.png")});

        add(btnCreate);
        add(btnEmail);
        add(btnSearch);
        add(btnSet);
    }

    /**
     * 创建工具栏按钮
     */
    private OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons) {

        OToolBarButton button = new OToolBarButton();

        button.setText(text);
        button.setActionCommand(actionCommand);
        button.setButtonIcons(icons);

        // The panel handles its own buttons; no outside listener is involved.
        button.addActionListener(this);
        // Width is the text width in the description font, plus three spacings, plus the first
        // icon's width. Example: 40 + 3*5 + 16 = 71. icons must be non-null with a first image,
        // and an image whose width is not yet known adds -1.
        int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text) + adapter.getGlobalBaseSize("SPACING") * 3
                + icons[0].getWidth(null);
        // Every button gets the same height, the global COMP_HEIGHT.
        button.setPreferredSize(new Dimension(buttonW, adapter.getGlobalBaseSize("COMP_HEIGHT")));
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An unknown command falls through every branch and does nothing.
        String cmd = e.getActionCommand();

        if (cmd.equals("create_info")) {// 创建信息
            // The main frame is shown before the lock check, so it comes up even when the action
            // is then refused.
            showMainFrame();

            if (checkDordeniaLocked()) return;
            ToolImportUtil.callExplorerNewInfo(null);

        } else if (cmd.equals("new_email")) {// 新的邮件

            showMainFrame();

            if (checkDordeniaLocked()) return;

            ToolImportUtil.callChannelNewEmail();

        } else if (cmd.equals("search")) {// 查询

            showMainFrame();

            if (checkDordeniaLocked()) return;

            ToolImportUtil.callQueryApp();

        } else if (cmd.equals("set_suspend")) {// 设置

            // Settings opens without the main frame and without the lock check.
            ToolImportManager.getInstance().showToolImportSettingFrame();
        }
    }

    /**
     * 显示资源管理器
     */
    public void showMainFrame() {
        // Shows the main frame through ToolImportUtil, then calls minMainFrame on the manager, in
        // that order.
        ToolImportUtil.showDordeniaMainFrame();
        ToolImportManager.getInstance().minMainFrame();
    }

    /**
     * 检查是否千域处于锁定状态
     */
    public boolean checkDordeniaLocked() {
        // Returns true only after it has shown a WARN alert, so callers just return without any
        // message of their own.
        boolean lock = false;

        if (ToolImportUtil.checkDordeniaLocked()) {
            ToolImportUtil.showToolAlertFrame(adapter.getLocalString("ToolImportMainFrame_Tip_DordeniaLock"), OConfirmFrame.ConfirmType.WARN);
            lock = true;
        }

        return lock;
    }

    class InfoToolPanelLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Fixed size; the enclosing MainPanel layout sets the real bounds.
            return new Dimension(600, 800);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int w = parent.getWidth();
            int h = parent.getHeight();

            // Example with space 5: btnCreate starts at x 20, and at width 71 btnEmail starts at
            // 20 + 71 + 20 = 111.
            int offsetx = space * 4;
            int offw = space * 4;
            // Every button is centred vertically by btnCreate's height; this matches because all
            // widths come from createToolBarButton, which gives them the same height.
            int offsety = (h - btnCreate.getPreferredSize().height) / 2;

            // 左侧
            btnCreate.setBounds(offsetx, offsety, btnCreate.getPreferredSize().width, btnCreate.getPreferredSize().height);

            offsetx += btnCreate.getPreferredSize().width;
            offsetx += offw;

            btnEmail.setBounds(offsetx, offsety, btnEmail.getPreferredSize().width, btnEmail.getPreferredSize().height);
            offsetx += btnEmail.getPreferredSize().width;
            offsetx += offw;
            // btnSet, placed next, is anchored to the right edge with the same 4*space margin,
            // whatever the position where the left group ends.
            btnSearch.setBounds(offsetx, offsety, btnSearch.getPreferredSize().width, btnSearch.getPreferredSize().height);

            // 右侧
            btnSet.setBounds(w - btnSet.getPreferredSize().width - space * 4, offsety,
                    btnSet.getPreferredSize().width, btnSet.getPreferredSize().height);
        }
    }
}
