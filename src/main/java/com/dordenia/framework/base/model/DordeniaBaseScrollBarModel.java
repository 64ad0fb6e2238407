/*
 * Subclasses DefaultBoundedRangeModel without changes and behaves exactly like the standard Swing
 * bounded range model.
 */
package com.dordenia.framework.base.model;

import javax.swing.DefaultBoundedRangeModel;

public class DordeniaBaseScrollBarModel extends DefaultBoundedRangeModel {

	private static final long serialVersionUID = -8351262790363935390L;
}
