package com.dordenia.framework.setting.base.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

/**
 * Empty subclass that adds nothing to DordeniaBasePanelController.
 */
public class OSettingBasePaneContorller extends DordeniaBasePanelController {
    public OSettingBasePaneContorller() {
    }
}
