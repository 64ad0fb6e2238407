/*
 * Treats a char as Chinese when it lies between 0x4E00 and 0x9FA5 inclusive, within the CJK
 * Unified Ideographs block; containChinese stops at the first match and returns false for null.
 */
package com.dordenia.sysplat.common.tool.pinyin;

public class OriCharacter {
	public static boolean isChineseCharacter(char ch) 
    {
        if ((ch >= 0x4e00) && (ch <= 0x9fa5))
            return true;
        return false;
    }
	
	public static boolean containChinese(String input)
    {
    	boolean ret = false;
    	if (input == null)
    	{
    		return ret;
    	}
    	final char[] arr = input.toCharArray();
        for( char ch : arr)
        {
            if (isChineseCharacter(ch))
            {
            	ret = true;
            	break;
            }
        }
        return ret;
    }
}
