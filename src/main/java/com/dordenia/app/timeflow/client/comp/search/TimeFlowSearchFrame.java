/*
 * Internal frame that holds the time-flow search pane. It maximizes itself each time it is shown
 * and then turns off maximizing. A transparent glass pane with a centred waiting widget covers the
 * content while a long action runs. showWaiting switches the glass pane and the widget together on
 * the Swing event thread.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 时间流搜索框
 * 
 */
public class TimeFlowSearchFrame extends ONormalFrame {

	/**
	 * 主面板
	 */
	private TimeFlowSearchPane searchPane;

	/**
	 * UI Adapter
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();


	/**
	 * The waiting widget sits in the centre cell of the glass pane, and showWaiting controls
	 * whether it is visible.
	 */
	private OWaiting waiting;

	/**
	 * 构造函数 <br>
	 * 
	 */
	public TimeFlowSearchFrame() {
		super(adapter.getLocalString("TimeFlow_Search_Title"), "TimeFlowFrame", false,
				new boolean[] { false, false, true });
		this.setIconifiable(false);
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
		this.addComponentListener(new ComponentAdapter() {

			// Runs each time the frame is shown. If the maximize is vetoed, the exception is only
			// logged and the frame keeps its size; maximizing is turned off either way.
			public void componentShown(ComponentEvent e) {
				OBaseFrame frame = (OBaseFrame) e.getSource();
				try {
					frame.setMaximum(true);
				} catch (PropertyVetoException ex) {
					OriLog.getLogger(TimeFlowSearchFrame.class).error(OriLog.logStack(ex));
				}
				frame.setMaximizable(false);
			}

		});
		waiting = new OWaiting(adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
		waiting.setVisible(false);
		JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		// A 3x3 grid of 30%/40%/30% in both directions; "cell 1 1" below is the centre cell.
		glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
		Dimension d = waiting.getMinimumSize();
		waiting.setPreferredSize(d);
		glassPane.add(waiting, "cell 1 1");
		// These listeners are empty, but having them registered makes the visible glass pane take
		// mouse and key events, so the pane underneath gets no input while the wait is shown.
		glassPane.addMouseListener(new MouseAdapter() {
		});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
		});
		glassPane.addKeyListener(new KeyAdapter() {
		});
		// Turning off focus traversal keys means Tab is delivered as a key event and does not move
		// focus to the controls underneath.
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentShown(ComponentEvent evt) {
				// This calls the frame's requestFocusInWindow, not the glass pane's, because
				// ComponentAdapter has no such method.
				requestFocusInWindow();
			}
		});
		setGlassPane(glassPane);
		searchPane = new TimeFlowSearchPane(this);
		setWorkPane(searchPane);
	}

	public TimeFlowSearchPane getSearchPane() {
		return searchPane;
	}

	public void setSearchPane(TimeFlowSearchPane searchPane) {
		this.searchPane = searchPane;
	}

	/**
	 * Safe to call from any thread, for example a pool worker, because the change is passed to
	 * invokeLater.
	 */
	public void showWaiting(final boolean show) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getGlassPane().setVisible(show);
				waiting.setVisible(show);
			}
		});
	}
}
