/*
 * Shows an OConflictResolvePanel in a fixed-size alert dialog and wires the yes/no buttons to it.
 * The panel gets a reference to this frame and receives the "yes"/"no" button commands as an
 * ActionListener, so all decision handling and closing is left to the panel.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class OConflictResolveFrame extends ONormalFrame {

    private OConflictResolvePanel panel;

    public OConflictResolveFrame(OConflictResolvePanel panel) {
        super("", "OISEditor", true, new boolean[]{true, true, false});
        this.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_CONFLICT_WIDTH"), UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_CONFLICT_HEIGHT"));
        this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        this.setFrameIconShowed(false);
        this.setIconifiable(false);
        this.setMaximizable(false);
        this.setTitle(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"));

        this.panel = panel;
        this.setWorkPane(panel);
        // The panel is handed this frame so that its button handlers can close or otherwise
        // control the dialog.
        this.panel.setFrame(this);

        this.getBtnYes().setActionCommand("yes");
        this.getBtnNo().setActionCommand("no");
        this.getBtnYes().addActionListener(panel);
        this.getBtnNo().addActionListener(panel);
    }
}
