/*
 * Declares an empty controller class in the same package as InfoImportController.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

public class InfoToolController {

}
