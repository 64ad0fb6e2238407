/*
 * Turns IsView entities into row objects for a list component that is either a TableView
 * (DetailTableData rows) or an IconView (IconTableData rows). Each row takes the IsView's id,
 * keeps the IsView itself as business data, and copies one value per model column by column name.
 * Table rows all get the same list icon. Icon rows choose their images from the IsView's "infocat"
 * and "dformat" fields through getImage. getIsListByViewData maps rows, including simple-group
 * rows, back to IsViews, and getIndexByIsView finds a row's position by id.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.Column;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTableData.DetailTableDataType;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableData.IconTableDataType;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IsViewConverter
{
	/**
	 * Accepts either one IsView, which returns one row, or a List, which returns a list of rows in
	 * the same order. The list is cast unchecked to List<IsView>, so an element of another type
	 * fails with ClassCastException when it is read. Returns null when the component is neither
	 * view type or the data is neither an IsView nor a List.
	 */
	public static Object convertToViewData(Object data, IListView viewComp)
	{
		if (viewComp instanceof TableView)
		{
			TableView table = (TableView) viewComp;
			DetailTablelModel model = table.getModel();
			List<Column> cols = model.getColumns();

			DetailTableData tableData = null;
			List<DetailTableData> tableDatas = null;

			if (data instanceof IsView)
			{
				IsView isView = (IsView) data;
				tableData = new DetailTableData();
				tableData.setId(isView.getId());
				tableData.setBusinessData(isView);
				Image image = UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/list.png");
				tableData.setIcon(image);

				// Values are copied in model column order, one entry per defined column name, so
				// the row holds exactly the columns the table shows now.
				for (int i = 0; i < cols.size(); i++)
				{
					tableData.put(cols.get(i).getColumnName(), isView.get(cols.get(i).getColumnName()));
				}

				return tableData;
			}
			else if (data instanceof List<?>)
			{
				// An empty input list gives an empty result list, not null.
				List<IsView> isViewList = (List<IsView>) data;
				tableDatas = new ArrayList<>();
				for (int i = 0; i < isViewList.size(); i++)
				{
					tableData = new DetailTableData();
					tableData.setId(isViewList.get(i).getId());
					tableData.setBusinessData(isViewList.get(i));
					Image image = UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/list.png");

					tableData.setIcon(image);
					for (int j = 0; j < cols.size(); j++)
					{
						tableData.put(cols.get(j).getColumnName(), isViewList.get(i).get(cols.get(j).getColumnName()));
					}

					tableDatas.add(tableData);
				}
				return tableDatas;
			}
		}
		else if (viewComp instanceof IconView)
		{
			IconTableData tableData = null;
			IconTablelModel model = ((IconView) viewComp).getModel();
			List<Column> cols = model.getColumns();
			List<IconTableData> tableDatas = null;

			if (data instanceof IsView)
			{
				IsView isView = (IsView) data;
				tableData = new IconTableData();
				tableData.setId(isView.getId());
				tableData.setBusinessData(isView);
				Object path = isView.getViewfields().get("infocat");
				boolean otherType = false;
				if (path != null && path.toString().contains("[2005]"))
				{
					otherType = true;
				}
				Image bigImag = null;
				Image middleImage = null;
				Image smallImage = null;
				String key = "";
				if (!otherType)
				{
					Object df = isView.getViewfields().get("dformat");
					// A missing, JSON-null or empty dformat falls back to "none". The format is
					// lower-cased before the file-type lookup, so "PDF" and "pdf" resolve to the
					// same type key.
					if (df == null || df == JSONObject.NULL || df.toString().isEmpty())
					{
						df = "none";
					}
					String dformat = df.toString();
					String fileType = FileHelper.getFileTypeByName(dformat.toLowerCase());

					key = fileType.toString();
				}
				else
				{
					key = "todolist";
				}
				bigImag = getImage(key, "");
				middleImage = getImage(key, "_small");
				smallImage = getImage(key, "_small");

				tableData.setBigIcon(bigImag);
				tableData.setMiddleIcon(middleImage);
				tableData.setSmallIcon(smallImage);

				for (int i = 0; i < cols.size(); i++)
				{
					tableData.put(cols.get(i).getColumnName(), isView.get(cols.get(i).getColumnName()));
				}

				return tableData;
			}
			else if (data instanceof List<?>)
			{
				List<IsView> isViewList = (List<IsView>) data;
				tableDatas = new ArrayList<>();

				// These locals are shared across iterations. otherType is reset for each item so
				// one item's marker cannot leak into the next, and key is reassigned on both
				// branches.
				Object path = null;
				boolean otherType = false;
				String key = "";
				Image bigImag = null;
				Image middleImage = null;
				Image smallImage = null;
				for (int i = 0; i < isViewList.size(); i++)
				{
					tableData = new IconTableData();
					tableData.setId(isViewList.get(i).getId());
					tableData.setBusinessData(isViewList.get(i));
					path = isViewList.get(i).getViewfields().get("infocat");
					otherType = false;
					if (path != null && path.toString().contains("[2005]"))
					{
						otherType = true;
					}

					if (!otherType)
					{
						Object df = isViewList.get(i).getViewfields().get("dformat");
						if (df == null || df == JSONObject.NULL || df.toString().isEmpty())
						{
							df = "none";
						}
						String dformat = df.toString();
						String fileType = FileHelper.getFileTypeByName(dformat.toLowerCase());
						key = fileType.toString();
					}
					else
					{
						key = "todolist";
					}

					bigImag = getImage(key, "");
					middleImage = getImage(key, "_small");
					smallImage = getImage(key, "_small");
					tableData.setBigIcon(bigImag);
					tableData.setMiddleIcon(middleImage);
					tableData.setSmallIcon(smallImage);

					for (int j = 0; j < cols.size(); j++)
					{
						tableData.put(cols.get(j).getColumnName(), isViewList.get(i).get(cols.get(j).getColumnName()));
					}

					tableDatas.add(tableData);
				}
				return tableDatas;
			}
		}

		return null;
	}


	/**
	 * Each element must be the row class that matches the component, or the cast throws. A DATA
	 * row contributes its IsView. A GROUP_SIMPLE row contributes each sub-row's IsView in sub-list
	 * order. Rows of any other type, such as FUNCTION, are skipped. Returns null for an unknown
	 * component type.
	 */
	public static List<IsView> getIsListByViewData(List viewDatas, IListView viewComp)
	{
		List<IsView> retList = new ArrayList<IsView>();
		if (viewComp instanceof TableView)
		{
			for (int i = 0; i < viewDatas.size(); i++)
			{
				DetailTableData vd = (DetailTableData) viewDatas.get(i);
				if (vd.getDataType().equals(DetailTableDataType.DATA))
				{
					retList.add((IsView) vd.getBusinessData());
				}
				else if (vd.getDataType().equals(DetailTableDataType.GROUP_SIMPLE))
				{
					List<DetailTableData> subList = vd.getSubList();
					for (int j = 0; j < subList.size(); j++)
					{
						retList.add((IsView) subList.get(j).getBusinessData());
					}
				}
			}
			return retList;
		}
		else if (viewComp instanceof IconView)
		{
			for (int i = 0; i < viewDatas.size(); i++)
			{
				IconTableData vd = (IconTableData) viewDatas.get(i);
				if (vd.getDataType().equals(IconTableDataType.DATA))
				{
					retList.add((IsView) vd.getBusinessData());
				}
				else if (vd.getDataType().equals(IconTableDataType.GROUP_SIMPLE))
				{
					List<IconTableData> subList = vd.getSubList();
					for (int j = 0; j < subList.size(); j++)
					{
						retList.add((IsView) subList.get(j).getBusinessData());
					}
				}
			}
			return retList;
		}

		return null;
	}

	/**
	 * Scans the model's row list in order and returns the first index whose non-null id equals the
	 * view's id. Rows without an id are passed over. Returns -1 when nothing matches or the
	 * component is neither view type.
	 */
	public static int getIndexByIsView(IsView view, IListView viewComp)
	{
		if (viewComp instanceof TableView)
		{
			DetailTablelModel model = ((TableView) viewComp).getModel();
			List<DetailTableData> list = model.getTableDatas();

			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).getId() != null && list.get(i).getId().equals(view.getId()))
				{
					return i;
				}
			}
		}
		else if (viewComp instanceof IconView)
		{
			IconTablelModel model = ((IconView) viewComp).getModel();
			List<IconTableData> list = model.getTableDatas();

			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).getId() != null && list.get(i).getId().equals(view.getId()))
				{
					return i;
				}
			}
		}

		return -1;
	}

	private static Image getImage(String key, String viewType) {
		StringBuilder path = new StringBuilder("explorer/content/snapshot/");
		if (key == null || key.equals("") || key.equals("is"))
		{
			path.append("notepad");
		}
		else if ( key.equals("todolist"))
		{
			path.append("todolist");
		}
		else
		{
			Map<String,String> fileIconMap = FileTypeUtil.getInstance().getFileIconMap();
			path.append(fileIconMap.get(key));
		}
		path.append(viewType).append(".png");

		return UIAdapterUtil.getInstance().getLocalImage(path.toString());
	}
}
