/*
 * Subclasses DefaultButtonModel without changes and behaves exactly like the standard Swing button
 * model.
 */
package com.dordenia.framework.base.model;

import javax.swing.DefaultButtonModel;

public class DordeniaBaseButtonModel extends DefaultButtonModel{

	private static final long serialVersionUID = 4781361013459286787L;
    
}
