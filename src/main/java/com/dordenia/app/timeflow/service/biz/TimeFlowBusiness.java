package com.dordenia.app.timeflow.service.biz;

import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.cache.TimeFlowCache;
import com.dordenia.app.timeflow.service.core.TimeFlowAutoSyncManager;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager;
import com.dordenia.app.timeflow.service.timer.TimeFlowTimerManager;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowDataConverter;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 指令流程的业务方法类
 */
public class TimeFlowBusiness {
	private Logger logger = OriLog.getLogger(TimeFlowBusiness.class);

	/**
	 * Shared sync service; addSyncRecord is its only user in this class.
	 */
	private static CloudDataSyncService syncService = CloudDataSyncService.getInstance();

	/**
	 * Lazily created singleton; getInstance builds it on the first call and returns the same
	 * object afterwards.
	 */
	private static TimeFlowBusiness instance = null;

	/**
	 * Every read and write of pips objects, cards, cycle records, notify records and properties
	 * goes through this one manager.
	 */
	private static TimeFlowObjectManager objManager = TimeFlowObjectManager.getInstance();

	/**
	 * Registers and removes the per-pips timers used for memorial cycles and for valid-info
	 * expiry.
	 */
	private static TimeFlowTimerManager timerManager = TimeFlowTimerManager.getInstance();

	/**
	 * Private so that callers obtain the class only through getInstance.
	 */
	private TimeFlowBusiness() {
	};

	public static TimeFlowBusiness getInstance() {
		if (instance == null) {
			instance = new TimeFlowBusiness();
		}
		return instance;
	}

