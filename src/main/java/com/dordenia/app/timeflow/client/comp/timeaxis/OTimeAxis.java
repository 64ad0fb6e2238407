/*
 * A Swing time-axis component that forwards scaling, dragging, refresh and activation calls to its
 * OTimeAxisModel and repaints, while mouse input goes to a TimeAxisOperateListener. When the model
 * has no period end, construction switches to follow mode: the model follows the current time and
 * a daemon AutoEclipseTime thread wakes every three minutes. On each visible wake the thread
 * re-follows the clock once enough minutes have passed for the current ruler unit, then fires a
 * tick of 180000 to the model. The start and stop methods end these threads by interrupting and
 * joining them before dropping the reference.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JToolTip;
import javax.swing.event.ChangeListener;

/**
 * 时间轴主界面;
 */

public class OTimeAxis extends OComponent {
    // UIClass定义
    private static final String uiClassID = "OTimeAxisUI";

    // 模型
    private OTimeAxisModel model;

    // 操作负责内部类
    private TimeAxisOperateListener changelistener = new TimeAxisOperateListener(this);

    // 自动推进的业务线程
    private AutoEclipseTime objInnerThread;

    //刷新线程
    private RefreshCurrentTime objRefreshThread;

    //标识是否停止运行
    private boolean isStopFlowing;

    //是否时间轴复位有效
    private boolean isTimeResetEnabled;

    /**
     * The constructor
     */
    public OTimeAxis(OTimeAxisModel model) {
        init(model);
    }

    /**
     * UI初始化
     */
    private void init(OTimeAxisModel model) {
        setLayout(null);
        setModel(model);
        setTimeResetEnabled(true);
        // A period end means a fixed range, so flowing is flagged as stopped and the follow thread
        // below is not started.
        setStopFlowing(model.getDtTimePeriodEnd() != null ? true : false);
        addMouseListener(changelistener);
        addMouseMotionListener(changelistener);
        setMinimumSize(new Dimension(40, 70));
        setOpaque(false);

        //set border ;
        setBorder(null);

        //不可调整大小
        setResizable(false);
        //未设置周期结束时间时自动推进;
        if (model.getDtTimePeriodEnd() == null) {
            restoreDefaultMode();
        }
    }

    public OTimeAxisUI getUI() {
        return (OTimeAxisUI) ui;
    }

    public void setUI(OTimeAxisUI ui) {
        super.setUI(ui);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * The tooltip instance comes from the shared LocalResCache.
     */
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    /**
     * Puts the tooltip at the pointer's x and 22 pixels below it.
     */
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        return new Point(mpt.x, mpt.y + 22);
    }

    public void setModel(OTimeAxisModel axisModel) {
        model = axisModel;
    }

    public OTimeAxisModel getModel() {
        return model;
    }


    /**
     * 改变时间轴的缩放级别
     *
     * @param lTimeLevel 新的缩放级别
     */
    public void scaleTimeViewLevel(Long lTimeLevel) {
        // In follow mode the follow interval depends on the ruler unit, so a new level recomputes
        // it and restarts its minute count.
        model.scaleTimeViewLevel(lTimeLevel);
        if ((model.getDtTimePeriodEnd() == null) && objInnerThread != null) {
            objInnerThread.resetFollowTimeDiff();
        }
        repaint();
    }

    /**
     * 刷新的时间轴范围
     *
     * @param currentTime 当前的时间
     * @param lTimeLevel  时间刻度
     */
    public void refreshData(Date currentTime, Long lTimeLevel) {
        model.refreshData(currentTime, lTimeLevel);

    }

    /**
     * 获取当前点时间;
     *
     * @return Date
     */
    public Date getCurrentDate() {
        return model.calcCurrentDateInPoint();
    }


    /**
     * 拖曳时间轴
     *
     * @param time 图形滚动距离
     */
    public void fakeMoveTimeAxis(Double time) {
        model.fakeMoveTimeAxis(time);
        repaint();
    }

