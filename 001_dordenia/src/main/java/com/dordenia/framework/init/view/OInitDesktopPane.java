/*
 * Stacks three panels on one layer and switches which one is visible: the guide pages, the
 * register-or-recover panel and the initialization container. Control starts at the guide. A guide
 * change event whose type ends in "completed" hides the guide and shows the register-or-recover
 * panel. That panel's register button sends the "regist" command, which swaps in the container.
 * The container sends "backRegOrRecover" back through the ActionListener it was handed, which
 * swaps the panels back. The private layout gives every child the pane's full area, so visibility
 * alone decides what is seen.
 */
package com.dordenia.framework.init.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.guide.InitGuidePage;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.init.widget.view.OInitRegOrRecoverPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLayeredPane;

/**
 * <p>
 * Title: 初始化界面桌面面板类
 * </p>
 * <p>
 * Description: 初始化界面的桌面面板实现类，承载导览界面、注册主界面和初始化主界面容器，
 *                   并负责它们之间的切换
 * </p>
 */
@SuppressWarnings("serial")
public class OInitDesktopPane extends DordeniaBaseDesktopPane implements
        GuidePageChangeListener, ActionListener {
    private BaseGuidePage guidePage; // 导览界面面板
    private OInitRegOrRecoverPane initRegOrRecoverPane; // 初始化过程中遇到的注册主界面
    private OInitContainerPane initContainerPane; // 初始化主界面容器

    /**
     * 初始化桌面面板源生组件构造函数
     */
    public OInitDesktopPane() {
        // Not opaque, so the pane does not fill its own background and whatever lies behind it
        // shows through.
        setOpaque(false);
        // Needed so that all three children are resized to the whole pane on every layout pass.
        setLayout(new InitDesktopPaneLayout());

        // 设置导览界面对象
        guidePage = new InitGuidePage();
        // Without this registration guidePageChanged is never called and the flow stays on the
        // guide.
        guidePage.addGuidePageChangeListener(this);
        // All three children share FRAME_CONTENT_LAYER, so setVisible is what decides which one is
        // seen.
        this.add(guidePage, new Integer(JLayeredPane.FRAME_CONTENT_LAYER
                .intValue()));

        // 设置初始化过程中遇到的注册主界面
        initRegOrRecoverPane = new OInitRegOrRecoverPane();
        // This command string must match the "regist" check in actionPerformed, or the click is
        // ignored.
        initRegOrRecoverPane.getBtnReg().setActionCommand("regist");
        initRegOrRecoverPane.getBtnReg().addActionListener(this);
        // Hidden until the guide reports completion.
        initRegOrRecoverPane.setVisible(false);
        this.add(initRegOrRecoverPane, new Integer(JLayeredPane.FRAME_CONTENT_LAYER
                .intValue()));

        // 设置主表面容器
        initContainerPane = new OInitContainerPane();
        // Gives the container this pane as its ActionListener, so its Back on the first step can
        // send "backRegOrRecover" here.
        initContainerPane.setDesktopInitPane(this);
        this.add(initContainerPane, new Integer(JLayeredPane.FRAME_CONTENT_LAYER
                .intValue()));
        // Hidden until the register command arrives.
        initContainerPane.setVisible(false);
        this.setFocusCycleRoot(false);
    }

    /**
     * 获取初始化面板对象
     * 
     * @return
     */
    public OInitContainerPane getInitPane() {
        return this.initContainerPane;
    }

    /**
     * 获取导览面板
     * 
     * @return
     */
    public BaseGuidePage getGuidePane() {
        return guidePage;
    }

    public void guidePageChanged(GuidePageChangeEvent e) {
        // Matches any event type ending in "completed"; every other type is ignored. Nothing here
        // shows the guide again.
        if (e.getType().endsWith("completed")) {
            guidePage.setVisible(false);
            initRegOrRecoverPane.setVisible(true);
            initRegOrRecoverPane.requestFocusDefault();
            repaint();
        }
    }

    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // Any other command is ignored. A null action command would throw NullPointerException
        // here.
        if (actionCommand.equals("regist")) {
            initRegOrRecoverPane.setVisible(false);
            initContainerPane.setVisible(true);
            initContainerPane.requestFocusDefault();
            repaint();
        } else if (actionCommand.equals("backRegOrRecover")) {
            initRegOrRecoverPane.setVisible(true);
            initContainerPane.setVisible(false);
            initRegOrRecoverPane.requestFocusDefault();
            repaint();
        }
    }

    /**
     * 设置桌面面板内部的布局: 桌面面板上的内容去全部填充整个桌面界面，使之显示同样的大小，且可以覆盖叠加
     */
    private class InitDesktopPaneLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Zero sizes mean the pane asks for no space of its own, so its size comes entirely from
         * its parent.
         */
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        /**
         * Each child gets the bounds (0, 0, width, height). For a 1024x768 parent, all three
         * children are 1024x768 at the origin.
         */
        public void layoutContainer(Container parent) {
            guidePage.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            initRegOrRecoverPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            initContainerPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }
    }
}
