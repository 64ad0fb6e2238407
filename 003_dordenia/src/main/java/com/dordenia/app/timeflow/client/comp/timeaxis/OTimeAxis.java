/*
 * Swing component that draws a time axis over an OTimeAxisModel, passing scaling, moving,
 * activation and listener calls to the model and repainting afterwards. When the model has no
 * period end, the axis follows the clock: restoreDefaultMode aligns the model with the current
 * time and starts a daemon AutoEclipseTime thread. Every 180000 ms that thread fires a tick on the
 * model, and once enough minutes have passed it shifts the model through followTime. Each start or
 * stop of a background thread first flags, interrupts and joins the previous one.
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
 * componment of time axis of timeflow.
 */
public class OTimeAxis extends OComponent {

    /**
     * Key returned by getUIClassID for looking up the renderer class.
     */
    private static final String uiClassID = "OTimeAxisUI";
    private OTimeAxisModel model;
    private AutoEclipseTime objInnerThread;
    private RefreshCurrentTime objRefreshThread;
    private boolean isStopFlowing;
    private boolean isTimeResetEnabled;

    public OTimeAxis(OTimeAxisModel model)
    {
        init(model);
    }

    private void init(OTimeAxisModel model)
    {
        setLayout(null);
        setModel(model);
        setTimeResetEnabled(true);
        // A model with a fixed period end starts in the stopped mode.
        setStopFlowing(model.getDtTimePeriodEnd() != null);
        // Field initializers run before the constructor body, so changelistener is already built
        // when it is registered here.
        addMouseListener(changelistener);
        addMouseMotionListener(changelistener);
        setMinimumSize(new Dimension(40, 70));
        setOpaque(false);
        setBorder(null);
        setResizable(false);

        // Only an open-ended model follows the current time automatically.
        if (model.getDtTimePeriodEnd() == null)
            restoreDefaultMode();
    }

    /**
     * Returns the L&F object that renders this component
     * @return OTimeAxisUI object
     */
    @Override
	public OTimeAxisUI getUI() {
        return (OTimeAxisUI)ui;
    }

    /**
     * Sets the L&F object that renders this component
     * @param ui the OTimeAxisUI L&F object
     */
    public void setUI(OTimeAxisUI ui) {
        super.setUI(ui);
    }

    /**
     * Returns the UIDefaults key used to
     * look up the name of the OTimeAxisUI
     * class that defines the look and feel
     * for this component.
     */
    @Override
	public String getUIClassID() {
        return uiClassID;
    }

