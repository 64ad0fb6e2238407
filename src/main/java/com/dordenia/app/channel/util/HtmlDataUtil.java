/*
 * Turns channel message bodies and header fields into HTML for display. parseContent sends a body
 * that isHtml recognizes through tidy, which strips comments, collapses whitespace, rebuilds the
 * markup with HtmlCleaner and drops script and style elements. Any other body is escaped, its line
 * breaks become <br>, and the result is wrapped in a styled div. parseHeader builds a table of
 * subject, sender, receivers, optional CC and time, and resolves each contact id to an address
 * through leaText. The other helpers strip tags, tag contents or attributes with regexes on raw
 * strings.
 */
package com.dordenia.app.channel.util;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.business.core.ChannelContactManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class HtmlDataUtil {

	/**
	 * 将HTML代码解析为标准的、规整的HTML代码.
	 * 
	 * @param html
	 * @return
	 */
	public static String tidy(String html) {
		// Comments go first so their text is not treated as tags by later steps; without DOTALL, a
		// comment that spans a line break is not matched here.
		html = html.replaceAll("<!--.*?-->", "");// 去除注释
		html = html.replaceAll("&nbsp;", " ");// 替换&nbsp;
		// Every whitespace run, line breaks included, becomes one space, so the steps below see
		// single-line markup.
		html = html.replaceAll("[\\s]+", " ");// HTML解析需要紧凑型
		html = getPrettyXmlAsString(html);
		// Apostrophes become U+2019 only after cleaning, so the cleaner still sees the original
		// quotes.
		html = html.replaceAll("\'", "\u2019"); // 单引号替换为右单引号
		html = HtmlDataUtil.cutHtmlNode(html, "script");
		html = HtmlDataUtil.cutHtmlNode(html, "style");
		html = GUIUtilities.getBody(html);
		return html;
	}

	/**
	 * 判断是否为HTML代码.
	 * 
	 * @param text
	 * @return
	 */
	public static Boolean isHtml(String text) {
		Boolean ret = false;
		// Matching is case-insensitive because the text is lowercased; a tag needs an opening and
		// a closing form, so "<div class=a>x</div>" counts but "a<br>b" does not, since br must
		// appear as </br>.
		String[] tags = "html,div,body,p,font,table,br,span".split(",");
		String regexp = "";
		Pattern pattern = null;
		for (String tag : tags) {
			regexp = "<" + tag + "([\\s\\S]*)>([\\s\\S]*)</" + tag + ">";
			pattern = Pattern.compile(regexp, Pattern.MULTILINE);
			if (pattern.matcher(text.toLowerCase()).find()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 移除<>标签内容.
	 * 
	 * @param html
	 *            HTML内容
	 * @param nodeName
	 *            标签名
	 * @return
	 */
	public static String cutHtmlNode(String html, String nodeName) {
		// Lazy quantifiers end each match at the first closing tag, e.g. "a<style>x</style>b" with
		// "style" gives "ab"; the name acts as a prefix, so "s" also matches a <span>…</span>
		// pair.
		return html.replaceAll("<" + nodeName + "[\\s\\S]*?>[\\s\\S]*?</" + nodeName + ">", "");
	}

	/**
	 * 移除HTML标签，保留内容.
	 * 
	 * @param html
	 * @param nodeName
	 * @return
	 */
	public static String cutHtmlValueNode(String html, String nodeName) {
		// Opening and closing forms are both removed, e.g. "<b>x</b>" becomes "x"; as a prefix,
		// "b" also strips <br> and <body>.
		html = html.replaceAll("<\\/?" + nodeName + "[^>]*>", "");
		return html;
	}

	public static String cutHtmlValueNodes(String html, String[] nodeNames) {
		for (int i = 0; i < nodeNames.length; i++)
			html = cutHtmlValueNode(html, nodeNames[i]);
		return html;
	}

	/**
	 * 依次移除数组中各标签及其内容.
	 * 
	 * @param html
	 * @param nodeNames
	 * @return
	 */
	public static String cutHtmlNode(String html, String[] nodeNames) {
		for (int i = 0; i < nodeNames.length; i++)
			html = cutHtmlNode(html, nodeNames[i]);
		return html;
	}

	/**
	 * 分析<>标签中所有属性名，删除除"<name>"以外的数据.
	 * 
	 * @param html
	 *            HTML内容
	 * @return
	 */
	public static String cutHtmlTagAttribute(String html) {
		// Tag names come from HtmlCleaner first; attributes are then removed tag by tag.
		return cutHtmlTagAttribute(html, getAllTags(html));
	}

	/**
	 * 删除<>标签中的属性数据.
	 * 
	 * @param html
	 * @param tag
	 * @return
	 */
	public static String cutHtmlTagAttribute(String html, String tag) {
		// Only tags with a space right after the name are rewritten, and the case must match;
		// ".*?" stops at the first '>', e.g. <td width="5"> becomes <td>.
		return html.replaceAll("<" + tag + " .*?>", "<" + tag + ">");
	}

	/**
	 * 将<font>标签转换成css字体标签，取消font标签.
	 * 
	 * @param html
	 * @return
	 */
	public static String replaceHtmlFontTag(String html) {
		// Every '<' is visited in turn, because left moves one past the previous '<', and the loop
		// ends once no further '<' or '>' pair is found.
		StringBuilder builder = new StringBuilder(html);
		int left = -1, right = -1;
		String newStr = "";
		while (true) {
			left = builder.indexOf("<", left + 1);
			right = builder.indexOf(">", left + 1);
			if (left >= 0 && right >= 0) {
				newStr = builder.substring(left + 1, right);
				if (newStr.toLowerCase().startsWith("font")) {
					// The whole tag text must end with a quote, e.g. <FONT color="Red"
					// size="12px"> becomes <font color="red" style="font-size:12px">; the tag is
					// lowercased, and the size must start with 1 to 9.
					if (newStr.toLowerCase().matches(".* *size *= *\".*\"")) {
						newStr = newStr.toLowerCase().replaceAll("size *= *\" *([1-9]\\d*\\.?\\d*) *([a-zA-Z]*)\"",
								"style=\"font-size:$1$2\"");
						// Replacing shifts later positions, but the search restarts from left + 1,
						// so the next tag is still found.
						builder.replace(left + 1, right, newStr);
					}
				}
				continue;
			}
			break;
		}
		return builder.toString();
	}

	/**
	 * 删除所有<>标签中属性值以外的数据.
	 * 
	 * @param html
	 * @param tags
	 * @return
	 */
	public static String cutHtmlTagAttribute(String html, String[] tags) {
		for (int i = 0; i < tags.length; i++)
			html = cutHtmlTagAttribute(html, tags[i]);
		return html;
	}

	/**
	 * 使用HtmlCleaner规整HTML代码.
	 * 
	 * @param html
	 * @return
	 */
	public static String getPrettyXmlAsString(String html) {
		try {
			HtmlCleaner cleaner = new HtmlCleaner();
			TagNode node = cleaner.clean(new StringReader(html));
			// The root node returned by clean is unwrapped, so the outer html element is not part
			// of the result.
			return cleaner.getInnerHtml(node);
		} catch (IOException e) {
		}
		// If reading fails, the input is returned unchanged.
		return html;
	}

	/**
	 * 获取所有的HTML标签名称.
	 * 
	 * @param html 要解析的HTML内容.
	 * @return 所有标签名称集合. */
	public static String[] getAllTags(String html) {
		try {
			HtmlCleaner cleaner = new HtmlCleaner();
			cleaner.clean(new StringReader(html));
			// The name set is read after clean has run, so clean must come first; any exception
			// yields null.
			Set<String> set = cleaner.getAllTags();
			return set.toArray(new String[set.size()]);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析邮件正文的内容.
	 * 
	 * @param email
	 * @param fontSize
	 * @return
	 */
	public static String parseContent(ChannelMessage email, int fontSize) {
		StringBuilder header = new StringBuilder();
		String sHtml = email.getBody();
		if (sHtml.startsWith("<![CDATA[")) {
			// Skips the 9 characters of "<![CDATA[" and drops the last 3, which are meant to be
			// "]]>".
			sHtml = sHtml.substring(9, sHtml.length() - 3);
		}
		if (HtmlDataUtil.isHtml(sHtml))
			sHtml = HtmlDataUtil.tidy(sHtml);
		else {
			// Escaping comes before the <br> insertion so the inserted tags stay live.
			sHtml = escapeHtml(sHtml);
			// 过滤换行符
			sHtml = sHtml.replaceAll("\\r\\n", "<br>");
			sHtml = sHtml.replaceAll("[\\r\\n]+", "<br>");
		}
		return header.append("<div style=\"font-family:微软雅黑;color:#000000;background:#ffffff;padding:0px 10px 0px 10px;\">")
				.append(sHtml).append("</div>").toString();
	}

	/**
	 * 解析内容的Header.
	 * 
	 * @param email
	 * @param fontSize
	 * @param titlesize
	 * @param width
	 * @return
	 */
	public static String parseHeader(ChannelMessage email, int fontSize, int titlesize, int width) {
		// Width is written in px and the header font size in pt.
		StringBuilder header = new StringBuilder("<html><table " + "width=\"" + width + "px\" style=\"font-size:"
				+ fontSize
				+ "pt;font-weight:normal;font-family:微软雅黑;color:#000000;padding-left:8px;border-bottom:1px solid #cccccc;\">");

		String emailSubj = email.getSubject();
		// A null or empty subject gets a localized placeholder, and both cases are escaped next.
		if (emailSubj == null || emailSubj.isEmpty())
			emailSubj = UIAdapterUtil.getInstance().getLocalString("Channel_Msg_NoSubject");
		emailSubj = escapeHtml(emailSubj);

		// email title
		header.append("<tr><td  colspan=\"5000\" style=\"font-weight:bold;").append("font-size:").append(titlesize)
				.append(";color:#000000;\">").append(emailSubj).append("</td></tr>");

		// 发送方
		header.append("<tr><td nowrap=\"nowrap\" width=\"10px\" style=\"color:#000000;\">");
		header.append(UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Sender")).append("</td>");
		header.append("<td style=\"color:#000000;\">").append(leaText(email.getFromAddr())).append("</td></tr>");
		// 接收方
		header.append("<tr valign=\"top\"><td style=\"color:#000000;\">");
		header.append(UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Receiver")).append("</td>");
		header.append("<td style=\"color:#000000;\">").append(leaText(email.getToAddr())).append("</td></tr>");
		// 如果存在抄送方
		if (email.getCC() != null && !email.getCC().isEmpty()) {
			header.append("<tr valign=\"top\"><td style=\"color:#000000;\">");
			header.append(UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Ccer")).append("</td>");
			header.append("<td style=\"color:#000000;word-break:break-all; word-wrap:break-word;\">")
					.append(leaText(email.getCC())).append("</td></tr>");
		}

		String timeStr = "";
		// Sent messages show the sent date and all others the received date, both as yyyy-MM-dd
		// HH:mm.
		if (email.isSent()) {
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(email.getSentDate());
		} else {
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(email.getReceivedDate());
		}
		header.append("<tr><td  style=\"color:#000000;\">");
		header.append(UIAdapterUtil.getInstance().getLocalString("Channel_ParseMailMessage_Time")).append("</td>");
		header.append("<td style=\"color:#000000;\">").append(timeStr).append("</td></tr></table></html>");
		return header.toString();

	}

	/**
	 * Looks up the contact by id and takes the first match's full address, or the id itself if
	 * none matches. isReplace escapes only angle brackets, so "Name <a@b>" displays literally. A
	 * null or empty id gives "", and so does any failure, exceptions being logged.
	 */
	public static String leaText(String contactid, boolean isReplace) {
		String ret = "";
		if (contactid != null && !"".equals(contactid)) {
			try {
				String fulladdr = "";
				ChannelContact contact = ChannelContactManager.getInstance().queryChannelContact(new HashMap<String, Object>(Map.of("contactId", contactid))).stream().findFirst().orElse(null);
				if (contact != null) {
					fulladdr = contact.getFullContactAddr();
				} else {
					fulladdr = contactid;
				}
				if (isReplace) {
					ret = fulladdr.replace("<", "&lt;").replace(">", "&gt;");
				} else {
					ret = fulladdr;
				}
			} catch (final Exception e) {
				OriLog.getLogger(HtmlDataUtil.class).error(OriLog.logStack(e));
				ret = "";
			} catch (Throwable e) {
				// 其他错误时返回空串
			}
		}

		return ret;
	}

	/**
	 * Skips ids that resolve to "", joins the rest with ';' and then drops the leading one, e.g.
	 * ["a","","b"] gives "a;b".
	 */
	public static String leaText(List<String> contactids, boolean isReplace) {
		String ret = "";
		if (contactids != null && !contactids.isEmpty()) {
			for (String contactid : contactids) {
				String addr = leaText(contactid, isReplace);
				if (!"".equals(addr))
					ret += ";" + addr;
			}
			if (ret.length() > 0)
				ret = ret.substring(1);
		}

		return ret;
	}

	public static String leaText(String contactid) {
		return leaText(contactid, true);
	}

	public static String leaText(List<String> contactids) {
		return leaText(contactids, true);
	}

	private static String escapeHtml(String text) {
		if (text == null)
			return "";
		// '&' is replaced first so the entities added by the later replacements are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
