/*
 * Turns lists of time cards into statistics reports and writes them either as an .xlsx workbook
 * through Apache POI or as a UTF-8 HTML file, and also writes a three-sheet import workbook. Each
 * public entry point first builds a JSONObject model of sheets and tables, keyed by the KEY_*
 * constants, then hands it to a writer method that reads only that model. Cards are sorted into
 * categories by looking for ReportCategory node numbers inside the card's infocat, and counts and
 * percentages are worked out while the model is built. Each workbook gets one set of named cell
 * styles from createStyle, and its sheets are laid out row by row with a running row counter.
 * Report files go into a new timestamp folder under TEMP_DIR, the import file goes to the caller's
 * path, and any failure is logged with its stack and returns null.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 统计报表工具类
 */
public class ReportUtil {

	/**
	 * Single shared source of localized strings for every label, key and format pattern below; the
	 * CardColor constants also read it in their initializers.
	 */
	public static final UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/** 统计报表所有字段 */
	public static enum ReportField {
		/**
		 * Column order in the reports is fixed by the if-sequences in getDetailTableData and
		 * getTextTableData, not by the order of the field list a caller passes in.
		 */
		Title,//标题
		Type,//分类
		Completed,//完成状态
		Usetime,//耗时
		Starttime,//开始时间
		Endtime,//结束时间
		Address,//地点
		Person,//相关人
		Note//备注
	};
	
	/** 获取所有字段 */
	public static List<ReportField> getAllReportField() {
		// Builds a new mutable list on each call in declaration order, so a caller can remove
		// fields from it without affecting later calls.
		List<ReportField> fieldlist = new ArrayList<>();
		fieldlist.add(ReportField.Title);
		fieldlist.add(ReportField.Type);
		fieldlist.add(ReportField.Completed);
		fieldlist.add(ReportField.Usetime);
		fieldlist.add(ReportField.Starttime);
		fieldlist.add(ReportField.Endtime);
		fieldlist.add(ReportField.Address);
		fieldlist.add(ReportField.Person);
		fieldlist.add(ReportField.Note);
		return fieldlist;
	}
	
	/** 报表分类，值为分类节点编号 */
	public static enum ReportCategory {
		/**
		 * Each value is matched as a substring of a card's infocat by getCategory, and is also the
		 * key of the per-category maps in the model builders.
		 */
		TodoGeRen("1046"),//日程-个人生活
		TodoGongZuo("1069"),//日程-工作事务
		TodoPengYou("1099"),//日程-朋友聚会
		TodoJiaZhang("1148"),//日程-家长服务
		TodoQinShu("1164"),//日程-亲属来访
		TodoJianZhi("1174"),//日程-兼职工作
		TodoSheTuan("1203"),//日程-社团活动
		TodoXiaoYuan("1229"),//日程-校园活动
		TodoWaiChu("1258"),//日程-外出活动
		TodoWaiChuZhunBei("1256"),//日程-外出准备
		TodoYiBan("1138"),//日程-一般事务
		TodoJiaJu("1020"),//日程-家居生活
		LessonXiaoYuan("1583");//课程-校园生活
		
		/**
		 * Node number string; ReportCategory.getInstance compares against it by exact equality.
		 */
		String value;
		ReportCategory(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
		
		/**
		 * Exact-match reverse lookup used to turn datamap keys back into constants; null or any
		 * unlisted string returns null, and it differs from getCategory, which uses contains.
		 */
		public static ReportCategory getInstance(String value) {
			if(LessonXiaoYuan.getValue().equals(value)) {
				return LessonXiaoYuan;
			}else if(TodoGeRen.getValue().equals(value)) {
				return TodoGeRen;
			}else if(TodoGongZuo.getValue().equals(value)) {
				return TodoGongZuo;
			}else if(TodoPengYou.getValue().equals(value)) {
				return TodoPengYou;
			}else if(TodoJiaZhang.getValue().equals(value)) {
				return TodoJiaZhang;
			}else if(TodoQinShu.getValue().equals(value)) {
				return TodoQinShu;
			}else if(TodoJianZhi.getValue().equals(value)) {
				return TodoJianZhi;
			}else if(TodoSheTuan.getValue().equals(value)) {
				return TodoSheTuan;
			}else if(TodoXiaoYuan.getValue().equals(value)) {
				return TodoXiaoYuan;
			}else if(TodoWaiChu.getValue().equals(value)) {
				return TodoWaiChu;
			}else if(TodoWaiChuZhunBei.getValue().equals(value)) {
				return TodoWaiChuZhunBei;
			}else if(TodoYiBan.getValue().equals(value)) {
				return TodoYiBan;
			}else if(TodoJiaJu.getValue().equals(value)) {
				return TodoJiaJu;
			}
			return null;
		}
		
	}
	/** 获取所有日程分类 */
	public static List<ReportCategory> getTodoReportCategory() {
		// Every constant except LessonXiaoYuan, in an order that differs from the declaration;
		// when passed as categorys, this order decides the order of names in getCategoryNames.
		List<ReportCategory> categorylist = new ArrayList<>();
		categorylist.add(ReportCategory.TodoGeRen);
		categorylist.add(ReportCategory.TodoGongZuo);
		categorylist.add(ReportCategory.TodoJianZhi);
		categorylist.add(ReportCategory.TodoXiaoYuan);
		categorylist.add(ReportCategory.TodoWaiChu);
		categorylist.add(ReportCategory.TodoJiaJu);
		categorylist.add(ReportCategory.TodoPengYou);
		categorylist.add(ReportCategory.TodoQinShu);
		categorylist.add(ReportCategory.TodoJiaZhang);
		categorylist.add(ReportCategory.TodoSheTuan);
		categorylist.add(ReportCategory.TodoWaiChuZhunBei);
		categorylist.add(ReportCategory.TodoYiBan);
		return categorylist;
	}
	/** 获取所有课程分类 */
	public static List<ReportCategory> getLessonReportCategory() {
		List<ReportCategory> categorylist = new ArrayList<>();
		categorylist.add(ReportCategory.LessonXiaoYuan);
		return categorylist;
	}
	
	/** 报表格式 */
	public static enum ReportFormat {
		/**
		 * createReportFile uses this to choose both the model builder and the writer; a null
		 * format matches neither branch and yields a null file.
		 */
		XLSX,//Excel表格
		HTML,//网页文本
	};
	
	/** 报表类型 */
	public static enum ReportType{
		/**
		 * Week and Month also add a next-period table to both the Excel and HTML models and pick
		 * their own titles; Custom and null get only the current-period table.
		 */
		Week(1),//周报表
		Month(2),//月报表
		Custom(3);//自定义报表
		
		int value;
		ReportType(int value){
			this.value = value;
		}
		
		public int getValue(){
			return this.value;
		}
		
		/**
		 * Instance method, so it must be called on an existing constant; any int other than 1, 2
		 * or 3 returns null.
		 */
		public ReportType getInstance(int value) {
			if(Week.getValue() == value ) {
				return Week;
			}else if(Month.getValue() == value ) {
				return Month;
			}else if(Custom.getValue() == value ) {
				return Custom;
			}
			return null;
		}
	};
	
	/** 日程卡片颜色 */
	public static enum CardColor{
		/**
		 * r, g and b are two-digit hex strings that createXSSColor parses in base 16, number is
		 * the code stored under "color1" in a card's color JSON and written to the import sheet,
		 * and name is the label shown in the sheet; each paired constant such as Green and Green2
		 * shares one label key.
		 */
		Green("d3","fa","c5","100", adapter.getLocalString("TimeFlow_ImportReport_Color_Green")),
		Green2("a3","df","80","108", adapter.getLocalString("TimeFlow_ImportReport_Color_Green")),
		Red("f3","7c","7d","101", adapter.getLocalString("TimeFlow_ImportReport_Color_Red")),
		Red2("e1","5a","48","109", adapter.getLocalString("TimeFlow_ImportReport_Color_Red")),
		Orange("fe","c4","6a","102", adapter.getLocalString("TimeFlow_ImportReport_Color_Orange")),
		Orange2("fb","90","3a","110", adapter.getLocalString("TimeFlow_ImportReport_Color_Orange")),
		Yellow("f4","f5","8d","103", adapter.getLocalString("TimeFlow_ImportReport_Color_Yellow")),
		Yellow2("f9","e6","5b","111", adapter.getLocalString("TimeFlow_ImportReport_Color_Yellow")),
		Cyan("8a","e4","e0","104", adapter.getLocalString("TimeFlow_ImportReport_Color_Cyan")),
		Blue("b1","e0","ff","105", adapter.getLocalString("TimeFlow_ImportReport_Color_Blue")),
		Blue2("49","a5","d1","112", adapter.getLocalString("TimeFlow_ImportReport_Color_Blue")),
		Purple("d6","bb","f2","106", adapter.getLocalString("TimeFlow_ImportReport_Color_Purple")),
		Purple2("d9","9a","b8","113", adapter.getLocalString("TimeFlow_ImportReport_Color_Purple")),
		Gray("9d","9d","9c","107", adapter.getLocalString("TimeFlow_ImportReport_Color_Gray"));
		/**
		 * Package-private so createXSSColor can read r, g and b directly without the getters.
		 */
		String r,g,b,number,name;
		CardColor(String r,String g,String b,String number,String name){
			this.r = r;
			this.g = g;
			this.b = b;
			this.number = number;
			this.name = name;
		}
		public String getR() {
			return r;
		}
		public String getG() {
			return g;
		}
		public String getB() {
			return b;
		}
		public String getNumber() {
			return number;
		}
		public String getName() {
			return name;
		}
		
		/**
		 * Null or empty input returns null before any comparison; otherwise an exact string match
		 * on number, with null for unknown codes, which callers replace with a fallback color.
		 */
		public static CardColor getCardColor(String colorNumber) {
			if(colorNumber == null || colorNumber.isEmpty()) {
				return null;
			}
			if(Green.number.equals(colorNumber)) {return Green;}
			if(Green2.number.equals(colorNumber)) {return Green2;}
			if(Red.number.equals(colorNumber)) {return Red;}
			if(Red2.number.equals(colorNumber)) {return Red2;}
			if(Orange.number.equals(colorNumber)) {return Orange;}
			if(Orange2.number.equals(colorNumber)) {return Orange2;}
			if(Yellow.number.equals(colorNumber)) {return Yellow;}
			if(Yellow2.number.equals(colorNumber)) {return Yellow2;}
			if(Cyan.number.equals(colorNumber)) {return Cyan;}
			if(Blue.number.equals(colorNumber)) {return Blue;}
			if(Blue2.number.equals(colorNumber)) {return Blue2;}
			if(Purple.number.equals(colorNumber)) {return Purple;}
			if(Purple2.number.equals(colorNumber)) {return Purple2;}
			if(Gray.number.equals(colorNumber)) {return Gray;}
			return null;
		}
	}
	
	/** 临时文件夹 */
	public static final String TEMP_DIR = TimeFlowClientConstants.TIMEFLOW_TEMP;
	
	/**
	 * Top-level keys of a workbook model; KEY_SHEET0 is set only by the import builder, and the
	 * writers look each sheet up by these keys, not by position.
	 */
	public static final String KEY_SHEET0 = "sheet0_importguide";
	public static final String KEY_SHEET1 = "sheet1_overview";
	public static final String KEY_SHEET2 = "sheet2_detail";
	
	/**
	 * Keys inside one sheet object; KEY_SHEET_TYPE is used only by the HTML model, where it holds
	 * the category line.
	 */
	public static final String KEY_SHEET_NAME = "sheet_name";
	public static final String KEY_SHEET_TITLE = "sheet_title";
	public static final String KEY_SHEET_TYPE = "sheet_type";
	/**
	 * A table object holds a title string, a columns array of header strings and a datas array;
	 * the overview's table 1 datas is one flat row, while every other datas is an array of row
	 * arrays.
	 */
	public static final String KEY_TABLE1 = "table1";
	public static final String KEY_TABLE2 = "table2";
	public static final String KEY_TABLE_TITLE = "table_title";
	public static final String KEY_TABLE_COLUMNS = "table_columns";
	public static final String KEY_TABLE_DATAS = "table_datas";
	
	/** 生成报表文件(Excel、Html)*/
	public static File createReportFile(Date starttime, Date endtime, String timeDisp,
			      List<TimeCard> cardlist, Date nextstarttime, Date nextendtime, 
			      List<TimeCard> nextcardlist, List<InfoSnippet> snippetList, 
			      ReportType type, List<ReportCategory> categorys, ReportFormat format, 
			      List<ReportField> fields) {
		
		// The Custom file name template is the default, so any type other than Week or Month, null
		// included, uses it; the period text comes from getTimeScopeString and fills the
		// template's format placeholder.
		try {
			String timeScope = getTimeScopeString(starttime, endtime);
			String filename = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Custom"), timeScope);
			if(ReportType.Week == type) {
				filename = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Week"), timeScope);
			}else if(ReportType.Month == type) {
				filename = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Month"), timeScope);
			}
			// Model building and writing share this try block, so a JSONException while building
			// or an IOException while writing both end up logged, with null returned.
			if(ReportFormat.XLSX.equals(format)) {
				JSONObject data = buildExcelReportData(starttime, endtime, timeDisp,
						cardlist, nextstarttime, nextendtime, nextcardlist, 
						snippetList, type, categorys, fields);
				return createExcelFile(data, filename);
			}else if(ReportFormat.HTML.equals(format)) {
				JSONObject data = buildTextReportData(starttime, endtime, timeDisp,
						cardlist, nextstarttime, nextendtime, nextcardlist, 
						snippetList, type, categorys, fields);
				return createTextFile(data, filename);
			}
		} catch (Exception e) {
			OriLog.getLogger(ReportUtil.class).error(OriLog.logStack(e));
		}
		return null;
	}
	
