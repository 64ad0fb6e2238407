/*
 * Tool pane that opens one image file in an ImagePane. openTool checks the path, then loads the
 * image later on the Swing event thread and swaps in either the editor or an OImageTipPane with an
 * error icon and message, depending on the returned status. closeTool releases the editor and
 * clears it, after which openTool only reports an init failure.
 */
package com.dordenia.tool.image;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class OImageToolPane extends OBaseToolPane {

	private ImagePane editor;

	public OImageToolPane() {
		this.editor = new ImagePane();
		this.setLayout(new BorderLayout());
	}

	public void openTool(final String filePath) {

		// A null or empty path is logged and ignored; the pane's content is left unchanged.
		if (filePath == null || filePath.equals("")) {
			logger.error(adapter.getLocalString("FilePath_NULL"));
			return;
		}

		// The editor is null after closeTool, so reopening the same instance reaches this branch.
		if (editor == null) {

			logger.error(adapter.getLocalString("Tool_Init_Fail"));
			showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
			return;
		}

		// Stored in the inherited field because the Runnable below reads
		// OImageToolPane.this.filePath.
		this.filePath = filePath;
		// Requires a dot after the first character: "a.png" is loaded, while ".png" or "readme"
		// shows FilePath_Error.
		if (filePath.indexOf(".") > 0) {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					try {

						int openStatus = editor.setImage(OImageToolPane.this.filePath);

						// Status 0 shows the editor, 3 shows the out-of-memory tip, and any other
						// value shows the generic unknown tip.
						switch (openStatus) {
						case 0:
							showToolPane(editor);
							break;
						case 3:
							showErrorMsgPane(new ImageIcon(adapter
									.getGlobalImage("/basic/dialog/error.png")),
									ImagePane.OUT_MEMORY_TIP);
							break;
						default:
							showErrorMsgPane(new ImageIcon(adapter
									.getGlobalImage("/basic/dialog/error.png")),
									ImagePane.UNKNOWN_TIP);
							break;
						}
					} catch (Throwable ex) {
						logger.error(adapter.getLocalString("File_Open_Fail"),
								ex);
						showErrorMsgPane(adapter
								.getLocalString("File_Open_Fail"));
					}
				}
			});
		} else {
			logger.error(adapter.getLocalString("FilePath_Error"));
			showErrorMsgPane(adapter.getLocalString("FilePath_Error"));
		}

	}

	public void showErrorMsgPane(Icon img, String errorMsg) {
		OImageTipPane pane = new OImageTipPane(img, errorMsg);
		// Clearing first means each call replaces the previous editor or tip instead of stacking
		// panes.
		this.removeAll();
		this.add(pane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	public void closeTool() {

		editor.closeImage();
		editor = null;
	}
}
