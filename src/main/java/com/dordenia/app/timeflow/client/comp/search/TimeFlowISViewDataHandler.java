/*
 * Keeps a list-view data list of TimeFlow search results grouped, for both the detail table view
 * and the icon view. Adding an item does one of three things: a matching plain item is replaced in
 * place by a new simple group holding both, a matching group gets the item appended, and with no
 * match the item is appended to the list. Removal finds the item by id, either at top level or
 * inside a group, and turns a group that drops to one member back into a plain entry. Update is a
 * removal followed by an add on the same list, and standard groups are never changed.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TimeFlowISViewDataHandler
 * @Description: 搜索结果数据处理类
 */
public class TimeFlowISViewDataHandler implements IViewDataHandler {

    /**
     * Standard grouping is not handled here; this hook and the other standard-group hooks leave
     * the list unchanged.
     */
    public void addStandardGroupData(List list, Object data) {
    }

    public void removeStandardGroupData(List list, Object data) {

    }

    /**
     * Dispatches on the concrete view data type; data of any other type is ignored.
     */
    public void addSimpleGroupData(List list, Object data) {
        if (data instanceof DetailTableData) {
            doAddSimpleGroupDataForDetailTable(list, (DetailTableData) data);
        } else if (data instanceof IconTableData) {
            doAddSimpleGroupDataForIconTable(list, (IconTableData) data);
        }
    }

    public void removeSimpleGroupData(List list, Object data) {
        if (data instanceof DetailTableData) {
            doRemoveSimpleGroupDataFromDetailTable(list, (DetailTableData) data);
        } else if (data instanceof IconTableData) {
            doRemoveSimpleGroupDataFromIconTable(list, (IconTableData) data);
        }
    }

    /**
     * @Method: doAddSimpleGroupDataForDetailTable
     * @Description: 通过表格视图显示搜索结果数据时添加简单分组数据
     * @param tableDataList 列表数据
     * @param tableData 待处理的列表数据
     */
    @SuppressWarnings({"incomplete-switch", "null"})
    private void doAddSimpleGroupDataForDetailTable(List<DetailTableData> tableDataList, DetailTableData tableData) {

        // An entry groups with the new item only when all four keys match: display title,
        // TimeFlowIS id, inhertitle and TITLE. A new group stores these keys under grouptitle,
        // timeperiod, inhertitle and label, so later items can be compared against the group.
        String keyTltle = (String) tableData.get("localtitle");
        String tagName = "timeperiod";
        String index = "inhertitle";
        String label = "label";
        String keyTimeperiod = ((TimeFlowIS) tableData.getBusinessData()).getID();
        String keyIndex = ((TimeFlowIS) tableData.getBusinessData()).getInhertitle();
        String keyLable = ((TimeFlowIS) tableData.getBusinessData()).getTITLE();

        boolean canGroup = false;
        DetailTableData dataItem = null;
        String itemTltle = "";
        String itemTimePeriod = "";
        String itemIndex = "";
        String itemLabel = "";

        // The loop does not stop at the first match; canGroup only records whether at least one
        // entry took the new item.
        for (int i = 0; i < tableDataList.size(); i++) {
            dataItem = tableDataList.get(i);
            switch (dataItem.getDataType()) {
                case DATA: {
                    itemTltle = (String) dataItem.get("localtitle");
                    itemTimePeriod = ((TimeFlowIS) dataItem.getBusinessData()).getID();
                    itemIndex = ((TimeFlowIS) dataItem.getBusinessData()).getInhertitle();
                    itemLabel = ((TimeFlowIS) dataItem.getBusinessData()).getTITLE();


                    if (itemTltle.equals(keyTltle) && itemTimePeriod.equals(keyTimeperiod) && itemIndex.equals(keyIndex) && itemLabel.equals(keyLable)) {
                        // The new group replaces the plain item at its position, so the list order
                        // is kept.
                        int idx = tableDataList.indexOf(dataItem);
                        DetailTableData groupData = new DetailTableData();
                        groupData.setDataType(DetailTableData.DetailTableDataType.GROUP_SIMPLE);
                        groupData.setIcon(null);
                        groupData.put("grouptitle", keyTltle);
                        // A new group starts folded, with current set to the id of the item that
                        // was already in the list.
                        groupData.put("fold", true);
                        groupData.put(tagName, itemTimePeriod);
                        groupData.put(label, itemLabel);
                        groupData.put(index, itemIndex);
                        groupData.put("current", dataItem.getId());
                        List<DetailTableData> subList = new ArrayList<DetailTableData>();
                        subList.add(dataItem);
                        subList.add(tableData);
                        groupData.setSubList(subList);
                        // count mirrors the sub-list size; a freshly made group holds the existing
                        // item plus the new one, so count is 2.
                        groupData.put("count", subList.size());
                        tableDataList.set(idx, groupData);
                        canGroup = true;
                    }

                }
                break;
                case GROUP_SIMPLE: {
                    itemTltle = (String) dataItem.get("grouptitle");
                    itemTimePeriod = (String) dataItem.get(tagName);
                    itemIndex = (String) dataItem.get(index);
                    itemLabel = (String) dataItem.get(label);

                    // Groups are compared on the same four values, so a group built above keeps
                    // absorbing later items that have the same title, id, inhertitle and TITLE.
                    if (itemTltle.equals(keyTltle) && itemTimePeriod.equals(keyTimeperiod) && itemIndex.equals(keyIndex) && itemLabel.equals(keyLable)) {
                        List<DetailTableData> subList = dataItem.getSubList();
                        subList.add(tableData);
                        dataItem.put("count", subList.size());
                        canGroup = true;
                    }
                }
                break;
                case GROUP_STANDARD:
                    break;
            }
        }
        // With no match anywhere, the item goes to the end of the list as a plain entry.
        if (!canGroup) {
            tableDataList.add(tableData);
        }
    }

