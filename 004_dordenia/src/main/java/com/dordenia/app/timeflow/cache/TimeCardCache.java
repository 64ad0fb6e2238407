/*
 * Keeps an in-memory, process-wide copy of all non-deleted time cards and of the festivals for a
 * date window, and answers timeline queries from them. The card list is loaded once, sorted by
 * start time, and split into future, untreated and anchored sub-lists; callers read either a date
 * range or a page of N cards before and/or after a moment. Festivals load lazily in windows
 * widened by two years on each side and clamped to fixed outer bounds. Every forward and backward
 * scan ends early on the start-time order, so cardCache must stay sorted. Public reads are
 * synchronized on the single instance.
 */
package com.dordenia.app.timeflow.cache;

import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.util.TimeFlowUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

/**
 * 功能：Card缓存
 * 
 */
public class TimeCardCache {
	
	/**
	 * Keys of the maps returned by getInfoCacheByTime and getInfoCacheByCount: KEY_CARD holds the
	 * card list, KEY_FESTIVAL the festival list and KEY_ACROSS the cards spanning the load point.
	 */
	public static final String KEY_CARD = "key_card";
	public static final String KEY_FESTIVAL = "key_festival";
	
	/**
	 * 跨越时间的隐藏时间卡
	 */
	public static final String KEY_ACROSS = "key_across";
	public static final String KEY_ANCHOR = "key_anchor";
	public static final String KEY_UNTREATED = "key_untreated";
	public static final String KEY_FUTURE = "key_future";
	
	public static final int DEFAULT_LOAD_COUNT = 20;
	/**
	 * Card缓存数据加载时间范围
	 */
	private Date cardCacheStart; 	
	private Date cardCacheEnd;		
	/**
	 * Sorted ascending by start time because of the order by clause in init.
	 */
	private List<TimeCard> cardCache;
	
	/**
	 * Festival缓存数据加载时间范围
	 */
	private Date festivalCacheStart; 
	/**
	 * Together with festivalCacheStart, records the widened window the festival list was last
	 * loaded for; fetchFestivalCacheByTime checks it before reusing the list.
	 */
	private Date festivalCacheEnd;
	private List<TimeFlowFestivals> festivalCache;
	
	/** 未处理缓存 */
	private List<TimeCard> untreatedCache;
	/** 固定缓存 */
	private List<TimeCard> anchorCache;
	/** 将来缓存 */
	private List<TimeCard> futureCache;
	/** 将来缓存起始时间,用以判断缓存是否有效 */
	private Date futureBegin;
	
	/**
	 * 获取节假日的时间范围
	 */
	public Date periodStart = null;
	public Date periodEnd = null;
	
	private static TimeCardCache inst = null;
	
	private TimeCardCache() {
		// These outer bounds clamp every festival window computed in reloadFestivalCache.
		Calendar calendar=Calendar.getInstance();
		calendar.set(2049, Calendar.JANUARY, 1, 23, 59, 0);
		periodEnd = calendar.getTime();
		calendar.set(1901, Calendar.JANUARY, 1, 00, 00, 0);
		periodStart = calendar.getTime();
		
		cardCache = new ArrayList<TimeCard>();
		anchorCache = new ArrayList<TimeCard>();
		untreatedCache = new ArrayList<TimeCard>();
		futureCache = new ArrayList<TimeCard>();
		// init must run after the four lists are created, since it clears and fills them.
		init();
	}
	
