/*
 * Sets up a fixed-size alert frame. Its title comes from the global alert string and its width and
 * height from global base sizes. The frame icon and the iconify and maximize controls are turned
 * off.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class AddContactConflictFrame extends ONormalFrame {

    public AddContactConflictFrame() {
        super("", "OISEditor", false, null);
        setTitle(UIAdapterUtil.getInstance().getGlobalString(
                "Global_Title_Alert"));
        final int width = UIAdapterUtil.getInstance().getGlobalBaseSize(
                "DIALOG_ADDCONFLICT_WIDTH");
        final int height = UIAdapterUtil.getInstance().getGlobalBaseSize(
                "DIALOG_ADDCONFLICT_HEIGHT");
        this.setFrameIconShowed(false);
        this.setIconifiable(false);
        this.setMaximizable(false);
        this.setSize(width, height);

    }

}
