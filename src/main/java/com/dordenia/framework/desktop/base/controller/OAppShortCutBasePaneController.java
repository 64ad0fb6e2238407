/*
 * Panel controller for the desktop shortcut pane, built on the shared base panel controller.
 */
package com.dordenia.framework.desktop.base.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;

/**
 *desktop view display
 *
 */
public class OAppShortCutBasePaneController extends DordeniaBasePanelController {
	
	public void desktopStartNotice(){
		
	}

}
