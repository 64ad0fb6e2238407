/*
 * Abstract Swing panel that paints the current page of a guide model over the frame and tells
 * registered listeners about page changes. The constructor builds a model and a controller bound
 * to this panel, routes mouse, motion and key input to that controller, and starts the panel
 * hidden and transparent. Subclasses supply showGuidePage and hideGuidePage.
 */
package com.dordenia.framework.desktop.guide.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.guide.controller.BaseGuidePageController;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.guide.model.BaseGuidePageModel;
import com.dordenia.framework.desktop.guide.model.PageElement;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导页
 * 
 * 
 */
public abstract class BaseGuidePage extends DordeniaBasePanel {
	protected BaseGuidePageController controller;
	private BaseGuidePageModel model;
	private List<GuidePageChangeListener> listeners;

	public BaseGuidePage() {
		this.model = new BaseGuidePageModel();
		this.controller = new BaseGuidePageController(this, this.model);
		this.listeners = new ArrayList<GuidePageChangeListener>();
		this.addMouseListener(this.controller);
		this.addMouseMotionListener(this.controller);
		this.addKeyListener(this.controller);
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		this.setVisible(false);
	}

	public BaseGuidePageModel getModel() {
		return this.model;
	}

	/**
	 * The controller gets the same model, so input handling and painting work on one page list.
	 */
	public void setModel(BaseGuidePageModel model) {
		this.model = model;
		this.controller.setModel(model);
	}

	public void addGuidePageChangeListener(GuidePageChangeListener listener) {
		// Null listeners are dropped, so dispatch never calls a null.
		if (listener != null) {
			this.listeners.add(listener);
		}
	}

	public void removeGuidePageChangeListener(GuidePageChangeListener listener) {
		this.listeners.remove(listener);
	}

	public void fireGuidePageChanged(GuidePageChangeEvent e) {
		// Dispatch runs from the newest listener to the oldest; walking backwards also lets a
		// listener remove itself during the call without the rest being skipped.
		for (int i = this.listeners.size() - 1; i >= 0; i--) {
			this.listeners.get(i).guidePageChanged(e);
		}
	}

	/**
	 * 重载绘制函数：绘制介绍页元素
	 */
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// The antialiasing hint is saved here and restored on both exits, so later painting with
		// this Graphics is not affected.
		Object renderingHint = g2d
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		PageElement element = this.model.getElement();
		// No current page, for example after clearAllElements: nothing is drawn.
		if (element == null) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					renderingHint);
			return;
		}

		// The model's flag can suppress the background even when the page has one.
		if (element.getImageBg() != null && this.model.isShowBgImg()) {
			g2d.drawImage(element.getImageBg(), 0, 0,
					uIAdapterUtil.getFrameWidth(),
					uIAdapterUtil.getFrameHeight(), null);
		}

		// 绘制帮助前半透明实化遮罩层
		g2d.setColor(uIAdapterUtil.getGlobalColor("BLACK"));
		// A 30% black overlay covers the whole frame, then the composite goes back to fully opaque
		// for the tip and button.
		g2d.setComposite(AlphaComposite
				.getInstance(AlphaComposite.SRC_OVER, 0.30f));
		g2d.fillRect(0, 0, uIAdapterUtil.getFrameWidth(),
				uIAdapterUtil.getFrameHeight());
		g2d.setComposite(AlphaComposite
				.getInstance(AlphaComposite.SRC_OVER, 1.0f));

		// 绘制提示区域
		g2d.drawImage(element.getImageTip(), element.getRectTip().x,
				element.getRectTip().y, element.getRectTip().width,
				element.getRectTip().height, this);

		// 绘制按钮区域
		if (element.isHover()) {
			// The hover flag picks the hover image; both images are drawn into the same button
			// rectangle.
			g2d.drawImage(element.getImageBtnHover(), element.getRectBtn().x,
					element.getRectBtn().y, element.getRectBtn().width,
					element.getRectBtn().height, this);
		} else {
			g2d.drawImage(element.getImageBtn(), element.getRectBtn().x,
					element.getRectBtn().y, element.getRectBtn().width,
					element.getRectBtn().height, this);
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
	}

	public abstract void showGuidePage();

	public abstract void hideGuidePage();

}
