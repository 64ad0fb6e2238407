/*
 * Converts between the business nodes shown in a search result list and the row objects held by
 * the two kinds of list view, and finds a node's position in a view. convertToViewData wraps one
 * node, or each node of a list, in DetailTableData for a TableView or IconTableData for an
 * IconView, with the node's tfId as the row id and the node itself as the business data.
 * getIsListByViewData reverses that and flattens simple groups, and getIndexByTimeFlowIS searches
 * the view model's rows by id. Any other view type yields null or -1.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeFlowISConverter {

    /**
     * Returns one data object for a single node, a new List for a List, and null for any other
     * input or view type. A list of nodes a, b, c gives three rows in the same order with ids
     * a.getTfId(), b.getTfId() and c.getTfId(). List elements must not be null, because getTfId is
     * called on each one before anything else.
     */
    public static Object convertToViewData(Object obj, IListView viewComp) {
        if (viewComp instanceof TableView) {
            DetailTablelModel model = ((TableView)viewComp).getModel();
            model.getColumns();
            DetailTableData data = null;
            List<DetailTableData> dataList=null;
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode tfis = (TimeFlowISNode)obj;
                data = new DetailTableData();
                data.setId(tfis.getTfId());
                data.setBusinessData(tfis);
                return data;
             
            }
            else if (obj instanceof List) {
                // The cast checks no element types, so an element that is not a TimeFlowISNode
                // throws ClassCastException at its getTfId call.
                @SuppressWarnings("unchecked")
                List<TimeFlowISNode> isViewList = (List)obj;
                dataList = new ArrayList<DetailTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new DetailTableData();
                    data.setId(isViewList.get(i).getTfId());
                    if (isViewList.get(i)== null) {
                    }
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }
                return dataList;
            }
        }
        else if (viewComp instanceof IconView) {

            
            IconTableData data = null;
            IconTablelModel model = ((IconView)viewComp).getModel();
            model.getColumns();
            List<IconTableData> dataList = null;
            if (obj instanceof TimeFlowISNode) {
                TimeFlowISNode isView = (TimeFlowISNode)obj;
                data = new IconTableData();
                data.setId(isView.getTfId());
                data.setBusinessData(isView);
                return data;
            }
            else if (obj instanceof List) {
                @SuppressWarnings("unchecked")
                List<TimeFlowISNode> isViewList = (List)obj;
                dataList = new ArrayList<IconTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new IconTableData();
                    data.setId(isViewList.get(i).getTfId());
                    if (isViewList.get(i)== null) {
                    }
                 
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }
                return dataList;
            }
        }
        return null;
    }

 
    /**
     * Only DATA and GROUP_SIMPLE rows contribute, and any other data type is skipped. A group's
     * children replace the group one level deep, so [DATA a, GROUP_SIMPLE{b, c}] becomes [a, b,
     * c]. Empty input gives an empty list, and an unknown view type gives null. Every entry must
     * be the data class that matches the view, and its data type must be non-null.
     */
    @SuppressWarnings("unchecked")
    public static List<TimeFlowISNode> getIsListByViewData(List viewDataList, IListView viewComp) {
        List<TimeFlowISNode> retList = new ArrayList<TimeFlowISNode>();
        if (viewComp instanceof TableView) {
            for (int i = 0; i < viewDataList.size(); i++) {
                DetailTableData data = (DetailTableData)viewDataList.get(i);
                // equals is called on the data type itself, so a row with a null type throws here.
                if (data.getDataType().equals(DetailTableData.DetailTableDataType.DATA)) {
                    retList.add((TimeFlowISNode)data.getBusinessData());
                }
                else if (data.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                    List<DetailTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((TimeFlowISNode)subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        }
        else if (viewComp instanceof IconView) {
            for (int i = 0; i < viewDataList.size(); i++) {
                IconTableData data = (IconTableData)viewDataList.get(i);
                if (data.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                    retList.add((TimeFlowISNode)data.getBusinessData());
                }
                else if (data.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                    List<IconTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((TimeFlowISNode)subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        }
        return null;
    }

  
  
    /**
     * Returns the position of the first row in the model's table data list whose id equals the
     * node's tfId. If no row matches, or the view is of another type, the result is -1. The node
     * must not be null.
     */
    public static int getIndexByTimeFlowIS(TimeFlowISNode view, IListView viewComp) {
        int index = -1;
        List<DetailTableData> list = null;
        if (viewComp instanceof TableView) {
            TableView tableView = (TableView)viewComp;
            DetailTablelModel model = tableView.getModel();
            list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Rows without an id are skipped rather than compared.
                if (list.get(i).getId() != null && list.get(i).getId().equals(view.getTfId())) {
                    return i;
                }
            }
        }
        else if (viewComp instanceof IconView) {
            IconView iconView = (IconView)viewComp;
            IconTablelModel model = iconView.getModel();
            List<IconTableData> list1 = model.getTableDatas();
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i).getId() != null && list1.get(i).getId().equals(view.getTfId())) {
                    return i;
                }
            }
        }
        return index;
    }


    /**
     * Builds a resource path of the form "explorer/content/snapshot/" + icon name + viewType +
     * ".png" and loads it through UIAdapterUtil. A null, empty or "is" key uses the notepad icon,
     * and any other key looks up the file-type icon map. For a viewType "X", the key "is" gives
     * "explorer/content/snapshot/notepadX.png".
     */
    private static Image getImage(String key, String viewType) {
        StringBuilder path = new StringBuilder("explorer/content/snapshot/");
        if (key == null || key.equals("") || key.equals("is")) {
            path.append("notepad");
        }
        else {
            Map<String, String> fileIconMap = FileTypeUtil.getInstance().getFileIconMap();
            // A key that is missing from the map returns null, and StringBuilder appends that as
            // the text "null".
            path.append(fileIconMap.get(key));
        }
        path.append(viewType).append(".png");
        return UIAdapterUtil.getInstance().getLocalImage(path.toString());
    }

}
