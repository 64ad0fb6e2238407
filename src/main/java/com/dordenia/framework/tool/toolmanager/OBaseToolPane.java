/*
 * Base panel for a tool that opens one file. Construction fetches the shared ToolManager and UI
 * adapter, sets a white background and builds two reusable message panes, one for errors and one
 * for warnings. Subclasses must implement openTool(String) and may override the no-op hooks for
 * paging, full-page mode, closing, saving, modification state and toolbar actions. The show
 * methods swap the displayed content by adding a single component with the BorderLayout CENTER
 * constraint. fireToolListener hands a ToolEvent to each registered listener, such as the
 * ToolManager that creates the pane.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * 工具主面板父类
 *
 */

public abstract class OBaseToolPane extends JPanel{


    // 工具Id
    protected String id;

    // 打开文件名称
    protected String name;

    // 打开文件路径
    protected String path;

    // 文件在本地存储路径
    protected String filePath;

    // 事件监听器
    protected List<ToolListener> listeners;

    // 工具管理类
    protected ToolManager toolmanager;

    protected UIAdapterUtil adapter;

    // 等待面板
    protected OWaiting waitingpane;

    protected Logger logger;

    // 错误提示面板
    private OToolTipPane errorTipPane;

    // 警告提示面板
    private OToolTipPane warnTipPane;

    /**
     * 构造函数
     */
    public OBaseToolPane() {
        // getToolManager creates the singleton on first use, and that also starts its autosave
        // thread, so building the first tool pane starts that thread.
        toolmanager = ToolManager.getToolManager();
        adapter = UIAdapterUtil.getInstance();
        logger = OriLog.getLogger(OBaseToolPane.class);
        setBackground(adapter.getGlobalColor("WHITE"));
        listeners = new ArrayList<ToolListener>();


        // 初始化错误提示面板
        errorTipPane = new OToolTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")));
        // 初始化警告提示面板
        warnTipPane = new OToolTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));

    }

    /**
     * 打开文件
     *
     * @param filepath 文件路径
     */
    public abstract void openTool(String filepath);


    /**
     * 打开文件
     *
     * @param filepath 文件路径
     */
    public void openTool(String filepath, Object id){

    };

    /**
     * 按命令打开工具，默认不做处理
     *
     * @param command 命令
     */
    public void openToolNot(String command) {}

    // 是否支持分页
    public boolean isSupportPage(boolean supportPage) {
        return false;
    };

    // 设置是否支持分页
    public void setSupportPage(boolean supportPage) {};

    // 设置是否支持全页
    public void setSupportFullPage(boolean supportFullPage) {};

    // 是否支持全页
    public boolean isSupportFullPage() {
        return false;
    }

    /**
     * 工具面板关闭时自动调用
     */
    public void closeTool() {};

    /**
     * 保存文档
     */
    public void saveTool(){};

    /**
     * 是否改动过文档
     *
     * @return 是否改动过文档
     */
    public boolean isModify(){
        return false;
    }

    /**
     * 增加监听
     *
     * @param listener 事件监听器
     */
    public void addToolListener(ToolListener listener) {
        // A listener already in the list, by equals, is not added again, so it is notified once
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeToolListener(ToolListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知ToolManager
     *
     * @param e 事件
     */
    public void fireToolListener(ToolEvent e) {
        // Listeners are called in the order they were added, on the calling thread.
        for (ToolListener li : listeners) {
            li.stateChanged(e);
        }
    }

    /**
     * 显示等待提示面板
     */
    public void showWaitingPane() {
        // A new OWaiting is built on each call and added without clearing the panel first. A later
        // showToolPane, showErrorMsgPane or showWarnMsgPane call removes it through removeAll.
        waitingpane = waitingpane = new OWaiting(adapter.getGlobalString("ToolManager_LoadWaiting"));
        add(waitingpane, BorderLayout.CENTER);
        // After children change, revalidate redoes the layout and repaint draws the new content;
        // every show method ends this way.
        revalidate();
        repaint();
    }

    /**
     * 显示工具面板
     *
     * @param comp WorkPane
     */
    public void showToolPane(Component comp) {
        // Nothing happens for null or for a component that already has a parent, including one
        // already shown here. Only otherwise is the current content cleared and comp added.
        if (comp == null || comp.getParent() != null) {
            return;
        }
        removeAll();
        add(comp, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * 显示异常提示面板
     */
    public void showErrorMsgPane(String msg) {
        removeAll();
        // OToolTipPane wraps the text in html tags, so msg may carry markup such as <br>.
        errorTipPane.setText(msg);
        add(errorTipPane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * 显示警告提示面板,当子类有特殊功能时，覆盖此方法
     */
    public void showWarnMsgPane(String msg) {
        removeAll();
        warnTipPane.setText(msg);
        add(warnTipPane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void exitFull() {}

    /**
     * Returns null here; this base class keeps no id, and openTool(String, Object) ignores the id
     * it receives.
     */
    public Object getId(){
        return null;
    }


    /**
     * 添加工具条动作的监听
     */
    public void addToolActionListener(ToolActionListener l) {}
    /**
     * No-op defaults, like addToolActionListener; subclasses that have toolbar actions override
     * them.
     */
    public void removeToolActionListener(ToolActionListener l) {}
    public void clearToolActionListener() {}



}
