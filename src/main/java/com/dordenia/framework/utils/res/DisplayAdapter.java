/*
 * Works out the size and position of the main desktop frame from the screen size, the screen
 * insets and the user's ui_frame_style setting, then derives a resolution level (small, normal or
 * big) and a scale factor. The singleton constructor fills the frame fields and then calls
 * calcLevel. After that, getLevel, getScale and handleByScale return cached static results, which
 * other resource code uses to choose image sizes and scale pixel values. adjustMainFrameLocation
 * puts the live main frame back at the computed bounds when it has moved too far.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.config.service.UserConfigService;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.utils.constants.Etype.Level;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * 分辨率适配
 */
public class DisplayAdapter {
	private Logger logger = OriLog.getLogger(DisplayAdapter.class);
	private static DisplayAdapter instance = null;

	// 默认分辨率1440P
	private static final int RES_LARGE_WIDTH = 2560;
	private static final int RES_LARGE_HEIGHT = 1440;
	// 默认分辨率1080P
	private static final int RES_NORMAL_WIDTH = 1920;
	private static final int RES_NORMAL_HEIGHT = 1080;
	// 默认分辨率768P
	private static final int RES_SMALL_WIDTH = 1366;
	private static final int RES_SMALL_HEIGHT = 768;
	/**
	 * Static caches: calcLevel and getScale compute these on first use and never recompute them,
	 * even if the screen changes.
	 */
	private static Level curLevel = null;
	private static Float scale = null;

	private static final int dHorValue = 480; // 1920-1440=480
	private static final int dVerValue = 270; // 1080-810=270

	private int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
	private int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
	private Dimension screenSize = new Dimension(screenWidth, screenHeight);
	private int taskBarHeight;
	private Insets screenInsets;

	/**
	 * The dialog only supplies a GraphicsConfiguration, so that the insets of its screen can be
	 * read.
	 */
	private JDialog dialog = new JDialog();
	private int frameWidth;
	private int frameHeight;
	private Dimension frameSize;
	private int frameCenterX;
	private int frameCenterY;
	private int frameX;
	private int frameY;

	public static synchronized DisplayAdapter getInstance() {
		if (instance == null) {
			instance = new DisplayAdapter();
		}
		return instance;
	}

	private DisplayAdapter() {
		screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
		UserConfigService configService = UserConfigService.getInstance();
		String frameStyle = configService.getConfigValue("ui_frame_style");
		if (frameStyle == null) {
			frameStyle = "full";
		}
		// frameCenterX and frameCenterY hold the frame's top-left corner; the percent case shows
		// this by centring through (screen - frame) / 2.
		switch (frameStyle) {
		case "full":
			frameWidth = screenWidth;// 默认宽度100%
			frameHeight = screenHeight;// 默认高度100%
			frameCenterX = 0;
			frameCenterY = 0;
			break;
		// Only the first non-zero inset is subtracted, checked in the order top, left, bottom,
		// right. A top or left inset also moves the origin past it, while a bottom or right inset
		// keeps the origin at 0,0.
		case "showtaskbar":
			if (screenInsets.top > 0) {
				frameWidth = screenWidth;// 默认宽度100%
				frameHeight = screenHeight - screenInsets.top;// 高度去掉任务栏
				frameCenterX = 0;
				frameCenterY = screenInsets.top;
				break;
			}
			if (screenInsets.left > 0) {
				frameWidth = screenWidth - screenInsets.left;// 宽度去掉任务栏
				frameHeight = screenHeight;// 默认高度100%
				frameCenterX = screenInsets.left;
				frameCenterY = 0;
				break;
			}
			if (screenInsets.bottom > 0) {
				frameWidth = screenWidth;// 默认宽度100%
				frameHeight = screenHeight - screenInsets.bottom;// 高度去掉任务栏
				frameCenterX = 0;
				frameCenterY = 0;
				break;
			}
			if (screenInsets.right > 0) {
				frameWidth = screenWidth - screenInsets.right;// 宽度去掉任务栏
				frameHeight = screenHeight;// 默认高度100%
				frameCenterX = 0;
				frameCenterY = 0;
				break;
			}
			// With no insets at all, the frame falls back to the full screen.
			frameWidth = screenWidth;// 默认宽度100%
			frameHeight = screenHeight;// 默认高度100%
			frameCenterX = 0;
			frameCenterY = 0;
			break;
		case "percent":
			String framePercent = configService.getConfigValue("ui_frame_percent");
			// A missing or non-numeric ui_frame_percent makes parseInt throw, so construction
			// fails. With 80 on a 1920x1080 screen the frame is 1536x864 at (192, 108).
			int percent = Integer.parseInt(framePercent);
			frameWidth = screenWidth * percent / 100;// 按配置的百分比
			frameHeight = screenHeight * percent / 100;// 按配置的百分比
			frameCenterX = (screenWidth - frameWidth) / 2;
			frameCenterY = (screenHeight - frameHeight) / 2;
			break;
		default:
			frameWidth = screenWidth;// 默认宽度100%
			frameHeight = screenHeight;// 默认高度100%
			frameCenterX = 0;
			frameCenterY = 0;
			break;
		}
		frameSize = new Dimension(frameWidth, frameHeight);
		// This must run after the frame size is set, because the level is derived from frameWidth
		// and frameHeight.
		calcLevel();
	}

