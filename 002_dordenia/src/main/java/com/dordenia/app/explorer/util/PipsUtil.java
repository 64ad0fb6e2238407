/*
 * Checks PIPS responses for usable content and pulls a node id out of bracketed tokens, unwrapping
 * a single "[word]" token or resolving the last of several through PercNodeHelper.
 */
package com.dordenia.app.explorer.util;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.platform.util.log.OriLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class PipsUtil {
	private static Logger logger = OriLog.getLogger(PipsUtil.class);

	public PipsUtil() {
	}

	/**
	 * True only for a non-null, status-200 response whose trimmed body is non-empty and not an
	 * empty JSON object or array.
	 */
	public static boolean isBodyNotEmpty(PipsResponse response) {
		boolean ret = false;

		if (response == null) {
			return ret;
		}

		if (response.getReturnCode() != 200) {
			return ret;
		}

		if (response.getBody() == null) {
			return ret;
		}
		
		if(response.getBody().trim().isEmpty()) {
			return ret;
		}

		// Only these exact trimmed forms count as empty, so "{ }" still passes.
		if (response.getBody().trim().equals("{}")||response.getBody().trim().equals("{\n}")
				|| response.getBody().trim().equals("[]")||response.getBody().trim().equals("[\n]")) {
			return ret;
		} 

		ret = true;

		return ret;
	}

	// A single "[id]" token yields the bare id; several tokens resolve the last one as a path.
	public static String getNodeId(String nodeidlist) {

		if (nodeidlist == null || nodeidlist.isEmpty()) {
			return nodeidlist;
		}

		Pattern p = Pattern.compile("\\[\\w+\\]");
		Matcher m = p.matcher(nodeidlist);
		String nodeid = "";
		int index = 0;
		// Counts every match but keeps the last, so "[a][b]" leaves nodeid "[b]" and index 2.
		while (m.find()) {
			nodeid = m.group();
			index++;
		}

		if (index == 1) {
			if (nodeid != null && nodeid.trim().length() > 0) {
				return nodeid.substring(1, nodeid.trim().length() - 1);
			}
		} else if (index == 0) {
			return nodeidlist;
		} else if (index > 1) {
			return PercNodeHelper.getNodeidByPath(nodeid);
		}

		return nodeidlist;
	}
}
