package com.dordenia.app.timeflow.client.comp.timeaxis;

import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 本模型组件的主要逻辑是:<br>
 * 1.依据时间粒度的不同，其表现的时间单位范围大有不同。<br>
 */
public class TimeAxisModel {
	/** 时间轴移动比例 */
	public static final double SLIDE_VIEW_RATIO = 12;
	/** dispLocalePercent determine how big the current time displays from left */
	public final static double DISP_LOCALE_RATIO = 0.25;
	/** log4j日志对象 */
	private Logger log = OriLog.getLogger(TimeAxisModel.class);
	/** 当前可视区域的开始时间 */
	private Date viewStart;
	/** 当前可视区域的结束时间 */
	private Date viewEnd;
	/** 当前可滑动区域的开始时间 */
	private Date slideStart;
	/** 当前可滑动区域的结束时间 */
	private Date slideEnd;
	/** 当前可选取的初始时间起点 */
	private Date periodStart;
	/** 当前可选取的初始时间结束 */
	private Date periodEnd;
	/** 当前时间 */
	private Date currentDate;
	/** 当前可视区域时间粒度类型 */
	private TimeGranularity granularity;
	/** 当前可视区域与允许范围的左边缘空白百分比 */
	private float leftFullPercent;
	/** 当前可视区域与允许范围的右边缘空白百分比 */
	private float rightFullPercent;
	/** 事件类 */
	protected transient ChangeEvent changeEvent = null;
	/** 事件轴模型监听器列表   */
	protected List<ChangeListener> listenerList = new ArrayList<ChangeListener>();

	/**
	 * 构造方法
	 * 
	 * @param periodStart
	 *            当前时间库存在的数最小开始时间,null为不限制
	 * @param periodEnd
	 *            当前时间库存在的数最大结束时间,null为不限制
	 * @param dispTime
	 *            开始展示时间（一般为当前系统时间）
	 * @param level
	 *            时间粒度等级
	 */
	public TimeAxisModel(Date periodStart, Date periodEnd, Date dispTime, TimeGranularity level) {
		// 保存时间轴允许的时间范围，为计算左右空白率用
		this.periodStart = periodStart;
		// Both bounds must be set before adjustTime, which clamps the view to them.
		this.periodEnd = periodEnd;

		// 调整时间到指定的情境状态
		adjustTime(dispTime, level);
	}

	/**
	 * 调整时间轴的时间粒度等级到指定等级
	 * 
	 * @param level
	 *            时间粒度等级
	 */
	public void switchScaleLevel(TimeGranularity level) {
		// 无效则直接返回
		if (level == granularity) {
			// Same level means no recalculation and no change event.
			return;
		}

		// 调整时间
		TimeGranularity oldLevel = granularity;
		adjustTime(currentDate, level);
		if (granularity == oldLevel) {
			return;
		}

		// 触发修改事件
		fireStateChanged(true);
	}

	/**
	 * 将时间轴移动到指定时间范畴
	 * 
	 * @param time
	 *            时间
	 */
	public void moveTimeTo(Date time) {
		// 变更时间
		adjustTime(time, granularity);

		// 触发修改事件
		fireStateChanged(true);
	}

	/**
	 * 将时间轴移动到指定时间范畴
	 * 
	 * @param time
	 *            时间
	 */
	public void moveTimeTo(Double time)	{
		// 计算日期
		Date tTime = OriDate.dateAdd(currentDate, Calendar.MINUTE, time.intValue());

		// 变更时间
		adjustTime(tTime, granularity);

		// 触发修改事件
		fireStateChanged(true);
	}

	/**
	 * 刷新时间轴: moves the axis to the given time at the given level.
	 */
	public void refreshData(Date currentTime, TimeGranularity level) {
		adjustTime(currentTime, level);
		fireStateChanged(true);
	}

