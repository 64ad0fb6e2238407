package com.dordenia.app.timeflow.client.comp.timeaxis;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.dordenia.sysplat.common.tool.date.OriDate;

/**
 * <p>
 * Description: [时间轴模型: the period the axis covers (an open end follows the current time), the
 * window the time area shows (its length is the scale's span in minutes) and the slide area drawn on
 * the axis, twelve windows wide around the window. Moving the window fires a TimeAxisChangeEvent; the
 * clock's tick a TimeAxisLightChangeEvent.]
 * </p>
 */
public class OTimeAxisModel {

    /** Height of the axis's upper band; the ruler and the slide tube are laid out in its units. */
    public static final int UPLEFT_HEIGHT = 10;

    /** The veil over an inactive axis. */
    public static final Color DISABLE_BACKGROUND_COLOR = new Color(255, 255, 255, 120);

    /** How many windows the slide area spans. */
    public static final double SLIDE_VIEW_RATIO = 12;

    /** Where the current time sits in a window that follows it (a quarter from its left). */
    public static final double DISP_LOCALE_RATIO = 0.25;

    /** The latest date a window may reach (the date picker's end, 2049-01-01). */
    private static final Date LAST_DATE = OriDate.getDate("2049-01-01 23:59:00", "yyyy-MM-dd HH:mm:ss");

    public enum CursorLocation {
        TIMESELECTORAREA, TIMERESETAREA, SLIDEAREA, OTHERAREA
    }

    /** The ticks of a ruler: a block of increaseNumber units of the Calendar field increaseUnit. */
    public static class RulerMeterDef {
        public int increaseUnit;
        public int increaseNumber = 1;
        public int seperatorNumber = 1;
        public String formatPattern;
        public boolean drawZeroHour;
        private Date beginDate;
        private double sblocknum;
        private double sblockdiff;

        /** The first block's start, at or before the ruler's start. */
        public Date getBeginDate() {
            return beginDate;
        }

        /** How many blocks the ruler's range spans. */
        public double getSblocknum() {
            return sblocknum;
        }

        /** The part of the first block that lies before the ruler's start. */
        public double getSblockdiff() {
            return sblockdiff;
        }
    }

    /** Whether the axis draws its image skin instead of the painted one. */
    public boolean imageMode;

    private Date dtTimePeriodStart;
    private Date dtTimePeriodEnd;
    private Date dtTimeViewStart;
    private Date dtTimeViewEnd;
    private long timeLevel;
    private Date slideAreaStart;
    private Date slideAreaEnd;
    private float fSlideAreaWidth = 0.75f;
    private boolean active = true;
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public OTimeAxisModel(Date periodStart, Date periodEnd, Date viewStart, Date viewEnd) {
        dtTimePeriodStart = periodStart;
        dtTimePeriodEnd = periodEnd;
        timeLevel = Math.max(1440L, OriDate.dateDiff(viewStart, viewEnd, Calendar.MINUTE));
        setView(viewStart);
    }

    private void setView(Date start) {
        if (dtTimePeriodStart != null && start.before(dtTimePeriodStart)) {
            start = dtTimePeriodStart;
        }
        Date last = dtTimePeriodEnd != null ? dtTimePeriodEnd : LAST_DATE;
        if (OriDate.dateAdd(start, Calendar.MINUTE, (int) timeLevel).after(last)) {
            start = OriDate.dateAdd(last, Calendar.MINUTE, (int) -timeLevel);
        }
        dtTimeViewStart = start;
        dtTimeViewEnd = OriDate.dateAdd(start, Calendar.MINUTE, (int) timeLevel);
        calcSlideAreaStartEnd();
    }

    /** Moves the window by the minutes given and tells the listeners. */
    public void moveTimeAxis(Double minutes) {
        fakeMoveTimeAxis(minutes);
        fireStateChanged(true);
    }

    /** Moves the window by the minutes given without telling anyone (the time area was dragged). */
    public void fakeMoveTimeAxis(Double minutes) {
        if (minutes != null) {
            setView(new Date(dtTimeViewStart.getTime() + Math.round(minutes * 60000d)));
        }
    }

