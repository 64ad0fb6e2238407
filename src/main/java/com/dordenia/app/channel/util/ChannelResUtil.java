/*
 * Holds shared colours, fonts and cursors for the channel UI, filled once when the class loads.
 * Colours and fonts come from the framework's global lookups by name, and cursors are standard AWT
 * cursors.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

/**
 * 资源Util
 *
 */
public class ChannelResUtil {
	public static Color BLACK;
	public static Color TEXT_LIGHT_GRAY;
	public static Color CANCEL_LIGHT_GRAY;
	public static Color DEEP_BLUE;
	public static Color WHITE;
	public static Color BLACK_PER;
	public static Cursor HAND_CURSOR;
	public static Cursor DEFAULT_CURSOR;
	public static Cursor TEXT_CURSOR;
	public static Font SMALL_FONT;
	public static Font DESCRIPTION_FONT;
	public static Font SMALL_FONT_BOLD;

	static{
		// Access from another class runs this block first, so the fields are set before they are
		// read.
		UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
		SMALL_FONT = adapterUtil.getGlobalFont("SMALL_FONT");
		DESCRIPTION_FONT = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		SMALL_FONT_BOLD = adapterUtil.getGlobalFont("SMALL_FONT_BOLD");
		BLACK = adapterUtil.getGlobalColor("BLACK");
		TEXT_LIGHT_GRAY = adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY");
		CANCEL_LIGHT_GRAY = adapterUtil.getGlobalColor("CANCEL_LIGHT_GRAY");
		DEEP_BLUE = adapterUtil.getGlobalColor("DEEP_BLUE");
		WHITE = adapterUtil.getGlobalColor("WHITE");
		BLACK_PER = adapterUtil.getGlobalColor("BLACK_PER");
		HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
		DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
		TEXT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);
	}
	
}
