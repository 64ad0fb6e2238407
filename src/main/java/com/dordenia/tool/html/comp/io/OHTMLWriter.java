package com.dordenia.tool.html.comp.io;

import com.dordenia.tool.html.text.html.HTMLDocument;
import com.dordenia.tool.html.text.html.HTMLWriter;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public class OHTMLWriter extends HTMLWriter {

	public OHTMLWriter(Writer writer, HTMLDocument doc) {
		super(writer, doc);
	}

	public OHTMLWriter(Writer writer, HTMLDocument doc, int pos, int len) {
		super(writer, doc, pos, len);
	}

	/**
	 * Markup characters and spaces are escaped only while element text is written. Tags and
	 * attributes go through output with the flag off, and finally clears it even if super.text
	 * throws.
	 */
	@Override
	protected void text(Element elem) throws BadLocationException, IOException {
		try {
			writeContent = true;
			super.text(elem);
		} finally {
			writeContent = false;
		}
	}
	
	boolean writeContent = false;
	StringBuffer sb = new StringBuffer();

	@Override
	protected void output(char[] content, int start, int length)
			throws IOException {
		Writer writer = getWriter();
		if (writeContent) {
			sb.delete(0, sb.length());
			// this output replaces the one of HTMLWriter that escapes text: "a<b" is written "a&lt;b"
			sb.append(new String(content, start, length).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			replaceSpaces();
			writer.write(sb.toString());
			sb.delete(0, sb.length());
		} else {
			writer.write(content, start, length);
		}
		setCurrentLineLength(getCurrentLineLength() + length);
	}

	void replaceSpaces() {
		char ch;
		// Scans backwards so each replacement, which grows the buffer by five characters, never
		// shifts an index still to be visited. For example, "a b" becomes "a&#160;b".
		for (int i = sb.length(); i > 0; i--) {
			ch = sb.charAt(i - 1);
			if (ch == ' ') {
				sb.replace(i - 1, i, "&#160;");
			}
		}
	}

	private int indexOf(char[] chars, char sChar, int startIndex, int endIndex) {
		for (; startIndex < endIndex; startIndex++) {
			if (chars[startIndex] == sChar) {
				return startIndex;
			}
		}
		return -1;
	}

	/**
	 * Splits on '\n' and writes a line separator instead, so output only ever gets newline-free
	 * runs. For "ab\n\ncd" it writes "ab", separator, separator, "cd", skipping the empty run.
	 */
	@Override
	protected void write(char[] chars, int startIndex, int length)
			throws IOException {
		int lastIndex = startIndex, endIndex = startIndex + length;
		int newlineIndex = indexOf(chars, '\n', startIndex, endIndex);

		while (newlineIndex != -1) {
			if (newlineIndex > lastIndex) {
				output(chars, lastIndex, newlineIndex - lastIndex);
			}
			writeLineSeparator();
			lastIndex = newlineIndex + 1;
			newlineIndex = indexOf(chars, '\n', lastIndex, endIndex);
		}
		if (lastIndex < endIndex) {
			output(chars, lastIndex, endIndex - lastIndex);
		}
	}

}