    /** Centres the window on the date and tells the listeners. */
    public void jump2Date(Date date) {
        setView(new Date(date.getTime() - timeLevel * 30000L));
        fireStateChanged(true);
    }

    /** Puts the current time a quarter into the window. */
    public void followCurTime() {
        setView(new Date(System.currentTimeMillis() - Math.round(timeLevel * DISP_LOCALE_RATIO) * 60000L));
        fireStateChanged(true);
    }

    /** The clock moved on by the minutes given: the window follows it. */
    public void followDiffTime(int minutes) {
        moveTimeAxis((double) minutes);
    }

    /** A clock tick: the listeners repaint what depends on the current time. */
    public void notifyTimeAxis(Double time) {
        ChangeEvent e = new TimeAxisLightChangeEvent(this, dtTimePeriodStart, dtTimePeriodEnd, dtTimeViewStart,
                dtTimeViewEnd, timeLevel, false);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
            l.stateChanged(e);
        }
    }

    /** A new scale: the window keeps its middle and takes the new length (minutes). */
    public void scaleTimeViewLevel(Long level) {
        if (level == null || level <= 0) {
            return;
        }
        Date middle = getMiddleDate();
        timeLevel = level;
        setView(new Date(middle.getTime() - timeLevel * 30000L));
        fireStateChanged(true);
    }

    /** Puts the window around the date at the scale given, without telling the listeners. */
    public void refreshData(Date currentTime, Long level) {
        if (level != null && level > 0) {
            timeLevel = level;
        }
        setView(new Date(currentTime.getTime() - Math.round(timeLevel * DISP_LOCALE_RATIO) * 60000L));
    }

    /** The slide area: SLIDE_VIEW_RATIO windows with the window in its middle. */
    public void calcSlideAreaStartEnd() {
        long half = Math.round(timeLevel * SLIDE_VIEW_RATIO / 2);
        Date middle = getMiddleDate();
        slideAreaStart = OriDate.dateAdd(middle, Calendar.MINUTE, (int) -half);
        slideAreaEnd = OriDate.dateAdd(middle, Calendar.MINUTE, (int) half);
    }

    /** type 0 the slide area's start, otherwise its end. */
    public Date calSlideDate(int type) {
        calcSlideAreaStartEnd();
        return type == 0 ? slideAreaStart : slideAreaEnd;
    }

    /** 0 a day, 1 a week, 2 a month, 3 a year in the window. */
    public int getStatus() {
        if (timeLevel <= 1440L) {
            return 0;
        } else if (timeLevel <= 7 * 1440L) {
            return 1;
        } else if (timeLevel <= 31 * 1440L) {
            return 2;
        }
        return 3;
    }

    /** The ticks of the window's ruler (type 1) or of the slide area's (type 0). */
    public RulerMeterDef calcRulerLabelUnit(int type) {
        RulerMeterDef def = new RulerMeterDef();
        int status = getStatus();
        Date start;
        Date end;
        if (type == 0) {
            calcSlideAreaStartEnd();
            start = slideAreaStart;
            end = slideAreaEnd;
            switch (status) {
            case 0:
                def.increaseUnit = Calendar.DAY_OF_MONTH;
                def.formatPattern = "MM-dd";
                break;
            case 1:
                def.increaseUnit = Calendar.DAY_OF_MONTH;
                def.increaseNumber = 7;
                def.seperatorNumber = 7;
                def.formatPattern = "MM-dd";
                break;
            case 2:
                def.increaseUnit = Calendar.MONTH;
                def.formatPattern = "yyyy-MM";
                break;
            default:
                def.increaseUnit = Calendar.YEAR;
                def.formatPattern = "yyyy";
            }
        } else {
            start = dtTimeViewStart;
            end = dtTimeViewEnd;
            switch (status) {
            case 0:
                def.increaseUnit = Calendar.HOUR;
                def.seperatorNumber = 2;
                def.formatPattern = "HH:mm";
                def.drawZeroHour = true;
                break;
            case 1:
                def.increaseUnit = Calendar.DAY_OF_MONTH;
                def.formatPattern = "MM-dd";
                break;
            case 2:
                def.increaseUnit = Calendar.DAY_OF_MONTH;
                def.seperatorNumber = 7;
                def.formatPattern = "MM-dd";
                break;
            default:
                def.increaseUnit = Calendar.MONTH;
                def.formatPattern = "yyyy-MM";
            }
        }
        def.beginDate = alignDate(start, def.increaseUnit);
        def.sblockdiff = OriDate.calcBlockNumber(def.beginDate, start, def.increaseUnit, def.increaseNumber);
        def.sblocknum = OriDate.calcBlockNumber(start, end, def.increaseUnit, def.increaseNumber);
        return def;
    }

    /** The date cut down to the start of its unit (hour, day, month or year). */
    public Date alignDate(Date date, int unit) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        if (unit == Calendar.HOUR || unit == Calendar.HOUR_OF_DAY) {
            return c.getTime();
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        if (unit == Calendar.MONTH) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (unit == Calendar.YEAR) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTime();
    }

    /** A date the axis no longer reaches (before the period's start or after its end). */
    public boolean isExpriedDate(Date date) {
        Date last = dtTimePeriodEnd != null ? dtTimePeriodEnd : LAST_DATE;
        return (dtTimePeriodStart != null && date.before(alignDate(dtTimePeriodStart, Calendar.DAY_OF_MONTH)))
                || date.after(last);
    }

    /** The current time. */
    public Date getCurrentDate() {
        return new Date();
    }

    /** Whether the current time lies in the window. */
    public boolean currentDateInPoint() {
        Date now = new Date();
        return !now.before(dtTimeViewStart) && !now.after(dtTimeViewEnd);
    }

    /** The date the time area is at: the window's middle. */
    public Date calcCurrentDateInPoint() {
        return getMiddleDate();
    }

    public Date getMiddleDate() {
        return new Date(dtTimeViewStart.getTime() + timeLevel * 30000L);
    }

    /** How full the left sandglass is: the share of the past (period start to now) left of the slide area. */
    public float getfLeftFullPercent() {
        calcSlideAreaStartEnd();
        if (dtTimePeriodStart == null) {
            return 0f;
        }
        return share(slideAreaStart.getTime() - dtTimePeriodStart.getTime(),
                System.currentTimeMillis() - dtTimePeriodStart.getTime());
    }

    /** How full the right sandglass is: the share of the future (now to the period's end) right of the slide area. */
    public float getfRightFullPercent() {
        calcSlideAreaStartEnd();
        Date end = dtTimePeriodEnd != null ? dtTimePeriodEnd : LAST_DATE;
        return share(end.getTime() - slideAreaEnd.getTime(), end.getTime() - System.currentTimeMillis());
    }

    private static float share(double part, double all) {
        if (part <= 0 || all <= 0) {
            return 0f;
        }
        return (float) Math.min(1d, part / all);
    }

    public void addChangeListener(ChangeListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    protected void fireStateChanged(boolean newTimeArea) {
        ChangeEvent e = new TimeAxisChangeEvent(this, dtTimePeriodStart, dtTimePeriodEnd, dtTimeViewStart,
                dtTimeViewEnd, timeLevel, newTimeArea);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
            l.stateChanged(e);
        }
    }

    public void avtive() {
        active = true;
    }

    public void disActive() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public Date getDtTimePeriodStart() {
        return dtTimePeriodStart;
    }

    public Date getDtTimePeriodEnd() {
        return dtTimePeriodEnd;
    }

    public Date getDtTimeViewStart() {
        return dtTimeViewStart;
    }

    public Date getDtTimeViewEnd() {
        return dtTimeViewEnd;
    }

    public Date getTimeViewStart() {
        return dtTimeViewStart;
    }

    public Date getTimeViewEnd() {
        return dtTimeViewEnd;
    }

    public Date getSlideAreaStart() {
        return slideAreaStart;
    }

    public Date getSlideAreaEnd() {
        return slideAreaEnd;
    }

    public float getfSlideAreaWidth() {
        return fSlideAreaWidth;
    }

    public void setfSlideAreaWidth(float width) {
        fSlideAreaWidth = width;
    }
}
