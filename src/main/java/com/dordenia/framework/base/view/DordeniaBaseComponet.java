/*
 * Subclasses JComponent without changes and adds no behaviour of its own.
 */
package com.dordenia.framework.base.view;

import javax.swing.JComponent;

public class DordeniaBaseComponet extends JComponent{
    
}
