/*
 * A Swing time-axis component that forwards refresh, scale switching and moves to its
 * TimeAxisModel. Mouse input goes to a TimeAxisController created together with it. Each
 * forwarding method does nothing while the model is null.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JToolTip;

/**
 * 时间轴主界面;
 */

public class TimeAxis extends OComponent {
    // UIClass定义
    private static final String uiClassID = "TimeAxisUI";

    // 模型
    private TimeAxisModel model;
    private TimeAxisController controller;

    /**
     * The constructor
     */
    public TimeAxis(TimeAxisModel model) {
        this.model = model;
        // The controller must exist before init, which registers it as mouse and motion listener.
        controller = new TimeAxisController();
        init();
    }

    /**
     * UI初始化
     */
    private void init() {
        setLayout(null);

        addMouseListener(controller);
        addMouseMotionListener(controller);

        setOpaque(false);

        //set border ;
        setBorder(null);

        //不可调整大小
        setResizable(false);
    }

    public TimeAxisUI getUI() {
        return (TimeAxisUI) ui;
    }

    public void setUI(TimeAxisUI ui) {
        super.setUI(ui);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        return new Point(mpt.x, mpt.y + 22);
    }

    public TimeAxisController getController() {
        return controller;
    }

    /**
     * Replacing the controller here leaves the listeners added in init as they are, so the first
     * controller keeps receiving mouse events.
     */
    public void setController(TimeAxisController controller) {
        this.controller = controller;
    }

    public TimeAxisModel getModel() {
        return model;
    }

    public void setModel(TimeAxisModel model) {
        this.model = model;
    }

    /**
     * 刷新时间轴
     *
     * @param currentTime 当前时间
     * @param level       时间刻度
     */
    public void refreshData(Date currentTime, TimeGranularity level) {
        if (model != null) {
            model.refreshData(currentTime, level);
        }
    }

    /**
     * 切换时间轴的缩放级别
     *
     * @param level
     */
    public void switchScaleLevel(TimeGranularity level) {
        if (model != null) {
            model.switchScaleLevel(level);
        }
    }

    /**
     * 时间轴移动到指定时间
     *
     * @param time
     */
    public void moveTimeTo(Date time) {
        // Moves to an absolute time; the double overload below passes a drag distance instead.
        if (model != null) {
            model.moveTimeTo(time);
        }
    }

    /**
     * 拖曳时间轴
     *
     * @param time 图形滚动距离
     */
    public void moveTimeTo(double time) {
        if (model != null) {
            model.moveTimeTo(time);
        }
    }
}
