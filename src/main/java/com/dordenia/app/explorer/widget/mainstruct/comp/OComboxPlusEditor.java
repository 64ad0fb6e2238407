/*
 * Converts between a map of comma-separated strings per key and the flat list of key/value rows
 * the parent editor holds. setValue splits each string into rows and orders them by the "canKeys"
 * list, while getValue joins the non-blank row values per key, renamed through mapKeys. mapKeys
 * comes from an earlier setValue, so getValue relies on that call. For example, rows {a,1} and
 * {a,2} with mapKeys {"a":"x"} give "1,2", since a single mapped key yields a plain string.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class OComboxPlusEditor extends OMultipleEditor implements IMultiInputEditor {

	/**
	 * Maps row keys to the keys used in getValue's result, and stays null until a setValue
	 * supplies "mapKeys".
	 */
	private Map<String, String> mapKeys;
	public OComboxPlusEditor() {
		this.setLeftSpace(0);
		this.setRightWidth(getModel().getIamgeAdd().getWidth(null));
		this.getModel().setColorBg(UIAdapterUtil.getInstance().getGlobalColor(
				"SOFT_BLUE"));
	}
	@Override
	public Object getValue(){
		Object value = super.getValue();
		if(value==null){
			return null;
		}
		Map returnMap = new HashMap();
		if(mapKeys==null){
			return returnMap;
		}
		Map<String, Object> mapValue = (HashMap<String, Object>) value;
		List<Map<String, String>> listValue = (List<Map<String, String>>)mapValue.get("values");
		for(int i =0;i<listValue.size();i++){
			Map<String, String> mapLine = listValue.get(i);
			// Blank rows are dropped and kept values are trimmed, so " 3 " reads back as "3".
			if(mapLine.get("value")==null || mapLine.get("value").trim().isEmpty()){
				continue;
			}
			// A row key absent from mapKeys yields null, so such rows collect under a null key in
			// the HashMap.
			String key = mapKeys.get(mapLine.get("key"));
			if(returnMap.containsKey(key)){
				String strValue = String.class.cast(returnMap.get(key)).concat(","+mapLine.get("value").trim());
				returnMap.put(key, strValue);
			}else{
				returnMap.put(key, mapLine.get("value").trim());
			}
		}
		// With one mapped key, the first result entry's value is returned alone, or "" if every
		// row was blank.
		if(mapKeys.size()==1){
			String strValue = "";
			Set<Map.Entry<String, String>> entrySet = (Set<Map.Entry<String, String>>) returnMap.entrySet();
			Iterator<Map.Entry<String, String>> it = entrySet.iterator();
			if(it.hasNext()){
				Map.Entry<String, String> entry = it.next();
				strValue = entry.getValue();
			}
			return strValue;
		}
		return returnMap;
	}
	
	@Override
	public void setValue(Object value){
		if(value==null){
			super.setValue(null);
			return;
		}
		Map<String, Object> values = (HashMap<String, Object>) value;
		if(values.containsKey("mapKeys")){
			mapKeys = (HashMap<String, String>) values.get("mapKeys");
		}
		Map<String,Object> unstrcData = new HashMap<String,Object>();
		unstrcData.put("canKeys", values.get("canKeys"));
		// 真实数据排序
		Object objValues = values.get("values");
		if(objValues != null){
			Map<String, Object> mapValues = (HashMap<String, Object>)objValues;
			Set<Map.Entry<String, Object>> entrySet = mapValues.entrySet();
			List<Map<String, String>> listData = new ArrayList<Map<String,String>>();
			for (Map.Entry<String, Object> entry : entrySet) {
				// Null or empty entries produce no rows, and each comma-separated item becomes its
				// own row.
				if(entry.getValue()==null || entry.getValue().toString().isEmpty()){
					continue;
				}
				String[] strValues = entry.getValue().toString().split(",");
				for (int i = 0;i<strValues.length;i++) {
					Map<String, String> listMap = new HashMap<String,String>();
					listMap.put("key", entry.getKey());
					listMap.put("value", strValues[i]);
					listData.add(listMap);
				}
			}
			Comparator<Map<String,?>> arrayComparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					if(o1==null || o2==null){
						return 0;
					}
					// Without a canKeys list every comparison is equal, and because
					// Collections.sort is stable, rows keep the HashMap iteration order.
					Object objCanKeys = values.get("canKeys");
					if(objCanKeys==null || !(objCanKeys instanceof List))
					{
						return 0;
					}
					List<String> canKeys = (List<String>) objCanKeys;
					Map<String, String> map0 = (Map<String, String>)o1;
					String key0 = map0.get("key");
					Map<String, String> map1 = (Map<String, String>)o2;
					String key1 = map1.get("key");
					// Keys missing from canKeys have index -1 and so sort ahead of listed keys,
					// while canKeys [b,a] puts b rows before a rows.
					return Integer.valueOf(canKeys.indexOf(key0)).compareTo(Integer.valueOf(canKeys.indexOf(key1)));
				}
			};
			Collections.sort(listData, arrayComparator);
			unstrcData.put("values", listData);
		}
		super.setValue(unstrcData);
	}
}
