/*
 * Three int codes for where a window pops up: the desktop center, a given point, or cascaded.
 */
package com.dordenia.framework.internalframe.constants;

public class FrameConstants
{
    //默认的window弹出位置：桌面中央
    public static final int LOCATION_CENTER = 0;
    //默认的window弹出位置：指定的点
    public static final int LOCATION_POINT  = 1;
    //默认的window弹出位置：层叠
    public static final int LOCATION_CASCADE  = 2;

}
