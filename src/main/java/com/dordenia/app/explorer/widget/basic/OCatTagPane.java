package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * The annotation pane's own tags: the tag list of OAnnoTagPane under a toolbar holding the
 * automatic tagging button, whose command "autoscan" goes to the caller (OAnnotationPane).
 */
public class OCatTagPane extends OAnnoTagPane {

    private OButtonEx btnAutoScan;

    public OCatTagPane(ActionListener caller, List<String> permAnnoTypes) {
        super(permAnnoTypes);
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        getModel().setToolbarHeight(adapter.getLocalBlockParams("PIPS_ANNO_PANEL.ANNO_TOOLBAR").height);
        btnAutoScan = new OButtonEx(adapter.getLocalString("ISEditor_Anno_AutoScan"),
                OButtonExModel.ButtonLevel.OTHER, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnAutoScan.setActionCommand("autoscan");
        btnAutoScan.addActionListener(caller);
        btnAutoScan.setVisible(false);
        add(btnAutoScan);
    }

    /** Shows the automatic tagging button (there is a scanner to run). */
    public void enableScan(boolean enable) {
        btnAutoScan.setVisible(enable);
    }

    public OButtonEx getBtnAutoScan() {
        return btnAutoScan;
    }

    /** Whether tags may be added, removed and recategorized. */
    public void setEditableAll(boolean editable) {
        setEnabled(editable);
    }

    @Override
    protected void relocateComponents(int w, int h) {
        super.relocateComponents(w, h);
        int space = getModel().getSpace();
        int toolbar = getModel().getToolbarHeight();
        FontMetrics fm = getFontMetrics(getModel().getTxtFont());
        int bw = fm.stringWidth(btnAutoScan.getText()) + space * 4;
        int bh = Math.max(toolbar - space, 1);
        btnAutoScan.setBounds(w - bw - space, (toolbar - bh) / 2, bw, bh);
        getModel().setScanBtnWidth(bw);
    }
}
