/*
 * Borderless, fully transparent dialog that shows one given label; setImage wraps an image as that
 * label's icon.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;


import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class JLabelDialog extends JDialog {

	private final JLabel label;

	public JLabelDialog(JLabel label) {
		this.label = label;
		init();
	}

	private void init() {
		// Must come before the transparent background, which a decorated dialog rejects.
		setUndecorated(true);
		this.setBackground(new java.awt.Color(0, 0, 0, 0));
		getContentPane().add(label);
	}

	public void setImage(Image image) {
		if (label != null) {
			label.setIcon(new ImageIcon(image));
		}
	}

}
