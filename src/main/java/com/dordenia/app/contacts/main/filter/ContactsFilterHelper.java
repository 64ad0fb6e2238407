package com.dordenia.app.contacts.main.filter;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

public class ContactsFilterHelper {

	/**
	 * Cache of every option per filter group, built on the first getDefaultData call and returned
	 * afterwards as the same mutable map.
	 */
	private Map<Filter, List<FilterOption>> data;

	/**
	 * Cache of the initially selected options, built on the first getDefaultSelectedData call; it
	 * holds only the TIME and IMPORTANCE keys.
	 */
	private Map<Filter, List<FilterOption>> selectedData;

	private static ContactsFilterHelper inst;

	public enum Filter {
		TIME, IMPORTANCE,TIME_INTERVAL;
		/**
		 * Turns a constant's name back into the constant; unlike valueOf, an unknown or null
		 * string gives null instead of throwing.
		 */
		public static Filter getFilter(String f) {
			if (TIME.toString().equals(f)) {
				return TIME;
			}
			if (IMPORTANCE.toString().equals(f)) {
				return IMPORTANCE;
			}
			if (TIME_INTERVAL.toString().equals(f)) {
				return TIME_INTERVAL;
			}
			return null;
		}
	}

	public enum FilterOption {
		TIME_ALL, TIME_TOMORROW, TIME_THREEDAY, TIME_THISWEEK, TIME_THISMONTH, TIME_NEXTMONTH, TIME_FUTURE, IMPO_VERY, IMPO_IMPORTANCE, IMPO_NORMAL,
		TIME_INTERVAL_TODAY,//今天
		TIME_INTERVAL_YESTERDAY,
		TIME_INTERVAL_THISWEEK,//本周
		TIME_INTERVAL_LASTWEEK,//上周
		TIME_INTERVAL_THISMONTH,//整月
		TIME_INTERVAL_LASTMONTH,
		TIME_INTERVAL_CUSTOM;
		/**
		 * Same lookup as Filter.getFilter: an exact constant name gives that constant, and
		 * anything else, null included, gives null.
		 */
		public static FilterOption getFilterOption(String f) {
			if (TIME_ALL.toString().equals(f)) {
				return TIME_ALL;
			}
			if (TIME_TOMORROW.toString().equals(f)) {
				return TIME_TOMORROW;
			}
			if (TIME_THREEDAY.toString().equals(f)) {
				return TIME_THREEDAY;
			}
			if (TIME_THISWEEK.toString().equals(f)) {
				return TIME_THISWEEK;
			}
			if (TIME_THISMONTH.toString().equals(f)) {
				return TIME_THISMONTH;
			}
			if (TIME_NEXTMONTH.toString().equals(f)) {
				return TIME_NEXTMONTH;
			}
			if (TIME_FUTURE.toString().equals(f)) {
				return TIME_FUTURE;
			}
			if (IMPO_VERY.toString().equals(f)) {
				return IMPO_VERY;
			}
			if (IMPO_IMPORTANCE.toString().equals(f)) {
				return IMPO_IMPORTANCE;
			}
			if (IMPO_NORMAL.toString().equals(f)) {
				return IMPO_NORMAL;
			}
			if (TIME_INTERVAL_TODAY.toString().equals(f)) {
				return TIME_INTERVAL_TODAY;
			}
			if (TIME_INTERVAL_YESTERDAY.toString().equals(f)) {
				return TIME_INTERVAL_YESTERDAY;
			}
			if (TIME_INTERVAL_THISWEEK.toString().equals(f)) {
				return TIME_INTERVAL_THISWEEK;
			}
			if (TIME_INTERVAL_LASTWEEK.toString().equals(f)) {
				return TIME_INTERVAL_LASTWEEK;
			}
			if (TIME_INTERVAL_THISMONTH.toString().equals(f)) {
				return TIME_INTERVAL_THISMONTH;
			}
			if (TIME_INTERVAL_LASTMONTH.toString().equals(f)) {
				return TIME_INTERVAL_LASTMONTH;
			}
			if (TIME_INTERVAL_CUSTOM.toString().equals(f)) {
				return TIME_INTERVAL_CUSTOM;
			}
			return null;
		}
	}

	/**
	 * Pairs a selected option with an optional date range. In this code start and end are read
	 * only for TIME_INTERVAL_CUSTOM, so other options use the one-argument constructor, which
	 * leaves both null.
	 */
	public static class FilterCondition {
		private FilterOption option;
		private Date start;
		private Date end;

