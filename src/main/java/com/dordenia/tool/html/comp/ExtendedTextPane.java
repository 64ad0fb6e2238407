/*
 * Text pane whose constructor installs ExtendedHTMLEditorKit for editing HTML.
 */
package com.dordenia.tool.html.comp;

import javax.swing.JTextPane;

/**
 * HTML编辑器的编辑区：以 ExtendedHTMLEditorKit 编辑 HTML
 */
public class ExtendedTextPane extends JTextPane {

	public ExtendedTextPane() {
		setEditorKit(new ExtendedHTMLEditorKit());
	}
}
