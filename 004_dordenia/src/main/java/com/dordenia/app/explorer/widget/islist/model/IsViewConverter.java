/*
 * Turns IsView business objects into rows for either an icon view or a detail table view, and maps
 * rows back to IsViews and view positions. convertToView copies each model column, chooses icons,
 * fills group sizes, and recurses into group members, so each row's sub list mirrors the IsView
 * tree. Icons come from the two getImage methods, which share the static imageCache keyed by icon
 * name.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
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

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Type IsViewConverter
 */

public class IsViewConverter {

	/**
	 * Shared by all callers and never cleared. It is keyed by icon name including any size suffix.
	 */
	private static Map<String, Image> imageCache = new HashMap();

	/**
	 * @param obj
	 *            list or IsView
	 * @param viewComp
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Object convertToViewData(Object obj, IListView viewComp) {
		// Returns one row for an IsView, a list of rows for a List whose elements must be IsViews,
		// and null for anything else. List entries that convert to null are dropped.
		if (obj instanceof IsView) {
			return convertToView((IsView) obj, viewComp);
		} else if (obj instanceof List) {
			List<BasicViewData> datas = new ArrayList<BasicViewData>();
			for (IsView isView : (List<IsView>) obj) {
				BasicViewData data = convertToView(isView, viewComp);
				if (data != null) {
					datas.add(data);
				}
			}
			return datas;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static BasicViewData convertToView(IsView isView,
			IListView viewComp) {
		BasicViewData data = null;
		List cols = new ArrayList<Column>();
		if (viewComp instanceof IconView) {
			IconTableData iconTableData = new IconTableData();
			data = iconTableData;
			cols.addAll(((IconView) viewComp).getModel().getColumns());
			for (int i = 0; i < cols.size(); i++) {
				iconTableData.put(((Column) cols.get(i)).getColumnName(),
						isView.get(((Column) cols.get(i)).getColumnName()));
			}
			// 设置图标
			Object path = isView.getViewfields().get("infocat");
			Image bigImag = null;
			Image middleImage = null;
			Image smallImage = null;
			// Serial groups are checked before version groups. Only items that are neither look at
			// the infocat and dformat fields.
			if (isView.isSerialGroup()) {
				bigImag = getImage("group");
				middleImage = getImage("group_small");
				smallImage = getImage("group_small");
			} else if (isView.isVersionGroup()) {
				bigImag = getImage("version");
				middleImage = getImage("version_small");
				smallImage = getImage("version_small");
			} else {
				if (path == null || !path.toString().contains("[" + "2005"
						+ "]")) {

					Object df = isView.getViewfields().get("dformat");
					if (df == null || df == JSONObject.NULL
							|| df.toString().isEmpty()) {
						// A missing, JSON null or empty format falls back to "none", so the type
						// lookup always receives a non-empty string.
						df = "none";
					}
					String dformat = df.toString();
					String fieldType = FileHelper.getFileTypeByName(dformat
							.toLowerCase());
					String key = fieldType.toString();
					// The middle and small icons both use the "_small" variant. For example, a key
					// mapped to icon name n loads n.png for the big icon and n_small.png for the
					// other two.
					bigImag = getImage(key, "");
					middleImage = getImage(key, "_small");
					smallImage = getImage(key, "_small");
				} else {
					bigImag = getImage("todolist");
					middleImage = getImage("todolist_small");
					smallImage = getImage("todolist_small");
				}
			}

			if (isView.isGroup()) {
				iconTableData
						.setDataType(IconTableData.IconTableDataType.GROUP_SIMPLE);
				long groupSize = countGroupFileSize(isView);
				// The total is written into the IsView as well as the row, so later reads of the
				// business data also see the group size.
				isView.put("dsize", groupSize);
				iconTableData.put("dsize", groupSize);
			}
			iconTableData.setBigIcon(bigImag);
			iconTableData.setMiddleIcon(middleImage);
			iconTableData.setSmallIcon(smallImage);

		} else if (viewComp instanceof TableView) {
			DetailTableData detailTableData = new DetailTableData();
			data = detailTableData;
			cols.addAll(((TableView) viewComp).getModel().getColumns());
			for (int i = 0; i < cols.size(); i++) {
				((DetailTableData) data).put(
						((Column) cols.get(i)).getColumnName(),
						isView.get(((Column) cols.get(i)).getColumnName()));
			}
			if (isView.isGroup()) {
				detailTableData
						.setDataType(DetailTableData.DetailTableDataType.GROUP_SIMPLE);
				long groupSize = countGroupFileSize(isView);
				isView.put("dsize", groupSize);
				detailTableData.put("dsize", groupSize);
				if (isView.isSerialGroup()) {
					detailTableData.put(
							"dformat",
							UIAdapterUtil
									.getInstance()
									.getLocalString(
											"ISEditor_ResetTableUtil_Column_SerialGroup"));
				}
				if (isView.isVersionGroup()) {
					detailTableData
							.put("dformat",
									UIAdapterUtil
											.getInstance()
											.getLocalString(
													"ISEditor_ResetTableUtil_Column_VersionGroup"));
				}
			}
			// 详细列表仅显示一种图标即可.
			Image imag = null;
			if (isView.isSerialGroup()) {
				imag = getImage("list_group");
			} else if (isView.isVersionGroup()) {
				imag = getImage("list_version");
			} else {
				imag = getImage("list");
			}
			detailTableData.setIcon(imag);
		} else {
			return null;
		}

		data.setId(isView.getId());
		data.setBusinessData(isView);
		// Members are converted recursively with the same view component, so nested groups produce
		// nested sub lists of the same row class.
		if (isView.isGroup()) {
			List<IsView> subViews = isView.getIsViews().subList(0,
					isView.getIsViews().size());
			for (IsView isView1 : subViews) {
				data.getSubList().add(convertToView(isView1, viewComp));
			}
		}
		return data;
	}

	/**
	 * 统计分组文件大小.
	 * 
	 * @param groupView
	 *            分组 IsView对象
	 */
	public static Long countGroupFileSize(IsView groupView) {

		// Sums the "dsize" of direct members only, parsing each value through toString; members
		// without a size are skipped. For example, sizes 100 and "250" plus one absent size give
		// 350. A value that is not a whole number makes Long.valueOf throw NumberFormatException.
		Long ret = 0L;
		List<IsView> isViews = groupView.getIsViews();
		if (isViews.isEmpty()) {
			return ret;
		}

		for (int i = 0; i < isViews.size(); i++) {
			Object objSize = isViews.get(i).get("dsize");
			if (objSize != null) {
				Long size = Long.valueOf(objSize.toString());
				ret = ret + size;
			}
		}
		return ret;
	}

