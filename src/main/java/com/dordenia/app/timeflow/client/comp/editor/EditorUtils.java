/*
 * Moves time values between a TimeCard and the editor's form map. setDataBeforeShow writes
 * procstarttime and procendtime entries, each a map holding a Date under "date" and an Integer
 * under "type", and setDataBeforeSave reads them back into the card. handleToDoTimes adjusts those
 * two dates in place by their types through TimeFlowUtil.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorUtils {

	@SuppressWarnings("unchecked")
	public static void setDataBeforeShow(Map<String, Object> mapData,
			TimeCard card) {
		if (card == null) {
			return;
		}

		Object obj = null;
		// Cards with a null or blank id leave the time entries untouched. The dates are copied, so
		// the form and the card never share a Date object.
		if ((card.getId() != null) && !card.getId().trim().isEmpty()) {
			Map<String, Object> procstarttime = new HashMap<String, Object>();
			Map<String, Object> procendtime = new HashMap<String, Object>();

			procstarttime.put("date", new Date(card.getStart().getTime()));
			procstarttime.put("type", new Integer(card.getStartTimeType()));

			procendtime.put("date", new Date(card.getEnd().getTime()));
			procendtime.put("type", new Integer(card.getEndTimeType()));

			mapData.put("procstarttime", procstarttime);
			mapData.put("procendtime", procendtime);
		}

		// 以时间步率
		obj = mapData.get("aftertimelen");
		// aftertimelen is filled only if the form already holds a HashMap under that key; the
		// card's value goes under that map's "input" key.
		if ((obj != null) && obj instanceof HashMap) {
			HashMap<String, Object> values = (HashMap<String, Object>) obj;

			if (null != card.getAfterTimeLen()) {
				values.put("input", new Integer(card.getAfterTimeLen()));
			}
		}
	}

	public static Integer setDataBeforeSave(Map<String, Object> mapData,
			TimeCard card) {
		// Both time maps must be present with a date and a type, or this throws. A null card skips
		// them but aftertimelen is still read.
		if (card != null) {
			Map<String, Object> procstarttime = (Map<String, Object>) mapData
					.get("procstarttime");
			Date datestart = (Date) procstarttime.get("date");
			Integer typestart = (Integer) procstarttime.get("type");

			Map<String, Object> procendtime = (Map<String, Object>) mapData
					.get("procendtime");
			Date dateend = (Date) procendtime.get("date");
			Integer typeend = (Integer) procendtime.get("type");

			card.setStart(new Date(datestart.getTime()));
			card.setStartTimeType(typestart);
			card.setEnd(new Date(dateend.getTime()));
			card.setEndTimeType(typeend);
		}

		Integer type = null;
		Object obj = mapData.get("aftertimelen");
		// Only a String value is parsed: "30" gives 30, a non-numeric string throws
		// NumberFormatException, and any other value returns null.
		if ((obj != null) && (obj instanceof String)) {
			type = Integer.parseInt((String) obj);
		}

		return type;
	}

	public static void handleToDoTimes(Map<String, Object> mapData) {
		Map<String, Object> procstarttime = (Map<String, Object>) mapData
				.get("procstarttime");
		Map<String, Object> procendtime = (Map<String, Object>) mapData
				.get("procendtime");
		Date datestart = (Date) procstarttime.get("date");
		Integer typestart = (Integer) procstarttime.get("type");

		Date dateend = (Date) procendtime.get("date");
		Integer typeend = (Integer) procendtime.get("type");

		// 按照快捷类型处理时间
		List<Date> dateList = TimeFlowUtil.adjustTimeByType(datestart,
				typestart, dateend, typeend);
		// With fewer than two adjusted dates the original dates are kept. Either way they are
		// written back into the same nested maps, so mapData itself is changed.
		if ((dateList != null) && (dateList.size() >= 2)) {
			datestart = dateList.get(0);
			dateend = dateList.get(1);
		}

		// 按照快捷类型处理时间,覆盖原先的时间
		procstarttime.put("date", datestart);
		procendtime.put("date", dateend);
	}
}
