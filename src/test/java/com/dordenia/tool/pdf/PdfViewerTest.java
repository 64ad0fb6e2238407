/*
 * Exercises EBookViewerModel, PdfPane and the explorer's PdfEditor on PDFs built with PDFBox and a
 * CBZ written with ZipOutputStream in a temp directory. The model tests run on the test thread;
 * every PdfPane or editor call runs inside invokeAndWait. The item test shows a real window whose
 * desktop pane is registered as "launch". answer and find use that pane to locate the password
 * prompt and alerts among the components that are showing.
 */
package com.dordenia.tool.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.tool.pdf.model.EBookViewerModel;

/**
 * The PDF tool's viewer model shows each page of a PDF and a CBZ, zooms, and asks for the
 * password of an encrypted PDF (PdfPane's codes: 0 shown, 5 password, 3 unreadable, 1 not loaded).
 */
class PdfViewerTest {

	@TempDir
	Path dir;

	/**
	 * Builds a two-page A4 PDF and closes it after saving. With a user password, the document is
	 * protected with "owner" as the owner password and AccessPermission's default permissions;
	 * null leaves it unencrypted.
	 */
	private File pdf(String name, String userPassword) throws Exception {
		File f = dir.resolve(name).toFile();
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(PDPage.PAGE_SIZE_A4));
		doc.addPage(new PDPage(PDPage.PAGE_SIZE_A4));
		if (userPassword != null) {
			doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
		}
		doc.save(f);
		doc.close();
		return f;
	}

	@Test
	void twoPagePdfIsShownAndZoomed() throws Exception {
		EBookViewerModel model = new EBookViewerModel();
		// An empty password is passed for the unencrypted file, and loading returns true.
		assertTrue(model.loadDocument(pdf("two.pdf", null).getPath(), ""));
		assertEquals(2, model.getTpages());
		// A4 is 595 x 842 points: one pixel a point at zoom 1.
		assertEquals(595, model.getPageWidth(), 1);
		assertNotNull(model.getPageRenderer(2).getImage());
		// After zoom(2.0f), getPageWidth is expected to be twice getPageDWidth, and page 2 renders
		// about 2 x 595 = 1190 pixels wide, within 2.
		model.zoom(2.0f);
		assertEquals(model.getPageDWidth() * 2, model.getPageWidth());
		assertEquals(1190, model.getPageRenderer(2).getImage().getWidth(), 2);
	}

	@Test
	void encryptedPdfAsksForItsPassword() throws Exception {
		String path = pdf("secret.pdf", "pw").getPath();
		int[] codes = new int[3];
		SwingUtilities.invokeAndWait(() -> {
			PdfPane pane = new PdfPane();
			// With no password the encrypted file gives 5, and a wrong password gives 5 again.
			// Only "pw", the user password set by pdf, gives 0.
			codes[0] = pane.loadPdf(path);
			codes[1] = pane.loadPdf(path, "wrong", false);
			codes[2] = pane.loadPdf(path, "pw", false);
		});
		assertEquals(5, codes[0]);
		assertEquals(5, codes[1]);
		assertEquals(0, codes[2]);
	}

	/** an encrypted PDF item's editor asks for the password, refuses a wrong one and shows the pages with the right one */
	@Test
	void encryptedPdfItemAsksForItsPassword() throws Exception {
		String path = pdf("item.pdf", "pw").getPath();
		JDesktopPane desk = new JDesktopPane();
		PdfEditor[] editor = new PdfEditor[1];
		// Starts at -1 so that an untouched value can be told apart from the load states 0 and 1.
		int[] loaded = { -1 };
		SwingUtilities.invokeAndWait(() -> {
			JFrame window = new JFrame();
			window.setContentPane(desk);
			window.setSize(1200, 800);
			window.setVisible(true);
			// The prompt and alerts are searched for on the desktop pane registered as "launch",
			// so the window must be showing and registered before the editor opens its file.
			FrameManager.getInstance().addDesktopPane("launch", desk);
			editor[0] = new PdfEditor(EditorPane.EditorState.LOADING);
			// Each load state the editor reports is kept; state 0 also triggers completeLoad on
			// the editor.
			editor[0].addUnstruEditorListener(e -> {
				loaded[0] = e.getLoadState();
				if (loaded[0] == 0) {
					editor[0].completeLoad();
				}
			});
			ONormalFrame item = new ONormalFrame("item", "OISEditor", false, null);
			item.setWorkPane(editor[0]);
			item.open();
			editor[0].setValue(path);
		});
		// State 1 right after setValue means the file is not loaded yet, because it is still
		// waiting for its password.
		assertEquals(1, loaded[0]);
		answer("wrong");
		// A wrong password must bring up an OAlertFrame on the desktop; its yes button is clicked
		// before the second answer.
		OAlertFrame refused = (OAlertFrame) LocalStart.waitFor(() -> find(desk, OAlertFrame.class), 10000);
		assertNotNull(refused, "a wrong password is refused");
		SwingUtilities.invokeAndWait(refused.getBtnYes()::doClick);
		answer("pw");
		assertEquals(0, loaded[0]);
		assertTrue(find(editor[0], PdfPane.class) != null, "the pages are shown");
	}

	/** Types the password into the prompt that is open and confirms it. */
	private static void answer(String password) throws Exception {
		// waitFor is handed the lookup on the "launch" desktop pane and a limit of 10000. A null
		// prompt fails with the message below.
		PasswordInputFrame prompt = (PasswordInputFrame) LocalStart.waitFor(() -> find(FrameManager.getInstance().getDesktopPane("launch"), PasswordInputFrame.class), 10000);
		assertNotNull(prompt, "the password is asked for");
		// The field is filled and yes is clicked on the event thread, as Swing components require.
		SwingUtilities.invokeAndWait(() -> {
			((OPasswordField) find(prompt, OPasswordField.class)).setText(password);
			prompt.getBtnYes().doClick();
		});
	}

	/**
	 * Depth-first search, in getComponents order, for the first showing component of the given
	 * kind. A component of that kind that is not showing is passed over, but its children are
	 * still searched. Returns null when nothing matches.
	 */
	private static Component find(Container in, Class<?> kind) {
		for (Component c : in.getComponents()) {
			Component found = kind.isInstance(c) && c.isShowing() ? c : c instanceof Container ? find((Container) c, kind) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void cbzPagesAreTheArchiveImagesInNameOrder() throws Exception {
		File cbz = dir.resolve("comic.cbz").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(cbz))) {
			// p2 is written before p1, with widths 30 and 50, so the page order checked below can
			// only come from sorting by name, not from archive order.
			for (String[] page : new String[][] { { "p2.png", "30" }, { "p1.png", "50" } }) {
				out.putNextEntry(new ZipEntry(page[0]));
				ImageIO.write(new BufferedImage(Integer.parseInt(page[1]), 40, BufferedImage.TYPE_INT_RGB), "png", out);
				out.closeEntry();
			}
		}
		EBookViewerModel model = new EBookViewerModel();
		// A null password is passed for the archive.
		assertTrue(model.loadDocument(cbz.getPath(), null));
		assertEquals(2, model.getTpages());
		// Page 1 is p1.png, 50 wide; page 2 is p2.png, 30 wide.
		assertEquals(50, model.getPageDWidth());
		assertEquals(30, model.getPageRenderer(2).getImage().getWidth());
	}

	@Test
	void unreadableDocumentsFailAsDocumentErrors() throws Exception {
		File broken = dir.resolve("broken.pdf").toFile();
		// The text begins like a PDF header but holds no document; the "PK" file only carries an
		// .xps extension.
		Files.writeString(broken.toPath(), "%PDF-1.4 not really");
		File xps = dir.resolve("a.xps").toFile();
		Files.writeString(xps.toPath(), "PK");
		int[] codes = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			PdfPane pane = new PdfPane();
			codes[0] = pane.loadPdf(broken.getPath());
			codes[1] = pane.loadPdf(xps.getPath());
		});
		// The broken PDF gives 1 and the fake XPS gives 3.
		assertEquals(1, codes[0]);
		assertEquals(3, codes[1]);
	}
}
