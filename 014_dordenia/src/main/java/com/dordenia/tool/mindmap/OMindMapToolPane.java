/*
 * Tool pane that shows a MindMapPane, opening .cymind files directly and converting .xmind files
 * first into a temporary .cymind through MindMapUtils. It remembers that temporary path and
 * deletes the file when the next .xmind is opened or the tool closes. Saving and modification
 * state come from the pane.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;

import java.awt.BorderLayout;
import java.io.File;

/**
 * 思维导图工具
 *
 */
@SuppressWarnings("serial")
public class OMindMapToolPane extends OBaseToolPane {

	private MindMapPane mindMapPane;
	private String tempPath;

	public OMindMapToolPane() {
		// 布局
		setLayout(new BorderLayout());
		// 添加mindMapPane
		mindMapPane = new MindMapPane();
		add(mindMapPane);
	}

	@Override
	public void openTool(String filepath) {
		// Null paths and extensions other than these two are ignored.
		if (filepath == null)
			return;
		if (filepath.endsWith(".xmind")) {
			String path = MindMapUtils.xmindToCymind(filepath);
			if (path == null || path.trim().isEmpty())
				return;
			mindMapPane.open(path);
			// 删除上一个临时文件
			if (tempPath != null) {
				File tempFile = new File(tempPath);
				if (tempFile.exists())
					tempFile.delete();
			}
			tempPath = path;
		} else if (filepath.endsWith(".cymind")) {
			mindMapPane.open(filepath);
		}
	}

	@Override
	public void saveTool() {
		// Clears the pane's dirty flag once the data has been fetched, so isModify then reports
		// false.
		mindMapPane.getData();
		mindMapPane.clearDirty();
	}

	@Override
	public boolean isModify() {
		return mindMapPane.isDirty();
	}

	@Override
	public void closeTool() {
		mindMapPane.close();
		// 删除临时文件
		if (tempPath != null) {
			File tempFile = new File(tempPath);
			if (tempFile.exists())
				tempFile.delete();
		}
	}
}
