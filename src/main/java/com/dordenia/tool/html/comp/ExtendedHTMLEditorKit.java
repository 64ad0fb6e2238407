/*
 * Editor kit that creates documents of the local HTMLDocument subclass and sends writing of those
 * documents to OHTMLWriter. Any other document type falls back to the standard HTML writer.
 */
package com.dordenia.tool.html.comp;

import com.dordenia.tool.html.comp.io.OHTMLWriter;
import com.dordenia.tool.html.text.html.HTMLDocument;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * HTML编辑器的编辑套件：文档为 HTMLDocument，写出时用 OHTMLWriter（正文中的空格写为 &amp;#160;）
 */
public class ExtendedHTMLEditorKit extends HTMLEditorKit {

	@Override
	public Document createDefaultDocument() {
		StyleSheet styles = new StyleSheet();
		// Linking the kit's style sheet into a new one lets each document add its own rules
		// without changing the sheet shared by the kit.
		styles.addStyleSheet(getStyleSheet());
		HTMLDocument doc = new HTMLDocument(styles);
		doc.setParser(getParser());
		// A negative priority makes loading synchronous, so the content is already in the document
		// when reading returns.
		doc.setAsynchronousLoadPriority(-1);
		return doc;
	}

	@Override
	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		if (doc instanceof HTMLDocument) {
			new OHTMLWriter(out, (HTMLDocument) doc, pos, len).write();
		} else {
			super.write(out, doc, pos, len);
		}
	}
}
