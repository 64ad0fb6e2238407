/*
 * Finds festivals and solar terms for dates by matching each day against four lookup tables and a
 * per-year solar term map. The constructor fills the shared static tables from space-separated
 * resource strings. getFestival describes one date, while getAllFestivals walks a date range one
 * day at a time through fetchSolarFestivals, collects each matching day into mFestivals and sorts
 * it. A day is matched by its lunar date, by month plus nth weekday, by month-day, and by exact
 * date against solar terms from LunarCalendar.qiCalc. checkOneDayIsFestivals and isLunarFestival
 * are lighter checks that use only some of these tables.
 */
package com.dordenia.framework.common.date;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FestivalsManager {

  /**
   * Twenty-four labels read once at class initialisation; fetchLunarFestivals uses two per
   * calendar month, at indexes (month-1)*2 and the one after.
   */
  private static final String[] solarTerm = new String[]{
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_1"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_2"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_3"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_4"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_5"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_6"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_7"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_8"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_9"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_10"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_11"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_12"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_13"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_14"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_15"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_16"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_17"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_18"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_19"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_20"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_21"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_22"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_23"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_solarTerm_24")
  };
  /**
   * Month-day entries looked up by "MM-dd" strings once loaded into westSolarFtv.
   */
  private static final String[] wsFtv = new String[]{
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_1"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_2"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_3"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_4"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_5"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_6"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_7"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_8"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_9"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_10"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_11"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wsFtv_12")
  };
  /**
   * Also keyed by "MM-dd"; this table is checked after westSolarFtv, so on a shared day its flags
   * win in getFestival.
   */
  private static final String[] csFtv = new String[]{UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_csFtv_1"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_csFtv_2"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_csFtv_3"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_csFtv_4"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_csFtv_5"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_csFtv_6"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_csFtv_7")
  };
  /**
   * Keys are compared with lunar text from LunarTools.solarTolunar in the range walks and from
   * getFormatLunar in getFestival.
   */
  private static final String[] lFtv = new String[]{UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_1"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_2"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_3"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_4"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_5"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_6"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_7"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_lFtv_8")
  };
  /**
   * Keys take the monthWeekKey form: two-digit month, nth occurrence of the weekday, then weekday
   * 0-6.
   */
  private static final String[] wFtv = new String[]{UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wFtv_1"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wFtv_2"),
    UIAdapterUtil.getInstance().getGlobalString("DateTime_lable_wFtv_3")
  };
  /**
   * These maps are static and shared by every instance; each constructor call puts the same
   * entries again, so later constructions overwrite equal keys rather than adding new ones.
   */
  private static final HashMap<String, String> westSolarFtv = new HashMap<String, String>();
  private static final HashMap<String, String> chinaSolarFtv = new HashMap<String, String>();
  private static final HashMap<String, String> lunarFtv = new HashMap<String, String>();
  private static final HashMap<String, String> westFtv = new HashMap<String, String>();
  /**
   * Replaced with a new list on each getAllFestivals call; the list handed back is this field
   * itself, so an earlier returned list is left alone by later calls.
   */
  List<Festivals> mFestivals;

  public FestivalsManager() {
    loadWestSolarFestivals();
    loadChinaSolarFestivals();
    loadLunarFestivals();
    loadWestFestivals();
  }

  private void loadWestSolarFestivals() {
    String[] items;

    for (String wsfItem : wsFtv) {
      // Each resource string must hold a key and a name separated by a space: items[0] becomes the
      // key and items[1] the name, so a string with no space throws ArrayIndexOutOfBoundsException
      // from the constructor, and words after the second are dropped.
      items = wsfItem.split(" ");
      westSolarFtv.put(items[0], items[1]);
    }
  }

  private void loadChinaSolarFestivals() {
    String[] items;


    for (String csfItem : csFtv) {
      items = csfItem.split(" ");
      chinaSolarFtv.put(items[0], items[1]);
    }
  }

  private void loadLunarFestivals() {
    String[] items;

    for (String lunItem : lFtv) {
      items = lunItem.split(" ");
      lunarFtv.put(items[0], items[1]);
    }
  }

  private void loadWestFestivals() {
    String[] items;

    for (String lunItem : wFtv) {
      items = lunItem.split(" ");
      westFtv.put(items[0], items[1]);
    }
  }

  /**
   * Both start and end are excluded from the walk. The null check always passes, since
   * doFetchFestivals always assigns a list; the sort relies on the ordering Festivals defines.
   */
  public List<Festivals> getAllFestivals(Date start, Date end) {
    doFetchFestivals(start, end);
    if (mFestivals != null) {
      Collections.sort(mFestivals);
    }
    return mFestivals;
  }

  /**
   * Previous results are discarded first. The true/false flags passed here never reach a stored
   * entry, because every matching branch overwrites both flags before an entry is added.
   */
  private void doFetchFestivals(Date start, Date end) {
    mFestivals = new ArrayList<Festivals>();
    fetchSolarFestivals(start, end, true, false);
  }

  /**
   * Always builds a Festivals for the date, even when no table matches; then festivalName is empty
   * and desc falls back to lunar text. The two boolean parameters are returned unchanged when
   * nothing matches, otherwise the last matching table decides them. Null is returned only when an
   * exception is caught and logged.
   */
  public Festivals getFestival(Date date, boolean isWestFtv, boolean isLunarFestival) {
    Festivals result = null;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    String festivalName = "";

    Calendar c = Calendar.getInstance();
    c.setTime(date);
    int startYear = c.get(Calendar.YEAR);

    LunarCalendar lc = new LunarCalendar();
    HashMap<String, String> qiFtv = null;
    // Solar terms of the previous, current and next year are merged into the first map, keyed by
    // "yyyy-MM-dd", so one lookup below finds a term from any of the three; later years overwrite
    // equal keys.
    qiFtv = lc.qiCalc(startYear - 1);
    HashMap<String, String> qiFtvYear = lc.qiCalc(startYear);
    qiFtv.putAll(qiFtvYear);
    HashMap<String, String> qiFtvNextYear = lc.qiCalc(startYear + 1);
    qiFtv.putAll(qiFtvNextYear);
    try {
      Calendar calendar = Calendar.getInstance();
      // The week is set to start on Sunday whatever the default locale, so weekday is 0-based
      // below.
      calendar.setFirstDayOfWeek(Calendar.SUNDAY);
      // Always true here, because of the line above.
      boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);

      // Calendar's DAY_OF_WEEK runs 1 - 7 from Sunday to Saturday
      Date currentDate = date;
      calendar.setTime(currentDate);

      festivalName = "";

      // This key form differs from the LunarTools.solarTolunar text used in the range walk, so a
      // lunarFtv key matches in both paths only if the two produce the same text.
      String lunarName = getFormatLunar(currentDate);

      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH) + 1;
      int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
      int weekday = calendar.get(Calendar.DAY_OF_WEEK);

      //get week of month
      calendar.set(Calendar.DATE, 1);
      Date firstDayOfMonth = calendar.getTime();
      // The long division truncates before Math.ceil, so ceil has nothing to round: days 1-7 give
      // 1, days 8-14 give 2, e.g. the 10th gives 9/7 = 1, +1 = 2. The result is the nth occurrence
      // of that weekday in the month; firstDayOfMonth keeps currentDate's time of day, so the
      // difference is in whole days.
      int weekByMonth = (int) Math.ceil((currentDate.getTime() - firstDayOfMonth.getTime()) / (86400000L * 7L)) + 1;

      // Sunday becomes 0 and Saturday 6, the form of the westFtv keys.
      if (isFirstSunday) {
        weekday = weekday - 1;
      }
      // Example: the second Sunday of May gives "05" + "2" + "0" =
      // "0520". The westFtv keys must use this form.
      String monthWeekKey = ((month < 10) ? "0" + month : month) + "" + weekByMonth + "" + weekday;

      // Tables are checked in a fixed order: lunar, nth weekday, west month-day, Chinese
      // month-day, solar term. Names are joined with "、" in that order, and each branch overwrites
      // both flags, so a day in both westSolarFtv and chinaSolarFtv ends with isWestFtv false.
      if (lunarFtv.containsKey(lunarName)) {
        if (!festivalName.equals("")) {
          festivalName += "、";
        }
        festivalName += lunarFtv.get(lunarName);
        isWestFtv = false;
        isLunarFestival = true;
      }

      if (westFtv.containsKey(monthWeekKey)) {
        if (!festivalName.equals("")) {
          festivalName += "、";
        }
        festivalName += westFtv.get(monthWeekKey);
        isWestFtv = true;
        isLunarFestival = false;
      }

      if (westSolarFtv.containsKey(monthDayFormat.format(currentDate))) {
        if (!festivalName.equals("")) {
          festivalName += "、";
        }
        festivalName += westSolarFtv.get(monthDayFormat.format(currentDate));
        isWestFtv = true;
        isLunarFestival = false;
      }

      if (chinaSolarFtv.containsKey(monthDayFormat.format(currentDate))) {
        if (!festivalName.equals("")) {
          festivalName += "、";
        }
        festivalName += chinaSolarFtv.get(monthDayFormat.format(currentDate));
        isWestFtv = false;
        isLunarFestival = false;
      }

      if (qiFtv.containsKey(dateFormat.format(currentDate))) {
        if (!festivalName.equals("")) {
          festivalName += "、";
        }
        festivalName += qiFtv.get(dateFormat.format(currentDate));
        isWestFtv = false;
        isLunarFestival = false;
      }

      String lunarMonthAndDay = getFormatLunar(currentDate);
      String desc = "";
      if (!festivalName.equals("")) {
        desc = festivalName;
      } else {
        // With no festival, desc is the month text for the first day of a lunar month, otherwise
        // the day text after "月"; if "月" is absent, indexOf gives -1 and the whole string is kept.
        if (lunarMonthAndDay.endsWith("初一")) {
          desc = lunarMonthAndDay.substring(0, lunarMonthAndDay.indexOf("初一"));
        } else {
          desc = lunarMonthAndDay.substring(lunarMonthAndDay.indexOf("月") + 1);
        }
      }
      // lunarMonthAndDay equals lunarName; both come from getFormatLunar on the same date.
      Festivals festival = new Festivals(date, lunarMonthAndDay, festivalName, desc, isWestFtv, isLunarFestival);
      result = festival;
    } catch (Exception ex) {
      Logger.getLogger(FestivalsManager.class.getName()).log(Level.SEVERE, null, ex);
    }
    return result;
  }

  /**
   * A new ChineseCalendar is built per call, and the month and day texts are joined with no
   * separator.
   */
  public String getFormatLunar(Date date) {
    String showDateString = "";
    ChineseCalendar cc = new ChineseCalendar(date);
    // 802: lunar month, 803: lunar day
    showDateString = (new StringBuffer().append(cc.getChinese(802))
      .append(
        cc.getChinese(803))).toString();
    return showDateString;
  }

  /**
   * Uses the same matching as getFestival, but appends an entry only for days with at least one
   * match. Solar terms come only from startYear-1 through startYear+1, so in a longer range days
   * of later years match no solar term.
   */
  private void fetchSolarFestivals(Date start, Date end, boolean isWestFtv, boolean isLunarFestival) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    String festivalName = "";

    Calendar c = Calendar.getInstance();
    c.setTime(start);
    int startYear = c.get(Calendar.YEAR);

    c.setTime(end);
    int endYear = c.get(Calendar.YEAR);
    LunarCalendar lc = new LunarCalendar();
    HashMap<String, String> qiFtv = null;
    qiFtv = lc.qiCalc(startYear - 1);
    HashMap<String, String> qiFtvYear = lc.qiCalc(startYear);
    qiFtv.putAll(qiFtvYear);
    HashMap<String, String> qiFtvNextYear = lc.qiCalc(startYear + 1);
    qiFtv.putAll(qiFtvNextYear);
    try {
      Calendar calendar = Calendar.getInstance();
      calendar.setFirstDayOfWeek(Calendar.SUNDAY);
      boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);

      // Calendar's DAY_OF_WEEK runs 1 - 7 from Sunday to Saturday
      Date currentDate = start;
      String currentDateString;
      calendar.setTime(currentDate);
      int dayTemp = calendar.get(Calendar.DAY_OF_MONTH);
      // Stepping one day ahead before the loop means start itself is never examined; the lenient
      // Calendar rolls day 32 into the next month.
      calendar.set(Calendar.DAY_OF_MONTH, dayTemp + 1);

      currentDate = calendar.getTime();

      // before() compares instants, so end is excluded: start Jan 1 and end Jan 5 at the same time
      // examine Jan 2, 3 and 4.
      while (currentDate.before(end)) {
        currentDateString = dateFormat.format(currentDate);

        festivalName = "";

        String lunarName = LunarTools.solarTolunar(currentDateString);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        //get week of month
        calendar.set(Calendar.DATE, 1);
        Date firstDayOfMonth = calendar.getTime();
        int weekByMonth = (int) Math.ceil((currentDate.getTime() - firstDayOfMonth.getTime()) / (86400000L * 7L)) + 1;

        if (isFirstSunday) {
          weekday = weekday - 1;
        }
        String monthWeekKey = ((month < 10) ? "0" + month : month) + "" + weekByMonth + "" + weekday;

        if (lunarFtv.containsKey(lunarName)) {
          if (!festivalName.equals("")) {
            festivalName += "、";
          }
          festivalName += lunarFtv.get(lunarName);
          isWestFtv = false;
          isLunarFestival = true;
        }

        if (westFtv.containsKey(monthWeekKey)) {
          if (!festivalName.equals("")) {
            festivalName += "、";
          }
          festivalName += westFtv.get(monthWeekKey);
          isWestFtv = true;
          isLunarFestival = false;
        }

        if (westSolarFtv.containsKey(monthDayFormat.format(currentDate))) {
          if (!festivalName.equals("")) {
            festivalName += "、";
          }
          festivalName += westSolarFtv.get(monthDayFormat.format(currentDate));
          isWestFtv = true;
          isLunarFestival = false;
        }

        if (chinaSolarFtv.containsKey(monthDayFormat.format(currentDate))) {
          if (!festivalName.equals("")) {
            festivalName += "、";
          }
          festivalName += chinaSolarFtv.get(monthDayFormat.format(currentDate));
          isWestFtv = false;
          isLunarFestival = false;
        }

        if (qiFtv.containsKey(dateFormat.format(currentDate))) {
          if (!festivalName.equals("")) {
            festivalName += "、";
          }
          festivalName += qiFtv.get(dateFormat.format(currentDate));
          isWestFtv = false;
          isLunarFestival = false;
        }

        if (!festivalName.equals("")) {
          // The date is sent as a string and parsed back by getTFFestivals, so the stored date is
          // midnight of that day; the description is left empty.
          Festivals festival = getTFFestivals(dateFormat.format(currentDate), festivalName, "", isWestFtv, isLunarFestival);
          mFestivals.add(festival);
        }

        // Restoring currentDate undoes the day-1 shift; otherwise the step would start from the
        // first of the month.
        calendar.setTime(currentDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        currentDate = calendar.getTime();
      }
    } catch (Exception ex) {
      Logger.getLogger(FestivalsManager.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Unlike fetchSolarFestivals, each matching source adds its own entry instead of joining names.
   * The first day of the week is not set here, so weekday is shifted to 0-6 only when the default
   * locale's week starts on Sunday.
   */
  private void fetchLunarFestivals(Date start, Date end) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();
    boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);

    try {
      Date currentDate = start;
      //month get from calendar begin 0-11
      String currentDateString;
      calendar.setTime(currentDate);
      int dayTemp = calendar.get(Calendar.DAY_OF_MONTH);
      calendar.set(Calendar.DAY_OF_MONTH, dayTemp + 1);

      currentDate = calendar.getTime();
      while (currentDate.before(end)) {
        currentDateString = dateFormat.format(currentDate);
        String lunar = LunarTools.solarTolunar(currentDateString);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        //get week of month
        calendar.set(Calendar.DATE, 1);
        Date firstDayOfMonth = calendar.getTime();
        int weekByMonth = (int) Math.ceil((currentDate.getTime() - firstDayOfMonth.getTime()) / (86400000L * 7L)) + 1;

        if (isFirstSunday) {
          weekday = weekday - 1;
        }
        String monthWeekKey = ((month < 10) ? "0" + month : month) + "" + weekByMonth + "" + weekday;

        if (lunarFtv.containsKey(lunar)) {
          Festivals festival = getTFFestivals(dateFormat.format(currentDate), lunarFtv.get(lunar), "", false, true);
          mFestivals.add(festival);
        }

        if (westFtv.containsKey(monthWeekKey)) {
          Festivals festival = getTFFestivals(dateFormat.format(currentDate), westFtv.get(monthWeekKey), "", true, false);
          mFestivals.add(festival);
        }

        String solarTerms;
        // dayOfMonth - 1 == sTerm - 1 reduces to dayOfMonth == sTerm. Month m checks term indexes
        // 2(m-1) and 2(m-1)+1, e.g. March checks 4 and 5, and takes the label at the same index;
        // solar terms are flagged as lunar.
        if (dayOfMonth - 1 == LunarTools.sTerm(year, (month - 1) * 2) - 1) {
          solarTerms = solarTerm[(month - 1) * 2];
        } else if (dayOfMonth - 1 == LunarTools.sTerm(year, (month - 1) * 2 + 1) - 1) {
          solarTerms = solarTerm[(month - 1) * 2 + 1];
        } else {
          solarTerms = "";
        }

        if (!solarTerms.equals("")) {
          Festivals festival = getTFFestivals(dateFormat.format(currentDate), solarTerms, "", false, true);
          mFestivals.add(festival);
        }

        calendar.setTime(currentDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        currentDate = calendar.getTime();
      }
    } catch (Exception ex) {
      Logger.getLogger(FestivalsManager.class.getName()).log(Level.SEVERE, null, ex);
    }
  }


  /**
   * Compares the solarTolunar text with eight localised strings, read with getLocalString rather
   * than the getGlobalString used for the tables and loaded again on each call; any single match
   * makes the result true.
   */
  public boolean isLunarFestival(Date date) {
    boolean isLunarFestival = false;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String festivalDate = LunarTools.solarTolunar(dateFormat.format(date));

    String[] lunarFestivalDates = new String[]{
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_1"),
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_2"),
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_3"),
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_4"),
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_5"),
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_6"),
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_7"),
      UIAdapterUtil.getInstance().getLocalString("DateTime_lable_lunarFestivalsDate_8")
    };

    for (int i = 0; i < lunarFestivalDates.length; i++) {
      if (festivalDate.equals(lunarFestivalDates[i])) {
        isLunarFestival = true;
      }
    }
    return isLunarFestival;
  }

  /**
   * Checks only the west month-day, Chinese month-day and lunar tables, joining names with "/".
   * Each flag is set by its own table, so both can be true at once; the date is kept as given, and
   * null means no match.
   */
  public Festivals checkOneDayIsFestivals(Date date) {

    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    String strDate = monthDayFormat.format(date);
    String strSolarFtv, strChinaFtv, strLunarFtv;

    strSolarFtv = westSolarFtv.get(strDate);
    strChinaFtv = chinaSolarFtv.get(strDate);

    SimpleDateFormat lunarDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String lunar = LunarTools.solarTolunar(lunarDateFormat.format(date));
    strLunarFtv = lunarFtv.get(lunar);

    boolean isWestFtv = false;
    boolean isLunarFestival = false;
    String ftvName = "";

    if (strSolarFtv != null) {
      ftvName += strSolarFtv;
      isWestFtv = true;
    }

    if (strChinaFtv != null) {
      if (ftvName.length() > 0) {
        ftvName += "/";
      }
      ftvName += strChinaFtv;
    }

    if (strLunarFtv != null) {
      if (ftvName.length() > 0) {
        ftvName += "/";
      }
      ftvName += strLunarFtv;
      isLunarFestival = true;
    }

    if (ftvName.length() > 0) {
      return new Festivals(date, ftvName, "", isWestFtv, isLunarFestival);
    }

    return null;
  }

  /**
   * Trace for the 10th: start is the 11th and end is day 160 of the current month, which the
   * lenient calendar rolls to 150 days after today at the same time. Because the walk skips start,
   * the first day examined is two days from today. Returns the first entry of the sorted list, or
   * null.
   */
  public Festivals getRecentFestivals() {
    Date now = new Date();

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(now);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    calendar.set(Calendar.DAY_OF_MONTH, day + 1);
    Date start = calendar.getTime();

    // This sets the day field of whatever month the calendar now holds: on Jan 31 the line above
    // moved it to Feb 1, so day 181 of February is 180 days after Feb 1.
    calendar.set(Calendar.DAY_OF_MONTH, (day + 150));
    Date end = calendar.getTime();

    List<Festivals> list = getAllFestivals(start, end);
    if (list != null && list.size() > 0) {
      return list.get(0);
    } else {
      return null;
    }
  }

  /**
   * Returns null when strDate does not parse as yyyy-MM-dd.
   */
  private Festivals getTFFestivals(String strDate, String name, String desc, Boolean isWest, Boolean isLunarFestival) {
    Date date = getDate(strDate);
    if (date != null) {
      return new Festivals(date, name, desc, isWest, isLunarFestival);
    } else {
      return null;
    }
  }

  /**
   * @return null if the string can't be parsed as yyyy-MM-dd
   */
  private Date getDate(String str) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      return sdf.parse(str);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Delegates entirely to LunarTools.today.
   */
  public String getToday() {
    return LunarTools.today();
  }

}
