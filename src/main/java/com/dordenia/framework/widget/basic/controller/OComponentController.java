package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

/**
 * Inherits all behaviour from DordeniaBasePanelController and adds none.
 */
public class OComponentController extends DordeniaBasePanelController {
}
