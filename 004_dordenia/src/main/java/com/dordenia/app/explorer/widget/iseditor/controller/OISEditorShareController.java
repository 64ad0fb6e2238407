/*
 * Controller for the share panel that turns button commands into calls on OISEditorShareModel:
 * start, stop or retry sharing, copy the share link, or step back. A share either starts at once,
 * or it first closes the share frame and opens a format chooser; the chooser's share button
 * records the format choice, reopens the share frame and starts sharing. The parent share frame
 * and its lock frame are looked up on the first SHARE and reused after that. The chooser is built
 * once and only reopened on later calls.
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
    /**
     * Model
     */
    private OISEditorShareModel model;
    /**
     * Page
     */
    private OISEditorSharePanel page;
    /**
     * 分享窗口
     */
    private OBaseFrame parentShareFrame;

    private ChooseExportFormatFrame chooseFormatframe;

    /**
     * 加锁Frame
     */
    private OBaseFrame lockingFrame;

    /**
     * set the model
     */
    public void setModel(OISEditorShareModel model) {
        this.model = model;
    }

    /**
     * set the page
     */
    public void setPage(OISEditorSharePanel page) {
        this.page = page;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("SHARE")) {
            // 分享
            if (page.getValue()) {
                // The parent frame and its lock frame are fetched only once, so later SHAREs reuse
                // the frame found the first time.
                if (parentShareFrame == null) {
                    parentShareFrame = FrameUtil.getParentFrame(page);
                    lockingFrame = parentShareFrame.getLockFrame();
                }
                // When isShareByDordenia() is true sharing starts at once; otherwise the share frame
                // closes and sharing starts from the chooser.
                if (model.isShareByDordenia()) {
                    model.startShareThread();
                } else {
                    parentShareFrame.close();
                    showChooseShareFormatFrame();
                }
            }

        } else if (command.equals("CANCEL_SHARE")) {
            // 取消分享//停止分享
            if (model.isStart()) {
                model.stopShareThread();
            } else {
                page.closeFrame();
            }
        } else if (command.equals("RETRY")) {
            // 重试
            // 1.把失败的所有ID放入等待分享
            model.getListIsViews().clear();
            model.getListIsViews().addAll(model.getFailList());
            // 2.开启分享
            model.startShareThread();
        } else if (command.equals("COPY_SHARE_LINK")) {
            // 复制分享链接
            page.copyShareLink();
        } else if (command.equals("LAST")) {
            page.doLast();
        }
    }

    /**
     * 显示分享格式选择窗口
     */
    private void showChooseShareFormatFrame() {
        // An existing chooser is reopened and locked again to the share frame's current lock
        // frame, if one exists.
        if (chooseFormatframe != null) {
            chooseFormatframe.open();
            if (parentShareFrame.getLockFrame() != null) {
                chooseFormatframe.lockFrame(parentShareFrame.getLockFrame());
            }
            return;
        }
        String filetype = "";
        // With more than one snippet id the file type is "org". With a single id it is that
        // snippet's dformat property, or empty if the property is missing.
        if (model.getListIsid().size() > 1) {
            filetype = "org";
        } else {
            InfoSnippet infoSnippet = OISEditorProcessor
                    .getInfoSnippet((String) model.getListIsid().get(0), "", false);
            Object objDformat = infoSnippet.getProperty().get("dformat");
            if (objDformat == null) {
                filetype = "";
            } else {
                filetype = objDformat.toString();
            }
        }
        chooseFormatframe = new ChooseExportFormatFrame(
                UIAdapterUtil.getInstance().getLocalString("ISEditor_Tip_ChooseShareFormat"),
                UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioButton_ChooseShareFormat"), filetype);
        chooseFormatframe.setFrameClass(parentShareFrame.getFrameClass());
        chooseFormatframe.setFrameIcon(parentShareFrame.getFrameIcon());
        chooseFormatframe
                .setTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_FrameTitle_ChooseShareFormat"));
        // The yes button closes the chooser and reopens the share frame with closing enabled and
        // its before-close step turned off, without starting a share.
        chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFormatframe.close();
                if (parentShareFrame != null) {
                    parentShareFrame.setCloseEnabled(true);
                    parentShareFrame.getFrameExecuter().setDoBeforeCloseEnabled(false);
                    parentShareFrame.open();
                    if (parentShareFrame.getLockFrame() != null) {
                        parentShareFrame.lockFrame(parentShareFrame.getLockFrame());
                    }
                }
            }
        });
        // The no button is relabelled as the share action. It stores isDordeniaFormat() as the
        // model's complete flag, reopens the share frame the same way as the yes button, and only
        // then starts the share thread.
        chooseFormatframe.getBtnNo()
                .setText(UIAdapterUtil.getInstance().getLocalString("Pips_Label_Share"));
        chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
                model.setComplete(dordeniaFormat);
                chooseFormatframe.close();
                if (parentShareFrame != null) {
                    parentShareFrame.setCloseEnabled(true);
                    parentShareFrame.getFrameExecuter().setDoBeforeCloseEnabled(false);
                    parentShareFrame.open();
                    if (parentShareFrame.getLockFrame() != null) {
                        parentShareFrame.lockFrame(parentShareFrame.getLockFrame());
                    }
                }
                model.startShareThread();
            }
        });
        chooseFormatframe.open();
        // On the first open, the chooser is locked to the lock frame saved on the first SHARE.
        if (lockingFrame != null) {
            chooseFormatframe.lockFrame(lockingFrame);
        }
    }

    public ChooseExportFormatFrame getChooseFormatframe() {
        return chooseFormatframe;
    }

}
