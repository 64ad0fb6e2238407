package com.dordenia.framework.utils;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.utils.constants.Etype.Level;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;

import java.awt.Toolkit;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DordeniaUtil {

	/**
	 * 日志处理模块
	 */
	private static Logger logger = OriLog.getLogger(UIAdapterUtil.class);

	/**
	 * 大分辨率的宽度。
	 */
	private static final int RES_LARGE_WIDTH = 2560;

	/**
	 * 大分辨率的高度。
	 */
	private static final int RES_LARGE_HEIGHT = 1440;

	/**
	 * 标准所支持的宽度。
	 *
	 */
	private static final int RES_NORMAL_WIDTH = 1920;

	/**
	 * 标准所支持的高度。
	 */
	private static final int RES_NORMAL_HEIGHT = 1080;

	/**
	 * 小分辨率的宽度。
	 */
	private static final int RES_SMALL_WIDTH = 1366;

	/**
	 * 小分辨率的高度。
	 */
	private static final int RES_SMALL_HEIGHT = 768;

	/**
	 * 当前分辨率等级。
	 */
	private static Etype.Level curLevel = null;

	/**
	 * 当前软件比例系数。
	 */
	private static Float scale = null;

	/**
	 * 大分辨率下，宽度超出该值后才开始放大。
	 */
	private static final int dHorValue = 480;

	/**
	 * 大分辨率下，高度超出该值后才开始放大。
	 */
	private static final int dVerValue = 270;

	/**
	 * 需要进行界面按指定倍率显示的缩放比例。 <br>
	 */
	public static final double ZOOM_RATIO = 1.34;

	/**
	 * 计算当前分辨率等级，计算结果会被缓存。<br>
	 */
	public static Etype.Level calcLevel() {
		// The result is cached for the life of the process, so a screen change after the first
		// call is not seen. The smaller axis level wins: 2560x1080 is BIG by width but NORMAL by
		// height, so it is NORMAL.
		if (DordeniaUtil.curLevel == null) {
			// 计算水平和垂直方向的等级
			Level horlLevel = DordeniaUtil.calcHorLevel();
			Level verLevel = DordeniaUtil.calcVerLevel();
			// 取最小码值
			int levelCode = Math.min(DordeniaUtil.getCodeByLevel(horlLevel),
					DordeniaUtil.getCodeByLevel(verLevel));
			// 获取对应的值。
			DordeniaUtil.curLevel = DordeniaUtil.getLevelByCode(levelCode);

			logger.info("resolution level : " + DordeniaUtil.curLevel);
		}

		return DordeniaUtil.curLevel;
	}

	/**
	 * 获得当前的软件放大倍率。<br>
	 * 加工思路：2560 * 1440 为大分辨率；1920 * 1080 为中分辨率；1366*768为小分辨率。 <br>
	 * 取横向与纵向倍率中的较小值，计算结果会被缓存。<br>
	 */
	public static Float getScale() {
		// Both axis scales branch on the shared level, so an axis scales only when the combined
		// level is BIG or SMALL. Example: 3840x2160 gives min(1.3125, 1.3125) = 1.3125.
		if (DordeniaUtil.scale == null) {
			float horScale = DordeniaUtil.getHorScale();
			float verScale = DordeniaUtil.getVerScale();

			DordeniaUtil.scale = Math.min(horScale, verScale);
		}

		return DordeniaUtil.scale;
	}

	/**
	 * 获取横向放大倍率。<br>
	 * 计算公式：1、中分辨率直接是1倍。<br>
	 * 2、大分辨率：宽度超出2560+480时为 1+（当前宽-2560-480）/2560，否则1倍。<br>
	 * 3、小分辨率：宽度不足1366时为 1+（当前宽-1366）/1366，否则1倍。<br>
	 */
	private static Float getHorScale() {
		float horScale = 1;
		// 当前屏幕宽度
		int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth();
		// 获取等级
		Level level = calcLevel();
		// 高分辨转换
		if (level == Level.BIG) {
			// 超出部分的像素宽度
			int del = screenWidth - RES_LARGE_WIDTH - dHorValue;
			// Example: width 3840 gives del 800 and a scale of 1 + 800/2560 = 1.3125. The float
			// cast avoids integer division, which would keep the scale at 1.
			if (del < 0) {
				horScale = 1;
			} else {
				// 当前显示的比例
				horScale = 1 + del / (float) RES_LARGE_WIDTH;
			}
		} else if (level == Level.NORMAL) {
			// 中分辨率不缩放
			horScale = 1;
		} else {
			// 小分辨率转换
			// 减小的像素宽度
			int del = screenWidth - RES_SMALL_WIDTH;
			// Only widths under 1366 shrink: 1280 gives 1 - 86/1366 ≈ 0.937. A SMALL width between
			// 1366 and 1782 stays at 1.
			if (del < 0) {
				horScale = 1 + del / (float) RES_SMALL_WIDTH;
			} else {
				horScale = 1;
			}

		}

		logger.info("resolution horscale : " + horScale);
		return horScale;
	}

	/**
	 * 获取纵向放大倍率。<br>
	 * 计算公式：1、中分辨率直接是1倍。<br>
	 * 2、大分辨率：高度超出1440+270时为 1+（当前高-1440-270）/1440，否则1倍。<br>
	 * 3、小分辨率：高度不足768时为 1+（当前高-768）/768，否则1倍。<br>
	 */
	private static Float getVerScale() {
		float verScale = 1;
		// 当前屏幕高度
		int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight();
		// 获取等级
		Level level = calcLevel();
		// 高分辨转换
		if (level == Level.BIG) {
			// 超出部分的像素高度
			int del = screenHeight - RES_LARGE_HEIGHT - dVerValue;
			if (del < 0) {
				verScale = 1;
			} else {
				// 当前显示的比例
				verScale = 1 + del / (float) RES_LARGE_HEIGHT;
			}
		} else if (level == Level.NORMAL) {
			// 中分辨率不缩放
			verScale = 1;
		} else {
			// 小分辨率转换
			// 减小的像素高度
			int del = screenHeight - RES_SMALL_HEIGHT;
			// Example: height 720 gives 1 - 48/768 = 0.9375.
			if (del < 0) {
				verScale = 1 + del / (float) RES_SMALL_HEIGHT;
			} else {
				verScale = 1;
			}
		}

		logger.info("resolution verscale : " + verScale);

		return verScale;
	}

	/**
	 * 按比例进行计算当前的大小。<br>
	 */
	public static int handleByScale(int size) {
		float curScale = DordeniaUtil.getScale();
		// At scale 1 the size comes back unchanged. Otherwise it is rounded, so 100 at 1.3125
		// becomes 131.
		if (curScale != 1) {
			size = Math.round(size * curScale);
		}
		return size;
	}

	/**
	 * 计算水平方向的屏幕等级。 <br>
	 */
	private static Level calcHorLevel() {
		// 当前屏幕宽度
		int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth();

		// 中等级的宽度上限
		int highSize = RES_NORMAL_WIDTH + 480;
		// 小等级的宽度上限
		int lowSize = RES_SMALL_WIDTH + 416;

		// 目标分辨率等级。
		Level level;
		// 计算当前分辨率等级。
		if (screenWidth <= lowSize) {
			level = Level.SMALL;
		} else if (screenWidth > lowSize && screenWidth <= highSize) {
			level = Level.NORMAL;
		} else {
			level = Level.BIG;
		}
		// 返回计算结果。
		return level;
	}

	/**
	 * 计算垂直方向的屏幕等级。 <br>
	 */
	private static Level calcVerLevel() {
		// 当前屏幕高度
		int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight();

		// 中等级的高度上限
		int highSize = RES_NORMAL_HEIGHT + 270;
		// 小等级的高度上限
		int lowSize = RES_SMALL_HEIGHT + 234;

		// 目标分辨率等级。
		Level level = null;
		// 计算当前分辨率等级。
		if (screenHeight <= lowSize) {
			level = Level.SMALL;
		} else if (screenHeight > lowSize && screenHeight <= highSize) {
			level = Level.NORMAL;
		} else {
			level = Level.BIG;
		}
		// 返回计算结果。
		return level;
	}

	/**
	 * 根据给定的等级，获得对应的码值。 <br>
	 */
	private static int getCodeByLevel(Level level) {
		// 大
		if (level.equals(Level.BIG)) {
			// Codes rise with the level, so calcLevel can pick the smaller level with Math.min.
			return 3;
		} else if (level.equals(Level.NORMAL)) {
			return 2;
		} else {
			return 1;
		}

	}

	/**
	 * 根据给定的码值，获取对应的等级值 <br>
	 */
	private static Level getLevelByCode(int code) {
		if (code == 3) {
			return Level.BIG;
		} else if (code == 2) {
			return Level.NORMAL;
		} else {
			return Level.SMALL;
		}

	}

	/**
	 * 将字符串进行base64编码，并转换为可以直接当做文件名的字符串。 <br>
	 */
	public static String translateBase64(String name) {
		// The appended "/" always becomes a trailing "g". Replacing + / = and lowercasing cannot
		// be undone, so names whose encodings differ only in those characters or in case give the
		// same string.
		String ret = Base64.encode(name) + "/";
		// 替换 + = / 字符值 为 g，并转为小写。
		ret = ret.replaceAll("[\\+/=]", "g").toLowerCase();
		return ret;
	}

	/**
	 * Adds a file to the classpath.
	 *
	 * @param u
	 *            the URL pointing to the file
	 */
	public static void addURL(URL u) throws IOException {
		// From Java 9 on the system loader is no URLClassLoader and takes no jars at run time: the
		// program's jars are then all on the class path. Failures in the reflective call are only
		// logged.
		if (!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader)) {
			return;
		}
		URLClassLoader sysloader = (URLClassLoader) ClassLoader
				.getSystemClassLoader();
		@SuppressWarnings("rawtypes")
		Class sysclass = URLClassLoader.class;
		try {
			@SuppressWarnings("unchecked")
			Method method = sysclass.getDeclaredMethod("addURL",
					new Class[] { URL.class });
			// addURL is protected on URLClassLoader, so it must be made accessible before it can
			// be invoked.
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { u });
		} catch (Throwable t) {
			logger.error(OriLog.logStack(t));
		}

	}

	/**
	 * 获得UUID字符串。 <br>
	 */
	public static String getUUID() {
		// 创建 GUID 对象
		UUID uuid = UUID.randomUUID();

		// 得到对象产生的ID
		return uuid.toString();
	}

	/** Whether a cloud user is signed in. */
	public static boolean isLogin() {
		return CloudUserManageService.getInstance().getCurrentUser() != null;
	}

	/** Opens the log-in frame over the given frame, or over the whole system when there is none. */
	public static void showLoginFrame(OBaseFrame parent) {
		LoginRegisterFrame loginFrame = new LoginRegisterFrame();
		if (parent == null) {
			loginFrame.setLockSystem(true);
		}
		loginFrame.open();
		if (parent != null) {
			loginFrame.lockFrame(parent);
		}
	}

}
