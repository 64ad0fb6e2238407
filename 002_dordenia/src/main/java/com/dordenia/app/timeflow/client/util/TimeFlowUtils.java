/*
 * Static helpers for the time flow view. They build TimeFlowISNode objects, either a new one
 * spanning the next hour or ones copied from TimeFlowIS data. They also pick localized titles and
 * weekday names, test category paths for birthday codes, and search use records by person. The
 * search sends a SQL condition to the OriExplorerService.lookUserecords service and then trims
 * each result's person list, using the regex below to turn "name<address>" entries into bare
 * names.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * tiemflow util类
 * 
 */
public class TimeFlowUtils {
  /**
   * Group 1 is the text before '<'; the bracketed part must be a mail address or exactly nine
   * digits for a match.
   */
  private static final String EMAIL_PATTERN =
      "([^<]*)<(\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*|[0-9]{9})>";

	/**
	 * 创建TimeFlowISNode
	 */
	public static TimeFlowISNode createTimeFlowISNode() {
		TimeFlowISNode node = new TimeFlowISNode();

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		node.setStartDate(cal.getTime());
		// Calendar is lenient by default, so at 23:15 the hour becomes 24 and the end rolls over
		// to 00:15 the next day.
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
		node.setEndDate(cal.getTime());
		
		node.setTfisType(3);

        // IS来源类型
        node.setSrcType(0);
        // IS来源渠道。
        node.setSrcChannel("OriTimeFlow");
		// 日历视图的类型。0为正常类型，1为MAP视图。
		node.setCalendarType("0");
		// 1是timeflow
		node.setSource("0");

		return node;
	}
	
	/**
	 * 获取过去时间用datadict中的字段：如1行日期之前的、1周日期之前等
	 */
	public static List<String> getBeforeTimeLenType() {
		List<String> ret = new ArrayList<String>();
		OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();

		return ret;
	}

	/**
	 * 获取当前日历的title。
	 */
	public static String getTimeFlowISTitle(String infocat, String title, int type) {
		String nodeTitle = title == null ? "" : title;

		// 日历类型为bip，如果是生日相关的需要显示生日suffix
		if (type == 1 && (infocat.contains("[2002]") || infocat.contains("[1580]"))) {
			nodeTitle += UIAdapterUtil.getInstance().getLocalString("TimeFlow_Birthday_Rename_Suffix");
		}

		return nodeTitle;
	}

	/**
	 * 将TimeFlowIS的集合转换成为TimeFlowISNode的集合。
	 */
	public static List<TimeFlowISNode> convertTimeFlowISToNode(List<TimeFlowIS> isList) {
		List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();

		// A null input gives an empty list, never null.
		if (isList != null) {
			for (TimeFlowIS ical : isList) {
				TimeFlowISNode node = new TimeFlowISNode();
				node.setId(ical.getISID());
                node.setTfId(ical.getID());
                node.setCid(ical.getTPID());
				node.setTitle(ical.getTITLE());
				node.setStartDate(ical.getSTARTTIME());
				node.setEndDate(ical.getENDTIME());
				// Priority is always "1" and dragging is turned off for every node built here,
				// whatever the source data holds.
				node.setPriority("1");
				node.setCategories(ical.getInfocat());
				node.setAddress(ical.getLabeladdress());
                // IS来源类型
                node.setSrcType(ical.getSrcType());
                // IS来源渠道。
                node.setSrcChannel(ical.getSrcChannel());
				// IS的来源。
				node.setSource(ical.getSource());

				if (ical.isPastAnchor()) {
					node.setAnchor(true);
				}
                // 如果设置为锚点的时候，默认设置是使用红色的左三角来显示的
				if (ical.isPastAnchor()) {
					node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
				}
                // 初始化当前node的类型。
                node.setTfisType(ical.getTYPE());
				//此时导入的时候，默认不可拖动。
				node.setDraggable(false);
				node.setCalendarType(ical.getCalendarType());
				
				nodes.add(node);
			}
		}

		return nodes;
	}