	/**
	 * 添加process
	 * 
	 * @param info
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean addProcessInfo(TimeFlowInfo info, int sync, Date recordTime) {
		boolean ret = false;
		if (info != null && info.getInfoSnippet() != null) {
			// These restore calls must run before createPIPSObject reads the info. With type 3
			// they look up what deleteInfo cached under the key "isid-3", so a re-added process
			// gets back its source map, extra fields, origin, presrc and old main-card id.
			// handleRoomIds cancels any pending room removal for that key.
			loadInfoSourceMap(info, 3);
			loadMoreFields(info, 3);
			loadOrigin(info, 3);
			loadPresrc(info, 3);
			handleRoomIds(info, 3);
			if (TimeFlowBusUtils.isTodoOrMemorial(((String) info.getInfoSnippet().getMainstruct().get("infocat")))) {
				Object srcIdObj = info.getInfoSourceMap().get("srcId");
				if (srcIdObj == null || !info.getInfoSnippet().getId().equals((String) srcIdObj)) {
					info.getInfoSourceMap().put("srcId", info.getInfoSnippet().getId());
				}
			}
			PIPSObject pipsObj = objManager.createPIPSObject(info, 3);
			// A process needs both a start and an end time; without either, nothing is saved and
			// false is returned.
			if (pipsObj != null && pipsObj.getStarttime() != null && pipsObj.getEndtime() != null) {
				ret = objManager.savePIPSObject(pipsObj);
				if (ret) {
					// The pips object is already stored at this point, so a false result here
					// means only that the card step failed.
					ret = addProcessCard(pipsObj, sync, recordTime);
				}
			}
		}
		return ret;
	}

	/**
	 * 批量添加process
	 * 
	 * @param infos
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean batchAddProcessInfo(List<TimeFlowInfo> infos, int sync, Date recordTime) {
		// Unlike addProcessInfo, this batch path does not run the restore steps (source map,
		// fields, origin, presrc, room ids) before building each object.
		boolean ret = false;
		if (infos != null && !infos.isEmpty()) {
			List<PIPSObject> pipsObjList = new ArrayList<PIPSObject>();
			for (TimeFlowInfo info : infos) {
				if (info != null && info.getInfoSnippet() != null) {
					if (TimeFlowBusUtils.isTodoOrMemorial(((String) info.getInfoSnippet().getMainstruct().get("infocat")))) {
						Object srcIdObj = info.getInfoSourceMap().get("srcId");
						if (srcIdObj == null || !info.getInfoSnippet().getId().equals((String) srcIdObj)) {
							info.getInfoSourceMap().put("srcId", info.getInfoSnippet().getId());
						}
					}
					PIPSObject pipsObj = objManager.createPIPSObject(info, 3);
					if (pipsObj != null && pipsObj.getStarttime() != null && pipsObj.getEndtime() != null) {
						pipsObjList.add(pipsObj);
					}
				}
			}
			if (!pipsObjList.isEmpty()) {
				// All objects are saved in one bulk call. If it fails, no cards are built for any
				// of them, and the bulk result is what gets returned; per-item card results are
				// ignored.
				ret = objManager.savePIPSObject(pipsObjList);
				if (ret) {
					for (PIPSObject pips : pipsObjList) {
						addProcessCard(pips, sync, recordTime);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * pips创建tfis
	 * 
	 * @param pipsObj
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean addProcessCard(PIPSObject pipsObj, int sync, Date recordTime) {
		boolean ret = false;
		// The main card holds the process's own times; vice cards created below carry its id as
		// their parent reference.
		TimeFlowIS mainCard = objManager.createTimeFlowIS(pipsObj, true);
		mainCard.setIsMainCard(true);
		// The main card needs an id before createViceCards runs, because each vice card is
		// generated from this id.
		if (mainCard.getId() == null || mainCard.getId().isEmpty()) {
			mainCard.setId(DataStoreUtil.createGlobalID());
		}
		CycleInfo cycleInfo = objManager.createCycleInfo(pipsObj);
		// Vice cards are the later repeats derived from the cycle info, generated from the main
		// card's start with index offset 0.
		List<TimeFlowIS> viceCards = objManager.createViceCards(pipsObj, cycleInfo, mainCard.getStarttime(), mainCard.getId(), 0);
		List<TimeFlowIS> allCards = new ArrayList<TimeFlowIS>();
		allCards.add(mainCard);
		if (viceCards != null && !viceCards.isEmpty()) {
			allCards.addAll(viceCards);
		}
		// The main and vice cards are saved in one call. Sync, cycle and notify records are
		// written only when this succeeds.
		ret = objManager.saveTimeFlowIS(allCards);
		if (ret) {
			addSyncRecord(mainCard, 1, sync, recordTime);
			// A cycle id of 1 means no repeat, so only repeating processes get a cycle record. It
			// stores the last generated card and the vice-card count: with 4 vice cards, count is
			// 4 and the record takes the fourth vice card's start.
			if (cycleInfo != null && cycleInfo.getCycleId() != 1) {
				TimeFlowIS recentIS = mainCard;
				int count = 0;
				if (viceCards != null && !viceCards.isEmpty()) {
					recentIS = viceCards.get(viceCards.size() - 1);
					count = viceCards.size();
				}
				CycleRecord cycleRecord = objManager.createCycleRecord(recentIS, pipsObj.getId(), count, recentIS.getStarttime());
				ret = TimeFlowObjectManager.getInstance().saveCycleRecord(cycleRecord);
			}
			// Notify records cover every card just saved. ret is overwritten by each later save,
			// so the returned value reflects the last write attempted.
			List<NotifyRecord> notifyRecords = objManager.createNotifyRecords(pipsObj, allCards, true);
			if (notifyRecords != null && !notifyRecords.isEmpty()) {
				ret = TimeFlowObjectManager.getInstance().saveNotifyRecords(notifyRecords);
			}

			// Event 6 is fired after a successful card save, whatever the later cycle or notify
			// saves returned.
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(6, pipsObj.getId()));
		}
		return ret;
	}

	/**
	 * 更新process
	 * 
	 * @param info
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean updateProcessInfo(TimeFlowInfo info, int sync, Date recordTime) {
		boolean ret = false;
		if (info != null && info.getInfoSnippet() != null) {
			// Only the type-3 object for this snippet is compared. When none is stored, the update
			// is treated as a first add.
			List<PIPSObject> oldPipsObjs = objManager.getPIPSObjectByCondition("isid ='" + escapeSqlLiteral(info.getInfoSnippet().getId()) + "' and type =" + 3);
			if (oldPipsObjs == null || oldPipsObjs.isEmpty()) {
				return addProcessInfo(info, sync, recordTime);
			}
			PIPSObject oldPipsObj = oldPipsObjs.get(0);
			// handlePIPSObject builds the new state from the info, while oldPipsObj keeps the
			// stored state that the change level is computed against.
			PIPSObject pipsObj = objManager.handlePIPSObject(info, 3);
			if (pipsObj != null) {
				// Losing either time removes the info entirely, and the three-argument deleteInfo
				// does that for every type stored under this snippet id.
				if (pipsObj.getStarttime() == null || pipsObj.getEndtime() == null) {
					return deleteInfo(info.getInfoSnippet().getId(), sync, recordTime);
				}
				ret = objManager.updatePIPSObject(pipsObj);
				if (ret) {
					// The ascending start order matters because the process handlers take index 0
					// as the main card.
					List<TimeFlowIS> allTimeFlowIS = objManager.getTimeFlowISByCondition("pipsid='" + escapeSqlLiteral(pipsObj.getId()) + "' order by starttime asc");
					// If cards are missing despite a stored object, stale notify and cycle records
					// are cleared and the cards are rebuilt as for a new process.
					if (allTimeFlowIS == null || allTimeFlowIS.isEmpty()) {
						objManager.deleteNotifyRecordByCondition("pipsid ='" + escapeSqlLiteral(pipsObj.getId()) + "'");
						objManager.deleteCycleRecordByPipsObjId(pipsObj.getId());
						return addProcessCard(pipsObj, sync, recordTime);
					}
					int level = calculateProcessUpdateLevel(pipsObj, oldPipsObj);
					// Level 0 keeps the existing notify records. Every other level deletes them
					// here because its handler writes a fresh set.
					if (level == 4 || level == 3 || level == 2 || level == 1) {
						objManager.deleteNotifyRecordByCondition("pipsid ='" + escapeSqlLiteral(pipsObj.getId()) + "'");// 删除通知记录
					}
					boolean notify = false;
					if (level == 3) {
						notify = handleProcessToCycle(pipsObj, allTimeFlowIS, sync, recordTime);
					} else if (level == 2) {
						notify = handleProcessToNotCycle(pipsObj, allTimeFlowIS, sync, recordTime);
					} else if (level == 1) {
						notify = handleProcessCycleChange(pipsObj, allTimeFlowIS, sync, recordTime);
					} else if (level == 4) {
						notify = handleProcessGeneralChangeByTimeLen(pipsObj, allTimeFlowIS, sync, recordTime);
					} else {
						notify = handleProcessGeneralChange(pipsObj, allTimeFlowIS, sync, recordTime);
					}
					// Event 7 is fired only when the chosen handler reports that the main card
					// update succeeded.
					if (notify) {
						TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(7, pipsObj.getId()));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * process由非循环类型变成循环类型
	 * 
	 * @param pips
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleProcessToCycle(PIPSObject pips, List<TimeFlowIS> list, int sync, Date recordTime) {
		// The list is ordered by start, so the earliest card is reused as the main card and keeps
		// its id.
		TimeFlowIS mainCard = list.remove(0);
		TimeFlowDataConverter.toTimeFlowIS(pips, mainCard, false);
		// Every other existing card is deleted one by one before fresh vice cards are generated
		// for the new cycle.
		if (!list.isEmpty()) {
			for (TimeFlowIS timeFlowIS : list) {
				objManager.deleteTimeFlowISById(timeFlowIS.getId());
			}
		}
		mainCard.setIsMainCard(true);
		boolean ret = objManager.updateTimeFlowIS(mainCard);
		if (ret) {
			List<TimeFlowIS> allCards = new ArrayList<TimeFlowIS>();
			allCards.add(mainCard);
			// Record type 2 marks an update of the main card in cloud sync.
			addSyncRecord(mainCard, 2, sync, recordTime);
			CycleInfo cycleInfo = objManager.createCycleInfo(pips);
			List<TimeFlowIS> viceCards = objManager.createViceCards(pips, cycleInfo, mainCard.getStarttime(), mainCard.getId(), 0);
			if (viceCards != null && !viceCards.isEmpty()) {
				ret = objManager.saveTimeFlowIS(viceCards);
				if (ret) {
					allCards.addAll(viceCards);
				}
			}
			TimeFlowIS recentIS = mainCard;
			int count = 0;
			// The cycle record is written only when vice cards were generated, pointing at the
			// last one with count equal to their number.
			if (viceCards != null && !viceCards.isEmpty()) {
				recentIS = viceCards.get(viceCards.size() - 1);
				count = viceCards.size();
				CycleRecord cycleRecord = objManager.createCycleRecord(recentIS, pips.getId(), count, recentIS.getStarttime());
				ret = objManager.saveCycleRecord(cycleRecord);
			}
			List<NotifyRecord> notifyRecords = objManager.createNotifyRecords(pips, allCards, true);
			if (notifyRecords != null && !notifyRecords.isEmpty()) {
				ret = objManager.saveNotifyRecords(notifyRecords);
			}
			// The result depends only on the main card update; the later vice, cycle and notify
			// saves do not change it.
			return true;
		}
		return false;
	}

	/**
	 * process由循环类型变成非循环类型
	 * 
	 * @param pips
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleProcessToNotCycle(PIPSObject pips, List<TimeFlowIS> list, int sync, Date recordTime) {
		// The earliest card stays as the single main card of the now non-repeating process.
		TimeFlowIS mainCard = list.remove(0);
		TimeFlowDataConverter.toTimeFlowIS(pips, mainCard, true);
		mainCard.setIsMainCard(true);
		boolean ret = objManager.updateTimeFlowIS(mainCard);
		if (ret) {
			addSyncRecord(mainCard, 2, sync, recordTime);
			// Each underscore in a LIKE pattern matches exactly one character, so this deletes
			// only cards whose id is the main id followed by six more characters. With main id
			// "X", "X000001" matches but "X01" does not.
			objManager.deleteTimeFlowISByCondition("id != '" + escapeSqlLiteral(mainCard.getId()) + "' and id like '" + escapeSqlLiteral(mainCard.getId()) + "______'");
			// Without a repeat there is nothing left to track, so the process's cycle record is
			// removed.
			objManager.deleteCycleRecordByPipsObjId(pips.getId());
			// A single notify record is built for the main card, replacing the set the caller
			// deleted.
			NotifyRecord notifyRecord = objManager.createNotifyRecord(pips, mainCard, true);
			if (notifyRecord != null) {
				ret = objManager.saveNotifyRecord(notifyRecord);
			}
			return true;
		}
		return false;
	}

	/**
	 * process循环类型发生变化
	 * 
	 * @param pips
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleProcessCycleChange(PIPSObject pips, List<TimeFlowIS> list, int sync, Date recordTime) {
		// This is for a process that stays repeating while its pattern, times or deadline change.
		// The main card is the earliest card and keeps its id.
		TimeFlowIS mainCard = list.remove(0);
		TimeFlowDataConverter.toTimeFlowIS(pips, mainCard, false);
		mainCard.setIsMainCard(true);
		boolean ret = objManager.updateTimeFlowIS(mainCard);
		if (ret) {
			List<TimeFlowIS> allCards = new ArrayList<TimeFlowIS>();
			allCards.add(mainCard);
			addSyncRecord(mainCard, 2, sync, recordTime);
			CycleInfo cycleInfo = objManager.createCycleInfo(pips);
			// The stored vice cards are deleted by id pattern, but their in-memory copies stay in
			// list and are reworked for the new pips just below.
			objManager.deleteTimeFlowISByCondition("id != '" + escapeSqlLiteral(mainCard.getId()) + "' and id like '" + escapeSqlLiteral(mainCard.getId()) + "______'");
			// handleViceCards returns the reworked cards, and the last of them is where filling
			// continues.
			List<TimeFlowIS> updViceCards = objManager.handleViceCards(pips, list, mainCard.getId());
			TimeFlowIS recentIs = mainCard;
			if (updViceCards != null && !updViceCards.isEmpty()) {
				recentIs = updViceCards.get(updViceCards.size() - 1);
			}
			// Further vice cards are generated after the last kept card, with updViceCards.size()
			// as the index offset. With 3 reworked cards, numbering continues from 3.
			List<TimeFlowIS> fillViceCards = objManager.createViceCards(pips, cycleInfo, recentIs.getStarttime(), mainCard.getId(), updViceCards.size());
			if (fillViceCards != null && !fillViceCards.isEmpty()) {
				recentIs = fillViceCards.get(fillViceCards.size() - 1);
			}
			List<TimeFlowIS> allViceCards = new ArrayList<TimeFlowIS>();
			if (updViceCards != null && !updViceCards.isEmpty()) {
				allViceCards.addAll(updViceCards);
			}
			if (fillViceCards != null && !fillViceCards.isEmpty()) {
				allViceCards.addAll(fillViceCards);
			}
			if (!allViceCards.isEmpty()) {
				allCards.addAll(allViceCards);
				// Reworked and newly filled vice cards are re-saved together, because their stored
				// rows were deleted above.
				ret = objManager.saveTimeFlowIS(allViceCards);
			}
			// Here count covers the vice cards only, as in addProcessCard.
			int count = allViceCards.size();
			// The new record points at the last vice card, or at the main card if there are none.
			// For example, 3 reworked and 2 filled cards give count 5 and the last filled card's
			// start.
			CycleRecord cycleRecord = objManager.createCycleRecord(recentIs, pips.getId(), count, recentIs.getStarttime());
			// The cycle record is upserted: an existing record keeps its id and is updated, and
			// otherwise a new one is saved.
			if (cycleRecord != null) {
				CycleRecord oldCycleRecord = objManager.getCycleRecordByPipsObjId(pips.getId());
				if (oldCycleRecord != null) {
					cycleRecord.setId(oldCycleRecord.getId());
					objManager.updateCycleRecord(cycleRecord);
				} else {
					objManager.saveCycleRecord(cycleRecord);
				}
			}
			List<NotifyRecord> notifyRecords = objManager.createNotifyRecords(pips, allCards, true);
			if (notifyRecords != null && !notifyRecords.isEmpty()) {
				ret = objManager.saveNotifyRecords(notifyRecords);
			}
			return true;
		}
		return false;
	}

	/**
	 * 先常规更新process数据，成功后重建通知记录
	 * 
	 * @param pips
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleProcessGeneralChangeByTimeLen(PIPSObject pips, List<TimeFlowIS> list, int sync, Date recordTime) {
		// Level 4 covers a change in only the before or after length. The cards are updated as in
		// a general change, then notify records are rebuilt over all stored cards, because the
		// caller already deleted the old set.
		boolean notify = handleProcessGeneralChange(pips, list, sync, recordTime);
		if (notify) {
			// Cards are re-read by pipsid so the notify records reflect the rows the general
			// change just wrote.
			List<TimeFlowIS> allCards = objManager.getTimeFlowISByCondition("pipsid = '" + escapeSqlLiteral(pips.getId()) + "'");
			List<NotifyRecord> notifyRecords = objManager.createNotifyRecords(pips, allCards, true);
			if (notifyRecords != null && !notifyRecords.isEmpty()) {
				objManager.saveNotifyRecords(notifyRecords);
			}
		}
		return notify;
	}

	/**
	 * process常规更新
	 * 
	 * @param pips
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleProcessGeneralChange(PIPSObject pips, List<TimeFlowIS> list, int sync, Date recordTime) {
		// Level 0 leaves times and the cycle alone. Only the content of the main card and its vice
		// cards is refreshed.
		TimeFlowIS mainCard = list.remove(0);
		TimeFlowDataConverter.toTimeFlowIS(pips, mainCard, false);
		mainCard.setIsMainCard(true);
		boolean ret = objManager.updateTimeFlowIS(mainCard);
		if (ret) {
			addSyncRecord(mainCard, 2, sync, recordTime);
			// After saving, the main card object is reused as a template, so it must not be used
			// as the main card again. Its id, times and main flag are cleared before the bulk
			// update of every other card whose id starts with the main id.
			String mainCardId = mainCard.getId();
			mainCard.setId(null);
			mainCard.setStarttime(null);
			mainCard.setEndtime(null);
			mainCard.setIsMainCard(false);
			objManager.updateTimeFlowISByCondition(mainCard, "id like '" + escapeSqlLiteral(mainCardId) + "%' and id != '" + escapeSqlLiteral(mainCardId) + "'");
			return true;
		}
		return false;
	}

	/**
	 * 计算process更新级别
	 * 
	 * @param newPips
	 * @param oldPips
	 * @return
	 */
	private int calculateProcessUpdateLevel(PIPSObject newPips, PIPSObject oldPips) {
		// Both objects go through createCycleInfo so their repeat settings can be compared field
		// by field.
		CycleInfo newCycleInfo = objManager.createCycleInfo(newPips);
		CycleInfo oldCycleInfo = objManager.createCycleInfo(oldPips);
		// 新new，老old
		Date newStartTime = newPips.getStarttime();
		Date oldStartTime = oldPips.getStarttime();
		Date newEndTime = newPips.getEndtime();
		Date oldEndTime = oldPips.getEndtime();
		int oldCycleId = oldCycleInfo.getCycleId();
		int newCycleId = newCycleInfo.getCycleId();
		int oldType = oldCycleInfo.getType();
		int newType = newCycleInfo.getType();
		int oldFreq = oldCycleInfo.getFrequency();
		int newFreq = newCycleInfo.getFrequency();
		int oldBeforeTimeLen = oldPips.getBeforetimelen();
		int newBeforeTimeLen = newPips.getBeforetimelen();
		int oldAfterTimeLen = oldPips.getAftertimelen();
		int newAfterTimeLen = newPips.getAftertimelen();
		Date oldDeadline = oldCycleInfo.getDeadline();
		Date newDeadline = newCycleInfo.getDeadline();
		// The cycle type combines the cycle id with the trimmed selects; id 5 with selects " 1,3 "
		// gives "5-1,3".
		String oldCycleType = oldCycleId + "-" + oldCycleInfo.getSelects().trim();
		String newCycleType = newCycleId + "-" + newCycleInfo.getSelects().trim();
		int level = 0;

		// 循环id为1表示不循环
		if (oldCycleId == 1 && newCycleId != 1) {
			// Level 3 means the process turns from non-repeating into repeating.
			level = 3;
		} else if (oldCycleId != 1 && newCycleId == 1) {
			// Level 2 means a repeating process becomes non-repeating.
			level = 2;
		} else if ((newCycleId != 1 && !newCycleType.equals(oldCycleType)) ||
				//
				(newCycleId == 11 && (newType != oldType || newFreq != oldFreq)) ||
				//
				!newStartTime.equals(oldStartTime) ||
				//
				!newEndTime.equals(oldEndTime) ||
				//
				(newDeadline == null && newDeadline != oldDeadline) ||
				//
				(newDeadline != null && !newDeadline.equals(oldDeadline))) {
			// Level 1 covers a changed pattern or selects, a changed type or frequency for cycle
			// id 11, or a change in start, end or deadline. A deadline that goes from set to null
			// also counts. The start and end comparisons rely on the caller having checked that
			// the new times are not null.
			level = 1;
		} else if (oldAfterTimeLen == newAfterTimeLen && oldBeforeTimeLen == newBeforeTimeLen) {
			// 其余，进行更新及更新tfis max、min、cards
			level = 0;
		} else {
			// 仅提前或延后时长变化，需重建通知记录
			level = 4;
		}
		// Level 0 is returned when nothing time-related changed, and level 4 when only the before
		// or after length changed.
		return level;
	}