		public FilterCondition(FilterOption option) {
			this(option,null,null);
		}

		public FilterCondition(FilterOption option, Date start, Date end) {
			this.option = option;
			this.start = start;
			this.end = end;
		}

		public FilterOption getOption() {
			return option;
		}

		public void setOption(FilterOption option) {
			this.option = option;
		}

		public Date getStart() {
			return start;
		}

		public void setStart(Date start) {
			this.start = start;
		}

		public Date getEnd() {
			return end;
		}

		public void setEnd(Date end) {
			this.end = end;
		}

	}

	private ContactsFilterHelper() {
	}

	public static synchronized ContactsFilterHelper getInstance() {
		if (inst == null) {
			inst = new ContactsFilterHelper();
		}
		return inst;
	}

	/**
	 * 获取全部的数据
	 * 
	 * @return 返回每组中数据{titleA:{1,2,3,4}}
	 */
	public Map<Filter, List<FilterOption>> getDefaultData() {
		// Built only once, so any change a caller makes to the returned map or its lists persists.
		// Being a HashMap, it returns the groups in no fixed order, but each list keeps the order
		// added here.
		if (this.data == null) {
			this.data = new HashMap<Filter, List<FilterOption>>();
			List<FilterOption> timeOption = new ArrayList<FilterOption>();
			timeOption.add(FilterOption.TIME_ALL);
			timeOption.add(FilterOption.TIME_TOMORROW);
			timeOption.add(FilterOption.TIME_THREEDAY);
			timeOption.add(FilterOption.TIME_THISWEEK);
			timeOption.add(FilterOption.TIME_THISMONTH);
			timeOption.add(FilterOption.TIME_NEXTMONTH);
			this.data.put(Filter.TIME, timeOption);
			
			List<FilterOption> timeIntervalOption = new ArrayList<FilterOption>();
			timeIntervalOption.add(FilterOption.TIME_INTERVAL_TODAY);
			timeIntervalOption.add(FilterOption.TIME_INTERVAL_YESTERDAY);
			timeIntervalOption.add(FilterOption.TIME_INTERVAL_THISWEEK);
			timeIntervalOption.add(FilterOption.TIME_INTERVAL_LASTWEEK);
			timeIntervalOption.add(FilterOption.TIME_INTERVAL_THISMONTH);
			timeIntervalOption.add(FilterOption.TIME_INTERVAL_LASTMONTH);
			timeIntervalOption.add(FilterOption.TIME_INTERVAL_CUSTOM);
			this.data.put(Filter.TIME_INTERVAL, timeIntervalOption);

			List<FilterOption> impoOption = new ArrayList<FilterOption>();
			impoOption.add(FilterOption.IMPO_VERY);
			impoOption.add(FilterOption.IMPO_IMPORTANCE);
			impoOption.add(FilterOption.IMPO_NORMAL);
			this.data.put(Filter.IMPORTANCE, impoOption);

		}
		return this.data;
	}
	
	public Filter getDefaultFilter() {
		return Filter.IMPORTANCE;
	}

	/**
	 * 获取默认选中的数据
	 * 
	 * @return 返回每组中数据{titleA:{1}}
	 */
	public Map<Filter, List<FilterOption>> getDefaultSelectedData() {
		// Preselects TIME_ALL, which filter(ContactsTodoItem, ...) treats as no restriction. The
		// IMPORTANCE list starts empty, and there is no TIME_INTERVAL key, so
		// get(Filter.TIME_INTERVAL) returns null.
		if (this.selectedData == null) {
			this.selectedData = new HashMap<Filter, List<FilterOption>>();
			List<FilterOption> timeOption = new ArrayList<FilterOption>();
			timeOption.add(FilterOption.TIME_ALL);
			this.selectedData.put(Filter.TIME, timeOption);

			List<FilterOption> impoOption = new ArrayList<FilterOption>();
			this.selectedData.put(Filter.IMPORTANCE, impoOption);
		}
		return this.selectedData;
	}

