/*
 * Subclasses JDesktopPane without changes and keeps all standard desktop pane behaviour.
 */
package com.dordenia.framework.base.view;

import javax.swing.JDesktopPane;

public class DordeniaBaseDesktopPane extends JDesktopPane {
    
}
