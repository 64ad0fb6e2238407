/*
 * Provides a null-layout area that overlays a waiting indicator or a tip label on the tiles and
 * forwards action events to its registered listeners. showWaiting and hideWaiting change
 * visibility only inside invokeLater, so the work runs on the Swing event thread. A timed tip is
 * hidden by a task on a daemon java.util.Timer, which posts the hide back to the event thread. At
 * most one overlay is visible at a time: showing one hides the other.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class TileViewPane extends OComponent {
	private static final String uiClassID = "TileViewPaneUI";
	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String CENTER = "Center";

	private UIAdapterUtil adapter;
	private TileView tileView;

	private OWaiting waiting;

	private JLabel tipLabel;

	/**
	 * This is a daemon timer, so pending hide tasks do not keep the JVM alive. It is shared by
	 * every timed tip, and its tasks run off the event thread.
	 */
	Timer timer = new Timer(true);

	private List<ActionListener> listeners;

	/**
	 * 
	 * @param tileView
	 */
	public TileViewPane(TileView tileView) {
		setOpaque(false);
		// With no layout manager, children appear only where their bounds place them, which is why
		// both overlays get explicit bounds and locations.
		setLayout(null);
		this.tileView = tileView;
		adapter = UIAdapterUtil.getInstance();
		waiting = new OWaiting(adapter
				.getLocalString("TimeFlow_View_Label_Tip"));
		waiting.setBorder(null);
		// The waiting box is five spacing units taller than the label; with a spacing of 4, that
		// is 20 pixels.
		waiting.setBounds(0, 0, adapter
				.getLocalBaseSize("TF_TILE_TIP_WIDTH"), adapter
				.getLocalBaseSize("TF_TILE_TIP_HEIGHT")
				+ adapter.getGlobalBaseSize("SPACING") * 5);
		waiting.setVisible(false);
		waiting.setBackground(adapter.getGlobalColor("BLACK_PER4"));
		add(waiting);

		tipLabel = createTipLabel();
		add(tipLabel);

		listeners = new ArrayList<ActionListener>();
	}

	private JLabel createTipLabel() {
		JLabel label = new JLabel(adapter
				.getLocalString("TileFlow_Tile_Label_LoadNotingTip"));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setBounds(0, 0, adapter
				.getLocalBaseSize("TF_TILE_TIP_WIDTH"), adapter
				.getLocalBaseSize("TF_TILE_TIP_HEIGHT"));
		label.setVisible(false);
		label.setBackground(Color.red);
		// JLabel paints its background only when opaque, so without this the dark fill would not
		// show.
		label.setOpaque(true);
		label.setFont(adapter.getGlobalFont("SMALL_FONT"));

		label.setBackground(adapter.getGlobalColor("BLACK_PER4"));
		label.setForeground(adapter.getGlobalColor("WHITE"));

		return label;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public TileViewPaneUI getUI() {
		return (TileViewPaneUI) ui;
	}

	/**
	 * 
	 * @param ui
	 */
	public void setUI(TileViewPaneUI ui) {
		super.setUI(ui);
	}

	/**
	 * 
	 * @return
	 */
	public TileView getTileView() {
		return tileView;
	}

	/**
	 * 
	 * @return
	 */
	public boolean isWaiting() {
		// Only the waiting indicator counts; a visible tip label returns false.
		if (waiting != null && waiting.isVisible())
			return true;
		return false;
	}

	/**
	 * show waiting message tip; when timing is set, the tip hides itself
	 * after one second.
	 * 
	 * @param text
	 */
	public void showWaiting(final BufferedImage icon, final String text,
			final String orientation, final boolean timing) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The size is read when the runnable runs, not when showWaiting was called.
				int height = getHeight();
				int width = getWidth();

				int x = 0, y = 0;
				// CENTER returns early, so the icon and timing arguments are ignored for it.
				if (CENTER.equals(orientation)) {
					x = (width - waiting.getSize().width) / 2;
					y = (height - waiting.getSize().height) / 2;
					waiting.getModel().setTips(text);
					waiting.setLocation(x, y);
					waiting.setVisible(true);

					tipLabel.setVisible(false);

					revalidate();
					repaint();
					return;
				} else if (SOUTH.equals(orientation)) {
					// Both overlays share the same width key, so centring on the waiting box also
					// centres the label. For example, a width of 400 and a box width of 200 give x
					// = 100. SOUTH uses the taller box's height, which leaves a gap above the
					// bottom edge.
					x = (width - waiting.getSize().width) / 2;
					y = height - waiting.getSize().height;
				} else if (NORTH.equals(orientation)) {
					x = (width - waiting.getSize().width) / 2;
					y = 0;
				}
				// An unrecognised orientation leaves x and y at 0, the top-left corner.
				tipLabel.setText(text);
				tipLabel.setIcon(icon != null ? new ImageIcon(icon) : null);
				tipLabel.setLocation(x, y);
				tipLabel.setVisible(true);
				waiting.setVisible(false);
				revalidate();
				repaint();
				// After 1000 ms, hideWaiting clears both overlays, including any tip shown after
				// this one during that second.
				if (timing) {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									hideWaiting();
								}
							});
						}
					}, 1000L);
				}
			}
		});
	}

	/**
	 * hide waiting mark.
	 */
	public void hideWaiting() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The revalidate and repaint are skipped when nothing was visible.
				if (waiting.isVisible() || tipLabel.isVisible()) {
					waiting.setVisible(false);
					tipLabel.setVisible(false);
					revalidate();
					repaint();
				}
			}
		});
	}

	/**
	 * 
	 * @param l
	 */
	public void addActionListener(ActionListener l) {
		// Duplicates are ignored, so each listener is notified once, in order of registration.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * 
	 * @param l
	 */
	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	/**
	 * 
	 * @param e
	 */
	public void fireActionEvent(ActionEvent e) {
		// This runs on the caller's thread. Listeners must not add or remove themselves while
		// being notified, because the list is iterated directly.
		for (ActionListener l : listeners) {
			l.actionPerformed(e);
		}
	}

}
