/*
 * Shows the page at a given URL, read-only, inside a non-iconifiable internal frame of the given
 * size, using an HtmlViewerPane's scroll pane as the work pane.
 */
package com.dordenia.framework.tool.frame;

import com.dordenia.framework.internalframe.ONormalFrame;

import java.net.URL;

public class HtmlViewerFrame extends ONormalFrame{

	public HtmlViewerFrame(String title, int width, int height, URL url) {
		super(title, "", false, new boolean[3]);
		setIconifiable(false);
		setSize(width, height);
		HtmlViewerPane viewerPane = new HtmlViewerPane(url);

		setWorkPane(viewerPane.getScrollPane());
	}

}
