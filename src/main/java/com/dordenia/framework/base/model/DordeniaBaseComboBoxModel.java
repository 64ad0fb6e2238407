/*
 * An empty class with no fields or methods, so its instances carry no state.
 */
package com.dordenia.framework.base.model;

public class DordeniaBaseComboBoxModel {

}
