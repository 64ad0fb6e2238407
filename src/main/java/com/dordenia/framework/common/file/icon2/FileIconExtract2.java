/*
 * Renders Swing icons into square ARGB images: the system icon of a path, sized by IconSize, or
 * the look and feel's default file or folder icon. Both go through toImage, which paints the icon
 * at its own size and then stretches it to size x size without keeping the aspect ratio.
 */
package com.dordenia.framework.common.file.icon2;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * <p>
 * Description: [取系统为文件显示的图标, 及文件与文件夹的默认图标]
 * </p>
 */
public class FileIconExtract2 {

	/**
	 * 描 述: [文件的系统图标, 取不到时为null]
	 */
	public static BufferedImage extractIconFromFile(String path, IconSize size) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		// A null or zero-sized icon makes toImage return null.
		return toImage(FileSystemView.getFileSystemView().getSystemIcon(file), size.getSize());
	}

	/**
	 * 描 述: [默认的文件/文件夹图标; type为 small(16)、middle(48)、large(96); 没有图标时为同尺寸的空白图]
	 */
	public static BufferedImage getDefaultIcon(String type, boolean isDir) {
		// Any other type, including null, falls back to 48.
		int size = "small".equalsIgnoreCase(type) ? 16 : "large".equalsIgnoreCase(type) ? 96 : 48;
		// These icons come from the current look and feel's defaults and may be absent.
		Icon icon = UIManager.getIcon(isDir ? "FileView.directoryIcon" : "FileView.fileIcon");
		BufferedImage img = toImage(icon, size);
		return img != null ? img : new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
	}

	static BufferedImage toImage(Icon icon, int size) {
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return null;
		}
		BufferedImage src = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = src.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, size, size, null);
		g.dispose();
		return img;
	}
}