    /**
     * @Method: doAddSimpleGroupDataForIconTable
     * @Description: 通过图标视图显示搜索结果数据时添加简单分组数据
     * @param tableDataList 列表数据
     * @param tableData 待处理的列表数据
     */
    @SuppressWarnings({"incomplete-switch", "null"})
    private void doAddSimpleGroupDataForIconTable(List<IconTableData> tableDataList, IconTableData tableData) {

        // The icon view groups by TimeFlowIS TITLE alone, not by the four keys the detail view
        // uses.
        String keyTitle = ((TimeFlowIS) tableData.getBusinessData()).getTITLE();
        String tagName = "tpid";
        String index = "inhertitle";
        String label = "label";
        boolean canGroup = false;
        IconTableData dataItem = null;

        for (int i = 0; i < tableDataList.size(); i++) {
            dataItem = tableDataList.get(i);
            // These values are reset for each entry, so values read from one group never carry
            // over to the next entry.
            String itemTitle = "";
            String itemIndex = "";
            String itemLabel = "";
            String itemTpid = "";
            switch (dataItem.getDataType()) {
                case DATA: {
                    itemTitle = ((TimeFlowIS) dataItem.getBusinessData()).getTITLE();
                    itemIndex = ((TimeFlowIS) dataItem.getBusinessData()).getInhertitle();
                    if (itemTitle.equals(keyTitle)) {
                        int idx = tableDataList.indexOf(dataItem);
                        IconTableData groupData = new IconTableData();
                        groupData.setDataType(IconTableData.IconTableDataType.GROUP_SIMPLE);
                        groupData.setBigIcon(null);
                        groupData.setMiddleIcon(null);
                        groupData.setSmallIcon(null);
                        groupData.put("grouptitle", keyTitle);
                        groupData.put("fold", true);
                        groupData.put("current", dataItem.getId());
                        groupData.put(tagName, itemTpid);
                        groupData.put(label, itemLabel);
                        groupData.put(index, itemIndex);
                        List<IconTableData> subList = new ArrayList<IconTableData>();
                        subList.add(dataItem);
                        subList.add(tableData);
                        groupData.setSubList(subList);
                        groupData.put("count", subList.size());
                        tableDataList.set(idx, groupData);
                        canGroup = true;
                    }
                }
                break;
                case GROUP_SIMPLE: {
                    itemTitle = (String) dataItem.get("grouptitle");
                    itemTpid = (String) dataItem.get(tagName);
                    itemIndex = (String) dataItem.get(index);
                    itemLabel = (String) dataItem.get(label);
                    // Only the group title is compared; the other fields read above do not affect
                    // the match.
                    if (itemTitle.equals(keyTitle)) {
                        List<IconTableData> subList = dataItem.getSubList();
                        subList.add(tableData);
                        dataItem.put("count", subList.size());
                        canGroup = true;
                    }
                }
                break;
                case GROUP_STANDARD:
                    break;
            }
        }
        // With no match, the item is appended to the list as a plain entry.
        if (!canGroup) {
            tableDataList.add(tableData);
        }
    }

