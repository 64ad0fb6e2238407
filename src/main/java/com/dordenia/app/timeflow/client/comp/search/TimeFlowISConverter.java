/*
 * Static helpers that move TimeFlowIS objects between plain form and the row data of a list view.
 * Two view kinds are supported: a table view with DetailTableData rows and an icon view with
 * IconTableData rows. convertToViewData wraps objects into rows whose id is the object's ID and
 * whose business data is the object itself. getIsListByViewData unwraps rows back into objects,
 * and getIndexByTimeFlowIS finds a row's position by ID. Any other view kind gets null, or -1 for
 * the index.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.common.TimeFlowIS;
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
     * Returns one row for a single TimeFlowIS and a new list of rows in the same order for a List.
     * Any other object, including null, gives null.
     */
    public static Object convertToViewData(Object obj, IListView viewComp){
        
        if(viewComp instanceof TableView){
            
            DetailTablelModel model = ((TableView)viewComp).getModel();
            model.getColumns();
            DetailTableData data = null;
            List<DetailTableData> dataList=null;
           
            if(obj instanceof TimeFlowIS){
                TimeFlowIS tfis = (TimeFlowIS)obj;
                data = new DetailTableData();
                data.setId(tfis.getID());
                data.setBusinessData(tfis);                
                return data;
            }
            
            if(obj instanceof List){
                // Elements are taken to be TimeFlowIS, and another element type fails with a
                // ClassCastException when its ID is read. An empty list gives an empty row list.
                List<TimeFlowIS> isViewList = (List)obj;
                dataList = new ArrayList<DetailTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new DetailTableData();
                    data.setId(isViewList.get(i).getID());
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }
                return dataList;
            }
        }else if(viewComp instanceof IconView){
        	
            IconTableData data = null;
            IconTablelModel model = ((IconView)viewComp).getModel();
            model.getColumns();
            List<IconTableData> dataList=null;
            
            if(obj instanceof TimeFlowIS){
                TimeFlowIS isView = (TimeFlowIS)obj;
                data = new IconTableData();
                data.setId(isView.getID());
                data.setBusinessData(isView);
                return data;
            }
            
            if(obj instanceof List){
                List<TimeFlowIS> isViewList = (List)obj;
                dataList = new ArrayList<IconTableData>();
                for (int i = 0; i < isViewList.size(); i++) {
                    data = new IconTableData();
                    data.setId(isViewList.get(i).getID());
                    data.setBusinessData(isViewList.get(i));
                    dataList.add(data);
                }
                return dataList;
            }
        }
        
        return null;
    }    

    /**
     * Flattens rows into their objects. A DATA row gives its own object, a GROUP_SIMPLE row gives
     * every object in its sub-list, and rows of any other type add nothing. Example: rows [DATA a,
     * GROUP_SIMPLE {b, c}] give [a, b, c].
     */
    public static List<TimeFlowIS> getIsListByViewData(List viewDataList, IListView viewComp) {
        List<TimeFlowIS> retList = new ArrayList<TimeFlowIS>();
        
        if(viewComp instanceof TableView){
            for (int i = 0; i < viewDataList.size(); i++) {
                // Each element must be a DetailTableData with a non-null data type, or the cast or
                // the equals call throws.
                DetailTableData data = (DetailTableData)viewDataList.get(i);       
                if (data.getDataType().equals(DetailTableData.DetailTableDataType.DATA)) {
                    retList.add((TimeFlowIS) data.getBusinessData());
                } else if (data.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                    List<DetailTableData> subList = data.getSubList();
                    for (int j = 0; j < subList.size(); j++) {
                        retList.add((TimeFlowIS) subList.get(j).getBusinessData());
                    }
                }
            }
            return retList;
            
        }else if(viewComp instanceof IconView){
        	
        	 // Mirrors the table branch, using IconTableData rows and their own DATA and
        	 // GROUP_SIMPLE types.
        	 for (int i = 0; i < viewDataList.size(); i++) {
                 IconTableData data = (IconTableData)viewDataList.get(i);       
                 if (data.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                     retList.add((TimeFlowIS) data.getBusinessData());
                 } else if (data.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                     List<IconTableData> subList = data.getSubList();
                     for (int j = 0; j < subList.size(); j++) {
                         retList.add((TimeFlowIS) subList.get(j).getBusinessData());
                     }
                 }
             }
             return retList;
        }
        
        return null;
    }
    
    /**
     * Scans the view model's row data in order and returns the index of the first row whose ID
     * equals the given object's ID. Rows with a null ID never match, and no match gives -1.
     */
    public static int getIndexByTimeFlowIS(TimeFlowIS view, IListView viewComp) {
        
        if(viewComp instanceof TableView){
            TableView tableView = (TableView)viewComp;
            DetailTablelModel model = tableView.getModel();
            List<DetailTableData> list = model.getTableDatas();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() != null && list.get(i).getId().equals(view.getID()))
                    return i;
            }
        }else if(viewComp instanceof IconView){
        	 IconView iconView = (IconView)viewComp;
             IconTablelModel model = iconView.getModel();
             List<IconTableData> list = model.getTableDatas();
             for (int i = 0; i < list.size(); i++) {
                 if (list.get(i).getId() != null && list.get(i).getId().equals(view.getID())) {
                     return i;
                 }
             }
        }
        return -1;
    }
    
    
    private static Image getImage(String key, String viewType) {
		StringBuilder path = new StringBuilder("explorer/content/snapshot/");
		if (key == null || key.equals("") || key.equals("is")){
			path.append("notepad");
		}
		else {
			Map<String /*key*/, String /*value*/> fileIconMap = FileTypeUtil.getInstance().getFileIconMap();
			path.append(fileIconMap.get(key));
		}
		path.append(viewType).append(".png");
		return UIAdapterUtil.getInstance().getLocalImage(path.toString());
	}
}
