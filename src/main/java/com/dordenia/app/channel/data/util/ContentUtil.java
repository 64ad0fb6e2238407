/*
 * Normalizes mail body content for display and storage. Plain text becomes HTML with line breaks;
 * HTML loses its script and style elements and its script-bearing attributes, is cut down to the
 * body's inner markup, is cleared of characters XML forbids, and is wrapped in a styled div. Other
 * helpers turn HTML back into one-line text, escape bracketed addresses, rewrite font size
 * attributes as CSS, and strip CDATA wrappers.
 */
package com.dordenia.app.channel.data.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class ContentUtil {
	private static final HtmlCleaner cleaner = new HtmlCleaner();
	
	/**
	 * 过滤鞥呢一处理
	 * 
	 * @param sHtml
	 * @return
	 */
	public static String parseContent(String sHtml) {
		StringBuilder header = new StringBuilder();
		if (sHtml.startsWith("<![CDATA[")) {
			// Drops the 9-character "<![CDATA[" prefix and takes the last 3 characters to be the
			// "]]>" suffix.
			sHtml = sHtml.substring(9, sHtml.length() - 3);

		}
		if (isHtml(sHtml)) {
			sHtml = tidy(sHtml);
		} else {
			// CRLF pairs are replaced first so that each pair counts as one break; the second pass
			// turns any leftover run of CR or LF, such as "\n\n", into a single <br>.
			sHtml = sHtml.replaceAll("\\r\\n", "<br>");
			sHtml = sHtml.replaceAll("[\\r\\n]+", "<br>");
			// Markup other than these breaks is tidied too, which drops its script handlers.
			if (sHtml.replace("<br>", "").indexOf('<') >= 0) {
				sHtml = tidy(sHtml);
			}
		}
		// The styled wrapper div is only added when the content does not already start with it, so
		// content processed twice is not wrapped twice.
		if (sHtml
				.startsWith("<div style=\"font-family:微软雅黑;color:#000000;background:#ffffff;padding:0px 10px 0px 10px;\">")) {
			return sHtml;
		} else {
			return header
					.append("<div style=\"font-family:微软雅黑;color:#000000;background:#ffffff;padding:0px 10px 0px 10px;\">")
					.append(sHtml).append("</div>").toString();
		}
	}
	
	public static String tidy(String html) {
	    // A parse failure is swallowed and leaves the input unchanged, but getBody still runs on
	    // it.
	    try {
	    	TagNode node = cleaner.clean(new StringReader(html));
	    	TagNode[] nodes = node.getAllElements(true);
	        for (TagNode n : nodes) {
	            if (n.getName().equalsIgnoreCase("script") || n.getName().equalsIgnoreCase("style")){
	                n.getParent().removeChild(n);
	            } else {
	                removeScriptAttributes(n);
	            }
	        }
	        html = cleaner.getInnerHtml(node);
	    } catch (Exception ex) {
	    	
	    }
	    // The cleaned markup is narrowed to the inner HTML of body, and characters XML forbids are
	    // dropped.
	    return getBody(html);
	}
	
	private static void removeScriptAttributes(TagNode n) {
		// Iterates over a copy of the attribute names because attributes are removed inside the
		// loop.
		for (String attr : new ArrayList<String>(n.getAttributes().keySet())) {
			String value = n.getAttributeByName(attr);
			// Entities are decoded, whitespace and control characters removed and case folded
			// before the scheme test, so a value like " Java Script:x" still counts as
			// javascript:.
			String scheme = value == null ? "" : StringEscapeUtils.unescapeHtml(value)
					.replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase();
			if (attr.toLowerCase().startsWith("on")
					|| scheme.startsWith("javascript:")
					|| scheme.startsWith("vbscript:")) {
				n.removeAttribute(attr);
			}
		}
	}
	
	public static String getPrettyXmlAsString(String html) {
		try {
			TagNode node = cleaner.clean(new StringReader(html));
			html = cleaner.getInnerHtml(node);
			return dellInvalidChar(html);
		} catch (Exception ex) {
			return html;
		}
	}
	
	public static String dellInvalidChar(String src) {
		if (src == null || src.isEmpty()) {
			return src;
		}
		StringBuilder out = new StringBuilder(); 
		// walk by code point so characters outside the BMP are kept
		for (int i = 0; i < src.length(); ) {
            int current = src.codePointAt(i);
            // Keeps tab, LF, CR and the XML 1.0 character ranges; U+0001, for example, is dropped,
            // and a lone surrogate is read as a single unit, falls in no range and is dropped too.
            if ((current == 0x9)
                     || (current == 0xA)
                     || (current == 0xD)
                     || ((current >= 0x20) && (current <= 0xD7FF))
                     || ((current >= 0xE000) && (current <= 0xFFFD))
                     || ((current >= 0x10000) && (current <= 0x10FFFF))) {
            	out.appendCodePoint(current);
            }
            i += Character.charCount(current);
		}
		return out.toString();
	}
	
	public static Boolean isHtml(String text){
		Boolean ret = false;
		String regex = "";
		Pattern pattern = null;
		String[] tags = {"html", "div", "body", "p", "font", "table", "br", "span"};
		for(String tag : tags){
			// A tag counts only when a matching closing tag follows, so "<p>hi</p>" is HTML but
			// "a<br>b" is not; the text is lowercased first, so letter case does not matter.
			regex = "<" + tag + "[^>]*?>[\\s\\S]*?<\\/" + tag + ">";
			pattern  = Pattern.compile(regex, Pattern.MULTILINE);    
			if(pattern.matcher(text.toLowerCase()).find()){
				ret=true;
				break;
			}
		}
		return ret;
	}
	
	public static String getBody(String html) {
		try {
			if (html == null || html.isEmpty()) {
				return html;
			}
			
			TagNode node = cleaner.clean(new StringReader(html));
			TagNode body = node.findElementByName("body", true);
			// With no body element the input is returned untouched, and invalid characters are not
			// removed.
			if (body == null) {
				body = node.findElementByName("BODY", true);
			}
			if (body == null) {
				return html;
			}
			html = cleaner.getInnerHtml(body);
			return dellInvalidChar(html);
		} catch (Exception ex) {
			return html;
		}
	}
	
	public static String getSaveBody(String body){
		if (body != null && !body.isEmpty()) {
			if(body.startsWith("<![CDATA[")) {
				return body.substring(9, body.length()-3);
			} 
		}
		return body;
	}
	
	/**
	 * Removes every element with the given name, regardless of case, together with its children;
	 * on any parse failure the input is returned unchanged.
	 */
	public static String cutHtmlNode(String html, String nodeName) {
	    try {
	    	TagNode node = cleaner.clean(new StringReader(html));
	    	TagNode[] nodes = node.getAllElements(true);
	        for (TagNode n : nodes) {
	            if (n.getName().equalsIgnoreCase(nodeName)){
	                n.getParent().removeChild(n);
	            }
	        }
	        html = cleaner.getInnerHtml(node);
	    } catch (Exception ex) {
	    	
	    }
	    return html;
	}

	public static String replaceHtmlFontTag(String html) {
		StringBuilder builder = new StringBuilder(html);
		int left = -1;
		int right = -1;
		String newStr = "";
		while (true) {
			// Each pass looks for the next '<' after the previous one and the first '>' after
			// that; the loop ends when either is missing.
			left = builder.indexOf("<", left + 1);
			right = builder.indexOf(">", left + 1);
			if (left < 0 || right < 0) {
				break;
			}
			newStr = builder.substring(left + 1, right);
			// Only font tags that contain size= and end in a quoted value are rewritten, so font
			// size="3" becomes font style="font-size:3"; the whole tag is lowercased, and a size
			// starting with 0 is left alone.
			if (newStr.toLowerCase().startsWith("font")
					&& newStr.toLowerCase().matches(".* *size *= *\".*\"")) {
				newStr = newStr
						.toLowerCase()
						.replaceAll(
								"size *= *\" *([1-9]\\d*\\.?\\d*) *([a-zA-Z]*)\"",
								"style=\"font-size:$1$2\"");
				builder = builder.replace(left + 1, right, newStr);
			}
		}
		return builder.toString();
	}
	
	/**
	 * 过滤特殊字符串
	 * 
	 * @param body
	 * @return
	 */
	public static String replaceSpecialChar(String body) {
		String patternString = "<\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*>";
		// 定义一个样式模板，此中使用正则表达式，括号中是要抓的内容
		// 相当于埋好了陷阱匹配的地方就会掉下去
		Pattern pattern = Pattern.compile(patternString);
		// 定义一个matcher用来做匹配
		Matcher matcher = pattern.matcher(body);
		// 如果找到了
		while (matcher.find()) {
			String text = matcher.group();
			body = body.replace(text, leaText(text));
		}
		body = body.replaceAll("&apos;", "'");
		return body;
	}
	
	/**
	 * 将有特殊字符的文本转译
	 */
	public static String leaText(String text) {
		if (text != null && !"null".equals(text)) {
			return text.replace("<", "&lt;").replace(">", "&gt;");
		}
		return "";
	}
	
	/**
	 * 添加HTML头尾（转取主题）
	 * 
	 * @param text
	 * @return
	 */
	public static String addHtml(String text) {
		// Line breaks become <br> and spaces become &nbsp;, so plain-text layout survives. Six
		// empty paragraphs follow the text.
		StringBuilder ret = new StringBuilder();
		ret.append("<html><head>");
		ret.append("</head><body>");
		if(text!=null){
			text = text.replaceAll("\\r\\n", "<br>");
			text = text.replaceAll("[\\r\\n]+", "<br>");
			text = text.replaceAll(" ", "&nbsp;");
		}
		ret.append(text);
		ret.append("<p style='margin-top: 0'></p><p style='margin-top: 0'></p><p style='margin-top: 0'></p>");
		ret.append("<p style='margin-top: 0'></p><p style='margin-top: 0'></p><p style='margin-top: 0'></p>");
		ret.append("</body></html>");

		return ret.toString();
	}

	
	 /** 获取被过滤过html转译的简单内容
	 * @param body
	 * @return
	 */
	public static String getSimpleBody(String body) {
		// Strips all tags, folds line breaks into spaces, then decodes entities once more.
		return StringEscapeUtils.unescapeHtml(ContentUtil.changeText(ContentUtil.getHtmlText(body)));
	}
	
	/** 过滤Html标签 获取纯文本
	 * @param html
	 * @return
	 */
	public static String getHtmlText(String html) {
		try {
            Element body = Jsoup.parse(html).body();
            // An empty Whitelist allows no tags, so only text remains; on any parse failure the
            // raw input is returned.
            return StringEscapeUtils.unescapeHtml(Jsoup.clean(body.html(), new Whitelist()));
        } catch (Exception e) {
            return html;
        }
	}
	
	/** 替换不必要的回车以及换行标签
	 * @param text
	 * @return
	 */
	public static String changeText(String text) {
		if (text != null && text.isEmpty() == false) {
			// Each CR, each LF and each <br> or <BR> becomes one space before trimming, so
			// "a\r\nb" gives "a  b" with two spaces.
			text = text.replaceAll("\r|\n|\\<BR\\>|\\<br\\>", " ").trim();
			return text;
		}
		return "";
	}
	
	public static String getHtmlWithSpecialEntities(String html) {
		if (html == null) {
			return html;
		}
		// Jsoup builds a full document, so a fragment comes back wrapped in html, head and body
		// elements.
		Element body = Jsoup.parse(html);
		return body.toString();
	}
}
