/*
 * Static helpers for relation data. One copies display fields from one RelationShowData into
 * another. The other builds primary–slave Relation objects whose relation text is a JSON object.
 * createPrimarySlaveryRelation uses the private createRelationShip to build that JSON from the
 * target id, the relationship and a vtype flag, then stores it as a string.
 */
package com.dordenia.app.explorer.widget.iseditor.view.relation;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

public class OIsConnectUtils {
    /**
     * Overwrites each listed field of dataGroup with the value from data, null values included.
     */
    public static void refreshDataGroup(RelationShowData dataGroup, RelationShowData data) {
        dataGroup.setRelationType(data.getRelationType());
        dataGroup.setIsid(data.getIsid());
        dataGroup.setDformat(data.getDformat());
        dataGroup.setCreatedTime(data.getCreatedTime());
        dataGroup.setRelationShip(data.getRelationShip());
        dataGroup.setRelationShipShow(data.getRelationShipShow());
        dataGroup.setUpdatedTime(data.getUpdatedTime());
        dataGroup.setShowMoreAnnoBth(data.isShowMoreAnnoBth());
        dataGroup.setUseAnno(data.getUseAnno());
        dataGroup.setAnnoList(data.getAnnoList());
    }

    /**
     * A JSONException is logged and not rethrown, so the caller receives whatever keys were put
     * before the failure.
     */
    private static JSONObject createRelationShip(String id, String relationship, Integer vtype) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", id);
            ret.put("relationship", relationship);
            ret.put("vtype", vtype);
        } catch (JSONException ex) {
            OriLog.getLogger(OIsConnectUtils.class).error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 创建主从关系
     *
     * @param srcInfoid
     *            源id
     * @param tgtInfoid
     *            目标id
     * @param relationShip
     *            关系
     * @param primary
     *            源是否主信息,否则是从
     * @return 主从关系
     */
    public static Relation createPrimarySlaveryRelation(String srcInfoid, String tgtInfoid, String relationShip,
            boolean primary) {
        Relation rel = new Relation();
        rel.setSrcInfoId(srcInfoid);
        rel.setTgtInfoId(tgtInfoid);
        rel.setType(RelationType.PRIMARY_SLAVERY);
        // Grade is always 1 for relations built here.
        rel.setGrade(1);
        // 源是主
        if (primary) {
            rel.setRelation(createRelationShip(tgtInfoid, relationShip, 1).toString());
        }
        // 源是从
        else {
            rel.setRelation(createRelationShip(tgtInfoid, relationShip, 0).toString());
        }
        return rel;
    }

}
