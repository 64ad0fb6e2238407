package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;

/**
 * The view of an item opened from a discussion (OPEN_COMMUINFO): the read-only view.
 */
public class OISEditorOpenCommuInfoPanel extends OISEditorReadOnlyPanel {

    public OISEditorOpenCommuInfoPanel(OISEditorPanelModel model) {
        super(model);
    }
}
