/*
 * Static helpers that turn bracketed resource names such as [NAME] into sizes, colours, strings or
 * images through UIAdapterUtil. Each name is looked up in the global resources when
 * isGlobalResource reports it there, and in the local ones otherwise.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Image;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class MainContUtil {
	/*
	 * 将表达式中的每个[资源名]替换为对应的尺寸值，再计算整个表达式，如[DIALOG_WIDTH]/2+[BUTTON_HEIGHT]*3
	 */
	public static int getAdapterSize(String param)
	{
		param = param.trim();
		// Matches a bracket pair around one or more word characters (letters, digits, underscore),
		// so "[A-B]" does not match.
		Pattern pattern = Pattern.compile("\\[\\w+\\]");
		Matcher matcher = pattern.matcher(param);
		// The matcher keeps scanning the original text while param is rewritten. String.replace
		// swaps every copy of a token at once. For example, "[W]/2+[H]" with W=400 and H=30
		// becomes "400/2+30".
		while (matcher.find())
		{
			String matchStr = matcher.group();
			String adapterStr = matchStr.substring(1, matchStr.length()-1);
			Integer val = 0;
			if (UIAdapterUtil.getInstance().isGlobalResource(adapterStr))
			{
				val = UIAdapterUtil.getInstance().getGlobalBaseSize(adapterStr);
			}
			else
			{
				val = UIAdapterUtil.getInstance().getLocalBaseSize(adapterStr);
			}
			param = param.replace(matchStr, String.valueOf(val));
			param = getPlainParam(param);
		}
		StringCaculate caculate = new StringCaculate();
		// The expression is evaluated and converted with intValue, so any fractional part is
		// dropped.
		return caculate.parse(param).intValue();
	}
	
	/*
	 * 返回参数中最后一个[资源名]对应的颜色，如[NORMAL_COLOR]；没有匹配时返回null
	 */
	public static Color getAdapterColor(String param)
	{
		param = param.trim();
		Pattern pattern = Pattern.compile("\\[\\w+\\]");
		Matcher matcher = pattern.matcher(param);
		Color color = null;
		// Each match overwrites color, so the last name wins. "[A][B]" returns B's colour.
		while (matcher.find())
		{
			String matchStr = matcher.group();
			String adapterStr = matchStr.substring(1, matchStr.length()-1);
			if (UIAdapterUtil.getInstance().isGlobalResource(adapterStr))
			{
				color = UIAdapterUtil.getInstance().getGlobalColor(adapterStr);
			}
			else
			{
				color = UIAdapterUtil.getInstance().getLocalColor(adapterStr);
			}
		}
		return color;
	}
	
	/*
	 * 返回参数中最后一个[资源名]对应的字符串；没有匹配时返回原参数
	 */
	public static String getAdapterString(String param)
	{
		param = param.trim();
		Pattern pattern = Pattern.compile("\\[\\w+\\]");
		Matcher matcher = pattern.matcher(param);
		// With no match, the trimmed text is returned rather than the untrimmed input.
		String str = param;
		while (matcher.find())
		{
			String matcherStr = matcher.group();
			String adapterStr = matcherStr.substring(1, matcherStr.length()-1);
			if (UIAdapterUtil.getInstance().isGlobalResource(adapterStr))
			{
				str = UIAdapterUtil.getInstance().getGlobalString(adapterStr);
			}
			else
			{
				str = UIAdapterUtil.getInstance().getLocalString(adapterStr);
			}
		}
		return str;
	}
	
	public static Image getAdapterImage(String param)
	{
		// Null or "" returns null before trimming. Whitespace-only input is looked up as an empty
		// path.
		if (StringUtils.isEmpty(param))
		{
			return null;
		}
		param = param.trim();
		String imgUrl = param;
		// The "[global]" prefix is stripped and the rest is used as the path, so "[global]/a.png"
		// loads "/a.png". Text without a prefix goes to the local lookup.
		if (param.startsWith("[global]"))
		{
			imgUrl = param.substring("[global]".length());
			return UIAdapterUtil.getInstance().getGlobalImage(imgUrl);
		}
		else if (param.startsWith("[local]"))
		{
			imgUrl = param.substring("[local]".length());
			return UIAdapterUtil.getInstance().getLocalImage(imgUrl);
		}
		return UIAdapterUtil.getInstance().getLocalImage(imgUrl);
	}
	
	/**
	 * Removes only the two-character sequences backslash-[ and backslash-]. Plain brackets are
	 * left in place.
	 */
	public static String getPlainParam(String param)
	{
		param = param.replace("\\[", "");
		param = param.replace("\\]", "");
		return param;
	}
}
