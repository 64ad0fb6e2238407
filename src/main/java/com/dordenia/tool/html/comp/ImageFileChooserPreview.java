/*
 * File-chooser accessory that listens for changes to the selected file and tries to load the file
 * as an image. It keeps a copy scaled so that its longer side is 100 pixels and paints it centred.
 * Selecting a directory, nothing, or a file that does not decode clears the thumbnail.
 */
package com.dordenia.tool.html.comp;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * 选择图片时的预览：所选图片按比例缩小显示
 */
public class ImageFileChooserPreview extends JComponent implements PropertyChangeListener {

	private static final int SIZE = 100;
	private Image thumbnail;

	public ImageFileChooserPreview(JFileChooser chooser) {
		// Leaves ten pixels of margin around the 100-pixel thumbnail area.
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
		chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		File file = (File) e.getNewValue();
		thumbnail = null;
		if (file != null && file.isFile()) {
			ImageIcon icon = new ImageIcon(file.getPath());
			// A width of zero or less means the file did not decode as an image, so the thumbnail
			// stays null.
			if (icon.getIconWidth() > 0) {
				// Passing -1 for one side keeps the aspect ratio. A 400x200 image becomes 100x50,
				// and a 200x400 or a square image is scaled to a height of 100.
				thumbnail = icon.getIconWidth() > icon.getIconHeight()
						? icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_DEFAULT)
						: icon.getImage().getScaledInstance(-1, SIZE, Image.SCALE_DEFAULT);
			}
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail != null) {
			// Offsets centre the image and are clamped at zero. Passing the component as the image
			// observer repaints it as scaled data arrives.
			int w = thumbnail.getWidth(this);
			int h = thumbnail.getHeight(this);
			g.drawImage(thumbnail, Math.max(0, (getWidth() - w) / 2), Math.max(0, (getHeight() - h) / 2), this);
		}
	}
}
