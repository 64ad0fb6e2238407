/*
 * Loader contract: loadData takes four dates, and getData returns a list of OTimeAreaINode nodes.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import java.util.Date;
import java.util.List;

/**
 * 时间节点的数据加载接口
 *
 */
public interface TAINDataLoader {

    public void loadData(Date balanceTime, Date startTime, Date endTime, Date lastTime);

    public List<OTimeAreaINode> getData();
}
