/*
 * An empty class that holds no state and defines no methods.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

public class InfoToolModel {
}
