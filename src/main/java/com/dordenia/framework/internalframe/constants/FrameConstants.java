/*
 * Shared constants: int codes for how a frame is positioned (centered, at a point, cascading from
 * a point) and string tags for where a desktop pane is held.
 */
package com.dordenia.framework.internalframe.constants;

/**
 * Declares only static final values: three LOCATION ints from 0 to 2 and five lowercase
 * DESKTOPPANE strings.
 */
public class FrameConstants {
	
	//窗体定位
	/***
	 * 以原始大小在屏幕的正中央定位
	 */
	public static final int LOCATION_CENTER = 0;
	/***
	 * 以设定点的坐标定位
	 */
	public static final int LOCATION_POINT = 1;
	/***
	 * 以设定点的坐标为起点层叠加定位
	 */
	public static final int LOCATION_CASCADE = 2;
	
    /*** 放在desktoppane中，需要加工事件监听内容 */
    public static final String DESKTOPPANE_TYPE_DESKTOP = "desktop";
	/*** 放入session池中，没有事件内容 */
	public static final String DESKTOPPANE_TYPE_SESSION = "session";
	/*** 放入session池中，没有事件内容，包含全部内容 */
	public static final String DESKTOPPANE_TYPE_INIT = "init";
	/*** 开始第一次被放入Session池中 */
	public static final String DESKTOPPANE_TYPE_LAUNCH = "launch";
	/*** 放在desktop中，且整屏显示 */
	public static final String DESKTOPPANE_TYPE_FULLSCREEN = "fullscreen";

}
