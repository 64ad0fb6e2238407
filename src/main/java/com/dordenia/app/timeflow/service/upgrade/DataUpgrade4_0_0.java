/*
 * Runs the 4.0.0 data upgrade, which copies each to-do info's labelpersonname from its stored JSON
 * into the timeflow.timecard rows whose isid matches the info id. It reads infopiece rows whose
 * path holds [2005] and whose structured data has no empty labelpersonname. It builds one UPDATE
 * per usable row and runs them all as a single batch at the end.
 */
package com.dordenia.app.timeflow.service.upgrade;

import com.dordenia.app.timeflow.service.access.DBAccess;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * TimeflowUpgrade
 *
 */
public class DataUpgrade4_0_0 {
	private Logger logger = OriLog.getLogger(DataUpgrade4_0_0.class);

	public void handleDataUpgrade() {
		logger.info("OriTimeflowService start handle 4.0.0 DataUpgrade");
		handleTodoLabelPersonname();
	}

	private void handleTodoLabelPersonname() {
		JSONArray arrayInfo = DBAccess.getInstance()
				.excuteSQL("select infoid,structeddata from pips.infopiece i where fullpathlist like '%[2005]%' and structeddata not like '%\"labelpersonname\":\"\"%';");
		// A null result or zero rows ends the upgrade before any batch is run.
		if (arrayInfo == null)
			return;
		logger.info("handleTodoLabelPersonname has " + arrayInfo.length() + " Info");
		if (arrayInfo.length() == 0)
			return;
		List<String> sqlList = new ArrayList<String>();
		JSONObject infoData = null;
		JSONObject mainstruct = null;
		String sql = null;
		String infoid = null;
		String labelpersonname = null;
		for (int i = 0; i < arrayInfo.length(); i++) {
			// Each row has its own try, so malformed JSON in one row is logged and skipped without
			// stopping the rest.
			try {
				infoData = arrayInfo.getJSONObject(i);
				infoid = infoData.optString("infoid");
				if (infoid.isEmpty())
					continue;
				mainstruct = new JSONObject(infoData.optString("structeddata"));
				// A missing, JSON-null or empty name produces no update for that row.
				if (mainstruct.isNull("labelpersonname"))
					continue;
				labelpersonname = mainstruct.optString("labelpersonname");
				if (labelpersonname.isEmpty())
					continue;
				// 单引号转义，防止拼接的SQL被破坏
				sql = "update timeflow.timecard set labelpersonname='" + labelpersonname.replace("'", "''")
						+ "' where isid='" + infoid.replace("'", "''") + "';";
				sqlList.add(sql);
			} catch (Exception e) {
				logger.error("Upgrade4.0.0 handlePipsFields fialed:\n" + arrayInfo.opt(i).toString(), e);
			}
		}
		logger.info("handleTodoLabelPersonname executeBatchSQLs size " + sqlList.size());
		// The batch runs even when every row was skipped, in which case the list is empty.
		DBAccess.getInstance().executeBatchSQLs(sqlList);
	}

}
