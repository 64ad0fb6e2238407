package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseLayeredPane;

/**
 *desktop view display layer
 *
 */
public class OBaseDesktopLayeredPane extends DordeniaBaseLayeredPane {

}
