package com.dordenia.app.channel.view.section.list;

import com.dordenia.app.channel.view.section.OContactFolderCaption;
import com.dordenia.app.channel.view.section.OContactFolderList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

/**
 * Joins each folder added to an OContactListFolderPane to the pane: a contact list's item updates
 * reach the pane (folderUpdate), and a click on the folder's caption opens or shuts its drawer,
 * in steps when the pane is animated, at once otherwise; the pane is laid out again after each
 * step.
 */
public class OContactListFolderPaneCtrler {

	/** drawer ratio change per animation step, and the step interval in milliseconds */
	private static final double STEP = 0.25d;
	private static final int STEP_DELAY = 20;

	private final OContactListFolderPane pane;

	/** the running animation timer of each folder */
	private final Map<OAnimatingFolder, Timer> timers = new HashMap<OAnimatingFolder, Timer>();

	public OContactListFolderPaneCtrler(OContactListFolderPane pane) {
		this.pane = pane;
	}

	public void addTab(final OAnimatingFolder tab) {
		if (tab.getDrawer().getContent() instanceof OContactFolderList) {
			((OContactFolderList) tab.getDrawer().getContent()).addContactFolderUpdateListener(pane);
		}
		OContactFolderCaption caption = tab.getCaption();
		if (caption != null) {
			caption.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					slide(tab, e.getStateChange() == ItemEvent.SELECTED ? 1d : 0d);
				}
			});
		}
	}

	private void slide(final OAnimatingFolder tab, final double target) {
		final OAnimatingDrawer drawer = tab.getDrawer();
		Timer running = timers.remove(tab);
		if (running != null) {
			running.stop();
		}
		if (!pane.isAnimated()) {
			drawer.setRatio(target);
			relayout();
			return;
		}
		final Timer timer = new Timer(STEP_DELAY, null);
		timer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				double ratio = drawer.getRatio();
				ratio = target > ratio ? Math.min(target, ratio + STEP) : Math.max(target, ratio - STEP);
				drawer.setRatio(ratio);
				relayout();
				if (ratio == target) {
					timer.stop();
					if (timers.get(tab) == timer) {
						timers.remove(tab);
					}
				}
			}
		});
		timers.put(tab, timer);
		timer.start();
	}

	private void relayout() {
		pane.revalidate();
		pane.getLayout().layoutContainer(pane);
		pane.repaint();
	}
}
