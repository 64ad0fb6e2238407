/*
 * Holds a map from keys to option lists, plus one current selection: a key with its chosen
 * options, kept as a single-entry map. A selection arrives as text "key-opt1,opt2" through
 * setSelectContent, which refleshData also calls, or directly through setSelectItem.
 * getSelectContent writes it back in the same text form. Defaults for each key, set after data is
 * loaded, fill in an empty choice. Each change notifies the registered PropertyChangeListeners
 * with ITEM_CHANGED, in the order they were added.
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

	private Map<String, List<String>> data ;
	/**
	 * The current selection; getSelectContent and setSelectItem read only its first entry in
	 * iteration order.
	 */
	private Map<String, List<String>> selectItem;
	private Map<String, String> defaultValues;
	private List<PropertyChangeListener> listeners;
	public final static String ITEM_CHANGED = "selectitem_changed";
	
	/**
	 * Parses "key" or "key-options". The key must equal a key of data, and the options are the
	 * items of that key's list whose text occurs after the dash, in list order. For example, data
	 * {Week:[Mon,Tue,Wed]} with "Week-Wed,Mon" gives {Week:[Mon,Wed]}, and "Week" gives {Week:[]}.
	 * Returns null for empty text, an unknown key, or more than one dash.
	 */
	private Map<String, List<String>> handleSelectContent(String selectContent){
		if (selectContent == null || selectContent.isEmpty())
			return null;
		String key = null;
		List<String> value = new ArrayList<String>();
		String[] arr = selectContent.split("-");
		if (arr.length == 1 || arr.length == 2)
		{
			for (Map.Entry<String, List<String>> entry : data.entrySet()) {
				
				if (entry.getKey().equals(arr[0]))
				{
					key = arr[0];
					if (arr.length == 2 && (entry.getValue() != null && !entry.getValue().isEmpty()))
					{
						for (String item : entry.getValue()) {
							// This is a substring test, not a split on commas, so an option
							// matches wherever its text appears in the second part.
							if (arr[1].contains(item))
							{
								value.add(item);
							}
						}
					}
					break;
				}
			}
		}
		else{
			return null;
		}
		if (key == null || key.isEmpty())
			return null;
		
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		result.put(key, value);
		return result;
		
	}
	public CycleModel() {
		selectItem = new HashMap<String, List<String>>();
		defaultValues = new HashMap<String, String>();
		listeners = new ArrayList<PropertyChangeListener>();
	}
	/**
	 * Null or empty data is ignored, and the previous data and selection are kept. Otherwise the
	 * selection is parsed again against the new data, and both branches of setSelectContent fire
	 * ITEM_CHANGED.
	 */
	public void refleshData(Map<String, List<String>> data, String selects){
		if (data == null || data.isEmpty())
			return ;
		this.data = data;
		
		setSelectContent(selects);
	}
	/**
	 * Returns the stored default, or else the first option in data's list; returns null when data
	 * is unset or lacks the key.
	 */
	public String getDefaultValue(String item){
		if (data == null || data.get(item) == null)
			return null;
		String dValue;
		dValue = defaultValues.get(item);
		if (dValue == null || dValue.isEmpty())
			dValue = data.get(item).get(0);
		
		return dValue;
	}
	/***
	 * 设置默认选项，必须要放在data的初始化（或重新赋值data）之后，因为调用此方法要先判断默认值存不存在传入的数据中，所以要先有data的值
	 * @param item
	 * @param select
	 */
	public void setDefaultValue(String item, String select){
		if (item == null || item.isEmpty() || select == null || select.isEmpty() )
			return ;
		if (data.get(item).contains(select))
			defaultValues.put(item, select);
			
	}
	public Map<String, List<String>> getAllData(){
		return data;
	}
	 /**
     * @param datetime
     *            java.util.Date datetime
     * @return String eg."星期六"
     */
    public static String dateToWeek(Date datetime) {
    	if (datetime == null)
    		datetime = new Date();
        String[] weekDays = {   UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Sunday"),
		        				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Monday"),
		        				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Tuesday"),
		        				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Wednesday"),
		        				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Thursday"),
		        				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Friday"),
		        				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Saturday")};
        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // weekDays; a Wednesday gives 4 - 1 = 3.
        int w = cal.get(Calendar.DAY_OF_WEEK)-1;
        if(w<0) w=0;
        return weekDays[w];
    }
    /**
     * 将字符串List用分隔符转成String
     * @param data
     * @param separator
     * @return
     */
    public static String transferString(List<String> data, String separator){
    	// For example, [a, b, c] with "," gives "a,b,c", because the separator is left off after
    	// the last element.
    	String ret = "";
    	if (data == null || data.isEmpty())
    		return ret;
    	for (int i = 0; i < data.size(); i++) {
    		if (i == data.size()-1)
    		{
    			ret += data.get(i);
    			continue;
    		}
    		ret += data.get(i)+separator;
		}
    	
    	return ret;
    }
    
	public Map<String, List<String>> getSelectItem() {
		return selectItem;
	}
	/**
	 * For a key known to data, an empty or null value becomes a one-element list holding
	 * getDefaultValue. When the key differs from the current one, the old entry is replaced. When
	 * the key is the same and equalsList matches the lists, nothing changes and no event fires.
	 */
	public void setSelectItem(String key, List<String> value) {
		if (key == null || key.isEmpty())
			return ;
		Map<String, List<String>> oldSelectItem = selectItem;
		if(data != null && data.get(key)!= null && (value == null || value.isEmpty()))
		{
			value = new ArrayList<String>();
			value.add(getDefaultValue(key));
		}
		// Needs selectItem to hold at least one entry, because the iterator's first element is
		// read directly.
		Map.Entry<String, List<String>> entry=selectItem.entrySet().iterator().next();
		if (key.equals(entry.getKey())) {
			if (equalsList(value, entry.getValue())) {
				return ;
			}
			selectItem.put(key, value);
		}else {
			selectItem.clear();
			selectItem.put(key, value);
		}
		firePropertyChangeEvent(new PropertyChangeEvent(this, ITEM_CHANGED,oldSelectItem,selectItem));
	}
	/**
	 * Compares the lists as sets. Null and empty lists count as equal; otherwise each element of
	 * one list must be contained in the other, so order and repeats are ignored, and [a, a, b]
	 * equals [b, a].
	 */
	private boolean equalsList(List first, List second){
		if ((first == null || first.isEmpty()) && (second == null || second.isEmpty())) 
			return true;
		if (first == null || second == null)
			return false;
		boolean flag = true;
		for (Object object : first) {
			if (!second.contains(object)) {
				flag = false;
				break;
			}
		}
		if (flag) {
			for (Object object : second) {
				if (!first.contains(object)) {
					flag = false;
					break;
				}
			}
		}
		return flag; 
	}
	/**
	 * Reverse of handleSelectContent: {Week:[Mon,Wed]} gives "Week-Mon,Wed", and a key with null
	 * or empty options gives just "Week".
	 */
	public String getSelectContent(){
		String front_part = selectItem.entrySet().iterator().next().getKey();
		List<String> latter_part = selectItem.get(front_part);
		if (front_part == null || front_part.isEmpty())
			return null;
		if (latter_part == null || latter_part.isEmpty()) {
			return front_part;
		}
		return front_part+"-"+transferString(latter_part, ",");
	}
	public void setSelectContent(String selects) {
		if (data == null || data.isEmpty())
			return ;
		Map<String, List<String>> oldSelectItem = selectItem;
		Map<String, List<String>> newSelectItem = handleSelectContent(selects);
		//处理的有可能是空的。
		//更新列表--要判断一下。之后才更新
		if (newSelectItem != null && !newSelectItem.isEmpty()) 
		{
			
			Map.Entry<String, List<String>> entry=newSelectItem.entrySet().iterator().next();
	
			// A parsed key with no chosen options gets the first option of its list in data;
			// stored defaults are not consulted here, unlike getDefaultValue.
			if (data.get(entry.getKey())!=null && !data.get(entry.getKey()).isEmpty())
			{
				if (entry.getValue() == null || entry.getValue().isEmpty()) {
					List<String> selectValues = new ArrayList<String>();
					selectValues.add(data.get(entry.getKey()).get(0));
					newSelectItem.put(entry.getKey(), selectValues);
				}
			}
			selectItem = newSelectItem;
			firePropertyChangeEvent(new PropertyChangeEvent(this, ITEM_CHANGED,oldSelectItem,selectItem));
		}
		else
		{
			// Unparsable input puts the first key in data's iteration order with null values. It
			// replaces the keys of the existing map.
			String select = data.entrySet().iterator().next().getKey();
			selectItem.clear();
			selectItem.put(select, null);
			firePropertyChangeEvent(new PropertyChangeEvent(this, ITEM_CHANGED,oldSelectItem,selectItem));
		}
		
	}
	public void addPropertyChangeListener(PropertyChangeListener l){
		listeners.add(l);
	}
	public void removePropertyChangeListener(PropertyChangeListener l){
		listeners.remove(l);
	}
	/**
	 * Listeners run synchronously on the caller's thread, in the order they were added.
	 */
	protected void firePropertyChangeEvent(PropertyChangeEvent e){
		for(PropertyChangeListener l : listeners){
			l.propertyChange(e);
		}
	}
	
}
