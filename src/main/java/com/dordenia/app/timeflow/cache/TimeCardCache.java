/*
 * Keeps one shared in-memory copy of time cards, loaded in start-time order from a single service
 * query, along with derived lists of untreated, anchored and future cards and a lazily loaded
 * window of festivals. Callers reach the single instance through getInstance. Its synchronized
 * query methods either slice the card list by a time range or page through it by count in either
 * direction, then add festivals to the result. refreshCache reloads every card list, and
 * clearCache empties them and drops the instance so the next getInstance builds a new one. Every
 * range and paging lookup assumes cardCache stays sorted by start time.
 */
package com.dordenia.app.timeflow.cache;

import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.util.TimeFlowUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

public class TimeCardCache {

	/**
	 * Map keys used by getInfoCacheByTime and getInfoCacheByCount for the card list and the
	 * festival list.
	 */
	public static final String KEY_CARD = "key_card";
	public static final String KEY_FESTIVAL = "key_festival";
	/** 包括开始时间在当前时间之前且还没结束的TimeCard */
	public static final String KEY_ACROSS = "key_across";
	/** key=锚定待办、计划、签到事项 */
	public static final String KEY_ANCHOR = "key_anchor";
	public static final String KEY_UNTREATED = "key_untreated";
	public static final String KEY_FUTURE = "key_future";

	public static final int DEFAULT_LOAD_COUNT = 20;
	/** 缓存中时光呗的起始时间 */
	private Date cardCacheStart;
	/** 缓存中时光呗的结束时间 */
	private Date cardCacheEnd;
	/**
	 * Every card loaded by init, in ascending start order; beforeCardIndex, fetchAcrossTimeCache
	 * and the future scans all depend on this order.
	 */
	private List<TimeCard> cardCache;
	/** 缓存中节日数据的起始时间 */
	private Date festivalCacheStart;
	/** 缓存中节日数据的结束时间 */
	private Date festivalCacheEnd;
	/**
	 * Null until the first festival lookup; reloadFestivalCache replaces it wholesale with a
	 * window reaching two years past each requested date.
	 */
	private List<TimeFlowFestivals> festivalCache;
	private List<TimeCard> untreatedCache; // 未处理时光呗
	private List<TimeCard> anchorCache;// 锚定待办、计划、签到类事项
	private List<TimeCard> futureCache; // 将来时光呗
	/**
	 * The start of tomorrow at the time futureCache was built; getFutureCache compares it with the
	 * current value to detect a day change.
	 */
	private Date futureBegin;

	/*
	 * 系统支持的时光时间范围
	 */
	public Date periodStart = null;
	/**
	 * reloadFestivalCache clamps every festival window to periodStart..periodEnd.
	 */
	public Date periodEnd = null;

	/**
	 * Created lazily; getInstance and clearCache both guard it with the class lock.
	 */
	private static TimeCardCache inst = null;

	private TimeCardCache() {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so 0 is January; set leaves the millisecond field as it
		// was when the calendar was obtained.
		calendar.set(2049, 0, 1, 23, 59, 0);
		periodEnd = calendar.getTime();
		calendar.set(1901, 0, 1, 0, 0, 0);
		periodStart = calendar.getTime();
		cardCache = new ArrayList<TimeCard>();
		anchorCache = new ArrayList<TimeCard>();
		untreatedCache = new ArrayList<TimeCard>();
		futureCache = new ArrayList<TimeCard>();
		// The lists must exist before this call because init clears them first.
		init();
	}

