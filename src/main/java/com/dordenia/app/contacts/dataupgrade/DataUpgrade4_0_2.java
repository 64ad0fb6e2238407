/*
 * Moves a non-empty companylogo string from pips.infopiece structured data into the binary logo
 * column. The target is contacts.contact for pieces under path [2002] and contacts.vcard for
 * pieces under [1580], using the infoid as the row id. All updates are collected and run as one
 * batch at the end, and rows that fail are logged and skipped.
 */
package com.dordenia.app.contacts.dataupgrade;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DataUpgrade4_0_2 {
	private Logger logger = OriLog.getLogger(DataUpgrade4_0_2.class);
	/**
	 * Set by each handleDataUpgrade call, which logs the same value.
	 */
	private String versionNo;

	public void handleDataUpgrade(String versionNo) {
		this.versionNo = versionNo;
		logger.info("OriContactService start handle DataUpgrade:" + versionNo);
		handleCompanylogo();
	}

	private void handleCompanylogo() {
		JSONArray arrayInfo = DataAccess
				.getInstance()
				.excuteSQL(
						"select infoid,localtitle,fullpathlist,structeddata from pips.infopiece i where (fullpathlist like '%[2002]%' or fullpathlist like '%[1580]%') and structeddata like '%\"companylogo\":%' and structeddata not like '%\"companylogo\":\"\"%' and structeddata not like '%\"companylogo\":null%';");
		if (arrayInfo == null) {
			return;
		}

		logger.info("Find " + arrayInfo.length() + " has companylogo infos.");
		if (arrayInfo.length() == 0) {
			return;
		}
		List<String> sqlList = new ArrayList<String>();
		JSONObject infoData = null;
		JSONObject mainstruct = null;
		String sql = null;
		String infoid = null, fullpathlist = null, companylogo = null;
		byte[] logo = null;
		for (int i = 0; i < arrayInfo.length(); i++) {
			try {
				infoData = arrayInfo.getJSONObject(i);
				infoid = infoData.optString("infoid");
				if (infoid.isEmpty()) {
					continue;
				}
				fullpathlist = infoData.optString("fullpathlist");
				mainstruct = new JSONObject(infoData.optString("structeddata"));
				companylogo = mainstruct.optString("companylogo");
				if (companylogo.isEmpty()) {
					continue;
				}

				// An empty conversion result is skipped, so the logo column is never set to an
				// empty value.
				logo = Utils.stringToBinary(companylogo);
				if (logo.length == 0) {
					continue;
				}

				// [2002] is tested first, so a piece listed under both paths updates only
				// contacts.contact.
				if (fullpathlist.contains("[2002]")) {
					// The bytes are written as hex text after a \x prefix, inside a quoted
					// literal.
					sql = "update contacts.contact set logo='\\x"
							+ DataStoreUtil.bytes2Hex(logo) + "' where id='"
							+ escapeSql(infoid) + "'";
				} else if (fullpathlist.contains("[1580]")) {
					sql = "update contacts.vcard set logo='\\x"
							+ DataStoreUtil.bytes2Hex(logo) + "' where id='"
							+ escapeSql(infoid) + "'";
				} else {
					continue;
				}
				sqlList.add(sql);
			} catch (Exception e) {
				logger.error("handleCompanylogo fialed:\n"
						+ arrayInfo.opt(i).toString(), e);
			}
		}

		logger.info("handleCompanylogo executeBatchSQLs size " + sqlList.size());
		// This runs even when the list is empty, for example when every row was skipped.
		DataAccess.getInstance().executeBatchSQLs(sqlList);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
