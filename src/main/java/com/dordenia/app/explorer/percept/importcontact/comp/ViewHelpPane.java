/*
 * Displays a bundled HTML help page read-only and wraps itself in a scroll pane with custom scroll
 * bars, a left inset and transparency; ShowHelpFrame uses that scroll pane as its work pane.
 */
package com.dordenia.app.explorer.percept.importcontact.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class ViewHelpPane extends JEditorPane {

	public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Field initializers run before the constructor body, so space is ready when createScrollPane
	 * uses it.
	 */
	public int space = adapterUtil.getGlobalBaseSize("SPACING");

	private JScrollPane scrollPane;

	public ViewHelpPane() {

		setContentType("text/html");
		setEditable(false); // 设置为不可编辑

		scrollPane = createScrollPane(this);

		loadHelpPage();
	}

	private void loadHelpPage() {
		try {
			URL url = getClass().getClassLoader()
					.getResource("res/explorer/html/csvhelp/csvhelp.html");
			// If loading throws IOException it is only logged and the pane stays empty.
			this.setPage(url);
		} catch (IOException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	private JScrollPane createScrollPane(Component component) {
		OScrollBar verosb = new OScrollBar(OScrollBar.VERTICAL, adapterUtil
				.getGlobalColor("LIGHT_BLUE"), 4);
		// One scroll unit is ten spaces, so with space 2 each arrow step moves 20 pixels.
		verosb.setUnitIncrement(space * 10);
		OScrollBar horosb = new OScrollBar(OScrollBar.HORIZONTAL, adapterUtil
				.getGlobalColor("LIGHT_BLUE"), 4);
		horosb.setUnitIncrement(space * 10);
		JScrollPane jspViewport = new JScrollPane(component);
		jspViewport
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setVerticalScrollBar(verosb);
		jspViewport
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setHorizontalScrollBar(horosb);
		// Only the left edge gets an inset, three spaces wide.
		jspViewport.setBorder(BorderFactory.createEmptyBorder(0, space * 3, 0,
				0));
		// Both the scroll pane and its viewport are made non-opaque so whatever is behind them
		// shows through.
		jspViewport.setOpaque(false);
		jspViewport.getViewport().setOpaque(false);
		jspViewport.setWheelScrollingEnabled(true);

		return jspViewport;
	}
}
