/*
 * Read-only HTML view of a URL wrapped in a transparent scroll pane, which callers embed in place
 * of the editor itself.
 */
package com.dordenia.framework.tool.frame;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class HtmlViewerPane extends JEditorPane {
	private UIAdapterUtil adapterUtil;
	private URL url;
	private JScrollPane scrollPane;
	private int space;

	public HtmlViewerPane(URL url) {
		this.url = url;

		adapterUtil = UIAdapterUtil.getInstance();
		setContentType("text/html");
		setEditable(false);
		setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		// space has to be read before createScrollPane, which sizes the scroll steps and border
		// from it; with SPACING 5, the unit increment is 50 and the left border is 15.
		space = adapterUtil.getGlobalBaseSize("SPACING");

		scrollPane = createScrollPane(this);

		loadHtmlPage();
	}

	/**
	 * A load failure is logged, and the pane stays empty.
	 */
	private void loadHtmlPage() {
		try {
			setPage(url);
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	private JScrollPane createScrollPane(Component component) {
		OScrollBar verosb = new OScrollBar(JScrollBar.VERTICAL);
		verosb.setUnitIncrement(space * 10);
		OScrollBar horosb = new OScrollBar(JScrollBar.HORIZONTAL);
		horosb.setUnitIncrement(space * 10);
		JScrollPane jspViewport = new JScrollPane(component);
		jspViewport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setVerticalScrollBar(verosb);
		jspViewport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setHorizontalScrollBar(horosb);
		jspViewport.setBorder(BorderFactory.createEmptyBorder(0, space * 3, 0, 0));
		// Both the scroll pane and its viewport are made non-opaque so the background behind them
		// shows through.
		jspViewport.setOpaque(false);
		jspViewport.getViewport().setOpaque(false);
		jspViewport.setWheelScrollingEnabled(true);

		return jspViewport;
	}

}
