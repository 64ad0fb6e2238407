/*
 * Converts between contact or vcard entities and the attribute map that the editor frames read and
 * write. upEntity rebuilds an entity from the map through a JSON object and replaces its property
 * list with the phone, email, address and fax rows. upMap goes the other way: it fills only the
 * keys the map already holds and rebuilds those row lists from the entity's properties. Both use
 * the label helpers to turn stored property types into localized labels and back. They call
 * moveDordeniaIdToPhone so that phone rows carry the id from
 * ContactsProcessor.getDordeniaIdByPhone, and numbers with no local id can be queued for a
 * background cloud lookup.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactsEditorUtil {
	/**
	 * Stored property types that the save-type lookups test in this order; a label that matches
	 * more than one of them resolves to the first.
	 */
	private static String[] proTypes = { ContactsProperty.PHONE_MOBILE, ContactsProperty.PHONE_WORK,
			ContactsProperty.PHONE_HOME, ContactsProperty.EMAIL_PERSONAL, ContactsProperty.EMAIL_WORK,
			ContactsProperty.FAX_DEFAULT, ContactsProperty.ADDRESS_HOME, ContactsProperty.ADDRESS_WORK };

	/**
	 * 
	 * @param t
	 *            the entity(Contacts/Vcard) to be updated
	 * @param map
	 *            the map of attributes retrieved from editor frames
	 * @return the updated entity, or null on failure
	 */
	public static <T> T upEntity(T t, Map<String, Object> map) {
		// Any exception is logged and turns into a null result, so callers must check for null
		// rather than reuse t. Such exceptions include a row value of the wrong shape or a row
		// whose key label is null.
		try {
			JSONObject json = LDataConverter.getInstance().entityToJson(t, false);
			// Starts from an empty object holding only the bookkeeping fields copied from the old
			// entity, so any other field the map does not supply is absent when the new entity is
			// built.
			JSONObject jo = new JSONObject();
			jo.put("id", json.opt("id"));
			jo.put("infoid", json.opt("infoid"));
			jo.put("createtime", json.opt("createtime"));
			jo.put("updatetime", json.opt("updatetime"));
			jo.put("deleted", json.opt("deleted"));

			// update attributes
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// Entries with a null value are skipped, leaving that field absent from jo.
				if (entry.getValue() != null) {
					if (entry.getValue() instanceof Date) {
						Date at = (Date) entry.getValue();
						// A date before the epoch, for example one whose getTime() is -1, is
						// skipped and its field left out.
						if (at.getTime() < 0) {
							continue;
						}
						jo.put(entry.getKey(), DataStoreUtil.getStringFromDate(at));
					} else {
						if (entry.getValue() instanceof MainStruct) {
							JSONObject maJson = new JSONObject();
							// The struct's entries are copied into a JSON object and stored as
							// that object's string form.
							maJson.getMap().putAll((HashMap<String, Object>) entry.getValue());
							jo.put(entry.getKey(), maJson.toString());
						} else {
							if (entry.getKey().equals("type")) {
								// The editor holds the type's display name; it is stored as the
								// node id looked up from the app model.
								jo.put(entry.getKey(), ContactsCacheManager.getAppModel()
										.getContactType((String) entry.getValue()).getNodeId());
							} else if (entry.getKey().equals("gender")) {
								// Only the two localized labels map to codes, woman to "0" and man
								// to "1"; any other value leaves gender out of jo.
								if (entry.getValue()
										.equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_woman"))) {
									jo.put(entry.getKey(), "0");
								} else if (entry.getValue()
										.equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_man"))) {
									jo.put(entry.getKey(), "1");
								}
							} else if (entry.getKey().equals("birthday")) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> hm = (HashMap<String, Object>) entry.getValue();
								// The birthday value is a map of a date and a calendar type,
								// written out as two separate fields.
								jo.put("birthday", DataStoreUtil.getStringFromDate((Date) hm.get("date")));
								jo.put("calendartype", hm.get("calendartype"));
								// A formatted birthday beginning with "000" counts as no birthday:
								// the birthday is emptied and the calendar type reset to "0".
								if (jo.optString("birthday").startsWith("000")) {
									jo.put("birthday", "");
									jo.put("calendartype", "0");
								}
							} else if (entry.getKey().equals("company1")) {
								// The editor keys company1 and department1 are stored under
								// company and department; upMap reads them back the same way.
								jo.put("company", entry.getValue());
							} else if (entry.getKey().equals("department1")) {
								jo.put("department", entry.getValue());
							} else {
								jo.put(entry.getKey(), entry.getValue());
							}
						}
					}
				}
			}

			// t is reassigned to the entity built from jo, using the runtime class of the
			// original.
			t = (T) JDataConverter.getInstance().jsonToEntity(jo, t.getClass());

			// Rows from all four multi-value attributes are pooled; each row is a map with key (a
			// localized label), value and lazy.
			List<Map<String, String>> allNames = new ArrayList<>();
			// update properties
			HashMap<String, Object> attr;
			if (map.get("phone") != null) {
				attr = (HashMap<String, Object>) map.get("phone");
				allNames.addAll((List<Map<String, String>>) attr.get("values"));
			}
			if (map.get("email") != null) {
				attr = (HashMap<String, Object>) map.get("email");
				allNames.addAll((List<Map<String, String>>) attr.get("values"));
			}
			// The address entry is read as rows only when it is a map.
			if (map.get("address") != null && map.get("address") instanceof Map) {
				attr = (HashMap<String, Object>) map.get("address");
				allNames.addAll((List<Map<String, String>>) attr.get("values"));
			}
			if (map.get("fax") != null) {
				attr = (HashMap<String, Object>) map.get("fax");
				allNames.addAll((List<Map<String, String>>) attr.get("values"));
			}

			if (t instanceof ContactsContact) {
				ContactsContact contact = (ContactsContact) t;
				// The property list is cleared and refilled, so rows removed in the editor
				// disappear from the entity.
				contact.getProperties().clear();
				for (Map<String, String> value : allNames) {
					// A row adds up to two properties: its value under the save type resolved from
					// its label, and its lazy id under cydowid.default. A row with an empty value
					// but a lazy id adds only the latter.
					if (value.get("value") != null && !value.get("value").isEmpty()) {
						contact.getProperties().add(new ContactsProperty(contact.getId(),
								ContactsEditorUtil.getContactProSaveType(value.get("key")), value.get("value")));
					}
					if (value.get("lazy") != null && !value.get("lazy").isEmpty()) {
						contact.getProperties()
								.add(new ContactsProperty(contact.getId(), "cydowid.default", value.get("lazy")));
					}
				}
			}
			if (t instanceof ContactsVcard) {
				ContactsVcard vcard = (ContactsVcard) t;
				vcard.getProperties().clear();
				// Same as for contacts, but labels resolve through the vcard lookup, which expects
				// the 1 suffix on work types.
				for (Map<String, String> value : allNames) {
					if (value.get("value") != null && !value.get("value").isEmpty()) {
						vcard.getProperties().add(new ContactsProperty(vcard.getId(),
								ContactsEditorUtil.getVcardProSaveType(value.get("key")), value.get("value")));
					}
					if (value.get("lazy") != null && !value.get("lazy").isEmpty()) {
						vcard.getProperties()
								.add(new ContactsProperty(vcard.getId(), "cydowid.default", value.get("lazy")));
					}
				}
				// For vcards, a non-empty address entry is also stored as one work address
				// property.
				if (map.get("address") != null && !map.get("address").toString().isEmpty()) {
					vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.ADDRESS_WORK,
							(String) map.get("address")));
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(ContactsEditorUtil.class).error(ex);
			return null;
		}
		return t;
	}

	/**
	 * Fills the editor map from entity t, writing only keys that the map already contains and
	 * whose field is present in the entity's JSON, converted to the form the editor shows. Inside
	 * the loop put only replaces values of keys already present. Failures are logged and can leave
	 * the map partly updated.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void upMap(T t, Map<String, Object> map) {
		// Keys whose stored string is parsed back into a Date.
		List<String> dateList = new ArrayList<String>();
		dateList.add("starttime");
		dateList.add("endtime");
		try {
			JSONObject json = LDataConverter.getInstance().entityToJson(t, false);
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (json.opt(entry.getKey()) != null) {
					if (dateList.contains(entry.getKey())) {
						map.put(entry.getKey(),
								DataStoreUtil.getDateFromString(json.optString(entry.getKey())));
						continue;
					} else if (entry.getKey().equals("birthday")) {
						// Mirrors upEntity: the birthday becomes a map of date and calendar type,
						// with the type defaulting to the solar value when none is stored.
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("date", json.opt("birthday"));
						hm.put("calendartype", json.optString("calendartype",
								CalendarType.SOLAR.getValue()));
						map.put("birthday", hm);
						continue;
					} else if (entry.getKey().equals("headportrait")) {
						// The portrait is passed through as raw bytes rather than as a string.
						map.put(entry.getKey(), (byte[]) json.opt(entry.getKey()));
					} else {
						if (entry.getKey().equals("type")) {
							// The stored node id is turned back into the type's display name.
							map.put(entry.getKey(), ContactsCacheManager.getAppModel()
									.getContactType(json.optString(entry.getKey())).getName());
						} else if (entry.getKey().equals("gender")) {
							String gender = json.optString(entry.getKey());
							// Codes other than "0" and "1" leave the gender entry as it was.
							if (gender.equals("0")) {
								map.put(entry.getKey(), UIAdapterUtil.getInstance()
										.getLocalString("Contacts_Editor_Label_woman"));
							} else if (gender.equals("1")) {
								map.put(entry.getKey(), UIAdapterUtil.getInstance()
										.getLocalString("Contacts_Editor_Label_man"));
							}
						} else {
							map.put(entry.getKey(), json.optString(entry.getKey()));
						}
					}
				}
				// These keys reach this point only when the entity has no value for them, because
				// their branches above end in continue; the editor entry is then cleared to null.
				if (entry.getKey().equals("starttime") || entry.getKey().equals("endtime") || entry.getKey().equals("birthday")) {
					map.put(entry.getKey(), null);
				}
				// These two keys are always filled from company and department, overriding
				// whatever the branches above put there.
				if(entry.getKey().equals("company1")) {
					map.put(entry.getKey(), json.optString("company"));
				} else if(entry.getKey().equals("department1")) {
					map.put(entry.getKey(), json.optString("department"));
				}
			}

			if (t instanceof ContactsContact) {
				HashMap<String, Object> phoneAttribute = (HashMap<String, Object>) map.get("phone");
				HashMap<String, Object> emailAttribute = (HashMap<String, Object>) map.get("email");
				HashMap<String, Object> addressAttribute = (HashMap<String, Object>) map.get("address");
				HashMap<String, Object> faxAttribute = (HashMap<String, Object>) map.get("fax");
				List<Map<String, String>> phoneVal = new ArrayList<Map<String, String>>();
				List<Map<String, String>> emailVal = new ArrayList<Map<String, String>>();
				List<Map<String, String>> addressVal = new ArrayList<Map<String, String>>();
				List<Map<String, String>> faxVal = new ArrayList<Map<String, String>>();
				// Each property becomes a row. A type containing cydowid becomes a phone row
				// labelled as a mobile phone, with an empty value and the id under lazy. Other
				// rows are sorted by substrings of their type, so one property can land in more
				// than one list.
				List<ContactsProperty> contacts = ((ContactsContact) t).getProperties();
				for (ContactsProperty pro : contacts) {
					Map<String, String> value = new HashMap<>();
					if (pro.getType().contains("cydowid")) {
						value.put("key", getContactProShowType("phone.mobile"));
						value.put("value", "");
						value.put("lazy", pro.getValue());
						phoneVal.add(value);
					} else {
						value.put("key", getContactProShowType(pro.getType()));
						value.put("value", pro.getValue());
						if (pro.getType().contains("phone")) {
							phoneVal.add(value);
						}
						if (pro.getType().contains("email")) {
							emailVal.add(value);
						}
						if (pro.getType().contains("address")) {
							addressVal.add(value);
						}
						if (pro.getType().contains("fax")) {
							faxVal.add(value);
						}
					}
				}

				// Lazy-only rows are merged into the phone rows they belong to, and numbers with
				// known ids are tagged before the rows are shown.
				ContactsEditorUtil.moveDordeniaIdToPhone(phoneVal, true);

				// Only attributes the editor map already carries receive their rows; the other
				// lists are built and dropped.
				if (phoneAttribute != null) {
					phoneAttribute.put("values", phoneVal);
				}
				if (emailAttribute != null) {
					emailAttribute.put("values", emailVal);
				}
				if (addressAttribute != null) {
					addressAttribute.put("values", addressVal);
				}
				if (faxAttribute != null) {
					faxAttribute.put("values", faxVal);
				}
			}

			// Vcards use the 1-suffixed labels for work types. They keep the address as one string
			// in the map's address entry rather than as rows, and the last address property wins.
			if (t instanceof ContactsVcard) {
				HashMap<String, Object> phoneAttribute = (HashMap<String, Object>) map.get("phone");
				HashMap<String, Object> emailAttribute = (HashMap<String, Object>) map.get("email");
				HashMap<String, Object> faxAttribute = (HashMap<String, Object>) map.get("fax");
				List<Map<String, String>> phoneVal = new ArrayList<Map<String, String>>();
				List<Map<String, String>> emailVal = new ArrayList<Map<String, String>>();
				List<Map<String, String>> faxVal = new ArrayList<Map<String, String>>();
				List<ContactsProperty> contacts = ((ContactsVcard) t).getProperties();
				for (ContactsProperty pro : contacts) {
					Map<String, String> value = new HashMap<>();
					if (pro.getType().contains("cydowid")) {
						value.put("key", getVcardProShowType("phone.mobile"));
						value.put("value", "");
						value.put("lazy", pro.getValue());
						phoneVal.add(value);
					} else {
						value.put("key", getVcardProShowType(pro.getType()));
						value.put("value", pro.getValue());
						if (pro.getType().contains("phone")) {
							phoneVal.add(value);
						}
						if (pro.getType().contains("cydowid")) {
							value.put("key", getVcardProShowType("phone.default"));
							value.put("value", "");
							value.put("lazy", pro.getValue());
							phoneVal.add(value);
						}
						if (pro.getType().contains("email")) {
							emailVal.add(value);
						}
						if (pro.getType().contains("address")) {
							map.put("address", pro.getValue());
						}
						if (pro.getType().contains("fax")) {
							faxVal.add(value);
						}
					}
				}

				ContactsEditorUtil.moveDordeniaIdToPhone(phoneVal, true);

				if (phoneAttribute != null) {
					phoneAttribute.put("values", phoneVal);
				}
				if (emailAttribute != null) {
					emailAttribute.put("values", emailVal);
				}
				if (faxAttribute != null) {
					faxAttribute.put("values", faxVal);
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(ContactsEditorUtil.class).error(ex);
		}
	}

	/**
	 * Get the show type (has corresponding text description) according to the
	 * save type (as above)
	 */
	public static String getContactProShowType(String saveType) {
		// The label is the localized string under Contacts_Editor_Property_ plus the save type, so
		// phone.mobile looks up Contacts_Editor_Property_phone.mobile.
		return UIAdapterUtil.getInstance()
				.getLocalString("Contacts_Editor_Property_" + saveType);
	}

	/**
	 * Like getContactProShowType, but a save type containing work gets a 1 suffix: a type such as
	 * phone.work looks up Contacts_Editor_Property_phone.work1, while phone.mobile is unchanged.
	 */
	public static String getVcardProShowType(String saveType) {
		if (saveType.contains("work")) {
			saveType = saveType + "1";
		}
		return UIAdapterUtil.getInstance()
				.getLocalString("Contacts_Editor_Property_" + saveType);
	}

	/**
	 * Get the save type (as above) according to the show type (has
	 * corresponding text description)
	 */
	public static String getContactProSaveType(String showType) {
		// Reverse lookup that compares the label with each stored type's localized label and
		// returns null when none matches. A null showType throws, which upEntity reports as a
		// failed update.
		for (String each : proTypes) {
			if (showType.equals(UIAdapterUtil.getInstance()
					.getLocalString("Contacts_Editor_Property_" + each))) {
				return each;
			}
		}
		return null;
	}

	/**
	 * Get the save type (as above) according to the show type (has
	 * corresponding text description)
	 */
	public static String getVcardProSaveType(String showType) {
		// Mirrors getVcardProShowType: work types are compared only against their 1-suffixed
		// labels.
		for (String each : proTypes) {
			if (each.contains("work")) {
				if (showType.equals(UIAdapterUtil.getInstance().getLocalString(
						"Contacts_Editor_Property_" + each + "1"))) {
					return each;
				}
				
			} else {
				if (showType.equals(UIAdapterUtil.getInstance()
						.getLocalString("Contacts_Editor_Property_" + each))) {
					return each;
				}
			}
		}
		return null;
	}

	/**
	 * @param phoneVal
	 *            the contacts' phone values from editor
	 * @param fromCloud
	 *            true if should query cloud, false if not
	 */
	public static void moveDordeniaIdToPhone(List<Map<String, String>> phoneVal, boolean fromCloud) {
		// check if the existed lazy phones should be removed
		for (Iterator<Map<String, String>> it1 = phoneVal.iterator(); it1.hasNext();) {
			// First pass: a row with a lazy id and no value is dropped when another row already
			// carries that id. It is also dropped when another row's number resolves locally to
			// that id, and in that case the id is first copied onto that row. Example: rows A
			// {value N} and B {value "", lazy X}, where the local lookup of N gives X, leave only
			// A, now with lazy X.
			Map<String, String> lazy = it1.next();
			boolean remove = false;
			for (Map<String, String> phone : phoneVal) {
				// Rows are compared with map equality, so a row equal to the outer one is skipped
				// even when it is a separate object.
				if (!lazy.equals(phone)) {
					// The local lookup runs for every pair of rows, so n rows cost up to n squared
					// lookups.
					String dordeniaId = ContactsProcessor.getDordeniaIdByPhone(phone.get("value"), false);
					if (lazy.get("lazy") != null
							&& (phone.get("lazy") == null || phone.get("lazy").isEmpty())
							&& phone.get("value") != null && dordeniaId != null && (lazy.get("value") == null || lazy.get("value").isEmpty())
							&& dordeniaId.equals(lazy.get("lazy"))) {
						phone.put("lazy", lazy.get("lazy"));
						remove = true;
						break;
					} else if (lazy.get("lazy") != null
							&& (lazy.get("value") == null || lazy.get("value").isEmpty())
							&& phone.get("lazy") != null
							&& lazy.get("lazy").equals(phone.get("lazy"))) {
						remove = true;
						break;
					}
				}
			}
			if (remove) {
				// Removal happens only after the inner loop has finished with the list, so the
				// for-each over phoneVal is never running while the list changes.
				it1.remove();
			}
		}
		
		for (Iterator<Map<String, String>> it2 = phoneVal.iterator(); it2.hasNext();) {
			Map<String, String> phone = it2.next();
			// Second pass: each remaining row whose number resolves locally gets that id as lazy.
			// Otherwise, when fromCloud is true, a cloud lookup is queued, and its result is not
			// written to the row in this call.
			String dordeniaId = ContactsProcessor.getDordeniaIdByPhone(phone.get("value"), false);
			if (dordeniaId != null && !dordeniaId.isEmpty()) {
				phone.put("lazy", dordeniaId);
			} else if (fromCloud) {
				ContactsEditorUtil.getDordeniaIdFromCloud(phone.get("value"));
			}
		}
	}

	public static void getDordeniaIdFromCloud(String phone) {
		// Only non-null strings of exactly eleven digits, the first being 1 and the second 3 to 9,
		// are looked up; anything else returns at once.
		if (phone == null || !Pattern.matches("^[1][3456789][0-9]{9}$", phone)) {
			return;
		}

		// The query runs on the shared fixed pool and this method returns immediately; the value
		// getDordeniaIdByPhone returns is not used here.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ContactsProcessor.getDordeniaIdByPhone(phone, true);
			}
		});
	}
}
