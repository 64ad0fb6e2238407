package com.dordenia.framework.commu.entity;

/**
 * <p>
 * Description: [沟通室与业务数据的关联, 按沟通室收在 UnifyReceiveRet 中]
 * </p>
 */
public class CommuRelation {
}