    /**
     * @Method: doRemoveSimpleGroupDataFromDetailTable
     * @Description: 通过表格视图显示搜索结果数据时删除简单分组数据
     * @param list 列表数据
     * @param removeData 待处理的列表数据
     */
    @SuppressWarnings({"incomplete-switch", "null"})
    private void doRemoveSimpleGroupDataFromDetailTable(List<DetailTableData> list, DetailTableData removeData) {

        // A null or empty list, or a null item, leaves the list as it is.
        if (list == null || list.isEmpty() || removeData == null) {
            return;
        }
        DetailTableData dataItem = null;
        for (int i = 0; i < list.size(); i++) {
            dataItem = list.get(i);
            switch (dataItem.getDataType()) {
                case DATA: {
                    // Items are matched by id, not by reference; a top-level match is removed and
                    // the method returns at once.
                    if (dataItem.getId().equals(removeData.getId())) {
                        list.remove(i);
                        return;
                    }
                }
                break;
                case GROUP_SIMPLE: {
                    List<DetailTableData> subList = dataItem.getSubList();
                    DetailTableData subDataItem = null;
                    // The group's sub-list is scanned for the id, and the outer loop keeps going
                    // after a match inside a group.
                    for (int j = 0; j < subList.size(); j++) {
                        subDataItem = subList.get(j);
                        if (subDataItem.getId().equals(removeData.getId())) {
                            // A two-member group that loses one member is replaced at position i
                            // by the remaining item, turning it back into a plain entry; for
                            // example, removing B from group [A, B] leaves A in the group's place.
                            if (subList.size() == 2) {
                                subList.remove(j);
                                DetailTableData data = subList.get(0);
                                list.set(i, data);
                            } else {
                                // A larger group keeps its place: count is refreshed and current
                                // moves to the first remaining member; for example, removing A
                                // from [A, B, C] gives count 2 and current set to B's id.
                                subList.remove(j);
                                dataItem.put("count", subList.size());
                                dataItem.put("current", subList.get(0).getId());
                            }
                        }
                    }
                }
                break;
                case GROUP_STANDARD:
                    break;
            }
        }
    }

    /**
     * @param list 列表数据
     * @param removeData 待处理的列表数据
     * @Method: doRemoveSimpleGroupDataFromIconTable
     * @Description: 通过图标视图显示搜索结果数据时删除简单分组数据
     */
    @SuppressWarnings({"incomplete-switch", "null"})
    private void doRemoveSimpleGroupDataFromIconTable(List<IconTableData> list, IconTableData removeData) {
        // Follows the same rules as the detail-table removal, applied to icon view items.
        if (list == null || list.isEmpty() || removeData == null) {
            return;
        }

        IconTableData dataItem = null;
        for (int i = 0; i < list.size(); i++) {
            dataItem = list.get(i);
            switch (dataItem.getDataType()) {
                case DATA: {
                    if (dataItem.getId().equals(removeData.getId())) {
                        list.remove(i);
                        return;
                    }
                }
                break;
                case GROUP_SIMPLE: {
                    List<IconTableData> subList = dataItem.getSubList();
                    IconTableData subDataItem = null;
                    for (int j = 0; j < subList.size(); j++) {
                        subDataItem = subList.get(j);
                        if (subDataItem.getId().equals(removeData.getId())) {
                            if (subList.size() == 2) {
                                subList.remove(j);
                                IconTableData data = subList.get(0);
                                list.set(i, data);
                            } else {
                                subList.remove(j);
                                dataItem.put("count", subList.size());
                                dataItem.put("current", subList.get(0).getId());
                            }
                        }
                    }
                }
                break;
                case GROUP_STANDARD:
                    break;
            }
        }
    }

    /**
     * Builds an icon-view entry of type FUNCTION whose localtitle is the localized
     * Global_Button_CreatePips string.
     */
    public BasicViewData createFunctionData() {
        IconTableData funcData = new IconTableData();
        funcData.setDataType(IconTableData.IconTableDataType.FUNCTION);
        funcData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString("Global_Button_CreatePips"));
        return funcData;
    }

    public void updateStandardGroupData(List list, Object data) {

    }

    public void updateSimpleGroupData(List list, Object data) {
        //以删除原数据、重新添加的方式进行数据更新
        if (data instanceof DetailTableData) {
            doUpdateSimpleGroupDataFromDetailTable(list, (DetailTableData) data);
        } else if (data instanceof IconTableData) {
            doUpdateSimpleGroupDataFromIconTable(list, (IconTableData) data);
        }
    }

    /**
     * @param list 列表数据
     * @param updateData 待处理的列表数据
     * @Method: doUpdateSimpleGroupDataFromDetailTable
     * @Description: 通过表格视图显示搜索结果数据时更新简单分组数据
     */
    private void doUpdateSimpleGroupDataFromDetailTable(List<DetailTableData> list, DetailTableData updateData) {
        // A null or empty list, or a null item, is left as it is; with an empty list the item is
        // not added either.
        if (list == null || list.isEmpty() || updateData == null) {
            return;
        }

        // Order matters: removing first takes the item out of whatever entry or group it sat in
        // under its old values, and the add then regroups it by its current keys, so it cannot
        // match its own stale entry.
        doRemoveSimpleGroupDataFromDetailTable(list, updateData);
        doAddSimpleGroupDataForDetailTable(list, updateData);

    }

    /**
     * @param list 列表数据
     * @param updateData 待处理的列表数据
     * @Method: doUpdateSimpleGroupDataFromIconTable
     * @Description: 通过图标视图显示搜索结果数据时更新简单分组数据
     */
    private void doUpdateSimpleGroupDataFromIconTable(List<IconTableData> list, IconTableData updateData) {

        if (list == null || list.isEmpty() || updateData == null) {
            return;
        }
        // Uses the same remove-then-add sequence as the detail view, with the icon view's
        // title-only grouping.
        doRemoveSimpleGroupDataFromIconTable(list, updateData);
        doAddSimpleGroupDataForIconTable(list, updateData);
    }
}