	/**
	 * 初始化缓存，加载Card
	 */
	private void init() {
		// refreshCache also calls init, so the lists are emptied first; otherwise a reload would
		// append a second copy of every card.
		cardCache.clear();
		futureCache.clear();
		untreatedCache.clear();
		anchorCache.clear();
		
		futureBegin = getFutureBegin();
		String condition = "1=1 and deleted = 0 and infodeleted=0 order by starttime";
		List<TimeCard> cardData = TimeFlowServiceUtils.getTimeCardByCondition(condition);
		
		if(cardData != null && !cardData.isEmpty()){
			// With data, the range runs from the first to the last start time; an empty result
			// leaves every sub-list empty and collapses the range to the current moment.
			cardCacheStart = cardData.get(0).getStart();
			cardCacheEnd = cardData.get(cardData.size() - 1).getStart();
			cardCache.addAll(cardData);
			//分类
			for(int i=cardCache.size()-1;i>=0;i--){
				TimeCard card = cardCache.get(i);
				if(card.getStart().before(futureBegin)){
					break;
				}
				futureCache.add(card);
			}
			
			for (TimeCard card : cardCache) {
				// Because of the else branch, an untreated card never lands in anchorCache, even
				// when its anchor flag is set.
				if(isUntreated(card)){
					untreatedCache.add(card);
				}else if(TimeFlowUtil.checkTodo(card.getInfocat())
						|| TimeFlowUtil.checkLesson(card.getInfocat())
						|| TimeFlowUtil.checkPlan(card.getInfocat())){
					if(card.getAnchor()){
						anchorCache.add(card);
					}
				}
			}
		}else{
			cardCacheStart = new Date();
			cardCacheEnd = cardCacheStart;
		}
	}
	
	
	
	/**
	 * 单例
	 * @return
	 */
	public static synchronized TimeCardCache getInstance(){
		// Built lazily under the class lock, so the first caller pays for loading every card.
		if(inst == null){
			inst = new TimeCardCache();
		}
		return inst;
	}
	
	public synchronized void refreshCache(){
		init();
	}
	
	public synchronized void clearCache(){
		cardCache.clear();
		if(festivalCache != null)
		festivalCache.clear();
		futureCache.clear();
		untreatedCache.clear();
		anchorCache.clear();
		
		// The next getInstance builds a new instance and reloads from the service, while callers
		// still holding this instance see empty lists.
		inst = null;
	}
	
	/**
	 * 根据时间范围，获取Card和Festival
	 * @param cardStart 
	 * @param cardEnd 
	 * @param festivalStart
	 * @param festivalEnd
	 * @return
	 */
	public synchronized Map<String, Object> getInfoCacheByTime(Date cardStart,
			Date cardEnd, Date festivalStart, Date festivalEnd,
			List<Integer> filters, boolean isRefresh) {
		if(isRefresh){
			refreshCache();
		}
		Map<String, Object> map = new HashMap<String, Object>();
			//过滤出满足时间范围内的Card信息
		List<TimeCard> cardList = fetchCardCacheByTime(cardStart, cardEnd, filters);
		
		List<TimeFlowFestivals> festivalList = new ArrayList<TimeFlowFestivals>();
		//过滤节假日
		if(!TimeFlowUtils.isFilterFestival(filters))
			festivalList = fetchFestivalCacheByTime(festivalStart,festivalEnd);
		
		map.put(KEY_CARD, cardList);
		map.put(KEY_FESTIVAL, festivalList);
		return map;
	}
	
	/**
	 * 在缓存中获取符合时间范围的Card
	 * @param cardStart
	 * @param cardEnd
	 * @return
	 */
	private List<TimeCard> fetchCardCacheByTime(Date cardStart,Date cardEnd,
			List<Integer> filters) {
		List<TimeCard> cards = new ArrayList<TimeCard>();
		if(cardCache == null || cardCache.isEmpty()){
			return cards;
		}
		for (TimeCard card : cardCache) {
			
			// Untreated cards are always left out here, whatever the filters say.
			if(TimeFlowUtils.isShowCardFiltered(card, filters) || isUntreated(card)){//跳过需要过滤的卡和未处理卡
				continue;
			}
			
			Date sTime = card.getStart(), eTime = card.getEnd();
			
			/* 判断卡片是否在时间范围内 */
			if (sTime.before(cardStart)) {// 卡片在时间范围之前
				if(eTime != null && eTime.after(cardStart)){// 开始时间之前，结束时间之后的卡
					cards.add(card);
				}
			} else if (!sTime.after(cardEnd)) {// 卡片的开始时间在时间范围之内
				cards.add(card);
			}
		}
		return cards;

	}
	
