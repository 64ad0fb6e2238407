/*
 * Converts between a caller's map of phone fields, each holding comma-separated numbers, and the
 * row list of the multi-value editor, where a row has "key", "value" (the number) and optionally
 * "lazy" (an id). setValue builds and sorts the rows and attaches ids from a phone-to-id table
 * read at construction. getValue regroups the rows through mapKeys and adds the collected ids
 * under "cydowid". On a matching contacts event, moveDordeniaIdToPhone realigns ids with numbers
 * and the view is redrawn with its dirty state kept.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class OPhoneCydowidEditor extends OMultipleEditor implements IMultiInputEditor,ContactsListener{

	/**
	 * Translates row keys to output keys in getValue. It stays null until a setValue supplies
	 * "mapKeys", and it is kept when later values omit it.
	 */
	private Map<String, String> mapKeys;

	/**
	 * Phone-to-id table loaded once in the constructor and used only by setValue. Contacts events
	 * look ids up through OISEditorProcessor instead.
	 */
	private Map<String, String> phoneDordeniaID;
	
	@SuppressWarnings("unchecked")
	public OPhoneCydowidEditor() {
		super();
		setInputType(InputType.PHONE);
		setLeftSpace(0);
		setRightWidth(getModel().getIamgeAdd().getWidth(null));

		getModel().setColorBg(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE"));
		
		// 电话和lazyID映射表
		phoneDordeniaID = OISEditorProcessor.getAllPhoneCydowidRel();
		
		// 加入监听
		OISEditorProcessor.addContactsListener(this);
	}

	/**
	 * 获取原始数据
	 */
	public Object getOriValue() {
		return super.getValue();
	}

	/**
	 * 设置原始数据
	 */
	public void setOriValue(Object data) {
		super.setValue(data);
	}

	@Override
	public Object getValue() {
		@SuppressWarnings("unchecked")
		Map<String, Object> value = (HashMap<String, Object>) super.getValue();
		// A null model gives null, and a model read before any mapKeys arrived gives an empty map.
		if (value == null) {
			return null;
		}
		Map<String, String> ret = new HashMap<String, String>();
		if (mapKeys == null) {
			return ret;
		}
		List<String> cydowidList = new ArrayList<String>();
		List<Map<String, String>> list = (List<Map<String, String>>) value.get("values");
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapLine = list.get(i);
			// Ids are gathered even from rows with a blank number, so id-only rows still reach the
			// output. Each id is kept once, in first-seen order.
			if (mapLine.get("lazy") != null) {
				String cydowid = mapLine.get("lazy").toString();
				if (!StringUtils.isEmpty(cydowid) && !cydowidList.contains(cydowid))
					cydowidList.add(cydowid);
			}
			if (mapLine.get("value") == null || mapLine.get("value").trim().isEmpty()) {
				continue;
			}
			// Rows whose keys map to the same output key are joined with commas. For example,
			// "123" and "456" under keys both mapped to "tel" give "tel" = "123,456".
			String key = mapKeys.get(mapLine.get("key"));
			if (ret.containsKey(key)) {
				String concat = ret.get(key).concat("," + mapLine.get("value").trim());
				ret.put(key, concat);
			} else {
				ret.put(key, mapLine.get("value").trim());
			}
		}
		// With a single mapped key the result is a plain String, either the first joined value or
		// "" when there is none, and the collected ids are left out.
		if (mapKeys.size() == 1) {
			String singleValue = "";
			Set<java.util.Map.Entry<String, String>> entrySet = ret.entrySet();
			Iterator<java.util.Map.Entry<String, String>> iterator = entrySet.iterator();
			if (iterator.hasNext()) {
				java.util.Map.Entry<String, String> entry = iterator.next();
				singleValue = entry.getValue();
			}
			return singleValue;
		}

		if (cydowidList.isEmpty() == false) {
			ret.put("cydowid", Utils.changeListToString(cydowidList, "", ","));
		} else {
			ret.put("cydowid", "");
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object data) {
		if (data == null) {
			super.setValue(null);
			return;
		}

		Map<String, Object> values = (HashMap<String, Object>) data;

		if (values.containsKey("mapKeys")) {
			// for multiple keys
			mapKeys = (HashMap<String, String>) values.get("mapKeys");
		}

		Map<String, Object> ret = new HashMap<String, Object>();

		List<String> canKeys = (List<String>) values.get("canKeys");
		UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
		ret.put("canKeys", canKeys);
		ret.put("lazyLabel", adapterUtil.getLocalString("Contacts_Editor_Label_cydowid"));
		ret.put("lazyCaption", adapterUtil.getLocalString("Contacts_Editor_Caption_cydowid"));

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Object objValues = values.get("values");
		if (objValues != null) {
			Map<String, Object> mapValues = (HashMap<String, Object>) objValues;
			Set<java.util.Map.Entry<String, Object>> entrySet = mapValues.entrySet();

			List<String> existCydowidList = new ArrayList<String>();// 已存在的手机号对应cydowid列表

			for (java.util.Map.Entry<String, Object> entry : entrySet) {
				// The first pass handles every field except this special one. Its values become
				// ids in the second pass.
				if (entry.getKey().equals("慧影号")) {
					continue;
				}
				if (entry.getValue() == null || entry.getValue().toString().isEmpty()) {
					continue;
				}
				String[] split = entry.getValue().toString().split(",");
				String value = null;
				for (int i = 0; i < split.length; i++) {
					value = split[i];// prove is not null;
					if (StringUtils.isEmpty(value)) {
						continue;
					}
					Map<String, String> listMap = new HashMap<String, String>();
					listMap.put("key", entry.getKey());
					// Whitespace, '-' and '|' are removed, so "138-0000 1111" becomes
					// "13800001111". The id lookup below still uses the piece as it was split.
					value = value.replaceAll("[\\s|-]", "");
					listMap.put("value", value);

					// 判断本地手机号是否已经有对应的cydowid
					String localCydowid = getCydowidByPhone(split[i]);
					if (localCydowid != null) {
						listMap.put("lazy", localCydowid);
						existCydowidList.add(localCydowid);
					}

					list.add(listMap);
				}
			}

			// Rows are ordered by the position of their key in canKeys, and keys missing from
			// canKeys get -1 and sort first. Collections.sort is stable, so numbers under one key
			// keep their input order.
			Comparator<?> comparator = new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					if (o1 == null || o2 == null) {
						return 0;
					}
					Object objCanKeys = values.get("canKeys");
					if (objCanKeys == null || !(objCanKeys instanceof List<?>)) {
						return 0;
					}
					@SuppressWarnings("unchecked")
					List<String> canKeys = (List<String>) objCanKeys;
					@SuppressWarnings("unchecked")
					Map<String, String> map1 = (Map<String, String>) o1;
					String key1 = map1.get("key");
					@SuppressWarnings("unchecked")
					Map<String, String> map2 = (Map<String, String>) o2;
					String key2 = map2.get("key");
					return Integer.valueOf(canKeys.indexOf(key1)).compareTo(Integer.valueOf(canKeys.indexOf(key2)));
				}
			};
			Collections.sort(list, (Comparator<Map<String, String>>) comparator);
			String key = "cydowid";
			// Each id from the special field becomes an id-only row with key "cydowid" and an
			// empty number, unless a number already claimed it. These rows are appended after the
			// sorted ones.
			for (java.util.Map.Entry<String, Object> entry : entrySet) {
				if (!entry.getKey().equals("慧影号")) {
					continue;
				}
				if (entry.getValue() == null || entry.getValue().toString().isEmpty()) {
					continue;
				}
				String[] split = entry.getValue().toString().split(",");
				String value = null;
				for (int i = 0; i < split.length; i++) {
					value = split[i];
					if (!StringUtils.isEmpty(value) && !existCydowidList.contains(value)) {
						Map<String, String> listMap = new HashMap<String, String>();
						listMap.put("key", key);
						listMap.put("value", "");
						listMap.put("lazy", value);
						list.add(listMap);
					}
				}
			}
		}
		ret.put("values", list);

		super.setValue(ret);
	}

	private String getCydowidByPhone(String phone) {
		if (phoneDordeniaID == null) { // 列表为空
			return null;
		}
		// Numbers are normalized by ContactsDataUtil before the lookup. A missing table, or a
		// number that cannot be normalized, gives null.
		String realMobileNum = ContactsDataUtil.getRealMobileNum(phone);
		if (realMobileNum == null) {
			return null;
		}
		return phoneDordeniaID.get(realMobileNum);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void changed(ContactsEvent event) {
		if (event.getEventID() != 11) {
			return;
		}
		String phone = (String) event.getData();
		String cydowid = OISEditorProcessor.getDordeniaIdByPhone(phone, false);
		// Only event 11 reaches here, with the phone number as its data. A missing id becomes "",
		// and a refresh happens when any row shows the event's id or number.
		if (cydowid == null) {
			cydowid = "";
		}
		Map<String, Object> kvs = (Map<String, Object>) super.getValue();
		List<Map<String, String>> values = (List<Map<String, String>>) kvs.get("values");
		boolean refresh = false;
		for (Map<String, String> value : values) {
			if ((value.get("lazy") != null && value.get("lazy").equals(cydowid))
					|| value.get("value") != null && value.get("value").equals(phone)) {
				refresh = true;
				break;
			}
		}
		if (refresh) {
			//移动cydowid
			moveDordeniaIdToPhone(values, false);
			// 刷新界面
			boolean dirty = isDirty();
			// The dirty state read just before is restored after the redraw, so the event neither
			// marks the editor changed nor clears it.
			super.setValue(kvs);
			if (dirty == false) {
				clearDirty();
			} else {
				setDirty(dirty);
			}
			return;
		}
	}

	/**
	 * Walks the rows by index and, for each row with a number, compares its id with the id looked
	 * up for that number. Rows without a number are passed over.
	 */
	public void moveDordeniaIdToPhone(List<Map<String, String>> phoneValues, boolean fromCloud) {
		int line = 0;
		Set<String> allPhone = new HashSet<String>();
		Set<String> getIds = new HashSet<> ();
		while (line < phoneValues.size()) {
			Map<String, String> one = phoneValues.get(line);
			String phone = one.get("value");
			if (StringUtils.isEmpty(phone) == false) {
				allPhone.add(phone);
			}
			
			String cydowid = one.get("lazy");
			if (StringUtils.isEmpty(phone)) {
				line++;
				continue;
			}
			String getId = OISEditorProcessor.getDordeniaIdByPhone(phone, false);
			if (StringUtils.isEmpty(getId) == false) {
				getIds.add(getId);
			}
			if (StringUtils.isEmpty(cydowid)) {
				if(StringUtils.isEmpty(getId)== false){
					//删除映射不存在的cydowid
					Iterator<Map<String, String>> iterator = phoneValues.iterator();
					while (iterator.hasNext()) {
						Map<String, String> compareOne= iterator.next();
						String comparePhone = compareOne.get("value");
						String compareCydowid = compareOne.get("lazy");
						if (StringUtils.isEmpty(compareCydowid) == false
								&& getId.equals(compareCydowid)
								&& StringUtils.isEmpty(comparePhone)) {
							iterator.remove();
						}
					}
					one.put("lazy", getId);
					// Removing id-only rows that hold the same id can shift positions, so the
					// index is recomputed from this row's new place.
					line = phoneValues.indexOf(one) + 1;
					continue;
				}
				line++;
				continue;
			}
			// When the ids match, the row is left unchanged.
			if (StringUtils.isEmpty(getId) == false && getId.equals(cydowid)) {
				line++;
				continue;
			}
			//非空非同
			if(getIds.contains(cydowid) == false) {
				//如果映射列表没有这个cydowid 就新增一条
				Map<String, String> n = new HashMap<String, String>();
				// A differing id not yet seen among the looked-up ids is split off. For example,
				// {value A, lazy X} where A looks up Y becomes {value A} followed by a new {key,
				// lazy X}, and the index skips the new row. An id already seen is dropped instead.
				n.putAll(one);
				one.remove("lazy");
				n.remove("value");
				//放到下一个
				phoneValues.add(line + 1, n);
				line ++;
			}else{
				//如果有这个映射，去掉这个cydowid
				one.remove("lazy");
			}
			line++;
		}
		
		// When fromCloud is set, every distinct non-empty number is sent for a background cloud
		// lookup.
		if(fromCloud && !allPhone.isEmpty()) {
			getDordeniaIdFromCloud(new ArrayList<String>(allPhone));
		}
	}
	
	public void getDordeniaIdFromCloud(String phone){
		List<String> phones = new ArrayList<>();
		phones.add(phone);
		getDordeniaIdFromCloud(phones);
	}

	/**
	 * A single pooled task queries each number in turn with the cloud flag on, and the returned
	 * ids are discarded. A null or empty list starts no task.
	 */
	private void getDordeniaIdFromCloud(final List<String> phones) {
		if(phones != null && !phones.isEmpty()) {
			FixedThreadPool.getInstance().execute(new Runnable() {
					
				@Override
				public void run() {
					for(String phone : phones) {
						OISEditorProcessor.getDordeniaIdByPhone(phone, true);
					}
				}
			});
		}
	}
}
