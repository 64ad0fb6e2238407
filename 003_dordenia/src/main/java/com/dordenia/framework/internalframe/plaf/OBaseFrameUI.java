/*
 * Installs an internal-frame look-and-feel delegate whose title bar is an OBaseFrameTitlePane.
 * When the frame is an OBaseFrame shown in a window and has a move handler, that handler also
 * receives the title bar's mouse and drag events.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameTitlePane;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class OBaseFrameUI extends BasicInternalFrameUI{
    public OBaseFrameUI(JInternalFrame b) {
        super(b);
    }
    public static ComponentUI createUI(JComponent c)    {
        return new OBaseFrameUI((JInternalFrame)c);
    }

    @Override
    protected JComponent createNorthPane(JInternalFrame w) {
        OBaseFrameTitlePane baseFrameTitlePane = new OBaseFrameTitlePane(w);
        // Requires the frame to be an OBaseFrame; any other JInternalFrame fails here with a
        // ClassCastException.
        OBaseFrame comp = (OBaseFrame)frame;
        if(comp.isShowInWindow()&&comp.getWindowFrameMoveHandler()!=null){
            baseFrameTitlePane.addMouseListener(comp.getWindowFrameMoveHandler());
            baseFrameTitlePane.addMouseMotionListener(comp.getWindowFrameMoveHandler());
        }
        return baseFrameTitlePane;
    }
}
