/*
 * Data-access contract for the time area. It queries TimeCard lists by a text condition or by date
 * range, and festival records by range plus an int type. It checks single dates for festivals, and
 * persists a changed node through doModifyToDo, which reports success as a boolean.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;

import java.util.Date;
import java.util.List;

/**
 * @Description: 本地业务接口类
 */
public interface TAINController {

    /**
     * 根据任务名模糊查询数据
     */
    List<TimeCard> doFetchToDoDataByCond(String cond);

    /**
     * 更新操作，更新TimeFlowTodo表
     */
    boolean doModifyToDo(OTimeAreaINode node);

    /**
     * 根据时间段获取数据
     */
    List<TimeCard> doFetchToDoData(Date startDate, Date endDate);

    /**
     * 根据时间获取节假日信息
     */
    List<TimeFlowFestivals> doFetchFestivalsDate(Date startDate, Date endDate, int type);

    /**
     * Returns one festival record for a single date.
     */
    TimeFlowFestivals doCheckOneDayIsFestivals(Date date);

    /**
     * Boolean check of one date against lunar festivals.
     */
    boolean isLunarFestival(Date date);

}