	private void init() {
		cardCache.clear();
		futureCache.clear();
		untreatedCache.clear();
		anchorCache.clear();
		futureBegin = getFutureBegin();
		// The query keeps only rows with hidden and infodeleted equal to 0, sorted by start time,
		// so the first and last elements give the cache bounds.
		List<TimeCard> cardData = TimeFlowServiceUtils
				.getTimeCardByCondition("1=1 and hidden = 0 and infodeleted=0 order by starttime");
		if (cardData != null && !cardData.isEmpty()) {
			cardCacheStart = cardData.get(0).getStart();
			// This holds the start time of the last card, not its end time.
			cardCacheEnd = cardData.get(cardData.size() - 1).getStart();
			cardCache.addAll(cardData);
			// future card
			for (int i = cardCache.size() - 1; i >= 0; i--) {
				TimeCard card = cardCache.get(i);
				if (card.getStart().before(futureBegin))
					break;
				futureCache.add(card);
			}
			// untreated and anchor card
			for (TimeCard card : cardCache) {
				if (isUntreated(card)) {
					untreatedCache.add(card);
				} else if (TimeFlowUtil.isTodo(card.getInfocat())
						|| TimeFlowUtil.isLesson(card.getInfocat())
						|| TimeFlowUtil.isPlan(card.getInfocat())) {
					if (card.getAnchor()) {
						anchorCache.add(card);
					}
				}
			}
		} else {
			// With no data, both bounds collapse to the current instant.
			cardCacheStart = new Date();
			cardCacheEnd = cardCacheStart;
		}
	}

	public static synchronized TimeCardCache getInstance() {
		if (inst == null) {
			inst = new TimeCardCache();
		}
		return inst;
	}

	/**
	 * Reloads from the service on the same instance, so references already handed out stay valid.
	 */
	public synchronized void refreshCache() {
		init();
	}

	/**
	 * Empties this instance's lists and then drops the singleton, so a caller still holding this
	 * instance sees empty card data, and the next getInstance reloads everything.
	 */
	public synchronized void clearCache() {
		cardCache.clear();
		if (festivalCache != null) {
			festivalCache.clear();
		}
		futureCache.clear();
		untreatedCache.clear();
		anchorCache.clear();
		synchronized (TimeCardCache.class) {
			inst = null;
		}
	}

