/*
 * Persists and loads the time-flow entities (time cards, notify, cycle, history and info records,
 * and app properties) through the shared DBAccess singleton, and runs one direct SQL query for
 * title suggestions. Save methods give an entity a global ID from DataStoreUtil when it has none.
 * Lookup-by-key methods build an equality condition with quote and return the first row or null.
 * The *ByCondition methods pass a caller-written SQL condition straight through. The class holds
 * no state beyond its single eagerly built instance.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.timeflow.data.converter.JDataConverter;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.InfoRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.service.access.DBAccess;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

public class TimeFlowObjectManager1 {
	/**
	 * Built when the class loads, so getInstance never returns null and every caller shares this
	 * one object.
	 */
	private static TimeFlowObjectManager1 instance = new TimeFlowObjectManager1();

	private TimeFlowObjectManager1() {

	}

	public synchronized static TimeFlowObjectManager1 getInstance() {
		return instance;
	}

	/**
	 * Turns a value into a SQL string literal by wrapping it in single quotes and doubling any
	 * quote inside, so it's becomes 'it''s'. A null value goes through String.valueOf and becomes
	 * the literal 'null', not SQL NULL.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * A new global ID is assigned only when the card's ID is null or empty, so an existing ID is
	 * kept. The ID is set on the caller's object before saving, so it stays set even if saveEntity
	 * returns false.
	 */
	public boolean saveTimeCard(TimeCard card) {
		if (card != null && (card.getId() == null || card.getId().isEmpty())) {
			card.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(card);
	}

	/**
	 * A null or empty list returns false without a database call. Otherwise every non-null card
	 * lacking an ID gets a fresh global ID, and the whole list goes to one saveEntities call.
	 */
	public boolean saveTimeCards(List<TimeCard> cards) {
		if (cards == null || cards.isEmpty())
			return false;
		for (TimeCard card : cards) {
			if (card != null && (card.getId() == null || card.getId().isEmpty())) {
				card.setId(DataStoreUtil.createGlobalID());
			}
		}
		return DBAccess.getInstance().saveEntities(cards);
	}

	public boolean deleteTimeCardById(String id) {
		return this.deleteTimeCardByCondition("id = " + quote(id));
	}

	public boolean deleteTimeCardByCondition(String condition) {
		return DBAccess.getInstance().deleteEntity(TimeCard.class, condition);
	}

	/**
	 * Returns the first row matching the quoted ID, or null when the query yields null or no rows.
	 */
	public TimeCard getTimeCardById(String id) {
		List<TimeCard> list = getTimeCardByCondition("id=" + quote(id));
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * The condition is inserted as given, so callers supply complete SQL with their own escaping.
	 * The null last argument leaves the order unset, unlike getHistoryRecords.
	 */
	public List<TimeCard> getTimeCardByCondition(String condition) {
		return DBAccess.getInstance().queryEntity(TimeCard.class, "*", condition, null);
	}

	/**
	 * The card must not be null. A null or empty ID returns false without any database call.
	 */
	public boolean updateTimeCard(TimeCard card) {
		if (card.getId() != null && !card.getId().isEmpty()) {
			return this.updateTimeCardByCondition(card, "id = " + quote(card.getId()));
		}
		return false;
	}

	public boolean updateTimeCardByCondition(TimeCard card, String condition) {
		return DBAccess.getInstance().updateEntity(card, condition);
	}

	/**
	 * Unlike saveTimeCard, this reads notifyRecord's ID with no null check, so the record must not
	 * be null.
	 */
	public boolean saveNotifyRecord(NotifyRecord notifyRecord) {
		if (notifyRecord.getId() == null || notifyRecord.getId().isEmpty()) {
			notifyRecord.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(notifyRecord);
	}

	/**
	 * Every element must be non-null, since each one's ID is read before saving.
	 */
	public boolean saveNotifyRecords(List<NotifyRecord> notifyRecords) {
		if (notifyRecords == null || notifyRecords.isEmpty())
			return false;
		for (NotifyRecord notifyRecord : notifyRecords) {
			if (notifyRecord.getId() == null || notifyRecord.getId().isEmpty()) {
				notifyRecord.setId(DataStoreUtil.createGlobalID());
			}
		}
		return DBAccess.getInstance().saveEntities(notifyRecords);
	}

	public List<NotifyRecord> getNotifyRecordByCondition(String condition) {
		return DBAccess.getInstance().queryEntity(NotifyRecord.class, "*", condition, null);
	}

	public boolean updateNotifyRecord(NotifyRecord notifyRecord) {
		if (notifyRecord.getId() == null || notifyRecord.getId().isEmpty()) {
			return false;
		}
		return DBAccess.getInstance().updateEntity(notifyRecord, "id = " + quote(notifyRecord.getId()));
	}

	public boolean deleteNotifyRecordByCondition(String condition) {
		return DBAccess.getInstance().deleteEntity(NotifyRecord.class, condition);
	}

	public boolean saveCycleRecord(CycleRecord cycleRecord) {
		if (cycleRecord.getId() == null || cycleRecord.getId().isEmpty()) {
			cycleRecord.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(cycleRecord);
	}

	public boolean saveCycleRecords(List<CycleRecord> cycleRecords) {
		if (cycleRecords == null || cycleRecords.isEmpty())
			return false;
		for (CycleRecord cycleRecord : cycleRecords) {
			if (cycleRecord.getId() == null || cycleRecord.getId().isEmpty()) {
				cycleRecord.setId(DataStoreUtil.createGlobalID());
			}
		}
		return DBAccess.getInstance().saveEntities(cycleRecords);
	}

	/**
	 * Matches on the pipsid column, so the condition covers every cycle record carrying that
	 * value, not one row by key.
	 */
	public boolean deleteCycleRecordByPipsid(String pipsID) {
		return this.deleteCycleRecordByCondition("pipsid = " + quote(pipsID));
	}

	public boolean deleteCycleRecordById(String id) {
		return this.deleteCycleRecordByCondition("id = " + quote(id));
	}

	public boolean deleteCycleRecordByCondition(String condition) {
		return DBAccess.getInstance().deleteEntity(CycleRecord.class, condition);
	}

	public boolean updateCycleRecord(CycleRecord cycleRecord) {
		if (cycleRecord.getId() == null || cycleRecord.getId().isEmpty()) {
			return false;
		}
		return DBAccess.getInstance().updateEntity(cycleRecord, "id = " + quote(cycleRecord.getId()));
	}

	/**
	 * Returns only the first record with that pipsid, or null. With no order given, which row
	 * comes first is up to the query.
	 */
	public CycleRecord getCycleRecordByPipsid(String pipsID) {
		List<CycleRecord> cycleRecords = getCycleRecordByCondition("pipsid = " + quote(pipsID));
		if (cycleRecords != null && !cycleRecords.isEmpty()) {
			return cycleRecords.get(0);
		}
		return null;
	}

	public List<CycleRecord> getCycleRecordByCondition(String condition) {
		return DBAccess.getInstance().queryEntity(CycleRecord.class, "*", condition, null);
	}

	/**
	 * Orders results newest first by recordtime; the condition is raw SQL passed through.
	 */
	public List<HistoryRecord> getHistoryRecords(String condition) {
		return DBAccess.getInstance().queryEntity(HistoryRecord.class, "*", condition, "recordtime DESC");
	}

	/**
	 * 
	 * @param record
	 * @return 返回ID 如果失败返回空字符串
	 */
	public String saveHistoryRecord(HistoryRecord record) {
		// The ID is generated before saving so it can be handed back to the caller once saveEntity
		// succeeds.
		if (record.getId() == null || record.getId().isEmpty()) {
			record.setId(DataStoreUtil.createGlobalID());
		}
		boolean ret = DBAccess.getInstance().saveEntity(record);
		if (ret)
			return record.getId();
		else
			return "";
	}

	public boolean deleteHistoryRecord(String condition) {
		return DBAccess.getInstance().deleteEntity(HistoryRecord.class, condition);
	}

	/**
	 * Unlike the other update methods, the condition comes from the caller, so it can cover more
	 * than one row.
	 */
	public boolean updateHistoryRecord(HistoryRecord record, String condition) {
		return DBAccess.getInstance().updateEntity(record, condition);
	}

	/**
	 * Properties are keyed by prokey rather than a generated ID; the first match is returned, or
	 * null if none.
	 */
	public AppProperty getProperty(String propertyKey) {
		List<AppProperty> propertyList = DBAccess.getInstance().queryEntity(AppProperty.class, "*",
				"prokey = " + quote(propertyKey), null);
		if (propertyList != null && !propertyList.isEmpty()) {
			return propertyList.get(0);
		}
		return null;
	}

	/**
	 * The property must be non-null, and the row to update is chosen by its prokey.
	 */
	public boolean updateProperty(AppProperty property) {
		return DBAccess.getInstance().updateEntity(property, "prokey = " + quote(property.getProKey()));
	}

	/**
	 * No ID is generated here; the entity is saved exactly as given.
	 */
	public boolean saveProperty(AppProperty property) {
		return DBAccess.getInstance().saveEntity(property);
	}

	/**
	 * Same null-guarded ID step as saveTimeCard; the record itself is still passed to saveEntity
	 * even when null.
	 */
	public boolean saveInfoRecord(InfoRecord infoRecord) {
		if (infoRecord != null && (infoRecord.getId() == null || infoRecord.getId().isEmpty())) {
			infoRecord.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(infoRecord);
	}

	public boolean updateInfoRecord(InfoRecord infoRecord) {
		if (infoRecord.getId() == null || infoRecord.getId().isEmpty()) {
			return false;
		}
		return DBAccess.getInstance().updateEntity(infoRecord, "id = " + quote(infoRecord.getId()));
	}

	/**
	 * A null or empty infoId returns false and no delete condition is built.
	 */
	public boolean deleteInfoRecordByInfoId(String infoId) {
		if (infoId == null || infoId.isEmpty()) {
			return false;
		}
		return DBAccess.getInstance().deleteEntity(InfoRecord.class, "infoid = " + quote(infoId));
	}

	public boolean deleteInfoRecordById(String id) {
		if (id == null || id.isEmpty()) {
			return false;
		}
		return DBAccess.getInstance().deleteEntity(InfoRecord.class, "id = " + quote(id));
	}

	/**
	 * Looks up by infoid, not by the primary id that deleteInfoRecordById uses. Returns null for a
	 * blank key, a null list or no rows.
	 */
	public InfoRecord getInfoRecord(String infoId) {
		if (infoId == null || infoId.isEmpty()) {
			return null;
		}
		List<InfoRecord> infoRecords = DBAccess.getInstance().queryEntity(InfoRecord.class, "*",
				"infoid = " + quote(infoId), null);
		if (infoRecords != null && !infoRecords.isEmpty()) {
			return infoRecords.get(0);
		}
		return null;
	}

	/**
	 * Suggests card titles containing val from the user database's timeflow.timecard table, most
	 * frequent first. A returncode other than 1, an empty result or any exception yields an empty
	 * list, and exceptions are logged rather than thrown.
	 */
	public List<AssociationWord> fetchAssociateWords(String val, String name, String tpid, int type, int pageNum,
			int numPerPage) {
		SQLStorageService storageService = SQLStorageFactory.getService(DataBaseType.USER);
		List<AssociationWord> list = new ArrayList<AssociationWord>();
		try {
			if (tpid == null || tpid.isEmpty()) {
				tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
			}
			JSONObject resultObject = null;
			StringBuilder cond = new StringBuilder();
			// Escapes LIKE wildcards in val so they match literally. The clause below declares '/'
			// as the escape character for that match.
			val = DataStoreUtil.sqlEscapeLikeSelect(val);
			cond.append("title like '%").append(val).append("%'").append(" escape '/' ")
					.append("and infodeleted=0 and ismaincard=1");
			
			// Only type 3 and type 1 add a type and infocat filter. Any other type searches all
			// non-deleted main cards.
			if (type == 3) {
				cond.append(" and (type =").append(3).append(" and infocat like '%")
						.append("2005").append("%')");
			} else if (type == 1) {
				cond.append(" and (type=").append(1).append(" and infocat like '%")
						.append("2003").append("%')");
			}

			// Grouping by title merges duplicates into one row. Its count, then its latest
			// updatetime, decide the order.
			cond.append(" group by title order by resultcount desc,maxModifydate desc");
			// Paging is added when either value is nonzero, and pageNum is used directly as the
			// row offset: pageNum 20 with numPerPage 10 gives " limit 10 offset 20". When both are
			// zero there is no limit.
			if (pageNum != 0 || numPerPage != 0) {
				cond.append(" limit ").append(numPerPage);
				cond.append(" offset ").append(pageNum);
			}

			// The aliases resultcount and maxModifydate are the names the ORDER BY above refers
			// to.
			resultObject = storageService.query("timeflow.timecard",
					"title,count(title) resultcount,max(updatetime) maxModifydate", cond.toString(), "");
			if (resultObject.optInt("returncode") != 1) {
				return list;
			}
			JSONArray results = resultObject.optJSONArray("result");
			if (results == null || results.length() <= 0) {
				return list;
			}

			// Each row is mapped to an AssociationWord by JDataConverter, keeping the query's
			// order.
			for (int i = 0; i < results.length(); i++) {
				AssociationWord word = (AssociationWord) JDataConverter.jsonToEntity(results.getJSONObject(i),
						AssociationWord.class);
				list.add(word);
			}
			return list;
		} catch (Exception ex) {
			OriLog.getLogger(TimeFlowObjectManager1.class).error(ex);
			return list;
		}
	}
}
