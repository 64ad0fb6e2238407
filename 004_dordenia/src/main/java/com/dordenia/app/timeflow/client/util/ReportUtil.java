/*
 * Builds reports from time cards, either as an XLSX workbook or as an HTML file, plus a separate
 * three-sheet workbook produced by createImportReportFile. Each public entry point first tallies
 * the cards by category and turns them into a nested JSON object keyed by the KEY_* constants:
 * sheets that hold tables, and tables that hold a title, column headers and data rows. Writer
 * methods then lay that JSON out with Apache POI or as HTML paragraphs. The enums define the
 * selectable detail fields, the category codes matched against a card's infocat, the report
 * periods and the card colors. Every visible label comes from the shared adapter, and any
 * exception in the entry points is logged and turned into a null return.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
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
 * Every member is static and no state survives between calls except the adapter and the constants.
 * Callers use the two create methods and the public label and lookup helpers.
 */
public class ReportUtil {

	/**
	 * Single source of localized strings for every label written here. The CardColor constants
	 * read it when that enum is first loaded, so their labels are fixed in whatever locale is
	 * active at that moment.
	 */
	public final static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Root folder for createExcelFile and createTextFile. Each call writes into a fresh subfolder
	 * named after the current time in milliseconds.
	 */
	public final static String TEMP_DIR = TimeFlowClientConstants.TIMEFLOW_TEMP ;

	/**
	 * Columns a user can choose for the detail table and the text list. Both builders emit them in
	 * the fixed order they test, not in the order of the list they are given.
	 */
	public enum ReportField {
		Title,
		Type,
		Completed, 

		Usetime, 		//Usetime 为一个虚拟字段，与StartDate、EndDate、StartTimetype、EndTimetype字段有关 
		Starttime,		//StartDate 
		Endtime,		//EndDate 

		Address, 
		Person, 
		Note
	}
	
	/**
	 * Returns all nine fields in declaration order. A new list is built on each call, so callers
	 * may change it freely.
	 */
	public static List<ReportField> getAllReportField(){
		List<ReportField> fields = new ArrayList<ReportField>();
		fields.add(ReportField.Title);
		fields.add(ReportField.Type);
		fields.add(ReportField.Completed);
		fields.add(ReportField.Usetime);
		fields.add(ReportField.Starttime);
		fields.add(ReportField.Endtime);
		fields.add(ReportField.Address);
		fields.add(ReportField.Person);
		fields.add(ReportField.Note);
		return fields;
	}


	/**
	 * Each constant carries a code string. getCategory finds that code as a substring of a card's
	 * infocat, while getInstance requires an exact match. The builders use these codes as the keys
	 * of their per-category maps.
	 */
	public enum ReportCategory {
		TodoGeRen("1046"), 
		TodoGongZuo("1069"), 
		TodoPengYou("1099"), 
		TodoJiaZhang("1148"), 
		TodoQinShu("1164"), 
		TodoJianZhi("1174"), 
		TodoSheTuan("1203"), 
		TodoXiaoYuan("1229"), 
		TodoWaiChu("1258"), 
		TodoWaiChuZhunBei("1256"), 
		TodoYiBan("1138"), 
		TodoJiaJu("1020"), 
		LessonXiaoYuan("1584");


		String value;
		ReportCategory(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
		
		/**
		 * Exact-match lookup used to turn a map key back into its constant. An unknown code or
		 * null returns null, because equals on a constant's value is false for both.
		 */
		public static ReportCategory getInstance(String value){
			if(LessonXiaoYuan.getValue().equals(value)) return LessonXiaoYuan ;
			if(TodoGeRen.getValue().equals(value)) return TodoGeRen ;
			if(TodoGongZuo.getValue().equals(value)) return TodoGongZuo ;
			if(TodoPengYou.getValue().equals(value)) return TodoPengYou ;
			if(TodoJiaZhang.getValue().equals(value)) return TodoJiaZhang ;
			if(TodoQinShu.getValue().equals(value)) return TodoQinShu ;
			if(TodoJianZhi.getValue().equals(value)) return TodoJianZhi ;
			if(TodoSheTuan.getValue().equals(value)) return TodoSheTuan ;
			if(TodoXiaoYuan.getValue().equals(value)) return TodoXiaoYuan ;
			if(TodoWaiChu.getValue().equals(value)) return TodoWaiChu ;
			if(TodoWaiChuZhunBei.getValue().equals(value)) return TodoWaiChuZhunBei ;
			if(TodoYiBan.getValue().equals(value)) return TodoYiBan ;
			if(TodoJiaJu.getValue().equals(value)) return TodoJiaJu ;
			return null ;
		}
		
	} 
	
	
	/**
	 * Every category except LessonXiaoYuan, in an order that differs from the enum's declaration
	 * order; that is twelve entries.
	 */
	public static List<ReportCategory> getTodoReportCategory(){
		List<ReportCategory> list = new ArrayList<ReportCategory>();
		list.add(ReportCategory.TodoGeRen);
		list.add(ReportCategory.TodoGongZuo);
		list.add(ReportCategory.TodoJianZhi) ;
		list.add(ReportCategory.TodoXiaoYuan) ;
		list.add(ReportCategory.TodoWaiChu);
		list.add(ReportCategory.TodoJiaJu);
		list.add(ReportCategory.TodoPengYou);
		list.add(ReportCategory.TodoQinShu);
		list.add(ReportCategory.TodoJiaZhang);
		list.add(ReportCategory.TodoSheTuan) ;
		list.add(ReportCategory.TodoWaiChuZhunBei);
		list.add(ReportCategory.TodoYiBan);
		return list ;
	}
	
	/**
	 * The lesson selection is a one-element list.
	 */
	public static List<ReportCategory> getLessonReportCategory(){
		List<ReportCategory> list = new ArrayList<ReportCategory>();
		list.add(ReportCategory.LessonXiaoYuan) ;
		return list ;
	}

	/**
	 * Selects the writer: XLSX goes through buildExcelReportData and createExcelFile, HTML through
	 * buildTextReportData and createTextFile.
	 */
	public enum ReportFormat {
		XLSX,
		HTML
	}


	/**
	 * Week and Month reports add a next-period table and show the caller's date description in
	 * sheet names and titles. Custom reports show only the date range.
	 */
	public enum ReportType {
		Week(1),
		Month(2), 
		Custom(3) ;

		int value ;
		ReportType(int value){
			this.value = value ;
		}
		public int getValue() {
			return value;
		}
		
		/**
		 * Maps 1, 2 or 3 to Week, Month or Custom and any other number to null. It is an instance
		 * method, so it is called on an existing constant; for example Week.getInstance(2) returns
		 * Month.
		 */
		public  ReportType getInstance(int value){
			if(Week.getValue() == value) return Week ;
			if(Month.getValue() == value) return Month ;
			if(Custom.getValue() == value) return Custom ;
			return null ;
		}
	}

	/**
	 * The value is a localized display name. getColorName writes these names into the import
	 * detail sheet, and getColorIndex maps the same names back to fill colors by text comparison.
	 * If two colors ever had identical localized text, the first one tested in getColorIndex would
	 * win.
	 */
	public enum CardColor {
		Green(adapter.getLocalString("TimeFlow_ImportReport_Color_Green")), //d3fac5
		Red(adapter.getLocalString("TimeFlow_ImportReport_Color_Red")),//f37c7d
		Orange(adapter.getLocalString("TimeFlow_ImportReport_Color_Orange")),//fec46a
		Yellow(adapter.getLocalString("TimeFlow_ImportReport_Color_Yellow")),//f4f58d
		Cyan(adapter.getLocalString("TimeFlow_ImportReport_Color_Cyan")),//8ae4e0
		Blue(adapter.getLocalString("TimeFlow_ImportReport_Color_Blue")),//b1e0ff
		Purple(adapter.getLocalString("TimeFlow_ImportReport_Color_Purple")),//d6bbf2
		Gray(adapter.getLocalString("TimeFlow_ImportReport_Color_Gray"));//9d9d9c