	/**
	 * KEY_CARD holds the cards overlapping start..end that pass the filters and are not flagged
	 * deleted. KEY_FESTIVAL holds festivals dated in [festivalStart, festivalEnd), or an empty
	 * list when festivals are filtered out.
	 */
	public synchronized Map<String, Object> getInfoCacheByTime(Date start,
			Date end, Date festivalStart, Date festivalEnd,
			List<Integer> filters, boolean forceRefresh) {

		if (forceRefresh) {
			refreshCache();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		List<TimeCard> cardList = fetchCardCacheByTime(start, end, filters);
		List<TimeFlowFestivals> festivalList = new ArrayList<TimeFlowFestivals>();
		if (!TimeFlowUtils.isFilterFestival(filters)) {
			festivalList = fetchFestivalCacheByTime(festivalStart, festivalEnd);
		}
		List<TimeCard> cards = new ArrayList<TimeCard>();
		for (TimeCard card : cardList) {
			// Cards flagged deleted stay in the cache until the next refresh, so they are dropped
			// here on every read.
			if (!this.isDelete(card)) {
				cards.add(card);
			}
		}
		map.put(KEY_CARD, cards);

		map.put(KEY_FESTIVAL, festivalList);
		return map;
	}

	/**
	 * A card qualifies if it starts within [start, end], both ends inclusive, or starts earlier
	 * and ends strictly after start. With 09:00–18:00, a card from 08:00 to 10:00 is kept, one
	 * from 08:00 to 09:00 is not, a card starting at 18:00 is kept, and an earlier card with a
	 * null end is not.
	 */
	private List<TimeCard> fetchCardCacheByTime(Date start, Date end,
			List<Integer> filters) {
		List<TimeCard> result = new ArrayList<TimeCard>();
		if (cardCache == null || cardCache.isEmpty()) {
			return result;
		}
		for (TimeCard card : cardCache) {
			if (TimeFlowUtils.isShowCardFiltered(card, filters)
					|| isUntreated(card)) {
				continue;
			}
			Date sTime = card.getStart();
			Date eTime = card.getEnd();
			if (sTime.before(start)) {
				if (eTime != null && eTime.after(start)) {
					result.add(card);
				}
			} else {
				if (!sTime.after(end)) {
					result.add(card);
				}
			}
		}

		return result;
	}

	/**
	 * The cached window is reused only when it strictly encloses the request; otherwise festivals
	 * are reloaded for two years either side.
	 */
	private List<TimeFlowFestivals> fetchFestivalCacheByTime(Date start,
			Date end) {

		boolean reload = true;
		if (festivalCache != null && !festivalCache.isEmpty()
				&& festivalCacheStart.before(start)
				&& festivalCacheEnd.after(end)) {
			reload = false;
		}
		if (reload) {
			reloadFestivalCache(start, end);
		}

		// If the first load leaves nothing, the same window is requested once more.
		if (festivalCache == null || festivalCache.isEmpty()) {
			reloadFestivalCache(start, end);
		}
		List<TimeFlowFestivals> result = new ArrayList<TimeFlowFestivals>();
		for (TimeFlowFestivals festival : festivalCache) {
			Date date = festival.getDate();
			// The start is inclusive and the end exclusive, so a festival dated exactly at end is
			// left out.
			if (date.before(start) || !date.before(end)) {
				continue;
			}
			result.add(festival);
		}
		return result;
	}


	/**
	 * Direction 1 pages forward from begin, 2 pages backward, and 3 does both; any other value
	 * gives empty lists. KEY_CARD is the past page followed by the future page, KEY_ACROSS holds
	 * the cards still running at the page's earliest point, and KEY_FESTIVAL holds festivals that
	 * top the page up toward count.
	 */
	public synchronized Map<String, Object> getInfoCacheByCount(Date begin,
			int count, int direction, List<Integer> filters, boolean forceUpdate) {

		if (forceUpdate) {
			refreshCache();
		}
		Map<String, Object> result = new HashMap<String, Object>();

		Date scopeStart = null;

		Date futureTransBegin = null;
		Date futureTransEnd = null;
		int futureTransCount = 0;

		Date pastTransBegin = null;
		Date pastTransEnd = null;
		int pastTransCount = 0;

		List<TimeCard> acrossList = new ArrayList<TimeCard>();
		List<TimeCard> futureCardList = new ArrayList<TimeCard>();
		List<TimeCard> pastCardList = new ArrayList<TimeCard>();
		List<TimeFlowFestivals> futureFestivalList = new ArrayList<TimeFlowFestivals>();
		List<TimeFlowFestivals> pastFestivalList = new ArrayList<TimeFlowFestivals>();

		switch (direction) {
		case 1:
			if (!TimeFlowUtils.isFilterCard(filters)) {
				// This flag is set to true in every case, so the count is the number of distinct
				// pipsid-plus-minute keys in ignoreMap rather than the list size.
				boolean ignoreCycleTodoCount = true;
				Map<String, TimeCard> ignoreMap = new HashMap<String, TimeCard>();
				futureCardList = fetchCardCacheByCount(begin, count,
						1, filters,
						ignoreCycleTodoCount, ignoreMap);
				if (futureCardList != null && !futureCardList.isEmpty()) {
					futureTransCount = ignoreCycleTodoCount ? ignoreMap.size()
							: futureCardList.size();
					futureTransBegin = TimeFlowUtils.getBeginOfDay(futureCardList.get(0).getStart());
					// This end-of-day bound limits the festival lookup, so festivals between begin
					// and the last card's day are merged in.
					futureTransEnd = TimeFlowUtils.getEndOfDay(futureCardList.get(futureCardList.size() - 1).getStart());
				}
			}

			if (!TimeFlowUtils.isFilterFestival(filters)) {
				futureFestivalList = fetchFestivalCacheByCount(begin,
						futureTransEnd, futureTransCount, begin, count,
						1);
			}
			// For a forward page the spanning cards are those still running at begin itself.
			scopeStart = begin;
			if (scopeStart != null)
				acrossList = fetchAcrossTimeCache(scopeStart, filters);

			break;
		case 2:
			if (!TimeFlowUtils.isFilterCard(filters)) {
				boolean ignoreCycleTodoCount = true;
				Map<String, TimeCard> ignoreMap = new HashMap<String, TimeCard>();
				pastCardList = fetchCardCacheByCount(begin, count,
						2, filters,
						ignoreCycleTodoCount, ignoreMap);
				if (pastCardList != null && !pastCardList.isEmpty()) {
					pastTransCount = ignoreCycleTodoCount ? ignoreMap.size()
							: pastCardList.size();
					pastTransBegin = TimeFlowUtils.getBeginOfDay(pastCardList
							.get(0).getStart());
					pastTransEnd = TimeFlowUtils.getEndOfDay(pastCardList.get(
							pastCardList.size() - 1).getStart());
				}
			}

			if (!TimeFlowUtils.isFilterFestival(filters)) {
				pastFestivalList = fetchFestivalCacheByCount(pastTransBegin,
						begin, pastTransCount, begin, count,
						2);
			}
			// Going backward, spanning cards are measured from the start of the earliest loaded
			// day, so cards that run into the page's first day are reported.
			scopeStart = pastTransBegin;
			if (scopeStart == null) {// 没有下一页
				scopeStart = begin;
			}
			if (scopeStart != null)
				acrossList = fetchAcrossTimeCache(scopeStart, filters);

			break;
		case 3:
			if (!TimeFlowUtils.isFilterCard(filters)) {
				boolean ignoreCycleTodoCount = true;
				Map<String, TimeCard> ignoreMap1 = new HashMap<String, TimeCard>();
				// beforeCardIndex puts a card that starts exactly at begin into the backward page
				// only, so the two pages never share a card.
				futureCardList = fetchCardCacheByCount(begin, count,
						1, filters,
						ignoreCycleTodoCount, ignoreMap1);
				Map<String, TimeCard> ignoreMap2 = new HashMap<String, TimeCard>();
				pastCardList = fetchCardCacheByCount(begin, count,
						2, filters,
						ignoreCycleTodoCount, ignoreMap2);
				if (futureCardList != null && !futureCardList.isEmpty()) {
					futureTransCount = ignoreCycleTodoCount ? ignoreMap1.size()
							: futureCardList.size();
					futureTransBegin = TimeFlowUtils.getBeginOfDay(futureCardList
							.get(0).getStart());
					futureTransEnd = TimeFlowUtils.getEndOfDay(futureCardList.get(
							futureCardList.size() - 1).getStart());
				}
				if (pastCardList != null && !pastCardList.isEmpty()) {
					pastTransCount = ignoreCycleTodoCount ? ignoreMap2.size()
							: pastCardList.size();
					pastTransBegin = TimeFlowUtils.getBeginOfDay(pastCardList.get(0)
							.getStart());
					pastTransEnd = TimeFlowUtils.getEndOfDay(pastCardList.get(
							pastCardList.size() - 1).getStart());
				}
			}

			if (!TimeFlowUtils.isFilterFestival(filters)) {
				futureFestivalList = fetchFestivalCacheByCount(begin,
						futureTransEnd, futureTransCount, begin, count,
						1);
				pastFestivalList = fetchFestivalCacheByCount(pastTransBegin,
						begin, pastTransCount, begin, count,
						2);
			}
			scopeStart = pastTransBegin;
			if (scopeStart == null) {// 没有下一页
				scopeStart = begin;
			}
			if (scopeStart != null)
				acrossList = fetchAcrossTimeCache(scopeStart, filters);

			break;
		default:
		}



		// Both pages are ascending and the past one ends at or before begin, so the merged list
		// stays ascending.
		pastCardList.addAll(futureCardList);
		pastFestivalList.addAll(futureFestivalList);
		result.put(KEY_CARD, pastCardList);
		result.put(KEY_ACROSS, acrossList);
		result.put(KEY_FESTIVAL, pastFestivalList);
		return result;
	}

	/**
	 * Returns cards that start strictly before start and end strictly after it. The loop stops at
	 * the first card not before start, because the sorted list has no later match.
	 */
	private List<TimeCard> fetchAcrossTimeCache(Date start,
			List<Integer> filters) {
		List<TimeCard> list = new ArrayList<TimeCard>();
		if (cardCache == null || cardCache.isEmpty())
			return list;
		for (TimeCard node : cardCache) {
			if (!node.getStart().before(start)) {// 不早于start，后面不会有符合情况的
				break;
			}
			if (node.getEnd() != null && node.getEnd().after(start)) {
				if (TimeFlowUtils.isShowCardFiltered(node, filters)
						|| isUntreated(node)) {
					continue;
				}
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * Forward reads from the first card after begin, and backward reads from the last card at or
	 * before begin. Once count is reached it keeps taking cards from the same day and then stops,
	 * so a day is never split. For count 2 with cards on Mon 9:00, Mon 10:00, Mon 15:00 and Tue
	 * 8:00, paging forward from Sunday returns the three Monday cards.
	 */
	private List<TimeCard> fetchCardCacheByCount(Date begin, int count,
			int direction, List<Integer> filters,
			boolean ignoreCycleTodoCount,
			Map<String, TimeCard> ignoreMap) {

		List<TimeCard> result = new ArrayList<TimeCard>();
		if (cardCache == null || cardCache.isEmpty()) {
			return result;
		}

		int index = 0;
		int size = cardCache.size();
		TimeCard node = null;
		SimpleDateFormat sdf = null;
		switch (direction) {
		case 1:
			index = beforeCardIndex(begin);
			// A result of -1 (every card after begin) becomes index 0; the last index becomes
			// size, which ends the page at once.
			index = index + 1;
			if (index < 0 || index > size - 1)
				break;
			node = cardCache.get(index);
			sdf = new SimpleDateFormat("yyyyMMddHHmm");

			for (int i = index; i <= size - 1; i++) {
				node = cardCache.get(i);
				if (TimeFlowUtils.isShowCardFiltered(node, filters)
						|| isUntreated(node)) {
					continue;
				}

				// When counting by keys, cards sharing a pipsid and start minute count once, so
				// two such cards add only 1 toward count.
				int total = ignoreCycleTodoCount ? ignoreMap.size()
						: result.size();
				if (total < count) {
					result.add(node);
					ignoreMap.put(node.getPipsid() + sdf.format(node.getStart()), node);
				} else if (DateUtils.isSameDay(node.getStart(), result.get(result.size() - 1).getStart())) {
					result.add(node);
					ignoreMap.put(node.getPipsid() + sdf.format(node.getStart()), node);
				} else {// 已达到数量，且已到次日
					break;
				}
			}
			break;
		case 2:
			index = beforeCardIndex(begin);
			// -1 means no card starts at or before begin, so the backward page is empty.
			if (index < 0 || index > size - 1)
				break;
			sdf = new SimpleDateFormat("yyyyMMddHHmm");

			for (int i = index; i >= 0; i--) {
				node = cardCache.get(i);
				if (TimeFlowUtils.isShowCardFiltered(node, filters)
						|| isUntreated(node)) {
					continue;
				}

				int total = ignoreCycleTodoCount ? ignoreMap.size()
						: result.size();
				if (total < count) {
					// Inserting at the front keeps the result ascending while the scan walks
					// backward.
					result.add(0, node);
					ignoreMap.put(node.getPipsid() + sdf.format(node.getStart()), node);
				} else if (DateUtils.isSameDay(node.getStart(), result.get(0).getStart())) {
					result.add(0, node);
					ignoreMap.put(node.getPipsid() + sdf.format(node.getStart()), node);
				} else {// 已达到数量，且已到前日
					break;
				}
			}
			break;
		default:
		}
		return result;
	}

	/**
	 * start..end is the span the cards cover and cardCount their number; festivals inside that
	 * span are taken only when cards exist. If count - cardCount - found is still positive, that
	 * many more are fetched past the span. For example, count 20, 15 cards and 2 festivals gives 3
	 * more. The extra ones come from after end going forward or before start going backward,
	 * starting at begin when there are no cards.
	 */
	private List<TimeFlowFestivals> fetchFestivalCacheByCount(Date start,
			Date end, int cardCount, Date begin, int count, int direction) {

		List<TimeFlowFestivals> result = new ArrayList<TimeFlowFestivals>();

		if (start != null && end != null && cardCount > 0) {
			result = fetchFestivalCacheByTime(start, end);
		}

		int diff = count - cardCount - result.size();
		if (diff > 0) {
			Date fillBegin = null;
			List<TimeFlowFestivals> fillList = new ArrayList<TimeFlowFestivals>();

			switch (direction) {
			case 1:
				if (result.isEmpty()) {
					if (cardCount > 0) {
						fillBegin = end;
					} else {
						fillBegin = begin;
					}
					fillList = fetchFestivalCacheByCount(fillBegin, diff,
							direction, false);
				} else {
					fillBegin = end;
					fillList = fetchFestivalCacheByCount(fillBegin, diff,
							direction, false);
				}
				result.addAll(fillList);
				break;
			case 2:
				if (result.isEmpty()) {
					if (cardCount > 0) {
						fillBegin = start;
					} else {
						fillBegin = begin;
					}
					fillList = fetchFestivalCacheByCount(fillBegin, diff,
							direction, false);
				} else {
					fillBegin = start;
					fillList = fetchFestivalCacheByCount(fillBegin, diff,
							direction, false);
				}
				// Older festivals are prepended so the list stays ascending.
				result.addAll(0, fillList);
				break;
			default:
			}
		}
		return result;
	}

	/**
	 * Forward takes festivals dated at or after begin; backward takes those strictly before it.
	 * Either way, it keeps the rest of the boundary day once count is reached. If there are still
	 * too few, the window is reloaded around begin and the search runs once more; reloaded stops
	 * further recursion.
	 */
	private List<TimeFlowFestivals> fetchFestivalCacheByCount(Date begin,
			int count, int direction, boolean reloaded) {

		List<TimeFlowFestivals> result = new ArrayList<TimeFlowFestivals>();
		// A missing or empty festival cache is first loaded around begin.
		if (festivalCache == null || festivalCache.isEmpty()) {
			reloadFestivalCache(begin, begin);
		}

		switch (direction) {
		case 1:
			for (TimeFlowFestivals festival : festivalCache) {
				if (festival.getDate().before(begin)) {
					continue;
				}
				if (result.size() < count) {
					result.add(festival);
				} else {
					// 删去超出部分的节日
					if (DateUtils
							.isSameDay(festival.getDate(),
									result.get(result
											.size() - 1)
											.getDate())) {
						result.add(festival);
					} else {
						break;
					}
				}
			}
			if (result.size() < count && !reloaded) {
				reloadFestivalCache(begin, begin);
				result = fetchFestivalCacheByCount(begin, count,
						direction, true);
			}
			break;
		case 2:
			for (int i = festivalCache.size() - 1; i >= 0; i--) {
				TimeFlowFestivals festival = festivalCache.get(i);
				if (festival.getDate().before(begin)) {
					if (result.size() < count) {
						result.add(0, festival);
					} else {
						if (DateUtils
								.isSameDay(festival.getDate(),
										result.get(0)
												.getDate())) {
							result.add(0, festival);
						} else {
							break;
						}
					}
				}
			}
			if (result.size() < count && !reloaded) {
				reloadFestivalCache(begin, begin);
				result = fetchFestivalCacheByCount(begin, count,
						direction, true);
			}
			break;
		default:
		}
		return result;
	}

	/**
	 * Scans from the end and returns the index of the last card starting at or before date, or -1.
	 * For cards starting at 8:00, 9:00 and 10:00 and a date of 9:00, it returns 1.
	 */
	private int beforeCardIndex(Date date) {
		int size = cardCache.size();
		int index = -1;
		TimeCard node = null;
		for (int i = size - 1; i >= 0; i--) {
			node = cardCache.get(i);
			if (node.getStart().before(date)
					|| node.getStart().equals(date)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Widens the request by two years each way, then pulls each bound back inside
	 * periodStart..periodEnd. A start past periodEnd becomes two years before the clamped end, and
	 * an end before periodStart is pushed two years later. The cache bounds record the adjusted
	 * window.
	 */
	private void reloadFestivalCache(Date start, Date end) {
		Date sTime = DateUtils.addYears(start, -2);
		Date eTime = DateUtils.addYears(end, 2);
		if (eTime.after(periodEnd))
			eTime = periodEnd;
		if (sTime.after(periodEnd))
			sTime = DateUtils.addYears(eTime, -2);
		if (sTime.before(periodStart))
			sTime = periodStart;
		if (eTime.before(periodStart))
			eTime = DateUtils.addYears(eTime, 2);
		festivalCache = TimeFlowServiceUtils.getTimeFlowFestivals(sTime,
				eTime);
		festivalCacheStart = sTime;
		festivalCacheEnd = eTime;
	}

	/**
	 * Gives midnight at the start of tomorrow in the default time zone; adding to DATE rolls over
	 * months and years.
	 */
	private Date getFutureBegin() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}

	/**
	 * Rebuilt only when the day has changed since the last build; the list is in descending start
	 * order.
	 */
	private List<TimeCard> getFutureCache() {
		Date newBegin = getFutureBegin();
		if (newBegin.equals(futureBegin)) {
			return futureCache;
		}
		futureBegin = newBegin;
		futureCache.clear();
		for (int i = cardCache.size() - 1; i >= 0; i--) {
			TimeCard card = cardCache.get(i);
			if (card.getStart().before(newBegin))
				break;
			futureCache.add(card);
		}
		return futureCache;
	}

	/**
	 * Returns a new list that leaves out cards flagged deleted.
	 */
	public synchronized List<TimeCard> getUntreatedData() {
		List<TimeCard> list = new ArrayList<TimeCard>();
		for (TimeCard card : untreatedCache) {
			if (!isDelete(card)) {
				list.add(card);
			} 
		}
		return list;
	}

	public synchronized List<TimeCard> getAnchorData() {
		List<TimeCard> list = new ArrayList<TimeCard>();
		for (TimeCard card : anchorCache) {
			if (!isDelete(card)) {
				list.add(card);
			}
		}
		return list;
	}

	/**
	 * Candidates come only from cards starting tomorrow or later, so an earlier futureBegin cannot
	 * bring in today's cards. The result keeps the cache's descending order.
	 */
	public synchronized List<TimeCard> getFutureData(Date futureBegin) {
		List<TimeCard> futures = new ArrayList<TimeCard>();
		for (TimeCard card : getFutureCache()) {
			if (!card.getStart().before(futureBegin)) {
				if (!isDelete(card)) {
					futures.add(card);
				}
			}
		}
		return futures;
	}

	public boolean isUntreated(TimeCard card) {
		if (TimeFlowUtil.isTodo(card.getInfocat())
				&& card.getStartTimeType().intValue() == 2
				&& card.getEndTimeType().intValue() == 2)
			return true;
		return false;
	}

	/**
	 * A null deleted flag counts as not deleted.
	 */
	public boolean isDelete(TimeCard card) {
		if (card.getDeleted() != null && card.getDeleted())
			return true;
		return false;
	}

	/**
	 * Returns the earliest item after the end of today: the first card's start, or an earlier
	 * festival date. If any card is still running past today's end, it returns that end-of-day
	 * instant instead; it returns null when nothing is found.
	 */
	public synchronized Date getTodayAfterTime(List<Integer> filters) {
		Date result = null;
		Date begin = TimeFlowUtils.getEndOfDay(new Date());
		/** 包括开始时间在当前时间之后的TimeCard */
		List<TimeCard> futureCardList = null;
		List<TimeFlowFestivals> futureFestivalList = null;
		List<TimeCard> acrossList = null;

		if (!TimeFlowUtils.isFilterCard(filters)) {
			Map<String, TimeCard> ignoreMap = new HashMap<String, TimeCard>();
			// Count 1 is checked against the list size, but later cards from the same day are
			// still added, so futureCount can exceed 1.
			futureCardList = fetchCardCacheByCount(begin, 1,
					1, filters, false, ignoreMap);
		}
		int futureCount = 0;
		if (futureCardList != null && !futureCardList.isEmpty()) {
			result = futureCardList.get(0).getStart();
			futureCount = futureCardList.size();
		}

		if (!TimeFlowUtils.isFilterFestival(filters)) {
			// If a card was found, only festivals in [begin, first card start) are returned,
			// because a diff of zero or less disables the fill. If no card was found, one festival
			// from begin onward is filled in.
			futureFestivalList = fetchFestivalCacheByCount(begin, result,
					futureCount, begin, 1, 1);
		}

		acrossList = fetchAcrossTimeCache(begin, filters);

		if (futureFestivalList != null && !futureFestivalList.isEmpty()) {
			Date temp = futureFestivalList.get(0).getDate();
			if (result == null || result.after(temp))
				result = temp;
		}
		// A card spanning the end of today takes priority over any card or festival found.
		if (acrossList != null && !acrossList.isEmpty()) {
			result = begin;
		}
		return result;

	}

}
