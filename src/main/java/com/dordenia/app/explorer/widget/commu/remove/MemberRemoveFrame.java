/*
 * Shows a dialog for removing members from one room, with a MemberRemovePane as its work area. The
 * pane turns the Yes (remove) button on and off as the list selection changes, and callers then
 * read the chosen members through getSelections.
 */
package com.dordenia.app.explorer.widget.commu.remove;

import com.dordenia.app.explorer.widget.commu.remove.list.MemberRemoveData;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 移除成员框
 *
 */
public class MemberRemoveFrame extends ONormalFrame {

    private UIAdapterUtil adapter;
    private MemberRemovePane pane;

    public MemberRemoveFrame(int roomId) {
        super("", "", true, new boolean[]{true, false, true});
        this.setMaximizable(false);
        this.adapter = UIAdapterUtil.getInstance();
        this.setTitle(adapter.getLocalString("CommuDetails_ToolBar_Members"));
        this.setSize(adapter.getLocalBaseSize("COMMU_MEMBERREMOVE_FRAME_WIDTH"), adapter.getLocalBaseSize("COMMU_MEMBERREMOVE_FRAME_HEIGHT"));
        this.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        this.getBtnYes().setText(adapter.getLocalString("Commu_Tip_MemberRemove_Remove"));
        // The Yes button starts disabled and becomes usable only when the pane reports a non-empty
        // selection.
        this.getBtnYes().setEnabled(false);

        this.pane = new MemberRemovePane(this, roomId);
        this.setWorkPane(pane);
    }

    public void refreshData() {
        this.pane.refreshData();
    }

    /**
     * Flattens every selected row array into one member list, so two selected rows of one member
     * each give a list of two; when nothing is selected the list is empty, never null.
     */
    public List<CommuMember> getSelections() {
        List<CommuMember> list = new ArrayList<>();
        List<MemberRemoveData[]> cmList = this.pane.getListPane().getSelectedIsViews();
        if (cmList != null && !cmList.isEmpty()) {
            for (MemberRemoveData[] cmArr : cmList) {
                for (MemberRemoveData cm : cmArr) {
                    list.add(cm.getMember());
                }
            }
        }
        return list;
    }
}
