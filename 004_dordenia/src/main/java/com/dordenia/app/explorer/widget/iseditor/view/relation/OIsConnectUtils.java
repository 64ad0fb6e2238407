/*
 * Copies the display fields of one relation entry onto a group entry, so the group shows that
 * relation's type, ids, format, times, relationship text, annotation state and count.
 */
package com.dordenia.app.explorer.widget.iseditor.view.relation;

import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;

/**
 * 关系显示的工具类
 */
public class OIsConnectUtils {

    /**
     * 更新关系分组的显示数据<br/>
     * 将分组中某一个关系的数据更新到关系分组中
     * 
     * @param dataGroup
     * @param data
     */
    public static void refreshDataGroup(RelationShowData dataGroup, RelationShowData data) {
        // Group identity, member list and fold state are never set here, so the group keeps its
        // grouping and place while it takes on the shown relation's values.
        dataGroup.setRelationType(data.getRelationType());
        dataGroup.setIsid(data.getIsid());
        dataGroup.setDformat(data.getDformat());
        dataGroup.setCreatedTime((data.getCreatedTime()));
        dataGroup.setRelationShip(data.getRelationShip());
        dataGroup.setRelationShipShow(data.getRelationShipShow());
        dataGroup.setUpdatedTime((data.getUpdatedTime()));

        dataGroup.setShowMoreAnnoBth(data.isShowMoreAnnoBth());
        dataGroup.setUseAnno(data.getUseAnno());
        dataGroup.setAnnoList(data.getAnnoList());

        dataGroup.setCount(data.getCount());
    }
}
