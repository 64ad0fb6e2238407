package com.dordenia.framework.init.base.view;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;

/**
 * <p>
 * Title: 初始化界面基础面板业务模型
 * </p>
 * <p>
 * Description: 初始化界面基础面板的业务模型，可以继承本模型
 * </p>
 */
public class OInitBasePaneModel extends DordeniaBasePanelModel {

    /**
     * Adds nothing to the base model; pane models extend it.
     */
    public OInitBasePaneModel() {
        super();
    }
}
