package com.dordenia.framework.sysupd.execute.util;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class UpdExecuteUtil {

	private static final Logger logger = OriLog.getLogger(UpdExecuteUtil.class);
	private static SQLStorageService sqlService= SQLStorageService.getInstance();

	/**
	 * 执行sql语句，file文件需要放在相应的目录下，含有"--"的行会被跳过
	 *
	 * @param sqlPath-sql文件路径
	 */
	public static void executeSql(String sqlPath) {

		logger.info("start execute sql : " + sqlPath);
		
		BufferedReader reader = null;
		try {
			InputStream is = UpdExecuteUtil.class
					.getResourceAsStream(sqlPath);
			StringBuilder sql = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Any line containing "--" is dropped entirely, even inside a literal.
				if (line.indexOf("--") >= 0) {
					continue;
				}
				// Lines are joined with no separator, and a statement runs only once a line ends
				// with ";". Any trailing text is never executed, and the first failure stops the
				// rest.
				sql.append(line);
				if (line.endsWith(";")) {
					// 分号结束执行sql
					sqlService.executeSQL(sql.toString());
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

}
