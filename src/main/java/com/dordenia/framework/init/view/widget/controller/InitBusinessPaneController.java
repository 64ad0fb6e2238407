package com.dordenia.framework.init.view.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

/**
 * Adds nothing to DordeniaBasePanelController. InitAccountPaneController extends it.
 */
public class InitBusinessPaneController extends DordeniaBasePanelController {

}
