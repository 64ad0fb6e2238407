/*
 * A JFileChooser with an ImageFileChooserPreview accessory. The no-argument form passes a null
 * directory, which JFileChooser turns into the user's default directory.
 */
package com.dordenia.tool.html.comp;

import java.io.File;

import javax.swing.JFileChooser;

public class ImageFileChooser extends JFileChooser {

	public ImageFileChooser(File fileCurrentDirectory)
	{
		super();
		this.setCurrentDirectory(fileCurrentDirectory);
		this.setAccessory(new ImageFileChooserPreview(this));
	}

	public ImageFileChooser(String strCurrentPath)
	{
		this(new File(strCurrentPath));
	}

	public ImageFileChooser()
	{
		this((File) null);
	}
}
