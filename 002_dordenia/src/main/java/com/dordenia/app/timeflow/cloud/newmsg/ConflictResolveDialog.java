/*
 * Modal dialog that resolves a name clash when a shared message is saved. The user either keeps
 * the message subject as the name or types a new one, which CloudUtils.detectConflict checks
 * before newMsgModel.saveCurMsgToLocal stores it. After a successful save the dialog closes
 * itself. It then either closes the new-message frame, when the model has no messages left, or
 * makes that frame show the next message. The constructor resolves the message's type into a
 * Percnode to build the title and remark texts, and createComps then lays out the widgets.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class ConflictResolveDialog extends ONormalFrame implements ActionListener {

    private JLabel lbTitle;
    private String strTitle;
    private ORadioButton btnSave;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;
    private OTextField textfieldRename;
    private JLabel lbRename;
    private int heightComp;
    private int space;
    private UIAdapterUtil adapter;
    
    private DordeniaChannelMessage message;
    private String name;
    
    private TimeFlowNewMsgModel newMsgModel;
    private TimeFlowNewMsgFrame newMsgFrame;

    public ConflictResolveDialog(TimeFlowNewMsgFrame newMsgFrame, TimeFlowNewMsgModel aNewMsgModel, 
            DordeniaChannelMessage aMessage) {
        super(null, "TimeFlowFrame", true, new boolean[]{true, true, false});
        
        this.newMsgFrame = newMsgFrame;
        this.newMsgModel = aNewMsgModel;
        
        adapter = UIAdapterUtil.getInstance();
        super.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        super.setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"), 
                adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6 / 7);
        super.setFrameIconShowed(false);
        super.setIconifiable(false);
        super.setMaximizable(false);
        
        message = aMessage;
        // The node id is read from the "type" field of the body's "data" object.
        String nodeId = message.getBody().optJSONObject("data").optString("type");
        Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        boolean isTodo = CloudUtils.isTodo(nodeId);
        // If the type has no known Percnode, a fallback node is chosen by whether
        // CloudUtils.isTodo reports the id as a to-do, and the lookup runs again.
        if(percnode == null){
            nodeId = isTodo ? "1138" : "1045";
            percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        }
        //新纪念日或新待办
        String tipType = percnode.getDispName();

        String tip = null;

        lbRename = new JLabel();

        // The second entry of the node's full path chooses the text set. If it contains "2003",
        // the commemorate strings are used; otherwise the to-do strings are used.
        if(((String) percnode.getFullPathList().get(1)).contains("2003")){
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Name");
        }else{
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Name");
        }

        name = message.getSubject();
        // tip is a format string, and its placeholder receives the node's display name.
        strTitle = String.format(tip, tipType);
        
        // Runs last because createComps reads strTitle, name and lbRename, which must already be
        // set.
        createComps();
        
    }

    private void createComps() {
        
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        JPanel workpane = getWorkpane();
        // Insets are four times the spacing, and five rows are separated by twice the spacing. The
        // last row grows and aligns to the bottom. For example, a spacing of 5 gives insets of 20
        // and row gaps of 10.
        workpane.setLayout(new MigLayout("insets " + space * 4, "grow",
                "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[grow, bottom]" + space));
        lbTitle = new JLabel(strTitle);
        lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
        workpane.add(lbTitle, "span");


        btnSave = new ORadioButton(adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
        btnSave.addActionListener(this);
        btnSave.setSelected(true);
        workpane.add(btnSave, "span");

        btnRename = new ORadioButton();
        btnRename.setText(adapter.getLocalString("ConflictResolveDialog_Checkbox_ReName"));
        btnRename.addActionListener(this);
        workpane.add(btnRename, "span");

        btnGroup = new ButtonGroup();
        btnGroup.add(btnSave);
        btnGroup.add(btnRename);

        textfieldRename = new OTextField();
        // The field is prefilled with the subject plus an underscore, so "Trip" becomes "Trip_".
        // The user then starts from a name that differs from the clashing one.
        textfieldRename.setText(name + "_");

        // Indents the text field on both sides by the radio icon width plus spacing, so it lines
        // up with the radio button labels.
        int iconWidth = btnRename.getIcon().getIconWidth() + space;

        workpane.add(textfieldRename, "span, h " + heightComp + "!, growx, gapleft " + iconWidth + ", gapright " + iconWidth);

        lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        lbRename.setForeground(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));
        workpane.add(lbRename, "span");

        
        // Yes and No share the radio buttons' handler, and actionPerformed tells them apart by
        // event source.
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);

        // Save is selected by default, so the rename field starts hidden.
        btnRename.setSelected(false);
        setRenameCpmsVisible(false);
        
        // A one-shot 100 ms Swing timer requests focus for the rename field after construction.
        // The timer fires on the event thread.
        Timer t = new Timer(100, new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                textfieldRename.requestFocus();
            }
        });
        t.setRepeats(false);
        t.start();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btnSave)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        }else if(e.getSource().equals(getBtnYes())){
            // The save path stores the message under its original subject without running the
            // conflict check.
            if (btnSave.isSelected()) {
                name = message.getSubject();
                newMsgModel.saveCurMsgToLocal(message, name);

                // The count is read after the save, so zero means this was the last pending
                // message and the new-message frame closes too.
                if(newMsgModel.getMsgCount() == 0){
                    close();
                    newMsgFrame.close();
                }else{
                    close();
                    newMsgFrame.showNewMessage();
                    
                }
                
                // References to the frame, model and message are dropped once the save has
                // finished.
                newMsgFrame = null;
                newMsgModel = null;
                message = null;
            }

            if (btnRename.isSelected()) {

                name = textfieldRename.getText();
                // An empty or whitespace-only name shows an alert and returns, leaving the dialog
                // open for another try.
                if(name == null || name.trim().isEmpty()){
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
                    return;
                }
                
                String nodeId = message.getBody().optJSONObject("data").optString("type");
                boolean conflict = CloudUtils.detectConflict(name, nodeId);
                // On a clash, an alert is shown and nothing is saved, so the user can edit the
                // name and press Yes again.
                if(conflict){
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
                }else{
                    newMsgModel.saveCurMsgToLocal(message, name);

                    if(newMsgModel.getMsgCount() == 0){
                        close();
                        newMsgFrame.close();
                    }else{
                        close();
                        newMsgFrame.showNewMessage();
                        
                    }
                    
                    newMsgFrame = null;
                    newMsgModel = null;
                    message = null;
                }
                
            }
        }else if(e.getSource().equals(getBtnNo())){
            // No closes the dialog without saving, and the new-message frame is left as it was.
            close();
        }
    }
    
    private void showAlertFrame(String aMsg){
        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", aMsg, OConfirmFrame.ConfirmType.WARN) {
        };
        alertdialog.open();

        alertdialog.lockFrame(this);
    }
    
    /**
     * Only the text field is toggled; lbRename stays visible for both choices.
     */
    private void setRenameCpmsVisible(boolean aFlag) {
        textfieldRename.setVisible(aFlag);
       
    }
    
}
