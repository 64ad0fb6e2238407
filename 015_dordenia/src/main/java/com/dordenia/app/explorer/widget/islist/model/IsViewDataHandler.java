/*
 * Keeps IsView rows in "simple groups": top-level rows whose localtitle and IsView inhertitle text
 * are equal are folded into one GROUP_SIMPLE row that holds them in a sub-list. Add, remove and
 * update each dispatch on the row class, DetailTableData or IconTableData, to parallel private
 * methods that change the caller's list in place. An update is a remove by id followed by a fresh
 * add, so a changed row regroups. The standard-group callbacks do nothing, and createFunctionData
 * supplies an icon FUNCTION row.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTableData.DetailTableDataType;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableData.IconTableDataType;

import java.util.ArrayList;
import java.util.List;

public class IsViewDataHandler implements IViewDataHandler
{

	/**
	 * Standard groups are not supported by this handler, so this callback leaves the list
	 * unchanged.
	 */
	@Override
	public void addStandardGroupData(List viewDatas, Object data)
	{

	}

	@Override
	public void removeStandardGroupData(List viewDatas, Object data)
	{

	}

	/**
	 * Data of any other type is ignored, so the list is left as it was.
	 */
	@Override
	public void addSimpleGroupData(List viewDatas, Object data)
	{
		if (data instanceof DetailTableData)
		{
			doAddSimpleGroupDataForDetailTable(viewDatas, (DetailTableData) data);
		}
		else if (data instanceof IconTableData)
		{
			doAddSimpleGroupDataForIconTable(viewDatas, (IconTableData) data);
		}
	}

	@Override
	public void removeSimpleGroupData(List viewDatas, Object data)
	{
		if (data instanceof DetailTableData)
		{
			doRemoveSimpleGroupDataFromDetailTable(viewDatas, (DetailTableData) data);
		}
		else if (data instanceof IconTableData)
		{
			doRemoveSimpleGroupDataFromIconTable(viewDatas, (IconTableData) data);
		}
	}

	@SuppressWarnings("unchecked")
	private void doAddSimpleGroupDataForDetailTable(List<DetailTableData> tableDatas, DetailTableData addTData)
	{
		// The timeperiod value is fixed at "1" for both the new row and each existing row, so the
		// match depends only on localtitle and inhertitle. The "1" is still stored on any group
		// row created here.
		String groupKey = "localtitle";
		String tpid = "timeperiod";
		String inhertitle = "inhertitle";

		String keyValue = (String) addTData.get(groupKey);
		String keyTpid = "1";
		// The added row must carry an IsView whose inhertitle is non-null and a String localtitle,
		// otherwise toString or the cast throws before any change is made.
		String keyInhertitle = ((IsView) addTData.getBusinessData()).get(inhertitle).toString();
		boolean canGroup = false;
		for (int i = 0; i < tableDatas.size(); i++)
		{
			DetailTableData tData = tableDatas.get(i);
			String groupValue = "";
			String groupTpid = "1";
			String groupInhertitle = "";
			// A matching plain row and the new row become a two-member group, folded, with count 2
			// and "current" set to the existing row's id. The group takes over the existing row's
			// position, so the list keeps its order.
			if (tData.getDataType().equals(DetailTableDataType.DATA))
			{
				groupValue = (String) tData.get(groupKey);
				groupInhertitle = ((IsView) tData.getBusinessData()).get(inhertitle).toString();

				if (groupValue.equals(keyValue) && groupTpid.equals(keyTpid)
						&& groupInhertitle.equals(keyInhertitle))
				{
					int index = tableDatas.indexOf(tData);
					DetailTableData groupData = new DetailTableData();
					groupData.setDataType(DetailTableDataType.GROUP_SIMPLE);
					groupData.setIcon(null);
					groupData.put("grouptitle", keyValue);
					groupData.put("fold", true);
					groupData.put(tpid, groupTpid);
					groupData.put(inhertitle, groupInhertitle);
					groupData.put("current", tData.getId());
					List<DetailTableData> subList = new ArrayList<>();
					subList.add(tData);
					subList.add(addTData);
					groupData.setSubList(subList);
					groupData.put("count", subList.size());
					tableDatas.set(index, groupData);
					canGroup = true;
				}
			}
			else if (tData.getDataType().equals(DetailTableDataType.GROUP_SIMPLE))
			{
				groupValue = (String) tData.get("grouptitle");
				groupInhertitle = (String) tData.get(inhertitle);

				if (groupValue.equals(keyValue) && groupTpid.equals(keyTpid)
						&& groupInhertitle.equals(keyInhertitle))
				{
					List<DetailTableData> subList = (List<DetailTableData>) tData.getSubList();
					subList.add(addTData);
					tData.put("count", subList.size());
					canGroup = true;
				}
			}
			else if (tData.getDataType().equals(DetailTableDataType.GROUP_STANDARD))
			{

			}

		}

		// When no top-level entry matched, the row is appended at the end as a plain DATA row.
		if (!canGroup)
		{
			tableDatas.add(addTData);
		}
	}

	/**
	 * Same grouping rules as the detail-table version. The group row here clears all three icon
	 * sizes instead of a single icon.
	 */
	@SuppressWarnings("unchecked")
	private void doAddSimpleGroupDataForIconTable(List<IconTableData> tableDatas, IconTableData addTData)
	{
		String groupKey = "localtitle";
		String tpid = "timeperiod";
		String inhertitle = "inhertitle";

		String keyValue = (String) addTData.get(groupKey);
		String keyTpid = "1";
		String keyInhertitle = ((IsView) addTData.getBusinessData()).get(inhertitle).toString();
		boolean canGroup = false;
		for (int i = 0; i < tableDatas.size(); i++)
		{
			IconTableData tData = tableDatas.get(i);
			String groupValue = "";
			String groupTpid = "1";
			String groupInhertitle = "";
			if (tData.getDataType().equals(IconTableDataType.DATA))
			{
				groupValue = (String) tData.get(groupKey);
				groupInhertitle = ((IsView) tData.getBusinessData()).get(inhertitle).toString();

				if (groupValue.equals(keyValue) && groupTpid.equals(keyTpid)
						&& groupInhertitle.equals(keyInhertitle))
				{
					int index = tableDatas.indexOf(tData);
					IconTableData groupData = new IconTableData();
					groupData.setDataType(IconTableDataType.GROUP_SIMPLE);
					groupData.setBigIcon(null);
					groupData.setMiddleIcon(null);
					groupData.setSmallIcon(null);
					groupData.put("grouptitle", keyValue);
					groupData.put("fold", true);
					groupData.put("current", tData.getId());
					groupData.put(tpid, groupTpid);
					groupData.put(inhertitle, groupInhertitle);

					List<IconTableData> subList = new ArrayList<>();
					subList.add(tData);
					subList.add(addTData);
					groupData.setSubList(subList);
					groupData.put("count", subList.size());
					tableDatas.set(index, groupData);

					canGroup = true;
				}
			}
			else if (tData.getDataType().equals(IconTableDataType.GROUP_SIMPLE))
			{
				groupValue = (String) tData.get("grouptitle");
				groupInhertitle = (String) tData.get(inhertitle);

				if (groupValue.equals(keyValue) && groupTpid.equals(keyTpid)
						&& groupInhertitle.equals(keyInhertitle))
				{
					List<IconTableData> subList = (List<IconTableData>) tData.getSubList();
					subList.add(addTData);
					tData.put("count", subList.size());
					canGroup = true;
				}
			}
			else if (tData.getDataType().equals(IconTableDataType.GROUP_STANDARD))
			{

			}

		}

		if (!canGroup)
		{
			tableDatas.add(addTData);
		}
	}

	/**
	 * Rows are matched by id, so every top-level and sub-row id must be non-null. A plain match is
	 * removed and the method returns at once. Inside a simple group, removal either dissolves the
	 * group or shrinks it. Null or empty input returns without change.
	 */
	@SuppressWarnings("unchecked")
	private void doRemoveSimpleGroupDataFromDetailTable(List viewDatas, DetailTableData removeData)
	{
		if (viewDatas == null || viewDatas.isEmpty())
		{
			return;
		}
		if (removeData == null)
		{
			return;
		}

		for (int i = 0; i < viewDatas.size(); i++)
		{
			DetailTableData tData = (DetailTableData) viewDatas.get(i);
			if (tData.getDataType().equals(DetailTableDataType.DATA))
			{
				if (tData.getId().equals(removeData.getId()))
				{
					viewDatas.remove(i);
					return;
				}
			}
			else if (tData.getDataType().equals(DetailTableDataType.GROUP_SIMPLE))
			{
				List<DetailTableData> subList = (List<DetailTableData>) tData.getSubList();
				for (int j = 0; j < subList.size(); j++)
				{
					DetailTableData sData = subList.get(j);
					if (sData.getId().equals(removeData.getId()))
					{
						// A group of two is replaced in place by its remaining member. For
						// example, removing B from [A, B] leaves A as a plain row at the group's
						// index. Removing A from [A, B, C] keeps the group with count 2 and
						// "current" set to B, the new first member.
						if (subList.size() == 2)
						{
							subList.remove(j);
							DetailTableData one = subList.get(0);
							viewDatas.set(i, one);
						}
						else
						{
							subList.remove(j);
							tData.put("count", subList.size());
							tData.put("current", subList.get(0).getId());
						}
					}
				}
			}
			else if (tData.getDataType().equals(DetailTableDataType.GROUP_STANDARD))
			{

			}

		}
	}

	/**
	 * Mirrors the detail-table removal for IconTableData rows.
	 */
	@SuppressWarnings("unchecked")
	private void doRemoveSimpleGroupDataFromIconTable(List viewDatas, IconTableData removeData)
	{
		if (viewDatas == null || viewDatas.isEmpty())
		{
			return;
		}
		if (removeData == null)
		{
			return;
		}

		for (int i = 0; i < viewDatas.size(); i++)
		{
			IconTableData tData = (IconTableData) viewDatas.get(i);
			if (tData.getDataType().equals(IconTableDataType.DATA))
			{
				if (tData.getId().equals(removeData.getId()))
				{
					viewDatas.remove(i);
					return;
				}
			}
			else if (tData.getDataType().equals(IconTableDataType.GROUP_SIMPLE))
			{
				List<IconTableData> subList = (List<IconTableData>) tData.getSubList();
				for (int j = 0; j < subList.size(); j++)
				{
					IconTableData sData = subList.get(j);
					if (sData.getId().equals(removeData.getId()))
					{
						if (subList.size() == 2)
						{
							subList.remove(j);
							IconTableData one = subList.get(0);
							viewDatas.set(i, one);
						}
						else
						{
							subList.remove(j);
							tData.put("count", subList.size());
							tData.put("current", subList.get(0).getId());
						}
					}
				}
			}
			else if (tData.getDataType().equals(IconTableDataType.GROUP_STANDARD))
			{

			}

		}
	}

	/**
	 * Always builds an IconTableData row of type FUNCTION. Its localtitle comes from the global
	 * string "Global_Button_CreatePips", and it has no id or business data.
	 */
	@Override
	public BasicViewData createFunctionData()
	{
		IconTableData functionData = new IconTableData();
		functionData.setDataType(IconTableDataType.FUNCTION);
		functionData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString("Global_Button_CreatePips"));
		return functionData;
	}

	/**
	 * Standard groups are not maintained, so updates to them change nothing.
	 */
	@Override
	public void updateStandardGroupData(List viewDatas, Object data)
	{

	}

	@Override
	public void updateSimpleGroupData(List viewDatas, Object data)
	{
		if (data instanceof DetailTableData)
		{
			doUpdateSimpleGroupDataFromDetailTable(viewDatas, (DetailTableData) data);
		}
		else if (data instanceof IconTableData)
		{
			doUpdateSimpleGroupDataFromIconTable(viewDatas, (IconTableData) data);
		}
	}

	/**
	 * Removes the row by id and adds it back, so it joins whatever group now matches its
	 * localtitle and inhertitle, or goes to the end. An empty list returns early, so an update
	 * never inserts into an empty list. A row that was not present is still added when the list is
	 * non-empty.
	 */
	private void doUpdateSimpleGroupDataFromDetailTable(List<DetailTableData> viewDatas, DetailTableData updateData)
	{
		if (viewDatas == null || viewDatas.isEmpty())
		{
			return;
		}
		if (updateData == null)
		{
			return;
		}

		doRemoveSimpleGroupDataFromDetailTable(viewDatas, updateData);
		doAddSimpleGroupDataForDetailTable(viewDatas, updateData);
	}

	/**
	 * Icon-view counterpart of the detail-table update, with the same remove-then-add order and
	 * early returns.
	 */
	private void doUpdateSimpleGroupDataFromIconTable(List<IconTableData> viewDatas, IconTableData updateData)
	{
		if (viewDatas == null || viewDatas.isEmpty())
		{
			return;
		}
		if (updateData == null)
		{
			return;
		}

		doRemoveSimpleGroupDataFromIconTable(viewDatas, updateData);
		doAddSimpleGroupDataForIconTable(viewDatas, updateData);
	}
}
