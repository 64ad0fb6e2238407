/*
 * Checks that, once ServiceBus.loadToolConfigs has run, the ToolManager singleton maps each file
 * extension to its tool pane, and that FileHelper's file type lookup agrees with the manager. Each
 * test loads the configs before it fetches the manager. Panes are built on the Swing event thread
 * and passed back to the test through one-slot arrays.
 */
package com.dordenia.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.tool.html.OHtmlToolPane;
import com.dordenia.tool.image.OImageToolPane;
import com.dordenia.tool.media.OMediaToolPane;
import com.dordenia.tool.mindmap.OMindMapToolPane;
import com.dordenia.tool.office.OWordToolPane;
import com.dordenia.tool.pdf.OPdfToolPane;
import com.dordenia.tool.zip.comp.OZipToolPane;

/**
 * The registry's tools, loaded as at start, give each file the tool pane of its extension.
 */
class ToolRegistryTest {

	@Test
	void eachExtensionOpensItsTool() throws Exception {
		ServiceBus.loadToolConfigs();
		ToolManager tools = ToolManager.getToolManager();
		// "a.PDF" checks that the extension is matched whatever its case, and "b.cbz" checks that
		// comic archives go to the PDF pane.
		Object[][] cases = { { "a.PDF", OPdfToolPane.class }, { "b.cbz", OPdfToolPane.class },
				{ "c.rar", OZipToolPane.class }, { "d.docx", OWordToolPane.class }, { "e.jpg", OImageToolPane.class },
				{ "f.cymind", OMindMapToolPane.class }, { "g.mp4", OMediaToolPane.class }, { "i.htmlx", OHtmlToolPane.class } };
		for (Object[] c : cases) {
			OBaseToolPane[] pane = new OBaseToolPane[1];
			// A Runnable cannot throw a checked exception, so the exception is wrapped.
			// invokeAndWait then rethrows it wrapped again, and the test fails with the original
			// cause.
			SwingUtilities.invokeAndWait(() -> {
				try {
					pane[0] = tools.getToolPane("/tmp/" + c[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertTrue(((Class<?>) c[1]).isInstance(pane[0]), c[0] + " -> " + pane[0]);
		}
		assertTrue(tools.getExtension("video").contains("mp4"));
		// An extension that no tool claims gives null rather than some default pane.
		assertNull(tools.getToolPane("/tmp/h.xyz"));
	}

	/** The file types of config/fileType.xml (item lists, attachments) name each extension's tool as the registry does. */
	@Test
	void fileTypesAgreeWithTheTools() {
		ServiceBus.loadToolConfigs();
		ToolManager tools = ToolManager.getToolManager();
		for (String ext : tools.getAllExtensions()) {
			// Only the first of an extension's file types is compared with FileHelper's answer.
			assertEquals(tools.getFileType(ext).get(0), FileHelper.getFileTypeByName(ext), ext);
		}
		// FileHelper maps "none" to html but gives null for the unclaimed "xyz".
		assertEquals("html", FileHelper.getFileTypeByName("none"));
		assertNull(FileHelper.getFileTypeByName("xyz"));
	}
}