	/** 生成导入报表文件，含有3个sheet */
	public static File createImportReportFile(Date starttime, Date endtime, List<TimeCard> cardlist,
			                   List<InfoSnippet> snippetList, String path) {
		// Unlike the statistics report, the file name carries today's date, not the report period,
		// and the file goes under the caller's path instead of TEMP_DIR.
		try {
			JSONObject data = buildExcelImportReportData(starttime, endtime, cardlist,
					snippetList);
			// A new SimpleDateFormat per call, since instances of that class hold mutable state
			// and cannot be shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String filename = String.format(adapter.getLocalString("TimeFlow_ImportReport_FileName"), sdf.format(new Date()));
			return createImportExcelFile(data, path, filename);
		} catch (Exception e) {
			OriLog.getLogger(ReportUtil.class).error(OriLog.logStack(e));
		}
		return null;
	}

	/**
	 * Builds the import model with a guide sheet, an overview sheet and a detail sheet, always
	 * using ReportType.Custom for names and titles so they show the plain date range. Categories
	 * are not chosen by the caller here; only those found on cards are counted.
	 */
	private static JSONObject buildExcelImportReportData(Date starttime, Date endtime, List<TimeCard> cardlist,
			List<InfoSnippet> snippetList) throws JSONException {
		//分类数据
		Map<String, List<TimeCard>> datamap = new HashMap<>();
		// Holds completed counts per category node number, with a key only for categories that
		// have at least one completed card, which is why the table 2 loop turns a missing entry
		// into 0.
		Map<String, Integer> completedCntMap = new HashMap<>();

		int allCnt = 0,completedCnt = 0;
		// A null or empty card list leaves both totals at 0, and calcPercentageCompleted then
		// gives "0.00%" because it guards against a zero total.
		if (cardlist != null && !cardlist.isEmpty()) {
			allCnt = cardlist.size();
			for (TimeCard card : cardlist) {
				// Unlike the report build, nothing is seeded here. Only categories with at least
				// one card appear in table 2, and cards with no recognized category are left out
				// of it. allCnt and completedCnt count every card.
				ReportCategory category = getCategory(card.getInfocat());
				if (category == null && card.getCompleted() != null && card.getCompleted()) {
					completedCnt++;
				}
				if (category != null) {
					// The map key is the category's node number, not its display name; the table 2
					// loop turns it back into a constant with ReportCategory.getInstance.
					String categoryName = category.getValue();
					List<TimeCard> datalist = datamap.get(categoryName);
					if (datalist == null) {
						datalist = new ArrayList<>();
						datalist.add(card);
						datamap.put(categoryName, datalist);
					} else {
						datalist.add(card);
					}
					//统计完成数
					if(card.getCompleted() != null && card.getCompleted()) {
						completedCnt++;
						Integer ompletedTotal = completedCntMap.get(categoryName);
						if(ompletedTotal == null) {
							ompletedTotal = 1;
						}else {
							ompletedTotal++;
						}

						completedCntMap.put(categoryName, ompletedTotal);
					}
				}
			}
		}
		
		JSONObject data = new JSONObject();
		
		//Sheet0导入指南
		JSONObject sheet0Data = new JSONObject();
		
		//sheet名
		sheet0Data.put(KEY_SHEET_NAME, adapter.getLocalString("TimeFlow_ImportReport_Sheet0Name"));
		
		//sheet标题
		sheet0Data.put(KEY_SHEET_TITLE, getTimeScopeString(starttime, endtime));
		
		// The guide sheet needs only its name and the period text, which createImportGuideSheet
		// fills into the first paragraph template.
		data.put(KEY_SHEET0, sheet0Data);

		
		//Sheet1概况
		JSONObject sheet1Data = new JSONObject();
		
		//sheet名
		String sheet1Name = getOverViewSheetName(starttime, endtime, null, ReportType.Custom);
		// With ReportType.Custom, getOverViewSheetName never reads its description argument, so
		// passing null is fine here.
		sheet1Data.put(KEY_SHEET_NAME, sheet1Name);
		
		//sheet标题
		String sheet1Title = getOverViewSheetTitle(starttime, endtime, null, ReportType.Custom);
		sheet1Data.put(KEY_SHEET_TITLE, sheet1Title);
		
		//表格1数据集合
		JSONObject sheet1Table1 = new JSONObject();
		
		String sheet1Table1Title = adapter.getLocalString("TimeFlow_Report_OverView");
		
		//表1列名集合
		JSONArray sheet1Table1Columns = new JSONArray();
		
		//表1数据集合
		JSONArray sheet1Table1Datas = new JSONArray();
		
		//表1总数
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_ImportReport_TodoTotal"));
		// Table 1 is a single row: the columns and datas arrays are filled in step, one pair per
		// figure, so they keep the same length, which createOverviewSheet depends on for widths
		// and cells.
		sheet1Table1Datas.put(allCnt);
		
		//表1完成数
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal"));
		sheet1Table1Datas.put(completedCnt);

		//表1完成率
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate"));
		// Example: 8 cards with 3 completed gives 3 / 8 * 100 = 37.5, formatted as "37.50%".
		sheet1Table1Datas.put(calcPercentageCompleted(allCnt, completedCnt));
		
		//表1常用类型
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_ImportReport_CommonUseType"));
		// Picks the category holding the most cards; datamap only has categories with at least one
		// card, so the result is empty only when no card was recognized.
		sheet1Table1Datas.put(getCommonUseTypeName(datamap));
		
		//表1平均事项
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_ImportReport_TotalPerDay"));
		//平均事项数 = 总数/天数
		Date newStarttime = TimeFlowUtils.getBeginOfDay(starttime);
		// Widens the range to whole days, from the start of the first day to the end of the last,
		// before counting days for the per-day average.
		Date newEndtime = TimeFlowUtils.getEndOfDay(endtime);
		long days = DateUtils.dateDiff(newStarttime, newEndtime, Calendar.DATE);
		// Division is done in double, so a zero day count gives "Infinity" (or "NaN" when allCnt
		// is also 0) in the cell instead of throwing. Example: 10 cards over 4 days gives "2.50".
		sheet1Table1Datas.put(String.format("%.2f", (double)(allCnt)/days));
		
		sheet1Table1.put(KEY_TABLE_TITLE, sheet1Table1Title);
		sheet1Table1.put(KEY_TABLE_COLUMNS, sheet1Table1Columns);
		sheet1Table1.put(KEY_TABLE_DATAS, sheet1Table1Datas);
		
		sheet1Data.put(KEY_TABLE1, sheet1Table1);
		//Table2
		//表格2数据集合 ,按照事项数降序排序
		JSONObject sheet1Table2 = new JSONObject();
		String sheet1Table2Title =  adapter.getLocalString("TimeFlow_Report_OverView_Table2");
		sheet1Table2.put(KEY_TABLE_TITLE, sheet1Table2Title);
		
		//表2列名集合
		JSONArray table3Columns = new JSONArray();
		// Five headers; every data row below, the total row included, puts exactly five values in
		// the same order so createOverviewSheet can fill each row across all five columns.
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_Classify"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_TotalAndRate"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_UncompletedTotal"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate"));
		
		sheet1Table2.put(KEY_TABLE_COLUMNS, table3Columns);
		
		//表2数据集合
		JSONArray sheet1Table2Datas = new JSONArray();
		//统计事件按照事件数从高到低排序
		List<Map.Entry<String,List<TimeCard>>> sortList = new ArrayList<Map.Entry<String,List<TimeCard>>>(datamap.entrySet());
		// Sorts categories by card count, largest first; ties return 0, and since Collections.sort
		// is stable, tied categories keep the HashMap's iteration order.
		Collections.sort(sortList, new Comparator<Map.Entry<String, List<TimeCard>>>() {
			@Override
			public int compare(Map.Entry<String, List<TimeCard>> o1,
					Map.Entry<String, List<TimeCard>> o2) {
				return (o1.getValue().size() - o2.getValue().size()) == 0? 0 : 
					(o1.getValue().size() - o2.getValue().size()) > 0? -1 : 1;
			}
		});
		// A LinkedHashMap keeps the sorted order for the loop below; putting the entries back into
		// a HashMap would lose it.
		Map<String,List<TimeCard>>  newMap = new LinkedHashMap<String, List<TimeCard>>();
		Iterator<Map.Entry<String,List<TimeCard>>> it = sortList.iterator();
        while(it.hasNext()){
            Map.Entry<String,List<TimeCard>> entry = it.next();
            newMap.put(entry.getKey(),entry.getValue());
        }
        
		for(Map.Entry<String,List<TimeCard>> entry : newMap.entrySet()) {
			String infocat = entry.getKey();
			List<TimeCard> list = entry.getValue();
			// Keys were stored from category.getValue() and getInstance covers every constant, so
			// this lookup finds a category for each key built above.
			ReportCategory category = ReportCategory.getInstance(infocat);
			Integer completedSize = completedCntMap.get(infocat);
			if(completedSize == null) {
				completedSize = 0;
			}
			if(list != null && category != null && completedSize != null) {
				String categoryName = getCategoryName(category);
				JSONArray dArray = new JSONArray();
				dArray.put(categoryName);//表2分类列
				// Shows the category's count with its share of all cards. Example: 3 of 12 cards
				// gives "3(25.00%)"; the helper is used here as a plain ratio, not a completion
				// rate.
				dArray.put(list.size()+"("+calcPercentageCompleted(allCnt, list.size())+")");//表2总数及占比
				dArray.put((list.size()-completedSize));//表2未完成数
				dArray.put(completedSize);//表2完成数
				//表2完成率
				dArray.put(calcPercentageCompleted(list.size(), completedSize));
				sheet1Table2Datas.put(dArray);
			}
		}
		//表格2总计
		JSONArray dArray = new JSONArray();
		dArray.put(adapter.getLocalString("TimeFlow_Report_Total"));//表2分类列
		dArray.put(allCnt);
		dArray.put(allCnt-completedCnt);
		dArray.put(completedCnt);
		//表2完成率
		dArray.put(calcPercentageCompleted(allCnt, completedCnt));
		sheet1Table2Datas.put(dArray);
		
		sheet1Table2.put(KEY_TABLE_DATAS, sheet1Table2Datas);
		
		sheet1Data.put(KEY_TABLE2, sheet1Table2);
		data.put(KEY_SHEET1, sheet1Data);
		
