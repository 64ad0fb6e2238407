/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.dordenia.app.explorer.percept.processor;

public class DataShowPanelFactory {
}
