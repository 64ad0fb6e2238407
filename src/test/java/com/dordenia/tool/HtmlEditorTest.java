package com.dordenia.tool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.text.StyledEditorKit;

import org.junit.jupiter.api.Test;

import com.dordenia.tool.html.OHtmlEditor;
import com.dordenia.tool.html.OHtmlEditorPanel;

/**
 * H1/N1: text edited in the HTML editor is saved as an .htmlx note and opens again as it was.
 */
class HtmlEditorTest {

	@Test
	void editedTextIsSavedAsHtmlxAndOpensAgain() throws Exception {
		String[] result = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			OHtmlEditor editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
			OHtmlEditorPanel pane = editor.getHtmlEditorPane();
			pane.setDocumentText("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body><p>hello world</p></body></html>");
			int at;
			try {
				at = pane.getText(0, pane.getTextPane().getDocument().getLength()).indexOf("hello");
			} catch (javax.swing.text.BadLocationException e) {
				throw new IllegalStateException(e);
			}
			pane.getTextPane().select(at, at + 5);
			new StyledEditorKit.BoldAction().actionPerformed(new ActionEvent(pane.getTextPane(), 0, "bold"));
			result[0] = editor.createHtmlxFile();

			OHtmlEditor again = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
			again.loadHtmlxFile(result[0]);
			result[1] = again.getText();
		});
		assertTrue(result[0].endsWith(".htmlx") && new File(result[0]).isFile(), result[0]);
		assertTrue(result[1].contains("<b>hello</b>"), result[1]);
		assertTrue(result[1].contains("world"), result[1]);
	}
}
