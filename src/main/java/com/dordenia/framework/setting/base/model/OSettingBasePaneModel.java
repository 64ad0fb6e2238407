package com.dordenia.framework.setting.base.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;

/**
 * Empty subclass that adds nothing to DordeniaBasePanelController.
 */
public class OSettingBasePaneModel extends DordeniaBasePanelModel {
    public OSettingBasePaneModel() {
    }
}