	/**
	 * 添加存在过增减
	 * 
	 * @param info
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean addMemorialInfo(TimeFlowInfo info, int sync, Date recordTime) {
		boolean ret = false;
		if (info != null && info.getInfoSnippet() != null) {
			// Type 1 restores the cached attributes of a deleted memorial before the pips object
			// is built.
			loadInfoSourceMap(info, 1);
			loadMoreFields(info, 1);
			loadOrigin(info, 1);
			loadPresrc(info, 1);
			handleRoomIds(info, 1);
			if (TimeFlowBusUtils.isTodoOrMemorial(((String) info.getInfoSnippet().getMainstruct().get("infocat")))) {
				Object srcIdObj = info.getInfoSourceMap().get("srcId");
				if (srcIdObj == null || !info.getInfoSnippet().getId().equals((String) srcIdObj)) {
					info.getInfoSourceMap().put("srcId", info.getInfoSnippet().getId());
				}
			}
			PIPSObject pipsObj = objManager.createPIPSObject(info, 1);
			// A memorial needs only a start time; the end time is not checked.
			if (pipsObj != null && pipsObj.getStarttime() != null) {
				ret = objManager.savePIPSObject(pipsObj);
				if (ret) {
					ret = addMemorialCard(pipsObj, sync, recordTime);
				}
			}
		}
		return ret;
	}

	/**
	 * 批量添加Memorial
	 * 
	 * @param infos
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean batchAddMemorialInfo(List<TimeFlowInfo> infos, int sync, Date recordTime) {
		// Like the process batch, this path skips the restore steps. The returned value is the
		// result of the last addMemorialCard call.
		boolean ret = false;
		if (infos != null && !infos.isEmpty()) {
			List<PIPSObject> pipsObjList = new ArrayList<PIPSObject>();
			for (TimeFlowInfo info : infos) {
				if (info != null && info.getInfoSnippet() != null) {
					if (TimeFlowBusUtils.isTodoOrMemorial(((String) info.getInfoSnippet().getMainstruct().get("infocat")))) {
						Object srcIdObj = info.getInfoSourceMap().get("srcId");
						if (srcIdObj == null || !info.getInfoSnippet().getId().equals((String) srcIdObj)) {
							info.getInfoSourceMap().put("srcId", info.getInfoSnippet().getId());
						}
					}
					PIPSObject pipsObj = objManager.createPIPSObject(info, 1);
					if (pipsObj != null && pipsObj.getStarttime() != null) {
						pipsObjList.add(pipsObj);
					}
				}
			}
			if (!pipsObjList.isEmpty()) {
				ret = objManager.savePIPSObject(pipsObjList);
				if (ret) {
					for (PIPSObject pips : pipsObjList) {
						ret = addMemorialCard(pips, sync, recordTime);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * pips生成tfis
	 * 
	 * @param pipsObj
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean addMemorialCard(PIPSObject pipsObj, int sync, Date recordTime) {
		boolean ret = false;
		TimeFlowIS mainCard = objManager.createTimeFlowIS(pipsObj, true);
		// A start in an earlier year is moved into the current year before saving, so the single
		// main card sits at this year's occurrence.
		calculateMemorialStartTime(mainCard);
		mainCard.setIsMainCard(true);
		ret = objManager.saveTimeFlowIS(mainCard);
		if (ret) {
			addSyncRecord(mainCard, 1, sync, recordTime);
			// 增加通知提醒记录
			NotifyRecord notifyRecord = null;
			// Birthday categories get their own notify record builder; every other category uses
			// the general one.
			if (TimeFlowBusUtils.isContainBirthday(mainCard.getInfocat())) {
				notifyRecord = objManager.createBirthdayNotifyRecord(pipsObj, mainCard, true);
			} else {
				notifyRecord = objManager.createNotifyRecord(pipsObj, mainCard, true);
			}
			if (notifyRecord != null) {
				objManager.saveNotifyRecord(notifyRecord);
			}
			// 保存循环记录并注册循环定时器
			CycleRecord cycleRecord = objManager.createCycleRecord(mainCard, pipsObj.getId(), 0, mainCard.getStarttime());
			if (cycleRecord != null) {
				objManager.saveCycleRecord(cycleRecord);
				timerManager.registerCycleTimer(pipsObj);
			}
			// Event 0 is fired for an added memorial after its card is saved.
			TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(0, pipsObj.getId()));
		}
		return ret;
	}

	/**
	 * 开始时间在往年时，将其推至今年的对应日期
	 * 
	 * @param timeFlowIS
	 */
	private void calculateMemorialStartTime(TimeFlowIS timeFlowIS) {

		// A calendar type of "1" selects the lunar path, where years are compared as lunar years
		// and the date is converted back to a solar date in the current lunar year.
		if (timeFlowIS.getCalendarType() != null && "1".equals(timeFlowIS.getCalendarType())) {
			int currentYear = ChineseCalendarUtils.getLunarYear(new Date());
			int beginYear = ChineseCalendarUtils.getLunarYear(timeFlowIS.getStarttime());

			// Only past years are moved; a start in the current or a later year is left unchanged.
			if (beginYear < currentYear) {

				Date time = ChineseCalendarUtils.lunarChangeFieldToSolar(timeFlowIS.getStarttime(), 801,
						currentYear);
				timeFlowIS.setStarttime(time);
			}

		} else {
			// On the solar path the year difference is added to the start. A start in year Y-3
			// moves forward 3 years to the same month and day in year Y.
			Calendar beginCalendar = Calendar.getInstance();
			Calendar currentCalendar = Calendar.getInstance();

			beginCalendar.setTime(timeFlowIS.getStarttime());
			currentCalendar.setTime(new Date());
			int currentYear = currentCalendar.get(Calendar.YEAR);
			int beginYear = beginCalendar.get(Calendar.YEAR);

			if (beginYear < currentYear) {
				timeFlowIS.setStarttime(TimeFlowBusUtils.add(timeFlowIS.getStarttime(), Calendar.YEAR, currentYear - beginYear));
			}
		}

	}

