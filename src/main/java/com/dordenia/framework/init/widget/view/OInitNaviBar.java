/*
 * A transparent, borderless panel for the navigation bar that holds an OInitNaviBarModel and wires
 * the parts together. A controller listens to component events, the model's change listener
 * repaints the bar, and OInitNaviBarUI reads the model on each paint.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.init.widget.controller.OInitNaviBarController;
import com.dordenia.framework.init.widget.model.OInitNaviBarModel;
import com.dordenia.framework.init.widget.plaf.OInitNaviBarUI;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OInitNaviBar extends DordeniaBasePanel {

    private OInitNaviBarModel model;
    private OInitNaviBarController controller;

    public OInitNaviBar() {
        init();
    }

    private void init() {
        controller = new OInitNaviBarController(this);
        this.addComponentListener(controller);

        // The default model gets a Handler as well, so its changes repaint the bar.
        model = new OInitNaviBarModel();
        model.setChangeListener(new Handler());
        this.setUI(OInitNaviBarUI.createUI(this));

        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setOpaque(false);
    }

    public void setUI(OInitNaviBarUI ui) {
        super.setUI(ui);
    }

    @Override
    public OInitNaviBarUI getUI() {
        return (OInitNaviBarUI) ui;
    }

    /**
     * A replacement model gets its own Handler so its changes repaint this bar. A null model is
     * stored without one, and the index accessors below then have no model to call.
     */
    public void setModel(OInitNaviBarModel model) {
        this.model = model;
        if (this.model != null) {
            this.model.setChangeListener(new Handler());
        }
    }

    public OInitNaviBarModel getModel() {
        return model;
    }

    public int getSelectIndex() {
        return this.model.getSelectIndex();
    }

    /**
     * Passes through whatever exception the model's setter declares.
     */
    public void setSelectIndex(int selectIndex) throws Exception {
        this.model.setSelectIndex(selectIndex);
    }

    /**
     * Only repaints; the UI delegate reads the model's state again when it paints.
     */
    class Handler implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            repaint();
        }
    }
}
