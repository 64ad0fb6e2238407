/*
 * Maps member rows to and from the two list view types. Table views hold one DetailTableData per
 * MemberRemoveData, while icon views hold one IconTableData per MemberRemoveData array. Each row
 * id is the member's user id, and getIndexByTimeFlowIS uses that id to find a row again.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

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

/**
 * 成员移除面板列表适配器
 *
 */
public class MemberRemoveConverter {

    /**
     * convertToViewData:说明数据转换规则 : 成员数据 -> 列表视图数据. <br>
     *
     */

    public static Object convertToViewData(Object obj, IListView viewComp) {
        // A TableView accepts a single MemberRemoveData or a List of them, and an IconView accepts
        // a single array or a List of arrays; any other combination returns null.
        if (viewComp instanceof TableView) {
            DetailTablelModel model = ((TableView) viewComp).getModel();
            model.getColumns();
            DetailTableData data = null;
            List<DetailTableData> dataList = null;

            if (obj instanceof MemberRemoveData) {
                MemberRemoveData memberData = (MemberRemoveData) obj;
                data = new DetailTableData();
                data.setId(memberData.getMember().getUserId());
                data.setBusinessData(memberData);
                return data;
            } else if (obj instanceof List) {
                List<MemberRemoveData> isViewList = (List<MemberRemoveData>) obj;
                dataList = new ArrayList<DetailTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new DetailTableData();
                    data.setId(isViewList.get(i).getMember().getUserId());
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }
                return dataList;
            }
        } else if (viewComp instanceof IconView) {
            IconTableData data = null;
            IconTablelModel model = ((IconView) viewComp).getModel();
            model.getColumns();
            List<IconTableData> dataList = null;

            if (obj instanceof MemberRemoveData[]) {
                MemberRemoveData[] isView = (MemberRemoveData[]) obj;
                data = new IconTableData();
                // The id comes from the last element of the array, which for the one-element
                // arrays built by MemberRemovePane is the only member.
                data.setId(isView[isView.length - 1].getMember().getUserId());
                data.setBusinessData(isView);
                return data;
            } else if (obj instanceof List) {
                // For a list, each array becomes one IconTableData in the same order, with the
                // array itself kept as business data.
                List<MemberRemoveData[]> isViewList = (List<MemberRemoveData[]>) obj;
                dataList = new ArrayList<IconTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new IconTableData();
                    data.setId(isViewList.get(i)[isViewList.get(i).length - 1].getMember().getUserId());
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }
                return dataList;
            }
        }
        return null;
    }

    /**
     * viewDataList:说明Table数据转Is数据. <br>
     *
     * @param viewDataList
     * @param viewComp
     * @return
     */
    public static List<MemberRemoveData[]> getIsListByViewData(List viewDataList, IListView viewComp) {
        // Turns view rows back into member arrays. A DATA row adds its own member, a GROUP_SIMPLE
        // row adds each of its sub rows in order, and rows of any other type are skipped; other
        // view types return null.
        List<MemberRemoveData[]> retList = new ArrayList<MemberRemoveData[]>();
        if (viewComp instanceof TableView) {
            DetailTableData data = null;
            for (int i = 0; i < viewDataList.size(); i++) {
                data = (DetailTableData) viewDataList.get(i);
                if (data.getDataType().equals(DetailTableData.DetailTableDataType.DATA)) {
                    // Table rows hold single members, so each is wrapped in a one-element array to
                    // match the icon form.
                    retList.add(new MemberRemoveData[] { (MemberRemoveData) data.getBusinessData() });
                } else if (data.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                    List<DetailTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add(new MemberRemoveData[] { (MemberRemoveData) subList.get(j).getBusinessData() });
                    }
                }
            }
            return retList;
        } else if (viewComp instanceof IconView) {
            IconTableData data = null;
            for (int i = 0; i < viewDataList.size(); i++) {
                data = (IconTableData) viewDataList.get(i);
                if (data.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                    // Icon rows already hold the array, so it is added as is.
                    retList.add((MemberRemoveData[]) data.getBusinessData());
                } else if (data.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                    List<IconTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((MemberRemoveData[]) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        }
        return null;
    }

    /**
     * view:返回成员数据在视图中的索引, 找不到时返回-1. <br>
     *
     * @return
     */
    public static int getIndexByTimeFlowIS(MemberRemoveData[] view, IListView viewComp) {
        // Searches the model's rows in order for the first id equal to the user id of the array's
        // last member. It returns -1 when nothing matches or the view is neither kind.
        if (viewComp instanceof TableView) {
            TableView tableView = (TableView) viewComp;
            DetailTablelModel model = tableView.getModel();
            List<DetailTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(view[view.length - 1].getMember().getUserId())) {
                    return i;
                }
            }
        } else if (viewComp instanceof IconView) {
            IconView iconView = (IconView) viewComp;
            IconTablelModel model = iconView.getModel();
            List<IconTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Rows with a null id are skipped here, while the table branch compares every row
                // id directly.
                if (list.get(i).getId() != null) {
                    if (list.get(i).getId().equals(view[view.length - 1].getMember().getUserId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Builds "explorer/content/snapshot/" plus an icon name plus viewType plus ".png". A null,
     * empty or "is" key uses "notepad", so a null key with viewType "_big" gives
     * "explorer/content/snapshot/notepad_big.png".
     */
    private static Image getImage(String key, String viewType) {
        StringBuilder path = new StringBuilder("explorer/content/snapshot/");
        if (key == null || key.equals("") || key.equals("is")) {
            path.append("notepad");
        } else {
            path.append(ToolManager.getToolManager().getIconName(key));
        }
        path.append(viewType).append(".png");
        return UIAdapterUtil.getInstance().getLocalImage(path.toString());
    }

}