	public int getTaskBarHeight() {
		return taskBarHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameCenterX() {
		return frameCenterX;
	}

	public int getFrameCenterY() {
		return frameCenterY;
	}

	/**
	 * 取得可描画区的分辨率等级
	 */
	public Level getLevel() {
		return calcLevel();
	}

	/**
	 * 计算可描画区的分辨率等级
	 */
	private Level calcLevel() {
		// The overall level is the lower of the two axis levels. A 2560x1080 frame is BIG
		// horizontally and NORMAL vertically, so it ends up NORMAL.
		if (curLevel == null) {
			Level horlLevel = calcHorLevel();
			Level verLevel = calcVerLevel();
			int levelCode = Math.min(getCodeByLevel(horlLevel), getCodeByLevel(verLevel));
			curLevel = getLevelByCode(levelCode);
			logger.info("resolution level : " + curLevel);
		}
		return curLevel;

	}

	/**
	 * 计算可描画区的分辨率--水平
	 */
	private Level calcHorLevel() {
		Level level;
		// Width bands: up to 1782 is SMALL, 1783 to 2400 is NORMAL, above 2400 is BIG.
		int highSize = RES_NORMAL_WIDTH + dHorValue;
		int lowSize = 1782;
		if (frameWidth <= lowSize) {
			level = Level.SMALL;
		} else if (frameWidth > lowSize && frameWidth <= highSize) {
			level = Level.NORMAL;
		} else {
			level = Level.BIG;
		}
		return level;
	}

	/**
	 * 计算可描画区的分辨率--垂直
	 */
	private Level calcVerLevel() {
		Level level;
		// Height bands: up to 1002 is SMALL, 1003 to 1350 is NORMAL, above 1350 is BIG.
		int highSize = RES_NORMAL_HEIGHT + dVerValue;
		int lowSize = 1002;
		if (frameHeight <= lowSize) {
			level = Level.SMALL;
		} else if (frameHeight > lowSize && frameHeight <= highSize) {
			level = Level.NORMAL;
		} else {
			level = Level.BIG;
		}
		return level;
	}

	/**
	 * 等级码转换 1:small 2:normal 3:big
	 * 
	 * @param level
	 */
	private int getCodeByLevel(Level level) {
		if (level.equals(Level.BIG)) {
			return 3;
		}
		if (level.equals(Level.NORMAL)) {
			return 2;
		}
		return 1;
	}

	/**
	 * 等级码转换 1:small 2:normal 3:big
	 * 
	 * @param code
	 */
	private Level getLevelByCode(int code) {
		if (code == 3) {
			return Level.BIG;
		}
		if (code == 2) {
			return Level.NORMAL;
		}
		return Level.SMALL;
	}

	/**
	 * 取得缩放率
	 */
	public Float getScale() {
		if (scale == null) {
			float horScale = getHorScale();
			float verScale = getVerScale();
			// The smaller axis factor is used for both directions; a 3840x2160 screen gives 1.3125
			// on each axis, so the result is 1.3125.
			scale = Math.min(horScale, verScale);
		}
		return scale;
	}

	/**
	 * 取得首选的分辨率
	 */
	public Dimension getPreferScreenSize() {
		Dimension size = new Dimension();
		Level level = calcLevel();
		if (level == Level.BIG) {
			size.width = RES_LARGE_WIDTH;
			size.height = RES_LARGE_HEIGHT;
		} else if (level == Level.NORMAL) {
			size.width = RES_NORMAL_WIDTH;
			size.height = RES_NORMAL_HEIGHT;
		} else {
			size.width = RES_SMALL_WIDTH;
			size.height = RES_SMALL_HEIGHT;
		}
		return size;
	}

	/**
	 * 计算水平缩放率
	 */
	private Float getHorScale() {
		float horScale = 1;
		// Unlike the level, the scale uses the full screen width, not the frame width.
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		Level level = calcLevel();
		if (level == Level.BIG) {
			// BIG scales up only from 3040 pixels wide: 3840 gives 1 + 800/2560 = 1.3125. NORMAL
			// is always 1. SMALL scales down only below 1366, where the formula reduces to
			// screenWidth/1366, so 1280 gives about 0.937.
			if (screenWidth - RES_LARGE_WIDTH >= dHorValue) {
				horScale = (float) 1 + (float) (screenWidth - RES_LARGE_WIDTH - dHorValue) / RES_LARGE_WIDTH;
			} else {
				horScale = 1;
			}
		} else if (level == Level.NORMAL) {
			horScale = 1;
		} else {
			if (screenWidth - RES_SMALL_WIDTH < 0) {
				horScale = (float) 1 + (float) (screenWidth - RES_SMALL_WIDTH) / RES_SMALL_WIDTH;
			} else {
				horScale = 1;
			}
		}
		logger.info("resolution horscale : " + horScale);
		return horScale;
	}

	/**
	 * 计算垂直缩放率
	 */
	private Float getVerScale() {
		float verScale = 1;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		Level level = calcLevel();
		if (level == Level.BIG) {
			// BIG scales up from 1710 pixels high, so 2160 gives 1 + 450/1440 = 1.3125. SMALL
			// scales down below 768, so 720 gives 0.9375.
			if (screenHeight - RES_LARGE_HEIGHT >= dVerValue) {
				verScale = (float) 1 + (float) (screenHeight - RES_LARGE_HEIGHT - dVerValue) / RES_LARGE_HEIGHT;
			} else {
				verScale = 1;
			}
		} else if (level == Level.NORMAL) {
			verScale = 1;
		} else {
			if (screenHeight - RES_SMALL_HEIGHT < 0) {
				verScale = (float) 1 + (float) (screenHeight - RES_SMALL_HEIGHT) / RES_SMALL_HEIGHT;
			} else {
				verScale = 1;
			}
		}
		logger.info("resolution verscale : " + verScale);
		return verScale;
	}

	/**
	 * 对size的进行缩放
	 * 
	 * @param size
	 */
	public int handleByScale(int size) {
		float curScale = getScale();
		// A scale of exactly 1 returns the size unchanged. Otherwise the product is rounded: 20 at
		// 1.3125 is 26.25, which becomes 26.
		if (curScale != 1) {
			size = Math.round(size * curScale);
		}
		return size;
	}

	public void adjustMainFrameLocation() {
		JFrame mainFrame = OBaseDesktopFrame.frame;
		// If the frame's top edge is in the lower half of the primary screen, it is reset to the
		// computed bounds.
		if (mainFrame.getY() > getScreenHeight() / 2) {
			mainFrame.setBounds(getFrameCenterX(), getFrameCenterY(), getFrameWidth(), getFrameHeight());
		}
		// Because && binds tighter than ||, this fires when the left edge lies in the right half
		// of the primary screen, or when the whole frame ends left of its middle; the method then
		// returns.
		if (mainFrame.getX() > getScreenWidth() / 2 && mainFrame.getX() < getScreenWidth()
				|| mainFrame.getX() + mainFrame.getWidth() < getScreenWidth() / 2) {
			mainFrame.setBounds(getFrameCenterX(), getFrameCenterY(), getFrameWidth(), getFrameHeight());
			return;
		}
		// A frame more than two screen widths to the right is placed at one and a half screen
		// widths plus frameCenterX, with the computed y and size.
		if (mainFrame.getX() > getScreenWidth() * 2) {
			mainFrame.setBounds(getScreenWidth() + getScreenWidth() / 2 + getFrameCenterX(), getFrameCenterY(),
					getFrameWidth(), getFrameHeight());
		}
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public Insets getScreenInsets() {
		return screenInsets;
	}

	public Dimension getScreenSize() {
		return screenSize;
	}

	public Dimension getFrameSize() {
		return frameSize;
	}

	public int getFrameX() {
		return frameX;
	}

	public void setFrameX(int frameX) {
		this.frameX = frameX;
	}

	public int getFrameY() {
		return frameY;
	}

	public void setFrameY(int frameY) {
		this.frameY = frameY;
	}
}
