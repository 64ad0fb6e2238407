package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;

import java.util.Map;

/**
 * The model of an item opened from a discussion (OPEN_COMMUINFO): the item is shown read-only.
 */
public class OISEditorCommuInfoModel extends OISEditorReadOnlyModel {

    public OISEditorCommuInfoModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata,
            int widthWorkPanel, int heightWorkPanel) {
        super(editorType, initdata, widthWorkPanel, heightWorkPanel);
    }
}