    /**
     * 得到isStopFlowing
     *
     * @return boolean
     */
    public boolean isStopFlowing() {
        return true;
    }

    /**
     * 设置isStopFlowing <p>
     */
    public void setStopFlowing(boolean isStopFlowing) {
        this.isStopFlowing = isStopFlowing;
    }

    /**
     * 返回时间轴复位有效状态
     *
     * @return
     */
    public boolean isTimeResetEnabled() {
        return isTimeResetEnabled;
    }

    /**
     * 设置时间轴复位是否有效
     *
     * @param isTimeResetEnabled
     */
    public void setTimeResetEnabled(boolean isTimeResetEnabled) {
        this.isTimeResetEnabled = isTimeResetEnabled;
    }

    /**
     * 增加监听器
     *
     * @param l
     */
    public synchronized void addChangeListener(ChangeListener l) {
        // Listeners are kept by the model, not by this component.
        model.addChangeListener(l);

    }

    /**
     * 删除监听器
     *
     * @param l
     */
    public synchronized void removeChangeListener(ChangeListener l) {
        model.removeChangeListener(l);
    }


    /**
     * 主动激活时间轴向所有响应者定位
     */
    public void active() {
        model.avtive();
    }


    public void disActive() {
        model.disActive();
    }

    /**
     * 还原到初始状态,即默认模式,跟随当前时间
     */
    public void restoreDefaultMode() {

        // The model is set to follow the current time first, then a fresh follow thread replaces
        // any running one.
        model.followCurTime();
        startAutoFlowing();
        repaint();
    }

    /**
     * 触发时间轴滚动
     *
     * @param time
     */
    public void fireTimeTickChange(Double time) {
        model.notifyTimeAxis(time);
    }

    /**
     * 启用定时刷新
     */
    public void startAutoRefresh() {
        // Any running refresh thread is interrupted and joined before a new one is started. It
        // runs as a daemon, so it does not keep the JVM alive.
        if (objRefreshThread != null) {
            objRefreshThread.interrupt();
            try {
                objRefreshThread.join();
                objRefreshThread.stop();
                objRefreshThread = null;
            } catch (InterruptedException ex) {
            }
        }
        objRefreshThread = new RefreshCurrentTime(this);
        objRefreshThread.setDaemon(true);
        objRefreshThread.start();
    }

    /**
     * 启用时间轴自动推进
     */
    public void startAutoFlowing() {
        // setTerminal comes before interrupt. The interrupt wakes the thread from its sleep, its
        // catch swallows the exception, and the loop then sees the flag and exits, so join
        // returns.
        if (objInnerThread != null) {
            objInnerThread.setTerminal();
            objInnerThread.interrupt();
            try {
                objInnerThread.join();
                objInnerThread.stop();
                objInnerThread = null;
            } catch (InterruptedException ex) {
            }
        }
        objInnerThread = new AutoEclipseTime(this);
        objInnerThread.setName(OTimeAxis.class.toString());
        objInnerThread.setDaemon(true);
        objInnerThread.start();
    }

