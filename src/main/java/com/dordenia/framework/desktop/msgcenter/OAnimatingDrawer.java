package com.dordenia.framework.desktop.msgcenter;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The sliding part of a message-centre folder (OAnimatingFolder): it holds the folder's item list and
 * shows the share of it given by its ratio, 0 shut, 1 fully open. The folder asks it for the list's
 * size and sizes it to content height times ratio; the list keeps its full height inside and is cut
 * off at the drawer's edge. updateOffImage lays the list out again after its items changed.
 */
public class OAnimatingDrawer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ODrawerItemList content;
	private double ratio;

	public OAnimatingDrawer(double ratio, ODrawerItemList content) {
		this.content = content;
		this.ratio = Math.max(0, Math.min(1, ratio));
		setLayout(null);
		setOpaque(false);
		add(content);
	}

	public ODrawerItemList getContent() {
		return content;
	}

	public int getContentWidth() {
		return content.getPreferredSize().width;
	}

	public int getContentHeight() {
		return content.getPreferredSize().height;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = Math.max(0, Math.min(1, ratio));
		revalidate();
		repaint();
	}

	/** lays the list out again at its present size (its items or their state changed) */
	public void updateOffImage() {
		doLayout();
		content.revalidate();
		repaint();
	}

	@Override
	public void doLayout() {
		content.setBounds(0, 0, getWidth(), getContentHeight());
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(getContentWidth(), (int) (getContentHeight() * ratio));
	}
}