	/**
	 * 修改了存在过
	 * 
	 * @param info
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean updateMemorialInfo(TimeFlowInfo info, int sync, Date recordTime) {
		boolean ret = false;
		if (info != null && info.getInfoSnippet() != null) {
			// Only the type-1 object for this snippet is compared. When none is stored, the update
			// falls back to addMemorialInfo.
			List<PIPSObject> oldPipsObjs = objManager.getPIPSObjectByCondition("isid ='" + escapeSqlLiteral(info.getInfoSnippet().getId()) + "' and type =" + 1);
			if (oldPipsObjs == null || oldPipsObjs.isEmpty()) {
				return addMemorialInfo(info, sync, recordTime);
			}
			PIPSObject oldPipsObj = oldPipsObjs.get(0);
			PIPSObject pipsObj = objManager.handlePIPSObject(info, 1);
			if (pipsObj != null) {
				// A memorial without a start time is deleted entirely, across all types, through
				// the three-argument deleteInfo.
				if (pipsObj.getStarttime() == null) {
					return deleteInfo(info.getInfoSnippet().getId(), sync, recordTime);
				}
				ret = objManager.updatePIPSObject(pipsObj);
				if (ret) {
					// The cards come ordered by start ascending, and the cycle-change handler
					// relies on this when it makes the last card the main card.
					List<TimeFlowIS> list = objManager.getTimeFlowISByCondition("pipsid='" + escapeSqlLiteral(pipsObj.getId()) + "' order by starttime asc");
					// If no cards are stored, the cycle record is cleared and the card is rebuilt
					// as for a new memorial.
					if (list == null || list.isEmpty()) {
						objManager.deleteCycleRecordByPipsObjId(pipsObj.getId());
						return addMemorialCard(pipsObj, sync, recordTime);
					}
					int level = calculateMemorialUpdateLevel(pipsObj, oldPipsObj);
					// Any time-related level clears notify records and the timer first, because
					// the handlers recreate both.
					if (level != 1) {
						// 删除通知记录并清除定时器
						objManager.deleteNotifyRecordByCondition("pipsid ='" + escapeSqlLiteral(pipsObj.getId()) + "'");// 删除通知记录
						timerManager.removeTimer(pipsObj);// 清除Timer
					}
					boolean notify = false;
					if (level == 1) {
						notify = handleMemorialGeneralChange(pipsObj, list, sync, recordTime);
					} else if (level == 2) {
						notify = handleMemorialCycleChange(pipsObj, list, sync, recordTime);
					} else if (level == 3) {
						notify = handleMemorialGeneralChangeByTimeLen(pipsObj, list, sync, recordTime);
					}
					if (notify) {
						// Event 1 is fired only when the handler reports a successful main card
						// update.
						TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(1, pipsObj.getId()));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 计算memorial更新级别
	 * 
	 * @param newPips
	 * @param oldPips
	 * @return
	 */
	private int calculateMemorialUpdateLevel(PIPSObject newPips, PIPSObject oldPips) {
		// A missing or blank calendar type counts as "0" on both sides, so null, empty and "0" are
		// not seen as a calendar change.
		String newCalendarType = (String) newPips.getInfoSourceMap().get("calendartype");
		if (newCalendarType == null || newCalendarType.trim().isEmpty()) {
			newCalendarType = "0";
		}
		String oldCalendarType = (String) oldPips.getInfoSourceMap().get("calendartype");
		if (oldCalendarType == null || oldCalendarType.trim().isEmpty()) {
			oldCalendarType = "0";
		}
		Date newDate = newPips.getStarttime();
		Date oldDate = oldPips.getStarttime();
		int newTimeLen = newPips.getBeforetimelen();
		int oldTimeLen = oldPips.getBeforetimelen();
		int level = 0;
		// 开始的日期或者是历法的变化将使至原事实信息的循环信息均失效，必须重新产生后来的循环事实
		if (!newDate.equals(oldDate) || !newCalendarType.equals(oldCalendarType)) {
			// Level 2 sends the memorial to handleMemorialCycleChange, which recomputes every
			// card's date and rebuilds its records.
			level = 2;
		} else if (newTimeLen != oldTimeLen) {
			// 提前时长变化，同样重建通知及循环记录
			level = 2;
		} else {
			// Level 1 means only non-time fields changed.
			level = 1;
		}
		return level;
	}

