package com.dordenia.app.channel.view.section.list;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * The body of a contact folder (OAnimatingFolder): it holds the folder's content, usually an
 * OContactFolderList, and shows the part of it given by its ratio, from 0 (shut) to 1 (open). The
 * content keeps its own preferred height and is cut off at the drawer's lower edge; the folder
 * reads the content size and the ratio to size itself.
 */
public class OAnimatingDrawer extends JComponent {

	private static final long serialVersionUID = 1L;

	private final JComponent content;
	private double ratio;

	OAnimatingDrawer(double ratio, JComponent content) {
		this.content = content;
		setLayout(null);
		setRatio(ratio);
		if (content != null) {
			add(content);
		}
	}

	public JComponent getContent() {
		return content;
	}

	public int getContentWidth() {
		return content == null ? 0 : content.getPreferredSize().width;
	}

	public int getContentHeight() {
		return content == null ? 0 : content.getPreferredSize().height;
	}

	public double getRatio() {
		return ratio;
	}

	/** values outside 0..1 are held at the nearer bound */
	public void setRatio(double ratio) {
		this.ratio = ratio < 0d ? 0d : (ratio > 1d ? 1d : ratio);
		revalidate();
		repaint();
	}

	/** places the content again at full size, after its items or their state changed */
	public void updateOffImage() {
		doLayout();
		if (content != null) {
			content.revalidate();
		}
		repaint();
	}

	@Override
	public void doLayout() {
		if (content != null) {
			content.setBounds(0, 0, getWidth(), getContentHeight());
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(getContentWidth(), (int) (getContentHeight() * ratio));
	}
}
