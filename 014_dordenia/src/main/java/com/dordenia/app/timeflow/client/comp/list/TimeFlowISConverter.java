/*
 * Converts time-flow IS nodes to and from the row objects of the two list views, and finds a
 * node's row by its id. `convertToViewData` wraps a single node, or each non-null node of a list,
 * as `DetailTableData` for a `TableView` or `IconTableData` for an `IconView`. It uses the node's
 * `getTfId()` as the row id and keeps the node as business data. `getIsListByViewData` goes the
 * other way, pulling the nodes back out of those rows. `getIndexByTimeFlowIS` searches the view's
 * current model rows for a matching id. All members are static, so the class keeps no state of its
 * own.
 */
package com.dordenia.app.timeflow.client.comp.list;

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

/**
 * 转换器
 */
public class TimeFlowISConverter {
	/**
	 * 根据业务型数据转换为视图模型数据，但不附加图标数据
	 * 
	 * @param obj 业务型数据
	 * @param viewComp 视图组件
	 * @return 符合viewComp的数据
	 */
	public static Object convertToViewData(Object obj, IListView viewComp) {
		// The view type decides which row class is built; the input shape decides whether one row
		// or a list of rows is returned.
		if(viewComp instanceof TableView){
			DetailTablelModel model = ((TableView)viewComp).getModel();
			model.getColumns();
			DetailTableData data = null;
			List<DetailTableData> dataList = null;
			// A single node becomes one row whose id is the node's `getTfId()` and whose business
			// data is the node itself.
			if(obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfis = (TimeFlowISNode)obj;
				data = new DetailTableData();
				data.setId(tfis.getTfId());
				data.setBusinessData(tfis);
				return data;
			}else if(obj instanceof List) {
				// The list is assumed to hold only `TimeFlowISNode` elements; the unchecked cast
				// does not check this.
				@SuppressWarnings("unchecked")
				List<TimeFlowISNode> isViewList = (List<TimeFlowISNode>)obj;
				dataList = new ArrayList<DetailTableData>();
				for(int i = 0; i < isViewList.size(); i++){
					// Null entries are skipped, so the result can be shorter than the input: three
					// nodes with one null give two rows.
					if(isViewList.get(i) == null) {
						continue;
					}
					data = new DetailTableData();
					data.setId(isViewList.get(i).getTfId());
					data.setBusinessData(isViewList.get(i));
					dataList.add(data);
				}
				return dataList;
			}
		}else if(viewComp instanceof IconView){
			// Same single-node and list handling as the table branch, but built as
			// `IconTableData`.
			IconTableData data = null;
			IconTablelModel model = ((IconView)viewComp).getModel();
			model.getColumns();
			List<IconTableData> dataList = null;
			if(obj instanceof TimeFlowISNode) {
				TimeFlowISNode isView = (TimeFlowISNode)obj;
				data = new IconTableData();
				data.setId(isView.getTfId());
				data.setBusinessData(isView);
				return data;
			}else if(obj instanceof List) {
				@SuppressWarnings("unchecked")
				List<TimeFlowISNode> isViewList = (List<TimeFlowISNode>)obj;
				dataList = new ArrayList<IconTableData>();
				for(int i = 0; i < isViewList.size(); i++){
					if(isViewList.get(i) == null) {
						continue;
					}
					data = new IconTableData();
					data.setId(isViewList.get(i).getTfId());
					data.setBusinessData(isViewList.get(i));
					dataList.add(data);
				}
				return dataList;
			}
		}
		// Reached when the view is neither a `TableView` nor an `IconView`, or when `obj` is
		// neither a node nor a `List`.
		return null;
	}

