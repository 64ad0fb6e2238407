/*
 * Controller for the app area panel; adds nothing to DordeniaBasePanelController.
 */
package com.dordenia.framework.desktop.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

public class OAppAreaPanelController extends DordeniaBasePanelController{

}
