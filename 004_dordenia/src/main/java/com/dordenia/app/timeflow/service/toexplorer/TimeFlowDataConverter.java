/*
 * Copies fields between the explorer's info snippets and the time flow entities. toPIPSObject
 * reads the snippet's main structure into a PIPSObject, choosing start and end keys by type,
 * deriving a manual/non-manual source flag and deciding whether a timer is needed. toTimeFlowIS
 * copies a PIPSObject into a TimeFlowIS, and toNotifyRecord and toCycleRecord fill records from a
 * TimeFlowIS. Every method writes into objects the caller passes in and returns nothing.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.data.entity.CycleRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;

import java.util.Calendar;
import java.util.Date;

public class TimeFlowDataConverter {

	/**
	 * Does nothing when any argument or the snippet is null. The main structure values are cast,
	 * so each key must hold the Date, String or Integer used below, or a ClassCastException is
	 * thrown.
	 */
	public static void toPIPSObject(TimeFlowInfo timeFlowInfo, PIPSObject pipsObject, int type) {
		if (timeFlowInfo != null && timeFlowInfo.getInfoSnippet() != null && pipsObject != null) {

			InfoSnippet info = timeFlowInfo.getInfoSnippet();
			MainStruct ms = info.getMainstruct();
			
			pipsObject.setTpid(info.getTpid());
			pipsObject.setIsid(info.getId());
			pipsObject.setType(type);

			pipsObject.setLocaltitle(info.getLocaltitle());
			pipsObject.setInfocat((String)ms.get("infocat"));
			pipsObject.setDestpersonname((String)ms.get("destpersonname"));
			pipsObject.setLabeladdress((String)ms.get("labeladdress"));
			// Type 3 reads the proc start and end, and type 2 reads the effect and expire times.
			// Type 1 sets only a start: commemortime wins over birthday when both exist, and
			// neither key gives null.
			if (type == 3) {
				pipsObject.setStarttime((Date)ms.get("procstarttime"));
				pipsObject.setEndtime((Date)ms.get("procendtime"));
			} else if (type == 1) {
				if (ms.containsKey("commemortime")) {
					pipsObject.setStarttime((Date)ms.get("commemortime"));
				} else if (ms.containsKey("birthday")) {
					pipsObject.setStarttime((Date)ms.get("birthday"));
				} else {
					pipsObject.setStarttime(null);
				}
			} else if (type == 2) {
				pipsObject.setStarttime((Date)ms.get("effecttime"));
				pipsObject.setEndtime((Date)ms.get("expiretime"));
			}

			// source
			if(info.getSource() != null){
				InfoSource infoSource = info.getSource();
				pipsObject.getInfoSourceMap().put("srcType", infoSource.getSrcType());
				pipsObject.getInfoSourceMap().put("srcChannel", infoSource.getSrcChannel());
				
				// 设置手工/非手工
				int srcType = infoSource.getSrcType();
				String srcChannel = infoSource.getSrcChannel();
				// "1" marks a manual entry and "0" a non-manual one.
				if (srcType == 3) { // 手工
					pipsObject.getInfoSourceMap().put("source", "1");
				} else if (srcType == 2) {  // 修改行为
					// 原source为空时，取timeFlowInfo的source，默认为非手工
					String localSource = (String)pipsObject.getInfoSourceMap().get("source");
					if (localSource == null || localSource.isEmpty()) {
						String source = (String)timeFlowInfo.getInfoSourceMap().get("source");
						if (source == null || source.isEmpty()) {
							source = "0";
						}
						pipsObject.getInfoSourceMap().put("source", source);
					}
				} else {
					// Any other srcType counts as manual only when the channel is exactly
					// "OriChannel".
					if (srcChannel != null && srcChannel.equals("OriChannel")) {
						pipsObject.getInfoSourceMap().put("source", "1");
					} else {
						pipsObject.getInfoSourceMap().put("source", "0");
					}
				}
			}

			// 事件提醒默认时间
			if(ms.get("beforetimelen") != null) {
				pipsObject.setBeforetimelen((Integer)ms.get("beforetimelen"));
			}
			if(ms.get("aftertimelen") != null) {
				pipsObject.setAftertimelen((Integer)ms.get("aftertimelen"));
			}
			// 日期类型
            pipsObject.getInfoSourceMap().put("calendartype", ms.get("calendartype"));

			// 循环类型
			if(ms.containsKey("cycle_type")) {
				String cycle_type = (String)ms.get("cycle_type");
				// Cycle fields are copied only for a non-blank cycle type; otherwise earlier cycle
				// entries in the map are left as they were.
				if(cycle_type != null && !cycle_type.trim().isEmpty()) {
					pipsObject.getInfoSourceMap().put("cycletype", cycle_type);

					Date temp_cycleEndTime = (Date)ms.get("cycle_endtime");
					// A cycle end time of epoch zero means no end and is stored as null.
					if(temp_cycleEndTime != null && temp_cycleEndTime.getTime() == 0) {
						temp_cycleEndTime = null;
					}
					pipsObject.getInfoSourceMap().put("cycleendtime", temp_cycleEndTime);
					pipsObject.getInfoSourceMap().put("cycleunit", ms.get("cycle_unit"));
					pipsObject.getInfoSourceMap().put("cyclefrequency", ms.get("cycle_frequency"));
				}
			}

			//origin数据
			if(timeFlowInfo.getOrigin() != null && timeFlowInfo.getOrigin().length() > 0) {
				pipsObject.setOrigin(timeFlowInfo.getOrigin());
			}

			//presrc
			if(timeFlowInfo.getPresrc() != null && timeFlowInfo.getPresrc().length() > 0) {
				pipsObject.setPresrc(timeFlowInfo.getPresrc());
			}
			
			//morefields
			if(timeFlowInfo.getMoreFields() != null && timeFlowInfo.getMoreFields().length() > 0) {
				pipsObject.setMoreFields(timeFlowInfo.getMoreFields());
			}
            
			//srcId
			if(timeFlowInfo.getInfoSourceMap().get("srcId") != null) {
				pipsObject.getInfoSourceMap().put("srcId", timeFlowInfo.getInfoSourceMap().get("srcId"));
			}
			
			//分析是否是anchor
			if(timeFlowInfo.getInfoSourceMap().get("isPastAnchor") != null) {
				pipsObject.getInfoSourceMap().put("isPastAnchor", timeFlowInfo.getInfoSourceMap().get("isPastAnchor"));
			}
			
			// 分析是否需要定时器
			if (type == 3) { // 周期日程
				pipsObject.setTimerFlag(false);
			} else if (type == 2) { // 有效期日程
				Date expiretime = pipsObject.getEndtime();
				if (expiretime == null) {
					pipsObject.setTimerFlag(false);
				} else if (TimeFlowBusUtils.checkCanPush(pipsObject)) {
					pipsObject.setTimerFlag(false);
				} else {
					pipsObject.setTimerFlag(true);
				}
			} else if (type == 1) { // 纪念日
				pipsObject.setTimerFlag(true);
			} 
		}
	}
	
	/**
	 * With useSrcId set, a non-empty srcId becomes the id only if timeFlowIS has none yet, so an
	 * existing id is never replaced.
	 */
	public static void toTimeFlowIS(PIPSObject pipsObject, TimeFlowIS timeFlowIS, boolean useSrcId) {
		if (pipsObject != null && timeFlowIS != null) {
			String srcId = (String)pipsObject.getInfoSourceMap().get("srcId");
			if (useSrcId == true && timeFlowIS.getId() == null && srcId != null && !srcId.isEmpty()) {
				timeFlowIS.setId(srcId);
			}
			
			timeFlowIS.setTpid(pipsObject.getTpid());
			timeFlowIS.setIsid(pipsObject.getIsid());
			timeFlowIS.setPipsid(pipsObject.getId());
			timeFlowIS.setType(pipsObject.getType());
			timeFlowIS.setStarttime(pipsObject.getStarttime());
			timeFlowIS.setEndtime(pipsObject.getEndtime());
			timeFlowIS.setInhertitle(pipsObject.getInhertitle());
			timeFlowIS.setInfocat(pipsObject.getInfocat());
			timeFlowIS.setTitle(pipsObject.getLocaltitle());
			timeFlowIS.setLabeladdress(pipsObject.getLabeladdress());
			
			//origin
			if(pipsObject.getOrigin() != null && pipsObject.getOrigin().length() > 0) {
				timeFlowIS.setOrigin(pipsObject.getOrigin());
			}
			
			//source
			if(pipsObject.getInfoSourceMap() != null && !pipsObject.getInfoSourceMap().isEmpty()) {
				if(pipsObject.getInfoSourceMap().get("srcType") != null) {
					timeFlowIS.setSrcType((Integer)pipsObject.getInfoSourceMap().get("srcType"));
				} else {
					timeFlowIS.setSrcType(0);
				}
				timeFlowIS.setSrcChannel((String)pipsObject.getInfoSourceMap().get("srcChannel"));
				timeFlowIS.setSource((String)pipsObject.getInfoSourceMap().get("source"));
				
				//是否是过去日期
				if(pipsObject.getInfoSourceMap().get("isPastAnchor") != null) {
					timeFlowIS.setIsPastAnchor((Boolean)pipsObject.getInfoSourceMap().get("isPastAnchor"));
				} else {
					timeFlowIS.setIsPastAnchor(false);
				}
				
				//日期类型
				timeFlowIS.setCalendarType((String)pipsObject.getInfoSourceMap().get("calendartype"));
			}

		}
	}
	
	/**
	 * Both branches build the same window from timelen minutes and differ only in type: 0 when
	 * before is true, 1 otherwise. With timelen 0 the window runs from start to start plus one
	 * minute; with 15 it runs from 15 minutes before start up to start.
	 */
	public static void toNotifyRecord(TimeFlowIS timeFlowIS, NotifyRecord notifyRecord, String pipsObjId, int timelen, boolean before) {
		
		if(before) {
			
			Date stime = timeFlowIS.getStarttime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(stime);

			if(timelen == 0) {
				notifyRecord.setStime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE,1); //时间延续1分钟
				notifyRecord.setEtime(calendar.getTime());
			} else {
				notifyRecord.setEtime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE,timelen * (-1));
				notifyRecord.setStime(calendar.getTime());
			}
			
			notifyRecord.setIsid(timeFlowIS.getIsid());
			notifyRecord.setNotified(false);
			notifyRecord.setType(0);
			
		} else {
			
			Date stime = timeFlowIS.getStarttime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(stime);

			if(timelen == 0) {
				notifyRecord.setStime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE,1); //时间延续1分钟
				notifyRecord.setEtime(calendar.getTime());
			} else {
				notifyRecord.setEtime(timeFlowIS.getStarttime());
				calendar.add(Calendar.MINUTE,timelen * (-1));
				notifyRecord.setStime(calendar.getTime());
			}

			notifyRecord.setIsid(timeFlowIS.getIsid());
			notifyRecord.setNotified(false);
			notifyRecord.setType(1);
		}
		
		// Links the record to the given pipsid and, as its time card, to the TimeFlowIS id.
		notifyRecord.setPipsid(pipsObjId);
		notifyRecord.setTimecardid(timeFlowIS.getId());
	}
	
	/**
	 * Count and recentTime come from the caller as given; the time card id is the TimeFlowIS id.
	 */
	public static void toCycleRecord(TimeFlowIS timeFlowIS, CycleRecord cycleRecord, String pipsObjId, int count, Date recentTime) {
		cycleRecord.setIsid(timeFlowIS.getIsid());
		cycleRecord.setPipsid(pipsObjId);
		cycleRecord.setType(timeFlowIS.getType());
		cycleRecord.setCount(count);
		cycleRecord.setRecentTime(recentTime);
		cycleRecord.setTimecardid(timeFlowIS.getId());
	}
	
}
