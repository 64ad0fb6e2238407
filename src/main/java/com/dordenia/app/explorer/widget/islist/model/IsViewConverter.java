/*
 * Turns IsView business objects into rows for an icon view or a table view, and turns rows back
 * again. convertToView copies one value per model column, picks icons by group kind or data
 * format, and calls itself for the children of group items. getIsListByViewData recovers the
 * IsView stored as each row's business data. getIndexByIsView finds a row by id. Icons come from a
 * static name-to-Image cache that all calls share.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.Column;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>标题：IS视图转换类</p>
 * <p>功能描述：IS业务数据视图展示模型之间的转换</p>
 */
public class IsViewConverter {
    /**
     * 图标缓存
     */
    private static Map<String, Image> imageCache = new HashMap<>();

    /**
     * 将IS业务数据转换为视图展现模型
     * @param obj 业务数据对象
     * @param viewComp 列表控件
     * @return 视图展现模型数据
     */
    public static Object convertToViewData(Object obj, IListView viewComp) {
        // A single IsView gives one row, which is null for an unsupported view. A List gives a
        // list of rows with null rows left out. Any other input gives null.
        List<BasicViewData> datas = null;
        if (obj instanceof IsView) {
            return convertToView((IsView) obj, viewComp);
        } else if (obj instanceof List) {
            datas = new ArrayList<>();
            // The cast is unchecked, so every element must be an IsView.
            List<IsView> isViews = (List<IsView>) obj;
            for (IsView isView : isViews) {
                BasicViewData data = convertToView(isView, viewComp);
                if (data != null) {
                    datas.add(data);
                }
            }
            return datas;
        }
        return null;
    }

    private static BasicViewData convertToView(IsView isView, IListView viewComp) {
        BasicViewData data = null;
        List<Column> cols = new ArrayList<>();
        if (viewComp instanceof IconView) {
            // 图标视图
            IconTableData iconData = new IconTableData();
            data = iconData;
            // The view's model columns decide which fields are copied. Each column name is both
            // the row key and the field read from the IsView.
            cols.addAll(((IconView) viewComp).getModel().getColumns());
            for (int i = 0; i < cols.size(); i++) {
                iconData.put(cols.get(i).getColumnName(), isView.get(cols.get(i).getColumnName()));
            }
            // 设置图标路径【代表IS所属类型】和功能分组项
            Object path = isView.getViewfields().get("infocat");
            Image bigImag = null;
            Image middleImage = null;
            Image smallImage = null;
            if (isView.isSerialGroup()) {
                bigImag =  getImage("group");
                middleImage =  getImage("group_small");
                smallImage =  getImage("group_small");
            } else if (isView.isVersionGroup()) {
                bigImag =  getImage("version");
                middleImage =  getImage("version_small");
                smallImage =  getImage("version_small");
            } else if (path != null && path.toString().contains("[2005]")) {
                bigImag =  getImage("todolist");
                middleImage =  getImage("todolist_small");
                smallImage =  getImage("todolist_small");
            } else {
                Object df = isView.getViewfields().get("dformat");
                // A missing format, a JSON null or an empty format is replaced by "none" before
                // the type lookup.
                if (df == null || df == JSONObject.NULL || df.toString().isEmpty()) {
                    df = "none";
                }
                String dformat = df.toString();
                // The lowercased format is mapped to a file type, which becomes the icon key.
                String fieldType = FileHelper.getFileTypeByName(dformat.toLowerCase());
                // A format with no registered type (the contacts' "vip" entry) gets the default
                // format's icon.
                if (fieldType == null) {
                    fieldType = FileTypeUtil.DEFAULT_DFORMAT;
                }
                String key = fieldType.toString();
                // The big icon uses the bare key, and the middle and small icons share the
                // "_small" variant.
                bigImag = getImage(key, "");
                middleImage = getImage(key, "_small");
                smallImage = getImage(key, "_small");
            }
            // Serial groups and version groups are both marked GROUP_SIMPLE.
            if (isView.isGroup()) {
                iconData.setDataType(IconTableData.IconTableDataType.GROUP_SIMPLE);
            }
            iconData.setBigIcon(bigImag);
            iconData.setMiddleIcon(middleImage);
            iconData.setSmallIcon(smallImage);
        } else if (viewComp instanceof TableView) {
            // 详细信息视图
            DetailTableData tableData = new DetailTableData();
            data = tableData;
            cols.addAll(((TableView) viewComp).getModel().getColumns());
            for (int i = 0; i < cols.size(); i++) {
                ((DetailTableData) data).put(cols.get(i).getColumnName(),
                        isView.get(cols.get(i).getColumnName()));
            }
            if (isView.isGroup()) {
                tableData.setDataType(DetailTableData.DetailTableDataType.GROUP_SIMPLE);
            }
            Image imag = null;
            if (isView.isSerialGroup()) {
                imag = getImage("list_group");
            } else if(isView.isVersionGroup()) {
                imag = getImage("list_version");
            } else {
                imag = getImage("list");
            }
            tableData.setIcon(imag);
        } else {
            // Other view kinds produce no row.
            return null;
        }

        // The id and business data are set after the branches so both row kinds get them.
        // getIsListByViewData relies on the business data.
        data.setId(isView.getId());
        data.setBusinessData(isView);
        // 处理系列/版本分组数据的子数据
        if (isView.isGroup()) {
            // The range covers every child. Each child is converted with the same view, so nested
            // groups are converted depth-first.
            List<IsView> subViews = isView.getIsViews().subList(0, isView.getIsViews().size());
            for (IsView subView : subViews) {
                data.getSubList().add(convertToView(subView, viewComp));
            }
        }
        return data;
    }



