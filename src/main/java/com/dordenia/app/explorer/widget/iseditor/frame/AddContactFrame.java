/*
 * Sets up the add-contact frame with the editor icon, a fixed size read from global base sizes, no
 * maximize or iconify control, and a localized title.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 新增联系人窗口<br>
 */
public class AddContactFrame extends ONormalFrame {

    /**
     * 默认构造函数
     */
    public AddContactFrame() {
        // Passed an empty title, which the localized title set at the end replaces.
        super("", "OISEditor", false, null);
        this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        final int width = UIAdapterUtil.getInstance().getGlobalBaseSize(
                "DIALOG_ADDCONTACT_WIDTH");
        final int height = UIAdapterUtil.getInstance().getGlobalBaseSize(
                "DIALOG_ADDCONTACT_HEIGHT");
        this.setSize(width, height);
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setTitle(UIAdapterUtil.getInstance().getLocalString(
                "ISEditor_Add_Contact"));
    }

}
