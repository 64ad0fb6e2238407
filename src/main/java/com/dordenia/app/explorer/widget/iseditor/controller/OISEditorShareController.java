/*
 * Handles the SHARE and CANCEL_SHARE commands of a share panel. After page.getValue_2 passes,
 * SHARE closes the parent share frame and opens a format-choice frame, which is built once and
 * reused later. Both buttons of that frame close it and reopen the parent frame with closing
 * enabled and its before-close step turned off. Only the second button also stores the chosen
 * format in the model and starts the share thread. CANCEL_SHARE stops a running share thread or
 * otherwise closes the panel's frame.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorSharePanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OISEditorShareController implements ActionListener {

    private OISEditorShareModel model;
    private OISEditorSharePanel page;

    /**
     * The parent frame and its lock frame are captured on the first SHARE only and kept for all
     * later shares.
     */
    private OBaseFrame parentShareFrame;
    private ChooseExportFormatFrame chooseFormatframe;
    private OBaseFrame lockingFrame;

    public void setModel(OISEditorShareModel model) {
        this.model = model;
    }

    public void setPage(OISEditorSharePanel page) {
        this.page = page;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("SHARE")) {
            // When getValue_2 returns false, nothing else happens.
            if (this.page.getValue_2()) {
                if (this.parentShareFrame == null) {
                    this.parentShareFrame = FrameUtil.getParentFrame(this.page);
                    this.lockingFrame = this.parentShareFrame.getLockFrame();
                }
                this.parentShareFrame.close();
                this.showChooseShareFormatFrame();
            }
        } else if (command.equals("CANCEL_SHARE")) {
            // While the share thread is running, cancel only stops it; otherwise the panel's frame
            // is closed.
            if (this.model.isStart()) {
                this.model.stopShareThread();
            } else {
                this.page.closeFrame();
            }
        }
    }

    /**
     * 显示选择共享的格式的界面
     */
    private void showChooseShareFormatFrame() {
        // On reuse, the frame is locked to the parent's current lock frame, not to the one
        // captured on the first SHARE.
        if (this.chooseFormatframe != null) {
            this.chooseFormatframe.open();
            if (this.parentShareFrame.getLockFrame() != null) {
                this.chooseFormatframe.lockFrame(this.parentShareFrame
                        .getLockFrame());
            }
            return;
        }
        // 此处需要判断是仅仅是一个文件共享还是 整个编辑器的的所有共享
        String filetype = "";
        // More than one isid gives "org"; with one isid the type comes from its snippet's
        // "dformat" property, or stays empty when that property is absent.
        if (this.model.getListIsid().size() > 1) {
            filetype = "org";
        } else {
            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(this.model.getListIsid().get(0), "", false);
            Object objDformat = infoSnippet.getProperty().get("dformat");
            if (objDformat == null) {
                filetype = "";
            } else {
                // 获取文件的类型
                filetype = objDformat.toString();
            }
        }
        this.chooseFormatframe = new ChooseExportFormatFrame(
                UIAdapterUtil.getInstance().getLocalString(
                        "ISEditor_Tip_ChooseShareFormat"),
                UIAdapterUtil.getInstance().getLocalString(
                        "ISEditor_RadioButton_ChooseShareFormat"),
                filetype);
        // The choice frame copies its frame class and icon from the parent share frame.
        this.chooseFormatframe.setFrameClass(this.parentShareFrame
                .getFrameClass());
        this.chooseFormatframe.setFrameIcon(this.parentShareFrame
                .getFrameIcon());
        this.chooseFormatframe.setTitle(UIAdapterUtil.getInstance()
                .getLocalString("ISEditor_FrameTitle_ChooseShareFormat"));
        // "Yes" only closes the choice frame and reopens the parent; no format is stored and no
        // sharing starts.
        this.chooseFormatframe.getBtnYes().addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        OISEditorShareController.this.chooseFormatframe.close();
                        if (OISEditorShareController.this.parentShareFrame != null) {
                            OISEditorShareController.this.parentShareFrame
                                    .setCloseEnabled(true);
                            // The reopened parent has its before-close step turned off, so closing
                            // it later skips that step.
                            OISEditorShareController.this.parentShareFrame
                                    .getFrameExecuter().setDoBeforeCloseEnabled(
                                    false);
                            OISEditorShareController.this.parentShareFrame
                                    .open();
                            if (OISEditorShareController.this.parentShareFrame
                                    .getLockFrame() != null) {
                                OISEditorShareController.this.parentShareFrame
                                        .lockFrame(OISEditorShareController.this.parentShareFrame
                                                .getLockFrame());
                            }
                        }
                    }
                });
        // The second button is relabeled with the share label; it is the button that starts
        // sharing.
        this.chooseFormatframe.getBtnNo().setText(
                UIAdapterUtil.getInstance().getLocalString("Pips_Label_Share"));
        this.chooseFormatframe.getBtnNo().addActionListener(
                new ActionListener() {

                    // Records whether the Dordenia format was chosen, reopens the share frame the
                    // same way as "Yes", and only then starts the share thread.
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // 如果为cydow文件
                        boolean dordeniaFormat = OISEditorShareController.this.chooseFormatframe
                                .isDordeniaFormat();
                        // 在这里选择了是否是Cydow格式
                        OISEditorShareController.this.model
                                .setComplete(dordeniaFormat);
                        // The format flag is read before the choice frame is closed.
                        OISEditorShareController.this.chooseFormatframe.close();
                        if (OISEditorShareController.this.parentShareFrame != null) {
                            OISEditorShareController.this.parentShareFrame
                                    .setCloseEnabled(true);
                            OISEditorShareController.this.parentShareFrame
                                    .getFrameExecuter().setDoBeforeCloseEnabled(
                                    false);
                            OISEditorShareController.this.parentShareFrame
                                    .open();
                            if (OISEditorShareController.this.parentShareFrame
                                    .getLockFrame() != null) {
                                OISEditorShareController.this.parentShareFrame
                                        .lockFrame(OISEditorShareController.this.parentShareFrame
                                                .getLockFrame());
                            }
                        }
                        // 开始进入到共享线程中
                        OISEditorShareController.this.model
                                .startShareThread();
                    }
                });
        // On first build the frame is locked to the lock frame captured at the first SHARE, if
        // there was one.
        this.chooseFormatframe.open();
        if (this.lockingFrame != null) {
            this.chooseFormatframe.lockFrame(this.lockingFrame);
        }
    }

    public ChooseExportFormatFrame getChooseFormatframe() {
        return chooseFormatframe;
    }
}
