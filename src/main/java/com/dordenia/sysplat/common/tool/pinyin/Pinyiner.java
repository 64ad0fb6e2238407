/*
 * Turns text into pinyin through HanziToPinyin and PinyinSyntaxCut: genPinyin appends '|' after
 * every syllable, and pinyinCut builds regex fragments whose wildcards never cross a '|'.
 */
package com.dordenia.sysplat.common.tool.pinyin;

import java.util.ArrayList;
import java.util.List;

public class Pinyiner {
	public String genPinyin(String src)
	{
		String[] arr = HanziToPinyin.getPinyin(src);
		StringBuilder builder = new StringBuilder();
		for(String pinyin : arr){
			builder.append(pinyin).append("|");
		}
		return builder.toString();
	}
	
	public List<String> pinyinCut(String src)
	{
		PinyinSyntaxCut o = new PinyinSyntaxCut();
		ArrayList<String> arr = o.SyntaxCut(src);
		List<String> ret = new ArrayList<String>();
		for(String s : arr)
		{
			if (s.isEmpty())
				continue;
			// For example, "zh_ng" becomes "zh[^|]*ng[^|]*".
			s = s.replaceAll("_", "[^|]*");
			s = s + "[^|]*";
			ret.add(s);
		}
		return ret;
	}
}
