/*
 * Empty controller class that declares no fields or methods.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

public class OISEditorController
{
	
}
