/*
 * Subclasses JFrame without changes and keeps all standard frame behaviour.
 */
package com.dordenia.framework.base.view;

import javax.swing.JFrame;

public class DordeniaBaseFrame extends JFrame {
	
}
