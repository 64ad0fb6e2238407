/*
 * Swing panel that draws one guide page from its model: a background stretched to the screen size,
 * a tip image, and a button image that switches to a hover variant. The controller is built from
 * this panel and its model and is registered as the mouse, mouse-motion and key listener, so input
 * goes to it while paint only reads the model's current element. Page-change listeners are kept in
 * a list and are called by fireGuidePageChanged.
 */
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

public class BaseGuidePage extends DordeniaBasePanel {

    private BaseGuidePageModel model = new BaseGuidePageModel();

    /**
     * The controller gets the model from the field above, which is initialized first because it is
     * declared first, so the controller never starts with a null model.
     */
    protected BaseGuidePageController controller = new BaseGuidePageController(this, model);

    private List<GuidePageChangeListener> listeners = new ArrayList<GuidePageChangeListener>();

    public BaseGuidePage() {
        addMouseListener(controller);
        addMouseMotionListener(controller);
        addKeyListener(controller);

        setLayout(new BorderLayout());
    }

    public BaseGuidePageModel getModel() {
        return model;
    }


    /**
     * The controller must get the same model, or it would keep changing the old one while paint
     * reads the new one.
     */
    public void setModel(BaseGuidePageModel model) {
        this.model = model;
        controller.setModel(model);
    }

    public void addGuidePageChangeListener(GuidePageChangeListener listener) {
        // Null is ignored, but a listener added twice is kept twice and is notified twice.
        if (listener != null) listeners.add(listener);
    }

    public void removeGuidePageChangeListener(GuidePageChangeListener listener) {
        listeners.remove(listener);
    }

    public void fireGuidePageChanged(GuidePageChangeEvent e) {
        // Listeners are called newest first; a listener that removes itself during the call only
        // shifts entries that were already visited.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            listeners.get(i).guidePageChanged(e);
        }
    }

    @Override
    public void paint(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;

        // The previous antialiasing hint is saved so that both exits can put it back on the shared
        // Graphics.
        Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        PageElement element = model.getElement();
        // With no element nothing is drawn, and super.paint is not called on this path either.
        if (element == null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
            return;
        }
        // The background is scaled to the screen size from uIAdapterUtil, not to this panel's
        // size.
        g2d.drawImage(
                element.getImageBg(),
                0, 0,
                uIAdapterUtil.screenWidth, uIAdapterUtil.screenHeight,
                null);

        g2d.drawImage(
                element.getImageTip(),
                element.getRectTip().x, element.getRectTip().y,
                element.getRectTip().width, element.getRectTip().height,
                this);

        // The element's hover flag picks the hover image; both images use the same button
        // rectangle.
        if (element.isHover()) {
            g2d.drawImage(
                    element.getImageBtnHover(),
                    element.getRectBtn().x, element.getRectBtn().y,
                    element.getRectBtn().width, element.getRectBtn().height,
                    this);
        } else {
            g2d.drawImage(
                    element.getImageBtn(),
                    element.getRectBtn().x, element.getRectBtn().y,
                    element.getRectBtn().width, element.getRectBtn().height,
                    this);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }
}