    /**
     * 将视图展现模型转换为业务模型
     * @param viewDataList 列表视图模型
     * @param viewComp 视图
     * @return ISList列表
     */
    public static List<IsView> getIsListByViewData(List viewDataList, IListView viewComp) {
        // Keeps the input order. Every element must be a BasicViewData that carries an IsView.
        List<IsView> retList = new ArrayList<IsView>();

        for (int i = 0; i < viewDataList.size(); i++) {
            BasicViewData data  = (BasicViewData) viewDataList.get(i);
            retList.add((IsView) data.getBusinessData());
        }
        return retList;
    }

    /**
     * 取IS业务数据在视图中的索引位置
     * @param view 业务数据视图
     * @param viewComp 列表控件
     * @return 索引位置，未找到时返回-1
     */
    public static int getIndexByIsView(IsView view, IListView viewComp) {
        // Returns the first row whose non-null id equals the view's id. A null id on the view
        // never matches.
        if (viewComp instanceof TableView) {
            // 详细信息视图
            TableView tableView = (TableView) viewComp;
            DetailTablelModel model = tableView.getModel();
            List<DetailTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                // Entries whose id is null are skipped, as in the icon branch below.
                if (list.get(i).getId() != null && list.get(i).getId().equals(view.getId())) {
                    return i;
                }
            }
        } else if (viewComp instanceof IconView) {
            // 图标视图
            IconView iconView = (IconView) viewComp;
            IconTablelModel model = iconView.getModel();
            List<IconTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() != null && list.get(i).getId().equals(view.getId())) {
                    return i;
                }
            }
        }
        // Also returned for view kinds other than table or icon.
        return -1;
    }

    public static Image getImage(String key, String viewType) {
        //通过后台字段信息类型生成一个key
        String name = "";
        if(key==null || key.equals("") || key.equals("is")){
            name += "notepad";
        }else{
            if(key.equals("todolist"))
                name += "todolist";
            else {
                Map<String,String> fileIconMap = FileTypeUtil.getInstance().getFileIconMap();
                name += fileIconMap.get(key);
            }
        }
        return getImage(name + viewType);
    }

    private static Image getImage(String name) {
        // The cache is keyed by the final name. A null from the loader is stored, but because get
        // then returns null again, that name is loaded again on the next call.
        Image image = imageCache.get(name);
        if (image == null) {
            image = UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/" + name + ".png");
            imageCache.put(name, image);
        }
        return image;
    }
}
