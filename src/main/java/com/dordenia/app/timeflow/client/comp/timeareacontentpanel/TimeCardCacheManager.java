/*
 * Caches timeline nodes over a window much wider than the visible range and serves the visible
 * part from it. getTimeCardCache reloads through the given loader when forced or when the view is
 * not strictly inside the last cached card range. A reload copies the loaded nodes into allCache
 * and records that range in start and end. In every case it then filters the cache for the view
 * and returns clones carrying renders sized to the screen.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * TimeCardCache管理器
 * 
 */
public class TimeCardCacheManager {

	private Date start;
	private Date end;
	/**
	 * 43200 minutes, added past the card load window when loading festivals.
	 */
	private Integer festivalSpan = 43200; // 节日额外加载跨度（分钟）
	private int timeGranular;
	private List<OTimeAreaINode> allCache = new ArrayList<OTimeAreaINode>();

	private void setTimeArea(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	private void updateTimeCardCache(List<OTimeAreaINode> data, Date realBegin,
			Date realFinish, boolean force) {
		if (force) {
			allCache.clear();
			if (data != null) {
				// Copying the elements keeps the cache intact when the loader later clears its own
				// list.
				allCache.addAll(data);
			}

			setTimeArea(realBegin, realFinish);
		}

	}

	private List<OTimeAreaINode> fetchTimeCardCache(Date cardBegin,
			Date cardFinish, Date festivalsBegin, Date festivalsFinish) {
		// Renders are sized to the full screen width and the screen height less the taskbar, not
		// to a loader's view size.
		int sWidth = UIAdapterUtil.getInstance().screenWidth;
		int sHeight = UIAdapterUtil.getInstance().screenHeight
				- UIAdapterUtil.getInstance().getGlobalBaseSize(
						"TASKBAR_HEIGHT");
		AbstractTAINodeRender renderex4is = new TimeFlowISRenderEx(sWidth,
				sHeight, timeGranular);
		AbstractTAINodeRender render4fs = new TFFestivalRender(sHeight,
				timeGranular);

		List<OTimeAreaINode> retVal = new ArrayList<OTimeAreaINode>();
		for (OTimeAreaINode element : allCache) {
			if (element instanceof TimeFlowISNode) {
				TimeFlowISNode eNode = (TimeFlowISNode) element;
				// A card is kept if it is an anchor, starts after cardBegin, or ends after it, so
				// cards that finished before the view begins are dropped.
				if (eNode.isAnchor()
						|| eNode.getStartDate().after(cardBegin)
						|| (eNode.getEndDate() != null && eNode.getEndDate()
								.after(cardBegin))) {
					try {
						// A clone is returned so setting the new render does not change the cached
						// node.
						TimeFlowISNode node = (TimeFlowISNode) eNode.clone();
						node.setRender(renderex4is);
						retVal.add(node);
					} catch (CloneNotSupportedException ex) {
						OriLog.getLogger(TimeCardCacheManager.class).error(
								OriLog.logStack(ex));
					}
				}
			} else if (element instanceof TFFestivalNode) {
				TFFestivalNode fNode = (TFFestivalNode) element;
				// Festivals must start strictly inside the window, so one starting exactly at its
				// begin or finish is left out.
				if (fNode.getStartDate().after(festivalsBegin)
						&& fNode.getStartDate().before(festivalsFinish)) {
					try {
						TFFestivalNode node = (TFFestivalNode) fNode.clone();
						node.setRender(render4fs);
						retVal.add(node);
					} catch (CloneNotSupportedException ex) {
						OriLog.getLogger(TimeCardCacheManager.class).error(
								OriLog.logStack(ex));
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * 判断Begin-Finish区间的视图,需要在tdLoader中加载的时间卡片和节日数据
	 */
	public synchronized List<OTimeAreaINode> getTimeCardCache(Date begin,
			Date finish, int timeGranular, TAINDataLoader tdLoader,
			boolean force) {
		Date festvalsBegin = begin;
		Date festvalsFinish = finish;
		this.timeGranular = timeGranular;
		// Below this granularity the festival window is widened; for a 60-minute view, finish
		// becomes begin plus 43200 + 60/4 = 43215 minutes.
		if (timeGranular < 525600) {
			long lDateDiff = OriDate.dateDiff(begin, finish, Calendar.MINUTE) / 4;
			festvalsFinish = OriDate.dateAdd(begin, Calendar.MINUTE,
					(int) (festivalSpan + lDateDiff));
		}
		// No reload happens only when begin is strictly after start and finish is strictly before
		// end of the last cached range.
		if (force || start == null || end == null || !begin.after(start)
				|| !finish.before(end)) {
			Long lDateDiff = OriDate.dateDiff(begin, finish, Calendar.MINUTE);
			// The load window is twelve view widths centred on the view; for 60 minutes the gap is
			// 60*12/2 = 360, the middle is begin+30, and cards load from middle-360 to middle+360
			// minutes.
			Double lDateGap = (lDateDiff * 12.0) / 2.0;

			Date dtCurMiddle = OriDate.dateAdd(begin, Calendar.MINUTE,
					(lDateDiff.intValue() / 2));
			Date loadCardStart = OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE,
					-lDateGap.intValue());
			Date loadCardEnd = OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE,
					lDateGap.intValue());
			Date loadFestivalsStart = loadCardStart;
			// Festivals load from the card start to 43200 minutes past the card end.
			Date loadFestivalsEnd = OriDate.dateAdd(loadCardEnd,
					Calendar.MINUTE, festivalSpan);
			tdLoader.loadData(loadCardStart, loadCardEnd,
					loadFestivalsStart, loadFestivalsEnd);

			List<OTimeAreaINode> data = tdLoader.getData();
			updateTimeCardCache(data, loadCardStart, loadCardEnd, true);
		}

		return fetchTimeCardCache(begin, finish, festvalsBegin, festvalsFinish);
	}
}
