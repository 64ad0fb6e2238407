/*
 * Toolbar action that, when its name is SETFONTSIZE, applies the size chosen in the editor panel
 * to the text through a fresh StyledEditorKit.FontSizeAction. It does nothing while the panel
 * reports isUpdateControlsStatus.
 */
package com.dordenia.tool.html.action;

import com.dordenia.tool.html.OHtmlEditorPanel;

import java.awt.event.ActionEvent;

import javax.swing.text.StyledEditorKit;

public class SetFontSizeAction extends StyledEditorKit.FontSizeAction {
    private OHtmlEditorPanel parentEkit;
    private String actionName;

    public SetFontSizeAction(OHtmlEditorPanel parentEkit, String name) {
        super(name, 0);
        this.actionName = name;
        this.parentEkit = parentEkit;
    }

    public void actionPerformed(ActionEvent e) {
        if (parentEkit.isUpdateControlsStatus()) {
            return;
        }

        if (actionName.equals("SETFONTSIZE")) {
            // getFontSize must return a plain integer string, otherwise parseInt throws
            // NumberFormatException.
            Integer selectSize = Integer.parseInt(parentEkit.getFontSize());
            StyledEditorKit.FontSizeAction fontSizeAction = new StyledEditorKit.FontSizeAction("fontSizeAction", selectSize.intValue());
            fontSizeAction.actionPerformed(e);
        }
    }
}
