/*
 * Provides the three-button tool strip of the initialization screen: exit, minimize and on-screen
 * keyboard, each an OTaskbarButton with an icon and a localized tooltip. Each button acts on mouse
 * release unless the release comes from the right button. Exit opens a system-locking confirmation
 * whose OK ends the process, minimize iconifies the desktop frame, and keyboard starts the virtual
 * keyboard. A private LayoutManager places the buttons left to right from their icon sizes, so all
 * three icons must be set before layout runs.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 工具条
 * 
 */
public class InitToolBar extends JPanel {

    private UIAdapterUtil uIAdapterUtil;

    private OTaskbarButton taskbarExit;
    private OTaskbarButton taskbarMinimize;
    private OTaskbarButton taskbarKeyboard;

    public InitToolBar() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setOpaque(false);
        initComponents();
    }

    /**
     * UI初始化
     */
    private void initComponents() {
        // 退出按钮
        taskbarExit = new OTaskbarButton();
        Image icon = uIAdapterUtil
                .getGlobalImage("/desktop/taskbar/exit.png");
        taskbarExit.setIcon(icon);
        taskbarExit.setToolTipText(uIAdapterUtil
                .getGlobalString("Shortcut_Label_Exit"));
        taskbarExit.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // For mouse events isMetaDown is true for the right button, so a right-click
                // release does nothing.
                if (e.isMetaDown()) {
                    return;
                }
                exitDordenia();
            }
        });
        // 最小化按钮
        taskbarMinimize = new OTaskbarButton();
        icon = uIAdapterUtil
                .getGlobalImage("/desktop/taskbar/mincydow.png");
        taskbarMinimize.setIcon(icon);
        taskbarMinimize.setToolTipText(uIAdapterUtil
                .getGlobalString("Widget_Tip_MinDordenia"));
        taskbarMinimize.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isMetaDown()) {
                    return;
                }
                minDordenia();
            }
        });
        // 键盘按钮
        taskbarKeyboard = new OTaskbarButton();
        icon = uIAdapterUtil
                .getGlobalImage("/desktop/taskbar/keyboard.png");
        taskbarKeyboard.setIcon(icon);
        taskbarKeyboard.setToolTipText(uIAdapterUtil
                .getGlobalString("Widget_Tip_Keyboard"));
        taskbarKeyboard.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isMetaDown()) {
                    return;
                }
                showKeyboard();
            }
        });

        add(taskbarExit);
        add(taskbarMinimize);
        add(taskbarKeyboard);

        // The layout ignores add and remove calls and reads the three button fields directly, so
        // adding other children would leave them unplaced.
        setLayout(new InitToolBarLayout());
    }

    /**
     * 退出
     */
    private void exitDordenia() {
        OConfirmFrame confirmFrame = new OConfirmFrame(uIAdapterUtil
                .getGlobalString("Login_Warn_Topic_ExitTopic"), "exitDordenia",
                uIAdapterUtil.getGlobalString("Login_Warn_Memo_ExitContext"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
            public void btnOkClick() {
                // Only the OK button of the confirmation ends the application, with exit status 0;
                // any other choice leaves it running.
                DordeniaSystem.getInstance().exit(0);
            }
        };
        confirmFrame.setLockSystem(true);
        confirmFrame.open();
    }

    /**
     * 最小化Cydow
     */
    private void minDordenia() {
        // Iconifies the desktop frame held by DesktopHandler rather than a window looked up from
        // this component.
        DesktopHandler.getInstance().getDeskTopModel().getDesktopFrame()
                .setExtendedState(JFrame.ICONIFIED);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        KeyboardTool.startVirtualKeyboard();
    }

    /**
     * 根据按钮图标获取按钮高度
     * 
     * @return 按钮高度
     */
    public int getHeightByButtonIcon() {
        // Image.getHeight returns -1 while the image is not yet loaded, so callers may get -1.
        return taskbarExit.getIcon().getHeight(this);
    }

    private class InitToolBarLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Preferred and minimum sizes are zero, so a parent layout cannot size this bar from
            // them and its bounds must be set from outside.
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Worked example with space 5 and 32x32 icons: exit at x 10, 42 wide, 32 high; offsetx
            // becomes 10 + 32 + 5 + 10 = 57 for minimize; then 57 + 47 = 104 for keyboard. Each
            // button is imageW + 2 * space wide but the step is imageW + 3 * space, leaving a gap
            // of one space between buttons.
            int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
            Image icon = taskbarExit.getIcon();
            int imageW = icon.getWidth(null);
            int imageH = icon.getHeight(null);
            int offsetx = space * 2;
            int offsety = 0;
            
            taskbarExit.setBounds(offsetx, offsety, imageW + space * 2, imageH);
            offsetx += imageW;
            offsetx += space;
            offsetx += space * 2;

            icon = taskbarMinimize.getIcon();
            imageW = icon.getWidth(null);
            imageH = icon.getHeight(null);
            taskbarMinimize.setBounds(offsetx, offsety, imageW + space * 2,
                    imageH);
            offsetx += imageW;
            offsetx += space;
            offsetx += space * 2;

            icon = taskbarKeyboard.getIcon();
            imageW = icon.getWidth(null);
            // The keyboard button is made space * 2 taller than its icon, unlike the other two
            // buttons.
            imageH = icon.getHeight(null) + space * 2;
            // Centres the keyboard button on the minimize button's height: with 32 and 42, offsety
            // is (32 - 42) / 2 = -5, so a taller button rises above the top edge.
            offsety = (taskbarMinimize.getBounds().height - imageH) / 2;
            taskbarKeyboard.setBounds(offsetx, offsety, imageW + space * 2,
                    imageH);
        }
    }
    
}