	/**
	 * 根据视图模型得到业务数据对象
	 * @param dataList
	 * @param viewComp
	 * @return
	 */
	public static List<TimeFlowISNode> getIsListByViewData(List dataList, IListView viewComp) {
		// `DATA` rows give their node directly, and `GROUP_SIMPLE` rows are flattened one level
		// into their sub-rows; rows of other types add nothing. For example, `[DATA a,
		// GROUP_SIMPLE{b, c}]` gives `[a, b, c]`, keeping the order.
		List<TimeFlowISNode> retList = new ArrayList<TimeFlowISNode>();
		if(viewComp instanceof TableView){
			for(int i = 0; i < dataList.size(); i++){
				DetailTableData data = (DetailTableData)dataList.get(i);
				if(((DetailTableData) data).getDataType().equals(DetailTableData.DetailTableDataType.DATA)){
					retList.add((TimeFlowISNode)data.getBusinessData());
				}else if(((DetailTableData) data).getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)){
					List<DetailTableData> subList = ((DetailTableData) data).getSubList();
					for(int j = 0; j < subList.size(); j++){
						retList.add((TimeFlowISNode)subList.get(j).getBusinessData());
					}
				}
			}
			return retList;
		}else if(viewComp instanceof IconView){
			for(int i = 0; i < dataList.size(); i++){
				IconTableData data = (IconTableData)dataList.get(i);
				if(((IconTableData) data).getDataType().equals(IconTableData.IconTableDataType.DATA)){
					retList.add((TimeFlowISNode)data.getBusinessData());
				}else if(((IconTableData) data).getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)){
					List<IconTableData> subList = ((IconTableData) data).getSubList();
					for(int j = 0; j < subList.size(); j++){
						retList.add((TimeFlowISNode)subList.get(j).getBusinessData());
					}
				}
			}
			return retList;
		}
		// For other view types the result is null, while an empty `dataList` on a known view gives
		// an empty list.
		return null;
	}

	/**
	 * 根据视图化Is对象得到其在当前行的索引位置
	 * @param view
	 * @param viewComp
	 */
	public static int getIndexByTimeFlowIS(TimeFlowISNode view, IListView viewComp) {
		// Linear search over the model's current rows that returns the index of the first row
		// whose id equals the node's `getTfId()`.
		if(viewComp instanceof TableView){
			TableView tableView = (TableView) viewComp;
			DetailTablelModel model = ((DetailTablelModel)tableView.getModel());
			List<DetailTableData> list = model.getTableDatas();
			for(int i = 0; i < list.size(); i++){
				if(list.get(i).getId().equals(view.getTfId())){
					return i;
				}
			}
		}else if(viewComp instanceof IconView){
			IconView iconView = (IconView) viewComp;
			IconTablelModel model = (IconTablelModel)iconView.getModel();
			List<IconTableData> list = model.getTableDatas();
			for(int i = 0; i < list.size(); i++){
				// The icon path skips rows with a null id before comparing.
				if(list.get(i).getId() != null && list.get(i).getId().equals(view.getTfId())){
					return i;
				}
			}
		}
		// -1 means no row matched or the view type is not handled.
		return -1;
	}

	/**
	 * 根据IS类型从文件类型管理器中获取并返回图标.
	 * @param type is类型
	 * @param viewType 视图类型后缀
	 * @return 对应的图标
	 */
	private static Image getImage(String type,String viewType){
		// The resource path is this prefix, then an icon name, then the `viewType` suffix, then
		// ".png".
		StringBuilder path = new StringBuilder("explorer/content/snapshot/");
		// A null, empty or "is" type uses the fixed "notepad" name; any other type is looked up in
		// the file-type icon map.
		if((type == null) || type.equals("") || type.equals("is")){
			path.append("notepad");
		}
		else{
			Map<String, String> map = FileTypeUtil.getInstance().getFileIconMap();
			path.append(map.get(type));
		}
		// For example, type "is" with suffix "_x" yields
		// "explorer/content/snapshot/notepad_x.png".
		path.append(viewType).append(".png");

		return UIAdapterUtil.getInstance().getLocalImage(path.toString());
	}
}