	/**
	 * 筛选日程
	 * 
	 * @param todoItem
	 * @param selectedType
	 * @return
	 */
	public static boolean filter(ContactsTodoItem todoItem, FilterOption selectedType) {
		// A null option and TIME_ALL pass every item. Importance and TIME_INTERVAL options match
		// no branch below, so start and end stay null and the item passes too.
		if (selectedType != null && selectedType != FilterOption.TIME_ALL) {
			Date start = null;
			Date end = null;
			// Every window is built from today's local midnight, so each bound falls on a day
			// boundary.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (selectedType == FilterOption.TIME_TOMORROW) {
				// 明天
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				start = calendar.getTime();
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				end = calendar.getTime();
			} else if (selectedType == FilterOption.TIME_FUTURE) {
				// 后天未来
				calendar.add(Calendar.DAY_OF_MONTH, 2);
				// Starts at the day after tomorrow with no end, so any item ending on or after
				// that midnight passes.
				start = calendar.getTime();
				end = null;
			} else if (selectedType == FilterOption.TIME_THREEDAY) {
				// 未来三天
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				// Three days starting tomorrow: on a Monday this gives Tuesday 00:00 to Friday
				// 00:00.
				start = calendar.getTime();
				calendar.add(Calendar.DAY_OF_MONTH, 3);
				end = calendar.getTime();
			} else if (selectedType == FilterOption.TIME_THISWEEK) {
				// 本周
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				start = calendar.getTime();
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				// Calendar numbers Sunday 1 and Monday 2; mapping Sunday to 8 lets diff = 2 -
				// dayOfWeek step back to this week's Monday, giving weeks that start on Monday.
				// Wednesday (4): diff -2 reaches Monday, and adding 7 gives next Monday 00:00.
				// Sunday (8): diff -6 reaches the previous Monday, and adding 7 gives the
				// following day.
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				dayOfWeek = dayOfWeek == 1 ? 8 : dayOfWeek;
				int diff = 2 - dayOfWeek;
				calendar.add(Calendar.DAY_OF_MONTH, diff);
				calendar.add(Calendar.DAY_OF_MONTH, 7);
				end = calendar.getTime();
			} else if (selectedType == FilterOption.TIME_THISMONTH) {
				// 本月
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				start = calendar.getTime();
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				// Setting day 1 before adding a month avoids clamping: on 31 January, adding a
				// month directly would give the last day of February, while this order gives 1
				// February 00:00.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, 1);
				end = calendar.getTime();
			} else if (selectedType == FilterOption.TIME_NEXTMONTH) {
				// 下月
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, 1);
				start = calendar.getTime();
				calendar.add(Calendar.MONTH, 1);
				end = calendar.getTime();
			}
			Date itemStart = todoItem.getCard().getStart();
			Date itemEnd = todoItem.getCard().getEnd();
			// Overlap test: the item is dropped only when it lies wholly after end or wholly
			// before start. after and before are strict, so an item that exactly touches a bound
			// still passes. itemStart must be non-null whenever end is set, and itemEnd whenever
			// start is set.
			if (end != null && itemStart.after(end)) {
				return false;
			}
			if (start != null && itemEnd.before(start)) {
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * 筛選联系人
	 * 
	 * @param contact
	 * @param selectedType
	 * @return
	 */
	public static boolean filter(ContactsContact contact, List<FilterCondition> selectedType) {
		// A null or empty condition list accepts every contact.
		if ((selectedType != null) && (!selectedType.isEmpty())) {
			FilterOption option = null;
			String importanceId = contact.getImportance();
			// Codes "1", "2" and "3" map to IMPO_VERY, IMPO_IMPORTANCE and IMPO_NORMAL. A null,
			// empty or other code leaves option null, so the contact is rejected whenever
			// conditions exist.
			if ((importanceId != null) && (!importanceId.isEmpty())) {
				if (importanceId.equals("1")) {
					option = FilterOption.IMPO_VERY;
				} else if (importanceId.equals("2")) {
					option = FilterOption.IMPO_IMPORTANCE;
				} else if (importanceId.equals("3")) {
					option = FilterOption.IMPO_NORMAL;
				}
			}
			if (option != null) {
				// Conditions combine as OR, so one matching option is enough; conditions holding
				// time options never match.
				for (FilterCondition condition:selectedType) {
					if (condition.getOption() == option) {
						return true;
					}
				}
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * 根据筛选条件过滤关系
	 * 
	 * @param relationInfo
	 * @param selectedType
	 * @return
	 */
	public static boolean filter(ContactRelationInfo relationInfo, FilterCondition selectedType) {
		if (selectedType == null) {
			return true;
		}
		
		FilterOption filterOption = selectedType.getOption();
		Date date = relationInfo.getSortTime();
		Date start = null;
		Date end = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (filterOption == FilterOption.TIME_INTERVAL_CUSTOM) {
			start = selectedType.getStart();
			end = selectedType.getEnd();
			// A custom range is inclusive by calendar day: a date earlier than start but on the
			// same day, or later than end but on the same day, still passes. A null bound leaves
			// that side open.
			if (start != null && date.before(start) && !DateUtils.isSameDay(date, start)) {
				return false;
			}
			if (end != null && date.after(end) && !DateUtils.isSameDay(date, end)) {
				return false;
			}
			return true;
		} else if (filterOption == FilterOption.TIME_INTERVAL_LASTMONTH) {
			// Setting day 1 before the month arithmetic makes start the first of last month and
			// end the first of this month, both at 00:00, whatever today's day number is.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
			start = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			end = calendar.getTime();
		} else if (filterOption == FilterOption.TIME_INTERVAL_LASTWEEK) {
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			dayOfWeek = dayOfWeek == 1 ? 8 : dayOfWeek;
			int diff = 2 - dayOfWeek;
			calendar.add(Calendar.DAY_OF_MONTH, diff - 7);
			start = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			end = calendar.getTime();
		} else if (filterOption == FilterOption.TIME_INTERVAL_THISMONTH) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			start = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			end = calendar.getTime();
		} else if (filterOption == FilterOption.TIME_INTERVAL_THISWEEK) {
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			dayOfWeek = dayOfWeek == 1 ? 8 : dayOfWeek;
			int diff = 2 - dayOfWeek;
			calendar.add(Calendar.DAY_OF_MONTH, diff);
			start = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			end = calendar.getTime();
		} else if (filterOption == FilterOption.TIME_INTERVAL_TODAY) {
			start = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			end = calendar.getTime();
		} else if (filterOption == FilterOption.TIME_INTERVAL_YESTERDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			start = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			end = calendar.getTime();
		}
		if (start != null && end != null) {
			if (!date.before(start) && date.before(end)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * TIME and TIME_INTERVAL share one localized title; null or any other group gives an empty
	 * string.
	 */
	public static String getFilterShowName(ContactsFilterHelper.Filter filter) {
		if (filter == ContactsFilterHelper.Filter.IMPORTANCE) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Importance");
		} else if (filter == ContactsFilterHelper.Filter.TIME) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time");
		} else if (filter == ContactsFilterHelper.Filter.TIME_INTERVAL) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time");
		}
		return "";
	}

	/**
	 * Each option has its own resource key; a null option falls through to an empty string.
	 */
	public static String getFilterOptionShowName(FilterOption option) {
		if (option == FilterOption.IMPO_IMPORTANCE) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Importance_Importance");
		} else if (option == FilterOption.IMPO_NORMAL) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Importance_Normal");
		} else if (option == FilterOption.IMPO_VERY) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Importance_Very");
		} else if (option == FilterOption.TIME_ALL) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_All");
		} else if (option == FilterOption.TIME_FUTURE) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Future");
		} else if (option == FilterOption.TIME_NEXTMONTH) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_NextMonth");
		} else if (option == FilterOption.TIME_THISMONTH) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_ThisMonth");
		} else if (option == FilterOption.TIME_THISWEEK) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_ThisWeek");
		} else if (option == FilterOption.TIME_THREEDAY) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_ThreeDay");
		} else if (option == FilterOption.TIME_TOMORROW) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Tomorrow");
		} else if (option == FilterOption.TIME_INTERVAL_CUSTOM) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Interval_Custom");
		} else if (option == FilterOption.TIME_INTERVAL_LASTMONTH) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Interval_LastMonth");
		} else if (option == FilterOption.TIME_INTERVAL_LASTWEEK) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Interval_LastWeek");
		} else if (option == FilterOption.TIME_INTERVAL_THISMONTH) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Interval_ThisMonth");
		} else if (option == FilterOption.TIME_INTERVAL_THISWEEK) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Interval_ThisWeek");
		} else if (option == FilterOption.TIME_INTERVAL_TODAY) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Interval_Today");
		} else if (option == FilterOption.TIME_INTERVAL_YESTERDAY) {
			return UIAdapterUtil.getInstance().getLocalString("Contacts_Filter_Title_Time_Interval_Yesterday");
		}
		return "";
	}
}
