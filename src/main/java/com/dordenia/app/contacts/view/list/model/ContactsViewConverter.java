/*
 * Translates contacts between the model's ContactsItem objects and the row objects of the two list
 * views. The view component's class decides the row type: a TableView gets DetailTableData and an
 * IconView gets IconTableData, and each row keeps the original item as its business data. That
 * link lets getitemListByViewData recover items from rows, while getIndexByitem finds an item's
 * row by matching ids against the view's own model. Rows store the item's fields under keys such
 * as name, createTime and updateTime, the same column names as the contacts model's default column
 * list.
 */
package com.dordenia.app.contacts.view.list.model;

import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: ContactsViewConverter.java
 * @Package com.dordenia.app.contacts.view.list.model
 * @Description: listView数据转换器
 */
public class ContactsViewConverter {
    /**
     * @Methods Name convertToViewData
     * @param obj Object
     * @param viewComp IListView
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static Object convertToViewData(Object obj,
                                           IListView viewComp) {
        // Dispatch is on the view's class; for any other IListView, or an obj that is neither a
        // ContactsItem, a List nor a String, control falls through to return null.
        if (viewComp instanceof TableView) {
            DetailTableData data = null;
            List<DetailTableData> dataList = null;
            if (obj instanceof ContactsItem) {
                ContactsItem item = (ContactsItem) obj;
                // The helper replaces the data argument with a new row, so each item gets a fresh
                // row rather than reusing the previous one.
                data = itemToDetailTableData(item, data);
                return data;
            } else if (obj instanceof List) {
                dataList = new ArrayList<DetailTableData>();
                // Unchecked cast: every element must be a ContactsItem or the loop throws
                // ClassCastException; an empty list gives an empty row list.
                List<ContactsItem> items = (List<ContactsItem>) obj;
                for (ContactsItem item : items) {
                    data = itemToDetailTableData(item, data);
                    dataList.add(data);
                }
                return dataList;
            } else if (obj instanceof String) {
                data = new DetailTableData();
                // A String payload becomes a message-only row holding the text under showMsg, with
                // no id or business data set here.
                data.put("showMsg", obj);
                return data;
            }
        } else if (viewComp instanceof IconView) {
            IconTableData data = null;
            List<IconTableData> dataList = null;
            if (obj instanceof ContactsItem) {
                ContactsItem item = (ContactsItem) obj;
                data = itemToIconTableData(item, data);
                return data;
            } else if (obj instanceof List) {
                dataList = new ArrayList<IconTableData>();
                List<ContactsItem> items = (List<ContactsItem>) obj;
                for (ContactsItem item : items) {
                    data = itemToIconTableData(item, data);
                    dataList.add(data);
                }
                return dataList;
            } else if (obj instanceof String) {
                data = new IconTableData();
                data.put("showMsg", obj);
                return data;
            }
        }

        return null;
    }

    /**
     * @Methods Name getitemListByViewData
     * @param viewDataList List
     * @param viewComp IListView
     * @return List<ContactsItem>
     */
    public static List<ContactsItem> getitemListByViewData(List viewDataList,
                                                           IListView viewComp) {
        List<ContactsItem> retList = new ArrayList<ContactsItem>();
        if (viewComp instanceof TableView) {
            for (int i = 0; i < viewDataList.size(); i++) {
                DetailTableData data = (DetailTableData) viewDataList.get(i);
                // Worked case: rows [DATA(a), GROUP_SIMPLE(b, c), DATA with no item] give [a, b,
                // c]; DATA rows whose business data is absent or not a ContactsItem are skipped.
                if (data.getDataType().equals(DetailTableData.DetailTableDataType.DATA)) {
                    if (data.getBusinessData() != null && data.getBusinessData() instanceof ContactsItem) {
                        retList.add((ContactsItem) data.getBusinessData());
                    }
                } else if (data.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                    // Group rows contribute every child's business data, cast without a type
                    // check, so a child with no business data adds null.
                    List<DetailTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((ContactsItem) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        } else if (viewComp instanceof IconView) {
            for (int i = 0; i < viewDataList.size(); i++) {
                IconTableData data = (IconTableData) viewDataList.get(i);
                if (data.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                    if (data.getBusinessData() != null && data.getBusinessData() instanceof ContactsItem) {
                        retList.add((ContactsItem) data.getBusinessData());
                    }
                } else if (data.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                    List<IconTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((ContactsItem) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
        }
        // Views other than TableView and IconView give null instead of an empty list.
        return null;
    }

    /**
     * @Methods Name getIndexByitem
     * @param item ContactsItem
     * @param viewComp IListView
     * @return int
     */
    public static int getIndexByitem(ContactsItem item,
                                     IListView viewComp) {
        if (viewComp instanceof TableView) {
            TableView tableView = (TableView) viewComp;
            DetailTablelModel model = tableView.getModel();
            List<DetailTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                try {
                    // Linear search by id; a row whose id is null throws inside the try, the
                    // exception is swallowed and the search moves on.
                    if (list.get(i).getId().equals(item.getId())) {
                        return i;
                    }
                } catch (Exception ex) {
                }
            }
        } else if (viewComp instanceof IconView) {
            IconView iconView = (IconView) viewComp;
            IconTablelModel model = iconView.getModel();
            List<IconTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Icon rows without an id are skipped before comparing.
                if (list.get(i).getId() != null) {
                    try {
                        if (list.get(i).getId().equals(item.getId())) {
                            return i;
                        }
                    } catch (Exception ex) {
                    }

                }
            }
        }
        // -1 means no row has the item's id, or the view is of neither class.
        return -1;
    }

    /**
     * @Methods Name itemToDetailTableData
     * @param item ContactsItem
     * @param data DetailTableData
     * @return DetailTableData
     */
    private static DetailTableData itemToDetailTableData(ContactsItem item,
                                                         DetailTableData data) {
        // A new row is made on each call; the incoming argument is never read.
        data = new DetailTableData();
        data.setId(item.getId());
        data.put("name", item.getName());
        data.put("phone", item.getPhone());
        data.put("emailAddr", item.getEmailAddr());
        data.put("startTime", item.getStartTime());
        data.put("endTime", item.getEndTime());
        data.put("createTime", item.getCreateTime());
        data.put("updateTime", item.getUpdateTime());
        data.put("gender", item.getGender());
        data.setIcon(null);
        // Keeping the item itself lets getitemListByViewData map the row back to its ContactsItem.
        data.setBusinessData(item);
        return data;
    }

    /**
     * @Methods Name itemToIconTableData
     * @param item ContactsItem
     * @param data IconTableData
     * @return IconTableData
     */
    private static IconTableData itemToIconTableData(ContactsItem item,
                                                     IconTableData data) {
        // Uses the same field keys as the detail rows, so both row types expose the same column
        // names.
        data = new IconTableData();
        data.setId(item.getId());
        data.put("name", item.getName());
        data.put("phone", item.getPhone());
        data.put("emailAddr", item.getEmailAddr());
        data.put("startTime", item.getStartTime());
        data.put("endTime", item.getEndTime());
        data.put("createTime", item.getCreateTime());
        data.put("updateTime", item.getUpdateTime());
        data.put("gender", item.getGender());
        // Only the big icon is built, from the item's head portrait bytes through OFileTool; the
        // middle and small icons are cleared.
        data.setBigIcon(OFileTool.bytesToImage(item.getHeadPortrait()));
        data.setMiddleIcon(null);
        data.setSmallIcon(null);
        data.setBusinessData(item);
        return data;
    }
}
