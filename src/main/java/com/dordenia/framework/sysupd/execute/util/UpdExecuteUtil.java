/*
 * Runs SQL script resources from the classpath against the USER or TEMPLATE database services,
 * checks whether an update code already has a row in fw.upd_execute, and passes a version code to
 * three named bus services. One executeSql overload runs each semicolon-terminated statement on
 * its own; the other joins the whole script and runs it once per requested database. Both strip
 * line comments with stripComment, and both log failures and carry on rather than throw. The two
 * SQL services are fetched once, when the class loads, and shared by every method.
 */
package com.dordenia.framework.sysupd.execute.util;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * 更新工具
 */
public class UpdExecuteUtil {

	private static Logger logger = OriLog.getLogger(UpdExecuteUtil.class);

	private static SQLStorageService userSqlService = SQLStorageFactory.getService(DataBaseType.USER);

	private static SQLStorageService templateSqlService = SQLStorageFactory.getService(DataBaseType.TEMPLATE);

	/**
	 * 执行Sql,默认运行在User表空间上面
	 */
	public static void executeSql(String sqlPath) {
		// Java picks the single-type overload over the varargs one here, so USER scripts run
		// statement by statement.
		executeSql(sqlPath, DataBaseType.USER);
	}

	/*
	 * 执行Sql,默认运行在指定表空间
	 */
	public static void executeSql(String sqlPath, DataBaseType type) {
		logger.info("start execute sql : " + sqlPath);
		BufferedReader reader = null;
		try {
			InputStream is = UpdExecuteUtil.class.getResourceAsStream(sqlPath);
			StringBuilder sql = new StringBuilder();
			// A missing resource gives a null stream, so this constructor throws and the catch
			// only logs it. Bytes are decoded with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// a SQL comment marker outside a literal ends the line
				line = stripComment(line);
				// Lines are joined with one space, so a statement may span several lines. It is
				// sent once the trimmed line ends in ";", which means a semicolon inside a literal
				// at the end of a line also ends it.
				sql.append(sql.length() > 0 ? " " : "").append(line);
				if (line.trim().endsWith(";")) {
					JSONObject executeSQL = null;
					if (type.equals(DataBaseType.USER)) {
						executeSQL = userSqlService.executeSQL(sql.toString());
					} else if (type.equals(DataBaseType.TEMPLATE)) {
						executeSQL = templateSqlService.executeSQL(sql.toString());
					}
					// A type other than USER or TEMPLATE leaves executeSQL null, so nothing runs
					// and nothing is logged. A failed statement is logged and the remaining
					// statements still run.
					if (executeSQL != null && executeSQL.optInt("returncode") != 1) {
						logger.error("execute sql failed. " + executeSQL.optString("returnmsg"));
					}
					// Clearing the buffer makes each statement start fresh. Text after the last
					// semicolon is never sent.
					sql.delete(0, sql.length());
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		logger.info("end execute sql");
	}

	/*
	 * 执行Sql,默认运行在多个表空间上
	 */
	public static void executeSql(String sqlPath, DataBaseType... types) {
		logger.info("start execute sql : " + sqlPath);
		BufferedReader reader = null;
		try {
			InputStream is = UpdExecuteUtil.class.getResourceAsStream(sqlPath);
			StringBuilder sql = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while ((line = reader.readLine()) != null) {
				line = stripComment(line);
				// The whole script becomes one string, with every line followed by a space, and is
				// sent as a single call per type.
				sql.append(line).append(" ");
			}
			// Each type gets the same text. A failure on one type is logged and the loop moves on
			// to the next, and an empty types array runs nothing.
			for (DataBaseType type : types) {
				JSONObject executeSQL = null;
				if (type.equals(DataBaseType.USER)) {
					executeSQL = userSqlService.executeSQL(sql.toString());
				} else if (type.equals(DataBaseType.TEMPLATE)) {
					executeSQL = templateSqlService.executeSQL(sql.toString());
				}
				if (executeSQL != null && executeSQL.optInt("returncode") == 1) {
					logger.info("execute sql successful.");
				} else {
					logger.error("execute sql failed. " + (executeSQL != null ? executeSQL.optString("returnmsg") : ""));
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		logger.info("end execute sql");
	}

	private static String stripComment(String line) {
		boolean inQuote = false;
		// Each single quote flips the quote state. A doubled '' flips it twice, so it stays inside
		// the literal. For "x = 'a--b' -- c", the first "--" falls inside quotes and the result is
		// "x = 'a--b' ". The quote state does not carry over between lines.
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (!inQuote && c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
				return line.substring(0, i);
			}
		}
		return line;
	}

	/**
	 * Returns true only if fw.upd_execute has a row for the code. Any failure reads as not
	 * executed. A null code is looked up as the text 'null'.
	 */
	public static boolean hasBeenExecuted(String code) {
		boolean executed = false;
		try {
			// 转义单引号，防止拼接SQL注入
			String safeCode = String.valueOf(code).replace("'", "''");
			JSONObject ret = userSqlService.executeSQL("SELECT * FROM fw.upd_execute where code='" + safeCode + "'");
			// A null ret throws here, and the catch turns that into false.
			if (ret.optInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					executed = true;
				}
			} else {
				logger.error("execute sql failed. " + ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));

		}
		return executed;
	}

	/**
	 * 版本更新时，个人通信簿处理旧数据
	 * @param code
	 */
	public static void oriContactUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : "+ code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			// The code travels under the key DORDENIA_VESION_NO. Any exception from the service is
			// logged and not rethrown, so the update run continues.
			Service.execute("OriContactsService.dataUpgrade", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * 版本更新时，时间流处理旧数据
	 * @param code
	 */
	public static void oriTimeflowUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : "+ code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriTimeFlowService.handleOldData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * 版本更新时，OriExplorer处理错误数据
	 * @param code
	 */
	public static void oriExplorerUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : "+ code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
