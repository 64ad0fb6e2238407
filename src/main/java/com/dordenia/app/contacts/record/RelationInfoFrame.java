/*
 * A fixed medium-size dialog, neither iconifiable nor maximizable, whose work pane is a
 * RelationInfoPane built from the infoids passed in.
 */
package com.dordenia.app.contacts.record;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

public class RelationInfoFrame extends ONormalFrame {
    private RelationInfoPane panel;

    public RelationInfoFrame(List<String> infoidList) {
        super(UIAdapterUtil.getInstance().getLocalString("Contacts_Record_Title_RelationInfo"), "ContactsIFrame", false, new boolean[]{false, false, false});
        setSize(LayoutUtil.getMediumDialogWidth(), LayoutUtil.getMediumDialogHeight());
        setIconifiable(false);
        setMaximizable(false);

        panel = new RelationInfoPane(infoidList);
        setWorkPane(panel);
    }

}
