package com.dordenia.app.channel.business.http;

import com.dordenia.app.channel.data.entity.ChannelMessage;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A Weibo message of the first Channel generation as HTML: its text escaped, a line a break.
 */
public class WeiboParser {

	public static String parse(ChannelMessage msg) {
		String text = msg.getShortMsg() == null ? "" : msg.getShortMsg();
		return "<div>" + StringEscapeUtils.escapeHtml(text).replace("\n", "<br/>") + "</div>";
	}
}
