/*
 * A settings frame sized to the shared medium dialog size, showing the editor icon. Minimising and
 * maximising are turned off, and the shown code adds no work pane.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;

/**
 * 更多设置界面
 */
public class OISEditorMoreFrame extends ONormalFrame {

    public OISEditorMoreFrame() {
        
        super("", "OISEditor", false, null);
        setSize(LayoutUtil.getMediumDialogWidth(), LayoutUtil.getMediumDialogHeight());
        
        setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        setIconifiable(false);
        setMaximizable(false);
    }
}