		//Sheet2详细内容
		JSONObject sheet2Data = new JSONObject();
		//sheet名
		String sheet2Name = getDetailSheetName(starttime, endtime, null, ReportType.Custom);
		// getDetailSheetName uses only the two dates, so the sheet name is the plain date range.
		sheet2Data.put(KEY_SHEET_NAME, sheet2Name);
		//表1
		JSONObject sheet2Table1 = getImportDetailTableData(starttime, endtime,  cardlist, snippetList);
		String sheet2Table1Title = adapter.getLocalString("TimeFlow_Report_Custom_Content");
		sheet2Table1.put(KEY_TABLE_TITLE, sheet2Table1Title);
		sheet2Data.put(KEY_TABLE1, sheet2Table1);
		data.put(KEY_SHEET2, sheet2Data);
		return data;
		
	}

	/**
	 * Builds the two-sheet statistics model. Every category the caller selected is seeded first,
	 * so each one gets a table 2 row even with no cards, and cards outside the selection still
	 * count in the totals. categorys must not be null, since the seeding loop iterates it
	 * directly.
	 */
	private static JSONObject buildExcelReportData(Date starttime, Date endtime, String timeDisp,
			      List<TimeCard> cardlist, Date nextstarttime, Date nextendtime, 
			      List<TimeCard> nextcardlist, List<InfoSnippet> snippetList, 
			      ReportType type, List<ReportCategory> categorys, List<ReportField> fields) throws JSONException {

		//分类数据
		Map<String, List<TimeCard>> datamap = new HashMap<>();
		Map<String, Integer> completedCntMap = new HashMap<>();
		
		//统计每个分类的事项数
		int allCnt = 0,completedCnt = 0,todoCnt = 0,lessonCnt = 0;
		boolean isTodo = false;
		boolean isLesson = false;
		for(ReportCategory category : categorys) {
			if(category == ReportCategory.LessonXiaoYuan) {
				isLesson = true;
			}else {
				isTodo = true;
			}
			String categoryName = category.getValue();
			// Seeding the lists and the completed counts with 0 means the lookups below return
			// null only for unselected categories, and the unboxing of the completed count cannot
			// meet a null.
			datamap.put(categoryName,  new ArrayList<TimeCard>());
			completedCntMap.put(categoryName, 0);
		}
		if(cardlist != null && !cardlist.isEmpty()) {
			for (TimeCard card : cardlist) {
				// Every card counts toward the total and the completed count, whether or not its
				// category was selected.
				allCnt++;
				//统计完成数
				if(card.getCompleted() != null && card.getCompleted()) {
					completedCnt++;
				}
				ReportCategory category = getCategory(card.getInfocat());
				if(category != null) {
					//统计待办和课程次数
					if(!TimeFlowUtil.isLesson(card.getInfocat())){
						todoCnt++;
					}else {
						lessonCnt++;
					}
					String categoryName = category.getValue();
					List<TimeCard> datalist = datamap.get(categoryName);
					if(datalist != null) {
						datalist.add(card);
						if(card.getCompleted() != null && card.getCompleted()) {
							// Unboxing here relies on the 0 seeded for every selected category;
							// cards of unselected categories never reach this line because their
							// list is null.
							int ompletedTotal = completedCntMap.get(categoryName);
							ompletedTotal++;
							completedCntMap.put(categoryName, ompletedTotal);
						}
					}
				}
			}
		}
		
		JSONObject data = new JSONObject();
		
		//Sheet1概况
		JSONObject sheet1Data = new JSONObject();
		
		//sheet名
		String sheet1Name = getOverViewSheetName(starttime, endtime, timeDisp, type);
		sheet1Data.put(KEY_SHEET_NAME, sheet1Name);
		
		//sheet标题
		String sheet1Title = getOverViewSheetTitle(starttime, endtime, timeDisp, type);
		sheet1Data.put(KEY_SHEET_TITLE, sheet1Title);
		
		//表格1数据集合
		JSONObject sheet1Table1 = new JSONObject();
		
		String sheet1Table1Title = adapter.getLocalString("TimeFlow_Report_OverView");
		
		//表1列名集合
		JSONArray sheet1Table1Columns = new JSONArray();
		
		//表1数据集合
		JSONArray sheet1Table1Datas = new JSONArray();
		
		//表1总数
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_Report_Total"));
		sheet1Table1Datas.put(allCnt);
		
		//表1待办数
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_Report_Todo"));
		// "-" marks a count that does not apply because no category of that kind was chosen.
		if(isTodo) {
			sheet1Table1Datas.put(todoCnt);
		}else {
			sheet1Table1Datas.put("-");
		}
		
		//表1课程数
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_Report_Lesson"));
		if(isLesson) {
			sheet1Table1Datas.put(lessonCnt);
		}else {
			sheet1Table1Datas.put("-");
		}
		
		//表1完成数
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal"));
		sheet1Table1Datas.put(completedCnt);

		//表1完成率
		sheet1Table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate"));
		sheet1Table1Datas.put(calcPercentageCompleted(allCnt, completedCnt));

		sheet1Table1.put(KEY_TABLE_TITLE, sheet1Table1Title);
		sheet1Table1.put(KEY_TABLE_COLUMNS, sheet1Table1Columns);
		sheet1Table1.put(KEY_TABLE_DATAS, sheet1Table1Datas);
		
		sheet1Data.put(KEY_TABLE1, sheet1Table1);
		
		
		//Table2
		//表格2数据集合 ,按照事项数降序排序
		JSONObject sheet1Table2 = new JSONObject();
		String sheet1Table2Title =  adapter.getLocalString("TimeFlow_Report_OverView_Table2");
		sheet1Table2.put(KEY_TABLE_TITLE, sheet1Table2Title);
		
		//表2列名集合
		JSONArray table3Columns = new JSONArray();
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_Classify"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_TotalAndRate"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_UncompletedTotal"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal"));
		table3Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate"));
		
		sheet1Table2.put(KEY_TABLE_COLUMNS, table3Columns);
		
		//表2数据集合
		JSONArray sheet1Table2Datas = new JSONArray();
			//统计事件按照事件数从高到低排序
		List<Map.Entry<String,List<TimeCard>>> sortList = new ArrayList<Map.Entry<String,List<TimeCard>>>(datamap.entrySet());
		// Same descending order by card count; seeded categories with no cards sort to the end of
		// table 2.
		Collections.sort(sortList, new Comparator<Map.Entry<String, List<TimeCard>>>() {
			@Override
			public int compare(Map.Entry<String, List<TimeCard>> o1,
					Map.Entry<String, List<TimeCard>> o2) {
				return (o1.getValue().size() - o2.getValue().size()) == 0? 0 : 
					   (o1.getValue().size() - o2.getValue().size()) > 0? -1 : 1;
			}
		});
		Map<String,List<TimeCard>>  newMap = new LinkedHashMap<String, List<TimeCard>>();
		Iterator<Map.Entry<String,List<TimeCard>>> it = sortList.iterator();
        while(it.hasNext()){
            Map.Entry<String,List<TimeCard>> entry = it.next();
            newMap.put(entry.getKey(),entry.getValue());
        }
			
		for(Map.Entry<String,List<TimeCard>> entry : newMap.entrySet()) {
			String infocat = entry.getKey();
			List<TimeCard> list = entry.getValue();
			ReportCategory category = ReportCategory.getInstance(infocat);
			Integer completedSize = completedCntMap.get(infocat);
			if(list != null && category != null && completedSize != null) {
				String categoryName = getCategoryName(category);
				JSONArray dArray = new JSONArray();
				dArray.put(categoryName);//表2分类列
				// The share is this category's count over all cards in the period, including cards
				// outside the selected categories.
				dArray.put(list.size()+"("+calcPercentageCompleted(allCnt, list.size())+")");//表2总数及占比
				dArray.put((list.size()-completedSize));//表2未完成数
				dArray.put(completedSize);//表2完成数
				//表2完成率
				dArray.put(calcPercentageCompleted(list.size(), completedSize));
				sheet1Table2Datas.put(dArray);
			}
		}
		//表格2总计
		JSONArray dArray = new JSONArray();
		dArray.put(adapter.getLocalString("TimeFlow_Report_Total"));//表2分类列
		dArray.put(allCnt);
		dArray.put(allCnt-completedCnt);
		dArray.put(completedCnt);
		//表2完成率
		dArray.put(calcPercentageCompleted(allCnt, completedCnt));
		sheet1Table2Datas.put(dArray);
		
		sheet1Table2.put(KEY_TABLE_DATAS, sheet1Table2Datas);
		
		sheet1Data.put(KEY_TABLE2, sheet1Table2);
		
		//Sheet2详细内容
		JSONObject sheet2Data = new JSONObject();
		//sheet名
		String sheet2Name = getDetailSheetName(starttime, endtime, timeDisp, type);
		sheet2Data.put(KEY_SHEET_NAME, sheet2Name);
		//表1
		JSONObject sheet2Table1 = getDetailTableData(starttime, endtime, cardlist, snippetList, fields);
		String sheet2Table1Title = adapter.getLocalString("TimeFlow_Report_Custom_Content");
		// The current-period title depends on the type, with the custom-content label as the
		// default.
		if (ReportType.Week == type) {
			sheet2Table1Title = adapter.getLocalString("TimeFlow_Report_Week_Detail");
		} else if (ReportType.Month == type) {
			sheet2Table1Title = adapter.getLocalString("TimeFlow_Report_Month_Detail");
		}
		sheet2Table1.put(KEY_TABLE_TITLE, sheet2Table1Title);
		sheet2Data.put(KEY_TABLE1, sheet2Table1);
		//表2
		if (ReportType.Week == type || ReportType.Month == type) {
			JSONObject sheet2Table2 = getDetailTableData(nextstarttime, nextendtime, nextcardlist, snippetList, fields);
			String sheet2Table2Title = adapter.getLocalString("TimeFlow_Report_Week_Plan");
			if(ReportType.Month == type) {
				sheet2Table2Title = adapter.getLocalString("TimeFlow_Report_Month_Plan");
			}
			sheet2Table2.put(KEY_TABLE_TITLE, sheet2Table2Title);
			sheet2Data.put(KEY_TABLE2, sheet2Table2);
		}
		// Both sheets are added at the end; createExcelFile reads them by key, so the order of
		// these puts has no effect on sheet order.
		data.put(KEY_SHEET1, sheet1Data);
		data.put(KEY_SHEET2, sheet2Data);
		return data;
	}

	/**
	 * The header row and each record are built from the same flags in the same order, so record
	 * positions always match header positions. The Type field adds two columns, type and sub-type.
	 * fields must not be null.
	 */
	private static JSONObject getDetailTableData(Date starttime, Date endtime, List<TimeCard> cardlist, 
			List<InfoSnippet>  snippetList, List<ReportField> fields) throws JSONException {
		JSONObject tableData = new JSONObject();
		
		boolean isTitle = false;
		boolean isType = false;
		boolean isSubType = false;
		boolean isCompletedState = false;
		boolean isUsetime = false; 
		boolean isStart = false;
		boolean isEnd = false;
		boolean isAddress = false;
		boolean isPerson = false;
		boolean isNote = false;
		
		//表头
		JSONArray tableColumns = new JSONArray();
		if(fields.contains(ReportField.Title)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Title"));
			isTitle = true;
		}
		if(fields.contains(ReportField.Type)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Type"));
			isType = true;
		}
		// The sub-type column is also controlled by ReportField.Type; there is no separate field
		// for it.
		if(fields.contains(ReportField.Type)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_SubType"));
			isSubType = true;
		}
		if(fields.contains(ReportField.Completed)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_CompletedState"));
			isCompletedState = true;
		}
		if(fields.contains(ReportField.Usetime)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Usetime"));
			isUsetime = true;
		}
		if(fields.contains(ReportField.Starttime)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_StartDate"));
			isStart = true;
		}
		if(fields.contains(ReportField.Endtime)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_EndDate"));
			isEnd = true;
		}
		if(fields.contains(ReportField.Address)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Address"));
			isAddress = true;
		}
		if(fields.contains(ReportField.Person)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Person"));
			isPerson = true;
		}
		if(fields.contains(ReportField.Note)) {
			tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Note"));
			isNote = true;
		}
		
		//表内容
		JSONArray tableDatas = new JSONArray();
		// A null card list leaves datas empty, so the sheet shows only the title and header rows.
		if(cardlist != null ) {
			// The sub-type lookup maps are fetched once per table, not once per card, and merged
			// so one map covers both requested node groups.
			Map<TimePercnode, List<TimePercnode>> todoPercnodeMap = TimeFlowServiceUtils.getTimePercnode(3, true, false, false);
			todoPercnodeMap.putAll(TimeFlowServiceUtils.getTimePercnode(5, true, false, false));
			
			for(TimeCard card : cardlist) {
				JSONArray record = new JSONArray();
				if(isTitle) {
					// Null text values become "" so every record keeps one entry per column.
					record.put(card.getTitle()==null?"":card.getTitle());//标题
				}
				if(isType) {
					String typeName = getCategoryName(card.getInfocat());
					record.put(typeName==null?"":typeName);//分类
				}
				if(isSubType) {
					String typeName = getCategorySubDispName(card.getInfocat(),todoPercnodeMap);
					record.put(typeName==null?"":typeName);//子分类
				}
				if(isCompletedState) {
					record.put(getCompletedStateIcon(card.getCompleted()));//完成状态
				}
				if(isUsetime) {
					// Usage time is measured on times clipped to the report range; when either end
					// was clipped, isTip makes getUsetime append a note saying the time crosses
					// the range.
					Date sTime = calcStartTime(card.getStart(),starttime);
					Date eTime = calcEndTime(card.getEnd(),endtime);
					boolean isTip = false;
					// Each calc helper returns the card's own Date object when it does not clip,
					// so equals is true and no note is added.
					if(!sTime.equals(card.getStart()) || !eTime.equals(card.getEnd())) {
						isTip = true;
					}
					record.put(getUsetime(sTime, card.getStartTimeType(), eTime, card.getEndTimeType(), isTip));//耗时
				}
				if(isStart) {
					// Start and end columns show the card's own times, not the clipped ones used
					// for usage time.
					record.put(TimeFlowUtils.getTimeFormat(card.getStart(), card.getStartTimeType()));//开始时间
				}
				if(isEnd) {
					record.put(TimeFlowUtils.getTimeFormat(card.getEnd(), card.getEndTimeType()));//结束时间
				}
				if(isAddress) {
					record.put(card.getAddress()==null?"":card.getAddress());//地点
				}
				if(isPerson) {
					// Each person and note cell searches the snippet list by the card's isid, a
					// linear scan per cell.
					record.put(getExcelPerson(card, getInfoSnippet(snippetList, card.getIsid())));//相关人
				}
				if(isNote) {
					record.put(getNote(card, getInfoSnippet(snippetList, card.getIsid())));//备注
				}
				tableDatas.put(record);
			}
		}
		
		tableData.put(KEY_TABLE_COLUMNS, tableColumns);
		tableData.put(KEY_TABLE_DATAS, tableDatas);
		return tableData;
	}
	
	/**
	 * Builds the import detail table with a fixed set of fifteen columns and fifteen values per
	 * record in the same order. The color column holds a CardColor number, which
	 * createImportDetailSheet finds by its header text and renders as a colored name.
	 */
	private static JSONObject getImportDetailTableData(Date starttime, Date endtime, List<TimeCard> cardlist, 
			List<InfoSnippet> snippetList) throws JSONException {
		JSONObject tableData = new JSONObject();
		//表头
		JSONArray tableColumns = new JSONArray();
			
		tableColumns.put(adapter.getLocalString("TimeFlow_ImportReport_ItemName"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Type"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_SubType"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_CompletedState"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Usetime"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_StartDate"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_EndDate"));
		tableColumns.put(adapter.getLocalString("TimeFlow_ImportReport_BeforeTimelen"));
		tableColumns.put(adapter.getLocalString("TimeFlow_ImportReport_AfterTimelen"));
		tableColumns.put(adapter.getLocalString("TimeFlow_ImportReport_CycleName"));
		tableColumns.put(adapter.getLocalString("TimeFlow_ImportReport_TodoColor"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Note"));
		tableColumns.put(adapter.getLocalString("TimeFlow_Report_Column_Address"));
		tableColumns.put(adapter.getLocalString("TimeFlow_ImportReport_Creator"));
		tableColumns.put(adapter.getLocalString("TimeFlow_ImportReport_Receiver"));
			
		tableData.put(KEY_TABLE_COLUMNS, tableColumns);
			
		//表内容
		JSONArray tableDatas = new JSONArray();
		if(cardlist != null ) {
			// Only one node group is fetched here, unlike the statistics detail table, which
			// merges two groups for sub-type names.
			Map<TimePercnode, List<TimePercnode>> todoPercnodeMap = TimeFlowServiceUtils.getTimePercnode(3, true, false, false);
			for(TimeCard card : cardlist) {
				JSONArray record = new JSONArray();
				record.put(card.getTitle()==null?"":card.getTitle());//待办名称
				String typeName = getCategoryName(card.getInfocat());
				record.put(typeName==null?"":typeName);//分类
				typeName = getCategorySubDispName(card.getInfocat(),todoPercnodeMap);
				record.put(typeName==null?"":typeName);//子分类
					
				record.put(getCompletedStateIcon(card.getCompleted()));//完成状态
					
				// The same clipping and crossing note as the statistics detail table, applied to
				// every card because usage time is always a column here.
				Date sTime = calcStartTime(card.getStart(),starttime);
				Date eTime = calcEndTime(card.getEnd(),endtime);
				boolean isTip = false;
				if(!sTime.equals(card.getStart()) || !eTime.equals(card.getEnd())) {
					isTip = true;
				}
				record.put(getUsetime(sTime, card.getStartTimeType(), eTime, card.getEndTimeType(), isTip));//耗时
					
				record.put(TimeFlowUtils.getTimeFormat(card.getStart(), card.getStartTimeType()));//开始时间
				record.put(TimeFlowUtils.getTimeFormat(card.getEnd(), card.getEndTimeType()));//结束时间
					
				// Both reminder columns are looked up in the same dictionary through
				// getTimelenName.
				record.put(getTimelenName(card.getBeforeTimeLen()));//提前通知
				record.put(getTimelenName(card.getAfterTimeLen()));//延后通知
					
				record.put(getCycleName(card.getCycle()));//周期
					
				// Writes the color code, not the name; cards without a recognized color get the
				// fallback color from getCardColor.
				record.put(getCardColor(card).getNumber());//日程颜色
				record.put(getNote(card, getInfoSnippet(snippetList, card.getIsid())));//备注
				record.put(card.getAddress()==null?"":card.getAddress());//地点
				// Creator and receiver come from the card's snippet; both are "" when the card has
				// no snippet.
				record.put(getCreatorName(getInfoSnippet(snippetList, card.getIsid())));//创建人
				record.put(getDestPersonName(getInfoSnippet(snippetList, card.getIsid())));//受理人
					
				tableDatas.put(record);
			}
		}
			
		tableData.put(KEY_TABLE_COLUMNS, tableColumns);
		tableData.put(KEY_TABLE_DATAS, tableDatas);
		return tableData;
	}
	
	/**
	 * Builds the HTML model as a flat object with a title, a category line and one or two tables,
	 * each holding one array of display lines per card with no header row.
	 */
	private static JSONObject buildTextReportData(Date starttime, Date endtime, String timeDisp,
			      List<TimeCard> cardlist, Date nextstarttime, Date nextendtime, 
			      List<TimeCard> nextcardlist, List<InfoSnippet> snippetList, 
			      ReportType type, List<ReportCategory> categorys, List<ReportField> fields) throws JSONException {
		
		JSONObject data = new JSONObject();
		
		//标题
		data.put(KEY_SHEET_TITLE,  getOverViewSheetTitle(starttime, endtime, timeDisp, type));
		//类型名
		data.put(KEY_SHEET_TYPE,  getCategoryNames(categorys));
		
		JSONObject table1 = new JSONObject();
		String table1Title = adapter.getLocalString("TimeFlow_Report_Custom_Current");
		if (ReportType.Week == type) {
			table1Title = adapter.getLocalString("TimeFlow_Report_Week_Current");
		} else if (ReportType.Month == type) {
			table1Title = adapter.getLocalString("TimeFlow_Report_Month_Current");
		} 
		table1.put(KEY_TABLE_TITLE, table1Title);
		//表内容
		JSONArray table1Datas = getTextTableData(starttime, endtime, cardlist, snippetList, fields);
		// getTextTableData always returns an array, possibly empty, so datas is always set;
		// createTextFile prints the no-data message when it is empty.
		if(table1Datas != null) {
			table1.put(KEY_TABLE_DATAS, table1Datas);
		}
		data.put(KEY_TABLE1, table1);
		if (ReportType.Week == type || ReportType.Month == type) {
			JSONObject table2 = new JSONObject();
			String table2Title = adapter.getLocalString("TimeFlow_Report_Week_Next");
			if(ReportType.Month == type){
				table2Title = adapter.getLocalString("TimeFlow_Report_Month_Next");
			}
			table2.put(KEY_TABLE_TITLE, table2Title);
			//表内容
			JSONArray table2Datas = getTextTableData(nextstarttime, nextendtime, nextcardlist, snippetList, fields);
			if(table2Datas != null) {
				table2.put(KEY_TABLE_DATAS, table2Datas);
			}
			data.put(KEY_TABLE2, table2);
		}
		return data;
	}

	/**
	 * Each record is a list of display lines, most in the form "label：value" with a full-width
	 * colon; the title line, when chosen, is the plain title so the writer can put the card number
	 * in front of it. fields must not be null.
	 */
	private static JSONArray getTextTableData(Date starttime, Date endtime, List<TimeCard> cardlist,
			List<InfoSnippet> snippetList, List<ReportField> fields) throws JSONException {
		boolean isTitle = false;
		boolean isType = false;
		boolean isCompletedState = false;
		boolean isUsetime = false; 
		boolean isStart = false;
		boolean isEnd = false;
		boolean isAddress = false;
		boolean isPerson = false;
		boolean isNote = false;
		if(fields.contains(ReportField.Title)) {
			isTitle = true;
		}
		if(fields.contains(ReportField.Type)) {
			
			isType = true;
		}
		if(fields.contains(ReportField.Completed)) {
			isCompletedState = true;
		}
		if(fields.contains(ReportField.Usetime)) {
			isUsetime = true;
		}
		if(fields.contains(ReportField.Starttime)) {
			isStart = true;
		}
		if(fields.contains(ReportField.Endtime)) {
			isEnd = true;
		}
		if(fields.contains(ReportField.Address)) {
			isAddress = true;
		}
		if(fields.contains(ReportField.Person)) {
			isPerson = true;
		}
		if(fields.contains(ReportField.Note)) {
			isNote = true;
		}
		//表内容
		JSONArray tableDatas = new JSONArray();
		if(cardlist != null ) {
			Map<TimePercnode, List<TimePercnode>> todoPercnodeMap = TimeFlowServiceUtils.getTimePercnode(3, true, false, false);
			todoPercnodeMap.putAll(TimeFlowServiceUtils.getTimePercnode(5, true, false, false));
			
			for(TimeCard card : cardlist) {
				JSONArray record = new JSONArray();
				if(isTitle) {
					record.put(card.getTitle()==null?"":card.getTitle());//标题
				}
				if(isType) {
					String typeName = getCategoryName(card.getInfocat());
					typeName = typeName==null?"":typeName;
					// The type line joins category and sub-type with "-", for example
					// "Category-Sub", and shows only the category when no sub-type is found.
					String subTypeName = getCategorySubDispName(card.getInfocat(),todoPercnodeMap);
					if(subTypeName != null && !subTypeName.isEmpty()) {
						typeName = typeName+"-"+subTypeName;
					}
					//分类
					String typeNamePre = adapter.getLocalString("TimeFlow_ReportTxt_Column_Type")+"："; 
					typeName = typeNamePre+typeName;
					record.put(typeName);
					
				}
				if(isCompletedState) {
					//完成状态
					String completedStatePre = adapter.getLocalString("TimeFlow_ReportTxt_Column_CompletedState")+"："; 
					record.put(completedStatePre+getCompletedStateName(card.getCompleted()));
				}
				if(isUsetime) {
					//耗时
					String useTimePre = adapter.getLocalString("TimeFlow_ReportTxt_Column_Usetime")+"："; 
					Date sTime = calcStartTime(card.getStart(),starttime);
					Date eTime = calcEndTime(card.getEnd(),endtime);
					boolean isTip = false;
					if(!sTime.equals(card.getStart()) || !eTime.equals(card.getEnd())) {
						isTip = true;
					}
					record.put(useTimePre+getUsetime(sTime, 
							card.getStartTimeType(), eTime, card.getEndTimeType(), isTip));
				}
				if(isStart) {
					//开始时间
					String startPre = adapter.getLocalString("TimeFlow_ReportTxt_Column_StartDate")+"："; 
					record.put(startPre+TimeFlowUtils.getTimeFormat(card.getStart(), card.getStartTimeType()));
				}
				if(isEnd) {
					//结束时间
					String endPre = adapter.getLocalString("TimeFlow_ReportTxt_Column_EndDate")+"："; 
					record.put(endPre+TimeFlowUtils.getTimeFormat(card.getEnd(), card.getEndTimeType()));
				}
				if(isAddress) {
					//地点
					String addressPre = adapter.getLocalString("TimeFlow_ReportTxt_Column_Address")+"："; 
					record.put(addressPre+(card.getAddress()==null?"":card.getAddress()));
				}
				if(isPerson) {
					// getTxtPerson joins creator and receiver with "\n\r"; splitting on that exact
					// pair turns each person into its own record entry, which becomes its own
					// paragraph in the HTML.
					String person = getTxtPerson(card, getInfoSnippet(snippetList, card.getIsid()));
					if(person != null && !person.trim().isEmpty()) {
						String[] s = person.split("\n\r");
						for(String str : s) {
							record.put(str);
						}
					}
				}
				if(isNote) {
					String notePre = adapter.getLocalString("TimeFlow_ReportTxt_Column_Note")+"："; 
					// The note line is always added when chosen, with an empty value after the
					// label when the card has no snippet.
					record.put(notePre+getNote(card, getInfoSnippet(snippetList, card.getIsid())));
				}
				
				tableDatas.put(record);
			}
		}
		return tableDatas;
	}
	

	/**
	 * Creates the overview sheet and then the detail sheet, so they end up at indexes 0 and 1, and
	 * opens the file on the detail sheet. IO errors propagate to createReportFile, which logs
	 * them.
	 */
	private static File createExcelFile(JSONObject data, String filename) throws FileNotFoundException,
	IOException {
		FileOutputStream fileOut = null;
		XSSFWorkbook wb = new XSSFWorkbook();
		Map<String,XSSFCellStyle> styleMap = createStyle(wb);
		
		JSONObject sheet1Data = data.optJSONObject(KEY_SHEET1);
		createOverviewSheet(wb, sheet1Data, styleMap);
		
		JSONObject sheet2Data = data.optJSONObject(KEY_SHEET2);
		createDetailSheet(wb, sheet2Data, styleMap);

		// Selects and activates index 1, the detail sheet, which exists when the model has both
		// sheets.
		wb.setSelectedTab(1);
		wb.setActiveSheet(1);
		
		// A new millisecond-timestamp folder per call keeps reports with the same file name from
		// replacing each other, unless two calls fall in the same millisecond.
		File file = new File(TEMP_DIR + File.separator + 
				new Date().getTime()+ File.separator + filename + ".xlsx");
		if(!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
		return file;
	}
	/**
	 * Creates the guide, overview and detail sheets in that order at indexes 0 to 2 and opens the
	 * file on the detail sheet at index 2.
	 */
	private static File createImportExcelFile(JSONObject data, String path, String filename) throws FileNotFoundException,
	IOException {
		FileOutputStream fileOut = null;
		XSSFWorkbook wb = new XSSFWorkbook();
		Map<String,XSSFCellStyle> styleMap = createStyle(wb);
		
		JSONObject sheet0Data = data.optJSONObject(KEY_SHEET0);
		createImportGuideSheet(wb,sheet0Data,styleMap);
		
		JSONObject sheet1Data = data.optJSONObject(KEY_SHEET1);
		createImportOverviewSheet(wb,sheet1Data,styleMap);
		
		JSONObject sheet2Data = data.optJSONObject(KEY_SHEET2);
		createImportDetailSheet(wb,sheet2Data,styleMap);
		
		wb.setSelectedTab(2);
		wb.setActiveSheet(2);
		
		File file = new File(path + File.separator + filename + ".xlsx");
		if(!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();
		return file;
	}

	/**
	 * Draws a bordered text block over rows 2 to 18 and columns 2 to 10 (zero-based): title rows
	 * 2-4, three paragraphs of three rows each in rows 5-13, a right-aligned note in rows 14-15,
	 * today's date in rows 16-17, and a filled bottom row 18.
	 */
	private static void createImportGuideSheet(XSSFWorkbook wb, JSONObject sheetData,
			Map<String, XSSFCellStyle> styleMap) {
		if(sheetData != null) {
			String sheetName = sheetData.optString(KEY_SHEET_NAME);
			XSSFSheet sheet = wb.createSheet(sheetName);
			sheet.setDefaultRowHeightInPoints((float)16.5);
			// The narrow 9-character default width across the nine block columns sets how wide the
			// merged text areas are.
			sheet.setDefaultColumnWidth(9);

			// The literal bounds passed to createMergedCells on the next line repeat these values,
			// so both must change together.
			int firstRow = 2,lastRow = 18,firstColumn = 2,lastColumn = 10;
			int rowNumber = 0;
			// Every cell in the block is created first, with a plain default style, so the getRow
			// and getCell calls below never return null.
			createMergedCells(sheet,wb.createCellStyle(), 2, 18, 2, 10);
			//标题
			rowNumber = firstRow;
			int mergeRowNum = 3;
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber+mergeRowNum-1, 
					firstColumn, lastColumn));
			// Only the top-left cell of a merged region shows its value, so text and style go on
			// that cell.
			XSSFCell cell = sheet.getRow(rowNumber).getCell(firstColumn);
			cell.setCellValue(new XSSFRichTextString(sheetName));
			cell.setCellStyle(styleMap.get("border_none_center_bold"));
			
			rowNumber +=3;
			
			String sheetTitle = sheetData.optString(KEY_SHEET_TITLE);
			String content1 = String.format(adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content1"),sheetTitle);
			mergeRowNum = 3;
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber+mergeRowNum-1, 
					firstColumn, lastColumn));
			cell = sheet.getRow(rowNumber).getCell(firstColumn);
			cell.setCellValue(new XSSFRichTextString(content1));
			cell.setCellStyle(styleMap.get("border_none_left"));
			
			rowNumber +=3;
			String content2 = adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content2");
			mergeRowNum = 3;
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber+mergeRowNum-1, 
					firstColumn, lastColumn));
			cell = sheet.getRow(rowNumber).getCell(firstColumn);
			cell.setCellValue(new XSSFRichTextString(content2));
			cell.setCellStyle(styleMap.get("border_none_left"));
			
			rowNumber +=3;
			String content3 = adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content3");
			mergeRowNum = 3;
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber+mergeRowNum-1, 
					firstColumn, lastColumn));
			cell = sheet.getRow(rowNumber).getCell(firstColumn);
			cell.setCellValue(new XSSFRichTextString(content3));
			cell.setCellStyle(styleMap.get("border_none_left"));
			
			rowNumber +=3;
			String content4 = adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content4");
			mergeRowNum = 2;
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber+mergeRowNum-1, 
					firstColumn, lastColumn));
			cell = sheet.getRow(rowNumber).getCell(firstColumn);
			cell.setCellValue(new XSSFRichTextString(content4));
			cell.setCellStyle(styleMap.get("border_none_right"));
			
			rowNumber +=2;
			// Uses the localized date pattern, the same one used for the report period, to stamp
			// today's date.
			SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format"));
			String content5 = sdf.format(new Date());
			mergeRowNum = 2;
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber+mergeRowNum-1, 
					firstColumn, lastColumn));
			cell = sheet.getRow(rowNumber).getCell(firstColumn);
			cell.setCellValue(new XSSFRichTextString(content5));
			cell.setCellStyle(styleMap.get("border_none_right"));
			
			rowNumber +=2;
			// Row 18 holds no text; styling its cells gives the bottom edge of the block the same
			// fill as the rest.
			for(int i=2;i<=10;i++) {
				cell = sheet.getRow(rowNumber).getCell(i);
				cell.setCellStyle(styleMap.get("border_none_right"));
			}
			
			// Puts a medium border around the whole block after the cell styles are set, because
			// it clones each edge cell's current style.
			setRegionBorderStyle(wb, sheet, firstRow, lastRow, firstColumn, lastColumn);
		}
	}

	/**
	 * The import overview uses the same layout as the statistics overview; both models give it the
	 * same table structure.
	 */
	private static void createImportOverviewSheet(XSSFWorkbook wb, JSONObject sheetData,
			Map<String, XSSFCellStyle> styleMap) {
		createOverviewSheet(wb, sheetData, styleMap);

	}

	/**
	 * Lays out the import detail table like createDetailSheet, but the column whose header equals
	 * the localized color label shows a color name on a fill of that color instead of the raw
	 * code.
	 */
	private static void createImportDetailSheet(XSSFWorkbook wb, JSONObject sheetData,
			Map<String, XSSFCellStyle> styleMap) {
		if(sheetData != null) {
			String sheetName = sheetData.optString(KEY_SHEET_NAME);
			XSSFSheet sheet = wb.createSheet(sheetName);
			sheet.setDefaultRowHeightInPoints((float)16.5);
			sheet.setDefaultColumnWidth(22);
			
			JSONObject table1 = sheetData.optJSONObject(KEY_TABLE1);
			
			String table1Title = table1.optString(KEY_TABLE_TITLE);
			JSONArray table1Columns = table1.optJSONArray(KEY_TABLE_COLUMNS);
			JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS);
			
			int rowTotal = 0;
			int columnTotal = table1Columns.length();
			XSSFRow row = null;
			
			//表1
			//表标题
			row = sheet.createRow(rowTotal);
			row.setHeightInPoints((float)20);
			XSSFCell cell = row.createCell(0);
			cell.setCellValue(new XSSFRichTextString(table1Title));
			cell.setCellStyle(styleMap.get("detail_title"));
			createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
			sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
			rowTotal++;
			
			//表头
			row = sheet.createRow(rowTotal);
			
			// -1 means no color column was found; no column index equals it, so every cell then
			// takes the plain branch.
			int table1ColorIndex = -1;
			for(int i=0;i<columnTotal;i++) {
				cell = row.createCell(i);
				cell.setCellValue(new XSSFRichTextString(table1Columns.optString(i)));
				cell.setCellStyle(styleMap.get("detail_column"));
				if(table1Columns.optString(i).equals(adapter.getLocalString("TimeFlow_ImportReport_TodoColor"))) {
					table1ColorIndex = i;
				}
			}
			rowTotal++;
			
			//表内容
			for(int i=0;i<table1Datas.length();i++) {
				row = sheet.createRow(rowTotal);
				JSONArray record = table1Datas.optJSONArray(i);
				for(int j=0;j<columnTotal;j++) {
					cell = row.createCell(j);
					if(j == table1ColorIndex) {
						// An unknown or empty code falls back to Green so every color cell still
						// gets a fill.
						CardColor cColor = CardColor.getCardColor(record.optString(j));
						if(cColor == null) {
							cColor = CardColor.Green;
						}
						cell.setCellValue(new XSSFRichTextString(cColor.getName()));
						// Each colored cell needs its own style, cloned from data_left, because
						// changing the fill on the shared style would recolor every cell using it.
						XSSFCellStyle style = wb.createCellStyle();
						style.cloneStyleFrom(styleMap.get("data_left"));
						//单元格背景色
						style.setFillForegroundColor(createXSSColor(cColor));
						style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
						cell.setCellStyle(style);
					}else {
						cell.setCellValue(new XSSFRichTextString(record.optString(j)));
						cell.setCellStyle(styleMap.get("data_left"));
					}
				}
				rowTotal++;
			}
			
			//表2
			JSONObject table2 = sheetData.optJSONObject(KEY_TABLE2);
			if(table2 != null) {
				//空行
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints(27);
				createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++;
				
				String table2Title = table1.optString(KEY_TABLE_TITLE);
				JSONArray table2Columns = table1.optJSONArray(KEY_TABLE_COLUMNS);
				JSONArray table2Datas = table1.optJSONArray(KEY_TABLE_DATAS);
				//表标题
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints((float)20);
				cell = row.createCell(0);
				cell.setCellValue(new XSSFRichTextString(table2Title));
				cell.setCellStyle(styleMap.get("next_detail_title"));
				createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++;
				
				//表头
				row = sheet.createRow(rowTotal);
				for(int i=0;i<columnTotal;i++) {
					cell = row.createCell(i);
					cell.setCellValue(new XSSFRichTextString(table2Columns.optString(i)));
					cell.setCellStyle(styleMap.get("next_detail_column"));
				}
				rowTotal++;
				
				//表内容
				for(int i=0;i<table2Datas.length();i++) {
					row = sheet.createRow(rowTotal);
					JSONArray record = table2Datas.optJSONArray(i);
					for(int j=0;j<columnTotal;j++) {
						cell = row.createCell(i);
						cell.setCellValue(new XSSFRichTextString(record.optString(j)));
						cell.setCellStyle(styleMap.get("data_left"));
					}
					rowTotal++;
				}
				
			}
			
			// Puts a medium border around everything written, from row 0 to the last row used,
			// across the table's columns.
			setRegionBorderStyle(wb, sheet, 0, rowTotal-1, 0, columnTotal-1);
		}
	}

	/**
	 * Writes an HTML page of one paragraph per line: title, category line, a spacer, then each
	 * table's title and records. In each record the first line is numbered and later lines are
	 * indented; an empty table prints the no-data message.
	 */
	private static File createTextFile(JSONObject data, String filename) throws IOException {
		//标题
		String title = data.optString(KEY_SHEET_TITLE);
		//类型名
		String typeNames = data.optString(KEY_SHEET_TYPE);
		//表格1
		JSONObject table1 = data.optJSONObject(KEY_TABLE1);
		
		//按时间戳建子目录存放导出文件
		File file = new File(TEMP_DIR + File.separator + 
				new Date().getTime()+ File.separator + filename + ".html");
		if(!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Writes UTF-8, which matches the charset declared in the meta tag written next.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); 
		// An empty paragraph is written as a spacer between cards and between the two tables.
		String newLine = "<p style=\"margin-top: 0\"></p>";	
		String pTmp = "<p style=\"margin-top: 0\">%s</p>";
		bw.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>");
		String titleStr = String.format(pTmp , title);
		bw.write(titleStr);
		
		String typeNameStr = String.format(pTmp , typeNames); 
		bw.write(typeNameStr);
		
		bw.write(newLine);
		
		String table1Title = table1.optString(KEY_TABLE_TITLE);
		
		bw.write(String.format(pTmp , table1Title));
		JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS);
		// Two ideographic spaces indent each card's detail lines under its numbered first line.
		String pStr = "\u3000\u3000";
		if(table1Datas != null && table1Datas.length() > 0) {
			for(int i=0;i<table1Datas.length();i++) {
				// Example: the first card with lines ["Meeting", "Type：Work"] becomes "1.Meeting"
				// and then the indented "Type：Work". If Title was not chosen, the first chosen
				// field's line is the one numbered.
				JSONArray records = table1Datas.optJSONArray(i);
				for(int j=0;j<records.length();j++) {
					// Record values go through escapeHtml because card text may hold characters
					// that have meaning in HTML.
					String record = escapeHtml(records.optString(j));
					if(j == 0) {
						record = (i+1)+"." + record;//日程前面加上序号
					}else {
						record = pStr + record;//日程细项前面加上两个全角空格对齐
					}
					bw.write(String.format(pTmp , record)); 
					
				}
				//每个日程结尾空行 
				bw.write(newLine);
			}
		}else {
			bw.write(String.format(pTmp,adapter.getLocalString("TimeFlow_Report_DataNull"))); 
			bw.write(newLine);
		}
		
		//表格2
		JSONObject table2 = data.optJSONObject(KEY_TABLE2);
		if(table2 != null){
			bw.write(newLine);
			String table2Title = table2.optString(KEY_TABLE_TITLE);
			bw.write(String.format(pTmp,table2Title));
			JSONArray table2Datas = table2.optJSONArray(KEY_TABLE_DATAS);
			if(table2Datas != null && table2Datas.length() > 0) {
				for(int i=0;i<table2Datas.length();i++) {
					JSONArray records = table2Datas.optJSONArray(i);
					for(int j=0;j<records.length();j++) {
						String record = escapeHtml(records.optString(j));
						if(j == 0) {
							record = (i+1)+"." + record;//日程前面加上序号
						}else {
							record = pStr + record;//日程细项前面加上两个全角空格对齐
						}
						bw.write(String.format(pTmp,record));
					}
					//每个日程结尾空行
					bw.write(newLine);
				}
			}else {
				bw.write(String.format(pTmp,adapter.getLocalString("TimeFlow_Report_DataNull")));
				bw.write(newLine);
			}				
		}
		bw.write("</body></html>");
		bw.flush();                                 // 将字符流写到硬盘文件
		bw.close();
		return file;
	}
	
	/** 转义HTML特殊字符 */
	private static String escapeHtml(String text) {
		if(text == null) {
			return "";
		}
		// "&" must be replaced first, otherwise the "&" in "&lt;" and the other entities would be
		// escaped again. Example: "a<b" becomes "a&lt;b", not "a&amp;lt;b". Null gives "".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/** 创建概况sheet */
	private static void createOverviewSheet(XSSFWorkbook wb, JSONObject sheetData,
			Map<String, XSSFCellStyle> styleMap) {
		// Layout from top: an optional title row, the table 1 title, its header row, one data row,
		// then for table 2 a blank spacer row, a title, a header and one row per category plus the
		// total row. Table 1's column count sets the width of every merged row and of table 2, and
		// both builders give both tables five columns.
		if(sheetData != null) {
			String sheetName = sheetData.optString(KEY_SHEET_NAME);
			String sheetTitle = sheetData.optString(KEY_SHEET_TITLE);
			XSSFSheet sheet = wb.createSheet(sheetName);
			sheet.setDefaultRowHeightInPoints((float)16.5);
			sheet.setDefaultColumnWidth(22);
			
			JSONObject table1 = sheetData.optJSONObject(KEY_TABLE1);
			String table1Title = table1.optString(KEY_TABLE_TITLE);
			JSONArray table1Columns = table1.optJSONArray(KEY_TABLE_COLUMNS);
			JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS);
			
			int rowTotal = 0;
			int columnTotal = table1Columns.length();


			//标题
			if(sheetTitle != null) {
				XSSFRow titleRow = sheet.createRow(rowTotal);
				titleRow.setHeightInPoints((float)33);
				XSSFCell titleCell = titleRow.createCell(0);
				titleCell.setCellValue(new XSSFRichTextString(sheetTitle));
				titleCell.setCellStyle(styleMap.get("title"));
				// Cells across the merged range are created with a bordered style before merging,
				// so the merged row draws its borders across its full width.
				createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++;
			}
			
			//表1标题
			XSSFRow table1TitleRow = sheet.createRow(rowTotal);
			table1TitleRow.setHeightInPoints((float)20);
			XSSFCell table1TitleCell = table1TitleRow.createCell(0);
			table1TitleCell.setCellValue(new XSSFRichTextString(table1Title));
			table1TitleCell.setCellStyle(styleMap.get("overview_title"));
			createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
			sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
			rowTotal++;
			
			//表1列名
			XSSFRow table1ColumnRow = sheet.createRow(rowTotal);
			for(int i=0;i<columnTotal;i++) {
				XSSFCell cell = table1ColumnRow.createCell(i);
				cell.setCellValue(new XSSFRichTextString(table1Columns.optString(i)));
				cell.setCellStyle(styleMap.get("overview_column"));
			}
			rowTotal++;
				
			//表1数据
			XSSFRow row = sheet.createRow(rowTotal);
			// Table 1 of the overview has exactly one data row, written from the flat datas array.
			for(int i=0;i<table1Datas.length();i++) {
				XSSFCell cell = row.createCell(i);
				cell.setCellValue(new XSSFRichTextString(table1Datas.optString(i)));
				cell.setCellStyle(styleMap.get("data_center"));
			}
			rowTotal++;
			
			
			//表2
			JSONObject table2 = sheetData.optJSONObject(KEY_TABLE2);
			if(table2 != null) {
				//空行
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints(27);
				createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++;
				
				String table2Title = table2.optString(KEY_TABLE_TITLE);
				JSONArray table2Columns = table2.optJSONArray(KEY_TABLE_COLUMNS);
				JSONArray table2Datas = table2.optJSONArray(KEY_TABLE_DATAS);
				//表2标题
				XSSFRow table2TitleRow = sheet.createRow(rowTotal);
				table2TitleRow.setHeightInPoints((float)20);
				XSSFCell table2TitleCell = table2TitleRow.createCell(0);
				table2TitleCell.setCellValue(new XSSFRichTextString(table2Title));
				table2TitleCell.setCellStyle(styleMap.get("detail_title"));
				createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++;
				
				//表2列名
				XSSFRow table2ColumnRow = sheet.createRow(rowTotal);
				for(int i=0;i<columnTotal;i++) {
					XSSFCell cell = table2ColumnRow.createCell(i);
					cell.setCellValue(new XSSFRichTextString(table2Columns.optString(i)));
					cell.setCellStyle(styleMap.get("detail_column"));
				}
				rowTotal++;
				
				//表2数据
				for(int i=0;i<table2Datas.length();i++) {
					JSONArray record = table2Datas.optJSONArray(i);
					XSSFRow dataRow = sheet.createRow(rowTotal);
					for(int j=0;j<columnTotal;j++) {
						XSSFCell cell = dataRow.createCell(j);
						cell.setCellValue(new XSSFRichTextString(record.optString(j)));
						// The first column holds the category name or the total label, shown in
						// bold.
						if(j == 0) {
							cell.setCellStyle(styleMap.get("data_center_bold"));
						}else {
							cell.setCellStyle(styleMap.get("data_center"));
						}
					}
					rowTotal++;
				}
			}
			// Frames the whole overview, from the title row down to the total row, with a medium
			// border.
			setRegionBorderStyle(wb, sheet, 0, rowTotal-1, 0, columnTotal-1);
		}
	}
	
	/** 创建详细内容sheet */
	private static void createDetailSheet(XSSFWorkbook wb, JSONObject sheetData,
			Map<String, XSSFCellStyle> styleMap) {
		// Lays out the detail sheet: title row, header row and one row per card for table 1, then,
		// for Week and Month models, a spacer row and the next-period plan table with its own
		// colors. Table 1's column count sets the width for both tables, and both are built from
		// the same field list.
		if(sheetData != null) {
			String sheetName = sheetData.optString(KEY_SHEET_NAME);
			XSSFSheet sheet = wb.createSheet(sheetName);
			sheet.setDefaultRowHeightInPoints((float)16.5);
			sheet.setDefaultColumnWidth(22);
			
			JSONObject table1 = sheetData.optJSONObject(KEY_TABLE1);
			
			String table1Title = table1.optString(KEY_TABLE_TITLE);
			JSONArray table1Columns = table1.optJSONArray(KEY_TABLE_COLUMNS);
			JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS);
			
			int rowTotal = 0;
			int columnTotal = table1Columns.length();
			XSSFRow row = null;
			
			//表1
			//表标题
			row = sheet.createRow(rowTotal);
			row.setHeightInPoints((float)20);
			XSSFCell cell = row.createCell(0);
			cell.setCellValue(new XSSFRichTextString(table1Title));
			cell.setCellStyle(styleMap.get("detail_title"));
			createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
			sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
			rowTotal++;
			
			//表头
			row = sheet.createRow(rowTotal);
			
			for(int i=0;i<columnTotal;i++) {
				cell = row.createCell(i);
				cell.setCellValue(new XSSFRichTextString(table1Columns.optString(i)));
				cell.setCellStyle(styleMap.get("detail_column"));
			}
			rowTotal++;
			
			//表内容
			for(int i=0;i<table1Datas.length();i++) {
				row = sheet.createRow(rowTotal);
				JSONArray record = table1Datas.optJSONArray(i);
				for(int j=0;j<columnTotal;j++) {
					cell = row.createCell(j);
					cell.setCellValue(new XSSFRichTextString(record.optString(j)));
					cell.setCellStyle(styleMap.get("data_left"));
				}
				rowTotal++;
			}
			
			//表2
			JSONObject table2 = sheetData.optJSONObject(KEY_TABLE2);
			if(table2 != null) {
				//空行
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints(27);
				createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++;
				
				String table2Title = table2.optString(KEY_TABLE_TITLE);
				JSONArray table2Columns = table2.optJSONArray(KEY_TABLE_COLUMNS);
				JSONArray table2Datas = table2.optJSONArray(KEY_TABLE_DATAS);
				//表标题
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints((float)20);
				cell = row.createCell(0);
				cell.setCellValue(new XSSFRichTextString(table2Title));
				cell.setCellStyle(styleMap.get("next_detail_title"));
				createMergedCells(sheet, styleMap.get("data_center"), rowTotal, rowTotal, 0, columnTotal-1);
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++;
				
				//表头
				row = sheet.createRow(rowTotal);
				for(int i=0;i<columnTotal;i++) {
					cell = row.createCell(i);
					cell.setCellValue(new XSSFRichTextString(table2Columns.optString(i)));
					cell.setCellStyle(styleMap.get("next_detail_column"));
				}
				rowTotal++;
				
				//表内容
				for(int i=0;i<table2Datas.length();i++) {
					row = sheet.createRow(rowTotal);
					JSONArray record = table2Datas.optJSONArray(i);
					for(int j=0;j<columnTotal;j++) {
						cell = row.createCell(j);
						cell.setCellValue(new XSSFRichTextString(record.optString(j)));
						cell.setCellStyle(styleMap.get("data_left"));
					}
					rowTotal++;
				}
				
			}
			
			setRegionBorderStyle(wb, sheet, 0, rowTotal-1, 0, columnTotal-1);
		}
	}
	
	/**
	 * Adds a medium border on the outer edges of a rectangle. Each edge cell gets a new style
	 * cloned from its current one with one side changed; corner cells are cloned twice, and the
	 * second clone keeps the first side. Rows or cells that do not exist are skipped.
	 */
	private static void  setRegionBorderStyle(XSSFWorkbook wb,
			XSSFSheet sheet, int firstRow, int lastRow, int firstColumn, int lastColumn){

		XSSFRow topRow = sheet.getRow(firstRow);
		for(int i=firstColumn;i<=lastColumn;i++){
			if(topRow != null){
				XSSFCell cell = topRow.getCell(i);
				if(cell != null) {
					XSSFCellStyle cellStyle  = wb.createCellStyle(); 
					cellStyle.cloneStyleFrom(cell.getCellStyle());
					cellStyle.setBorderTop(CellStyle.BORDER_MEDIUM);// 上边框
					cell.setCellStyle(cellStyle);
				}
			}
		}

		XSSFRow bottomRow = sheet.getRow(lastRow);
		for(int i=firstColumn;i<=lastColumn;i++){
			if(bottomRow != null){
				XSSFCell cell = bottomRow.getCell(i);
				if(cell != null) {
					XSSFCellStyle cellStyle  = wb.createCellStyle(); 
					cellStyle.cloneStyleFrom(cell.getCellStyle());
					cellStyle.setBorderBottom(CellStyle.BORDER_MEDIUM);// 下边框
					cell.setCellStyle(cellStyle);
				}
			}
		}

		for(int i=firstRow;i<=lastRow;i++){
			XSSFRow row = sheet.getRow(i);
			if(row != null){
				XSSFCell cell = row.getCell(firstColumn);
				if(cell != null) {
					XSSFCellStyle cellStyle  = wb.createCellStyle(); 
					cellStyle.cloneStyleFrom(cell.getCellStyle());
					cellStyle.setBorderLeft(CellStyle.BORDER_MEDIUM);// 左边框
					cell.setCellStyle(cellStyle);
				}
			}
		}

		for(int i=firstRow;i<=lastRow;i++){
			XSSFRow row = sheet.getRow(i);
			if(row != null){
				XSSFCell cell = row.getCell(lastColumn);
				if(cell != null) {
					XSSFCellStyle cellStyle  = wb.createCellStyle(); 
					cellStyle.cloneStyleFrom(cell.getCellStyle());
					cellStyle.setBorderRight(CellStyle.BORDER_MEDIUM);// 右边框
					cell.setCellStyle(cellStyle);
				}
			}
		}
	}
	
	
	/**
	 * Builds every named style once per workbook; XSSF styles belong to the workbook that created
	 * them, so the map cannot be reused for another workbook. Callers look styles up by key, and
	 * an unknown key gives null.
	 */
	private static Map<String, XSSFCellStyle> createStyle(XSSFWorkbook wb) {
		Map<String, XSSFCellStyle> styleMap = new HashMap<>();
		XSSFCellStyle cellStyle = null;
		XSSFFont font = null;
		
		//报表标题
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); //竖向局中
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT); //横向左对齐
		font = createFontStyle(wb);
		font.setFontHeightInPoints((short) 12);
		font.setColor(IndexedColors.WHITE.getIndex());
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		// The sheet title style uses a larger white bold font on a solid gray fill.
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(128, 128, 128)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("title", cellStyle);

		//概况页标题
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); //竖向局中
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT); //横向左对齐
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(252, 213, 180)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("overview_title", cellStyle);
		
		//概况页列名
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); //竖向局中
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER); //横向局中
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(253, 233, 217)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("overview_column", cellStyle);
		
		//明细表标题
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); //竖向局中
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT); //横向左对齐
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(183, 222, 232)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("detail_title", cellStyle);
		
		//明细表列名
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); //竖向局中
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER); //横向局中
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(218, 238, 243)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("detail_column", cellStyle);
		
		//下期计划表标题
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); //竖向局中
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT); //横向左对齐
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(230, 184, 183)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("next_detail_title", cellStyle);
		
		//下期计划表列名
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); //竖向局中
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER); //横向局中
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(240, 220, 219)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("next_detail_column", cellStyle);
		
		//中间对齐加粗文字
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setWrapText(true);//换行
		styleMap.put("data_center_bold", cellStyle);
		
		//中间对齐
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
		font = createFontStyle(wb);
		cellStyle.setFont(font);
		cellStyle.setWrapText(true);//换行
		styleMap.put("data_center", cellStyle);
		
		//左对齐
		cellStyle = createBorderThinStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); 
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT); 
		font = createFontStyle(wb);
		cellStyle.setFont(font);
		cellStyle.setWrapText(true);//换行
		styleMap.put("data_left", cellStyle);
		
		// The three borderless styles are used only by the import guide sheet; they share the same
		// light fill so the text block reads as one panel.
		cellStyle = createBorderNoneStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);//字体增粗
		cellStyle.setFont(font);
		cellStyle.setWrapText(true);//换行
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(218, 238, 243)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("border_none_center_bold", cellStyle);
		
		cellStyle = createBorderNoneStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); 
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT); 
		font = createFontStyle(wb);
		cellStyle.setFont(font);
		cellStyle.setWrapText(true);//换行
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(218, 238, 243)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("border_none_left", cellStyle);
		
		cellStyle = createBorderNoneStyle(wb);
		cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER); 
		cellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT); 
		font = createFontStyle(wb);
		cellStyle.setFont(font);
		cellStyle.setWrapText(true);//换行
		cellStyle.setFillForegroundColor(new XSSFColor(new java.awt.Color(218, 238, 243)));
		cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
		styleMap.put("border_none_right", cellStyle);
		
		return styleMap;
	}

	/**
	 * Base for the bordered styles: a thin border on all four sides, so table cells show a grid.
	 */
	private static XSSFCellStyle createBorderThinStyle(XSSFWorkbook wb){
		XSSFCellStyle cellStyle = wb.createCellStyle(); 
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);// 上边框
		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);// 下边框
		cellStyle.setBorderLeft(CellStyle.BORDER_THIN);// 左边框
		cellStyle.setBorderRight(CellStyle.BORDER_THIN);// 右边框
		return cellStyle;
	}
	
	private static XSSFCellStyle createBorderNoneStyle(XSSFWorkbook wb){
		XSSFCellStyle cellStyle = wb.createCellStyle(); 
		cellStyle.setBorderTop(CellStyle.BORDER_NONE);// 上边框
		cellStyle.setBorderBottom(CellStyle.BORDER_NONE);// 下边框
		cellStyle.setBorderLeft(CellStyle.BORDER_NONE);// 左边框
		cellStyle.setBorderRight(CellStyle.BORDER_NONE);// 右边框
		return cellStyle;
	}
	

	/**
	 * Every style gets its own font at 11 points in black; the font family name is read from a
	 * localized string.
	 */
	private static XSSFFont createFontStyle(XSSFWorkbook wb){
		XSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 11);
		font.setFontName(adapter.getLocalString("TimeFlow_Cloud_Msg_ShareNoteHtml_Sender_FontFamily"));
		font.setColor(IndexedColors.BLACK.getIndex());
		return font;
	}
	
	/**
	 * The int counts are widened to double, so no integer division occurs, and a zero total gives
	 * "0.00%". Example: 1 of 3 gives 33.33..., formatted as "33.33%".
	 */
	private static String calcPercentageCompleted(double allCnt, double completedCnt) {
		double nowPer = 0;
		if(allCnt != 0) {
			nowPer = completedCnt/allCnt*100;
		}
		return String.format("%.2f", nowPer)+"%";
	}

	/**
	 * Substring search over infocat in a fixed order, with the first match winning, so a string
	 * containing several node numbers maps to the earliest one checked, starting with the lesson
	 * category. Null returns null.
	 */
	private static ReportCategory getCategory(String infocat) {
		if(null != infocat) {
			if(infocat.contains(ReportCategory.LessonXiaoYuan.getValue())) {
				return ReportCategory.LessonXiaoYuan;
			}
			if(infocat.contains(ReportCategory.TodoGeRen.getValue())) {
				return ReportCategory.TodoGeRen;
			}
			if(infocat.contains(ReportCategory.TodoGongZuo.getValue())) {
				return ReportCategory.TodoGongZuo;
			}
			if(infocat.contains(ReportCategory.TodoJiaJu.getValue())) {
				return ReportCategory.TodoJiaJu;
			}
			if(infocat.contains(ReportCategory.TodoJiaZhang.getValue())) {
				return ReportCategory.TodoJiaZhang;
			}
			if(infocat.contains(ReportCategory.TodoJianZhi.getValue())) {
				return ReportCategory.TodoJianZhi;
			}
			if(infocat.contains(ReportCategory.TodoPengYou.getValue())) {
				return ReportCategory.TodoPengYou;
			}
			if(infocat.contains(ReportCategory.TodoQinShu.getValue())) {
				return ReportCategory.TodoQinShu;
			}
			if(infocat.contains(ReportCategory.TodoSheTuan.getValue())) {
				return ReportCategory.TodoSheTuan;
			}
			if(infocat.contains(ReportCategory.TodoWaiChu.getValue())) {
				return ReportCategory.TodoWaiChu;
			}
			if(infocat.contains(ReportCategory.TodoWaiChuZhunBei.getValue())) {
				return ReportCategory.TodoWaiChuZhunBei;
			}
			if(infocat.contains(ReportCategory.TodoXiaoYuan.getValue())) {
				return ReportCategory.TodoXiaoYuan;
			}
			if(infocat.contains(ReportCategory.TodoYiBan.getValue())) {
				return ReportCategory.TodoYiBan;
			}
		}
		return null;
	}

	/**
	 * Follows the same check order as getCategory, so a card's type name always matches the
	 * category it was counted under; the two methods must be changed together.
	 */
	private static String getCategoryName(String infocat) {
		if(null != infocat) {
			if(infocat.contains(ReportCategory.LessonXiaoYuan.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_KeCheng");
			}
			if(infocat.contains(ReportCategory.TodoGeRen.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_GeRen");
			}
			if(infocat.contains(ReportCategory.TodoGongZuo.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_GongZuo");
			}
			if(infocat.contains(ReportCategory.TodoJiaJu.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaJu");
			}
			if(infocat.contains(ReportCategory.TodoJiaZhang.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaZhang");
			}
			if(infocat.contains(ReportCategory.TodoJianZhi.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JianZhi");
			}
			if(infocat.contains(ReportCategory.TodoPengYou.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_PengYou");
			}
			if(infocat.contains(ReportCategory.TodoQinShu.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_QinShu");
			}
			if(infocat.contains(ReportCategory.TodoSheTuan.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_SheTuan");
			}
			if(infocat.contains(ReportCategory.TodoWaiChu.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChu");
			}
			if(infocat.contains(ReportCategory.TodoWaiChuZhunBei.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChuZhunBei");
			}
			if(infocat.contains(ReportCategory.TodoXiaoYuan.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_XiaoYuan");
			}
			if(infocat.contains(ReportCategory.TodoYiBan.getValue())) {
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_YiBan");
			}
		}
		return null;
	}
	
	/**
	 * Finds a node group whose key id appears in infocat as "[id]" and that has more than one
	 * node, then returns the name of the first node in that group whose bracketed id also appears.
	 * Map iteration order decides between groups, and list order decides between nodes. Null
	 * infocat or no match returns null.
	 */
	private static String getCategorySubDispName(String infocat, Map<TimePercnode, List<TimePercnode>> todoPercnodeMap) {
		if(null != infocat) {
			for(Map.Entry<TimePercnode, List<TimePercnode>> entry : todoPercnodeMap.entrySet()) {
				String nodeId = entry.getKey().getNodeId();
				if(infocat.contains("["+nodeId+"]") && entry.getValue().size() > 1) {
					for(TimePercnode node : entry.getValue()) {
						if(infocat.contains("["+node.getNodeId()+"]")) {
							return node.getNodeName();
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Labels from the keys ending in "2", except the lesson category, which shares its key with
	 * getCategoryName.
	 */
	public static String getCategoryDispName(ReportCategory category) {
		if(category != null) {
			switch (category) {
			case LessonXiaoYuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_KeCheng");
			case TodoGeRen:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_GeRen2");
			case TodoGongZuo:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_GongZuo2");
			case TodoJiaJu:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaJu2");
			case TodoJiaZhang:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaZhang2");
			case TodoJianZhi:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JianZhi2");
			case TodoPengYou:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_PengYou2");
			case TodoQinShu:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_QinShu2");
			case TodoSheTuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_SheTuan2");
			case TodoWaiChu:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChu2");
			case TodoWaiChuZhunBei:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChuZhunBei2");
			case TodoXiaoYuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_XiaoYuan2");
			case TodoYiBan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_YiBan2");
			}
		}
		return null;
	}

	/**
	 * Labels from the plain keys, the same ones getCategoryName(String) returns, so category rows
	 * and detail cells use matching names.
	 */
	public static String getCategoryName(ReportCategory category) {
		if(category != null) {
			switch (category) {
			case LessonXiaoYuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_KeCheng");
			case TodoGeRen:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_GeRen");
			case TodoGongZuo:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_GongZuo");
			case TodoJiaJu:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaJu");
			case TodoJiaZhang:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaZhang");
			case TodoJianZhi:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_JianZhi");
			case TodoPengYou:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_PengYou");
			case TodoQinShu:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_QinShu");
			case TodoSheTuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_SheTuan");
			case TodoWaiChu:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChu");
			case TodoWaiChuZhunBei:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChuZhunBei");
			case TodoXiaoYuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_XiaoYuan");
			case TodoYiBan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_YiBan");
			}
		}
		return null;
	}
	
	/**
	 * Matches by constant name, as ReportField does not override toString; the match is
	 * case-sensitive, and null or unknown names return null instead of throwing as valueOf would.
	 */
	public static ReportField getReportField(String fieldname) {
		if(ReportField.Address.toString().equals(fieldname)) {
			return ReportField.Address;
		}
		if(ReportField.Completed.toString().equals(fieldname)) {
			return ReportField.Completed;
		}
		if(ReportField.Endtime.toString().equals(fieldname)) {
			return ReportField.Endtime;
		}
		if(ReportField.Note.toString().equals(fieldname)) {
			return ReportField.Note;
		}
		if(ReportField.Person.toString().equals(fieldname)) {
			return ReportField.Person;
		}
		if(ReportField.Starttime.toString().equals(fieldname)) {
			return ReportField.Starttime;
		}
		if(ReportField.Title.toString().equals(fieldname)) {
			return ReportField.Title;
		}
		if(ReportField.Type.toString().equals(fieldname)) {
			return ReportField.Type;
		}
		if(ReportField.Usetime.toString().equals(fieldname)) {
			return ReportField.Usetime;
		}
		return null;
	}
	
	/** 获取字段名 */
	public static String getFieldName(ReportField field) {
		// Uses the same localized header keys as the detail table, so a field's name here matches
		// its column header.
		if(field != null) {
			switch (field) {
			case Title:
				return adapter.getLocalString("TimeFlow_Report_Column_Title");
			case Type:
				return adapter.getLocalString("TimeFlow_Report_Column_Type");
			case Completed:
				return adapter.getLocalString("TimeFlow_Report_Column_CompletedState");
			case Usetime:
				return adapter.getLocalString("TimeFlow_Report_Column_Usetime");
			case Starttime:
				return adapter.getLocalString("TimeFlow_Report_Column_StartDate");
			case Endtime:
				return adapter.getLocalString("TimeFlow_Report_Column_EndDate");
			case Address:
				return adapter.getLocalString("TimeFlow_Report_Column_Address");
			case Person:
				return adapter.getLocalString("TimeFlow_Report_Column_Person");
			case Note:
				return adapter.getLocalString("TimeFlow_Report_Column_Note");
			}
		}
		return null;
	}
	
	/**
	 * Formats both dates with the localized date pattern and joins them with "-"; both dates must
	 * be non-null.
	 */
	public static String getTimeScopeString(Date starttime, Date endtime) {
		SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format"));
		return sdf.format(starttime)+"-"+sdf.format(endtime);
	}
	
	/**
	 * Week and Month sheet names show the caller's period description in parentheses, and other
	 * types show the date range; string concatenation turns a null description into the text
	 * "null".
	 */
	private static String getOverViewSheetName(Date starttime, Date endtime, String dateDesc, ReportType type) {
		String sheetName = adapter.getLocalString("TimeFlow_Report_OverView");
		if(ReportType.Week.equals(type) || ReportType.Month.equals(type)) {
			sheetName = sheetName+"("+dateDesc+")";
		}else {
			sheetName = sheetName+"("+getTimeScopeString(starttime, endtime)+")";
		}
		return sheetName;
	}
	
	/**
	 * The localized title holds one format placeholder, which receives the date range, followed by
	 * the description for Week and Month.
	 */
	private static String getOverViewSheetTitle(Date starttime, Date endtime, String dateDesc, ReportType type) {
		String title = adapter.getLocalString("TimeFlow_Report_OverView_Title");
		if(ReportType.Week.equals(type) || ReportType.Month.equals(type)) {
			title = String.format(title, getTimeScopeString(starttime, endtime)+"("+dateDesc+")");
		}else {
			title = String.format(title, getTimeScopeString(starttime, endtime));
		}
		return title;
	}
	
	/**
	 * Produces "Type：A、B"; the separator is added after each named category except the one at the
	 * last index.
	 */
	private static String getCategoryNames(List<ReportCategory> categorys) {
		StringBuilder sb = new StringBuilder();
		sb.append(adapter.getLocalString("TimeFlow_Report_Column_Type")).append("：");
		for(int i=0;i<categorys.size();i++) {
			String categoryName = getCategoryName(categorys.get(i));
			if(categoryName != null) {
				sb.append(categoryName);
				if(i != categorys.size()-1) {
					sb.append("、");
				}
			}
		}
		
		return sb.toString();
	}

	/**
	 * The type and description are not used; the name always shows the date range.
	 */
	private static String getDetailSheetName(Date starttime, Date endtime, String dateDesc, ReportType type) {
		String sheetName = adapter.getLocalString("TimeFlow_Report_Detail");
		sheetName = sheetName+"("+getTimeScopeString(starttime, endtime)+")";
		return sheetName;
	}
	
	/** 根据完成状态获取完成标记 */
	private static String getCompletedStateIcon(Boolean completedState) {
		// A null state counts as not completed.
		if(completedState != null && completedState) {
			return adapter.getLocalString("TimeFlow_Report_Column_CompleteState_Yes");
		}else {
			return adapter.getLocalString("TimeFlow_Report_Column_CompleteState_No");
		}
	}
	
	/** 根据完成状态获取完成状态描述 */
	private static String getCompletedStateName(Boolean completedState) {
		// Reuses the overview's completed and uncompleted column labels as the state text in the
		// HTML report.
		if(completedState != null && completedState) {
			return adapter.getLocalString("TimeFlow_Report_CompletedTotal");
		}else {
			return adapter.getLocalString("TimeFlow_Report_UncompletedTotal");
		}
	}

	/**
	 * Splits the time between the two dates into whole days, hours and minutes, showing each only
	 * when above zero and dropping seconds. Example: 95,445,000 ms is 1 day, 2 hours, 30 minutes
	 * and 45 seconds, shown as 1 day 2 hours 30 minutes. Less than a minute, or a negative span,
	 * gives an empty string plus the note when isTip is set. Any time type other than 0 gives the
	 * unknown text.
	 */
	private static String getUsetime(Date startDate, int startTimeType, Date endDate, int endTimeType, boolean isTip) {
		if(startTimeType == 0 && endTimeType == 0){
			// 24*60*60*1000 is 86,400,000, which fits in an int, so the product does not overflow
			// before it is widened to long.
			long ONEDAYINMILLISECONDS = 24 * 60 * 60 * 1000;// 一天的毫秒数
			long HOURINMILLISECONDS = 60 * 60 * 1000;// 一个小时的毫秒数
			long MINUTEINMILLISECONDS = 60 * 1000;// 一分钟的毫秒数

			long day = (endDate.getTime() - startDate.getTime()) / (ONEDAYINMILLISECONDS);
			long hour = (endDate.getTime() - startDate.getTime() - day * ONEDAYINMILLISECONDS) / (HOURINMILLISECONDS);
			long minute = (endDate.getTime() - startDate.getTime() - day* ONEDAYINMILLISECONDS - hour
					* HOURINMILLISECONDS)/ (MINUTEINMILLISECONDS);
			StringBuilder sb = new StringBuilder();
			if (day > 0) {
				sb.append(day).append(adapter.getLocalString("TimeFlow_Report_Column_Usetime_Day"));
			}
			if (hour > 0) {
				sb.append(hour).append(adapter.getLocalString("TimeFlow_Report_Column_Usetime_Hour"));
			}
			if (minute > 0) {
				sb.append(minute).append(adapter.getLocalString("TimeFlow_Report_Column_Usetime_Minute"));
			}
			if(isTip) {
				sb.append(adapter.getLocalString("TimeFlow_Report_TimeAcrossTip"));
			}
			return sb.toString();
		}else{
			return adapter.getLocalString("TimeFlow_Report_Column_Usetime_Unknown");
		}
	}
	
	private static String getExcelPerson(TimeCard card, InfoSnippet snippet) {
		if(TimeFlowUtil.isLesson(card.getInfocat())) {
			String name = card.getLabelPersonName();
			if(name == null || name.trim().isEmpty()) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			sb.append(adapter.getLocalString("TimeFlow_Report_Column_Person_LessonTeacher")).append(name);
			return sb.toString();			
		}else if(TimeFlowUtil.isTodo(card.getInfocat())) {
			if(snippet == null) {
				return "";
			}
			String creator = getCreatorName(snippet);
			String receiver = getDestPersonName(snippet);
			StringBuilder sb = new StringBuilder();
			if(creator != null && !creator.trim().isEmpty()) {
				if(sb.length() > 0) {
					sb.append("\n\r");
				}
				sb.append(adapter.getLocalString("TimeFlow_Report_Column_Person_TodoCreator")).append(creator);
			}
			if(receiver != null && !receiver.trim().isEmpty()) {
				if(sb.length() > 0) {
					sb.append("\n\r");
				}
				sb.append(adapter.getLocalString("TimeFlow_Report_Column_Person_TodoReceiver")).append(receiver);
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Same selection as getExcelPerson with the HTML labels; getTextTableData splits the joined
	 * result on "\n\r" so creator and receiver print as separate lines.
	 */
	private static String getTxtPerson(TimeCard card, InfoSnippet snippet) {
		if(TimeFlowUtil.isLesson(card.getInfocat())) {
			String name = card.getLabelPersonName();
			if(name == null || name.trim().isEmpty()) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			sb.append(adapter.getLocalString("TimeFlow_ReportTxt_Column_Teacher")).append(name);
			return sb.toString();	
		}else if(TimeFlowUtil.isTodo(card.getInfocat())) {
			if(snippet == null) {
				return "";
			}
			String creator = getCreatorName(snippet);
			String receiver = getDestPersonName(snippet);
			StringBuilder sb = new StringBuilder();
			if(creator != null && !creator.trim().isEmpty()) {
				if(sb.length() > 0) {
					sb.append("\n\r");
				}
				sb.append(adapter.getLocalString("TimeFlow_ReportTxt_Column_Creator")).append(creator);
			}
			if(receiver != null && !receiver.trim().isEmpty()) {
				if(sb.length() > 0) {
					sb.append("\n\r");
				}
				sb.append(adapter.getLocalString("TimeFlow_ReportTxt_Column_Receive")).append(receiver);
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Reads the creator from the snippet's mainstruct map under "affipersonal"; a null snippet or
	 * missing value gives "".
	 */
	private static String getCreatorName(InfoSnippet snippet) {
		if(snippet == null) {
			return "";
		}
		String creator = (String)snippet.getMainstruct().get("affipersonal");
		return creator==null ? "" : creator;
	}
	
	/**
	 * Reads the receiver from the mainstruct map under "destpersonname"; a null snippet or missing
	 * value gives "".
	 */
	private static String getDestPersonName(InfoSnippet snippet) {
		if(snippet == null) {
			return "";
		}
		String receiver = (String)snippet.getMainstruct().get("destpersonname");
		return receiver==null ? "" : receiver;
	}
	
	/**
	 * Unlike the two readers above, the snippet must not be null here.
	 */
	private static String getLabelPersonName(InfoSnippet snippet) {
		String contacts = (String)snippet.getMainstruct().get("labelpersonname");
		return contacts==null ? "" : contacts;
	}
	
	/**
	 * Reads the phone number under "phoneno"; the snippet must not be null.
	 */
	private static String getLabelPersonPhone(InfoSnippet snippet) {
		String contactsPhone = (String)snippet.getMainstruct().get("phoneno");
		return contactsPhone==null ? "" : contactsPhone;
	}
	
	private static String getNote(TimeCard card, InfoSnippet infoSnippet) {
		if(infoSnippet == null) {
			return "";
		}
		if(TimeFlowUtil.isLesson(card.getInfocat())) {
			int weekOfLesson = TimeFlowUtils.calcWeekOfLessonCard(card);
			return TimeFlowUtils.getSectionFormat(card.getSection())+TimeFlowUtils.getWeekOfLessonFormat(weekOfLesson);
		}else if(TimeFlowUtil.isTodo(card.getInfocat())) {
			String note = (String)infoSnippet.getMainstruct().get("note");
			return note==null ? "" : note;
		}
		return "";
	}
	
	/**
	 * Keeps the first entry with a strictly larger count, so ties go to whichever category the map
	 * yields first; if every list is empty the count stays 0 and "" is returned.
	 */
	private static String getCommonUseTypeName(Map<String, List<TimeCard>> datamap) {
		String commonUseType = null;
		int cnt = 0;
		if(datamap != null && !datamap.isEmpty()) {
			for(Map.Entry<String, List<TimeCard>> entry : datamap.entrySet()) {
				int size = entry.getValue().size();
				if(size > cnt) {
					cnt = size;
					commonUseType = entry.getKey();
				}
			}
		}
		if(commonUseType != null) {
			ReportCategory category = ReportCategory.getInstance(commonUseType);
			if(category != null) {
				 String categoryName = getCategoryName(category);
				 if(categoryName != null) {
					 return categoryName;
				 }
			}
		}
		return "";
	}
	
	/**
	 * A null length is looked up as code "-1"; the value is matched as text against the item codes
	 * of the "before_timelength" dictionary, and no match gives "". Example: 15 is matched as
	 * "15".
	 */
	private static String getTimelenName(Integer timelen) {
		String code = timelen == null ? "-1" : timelen+"";
		List<DatadictItem> datadict = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();
		for(DatadictItem item : datadict){
			if(code.equals(item.getCode())){
				return item.getValue();
			}
		}
		return "";
	}
	
	/**
	 * A null cycle is treated as id 1. The base text comes from the id table, id 11 builds a
	 * custom description, and id 10 lists weekday names. A deadline, if any, is appended in
	 * parentheses.
	 */
	private static String getCycleName(CycleInfo cycle) {
		int code = cycle == null ? 1 : cycle.getCycleId();
		Map<Integer, String> idmap = new HashMap<>();
		idmap.put(1, adapter.getLocalString("Cycle_Id_Item_NoCycle"));
		idmap.put(2, adapter.getLocalString("Cycle_Id_Item_EveryDay"));
		idmap.put(3, adapter.getLocalString("Cycle_Id_Item_EveryWeek"));
		idmap.put(4, adapter.getLocalString("Cycle_Id_Item_EveryTwoWeek"));
		idmap.put(5, adapter.getLocalString("Cycle_Id_Item_EveryMonth"));
		idmap.put(6, adapter.getLocalString("Cycle_Id_Item_EveryQuarter"));  
		idmap.put(7, adapter.getLocalString("Cycle_Id_Item_EveryHalfDay"));
		idmap.put(8, adapter.getLocalString("Cycle_Id_Item_EveryYear"));
		idmap.put(9, adapter.getLocalString("Cycle_Id_Item_WorkDay"));
		idmap.put(10, adapter.getLocalString("Cycle_Id_Item_CustomWeek"));
		idmap.put(11, adapter.getLocalString("Cycle_Id_Item_Custom"));
		String cycleName = idmap.get(code);
		
		// Custom text is prefix, then frequency when above 1 (followed by the count word for
		// monthly), then the unit name, then the selected items. Example: monthly, frequency 2,
		// selects "1,15" gives prefix + "2" + count word + month + "1" + day word + "、15" + day
		// word.
		if(code == 11) {
			Map<Integer, String> typemap = new HashMap<>();
			typemap.put(1, adapter.getLocalString("Cycle_Type_Item_Day"));
			typemap.put(2, adapter.getLocalString("Cycle_Type_Item_Week"));
			typemap.put(3, adapter.getLocalString("Cycle_Type_Item_Month"));
			typemap.put(4, adapter.getLocalString("Cycle_Type_Item_Year"));
			// cycle is non-null here, because a null cycle was mapped to id 1 above.
			int type = cycle.getType();
			String typeName = typemap.get(type);
			typeName = typeName == null ? "" : typeName;
			int frequency = cycle.getFrequency();
			String pre = adapter.getLocalString("TimeFlow_ImportReport_CycleName_Pre");
			String ge = adapter.getLocalString("TimeFlow_ImportReport_CycleName_Ge");
			String simpleDay = adapter.getLocalString("TimeFlow_ImportReport_CycleName_Day");
			String month = adapter.getLocalString("Cycle_Type_Item_Month");
			StringBuilder sb = new StringBuilder();
			sb.append(pre);
			if(frequency > 1) {
				sb.append(frequency);
				if(type == 3) {
					sb.append(ge);
				}
			}
			sb.append(typeName);
			// Daily cycles have no selected items, so the text ends with the unit name.
			if(type == 1) {
				cycleName = sb.toString();
			}else if(type == 2) {
				String selects = cycle.getSelects();
				if(selects != null) {
					// Weekday codes are turned into names through the "week_type" dictionary;
					// codes with no dictionary entry are skipped.
					List<DatadictItem> datadict = OISEditorProcessor.lookDatadicts("week_type").getDictItems();
					StringBuilder sbb = new StringBuilder();
					String[] arr = selects.split(",");
					for(String select : arr) {
						for(DatadictItem dict : datadict){
							if(!dict.getCode().equals(select)){
								continue;
							}
							if(sbb.length() > 0) {
								sbb.append("、").append(dict.getValue());
							}else {
								sbb.append(dict.getValue());
							}
							break;
						}
					}
					cycleName = sb.toString()+sbb.toString();
				}
			}else if(type == 3) {
				String selects = cycle.getSelects();
				if(selects != null) {
					StringBuilder sbb = new StringBuilder();
					String[] arr = selects.split(",");
					for(String select : arr) {
						if(sbb.length() > 0) {
							sbb.append("、").append(select).append(simpleDay);
						}else {
							sbb.append(select).append(simpleDay);
						}
					}
					cycleName = sb.toString()+sbb.toString();
				}
			}else if(type == 4) {
				String selects = cycle.getSelects();
				if(selects != null) {
					StringBuilder sbb = new StringBuilder();
					String[] arr = selects.split(",");
					for(String select : arr) {
						if(sbb.length() > 0) {
							sbb.append("、").append(select).append(month);
						}else {
							sbb.append(select).append(month);
						}
					}
					cycleName = sb.toString()+sbb.toString();
				}
			}
		}else if(code == 10) {
			// Id 10 is reached only from a non-null cycle; the text is just the weekday names,
			// with no prefix, and a null selects keeps the base name from the id table.
			String selects = cycle.getSelects();
			if(selects != null) {
				List<DatadictItem> datadict = OISEditorProcessor.lookDatadicts("week_type").getDictItems();
				StringBuilder sb = new StringBuilder();
				String[] arr = selects.split(",");
				for(String select : arr) {
					for(DatadictItem dict : datadict){
						if(!dict.getCode().equals(select)){
							continue;
						}
						if(sb.length() > 0) {
							sb.append("、").append(dict.getValue());
						}else {
							sb.append(dict.getValue());
						}
						break;
					}
				}
				cycleName = sb.toString();
			}
		}
		// The deadline uses the same localized date pattern as the report period.
		Date deadline = cycle == null ? null : cycle.getDeadline();
		if(deadline != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format"));
			cycleName = cycleName+"("+adapter.getLocalString("TimeFlow_ImportReport_CycleName_Deadline")+sdf.format(deadline)+")";
		}
		// An id outside 1 to 11 with no deadline leaves the name null, which becomes "".
		return cycleName==null ? "" : cycleName;
	}
	
	/**
	 * Uses the code under "color1" when it names a known CardColor; otherwise falls back to the
	 * CardColor whose number equals the index of ColorTools' color100.
	 */
	private static CardColor getCardColor(TimeCard card) {
		JSONObject color = card.getColor();
		if(color != null && color.length() > 0) {
			String colornumber = color.optString("color1");
			CardColor cardColor = CardColor.getCardColor(colornumber);
			if(cardColor != null) {
				return cardColor;
			}
		}
		return CardColor.getCardColor(ColorTools.ColorIndex.color100.getIndex()+"");
	}
	
	/**
	 * Parses each two-digit hex channel in base 16 into the 0 to 255 range that java.awt.Color
	 * expects.
	 */
	private static XSSFColor createXSSColor(CardColor cColor) {
		int r = Integer.parseInt(cColor.r, 16);
		int g = Integer.parseInt(cColor.g, 16);
		int b = Integer.parseInt(cColor.b, 16);
		return new XSSFColor(new java.awt.Color(r,g,b));
	}
	
	/**
	 * Returns the first snippet whose id equals the card's isid by linear search; a null isid
	 * returns null without reading the list, and otherwise the list must not be null.
	 */
	private static InfoSnippet getInfoSnippet(List<InfoSnippet> infolist, String isid) {
		if(isid != null) {
			for(InfoSnippet info : infolist) {
				if(info.getId().equals(isid)) {
					return info;
				}
			}
		}
		return null;
	}
	
	/**
	 * Moves a start that falls on an earlier day than the range start to the beginning of the
	 * range's first day; a start earlier on the same day is kept. Example: range from 10:00 on day
	 * D, card from 22:00 on D-1 gives 00:00 on D, while a card from 08:00 on D stays at 08:00.
	 */
	private static Date calcStartTime(Date oStart, Date sTime) {
		if(oStart.before(sTime) && !TimeFlowUtils.isSameDay(oStart, sTime)) {
			return TimeFlowUtils.getBeginOfDay(sTime);
		}else {
			return oStart;
		}
	}
	
	/**
	 * Mirror of calcStartTime: an end on a later day than the range end is moved to the end of the
	 * range's last day, and a later time on the same day is kept.
	 */
	private static Date calcEndTime(Date oEnd, Date eTime) {
		if(oEnd.after(eTime) && !TimeFlowUtils.isSameDay(oEnd, eTime)) {
			return new Date(TimeFlowUtils.getEndOfDay(eTime).getTime());
		}else {
			return oEnd;
		}
	}
	
	/**
	 * Creates any missing row and cell in the rectangle with the given style and leaves existing
	 * cells, with their values and styles, as they are. This must run before reading cells with
	 * getRow or getCell and before a merge, so every cell in the region exists.
	 */
	private static void createMergedCells(XSSFSheet sheet, XSSFCellStyle cStyle, int minRow, int maxRow, int minCol, int maxCol) {
		for(int i=minRow;i<=maxRow;i++) {
			XSSFRow row = sheet.getRow(i);
			if(row == null) {
				row = sheet.createRow(i);
			}
			for(int j=minCol;j<=maxCol;j++) {
				if(row.getCell(j) == null) {
					XSSFCell cell = row.createCell(j);
					cell.setCellStyle(cStyle);
				}
			}
		}
	}

}
