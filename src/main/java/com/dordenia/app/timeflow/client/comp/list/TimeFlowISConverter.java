/*
 * Converts TimeFlowISNode business objects to and from the row data of the framework's two list
 * views: TableView rows are DetailTableData and IconView rows are IconTableData. convertToViewData
 * wraps a single item, or each item of a list, into rows keyed by TfId. getIsListByViewData
 * unwraps rows back into node arrays and flattens GROUP_SIMPLE groups. getIndexByTimeFlowIS finds
 * a row by the TfId of an array's last node. A view of any other type gives null, or -1 from the
 * index lookup.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class TimeFlowISConverter {

    /**
     * The accepted input depends on the view. TableView takes one TimeFlowISNode or a List of
     * them; IconView takes one TimeFlowISNode[] or a List of arrays. Any other combination falls
     * through to null. A list input returns a new list with one row per element, in the same
     * order.
     */
    public static Object convertToViewData(Object obj, IListView viewComp) {

        if (viewComp instanceof TableView) {
            DetailTableData data = null;
            List<DetailTableData> dataList;
            DetailTablelModel model = ((TableView) viewComp).getModel();
            model.getColumns();

            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfis = (TimeFlowISNode) obj;
                // A table row uses the node's TfId as its id and the node itself as business data.
                data = new DetailTableData();
                data.setId(tfis.getTfId());
                data.setBusinessData(tfis);
                return data;
            } else if (obj instanceof List) {
                // Unchecked cast: elements must be non-null TimeFlowISNode instances, because
                // getTfId is called on each one.
                List<TimeFlowISNode> isViewList = (List) obj;
                dataList = new ArrayList<DetailTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new DetailTableData();
                    data.setId(isViewList.get(i).getTfId());
                    if (isViewList.get(i) == null) {

                    }
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }
                return dataList;
            }
        } else if (viewComp instanceof IconView) {
            IconTableData data = null;
            List<IconTableData> dataList = null;

            IconTablelModel model = ((IconView) viewComp).getModel();
            model.getColumns();
            if (obj instanceof TimeFlowISNode[]) {
                TimeFlowISNode[] isView = (TimeFlowISNode[]) obj;
                // An icon row takes its id from the last node of the array and stores the whole
                // array as business data. The array must be non-empty; for [a, b] the id is b's
                // TfId.
                data = new IconTableData();
                data.setId(isView[isView.length - 1].getTfId());
                data.setBusinessData(isView);
                return data;
            } else if (obj instanceof List) {
                // The same last-element rule applies to every array in the list, so each must be
                // non-empty.
                List<TimeFlowISNode[]> isViewList = (List) obj;
                dataList = new ArrayList<IconTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new IconTableData();
                    data.setId(isViewList.get(i)[isViewList.get(i).length - 1].getTfId());
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }

                return dataList;
            }
        }

        return null;
    }

    /**
     * Returns one node array per DATA row and one per sub-row of each GROUP_SIMPLE row; rows of
     * other types are skipped. Example: a table DATA row holding node n, followed by a group with
     * two array sub-rows, gives [[n], arr1, arr2].
     */
    public static List<TimeFlowISNode[]> getIsListByViewData(List viewDataList, IListView viewComp) {

        List<TimeFlowISNode[]> retList = new ArrayList<TimeFlowISNode[]>();
        if (viewComp instanceof TableView) {
            // Each element must be a DetailTableData, otherwise the cast throws
            // ClassCastException.
            DetailTableData[] data = new DetailTableData[viewDataList.size()];
            for (int i = 0; i < viewDataList.size(); i++) {
                data[i] = (DetailTableData) viewDataList.get(i);
                if (data[i].getDataType().equals(DetailTableData.DetailTableDataType.DATA)) {
                    Object business = data[i].getBusinessData();
                    // Table DATA rows may hold a single node, which is wrapped in a one-element
                    // array, or an array, which is used as is.
                    retList.add(business instanceof TimeFlowISNode
                            ? new TimeFlowISNode[] {(TimeFlowISNode) business}
                            : (TimeFlowISNode[]) business);
                } else if (data[i].getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                    List<DetailTableData> subList = data[i].getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        // Group sub-rows must hold arrays; a single node here fails the cast.
                        retList.add((TimeFlowISNode[]) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        } else if (viewComp instanceof IconView) {
            IconTableData[] data = new IconTableData[viewDataList.size()];
            for (int i = 0; i < viewDataList.size(); i++) {
                data[i] = (IconTableData) viewDataList.get(i);
                if (data[i].getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                    // Icon rows always hold arrays, as convertToViewData builds them.
                    retList.add((TimeFlowISNode[]) data[i].getBusinessData());
                } else if (data[i].getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                    List<IconTableData> subList = data[i].getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((TimeFlowISNode[]) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        }
        // Neither view type: returns null rather than an empty list.
        return null;
    }

    /**
     * Compares each row id with the TfId of the last element of view using equals. The first match
     * wins, and -1 means no match or an unsupported view. view must be non-empty.
     */
    public static int getIndexByTimeFlowIS(TimeFlowISNode[] view, IListView viewComp) {
        int index = -1;
        if (viewComp instanceof TableView) {
            TableView tableView = (TableView) viewComp;
            DetailTablelModel model = tableView.getModel();
            List<DetailTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Table rows must have non-null ids here, because equals is called on the row id.
                if (list.get(i).getId().equals(view[view.length - 1].getTfId())) {
                    return i;
                }
            }
        } else if (viewComp instanceof IconView) {
            IconView iconView = (IconView) viewComp;
            IconTablelModel model = iconView.getModel();
            List<IconTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Icon rows with a null id are skipped, so equals is never called on null.
                if (list.get(i).getId() == null) {
                    continue;
                } else {
                    if (list.get(i).getId().equals(view[view.length - 1].getTfId())) {
                        return i;
                    }

                }

            }
        }
        return index;
    }

    /**
     * Builds the path as "explorer/content/snapshot/" + icon name + viewType + ".png". A key that
     * is null, empty or "is" uses "notepad"; any other key maps through ToolManager's icon name.
     * viewType is appended with no separator.
     */
    private static Image getImage(String key, String viewType) {
        StringBuilder path = new StringBuilder("explorer/content/snapshot/");
        if (null == key || key.equals("") || key.equals("is")) {
            path.append("notepad");
        } else {
            path.append(ToolManager.getToolManager().getIconName(key));
        }
        path.append(viewType).append(".png");
        return UIAdapterUtil.getInstance().getLocalImage(path.toString());

    }
}
