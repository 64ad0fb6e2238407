package com.dordenia.app.timeflow.service.module;

import com.dordenia.framework.common.date.ChineseCalendarUtils;

import java.util.Date;

/**
 * The lunar (moon) calendar for the first generation's TimeFlowBusiness: the Chinese lunar date of
 * a day, as ChineseCalendarUtils writes it.
 */
public class MoonCalendarManager {

    public String getChinaDate(Date date) {
        return ChineseCalendarUtils.solarToLunar(date);
    }
}