    /**
     * 停止定时刷新
     */
    public void stopAutoRefresh() {
        if (objRefreshThread != null) {
            objRefreshThread.interrupt();
            try {
                objRefreshThread.join();
                objRefreshThread.stop();
                objRefreshThread = null;
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * 停止时间轴自动推进
     */
    public void stopAutoFlowing() {
        if (objInnerThread != null) {
            //中断线程定时器(awake the thread);
            objInnerThread.setTerminal();
            objInnerThread.interrupt();
            try {
                //主动停止线程;
                objInnerThread.join();
                objInnerThread.stop();
                objInnerThread = null;
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Called from the follow thread. It shifts the model by that thread's follow interval and
     * repaints, so objInnerThread must be non-null here.
     */
    public void followTime() {
        model.followDiffTime(objInnerThread.getFollowTimeDiff());
        repaint();
    }

    /**
     * Unlike stopAutoFlowing, the thread keeps running and still fires ticks. The interrupt only
     * cuts short its current sleep, after which it starts a new three-minute wait without
     * following.
     */
    public void stopFollowTime() {
        if (objInnerThread != null) {
            //不再主动响应内部的时间推进执行FollowTime
            objInnerThread.stopFollowTime();
            //中断线程(awake the thread);
            objInnerThread.interrupt();
        }
    }


    /**
     * 定时刷新线程
     */
    private class RefreshCurrentTime extends Thread {
        private OTimeAxis axis = null;

        RefreshCurrentTime(OTimeAxis timeAxis) {
            axis = timeAxis;
        }

        /**
         * Sleeps in 100 ms steps and ends when interrupted.
         */
        public void run() {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    /**
     * 自动滚动的线程
     */
    private class AutoEclipseTime extends Thread {
        // 时间轴实例
        private OTimeAxis axis = null;
        //线程终止标识
        private volatile boolean isTerminal;
        //是否停止自动跟踪当前时间;
        private volatile boolean isStopFollowTime;

        /**
         * Time of the last follow, compared in minutes with the current time against
         * timeFollowDiff.
         */
        private volatile Date timerTick;

        /**
         * Minutes between follows, set by resetFollowTimeDiff; it stays 0 until that method
         * assigns it.
         */
        private volatile int timeFollowDiff;

        /**
         * 构造器
         *
         * @param timeAxis 绘制类
         */
        AutoEclipseTime(OTimeAxis timeAxis) {
            axis = timeAxis;
            isTerminal = false;
            isStopFollowTime = false;
        }

        /**
         * 重载的线程方法：每3分钟推进一次时间轴
         */
        public void run() {
            //初始收集每级刻度对应的tick
            resetFollowTimeDiff();
            int count = 0;
            // Runs until setTerminal. Any exception, including the InterruptedException from an
            // early wake, is swallowed and the loop re-checks the flag.
            while (!isTerminal) {
                try {
                    Thread.sleep(180000L);//每3分钟推进一次
                    // While the axis is hidden it neither follows nor fires ticks.
                    if (!OTimeAxis.this.isVisible()) {
                        continue;
                    }
                    // Example: with an hour ruler the interval is 60, so the axis re-follows once
                    // at least 60 minutes have passed since timerTick and following is not
                    // stopped.
                    if (OriDate.dateDiff(timerTick, new Date(), Calendar.MINUTE) >= timeFollowDiff && !isStopFollowTime) {
                        timerTick = new Date();
                        axis.followTime();
                    }

                    // The model gets 180000, the sleep length in milliseconds, on every visible
                    // pass, whether or not a follow happened.
                    axis.fireTimeTickChange(180000D);
                } catch (Exception e) {

                }
            }
        }

        public void stopFollowTime() {
            isStopFollowTime = true;
        }

        public void setTerminal() {
            isTerminal = true;
        }

        public int getFollowTimeDiff() {
            return timeFollowDiff;
        }

        /**
         * Maps the ruler unit at level 1 to a follow interval in minutes: hour gives 60, minute
         * gives 31 and day gives 1440. Any other unit keeps the previous value. timerTick is reset
         * so the count starts over.
         */
        public void resetFollowTimeDiff() {
            // 根据刻度确定跟随时间的时间间隔
            OTimeAxisModel.RulerMeterDef runit = this.axis.getModel().calcRulerLabelUnit(1);
            if (runit.increaseUnit == Calendar.HOUR) {
                timeFollowDiff = 1*60;
            } else if (runit.increaseUnit == Calendar.MINUTE) {
                timeFollowDiff = 31;
            } else if (runit.increaseUnit == Calendar.DAY_OF_MONTH) {
                timeFollowDiff = 1440;
            }
            timerTick = new Date();
        }
    }
}
