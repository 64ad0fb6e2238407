/*
 * Subclass of Swing's HTML document that only passes its style sheet to the parent.
 */
package com.dordenia.tool.html.text.html;

import javax.swing.text.html.StyleSheet;

/**
 * HTML编辑器的文档模型（Swing 的 HTML 文档）
 */
public class HTMLDocument extends javax.swing.text.html.HTMLDocument {

	public HTMLDocument(StyleSheet styles) {
		super(styles);
	}
}