    /**
     * change the tip's background.
     * @return JToolTip
     */
    public JToolTip createToolTip() {
    	return LocalResCache.getInstance().getTip();
    }

    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        // Puts the tooltip 22 pixels below the cursor so it does not sit under the pointer.
        return new Point(mpt.x, mpt.y + 22);
    }

    private class RefreshCurrentTime extends Thread {
        private OTimeAxis axis;

        RefreshCurrentTime(OTimeAxis axis) {
            this.axis = axis;
        }

        @Override
		public void run() {
            // This loop exits only when the thread is interrupted, which stopAutoRefresh and
            // startAutoRefresh do.
            while(true) {
                try {
                    sleep(100);
                }
                catch(InterruptedException ex) {
                    // end the loop when interrupted
                    return;
                }
            }
        }
    }

    /**
     * Background follower that wakes every 3 minutes, fires a tick and moves the model forward
     * once timeFollowDiff minutes have passed since timerTick.
     */
    private class AutoEclipseTime extends Thread {
        private OTimeAxis axis;
        /**
         * Both flags are volatile because the UI thread sets them while run reads them.
         */
        private volatile boolean isTerminal;
        private volatile boolean isStopFollowTime;
        private Date timerTick;
        private int timeFollowDiff;

        AutoEclipseTime(OTimeAxis axis) {
            this.axis = axis;
            isTerminal = false;
            isStopFollowTime = false;
        }

        @Override
		public void run() {
            // The follow interval is read from the model when the thread starts, so the model must
            // already be set.
            resetFollowTimeDiff();
            int count = 0;
            while(!isTerminal) {
                try {
                    // An interrupt lands in the catch below, which swallows it; the loop then ends
                    // only if isTerminal was set first.
                    sleep(180000);
                    // With timeFollowDiff 60, the follow fires at the first 3-minute wake where at
                    // least 60 minutes have passed since the last follow.
                    if (OriDate.dateDiff(timerTick, new Date(), Calendar.MINUTE) >= timeFollowDiff &&
                        !isStopFollowTime) {
                        timerTick = new Date();
                        axis.followTime();
                    }
                    // Fired on every pass, whether or not a follow happened.
                    axis.fireTimeTickChange(180000.);
                }
                catch(Exception ex) {
                    // prevent from stopping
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

        public void resetFollowTimeDiff() {
            // Maps the ruler unit to minutes: HOUR gives 60, MINUTE gives 31 and DATE gives 1440.
            // Any other unit keeps the previous value, which is 0 on first use, so a follow then
            // happens on every wake.
            OTimeAxisModel.RulerMeterDef runit = axis.getModel().calcRulerLabelUnit(1);
            if (runit.increaseUnit == Calendar.HOUR)
                timeFollowDiff = 60;
            else if (runit.increaseUnit == Calendar.MINUTE)
                timeFollowDiff = 31;
            else if (runit.increaseUnit == Calendar.DATE)
                timeFollowDiff = 24*60;
            timerTick = new Date();
        }
    }

    /**
     * set time axis model
     * @param axisModel
     */
    public void setModel(OTimeAxisModel axisModel) {
        model = axisModel;
    }

    public OTimeAxisModel getModel() {
        return model;
    }

    public void scaleTimeViewLevel(Long lTimeLevel) {
        model.scaleTimeViewLevel(lTimeLevel);
        // The follow interval depends on the scale, so it is recomputed only while the axis is
        // open-ended and a follower exists.
        if (model.getDtTimePeriodEnd() == null && objInnerThread != null)
            objInnerThread.resetFollowTimeDiff();
        repaint();
    }

    public void fakeMoveTimeAxis(Double lAxis) {
        model.fakeMoveTimeAxis(lAxis);
        repaint();
    }

    public boolean isStopFlowing() {
        return true;
    }

    public void setStopFlowing(boolean isStopFlowing) {
        this.isStopFlowing = isStopFlowing;
    }

    public boolean isTimeResetEnabled() {
        return isTimeResetEnabled;
    }

    public void setTimeResetEnabled(boolean isTimeResetEnabled) {
        this.isTimeResetEnabled = isTimeResetEnabled;
    }

    /*
      OTimeAxisModel Support
    */
    public synchronized void addChangeListener(ChangeListener l) {
        model.addChangeListener(l);
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        model.removeChangeListener(l);
    }

    public void active() {
        model.avtive();
    }

    public void disActive()
    {
        model.disActive();
    }

    public void fireTimeTickChange(Double time) {
        model.notifyTimeAxis(time);
    }

    private TimeAxisOperateListener changelistener = new TimeAxisOperateListener(this);

    public void restoreDefaultMode() {
        model.followCurTime();
        startAutoFlowing();
        repaint();
    }

    public void startAutoRefresh() {
        // The old refresher is interrupted and joined so that it has ended before a new one is
        // created.
        if (objRefreshThread != null) {
            objRefreshThread.interrupt();
            try{  
                objRefreshThread.join();
                objRefreshThread.stop();
                objRefreshThread = null;
            }
            catch(InterruptedException ex) {
                // ignore ex
            }
        }
        // refresh current time if need
        objRefreshThread = new RefreshCurrentTime(this);
        // Daemon threads do not keep the JVM alive after the UI closes.
        objRefreshThread.setDaemon(true);
        objRefreshThread.start();
    }

    public void startAutoFlowing() {
        if (objInnerThread != null) {
            // setTerminal must come before interrupt; otherwise run would swallow the interrupt
            // and keep looping, and join would wait forever.
            objInnerThread.setTerminal();
            objInnerThread.interrupt();
            try
            {
                objInnerThread.join();
                objInnerThread.stop();
                objInnerThread = null;
            }
            catch (InterruptedException ex)
            {
            }
        }

        objInnerThread = new AutoEclipseTime(this);
        objInnerThread.setName(OTimeAxis.class.toString());
        objInnerThread.setDaemon(true);
        objInnerThread.start();
    }

    public void stopAutoRefresh() {
        if (objRefreshThread != null) {
            objRefreshThread.interrupt();
            try{
                objRefreshThread.join();
                objRefreshThread.stop();
                objRefreshThread = null;
            }
            catch(InterruptedException ex) {
                // ignore ex
            }
        }
    }

    public void stopAutoFlowing() {
        if (objInnerThread != null) {
            objInnerThread.setTerminal();
            objInnerThread.interrupt();
            try
            {
                objInnerThread.join();
                objInnerThread.stop();
                objInnerThread = null;
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    public void followTime() {
        // Requires a running follower thread, because its interval is read here.
        model.followDiffTime(objInnerThread.getFollowTimeDiff());
        repaint();
    }

    public void stopFollowTime() {
        if (objInnerThread != null) {
            // The flag stops further follows, and the interrupt wakes the sleeping thread. Ticks
            // keep firing, and following resumes only after startAutoFlowing creates a new thread.
            objInnerThread.stopFollowTime();
            objInnerThread.interrupt();
        }
    }

}
