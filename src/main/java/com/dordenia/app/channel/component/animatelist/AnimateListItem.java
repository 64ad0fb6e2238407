package com.dordenia.app.channel.component.animatelist;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * One row of an AnimateList. It tracks hover, press and selection from the mouse and tells its
 * action listeners of a click. A row with children folds them away on a click: close goes from 0
 * (children shown) to 1 (hidden) in small steps, and AnimateListItemsPane slides the children
 * under the row by that share of their height.
 */
public class AnimateListItem extends JComponent {

	private static final int STEPS = 8;

	private List<AnimateListItem> children = new ArrayList<AnimateListItem>();
	private List<ActionListener> actionListeners = new ArrayList<ActionListener>();
	private double close = 0.0;
	private boolean expanded = true;
	private boolean selected;
	private boolean hover;
	private boolean pressed;
	private Timer foldTimer;

	public AnimateListItem() {
		setLayout(new ChannelLayoutAdapter());
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
				pressed = false;
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				pressed = true;
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				boolean click = pressed && contains(e.getPoint());
				pressed = false;
				repaint();
				if (click) {
					clicked();
				}
			}
		};
		addMouseListener(mouse);
	}

	private void clicked() {
		if (!children.isEmpty()) {
			setExpanded(!expanded);
			fold();
		}
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		for (ActionListener listener : new ArrayList<ActionListener>(actionListeners)) {
			listener.actionPerformed(event);
		}
	}

	/**
	 * Moves close step by step towards 1 when folded, towards 0 when expanded.
	 */
	private void fold() {
		if (foldTimer != null) {
			foldTimer.stop();
		}
		foldTimer = new Timer(20, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				double target = expanded ? 0.0 : 1.0;
				double next = close + (target > close ? 1.0 : -1.0) / STEPS;
				if (Math.abs(target - close) <= 1.0 / STEPS) {
					next = target;
					((Timer) e.getSource()).stop();
				}
				setClose(next);
			}
		});
		foldTimer.start();
	}

	public List<AnimateListItem> getChildren() {
		return children;
	}

	public void addChildItem(AnimateListItem child) {
		children.add(child);
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
		if (getParent() != null) {
			getParent().revalidate();
			getParent().repaint();
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
		repaint();
	}

	public boolean isPressed() {
		return pressed;
	}

	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
	}
}
