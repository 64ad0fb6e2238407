/*
 * Subclasses JLayeredPane without changes and keeps all standard layered pane behaviour.
 */
package com.dordenia.framework.base.view;

import javax.swing.JLayeredPane;

public class DordeniaBaseLayeredPane extends JLayeredPane {
}
