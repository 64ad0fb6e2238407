/*
 * Turns an image id, a display level and an app name into a classpath path under that app's large,
 * normal or small image directory, then either loads the image or returns only the path. Loaded
 * BufferedImages are rescaled by the shared DisplayAdapter scale.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype.Level;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

class ImageReader {
	private DisplayAdapter displayAdapter = DisplayAdapter.getInstance();

	/**
	 * 获取路径对应图
	 * 
	 * @param id
	 * @param level
	 */
	public Image getImage(String id, Level level, String appName) {
		if (id != null && level != null) {
			// The leading slash is dropped so the id joins the template's trailing slash;
			// "/icon/a.png" at NORMAL for app "desk" becomes "/res/desk/image/normal/icon/a.png".
			if (id.startsWith("/")) {
				id = id.substring(1);
			}
			if (level.equals(Level.BIG)) {
				id = String.format(DordeniaConstants.RES_IMAGEPATH_BIG, appName) + id;
			} else if (level.equals(Level.NORMAL)) {
				id = String.format(DordeniaConstants.RES_IMAGEPATH_NORMAL, appName) + id;
			} else {
				id = String.format(DordeniaConstants.RES_IMAGEPATH_SMALL, appName) + id;
			}
			Image img = null;
			try {
				URL imgURL = ImageReader.class.getResource(id);
				// GIFs are loaded through Toolkit, which does not return a BufferedImage, so the
				// scaling step below leaves them at their stored size.
				if (id.toLowerCase().endsWith(".gif")) {
					Toolkit tk = Toolkit.getDefaultToolkit();
					img = tk.createImage(imgURL);
					tk.prepareImage(img, -1, -1, null);
				} else {
					img = ImageIO.read(imgURL);
				}
				// Every failure, including a null result, is logged in the catch, and the method
				// then returns img, which is null when nothing was read.
				if (img == null) {
					throw new Exception("cannot find image --- " + id);
				}
				if (img instanceof BufferedImage) {
					float scale = displayAdapter.getScale();
					if (scale != 1) {
						img = zoomImage((BufferedImage) img, scale);
					}
				}
			} catch (Exception e) {
				OriLog.getLogger(this.getClass()).error("cannot find image --- " + id, e);
			}
			return img;
		}
		return null;
	}

	/**
	 * 对图片进行缩放
	 * 
	 * @param image
	 * @param scale
	 *            缩放比例
	 */
	public BufferedImage zoomImage(BufferedImage image, float scale) {
		BufferedImage imageTmp = null;
		try {
			// Scales both axes by the same factor; if Thumbnailator throws, the exception is
			// swallowed and null is returned.
			imageTmp = Thumbnails.of(image).scale(scale).outputQuality(1.0).asBufferedImage();
		} catch (Exception e) {
			// 缩放图片时发生错误
		}
		return imageTmp;
	}

	/**
	 * 获取图片资源的Path
	 */
	public String getImagePath(String id, Level level, String appId) {
		// Builds the same path as getImage without reading the resource; a null id or level gives
		// null.
		if (id != null && level != null) {
			String result = "";
			if (id.startsWith("/")) {
				result = id.substring(1);
			} else {
				result = id;
			}
			if (level.equals(Level.BIG)) {
				result = String.format(DordeniaConstants.RES_IMAGEPATH_BIG, appId) + result;
			} else if (level.equals(Level.NORMAL)) {
				result = String.format(DordeniaConstants.RES_IMAGEPATH_NORMAL, appId) + result;
			} else {
				result = String.format(DordeniaConstants.RES_IMAGEPATH_SMALL, appId) + result;
			}
			return result;
		}
		return null;
	}
}