	/**
	 * 在缓存中获取符合时间范围的节假日 
	 * @param festivalStart 
	 * @param festivalEnd 
	 * @return
	 */
	private List<TimeFlowFestivals> fetchFestivalCacheByTime(Date festivalStart, Date festivalEnd) {
		boolean needLoad = true;
		// The list is reused only when its window strictly contains the request, so equal bounds
		// also cause a reload.
		if(festivalCache != null && !festivalCache.isEmpty()
				&& festivalCacheStart.before(festivalStart)
				&& festivalCacheEnd.after(festivalEnd)){
			needLoad = false;
		}
		if(needLoad){//加载节假日
			reloadFestivalCache(festivalStart, festivalEnd);
		}
		
		if(festivalCache == null || festivalCache.isEmpty()){
			reloadFestivalCache(festivalStart, festivalEnd);
		}
		List<TimeFlowFestivals> festivalList = new ArrayList<TimeFlowFestivals>();
		for (TimeFlowFestivals festival : festivalCache) {
			Date festivalDate = festival.getDate();
			// The window is half-open: a festival dated exactly festivalStart is kept, one dated
			// exactly festivalEnd is not.
			if(!festivalDate.before(festivalStart)//在时间范围之内
					&& festivalDate.before(festivalEnd)){
				festivalList.add(festival);
			}
		}
		return festivalList;
	}
	
