/*
 * Builds a transparent pane that holds one session panel, created once in the constructor and
 * returned by getSessionPanel. A custom layout stretches that panel over the pane's whole area on
 * every layout pass.
 */
package com.dordenia.framework.session.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLayeredPane;

/**
 * 会话桌面面板：登录与解锁时显示的整屏面板，承载会话面板
 *
 */
public class OSessionDesktopPane extends DordeniaBaseDesktopPane {

    private OSessionPanel sessionPanel;

    public OSessionDesktopPane(){
        setOpaque(false);
        setLayout(new SessionDesktopPaneLayout());
        //登录/解锁会话面板
        sessionPanel = new OSessionPanel();
        // Added on the default layer; the layout below ignores layers and constraints and sizes
        // only this panel.
        add(sessionPanel, new Integer(JLayeredPane.DEFAULT_LAYER));

        setFocusCycleRoot(false);
        //注册空监听，使面板接收鼠标和键盘事件
        addMouseListener(new MouseAdapter(){});
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(new KeyAdapter(){});
    }

    /**
     * 获取会话面板
     */
    public OSessionPanel getSessionPanel(){
        return sessionPanel;
    }

    /**
     * 会话桌面面板布局：会话面板占满整个面板
     *
     */
    private class SessionDesktopPaneLayout implements LayoutManager{

        @Override
        public void addLayoutComponent(String name, Component comp){
            // Not necessary
        }

        @Override
        public void removeLayoutComponent(Component comp){
            // Not necessary
        }

        @Override
        public Dimension preferredLayoutSize(Container parent){
            // Zero preferred and minimum sizes mean the pane's size must come from its container;
            // the session panel's own preferred size is never consulted.
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent){
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent){
            // Uses only the sessionPanel field, so any other child added to the pane is left
            // unsized; the parent's insets are not subtracted.
            sessionPanel.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }
    }
}