		String value ;
		CardColor(String value){
			this.value = value ;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * Only the import workbook has this guide sheet. The other sheet keys are shared by both
	 * workbook kinds.
	 */
	public static final String KEY_SHEET0 = "sheet0_importguide" ;

	public static final String KEY_SHEET1 = "sheet1_overview" ;
	public static final String KEY_SHEET2 = "sheet2_detail" ;

	public static final String KEY_SHEET_NAME = "sheet_name" ;
	public static final String KEY_SHEET_TITLE = "sheet_title" ;
	/**
	 * Set only by buildTextReportData, where it holds the joined names of the selected categories.
	 */
	public static final String KEY_SHEET_TYPE = "sheet_type" ;

	/**
	 * On a detail sheet, table1 holds the current period and table2 holds the next period for Week
	 * and Month reports.
	 */
	public static final String KEY_TABLE1 = "table1" ;
	public static final String KEY_TABLE2 = "table2" ;

	public static final String KEY_TABLE_TITLE = "table_title" ;
	public static final String KEY_TABLE_COLUMNS = "table_columns" ;
	public static final String KEY_TABLE_DATAS = "table_datas" ;

	/**
	 * Entry point for period reports. The date range labels the file name, whose pattern depends
	 * on the type. The next-period arguments are read only for Week and Month. Returns null when
	 * the format is neither XLSX nor HTML, and null when anything throws, for example a null date
	 * inside getTimeScopeString.
	 */
	public static File createReportFile(Date startDate,Date endDate,String dateDesc, List<TimeCard> cards,Date nextStart, Date nextEnd,
			List<TimeCard> nextCards,List<InfoSnippet> infoSnippets, ReportType type,List<ReportCategory> categorys, ReportFormat format, List<ReportField> fields){
		try {
			String scope = getTimeScopeString(startDate, endDate) ;
			// The custom pattern is the default; Week and Month replace it. Each localized pattern
			// is expected to hold one %s for the range.
			String fileName = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Custom") ,scope);
			if(ReportType.Week == type){
				fileName = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Week") ,scope);
			}else if(ReportType.Month == type){
				fileName = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Month") ,scope);
			}
			// A null format matches neither branch and ends in the null return below.
			if(ReportFormat.XLSX.equals(format)){
				JSONObject data = buildExcelReportData(startDate, endDate,dateDesc,cards ,nextStart,nextEnd, nextCards,infoSnippets,type,categorys,fields) ;
				return createExcelFile(data,fileName) ;
			}else if(ReportFormat.HTML.equals(format)){
				JSONObject data = buildTextReportData(startDate,endDate,dateDesc,cards,nextStart,nextEnd,nextCards,infoSnippets,type,categorys,fields) ;
				return createTextFile(data,fileName) ;
			}
			return null ;
		} catch (Exception e) {
			OriLog.getLogger(ReportUtil.class).error(OriLog.logStack(e));
			return null ;
		}
	}

	/**
	 * Builds the three-sheet workbook. The file name carries today's date as yyyyMMdd, and the
	 * file goes under the caller's filePath, not TEMP_DIR.
	 */
	public static File createImportReportFile(Date startDate,Date endDate, List<TimeCard> cards, List<InfoSnippet> infoSnippets,String filePath){
		try {
			JSONObject data = buildExcelImportReportData(startDate , endDate,cards ,infoSnippets) ;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd") ;
			String fileName = String.format(adapter.getLocalString("TimeFlow_ImportReport_FileName") ,dateFormat.format(new Date()));
			return createImportExcelFile(data,filePath, fileName) ;
		} catch (Exception e) {
			OriLog.getLogger(ReportUtil.class).error(OriLog.logStack(e));
			return null ;
		}
	}

	/**
	 * 构造Excel导出报告的数据
	 * @param startDate
	 * @param endDate
	 * @param cards
	 * @param infoSnippets
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject buildExcelImportReportData(Date startDate,Date endDate, List<TimeCard> cards,List<InfoSnippet> infoSnippets) throws JSONException{

		// Maps a category code to its cards. Entries are created only for categories that actually
		// occur, unlike buildExcelReportData, which pre-seeds the selected categories.
		Map<String, List<TimeCard>> dataMap = new HashMap<String, List<TimeCard>>() ;
		Map<String, Integer> completedMap = new HashMap<String, Integer>() ;

		int total = 0 ;
		int completedTotal =0 ;

		// total counts every card, including cards whose infocat matches no category. Completed
		// cards are counted once either way: uncategorized ones in the first if, categorized ones
		// in the branch below. Example: A is GeRen and done, B is uncategorized and done, C is
		// GongZuo and open. That gives total 3, completedTotal 2, and completedMap holding only
		// GeRen with 1.
		if(cards != null && !cards.isEmpty()){
			total = cards.size() ;
			for (TimeCard card : cards) {
				ReportCategory category = getCategory(card.getInfocat()) ;
				if(category == null && card.getCompleted() != null && card.getCompleted() == true){
					completedTotal++ ;
				}
				if(category != null){
					String value = category.getValue() ;
					List<TimeCard> datas = dataMap.get(value) ;
					if(datas == null){
						datas = new ArrayList<TimeCard>() ;
						datas.add(card) ;
						dataMap.put(value, datas) ;
					}else{
						datas.add(card) ;
					}
					// completedMap only gains an entry for a category once it has a completed
					// card. Readers below treat an absent entry as 0.
					if(card.getCompleted() != null && card.getCompleted() == true){
						completedTotal++ ;
						Integer completed = completedMap.get(value) ;
						if(completed == null){
							completed = 1 ;
						}else{
							completed++ ;
						}
						completedMap.put(value, completed) ;
					}
				}
			}
		}

		JSONObject result = new JSONObject() ;

		// The guide sheet carries only its name and the date range. createImportGuideSheet builds
		// all other text from localized strings.
		JSONObject sheet0 = new JSONObject() ;

		sheet0.put(KEY_SHEET_NAME, adapter.getLocalString("TimeFlow_ImportReport_Sheet0Name")) ;

		String sheetTitle = getTimeScopeString(startDate, endDate) ;
		sheet0.put(KEY_SHEET_TITLE, sheetTitle) ;
		result.put(KEY_SHEET0, sheet0) ;

		JSONObject sheet1 = new JSONObject() ;

		// A Custom type makes the name and title use the date range, so the null description is
		// never read.
		String sheetName1 = getOverViewSheetName(startDate,endDate,null,ReportType.Custom) ;
		sheet1.put(KEY_SHEET_NAME, sheetName1) ;

		String sheetTitle1 = getOverViewSheetTitle(startDate, endDate,null,ReportType.Custom) ;
		sheet1.put(KEY_SHEET_TITLE, sheetTitle1) ;

		JSONObject table1 = new JSONObject() ;

		String table1Title = adapter.getLocalString("TimeFlow_Report_OverView") ;

		JSONArray table1Columns = new JSONArray() ;
		JSONArray table1Datas = new JSONArray() ;
		table1Columns.put(adapter.getLocalString("TimeFlow_ImportReport_TodoTotal")) ;//待办总数
		table1Datas.put(total) ;
		table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal")) ;//完成总量
		table1Datas.put(completedTotal) ;
		table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate")) ;//完成率
		// The int counts widen to double. For example, 3 total and 2 completed give "66.67%".
		table1Datas.put(calcPercentageCompleted(total,completedTotal)) ;
		table1Columns.put(adapter.getLocalString("TimeFlow_ImportReport_CommonUseType")) ;//常用类型
		// The category name with the most cards, or an empty string when no card has a category.
		table1Datas.put(getCommonUseTypeName(dataMap)) ;
		table1Columns.put(adapter.getLocalString("TimeFlow_ImportReport_TotalPerDay")) ;//日均待办数量
		// Span from the start of the first day to the end of the last day. The average divides the
		// card count by that span as doubles and keeps two decimals, so 10 cards over 4 gives
		// "2.50". A span of 0 yields a division by zero in doubles, which prints as Infinity or
		// NaN instead of throwing.
		Date newStartDate = TimeFlowUtils.getBeginOfDay(startDate) ;
		Date newEndDate = TimeFlowUtils.getEndOfDay(endDate) ;
		long dayDiff = DateUtils.dateDiff(newStartDate,newEndDate, 5) ;
		table1Datas.put(String.format("%.2f",(double)total/dayDiff)) ; 

		table1.put(KEY_TABLE_TITLE, table1Title) ;
		table1.put(KEY_TABLE_COLUMNS, table1Columns) ;
		table1.put(KEY_TABLE_DATAS, table1Datas) ;
		sheet1.put(KEY_TABLE1, table1) ;


		JSONObject table2 = new JSONObject() ;

		String table2Title = adapter.getLocalString("TimeFlow_Report_OverView_Table2") ;
		table2.put(KEY_TABLE_TITLE, table2Title) ;

		JSONArray table2Columns = new JSONArray() ;//列
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_Classify")) ;//分类
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_TotalAndRate")) ;//总量和占比
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_UncompletedTotal")) ;//未完成总量
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal")) ;//完成总量
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate"));//完成率
		table2.put(KEY_TABLE_COLUMNS, table2Columns) ;

		JSONArray table2Datas = new JSONArray() ;//数据行

		// Sorts categories by card count, largest first; the comparator returns -1 when o1 has
		// more cards. Collections.sort is stable, so ties keep the HashMap iteration order, which
		// has no defined order. For example, sizes 5, 2 and 5 become 5, 5, 2.
		List<Map.Entry<String, List<TimeCard>>> infoIds = new ArrayList<Map.Entry<String, List<TimeCard>>>(dataMap.entrySet()); 					
		Collections.sort(infoIds, new Comparator<Map.Entry<String, List<TimeCard>>>() {   
			public int compare(Map.Entry<String, List<TimeCard>> o1, Map.Entry<String, List<TimeCard>> o2) {      
				int num = (o1.getValue().size() - o2.getValue().size());
				return num == 0 ? 0 : (num > 0 ? -1 : 1);
			}   
		}); 

		// LinkedHashMap keeps the sorted order when the rows are emitted below.
		Map<String, List<TimeCard>> sortedCours = new LinkedHashMap<String, List<TimeCard>>();
		for(Map.Entry<String, List<TimeCard>> enty : infoIds) { 						
			sortedCours.put(enty.getKey(), enty.getValue());
		}
		for (Map.Entry<String, List<TimeCard>> entry : sortedCours.entrySet()) {

			String key = entry.getKey() ;
			List<TimeCard> courses = entry.getValue() ;
			ReportCategory category = ReportCategory.getInstance(key) ;
			Integer completed = completedMap.get(key) ;
			// Defaulting to 0 means the null test on completed below always passes on this path.
			completed = completed == null ? 0 : completed ;
			if(courses != null && category != null && completed != null){
				String categoryName = getCategoryName(category) ;
				JSONArray rowArray = new JSONArray();
				rowArray.put(categoryName) ;

				// Count plus its share of all cards. For example, 2 cards out of a total of 8
				// becomes "2(25.00%)"; the share reuses the percentage helper.
				rowArray.put(courses.size()+"("+calcPercentageCompleted(total, courses.size())+")") ;
				rowArray.put(courses.size() - completed)   ;
				rowArray.put(completed) ;
				rowArray.put(calcPercentageCompleted(courses.size(),completed)) ;
				table2Datas.put(rowArray) ;

			}
		}

		// The totals row comes last. Its totals include uncategorized cards, so it can exceed the
		// sum of the category rows.
		JSONArray totalArray = new JSONArray();
		totalArray.put(adapter.getLocalString("TimeFlow_Report_Total"))  ;
		totalArray.put(total) ;
		totalArray.put(total-completedTotal) ;
		totalArray.put(completedTotal) ;	
		totalArray.put(calcPercentageCompleted(total,completedTotal));
		table2Datas.put(totalArray);

		table2.put(KEY_TABLE_DATAS, table2Datas) ;

		sheet1.put(KEY_TABLE2, table2) ;

		JSONObject sheet2 = new JSONObject() ;

		// The detail sheet name always shows the date range.
		String sheetName2 = getDetailSheetName(startDate,endDate,null,ReportType.Custom) ;
		sheet2.put(KEY_SHEET_NAME, sheetName2) ;

		// Detail rows cover every card passed in, including uncategorized ones, using the fixed
		// import column set.
		JSONObject table3 = getImportDetailTableData(startDate,endDate,cards, infoSnippets) ;
		String table3Title = adapter.getLocalString("TimeFlow_Report_Custom_Content") ;
		table3.put(KEY_TABLE_TITLE, table3Title) ;

		sheet2.put(KEY_TABLE1, table3) ;

		result.put(KEY_SHEET1, sheet1) ;
		result.put(KEY_SHEET2, sheet2) ;

		return result ;

	}

	/**
	 * 构造Excel导出报告的数据
	 * @param startDate
	 * @param endDate
	 * @param cards
	 * @param infoSnippets
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject buildExcelReportData(Date startDate,Date endDate,String dateDesc, List<TimeCard> cards,Date nextStart, Date nextEnd,
			List<TimeCard> nextCards,List<InfoSnippet> infoSnippets, ReportType type,List<ReportCategory> categorys, List<ReportField> fields) throws JSONException{

		// Seeds both maps with every selected category, so a selected category with no cards still
		// gets a zero row and cards of unselected categories get no row. The loop needs a non-null
		// list; a null list throws, and createReportFile catches it.
		Map<String, List<TimeCard>> dataMap = new HashMap<String, List<TimeCard>>() ;
		Map<String, Integer> completedMap = new HashMap<String, Integer>() ;
		int total = 0 ;
		int completedTotal =0 ;

		int todoTotal = 0;
		int lessonTotal = 0;

		boolean todo = false;
		boolean lesson = false;
		for(ReportCategory category : categorys){
			if(category == ReportCategory.LessonXiaoYuan){
				lesson = true ;
			}else{
				todo = true ;
			}
			String value = category.getValue() ;
			dataMap.put(value, new ArrayList<TimeCard>()) ;
			completedMap.put(value, 0) ;
		}

		if(cards != null && !cards.isEmpty()){
			for (TimeCard card : cards) {
				total++ ;

				if(card.getCompleted() != null && card.getCompleted() == true){
					completedTotal++ ;
				}

				ReportCategory category = getCategory(card.getInfocat()) ;
				if(category != null){

					if(!TimeFlowUtil.checkLesson(card.getInfocat())){
						todoTotal++ ;
					}else{
						lessonTotal++ ;
					}

					String value = category.getValue() ;
					List<TimeCard> datas = dataMap.get(value) ;
					// datas is null when the card's category was not selected; such cards are left
					// out of every category row.
					if(datas != null){
						datas.add(card) ;
						if(card.getCompleted() != null && card.getCompleted() == true){
							// Unboxing cannot fail here, because every key in dataMap was seeded
							// with 0 in completedMap.
							int completed = completedMap.get(value) ;
							completed++ ;
							completedMap.put(value, completed) ;
						}
					}
				}
			}
		}

		JSONObject result = new JSONObject() ;

		JSONObject sheet1 = new JSONObject() ;

		String sheetName1 = getOverViewSheetName(startDate,endDate,dateDesc,type) ;
		sheet1.put(KEY_SHEET_NAME, sheetName1) ;

		String sheetTitle1 = getOverViewSheetTitle(startDate, endDate,dateDesc,type) ;
		sheet1.put(KEY_SHEET_TITLE, sheetTitle1) ;

		JSONObject table1 = new JSONObject() ;

		String table1Title = adapter.getLocalString("TimeFlow_Report_OverView") ;

		JSONArray table1Columns = new JSONArray() ;
		JSONArray table1Datas = new JSONArray() ;
		table1Columns.put(adapter.getLocalString("TimeFlow_Report_Total")) ;//总量
		table1Datas.put(total) ;

		table1Columns.put(adapter.getLocalString("TimeFlow_Report_Todo")) ;//待办
		// "-" means that kind was not selected, while 0 means it was selected but had no cards.
		if(todo){
			table1Datas.put(todoTotal) ;
		}else{
			table1Datas.put("-") ;
		}

		table1Columns.put(adapter.getLocalString("TimeFlow_Report_Lesson")) ;//课程
		if(lesson){
			table1Datas.put(lessonTotal) ;
		}else{
			table1Datas.put("-") ;
		}

		table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal")) ;//完成总量
		table1Datas.put(completedTotal) ;
		table1Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate")) ;//完成率
		table1Datas.put(calcPercentageCompleted(total,completedTotal)) ;

		table1.put(KEY_TABLE_TITLE, table1Title) ;
		table1.put(KEY_TABLE_COLUMNS, table1Columns) ;
		table1.put(KEY_TABLE_DATAS, table1Datas) ;
		sheet1.put(KEY_TABLE1, table1) ;


		JSONObject table2 = new JSONObject() ;

		String table2Title = adapter.getLocalString("TimeFlow_Report_OverView_Table2") ;
		table2.put(KEY_TABLE_TITLE, table2Title) ;

		JSONArray table2Columns = new JSONArray() ;//列
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_Classify")) ;//分类
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_TotalAndRate")) ;//总量和占比
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_UncompletedTotal")) ;//未完成总量
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedTotal")) ;//完成总量
		table2Columns.put(adapter.getLocalString("TimeFlow_Report_CompletedRate"));//完成率
		table2.put(KEY_TABLE_COLUMNS, table2Columns) ;

		JSONArray table2Datas = new JSONArray() ;//数据行

		// Same descending sort as the import report. Seeded categories with no cards fall to the
		// end.
		List<Map.Entry<String, List<TimeCard>>> infoIds = new ArrayList<Map.Entry<String, List<TimeCard>>>(dataMap.entrySet()); 					
		Collections.sort(infoIds, new Comparator<Map.Entry<String, List<TimeCard>>>() {   
			public int compare(Map.Entry<String, List<TimeCard>> o1, Map.Entry<String, List<TimeCard>> o2) {      
				int num = (o1.getValue().size() - o2.getValue().size());
				return num == 0 ? 0 : (num > 0 ? -1 : 1);
			}   
		}); 

		Map<String, List<TimeCard>> sortedCours = new LinkedHashMap<String, List<TimeCard>>();
		for(Map.Entry<String, List<TimeCard>> enty : infoIds) { 						
			sortedCours.put(enty.getKey(), enty.getValue());
		}
		for (Map.Entry<String, List<TimeCard>> entry : sortedCours.entrySet()) {

			String key = entry.getKey() ;
			List<TimeCard> courses = entry.getValue() ;
			ReportCategory category = ReportCategory.getInstance(key) ;
			Integer completed = completedMap.get(key) ;
			// Every seeded key has a completed count, so a row is written for each selected
			// category.
			if(courses != null && category != null && completed != null){
				String categoryName = getCategoryName(category) ;
				JSONArray rowArray = new JSONArray();
				rowArray.put(categoryName) ;

				// The share is measured against all cards, including those outside the selected
				// categories. For example, 3 of 12 gives "3(25.00%)", and the shares need not add
				// up to 100%.
				rowArray.put(courses.size()+"("+calcPercentageCompleted(total, courses.size())+")") ;
				rowArray.put(courses.size() - completed)   ;
				rowArray.put(completed) ;
				rowArray.put(calcPercentageCompleted(courses.size(),completed)) ;
				table2Datas.put(rowArray) ;

			}
		}

		JSONArray totalArray = new JSONArray();
		totalArray.put(adapter.getLocalString("TimeFlow_Report_Total"))  ;
		totalArray.put(total) ;
		totalArray.put(total-completedTotal) ;
		totalArray.put(completedTotal) ;	
		totalArray.put(calcPercentageCompleted(total,completedTotal));
		table2Datas.put(totalArray);

		table2.put(KEY_TABLE_DATAS, table2Datas) ;

		sheet1.put(KEY_TABLE2, table2) ;

		JSONObject sheet2 = new JSONObject() ;

		String sheetName2 = getDetailSheetName(startDate,endDate,dateDesc,type) ;
		sheet2.put(KEY_SHEET_NAME, sheetName2) ;

		// The chosen fields decide both the header and the cells of each detail row.
		JSONObject table3 = getDetailTableData(startDate,endDate,cards, infoSnippets,fields) ;
		String table3Title = adapter.getLocalString("TimeFlow_Report_Custom_Content") ;

		if(ReportType.Week == type){
			table3Title = adapter.getLocalString("TimeFlow_Report_Week_Detail") ;
		}else if(ReportType.Month == type){
			table3Title = adapter.getLocalString("TimeFlow_Report_Month_Detail") ;
		}
		table3.put(KEY_TABLE_TITLE, table3Title) ;

		sheet2.put(KEY_TABLE1, table3) ;

		// Only Week and Month reports get the next-period table. It is looked up in the same
		// infoSnippets list as the current period.
		if(ReportType.Week == type || ReportType.Month == type){
			JSONObject table4 = getDetailTableData(nextStart,nextEnd,nextCards, infoSnippets,fields) ;
			String table4Title = adapter.getLocalString("TimeFlow_Report_Week_Plan") ;
			if(ReportType.Month == type){
				table4Title = adapter.getLocalString("TimeFlow_Report_Month_Plan") ;
			}
			table4.put(KEY_TABLE_TITLE, table4Title) ;

			sheet2.put(KEY_TABLE2, table4) ;
		}


		result.put(KEY_SHEET1, sheet1) ;
		result.put(KEY_SHEET2, sheet2) ;

		return result ;

	}

	/**
	 * Header entries and row cells are added under the same flags in the same order, so each cell
	 * lines up with its header. fields must not be null. A null card list yields headers with no
	 * rows.
	 */
	private static JSONObject getDetailTableData(Date start, Date end,List<TimeCard> cards,List<InfoSnippet> infoSnippets, List<ReportField> fields) throws JSONException{

		JSONObject result = new JSONObject() ;

		boolean title = false;
		boolean type = false;
		boolean completedstate = false;

		boolean usetime = false;
		boolean startdate = false;
		boolean enddate = false;

		boolean address = false;
		boolean person = false;
		boolean note = false;

		JSONArray columns = new JSONArray() ;
		if(fields.contains(ReportField.Title)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_Title")) ;
			title = true;
		}
		if(fields.contains(ReportField.Type)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_Type")) ;
			type = true;
		}
		if(fields.contains(ReportField.Completed)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_CompletedState")) ;
			completedstate = true;
		}
		if(fields.contains(ReportField.Usetime)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_Usetime")) ;//使用时间
			usetime = true ;
		}
		if(fields.contains(ReportField.Starttime)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_StartDate")) ;
			startdate = true;
		}
		if(fields.contains(ReportField.Endtime)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_EndDate")) ;
			enddate = true ;
		}
		if(fields.contains(ReportField.Address)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_Address")) ;//地点
			address = true;
		}
		if(fields.contains(ReportField.Person)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_Person")) ;//联系人
			person = true;
		}
		if(fields.contains(ReportField.Note)){
			columns.put(adapter.getLocalString("TimeFlow_Report_Column_Note")) ;//备注
			note = true;
		}
		JSONArray table2Datas = new JSONArray() ;
		if(cards != null){
			for (TimeCard card : cards) {
				JSONArray rowArray = new JSONArray();
				if(title){
					rowArray.put(card.getTitle() == null ? "" : card.getTitle()) ;
				}
				if(type){
					String categoryName = getCategoryName(card.getInfocat()) ;
					rowArray.put(categoryName == null ? "" : categoryName)    ;
				}
				if(completedstate){
					rowArray.put(getCompletedStateIcon(card.getCompleted()));
				}

				// The usage time is clipped to the report window. beyondTime marks a clipped card
				// so getUsetime appends the cross-period tip. Example: a card runs 1 Mar 09:00 to
				// 5 Mar 18:00 and the window is 3 to 4 Mar. The start becomes the beginning of 3
				// Mar, the end becomes the end of 4 Mar, and the tip is shown. The card's start
				// and end must be non-null.
				if(usetime){
					Date sTime = calcStartTime(card.getStart(),start) ;
					Date eTime = calcEndTime(card.getEnd(),end) ;
					boolean beyondTime = false ;
					if(!sTime.equals(card.getStart()) || !eTime.equals(card.getEnd())){
						beyondTime  = true ;
					}
					rowArray.put(getUsetime(sTime, card.getStartTimeType(), eTime, card.getEndTimeType(), beyondTime)) ;
				}

				// The start and end columns show the card's own, unclipped times.
				if(startdate){
					rowArray.put(TimeFlowUtils.getTimeFormat(card.getStart(), card.getStartTimeType())) ;
				}
				if(enddate){
					rowArray.put(TimeFlowUtils.getTimeFormat(card.getEnd(), card.getEndTimeType())) ;	
				}
				if(address){
					rowArray.put(card.getAddress() == null ? "" : card.getAddress()) ;
				}
				if(person){
					rowArray.put(getExcelPerson(card, getInfoSnippet(infoSnippets, card.getIsid()))) ;
				}
				if(note){
					rowArray.put(getNote(card, getInfoSnippet(infoSnippets, card.getIsid()))) ;
				}
				table2Datas.put(rowArray) ;
			}
		}
		result.put(KEY_TABLE_COLUMNS, columns) ;
		result.put(KEY_TABLE_DATAS, table2Datas) ;
		return result ;
	}


	/**
	 * 导出文件时，明细数据
	 * @param start
	 * @param end
	 * @param cards
	 * @param infoSnippets
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject getImportDetailTableData(Date start, Date end,List<TimeCard> cards,List<InfoSnippet> infoSnippets) throws JSONException{

		// A fixed set of sixteen columns, whatever fields were chosen. The color column is at
		// index 9, which createImportDetailSheet relies on to fill that cell with the card color.
		JSONObject result = new JSONObject() ;


		JSONArray columns = new JSONArray() ;
		columns.put(adapter.getLocalString("TimeFlow_ImportReport_ItemName")) ;
		columns.put(adapter.getLocalString("TimeFlow_Report_Column_Type")) ;
		columns.put(adapter.getLocalString("TimeFlow_Report_Column_CompletedState")) ;

		columns.put(adapter.getLocalString("TimeFlow_Report_Column_Usetime")) ;//使用时间
		columns.put(adapter.getLocalString("TimeFlow_Report_Column_StartDate")) ;
		columns.put(adapter.getLocalString("TimeFlow_Report_Column_EndDate")) ;

		columns.put(adapter.getLocalString("TimeFlow_ImportReport_BeforeTimelen")) ;//提前时长
		columns.put(adapter.getLocalString("TimeFlow_ImportReport_AfterTimelen")) ;//迟后时长
		columns.put(adapter.getLocalString("TimeFlow_ImportReport_CycleName")) ;
		columns.put(adapter.getLocalString("TimeFlow_ImportReport_TodoColor")) ;//待办颜色

		columns.put(adapter.getLocalString("TimeFlow_Report_Column_Note")) ;//备注
		columns.put(adapter.getLocalString("TimeFlow_Report_Column_Address")) ;//地点

		columns.put(adapter.getLocalString("TimeFlow_ImportReport_Creator")) ;//创建人
		columns.put(adapter.getLocalString("TimeFlow_ImportReport_Receiver")) ;//接收人
		columns.put(adapter.getLocalString("TimeFlow_ImportReport_RelatedPerson")) ;//相关人
		columns.put(adapter.getLocalString("TimeFlow_ImportReport_RelatedPersonPhone")) ;//相关人电话


		result.put(KEY_TABLE_COLUMNS, columns) ;
		JSONArray table2Datas = new JSONArray() ;
		if(cards != null){
			for (TimeCard card : cards) {
				JSONArray rowArray = new JSONArray();
				rowArray.put(card.getTitle() == null ? "" : card.getTitle()) ;

				String categoryName = getCategoryName(card.getInfocat()) ;
				rowArray.put(categoryName == null ? "" : categoryName)    ;

				rowArray.put(getCompletedStateIcon(card.getCompleted()));

				Date sTime = calcStartTime(card.getStart(),start) ;
				Date eTime = calcEndTime(card.getEnd(),end) ;
				boolean beyondTime = false ;
				if(!sTime.equals(card.getStart()) || !eTime.equals(card.getEnd())){
					beyondTime  = true ;
				}
				rowArray.put(getUsetime(sTime, card.getStartTimeType(), eTime, card.getEndTimeType(), beyondTime)) ;
				rowArray.put(TimeFlowUtils.getTimeFormat(card.getStart(), card.getStartTimeType())) ;
				rowArray.put(TimeFlowUtils.getTimeFormat(card.getEnd(), card.getEndTimeType())) ;

				// Before and after durations are both translated through the before_timelength
				// dictionary.
				rowArray.put(getTimelenName(card.getBeforeTimeLen())) ;
				rowArray.put(getTimelenName(card.getAfterTimeLen())) ;
				rowArray.put(getCycleName(card.getCycle())) ;
				rowArray.put(getColorName(card)) ;

				rowArray.put(getNote(card, getInfoSnippet(infoSnippets, card.getIsid()))) ;
				rowArray.put(card.getAddress() == null ? "" : card.getAddress()) ;

				rowArray.put(getCreatorName(getInfoSnippet(infoSnippets, card.getIsid()))) ;
				rowArray.put(getDestPersonName(getInfoSnippet(infoSnippets, card.getIsid()))) ;
				rowArray.put(getLabelPersonName(getInfoSnippet(infoSnippets, card.getIsid()))) ;
				rowArray.put(getLabelPersonPhone(getInfoSnippet(infoSnippets, card.getIsid()))) ;

				table2Datas.put(rowArray) ;
			}
		}
		result.put(KEY_TABLE_COLUMNS, columns) ;
		result.put(KEY_TABLE_DATAS, table2Datas) ;
		return result ;
	}



	/**
	 * 构造Text文件导出报告的数据
	 * @param startDate
	 * @param endDate
	 * @param timeDisp
	 * @param timeCards
	 * @param nextStart
	 * @param nextEnd
	 * @param nextCards
	 * @param infoSnippets
	 * @param type
	 * @param categorys
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject buildTextReportData(Date startDate,Date endDate,String timeDisp, List<TimeCard> timeCards,Date nextStart, Date nextEnd,
			List<TimeCard> nextCards,List<InfoSnippet> infoSnippets, ReportType type,List<ReportCategory> categorys, List<ReportField> fields) throws JSONException{

		// Flat shape for the HTML writer: title, type line, table1 and, for Week and Month,
		// table2. Each data row is a list of ready-made text lines rather than table cells.
		JSONObject result = new JSONObject() ;

		String sheetTitle = getOverViewSheetTitle(startDate, endDate,timeDisp,type) ;
		result.put(KEY_SHEET_TITLE, sheetTitle) ;
		String sheetType =getCategoryNames(categorys) ;
		result.put(KEY_SHEET_TYPE, sheetType) ;

		JSONObject table1 = new JSONObject() ;
		String table1Title = adapter.getLocalString("TimeFlow_Report_Custom_Current") ;
		if(ReportType.Week == type){
			table1Title = adapter.getLocalString("TimeFlow_Report_Week_Current") ;
		}else if(ReportType.Month == type){
			table1Title = adapter.getLocalString("TimeFlow_Report_Month_Current") ;
		}
		table1.put(KEY_TABLE_TITLE, table1Title) ;

		JSONArray table1Datas = getTextTableData(startDate,endDate,timeCards, infoSnippets,fields) ;
		// getTextTableData returns a new array every time, so this check always passes.
		if(table1Datas != null){
			table1.put(KEY_TABLE_DATAS, table1Datas) ;
		}

		result.put(KEY_TABLE1, table1);

		if(ReportType.Week == type || ReportType.Month == type){
			JSONObject table2 = new JSONObject() ;

			String table2Title = adapter.getLocalString("TimeFlow_Report_Week_Next") ;
			if(ReportType.Month == type){
				table2Title = adapter.getLocalString("TimeFlow_Report_Month_Next") ;
			}

			table2.put(KEY_TABLE_TITLE, table2Title) ;
			JSONArray table2Datas = getTextTableData(nextStart,nextEnd,nextCards, infoSnippets,fields) ;
			if(table2Datas != null){
				table2.put(KEY_TABLE_DATAS, table2Datas) ;
			}
			result.put(KEY_TABLE2, table2);

		}

		return result ;

	}

	/**
	 * Builds one list of text lines per card. Every line except the title and the person lines
	 * starts with its localized label and a full-width colon. createTextFile numbers whichever
	 * line comes first, which is the title only when Title was chosen.
	 */
	private static JSONArray getTextTableData(Date start, Date end,List<TimeCard> cards,List<InfoSnippet> infoSnippets,List<ReportField> fields) throws JSONException{

		boolean title = false;
		boolean type = false;
		boolean completedstate = false;

		boolean usetime = false;
		boolean startdate = false;
		boolean enddate = false;

		boolean address = false;
		boolean person = false;
		boolean note = false;


		if(fields.contains(ReportField.Title)){
			title = true;
		}
		if(fields.contains(ReportField.Type)){
			type = true;
		}
		if(fields.contains(ReportField.Completed)){
			completedstate = true;
		}
		if(fields.contains(ReportField.Usetime)){
			usetime = true ;
		}
		if(fields.contains(ReportField.Starttime)){
			startdate = true;
		}
		if(fields.contains(ReportField.Endtime)){
			enddate = true ;
		}
		if(fields.contains(ReportField.Address)){
			address = true;
		}
		if(fields.contains(ReportField.Person)){
			person = true;
		}
		if(fields.contains(ReportField.Note)){
			note = true;
		}

		JSONArray table2Datas = new JSONArray() ;
		if(cards != null){
			for (TimeCard card : cards) {
				JSONArray rowArray = new JSONArray();
				if(title){
					rowArray.put(card.getTitle() == null ? "" : card.getTitle()) ;
				}
				if(type){
					String categoryName = getCategoryName(card.getInfocat()) ;
					// String concatenation prints the word null when the infocat matches no
					// category.
					rowArray.put(adapter.getLocalString("TimeFlow_ReportTxt_Column_Type") + "：" + categoryName)    ;
				}
				if(completedstate){
					rowArray.put(adapter.getLocalString("TimeFlow_ReportTxt_Column_CompletedState") + "：" + getCompletedStateName(card.getCompleted()));
				}

				if(usetime){
					Date sTime = calcStartTime(card.getStart(),start) ;
					Date eTime = calcEndTime(card.getEnd(),end) ;
					boolean beyondTime = false ;
					if(!sTime.equals(card.getStart()) || !eTime.equals(card.getEnd())){
						beyondTime  = true ;
					}
					rowArray.put(adapter.getLocalString("TimeFlow_ReportTxt_Column_Usetime") + "：" + getUsetime(sTime, card.getStartTimeType(), eTime, card.getEndTimeType(), beyondTime)) ;
				}

				if(startdate){
					rowArray.put(adapter.getLocalString("TimeFlow_ReportTxt_Column_StartDate") + "：" + TimeFlowUtils.getTimeFormat(card.getStart(), card.getStartTimeType())) ;
				}
				if(enddate){
					rowArray.put(adapter.getLocalString("TimeFlow_ReportTxt_Column_EndDate") + "：" + TimeFlowUtils.getTimeFormat(card.getEnd(), card.getEndTimeType())) ;
				}
				if(address){
					rowArray.put(adapter.getLocalString("TimeFlow_ReportTxt_Column_Address") + "：" + (card.getAddress() == null ? "" : card.getAddress())) ;
				}
				if(person){
					// getTxtPerson joins its parts with "\n\r". Splitting on that turns each
					// person into its own line, and so into its own HTML paragraph. A blank result
					// adds no line.
					String p = getTxtPerson(card, getInfoSnippet(infoSnippets, card.getIsid())) ;
					if(p != null && !p.trim().isEmpty()){
						String[] ps = p.split("\n\r");
						for (String string : ps) {
							rowArray.put(string) ;
						}
					}
				}
				if(note){
					rowArray.put(adapter.getLocalString("TimeFlow_ReportTxt_Column_Note") + "：" + getNote(card, getInfoSnippet(infoSnippets, card.getIsid()))) ;
				}
				table2Datas.put(rowArray) ;
			}
		}
		return table2Datas ;
	}


	/**
	 * 生成Excel文件，返回其路径
	 * @param data
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static File createExcelFile(JSONObject data,String fileName) throws FileNotFoundException, IOException{

		// The overview becomes sheet 0 and the detail sheet 1. Setting the active sheet to 1 opens
		// the file on the detail sheet. The millisecond-named subfolder lets repeated reports with
		// the same file name sit side by side.
		XSSFWorkbook wb = new XSSFWorkbook();
		Map<String,XSSFCellStyle> styleMap = createStyle(wb) ;

		JSONObject sheet1 = data.optJSONObject(KEY_SHEET1) ;
		createOverviewSheet(wb,sheet1,styleMap) ;

		JSONObject sheet2 = data.optJSONObject(KEY_SHEET2) ;
		createDetailSheet(wb,sheet2,styleMap) ;

		wb.setActiveSheet(1) ;

		File file = new File(TEMP_DIR + File.separator + new Date().getTime() + File.separator + fileName+".xlsx");
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs() ;
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();

		return file ;
	}


	/**
	 * 生成Excel文件，返回其路径
	 * @param data
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static File createImportExcelFile(JSONObject data,String filePath, String fileName) throws FileNotFoundException, IOException{

		// Guide, overview and detail become sheets 0, 1 and 2, and the workbook opens on the
		// detail sheet.
		XSSFWorkbook wb = new XSSFWorkbook();
		Map<String,XSSFCellStyle> styleMap = createStyle(wb) ;

		JSONObject sheet0 = data.optJSONObject(KEY_SHEET0) ;
		createImportGuideSheet(wb,sheet0,styleMap);

		JSONObject sheet1 = data.optJSONObject(KEY_SHEET1) ;
		createImportOverviewSheet(wb,sheet1,styleMap) ;

		JSONObject sheet2 = data.optJSONObject(KEY_SHEET2) ;
		createImportDetailSheet(wb,sheet2,styleMap) ;

		wb.setActiveSheet(2) ;

		File file = new File(filePath + File.separator + fileName+".xlsx");
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs() ;
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		wb.write(fileOut);
		fileOut.close();

		return file ;
	}

	/**
	 * 创建引导页
	 * @param wb
	 * @param sheetData
	 * @param styleMap
	 */
	private static void createImportGuideSheet(XSSFWorkbook wb,JSONObject sheetData,Map<String,XSSFCellStyle> styleMap){
		// Draws a boxed block over rows 2 to 18 and columns 2 to 10, counted from zero. The blocks
		// take 3+3+3+3+2+2 rows from row 2, ending at row 17, and row 18 closes the box. Without
		// sheet data nothing is created, and the workbook's sheet indexes shift.
		if(sheetData != null){
			String sheetName = sheetData.optString(KEY_SHEET_NAME) ;
			XSSFSheet sheet = wb.createSheet(sheetName) ;
			sheet.setDefaultRowHeightInPoints((float)16.5)  ;
			sheet.setDefaultColumnWidth(9) ;

			int rowFirst = 2 ;
			int rowLast = 18 ;

			int columnFirst = 2 ;
			int columnLast = 10 ;

			// Pre-creates every row and cell of the box with a plain style. getRow and getCell
			// below would otherwise return null, and setRegionBorderStyle would have no cells to
			// frame.
			createMergedCells(sheet, wb.createCellStyle(), rowFirst, rowLast, columnFirst, columnLast) ;
			int rowCurrent = rowFirst ;
			int num =3 ;
			// Only the top-left cell of a merged region shows its value, so each block writes into
			// its first row at columnFirst.
			sheet.addMergedRegion(new CellRangeAddress(rowCurrent, rowCurrent+num-1, columnFirst,columnLast));

			XSSFCell cell = sheet.getRow(rowCurrent).getCell(columnFirst) ;
			cell.setCellValue(new XSSFRichTextString(sheetName)) ;
			cell.setCellStyle(styleMap.get("border_none_center_bold"));

			rowCurrent = rowCurrent+3 ;
			String sheetTitle = sheetData.optString(KEY_SHEET_TITLE) ;
			String content1 = String.format(adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content1"), sheetTitle) ;
			num =3 ;
			sheet.addMergedRegion(new CellRangeAddress(rowCurrent, rowCurrent+num-1, columnFirst,columnLast));

			cell = sheet.getRow(rowCurrent).getCell(columnFirst) ;
			cell.setCellValue(new XSSFRichTextString(content1)) ;
			cell.setCellStyle(styleMap.get("border_none_left"));

			rowCurrent = rowCurrent+3 ;
			String content2 = adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content2") ;
			num =3 ;
			sheet.addMergedRegion(new CellRangeAddress(rowCurrent, rowCurrent+num-1, columnFirst,columnLast));

			cell = sheet.getRow(rowCurrent).getCell(columnFirst) ;
			cell.setCellValue(new XSSFRichTextString(content2)) ;
			cell.setCellStyle(styleMap.get("border_none_left"));


			rowCurrent = rowCurrent+3 ;
			String content3 = adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content3") ;
			num =3 ;
			sheet.addMergedRegion(new CellRangeAddress(rowCurrent, rowCurrent+num-1, columnFirst,columnLast));

			cell = sheet.getRow(rowCurrent).getCell(columnFirst) ;
			cell.setCellValue(new XSSFRichTextString(content3)) ;
			cell.setCellStyle(styleMap.get("border_none_left"));

			rowCurrent = rowCurrent+3 ;
			String content4 = adapter.getLocalString("TimeFlow_ImportReport_GuideSheet_Content4") ;
			num =2 ;
			sheet.addMergedRegion(new CellRangeAddress(rowCurrent, rowCurrent+num-1, columnFirst,columnLast));

			cell = sheet.getRow(rowCurrent).getCell(columnFirst) ;
			cell.setCellValue(new XSSFRichTextString(content4)) ;
			cell.setCellStyle(styleMap.get("border_none_right"));

			rowCurrent = rowCurrent+2 ;
			// The date shown is when the file was generated, not a date from the cards.
			SimpleDateFormat format = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format")) ;
			String content5 = format.format(new Date()) ;
			num =2 ;
			sheet.addMergedRegion(new CellRangeAddress(rowCurrent, rowCurrent+num-1, columnFirst,columnLast));

			cell = sheet.getRow(rowCurrent).getCell(columnFirst) ;
			cell.setCellValue(new XSSFRichTextString(content5)) ;
			cell.setCellStyle(styleMap.get("border_none_right"));

			// Gives the closing row the same filled style so the background covers the whole box.
			rowCurrent = rowCurrent+2 ;
			for(int i=columnFirst;i<=columnLast;i++){
				cell = sheet.getRow(rowCurrent).getCell(i) ;
				cell.setCellStyle(styleMap.get("border_none_right"));
			}

			// Applied last, because it clones each edge cell's current style and only adds the
			// medium outer border.
			setRegionBorderStyle(wb, sheet, rowFirst, rowLast, columnFirst, columnLast) ;
		}

	}

	/**
	 * 创建对应的sheet
	 * @param wb
	 * @param sheetData
	 * @param styleMap
	 */
	private static void createImportOverviewSheet(XSSFWorkbook wb,JSONObject sheetData,Map<String,XSSFCellStyle> styleMap){
		// The import overview uses the same two-table layout as the period overview.
		createOverviewSheet(wb, sheetData, styleMap) ;
	}


	/**
	 * 创建明细页
	 * @param wb
	 * @param sheetData
	 * @param styleMap
	 */
	private static void createImportDetailSheet(XSSFWorkbook wb,JSONObject sheetData,Map<String,XSSFCellStyle> styleMap){
		if(sheetData != null){
			String sheetName = sheetData.optString(KEY_SHEET_NAME) ;
			XSSFSheet sheet = wb.createSheet(sheetName) ;
			sheet.setDefaultRowHeightInPoints((float) 16.5)  ;
			// Wider default columns than the guide sheet, so the sixteen detail columns stay
			// readable.
			sheet.setDefaultColumnWidth(22) ;

			JSONObject table1 = sheetData.optJSONObject(KEY_TABLE1) ;
			String table1Title = table1.optString(KEY_TABLE_TITLE) ;
			JSONArray table1Columns = table1.optJSONArray(KEY_TABLE_COLUMNS) ;
			JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS) ;
			int rowTotal = 0 ;
			// The header count sets the width of every row and of every merged title.
			int columnTotal =  table1Columns.length();
			XSSFRow row;
			XSSFCell cell;

			row = sheet.createRow(rowTotal);
			row.setHeightInPoints((float) 20); 
			cell = row.createCell(0);
			cell.setCellValue(new XSSFRichTextString(table1Title));
			cell.setCellStyle(styleMap.get("detail_title"));
			// Gives the rest of the title row a style before merging. createMergedCells leaves the
			// existing title cell at column 0 untouched, so the title keeps its own style.
			createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
			sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));

			rowTotal++ ;
			row = sheet.createRow(rowTotal);

			for (int i = 0; i < columnTotal; i++) {
				cell = row.createCell(i);
				cell.setCellValue(new XSSFRichTextString(table1Columns.optString(i)));
				cell.setCellStyle(styleMap.get("detail_column"));
			}
			rowTotal++ ;
			for (int i = 0; i < table1Datas.length(); i++) {
				row = sheet.createRow(rowTotal); 
				JSONArray rowDatas = table1Datas.optJSONArray(i) ;
				for (int j = 0; j < columnTotal; j++) {
					cell = row.createCell(j);
					cell.setCellValue(new XSSFRichTextString(rowDatas.optString(j))); 
					// Column 9 holds the color name. Each such cell gets a new style cloned from
					// data_left and filled with that color, so the workbook gains one cell style
					// per data row.
					if(j == 9){
						XSSFCellStyle cellStyle = wb.createCellStyle() ;
						cellStyle.cloneStyleFrom(styleMap.get("data_left"));
						cellStyle.setFillForegroundColor(getColorIndex(rowDatas.optString(j)));
						cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
						cell.setCellStyle(cellStyle);
					}else{
						cell.setCellStyle(styleMap.get("data_left"));
					}
				}
				rowTotal++ ;
			}

			JSONObject table2 = sheetData.optJSONObject(KEY_TABLE2) ;
			if(table2 != null){
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints((float) 27); 
				createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));

