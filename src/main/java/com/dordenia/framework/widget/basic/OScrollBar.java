/*
 * A scroll bar whose model is an OScrollBarModel, which holds the track color and bar width
 * alongside the scroll range. It paints through OScrollBarUI and sets the model's hover flag on
 * mouse enter and exit. getModel is narrowed to OScrollBarModel, so the constructor must install
 * that model before setUI; updateUI skips any call made before then.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeListener;

/**
 * 滚动条：模型同时保存滚动范围与外观(滑块颜色、宽度、悬停)，由OScrollBarUI绘制
 */
public class OScrollBar extends JScrollBar {

	public OScrollBar(int orientation) {
		this(orientation, UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY"));
	}

	public OScrollBar(int orientation, Color trackColor) {
		this(orientation, trackColor, OScrollBarModel.DEFAULT_SIZE);
	}

	public OScrollBar(int orientation, Color trackColor, int barwidth) {
		super(orientation);
		setModel(new OScrollBarModel(trackColor, barwidth));
		setOpaque(false);
		// Set explicitly because updateUI did nothing while JScrollBar's constructor ran.
		setUI(new OScrollBarUI(this));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				getModel().setMouseHover(true);
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				getModel().setMouseHover(false);
				repaint();
			}
		});
	}

	/**
	 * 监听滚动值的变化(模型的ChangeEvent)
	 */
	public void addChangeListern(ChangeListener l) {
		getModel().addChangeListener(l);
	}

	/**
	 * JScrollBar's constructor installs a UI before this bar's own model is set; the bar's UI is
	 * set once the model is there.
	 */
	@Override
	public void updateUI() {
		// super.getModel is used so the check doesn't go through the narrowing cast, which would
		// fail on the default model.
		if (super.getModel() instanceof OScrollBarModel) {
			super.updateUI();
		}
	}

	@Override
	public OScrollBarModel getModel() {
		return (OScrollBarModel) super.getModel();
	}
}