  /**
   * 将当前的时间转换成为星期，如Monday，Tuesday
   * 
   * @param datetime 当前时间
   * @return 时间对应的星期
   */
	public static String dateToWeek(Date datetime) {
    if (datetime == null) {
      datetime = new Date();
    }

    String[] weekDays =
    		{ UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Sunday"),
					UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Monday"),
					UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Tuesday"),
					UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Wednesday"),
					UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Thursday"),
					UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Friday"),
					UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Saturday")
			};
	   Calendar cal = Calendar.getInstance();
	    cal.setTime(datetime);

	    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday gives 4 - 1 = 3,
	    // which indexes the Wednesday string.
	    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
	    if (w < 0) {
	        w = 0;
	    }
    return weekDays[w];
	}

	/**
	 * 根据人名或邮箱搜索userecord
	 * @param keyWord 人名或邮箱
	 * @return List<UseRecordView>
	 */
	public static List<UseRecordView> searchUserecords(String keyWord) {
		try {
			JSONObject Info = new JSONObject();
			// 1 需返回的字段
			Info.put("fields", "infoid, max(labeltime) as labeltime, fromperson");
			// Only the LIKE pattern is escaped; the later name check uses the raw keyWord.
			String handledKeyWord = DataStoreUtil.sqlEscapeLikeSelect(keyWord);// 处理sql中的特殊字符
			// Results shared through the two named channels are left out, and grouping by infoid
			// with max(labeltime) gives one row per info with its latest time.
			String sqlCondition = "sharechannel!='" + "微信" + "' and sharechannel!='" + "QQ" + "' and fromperson like '%"
					+ handledKeyWord + "%'" + DataStoreUtil.SQL_ESCAPE + " group by infoid";
			Info.put("condition", sqlCondition);
			List<UseRecordView> recordViews = ((JSONArray) Service.execute("OriExplorerService.lookUserecords", Info,
					true)).getList();
			// The SQL LIKE matches the whole field, addresses included, so each row is checked
			// again here against the names alone.
			if (recordViews != null && !recordViews.isEmpty()) { // 如果fromperson中没有所搜的keyWord，要移除当前值
				Iterator<UseRecordView> it = recordViews.iterator();
				for (; it.hasNext();) {
					UseRecordView useRecordView = it.next();
					String fromPerson = useRecordView.getFromPerson();
					// Rows with an empty or null fromPerson are kept as they came.
					if (fromPerson == null || fromPerson.isEmpty()) {
						continue;
					}
					boolean needRemove = true;
					List<String> retPersons = new ArrayList<String>();
					String[] persons = fromPerson.split(";");
					for (String person : persons) {
						String personName = getPersonName(person);
						// With keyWord "an" and fromPerson "Ann<mailbox>;Bob", the names are "Ann"
						// and "Bob"; only "Ann" matches, so the row stays and its fromPerson is
						// rebuilt from "Ann" alone.
						if (personName.toLowerCase().contains(keyWord.toLowerCase())) {
							retPersons.add(personName);
							needRemove = false;
						}
					}
					if (needRemove) {
						it.remove();
						continue;
					}
					if (!retPersons.isEmpty()) { // 为了和表达条一致性：如果是邮件，显示人名
						useRecordView.setFromPerson(Utils.changeListToString(retPersons, "", ";"));
					}
				}

			}
			return recordViews;
		} catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * emailID使用xxx<XXXXXXX>表示，转换为xxx
	 */
	private static String getPersonName(String person) {
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(person);
		// find allows the bracketed entry anywhere in the string; a string with no such entry is
		// returned unchanged.
		if (matcher.find()) {
            return matcher.group(1);
		}
		return person;
	}
	
	/**
	 * 判断当前日历是否生日相关的
	 * @param path 日历的分类
	 */
	public static boolean isContainBirthday(String path) {
	    boolean retVal = false;
	    if (path == null) {
	        return retVal;
	    }
	    //包含生日相关的直接return true
	    if (path.contains("[2002]") || path.contains("[2011]") || path.contains("[1580]")) {
	        return true;
	    }
	    return retVal;
	}
}
