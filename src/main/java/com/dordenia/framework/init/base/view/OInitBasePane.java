/*
 * Base for the step panels of the initialization flow. It registers a per-instance controller as
 * mouse, mouse-motion and key listener. It offers hooks that subclasses override: doInit on each
 * arrival, requestFocusDefault, and the navigation title and tip, which are empty by default. One
 * navigation listener, set by the container, receives the events passed to fireNavigationChanged.
 * The container reads minHeight to size the panel.
 */
package com.dordenia.framework.init.base.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.init.base.controller.OInitBasePaneController;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.event.NavigationChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 初始化主表面界面面板基础类
 * </p>
 * <p>
 * Description: 初始化主表面界面面板基础类，初始化过程中的业务界面都继承该类
 * </p>
 */
public class OInitBasePane extends DordeniaBasePanel {
    /**
     * Static, so one logger is shared by every subclass instance.
     */
    protected static Logger logger = OriLog.getLogger(OInitBasePane.class);

    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    private NavigationChangeListener listener;

    /**
     * Created during field initialization, so it already exists when the constructor registers it
     * below.
     */
    protected OInitBasePaneController controller = new OInitBasePaneController();

    protected int minHeight; // 最小高度

    /**
     * 业务基础面板源生组式构造函数
     */
    public OInitBasePane() {

        // 注册控制器
        addMouseListener(controller);
        addMouseMotionListener(controller);
        addKeyListener(controller);
        // Assigns the inherited adapter field from the shared singleton so subclasses can read
        // sizes, colors and strings.
        uIAdapterUtil = UIAdapterUtil.getInstance();
    }

    /**
     * 设置最小高度
     *
     * @param minHeight
     */
    public void setMinHeight(int minHeight) {
        // The default is 0, and the container uses this value as the panel's height.
        this.minHeight = minHeight;
    }

    /**
     * 获取最小高度
     *
     * @return
     */
    public int getMinHeight() {
        return this.minHeight;
    }

    /**
     * 启动键盘
     */
    public void showKeyboard() {
        KeyboardTool.startVirtualKeyboard();
    }

    /**
     * 显示界面上控件的时候使文本框获取焦点
     */
    public void requestFocusDefault() {
    }

    /**
     * 设置导航bar上的标题，以便区分,只有大块业务才设置
     *
     * @return
     */
    public String getNaviTitle() {
        // The container builds its navigation bar titles from this, so a panel that does not
        // override it shows an empty item.
        return "";
    }

    /**
     * 设置导航bar 上的提示描述,只有大块业务才设置
     *
     * @return
     */
    public String getNaviTip() {
        return "";
    }

    /**
     * 界面上数据的初始化，每次到该界面上就会初始化
     */
    public void doInit() {
    }

    public NavigationChangeListener getNavigationChangeListener() {
        return listener;
    }

    public void setNavigationChangeListener(NavigationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 导航状态改变后需要将事件分发给监听者
     *
     * @param e
     */
    protected void fireNavigationChanged(NavigationChangeEvent e) {
        // With no listener set, the event is dropped silently.
        if (listener != null) {
            listener.navigationChanged(e);
        }
    }

}
