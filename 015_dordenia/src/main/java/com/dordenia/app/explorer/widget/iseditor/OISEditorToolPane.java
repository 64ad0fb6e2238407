/*
 * Shows a file in a tool pane through a READONLY model and view. Unlike OISEditorFactory, it
 * builds no container, registers no listener and adds nothing to the cache.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;

import java.awt.BorderLayout;
import java.util.HashMap;

public class OISEditorToolPane extends OBaseToolPane {

    private OISEditorPanel editor;

    /**
     * openTool must have run first, because editor is only set there.
     */
    public void closeTool() {
        editor.doBeforeClosed();
    }

    public boolean isModify() {
        return false;
    }

    public void openTool(String filepath) {
        // Only "filepath" is supplied, so the width and height are whatever the shared model
        // factory already holds.
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        initdata.put("filepath", filepath);
        OISEditorPanelModel createISEditorModel = OISEditorModelFactory.getInstance()
                .createISEditorModel(OISEditorFactory.OISEditorType.READONLY, initdata);
        editor = OISEditorViewFactory.getInstance().createOISEditorView(OISEditorFactory.OISEditorType.READONLY,
                createISEditorModel);
        setLayout(new BorderLayout());
        add(editor, BorderLayout.CENTER);
    }

    public void saveTool() {
    }

}
