/*
 * Exercises the HTML editor, its tool pane and the import utility on the Swing event thread
 * through invokeAndWait. Results are copied out into arrays and asserted after the thread returns,
 * so a failed assertion is never thrown on the event thread. The cases check an edit saved as an
 * .htmlx note and loaded back, .txt files opened or imported with their line breaks, two pictures
 * packed into one note, and .html files left unchanged on disk after opening.
 */
package com.dordenia.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.ImportFileUtil;
import com.dordenia.tool.html.OHtmlEditor;
import com.dordenia.tool.html.OHtmlEditorPanel;
import com.dordenia.tool.html.OHtmlToolPane;

/**
 * Text edited in the HTML editor is saved as an .htmlx note and opens again as it was; a .txt file
 * (an opened mail attachment) keeps its lines.
 */
class HtmlEditorTest {

	@Test
	void editedTextIsSavedAsHtmlxAndOpensAgain() throws Exception {
		// The lambda cannot assign locals, so a two-slot array carries the saved path and the
		// reloaded text out.
		String[] result = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			OHtmlEditor editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
			OHtmlEditorPanel pane = editor.getHtmlEditorPane();
			pane.setDocumentText("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body><p>hello world</p></body></html>");
			int at;
			try {
				// The offset of "hello" in the plain text lets the selection cover exactly its 5
				// characters. The checked BadLocationException is wrapped because the lambda
				// cannot throw it.
				at = pane.getText(0, pane.getTextPane().getDocument().getLength()).indexOf("hello");
			} catch (javax.swing.text.BadLocationException e) {
				throw new IllegalStateException(e);
			}
			pane.getTextPane().select(at, at + 5);
			// BoldAction applies bold to the current selection of the text pane given as the
			// event's source.
			new StyledEditorKit.BoldAction().actionPerformed(new ActionEvent(pane.getTextPane(), 0, "bold"));
			result[0] = editor.createHtmlxFile();

			OHtmlEditor again = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
			// A fresh editor loads the saved file, so the <b>hello</b> found in its text can only
			// come from the file.
			again.loadHtmlxFile(result[0]);
			result[1] = again.getText();
		});
		assertTrue(result[0].endsWith(".htmlx") && new File(result[0]).isFile(), result[0]);
		assertTrue(result[1].contains("<b>hello</b>"), result[1]);
		assertTrue(result[1].contains("world"), result[1]);
	}

	@Test
	void textFileOpensWithItsLines(@TempDir File dir) throws Exception {
		File txt = new File(dir, "notes.txt");
		// CRLF endings, "<" and "&" are written so the assertions can check that the text shows
		// literally and the lines stay apart.
		Files.write(txt.toPath(), "notes line one\r\nnotes <two> & more\r\n".getBytes(StandardCharsets.UTF_8));
		Object[] read = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			OHtmlToolPane tool = new OHtmlToolPane();
			tool.openTool(txt.getPath());
			// This relies on openTool putting the OHtmlEditor as the pane's first child.
			OHtmlEditorPanel pane = ((OHtmlEditor) tool.getComponent(0)).getHtmlEditorPane();
			StyledDocument doc = pane.getTextPane().getStyledDocument();
			try {
				read[0] = pane.getText(0, doc.getLength());
			} catch (javax.swing.text.BadLocationException e) {
				throw new IllegalStateException(e);
			}
			// what stands after the first line: a line break
			read[1] = doc.getCharacterElement(((String) read[0]).indexOf("one") + 3).getAttributes().getAttribute(StyleConstants.NameAttribute);
		});
		assertTrue(((String) read[0]).contains("notes line one"), (String) read[0]);
		assertTrue(((String) read[0]).contains("notes <two> & more"), (String) read[0]);
		// The element right after "one" must be a BR tag, meaning the CRLF became a line break.
		assertEquals(HTML.Tag.BR, read[1], (String) read[0]);
	}

	/** a .txt imported into a folder becomes an .htmlx note that keeps its lines */
	@Test
	void anImportedTextFileKeepsItsLines(@TempDir File dir) throws Exception {
		File txt = new File(dir, "two.txt");
		Files.write(txt.toPath(), "first txt line\r\nsecond txt line\r\n".getBytes(StandardCharsets.UTF_8));
		// A fresh snippet and an empty list are enough here; only the path of the returned file is
		// used.
		String htmlx = ImportFileUtil.createUnstruData(new InfoSnippet(), txt.getPath(), new ArrayList<String>()).getPath();
		Object[] read = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			OHtmlEditor editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
			editor.loadHtmlxFile(htmlx);
			StyledDocument doc = editor.getHtmlEditorPane().getTextPane().getStyledDocument();
			try {
				read[0] = doc.getText(0, doc.getLength());
			} catch (javax.swing.text.BadLocationException e) {
				throw new IllegalStateException(e);
			}
			// 14 is the length of "first txt line", so this reads the element just after that
			// line.
			read[1] = doc.getCharacterElement(((String) read[0]).indexOf("first txt line") + 14).getAttributes().getAttribute(StyleConstants.NameAttribute);
		});
		assertTrue(((String) read[0]).contains("second txt line"), (String) read[0]);
		assertEquals(HTML.Tag.BR, read[1], (String) read[0]);
	}

	/** two pictures in a saved note are both packed, each under its own name */
	@Test
	void twoPicturesAreBothSaved(@TempDir File dir) throws Exception {
		File a = new File(dir, "a.png"), b = new File(dir, "b.png");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", a);
		// The two pictures differ in size (2x2 and 3x3), so their contents also differ.
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", b);
		String[] htmlx = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			OHtmlEditor editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
			editor.getHtmlEditorPane().setDocumentText("<html><body><p><img src=\"" + a.toURI() + "\"><img src=\"" + b.toURI() + "\"></p></body></html>");
			htmlx[0] = editor.createHtmlxFile();
		});
		try (ZipFile zip = new ZipFile(htmlx[0])) {
			// Two .png entries in the zip show that neither picture replaced the other under a
			// shared name.
			assertEquals(2, zip.stream().filter(e -> e.getName().endsWith(".png")).count());
		}
	}

	/** an .html file opened in the tool keeps its line breaks on disk */
	@Test
	void anHtmlFileKeepsItsLineBreaks(@TempDir File dir) throws Exception {
		File html = new File(dir, "page.html");
		Files.write(html.toPath(), "<html><body><pre>first\nsecond</pre></body></html>".getBytes(StandardCharsets.UTF_8));
		// Opening the file alone must not rewrite it without its newline inside the pre.
		SwingUtilities.invokeAndWait(() -> new OHtmlToolPane().openTool(html.getPath()));
		assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("first\nsecond"));
	}

	/** an .html file the tool cannot read (a Chinese page in HZ, which Java does not decode) stays as it was */
	@Test
	void anHtmlFileThatCannotBeReadIsNotOverwritten(@TempDir File dir) throws Exception {
		File html = new File(dir, "hz.html");
		byte[] hz = "<html><body><p>~{;6S-~}</p></body></html>\n".getBytes(StandardCharsets.US_ASCII); // 欢迎 in HZ
		Files.write(html.toPath(), hz);
		SwingUtilities.invokeAndWait(() -> new OHtmlToolPane().openTool(html.getPath()));
		// The bytes are compared as ASCII text, and the file must equal exactly what was written.
		assertEquals(new String(hz, StandardCharsets.US_ASCII), new String(Files.readAllBytes(html.toPath()), StandardCharsets.US_ASCII));
	}
}