	/**
	 * 根据视图显示数据转换成IsView数据
	 * 
	 * @param viewDataList
	 *            视图显示数据
	 * @param viewComp
	 * @return
	 */
	public static List<IsView> getIsListByViewData(List viewDataList,
			IListView viewComp) {
		List<IsView> retList = new ArrayList<IsView>();
		for (int i = 0; i < viewDataList.size(); i++) {
			BasicViewData data = (BasicViewData) viewDataList.get(i);
			// Each row's business data is cast back to IsView, so the result keeps row order and
			// the input must hold only rows made by convertToView.
			retList.add((IsView) data.getBusinessData());
		}
		return retList;
	}

	/**
	 * 获得某项IsView在视图中的位置
	 * 
	 * @param view
	 * @param viewComp
	 * @return
	 */
	public static int getIndexByIsView(IsView view, IListView viewComp) {
		// Returns the position of the first of the model's current rows whose id matches, or -1
		// when nothing matches or the component is neither view type. In the icon view, rows with
		// a null id are skipped.
		if (viewComp instanceof TableView) {
			TableView tableView = (TableView) viewComp;
			DetailTablelModel model = (DetailTablelModel) (tableView).getModel();
			List<DetailTableData> list = model.getTableDatas();
			for (int i = 0; i < list.size(); i++) {
				DetailTableData data = (DetailTableData) list.get(i);
				if (data.getId().equals(view.getId())) {
					return i;
				}
			}
		} else if (viewComp instanceof IconView) {
			IconView iconView = (IconView) viewComp;
			IconTablelModel model = (IconTablelModel) (iconView).getModel();
			List<IconTableData> list = model.getTableDatas();
			for (int i = 0; i < list.size(); i++) {
				IconTableData data = (IconTableData) list.get(i);
				if (data.getId() != null && data.getId().equals(view.getId())) {
					return i;
				}
			}
		}

		return -1;
	}

	public static Image getImage(String key, String viewType) {
		String name = "";
		if (key == null || key.equals("")
				|| key.equals(ToolUtility.LOCAL_DFORMAT)) {
			name += "notepad";
		} else {
			if (key.equals("todolist")) {
				name += "todolist";
			} else {
				name += ToolManager.getToolManager().getIconName(key);
			}
		}
		return getImage(name + viewType);
	}

	private static Image getImage(String name) {
		// A null load result is also stored, but a null lookup triggers another load, so a missing
		// image is retried on every call.
		Image image = (Image) imageCache.get(name);
		if (image == null) {
			image = UIAdapterUtil.getInstance().getLocalImage(
					"explorer/content/snapshot/" + name + ".png");
			imageCache.put(name, image);
		}
		return image;
	}
}
