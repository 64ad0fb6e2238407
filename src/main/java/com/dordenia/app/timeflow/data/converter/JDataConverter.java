/*
 * Builds TimeFlow entity objects from JSONObject records: jsonToEntity picks a private converter
 * by the requested class and returns null for a null record or an unhandled class. Each converter
 * reads fields with opt getters, several with explicit fallbacks, and turns date strings into Date
 * through DataStoreUtil.getDateFromString. Fields held as nested JSON text (origin, presrc,
 * morefields, color, cycleinfo, infodata) are parsed into JSONObject. If that parse fails, the
 * error is logged, that setter is skipped, and the rest of the entity is still returned.
 * toTimeCard reuses toCycleInfo and passes its result, with the card's info start, to
 * TimeFlowUtil.handleCycleInfo.
 */
package com.dordenia.app.timeflow.data.converter;

import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.InfoRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeCardRelation;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 【对象转换】JSON对象转换为数据Entity
 * 
 */
public class JDataConverter {
	/**
	 * Shared by all converters; it only logs the stack of JSON text that fails to parse.
	 */
	protected static Logger logger = OriLog.getLogger(JDataConverter.class);
	
	/**
	 * The class is compared with equals, so only an exact match is converted; a subclass of one of
	 * these entities falls through to null. For example, jsonToEntity(json, TimeCard.class)
	 * returns the result of toTimeCard as Object, and the caller casts it.
	 */
	public static Object jsonToEntity(final JSONObject json, final Class lassType) {
		// The null check comes before any class comparison. When json is not null, lassType must
		// be non-null, since equals is called on it.
		if (json == null) {
			return null;
		}
		if (lassType.equals(TimeFlowIS.class)) {
			return toTimeFlowIS(json);
		} else if (lassType.equals(TimeCard.class)) {
			return toTimeCard(json);
		} else if (lassType.equals(CycleInfo.class)) {
			return toCycleInfo(json);
		} else if (lassType.equals(PIPSObject.class)) {
			return toPIPSObject(json);
		} else if (lassType.equals(CycleRecord.class)) {
			return toCycleRecord(json);
		} else if (lassType.equals(NotifyRecord.class)) {
			return toNotifyRecord(json);
		} else if (lassType.equals(TimeCardRelation.class)) {
			return toTimeCardRelation(json);
		} else if (lassType.equals(HistoryRecord.class)) {
			return toHistoryRecord(json);
		} else if (lassType.equals(AppProperty.class)) {
			return toAppProperty(json);
		} else if (lassType.equals(InfoRecord.class)) {
			return toInfoRecord(json);
		} else if (lassType.equals(TimeFlowConfig.class)) {
			return toTimeFlowConfig(json);
		}
		// An unhandled class gives the same null as a null record, so callers cannot tell the two
		// apart.
		return null;
	}
	
