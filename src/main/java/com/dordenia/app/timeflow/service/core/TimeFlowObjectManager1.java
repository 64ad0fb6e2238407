package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.converter.JDataConverter;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.InfoRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.service.access.DBAccess;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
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

/**
 * Holds no instance fields, so the single instance carries no state between calls.
 */
public class TimeFlowObjectManager1 {

	private static TimeFlowObjectManager1 instance;
	
	private TimeFlowObjectManager1() {
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances; every later call
	 * returns the stored one.
	 */
	public static synchronized TimeFlowObjectManager1 getInstance() {
		if (instance == null) {
			instance = new TimeFlowObjectManager1();
		}
		return instance;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; a null value becomes the text null through String.valueOf.
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * A null card skips id assignment and goes straight to saveEntity; a card with a null or empty
	 * id gets a new global id, written into the passed object.
	 */
	public boolean saveTimeCard(TimeCard card) {
		if (card != null && (card.getId() == null || card.getId().isEmpty())) {
			card.setId(DataStoreUtil.createGlobalID());
		}

		return DBAccess.getInstance().saveEntity(card);
	}

	/**
	 * Assigns ids to each card lacking one before a single batch save; a null or empty list
	 * returns false without a database call.
	 */
	public boolean saveTimeCards(List<TimeCard> cards) {
		if (cards != null && !cards.isEmpty()) {
			for (TimeCard card : cards) {
				if (card != null && (card.getId() == null || card.getId().isEmpty())) {
					card.setId(DataStoreUtil.createGlobalID());
				}
			}
			return DBAccess.getInstance().saveEntities(cards);
		}
		return false;
	}
	
	public boolean deleteTimeCardById(String id) {
		String condition = "id = '" + escapeLiteral(id) + "'";
		return deleteTimeCardByCondition(condition);
	}

	/**
	 * The condition is passed on as given, with no escaping, so callers must escape any quoted
	 * values themselves.
	 */
	public boolean deleteTimeCardByCondition(String condition) {
		return DBAccess.getInstance().deleteEntity(TimeCard.class, condition);
	}
	
	/**
	 * Returns only the first matching card, or null when none has the id.
	 */
	public TimeCard getTimeCardById(String id) {
		String condition = "id='" + escapeLiteral(id) + "'";
		List<TimeCard> list = this.getTimeCardByCondition(condition);
		if (list != null && !list.isEmpty()) {
			handleLabelPersonField(list.get(0));
			return list.get(0);
		}
		return null;
	}
	
	// For todo cards, label persons are merged into the destination persons.
	public void handleLabelPersonField(TimeCard card){
		if(TimeFlowUtil.isTodo(card.getInfocat())){
			String destPerson = card.getDestPersonName();
			String labelPerson = card.getLabelPersonName();
			if(destPerson == null || destPerson.trim().isEmpty())
				destPerson = labelPerson;
			else if(labelPerson != null && !labelPerson.trim().isEmpty()){
				destPerson = destPerson + "," + labelPerson;
			}
			card.setDestPersonName(destPerson);
			card.setLabelPersonName(null);
		}
	}
	
	/**
	 * Each returned card is rewritten in place by handleLabelPersonField before the list is handed
	 * back.
	 */
	public List<TimeCard> getTimeCardByCondition(String condition) {
		List<TimeCard> cards = DBAccess.getInstance().queryEntity(TimeCard.class,
				"*", condition, null);
		for(TimeCard card : cards){
			handleLabelPersonField(card);
		}
		return cards;
	}
	
	/**
	 * Updates only when the card has a non-empty id, matching on that id; otherwise returns false
	 * and writes nothing.
	 */
	public boolean updateTimeCard(TimeCard card) {
		 if (card.getId() != null && !card.getId().isEmpty()) {
			 String condition = "id = '" + escapeLiteral(card.getId()) + "'";
			 return updateTimeCardByCondition(card, condition);
		 }
		 return false;
	}
	
	/**
	 * The condition is used raw, as in deleteTimeCardByCondition.
	 */
	public boolean updateTimeCardByCondition(TimeCard card, String condition) {
		 return DBAccess.getInstance().updateEntity(card, condition);
	}
	
	/**
	 * Requires a non-null record, since getId is called on it directly; an empty id is replaced by
	 * a new global id.
	 */
	public boolean saveNotifyRecord(NotifyRecord notifyRecord) {
		if (notifyRecord.getId() == null || notifyRecord.getId().isEmpty()) {
			notifyRecord.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(notifyRecord);
	}
	
	/**
	 * Same id filling as saveTimeCards, but entries are not null-checked, so every element must be
	 * non-null.
	 */
	public boolean saveNotifyRecords(List<NotifyRecord> notifyRecords) {
		if (notifyRecords != null && !notifyRecords.isEmpty()) {
			for (NotifyRecord notifyRecord : notifyRecords) {
				if (notifyRecord.getId() == null || notifyRecord.getId().isEmpty()) {
					notifyRecord.setId(DataStoreUtil.createGlobalID());
				}
			}
			return DBAccess.getInstance().saveEntities(notifyRecords);
		}
		return false;
	}
	
	public List<NotifyRecord> getNotifyRecordByCondition(String condition) {
		 return DBAccess.getInstance().queryEntity(NotifyRecord.class, "*", condition, null);
	}
	
	public boolean updateNotifyRecord(NotifyRecord notifyRecord) {
		if (notifyRecord.getId() != null && !notifyRecord.getId().isEmpty()) {
			String condition = "id = '" + escapeLiteral(notifyRecord.getId()) + "'";
			return DBAccess.getInstance().updateEntity(notifyRecord, condition);
		}
		return false;
	}
	
	public boolean deleteNotifyRecordByCondition(String condition) {
		 return DBAccess.getInstance().deleteEntity(NotifyRecord.class, condition);
	}
	
	/**
	 * Follows the notify record pattern: non-null record required, empty id replaced before the
	 * save.
	 */
	public boolean saveCycleRecord(CycleRecord cycleRecord) {
		if (cycleRecord.getId() == null || cycleRecord.getId().isEmpty()) {
			cycleRecord.setId(DataStoreUtil.createGlobalID());
		}
		return DBAccess.getInstance().saveEntity(cycleRecord);
	}
	
	public boolean saveCycleRecords(List<CycleRecord> cycleRecords) {
		if (cycleRecords != null && !cycleRecords.isEmpty()) {
			for (CycleRecord cycleRecord : cycleRecords) {
				if (cycleRecord.getId() == null || cycleRecord.getId().isEmpty()) {
					cycleRecord.setId(DataStoreUtil.createGlobalID());
				}
			}
			return DBAccess.getInstance().saveEntities(cycleRecords);
		}
		return false;
	}
	
	/**
	 * Matches on the pipsid column rather than the record id.
	 */
	public boolean deleteCycleRecordByPipsid(String pipsID) {
		String condition = "pipsid = '" + escapeLiteral(pipsID) + "'";
		return deleteCycleRecordByCondition(condition);
	}
	
	public boolean deleteCycleRecordById(String id) {
		String condition = "id = '" + escapeLiteral(id) + "'";
		return deleteCycleRecordByCondition(condition);
	}
	
	public boolean deleteCycleRecordByCondition(String condition) {
		 return DBAccess.getInstance().deleteEntity(CycleRecord.class, condition);
	}
	
	public boolean updateCycleRecord(CycleRecord cycleRecord) {
		if (cycleRecord.getId() != null && !cycleRecord.getId().isEmpty()) {
			String condition = "id = '" + escapeLiteral(cycleRecord.getId()) + "'";
			return DBAccess.getInstance().updateEntity(cycleRecord, condition);
		}
		return false;
	}
	
	/**
	 * Returns only the first record for the pipsid, or null; no sort order is given to the query.
	 */
	public CycleRecord getCycleRecordByPipsid(String pipsID) {
		String condition = "pipsid = '" + escapeLiteral(pipsID) + "'";
		List<CycleRecord> cycleRecords = getCycleRecordByCondition(condition);
		if (cycleRecords != null && !cycleRecords.isEmpty()) {
			return cycleRecords.get(0);
		}
		return null;
	}
	
	public List<CycleRecord> getCycleRecordByCondition(String condition) {
		 return DBAccess.getInstance().queryEntity(CycleRecord.class, "*", condition, null);
	}
	
	/**
	 * Newest records come first because of the recordtime DESC ordering.
	 */
	public List<HistoryRecord> getHistoryRecords(String condition) {
		 return DBAccess.getInstance().queryEntity(HistoryRecord.class, "*", condition, "recordtime DESC");
	}
	
	/**
	 * Returns the record's id when the save succeeds, whether generated here or supplied by the
	 * caller, and an empty string when saveEntity reports failure.
	 */
	public String saveHistoryRecord(HistoryRecord record) {
		if (record.getId() == null || record.getId().isEmpty()) {
			record.setId(DataStoreUtil.createGlobalID());
		}
		
		boolean ret = DBAccess.getInstance().saveEntity(record);
		if (ret) {
			return record.getId();
		}
		
		return "";
	}
	
	public boolean deleteHistoryRecord(String condition) {
		 return DBAccess.getInstance().deleteEntity(HistoryRecord.class, condition);
	}
	
	public boolean updateHistoryRecord(HistoryRecord record, String condition) {
		return DBAccess.getInstance().updateEntity(record, condition);
	}
	
	/**
	 * Looks up by prokey and returns the first match or null.
	 */
	public AppProperty getProperty(String propertyKey) {
		String condition = "prokey = '" + escapeLiteral(propertyKey) + "'";
		List<AppProperty> propertyList = DBAccess.getInstance().queryEntity(AppProperty.class, "*", condition, null);
		if (propertyList != null && !propertyList.isEmpty()) {
			return propertyList.get(0);
		}
		return null;
	}
	
	/**
	 * Matches on prokey, so the property's own key selects the row to update.
	 */
	public boolean updateProperty(AppProperty property) {
		String condition = "prokey = '" + escapeLiteral(property.getProKey()) + "'";
		return DBAccess.getInstance().updateEntity(property, condition);
	}
	
	/**
	 * No id or key is generated here; the property is saved as given.
	 */
	public boolean saveProperty(AppProperty property) {
		return DBAccess.getInstance().saveEntity(property);
	}
	
	/**
	 * A null record skips id assignment and is still passed to saveEntity.
	 */
	public boolean saveInfoRecord(InfoRecord infoRecord) {
		if (infoRecord != null) {
			if (infoRecord.getId() == null || infoRecord.getId().isEmpty()) {
				infoRecord.setId(com.dordenia.framework.datastore.util.DataStoreUtil.createGlobalID());
			}
		}
		return DBAccess.getInstance().saveEntity(infoRecord);
	}
	
	public boolean updateInfoRecord(InfoRecord infoRecord) {
		if (infoRecord.getId() != null && !infoRecord.getId().isEmpty()) {
			String condition = "id = '" + escapeLiteral(infoRecord.getId()) + "'";
			return DBAccess.getInstance().updateEntity(infoRecord, condition);
		}
		return false;
	}
	
	/**
	 * A null or empty infoId returns false without a database call.
	 */
	public boolean deleteInfoRecordByInfoId(String infoId) {
		if (infoId != null && !infoId.isEmpty()) {
			return DBAccess.getInstance().deleteEntity(InfoRecord.class, "infoid = '" + escapeLiteral(infoId) + "'");
		}
		return false;
	}
	
	public boolean deleteInfoRecordById(String id) {
		if (id != null && !id.isEmpty()) {
			return DBAccess.getInstance().deleteEntity(InfoRecord.class, "id = '" + escapeLiteral(id) + "'");
		}
		return false;
	}
	
	/**
	 * Looks up by infoid rather than id; a null or empty infoId returns null without querying.
	 */
	public InfoRecord getInfoRecord(String infoId) {
		if (infoId != null && !infoId.isEmpty()) {
			String condition = "infoid = '" + escapeLiteral(infoId) + "'";
			List<InfoRecord> infoRecords = DBAccess.getInstance().queryEntity(InfoRecord.class, "*", condition, null);
			if (infoRecords != null && !infoRecords.isEmpty()) {
				return infoRecords.get(0);
			}
		}
		return null;
	}
	
	/**
	 * Returns distinct titles of undeleted main time cards in one time period whose title contains
	 * val. They are ranked by how often each title occurs, then by latest update time. An empty
	 * tpid falls back to the system's current period. Any exception is logged and yields the list
	 * built so far.
	 */
	public List<AssociationWord> fetchAssociateWords(String val, String name,
			String tpid, int type, int pageNum, int numPerPage) {
		SQLStorageService storageService = SQLStorageFactory.getService(DataBaseType.USER);
		JSONObject resultObject = null;
		List<AssociationWord> list = new ArrayList<AssociationWord>();
		try {
			StringBuilder cond = new StringBuilder();
			if (tpid == null || tpid.isEmpty()){
				tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
			}			
			// The value is escaped for LIKE matching, paired with the escape '/' clause appended
			// below.
			val = DataStoreUtil.sqlEscapeLikeSelect(val);
			cond.append("tpid = '").append(escapeLiteral(tpid)).append("' and ");
			cond.append("title like '%");
			cond.append(val);
			cond.append("%'");
			cond.append(" escape '/' ");
			cond.append("and infodeleted=0 and ismaincard=1");

			if(type == 3){
				cond.append(" and (type =").append(3)
				.append(" and infocat like '%").append(TimeFlowConstants.Node.Todo.getId()).append("%')");
			}
			else if(type == 1){
				cond.append(" and (type=").append(1)
					.append(" and infocat like '%").append(TimeFlowConstants.Node.Note.getId()).append("%')"); 
			}
			// Grouping by title is what lets count(title) and max(updatetime) in the column list
			// yield one resultcount and maxModifydate per title.
			cond.append(" group by title order by resultcount desc,maxModifydate desc");
			// Paging is added only when either number is nonzero; e.g. pageNum 2 and numPerPage 10
			// append " limit 10 offset 2", so pageNum is used directly as the row offset.
			if(pageNum != 0 || numPerPage != 0){
				cond.append(" limit ");
				cond.append(numPerPage);
				cond.append(" offset ");
				cond.append(pageNum);
			}
			resultObject = storageService.query("timeflow.timecard","title,count(title) resultcount,max(updatetime) maxModifydate",
				cond.toString(), "");

			// Any returncode other than 1 counts as failure and returns the empty list.
			if (resultObject.optInt("returncode") != 1) {
				return list;
			}
			JSONArray results = resultObject.optJSONArray("result");
			if (results == null || results.length() <=0)
				return list;
			for(int i = 0; i< results.length(); i++){
				// Each row's title, resultcount and maxModifydate fields are mapped onto an
				// AssociationWord by JDataConverter.
				AssociationWord word = (AssociationWord)JDataConverter.jsonToEntity(results.getJSONObject(i), AssociationWord.class);
				list.add(word);
			}
		} catch (Exception e) {
			OriLog.getLogger(TimeFlowObjectManager1.class).error(e);
		}
		 return list;
	}
 
	/**
	 * Returns the first config with the id, or null when none matches.
	 */
	public TimeFlowConfig getTimeFlowConfig(String id) {
		String condition = "id = '" + escapeLiteral(id) + "'";
		List<TimeFlowConfig> configs = DBAccess.getInstance().queryEntity(TimeFlowConfig.class, "*", condition, null);
		if (configs != null && !configs.isEmpty()) {
			return configs.get(0);
		}
		return null;
	}
	
	public boolean deleteTimeFlowConfig(String id) {
		String condition = "id = '" + escapeLiteral(id) + "'";
		return DBAccess.getInstance().deleteEntity(TimeFlowConfig.class, condition);
	}
	
	/**
	 * Saved as given; unlike the record save methods, no id is generated here.
	 */
	public boolean addTimeFlowConfig(TimeFlowConfig config){
		return DBAccess.getInstance().saveEntity(config);
	}
	
	public boolean updateTimeFlowConfig(TimeFlowConfig config){
		String condition = "id = '" + escapeLiteral(config.getId()) + "'";
		return DBAccess.getInstance().updateEntity(config, condition);
	}
}
