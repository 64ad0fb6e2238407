/*
 * Reads the version notes file config/dordenia.version under the user directory on a background
 * thread and shows its text in a read-only text area.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DordeniaUpdateExplainPanel extends JPanel {
	private OTextArea textarea;
	private String filepath = Utils.USER_DIR+Utils.FILE_SEPARATOR+"config"+Utils.FILE_SEPARATOR+"dordenia.version";
	/**
	 * The thread starts as soon as the panel is built, so the text area can show empty until
	 * loading finishes.
	 */
	public DordeniaUpdateExplainPanel() {
		setOpaque(false);
		setLayout(new BorderLayout());
		textarea = new OTextArea();
		textarea.setReadOnly();
		add(textarea, BorderLayout.CENTER);
		LoadDordeniaVersionThread t = new LoadDordeniaVersionThread();
		t.setName("LoadDordeniaVersionThread");
		t.start();
	}

	/**
	 * 设置文本内容
	 * 
	 * @param content
	 */
	private void setContent(final String content) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textarea.setText(content);
				// Moves the caret to the start so the text is shown from the top.
				textarea.setCaretPosition(0);
			}
		});
	}

	/**
	 * 加载版本说明线程
	 * 
	 */
	class LoadDordeniaVersionThread extends Thread {
		public void run() {
			try {
				File file = new File(filepath);
				// A missing file leaves the area empty with no error.
				if (!file.exists()) {
					return;
				}
				FileInputStream in = new FileInputStream(file);
				try {
				// Decodes with the encoding detected from the file itself; line endings become
				// "\n".
				String fileEncoding = OFileTool.getFileEncoding(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, fileEncoding));
				String line = "";
				StringBuilder content = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					content.append(line);
					content.append("\n");
				}
				setContent(content.toString());
				} finally {
					in.close();
				}
			} catch (Exception ex) {
				// Any read failure is only logged, leaving the area empty.
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}


}