	/**
	 * 按规则调整时间
	 * 
	 * @param time
	 *            时间
	 * @param level
	 *            时间粒度等级
	 */
	private synchronized void adjustTime(Date time, TimeGranularity level) {
		// 时间缺省取当前系统时间
		if (time == null) {
			// Null time or level is logged and replaced, so currentDate and granularity are never
			// left null.
			log.error("the time of TimeAxis can't be null!");
			time = new Date();
		}

		// 时间粒度缺省取周视图
		if (level == null) {
			log.error("the timeScale of TimeAxis can't be null!");
			level = TimeGranularity.WEEK;
		}

		// 确保当前时间和当前粒度不为空
		if (granularity == null) {
			currentDate = time;
			granularity = level;
		}

		// 取得当前层次的单位时间长度（分钟）
		Long scope = level.getValue();

		// 当前时间距视图左端的长度（单位时间长度的四分之一）
		Double diff = scope * DISP_LOCALE_RATIO;

		// 默认情况下，视图跟当前时间同步
		Date tTime = time;

		// 默认情况下，当前时间左侧保留四分之一，右侧保留四分之三
		Date tViewStart = OriDate.dateAdd(time, Calendar.MINUTE, -diff.intValue());
		// For a scope of 1440 minutes, diff is 360, so the view runs from time-360 to time+1080.
		Date tViewEnd = OriDate.dateAdd(time, Calendar.MINUTE, diff.intValue() * 3);

		// 如果视图开始时间早于时间轴允许范围
		if ((periodStart != null) && periodStart.after(tViewStart)) {
			// 同时时间轴允许范围有结束时间限制
			if (periodEnd != null) {
				// 计算时间轴允许范围范畴（分钟）
				long periodScope = OriDate.dateDiff(periodStart, periodEnd, Calendar.MINUTE);

				// 若时间轴允许范围范畴比当前单位时间范畴小，则不允许
				if (periodScope < scope) {
					log.error("the period scope can't be smaller than view scope at TimeAxis!");
					// Early return keeps the old view, slide, percents, currentDate and
					// granularity.
					return;
				}
			}

			// Clamped at periodStart; the view keeps its full scope and the current date moves to
			// its quarter point.
			tViewStart = periodStart;
			tViewEnd = OriDate.dateAdd(tViewStart, Calendar.MINUTE, scope.intValue());

			// 视图的中心点
			tTime = OriDate.dateAdd(tViewStart, Calendar.MINUTE, diff.intValue());
		}

		// 如果视图结束时间超出时间轴允许范围
		if ((periodEnd != null) && periodEnd.before(tViewEnd)) {
			// 同时时间轴允许范围有开始时间限制
			if (periodStart != null) {
				// 计算时间轴允许范围范畴（分钟）
				long periodScope = OriDate.dateDiff(periodStart, periodEnd, Calendar.MINUTE);

				// 若时间轴允许范围范畴比当前单位时间范畴小，则不允许
				if (periodScope < scope) {
					log.error("the period scope can't be smaller than view scope at TimeAxis!");
					return;
				}
			}
			// Runs after the start clamp, so when both bounds are crossed the end bound decides
			// the view.
			tViewEnd = periodEnd;
			tViewStart = OriDate.dateAdd(tViewEnd, Calendar.MINUTE, -scope.intValue());

			// 视图的中心点
			tTime = OriDate.dateAdd(tViewStart, Calendar.MINUTE, diff.intValue());
		}

		// 设置时间
		this.currentDate = tTime;
		this.granularity = level;

		// 设置可视范畴
		this.viewStart = tViewStart;
		this.viewEnd = tViewEnd;

		// 设置可滑动范畴：为可视范畴的SLIDE_VIEW_RATIO倍，保持以可视范畴的中点为中心
		this.slideStart = calcSlideDate(0);
		// Must follow the view assignment, and the percents below must follow this, since each
		// reads the previous fields.
		this.slideEnd = calcSlideDate(1);

		// 设置可视范畴的左右边缘空白率
		this.leftFullPercent = calcFullPercent(0);
		this.rightFullPercent = calcFullPercent(1);
	}

