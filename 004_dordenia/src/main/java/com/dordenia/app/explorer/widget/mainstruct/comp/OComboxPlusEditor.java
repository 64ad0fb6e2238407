/*
 * Edits keyed, multi-valued text: setValue takes a map whose "values" map holds comma-separated
 * strings per key, splits each into one {key, value} line, sorts the lines by the order of
 * "canKeys" and hands {canKeys, values} to the parent editor. getValue reverses this, renaming
 * each line key through mapKeys and joining the non-blank values per key again. Both methods share
 * mapKeys, so getValue depends on an earlier setValue having supplied it.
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

public class OComboxPlusEditor extends OMultipleEditor implements IMultiInputEditor {
	
	/**
	 * Maps a line key to the key used in getValue's result. Only setValue writes it, and only when
	 * its input has "mapKeys", so a later setValue without that entry keeps the old mapping.
	 */
	private Map<String, String> mapKeys;
	
	public OComboxPlusEditor() {
		super();
		setLeftSpace(0);
		setRightWidth(getModel().getIamgeAdd().getWidth(null));
		getModel().setColorBg((UIAdapterUtil.getInstance()).getGlobalColor("SOFT_BLUE"));
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getValue() {
		Object value = super.getValue();
		if (value == null) {
			return null;
		}
		Map ret = new HashMap();
		if (this.mapKeys == null) {
			return ret;
		}
		Map<String, Object> values = (HashMap) value;
		@SuppressWarnings("rawtypes")
		List<Map> list = (List) values.get("values");
		for (int i = 0; i < list.size(); ++i) {
			Map<String, String> mapLine = list.get(i);
			// The null test comes first because trim on a null value would throw.
			if ((mapLine.get("value") == null) || (mapLine.get("value").trim().isEmpty())) { // 若字符串为Null，后面trim算法不通过，故将此放在前面
				continue;
			}
			// A line key absent from mapKeys yields a null key, which HashMap accepts, so such
			// values collect under null.
			String key = (String) this.mapKeys.get(mapLine.get("key"));
			// 先加入一条数据
			if (!ret.containsKey(key)) {
				ret.put(key, mapLine.get("value").trim());
				continue;
			}
			// Values for one key are joined in line order: lines "x" and " y " under key a, with a
			// mapped to A, give {A: "x,y"}.
			String concat = ((String) ret.get(key)).concat("," + mapLine.get("value").trim());
			ret.put(key, concat);
		}

		// With exactly one mapping the caller gets a plain string, the first entry's value, or ""
		// when every line was blank.
		if (this.mapKeys.size() == 1) {
			String singleValue = "";
			Set<Map.Entry<String, String>> entrySet = ret.entrySet();
			// 只取第一个值
			for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
				singleValue = entry.getValue();
				break;
			}
			return singleValue;
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public void setValue(Object data) {
		if (data == null) {
			super.setValue(null);
			return;
		}
		Map<String, Object> values = (HashMap<String, Object>) data;
		// 如果数据中有mapKeys字段，保存键映射
		if(values.containsKey("mapKeys")) {
			// Stored only when present, so the mapping is not cleared by inputs that lack it.
			this.mapKeys = (HashMap) values.get("mapKeys");
		}
		Map<String, Object> ret = new HashMap<>();
		ret.put("canKeys", values.get("canKeys"));
		Map<String, Object> mapValues = (HashMap<String, Object>) values.get("values");
		if (mapValues != null) {
			Set< Map.Entry<String, Object>> entrySet = mapValues.entrySet();
			List< Map<String, String> > list = new ArrayList<Map<String, String>>();
			for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
				if ((entry.getValue() == null) || (entry.getValue().toString().isEmpty())) {
					continue;
				}
				// Each comma-separated piece becomes its own line: {a: "x,y"} gives lines {key a,
				// value x} and {key a, value y}. Empty values are skipped before splitting.
				String[] split = entry.getValue().toString().split(",");
				for (int i = 0; i < split.length; ++i) {
					Map<String, String> listMap = new HashMap<>();
					listMap.put("key", entry.getKey());
					listMap.put("value", split[i]);
					list.add(listMap);
				}
			}
			// 按canKeys中的顺序排序
			Comparator<Map<String, String>> comparator = new Comparator() {

				public int compare(Object o1, Object o2) {
					if ((o1 == null) || (o2 == null)) {
						return 0;
					}
					Object objCanKeys = values.get("canKeys");
					if ((objCanKeys == null) || (!(objCanKeys instanceof List))) {
						return 0;
					}
					List<String> canKeys = (List<String>) objCanKeys;
					
					Map<String, String> map1 = (Map<String, String>) o1;
					String key1 = map1.get("key");
					Map<String, String> map2 = (Map<String, String>) o2;
					String key2 = map2.get("key");
					// indexOf returns -1 for a key missing from canKeys, so such lines sort first.
					// Collections.sort is stable, so pieces of one key keep their split order.
					return Integer.valueOf(canKeys.indexOf(key1)).compareTo(Integer.valueOf(canKeys.indexOf(key2)));
				}
			};
			Collections.sort(list, comparator);
		
			ret.put("values", list);
		}
		super.setValue(ret);
	}
}
