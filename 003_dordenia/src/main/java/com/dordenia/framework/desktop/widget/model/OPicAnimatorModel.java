/*
 * Holds the data and widget state for one picture animation. The data is a list of ControlModel
 * timing entries (end index, duration, delay) and the frames as encoded byte arrays. The widget
 * state covers colours, hover and exit flags, tween objects, popup, picture index and an image
 * cache, which other code reads and writes through plain accessors. The image constructor builds
 * one ControlModel and re-encodes each Image as JPEG bytes after removing alpha. The stream path
 * parses a text header of control and resource entries and then reads each resource's bytes in
 * header order. Errors in either parse are only logged, so fields may stay partly filled.
 */
package com.dordenia.framework.desktop.widget.model;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenManager;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.animation.AnimatorUpdateManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class OPicAnimatorModel {
	private Logger logger = OriLog.getLogger(OPicAnimatorModel.class);
	private List<ControlModel> ctrData;
	private String title;
	/**
	 * One byte array per frame, in the order of the images or header resources; clearBytePic can
	 * set entries to null.
	 */
	private byte[][] allPic;// 图片字节数据列表。
	private List<BufferedImage> bgImgs;
	/**
	 * A free-form key/value map filled through addAttachInfo; it is created in the constructor, so
	 * it is never null.
	 */
	private Map<String, Object> attachInfo;// 由于动画的唯一标识跟动画的开关有关系，故需要附带动画的层级标識和索引标识。
	private Color foreColor;// 该前景色必须和背景色有容差度。
	private Color backColor;// 前景色必须和背景色有容差度。
	private Color compColor;// ui规范定义的颜色。
	private UIAdapterUtil uIAdapterUtil;
	private boolean isAutoAmination;
	private SwingWorker worker;
	private boolean hover = false;
	private Timeline timeLine;
	private TweenManager tweenManager;
	private AnimatorUpdateManager animator;
	private boolean isExited;
	private JPopupMenu popup;
	private int picIndex;
	private BufferedImage defaultImage;

	// 图片的缓存区
	private Map<Integer, BufferedImage> imageCache;

	/**
	 * Colours come from UIAdapterUtil global colour keys. Both maps are created before parsing, so
	 * getAttachInfo and getImageCache never return null. With imgs null or empty no parsing runs,
	 * and ctrData and allPic stay null.
	 */
	public OPicAnimatorModel(int endIndex, int duration, int delay, Image[] imgs) {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		backColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		foreColor = uIAdapterUtil.getGlobalColor("WHITE");
		compColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
		attachInfo = new HashMap<>();
		imageCache = new HashMap<>();
		if (imgs != null && imgs.length > 0) {
			parseData(endIndex, duration, delay, imgs);
		}
	}

	public byte[][] getAllPic() {
		return allPic;
	}

	@Deprecated
	public void clearBytePic(int index) {
		// Indexes outside 0 to length-1 are ignored; for example, with 3 frames, index 3 or -1
		// changes nothing.
		if (allPic.length > index && index >= 0) {
			allPic[index] = null;
		}
	}

	public List<ControlModel> getCtrData() {
		return ctrData;
	}

	public List<BufferedImage> getBgPic() {
		return bgImgs;
	}

	public void addBgPic(BufferedImage bgImg) {
		// The list is created only on the first addBgPic, so getBgPic returns null until then.
		if (bgImgs == null) {
			bgImgs = new ArrayList<>();
		}
		bgImgs.add(bgImg);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Map<String, Object> getAttachInfo() {
		return attachInfo;
	}

	public void addAttachInfo(String key, Object val) {
		attachInfo.put(key, val);
	}

	private void parseData(InputStream file) {
		ctrData = new ArrayList<ControlModel>();
		checkOutData(file);
	}

	private void parseData(int endIndex, int duration, int delay, Image[] imgs) {
		try {
			ctrData = new ArrayList<ControlModel>();
			// This path always yields exactly one ControlModel, shared by all supplied frames.
			ControlModel cmodel = new ControlModel(endIndex, duration, delay);
			ctrData.add(cmodel);

			if (imgs != null) {
				allPic = new byte[imgs.length][];
				for (int i = 0; i < imgs.length; i++) {
					// The cast needs each Image to be a BufferedImage. If the second of 3 is not
					// one, the exception is caught below: allPic[0] keeps its bytes and allPic[1]
					// and allPic[2] stay null.
					BufferedImage bImg = toOpaque((BufferedImage) imgs[i]);
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					// JPEG has no alpha channel, which is why toOpaque runs first.
					ImageIO.write(bImg, "jpg", output);
					byte[] by = output.toByteArray();
					allPic[i] = by;
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	private static BufferedImage toOpaque(BufferedImage img) {
		// An image with no alpha is returned as the same object, not copied.
		if (!img.getColorModel().hasAlpha()) {
			return img;
		}
		// The new TYPE_INT_RGB image starts all black, so fully transparent pixels of the source
		// end up black after drawing.
		BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return rgb;
	}

	/**
	 * 
	 * @param file
	 */
	private void checkOutData(InputStream file) {
		try {
			// 读取头部。
			int headLen = OFileTool.readInt(file);
			// If readInt returns -1, the header stays " @ ", which splits into " " parts.
			// Integer.parseInt(" ") then throws, so the catch logs it with ctrData empty and
			// allPic null.
			String headContent = " @ ";
			if (headLen != -1) {
				headContent = OFileTool.readString(file, headLen);
			}
			System.out.println("headContent :" + headContent);
			// 先解析ctrData,根据过滤出控件的size.
			String[] ctrlInfo = headContent.split("@")[0].split(",");

			// The header is "end-duration-delay,…@name-size,…". For "10-500-0@a-2048" this makes
			// ControlModel(10, 500, 0) and then reads one 2048-byte resource.
			for (int i = 0; i < ctrlInfo.length; i++) {
				String[] tmp = ctrlInfo[i].split("-");
				ControlModel cmodel = new ControlModel(
						Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]),
						Integer.parseInt(tmp[2]));
				ctrData.add(cmodel);
			}

			// Only the size after "-" is used; the name part is read past. The resource bytes must
			// follow the header in the stream, in the same order as the entries.
			String[] resInfo = headContent.split("@")[1].split(",");
			allPic = new byte[resInfo.length][];
			for (int i = 0; i < resInfo.length; i++) {
				String[] picNameAndSize = resInfo[i].split("-");
				int size = Integer.parseInt(picNameAndSize[1]);
				byte[] bufferImage = new byte[size];
				file.read(bufferImage);
				allPic[i] = bufferImage;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	public Color getCompColor() {
		return compColor;
	}

	public void setCompColor(Color compColor) {
		this.compColor = compColor;
	}

	public boolean isAutoAmination() {
		return isAutoAmination;
	}

	public void setIsAutoAmination(boolean isAutoAmination) {
		this.isAutoAmination = isAutoAmination;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public SwingWorker getWorker() {
		return worker;
	}

	public void setWorker(SwingWorker worker) {
		this.worker = worker;
	}

	public Timeline getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(Timeline timeLine) {
		this.timeLine = timeLine;
	}

	public TweenManager getTweenManager() {
		return tweenManager;
	}

	public void setTweenManager(TweenManager tweenManager) {
		this.tweenManager = tweenManager;
	}

	public AnimatorUpdateManager getAnimator() {
		return animator;
	}

	public void setAnimator(AnimatorUpdateManager animator) {
		this.animator = animator;
	}

	public boolean isExited() {
		return isExited;
	}

	public void setIsExited(boolean isExited) {
		this.isExited = isExited;
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	public void setPopup(JPopupMenu popup) {
		this.popup = popup;
	}

	public int getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(int picIndex) {
		this.picIndex = picIndex;
	}

	public BufferedImage getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(BufferedImage defaultImage) {
		this.defaultImage = defaultImage;
	}

	/**
	 * Returns the map itself, so entries a caller puts there land in this model's cache.
	 */
	public Map<Integer, BufferedImage> getImageCache() {
		return imageCache;
	}

	/**
	 * ControlModel is a non-static inner class, so each instance needs an enclosing
	 * OPicAnimatorModel to create it.
	 */
	public class ControlModel {
		private int endIndex;
		private int duration;
		private int delay;

		public ControlModel(int endIndex, int duration, int delay) {
			this.endIndex = endIndex;
			this.duration = duration;
			this.delay = delay;
		}

		public int getDelay() {
			return delay;
		}

		public void setDelay(int delay) {
			this.delay = delay;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getEndIndex() {
			return endIndex;
		}

		public void setEndIndex(int endIndex) {
			this.endIndex = endIndex;
		}

	}

}
