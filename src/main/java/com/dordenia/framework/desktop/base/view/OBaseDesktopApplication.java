package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseApplication;

/**
 *desktop view display
 *
 */
public class OBaseDesktopApplication extends DordeniaBaseApplication{
	
}