				rowTotal++ ;
				String table2Title = table1.optString(KEY_TABLE_TITLE) ;
				JSONArray table2Columns = table1.optJSONArray(KEY_TABLE_COLUMNS) ;
				JSONArray table2Datas = table1.optJSONArray(KEY_TABLE_DATAS) ;

				row = sheet.createRow(rowTotal);
				row.setHeightInPoints((float) 20); 
				cell = row.createCell(0);
				cell.setCellValue(new XSSFRichTextString(table2Title)); 
				cell.setCellStyle(styleMap.get("next_detail_title"));
				createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));

				rowTotal++ ;
				row = sheet.createRow(rowTotal);

				for (int i = 0; i < columnTotal; i++) {
					cell = row.createCell(i);
					cell.setCellValue(new XSSFRichTextString(table2Columns.optString(i)));
					cell.setCellStyle(styleMap.get("next_detail_column"));
				}
				rowTotal++ ;

				for (int i = 0; i < table2Datas.length(); i++) {
					row = sheet.createRow(rowTotal); 
					JSONArray rowDatas = table2Datas.optJSONArray(i) ;
					for (int j = 0; j < columnTotal; j++) {
						cell = row.createCell(i);
						cell.setCellValue(new XSSFRichTextString(rowDatas.optString(j))); 
						cell.setCellStyle(styleMap.get("data_left"));
					}
					rowTotal++ ;
				}
			}
			// Frames everything written with a medium outer border; rows 0 to rowTotal minus 1 are
			// exactly the rows created.
			setRegionBorderStyle(wb, sheet, 0, rowTotal -1, 0, columnTotal -1) ;
		}
	}



	/**
	 * 生成HTML文件，返回该文件
	 * @param data
	 * @param fileName
	 * @return
	 * @throws IOException 
	 */
	private static File createTextFile(JSONObject data,String fileName) throws IOException{

		// Writes one paragraph per line: report title, category line, a blank spacer, then each
		// table's title and numbered items. All card text passes through escapeHtml.
		String sheetTitle = data.optString(KEY_SHEET_TITLE) ;
		String sheetType = data.optString(KEY_SHEET_TYPE) ;
		JSONObject table1 = data.optJSONObject(KEY_TABLE1) ;

		File file = new File(TEMP_DIR + File.separator + new Date().getTime() + File.separator + fileName+".html");
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs() ;
		}
		// The file is written as UTF-8 to match the charset declared in the head.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); 

		// An empty paragraph serves as the vertical gap between items and sections.
		String newLine = "<p style=\"margin-top: 0\"></p>" ;
		String str = "<p style=\"margin-top: 0\">%s</p>" ;

		bw.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>") ;

		String tempStr = String.format(str, escapeHtml(sheetTitle)) ;
		bw.write(tempStr) ;

		String tempStr2 = String.format(str, escapeHtml(sheetType)) ;
		bw.write(tempStr2) ;

		bw.write(newLine) ;

		String table1Title = table1.optString(KEY_TABLE_TITLE) ;

		bw.write(String.format(str, escapeHtml(table1Title))) ;

		JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS) ;
		// Two full-width spaces indent every line of an item after its first.
		String lineHeadStr = "　　";
		if (table1Datas != null && table1Datas.length() > 0) {
			for (int i = 0; i < table1Datas.length(); i++) {
				JSONArray row = table1Datas.optJSONArray(i);
				// Example: item index 0 with lines "Buy milk" and "Type：X" writes "1.Buy milk" and
				// then the indented type line.
				for (int j = 0; j < row.length(); j++) {
					String value = row.optString(j);
					if (j == 0) {
						// Evaluated left to right, so i + 1 is added as numbers before the string
						// is joined; i = 0 gives "1.".
						value = i + 1 + "." + value;
					} else {
						value = lineHeadStr + value;
					}
					bw.write(String.format(str, escapeHtml(value))) ;
				}
				bw.write(newLine) ;
			}
		}else{
			// An empty table still prints a localized no-data line, so the section is never blank.
			bw.write(String.format(str, adapter.getLocalString("TimeFlow_Report_DataNull"))) ;
			bw.write(newLine) ;
		}

		JSONObject table2 = data.optJSONObject(KEY_TABLE2) ;

		// Only Week and Month data carry table2, so Custom reports end after the first table.
		if(table2 != null){
			bw.write(newLine) ;
			String table2Title = table2.optString(KEY_TABLE_TITLE) ;
			bw.write(String.format(str, escapeHtml(table2Title))) ;

			JSONArray table2Datas = table2.optJSONArray(KEY_TABLE_DATAS) ;

			if (table2Datas != null && table2Datas.length() > 0) {
				for (int i = 0; i < table2Datas.length(); i++) {
					JSONArray row = table2Datas.optJSONArray(i);
					for (int j = 0; j < row.length(); j++) {
						String value = row.optString(j);
						if (j == 0) {
							value = i + 1 + "." + value;
						} else {
							value = lineHeadStr + value;
						}
						bw.write(String.format(str, escapeHtml(value))) ;
					}
					bw.write(newLine) ;
				}
			}else{
				bw.write(String.format(str, adapter.getLocalString("TimeFlow_Report_DataNull"))) ;
				bw.write(newLine) ;
			}
		}

		bw.write("</body></html>") ;
		bw.flush();
		bw.close();
		return file ;
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns an empty string for
	 * null. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeHtml(String text){
		if(text == null) return "" ;
		StringBuilder sb = new StringBuilder(text.length()) ;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i) ;
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString() ;
	}


	/**
	 * 创建概览页
	 * @param wb
	 * @param sheetData
	 * @param styleMap
	 */
	private static void createOverviewSheet(XSSFWorkbook wb,JSONObject sheetData,Map<String,XSSFCellStyle> styleMap){
		// Layout: an optional title row, the table1 title, its header row, its single data row, a
		// spacer, then table2's title, header and rows. Both builders give table1 and table2 five
		// columns each, so one width from table1 serves the whole sheet.
		if(sheetData != null){
			String sheetName = sheetData.optString(KEY_SHEET_NAME) ;
			String sheetTitle = sheetData.optString(KEY_SHEET_TITLE) ;
			XSSFSheet sheet = wb.createSheet(sheetName) ;
			sheet.setDefaultRowHeightInPoints((float) 16.5 )  ;
			sheet.setDefaultColumnWidth(22) ;

			JSONObject table1 = sheetData.optJSONObject(KEY_TABLE1) ;
			String table1Title = table1.optString(KEY_TABLE_TITLE) ;
			JSONArray table1Columns = table1.optJSONArray(KEY_TABLE_COLUMNS) ;
			JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS) ;
			int rowTotal = 0 ;
			int columnTotal =  table1Columns.length();
			XSSFRow row;
			XSSFCell cell;

			// The merged title row is added only when a title value comes back.
			if(sheetTitle != null){
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints((float) 33); 
				cell = row.createCell(0);
				cell.setCellValue(new XSSFRichTextString(sheetTitle)); 
				cell.setCellStyle(styleMap.get("title"));
				createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++ ;
			}

			row = sheet.createRow(rowTotal); 
			row.setHeightInPoints((float) 20); 
			cell = row.createCell(0);
			cell.setCellValue(new XSSFRichTextString(table1Title)); 
			cell.setCellStyle(styleMap.get("overview_title"));
			createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
			sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));

			rowTotal++ ;
			row = sheet.createRow(rowTotal);

			for (int i = 0; i < columnTotal; i++) {
				cell = row.createCell(i);
				cell.setCellValue(new XSSFRichTextString(table1Columns.optString(i)));
				cell.setCellStyle(styleMap.get("overview_column"));
			}
			rowTotal++ ;
			row = sheet.createRow(rowTotal); 

			// table1's data is a flat array holding one value per column, so it fills a single
			// row.
			for (int i = 0; i < table1Datas.length(); i++) {
				cell = row.createCell(i); 
				cell.setCellValue(new XSSFRichTextString(table1Datas.optString(i))); 
				cell.setCellStyle(styleMap.get("data_center"));
			}

			rowTotal++ ;
			JSONObject table2 = sheetData.optJSONObject(KEY_TABLE2) ;
			// A taller blank row separates the two tables.
			if(table2 != null){
				row = sheet.createRow(rowTotal);
				row.setHeightInPoints((float) 27); 
				createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++ ;
				String table2Title = table2.optString(KEY_TABLE_TITLE) ;
				JSONArray table2Columns = table2.optJSONArray(KEY_TABLE_COLUMNS) ;
				JSONArray table2Datas = table2.optJSONArray(KEY_TABLE_DATAS) ;

				row = sheet.createRow(rowTotal); 
				row.setHeightInPoints((float) 20); 

				cell = row.createCell(0);
				cell.setCellValue(new XSSFRichTextString(table2Title)); 
				cell.setCellStyle(styleMap.get("detail_title"));
				createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++ ;
				row = sheet.createRow(rowTotal); 

				for (int i = 0; i < columnTotal; i++) {
					cell = row.createCell(i);
					cell.setCellValue(new XSSFRichTextString(table2Columns.optString(i)));
					cell.setCellStyle(styleMap.get("detail_column"));
				}
				rowTotal++ ;
				for (int i = 0; i < table2Datas.length(); i++) {
					JSONArray rowArray = table2Datas.optJSONArray(i) ;
					row = sheet.createRow(rowTotal); 

					for (int j = 0; j < columnTotal; j++) {
						cell = row.createCell(j);
						cell.setCellValue(new XSSFRichTextString(rowArray.optString(j)));
						// The first column holds the category label or the totals label and is
						// shown in bold.
						if(j == 0){
							cell.setCellStyle(styleMap.get("data_center_bold"));
						}else{
							cell.setCellStyle(styleMap.get("data_center")); 
						}
					}
					rowTotal++ ;
				}
			}
			setRegionBorderStyle(wb, sheet, 0, rowTotal -1, 0, columnTotal -1) ;
		}

	}

	/**
	 * 创建明细页
	 * @param wb
	 * @param sheetData
	 * @param styleMap
	 */
	private static void createDetailSheet(XSSFWorkbook wb,JSONObject sheetData,Map<String,XSSFCellStyle> styleMap){
		// Same layout as the import detail sheet without the color fill. The next-period table
		// reuses table1's column count, which matches because both tables are built from the same
		// fields.
		if(sheetData != null){
			String sheetName = sheetData.optString(KEY_SHEET_NAME) ;
			XSSFSheet sheet = wb.createSheet(sheetName) ;
			sheet.setDefaultRowHeightInPoints((float)16.5)  ;
			sheet.setDefaultColumnWidth(22) ;

			JSONObject table1 = sheetData.optJSONObject(KEY_TABLE1) ;
			String table1Title = table1.optString(KEY_TABLE_TITLE) ;
			JSONArray table1Columns = table1.optJSONArray(KEY_TABLE_COLUMNS) ;
			JSONArray table1Datas = table1.optJSONArray(KEY_TABLE_DATAS) ;
			int rowTotal = 0 ;
			int columnTotal =  table1Columns.length();
			XSSFRow row;
			XSSFCell cell;

			row = sheet.createRow(rowTotal);
			row.setHeightInPoints((float) 20); 
			cell = row.createCell(0);
			cell.setCellValue(new XSSFRichTextString(table1Title)); 
			cell.setCellStyle(styleMap.get("detail_title"));
			createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
			sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));

			rowTotal++ ;
			row = sheet.createRow(rowTotal);

			for (int i = 0; i < columnTotal; i++) {
				cell = row.createCell(i);
				cell.setCellValue(new XSSFRichTextString(table1Columns.optString(i)));
				cell.setCellStyle(styleMap.get("detail_column"));
			}
			rowTotal++ ;
			for (int i = 0; i < table1Datas.length(); i++) {
				row = sheet.createRow(rowTotal);
				JSONArray rowDatas = table1Datas.optJSONArray(i) ;
				for (int j = 0; j < columnTotal; j++) {
					cell = row.createCell(j);
					cell.setCellValue(new XSSFRichTextString(rowDatas.optString(j))); 
					cell.setCellStyle(styleMap.get("data_left"));

				}
				rowTotal++ ;
			}

			JSONObject table2 = sheetData.optJSONObject(KEY_TABLE2) ;
			if(table2 != null){
				row = sheet.createRow(rowTotal); 
				row.setHeightInPoints((float) 27); 
				createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));
				rowTotal++ ;
				String table2Title = table2.optString(KEY_TABLE_TITLE) ;
				JSONArray table2Columns = table2.optJSONArray(KEY_TABLE_COLUMNS) ;
				JSONArray table2Datas = table2.optJSONArray(KEY_TABLE_DATAS) ;

				row = sheet.createRow(rowTotal);
				row.setHeightInPoints((float) 20); 
				cell = row.createCell(0);
				cell.setCellValue(new XSSFRichTextString(table2Title)); 
				cell.setCellStyle(styleMap.get("next_detail_title"));
				createMergedCells(sheet, styleMap.get("data_center") ,rowTotal, rowTotal, 0, columnTotal-1) ;
				sheet.addMergedRegion(new CellRangeAddress(rowTotal, rowTotal, 0, columnTotal-1));

				rowTotal++ ;
				row = sheet.createRow(rowTotal);

				for (int i = 0; i < columnTotal; i++) {
					cell = row.createCell(i);
					cell.setCellValue(new XSSFRichTextString(table2Columns.optString(i)));
					cell.setCellStyle(styleMap.get("next_detail_column"));
				}
				rowTotal++ ;

				for (int i = 0; i < table2Datas.length(); i++) {
					row = sheet.createRow(rowTotal); 
					JSONArray rowDatas = table2Datas.optJSONArray(i) ;
					for (int j = 0; j < columnTotal; j++) {
						cell = row.createCell(j);
						cell.setCellValue(new XSSFRichTextString(rowDatas.optString(j))); 
						cell.setCellStyle(styleMap.get("data_left"));
					}
					rowTotal++ ;
				}
			}
			setRegionBorderStyle(wb, sheet, 0, rowTotal -1, 0, columnTotal -1) ;
		}
	}

	/**
	 * 处理边框外侧加粗的问题
	 * @param wb
	 * @param sheet
	 * @param rowFirst
	 * @param rowLast
	 * @param columnFirst
	 * @param columnLast
	 */
	private static void setRegionBorderStyle(XSSFWorkbook wb,XSSFSheet sheet, int rowFirst,int rowLast,int columnFirst,int columnLast)  {  

		// Each edge cell gets a new style cloned from its current one, so the shared styles in
		// styleMap are left unchanged. Corner cells are handled twice, and the second clone starts
		// from the first, so they keep both borders. Rows or cells that do not exist are skipped.
		XSSFRow row = sheet.getRow(rowFirst) ;
		for (int i = columnFirst ; i <= columnLast; i++) {  
			if(row != null){
				XSSFCell cell= row.getCell(i) ;
				if(cell != null){
					XSSFCellStyle style = wb.createCellStyle() ;
					style.cloneStyleFrom(cell.getCellStyle()) ;
					style.setBorderTop(CellStyle.BORDER_MEDIUM); 
					cell.setCellStyle(style);
				}
			}
		}  

		row = sheet.getRow(rowLast) ;
		for (int i = columnFirst ; i <= columnLast; i++) {  
			if(row != null){
				XSSFCell cell= row.getCell(i) ;
				if(cell != null){
					XSSFCellStyle style = wb.createCellStyle() ;
					style.cloneStyleFrom(cell.getCellStyle()) ;
					style.setBorderBottom(CellStyle.BORDER_MEDIUM); 
					cell.setCellStyle(style);
				}
			}
		}

		for (int i = rowFirst ; i <= rowLast; i++) {  
			row = sheet.getRow(i) ;
			if(row != null){
				XSSFCell cell= row.getCell(columnFirst) ;
				if(cell != null){
					XSSFCellStyle style = wb.createCellStyle() ;
					style.cloneStyleFrom(cell.getCellStyle()) ;
					style.setBorderLeft(CellStyle.BORDER_MEDIUM); 
					cell.setCellStyle(style);
				}
			}
		}  

		for (int i = rowFirst ; i <= rowLast; i++) {  
			row = sheet.getRow(i) ;
			if(row != null){
				XSSFCell cell= row.getCell(columnLast) ;
				if(cell != null){
					XSSFCellStyle style = wb.createCellStyle() ;
					style.cloneStyleFrom(cell.getCellStyle()) ;
					style.setBorderRight(CellStyle.BORDER_MEDIUM); 
					cell.setCellStyle(style);
				}
			}
		}  
	}

	/**
	 * excel文件样式
	 * @param wb
	 * @return
	 */
	private static Map<String,XSSFCellStyle> createStyle(XSSFWorkbook wb){
		// Builds the named styles that the sheet writers look up by key. Every style gets its own
		// font object, and a key not built here would make styleMap.get return null.
		int height = 12 ;
		Map<String, XSSFCellStyle> styleMap = new HashMap<String, XSSFCellStyle>() ;
		XSSFCellStyle style;
		XSSFFont font;
		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_LEFT); 
		font = createFontStyle(wb);
		font.setFontHeightInPoints((short) height);
		font.setColor(IndexedColors.WHITE.getIndex()) ;
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;

		// The sheet title is white, bold, 12-point text on gray; the other styles keep the
		// 11-point black default font.
		style.setFillForegroundColor(new XSSFColor(new Color(128, 128, 128)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("title", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_LEFT); // 水平
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;

		style.setFillForegroundColor(new XSSFColor(new Color(252, 213, 180)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("overview_title", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER); 
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;

		style.setFillForegroundColor(new XSSFColor(new Color(253, 233, 217)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("overview_column", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_LEFT); 
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;

		style.setFillForegroundColor(new XSSFColor(new Color(183, 222, 232)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("detail_title", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER); 
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;

		style.setFillForegroundColor(new XSSFColor(new Color(218, 238, 243)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("detail_column", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_LEFT); // 水平
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;

		style.setFillForegroundColor(new XSSFColor(new Color(230, 184, 183)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("next_detail_title", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER); 
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;

		style.setFillForegroundColor(new XSSFColor(new Color(240, 220, 219)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("next_detail_column", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER); 
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;
		style.setWrapText(true) ;

		styleMap.put("data_center_bold", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER); 
		font = createFontStyle(wb);
		style.setFont(font) ;
		style.setWrapText(true) ;

		styleMap.put("data_center", style) ;

		style = createBorderThinStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_LEFT); // 水平
		font = createFontStyle(wb);
		style.setFont(font) ;
		style.setWrapText(true) ;

		styleMap.put("data_left", style) ;


		// Borderless filled styles are used only on the guide sheet, whose box edge comes from
		// setRegionBorderStyle.
		style = createBorderNoneStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER); 
		font = createFontStyle(wb);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD) ;
		style.setFont(font) ;
		style.setWrapText(true) ;

		style.setFillForegroundColor(new XSSFColor(new Color(218, 238, 243)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("border_none_center_bold", style) ;

		style = createBorderNoneStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_LEFT); 
		font = createFontStyle(wb);
		style.setFont(font) ;
		style.setWrapText(true) ;

		style.setFillForegroundColor(new XSSFColor(new Color(218, 238, 243)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("border_none_left", style) ;

		style = createBorderNoneStyle(wb) ;
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_RIGHT);
		font = createFontStyle(wb);
		style.setFont(font) ;
		style.setWrapText(true) ;

		style.setFillForegroundColor(new XSSFColor(new Color(218, 238, 243)));
		style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);

		styleMap.put("border_none_right", style) ;
		return styleMap ;
	}


	/**
	 * Thin borders on all four sides give table cells a grid; setRegionBorderStyle later thickens
	 * only the outer edge.
	 */
	private static XSSFCellStyle createBorderThinStyle(XSSFWorkbook wb){
		XSSFCellStyle style = wb.createCellStyle() ;
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setBorderBottom(CellStyle.BORDER_THIN);  
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setBorderRight(CellStyle.BORDER_THIN);  
		return style ;
	}

	private static XSSFCellStyle createBorderNoneStyle(XSSFWorkbook wb){
		XSSFCellStyle style = wb.createCellStyle() ;
		style.setBorderTop(CellStyle.BORDER_NONE);
		style.setBorderBottom(CellStyle.BORDER_NONE);  
		style.setBorderLeft(CellStyle.BORDER_NONE);
		style.setBorderRight(CellStyle.BORDER_NONE);  
		return style ;
	}

	/**
	 * The font family comes from a localized string, so it can follow the active locale.
	 */
	private static XSSFFont createFontStyle(XSSFWorkbook wb){
		XSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 11);  
		font.setFontName(adapter.getLocalString("TimeFlow_Cloud_Msg_ShareNoteHtml_Sender_FontFamily"));
		font.setColor(IndexedColors.BLACK.getIndex()) ;
		return font ;
	}

	/**
	 * 计算完成率
	 * 四舍五入
	 * @param total
	 * @param completedTotal
	 * @return
	 */
	private static String calcPercentageCompleted(double total ,double completedTotal){
		// A zero total gives "0.00%" instead of dividing by zero. %.2f rounds half up, so 1 of 3
		// gives "33.33%" and 2 of 3 gives "66.67%". The decimal separator follows the default
		// locale.
		double percentage = 0 ;
		if(total != 0){
			percentage = (completedTotal/total)*100 ;
		}
		return String.format("%.2f",percentage)+"%";
	}
	
	/**
	 * Matches codes as substrings of catId in a fixed order with LessonXiaoYuan first. If an
	 * infocat contains several codes, the first one tested wins. Null or an unmatched id returns
	 * null.
	 */
	private static ReportCategory getCategory(String catId){
		if(null != catId){
			if(catId.contains(ReportCategory.LessonXiaoYuan.getValue())){
				return ReportCategory.LessonXiaoYuan ;
			}else if(catId.contains(ReportCategory.TodoGeRen.getValue())){
				return ReportCategory.TodoGeRen ;
			}else if(catId.contains(ReportCategory.TodoGongZuo.getValue())){
				return ReportCategory.TodoGongZuo ;
			}else if(catId.contains(ReportCategory.TodoJiaJu.getValue())){
				return ReportCategory.TodoJiaJu ;
			}else if(catId.contains(ReportCategory.TodoJiaZhang.getValue())){
				return ReportCategory.TodoJiaZhang ;
			}else if(catId.contains(ReportCategory.TodoJianZhi.getValue())){
				return ReportCategory.TodoJianZhi ;
			}else if(catId.contains(ReportCategory.TodoPengYou.getValue())){
				return ReportCategory.TodoPengYou ;
			}else if(catId.contains(ReportCategory.TodoQinShu.getValue())){
				return ReportCategory.TodoQinShu ;
			}else if(catId.contains(ReportCategory.TodoSheTuan.getValue())){
				return ReportCategory.TodoSheTuan ;
			}else if(catId.contains(ReportCategory.TodoWaiChu.getValue())){
				return ReportCategory.TodoWaiChu ;
			}else if(catId.contains(ReportCategory.TodoWaiChuZhunBei.getValue())){
				return ReportCategory.TodoWaiChuZhunBei ;
			}else if(catId.contains(ReportCategory.TodoXiaoYuan.getValue())){
				return ReportCategory.TodoXiaoYuan ;
			}else if(catId.contains(ReportCategory.TodoYiBan.getValue())){
				return ReportCategory.TodoYiBan ;
			}
		}
		
		return null ;
	}

	/**
	 * 根据infocat获取分类名称
	 * @param catId
	 * @return
	 */
	private static String getCategoryName(String catId){
		if(null != catId){
			if(catId.contains(ReportCategory.LessonXiaoYuan.getValue())){
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_KeCheng") ;
			}else if(catId.contains(ReportCategory.TodoGeRen.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_GeRen") ;
			}else if(catId.contains(ReportCategory.TodoGongZuo.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_GongZuo") ;
			}else if(catId.contains(ReportCategory.TodoJiaJu.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaJu") ;
			}else if(catId.contains(ReportCategory.TodoJiaZhang.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaZhang") ;
			}else if(catId.contains(ReportCategory.TodoJianZhi.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JianZhi") ;
			}else if(catId.contains(ReportCategory.TodoPengYou.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_PengYou") ;
			}else if(catId.contains(ReportCategory.TodoQinShu.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_QinShu") ;
			}else if(catId.contains(ReportCategory.TodoSheTuan.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_SheTuan") ;
			}else if(catId.contains(ReportCategory.TodoWaiChu.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChu") ;
			}else if(catId.contains(ReportCategory.TodoWaiChuZhunBei.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChuZhunBei") ;
			}else if(catId.contains(ReportCategory.TodoXiaoYuan.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_XiaoYuan") ;
			}else if(catId.contains(ReportCategory.TodoYiBan.getValue())){
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_YiBan") ;
			}
		}
		
		return null ;
	}
	
	/**
	 * Returns the alternate localized labels whose keys end in 2; only LessonXiaoYuan shares its
	 * key with getCategoryName.
	 */
	public static String getCategoryDispName(ReportCategory category){
		if(category != null){
			switch (category) {
			case LessonXiaoYuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_KeCheng") ;
			case TodoGeRen:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_GeRen2") ;
			case TodoGongZuo:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_GongZuo2") ;
			case TodoJiaJu:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaJu2") ;
			case TodoJiaZhang:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaZhang2") ;
			case TodoJianZhi:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JianZhi2") ;
			case TodoPengYou:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_PengYou2") ;
			case TodoQinShu:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_QinShu2") ;
			case TodoSheTuan:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_SheTuan2") ;
			case TodoWaiChu:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChu2") ;
			case TodoWaiChuZhunBei:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChuZhunBei2") ;
			case TodoXiaoYuan:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_XiaoYuan2") ;
			case TodoYiBan:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_YiBan2") ;
			default:
				break;
			}
		}
		return null ;
	}
	
	
	/**
	 * Every constant has a case, so only a null argument returns null.
	 */
	public static String getCategoryName(ReportCategory category){
		if(category != null){
			switch (category) {
			case LessonXiaoYuan:
				return adapter.getLocalString("TimeFlow_Report_TodoCategory_KeCheng") ;
			case TodoGeRen:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_GeRen") ;
			case TodoGongZuo:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_GongZuo") ;
			case TodoJiaJu:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaJu") ;
			case TodoJiaZhang:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JiaZhang") ;
			case TodoJianZhi:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_JianZhi") ;
			case TodoPengYou:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_PengYou") ;
			case TodoQinShu:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_QinShu") ;
			case TodoSheTuan:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_SheTuan") ;
			case TodoWaiChu:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChu") ;
			case TodoWaiChuZhunBei:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_WaiChuZhunBei") ;
			case TodoXiaoYuan:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_XiaoYuan") ;
			case TodoYiBan:
				return	adapter.getLocalString("TimeFlow_Report_TodoCategory_YiBan") ;
			default:
				break;
			}
		}
		return null ;
	}

	
	/**
	 * Parses a field by its exact, case-sensitive constant name, because the enum does not
	 * override toString. Unlike valueOf, an unknown name or null returns null instead of throwing.
	 */
	public static ReportField getReportField(String field){
		if(ReportField.Address.toString().equals(field)){
			return ReportField.Address ;
		}else if(ReportField.Completed.toString().equals(field)){
			return ReportField.Completed ;
		}else if(ReportField.Endtime.toString().equals(field)){
			return ReportField.Endtime ;
		}else if(ReportField.Note.toString().equals(field)){
			return ReportField.Note ;
		}else if(ReportField.Person.toString().equals(field)){
			return ReportField.Person ;
		}else if(ReportField.Starttime.toString().equals(field)){
			return ReportField.Starttime ;
		}else if(ReportField.Title.toString().equals(field)){
			return ReportField.Title ;
		}else if(ReportField.Type.toString().equals(field)){
			return ReportField.Type ;
		}else if(ReportField.Usetime.toString().equals(field)){
			return ReportField.Usetime ;
		}
		return null ;
	}
	
	/**
	 * Uses the same keys as the detail-table headers, so a field's label matches its column in the
	 * workbook.
	 */
	public static String getFieldName(ReportField field){
		if(field != null){
			switch (field) {
			case Title:
				return adapter.getLocalString("TimeFlow_Report_Column_Title") ;
			case Type:
				return adapter.getLocalString("TimeFlow_Report_Column_Type") ;
			case Completed:
				return adapter.getLocalString("TimeFlow_Report_Column_CompletedState") ;
			case Usetime:
				return adapter.getLocalString("TimeFlow_Report_Column_Usetime") ;
			case Starttime:
				return adapter.getLocalString("TimeFlow_Report_Column_StartDate") ;
			case Endtime:
				return adapter.getLocalString("TimeFlow_Report_Column_EndDate") ;
			case Address:
				return adapter.getLocalString("TimeFlow_Report_Column_Address") ;
			case Person:
				return adapter.getLocalString("TimeFlow_Report_Column_Person") ;
			case Note:
				return adapter.getLocalString("TimeFlow_Report_Column_Note") ;

			default:
				break;
			}
		}
		return null ;
	}
	

	/**
	 * 返回时间段描述字符串
	 * @param startDate
	 * @param endDate
	 * @return 开始日期-结束日期
	 */
	public static String  getTimeScopeString(Date startDate,Date endDate){
		// Both dates are formatted with the localized date pattern and joined with a hyphen. A
		// null date throws.
		SimpleDateFormat format = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format")) ;
		return format.format(startDate)+"-"+format.format(endDate) ;
	}

	/**
	 * 周报、月报使用时间描述，自定义使用时间段
	 * @param startDate
	 * @param endDate
	 * @param timeDisp
	 * @param type
	 * @return
	 */
	private static String getOverViewSheetName(Date startDate,Date endDate,String timeDisp,ReportType type){
		// Week and Month append the caller's description in parentheses; other types append the
		// date range.
		String sheetName = adapter.getLocalString("TimeFlow_Report_OverView");
		if(ReportType.Week.equals(type) || ReportType.Month.equals(type)){
			sheetName = sheetName + "("+timeDisp+")" ;
		}else{
			sheetName = sheetName + "("+getTimeScopeString(startDate, endDate)+")" ;
		}
		return sheetName ;
	}

	/**
	 * The localized title pattern takes one %s. Week and Month fill it with the range followed by
	 * the description in parentheses.
	 */
	private static String getOverViewSheetTitle(Date startDate,Date endDate,String timeDisp,ReportType type){
		String sheetName = adapter.getLocalString("TimeFlow_Report_OverView_Title");
		if(ReportType.Week.equals(type) || ReportType.Month.equals(type)){
			sheetName = String.format(sheetName, getTimeScopeString(startDate, endDate)+"("+timeDisp+")") ;
		}else{
			sheetName = String.format(sheetName, getTimeScopeString(startDate, endDate)) ;
		} 
		return sheetName ;
	}

	/**
	 * 类别描述中文名称 使用、分割
	 * @param categorys
	 * @return
	 */
	private static String getCategoryNames(List<ReportCategory> categorys){
		// Example: GeRen and GongZuo give the type label, a full-width colon, then the two names
		// joined by "、". No separator follows the last entry.
		StringBuilder sb = new StringBuilder() ;
		sb.append(adapter.getLocalString("TimeFlow_Report_Column_Type")).append("："); 
		for (int i = 0 ;i <categorys.size() ; i++) {
			ReportCategory category = categorys.get(i);
			String name = getCategoryName(category) ;
			if(name != null){
				sb.append(name);
				if(i != categorys.size()-1){
					sb.append("、"); 
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Always labels the detail sheet with the date range; timeDisp and type are not used.
	 */
	private static String getDetailSheetName(Date startDate,Date endDate,String timeDisp,ReportType type){
		String sheetName = adapter.getLocalString("TimeFlow_Report_Detail");
		return sheetName + "("+getTimeScopeString(startDate, endDate)+")" ;
	}


	/**
	 * The workbook uses yes and no labels, while getCompletedStateName reuses the completed and
	 * uncompleted total labels for the HTML text.
	 */
	private static String getCompletedStateIcon(Boolean completed){
		if(completed != null && completed){
			return adapter.getLocalString("TimeFlow_Report_Column_CompleteState_Yes") ;
		}
		return adapter.getLocalString("TimeFlow_Report_Column_CompleteState_No");
	}

	private static String getCompletedStateName(Boolean completed){
		if(completed != null && completed){
			return adapter.getLocalString("TimeFlow_Report_CompletedTotal") ;
		}
		return adapter.getLocalString("TimeFlow_Report_UncompletedTotal");
	}

	/**
	 * Gives a duration only when both time types are 0; any other type gets the unknown label. The
	 * gap is split into whole days, hours and minutes, seconds are dropped, and zero parts are
	 * omitted. Example: 26 h 30 min gives 1 day, 2 hours, 30 minutes. A gap under one minute gives
	 * only the tip, or an empty string.
	 */
	private static String getUsetime(Date startTime,int startTimeType,Date endTime,int endTimeType,boolean beyondTime){
		if(startTimeType == 0 && endTimeType == 0){
			long diff = endTime.getTime()-startTime.getTime() ;
			final long HOURINMILLISECONDS = 1000*60*60 ;
			final long MINUTEINMILLISECONDS = 1000 * 60 ;
			long day = diff / (HOURINMILLISECONDS*24);
			diff = diff - day * HOURINMILLISECONDS*24 ;
			long hour = diff / HOURINMILLISECONDS;
			diff = diff - hour * HOURINMILLISECONDS ;
			long min = diff / MINUTEINMILLISECONDS ;
			
			StringBuilder sb = new StringBuilder() ;
			
			if(day > 0){
				sb.append(day).append(adapter.getLocalString("TimeFlow_Report_Column_Usetime_Day"));
			}
			if(hour > 0){
				sb.append(hour).append(adapter.getLocalString("TimeFlow_Report_Column_Usetime_Hour"));
			}
			if(min > 0){
				sb.append(min).append(adapter.getLocalString("TimeFlow_Report_Column_Usetime_Minute"));
			}
			if(beyondTime) 
				sb.append(adapter.getLocalString("TimeFlow_Report_TimeAcrossTip"));
			return sb.toString() ;
		}
		return  adapter.getLocalString("TimeFlow_Report_Column_Usetime_Unknown");
	}

	private static String getExcelPerson(TimeCard card,InfoSnippet info){

		if(TimeFlowUtil.checkLesson(card.getInfocat())){
			String teacher = card.getLabelPersonName() ;
			if(teacher != null && !teacher.trim().isEmpty()){
				return adapter.getLocalString("TimeFlow_Report_Column_Person_LessonTeacher")+teacher ;
			}
		}else if(TimeFlowUtil.checkTodo(card.getInfocat())){
			String creator = (String)info.getMainstruct().get("affipersonal");
			String receiver =(String) info.getMainstruct().get("destpersonname"); //此处为名称
			String contacts = (String)info.getMainstruct().get("labelpersonname");

			StringBuilder sb = new StringBuilder() ;
			if(creator != null && !creator.trim().isEmpty()){
				if(sb.length() > 0) sb.append("\n\r") ;
				sb.append(adapter.getLocalString("TimeFlow_Report_Column_Person_TodoCreator")).append(creator) ;
			}

			if(receiver != null && !receiver.trim().isEmpty()){
				if(sb.length() > 0) sb.append("\n\r") ;
				sb.append(adapter.getLocalString("TimeFlow_Report_Column_Person_TodoReceiver")).append(receiver) ;
			}

			if(contacts != null && !contacts.trim().isEmpty()){
				if(sb.length() > 0) sb.append("\n\r") ;
				sb.append(adapter.getLocalString("TimeFlow_Report_Column_Person_TodoContacts")).append(contacts) ;
			}
			return sb.toString() ;
		}
		return "";
	}

	/**
	 * Same assembly as getExcelPerson with the text-report labels. getTextTableData splits the
	 * result back on "\n\r" into separate lines.
	 */
	private static String getTxtPerson(TimeCard card,InfoSnippet info){

		if(TimeFlowUtil.checkLesson(card.getInfocat())){
			String teacher = card.getLabelPersonName() ;
			if(teacher != null && !teacher.trim().isEmpty()){
				return adapter.getLocalString("TimeFlow_ReportTxt_Column_Teacher")+teacher ;
			}
		}else if(TimeFlowUtil.checkTodo(card.getInfocat())){
			String creator = (String)info.getMainstruct().get("affipersonal");
			String receiver =(String) info.getMainstruct().get("destpersonname");
			String contacts = (String)info.getMainstruct().get("labelpersonname");

			StringBuilder sb = new StringBuilder() ;
			if(creator != null && !creator.trim().isEmpty()){
				if(sb.length() > 0) sb.append("\n\r") ;
				sb.append(adapter.getLocalString("TimeFlow_ReportTxt_Column_Creator")).append(creator) ;
			}

			if(receiver != null && !receiver.trim().isEmpty()){
				if(sb.length() > 0) sb.append("\n\r") ;
				sb.append(adapter.getLocalString("TimeFlow_ReportTxt_Column_Receive")).append(receiver) ;
			}

			if(contacts != null && !contacts.trim().isEmpty()){
				if(sb.length() > 0) sb.append("\n\r") ;
				sb.append(adapter.getLocalString("TimeFlow_ReportTxt_Column_Contact")).append(contacts) ;
			}

			return sb.toString() ;
		}
		return "";
	}

	/**
	 * These getters cast the mainstruct value to String, so a non-string value throws
	 * ClassCastException. An absent key gives an empty string. info must not be null.
	 */
	private static String getCreatorName(InfoSnippet info){
		String creator =  (String)info.getMainstruct().get("affipersonal");
		return creator == null ? "" : creator ;
	}

	private static String getDestPersonName(InfoSnippet info){
		String name = (String) info.getMainstruct().get("destpersonname");
		return name == null ? "" : name ;
	}

	private static String getLabelPersonName(InfoSnippet info){
		String name = (String) info.getMainstruct().get("labelpersonname");
		return name == null ? "" : name ;
	}

	private static String getLabelPersonPhone(InfoSnippet info){
		String name = (String) info.getMainstruct().get("phoneno");
		return name == null ? "" : name ;
	}

	private static String getNote(TimeCard card,InfoSnippet infoSnippet){

		if(TimeFlowUtil.checkLesson(card.getInfocat())){
			int week = TimeFlowUtils.calcWeekOfLessonCard(card) ;
			return TimeFlowUtils.getSectionFormat(card.getSection())+TimeFlowUtils.getWeekOfLessonFormat(week);
		}else if(TimeFlowUtil.checkTodo(card.getInfocat())){
			String note =(String) infoSnippet.getMainstruct().get("note");
			return note == null ? "" : note ;
		}

		return "" ;
	}

	/**
	 * The strict comparison keeps the first category reached among equal counts, and HashMap order
	 * decides which one that is. An empty or null map gives an empty string.
	 */
	private static String getCommonUseTypeName(Map<String, List<TimeCard>> dataMap){

		String result = null ;
		int num = 0;
		if(dataMap != null && !dataMap.isEmpty()){
			for(Map.Entry<String, List<TimeCard>> entry : dataMap.entrySet()){
				int size = entry.getValue().size() ;
				if(size > num){
					num = size ;
					result = entry.getKey() ;
				}
			}
		}
		if(result != null){
			ReportCategory category = ReportCategory.getInstance(result) ;
			if(category != null){
				String categoryName =  getCategoryName(category) ;
				if(categoryName != null){
					return categoryName ;
				}
			}
		}
		return "" ;
	}

	/**
	 * 获取提醒时长名称
	 * @param timelen
	 * @return
	 */
	private static String getTimelenName(Integer timelen) {
		// A null length is looked up as the code "-1"; a code not in the dictionary gives an empty
		// string.
		String value = timelen == null ? "-1" : timelen+"" ;
		List<DatadictItem> list = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems() ;
		for (DatadictItem dictItem : list) {
			if(value.equals(dictItem.getCode())){
				return dictItem.getValue() ;
			}
		}
		return "";
	}

	/**
	 * 获取循环名称
	 * @param cycleInfo
	 * @return
	 */
	private static String getCycleName(CycleInfo cycleInfo) {
		// A null cycleInfo counts as id 1, the no-cycle label, and is never dereferenced below
		// because only ids 10 and 11 read it.
		int id = cycleInfo == null ? 1 : cycleInfo.getCycleId() ;
		Map<Integer,String> idMap = new HashMap<Integer, String>() ;
		idMap.put(1, adapter.getLocalString("Cycle_Id_Item_NoCycle"));
		idMap.put(2, adapter.getLocalString("Cycle_Id_Item_EveryDay"));
		idMap.put(3, adapter.getLocalString("Cycle_Id_Item_EveryWeek"));
		idMap.put(4, adapter.getLocalString("Cycle_Id_Item_EveryTwoWeek"));
		idMap.put(5, adapter.getLocalString("Cycle_Id_Item_EveryMonth"));
		idMap.put(6, adapter.getLocalString("Cycle_Id_Item_EveryQuarter"));
		idMap.put(7, adapter.getLocalString("Cycle_Id_Item_EveryHalfDay"));
		idMap.put(8, adapter.getLocalString("Cycle_Id_Item_EveryYear"));
		idMap.put(9, adapter.getLocalString("Cycle_Id_Item_WorkDay"));
		idMap.put(10, adapter.getLocalString("Cycle_Id_Item_CustomWeek"));
		idMap.put(11, adapter.getLocalString("Cycle_Id_Item_Custom"));

		String result = idMap.get(id) ;
		// The custom cycle text is the prefix, the frequency when above 1, the "ge" word for
		// months only, the type name, then the chosen days. Example: type 3, frequency 2, selects
		// "1,15" gives prefix, 2, the month word, and then 1 and 15, each followed by the day
		// label and separated by "、".
		if(id == 11){
			Map<Integer,String> typeMap = new HashMap<Integer, String>() ;
			typeMap.put(1 , adapter.getLocalString("Cycle_Type_Item_Day"));
			typeMap.put(2 , adapter.getLocalString("Cycle_Type_Item_Week"));
			typeMap.put(3 , adapter.getLocalString("Cycle_Type_Item_Month"));
			typeMap.put(4 , adapter.getLocalString("Cycle_Type_Item_Year"));

			int type = cycleInfo.getType() ;
			String typeName = typeMap.get(type) ;
			typeName = typeName == null ? "" : typeName ;
			int frequency = cycleInfo.getFrequency() ;
			
			String pre = adapter.getLocalString("TimeFlow_ImportReport_CycleName_Pre") ;
			String ge = adapter.getLocalString("TimeFlow_ImportReport_CycleName_Ge") ;
			String day = adapter.getLocalString("TimeFlow_ImportReport_CycleName_Day") ;
			String month = adapter.getLocalString("Cycle_Type_Item_Month") ;
			
			StringBuilder sb = new StringBuilder() ;
			
			sb.append(pre) ;
			if(frequency > 1){
				sb.append(frequency) ;
				if(type == 3){
					sb.append(ge) ;
				}
			}
			sb.append(typeName);
			// Daily cycles have no selections, so only the prefix, frequency and type are shown.
			if(type == 1){//天
				result = sb.toString() ;
			}else if(type == 2){//周
				// Weekday codes are translated through the week_type dictionary. Codes with no
				// entry are skipped, and the inner loop stops at the first match.
				String selects = cycleInfo.getSelects() ;
				if(selects != null){
					List<DatadictItem> list = OISEditorProcessor.lookDatadicts("week_type").getDictItems() ;
					StringBuilder selectBuilder = new StringBuilder();
					String[] selectArr = selects.split(",") ;
					for (String select : selectArr) {
						for (DatadictItem dictItem : list) {
							if(dictItem.getCode().equals(select)){
								if(selectBuilder.length() > 0){
									selectBuilder.append("、").append(dictItem.getValue()) ;
								}else{
									selectBuilder.append(dictItem.getValue()) ;
								}
								break ;
							}
						}
					}
					result = sb.toString()+selectBuilder.toString() ;
				}
			}else if(type == 3){//月
				String selects = cycleInfo.getSelects() ;
				if(selects != null){
					StringBuilder selectBuilder = new StringBuilder() ;
					String[] selectArr = selects.split(",") ;
					for (String select : selectArr) {
						if(selectBuilder.length() > 0){
							selectBuilder.append("、").append(select).append(day) ;
						}else{
							selectBuilder.append(select).append(day) ;
						}
					}
					result = sb.toString()+selectBuilder.toString() ;
				}
			}else if(type == 4){//年
				String selects = cycleInfo.getSelects() ;
				if(selects != null){
					StringBuilder selectBuilder = new StringBuilder() ;
					String[] selectArr = selects.split(",") ;
					for (String select : selectArr) {
						if(selectBuilder.length() > 0){
							selectBuilder.append("、").append(select).append(month) ;
						}else{
							selectBuilder.append(select).append(month) ;
						}
					}
					result = sb.toString()+selectBuilder.toString() ;
				}
			}
		}else if(id == 10){ //	每周自定义
			String selects = cycleInfo.getSelects() ;
			if(selects != null){
				List<DatadictItem> list = OISEditorProcessor.lookDatadicts("week_type").getDictItems() ;
				StringBuilder selectBuilder = new StringBuilder();
				String[] selectArr = selects.split(",") ;
				for (String select : selectArr) {
					for (DatadictItem dictItem : list) {
						if(dictItem.getCode().equals(select)){
							if(selectBuilder.length() > 0){
								selectBuilder.append("、").append(dictItem.getValue()) ;
							}else{
								selectBuilder.append(dictItem.getValue()) ;
							}
							break ;
						}
					}
				}
				result = selectBuilder.toString() ;
			}
		}

		// A deadline is appended in parentheses using the localized date pattern.
		Date deadline = cycleInfo == null ? null : cycleInfo.getDeadline();
		if(deadline != null){ 
			SimpleDateFormat format = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format")) ;
			result = result+"("+adapter.getLocalString("TimeFlow_ImportReport_CycleName_Deadline")+format.format(deadline)+")" ;
		}
		return result == null ? "" : result;
	}

	/**
	 * When moreFields has a colors object with both def and other, the code starts from def
	 * color1. A completed main card uses def color2. A completed non-main card uses color2 from
	 * any other entry whose id ends the card id, and a later match with a non-blank color2
	 * overrides an earlier one. The code then maps through getCardColor. Without a colors object,
	 * completed cards are Gray and all others Green.
	 */
	private static String getColorName(TimeCard card){
		String cardId =card.getId() ;
		JSONObject info = card.getMoreFields() ;
		JSONArray others ;
		if(info != null && info.has("colors")){
			boolean completed = card.getCompleted() != null && card.getCompleted(); 
			JSONObject another = info.optJSONObject("colors");
			others = another.optJSONArray("other");
			JSONObject def = another.optJSONObject("def");
			if(others != null && def != null){
				String n  = def.optString("color1");
				if(completed){//完成状态
					String finish = n ;
					if(card.getMain()!=null&&card.getMain()){
						n = def.optString("color2");
					}else{
						for(int i = 0;i < others.length();i++){
							String cardId2 = others.optJSONObject(i).optString("id");
							if(cardId.endsWith(cardId2)){
								finish = others.optJSONObject(i).optString("color2");
							}
							if(finish != null && !finish.trim().isEmpty()) n = finish ;
						}
					}
				}

				CardColor cardColor = getCardColor(n);
				if(cardColor != null){
					return cardColor.getValue() ;
				}
			}
		}else{
			if(card.getCompleted() != null && card.getCompleted()){ //完成状态
				return CardColor.Gray.getValue() ;
			}

		}
		// Reached when colors exists but lacks def or other.
		return CardColor.Green.getValue();
	}

	/**
	 * Codes 100 to 107 map to the colors in declaration order. Null or any other code falls back
	 * to Green.
	 */
	private static CardColor getCardColor(String n){
		if ("100".equals(n)) {
			return CardColor.Green ;
		}else if ("101".equals(n)) {
			return CardColor.Red ;
		}else if ("102".equals(n)) {
			return CardColor.Orange ;
		}else if ("103".equals(n)) {
			return CardColor.Yellow ;
		}else if ("104".equals(n)) {
			return CardColor.Cyan ;
		}else if ("105".equals(n)) {
			return CardColor.Blue ;
		}else if ("106".equals(n)) {
			return CardColor.Purple ;
		}else if ("107".equals(n)) {
			return CardColor.Gray ;
		}
		return CardColor.Green ;
	}

	/**
	 * Turns the localized color name written by getColorName back into an RGB fill, parsing each
	 * two-digit hex component in base 16. An unrecognized name gets the same fill as Green.
	 */
	private static XSSFColor getColorIndex(String name){
		if(CardColor.Green.getValue().equals(name)){
			int r = Integer.parseInt("d3", 16) ;
			int g = Integer.parseInt("fa", 16) ;
			int b = Integer.parseInt("c5", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}else if(CardColor.Cyan.getValue().equals(name)){
			int r = Integer.parseInt("8a", 16) ;
			int g = Integer.parseInt("e4", 16) ;
			int b = Integer.parseInt("e0", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}else if(CardColor.Gray.getValue().equals(name)){
			int r = Integer.parseInt("9d", 16) ;
			int g = Integer.parseInt("9d", 16) ;
			int b = Integer.parseInt("9c", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}else if(CardColor.Blue.getValue().equals(name)){
			int r = Integer.parseInt("b1", 16) ;
			int g = Integer.parseInt("e0", 16) ;
			int b = Integer.parseInt("ff", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}else if(CardColor.Orange.getValue().equals(name)){
			int r = Integer.parseInt("fe", 16) ;
			int g = Integer.parseInt("c4", 16) ;
			int b = Integer.parseInt("6a", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}else if(CardColor.Purple.getValue().equals(name)){
			int r = Integer.parseInt("d6", 16) ;
			int g = Integer.parseInt("bb", 16) ;
			int b = Integer.parseInt("f2", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}else if(CardColor.Red.getValue().equals(name)){
			int r = Integer.parseInt("f3", 16) ;
			int g = Integer.parseInt("7c", 16) ;
			int b = Integer.parseInt("7d", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}else if(CardColor.Yellow.getValue().equals(name)){
			int r = Integer.parseInt("f4", 16) ;
			int g = Integer.parseInt("f5", 16) ;
			int b = Integer.parseInt("8d", 16) ;
			return new XSSFColor(new Color(r, g, b)) ;
		}
		int r = Integer.parseInt("d3", 16) ;
		int g = Integer.parseInt("fa", 16) ;
		int b = Integer.parseInt("c5", 16) ;
		return new XSSFColor(new Color(r, g, b)) ;
	}


	/**
	 * Linear search by id. A null id or no match returns null. The list must not be null when an
	 * id is given.
	 */
	private static InfoSnippet getInfoSnippet(List<InfoSnippet> infoSnippets,String id){
		if(id != null){
			for (InfoSnippet infoSnippet : infoSnippets) {
				if(infoSnippet.getId().equals(id)){
					return infoSnippet ;
				}
			}
		}
		return null ;
	}


	/**
	 * Pulls the start to the beginning of the window's first day only when the card starts on an
	 * earlier day. Example: 2 Mar 22:00 against a window starting 3 Mar 10:00 gives 3 Mar 00:00. A
	 * start of 3 Mar 08:00 is kept, because it is the same day.
	 */
	private static Date calcStartTime(Date start,Date targetStart){
		if(start.before(targetStart) && !TimeFlowUtils.isSameDay(start,targetStart)){
			return TimeFlowUtils.getBeginOfDay(targetStart) ;
		}else{
			return start ;
		}
	}

	/**
	 * Mirrors calcStartTime: an end on a later day becomes the end of the window's last day,
	 * returned as a new Date. An end on the same day is kept as it is.
	 */
	private static Date calcEndTime(Date end,Date targetEnd){
		if(end.after(targetEnd)	&& !TimeFlowUtils.isSameDay(end,targetEnd)){
			return new Date(TimeFlowUtils.getEndOfDay(targetEnd).getTime()) ;
		}else {
			return end ;
		}
	}
	
	/**
	 * 如果指定的 startRowIndex 行或者 endRowIndex 行不存在。则创建新行（为空白行）；
	 * 如果指定的 startCellIndex 列或者 endCellIndex 列不存在。则在相应行创建cell。
	 * @param sheet
	 * @param cloneStyle
	 * @param startRowIndex
	 * @param endRowIndex
	 * @param startCellIndex
	 * @param endCellIndex
	 */
	private static void createMergedCells(XSSFSheet sheet,XSSFCellStyle cloneStyle,int startRowIndex,int endRowIndex,int startCellIndex,int endCellIndex)  {  

		// Ensures every row and cell in the rectangle exists. Only cells it creates get
		// cloneStyle, so a cell that was already styled keeps its style. It does not merge
		// anything; callers add the merged region themselves afterwards.
		for(int i=startRowIndex; i <=endRowIndex; i++){

			XSSFRow row = sheet.getRow(i);
			if(null == row){
				row = sheet.createRow(i);
			}
			for(int j=startCellIndex; j <= endCellIndex; j++){
				XSSFCell cell = row.getCell(j);
				if(null == cell){
					cell = row.createCell(j);
					cell.setCellStyle(cloneStyle);
				}
			}
		}
	}

}