	/**
	 * 常规更新后按新的提前时长重建通知记录并注册循环定时器
	 * 
	 * @param pipsObj
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleMemorialGeneralChangeByTimeLen(PIPSObject pipsObj, List<TimeFlowIS> list, int sync, Date recordTime) {
		// The general change runs first; on success notify records are rebuilt over all stored
		// cards and the cycle timer is registered again.
		boolean notify = handleMemorialGeneralChange(pipsObj, list, sync, recordTime);
		if (notify) {
			List<TimeFlowIS> allCards = objManager.getTimeFlowISByCondition("pipsid = '" + escapeSqlLiteral(pipsObj.getId()) + "'");
			List<NotifyRecord> notifyRecords = null;
			if (TimeFlowBusUtils.isContainBirthday(pipsObj.getInfocat())) {
				notifyRecords = objManager.createBirthdayNotifyRecords(pipsObj, allCards, true);
			} else {
				notifyRecords = objManager.createNotifyRecords(pipsObj, allCards, true);
			}
			if (notifyRecords != null && !notifyRecords.isEmpty()) {
				objManager.saveNotifyRecords(notifyRecords);
			}
			timerManager.registerCycleTimer(pipsObj);
		}
		return notify;
	}

	/**
	 * 更新了非时间类信息如标题、内容、照片、热点链接指令码，时间未变
	 * 
	 * @param pipsObj
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleMemorialGeneralChange(PIPSObject pipsObj, List<TimeFlowIS> list, int sync, Date recordTime) {
		TimeFlowIS mainCard = null;
		// The card flagged as main is taken out of the list. The break right after remove avoids
		// iterating a list that was just modified.
		for (TimeFlowIS timeFlowIS : list) {
			if (timeFlowIS.isIsMainCard()) {
				mainCard = timeFlowIS;
				list.remove(timeFlowIS);
				break;
			}
		}
		// If no card is flagged as main, the earliest card is promoted.
		if (mainCard == null) {
			mainCard = list.remove(0);
			mainCard.setIsMainCard(true);
		}
		// Start, end and calendar type are saved before the converter runs and restored after it,
		// so content fields change while the card keeps its own occurrence date.
		Date sTime = mainCard.getStarttime();
		Date eTime = mainCard.getEndtime();
		String calendarType = mainCard.getCalendarType();
		TimeFlowDataConverter.toTimeFlowIS(pipsObj, mainCard, true);
		mainCard.setStarttime(sTime);
		mainCard.setEndtime(eTime);
		mainCard.setCalendarType(calendarType);
		mainCard.setIsMainCard(true);
		boolean ret = objManager.updateTimeFlowIS(mainCard);
		if (ret) {
			List<TimeFlowIS> allCards = new ArrayList<TimeFlowIS>();
			allCards.add(mainCard);
			addSyncRecord(mainCard, 2, sync, recordTime);
			// The main card object then becomes a template: id, times and main flag are cleared
			// before the bulk update of every other card with the same isid and type.
			String mainCardId = mainCard.getId();
			mainCard.setId(null);
			mainCard.setStarttime(null);
			mainCard.setEndtime(null);
			mainCard.setIsMainCard(false);
			objManager.updateTimeFlowISByCondition(mainCard, "isid = '" + escapeSqlLiteral(mainCard.getIsid()) + "' and type = " + mainCard.getType() + " and id != '" + escapeSqlLiteral(mainCardId) + "'");
			return true;
		}
		return false;
	}

	/**
	 * 更新了时间属性：按新时间调整已有tfis，去掉今年之后的，必要时补建当年的tfis
	 * 
	 * @param pipsObj
	 * @param list
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	private boolean handleMemorialCycleChange(PIPSObject pipsObj, List<TimeFlowIS> list, int sync, Date recordTime) {
		Date currentTime = new Date();
		String calendarType = (String) pipsObj.getInfoSourceMap().get("calendartype");
		// The lunar flag decides whether every year below is counted in lunar or solar years.
		boolean lunar = calendarType != null && calendarType.equals("1");
		int newYear, currentYear;
		if (lunar) {
			newYear = ChineseCalendarUtils.getLunarYear(pipsObj.getStarttime());
			currentYear = ChineseCalendarUtils.getLunarYear(currentTime);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(pipsObj.getStarttime());
			newYear = cal.get(Calendar.YEAR);
			cal.setTime(currentTime);
			currentYear = cal.get(Calendar.YEAR);
		}
		// Each card's start is first rewritten to the new month, day and time within its own year,
		// and the year filter below then works on these rewritten dates.
		handleMemorialCards(list, pipsObj);// 将周期性事实信息内容更新至pips的时半段信息中，包括开始的年、月、日，首先倒换日期，免此月天数不同的情况
		// All stored cards of this pips are deleted; the filtered list is re-saved in full further
		// down.
		objManager.deleteTimeFlowISByCondition("pipsid = '" + escapeSqlLiteral(pipsObj.getId()) + "'");
		TimeFlowIS mainCard = null;
		boolean hasCurrentCard = false;
		// The loop remembers the main card, drops cards whose year is after the current one (i--
		// keeps the index on the next element), and notes whether any card falls in the current
		// year.
		for (int i = 0; i < list.size(); i++) {
			int cardYear;
			if (lunar) {
				cardYear = ChineseCalendarUtils.getLunarYear(list.get(i).getStarttime());
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(list.get(i).getStarttime());
				cardYear = cal.get(Calendar.YEAR);
			}
			if (list.get(i).isIsMainCard()) {
				mainCard = list.get(i);
			}
			if (cardYear > currentYear) {
				list.remove(i);
				i--;
			} else if (cardYear == currentYear) {
				hasCurrentCard = true;
			}
		}
		// A new card is added when the new start lies in a future year or when no card covers the
		// current year. With cards only for Y-2 and Y-1, a card moved into year Y is appended.
		// This also means the list is never empty below.
		if (newYear > currentYear || (newYear <= currentYear && !hasCurrentCard)) {
			TimeFlowIS card = objManager.createTimeFlowIS(pipsObj, true);
			calculateMemorialStartTime(card);
			card.setId(DataStoreUtil.createGlobalID());
			list.add(card);
		}
		// The main role moves to the last card in the list by swapping ids, so the main card id
		// stays the same for sync records and vice-card references.
		if (mainCard != null) {
			TimeFlowIS recentIS = list.get(list.size() - 1);
			if (mainCard != recentIS) {
				String recentISId = recentIS.getId();
				recentIS.setId(mainCard.getId());
				mainCard.setId(recentISId);
				recentIS.setIsMainCard(true);
				mainCard.setIsMainCard(false);
				mainCard = recentIS;
			}
		} else {
			// If no main card survived, the last card in the list becomes the main card.
			mainCard = list.get(list.size() - 1);
			mainCard.setIsMainCard(true);
		}
		boolean ret = objManager.saveTimeFlowIS(list);
		if (ret) {
			addSyncRecord(mainCard, 2, sync, recordTime);
			// The cycle record is upserted with count 0 from the main card's new start, then the
			// cycle timer is registered again.
			CycleRecord cycleRecord = objManager.createCycleRecord(mainCard, pipsObj.getId(), 0, mainCard.getStarttime());
			if (cycleRecord != null) {
				CycleRecord oldCycleRecord = objManager.getCycleRecordByPipsObjId(pipsObj.getId());
				if (oldCycleRecord != null) {
					cycleRecord.setId(oldCycleRecord.getId());
					objManager.updateCycleRecord(cycleRecord);
				} else {
					objManager.saveCycleRecord(cycleRecord);
				}
			}
			timerManager.registerCycleTimer(pipsObj);
			// 为存在过生成新的NotifyRecord
			List<NotifyRecord> notifyRecords = null;
			// Notify records are rebuilt over the saved list, using the birthday builder for
			// birthday categories.
			if (TimeFlowBusUtils.isContainBirthday(mainCard.getInfocat())) {
				notifyRecords = objManager.createBirthdayNotifyRecords(pipsObj, list, true);
			} else {
				notifyRecords = objManager.createNotifyRecords(pipsObj, list, true);
			}
			if (notifyRecords != null && !notifyRecords.isEmpty()) {
				objManager.saveNotifyRecords(notifyRecords);
			}
			return true;
		}
		return false;
	}

	/**
	 * 将周期性事实信息内容更新至pips的时半段信息中，包括开始的年、月、日
	 * 
	 * @param list
	 * @param pipsObj
	 */
	public static void handleMemorialCards(List<TimeFlowIS> list, PIPSObject pipsObj) {
		if (list != null && !list.isEmpty()) {
			// The calendar type comes from the pips source map, with "1" meaning lunar as
			// elsewhere in this class.
			String calendarType = (String) pipsObj.getInfoSourceMap().get("calendartype");
			boolean lunar = calendarType != null && calendarType.equals("1");
			for (int i = 0; i < list.size(); i++) {
				TimeFlowIS tfis = list.get(i);
				if (lunar) {
					// On the lunar path, the card's start is recomputed from the pips start, in
					// the lunar year the card currently falls in.
					tfis.setStarttime(ChineseCalendarUtils.lunarChangeFieldToSolar(pipsObj.getStarttime(), 801,
							ChineseCalendarUtils.getLunarYear(tfis.getStarttime())));
				} else {
					Calendar cal = Calendar.getInstance();
					cal.setTime(pipsObj.getStarttime());
					// Month, day and time come from the pips start; only the year is kept from the
					// card.
					int date = cal.get(Calendar.DATE);
					int month = cal.get(Calendar.MONTH);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);
					int second = cal.get(Calendar.SECOND);
					cal.setTime(tfis.getStarttime());
					// The day is set to 1 before the month changes so that the month switch cannot
					// roll over into the next month.
					cal.set(Calendar.DATE, 1);
					cal.set(Calendar.MONTH, month);
					// The day is clamped to the length of the target month. A pips day of 29 in
					// February applied to a non-leap year gives day 28.
					if (cal.getActualMaximum(Calendar.DATE) < date) {
						cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
					} else {
						cal.set(Calendar.DATE, date);
					}
					cal.set(Calendar.HOUR_OF_DAY, hour);
					cal.set(Calendar.MINUTE, minute);
					cal.set(Calendar.SECOND, second);
					tfis.setStarttime(cal.getTime());
				}
				// The converter refreshes the content fields, and the adjusted start, the old end
				// and the main flag are restored after it.
				Date sTime = tfis.getStarttime();
				Date eTime = tfis.getEndtime();
				boolean isMainCard = tfis.isIsMainCard();
				TimeFlowDataConverter.toTimeFlowIS(pipsObj, tfis, true);
				tfis.setStarttime(sTime);
				tfis.setEndtime(eTime);
				tfis.setIsMainCard(isMainCard);
			}
		}
	}

	/**
	 * 添加有限事实
	 * 
	 * @param info
	 * @return
	 */
	public boolean addValidInfo(TimeFlowInfo info) {
		boolean ret = false;
		if (info != null && info.getInfoSnippet() != null) {
			// Type 2 restores the cached attributes of deleted valid info. Unlike the other add
			// paths, there is no room-id or srcId handling.
			loadInfoSourceMap(info, 2);
			loadMoreFields(info, 2);
			loadOrigin(info, 2);
			loadPresrc(info, 2);
			PIPSObject pipsObj = objManager.createPIPSObject(info, 2);
			// Valid info is kept if either time is present; each time produces its own card in
			// addValidCard.
			if (pipsObj != null && (pipsObj.getStarttime() != null || pipsObj.getEndtime() != null)) {
				ret = objManager.savePIPSObject(pipsObj);
				if (ret) {
					ret = addValidCard(pipsObj);
				}
			}
		}
		return ret;
	}

	/**
	 * 批量添加有限事实
	 * 
	 * @param infos
	 * @return
	 */
	public boolean batchAddValidInfo(List<TimeFlowInfo> infos) {
		// This batch path skips the restore steps and returns the result of the last addValidCard
		// call.
		boolean ret = false;
		if (infos != null && !infos.isEmpty()) {
			List<PIPSObject> pipsObjList = new ArrayList<PIPSObject>();
			for (TimeFlowInfo info : infos) {
				if (info != null && info.getInfoSnippet() != null) {
					PIPSObject pipsObj = objManager.createPIPSObject(info, 2);
					if (pipsObj != null && (pipsObj.getStarttime() != null || pipsObj.getEndtime() != null)) {
						pipsObjList.add(pipsObj);
					}
				}
			}
			if (!pipsObjList.isEmpty()) {
				ret = objManager.savePIPSObject(pipsObjList);
				if (ret) {
					for (PIPSObject pips : pipsObjList) {
						ret = addValidCard(pips);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 通过信息创建TFISs
	 * 
	 * @param pipsObj
	 * @return
	 */
	public boolean addValidCard(PIPSObject pipsObj) {
		boolean ret = false;
		boolean timerFlag = false;
		// Start is the effect time and end is the expire time; either may be null, and each
		// present time yields one card.
		Date effectTime = pipsObj.getStarttime();
		Date expireTime = pipsObj.getEndtime();
		List<TimeFlowIS> allCards = new ArrayList<TimeFlowIS>();
		List<NotifyRecord> allNotifyRecords = new ArrayList<NotifyRecord>();
		if (effectTime != null) {
			TimeFlowIS effectCard = objManager.createTimeFlowIS(pipsObj, true);
			// The effect card is a point in time at the start, with end set equal to start and a
			// fresh global id.
			effectCard.setEndtime(effectCard.getStarttime());
			effectCard.setId(DataStoreUtil.createGlobalID());
			allCards.add(effectCard);
			NotifyRecord notifyRecord = objManager.createNotifyRecord(pipsObj, effectCard, true);
			if (notifyRecord != null) {
				allNotifyRecords.add(notifyRecord);
			}
		}
		if (expireTime != null) {
			// The expire card, a point at the end, is built only when checkCanPush allows it;
			// otherwise a timer is registered to handle expiry later.
			if (TimeFlowBusUtils.checkCanPush(pipsObj)) {
				TimeFlowIS expireCard = objManager.createTimeFlowIS(pipsObj, true);
				expireCard.setStarttime(expireCard.getEndtime());
				expireCard.setId(DataStoreUtil.createGlobalID());
				allCards.add(expireCard);
				NotifyRecord notifyRecord = objManager.createNotifyRecord(pipsObj, expireCard, false);
				if (notifyRecord != null) {
					allNotifyRecords.add(notifyRecord);
				}
			} else {
				timerFlag = true;
			}
		}
		if (!allCards.isEmpty()) {
			ret = objManager.saveTimeFlowIS(allCards);
			// ret is replaced by the notify save result whenever notify records exist.
			if (!allNotifyRecords.isEmpty()) {
				ret = objManager.saveNotifyRecords(allNotifyRecords);
			}
		}
		if (timerFlag) {
			timerManager.registerTimer(pipsObj);// 注册定时器
		} else {
			// When no timer is needed, a previously stored timer flag is cleared and the pips
			// object is saved again.
			if (pipsObj.isTimerFlag()) {
				pipsObj.setTimerFlag(false);
				objManager.savePIPSObject(pipsObj);
			}
		}
		// Event 3 is fired even when no card was saved.
		TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(3, pipsObj.getId()));
		return ret;
	}

	/**
	 * 更新有限事实
	 * 
	 * @param info
	 * @return
	 */
	public boolean updateValidInfo(TimeFlowInfo info) {
		boolean ret = false;
		if (info != null && info.getInfoSnippet() != null) {
			// Only the type-2 object for this snippet is compared. When none is stored, the update
			// falls back to addValidInfo.
			List<PIPSObject> oldPipsObjs = objManager.getPIPSObjectByCondition("isid ='" + escapeSqlLiteral(info.getInfoSnippet().getId()) + "' and type =" + 2);
			if (oldPipsObjs == null || oldPipsObjs.isEmpty()) {
				return addValidInfo(info);
			}
			PIPSObject oldPipsObj = oldPipsObjs.get(0);
			PIPSObject pipsObj = objManager.handlePIPSObject(info, 2);
			if (pipsObj != null) {
				if (pipsObj.getStarttime() == null && pipsObj.getEndtime() == null) {
					// Removing both times deletes the info with sync mode 0 and no record time.
					return deleteInfo(info.getInfoSnippet().getId(), 0, null);
				} else {
					ret = objManager.updatePIPSObject(pipsObj);
					if (ret) {
						// 删除通知推送
						objManager.deleteNotifyRecordByCondition("pipsid ='" + escapeSqlLiteral(pipsObj.getId()) + "'");
						timerManager.removeTimer(pipsObj);
						List<TimeFlowIS> list = objManager.getTimeFlowISByCondition("pipsid='" + escapeSqlLiteral(pipsObj.getId()) + "' order by starttime asc");
						if (list == null) {
							return addValidCard(pipsObj);
						} else {
							// All existing cards are deleted; the ones still needed are recreated
							// below, reusing their old ids.
							objManager.deleteTimeFlowISByCondition("pipsid='" + escapeSqlLiteral(pipsObj.getId()) + "'");
							TimeFlowIS effect = null;
							TimeFlowIS expire = null;
							boolean bl_effectCard = false;
							boolean bl_expireCard = false;
							if (list != null) {
								Date oldEffectTime = oldPipsObj.getStarttime();
								Date oldExpireTime = oldPipsObj.getEndtime();
								// With one card, its role comes from the old object: an old effect
								// time makes it the effect card, and otherwise an old expire time
								// makes it the expire card.
								if (list.size() == 1) {
									if (oldEffectTime != null) {
										bl_effectCard = true;
										effect = list.get(0);
									} else if (oldExpireTime != null) {
										bl_expireCard = true;
										expire = list.get(0);
									}
								} else if (list.size() == 2) {
									bl_expireCard = true;
									bl_effectCard = true;
									if (list.get(0).getStarttime().before(list.get(1).getStarttime())) {
										effect = list.get(0);
										expire = list.get(1);
									} else {
										effect = list.get(1);
										expire = list.get(0);
									}
								}
							}
							boolean bl_effectTime = (pipsObj.getStarttime() != null);
							boolean bl_expireTime = (pipsObj.getEndtime() != null);
							// Each card's operation comes from whether it existed before and
							// whether its time exists now.
							int operateEffectCard = calculateValidOperate(bl_effectCard, bl_effectTime);
							int operateExpireCard = calculateValidOperate(bl_expireCard, bl_expireTime);
							List<TimeFlowIS> allCards = new ArrayList<TimeFlowIS>();
							List<NotifyRecord> allNotifyRecords = new ArrayList<NotifyRecord>();
							TimeFlowIS newEffect = handleValidTimeFlowIS("effect", operateEffectCard, pipsObj, effect, expire);
							if (newEffect != null) {
								allCards.add(newEffect);
								NotifyRecord notifyRecord = objManager.createNotifyRecord(pipsObj, newEffect, true);
								if (notifyRecord != null) {
									allNotifyRecords.add(notifyRecord);
								}
							}
							TimeFlowIS newExpire = handleValidTimeFlowIS("expire", operateExpireCard, pipsObj, effect, expire);
							boolean timerFlag = false;
							if (newExpire != null) {
								allCards.add(newExpire);
								NotifyRecord notifyRecord = objManager.createNotifyRecord(pipsObj, newExpire, false);
								if (notifyRecord != null) {
									allNotifyRecords.add(notifyRecord);
								}
								// A built expire card makes the timer unnecessary, so a stored
								// timer flag is cleared.
								if (pipsObj.isTimerFlag()) {
									pipsObj.setTimerFlag(false);
									objManager.updatePIPSObject(pipsObj);
								}
							} else {
								// Any outcome other than deletion (3) with no expire card built
								// registers the timer again. This includes code 100 and an expire
								// card that checkCanPush did not allow.
								if (operateExpireCard != 3) {
									timerFlag = true;
								}
							}
							if (!allCards.isEmpty()) {
								objManager.saveTimeFlowIS(allCards);
								if (!allNotifyRecords.isEmpty()) {
									objManager.saveNotifyRecords(allNotifyRecords);
								}
							}
							// Event 4 is fired before any timer is registered again.
							TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(4, pipsObj.getId()));
							if (timerFlag) {
								timerManager.registerTimer(pipsObj);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns 1 to create a card, 2 to rebuild the existing card and keep its id, 3 for a card
	 * whose time is gone, and 100 when there is neither a card nor a time.
	 */
	private int calculateValidOperate(boolean blCard, boolean blTime) {
		// 1、bl_card 0 bl_time 1 不存在的生成新的
		// 2、bl_card 1 bl_time 1 更新原卡
		// 3、bl_card 1 bl_time 0 删除原卡
		// 4、其余 无操作
		if (blCard && blTime) {
			return 2;
		} else if (blCard && !blTime) {
			return 3;
		} else if (!blCard && blTime) {
			return 1;
		} else {
			return 100;
		}
	}

	private TimeFlowIS handleValidTimeFlowIS(String cardtype, int operate, PIPSObject pipsobj, TimeFlowIS effect, TimeFlowIS expire) {
		// Any cardtype other than "effect" is handled as the expire card.
		boolean isEffect = "effect".equals(cardtype);
		if (operate == 1) {
			// Operations 1 and 2 both build a point card from the pips: at the start for the
			// effect card, at the end for the expire card.
			if (!isEffect && !TimeFlowBusUtils.checkCanPush(pipsobj)) {// 不能推送时不生成失效卡，改由定时器处理
				return null;
			}
			TimeFlowIS card = objManager.createTimeFlowIS(pipsobj, true);
			if (isEffect) {
				card.setEndtime(card.getStarttime());
			} else {
				card.setStarttime(card.getEndtime());
			}
			card.setId(DataStoreUtil.createGlobalID());
			return card;
		} else if (operate == 2) {
			if (!isEffect && !TimeFlowBusUtils.checkCanPush(pipsobj)) {// 不能推送时不生成失效卡，改由定时器处理
				return null;
			}
			TimeFlowIS card = objManager.createTimeFlowIS(pipsobj, true);
			if (isEffect) {
				card.setEndtime(card.getStarttime());
				// Operation 2 reuses the old card's id, so the recreated card keeps its identity
				// across the update.
				card.setId(effect.getId());
			} else {
				card.setStarttime(card.getEndtime());
				card.setId(expire.getId());
			}
			return card;
		}
		// For operations 3 and 100 there is nothing to build; the old cards were already deleted
		// by the caller.
		return null;
	}

	/**
	 * 删除信息
	 * 
	 * @param infoId
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean deleteInfo(String infoId, int sync, Date recordTime) {
		boolean ret = false;
		if (infoId != null && !infoId.isEmpty()) {
			// Every pips object under this info id is removed, whatever its type.
			List<PIPSObject> oldPipsObjs = objManager.getPIPSObjectByCondition("isid ='" + escapeSqlLiteral(infoId) + "'");
			if (oldPipsObjs != null && !oldPipsObjs.isEmpty()) {
				for (PIPSObject oldPips : oldPipsObjs) {
					timerManager.removeTimer(oldPips);// 清除Timer
					// 缓存被删除的属性，供重新添加时恢复
					TimeFlowCache.getInstance().getDeletedInfoSourceMaps().put(infoId + "-" + oldPips.getType(), oldPips.getInfoSourceMap());
					TimeFlowCache.getInstance().getDeletedMoreFields().put(infoId + "-" + oldPips.getType(), oldPips.getMoreFields());
					TimeFlowCache.getInstance().getDeletedOrigin().put(infoId + "-" + oldPips.getType(), oldPips.getOrigin());
					TimeFlowCache.getInstance().getDeletedPresrc().put(infoId + "-" + oldPips.getType(), oldPips.getPresrc());
				}
				// 删除循环记录
				objManager.deleteCycleRecordByCondition("isid = '" + escapeSqlLiteral(infoId) + "'");
				// 删除提醒记录
				ret = objManager.deleteNotifyRecordByCondition("isid ='" + escapeSqlLiteral(infoId) + "'");
				// The cards are read before they are deleted so that main cards can still be
				// reported to sync and cached afterwards.
				List<TimeFlowIS> cards = objManager.getTimeFlowISByCondition("isid ='" + escapeSqlLiteral(infoId) + "'");
				ret = objManager.deleteTimeFlowISByCondition("isid ='" + escapeSqlLiteral(infoId) + "'");
				if (ret) {
					for (TimeFlowIS card : cards) {
						if (card.isIsMainCard()) {
							addSyncRecord(card, 3, sync, recordTime);
							// The deleted main card id is cached, and loadInfoSourceMap later
							// reuses it as srcId.
							TimeFlowCache.getInstance().getDeletedIds().put(infoId + "-" + card.getType(), card.getId());
							// 将需要删除的多用户房间id缓存起来
							if (card.getInfocat().contains("2005") || card.getInfocat().contains("2003")) {
								DordeniaCloudUser currUser = CloudUserManageService.getInstance().getCurrentUser();
								if (currUser != null) {
									JSONObject origin = card.getOrigin();
									String userId = null;
									// 日历、里程碑中房间id为创建者用户id+"_"+来源指令id
									if (origin != null) {
										userId = origin.optString("userid");
									} else {
										userId = currUser.getUserId();
									}
									TimeFlowCache.getInstance().getDeletedRoomIds().put(infoId + "-" + card.getType(), userId + "_" + card.getId());
								}
							}
						}
					}
				}
				// The returned value is the result of the pips deletion, not of the card or notify
				// deletions.
				ret = objManager.deletePIPSObjectByCondition("isid ='" + escapeSqlLiteral(infoId) + "'");
				// 触发删除事件
				int eventID = 9;
				// Event 9 carries a null id because several objects may have been removed.
				TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventID, null));
			}
		}
		return ret;
	}

	/**
	 * 删除指定信息类型
	 * 
	 * @param infoId
	 * @param type
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 * @return
	 */
	public boolean deleteInfo(String infoId, int type, int sync, Date recordTime) {
		// Only objects of the given type are removed, each by its own pips id. Unlike the
		// three-argument variant, nothing is cached for a later restore.
		boolean ret = false;
		if (infoId != null && !infoId.isEmpty()) {
			List<PIPSObject> oldPipsObjs = objManager.getPIPSObjectByCondition("isid ='" + escapeSqlLiteral(infoId) + "' and type = " + type);
			if (oldPipsObjs != null && !oldPipsObjs.isEmpty()) {
				for (PIPSObject oldPips : oldPipsObjs) {
					timerManager.removeTimer(oldPips);// 清除Timer
					// 删除循环记录
					objManager.deleteCycleRecordByCondition("pipsid = '" + escapeSqlLiteral(oldPips.getId()) + "'");
					// 删除提醒记录
					ret = objManager.deleteNotifyRecordByCondition("pipsid = '" + escapeSqlLiteral(oldPips.getId()) + "'");
					List<TimeFlowIS> cards = objManager.getTimeFlowISByCondition("pipsid = '" + escapeSqlLiteral(oldPips.getId()) + "'");
					ret = objManager.deleteTimeFlowISByCondition("pipsid = '" + escapeSqlLiteral(oldPips.getId()) + "'");
					if (ret) {
						for (TimeFlowIS card : cards) {
							if (card.isIsMainCard()) {
								addSyncRecord(card, 3, sync, recordTime);
							}
						}
					}
					// ret ends as the result of deleting the last pips object.
					ret = objManager.deletePIPSObjectById(oldPips.getId());
				}
				// 触发删除事件
				int eventID = 9;
				TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventID, null));
			}
		}
		return ret;
	}

	/**
	 * 添加同步记录
	 * 
	 * @param mainCard
	 * @param recordType
	 * @param sync - 0:不同步 ,1:主动同步,2:被动同步
	 * @param recordTime - 被动同步时服务器记录时间
	 */
	public void addSyncRecord(TimeFlowIS mainCard, int recordType, int sync, Date recordTime) {
		if (TimeFlowBusUtils.isTodoOrMemorial(mainCard.getInfocat()) && mainCard.isIsMainCard()) {
			// Sync mode 2 passes the server record time, and mode 1 records without it. Any other
			// value records the change and then asks the auto-sync manager to check and run a
			// sync.
			if (sync == 2) {
				syncService.recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, mainCard.getId(), "1", 1, recordTime);
			} else if (sync == 1) {
				syncService.recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, mainCard.getId(), "1", 1);
			} else {
				syncService.recordUpdate("a3447940-3682-1350-c354-47e751052", recordType, mainCard.getId(), "1");
				TimeFlowAutoSyncManager.getInstance().checkAndDoSync();
			}
		}
	}

	/**
	 * 读取旧的来源非专属属性
	 * 
	 * @param info
	 * @param type
	 */
	public void loadInfoSourceMap(TimeFlowInfo info, int type) {
		if (info != null && info.getInfoSnippet() != null && info.getInfoSnippet().getId() != null) {
			String isid = info.getInfoSnippet().getId();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> oldInfoSource = (HashMap) TimeFlowCache.getInstance().getDeletedInfoSourceMaps().remove(isid + "-" + type);
			if (info.getInfoSourceMap().isEmpty() && oldInfoSource != null) {
				info.setInfoSourceMap(oldInfoSource);
			}
			// The deleted main card id is also consumed here and becomes srcId only when the map
			// has no non-empty srcId.
			String id = TimeFlowCache.getInstance().getDeletedIds().remove(isid + "-" + type);
			String oldId = (String) info.getInfoSourceMap().get("srcId");

			if (oldId == null || oldId.isEmpty()) {
				if (id != null) {
					info.getInfoSourceMap().put("srcId", id);
				}
			}
		}
	}

	/**
	 * 读取旧的扩展设置属性
	 * 
	 * @param info
	 * @param type
	 */
	public void loadMoreFields(TimeFlowInfo info, int type) {
		if (info != null && info.getInfoSnippet() != null) {
			String isid = info.getInfoSnippet().getId();
			// Unlike loadInfoSourceMap, this reads with get, so the cached value stays in the
			// cache after use. It is applied only when the info has no extra fields of its own.
			JSONObject oldMoreFields = TimeFlowCache.getInstance().getDeletedMoreFields().get(isid + "-" + type);
			if ((info.getMoreFields() == null || info.getMoreFields().length() == 0) && oldMoreFields != null) {
				info.setMoreFields(oldMoreFields);
			}
		}
	}

	/**
	 * 读取旧的来源设置属性
	 * 
	 * @param info
	 * @param type
	 */
	public void loadOrigin(TimeFlowInfo info, int type) {
		if (info != null && info.getInfoSnippet() != null) {
			String isid = info.getInfoSnippet().getId();
			// The cached origin is read with get and stays cached; it fills in only an empty or
			// missing origin.
			JSONObject oldOrigin = TimeFlowCache.getInstance().getDeletedOrigin().get(isid + "-" + type);
			if ((info.getOrigin() == null || info.getOrigin().length() == 0) && oldOrigin != null) {
				info.setOrigin(oldOrigin);
			}
		}
	}

	/**
	 * 读取旧的presrc属性
	 * 
	 * @param info
	 * @param type
	 */
	public void loadPresrc(TimeFlowInfo info, int type) {
		if (info != null && info.getInfoSnippet() != null) {
			String isid = info.getInfoSnippet().getId();
			// The cached presrc is read with get and stays cached; it fills in only an empty or
			// missing presrc.
			JSONObject oldPresrc = TimeFlowCache.getInstance().getDeletedPresrc().get(isid + "-" + type);
			if ((info.getPresrc() == null || info.getPresrc().length() == 0) && oldPresrc != null) {
				info.setPresrc(oldPresrc);
			}
		}
	}

	/**
	 * 处理房间id
	 * 
	 * @param info
	 * @param type
	 */
	public void handleRoomIds(TimeFlowInfo info, int type) {
		if (info != null && info.getInfoSnippet() != null) {
			String isid = info.getInfoSnippet().getId();
			// Dropping the pending room id keeps removeCommuRoomByIds from clearing the room of
			// info that was just added again.
			TimeFlowCache.getInstance().getDeletedRoomIds().remove(isid + "-" + type);
		}
	}

	/**
	 * 删除多用户ids
	 */
	public void removeCommuRoomByIds() {
		// A room is cleared for every cached room id; the entries are not removed from the cache
		// here.
		Map<String, String> ids = TimeFlowCache.getInstance().getDeletedRoomIds();
		if (ids != null) {
			for (Map.Entry<String, String> entry : ids.entrySet()) {
				// 清除对应的会话房间
				CommuService.getInstance().clearCommuRoomBySubjectId(entry.getValue());
			}
		}
	}

	/**
	 * 获取程序动态属性
	 * 
	 * @param propertyKey
	 * @return
	 */
	public AppProperty getProperty(String propertyKey) {
		return objManager.getProperty(propertyKey);
	}

	/**
	 * 保存和更新程序动态属性
	 * 
	 * @param property
	 * @return
	 */
	public boolean setProperty(AppProperty property) {
		// The property is upserted by key: an existing key is updated, and otherwise a new
		// property is saved.
		AppProperty oldProperty = objManager.getProperty(property.getProKey());
		if (oldProperty != null) {
			return objManager.updateProperty(property);
		}
		return objManager.saveProperty(property);
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSqlLiteral(String value) {
		// Single quotes are doubled so the value can sit inside a quoted literal; "a'b" becomes
		// "a''b". String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
