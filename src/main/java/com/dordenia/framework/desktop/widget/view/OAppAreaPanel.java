/*
 * Transparent panel with a null layout that builds its own model and controller and passes the
 * desktop view to the model.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.desktop.widget.controller.OAppAreaPanelController;
import com.dordenia.framework.desktop.widget.model.OAppAreaPanelModel;

public class OAppAreaPanel extends DordeniaBasePanel{
    private static final long serialVersionUID = 7896722697092574537L;

    private OAppAreaPanelModel dordeniaPanelAppModel;//应用图标面板model
    private OAppAreaPanelController dordeniaPanelAppController;//应用图标面板Controller

    private int width,height;

    public OAppAreaPanel(ODeskTopView dordeniaDeskTopView){
        super.setOpaque(false);
        super.setLayout(null);

        //model
        dordeniaPanelAppModel = new OAppAreaPanelModel();
        //controller
        dordeniaPanelAppController = new OAppAreaPanelController();

        // The desktop view is kept only in the model; the panel holds no reference to it.
        dordeniaPanelAppModel.setDordeniaDeskTopView(dordeniaDeskTopView);

    }


}
