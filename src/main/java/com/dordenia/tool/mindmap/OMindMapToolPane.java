/*
 * Shows a mind map inside a tool pane. It opens .cymind files directly and converts .xmind files
 * to a separate copy first, deleting that copy when it is replaced or the tool closes.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;

import java.awt.BorderLayout;
import java.io.File;

public class OMindMapToolPane extends OBaseToolPane {
    private MindMapPane mindMapPane;
    /**
     * Path of the converted copy from the last .xmind open.
     */
    private String tempPath;

    public OMindMapToolPane() {
        setLayout(new BorderLayout());
        this.mindMapPane = new MindMapPane();
        add(this.mindMapPane);
    }

    public void openTool(String filepath) {
        if (filepath == null) {
            return;
        }
        // The new copy is opened before the previous one is deleted. A null or blank conversion
        // result leaves the current map and temp file unchanged, and paths with any other
        // extension are ignored.
        if (filepath.endsWith(".xmind")) {
            String path = MindMapUtils.xmindToCymind(filepath);
            if (path == null || path.trim().isEmpty()) {
                return;
            }
            mindMapPane.open(path);
            if (tempPath != null) {
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            tempPath = path;
            return;
        }
        if (filepath.endsWith(".cymind")) {
            mindMapPane.open(filepath);
            return;
        }
    }

    public void closeTool() {
        mindMapPane.close();
        if (tempPath != null) {
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
}
