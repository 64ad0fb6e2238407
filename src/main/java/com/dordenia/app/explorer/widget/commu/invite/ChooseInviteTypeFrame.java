/*
 * Shows a ChooseInviteTypePane built from the given tip text, sized from local base sizes, with
 * the close button relabeled by the localized cancel string; isDordeniaCloudType passes the pane's
 * current selection through to callers.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * Dialog for choosing the invite channel. Callers read the choice through isDordeniaCloudType.
 */
public class ChooseInviteTypeFrame extends ONormalFrame {

    /**
     * Created once in the constructor, so isDordeniaCloudType can be called any time after
     * construction.
     */
    private ChooseInviteTypePane panel;

    public ChooseInviteTypeFrame(String tipContent) {

        super(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_InviteJoinCommu"),
                "OriExplorer",
                true, new boolean[]{true, false, true});
        setSize(UIAdapterUtil.getInstance().getLocalBaseSize("COMMU_INVITE_TYPE_WIDTH"),
                UIAdapterUtil.getInstance().getLocalBaseSize("COMMU_INVITE_TYPE_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);

        getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));

        panel = new ChooseInviteTypePane(tipContent);

        setWorkPane(panel);
    }

    @Override
    public void close() {
        super.close();
    }


    public boolean isDordeniaCloudType(){
        return panel.isDordeniaCloudType();
    }


}
