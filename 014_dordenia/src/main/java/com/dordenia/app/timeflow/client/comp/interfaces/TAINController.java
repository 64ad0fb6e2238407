package com.dordenia.app.timeflow.client.comp.interfaces;

import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;

import java.util.Date;
import java.util.List;

//专有名词解释：
//TAI：对应T(TIME，时间)A(AREA，区间)I(ITEM，项目),即T-A-I及时间-区间内的各种项目。

public interface TAINController {

	/**
	 * 获取指定时间段内的to-do数据
	 */
	public List<TimeFlowIS> doFetchToDoData(Date sDate, Date eDate);

	/**
	 * 通过查询条件来返回符合条件的to-do数据
	 */
	public List<TimeFlowIS> doFetchToDoDataByCond(String filtMode);

	/** 根据日期返回所有的节假日数据，return类型为 List<TimeFlowFestivals> */
	public List<TimeFlowFestivals> doFetchFestivalsDate(Date sDate, Date eDate, int firstWeekOfDay);

	/**
	 * 修改to-do数据
	 */
	public boolean doModifyToDo(OTimeAreaINode tainode);

	/**
	 * 判断某一天是否有节假日返回对应的Festivals。
	 * */
	public TimeFlowFestivals doCheckOneDayIsFestivals(Date day);
	
	/**
	 * 判断某一天是否是农历中的节日
	 * */
	public boolean isLunarFestival(Date date);
}
