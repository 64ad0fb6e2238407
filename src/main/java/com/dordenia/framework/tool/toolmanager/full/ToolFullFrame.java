/*
 * Lazily created single undecorated frame, sized to the full screen, that hosts one OBaseFullPane.
 * Closing it disposes the frame, drops the pane and the shared instance, and brings the main
 * desktop frame back to normal state and to the front; activating it keeps the frame itself
 * restored and in front.
 */
package com.dordenia.framework.tool.toolmanager.full;

import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class ToolFullFrame extends JFrame {

	private static Logger logger = OriLog.getLogger(ToolFullFrame.class);
	
	private UIAdapterUtil adapter;
	private OBaseFullPane fullPane;
	private static ToolFullFrame instance;
	
	private ToolFullFrame() {
		init();
	}
	
	/**
	 * Synchronized so concurrent first calls build only one frame; after the window closes,
	 * instance is null again and the next call builds a fresh frame.
	 */
	public synchronized static ToolFullFrame getInstance() {
		if (instance == null) {
			instance = new ToolFullFrame();
		}
		return instance;
	}
	
	private void init() {
		adapter = UIAdapterUtil.getInstance();
		setUndecorated(true);
		// Dispose on close is what makes windowClosed fire, and that handler resets the singleton.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(0, 0, adapter.getScreenWidth(), adapter.getScreenHeight());
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				// Clearing both fields means a closed frame is never handed out again by
				// getInstance.
				fullPane = null;
				instance = null;
				if (OBaseDesktopFrame.frame.getState() != JFrame.NORMAL) {
					OBaseDesktopFrame.frame.setState(JFrame.NORMAL);
				}
				OBaseDesktopFrame.frame.toFront();
			}

			@Override
			public void windowActivated(WindowEvent e) {
				if (instance.getState() != JFrame.NORMAL) {
					instance.setState(JFrame.NORMAL);
				}
				instance.toFront();
			}
			
		});
	}

	public OBaseFullPane getFullPane() {
		return fullPane;
	}

	/**
	 * The pane is added to the frame's content; the field records only the latest pane passed in.
	 */
	public void setFullPane(OBaseFullPane fullPane) {
		this.fullPane = fullPane;
		add(fullPane);
	}
}
