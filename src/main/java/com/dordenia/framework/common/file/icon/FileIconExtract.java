/*
 * Makes fixed-size ARGB images for a file: its system icon, or a scaled copy of an image file's
 * content. Both paths render a source image and pass it to fit, which scales it in proportion and
 * centres it on a transparent width x height canvas.
 */
package com.dordenia.framework.common.file.icon;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * <p>
 * Description: [取文件的图标与内容缩略图, 按给定的宽高]
 * </p>
 */
public class FileIconExtract {

	/**
	 * 描 述: [文件的系统图标, 缩放到 width x height; 取不到时为null]
	 */
	public static BufferedImage getIconForFile(int width, int height, File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		Icon icon = FileSystemView.getFileSystemView().getSystemIcon(file);
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return null;
		}
		// The icon is painted at its own size into a transparent raster so that fit can scale it.
		BufferedImage src = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = src.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return fit(src, width, height);
	}

	/**
	 * 描 述: [图片文件的缩略图(保持比例, 放在 width x height 内); 不是可读的图片时为null]
	 */
	public static BufferedImage getThumbnailForFile(int width, int height, File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			BufferedImage src = ImageIO.read(file);
			return src == null ? null : fit(src, width, height);
		} catch (Exception e) {
			// Also covers the IllegalArgumentException that fit's canvas raises for a zero or
			// negative width or height.
			return null;
		}
	}

	private static BufferedImage fit(BufferedImage src, int width, int height) {
		// The smaller ratio wins so that both sides fit. A 32x32 source in 100x50 gets scale
		// 1.5625 and is drawn 50x50 at x 25, y 0; max(1, ...) keeps at least one pixel.
		double scale = Math.min((double) width / src.getWidth(), (double) height / src.getHeight());
		int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, (width - w) / 2, (height - h) / 2, w, h, null);
		g.dispose();
		return img;
	}
}
