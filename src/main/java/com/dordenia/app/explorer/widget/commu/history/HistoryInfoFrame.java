/*
 * Internal frame for browsing a subject's history. It takes a localized title, uses the medium
 * dialog size, and cannot be iconified or maximized. Its work pane is a HistoryInfoMainPanel built
 * from the given subject list and source info id.
 */
package com.dordenia.app.explorer.widget.commu.history;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * HistoryInfoFrame
 */
public class HistoryInfoFrame extends ONormalFrame {

    private HistoryInfoMainPanel panel;

    public HistoryInfoFrame(List<CommuSubjectInfo> listCommuSubject, String srcInfoid) {
        super(UIAdapterUtil.getInstance().getLocalString("Commu_Title_HistoryInfo"), "OriExplorerFrame", false, new boolean[]{false, false, false});
        this.setSize(LayoutUtil.getMediumDialogWidth(), LayoutUtil.getMediumDialogHeight());
        this.setIconifiable(false);
        this.setMaximizable(false);
        panel = new HistoryInfoMainPanel(listCommuSubject, srcInfoid);
        setWorkPane(panel);
    }
}
