/*
 * Creates one OMediaPlayer up front and shows a waiting pane until a file is opened. openTool
 * loads the path on the event thread and swaps in the player, or an error pane if loading throws,
 * and closeTool stops playback.
 */
package com.dordenia.tool.media;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

public class OMediaToolPane extends OBaseToolPane {
	private OMediaPlayer editor;

	public OMediaToolPane() {
		setLayout(new BorderLayout());
		editor = new OMediaPlayer();
		showWaitingPane();
	}

	/**
	 * 打开工具
	 * @param path 文件路径
	 */
	public void openTool(String path) {
		// A null or empty path is only logged, and the waiting pane stays.
		if (path == null || path.equals("")) {
			logger.error(adapter.getLocalString("FilePath_NULL"));
			return;
		}
		if (editor == null) {
			logger.error(adapter.getLocalString("Tool_Init_Fail"));
			showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
			return;
		}
		// filePath is set before queuing, and the queued task reads the field, not this argument.
		this.filePath = path;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {
				try {
					editor.load(filePath);
					showToolPane(editor);
				} catch (Exception e) {
					logger.error(adapter.getLocalString("File_Open_Fail"), e);
					showErrorMsgPane(adapter.getLocalString("File_Open_Fail"));
				}
			}
		});
	}

	public void closeTool() {
		editor.close();
	}

}