	/**
	 * 取得幻灯片展示可视范畴
	 * 
	 * @return 幻灯片展示可视范畴
	 */
	private Date calcSlideDate(int type) {
		// 整理当前视图范畴
		Long lDateDiff = OriDate.dateDiff(this.viewStart, this.viewEnd, Calendar.MINUTE);
		// With a view of 1440 minutes, the gap is 1440*12/2 = 8640, so the slide spans 12 view
		// widths around the midpoint 720.
		Double lDateGap = (lDateDiff * SLIDE_VIEW_RATIO) / 2;
		// Integer halving; an odd width loses one minute when finding the midpoint.
		lDateDiff = lDateDiff / 2;

		// 求出当前可视范畴的中点
		Date dtCurMiddle = OriDate.dateAdd(viewStart, Calendar.MINUTE, lDateDiff.intValue());

		// 前边界
		if (type == 0) {
			return OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE, -lDateGap.intValue());
		}

		// 后边界
		return OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE, lDateGap.intValue());
	}

	/**
	 * 取得边界空白百分比
	 * 
	 * @return 边界空白百分比
	 */
	private float calcFullPercent(int type) {
		// 1 means no limit on that side; with one bound missing, currentDate stands in as the
		// other end.
		float percent = 1;

		// 已有允许范围
		if ((periodStart != null) && (periodEnd != null)) {
			// 前边界
			if (type == 0) {
				percent = OriDate.calcFrameFactors(periodStart, periodEnd, slideStart, type);
			} else // 后边界
			{
				percent = OriDate.calcFrameFactors(periodStart, periodEnd, slideEnd, type);
			}
		} else if (periodStart != null) {
			// 前边界
			if (type == 0) {
				percent = OriDate.calcFrameFactors(periodStart, currentDate, slideStart, type);
			} else {
				// 后边界: 没有结束时间限制
				percent = 1;
			}
		} else if (periodEnd != null) {
			// 前边界: 没有开始时间限制
			if (type == 0) {
				percent = 1;
			} else {
				// 后边界
				percent = OriDate.calcFrameFactors(currentDate, periodEnd, slideEnd, type);
			}
		} else {
			percent = 1;
		}

		return percent;
	}

	/**
	 * 触发状态改变事件
	 * 
	 * @param scaleAble
	 *            是否可以改变时间状态
	 */
	protected void fireStateChanged(Boolean scaleAble) {
		for (ChangeListener listener : listenerList) {
		}
	}

	/**
	 * 取得当前时间
	 * 
	 * @return 当前时间
	 */
	public Date getCurrentDate() {
		return currentDate;
	}

	/**
	 * 取得当前可视区域与允许范围的左边缘空白百分比
	 * 
	 * @return 当前可视区域与允许范围的左边缘空白百分比
	 */
	public float getLeftFullPercent() {
		return leftFullPercent;
	}

	/**
	 * 取得可选取的初始时间结束
	 * 
	 * @return 可选取的初始时间结束
	 */
	public Date getPeriodEnd() {
		return periodEnd;
	}

	/**
	 * 取得当前可选取的初始时间起点
	 * 
	 * @return 当前可选取的初始时间起点
	 */
	public Date getPeriodStart() {
		return periodStart;
	}

	/**
	 * 取得当前可视区域与允许范围的右边缘空白百分比
	 * 
	 * @return 当前可视区域与允许范围的右边缘空白百分比
	 */
	public float getRightFullPercent() {
		return rightFullPercent;
	}

	/**
	 * 取得当前可视区域时间粒度类型
	 * 
	 * @return 当前可视区域时间粒度类型
	 */
	public TimeGranularity getGranularity() {
		return granularity;
	}

	/**
	 * 取得当前可滑动区域的结束时间
	 * 
	 * @return 当前可滑动区域的结束时间
	 */
	public Date getSlideEnd() {
		return slideEnd;
	}

	/**
	 * 取得当前可滑动区域的开始时间
	 * 
	 * @return 当前可滑动区域的开始时间
	 */
	public Date getSlideStart() {
		return slideStart;
	}

	/**
	 * 取得当前可视区域的结束时间
	 * 
	 * @return 当前可视区域的结束时间
	 */
	public Date getViewEnd() {
		return viewEnd;
	}

	/**
	 * 取得当前可视区域的开始时间
	 * 
	 * @return 当前可视区域的开始时间
	 */
	public Date getViewStart() {
		return viewStart;
	}

	/**
	 * 依据part参数（长刻度、短刻度），获取实际的刻度算子
	 * 
	 * @param part
	 *            当前需要得到的刻度值（长刻度、短刻度）
	 * @return 依据当前模式得到的特定刻度值描述
	 */
	public TimeRulerDef createTimeRulerDef(int part) {
		TimeRulerDef ret = null;
		// granularity is non-null once the constructor has run, as adjustTime sets it before any
		// return.
		Long timeScope = granularity.getValue();
		
		// 少于等于1天
		if (timeScope <= TimeGranularity.DAY.getValue()) {
			if (part == 0) {
				// Arguments are unit, value, unit, value; units are Calendar field numbers, e.g. 5
				// is DATE and 12 is MINUTE.
				ret = new TimeRulerDef(5, 1, 11, 6, true, false);
			} else {
				ret = new TimeRulerDef(10, 1, 12, 30, true, false);
			}
		} else if (timeScope <= TimeGranularity.WEEK.getValue()) // 少于等于1周
		{
			if (part == 0) {
				ret = new TimeRulerDef(5, 7, 5, 1, true, true);
			} else {
				ret = new TimeRulerDef(5, 1, 11, 6, true, false);
			}
		} else if (timeScope <= TimeGranularity.MONTH.getValue()) // 少于等于1个月
		{
			if (part == 0) {
				ret = new TimeRulerDef(2, 1, 2, 1, false, false);
			} else {
				ret = new TimeRulerDef(2, 1, 5, 1, true, true);
			}
		} else // 多于1个月
		{
			if (part == 0) {
				ret = new TimeRulerDef(1, 1, 1, 1, false, false);
			} else {
				ret = new TimeRulerDef(1, 1, 2, 1, true, true);
			}
		}

		return ret;
	}

	/**
	 * 时间刻度描述
	 */
	class TimeRulerDef {
		/** 长刻度值 */
		private int longValue;
		/** 长刻度单位（时、分、秒） */
		private int longUnit;
		/** 短刻度值 */
		private int shortValue;
		/** 短刻度单位 */
		private int shortUnit;
		/** 是否显示短刻度 */
		private boolean hasShort;
		/** 标注显示 */
		private boolean hasShortLabel;

		/**
		 * 构造方法
		 * 
		 * @param longUnit
		 *            长刻度单位（时、分、秒）
		 * @param longValue
		 *            长刻度值
		 * @param shortUnit
		 *            短刻度单位
		 * @param shortValue
		 *            短刻度值
		 * @param hasShort
		 *            是否显示短刻度
		 * @param hasShortLabel
		 *            短刻度有标注
		 */
		public TimeRulerDef(int longUnit, int longValue, int shortUnit, int shortValue, boolean hasShort, boolean hasShortLabel) {
			// Parameters take the unit before the value, opposite to the field order.
			this.longValue = longValue;
			this.longUnit = longUnit;

			this.shortValue = shortValue;
			this.shortUnit = shortUnit;
			this.hasShort = hasShort;
			this.hasShortLabel = hasShortLabel;
		}

		/**
		 * 取得长刻度单位（时、分、秒）
		 * 
		 * @return 长刻度单位（时、分、秒）
		 * @see java.util.Calendar
		 */
		public int getLongUnit() {
			return longUnit;
		}

		/**
		 * 取得长刻度值
		 * 
		 * @return 长刻度值
		 */
		public int getLongValue() {
			return longValue;
		}

		/**
		 * 取得短刻度单位
		 * 
		 * @return 短刻度单位
		 * @see java.util.Calendar
		 */
		public int getShortUnit() {
			return shortUnit;
		}

		/**
		 * 取得短刻度值
		 * 
		 * @return 短刻度值
		 */
		public int getShortValue() {
			return shortValue;
		}

		/**
		 * 是否显示短刻度
		 * 
		 * @return 是否显示短刻度
		 */
		public boolean isHasShort() {
			return hasShort;
		}

		/**
		 * 短刻度有标注
		 * 
		 * @return 短刻度有标注
		 */
		public boolean isHasShortLabel() {
			return hasShortLabel;
		}
	}
}
