/*
 * Subclasses JTextField with a single constructor that sets the initial text.
 */
package com.dordenia.framework.base.view;

import javax.swing.JTextField;

public class DordeniaBaseTextField extends JTextField {

    public DordeniaBaseTextField(String text) {
    	super(text);
    }
}
