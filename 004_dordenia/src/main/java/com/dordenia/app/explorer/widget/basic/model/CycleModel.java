/*
 * Holds a two-level selection over cycle data: a map from first-level items to their second-level
 * values, and a one-entry selectItem map naming the chosen item and its chosen values. refleshData
 * and setSelectContent parse a "first-second1,second2" string into selectItem, getSelectContent
 * formats it back, and setSelectItem applies a selection made in the UI. Each selection change
 * fires a PropertyChangeEvent named ITEM_CHANGED to the listeners registered here. defaultValues
 * supplies the value picked when an item is chosen without second-level values.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CycleModel {
	private Map<String, List<String>> data;
	/**
	 * Holds at most one entry. setSelectItem and getSelectContent read its first entry, so
	 * setSelectContent must fill it before either of them is called.
	 */
	private Map<String, List<String>> selectItem = new HashMap<String, List<String>>();
	private Map<String, String> defaultValues = new HashMap<String, String>();
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	public static final String ITEM_CHANGED = "selectitem_changed";

	/**
	 * 重置数据
	 * 
	 * @param data
	 *            可用循环数据
	 * @param selects
	 *            循环数据的选择项 如周一-周二...，多选用","分隔
	 */
	public void refleshData(Map<String, List<String>> data, String selects) {
		// Null or empty data leaves both the data and the selection unchanged, and no event fires.
		if (data == null || data.isEmpty()) {
			return;
		}

		this.data = data;
		this.setSelectContent(selects);
	}

	/**
	 * Parses "key" or "key-values"; more than one "-", a key missing from data, or empty input
	 * yields null. The kept values are the data entries that the second part contains, in data
	 * order: with data {Week: [Mon, Tue, Wed]}, "Week-Wed,Mon" gives {Week: [Mon, Wed]}.
	 */
	private Map<String, List<String>> handleSelectContent(String selectContent) {
		if (selectContent == null || selectContent.isEmpty()) {
			return null;
		}

		String key = null;
		List<String> value = new ArrayList<String>();
		String[] arr;
		arr = selectContent.split("-");
		if ((arr.length == 1) || (arr.length == 2)) {
			// 判断指定的选择项条目是否存在
			for (Map.Entry<String, List<String>> entry : this.data.entrySet()) {
				if (entry.getKey().equals(arr[0])) {
					key = arr[0];
					if (arr.length == 2) {
						// 如果指定第二级选择项，则判断指定的第二级选择项是否存在
						if (entry.getValue() != null && !entry.getValue().isEmpty()) {
							for (String s : entry.getValue()) {
								// This is a substring check, so a data value also matches when it
								// is only part of a longer selected token.
								if (arr[1].contains(s)) {
									value.add(s);
								}
							}
						}
					}
					break;
				}
			}
		} else {
			return null;
		}

		if (key == null || key.isEmpty()) {
			return null;
		}

		Map<String, List<String>> result = new HashMap<String, List<String>>();
		result.put(key, value);
		return result;
	}

	public String getDefaultValue(String item) {
		if (this.data == null || this.data.get(item) == null) {
			return null;
		}
		String dValue = this.defaultValues.get(item);
		if (dValue == null || dValue.isEmpty()) {
			// Without a stored default, the first second-level value is used.
			dValue = this.data.get(item).get(0);
		}
		return dValue;
	}

	public void setDefaultValue(String item, String select) {
		if (item == null || item.isEmpty() || select == null || select.isEmpty()) {
			return;
		}
		// Only values present in the item's data list are accepted, and others are ignored
		// silently; data must already be loaded and contain this item.
		if (this.data.get(item).contains(select)) {
			this.defaultValues.put(item, select);
		}
	}

	public Map<String, List<String>> getAllData() {
		return this.data;
	}

	public static String dateToWeek(Date datetime) {
		if (datetime == null) {
			datetime = new Date();
		}
		String[] weekDays = { UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Sunday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Monday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Tuesday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Wednesday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Thursday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Friday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Saturday") };

		// A null date is replaced by the current time. For a Wednesday, DAY_OF_WEEK is 4, so w is
		// 3 and the Wednesday label is returned.
		Calendar cal = Calendar.getInstance();
		cal.setTime(datetime);
		// 因为从java.util.Calendar.SUNDAY (1)开始到java.util.Calendar.SATURDAY (7) <br>
		// 最后减去1
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}

	/**
	 * Joins the values with no trailing separator: ([Mon, Wed], ",") gives "Mon,Wed", and null or
	 * empty input gives "".
	 */
	public static String transferString(List<String> data, String separator) {
		String ret = "";
		if ((data == null) || data.isEmpty()) {
			return ret;
		}

		for (int i = 0; i < data.size(); i++) {
			if (i == data.size() - 1) {
				ret += data.get(i);
			} else {
				ret += (data.get(i) + separator);
			}
		}
		return ret;
	}

	public Map<String, List<String>> getSelectItem() {
		return this.selectItem;
	}

	public void setSelectItem(String key, List<String> value) {
		if ((key == null) || key.isEmpty()) {
			return;
		}

		Map<String, List<String>> oldSelectItem = this.selectItem;
		// A null or empty value for an item that has data is replaced by that item's default
		// value.
		if (this.data != null && this.data.get(key) != null && (value == null || value.isEmpty())) {
			value = new ArrayList<String>();
			value.add(this.getDefaultValue(key));
		}
		Map.Entry<String, List<String>> entry = this.selectItem.entrySet().iterator().next();
		// For the same first-level item, the value is stored and an event fires only if the value
		// set differs. For a different item, the sole entry is replaced and an event always fires.
		if (key.equals(entry.getKey())) {
			if (!equalsList(value, entry.getValue())) {
				this.selectItem.put(key, value);
				this.firePropertyChangeEvent(
						new PropertyChangeEvent(this, ITEM_CHANGED, oldSelectItem, this.selectItem));
			}
		} else {
			this.selectItem.clear();
			this.selectItem.put(key, value);
			this.firePropertyChangeEvent(new PropertyChangeEvent(this, ITEM_CHANGED, oldSelectItem, this.selectItem));
		}
	}

	/**
	 * Compares the lists as sets, ignoring order and repeats: [a, a, b] equals [b, a], and null
	 * counts as equal to empty.
	 */
	private boolean equalsList(List first, List second) {
		boolean flag = true;
		if ((first != null && !first.isEmpty()) || (second != null && !second.isEmpty())) {
			if (first == null || second == null) {
				return false;
			}
			for (Object obj : first) {
				if (!second.contains(obj)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				for (Object obj : second) {
					if (!first.contains(obj)) {
						flag = false;
						break;
					}
				}
			}
		}

		return flag;
	}

	/**
	 * 获取选择项内容，即一级选择节点
	 * 
	 * @return 即returnVal：一级选择节点-二级选择节点
	 */
	public String getSelectContent() {
		// Reads the first entry, so selectItem must not be empty. For example, {Week: [Mon, Wed]}
		// gives "Week-Mon,Wed".
		String front_part = this.selectItem.entrySet().iterator().next().getKey(); // 一级选择项
		List<String> latter_part = this.selectItem.get(front_part); // 二级选择项

		if (front_part == null || front_part.isEmpty()) {
			return null;
		}
		if ((latter_part != null) && !latter_part.isEmpty()) {
			// returnVal：一级选择节点-二级选择节点
			return front_part + "-" + transferString(latter_part, ",");
		}

		// 无二级节点就返回一级节点
		return front_part;
	}

	/**
	 * 
	 * @param selects 一级选择节点-二级选择节点，多个二级用“,”分隔<br>
	 *                根据“-”分隔符进行分割。分离出一个一级选择节点和一个二级选择节点
	 */
	public void setSelectContent(String selects) {

		if (this.data == null || this.data.isEmpty()) {
			return;
		}

		Map<String, List<String>> oldSelectItem = this.selectItem;
		Map<String, List<String>> _selectItem = this.handleSelectContent(selects);
		// Input that cannot be parsed, or names an unknown item, falls back to whichever key the
		// data map iterates first, with no second-level values.
		if (_selectItem == null || _selectItem.isEmpty()) {
			// 如果第一次读不到选择节点，则进行一级节点的取值
			String select = this.data.entrySet().iterator().next().getKey();
			this.selectItem.clear();
			this.selectItem.put(select, null);

			this.firePropertyChangeEvent(new PropertyChangeEvent(this, ITEM_CHANGED, oldSelectItem, this.selectItem));
			return;
		}

		Map.Entry<String, List<String>> entry = _selectItem.entrySet().iterator().next();
		// A parsed item that has no second-level values but has non-empty data gets its first data
		// value, so "Week" becomes {Week: [Mon]}; defaultValues is not consulted here.
		if ((this.data.get(entry.getKey()) != null && !this.data.get(entry.getKey()).isEmpty())
				&& (entry.getValue() == null || entry.getValue().isEmpty())) {
			List<String> selectValues = new ArrayList<String>();
			selectValues.add(this.data.get(entry.getKey()).get(0));
			_selectItem.put(entry.getKey(), selectValues);
		}
		// The parsed map replaces selectItem outright rather than being merged into it.
		this.selectItem = _selectItem;
		this.firePropertyChangeEvent(new PropertyChangeEvent(this, ITEM_CHANGED, oldSelectItem, this.selectItem));
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		this.listeners.add(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		this.listeners.remove(l);
	}

	protected void firePropertyChangeEvent(PropertyChangeEvent e) {
		// Listeners run synchronously, in registration order, on the calling thread.
		for (PropertyChangeListener l : this.listeners) {
			l.propertyChange(e);
		}
	}
}
