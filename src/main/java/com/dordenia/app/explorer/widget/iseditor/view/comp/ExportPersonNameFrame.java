/*
 * A dialog that asks for person names before an export and passes the chosen contacts to a
 * callback when it closes. It wraps ExportPersonNamePanel, whose "yes"/"no" events enable or
 * disable the export button as the name list fills or empties. The buttons use the "ok"/"cancel"
 * commands so they are not confused with the panel's events. btnOKClick() and cancel() set
 * needValue, and doDefaultCloseAction() then calls getReturnValue().
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class ExportPersonNameFrame extends ONormalFrame implements ActionListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private ExportPersonNamePanel panel;
    /**
     * True only after the export or ignore button was used; closing any other way skips the
     * callback.
     */
    private boolean needValue;
    private List<OContactItem> person;

    public ExportPersonNameFrame() {
        super("", "OISEditor", true, new boolean[]{true, true, false});
        setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        setIconifiable(false);
        setMaximizable(false);
        panel = new ExportPersonNamePanel();

        // Export stays disabled until the panel reports at least one name.
        this.getBtnYes().setEnabled(false);
        this.getBtnYes().setActionCommand("ok");
        this.getBtnYes().addActionListener(this);
        this.getBtnNo().setActionCommand("cancel");
        this.getBtnNo().addActionListener(this);
        panel.addActionListener(this);

        this.setWorkPane(panel);
        this.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        this.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_Export"));// 导出
        this.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_Ignore"));// 忽略
        needValue = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("yes")) {
            this.getBtnYes().setEnabled(true);
        } else if (e.getActionCommand().equals("no")) {
            this.getBtnYes().setEnabled(false);
        } else if (e.getActionCommand().equals("ok")) {
            btnOKClick();
        } else if (e.getActionCommand().equals("cancel")) {
            cancel();
        }

    }

    @Override
    public void doDefaultCloseAction() {
        panel.close();
        super.doDefaultCloseAction();
        // The panel's editor is closed first, and the callback runs only after the frame has
        // closed.
        if (needValue) {
            getReturnValue(person);
        }
    }

    /**
     * Empty callback for subclasses: receives the entered contacts after export, or null after
     * ignore.
     */
    public void getReturnValue(List<OContactItem> person) {

    }

    public void btnOKClick() {
        needValue = true;
        person = panel.getText();
        close();
    }

    public void cancel() {
        // Ignore still triggers the callback, with null, so callers can tell it apart from closing
        // the frame.
        needValue = true;
        person = null;
        close();
    }


}
