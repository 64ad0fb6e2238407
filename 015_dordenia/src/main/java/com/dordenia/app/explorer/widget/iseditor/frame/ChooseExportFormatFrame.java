/*
 * Shows a modal-style frame for choosing an export format, with the yes and close buttons
 * relabelled through localized strings.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ChooseExportFormatPane;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * Asks for the export format. The caller reads the choice through isDordeniaFormat, which delegates
 * to the pane built in the constructor.
 */
public class ChooseExportFormatFrame extends ONormalFrame {

    private ChooseExportFormatPane panel;

    public ChooseExportFormatFrame(String tipContent, String tipItem, String filetype){
        // Unlike the import frame, the size here is a fixed 500 by 300, not read from localized
        // sizes.
        super("","OISEditor",true,new boolean[]{true,true,true});
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        setSize(500, 300);
        setFrameIcon(OISEditorConstant.ICON_OISEDITOR);

        setIconifiable(true);
        setMaximizable(false);

        getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_Last"));
        getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));

        // The three constructor strings go straight to the pane; the frame keeps no copy of them.
        panel = new ChooseExportFormatPane(tipContent,tipItem,filetype);

        setWorkPane(panel);
    }

    public boolean isDordeniaFormat(){
        return panel.isDordeniaFormat();
    }
}
