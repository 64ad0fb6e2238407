/*
 * Resolves an image name to a classpath path under the app's large, normal or small image folder,
 * loads it, and rescales raster images by the global UI scale. GIFs go through the AWT Toolkit and
 * other formats through ImageIO. getImagePath builds the same path without loading anything.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

class ImageReader {
	/**
	 * Returns null when id or level is null, and also when loading fails, because every exception
	 * is logged and swallowed. Example: id "/icon.png", NORMAL and app "Desktop" give
	 * "/res/Desktop/image/normal/icon.png".
	 */
	public Image getImage(String id, Etype.Level level, String appName) {
		Image img = null;
		if (id == null || level == null)
			return img;
		// The leading slash is dropped because the folder prefix already ends with one.
		if (id.startsWith("/"))
			id = id.substring(1);
		// Any level other than BIG or NORMAL falls through to the small folder.
		if(level.equals(Etype.Level.BIG))
			id = String.format(DordeniaConstants.RES_IMAGEPATH_BIG, appName) + id;
		else if (level.equals(Etype.Level.NORMAL))
			id = String.format(DordeniaConstants.RES_IMAGEPATH_NORMAL, appName) + id;
		else
			id = String.format(DordeniaConstants.RES_IMAGEPATH_SMALL, appName) + id;

		try{ 
			URL imgURL = ImageReader.class.getResource(id);
	        // load gif image
			if (id.toLowerCase().endsWith(".gif")) {
	            // Toolkit images load asynchronously and are not BufferedImages, so GIFs keep
	            // their animation and skip the scaling step below. prepareImage starts loading at
	            // native size without an observer.
	            Toolkit tk = Toolkit.getDefaultToolkit();
	            img = tk.createImage(imgURL);
	            tk.prepareImage(img, -1, -1, null);
	        }
	        // load non-gif image
	        else {
	        	// ImageIO.read returns null when no reader matches and throws when the URL is
	        	// null, so a missing resource ends in the catch either way.
	        	img = ImageIO.read(imgURL);
	        }

			if (img == null)
				throw new Exception("cannot find image --- " + id);

			// 按缩放比例处理
			if (img instanceof BufferedImage) {
	            float scale = DordeniaUtil.getScale();
	        	// A scale of exactly 1 leaves the image untouched; any other factor replaces it
	        	// with a scaled copy.
	        	if (scale != 1)
	        		img = zoomImage((BufferedImage) img, scale);
	        }
			
		}catch (Exception e){
			OriLog.getLogger(this.getClass()).error("cannot find image --- " + id, e);
		}
		return img;

	}
	
	/**
     * 图片缩放方法
     * @param image 原始图片
     * @param zoomTarget 缩放目标
     */
    public BufferedImage zoomImage(
    		BufferedImage image
    		, float zoomTarget) {
        BufferedImage imageTmp = null;
        try {
        	// Output quality stays at full. If scaling throws, null is returned, and getImage
        	// hands that null back to its caller.
        	imageTmp = Thumbnails.of(image).scale(zoomTarget).outputQuality(1f).asBufferedImage();
        } catch (Exception e) {
            // Do nothing.
        }
 
        return imageTmp;
    }

	public String getImagePath(String id, Etype.Level level, String appId) {
		if (id == null || level == null)
			return null;
		String result ="";
		if (id.startsWith("/"))
			result = id.substring(1);
		else
		    result = id;

		if(level.equals(Etype.Level.BIG))
			return result = String.format(DordeniaConstants.RES_IMAGEPATH_BIG, appId) + result;
		else if (level.equals(Etype.Level.NORMAL))
			return result = String.format(DordeniaConstants.RES_IMAGEPATH_NORMAL, appId) + result;
		else
			return result = String.format(DordeniaConstants.RES_IMAGEPATH_SMALL, appId) + result;

	}
}
