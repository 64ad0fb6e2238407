/*
 * Serves time area nodes from a local cache and reloads through a TAINDataLoader when forced or
 * when the request is not strictly inside the cached range. On reload it asks for a window twelve
 * request spans wide, centred on the request. It copies the loader's list into allCache and
 * records that window. Each request then gets clones of the matching cached nodes with fresh
 * renders sized to the screen, so callers never hold the cached nodes themselves.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TimeCard缓存管理器
 *
 */
public class TimeCardCacheManager {

	/**
	 * 当前cache数据对应的时间轴纵轴范围起点
	 */
	private Date start;

	/**
	 * 当前cache数据对应的时间轴纵轴范围终点
	 */
	private Date end;

	/**
	 * 节假日的时间范围
	 */
	private Integer festivalSpan = 43200 /* 30 * 24 * 60 */;

	/**
	 * 时间轴纵轴的单位时间粒度
	 */
	private int timeGranular;

	/**
	 * cache全部数据，包括待办和节假日
	 */
	private List<OTimeAreaINode> allCache = new ArrayList<OTimeAreaINode>();

	/**
	 * 记录当前cache数据对应的时间范围
	 *
	 * @param start
	 * @param end
	 */
	private void setTimeArea(Date start, Date end) {

		this.start = start;
		this.end = end;
	}

	/**
	 * 更新本地数据
	 */
	private void updateTimeCardCache(List<OTimeAreaINode> data, Date realBegin, Date realFinish, boolean force) {
		// Without force nothing changes; the only caller here passes true.
		if (force) {
			allCache.clear();
			if (data != null) {
				// Copied because the loader's own list is cleared by its next loadData, which
				// would otherwise empty the cache.
				allCache.addAll(data);
			}
			setTimeArea(realBegin, realFinish);
		}
	}

	private List<OTimeAreaINode> fetchTimeCardCache(Date cardBegin, Date cardFinish,
			Date festivalsBegin, Date festivalsFinish) {

		// create renders
		int sWidth = UIAdapterUtil.getInstance().screenWidth;
		// Screen height minus the taskbar size is the height given to both renders.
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
				// Cards are kept if they are type 3 with start and end type 2, are anchors, or
				// start or end strictly after cardBegin.
				if ((eNode.getTfisType()  == 3
						&& eNode.getStartType() == 2 && eNode.getEndType() == 2)
						|| eNode.isAnchor() 
						|| eNode.getStartDate().after(cardBegin) 
						|| (eNode.getEndDate() != null && eNode.getEndDate().after(cardBegin))) {
					try {
						// The copy gets the new render in place of the cached one; if cloning
						// fails the error is logged and that node is left out.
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
				// Strict bounds: a festival starting exactly at either end is dropped.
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

	public synchronized List<OTimeAreaINode> getTimeCardCache(Date begin, Date finish,
			int timeGranular, TAINDataLoader tdLoader, boolean force) {
		Date festvalsBegin = begin;
		Date festvalsFinish = finish;
		this.timeGranular = timeGranular;

		// 粒度小于525600时，延长节假日的结束时间
		if (timeGranular < 525600) {
			// Example in unit 12: a request spanning 100 with granularity below 525600 gets a
			// festival finish of begin plus 43200 plus 25.
			long lDateDiff = OriDate.dateDiff(begin, finish, 12);
			lDateDiff /= 4;
			festvalsFinish = OriDate.dateAdd(begin, 12, (int)(festivalSpan + lDateDiff));
		}
		// cache只重新加载一次，只要加载过一次的数据，就返回相应的数据
		if (!force && start != null && end != null
				&& begin.after(start) && finish.before(end)) {
			// Strict comparisons, so a request starting exactly at the cached start triggers a
			// reload.
			return fetchTimeCardCache(begin, finish, festvalsBegin, festvalsFinish);
		} else {
			// 加载数据
			Long lDateDiff = OriDate.dateDiff(begin, finish,
					12);
			// The half-width is six request spans. For begin 0 and finish 100 the middle is 50,
			// and cards load from -550 to 650.
			Double lDateGap = lDateDiff * 12.0 / 2.0;
			Date dtCurMiddle = OriDate.dateAdd(begin,
					12, lDateDiff.intValue() / 2);

			Date loadCardStart = OriDate.dateAdd(dtCurMiddle,
					12, -lDateGap.intValue());
			Date loadCardEnd = OriDate.dateAdd(dtCurMiddle,
					12, lDateGap.intValue());
			
			Date loadFestivalsStart = loadCardStart;
			// Festivals load past the card window by festivalSpan, the same amount used for the
			// festival filter above.
			Date loadFestivalsEnd = OriDate.dateAdd(loadCardEnd,
					12, festivalSpan);
			
			tdLoader.loadData(loadCardStart, loadCardEnd, loadFestivalsStart, loadFestivalsEnd);
			List<OTimeAreaINode> data = tdLoader.getData();
			
			// update cache
			updateTimeCardCache(data, loadCardStart, loadCardEnd, true);
			
			// return data
			return fetchTimeCardCache(begin, finish, festvalsBegin, festvalsFinish);
		}
	}
	}
