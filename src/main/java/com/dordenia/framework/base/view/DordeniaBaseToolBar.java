/*
 * Subclasses JToolBar without changes and keeps all standard tool bar behaviour.
 */
package com.dordenia.framework.base.view;

import javax.swing.JToolBar;

public class DordeniaBaseToolBar extends JToolBar {

	private static final long serialVersionUID = 7094070609520599074L;

}