	/**
	 * 根据loadCount获取Cache数据
	 * @param loadTime 
	 * @param loadCount 按Card加载的数量计
	 * @param loadType 1：向后加载，2：向前加载，3：前后都加载
	 * @param filters
	 * @param isRefresh 是否先刷新缓存
	 * @return
	 */
	public synchronized Map<String, Object> getInfoCacheByCount(Date loadTime,
			int loadCount,
			int loadType,
			List<Integer> filters,boolean isRefresh){
		if(isRefresh){
			refreshCache();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Date futureStart = null, futureEnd = null, pastStart = null, pastEnd = null;
		int futureCount = 0, pastCount = 0;
		List<TimeCard> acrossList = new ArrayList<TimeCard>();
		List<TimeCard> futurecards = new ArrayList<TimeCard>();
		List<TimeCard> pastcards = new ArrayList<TimeCard>();
		List<TimeFlowFestivals> futureFestivals = new ArrayList<TimeFlowFestivals>();
		List<TimeFlowFestivals> pastFestivals = new ArrayList<TimeFlowFestivals>();
		
		switch (loadType) {
		case 3://加载前后各loadCount张
			
			if(!TimeFlowUtils.isFilterCard(filters)){
				
				// Type 1 takes cards starting strictly after loadTime, and type 2 takes cards
				// starting at or before it, so the two pages never overlap.
				futurecards = fetchCardCacheByCount(loadTime, loadCount,
						1, filters);
				if(futurecards != null && !futurecards.isEmpty()){
					futureCount = futurecards.size();
					futureStart = futurecards.get(0).getStart();
					futureEnd =futurecards.get(futureCount - 1).getStart();
				}
				
				pastcards = fetchCardCacheByCount(loadTime, loadCount,
						2, filters);
				
				if(pastcards != null && !pastcards.isEmpty()){
					pastCount = pastcards.size();
					pastStart = pastcards.get(0).getStart();
					pastEnd =pastcards.get(pastCount - 1).getStart();
				}
			}
			
			if(!TimeFlowUtils.isFilterFestival(filters)){
				// Festivals are sized against the cards already found, so festivals and cards
				// together fill roughly loadCount slots on each side.
				futureFestivals = fetchFestivalCacheByCount(loadTime, futureEnd, futureCount,
						loadTime, loadCount, 1);
				pastFestivals = fetchFestivalCacheByCount(pastStart, loadTime, pastCount,
						loadTime, loadCount, 2);
			}
			//跨越时间的卡
			Date acrossCard = pastStart;
			if(acrossCard == null){
				acrossCard = futureStart;
			}
			if(acrossCard != null){
				acrossList = fetchAcrossTimeCache(acrossCard, filters);
			}
			break;
		case 1:
			if(!TimeFlowUtils.isFilterCard(filters)){
				futurecards = fetchCardCacheByCount(loadTime, loadCount, 1, filters);
				if(futurecards != null && !futurecards.isEmpty()){
					futureCount = futurecards.size();
					futureStart = futurecards.get(0).getStart();
					futureEnd =futurecards.get(futureCount - 1).getStart();
				}
			}
			
			//获取节假日
			if(!TimeFlowUtils.isFilterFestival(filters)){
				futureFestivals = fetchFestivalCacheByCount(loadTime, futureEnd, futureCount,
						loadTime, loadCount, 1);
			}
			//跨越时间的卡
			Date downatedCard = futureStart;
			if(downatedCard == null){
				downatedCard = loadTime;
			}
			if(downatedCard != null)
				acrossList = fetchAcrossTimeCache(downatedCard, filters);
			
			break;
		case 2:
			if(!TimeFlowUtils.isFilterCard(filters)){
				pastcards = fetchCardCacheByCount(loadTime, loadCount, 2, filters);
				acrossList = fetchAcrossTimeCache(loadTime, filters);
				if(pastcards != null && !pastcards.isEmpty()){
					pastCount = pastcards.size();
					pastStart = pastcards.get(0).getStart();
					pastEnd =pastcards.get(pastCount - 1).getStart();
				}
			}
			
			//获取节假日
			if(!TimeFlowUtils.isFilterFestival(filters)){
				pastFestivals = fetchFestivalCacheByCount(pastStart, loadTime, pastCount,
						loadTime, loadCount, 2);
			}
			//跨越时间的卡
			Date upCard = pastStart;
			if(upCard == null){
				upCard = loadTime;
			}
			if(upCard != null)
				acrossList = fetchAcrossTimeCache(upCard, filters);
			break;
		default:
			break;
		}
		// Past items are ascending and come before future items, so the concatenation stays in
		// chronological order.
		pastcards.addAll(futurecards);
		pastFestivals.addAll(futureFestivals);
		map.put(KEY_CARD, pastcards);
		map.put(KEY_ACROSS, acrossList);
		map.put(KEY_FESTIVAL, pastFestivals);
		return map;
	}
	
	/**
	 * 获取比 loadTime更早的跨时间信息
	 * @param loadTime
	 * @param filters
	 */
	private List<TimeCard> fetchAcrossTimeCache(Date loadTime,
			List<Integer> filters) {
		List<TimeCard> list = new ArrayList<TimeCard>();
		if(cardCache == null || cardCache.isEmpty()){//没有信息
			return list;
		}
		for (TimeCard node : cardCache) {
			//当前时间之前，结束时间之后的信息
			/**
			 * 条件：用户没有过滤掉该类型的卡 && 开始时间应该小于加载时间(在加载时间之前) &&
			 * 结束时间应该在加载时间之后
			 */
			if (node.getStart().before(loadTime)) {
				// Like fetchCardCacheByTime, this needs the end strictly after loadTime, and it
				// skips filtered and untreated cards.
				if (node.getEnd() != null && node.getEnd().after(loadTime)
						&& !TimeFlowUtils.isShowCardFiltered(node, filters)
						&& !isUntreated(node)) {
					list.add(node);
				}
			}else{
				// Relies on the start-time order: once a card starts at or after loadTime, no
				// later card can qualify.
				break;
			}
		}
		return list;
	}
	
	/**
	 * 在缓存中获取符合loadcount规则的Card（同一天的卡一并加载）
	 * @param loadTime
	 * @param loadCount
	 * @param loadType
	 * @return
	 */
	private List<TimeCard> fetchCardCacheByCount(Date loadTime,
			int loadCount, int loadType, List<Integer> filters) {
		
		List<TimeCard> cards = new ArrayList<TimeCard>();
		
		if(cardCache == null || cardCache.isEmpty()){
			return cards;
		}

		int loadIndex = 0;
		int size = cardCache.size();
		TimeCard node = null;
		switch (loadType) {
		case 1:
			// The index after the last card starting at or before loadTime is the first one
			// starting strictly later; for starts [1,3,3,5] and loadTime 3, beforeCardIndex gives
			// 2 and loading begins at index 3.
			loadIndex = beforeCardIndex(loadTime) + 1;//获取它的下一个
			
			if (loadIndex < 0 || loadIndex > size - 1) {
				return cards;
			}
			
			node = cardCache.get(loadIndex);
			while (loadIndex <= size - 1) {
				
				node = cardCache.get(loadIndex);

				// 将需要过滤的卡和未处理卡排除
				if(!TimeFlowUtils.isShowCardFiltered(node, filters) && !isUntreated(node)){
					// Past loadCount, cards keep coming while they share the last card's day; with
					// loadCount 2 and cards Mon 9:00, Mon 10:00, Mon 15:00, Tue 8:00, three cards
					// come back.
					if(cards.size() < loadCount){//给出加载数量
						cards.add(node);
					}else{
						if(DateUtils.isSameDay(node.getStart(), cards.get(cards.size() - 1).getStart())){//同一天
							cards.add(node);
						}else{
							break;
						}
					}
				}
				
				loadIndex++;
			}
			break;

		case 2:
			// Starts at the last card at or before loadTime, so a card starting exactly at
			// loadTime joins the past page; -1 means no such card and gives an empty list.
			loadIndex = beforeCardIndex(loadTime);
			if (loadIndex < 0 || loadIndex > size - 1) {
				return cards;
			}
			while (loadIndex >= 0) {
				node = cardCache.get(loadIndex);

				// 将需要过滤的卡和未处理卡排除
				if(!TimeFlowUtils.isShowCardFiltered(node, filters) && !isUntreated(node)){
					if(cards.size() < loadCount){//给出加载数量
						// Inserting at the front while walking backwards keeps the result
						// ascending, and the same-day check compares against the earliest card
						// taken so far.
						cards.add(0,node);
					}else{
						if(DateUtils.isSameDay(node.getStart(), cards.get(0).getStart())){//同一天
							cards.add(0,node);
						}else{
							break;
						}
					}
				}
				
				loadIndex--;
			}
			break;

		default:

			break;
		}
		return cards;
	
	}
	
	/**
	 * 在缓存中获取符合loadcount规则的节假日
	 * @param festivalStart
	 * @param festivalEnd
	 * @param cardCount 已加载的Card数目
	 * @param loadTime 
	 * @return
	 */
	private List<TimeFlowFestivals> fetchFestivalCacheByCount(Date festivalStart,
			Date festivalEnd, int cardCount, Date loadTime, int loadCount,
			int loadType) {
		List<TimeFlowFestivals> festivalList = new ArrayList<TimeFlowFestivals>();
		
		//有Card时，取Card时间范围内的节假日
		if (festivalStart != null && festivalEnd != null && cardCount > 0) {
			festivalList = fetchFestivalCacheByTime(festivalStart, festivalEnd);
		}
		// For example, loadCount 20 with 15 cards and 3 festivals in their span leaves 2 more
		// festivals to fetch beyond the span.
		int lessCount = loadCount - cardCount - festivalList.size();
		if(lessCount <= 0){
			return festivalList;
		}
		
		Date lackBegin = null;
		List<TimeFlowFestivals> fills = new ArrayList<TimeFlowFestivals>();
		switch (loadType) {
		case 1:
			if(festivalList.isEmpty()){
				//用Card的个数判断
				if(cardCount > 0){
					lackBegin = festivalEnd;
				}else{
					lackBegin = loadTime;
				}
				// Forward fills take dates at or after lackBegin, while the range query excluded
				// festivalEnd, so a festival dated exactly festivalEnd is picked up once and not
				// twice.
				fills = fetchFestivalCacheByCount(lackBegin, lessCount, loadType, false);
			}else{
				lackBegin = festivalEnd;
				fills = fetchFestivalCacheByCount(lackBegin, lessCount, loadType, false);
			}
			festivalList.addAll(fills);
			break;
		case 2:
			if(festivalList.isEmpty()){
				//用Card的个数判断
				if(cardCount > 0){
					lackBegin = festivalStart;
				}else{
					lackBegin = loadTime;
				}
				fills = fetchFestivalCacheByCount(lackBegin, lessCount, loadType, false);
			}else{
				lackBegin = festivalStart;
				fills = fetchFestivalCacheByCount(lackBegin, lessCount, loadType, false);
			}
			// Backward fills are older than festivalStart and come back ascending, so they go in
			// front to keep the whole list chronological.
			festivalList.addAll(0, fills);
			break;

		default:
			break;
		}
		return festivalList;
	}

	/**
	 * 获取节假日信息
	 * @param loadTime
	 * @param loadType
	 * @return
	 */
	private List<TimeFlowFestivals> fetchFestivalCacheByCount(Date loadTime,
			int loadCount, int loadType, boolean extraed) {
		List<TimeFlowFestivals> festivalList = new ArrayList<TimeFlowFestivals>();
		
		// An empty or missing list is first loaded for a window of two years around loadTime.
		if(festivalCache == null || festivalCache.isEmpty()){
			//重加载
			reloadFestivalCache(loadTime, loadTime);
		}
		
		switch (loadType) {
		case 1:
			for (TimeFlowFestivals festival : festivalCache) {
				if(festival.getDate().before(loadTime)){
					continue;
				}else{
					if(festivalList.size() < loadCount){
						festivalList.add(festival);
					}else{
						if(DateUtils.isSameDay(festival.getDate(), festivalList.get(
								festivalList.size() - 1).getDate())){//同一天
							festivalList.add(festival);
						}else{
							break;
						}
					}
				}
			}
			
			
			// Still short, the window is reset around loadTime and the count runs once more with
			// extraed set to true, so the recursion goes only one level deep.
			if(festivalList.size() < loadCount && !extraed){
				//扩充缓存
				reloadFestivalCache(loadTime, loadTime);
				//重算
				festivalList = fetchFestivalCacheByCount(loadTime, loadCount, loadType, true);
			}
			
			break;

		case 2:
			// The backward walk does not stop at festivals on or after loadTime; it skips them and
			// collects earlier ones until the count and same-day rule end it.
			for (int i = festivalCache.size() - 1; i >= 0; i--) {
				TimeFlowFestivals festival = festivalCache.get(i);
				if(festival.getDate().before(loadTime)){
					if(festivalList.size() < loadCount){
						festivalList.add(0,festival);
					}else{
						if(DateUtils.isSameDay(festival.getDate(), festivalList.get(0)
								.getDate())){//同一天
							festivalList.add(0,festival);
						}else{
							break;
						}
					}
				}
			}
			
			if(festivalList.size() < loadCount && !extraed){
				//扩充缓存
				reloadFestivalCache(loadTime, loadTime);
				//重算
				festivalList = fetchFestivalCacheByCount(loadTime, loadCount, loadType, true);
			}
			break;

		default:
			break;
		}
		return festivalList;
	}
	 

	/**
	 * 返回最后一张开始时间不晚于date的Card的下标，没有则返回-1.
	 * @param date
	 * @return
	 */
	private int beforeCardIndex(Date date) {
		int size = cardCache.size(),index = -1;
		TimeCard node;
		// Searches from the end, giving the highest index whose start is not after date; for
		// starts [1,3,3,5], date 3 gives 2 and date 0 gives -1.
		for (int i = size - 1; i >= 0; i--) {
			node = cardCache.get(i);
			if (node.getStart().before(date) || node.getStart().equals(date)) {// 开始日期比date还要早或与date相等
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 重新设置缓存时间范围，并加载缓存
	 * @param afterStartTime
	 * @param beforeEndTime
	 */
	private void reloadFestivalCache(Date afterStartTime, Date beforeEndTime) {
		//前后各扩展两年
		Date sTime = DateUtils.addYears(afterStartTime, -2);
		Date eTime = DateUtils.addYears(beforeEndTime, 2);
		
		if(eTime.after(periodEnd)){
			eTime = periodEnd;
		}
		// If the widened start still lies past the upper bound, the window is pulled back to the
		// two years before the clamped end, so the start stays before the end.
		if(sTime.after(periodEnd)){
			sTime = DateUtils.addYears(eTime, -2);
		}
		if(sTime.before(periodStart)){
			sTime = periodStart;
		}
		if(eTime.before(periodStart)){
			eTime = DateUtils.addYears(eTime, 2);
		}
		festivalCache = TimeFlowServiceUtils.getTimeFlowFestivals(sTime, eTime);
		festivalCacheStart = sTime;
		festivalCacheEnd = eTime;
	}
	/**
	 * 获取下一天开始时间
	 * @return
	 */
	private Date getFutureBegin(){
		// Local-time midnight at the start of tomorrow: future cards are those starting on a later
		// day than today.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}
	
	/**
	 * 得到将来缓存
	 * 因为有可能系统时间修改，所以能检查一下缓存是否是最新的
	 * @return
	 */
	private List<TimeCard> getFutureCache(){
		Date newBegin = getFutureBegin();
		// A new day or a changed system clock moves the boundary, and the list is then rebuilt
		// newest-first from cardCache.
		if(newBegin.equals(futureBegin)){//无需更新
			return futureCache;
		}else{
			futureBegin = newBegin;
			futureCache.clear();
			//倒排查找
			for(int i=cardCache.size()-1;i>=0;i--){
				TimeCard card = cardCache.get(i);
				if(card.getStart().before(newBegin)){
					break;
				}
				futureCache.add(card);
			}
		}
		return futureCache;
	}
	
	/**
	 * 获取未处理数据(已封装新的列表，可以修改它)
	 * @return
	 */
	public synchronized List<TimeCard> getUntreatedData(){
		// Returns a copy, so callers may change it without touching the cache.
		return new ArrayList<TimeCard>(untreatedCache);
	}
	public synchronized List<TimeCard> getAnchorData(){
		return new ArrayList<TimeCard>(anchorCache);
	}
	/**
	 * 获得未来数据
	 * @return
	 */
	public synchronized List<TimeCard> getFutureData(Date drag){
		// Keeps cards starting at or after drag, in the cache's newest-first order.
		List<TimeCard> futures = new ArrayList<TimeCard>();
		for(TimeCard card : getFutureCache()){
			if(!card.getStart().before(drag)){
				futures.add(card);
			}
		}
		return futures;
	}
	
	
	
	/**
	 * 判断卡是否未处理
	 * @param card
	 * @return
	 */
	public boolean isUntreated(TimeCard card){
		//待办类型卡，且开始时间和结束时间的类型都为2
		if(TimeFlowUtil.checkTodo(card.getInfocat())
				&& card.getStartTimeType() == 2
				&& card.getEndTimeType() == 2){
			return true;
		}
		return false;
	}
	
	/**
	 * 得到今天时间偏移
	 * @param filters
	 * @return
	 */
	public synchronized Date getTodayAfterTime(List<Integer> filters) {
		
		Date result = null;
		Date begin = TimeFlowUtils.getEndOfDay(new Date());
		List<TimeCard> futureCards = null;
		List<TimeFlowFestivals> futureFestivals = null;
		List<TimeCard> acrossCards = null;
		
		
		if(!TimeFlowUtils.isFilterCard(filters)){
			// A load count of 1 still returns every card that shares the first card's day; only
			// the first one's start is used.
			futureCards = fetchCardCacheByCount(begin, 1, 1, filters);
		}
		int futureSize = 0;
		if(futureCards != null && !futureCards.isEmpty()){
			result = futureCards.get(0).getStart();
			futureSize = futureCards.size();
		}
		
		if(!TimeFlowUtils.isFilterFestival(filters)){
			// With a card found, this returns the festivals between begin and that card (lessCount
			// drops to 0 or below); with none, it returns the first festival at or after begin.
			futureFestivals = fetchFestivalCacheByCount(begin, result, futureSize, begin, 1, 1);
		}
		
		acrossCards = fetchAcrossTimeCache(begin, filters);
		if(futureFestivals != null && !futureFestivals.isEmpty()){
			Date temp = futureFestivals.get(0).getDate();
			if(result == null || result.after(temp)){
				result = temp;
			}
		}
		
		// A card still running across begin overrides everything, so the result is begin itself;
		// with no card, festival or spanning card, null is returned.
		if(acrossCards != null && !acrossCards.isEmpty()){
			result = begin;
		}
		return result;
	}
	
}
