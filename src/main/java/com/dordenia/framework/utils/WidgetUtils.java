package com.dordenia.framework.utils;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * <p>
 * Description: [控件尺寸的缩放]
 * </p>
 */
public class WidgetUtils {

	/**
	 * 描 述: [控件的缩放比例: 屏幕分辨率相对96dpi之比, 无屏幕时为1]
	 */
	public static double getScale() {
		if (GraphicsEnvironment.isHeadless()) {
			return 1.0;
		}
		return Toolkit.getDefaultToolkit().getScreenResolution() / 96.0;
	}
}
