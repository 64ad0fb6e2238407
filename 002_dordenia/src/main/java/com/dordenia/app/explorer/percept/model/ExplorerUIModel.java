/*
 * Keeps drawing state for the explorer view: three image sets (background, aura and frame
 * background) for the life, info-category and semantic dimensions, with the life set active at
 * first. changeBackground picks the active set from a path's dimension. The static running flag is
 * shared by all instances and is cleared directly or after fixed delays by the reset methods. It
 * also stores the current view number that ExplorerModel reads and writes.
 */
package com.dordenia.app.explorer.percept.model;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.apputil.ElementComparator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Description: 储存一些在绘制过程中的布尔值、特制的背景图片,绘制中的状态数据，以及一些不需要和其他对象存在
 * 联系的数据；视图的一些属性信息以及数据信息
 */
public class ExplorerUIModel {

	// 绘制的统一状态
	public static volatile boolean running = false;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	// 图片
	private Image background;
	/**
	 * The life images are loaded in field initializers. The other two sets are loaded in the
	 * constructor, which then makes the life set active.
	 */
	private Image lifeBackground = adapter
			.getLocalImage("/explorer/content/galaxy/ball/life-background.jpg");
	private Image infoBackground;
	private Image semaBackground;
	private Image aura;// 类似极光
	private Image lifeAura = adapter
			.getLocalImage("/explorer/content/galaxy/ball/life-aura_background.jpg");
	private Image infoAura;
	private Image sematicAura;
	private float backAlph;// 背景层透明度
	private float auraAlph;// 极光层透明度
	// 布局空间的背景图
	private Image frameBackground;
	private Image lifeFrameBackground = adapter
			.getLocalImage("/explorer/background/life-background.png");
	private Image infoFrmaeBackground;
	private Image sematicFrameBackground;
	// 标识视图类型
	private Map<String, String> sortMap;
	private int curView;
	private Map<String, Integer> viewMap;
	// 分组标识图片视图类型
	private Map<String, ElementComparator.SortName> circleSorMap;
	// 直接定义模板的标识
	private boolean direct;
	// 更新标识
	private boolean update;

	protected static Logger log = OriLog.getLogger(ExplorerUIModel.class);

	public ExplorerUIModel() {
		infoBackground = adapter
				.getLocalImage("/explorer/content/galaxy/ball/background.jpg");
		infoAura = adapter
				.getLocalImage("/explorer/content/galaxy/ball/aura_background.jpg");
		infoFrmaeBackground = adapter
				.getLocalImage("/explorer/background/backgroundlst.png");
		semaBackground = adapter
				.getLocalImage("/explorer/content/galaxy/ball/semantic-background.jpg");
		sematicAura = adapter
				.getLocalImage("/explorer/content/galaxy/ball/semantic-aura_background.jpg");

		sematicFrameBackground = adapter
				.getLocalImage("/explorer/background/semantic-background.png");

		background = lifeBackground;
		aura = lifeAura;
		frameBackground = lifeFrameBackground;
		sortMap = new HashMap<String, String>();
		viewMap = new HashMap<String, Integer>();
		circleSorMap = new HashMap<String, ElementComparator.SortName>();
		direct = false;
		update = false;
	}

	/* ---------背景图片控制开始--------- */

	public void changeBackground(String path) {
		if (PercNodeHelper.isLifeDimension(path)) {
			background = lifeBackground;
			aura = lifeAura;
			frameBackground = lifeFrameBackground;
		} else if (PercNodeHelper.isInfoCatDimension(path)) {
			background = infoBackground;
			aura = infoAura;
			frameBackground = infoFrmaeBackground;
		} else if (PercNodeHelper.isSementicDimension(path)) {
			background = semaBackground;
			aura = sematicAura;
			frameBackground = sematicFrameBackground;
		}
	}

	public Image getBackground() {
		return background;
	}

	public void setBackground(Image background) {
		this.background = background;
	}

	public Image getAura() {
		return aura;
	}

	public void setAura(Image aura) {
		this.aura = aura;
	}

	public float getBackAlph() {
		return backAlph;
	}

	public void setBackAlph(float backAlph) {
		this.backAlph = backAlph;
	}

	public float getAuraAlph() {
		return auraAlph;
	}

	public void setAuraAlph(float auraAlph) {
		this.auraAlph = auraAlph;
	}

	public Image getFrameBackground() {
		return frameBackground;
	}

	public void setFrameBackground(Image frameBackground) {
		this.frameBackground = frameBackground;
	}

	/* ---------背景图片控制结束--------- */

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	/**
	 * The reset methods below sleep while holding this instance's lock, so other synchronized
	 * calls on the same instance wait for them. isRunning locks the class, not the instance.
	 */
	public synchronized void resetRunning() {
		running = false;
	}

	/**
	 * Clears running after 1100 ms; if interrupted, the flag stays set and the exception is only
	 * logged.
	 */
	public synchronized void resetRunningHasSleep() {
		try {
			Thread.sleep(1100);
			running = false;
		} catch (InterruptedException ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Same as above with an 800 ms delay.
	 */
	public synchronized void resetRunningSleep() {
		try {
			Thread.sleep(800);
			running = false;
		} catch (InterruptedException ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Same as above with a 300 ms delay.
	 */
	public synchronized void resetRunningNomalSleep() {
		try {
			Thread.sleep(300);
			running = false;
		} catch (InterruptedException ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	public synchronized static boolean isRunning() {
		return running;
	}

	public boolean isUpdate() {
		return update;
	}

	public synchronized void setUpdate(boolean update) {
		this.update = update;
	}

	public Map<String, ElementComparator.SortName> getCircleSorMap() {
		return circleSorMap;
	}

	public int getCurView() {
		return curView;
	}

	public void setCurView(int curView) {
		this.curView = curView;
	}

}
