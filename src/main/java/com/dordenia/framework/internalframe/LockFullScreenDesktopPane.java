/*
 * Makes the pane transparent and registers do-nothing mouse, motion and key listeners, so Swing
 * delivers those events to this pane rather than to the components beneath it.
 */
package com.dordenia.framework.internalframe;

import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JDesktopPane;

/**
 * 锁定系统的整屏桌面面板：锁定系统的窗口显示在此面板上，
 * 面板可见时盖住下层的桌面与任务栏，并吞掉其鼠标和键盘事件
 */
public class LockFullScreenDesktopPane extends JDesktopPane {

    public LockFullScreenDesktopPane() {
        setOpaque(false);
        setFocusCycleRoot(false);
        //注册空监听，使下层组件收不到鼠标和键盘事件
        addMouseListener(new MouseAdapter(){});
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(new KeyAdapter(){});
    }
}
