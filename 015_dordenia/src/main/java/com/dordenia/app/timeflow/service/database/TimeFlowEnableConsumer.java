/*
 * Mirrors explorer enable events for one info snippet into the time-flow store: a PIPSObject row,
 * one or more TimeFlowIS cards, notify-record windows, a time-card relation or cycle records, and
 * scheduled timers. explorerEnableEventChanged issues the before-handle callback, loads the
 * snippet's existing cards, then routes by event type ("1" yearly memorial cards, "2"
 * effect/expire cards, "3" cyclic process cards) and by the "mode" flag (1 add, 2 update, 3
 * delete) before issuing the after-handle callback. Each step starts by building or loading the
 * PIPSObject in handlePIPSObject and saving it, because the saved id is what later cards, timers
 * and notify records refer to. All storage goes through the shared static TimeFlowDBProxy
 * singleton, sync entries through DataSyncService, and timers through TimerService, all keyed by
 * the same moduleId.
 */
package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.app.timeflow.common.CycleRecord;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.data.DataSyncCache;
import com.dordenia.app.timeflow.service.timer.RegisterTimer;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowCycleUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowDateUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Registered as an ExplorerEnableListener; it keeps no per-instance state, so every call works
 * only on the static proxies below.
 */
public class TimeFlowEnableConsumer implements ExplorerEnableListener {

	/**
	 * Module key shared by sync entries written in saveTimeFlowISObject and by the timer lookups,
	 * so timers found with getTimerByModuleId are only those registered under this key.
	 */
	private static String moduleId = "a3447940-3682-1350-c354-47e751052";

	/**
	 * Shared by the static helpers as well as the instance methods; every read and write of
	 * PIPSObjects, cards, notify records, relations and cycle records goes through it.
	 */
	private static TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();

	private static final Logger logger = OriLog.getLogger(TimeFlowEnableConsumer.class.getName());

	/**
	 * Only saveTimeFlowISObject writes to it, recording adds, updates and deletes of qualifying
	 * cards.
	 */
	private static DataSyncService syncService = DataSyncService.getInstance();

	public TimeFlowEnableConsumer() {}

