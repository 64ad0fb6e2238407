package com.dordenia.framework.desktop.guide.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.guide.controller.BaseGuidePageController;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.guide.model.BaseGuidePageModel;
import com.dordenia.framework.desktop.guide.model.PageElement;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen guide page that paints the model's current PageElement. The model field is declared
 * before the controller because field initializers run in order and the controller is built with
 * the model.
 */
@SuppressWarnings("serial")
public class BaseGuidePage extends DordeniaBasePanel {

    /*** 模型*/
    private BaseGuidePageModel model = new BaseGuidePageModel();
    /*** 控制器*/
    protected BaseGuidePageController controller = new BaseGuidePageController(this, model);
    /*** 页面变化监听器*/
    private List<GuidePageChangeListener> listeners = new ArrayList<GuidePageChangeListener>();

    /**
     * The controller handles mouse, motion and key input itself. The page starts hidden.
     */
    public BaseGuidePage() {
        this.addMouseListener(this.controller);
        this.addMouseMotionListener(this.controller);
        this.addKeyListener(this.controller);

        this.setLayout(new BorderLayout());
        this.setVisible(false);
    }

    public BaseGuidePageModel getModel() {
        return this.model;
    }

    public void setModel(BaseGuidePageModel model) {
        this.model = model;
        // The controller holds its own model reference, so it must be switched too or it would
        // keep acting on the old model.
        this.controller.setModel(model);
    }

    /**
     * 添加页面变化监听器
     *
     * @param listener
     */
    public void addGuidePageChangeListener(GuidePageChangeListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * 删除页面变化监听器
     *
     * @param listener
     */
    public void removeGuidePageChangeListener(GuidePageChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 激发页面变化事件
     *
     * @param e
     */
    public void fireGuidePageChanged(GuidePageChangeEvent e) {
        // Walks backwards, so listeners are called in reverse order of registration. A listener
        // that removes itself during the call does not cause the rest to be skipped.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.get(i).guidePageChanged(e);
        }
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // The previous anti-aliasing hint is kept so both exits can put it back on the shared
        // Graphics.
        Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        PageElement element = this.model.getElement();
        // With no element nothing is drawn, but the hint is still restored.
        if (element == null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
            return;
        }

        // 绘制背景
        g2d.drawImage(element.getImageBg(), 0, 0, uIAdapterUtil.screenWidth, uIAdapterUtil.screenHeight, null);
        // 绘制说明
        g2d.drawImage(element.getImageTip(),
                element.getRectTip().x, element.getRectTip().y, element.getRectTip().width, element.getRectTip().height, this);
        // 绘制按钮
        if (element.isHover()) {
            // Hover and normal button images are drawn into the same rectangle, so only the image
            // changes.
            g2d.drawImage(element.getImageBtnHover(), element.getRectBtn().x, element.getRectBtn().y, element.getRectBtn().width, element.getRectBtn().height, this);
        } else {
            g2d.drawImage(element.getImageBtn(), element.getRectBtn().x, element.getRectBtn().y, element.getRectBtn().width, element.getRectBtn().height, this);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    /**
     * 显示引导页
     *
     */
    public void showGuidePage() {

    }

    /**
     * 隐藏引导页
     *
     */
    public void hideGuidePage() {

    }
}
