/*
 * A JLabel used as a clickable filter button that shows localized text with one of two icons,
 * chosen by the selectAll flag. Hovering turns the text grey and shows a hand cursor. A mouse
 * press sends an ActionEvent carrying the action command to every registered listener.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class FilterButton extends JLabel {
	private UIAdapterUtil adapter;
	private BufferedImage allSelectIcon;
	private BufferedImage icon;
	private boolean selectAll;
	private String name;
	private List<ActionListener> listeners;
	/**
	 * Empty by default, so events carry a non-null command unless one is set to null.
	 */
	private String actionCommand = "";

	public FilterButton(boolean selectAll) {
		adapter = UIAdapterUtil.getInstance();
		listeners = new ArrayList<ActionListener>();
		// The casts assume getLocalImage returns BufferedImage instances; any other Image type
		// throws ClassCastException.
		allSelectIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/filter/filter_all.png");
		icon = (BufferedImage) adapter.getLocalImage("/timeflow/content/filter/filter_notall.png");
		name = adapter.getLocalString("TimeFlow_View_Label_Filter");

		this.selectAll = selectAll;
		updateIcon();
		setText(name == null ? "" : name);
		setFont(adapter.getGlobalFont("SMALL_FONT_BOLD"));
		setForeground(Color.WHITE);
		addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				// Fires on press rather than release or click, with event id 1.
				fireActionEvent(new ActionEvent(FilterButton.this, 1, actionCommand));
			}

			public void mouseEntered(MouseEvent e) {
				setForeground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				setForeground(Color.WHITE);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}

	private void updateIcon() {
		if (selectAll) {
			setIcon(new ImageIcon(allSelectIcon));
		} else {
			setIcon(new ImageIcon(icon));
		}
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		// The icon is replaced and repainted only when the state changes.
		if (this.selectAll != selectAll) {
			this.selectAll = selectAll;
			updateIcon();
			this.revalidate();
			this.repaint();
		}
	}

	public void addActionListener(ActionListener l) {
		// No duplicate check, so a listener added twice runs twice per press.
		listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	protected void fireActionEvent(ActionEvent e) {
		if (listeners != null) {
			for (ActionListener al : listeners) {
				al.actionPerformed(e);
			}
		}
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}
}
