/*
 * Subclass of Swing's HTML writer with no added behaviour. Its constructors accept only the local
 * HTMLDocument type, for the whole document or a range.
 */
package com.dordenia.tool.html.text.html;

import java.io.Writer;

/**
 * 把HTML编辑器的文档写成HTML文本（Swing 的 HTML 写出器）
 */
public class HTMLWriter extends javax.swing.text.html.HTMLWriter {

	public HTMLWriter(Writer w, HTMLDocument doc) {
		super(w, doc);
	}

	public HTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
		super(w, doc, pos, len);
	}
}
