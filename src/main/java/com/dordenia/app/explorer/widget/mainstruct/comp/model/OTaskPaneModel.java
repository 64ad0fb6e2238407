package com.dordenia.app.explorer.widget.mainstruct.comp.model;

/**
 * 中部栏模板
 *
 */
public class OTaskPaneModel extends OLinePlusPaneModel{
	
}
