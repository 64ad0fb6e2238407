/*
 * Lets the collaboration framework turn a subject id into time-card data. The id is split at
 * underscores into an owner id and a card id, and the card is looked up by that card id. One
 * method reports whether the card exists; the other builds a room from its title and a join way.
 * Both reject a null id or one that does not split into exactly two parts.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.access.ICommuModuleAccessor;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

/**
 * 任务协同模块的访问对象
 * 
 */
public class TimeFlowCommuAccessor implements ICommuModuleAccessor
{
    /**
     * 
     * <pre>
     * 判断 某个ID的项目数据是否存在
     * </pre>
     * 
     * @param subjectId subjectId
     * @return boolean
     */
    @Override
    public boolean isSubjectInfoExist(String subjectId)
    {
        if (subjectId != null)
        {
            // String.split drops trailing empty parts, so "u1_" gives one part and is rejected, as
            // is "a_b_c" with three parts.
            String[] strArr = subjectId.split("_");
            if (strArr.length != 2)
            {
                return false;
            }
            String userId = strArr[0];
            String dataId = strArr[1];
            List<TimeCard> timeCards =
                    TimeFlowServiceUtils.getTimeCardByCondition("id ='" + dataId.replace("'", "''")
                            + "' and infodeleted = 0");
            if(timeCards != null && !timeCards.isEmpty())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * <pre>
     * 获取协同房间数据
     * </pre>
     * 
     * @param subjectId subjectId
     * @return CommuRoom
     */
    @Override
    public CommuRoom getCommuRoomFromSubjectInfo(String subjectId)
    {
        CommuRoom root = null;
        if (subjectId != null)
        {
            String[] strArr = subjectId.split("_");
            if (strArr.length != 2)
            {
                return root;
            }
            String userId = strArr[0];
            String dataId = strArr[1];
            // Unlike isSubjectInfoExist, this lookup goes by id alone, without the infodeleted
            // condition.
            TimeCard timeFlowIS = TimeFlowServiceUtils.getTimeCardById(dataId);
            if (timeFlowIS != null)
            {
                String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                // When the owner in the id is the current user, they organize the room and join it
                // themselves with way type 1.
                if (userId != null && userId.equals(currUserId))
                {
                    root = new CommuRoom();
                    root.setSubject(timeFlowIS.getTitle());
                    
                    CommuJoinWay joinWay = new CommuJoinWay();
                    joinWay.setUserId(userId);
                    joinWay.setType(1);
                    
                    root.setJoinWay(joinWay);
                    root.setOrganizer(userId);
                    root.setModuleId("a3447940-3682-1350-c354-47e751052");
                    return root;
                }
                else
                {
                    root = new CommuRoom();
                    root.setSubject(timeFlowIS.getTitle());
                    root.setOrganizer(userId);
                    
                    CommuJoinWay joinWay = new CommuJoinWay();
                    JSONObject presrc = timeFlowIS.getPresrc();
                    // For other owners the join way comes from the card's presrc userid and way
                    // fields, or falls back to the owner with type 2 when presrc is absent.
                    if (presrc != null)
                    {
                        String uId = presrc.optString("userid");
                        int way = presrc.optInt("way");
                        
                        joinWay.setUserId(uId);
                        joinWay.setType(way);
                    }
                    else
                    {
                        joinWay.setUserId(userId);
                        joinWay.setType(2);
                    }
                    
                    root.setJoinWay(joinWay);
                    root.setModuleId("a3447940-3682-1350-c354-47e751052");
                    return root;
                }
            }
        }
        // Reached with null when the id is null, malformed or names no card.
        return root;
    }
}