	/**
	 * JSON keys are lower-case (srctype, srcchannel, ispastanchor) while the setters are
	 * camel-case.
	 */
	private static TimeFlowIS toTimeFlowIS(final JSONObject json) {
		final TimeFlowIS timeFlowIS = new TimeFlowIS();

		timeFlowIS.setId(json.optString("id"));
		timeFlowIS.setTpid(json.optString("tpid"));
		timeFlowIS.setIsid(json.optString("isid"));
		timeFlowIS.setPipsid(json.optString("pipsid"));
		timeFlowIS.setType(json.optInt("type"));
		timeFlowIS.setTitle(json.optString("title"));
		timeFlowIS.setInhertitle(json.optString("inhertitle"));
		timeFlowIS.setInfocat(json.optString("infocat"));
		timeFlowIS.setLabeladdress(json.optString("labeladdress"));
		timeFlowIS.setStarttime(DataStoreUtil.getDateFromString(json.optString("starttime")));
		timeFlowIS.setEndtime(DataStoreUtil.getDateFromString(json.optString("endtime")));
		timeFlowIS.setSrcType(json.optInt("srctype"));
		timeFlowIS.setSrcChannel(json.optString("srcchannel"));
		// A record without a source key counts as generated inside the time flow ("0").
		timeFlowIS.setSource(json.optString("source", TimeFlowConstants.TF_DATASOURCE_INSIDE));
		timeFlowIS.setIsPastAnchor(DataStoreUtil.getBooleanFromInt(json.optInt("ispastanchor")));
		timeFlowIS.setIsMainCard(DataStoreUtil.getBooleanFromInt(json.optInt("ismaincard")));
		timeFlowIS.setCalendarType(json.optString("calendartype"));

		// An absent or empty origin sets null explicitly; text that is not valid JSON logs the
		// error and leaves setOrigin uncalled.
		final String origin = json.optString("origin");
		if (origin == null || origin.isEmpty()) {
			timeFlowIS.setOrigin(null);
		} else {
			try {
				timeFlowIS.setOrigin(new JSONObject(origin));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		return timeFlowIS;
	}

	private static Object toTimeCard(final JSONObject json) {
		final TimeCard timeCard = new TimeCard();
		timeCard.setId(json.optString("id"));
		timeCard.setTitle(json.optString("title"));
		timeCard.setIsid(json.optString("isid"));
		timeCard.setPipsid(json.optString("pipsid"));
		timeCard.setTpid(json.optString("tpid"));
		timeCard.setType(json.optInt("type"));
		timeCard.setInfocat(json.optString("infocat"));
		timeCard.setInhertitle(json.optString("inhertitle"));
		timeCard.setDestPersonName(json.optString("destpersonname"));

		timeCard.setStart(DataStoreUtil.getDateFromString(json.optString("starttime")));
		timeCard.setEnd(DataStoreUtil.getDateFromString(json.optString("endtime")));
		// A fallback of -1 keeps an absent length apart from an explicit 0. toPIPSObject reads the
		// same two keys with no fallback.
		timeCard.setBeforeTimeLen(json.optInt("beforetimelen", -1));
		timeCard.setAfterTimeLen(json.optInt("aftertimelen", -1));
		timeCard.setInfoStart(DataStoreUtil.getDateFromString(json.optString("infostart")));
		timeCard.setInfoEnd(DataStoreUtil.getDateFromString(json.optString("infoend")));
		// Both time types fall back to 2 when the key is absent.
		timeCard.setStartTimeType(json.optInt("starttimetype", 2));
		timeCard.setEndTimeType(json.optInt("endtimetype", 2));
		// The address is read from the labeladdress key, the same key used by the other
		// converters.
		timeCard.setAddress(json.optString("labeladdress"));

		// Here an absent calendar type becomes CALENDAR_SOLAR, while toTimeFlowIS reads the same
		// key with no fallback.
		timeCard.setCalendarType(json.optString("calendartype", TimeFlowConstants.CALENDAR_SOLAR));

		timeCard.setSource(json.optString("source", TimeFlowConstants.TF_DATASOURCE_INSIDE));
		// The explicit 0 fallbacks make every absent flag go through getBooleanFromInt with 0.
		timeCard.setAnchor(DataStoreUtil.getBooleanFromInt(json.optInt("ispastanchor", 0)));
		timeCard.setSrcType(json.optInt("srctype"));
		timeCard.setSrcChannel(json.optString("srcchannel"));
		timeCard.setMain(DataStoreUtil.getBooleanFromInt(json.optInt("ismaincard", 0)));

		timeCard.setCompleted(DataStoreUtil.getBooleanFromInt(json.optInt("completed", 0)));
		timeCard.setHidden(DataStoreUtil.getBooleanFromInt(json.optInt("hidden", 0)));
		timeCard.setDeleted(DataStoreUtil.getBooleanFromInt(json.optInt("deleted", 0)));
		timeCard.setInfoDeleted(DataStoreUtil.getBooleanFromInt(json.optInt("infodeleted", 0)));

		timeCard.setCreateTime(DataStoreUtil.getDateFromString(json.optString("createtime")));
		timeCard.setUpdateTime(DataStoreUtil.getDateFromString(json.optString("updatetime")));

		timeCard.setLabelPersonName(json.optString("labelpersonname"));

		timeCard.setSection(json.optString("section"));

		String origin = json.optString("origin");
		if (origin == null || origin.isEmpty()) {
			timeCard.setOrigin(null);
		} else {
			try {
				timeCard.setOrigin(new JSONObject(origin));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		// Unlike origin and presrc, an empty color is left unset rather than set to null, and any
		// Exception from parsing is caught, not just JSONException.
		String color = json.optString("color");
		if (color != null && !color.isEmpty()) {
			try {
				timeCard.setColor(new JSONObject(color));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		String presrc = json.optString("presrc");
		if (presrc == null || presrc.isEmpty()) {
			timeCard.setPresrc(null);
		} else {
			try {
				timeCard.setPresrc(new JSONObject(presrc));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		String moreFields = json.optString("morefields");

		// An absent morefields becomes a fresh empty JSONObject, so the card gets an object even
		// when the key is missing; only unparseable text leaves it unset.
		if (moreFields == null || moreFields.isEmpty()) {
			timeCard.setMoreFields(new JSONObject());
		} else {
			try {
				timeCard.setMoreFields(new JSONObject(moreFields));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		// An absent or empty cycleinfo sets the cycle to null; otherwise the text is parsed and
		// converted by toCycleInfo.
		String cycle = json.optString("cycleinfo");
		if (cycle == null || cycle.isEmpty()) {
			timeCard.setCycle(null);
		} else {
			try {
				CycleInfo cycleInfo = toCycleInfo(new JSONObject(cycle));
				// This relies on setInfoStart having run above, since it reads the info start back
				// from the card before the cycle is stored.
				TimeFlowUtil.handleCycleInfo(timeCard.getInfoStart(), cycleInfo);
				timeCard.setCycle(cycleInfo);
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		return timeCard;
	}

	private static PIPSObject toPIPSObject(final JSONObject json) {
		final PIPSObject pipsObj = new PIPSObject();

		pipsObj.setId(json.optString("id"));
		pipsObj.setTpid(json.optString("tpid"));
		pipsObj.setIsid(json.optString("isid"));
		pipsObj.setType(json.optInt("type"));
		pipsObj.setTimerFlag(DataStoreUtil.getBooleanFromInt(json.optInt("timerflag")));
		pipsObj.setInfocat(json.optString("infocat"));
		pipsObj.setInhertitle(json.optString("inhertitle"));
		pipsObj.setLocaltitle(json.optString("localtitle"));
		pipsObj.setStarttime(DataStoreUtil.getDateFromString(json.optString("starttime")));
		pipsObj.setEndtime(DataStoreUtil.getDateFromString(json.optString("endtime")));
		pipsObj.setDestpersonname(json.optString("destpersonname"));
		// No fallback here, unlike the -1 that toTimeCard uses for the same keys.
		pipsObj.setBeforetimelen(json.optInt("beforetimelen"));
		pipsObj.setAftertimelen(json.optInt("aftertimelen"));
		pipsObj.setLabeladdress(json.optString("labeladdress"));

		String origin = json.optString("origin");
		if (origin == null || origin.isEmpty()) {
			pipsObj.setOrigin(null);
		} else {
			try {
				pipsObj.setOrigin(new JSONObject(origin));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		String presrc = json.optString("presrc");
		if (presrc == null || presrc.isEmpty()) {
			pipsObj.setPresrc(null);
		} else {
			try {
				pipsObj.setPresrc(new JSONObject(presrc));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		String moreFields = json.optString("morefields");
		if (moreFields == null || moreFields.isEmpty()) {
			pipsObj.setMoreFields(new JSONObject());
		} else {
			try {
				pipsObj.setMoreFields(new JSONObject(moreFields));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		// The keys inside infodata are camel-case (srcId, isPastAnchor), unlike the lower-case
		// outer keys. They are written as literals that equal the INFOSOURCE_* and CYCLE_*
		// constants' values, so renaming a constant does not change them.
		String infodata = json.optString("infodata");
		if (infodata != null && !infodata.isEmpty()) {
			try {
				JSONObject infoObj = new JSONObject(infodata);

				pipsObj.getInfoSourceMap().put("srcId", infoObj.optString("srcId"));
				pipsObj.getInfoSourceMap().put("srcChannel", infoObj.optString("srcChannel"));
				pipsObj.getInfoSourceMap().put("srcType", infoObj.optInt("srcType"));

				// An empty calendar type is stored as "0", the value of CALENDAR_SOLAR.
				if (!infoObj.optString("calendartype").isEmpty()) {
					pipsObj.getInfoSourceMap().put("calendartype", infoObj.optString("calendartype"));
				} else {
					pipsObj.getInfoSourceMap().put("calendartype", "0");
				}

				if (infoObj.optString("cycletype") != null) {
					pipsObj.getInfoSourceMap().put("cycletype", infoObj.opt("cycletype"));

					// A String end time is parsed into a Date and a Date is kept as is; a value of
					// any other type leaves no cycleendtime entry.
					if (infoObj.opt("cycleendtime") != null) {
						Object endTime = infoObj.opt("cycleendtime");

						if(endTime instanceof String) {
							pipsObj.getInfoSourceMap().put("cycleendtime", DataStoreUtil.getDateFromString(infoObj.optString("cycleendtime")));
						} else if (endTime instanceof Date) {
							pipsObj.getInfoSourceMap().put("cycleendtime", infoObj.opt("cycleendtime"));
						}
					}
					// isNull guards mean an absent or null unit or frequency adds no key instead
					// of storing 0.
					if (!infoObj.isNull("cycleunit")) {
						pipsObj.getInfoSourceMap().put("cycleunit", infoObj.optInt("cycleunit"));
					}
					if (!infoObj.isNull("cyclefrequency")) {
						pipsObj.getInfoSourceMap().put("cyclefrequency", infoObj.optInt("cyclefrequency"));
					}
				}
				// Whenever infodata parses, isPastAnchor and source are written, with source
				// falling back to "0".
				pipsObj.getInfoSourceMap().put("isPastAnchor", DataStoreUtil.getBooleanFromInt(infoObj.optInt("isPastAnchor")));
				pipsObj.getInfoSourceMap().put("source", infoObj.optString("source", TimeFlowConstants.TF_DATASOURCE_INSIDE));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		return pipsObj;
	}

	/**
	 * Plain field copy: dates go through getDateFromString and counts through optInt.
	 */
	private static CycleRecord toCycleRecord(final JSONObject json) {
		final CycleRecord cycleRecord = new CycleRecord();

		cycleRecord.setId(json.optString("id"));
		cycleRecord.setIsid(json.optString("isid"));
		cycleRecord.setPipsid(json.optString("pipsid"));
		cycleRecord.setTimecardid(json.optString("timecardid"));
		cycleRecord.setType(json.optInt("type"));
		cycleRecord.setRecentTime(DataStoreUtil.getDateFromString(json.optString("recenttime")));
		cycleRecord.setCount(json.optInt("count"));

		return cycleRecord;
	}

	private static NotifyRecord toNotifyRecord(final JSONObject json) {
		final NotifyRecord notifyRecord = new NotifyRecord();

		notifyRecord.setId(json.optString("id"));
		notifyRecord.setIsid(json.optString("isid"));
		notifyRecord.setPipsid(json.optString("pipsid"));
		notifyRecord.setTimecardid(json.optString("timecardid"));
		notifyRecord.setType(json.optInt("type"));
		notifyRecord.setStime(DataStoreUtil.getDateFromString(json.optString("stime")));
		notifyRecord.setEtime(DataStoreUtil.getDateFromString(json.optString("etime")));
		// The notified flag arrives as an int and is turned into a boolean.
		notifyRecord.setNotified(DataStoreUtil.getBooleanFromInt(json.optInt("notified")));

		return notifyRecord;
	}

	private static HistoryRecord toHistoryRecord(final JSONObject json) {
		final HistoryRecord historyRecord = new HistoryRecord();

		historyRecord.setId(json.optString("id"));
		historyRecord.setContent(json.optString("content"));
		// Only id, content and record time are read; any other key is ignored.
		historyRecord.setRecordtime(DataStoreUtil.getDateFromString(json.optString("recordtime")));

		return historyRecord;
	}

	private static TimeCardRelation toTimeCardRelation(final JSONObject json) {
		final TimeCardRelation timeCardRelation = new TimeCardRelation();

		timeCardRelation.setId(json.optString("id"));
		timeCardRelation.setIsid(json.optString("isid"));
		timeCardRelation.setTimecardid(json.optString("timecardid"));
		// The recent year is read as an int, not as a date string.
		timeCardRelation.setRecentYear(json.optInt("recentyear"));
		timeCardRelation.setCount(json.optInt("count"));

		return timeCardRelation;
	}

	private static AppProperty toAppProperty(final JSONObject json) {
		final AppProperty property = new AppProperty();
		// Only the key and value are read; this converter sets no id.
		property.setProKey(json.optString("prokey"));
		property.setProValue(json.optString("provalue"));

		return property;
	}

	/**
	 * Example: cycletype "3-1,3" with unit 1 and frequency 2 splits on "-" into "3" and "1,3",
	 * giving cycle id 3, selects "1,3", type 1, frequency 2, and the end time as deadline. An
	 * empty cycletype gives id 1, selects "", type 0, frequency 0 and no deadline.
	 */
	private static CycleInfo toCycleInfo(final JSONObject json) {

		if (json == null) {
			return null;
		}
		String period = json.optString("cycletype");
		if (period == null) {
			return null;
		}
		Date endtime = DataStoreUtil.getDateFromString(json.optString("cycleendtime"));
		int unit = json.optInt("cycleunit");
		int cycleFrequency = json.optInt("cyclefrequency");
		CycleInfo cycleInfo = new CycleInfo();
		int cycleID = 1;
		int type = 0;
		int frequency = 0;
		String select = "";
		Date deadline = null;
		// 周期类型为空时，单位、频率和截止时间均不生效
		if (period != null && !period.isEmpty()) {
			// With three or more parts, such as "3-1-2", the id stays 1 and selects stays "", but
			// unit, frequency and deadline still apply.
			String[] periodInfo = period.split("-");
			// 周期类型
			if (periodInfo.length == 1) {
				// A non-numeric first part throws NumberFormatException; callers catch only
				// JSONException, so it leaves jsonToEntity.
				cycleID = Integer.parseInt(periodInfo[0]);
			} else if (periodInfo.length == 2) {
				cycleID = Integer.parseInt(periodInfo[0]);
				select = periodInfo[1];
			}

			// These three are taken from the record only when a cycle type is present; otherwise
			// the defaults set above remain.
			deadline = endtime;
			type = unit;
			frequency = cycleFrequency;
		}
		cycleInfo.setCycleId(cycleID);
		cycleInfo.setSelects(select);
		cycleInfo.setType(type);
		cycleInfo.setFrequency(frequency);
		cycleInfo.setDeadline(deadline);
		return cycleInfo;
	}

	private static TimeFlowConfig toTimeFlowConfig(final JSONObject json) {
		final TimeFlowConfig config = new TimeFlowConfig();

		config.setId(json.optString("id"));
		config.setDispname(json.optString("dispname"));
		config.setStatus(json.optString("status"));
		config.setUpdateTime(DataStoreUtil.getDateFromString(json.optString("updatetime")));
		// Unlike TimeCard and PIPSObject, an absent morefields leaves the config's field unset
		// instead of an empty object.
		String moreFields = json.optString("morefields");
		if (moreFields != null && !moreFields.isEmpty()) {
			try {
				config.setMorefields(new JSONObject(moreFields));
			} catch (final JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		return config;
	}

	private static InfoRecord toInfoRecord(final JSONObject json) {
		final InfoRecord infoRecord = new InfoRecord();

		infoRecord.setId(json.optString("id"));
		infoRecord.setInfoId(json.optString("infoid"));
		// The value is read as an embedded object through optJSONObject, not parsed from text like
		// the nested fields of the other converters.
		infoRecord.setValue(json.optJSONObject("value"));

		return infoRecord;
	}
}
