/*
 * Builds the desktop shortcut tile for the query app. It styles an OShortcut with the query
 * background colour, title and icon from uIAdapterUtil, places it using the desktop's
 * other-shortcut block bounds, and passes its clicks to QueryShortCutController.
 */
package com.dordenia.app.query.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OShortcut;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class QueryShortCut extends OAppShortCutBasePane {
	public QueryShortCut() {
		super();

		OShortcut shortcut = new OShortcut();
		shortcut.setBackground(uIAdapterUtil.getGlobalColor("SHORTCUT_BACKGROUND_QUERY"));
		shortcut.setText(uIAdapterUtil.getLocalString("Query_APP_Title"));
		shortcut.setIcon((BufferedImage) uIAdapterUtil.getLocalImage("/search/shortcut/search.png"));
		shortcut.addShortcutListener(new QueryShortCutController(shortcut));

		Rectangle rectangle = uIAdapterUtil.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
		setCompParams(shortcut, rectangle);
		addComponents();
	}
}
