/*
 * Implemented by a business module so the communication service can check that a subject exists
 * and build a room from it, both keyed by the same subjectId string.
 */
package com.dordenia.framework.commu.access;

import com.dordenia.framework.commu.entity.CommuRoom;

/**
 * <p>
 * Description: [业务模块提供给沟通服务的接口: 主题信息是否存在, 由主题信息建沟通室]
 * </p>
 */
public interface ICommuModuleAccessor {

	public boolean isSubjectInfoExist(String subjectId);

	public CommuRoom getCommuRoomFromSubjectInfo(String subjectId);
}