	@Override
	public void explorerEnableEventChanged(ExplorerEnableEvent eee, ExplorerEnableCallbackListener el) {
		boolean beforeHandled = false;
		try {
			logger.info("TimeFlow start handle enableEvent!");

			String enableEventType = eee.getEnableEventType();
			// optInt gives 0 when "mode" is absent, and 0 matches no branch below, so such an
			// event fetches the snippet and reports handled without writing anything.
			int operateFlag = eee.getData().optInt("mode");
			if (enableEventType.equals("0") || enableEventType.equals("1")
				|| enableEventType.equals("3") || enableEventType.equals("2")) {
				el.callBeforeHandleEnableEvent();
				beforeHandled = true;
			} else {
				return;
			}

			boolean ret = false;

			boolean hasCurrentYearCard = false;
			String currentYearCardId = "";

			String infoId = eee.getData().optString("infoid");

			// Loaded before the mode check because deletion, the current-year search and the
			// memorial update all need the existing cards, ordered ascending.
			List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISASCByID("isid", infoId);

			// Delete runs before the snippet lookup, so it still clears stored data when the
			// snippet can no longer be loaded; its boolean result is not passed to the callback.
			if (operateFlag == 3) {
				ret = deleteOperation(infoId, list, operateFlag);
				el.callAfterHandleEnableEvent(true);
				return;
			}

			InfoSnippet info = null;
			try {
				// Request body for the explorer service: the snippet id, an empty tpid and
				// loadunstruc false.
				JSONObject Info = new JSONObject();
				Info.put("isid", infoId);
				Info.put("tpid", "");
				Info.put("loadunstruc", false);

				// A failing service call is only logged; info stays null and the null check below
				// reports the event as handled.
				info = (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet",Info,true);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}

			if (info == null) {
				el.callAfterHandleEnableEvent(true);
				return;
			}

			String nodeid = info.getFullpathList();
			// A snippet whose full path holds any of these bracketed tokens is reported handled
			// without touching time-flow data.
			if (nodeid.contains("[2008]") || nodeid.contains("[2010]")
				|| nodeid.contains("[2014]") || nodeid.contains("[2016]")
				|| nodeid.contains("[2023]")) {
				el.callAfterHandleEnableEvent(true);
				return;
			}

			// Finds a card whose start falls in the current year; if several match, the last one
			// in list order wins. Lunar years are shifted by 1900 so they compare with
			// Date.getYear, e.g. a start in 2024 gives 124 either way.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					TimeFlowIS tfis = list.get(i);
					int recentYear = 0;
					int currYear = 0;
					if (tfis.getCalendarType() != null && "1".equals(tfis.getCalendarType())) {
						recentYear = ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME()) - 1900;
						currYear = ChineseCalendarUtils.getLunarYear(new Date()) - 1900;
					} else {
						recentYear = tfis.getSTARTTIME().getYear();
						currYear = new Date().getYear();
					}
					if (recentYear == currYear) {
						hasCurrentYearCard = true;
						currentYearCardId = tfis.getID();
					}
				}
			}

			// Type "0" is only meaningful with mode 2: updateUnenableOperation reclassifies it
			// from the time fields the snippet now holds, and a "0" that stays "0" matches no
			// branch.
			if (enableEventType.equals("0") && (operateFlag == 2)) {
				enableEventType = updateUnenableOperation(info);
			}

			// Each type has an add path for mode 1 and an update path for mode 2; other modes fall
			// through and write nothing.
			if (enableEventType.equals("1")) {
				if (operateFlag == 1) {
					ret = addMemorialOperation(operateFlag, info, enableEventType);
				} else if (operateFlag == 2) {
					ret = updateMemorialOperation(operateFlag, info, infoId, enableEventType, list, hasCurrentYearCard, currentYearCardId);
				}
			}
			else if (enableEventType.equals("2")) {
				if (operateFlag == 1) {
					ret = addValidOperation(info, enableEventType, operateFlag);
				} else if (operateFlag == 2) {
					ret = updateValidOperation(info, enableEventType, operateFlag, list);
				}
			}
			else if (enableEventType.equals("3")) {
				if (operateFlag == 1) {
					ret = addCycleProcessOperation(info, enableEventType, operateFlag);
				} else if (operateFlag == 2) {
					ret = updateCycleProcessOperation(info, enableEventType, operateFlag);
				}
			}

			el.callAfterHandleEnableEvent(true);

		} catch (Exception ex) {
			// An exception here is logged and, once the before-handle callback was issued, reported
			// through callAfterHandleEnableEvent as not handled.
			OriLog.getLogger(getClass()).error(ex);
			if (beforeHandled) {
				el.callAfterHandleEnableEvent(false);
			}
		}

	}

	/**
	 * Maps the mode to the proxy call and returns the id string it gives back; callers treat "" as
	 * failure, which is also what an unknown mode returns.
	 */
	private String savePIPSObject(int operateFlag, PIPSObject pobj) {
		if (operateFlag == 1) {
			return mTimeFlowDB.addPIPSObject(pobj);
		} else if (operateFlag == 2) {
			return mTimeFlowDB.updatePIPSObject(pobj);
		} else if (operateFlag == 3) {
			return mTimeFlowDB.removePIPSObject(pobj.getID());
		}

		return "";
	}

	/**
	 * opt selects add (1), update (2) or delete (3); notify is passed through to the proxy. A sync
	 * entry is written only for a to-do infocat after a successful write, and only for a type 1
	 * main card or any type 3 card, because && binds tighter than || in the condition.
	 */
	public static boolean saveTimeFlowISObject(int opt, TimeFlowIS tfisobj, boolean notify) {
		boolean isTodo = TimeFlowBusUtil.isTodo(tfisobj.getInfocat());
		boolean flag = false;
		if (opt == 1) {
			String timeflowId = mTimeFlowDB.addTimeFlowIS(tfisobj, notify);
			// The proxy reports add failure with an empty id; the id is still stored on the card
			// so callers can read it either way.
			if (!"".equals(timeflowId)) {
				flag = true;
			}
			tfisobj.setID(timeflowId);

			if (isTodo && flag && (tfisobj.getTYPE()==1 && tfisobj.isMainCard() || tfisobj.getTYPE()==3) ) {
				syncService.recordUpdate(moduleId, 1, timeflowId, "1");
			}

		} else if (opt == 2) {
			flag = mTimeFlowDB.updateTimeFlowIS(tfisobj, notify);

			if (isTodo && flag && (tfisobj.getTYPE()==1 && tfisobj.isMainCard() || tfisobj.getTYPE()==3) ) {
				syncService.recordUpdate(moduleId, 2, tfisobj.getID(), "1");
			}

		} else if (opt == 3) {
			flag = mTimeFlowDB.deleteTimeFlowIS(tfisobj.getID(), notify);

			if (isTodo && flag && (tfisobj.getTYPE()==1 && tfisobj.isMainCard() || tfisobj.getTYPE()==3) ){
				syncService.recordUpdate(moduleId, 3, tfisobj.getID(), "1");
			}

		}

		return flag;
	}

	/**
	 * Builds a fresh, unsaved card from a PIPSObject, copying its times, titles and source
	 * details. For srcType 2 or 3 the card takes the source id as its own id; a missing source
	 * becomes "0", and calendar type defaults to "0" whenever the source data lacks it.
	 */
	public static TimeFlowIS handleTimeFlowIS(PIPSObject pobj) {
		TimeFlowIS tfis = new TimeFlowIS(pobj.getTPID(), pobj.getISID(), pobj.getType(), pobj.getStarttime(), pobj.getEndtime());
		tfis.setInhertitle(pobj.getInhertitle());
		tfis.setInfocat(pobj.getInfocat());
		tfis.setTITLE(pobj.getLocaltitle());
		tfis.setLabeladdress(pobj.getLabeladdress());


		if (pobj.getInfoSource() != null) {
			int srcType=pobj.getInfoSource().getSrcType();
			String srcChannel=pobj.getInfoSource().getSrcChannel();
			String source=pobj.getSource();

			if (srcType == 2 || srcType == 3) {
				tfis.setID(pobj.getInfoSource().getSrcId());
			}

			if (source == null || source.isEmpty()) {
				source = "0";
			}
			tfis.setSource(source);
			tfis.setSrcType(srcType);
			tfis.setSrcChannel(srcChannel);

			if(pobj.getInfoSource().getSrcData() != null) {
				Map srcData = pobj.getInfoSource().getSrcData();
				if (srcData != null && !srcData.isEmpty()) {
					if(srcData.containsKey("isPastAnchor")) {
						// Parsed through toString, so a stored Boolean or the string "true" both
						// yield true, and any other value yields false.
						tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
					} else {
						tfis.setPastAnchor(false);
					}
					if(srcData.containsKey("calendartype")) {
						tfis.setCalendarType((String)srcData.get("calendartype"));
					} else {
						tfis.setCalendarType("0");
					}
				} else {
					tfis.setCalendarType("0");
				}
			} else {
				tfis.setCalendarType("0");
			}
		} else {
			tfis.setSource("0");
			tfis.setCalendarType("0");
		}

		return tfis;
	}

	/**
	 * Builds an unsaved reminder window in minutes around the card's start (isBefore, type 0) or
	 * end (type 1). A zero length gives a one-minute window starting at the anchor; otherwise the
	 * window ends at the anchor, e.g. start 10:00 with timelen 30 gives 09:30 to 10:00.
	 */
	public static NotifyRecord createNotifyRecord(int timelen, TimeFlowIS tfis, boolean isBefore) {
		NotifyRecord notifyRecord = new NotifyRecord();
		if (isBefore) {
			Date stime = tfis.getSTARTTIME();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(stime);
			if (timelen == 0) {
				notifyRecord.setStime(tfis.getSTARTTIME());
				calendar.add(Calendar.MINUTE, 1);
				notifyRecord.setEtime(calendar.getTime());
			} else {
				notifyRecord.setEtime(tfis.getSTARTTIME());
				calendar.add(Calendar.MINUTE, timelen * -1);
				notifyRecord.setStime(calendar.getTime());
			}
			notifyRecord.setISID(tfis.getISID());
			notifyRecord.setNotified(false);
			notifyRecord.setType(0);
		} else {
			Date stime = tfis.getENDTIME();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(stime);
			if (timelen == 0) {
				notifyRecord.setStime(tfis.getENDTIME());
				calendar.add(Calendar.MINUTE, 1);
				notifyRecord.setEtime(calendar.getTime());
			} else {
				notifyRecord.setEtime(tfis.getENDTIME());
				calendar.add(Calendar.MINUTE, timelen * -1);
				notifyRecord.setStime(calendar.getTime());
			}
			notifyRecord.setISID(tfis.getISID());
			notifyRecord.setNotified(false);
			notifyRecord.setType(1);
		}
		return notifyRecord;
	}

	/**
	 * Same 1/2/3 mapping as the other save helpers; delete uses only the record id, and an unknown
	 * opt returns false without touching storage.
	 */
	public static boolean saveNotifyRecordObject(int opt, NotifyRecord record) {
		if (opt == 1) {
			return mTimeFlowDB.addNotifyRecord(record);
		} else if (opt == 2) {
			return mTimeFlowDB.updateNotifyRecord(record);
		} else if (opt == 3) {
			return mTimeFlowDB.removeNotifyRecordByID(record.getID());
		}
		return false;
	}
	/**
	 * Rebuilds a memorial's yearly cards after an update and returns the cards that remain or were
	 * created. A type 1 object with no start time instead deletes the relation and every card and
	 * returns null. Otherwise every card first takes the new month and day, then each card is
	 * kept, moved or deleted by comparing its year with the current year and with the year of the
	 * new start.
	 */
	private List<TimeFlowIS> batchHandleTimeFlowISObject(List<TimeFlowIS> lists, PIPSObject pobj,
		boolean hasCurrentYearCard, String currentYearCardId) {

		List<TimeFlowIS> returnList = new ArrayList<TimeFlowIS>();
		Date starttime = pobj.getStarttime();
		if (starttime == null && pobj.getType() == 1) {
			if (lists != null && lists.size() > 0) {
				// The relation is looked up by the first card's ISID; all cards in the list belong
				// to the same snippet.
				List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(lists.get(0).getISID());
				TimeCardRelation tcRelation = null;
				if (tcRelations != null && tcRelations.size() > 0) {
					tcRelation = tcRelations.get(0);
					mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());
				}
				for (int i = 0; i < lists.size(); i++) {
					mTimeFlowDB.deleteTimeFlowIS(lists.get(i).getID(), true);
				}
			}
			return null;
		}

		// Calendar type "1" in the source data switches every year below to lunar years minus
		// 1900, so both branches produce values in the Date.getYear scale.
		boolean calendartype = false;
		int newYear;
		int currYear;
		if (pobj.getInfoSource() != null && pobj.getInfoSource().getSrcData() != null &&
			pobj.getInfoSource().getSrcData().containsKey("calendartype") &&
			pobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
			calendartype = true;
			newYear = ChineseCalendarUtils.getLunarYear(pobj.getStarttime()) - 1900;
			currYear = ChineseCalendarUtils.getLunarYear(new Date()) - 1900;
		} else {
			calendartype = false;
			newYear = pobj.getStarttime().getYear();
			currYear = new Date().getYear();
		}
		// Mutates the given cards in place and returns them in a new list; an empty or null input
		// gives an empty list.
		List<TimeFlowIS> newlists = updateAllTimeCard(lists, pobj);
		boolean hasGenerateCurrYearCard = false;
		// New date in or before the current year: past-year cards stay as they are, and a single
		// card ends up in the current year.
		if (newYear <= currYear) {
			if (newlists != null && newlists.size() > 0) {
				for (int i = 0; i < newlists.size(); i++) {
					TimeFlowIS tfis = newlists.get(i);
					int year;
					if (calendartype) {
						year = ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME()) - 1900;
					} else {
						year = tfis.getSTARTTIME().getYear();
					}
					if (year < currYear) {
						saveTimeFlowISObject(2, tfis, true);
						returnList.add(tfis);
					} else if (year == currYear) {
						// Only the first card that reaches the current year in this loop is kept;
						// any later card for the same year is deleted.
						if (hasGenerateCurrYearCard) {
							mTimeFlowDB.deleteTimeFlowIS(tfis.getID(), true);
						} else {
							saveTimeFlowISObject(2, tfis, true);
							returnList.add(tfis);
						}
					} else {
						// For a card in a future year, the main card is pulled back to the current
						// year, the card that already held the current year is deleted, and other
						// future cards are deleted.
						if (tfis.isMainCard()) {
							if (calendartype) {
								// Field code 801 is passed with currYear + 1900 because the lunar
								// helper takes a full year rather than the shifted value.
								tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(tfis.getSTARTTIME(), 801, currYear + 1900));
							} else {
								// Date.setYear changes the card's start date object in place;
								// currYear is already in its minus-1900 scale, e.g. 124 sets 2024.
								tfis.getSTARTTIME().setYear(currYear);
							}
							saveTimeFlowISObject(2, tfis, true);
							if (hasCurrentYearCard) {
								mTimeFlowDB.deleteTimeFlowIS(currentYearCardId, true);
							}
							hasGenerateCurrYearCard = true;
							returnList.add(tfis);
						} else {
							mTimeFlowDB.deleteTimeFlowIS(tfis.getID(), true);
						}
						updateTimeCardRelationYear(tfis, currYear);
					}
				}
			} else {
				// No stored cards: a new main card is created in the current year, and the
				// relation's recent year is set from the card's actual start.
				TimeFlowIS tfis_curr = handleTimeFlowIS(pobj);

				if (calendartype) {
					tfis_curr.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(tfis_curr.getSTARTTIME(), 801, currYear + 1900));
				} else {
					tfis_curr.getSTARTTIME().setYear(currYear);
				}
				tfis_curr.setMainCard(true);
				saveTimeFlowISObject(1, tfis_curr, true);

				int tmpYear = 0;
				if (calendartype) {
					tmpYear = ChineseCalendarUtils.getLunarYear(tfis_curr.getSTARTTIME()) - 1900;
				} else {
					tmpYear = tfis_curr.getSTARTTIME().getYear();
				}
				updateTimeCardRelationYear(tfis_curr, tmpYear);
				returnList.add(tfis_curr);
			}
		} else {
			// New date lies in a future year: cards up to the current year are kept as history and
			// the main card moves to the new year.
			if (newlists != null && newlists.size() > 0) {
				for (int i = 0; i < newlists.size(); i++) {
					TimeFlowIS tfis = newlists.get(i);
					int year = 0;
					if (calendartype) {
						year = ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME()) - 1900;
					} else {
						year = tfis.getSTARTTIME().getYear();
					}
					// A main card at or before the current year is split: the new card from pobj
					// takes the main id and is updated, while the old card is re-added as a vice
					// card.
					if (year <= currYear) {
						if (tfis.isMainCard()) {
							try {
								JSONObject jsobj = getTimeCardSum(tfis.getISID());
								TimeFlowIS newIS = handleTimeFlowIS(pobj);

								// Pads the relation count to six digits, e.g. 3 gives "000003", so
								// the vice id is mainId + "000003", the same layout
								// createViceCardId builds.
								DecimalFormat df = new DecimalFormat("000000");
								int count = jsobj.getInt("count");
								String count_curr = df.format(count);
								String mainId = jsobj.getString("mainId");

								// The ids are swapped before saving: newIS reuses the stored main
								// id so the update hits the existing row, and the old card is
								// inserted as a new row under the vice id.
								newIS.setID(tfis.getID());
								tfis.setID(mainId + count_curr);
								tfis.setMainCard(false);
								newIS.setMainCard(true);

								saveTimeFlowISObject(2, newIS, true);
								saveTimeFlowISObject(1, tfis, true);

								int tmpYear = 0;
								if (calendartype) {
									tmpYear = ChineseCalendarUtils.getLunarYear(newIS.getSTARTTIME()) - 1900;
								} else {
									tmpYear = newIS.getSTARTTIME().getYear();
								}
								updateTimeCardRelationYear(newIS, tmpYear);
								returnList.add(tfis);
								returnList.add(newIS);
							} catch (JSONException ex) {
								logger.info(ex);
							}

						} else {
							saveTimeFlowISObject(2, tfis, true);
							returnList.add(tfis);
						}
					} else {
						// Future-year cards: the main card is moved to the new start year and the
						// others are deleted.
						if (tfis.isMainCard()) {
							if (calendartype) {
								tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(tfis.getSTARTTIME(), 801, newYear + 1900));
							} else {
								tfis.getSTARTTIME().setYear(newYear);
							}
							saveTimeFlowISObject(2, tfis, true);
							returnList.add(tfis);
						} else {
							mTimeFlowDB.deleteTimeFlowIS(tfis.getID(), true);
						}
						updateTimeCardRelationYear(tfis, newYear);
					}
				}
			} else {
				TimeFlowIS tfis_future = handleTimeFlowIS(pobj);
				if (calendartype) {
					tfis_future.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(tfis_future.getSTARTTIME(), 801, newYear + 1900));
				} else {
					tfis_future.getSTARTTIME().setYear(newYear);
				}
				saveTimeFlowISObject(1, tfis_future, true);

				int tmpYear = 0;
				if (calendartype) {
					tmpYear = ChineseCalendarUtils.getLunarYear(tfis_future.getSTARTTIME()) - 1900;
				} else {
					tmpYear = tfis_future.getSTARTTIME().getYear();
				}
				updateTimeCardRelationYear(tfis_future, tmpYear);
				returnList.add(tfis_future);
			}
		}

		return returnList;
	}

	@SuppressWarnings({"unchecked", "unused", "rawtypes"})
	private PIPSObject handlePIPSObject(boolean insertFlag, InfoSnippet info, String enableEventType) {
		PIPSObject pipsObject = null;

		if (info == null) {
			return null;
		}
		if (insertFlag) {
			pipsObject = new PIPSObject(info.getTpid(), info.getId(), Integer.parseInt(enableEventType));
		} else {
			List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", info.getId());
			if (pipsobjList != null && pipsobjList.size() > 0) {
				pipsObject = pipsobjList.get(0);
			}
		}
		if (pipsObject != null) {
			MainStruct ms = info.getMainstruct();
			pipsObject.setLocaltitle(info.getLocaltitle());
			if (ms.containsKey("infocat")) {
				pipsObject.setInfocat((String) ms.get("infocat"));
			}
			if (ms.containsKey("destpersonname")) {
				pipsObject.setDestpersonname((String) ms.get("destpersonname"));
			}
			if (ms.containsKey("labeladdress")) {
				pipsObject.setLabeladdress((String) ms.get("labeladdress"));
			}
			if (ms.containsKey("procstarttime")) {
				pipsObject.setStarttime((Date) ms.get("procstarttime"));
			}
			if (ms.containsKey("procendtime")) {
				pipsObject.setEndtime((Date) ms.get("procendtime"));
			}
			if (ms.containsKey("commemortime")) {
				pipsObject.setStarttime((Date) ms.get("commemortime"));
			}
			if (ms.containsKey("birthday")) {
				pipsObject.setStarttime((Date) ms.get("birthday"));
			}
			if (ms.containsKey("effecttime")) {
				pipsObject.setStarttime((Date) ms.get("effecttime"));
			}
			if (ms.containsKey("expiretime")) {
				pipsObject.setEndtime((Date) ms.get("expiretime"));
			}

			// Source rules: srcType 3 gives "1"; srcType 2 keeps an existing source or looks one
			// up in DataSyncCache by source id, defaulting to "0"; other types give "1" only for
			// one fixed channel name and "0" otherwise.
			if(info.getSource() != null) {
				InfoSource infoSource = info.getSource();
				pipsObject.setInfoSource(infoSource);

				int srcType = infoSource.getSrcType();
				String srcChannel = infoSource.getSrcChannel();

				if (srcType == 3) {
					pipsObject.setSource("1");
				} else if (srcType == 2) {
					String localSource = pipsObject.getSource();
					if (localSource == null || localSource.isEmpty()) {
						String source = (String) DataSyncCache.getSourceCache().get(infoSource.getSrcId());
						if(source == null || source.isEmpty()) {
							source = "0";
						}
						pipsObject.setSource(source);
					}
				} else {
					if (srcChannel != null && srcChannel.equals("OriChannel")) {
						pipsObject.setSource("1");
					} else {
						pipsObject.setSource("0");
					}
				}
			} else {
				// An empty InfoSource is set so the srcData writes below always have an object to
				// work on.
				pipsObject.setInfoSource(new InfoSource());
			}

			if (ms.containsKey("beforetimelen")) {
				pipsObject.setBeforetimelen((Integer) ms.get("beforetimelen"));
			}
			if (ms.containsKey("aftertimelen")) {
				pipsObject.setAftertimelen((Integer) ms.get("aftertimelen"));
			}
			// The source-data map is created on demand, because calendartype and cycle settings
			// are read back from it by the card builders and by calculateUpdateLevel.
			if (ms.containsKey("calendartype")) {
				if (pipsObject.getInfoSource().getSrcData() == null) {
					pipsObject.getInfoSource().setSrcData(new HashMap());
				}

				pipsObject.getInfoSource().getSrcData().put(
					"calendartype", ms.get("calendartype"));
			}
			if (ms.containsKey("cycle_type")) {
				if (pipsObject.getInfoSource().getSrcData() == null) {
					pipsObject.getInfoSource().setSrcData(new HashMap());
				}
				String cycle_type = (String) ms.get("cycle_type");
				// A blank cycle_type leaves no cycletype entry, which later code treats as cycle
				// 1, a single card with no vice cards.
				if(cycle_type != null && !cycle_type.trim().isEmpty()){
					pipsObject.getInfoSource().getSrcData().put("cycletype", cycle_type);
					pipsObject.getInfoSource().getSrcData().put("cycleendtime", ms.get("cycle_endtime"));
				}

			}

			// Timer flag: never for cycle processes; for validity objects only when an end time
			// exists and checkCanPush is false; always for memorials. Type "0" leaves the flag as
			// loaded or constructed.
			if (enableEventType.equals("3")) {
				pipsObject.setTimerFlag(false);
			} else if (enableEventType.equals("2")) {
				Date expiretime = pipsObject.getEndtime();
				if (expiretime == null) {
					pipsObject.setTimerFlag(false);
				} else if (TimeFlowBusUtil.checkCanPush(pipsObject)) {
					pipsObject.setTimerFlag(false);
				} else {
					pipsObject.setTimerFlag(true);
				}
			} else if (enableEventType.equals("1")) {
				pipsObject.setTimerFlag(true);
			}

		}
		return pipsObject;
	}

	/**
	 * Builds an unsaved cycle record holding the vice-card count and the start of the last
	 * generated card, linked to the given card's id.
	 */
	public static CycleRecord createCycleRecord(TimeFlowIS tfis, int count, Date time) {
		CycleRecord tcRelation = new CycleRecord(tfis.getISID());
		tcRelation.setCount(count);
		tcRelation.setRecentTime(time);
		tcRelation.setTimecardid(tfis.getID());

		return tcRelation;
	}

	/**
	 * Builds an unsaved relation with count 1 that points at the snippet's main card (the last one
	 * found wins, and none leaves it unset). Here any calendar type other than "0" is read as
	 * lunar when setting the recent year.
	 */
	private TimeCardRelation createTimeCardRelation(TimeFlowIS tfis) {
		TimeCardRelation tcRelation = new TimeCardRelation(tfis.getISID());
		List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());

		if (tfisList != null && tfisList.size() > 0) {
			for (int i = 0; i < tfisList.size(); i++) {
				TimeFlowIS tfis_temp = tfisList.get(i);
				if (tfis_temp.isMainCard()) {
					tcRelation.setTimecardid(tfis_temp.getID());
				}
			}
		}
		tcRelation.setCount(1);

		if (tfis.getCalendarType() != null && !tfis.getCalendarType().equals("0")) {
			tcRelation.setRecentYear(ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME()) - 1900);
		} else {
			tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
		}

		return tcRelation;
	}

	private boolean saveTimeCardRelationObject(TimeCardRelation tcRelation) {
		boolean flag = mTimeFlowDB.addTimeCardRelationObject(tcRelation);
		return flag;
	}

	public static boolean saveCycleRecordObject(CycleRecord tcRelation) {
		boolean flag = mTimeFlowDB.addCycleRecordObject(tcRelation);
		return flag;
	}

	/**
	 * Points the stored relation at the current main card and updates its recent year from tfis;
	 * when the snippet has no cards left the relation is deleted instead.
	 */
	private boolean updateTimeCardRelation(TimeFlowIS tfis) {
		boolean res = false;

		List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(tfis.getISID());
		TimeCardRelation tcRelation = null;
		if (tcRelations != null) {
			tcRelation = tcRelations.get(0);

			List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());
			if (tfisList == null) {
				res = mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());

			} else {
				for (int i = 0; i < tfisList.size(); i++) {
					TimeFlowIS tfis_temp = tfisList.get(i);
					if (tfis_temp.isMainCard()) {
						tcRelation.setTimecardid(tfis_temp.getID());
					}
				}

				if (tfis.getCalendarType() != null && "1".equals(tfis.getCalendarType())) {
					tcRelation.setRecentYear(ChineseCalendarUtils.getLunarYear(tfis.getSTARTTIME()) - 1900);
				} else {
					tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
				}

				res = mTimeFlowDB.updateTimeCardRelationObject(tcRelation);

			}
		}
		return res;
	}
	/**
	 * Same pattern as updateTimeCardRelation for cycle records, storing tfis's start as the recent
	 * time in either calendar.
	 */
	private boolean updateCycleRecord(TimeFlowIS tfis) {
		boolean res = false;

		List<CycleRecord> tcRelations = mTimeFlowDB.getCycleRecordByISID(tfis.getISID());
		CycleRecord tcRelation = null;
		if (tcRelations != null) {
			tcRelation = tcRelations.get(0);

			List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());
			if (tfisList == null) {
				res = TimeFlowDBProxy.delCycleRecordObject(tcRelation.getID());

			} else {
				for (int i = 0; i < tfisList.size(); i++) {
					TimeFlowIS tfis_temp = tfisList.get(i);
					if (tfis_temp.isMainCard()) {
						tcRelation.setTimecardid(tfis_temp.getID());
					}
				}

				if (tfis.getCalendarType() != null && "1".equals(tfis.getCalendarType())) {
					tcRelation.setRecentTime(tfis.getSTARTTIME());
				} else {
					tcRelation.setRecentTime(tfis.getSTARTTIME());
				}

				res = mTimeFlowDB.updateCycleRecordObject(tcRelation);

			}
		}
		return res;
	}

	/**
	 * Sets the first stored relation's recent year to the count argument; callers pass a year in
	 * the Date.getYear scale. Nothing happens when the proxy returns null.
	 */
	private void updateTimeCardRelationYear(TimeFlowIS tfis, int count) {
		List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(tfis.getISID());
		TimeCardRelation tcRelation;
		if (tcRelations != null) {
			tcRelation = tcRelations.get(0);
			tcRelation.setRecentYear(count);
			mTimeFlowDB.updateTimeCardRelationObject(tcRelation);
		}
	}

	/**
	 * Moves each card to the new month and day while keeping its own year, and copies pobj's
	 * titles and source details onto it. For Gregorian cards the day is clamped to the month's
	 * length, e.g. a new start of 29 Feb applied to a 2023 card gives 28 Feb 2023.
	 */
	private List<TimeFlowIS> updateAllTimeCard(List<TimeFlowIS> lists, PIPSObject pobj) {
		List<TimeFlowIS> newLists = new ArrayList<>();
		if (lists != null && lists.size() > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(pobj.getStarttime());
			// Calendar.MONTH is zero-based; it is only copied back through Calendar, so no offset
			// is needed.
			int date = calendar.get(Calendar.DATE);
			int month = calendar.get(Calendar.MONTH);
			for (int i = 0; i < lists.size(); i++) {
				TimeFlowIS tfis = lists.get(i);
				if (pobj.getInfoSource() != null && pobj.getInfoSource().getSrcData() != null &&
					pobj.getInfoSource().getSrcData().containsKey("calendartype") &&
					pobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
					// Each conversion starts again from pobj's start time, so the card keeps the
					// third result, built with field code 801 and the lunar year of its previous
					// start.
					Date tmp = tfis.getSTARTTIME();
					tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(pobj.getStarttime(),
						802, ChineseCalendarUtils.getLunarMonth(pobj.getStarttime())));
					tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(pobj.getStarttime(),
						803, ChineseCalendarUtils.getLunarDay(pobj.getStarttime())));
					tfis.setSTARTTIME(ChineseCalendarUtils.lunarChangeFieldToSolar(pobj.getStarttime(),
						801, ChineseCalendarUtils.getLunarYear(tmp)));
				} else {
					calendar.setTime(tfis.getSTARTTIME());
					// The day is set to 1 before the month changes so a card dated the 31st cannot
					// roll over into the next month when the month is set to a shorter one.
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.MONTH, month);
					if (calendar.getActualMaximum(Calendar.DATE) < date) {
						calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
					} else {
						calendar.set(Calendar.DATE, date);
					}
					tfis.setSTARTTIME(calendar.getTime());
				}

				tfis.setInhertitle(pobj.getInhertitle());
				tfis.setInfocat(pobj.getInfocat());
				tfis.setTITLE(pobj.getLocaltitle());
				tfis.setLabeladdress(pobj.getLabeladdress());


				if (pobj.getInfoSource() != null) {
					int srcType = pobj.getInfoSource().getSrcType();
					String srcChannel = pobj.getInfoSource().getSrcChannel();
					String source = pobj.getSource();

					if (srcType == 2 || srcType == 3) {
						tfis.setID(pobj.getInfoSource().getSrcId());
					}

					if (source == null || source.isEmpty()) {
						source = "0";
					}
					tfis.setSource(source);
					tfis.setSrcType(srcType);
					tfis.setSrcChannel(srcChannel);
					
					if(pobj.getInfoSource().getSrcData() != null) {
						Map srcData = pobj.getInfoSource().getSrcData();
						if (srcData != null && !srcData.isEmpty()) {
							if(srcData.containsKey("isPastAnchor")) {
								tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
							} else {
								tfis.setPastAnchor(false);
							}
							if(srcData.containsKey("calendartype")) {
								tfis.setCalendarType((String)srcData.get("calendartype"));
							} else {
								tfis.setCalendarType("0");
							}
						} else {
							tfis.setCalendarType("0");
						}
					} else {
						tfis.setCalendarType("0");
					}
				} else {
					tfis.setSource("0");
					tfis.setCalendarType("0");
				}
				newLists.add(tfis);
			}

		}
		return newLists;
	}

	/**
	 * Returns mainId, count and recentYear from the snippet's first relation, or an empty object
	 * when there is none, which makes the callers' getInt and getString throw.
	 */
	private JSONObject getTimeCardSum(String isid) {
		JSONObject returnobj = new JSONObject();
		List<TimeCardRelation> relations = mTimeFlowDB.getTimeCardRelationByISID(isid);
		if (relations != null && relations.size() > 0) {
			TimeCardRelation rel = relations.get(0);
			try {
				returnobj.put("mainId", rel.getTimecardid());
				returnobj.put("count", rel.getCount());
				returnobj.put("recentYear", rel.getRecentYear());
			} catch (JSONException ex) {
				logger.info(ex);
			}
		}
		return returnobj;
	}

	/**
	 * Removes everything stored for a snippet: matching timers when the timer flag is set, the
	 * PIPSObject, the relation, all cycle records, the first card through saveTimeFlowISObject so
	 * a sync delete can be recorded, then every card and notify record by ISID. The returned flag
	 * reflects whichever of these steps ran last.
	 */
	private boolean deleteOperation(String infoId, List<TimeFlowIS> list, int operateFlag) {
		boolean result = false;
		List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", infoId);
		if (pipsobjList != null && pipsobjList.size() > 0) {
			PIPSObject delobj = pipsobjList.get(0);
			if (delobj.isTimerFlag()) {
				List<Timer> timers = TimerService.getInstance().getTimerByModuleId(moduleId);
				if (timers != null && timers.size() > 0) {
					for (int i = 0; i < timers.size(); i++) {
						Timer timer = timers.get(i);
						String content = timer.getContent();
						// For timer content shaped like {"key":"value"} the part after the first
						// colon is "value"} and stripping quotes and braces leaves value, which is
						// compared with the PIPSObject id. Content without a colon makes index 1
						// throw, and the top-level catch then reports the event as unhandled.
						content = content.split(":")[1];
						content = content.replace("\"","");
						content = content.replace("}","");
						if (content.equals(delobj.getID())) {
							result = TimerService.getInstance().removeTimer(timer.getId());
						}
					}
				}
			}
			// The PIPSObject is removed after its timers so the id used for matching is still
			// available.
			savePIPSObject(operateFlag, pipsobjList.get(0));
		}
		if (list != null && !list.isEmpty()) {
			List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(list.get(0).getISID());
			TimeCardRelation tcRelation = null;
			if (tcRelations != null && tcRelations.size() > 0) {
				tcRelation = tcRelations.get(0);
				result = mTimeFlowDB.delTimeCardRelationObject(tcRelation.getID());
			}

			List<CycleRecord> cycleRecords = mTimeFlowDB.getCycleRecordByISID(list.get(0).getISID());
			if (cycleRecords != null && !cycleRecords.isEmpty()) {
				for (CycleRecord record : cycleRecords) {
					TimeFlowDBProxy.delCycleRecordObject(record.getID());
				}
			}

			TimeFlowIS is = list.get(0);
			result = saveTimeFlowISObject(operateFlag, is, false);
			mTimeFlowDB.removeTimeFlowISByISID(infoId);
			mTimeFlowDB.removeNotifyRecordByISID(infoId);
		}

		mTimeFlowDB.NotifyDataChanged();
		return result;
	}

	/**
	 * Chooses the type from the time fields present, checked in order: process times give "3",
	 * effect or expire times give "2", birthday or commemoration gives "1", and none leaves "0".
	 */
	private String updateUnenableOperation(InfoSnippet info) {
		String enableEventType = "0";
		MainStruct ms = info.getMainstruct();
		if (ms.containsKey("procstarttime")
			|| ms.containsKey("procendtime")) {
			enableEventType = "3";
		} else if (ms.containsKey("effecttime")
			|| ms.containsKey("expiretime")) {
			enableEventType = "2";
		} else if (ms.containsKey("birthday")
			|| ms.containsKey("commemortime")) {
			enableEventType = "1";
		}
		return enableEventType;
	}

	/**
	 * Creates a memorial: saves the PIPSObject, builds one main card moved into the current year
	 * (or kept in its own year when that is later), adds a before-reminder when beforetimelen is
	 * set and not -1, saves a new relation, then registers the cycle timer.
	 */
	private boolean addMemorialOperation(int operateFlag, InfoSnippet info, String enableEventType) {
		boolean ret = false;
		PIPSObject pipsobj = handlePIPSObject(true, info, enableEventType);
		Date commemortime = pipsobj.getStarttime();
		if (pipsobj != null) {
			String pipsobjId = savePIPSObject(operateFlag, pipsobj);
			if ("".equals(pipsobjId)) {
				OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			} else {
				pipsobj.setID(pipsobjId);
				int year;

				TimeFlowIS timeFlowIS = handleTimeFlowIS(pipsobj);
				if(timeFlowIS.getCalendarType() != null && "1".equals(timeFlowIS.getCalendarType())) {
					Date time;
					// This lunar year is a full year with no 1900 shift, and it is passed
					// unchanged to the conversion with field code 801; a commemoration in the
					// current or a later lunar year keeps its date.
					year = ChineseCalendarUtils.getLunarYear(new Date());
					if(ChineseCalendarUtils.getLunarYear(commemortime) < year) {
						time = ChineseCalendarUtils.lunarChangeFieldToSolar(commemortime, 801, year);
						timeFlowIS.setSTARTTIME(time);
					}
				} else {
					// Moves the start by whole years, e.g. 1990-05-01 with today in 2024 gives
					// year 124 and adds 1900 + 124 - 1990 = 34 years, landing on 2024-05-01.
					if (commemortime.getYear() > new Date().getYear()) {
						year = commemortime.getYear();
					} else {
						year = new Date().getYear();
					}
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(timeFlowIS.getSTARTTIME());
					int tmp_year = calendar.get(Calendar.YEAR);
					timeFlowIS.setSTARTTIME(TimeFlowDateUtil.add(timeFlowIS.getSTARTTIME(), Calendar.YEAR, 1900 + year - tmp_year));
				}
				timeFlowIS.setMainCard(true);

				ret = saveTimeFlowISObject(operateFlag, timeFlowIS, true);
				NotifyRecord record = null;
				if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen() != -1) {
					int timelen = pipsobj.getBeforetimelen();
					record = createNotifyRecord(timelen, timeFlowIS, true);
				}
				if (null != record) {
					ret = saveNotifyRecordObject(1, record);
				}

				TimeCardRelation tfRelation = createTimeCardRelation(timeFlowIS);
				ret = saveTimeCardRelationObject(tfRelation);

				// Reloads the saved row by id so the timer is registered from the stored copy
				// rather than the in-memory object.
				List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("id", pipsobjId);
				RegisterTimer.registerCycleTimer(mTimeFlowDB, pipsobjList.get(0));
			}
		}

		return ret;
	}

	/**
	 * Updates a memorial: saves the PIPSObject, rebuilds the yearly cards, replaces every reminder
	 * for the snippet, and reschedules the matching timer for 30 days before the next yearly date.
	 * When the card rebuild returns null or an empty list, reminders are only deleted and the
	 * timer is left alone.
	 */
	private boolean updateMemorialOperation(int operateFlag, InfoSnippet info,
		String infoId, String enableEventType, List<TimeFlowIS> list,
		boolean hasCurrentYearCard, String currentYearCardId) {

		boolean ret = false;
		PIPSObject pipsobj = handlePIPSObject(false, info, enableEventType);
		if (pipsobj != null) {
			String pipsobjId = savePIPSObject(operateFlag, pipsobj);
			if ("".equals(pipsobjId)) {
				OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			} else {
				int recentYear;
				// Initial recent year from today; inside the timer loop it is replaced by the
				// relation's stored recent year before use.
				if (pipsobj.getInfoSource() != null && pipsobj.getInfoSource().getSrcData() != null &&
					pipsobj.getInfoSource().getSrcData().containsKey("calendartype") &&
					pipsobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
					recentYear = ChineseCalendarUtils.getLunarYear(new Date()) - 1900;
				} else {
					recentYear = new Date().getYear();
				}

				List<TimeFlowIS> newLists = batchHandleTimeFlowISObject(list, pipsobj, hasCurrentYearCard, currentYearCardId);
				// The ISID is quoted with quoteSqlLiteral before being placed in the raw query
				// string.
				List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords("isid=" + quoteSqlLiteral(pipsobj.getISID()));
				if (delList != null && !delList.isEmpty()) {
					for (int i = 0; i < delList.size(); i++) {
						ret = saveNotifyRecordObject(3, delList.get(i));
					}
				}

				if (newLists != null && !newLists.isEmpty()) {
					for (int i = 0; i < newLists.size(); i++) {
						if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen() != -1) {
							int timelen = pipsobj.getBeforetimelen();
							NotifyRecord record = createNotifyRecord(timelen, newLists.get(i), true);
							if (null != record) {
								ret = saveNotifyRecordObject(1, record);
							}
						}
					}
					List<Timer> timers = TimerService.getInstance().getTimerByModuleId(moduleId);
					if (timers != null && timers.size() > 0) {
						for (int i = 0; i < timers.size(); i++) {
							Timer timer = timers.get(i);
							String content = timer.getContent();
							content = content.split(":")[1];
							content = content.replace("\"","");
							content = content.replace("}","");
							if (content.equals(pipsobjId)) {
								Calendar calendar = Calendar.getInstance();
								Date startTime = pipsobj.getStarttime();
								List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(infoId);
								if (tcRelations != null && tcRelations.size() > 0) {
									recentYear = tcRelations.get(0).getRecentYear();

									if (pipsobj.getInfoSource() != null && pipsobj.getInfoSource().getSrcData() != null &&
										pipsobj.getInfoSource().getSrcData().containsKey("calendartype") &&
										pipsobj.getInfoSource().getSrcData().get("calendartype").equals("1")) {
										// The lunar conversion receives a full year, one past the
										// stored recent year, again with field code 801.
										startTime = ChineseCalendarUtils.lunarChangeFieldToSolar(startTime,
											801, recentYear + 1900 + 1);
									} else {
										calendar.setTime(startTime);
										int tmp_year = calendar.get(Calendar.YEAR);
										// Moves the date into the year after the recent year, e.g.
										// 1990-05-01 with recentYear 124 adds 1900 + 124 + 1 -
										// 1990 = 35 years, giving 2025-05-01 and a wish-notify
										// time of 2025-04-01.
										startTime = TimeFlowDateUtil.add(startTime,Calendar.YEAR,1900 + recentYear + 1 - tmp_year);
									}


									calendar.setTime(startTime);
									calendar.add(Calendar.DAY_OF_MONTH, -30);
									Date resultTime = calendar.getTime();
									timer.setWishNotifyTime(resultTime);
									ret = TimerService.getInstance().updateTimer(timer);
								}

							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Creates a validity item: an effect card with start and end both at the effect time plus a
	 * before-reminder, and for the expire time either an immediate expire card with an
	 * after-reminder or a registered timer when checkCanPush says it cannot be pushed yet.
	 */
	private boolean addValidOperation(InfoSnippet info, String enableEventType, int operateFlag) {
		boolean ret = false;
		PIPSObject pipsobj = handlePIPSObject(true, info, enableEventType);
		if (pipsobj != null) {
			String pipsobjId = savePIPSObject(operateFlag, pipsobj);
			if ("".equals(pipsobjId)) {
				OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			} else {
				pipsobj.setID(pipsobjId);
				Date effectTime = pipsobj.getStarttime();
				Date expireTime = pipsobj.getEndtime();
				if (effectTime != null) {
					TimeFlowIS effectCard = handleTimeFlowIS(pipsobj);
					effectCard.setENDTIME(effectCard.getSTARTTIME());
					ret = saveTimeFlowISObject(operateFlag, effectCard, true);
					NotifyRecord record = null;
					if (pipsobj.getBeforetimelen() != null && pipsobj.getBeforetimelen() != -1) {
						int timelen = pipsobj.getBeforetimelen();
						record = createNotifyRecord(timelen, effectCard, true);
					}
					if (null != record) {
						ret = saveNotifyRecordObject(1, record);
					}
				}
				if (expireTime != null) {
					if (TimeFlowBusUtil.checkCanPush(pipsobj)) {
						TimeFlowIS expireCard = handleTimeFlowIS(pipsobj);
						expireCard.setSTARTTIME(expireCard.getENDTIME());
						ret = saveTimeFlowISObject(operateFlag, expireCard, true);

						// Once the expire card exists the timer flag is cleared and the PIPSObject
						// is saved again as an update, so the stored flag matches.
						if (ret) {
							pipsobj.setTimerFlag(false);
							savePIPSObject(2,pipsobj);
						}
						NotifyRecord record = null;
						if (pipsobj.getAftertimelen() != null && pipsobj.getAftertimelen() != -1) {
							int timelen = pipsobj.getAftertimelen();
							record = createNotifyRecord(timelen, expireCard, false);
						}
						if (null != record) {
							ret = saveNotifyRecordObject(1, record);
						}

					} else {
						// Reloads the saved row by id so the timer is registered from the stored
						// copy.
						List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("id", pipsobjId);
						RegisterTimer.registerSpecifiedTimer(pipsobjList.get(0));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Updates a validity item: the old PIPSObject is read before saving so its times can identify
	 * the existing cards. It then deletes all reminders and this item's timers and decides per
	 * card whether to add, update or delete it. The effect card is always handled before the
	 * expire card.
	 */
	private boolean updateValidOperation(InfoSnippet info, String enableEventType, int operateFlag, List<TimeFlowIS> list) {
		boolean ret = false;
		if(info == null) return ret;
		List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", info.getId());
		if (pipsobjList == null || pipsobjList.isEmpty()){
			return ret;
		}
		PIPSObject oldpipsobj = pipsobjList.get(0);

		PIPSObject pipsobj = handlePIPSObject(false, info, enableEventType);

		if (pipsobj == null){
			return ret;
		}

		String pipsobjId = savePIPSObject(operateFlag, pipsobj);
		if("".equals(pipsobjId)) {
			OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			return ret;
		}

		List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords("isid=" + quoteSqlLiteral(pipsobj.getISID()));
		if (delList != null && !delList.isEmpty()) {
			for (int i = 0; i < delList.size(); i++) {
				ret = saveNotifyRecordObject(3, delList.get(i));
			}
		}

		List<Timer> timerlist = TimerService.getInstance().getTimerByModuleId(moduleId);
		if (timerlist != null && timerlist.size() > 0) {
			for (int i = 0; i < timerlist.size(); i++) {
				Timer timer = timerlist.get(i);
				String content = timer.getContent();
				content = content.split(":")[1];
				content = content.replace("\"","");
				content = content.replace("}","");
				if (content.equals(pipsobjId)) {
					ret = TimerService.getInstance().removeTimer(timer.getId());
				}
			}
		}
		pipsobj.setID(pipsobjId);
		TimeFlowIS effect = null;
		TimeFlowIS expire = null;
		boolean bl_effectCard = false;
		boolean bl_expireCard = false;

		if (list != null) {
			for (TimeFlowIS is : list) {
				// Cards are matched by exact start time; when the old effect and expire times are
				// equal, the same card matches both roles.
				if (is.getSTARTTIME().equals(oldpipsobj.getEndtime())) {
					bl_expireCard = true;
					expire = is;
				}
				if (is.getSTARTTIME().equals(oldpipsobj.getStarttime())) {
					bl_effectCard = true;
					effect = is;
				}
			}
		}

		boolean bl_effectTime = pipsobj.getStarttime() != null;
		boolean bl_expireTime = pipsobj.getEndtime() != null;

		int operateEffectCard = operateOfValidCard(bl_effectCard,bl_effectTime);
		int operateExpireCard = operateOfValidCard(bl_expireCard,bl_expireTime);

		handleValidTimeFlowIS("effect",operateEffectCard,pipsobj, effect, expire);
		handleValidTimeFlowIS("expire",operateExpireCard,pipsobj, effect, expire);

		return ret;
	}

	/**
	 * Wraps a value for an inline SQL literal, doubling embedded quotes, e.g. a'b gives 'a''b',
	 * and turns null into NULL without quotes.
	 */
	private static String quoteSqlLiteral(String value) {
		if (value == null) {
			return "NULL";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Card and time give 2 (update), card without time gives 3 (delete), time without card gives 1
	 * (add), and neither gives 100, which handleValidTimeFlowIS treats as nothing to do and
	 * returns true.
	 */
	private int operateOfValidCard(boolean blCard, boolean blTime) {
		if(blCard && blTime) {
			return 2;
		} else if(blCard && !blTime) {
			return 3;
		} else if(!blCard && blTime) {
			return 1;
		} else {
			return 100;
		}
	}

	/**
	 * The operate code is also passed as opt to saveTimeFlowISObject, so 1 inserts and 2 updates
	 * the card. An expire card that checkCanPush rejects is replaced by a registered timer, and
	 * for an update the stored expire card is deleted first; a successful expire write clears the
	 * timer flag, and reminders follow the same before/after rule as addValidOperation.
	 */
	private boolean handleValidTimeFlowIS(String cardtype, int operate, PIPSObject pipsobj,
		TimeFlowIS effect, TimeFlowIS expire) {
		boolean ret = false;
		boolean isEffect = false;
		if("effect".equals(cardtype)) {
			isEffect = true;
		} else {
			isEffect = false;
		}
		if(operate == 1) {
			if (!isEffect && !TimeFlowBusUtil.checkCanPush(pipsobj)){
				RegisterTimer.registerSpecifiedTimer(pipsobj);
				return ret;
			}
			TimeFlowIS tf_card = handleTimeFlowIS(pipsobj);
			if (isEffect) {
				tf_card.setENDTIME(tf_card.getSTARTTIME());
			} else {
				tf_card.setSTARTTIME(tf_card.getENDTIME());
			}
			ret = saveTimeFlowISObject(operate, tf_card, true);

			NotifyRecord record = null;
			Integer timelen = null;
			boolean isBefore = false;

			if(!isEffect) {
				if (ret) {
					pipsobj.setTimerFlag(false);
					savePIPSObject(2, pipsobj);
				}
				timelen = pipsobj.getAftertimelen();
				isBefore = false;
			} else {
				timelen = pipsobj.getBeforetimelen();
				isBefore = true;
			}

			if (timelen != null && timelen != -1) {
				record = createNotifyRecord(timelen, tf_card, isBefore);
			}
			if (null != record) {
				ret = saveNotifyRecordObject(1, record);
			}
			return ret;
		} else if(operate == 2) {
			if (!isEffect && !TimeFlowBusUtil.checkCanPush(pipsobj)) {
				ret = saveTimeFlowISObject(3, expire, true);
				RegisterTimer.registerSpecifiedTimer(pipsobj);
				return ret;
			}
			TimeFlowIS tf_card = handleTimeFlowIS(pipsobj);
			if (isEffect) {
				tf_card.setENDTIME(tf_card.getSTARTTIME());
				// Reusing the matched card's id makes the update overwrite the existing row
				// instead of inserting a copy.
				tf_card.setID(effect.getID());
			} else {
				tf_card.setSTARTTIME(tf_card.getENDTIME());
				tf_card.setID(expire.getID());
			}
			ret = saveTimeFlowISObject(operate, tf_card, true);

			NotifyRecord record = null;

			Integer timelen = null;
			boolean isBefore = false;
			if(!isEffect) {
				if (ret) {
					pipsobj.setTimerFlag(false);
					savePIPSObject(2, pipsobj);
				}
				timelen = pipsobj.getAftertimelen();
				isBefore = false;
			} else {
				timelen = pipsobj.getBeforetimelen();
				isBefore = true;
			}

			if (timelen != null && timelen != -1) {
				record = createNotifyRecord(timelen, tf_card, isBefore);
			}
			if (null != record) {
				ret = saveNotifyRecordObject(1, record);
			}

			return ret;
		} else if(operate == 3) {
			if (isEffect) {
				ret = saveTimeFlowISObject(3, effect, true);
			} else {
				ret = saveTimeFlowISObject(3, expire, true);
			}
			return ret;
		}
		return true;
	}

	/**
	 * Creates a cycle process: the main card is saved without change notification, then for any
	 * cycle id other than 1 vice cards are generated, batch-saved with their reminders, and
	 * summarised in one cycle record. A final data-changed notification follows whenever the
	 * PIPSObject was built, even if its save failed.
	 */
	private boolean addCycleProcessOperation(InfoSnippet info, String enableEventType, int operateFlag) {
		boolean ret = false;
		PIPSObject pipsobj = handlePIPSObject(true, info, enableEventType);

		if (pipsobj != null) {
			String pipsobjId = savePIPSObject(operateFlag, pipsobj);
			if ("".equals(pipsobjId)) {
				OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			} else {
				pipsobj.setID(pipsobjId);

				TimeFlowIS timeFlowIS = handleTimeFlowIS(pipsobj);
				timeFlowIS.setIsMainCard(true);

				ret = saveTimeFlowISObject(operateFlag, timeFlowIS, false);

				String cycletype = null;
				if(pipsobj.getInfoSource() != null && pipsobj.getInfoSource().getSrcData() != null &&
					pipsobj.getInfoSource().getSrcData().containsKey("cycletype")){
					cycletype = (String)pipsobj.getInfoSource().getSrcData().get("cycletype");
				}

				if(cycletype == null || cycletype.trim().isEmpty()){
					cycletype = "1";
				}

				// The cycle type is "N" or "N-W": "2-3" gives cycle id 2 and week "3", "1" gives
				// 1, and a value with three parts leaves cycle id 1. A non-numeric first part
				// throws NumberFormatException.
				String[] arrStr = cycletype.split("-");
				int cycleId = 1;
				String week = "";
				if(arrStr.length == 1){
					cycleId = Integer.parseInt(arrStr[0]);
				}else if(arrStr.length == 2){
					cycleId = Integer.parseInt(arrStr[0]);
					week = arrStr[1];
				}

				// Reminders are filtered by createAndSaveNotifyRecord and createNotifyRecord, so
				// long lead times on past cyclic dates are skipped.
				if (pipsobj.getBeforetimelen() != null) {
					createAndSaveNotifyRecord(timeFlowIS, pipsobj.getBeforetimelen(), cycleId);
				}

				TimeFlowIS lastIs = timeFlowIS;
				if(cycleId != 1){
					// Numbering starts at 0, so the first vice card gets suffix 000001.
					List<TimeFlowIS> fillCards = fillTimeFlowIS(pipsobj, pipsobj.getStarttime(), timeFlowIS.getID(), 0);
					if (!fillCards.isEmpty()) {
						lastIs = fillCards.get(fillCards.size() - 1);
					}

					ret = mTimeFlowDB.batchAddTimeFlowIS(fillCards);

					List<NotifyRecord> records = new ArrayList<>();
					for (TimeFlowIS is : fillCards) {
						NotifyRecord record = pipsobj.getBeforetimelen() == null ? null : createNotifyRecord(is, pipsobj.getBeforetimelen().intValue(), cycleId);
						if (record != null) {
							records.add(record);
						}
					}
					ret = mTimeFlowDB.batchAddNotifyRecord(records);

					CycleRecord tcRelation = createCycleRecord(timeFlowIS, fillCards.size(), lastIs.getSTARTTIME());
					saveCycleRecordObject(tcRelation);
				}

			}
			mTimeFlowDB.NotifyDataChanged();
		}
		return ret;
	}

	/**
	 * Updates a cycle process: loads the old PIPSObject before saving the new one, rates the
	 * change with calculateUpdateLevel, deletes all reminders for the snippet, and hands the
	 * cards, ordered ascending, to handleCycleProcessOperation. A missing stored object or an
	 * empty card list returns false before that hand-off.
	 */
	private boolean updateCycleProcessOperation(InfoSnippet info, String enableEventType, int operateFlag) {

		boolean ret = false;

		PIPSObject oldpips = null;
		List<PIPSObject> pipsobjList = mTimeFlowDB.getPIPSObjectByKeySet("isid", info.getId());
		if (pipsobjList != null && pipsobjList.size() > 0) {
			oldpips = pipsobjList.get(0);
		} else return false;

		PIPSObject pipsobj = handlePIPSObject(false, info, enableEventType);

		if (pipsobj == null){
			return ret;
		}

		String pipsobjId = savePIPSObject(operateFlag, pipsobj);
		if("".equals(pipsobjId)) {
			OriLog.getLogger(this.getClass()).error("savePIPSObject failed");
			return ret;
		}

		pipsobj.setID(pipsobjId);
		int level = calculateUpdateLevel(pipsobj, oldpips);

		List<TimeFlowIS> tfs = mTimeFlowDB.getTimeFlowISASCByID("isid", info.getId());
		if (tfs == null || tfs.isEmpty())  return false;

		mTimeFlowDB.removeNotifyRecordByISID(info.getId());
		handleCycleProcessOperation(pipsobj, tfs, level);

		return ret;
	}

	/**
	 * Level 3 means the item became cyclic, 2 that it stopped being cyclic, 1 that its times or
	 * cycle settings changed, and anything else that only descriptive fields changed.
	 */
	public void handleCycleProcessOperation(PIPSObject pips, List<TimeFlowIS> list, int level) {
		if(level == 3) {
			trainsferCycleProcess(pips, list);
		} else if(level == 2) {
			trainsferNotCycleProcess(pips, list);
		} else if(level == 1){
			updateCycleChangedProcess(pips, list);
		} else {
			updateGeneralChangedProcess(pips, list);
		}
	}

	/**
	 * Becoming cyclic: the first card is rebuilt from the new data under its old id as the main
	 * card, then vice cards are generated with numbering starting after list.size() - 1, saved
	 * with reminders, and summarised in a new cycle record.
	 */
	private static void trainsferCycleProcess(PIPSObject pips, List<TimeFlowIS> list) {
		TimeFlowIS firstIs = list.get(0);
		TimeFlowIS newfirstIs = handleTimeFlowIS(pips);
		newfirstIs.setID(firstIs.getID());
		newfirstIs.setIsMainCard(true);
		saveTimeFlowISObject(2, newfirstIs,false);

		String cycletype = null;
		if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
			pips.getInfoSource().getSrcData().containsKey("cycletype")) {
			cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
		}

		if (cycletype == null || cycletype.trim().isEmpty()) {
			cycletype = "1";
		}

		String[] arrStr = cycletype.split("-");
		int cycleId = 1;
		String week = "";
		if (arrStr.length == 1) {
			cycleId = Integer.parseInt(arrStr[0]);
		} else if (arrStr.length == 2) {
			cycleId = Integer.parseInt(arrStr[0]);
			week = arrStr[1];
		}

		createAndSaveNotifyRecord(newfirstIs, pips.getBeforetimelen(), cycleId);
		List<TimeFlowIS> newList = fillTimeFlowIS(pips, pips.getStarttime(), firstIs.getID(), list.size() - 1);
		TimeFlowIS lastIs = newfirstIs;
		if(!newList.isEmpty()) {
			lastIs = newList.get(newList.size() - 1);
		}
		mTimeFlowDB.batchAddTimeFlowIS(newList);

		List<NotifyRecord> records = new ArrayList<>();
		for(TimeFlowIS is : newList){
			NotifyRecord record = pips.getBeforetimelen() == null ? null : createNotifyRecord(is, pips.getBeforetimelen().intValue(), cycleId);
			if(record != null){
				records.add(record);
			}
		}
		mTimeFlowDB.batchAddNotifyRecord(records);
		CycleRecord tcRelation = createCycleRecord(newfirstIs, newList.size() - 1, lastIs.getSTARTTIME());
		saveCycleRecordObject(tcRelation);

		mTimeFlowDB.NotifyDataChanged();
	}

	/**
	 * Stopping the cycle: list.remove(0) also shrinks the caller's list. The first card is rebuilt
	 * under its old id, all vice cards of that main id are deleted, and every cycle record for the
	 * snippet is removed.
	 */
	private static void trainsferNotCycleProcess(PIPSObject pips, List<TimeFlowIS> list) {
		TimeFlowIS firstIs = list.remove(0);
		TimeFlowIS newfirstIs = handleTimeFlowIS(pips);
		newfirstIs.setID(firstIs.getID());
		newfirstIs.setIsMainCard(true);

		saveTimeFlowISObject(2, newfirstIs, false);

		String cycletype = null;
		if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
			pips.getInfoSource().getSrcData().containsKey("cycletype")) {
			cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
		}

		if (cycletype == null || cycletype.trim().isEmpty()) {
			cycletype = "1";
		}

		String[] arrStr = cycletype.split("-");
		int cycleId = 1;
		String week = "";
		if (arrStr.length == 1) {
			cycleId = Integer.parseInt(arrStr[0]);
		} else if (arrStr.length == 2) {
			cycleId = Integer.parseInt(arrStr[0]);
			week = arrStr[1];
		}

		createAndSaveNotifyRecord(newfirstIs, pips.getBeforetimelen(), cycleId);
		mTimeFlowDB.batchDeleteViceTimeCard(newfirstIs.getID());
		List<CycleRecord> records = mTimeFlowDB.getCycleRecordByISID(pips.getISID());
		if (records != null) {
			for (CycleRecord record : records) {
				TimeFlowDBProxy.delCycleRecordObject(record.getID());
			}
		}

		mTimeFlowDB.NotifyDataChanged();
	}

	/**
	 * Cycle settings or times changed: the main card is rebuilt, vice cards are deleted, as many
	 * vice cards as existed before are regenerated from the start, more are filled after the last
	 * one with numbering continuing, and the cycle record is replaced.
	 */
	private static void updateCycleChangedProcess(PIPSObject pips, List<TimeFlowIS> list) {

		TimeFlowIS firstIs = list.remove(0);
		TimeFlowIS newfirstIs = handleTimeFlowIS(pips);
		newfirstIs.setID(firstIs.getID());
		newfirstIs.setIsMainCard(true);

		saveTimeFlowISObject(2, newfirstIs, false);

		String cycletype = null;
		if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
			pips.getInfoSource().getSrcData().containsKey("cycletype")) {
			cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
		}

		if (cycletype == null || cycletype.trim().isEmpty()) {
			cycletype = "1";
		}

		String[] arrStr = cycletype.split("-");
		int cycleId = 1;
		String week = "";
		if (arrStr.length == 1) {
			cycleId = Integer.parseInt(arrStr[0]);
		} else if (arrStr.length == 2) {
			cycleId = Integer.parseInt(arrStr[0]);
			week = arrStr[1];
		}

		createAndSaveNotifyRecord(newfirstIs, pips.getBeforetimelen(), cycleId);
		mTimeFlowDB.batchDeleteViceTimeCard(newfirstIs.getID());

		// Uses the remaining list only for its size; the regenerated cards are new objects
		// numbered from 1 under the main id.
		List<TimeFlowIS> newExistIs = updateExistTimeFlowIS(pips, list, newfirstIs.getID());
		TimeFlowIS lastIs = newfirstIs;
		if(!newExistIs.isEmpty()) {
			lastIs = newExistIs.get(newExistIs.size() - 1);
		}
		List<TimeFlowIS> newfillIs = fillTimeFlowIS(pips, lastIs.getSTARTTIME(), newfirstIs.getID(), newExistIs.size());
		if(!newfillIs.isEmpty()) {
			lastIs = newfillIs.get(newfillIs.size() - 1);
		}
		newExistIs.addAll(newfillIs);
		mTimeFlowDB.batchAddTimeFlowIS(newExistIs);

		List<NotifyRecord> notifyRecords = new ArrayList<>();
		for(TimeFlowIS is : newExistIs){
			NotifyRecord record = pips.getBeforetimelen() == null ? null : createNotifyRecord(is, pips.getBeforetimelen().intValue(), cycleId);
			if(record != null){
				notifyRecords.add(record);
			}
		}
		mTimeFlowDB.batchAddNotifyRecord(notifyRecords);

		List<CycleRecord> records = mTimeFlowDB.getCycleRecordByISID(pips.getISID());
		if (records != null) {
			for (CycleRecord record : records) {
				TimeFlowDBProxy.delCycleRecordObject(record.getID());
			}
		}
		CycleRecord cycleRecord = createCycleRecord(newfirstIs, newExistIs.size(), lastIs.getSTARTTIME());
		saveCycleRecordObject(cycleRecord);

		mTimeFlowDB.NotifyDataChanged();
	}

	/**
	 * Only descriptive fields changed: the stored first card keeps its own id and times and is
	 * updated in place, and for a cyclic item the remaining cards are updated in one batch and
	 * given fresh reminders.
	 */
	private static void updateGeneralChangedProcess(PIPSObject pips, List<TimeFlowIS> list) {
		TimeFlowIS is = list.remove(0);

		is.setInhertitle(pips.getInhertitle());
		is.setInfocat(pips.getInfocat());
		is.setTITLE(pips.getLocaltitle());
		is.setLabeladdress(pips.getLabeladdress());

		if (pips.getInfoSource() != null) {
			int srcType = pips.getInfoSource().getSrcType();
			String srcChannel = pips.getInfoSource().getSrcChannel();
			String source = pips.getSource();
			if (source == null || source.isEmpty()) {
				source = "0";
			}
			is.setSource(source);
			is.setSrcType(srcType);
			is.setSrcChannel(srcChannel);

			if(pips.getInfoSource().getSrcData() != null) {
				Map srcData = pips.getInfoSource().getSrcData();
				if (srcData != null && !srcData.isEmpty()) {
					if(srcData.containsKey("isPastAnchor")) {
						is.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));
					} else {
						is.setPastAnchor(false);
					}
					if(srcData.containsKey("calendartype")) {
						is.setCalendarType((String)srcData.get("calendartype"));
					} else {
						is.setCalendarType("0");
					}
				} else {
					is.setCalendarType("0");
				}
			} else {
				is.setCalendarType("0");
			}
		} else {
			is.setSource("0");
			is.setCalendarType("0");
		}

		is.setMainCard(true);
		saveTimeFlowISObject(2, is, false);

		String cycletype = null;
		if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
			pips.getInfoSource().getSrcData().containsKey("cycletype")) {
			cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
		}

		if (cycletype == null || cycletype.trim().isEmpty()) {
			cycletype = "1";
		}

		String[] arrStr = cycletype.split("-");
		int cycleId = 1;
		String week = "";
		if (arrStr.length == 1) {
			cycleId = Integer.parseInt(arrStr[0]);
		} else if (arrStr.length == 2) {
			cycleId = Integer.parseInt(arrStr[0]);
			week = arrStr[1];
		}
		createAndSaveNotifyRecord(is, pips.getBeforetimelen(), cycleId);

		if(cycleId != 1){
			// The main card was already saved with mainCard true; the object passed to
			// batchUpdateTimeFlowISByISID carries false.
			is.setMainCard(false);
			mTimeFlowDB.batchUpdateTimeFlowISByISID(is);

			List<NotifyRecord> records = new ArrayList<>();
			for(TimeFlowIS tfis : list){
				NotifyRecord record = pips.getBeforetimelen() == null ? null : createNotifyRecord(tfis, pips.getBeforetimelen().intValue(), cycleId);
				if(record != null){
					records.add(record);
				}
			}
			mTimeFlowDB.batchAddNotifyRecord(records);
		}

		mTimeFlowDB.NotifyDataChanged();
	}

	/**
	 * Appends count padded to six digits, e.g. ("abc", 12) gives "abc000012"; a count with seven
	 * or more digits is appended unpadded.
	 */
	public static String createViceCardId(String id, int count) {
		StringBuilder ret = new StringBuilder(id);
		String s = count + "";
		for (int i = 0; i < 6 - s.length(); i++) {
			ret.append("0");
		}
		ret.append(s);
		return ret.toString();
	}

	/**
	 * Saves a before-reminder only when beforetimelen is non-null and not -1, and then only for
	 * non-cyclic items, lead times up to 1440 minutes, or windows that start in the future. For
	 * example cycle 2 with 2880 minutes and a past window start saves nothing.
	 */
	public static boolean createAndSaveNotifyRecord(TimeFlowIS tfis, Integer beforetimelen, int cycletype) {
		boolean ret = false;
		NotifyRecord record = null;
		if (beforetimelen != null && beforetimelen != -1) {
			int timelen = beforetimelen;
			record = createNotifyRecord(timelen, tfis, true);
			if (null != record && (cycletype == 1 || (timelen <= 24 * 60) || record.getStime().after(new Date()))) {
				ret = saveNotifyRecordObject(1, record);
			}
		}
		return ret;
	}

	/**
	 * Applies the same filter as createAndSaveNotifyRecord but returns the record for batch saving
	 * instead of saving it, or null when it is filtered out.
	 */
	public static NotifyRecord createNotifyRecord(TimeFlowIS tfis, int beforetimelen, int cycletype) {
		NotifyRecord record = null;
		if (beforetimelen != -1) {
			int timelen = beforetimelen;
			record = createNotifyRecord(timelen, tfis, true);
			if (null != record && (cycletype == 1 || (timelen <= 24 * 60) || record.getStime().after(new Date()))) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Generates vice cards from pips' cycle rule, starting at beginTime up to the cycle end time,
	 * with no count limit (-1). Each card keeps pips' start-to-end duration and is numbered by
	 * incrementing number before use, e.g. number 0 gives suffixes 000001, 000002 and so on. A
	 * blank main id or no cycletype entry yields an empty list.
	 */
	@SuppressWarnings("rawtypes")
	public static List<TimeFlowIS> fillTimeFlowIS(PIPSObject pips, Date beginTime, String mainCardId, int number) {
		List<TimeFlowIS> result = new ArrayList<>();
		if (mainCardId == null || mainCardId.trim().equals("")) return result;
		if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
			pips.getInfoSource().getSrcData().containsKey("cycletype")) {
			String cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
			Date deadline = (Date) pips.getInfoSource().getSrcData().get("cycleendtime");

			if (cycletype == null || cycletype.trim().isEmpty()) {
				cycletype = "1";
			}
			String[] arrStr = cycletype.split("-");
			int cycleId = 1;
			String week = "";
			if (arrStr.length == 1) {
				cycleId = Integer.parseInt(arrStr[0]);
			} else if (arrStr.length == 2) {
				cycleId = Integer.parseInt(arrStr[0]);
				week = arrStr[1];
			}

			List<Date> startTimes = new ArrayList<>();
			TimeFlowCycleUtil.calCardStartTimes(startTimes, pips.getStarttime(), beginTime, -1, deadline, cycleId, week);
			// Requires both start and end times on pips; a null either way throws here.
			long timegap = pips.getEndtime().getTime() - pips.getStarttime().getTime();
			for (Date start : startTimes) {
				number++;
				TimeFlowIS tfis = handleTimeFlowIS(pips);
				tfis.setStarttime(start);
				tfis.setEndtime(new Date(start.getTime() + timegap));
				tfis.setID(createViceCardId(mainCardId, number));
				result.add(tfis);
			}
			return result;
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	public static List<TimeFlowIS> updateExistTimeFlowIS(PIPSObject pips, List<TimeFlowIS> existIs, String mainCardId) {
		List<TimeFlowIS> result = new ArrayList<>();

		if (mainCardId == null || mainCardId.trim().equals("")) return result;
		if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null &&
			pips.getInfoSource().getSrcData().containsKey("cycletype")) {
			String cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
			Date deadline = (Date) pips.getInfoSource().getSrcData().get("cycleendtime");

			if (cycletype == null || cycletype.trim().isEmpty()) {
				cycletype = "1";
			}

			String[] arrStr = cycletype.split("-");
			int cycleId = 1;
			String week = "";
			if (arrStr.length == 1) {
				cycleId = Integer.parseInt(arrStr[0]);
			} else if (arrStr.length == 2) {
				cycleId = Integer.parseInt(arrStr[0]);
				week = arrStr[1];
			}

			List<Date> startTimes = new ArrayList<>();
			if(!existIs.isEmpty()){
				TimeFlowCycleUtil.calCardStartTimes(startTimes, pips.getStarttime(), pips.getStarttime(), existIs.size(), deadline, cycleId, week);

				long timegap = pips.getEndtime().getTime() - pips.getStarttime().getTime();
				int number = 0;
				for (Date start : startTimes) {
					number++;
					TimeFlowIS tfis = handleTimeFlowIS(pips);
					tfis.setStarttime(start);
					tfis.setEndtime(new Date(start.getTime() + timegap));
					tfis.setID(createViceCardId(mainCardId, number));
					result.add(tfis);
				}
			}

			return result;
		}
		return result;
	}

	/**
	 * Rates how far a cycle-process update reaches: 3 when a non-cyclic item becomes cyclic, 2
	 * when a cyclic one stops, 1 when the cycle type string (for cyclic items), start, end or
	 * cycle end time changed, and 0 otherwise. For example old "1" and new "2-3" give 3, while
	 * "2-1" and "2-3" give 1.
	 */
	public static int calculateUpdateLevel(PIPSObject newPips, PIPSObject oldPips) {

		Date newStartTime = newPips.getStarttime();
		Date oldStartTime = oldPips.getStarttime();
		Date newEndTime = newPips.getEndtime();
		Date oldEndTime = oldPips.getEndtime();

		String newCycleType;
		String oldCycleType;
		Date newDeadline;
		Date oldDeadline;

		if (newPips.getInfoSource() != null && newPips.getInfoSource().getSrcData() != null &&
			newPips.getInfoSource().getSrcData().containsKey("cycletype")) {
			newCycleType = (String) newPips.getInfoSource().getSrcData().get("cycletype");
			if (newCycleType == null || newCycleType.trim().isEmpty()) {
				newCycleType = "1";
			}
			newDeadline = (Date) newPips.getInfoSource().getSrcData().get("cycleendtime");
		} else {
			newCycleType = "1";
			newDeadline = null;
		}
		if (oldPips.getInfoSource() != null && oldPips.getInfoSource().getSrcData() != null &&
			oldPips.getInfoSource().getSrcData().containsKey("cycletype")) {
			oldCycleType = (String) oldPips.getInfoSource().getSrcData().get("cycletype");
			if (oldCycleType == null || oldCycleType.trim().isEmpty()) {
				oldCycleType = "1";
			}
			oldDeadline = (Date) oldPips.getInfoSource().getSrcData().get("cycleendtime");
		} else {
			oldCycleType = "1";
			oldDeadline = null;
		}

		// A missing or blank cycle type counts as "1" on both sides, so objects without cycle data
		// compare as non-cyclic.
		String[] newArrStr = newCycleType.split("-");
		String[] oldArrStr = oldCycleType.split("-");
		int newCycleId = 1;
		int oldCycleId = 1;
		String newWeek = "";
		String oldWeek = "";
		if (newArrStr.length == 1) {
			newCycleId = Integer.parseInt(newArrStr[0]);
		} else if (newArrStr.length == 2) {
			newCycleId = Integer.parseInt(newArrStr[0]);
			newWeek = newArrStr[1];
		}

		if (oldArrStr.length == 1) {
			oldCycleId = Integer.parseInt(oldArrStr[0]);
		} else if (oldArrStr.length == 2) {
			oldCycleId = Integer.parseInt(oldArrStr[0]);
			oldWeek = oldArrStr[1];
		}

		int level = 0;

		if(oldCycleId == 1 && newCycleId != 1) {
			level = 3;
		}
		else if(oldCycleId != 1 && newCycleId == 1) {
			level = 2;
		}
		else if(((newCycleId != 1 && !newCycleType.equals(oldCycleType)) ||
			!newStartTime.equals(oldStartTime) || !newEndTime.equals(oldEndTime) ||
			(newDeadline == null && newDeadline != oldDeadline) ||
			(newDeadline != null && !newDeadline.equals(oldDeadline)))
		){
			level = 1;
		} else {
			level = 0;
		}

		return level;
	}

}
