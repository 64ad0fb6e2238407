/*
 * Stacks a first-run guide page and an InitContainerPane in a layered pane, both sized to fill it.
 * At construction the isnewuser system property decides which one is visible: new users see the
 * guide, others go straight to the container. When the guide reports completion through
 * guidePageChanged, it is hidden and the container is shown and focused.
 */
package com.dordenia.framework.init.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.guide.InitGuidePage;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.service.manage.data.DordeniaSystem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLayeredPane;

/**
 * Init系统初始化时的主面板
 *
 */
public class OInitDesktopPane extends DordeniaBaseDesktopPane implements GuidePageChangeListener {

    private BaseGuidePage guidePage;
    private InitContainerPane initContainerPane;
    
    public OInitDesktopPane(){
        setOpaque(false);
        setLayout(new InitDesktopPaneLayout());
        //引导页面
        guidePage = new InitGuidePage();
        guidePage.addGuidePageChangeListener(this);
        // DEFAULT_LAYER is above FRAME_CONTENT_LAYER, so the guide paints over the container
        // whenever both are visible.
        add(guidePage, new Integer(JLayeredPane.DEFAULT_LAYER));
        //系统初始化注册/登录/配置页面
        initContainerPane = new InitContainerPane();
        add(initContainerPane, new Integer(JLayeredPane.FRAME_CONTENT_LAYER));
        
        Boolean isNewUser = (Boolean)DordeniaSystem.getInstance().getProperty("isnewuser");
        // Unboxing here expects isnewuser to be set; a null value throws NullPointerException.
        if(isNewUser){
            guidePage.showGuidePage();
            initContainerPane.setVisible(false);
        }else{
            guidePage.setVisible(false);
            initContainerPane.setVisible(true);
        }
        
        setFocusCycleRoot(false);
        //注册空监听，使面板接收鼠标和键盘事件
        addMouseListener(new MouseAdapter(){});
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(new KeyAdapter(){});
    }
    /**
     * 获取Init初始化主面板
     */
    public InitContainerPane getInitPane(){
        return initContainerPane;
    }

    public BaseGuidePage getGuidePane(){
        return guidePage;
    }

    /**
     * 隐藏引导页面
     */
    public void hideGuidePage(){
        // Only hides the guide; unlike guidePageChanged, it neither shows nor focuses
        // initContainerPane.
        guidePage.setVisible(false);
    }
    
    /**
     * Init桌面面板布局
     *
     */
    private class InitDesktopPaneLayout implements LayoutManager{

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
            return new Dimension(0, 0);            
        }

        @Override
        public Dimension minimumLayoutSize(Container parent){
            return new Dimension(0, 0);            
        }

        @Override
        public void layoutContainer(Container parent){
            // Both children get the full parent bounds, so the layers, not the layout, decide
            // which one is on top.
            guidePage.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            initContainerPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }
        
    }

    @Override
    public void guidePageChanged(GuidePageChangeEvent e) {
        // Matches any event type ending in "completed"; any other type leaves the guide showing.
        if(e.getType().endsWith("completed")){
            guidePage.setVisible(false);
            initContainerPane.setVisible(true);
            // Focus goes to the container's current business pane, which is the login pane on a
            // fresh container.
            initContainerPane.requestFocusDefault();
            repaint();
        }
    }
}
