/*
 * Runs a one-off data migration on the user database in two passes, in a fixed order set by
 * handleDataUpgrade. First it copies a missing infocat from each info piece's structeddata JSON
 * onto its timeflow.timecard rows. Then, for info pieces whose fullpathlist contains [1034], it
 * patches labeladdress and destpersonname on existing timecards. After that it creates, for each
 * such piece, a main card and a generated series of vice cards, and saves them through DBAccess
 * with a CycleRecord and NotifyRecords. Cycle data flows from structeddata through createCycleInfo
 * into a cycleinfo JSON string, which createViceCards parses and hands to calcCycleTime; that
 * method dispatches to day, week, month or year stepping helpers. The public static
 * calcAllCycleTime and calcMainCardTime use the same cycleId table with helpers that take no count
 * limit.
 */
package com.dordenia.app.timeflow.service.upgrade;

import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.service.access.DBAccess;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataUpgrade4_0_3 {

	/**
	 * Logger for the instance methods; the static helpers cannot reach this instance field, so
	 * they fetch their own logger from OriLog.
	 */
	private Logger logger = OriLog.getLogger(DataUpgrade4_0_0.class);

	/**
	 * Look-ahead horizons in milliseconds used by calcCycleTime. The l suffixes keep the products
	 * in long arithmetic: 30 days is 2,592,000,000 ms and 365 days is 31,536,000,000 ms, both
	 * beyond the int range.
	 */
	public static final long MONTH_SCOPE = 30l * 24l * 3600l * 1000l;
	public static final long YEAR_SCOPE = 365l * 24l * 3600l * 1000l;
	/**
	 * The division comes after the long multiplication, giving 15,768,000,000 ms, that is 182.5
	 * days, with no rounding to whole days.
	 */
	public static final long HALF_YEAR_SCOPE = 365l * 24l * 3600l * 1000l / 2;
	/**
	 * 处理4.0.3数据补漏升级
	 */
	public void handleDataUpgrade() {
		logger.info("OriTimeflowService start handle 4.0.3 DataUpgrade");
		// Infocat repair runs first so that timecards lacking infocat can carry [1034] by the time
		// fillValid selects timecards by that token.
		handleNoInfocatField();
		handleInsurance();
		logger.info("OriTimeflowService end handle 4.0.3 DataUpgrade");
	}

	/**
	 * 处理infocat==1034(保险)的特殊逻辑
	 */
	private void handleInsurance() {
		// Loads every info piece whose fullpathlist contains the token [1034]; the whole row set
		// is held in memory and passed to both later steps.
		String selectInsuranceSql = "select * from pips.infopiece where fullpathlist like '%[1034]%'";
		JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(selectInsuranceSql);
		// returncode 1 is treated as success; any other code, or a missing or empty result array,
		// leaves the insurance data untouched.
		if (ret.optInt("returncode") == 1) {
			JSONArray infoArray = ret.optJSONArray("result");
			if (infoArray != null && infoArray.length() > 0) {
				// fillValid runs before buildInsurance, so its label patch reaches only timecards
				// that existed before this pass; cards created by buildInsurance take labeladdress
				// and destpersonname straight from structeddata.
				fillValid(infoArray);
				buildInsurance(infoArray);
			}
		}
	}

	/**
	 * 更新已存在的保险数据的label及destpersonname
	 * @param infoArray
	 */
	private void fillValid(JSONArray infoArray) {
		// Reads existing timecards tagged [1034] only to collect their isids; the card rows
		// themselves are not otherwise used.
		String selectSql = "select * from timeflow.timecard where infocat like '%[1034]%'";
		JSONObject execute = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(selectSql);
		if (execute.optInt("returncode") == 1) {
			JSONArray todoArray = execute.optJSONArray("result");
			if (todoArray != null && todoArray.length() > 0) {
				// A set keeps each isid once, so an info piece with many cards, main and vice,
				// gets one update statement rather than one per card.
				Set<String> infoIds = new HashSet<String>();
				try {
					for (int i = 0; i < todoArray.length(); i++) {
						String isid = todoArray.optJSONObject(i).optString("isid");
						if (isid != null && !isid.isEmpty()) {
							infoIds.add(isid);
						}
					}
					// Nested scan: for each distinct isid the whole infoArray is walked to find
					// the info piece with an equal infoid, so the cost is isids times info pieces.
					for (String isid : infoIds) {
						for (int i = 0; i < infoArray.length(); i++) {
							JSONObject info = infoArray.optJSONObject(i);
							String infoid = info.optString("infoid");
							if (isid.equals(infoid)) {
								// structeddata is parsed as JSON; a parse failure throws into the
								// outer catch, which ends the patching for all remaining isids,
								// not just this one.
								JSONObject mainstruct = new JSONObject(info.optString("structeddata"));
								if (mainstruct != null) {
									String orgname = mainstruct.optString("orgname");
									String named_insured = mainstruct.optString("named_insured");
									// An update is issued only when at least one of orgname and
									// named_insured is non-blank. The three branches write both
									// columns or only the non-blank one, so a blank value does not
									// overwrite an existing column.
									if ((orgname != null && !orgname.trim().isEmpty())
											|| (named_insured != null && !named_insured.trim().isEmpty())) {
										// 单引号转义，避免拼接SQL出错
										StringBuilder updateSql = new StringBuilder("update timeflow.timecard set ");
										if ((orgname != null && !orgname.trim().isEmpty()) 
												&& (named_insured != null && !named_insured.trim().isEmpty())) {
											updateSql.append("labeladdress = '").append(orgname.replace("'", "''"))
												.append("', destpersonname = '").append(named_insured.replace("'", "''"))
												.append("' where isid = '").append(infoid.replace("'", "''")).append("'");
										} else if (orgname != null && !orgname.trim().isEmpty()) {
											updateSql.append("labeladdress = '").append(orgname.replace("'", "''"))
											.append("' where isid = '").append(infoid.replace("'", "''")).append("'");
										} else if (named_insured != null && !named_insured.trim().isEmpty()) {
											updateSql.append("destpersonname = '").append(named_insured.replace("'", "''"))
											.append("' where isid = '").append(infoid.replace("'", "''")).append("'");
										}
										// The update matches on isid, so every timecard row of
										// that info piece, main and vice alike, receives the same
										// values.
										SQLStorageFactory.getService(DataBaseType.USER).executeSQL(updateSql.toString());
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					// One try surrounds both loops, so the first exception stops the remaining
					// updates; it is only logged.
					logger.error(OriLog.logStack(ex));
				}
			}
		}
	}

	/**
	 * 对所有infocat==1034的数据进行重建
	 * @param infoArray
	 */
	private void buildInsurance(JSONArray infoArray) {
		// Each info piece has its own try, so a failure on one piece is logged and the loop
		// continues with the next.
		for (int i = 0; i < infoArray.length(); i++) {
			try {
				JSONObject infoSnippet = infoArray.optJSONObject(i);
				String infoid = infoSnippet.optString("infoid");
				JSONObject mainstruct = new JSONObject(infoSnippet.optString("structeddata"));
				Date infoStart = null;
				// The start date prefers next_payment_time and falls back to effecttime; if
				// neither yields a date, no cards are made for this piece.
				String nextPaymentTimeStr = mainstruct.optString("next_payment_time");
				if (nextPaymentTimeStr != null && !nextPaymentTimeStr.trim().isEmpty()) {
					infoStart = DataStoreUtil.getDateFromString(nextPaymentTimeStr);
				}
				// nextPaymentTime为null或空时直接取effecttime为时间来源
				if (infoStart == null) {
					String effectTimeStr = mainstruct.optString("effecttime");
					if (effectTimeStr != null && !effectTimeStr.trim().isEmpty()) {
						infoStart = DataStoreUtil.getDateFromString(effectTimeStr);
					}
				}
				// 生成所有数据之前，确保保险有可执行周期信息，否则生成的schedule将成为一次性的
				if (infoStart != null) {
					// createCycleInfo returns null when payment_length is not positive or both
					// dates are blank, and then nothing is created for this piece.
					JSONObject cycleInfo = createCycleInfo(infoSnippet);
					if (cycleInfo != null) {
						// 创建主卡片
						JSONObject mainCard = createCommonCard(infoSnippet);
						// The main card needs its id before createViceCards runs, because every
						// vice id is built from it by generateViceId.
						mainCard.put("id",DataStoreUtil.createGlobalID());
						mainCard.put("ismaincard", 1);
						// createCommonCard sets infoend equal to infostart, so starttime and
						// endtime match and every vice gets a zero duration.
						mainCard.put("starttime", mainCard.optString("infostart", null));
						mainCard.put("endtime", mainCard.optString("infoend", null));
						// 以主卡开始时间为副卡计算的起点
						Date beginTime = DataStoreUtil.getDateFromString(mainCard.optString("starttime"));
						// 创建副卡片列表
						List<JSONObject> viceCards = createViceCards(mainCard, beginTime, 0, -1, true);
						// allCards holds the vices first and the main card last; this same list is
						// saved and later turned into notify records.
						List<JSONObject> allCards = new ArrayList<JSONObject>(viceCards);
						allCards.add(mainCard);
						// Midnight today in the default time zone is the cutoff: a card starting
						// at or after this instant stays visible.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						// 设置当天之前(不包含当天)的schedule为隐藏
						Date current = calendar.getTime();
						for (JSONObject card : allCards) {
							Date startTime = DataStoreUtil.getDateFromString(
									card.optString("starttime"));
							if (startTime.before(current)) {
								card.put("hidden", 1);
							}
						}
						// 保存TimeCard
						boolean ret = DBAccess.getInstance().saveEntities(TimeCard.class, allCards);
						// The cycle and notify records are written only when saving the cards
						// succeeded.
						if (ret) {
							// 生成循环记录
							JSONObject lastCard = mainCard;
							if (viceCards != null && !viceCards.isEmpty()) {
								lastCard = viceCards.get(viceCards.size() - 1);
							}
							// For payment_frequency values other than 2, 3 or 4, createCycleInfo
							// writes cycletype "1", createViceCards returns no vices and
							// createCycleRecord returns null, and that value is what reaches
							// saveEntity here.
							JSONObject cycleRecord = createCycleRecord(lastCard, viceCards.size());
							DBAccess.getInstance().saveEntity(CycleRecord.class, cycleRecord);
							// 生成通知记录
							List<JSONObject> notifyRecords = createNotifyRecords(allCards);
							if (!notifyRecords.isEmpty()) {
								DBAccess.getInstance().saveEntities(NotifyRecord.class, notifyRecords);
							}
						}
					}
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 将infoSnippet中的shecduler提出来
	 * @param infoSnippet
	 * @return
	 */
	private JSONObject createCommonCard(JSONObject infoSnippet) {
		try {
			// Builds the fields shared by the main card and its vices. tpid, infoid, localtitle
			// and source come from the info piece row; the rest come from its structeddata.
			JSONObject card = new JSONObject();
			card.put("tpid", infoSnippet.optString("tpid"));
			card.put("isid", infoSnippet.optString("infoid"));
			// Type 7 is written on every card and every notify record built in this class.
			card.put("type", 7);
			card.put("title", infoSnippet.optString("localtitle"));
			JSONObject ms = new JSONObject(infoSnippet.optString("structeddata"));
			card.put("infocat", ms.optString("infocat"));
			card.put("labeladdress", ms.optString("orgname"));
			// source holds a JSON string of its own; when it is blank only srctype 0 is set and
			// srcchannel stays absent, which then gives source "0" below.
			String sourceStr = infoSnippet.optString("source");
			if (sourceStr != null && !sourceStr.trim().isEmpty()) {
				JSONObject source = new JSONObject(sourceStr);
				card.put("srctype", source.optInt("srcType", 0));
				card.put("srcchannel", source.optString("srcChannel"));
			} else {
				card.put("srctype", 0);
			}
			// srctype为3或来源渠道为OriChannel时source记为"1"
			if (card.optInt("srctype") == 3) {
				card.put("source", "1");
			} else if (card.optString("srcchannel") != null 
					&& card.optString("srcchannel").equals("OriChannel")) {
				card.put("source", "1");
			} else {
				card.put("source", "0");
			}
			// ismaincard starts at 0 here; buildInsurance overrides it to 1 for the main card.
			card.put("ismaincard", 0);
			card.put("calendartype", 0);//保险用公历
			card.put("pipsid", DataStoreUtil.createGlobalID());
			// beforetimelen comes from payment_beforetimelen while aftertimelen comes from
			// aftertimelen. optInt yields 0 for a missing key, which createNotifyRecords turns
			// into a reminder window opening at the start minute itself.
			card.put("beforetimelen", ms.optInt("payment_beforetimelen"));
			card.put("aftertimelen", ms.optInt("aftertimelen"));
			card.put("destpersonname", ms.optString("named_insured"));
			// Repeats the start-date fallback of buildInsurance, next_payment_time first and
			// effecttime second, so this card's infostart matches the date buildInsurance checked.
			Date infoStart = null;
			String nextPaymentTimeStr = ms.optString("next_payment_time");
			if (nextPaymentTimeStr != null && !nextPaymentTimeStr.trim().isEmpty()) {
				infoStart = DataStoreUtil.getDateFromString(nextPaymentTimeStr);
			}
			// nextPaymentTime为null或空时直接取effecttime为时间来源
			if (infoStart == null) {
				String effectTimeStr = ms.optString("effecttime");
				if (effectTimeStr != null && !effectTimeStr.trim().isEmpty()) {
					infoStart = DataStoreUtil.getDateFromString(effectTimeStr);
				}
			}
			card.put("infostart", DataStoreUtil.getStringFromDate(infoStart));
			// infoend copies infostart, so the card spans no time of its own.
			card.put("infoend", card.optString("infostart", null));
			card.put("starttimetype", 0);
			card.put("endtimetype", 0);
			// structeddata is parsed again inside createCycleInfo; when it returns null the card
			// gets no cycleinfo and createViceCards then yields no vices.
			JSONObject cycleInfo = createCycleInfo(infoSnippet);
			if (cycleInfo != null) {
				card.put("cycleinfo", cycleInfo.toString());
			}
			card.put("morefields", "{}");
			card.put("presrc", "");
			card.put("hidden", 0);
			card.put("completed", 0);
			// createtime and updatetime are taken from structeddata, not from the time this
			// migration runs.
			card.put("createtime", ms.optString("createdtime"));
			card.put("updatetime", ms.optString("updatedtime"));
			card.put("labelpersonname", ms.optString("labelpersonname"));
			card.put("deleted", 0);
			// infodeleted mirrors the info piece's deleteflag, defaulting to 0 when the key is
			// missing.
			card.put("infodeleted", ms.optInt("deleteflag", 0));
			return card;
		} catch (Exception ex) {
			// Any exception is logged and null is returned to the caller.
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * 复制Schedule生成副卡片
	 * @param card
	 * @return
	 */
	private JSONObject createViceCard(JSONObject card) {
		try {
			// Copies the shared fields of the given card into a new object. id, starttime and
			// endtime are left for createViceCards to set, and ismaincard, hidden, completed and
			// deleted are reset to 0.
			JSONObject vice = new JSONObject();
			vice.put("tpid",card.optString("tpid"));
			vice.put("isid",card.optString("isid"));
			vice.put("type",card.optInt("type"));
			vice.put("title",card.optString("title"));
			vice.put("infocat",card.optString("infocat"));
			vice.put("labeladdress",card.optString("labeladdress"));
			vice.put("srctype",card.optInt("srctype"));
			vice.put("srcchannel",card.optString("srcchannel"));
			vice.put("source",card.optString("source"));
			vice.put("ismaincard",0);
			vice.put("calendartype",card.optInt("calendartype"));
			// Vices keep the main card's pipsid, so all cards of one series, their notify records
			// and the cycle record share it.
			vice.put("pipsid",card.optString("pipsid"));
			vice.put("beforetimelen",card.optInt("beforetimelen"));
			vice.put("aftertimelen",card.optInt("aftertimelen"));
			vice.put("destpersonname",card.optString("destpersonname"));
			vice.put("infostart",card.optString("infostart"));
			vice.put("starttimetype",card.optInt("starttimetype"));
			vice.put("endtimetype",card.optInt("endtimetype"));
			vice.put("cycleinfo",card.optString("cycleinfo"));
			vice.put("morefields",card.optString("morefields"));
			vice.put("presrc",card.optString("presrc"));
			vice.put("hidden",0);
			vice.put("completed",0);
			vice.put("createtime",card.optString("createtime"));
			vice.put("updatetime",card.optString("updatetime"));
			vice.put("labelpersonname",card.optString("labelpersonname"));
			vice.put("deleted",0);
			vice.put("infodeleted",card.optInt("infodeleted"));
			return vice;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * 创建副卡id
	 * @param mainCardId
	 * @param number
	 * @return
	 */
	private String generateViceId(String mainCardId, int number) {
		// Appends the vice number to the main card id, left-padded with zeros to six digits: id
		// "abc" with number 7 gives "abc000007". Numbers of six or more digits are appended
		// unpadded.
		StringBuilder ret = new StringBuilder(mainCardId);
		String digits = number + "";
		for (int i = 0; i < 6 - digits.length(); i++) {
			ret.append("0");
		}
		ret.append(digits);
		return ret.toString();
	}

	/**
	 * 创建副卡
	 * @param card
	 * @param beginTime
	 * @param hasViceNumber
	 * @param count
	 * @param selectMore
	 * @return
	 */
	private List<JSONObject> createViceCards(JSONObject card, Date beginTime, 
			int hasViceNumber, int count, boolean selectMore) {
		// Returns an empty list, not null, when the card has no cycleinfo, when cycletype is "1",
		// or when any later step throws.
		List<JSONObject> viceCards = new ArrayList<JSONObject>();
		String cycleInfoStr = card.optString("cycleinfo");
		if (cycleInfoStr == null || cycleInfoStr.trim().isEmpty()) return viceCards;
		try {
			JSONObject cycleInfo = new JSONObject(cycleInfoStr);
			String cycleIdStr = cycleInfo.optString("cycletype");
			// cycletype "1" means no repetition, the same value createCycleInfo writes for
			// unmapped payment frequencies.
			if (cycleIdStr.trim().equals("1")) return viceCards;
			// 得到副卡开始时间列表
			List<Date> viceStarts = new ArrayList<Date>();
			Date infoStart = DataStoreUtil.getDateFromString(
					card.optString("infostart"));
			// cycletype has the form id or id-selection, for example "5" or "3-2"; "3-2" gives
			// cycleId 3 with selection "2", which calcCycleTime then uses as the weekday.
			String cycleType = cycleInfo.optString("cycletype");
			if (cycleType != null) {
				Date cycleEndTime = DataStoreUtil.getDateFromString(
						cycleInfo.optString("cycleendtime"));
				// cycleunit and cyclefrequency matter only for cycleId 11 in calcCycleTime;
				// createCycleInfo writes 0 for both.
				int cycleUnit = cycleInfo.optInt("cycleunit");
				int cycleFrequency = cycleInfo.optInt("cyclefrequency");
				int cycleId = 1;
				Date dline = null;
				int tp = 0;
				int freq = 0;
				String sel = "";
				if(cycleType != null && !cycleType.isEmpty()){
					String[] splits = cycleType.split("-");
					if(splits.length == 1){
						cycleId = Integer.parseInt(splits[0]);
					}else if(splits.length == 2){
						cycleId = Integer.parseInt(splits[0]);
						sel = splits[1];
					}
					dline = cycleEndTime;
					tp = cycleUnit;
					freq = cycleFrequency;
				}
				// calcCycleTime clears and fills viceStarts in place; its boolean result is not
				// used here.
				calcCycleTime(viceStarts, infoStart, beginTime, count, selectMore, 
						cycleId, dline, tp, freq, sel);
			}
			// 根据主卡开始时间和结束时间产生时间差
			long timeDiffer = 0L;
			Date start = null;
			Date end = null;
			if (card.optString("starttime") != null 
					&& !card.optString("starttime").trim().isEmpty()) {
				start = DataStoreUtil.getDateFromString(card.optString("starttime"));
			}
			if (card.optString("endtime") != null 
					&& !card.optString("endtime").trim().isEmpty()) {
				end = DataStoreUtil.getDateFromString(card.optString("endtime"));
			}
			// Each vice keeps the main card's duration: a main card from 09:00 to 10:00 gives
			// every vice an end one hour after its start. When either bound is missing the
			// difference stays 0.
			if (end != null && start != null) {
				timeDiffer = end.getTime() - start.getTime();
			}
			// 生成副卡列表
			for (Date s : viceStarts) {
				//从1开始算起
				hasViceNumber++;
				JSONObject vice = createViceCard(card);
				vice.put("starttime", DataStoreUtil.getStringFromDate(s));
				vice.put("endtime", DataStoreUtil.getStringFromDate(new Date(s.getTime() + timeDiffer)));
				// The running number continues from hasViceNumber, so with the starting value 0
				// the ids end in 000001, 000002 and so on.
				vice.put("id", generateViceId(card.optString("id"), hasViceNumber));
				viceCards.add(vice);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return viceCards;
	}

	/**
	 * 创建Schedule中的cycleinfo字段
	 * @param infoSnippet
	 * @return
	 */
	private JSONObject createCycleInfo(JSONObject infoSnippet) {
		try {
			// Derives the cycleinfo JSON from structeddata: a cycletype string, a deadline string
			// and zeroed unit and frequency fields.
			JSONObject cycleInfo = null;
			JSONObject ms = new JSONObject(infoSnippet.optString("structeddata"));
			String nextPaymentTimeStr = ms.optString("next_payment_time");
			String effectTimeStr = ms.optString("effecttime");
			// optInt yields 0 for a missing key, so a missing payment_length fails the <= 0 test
			// below and null is returned.
			Integer paymentLength = ms.optInt("payment_length");
			Integer cycleId = ms.optInt("payment_frequency");
			// No cycle info is built when payment_length is not positive or when effecttime and
			// next_payment_time are both blank.
			if (paymentLength == null || paymentLength <= 0 
					|| ((effectTimeStr == null || effectTimeStr.trim().isEmpty()) 
							&& (nextPaymentTimeStr == null || nextPaymentTimeStr.trim().isEmpty()))) {
				return null;
			}
			// 根据payment_frequency值生成cycleId，其余值视为无循环
			if (cycleId == 2) {
				cycleId = 3;
			} else if (cycleId == 3) {
				cycleId = 5;
			} else if (cycleId == 4) {
				cycleId = 8;
			} else {
				cycleId = 1;
			}
			cycleInfo = new JSONObject();
			cycleInfo.put("cycletype", cycleId + "");
			Date effectTime = null;
			if (effectTimeStr != null && !effectTimeStr.trim().isEmpty()) {
				effectTime = DataStoreUtil.getDateFromString(effectTimeStr);
			}
			Date nextPaymentTime = null;
			if (nextPaymentTimeStr != null && !nextPaymentTimeStr.trim().isEmpty()) {
				nextPaymentTime = DataStoreUtil.getDateFromString(nextPaymentTimeStr);
			}
			// The deadline counts from effecttime when present, otherwise from next_payment_time,
			// and reaches 365 days per payment year minus one, at 23:59:00. For payment_length 2
			// the offset is 729 days from the start day.
			Calendar cal = Calendar.getInstance();
			cal.setTime(effectTime != null ? effectTime : nextPaymentTime);
			cal.add(Calendar.DAY_OF_MONTH, 365 * paymentLength - 1);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Date deadLine = cal.getTime();
			cycleInfo.put("cycleendtime", DataStoreUtil.getStringFromDate(deadLine));
			// cycleunit和cyclefrequency取默认值
			cycleInfo.put("cycleunit", 0);
			cycleInfo.put("cyclefrequency", 0);
			return cycleInfo;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * 创建循环执行记录
	 * @param lastCard
	 * @param count
	 * @return
	 */
	private JSONObject createCycleRecord(JSONObject lastCard, int count) {
		// Returns null when the card has no cycleinfo, a blank cycletype, cycletype "1", or on a
		// parse error; otherwise a record tying the isid and pipsid to the latest card's id and
		// start time.
		String cycleInfoStr = lastCard.optString("cycleinfo");
		if (cycleInfoStr == null || cycleInfoStr.trim().isEmpty()) return null;
		try {
			JSONObject cycleInfo = new JSONObject(cycleInfoStr);
			String cycleType = cycleInfo.optString("cycletype");
			if (cycleType == null || cycleType.trim().isEmpty()) return null;
			// cycleType为"1"为无循环
			if (cycleType.equals("1")) return null;
			JSONObject cycleRecord = new JSONObject();
			cycleRecord.put("id", DataStoreUtil.createGlobalID());
			cycleRecord.put("isid", lastCard.optString("isid"));
			// count is the number of vices generated, not counting the main card.
			cycleRecord.put("count", count);
			cycleRecord.put("timecardid", lastCard.optString("id"));
			cycleRecord.put("recenttime", lastCard.optString("starttime"));
			cycleRecord.put("pipsid", lastCard.optString("pipsid"));
			cycleRecord.put("type", lastCard.optInt("type"));
			return cycleRecord;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * 生成通知记录
	 * @param cards
	 * @return
	 */
	private List<JSONObject> createNotifyRecords(List<JSONObject> cards) {
		List<JSONObject> notifyRecords = new ArrayList<JSONObject>();
		if (cards == null || cards.isEmpty()) return notifyRecords;
		for (JSONObject card : cards) {
			try {
				// The value is cast to Integer; null or -1 means no reminder for this card, and
				// any exception skips only this card through the per-card catch.
				Integer beforeLen = (Integer) card.get("beforetimelen");
				if (beforeLen == null || beforeLen == -1) continue;
				// 生成通知起始时间
				Calendar calendar = Calendar.getInstance();
				Date start = DataStoreUtil.getDateFromString(
						card.optString("starttime"));
				// The window opens beforeLen minutes before the start with seconds cleared: a
				// start of 09:30:45 and beforetimelen 15 gives stime 09:15:00.
				calendar.setTime(start);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.MINUTE, - beforeLen);
				Date sTime = calendar.getTime();
				// 生成通知通知结束时间
				calendar.setTime(start);
				calendar.set(Calendar.SECOND, 10);
				calendar.set(Calendar.MILLISECOND, 0);
				Date eTime = calendar.getTime();
				// 生成通知记录
				JSONObject notifyRecord = new JSONObject();
				notifyRecord.put("id", DataStoreUtil.createGlobalID());
				notifyRecord.put("pipsid", card.optString("pipsid"));
				notifyRecord.put("isid", card.optString("isid"));
				notifyRecord.put("type", 7);
				notifyRecord.put("stime", DataStoreUtil.getStringFromDate(sTime));
				notifyRecord.put("etime", DataStoreUtil.getStringFromDate(eTime));
				notifyRecord.put("notified", 0);
				notifyRecord.put("timecardid", card.optString("id"));
				notifyRecords.add(notifyRecord);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		return notifyRecords;
	}

	/**
	 * 计算schedule序列的开始时间
	 * @param list
	 * @param infoTime
	 * @param beginTime
	 * @param count
	 * @param cycleId
	 * @param deadline
	 * @param type
	 * @param freq
	 * @param selection
	 * @return
	 */
	public static boolean calcCycleTime(List<Date> list, Date infoTime, Date beginTime, 
			int count, boolean selectMore, int cycleId, Date deadline,
			int type, int freq, String selection) {
		// 范围内 deadline 是否在范围内， selectMore 如果按类型反复循环 ，该数据是否会重复
		boolean hasDeadlineInScope = false;
		// sum keeps the requested count so it can be compared with the number of dates produced at
		// the end; a count of 0 or less means no count limit.
		boolean bCount = count > 0;
		int sum = count;
		// A null list is replaced by a local one the caller never sees; a non-null list is cleared
		// and then filled, which is how the dates reach the caller.
		if (list == null) {
			list = new ArrayList<Date>();
		} else {
			list.clear();
		}
		// cycleId 1 means no repetition: the list stays empty and true is returned.
		if (cycleId == 1) {
			return true;
		}
		// 分析类型 和 freq	
		int amount = 0;
		int calendarField = 0;
		long scope = 0L; //需要查询的时间范围，计算schedule为查询范围内全部时间、提醒为即将到来的schedule，可以推到下一个范围
		if (cycleId == 2) {
			amount = 1;
			calendarField = Calendar.DAY_OF_MONTH;
			scope = MONTH_SCOPE;
			type = 1;
		} else if (cycleId == 3) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			scope = HALF_YEAR_SCOPE;
			type = 2;
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 4) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 14;
			scope = YEAR_SCOPE;
			type = 2;
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 5) {
			calendarField = Calendar.MONTH;
			amount = 1;
			scope = YEAR_SCOPE;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 6) {
			calendarField = Calendar.MONTH;
			amount = 3;
			scope = YEAR_SCOPE;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 7) {
			calendarField = Calendar.MONTH;
			amount = 6;
			scope = YEAR_SCOPE;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 8) {
			calendarField = Calendar.YEAR;
			amount = 1;
			scope = YEAR_SCOPE;
			type = 4;
			selection = "" + calcSelectionInYear(infoTime, selection);
		} else if (cycleId == 9 || cycleId == 10) {
			// cycleId 9 fixes Monday to Friday as 1..5; cycleId 10 keeps the caller's
			// comma-separated weekday list.
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			scope = MONTH_SCOPE;
			type = 2;
			if (cycleId == 9) {
				selection = "1,2,3,4,5";
			}
		} else if (cycleId == 11) {
			// For cycleId 11, type picks the unit and freq the multiple: type 2 with freq 3 steps
			// 21 days. Any other type logs an error and returns false with the list empty.
			if (type == 1) {
				calendarField = Calendar.DAY_OF_MONTH;
				amount = freq;
				//将周期按最小月计算查询范围
				scope = MONTH_SCOPE;
			} else if (type == 2) {
				calendarField = Calendar.DAY_OF_MONTH;
				amount = 7 * freq; 
				//将周期按半年计算查询范围
				scope = HALF_YEAR_SCOPE;
			} else if (type == 3) {
				calendarField = Calendar.MONTH;
				amount = freq;
				//将周期按年计算查询范围
				scope = YEAR_SCOPE;
			} else if (type == 4) {
				calendarField = Calendar.YEAR;
				amount = freq;
				//将周期按年计算查询范围
				scope = YEAR_SCOPE;
			} else {
				OriLog.getLogger(DataUpgrade4_0_3.class).error(
						"calCardStartTimes parameter error! type =" + type);
				return hasDeadlineInScope;
			}
		} else {
			// An unknown cycleId is logged and false is returned with the list empty.
			OriLog.getLogger(DataUpgrade4_0_3.class).error(
					"calCardStartTimes parameter error! cycleId =" + cycleId);
			return hasDeadlineInScope;
		}

		
		Date scopeTime =  null;
		
		Date endTime = null;
		//获取当前时间
		Date currTime = new Date();
				//如果是schedule信息时间早于当前时间
		if(infoTime.before(currTime)){
		    // 查询日期是当前系统所在时间加上提醒范围
			endTime = new Date(currTime.getTime() + scope);
		}else{
			endTime = new Date(infoTime.getTime()+scope);
		}
		
		Calendar rangeCal = Calendar.getInstance();
		rangeCal.setTime(endTime);
		// Setting the day to DAY_OF_MONTH + 1 at 0:00:00 relies on Calendar's lenient rollover, so
		// the 31st rolls into the 1st of the next month.
		rangeCal.set(rangeCal.get(Calendar.YEAR), rangeCal.get(Calendar.MONTH),
				rangeCal.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		endTime = rangeCal.getTime();
		Date newDeadline = null;
		// A deadline earlier than the window end shortens the window to the midnight after the
		// deadline and sets the result flag; newDeadline is computed whenever a deadline exists.
		if(deadline != null){
			rangeCal.setTime(deadline);
			rangeCal.set(rangeCal.get(Calendar.YEAR), rangeCal.get(Calendar.MONTH),
					rangeCal.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
			newDeadline = rangeCal.getTime();
			if(deadline.before(endTime)){
				hasDeadlineInScope = true;
				endTime = newDeadline;
			} 
		}
		// scopeTime keeps the window end before the count override; once the count runs out, the
		// helpers switch to it when selectMore is true.
		scopeTime = (Date)endTime.clone();
		// 有循环次数限制时，查询截止时间改为循环截止时间
		if(count > 0){
			endTime = newDeadline;
		};
		int[] selectArr = null;
		// selection is split on commas into integers; a non-numeric entry throws
		// NumberFormatException out of this method.
		if (selection != null && !selection.trim().isEmpty()) {
			String[] selects = selection.split(",");
			selectArr = new int[selects.length];
			for (int i = 0; i < selects.length; i++) {
				selectArr[i] = new Integer(selects[i]);
			}
		}

		if (type == 1) {
			List<Date> tmpList = calcCustomDay(infoTime, beginTime,endTime, count, selectMore, calendarField, amount,scopeTime);
			list.addAll(tmpList);
		} else if (type == 2) {
			List<Date> tmpList = calcCustomWeek(infoTime, beginTime,endTime, selectArr, count, selectMore, calendarField, amount,scopeTime);
			list.addAll(tmpList);
		} else if (type == 3) {
			List<Date> tmpList = calcCustomMonth(infoTime, beginTime,endTime, selectArr, count, selectMore, calendarField, amount,scopeTime);
			list.addAll(tmpList);
		} else if (type == 4) {
			List<Date> tmpList = calcCustomYear(infoTime, beginTime,endTime, selectArr, count, selectMore, calendarField, amount,scopeTime);
			list.addAll(tmpList);
		}
		// The flag is also set when a count was requested but fewer dates were produced, for
		// example count 5 with only 3 dates before the deadline.
		if(bCount && sum > list.size()){
			hasDeadlineInScope = true;
		}
		return hasDeadlineInScope;
	}

	/**
	 * Each date is infoTime plus number times amount units, computed fresh from infoTime rather
	 * than from the previous date, and is kept only when strictly after beginTime and before
	 * endTime. With beginTime equal to infoTime, a daily rule with count 3 skips infoTime and
	 * keeps the next three days.
	 */
	private static List<Date> calcCustomDay(Date infoTime, Date beginTime,
			Date endTime, int count, boolean selectMore,int calendarField, int amount,Date scopeTime) {
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(infoTime);
		boolean bCount = count > 0;
		int number = 0;
		while (endTime == null || cal.getTime().before(endTime)) {
			if (cal.getTime().after(beginTime)) {
				list.add(cal.getTime());
				//如果循环次数限制及需要计算的时间段内最大循环次数，如果超过该次数，则去范围时间之外的副卡片不做生成。
				if(bCount && --count <=0){
					if(!selectMore){
						return list;
					}
					//选择查询范围外的协卡的过滤方式不同，不是时间，而是数量
					endTime = scopeTime;
				}
			}
			number++;
			cal.setTime(infoTime);
			cal.add(calendarField, number * amount);
		}
		return list;
	}

	/**
	 * Turns each selected weekday into a day offset from startTime's weekday, sorts the offsets,
	 * and emits startTime plus each offset for every block of amount days. With startTime on a
	 * Wednesday (3) and selection 1,3 the offsets are 5 and 0, sorted 0,5: that Wednesday, the
	 * following Monday, then the same again 7 or 14 days later.
	 */
	private static List<Date> calcCustomWeek(Date startTime, Date beginTime,
			Date endTime, int[] selectArr, int count, boolean selectMore, int calendarField, int amount,Date scopeTime) {
		boolean bCount = count >0;
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		calendar.setTime(startTime);
		cal.setTime(startTime);
		Date nextStart = startTime; // amount days later
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 and mapping 0 to 7
		// gives 1 for Monday up to 7 for Sunday, the numbering the selections use.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;// 1,...,6,0
		if (weekDay == 0) {
			weekDay = 7;
		} // 1,...,7
		int[] days = new int[selectArr.length];
		int day = 0;
		for (int i = 0; i < selectArr.length; i++) {
			int nextWeekDay = selectArr[i];
			if (nextWeekDay >= weekDay) {
				day = nextWeekDay - weekDay;
			} else {
				day = 7 - weekDay + nextWeekDay;
			}
			days[i] = day;
		}
		Arrays.sort(days);
		calendar.setTime(nextStart);
		for (;;) {
			for (int i = 0; i < days.length; i++) {
				cal.setTime(nextStart);
				cal.set(calendarField, cal.get(calendarField) + days[i]);
				// The method returns only here or when the count is used up without selectMore;
				// dates are tested in sorted offset order within each block.
				if (endTime != null && !cal.getTime().before(endTime))
					return list;

				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					//如果循环次数限制及需要计算的时间段内最大循环次数，如果超过该次数，则去范围时间之外的副卡片不做生成。
					if(bCount && --count <=0){
						if(selectMore){
							//选择查询范围外的协卡的过滤方式不同，不是时间，而是数量
							endTime = scopeTime;
							continue;
						}
						return list;
					}
				}
			}
			// calendar advances from startTime by amount days per round, so each block start is a
			// whole multiple of amount days after startTime.
			calendar.add(calendarField, amount);
			nextStart = calendar.getTime();
		}
	}

	/**
	 * Places the selected days of month in the current month, clamping any day at or beyond the
	 * month length to the last day and emitting that last day once per month. Selection 31 in a
	 * 30-day month gives the 30th; selection 30,31 there gives the 30th only once. The next month
	 * is startTime plus number times amount months.
	 */
	private static List<Date> calcCustomMonth(Date startTime, Date beginTime,
			Date endTime, int[] selectArr, int count, boolean selectMore, int calendarField, int amount,Date scopeTime) {
		boolean bCount = count > 0;
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		int number = 0;
		for (;;) {
			// getDaysOfMonth takes a 1-based month, hence the + 1 on Calendar's 0-based MONTH.
			int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1);
			boolean hasLastDay = false;
			for (int i = 0; i < selectArr.length; i++) {

				int day = selectArr[i];
				if (day >= daysOfMonth) {
					if (hasLastDay)
						continue;
					day = daysOfMonth;
					hasLastDay = true;
				}
				cal.set(Calendar.DAY_OF_MONTH, day);

				if (endTime != null && !cal.getTime().before(endTime))
					return list;

				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					// After the count reaches zero, selectMore switches the bound to scopeTime and
					// continues; otherwise the list is returned.
					if(!bCount || --count >0 )
						continue;
					if(selectMore){
						//选择查询范围外的协卡的过滤方式不同，不是时间，而是数量
						endTime = scopeTime;
						continue;
					}
					return list;
				}
			}
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}
	}

	/**
	 * Places each selected month (1..12) in cal's year, using startTime's day of month clamped to
	 * that month's length: day 31 with selection 2 gives the last day of February. The next year
	 * is startTime plus number times amount years.
	 */
	private static List<Date> calcCustomYear(Date startTime, Date beginTime,
			Date endTime, int[] selectArr, int count, boolean selectMore, int calendarField, int amount, Date scopeTime) {
		boolean bCount = count > 0;
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		calendar.setTime(startTime);
		cal.setTime(startTime);
		int number = 0;
		for (;;) {

			for (int i = 0; i < selectArr.length; i++) {
				int month = selectArr[i];
				int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), month);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				if (day >= daysOfMonth)
					day = daysOfMonth;

				// Calendar months are 0-based, hence month - 1.
				cal.set(cal.get(Calendar.YEAR), month - 1, day);

				if (endTime != null && !cal.getTime().before(endTime))
					return list;

				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					if(!bCount || --count >0 )
						continue;
					if(selectMore){
						//选择查询范围外的协卡的过滤方式不同，不是时间，而是数量
						endTime = scopeTime;
						continue;
					}
					return list;
				}
			}
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}
	}

	/**
	 * Takes a 1-based month. Setting day 0 of Calendar month index month rolls back to the last
	 * day of the previous 0-based month, which is the requested month: in a leap year, month 2
	 * sets March day 0 and reads back 29.
	 */
	private static int getDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 0);
		return c.get(Calendar.DATE);
	}

	/**
	 * Keeps a single numeric selection in 1..7; anything else is logged and replaced by the
	 * weekday of date, numbered 1 for Monday to 7 for Sunday. A list such as "1,3" fails parseInt
	 * and is replaced the same way; a blank selection falls back without logging.
	 */
	private static int calcSelectionInWeek(Date date, String oldSelection) {
		if (oldSelection != null && !oldSelection.trim().isEmpty()) {
			try {
				int intVal = Integer.parseInt(oldSelection);
				if (intVal >= 1 && intVal <= 7) {
					return intVal;
				}
			} catch (NumberFormatException e) {
				OriLog.getLogger(DataUpgrade4_0_3.class).error(OriLog.logStack(e));
			}
			OriLog.getLogger(DataUpgrade4_0_3.class).error(
					"cycle is error! week cycle but selection is wrong!");
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 0,..,6
		if (day == 0) {
			day = 7;
		}// 1,..., 7
		return day;

	}

	/**
	 * Keeps a selection in 1..31; otherwise it returns the day of month of date, logging first
	 * unless the selection was blank.
	 */
	private static int calcSelectionInMonth(Date date, String oldSelection) {
		if (oldSelection != null && !oldSelection.trim().isEmpty()) {
			try {
				int intVal = Integer.parseInt(oldSelection);
				if (intVal >= 1 && intVal <= 31) {
					return intVal;
				}
			} catch (NumberFormatException e) {
				OriLog.getLogger(DataUpgrade4_0_3.class).error(OriLog.logStack(e));
			}
			OriLog.getLogger(DataUpgrade4_0_3.class).error(
					"cycle is error! month cycle but selection is wrong!");
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Keeps a month in 1..12; otherwise it returns the month of date, converted from Calendar's
	 * 0..11 to 1..12.
	 */
	private static int calcSelectionInYear(Date date, String oldSelection) {
		if (oldSelection != null && !oldSelection.trim().isEmpty()) {
			try {
				int intVal = Integer.parseInt(oldSelection);
				if (intVal >= 1 && intVal <= 12) {
					return intVal;
				}
			} catch (NumberFormatException e) {
				OriLog.getLogger(DataUpgrade4_0_3.class).error(OriLog.logStack(e));
			}
			OriLog.getLogger(DataUpgrade4_0_3.class).error(
					"cycle is error! year cycle but selection is wrong!");
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH) + 1;// 0,..,11
	}
	/**
	 * 通过cycleId cycleinfo 时间信息等计算全部序列的开始时间
	 * @param infoTime
	 * @param beginTime
	 * @param cycleId
	 * @param deadline
	 * @param type
	 * @param freq
	 * @param selection
	 * @return
	 */
	public static List<Date> calcAllCycleTime(Date infoTime, Date beginTime, int cycleId, Date deadline,
			int type, int freq, String selection) {
		// Uses the same cycleId table as calcCycleTime but no scope or count, collecting every
		// start after beginTime and before the midnight following deadline. It returns null for
		// cycleId 1, a null deadline, an unknown cycleId, or cycleId 11 with a type outside 1..4;
		// otherwise a list, possibly empty.
		List<Date> list = new ArrayList<Date>();
		
		if (cycleId == 1 || deadline == null) {
			return null;
		}
		// 分析类型 和 freq	
		int amount = 0;
		int calendarField = 0;
		if (cycleId == 2) {
			amount = 1;
			calendarField = Calendar.DAY_OF_MONTH;
			type = 1;
		} else if (cycleId == 3) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			type = 2;
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 4) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 14;
			type = 2;
			selection = "" + calcSelectionInWeek(infoTime, selection);
		} else if (cycleId == 5) {
			calendarField = Calendar.MONTH;
			amount = 1;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 6) {
			calendarField = Calendar.MONTH;
			amount = 3;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 7) {
			calendarField = Calendar.MONTH;
			amount = 6;
			type = 3;
			selection = "" + calcSelectionInMonth(infoTime, selection);
		} else if (cycleId == 8) {
			calendarField = Calendar.YEAR;
			amount = 1;
			type = 4;
			selection = "" + calcSelectionInYear(infoTime, selection);
		} else if (cycleId == 9 || cycleId == 10) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			type = 2;
			if (cycleId == 9) {
				selection = "1,2,3,4,5";
			}
		} else if (cycleId == 11) {
			if (type == 1) {
				calendarField = Calendar.DAY_OF_MONTH;
				amount = freq;
			} else if (type == 2) {
				calendarField = Calendar.DAY_OF_MONTH;
				amount = 7 * freq;
			} else if (type == 3) {
				calendarField = Calendar.MONTH;
				amount = freq;
			} else if (type == 4) {
				calendarField = Calendar.YEAR;
				amount = freq;
			} else {
				return null;
			}
		} else {
			return null;
		}
		//endTime为截止时间次日零点
		Calendar rangeCal = Calendar.getInstance();
		rangeCal.setTime(deadline);
		rangeCal.set(rangeCal.get(Calendar.YEAR), rangeCal.get(Calendar.MONTH),
				rangeCal.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		Date endTime = rangeCal.getTime();
		
		
		int[] selectArr = null;
		if (selection != null && !selection.trim().isEmpty()) {
			String[] selects = selection.split(",");
			selectArr = new int[selects.length];
			for (int i = 0; i < selects.length; i++) {
				selectArr[i] = new Integer(selects[i]);
			}
		}
		if (type == 1) { // 按天
			// These overloads take no count, so the midnight after the deadline is the only bound.
			List<Date> tmpList = calcCustomDay(infoTime,beginTime, endTime, calendarField, amount);
			list.addAll(tmpList);
		} else if (type == 2) { // 按周
			List<Date> tmpList = calcCustomWeek(infoTime,beginTime, endTime, selectArr, calendarField, amount);
			list.addAll(tmpList);
		} else if (type == 3) { // 每月多少日
			List<Date> tmpList= calcCustomMonth(infoTime, beginTime, endTime, selectArr, calendarField, amount);
			list.addAll(tmpList);
		} else if (type == 4) { // 每年多少月
			List<Date> tmpList = calcCustomYear(infoTime, beginTime, endTime, selectArr, calendarField, amount);
			list.addAll(tmpList);
		}
		return list;
	}
	
	/**
	 * 按天计算全部schedule的开始时间
	 * @param infoTime
	 * @param endTime
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static List<Date> calcCustomDay(Date infoTime, Date beginTime, 
			Date endTime,int calendarField, int amount) {
		// Same stepping as the counted calcCustomDay: infoTime plus number times amount, kept when
		// after beginTime, up to endTime.
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(infoTime);
		int number = 0;
		while (endTime == null || cal.getTime().before(endTime)) {
			if (cal.getTime().after(beginTime)) {
				list.add(cal.getTime());
				
			}
			number++;
			cal.setTime(infoTime);
			cal.add(calendarField, number * amount);
		}
		return list;
	}

	/**
	 * 按周计算全部schedule的开始时间
	 * @param startTime
	 * @param beginTime
	 * @param endTime
	 * @param selectArr
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static List<Date> calcCustomWeek(Date startTime, Date beginTime,
			Date endTime, int[] selectArr,int calendarField, int amount) {
		// Same weekday offsets as the counted calcCustomWeek, returning once a date reaches
		// endTime.
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		calendar.setTime(startTime);
		cal.setTime(startTime);
		Date nextStart = startTime; // amount days later
		int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;// 1,...,6,0
		if (weekDay == 0) {
			weekDay = 7;
		} // 1,...,7
		int[] days = new int[selectArr.length];
		int day = 0;
		for (int i = 0; i < selectArr.length; i++) {
			int nextWeekDay = selectArr[i];
			if (nextWeekDay >= weekDay) {
				day = nextWeekDay - weekDay;
			} else {
				day = 7 - weekDay + nextWeekDay;
			}
			days[i] = day;
		}
		Arrays.sort(days);
		calendar.setTime(nextStart);
		for (;;) {
			for (int i = 0; i < days.length; i++) {
				cal.setTime(nextStart);
				cal.set(calendarField, cal.get(calendarField) + days[i]);
				if (endTime != null && !cal.getTime().before(endTime))
					return list;

				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					
				}
			}
			calendar.add(calendarField, amount);
			nextStart = calendar.getTime();
		}
	}

	/**
	 * 按月计算全部的schedule的序列的开始时间
	 * @param startTime
	 * @param beginTime
	 * @param endTime
	 * @param selectArr
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static List<Date> calcCustomMonth(Date startTime, Date beginTime,
			Date endTime, int[] selectArr, int calendarField, int amount) {
		// Same month-day clamping as the counted calcCustomMonth, with endTime as the only exit.
		List<Date> list = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		int number = 0;
		for (;;) {
			int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1);
			boolean hasLastDay = false;
			for (int i = 0; i < selectArr.length; i++) {

				int day = selectArr[i];
				if (day >= daysOfMonth) {
					if (hasLastDay)
						continue;
					day = daysOfMonth;
					hasLastDay = true;
				}
				cal.set(Calendar.DAY_OF_MONTH, day);

				if (endTime != null && !cal.getTime().before(endTime))
					return list;

				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
				}
			}
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}
	}

	/**
	 * 按年计算全部的schedule的序列的开始时间
	 * @param startTime
	 * @param beginTime
	 * @param endTime
	 * @param selectArr
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static List<Date> calcCustomYear(Date startTime, Date beginTime,
			Date endTime, int[] selectArr, int calendarField, int amount) {
		// Same month-of-year placement as the counted calcCustomYear, with endTime as the only
		// exit.
		List<Date> list = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		calendar.setTime(startTime);
		cal.setTime(startTime);
		int number = 0;
		for (;;) {

			for (int i = 0; i < selectArr.length; i++) {
				int month = selectArr[i];
				int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), month);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				if (day >= daysOfMonth)
					day = daysOfMonth;

				cal.set(cal.get(Calendar.YEAR), month - 1, day);

				if (endTime != null && !cal.getTime().before(endTime))
					return list;

				if (cal.getTime().after(beginTime)) {
					list.add(cal.getTime());
					
				}
			}
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, number * amount);
		}
	}
	/**
	 *  修改副卡后初次计算主卡的开始时间 实现：按cycleId的规则和编辑后的副卡片时间计算出cycleId规则的前一次的开始时间，
	 *  用于用户在添加完主卡之前编辑副卡的修改操作。主卡重建时，因为有数据库中保留的循环记录，不用此函数。
	 *  
	 * @param editCardStart
	 * @param cycleId
	 * @param type
	 * @param freq
	 * @param selection
	 * @return
	 */
	public static Date calcMainCardTime(Date editCardStart, Date tempMainTime,
			int cycleId, int type, int freq, String selection) {
		Date result = null;
		//cycleId 1 返回null
		if (cycleId == 1) {
			return null;
		}
		// Returns null when tempMainTime is missing or the edited start precedes it; the helpers
		// below walk back from editCardStart until they are no longer after tempMainTime.
		if(tempMainTime == null || editCardStart.before(tempMainTime)){
			//编辑时间没有到主卡月，不可更新主卡时间
			return null;
		}
		// 分析类型 和 freq	
		int amount = 0;
		int calendarField = 0;
		// Same cycleId table as calcCycleTime, except that default selections come from
		// editCardStart instead of an info time.
		if (cycleId == 2) {
			amount = 1;
			calendarField = Calendar.DAY_OF_MONTH;
			type = 1;
		} else if (cycleId == 3) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			type = 2;
			selection = "" + calcSelectionInWeek(editCardStart, selection);
		} else if (cycleId == 4) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 14;
			type = 2;
			selection = "" + calcSelectionInWeek(editCardStart, selection);
		} else if (cycleId == 5) {
			calendarField = Calendar.MONTH;
			amount = 1;
			type = 3;
			selection = "" + calcSelectionInMonth(editCardStart, selection);
		} else if (cycleId == 6) {
			calendarField = Calendar.MONTH;
			amount = 3;
			type = 3;
			selection = "" + calcSelectionInMonth(editCardStart, selection);
		} else if (cycleId == 7) {
			calendarField = Calendar.MONTH;
			amount = 6;
			type = 3;
			selection = "" + calcSelectionInMonth(editCardStart, selection);
		} else if (cycleId == 8) {
			calendarField = Calendar.YEAR;
			amount = 1;
			type = 4;
			selection = "" + calcSelectionInYear(editCardStart, selection);
		} else if (cycleId == 9 || cycleId == 10) {
			calendarField = Calendar.DAY_OF_MONTH;
			amount = 7;
			type = 2;
			if (cycleId == 9) {
				selection = "1,2,3,4,5";
			}
		} else if (cycleId == 11) {
			if (type == 1) {
				calendarField = Calendar.DAY_OF_MONTH;
				amount = freq;
			} else if (type == 2) {
				calendarField = Calendar.DAY_OF_MONTH;
				amount = 7 * freq;
			} else if (type == 3) {
				calendarField = Calendar.MONTH;
				amount = freq;
			} else if (type == 4) {
				calendarField = Calendar.YEAR;
				amount = freq;
			} else {
				return null;
			}
		} else {
			return null;
		}

		
		int[] selectArr = null;
		if (selection != null && !selection.trim().isEmpty()) {
			String[] selects = selection.split(",");
			selectArr = new int[selects.length];
			for (int i = 0; i < selects.length; i++) {
				selectArr[i] = new Integer(selects[i]);
			}
		}
		if (type == 1) { // 按天生成
			result= calcMainCardTimeByDay(editCardStart, tempMainTime, calendarField, amount);
		} else if (type == 2) { // 按周生成
			result = calcMainCardTimeByWeek(editCardStart, tempMainTime, selectArr, calendarField, amount);
		} else if (type == 3) { // 按月生成
			result= calcMainCardTimeByMonth(editCardStart, tempMainTime, selectArr, calendarField, amount);
		} else if (type == 4) { // 按年生成
			result= calcMainCardTimeByYear(editCardStart, tempMainTime, selectArr, calendarField, amount);
		}
		return result;
	}
	
	/**
	 * 按天某循环的主卡时间
	 * @param startTime
	 * @param endTime
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static Date calcMainCardTimeByDay(Date startTime, Date endTime,int calendarField, int amount) {
		// Steps back from startTime by amount units until the date is no longer after endTime.
		// With a 7-day step and startTime 20 days after endTime, offsets 0, -7, -14 and -21 are
		// tried, and -21 is the first not after endTime, so the result is 1 day before endTime.
		Date result = null;
		if (endTime == null || startTime.before(endTime))
			return result;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		for (int number = 0;  cal.getTime().after(endTime); number++) {
			cal.setTime(startTime);
			cal.add(calendarField, -1 * number * amount);
		}
		result = cal.getTime();
		return result;
	}

	/**
	 * 实现：传入起始开始时间和按周周 = A * B的循环方法编辑的副卡time和A、B，计算该按该周循环规则的前一次的开始时间，用于用户在添加完主卡之前编辑副卡的修改操作。
	 * @param startTime
	 * @param endTime
	 * @param selectArr
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static Date calcMainCardTimeByWeek(Date startTime, Date endTime,
			int[] selectArr, int calendarField, int amount) {
		// Steps back by amount days until not after endTime, then moves within that week to the
		// first listed weekday: cal on a Thursday (4) with selectArr[0] = 1 moves back 3 days to
		// Monday.
		Date result = null;
		if (endTime == null || startTime.before(endTime))
			return result;
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		for ( ;cal.getTime().after(endTime); ) {
			cal.add(calendarField, -1*amount);
		}
		//周内的循环，查cal的周内信息
		int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;// 1,...,6,0
		if (weekDay == 0) {
			weekDay = 7;
		} // 1,...,7
		int weekDiff = weekDay - selectArr[0]; 
		cal.set(Calendar.DAY_OF_MONTH, cal.get(calendarField) - weekDiff);
		result = cal.getTime();

		return result;
	}

	/**
	 * 实现：传入起始开始时间和按月每月几号的循环方法编辑的副卡time和A、，计算该按该月循环规则的前一次的开始时间，用于用户在添加完主卡之前编辑副卡的修改操作。
	 * @param startTime
	 * @param endTime
	 * @param selectArr
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static Date calcMainCardTimeByMonth(Date startTime, Date endTime,
			int[] selectArr, int calendarField, int amount) {
		// Steps back by number times amount months until not after endTime, then sets the first
		// listed day clamped to the month length: selection 31 in a 30-day month gives the 30th.
		Date result = null;
		if (endTime == null || startTime.before(endTime))
			return result;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		int number = 0;
		while (cal.getTime().after(endTime)) {
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, -1*number * amount);
		}
		int minDay = selectArr[0];
		int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1);
		if(minDay > daysOfMonth){
			minDay = daysOfMonth;
		}
		cal.set(Calendar.DAY_OF_MONTH, minDay);
		
		result = cal.getTime();
		return result;
	}

	/**
	 * 传入起始开始时间和按年每月几号的循环方法编辑的副卡time和A、，计算该按该年循环规则的前一次的开始时间，用于用户在添加完主卡之前编辑副卡的修改操作。
	 * @param startTime
	 * @param endTime
	 * @param selectArr
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	private static Date calcMainCardTimeByYear(Date startTime, Date endTime,
			int[] selectArr, int calendarField, int amount) {
		// Steps back by whole years until not after endTime, then moves to the first listed month,
		// keeping startTime's day of month clamped to that month's length: day 30 with month 2
		// gives the last day of February.
		Date result = null;
		if (endTime == null || startTime.before(endTime))
			return result;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		int date = cal.get(Calendar.DAY_OF_MONTH);
		int number = 0;
		while (cal.getTime().after(endTime)) {
			number++;
			cal.setTime(startTime);
			cal.add(calendarField, -1 * number * amount);
		}
		//处理有效性4月31
		int minMonth = selectArr[0];
		int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR),
				minMonth);
		int day  = date;
		if(day  > daysOfMonth){
			day = daysOfMonth;
		}
		cal.set(cal.get(Calendar.YEAR),minMonth - 1, day);
		
		result = cal.getTime();
		return result;
	}
	
	/**
	 * 处理无infocat不展示的card
	 */
	private void handleNoInfocatField() {
		// Finds timecards whose infocat is null or empty and collects their distinct isids, so
		// each info piece is looked up once.
		String selectSql = "select * from timeflow.timecard where infocat is null or infocat = '' ";
		JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(selectSql);
		if (ret.optInt("returncode") == 1) {
			JSONArray array = ret.optJSONArray("result");
			if (array != null && array.length() > 0) {
				Set<String> infoIds = new HashSet<String>();
				try {
					for (int i = 0; i < array.length(); i++) {
						String isid = array.optJSONObject(i).optString("isid");
						if (isid != null && !isid.isEmpty()) {
							infoIds.add(isid);
						}
					}
					for (String isid : infoIds) {
						// 单引号转义，避免拼接SQL出错
						String safeIsid = isid.replace("'", "''");
						// Only infoid and structeddata are selected; the first returned row
						// supplies the category.
						String infoSql = "select infoid,structeddata from pips.infopiece where infoid = '" + safeIsid + "'";
						JSONObject infoRet = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(infoSql);
						if (infoRet.optInt("returncode") == 1) {
							JSONArray infoArray = infoRet.optJSONArray("result");
							if (infoArray != null && infoArray.length() > 0) {
								JSONObject one = infoArray.optJSONObject(0);
								JSONObject mainstruct = new JSONObject(one.optString("structeddata"));
								if (mainstruct != null 
										&& (mainstruct.optString("infocat") != null && !mainstruct.optString("infocat").trim().isEmpty())) {
									String infocat = mainstruct.optString("infocat");
									String updateSql = "update timeflow.timecard set infocat = '" + infocat.replace("'", "''") + "' where isid = '" + safeIsid +"'";
									SQLStorageFactory.getService(DataBaseType.USER).executeSQL(updateSql.toString());
								}
							}
						}
					}
				} catch (Exception ex) {
					// One try wraps the loop, so the first failure, such as unparsable
					// structeddata, stops the remaining isids and is only logged.
					logger.error(OriLog.logStack(ex));
				}
			}
		}
	}
}
