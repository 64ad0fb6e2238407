package com.dordenia.app.timeflow.client.comp.interfaces;

import java.util.Date;
import java.util.List;

/**
 * 时间区块布局接口
 *
 */
public interface TimeAreaContentLayout {

    /**
     * 布局
     *
     * @param list   绘制数据列表
     * @param width  宽度
     * @param height 高度
     * @param start  边界上开始时间范围，是时间轴最后开始边界
     * @param end    边界上结束时间范围，是时间轴最后结束边界
     */
    public void layout(List<OTimeAreaINode> list, Integer width,
                       Integer height, Date start, Date end, long type);

    /**
     * 布局
     *
     * @param list       绘制数据列表
     * @param width      宽度
     * @param height     高度
     * @param outerStart 边界上开始时间范围，是时间轴最后开始边界
     * @param outerEnd   边界上结束时间范围，是时间轴最后结束边界
     */
    public void layout(List<OTimeAreaINode> list, Integer width,
                       Integer height, Date outerStart, Date outerEnd, Date innerStart,
                       Date innerEnd, long type);
}
