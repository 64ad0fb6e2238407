/*
 * Runs the share flow of the info-snippet editor and adds contacts picked from the search
 * dropdown. A "SHARE" action closes the share panel and opens an export-format chooser, while
 * "CANCEL_SHARE" either stops a running share or closes the panel. The chooser's buttons reopen
 * the enclosing frame, and only the button relabelled as share records the format choice and
 * starts the model's share thread. setModel and setPage must be called before any event arrives,
 * since every handler dereferences model or page.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorSharePanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OISEditorShareController implements ActionListener, SearchDropdownClickListener {
    private OISEditorShareModel model;
    private OISEditorSharePanel page;

    /**
     * Filled on the first accepted "SHARE" and reused afterwards; the chooser's Yes/No handlers
     * reopen this frame and read its frame class and icon.
     */
    private OBaseFrame parentShareFrame;
    /**
     * Built on the first share and reopened on later shares, so its default format and listeners
     * come from that first build.
     */
    private ChooseExportFormatFrame chooseFormatframe;
    private OBaseFrame lockingFrame;

    public OISEditorShareController() {
    }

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
            // Nothing happens on "SHARE" unless page.getValue_2() returns true.
            if (page.getValue_2()) {
                // The parent and lock frames are looked up once, so later shares reuse the frames
                // found the first time.
                if(parentShareFrame == null){
                    parentShareFrame = FrameUtil.getParentFrame(page);
                    lockingFrame = parentShareFrame.getLockFrame();
                    parentShareFrame.getFrameOwner();
                }
                // The panel is closed before the chooser opens, and the chooser's handlers reopen
                // the parent frame afterwards.
                page.closeFrame();
                showChooseShareFormatFrame();
            }
        } else if (command.equals("CANCEL_SHARE")) {
            // While the model reports a running share, cancelling stops that thread and leaves the
            // panel open; otherwise it closes the panel.
            if (model.isStart()) {
                model.stopShareThread();
            } else {
                page.closeFrame();
            }

        }
    }

    private void showChooseShareFormatFrame() {
        // Reuse path: reopen and relock the existing chooser without recomputing the default
        // format.
        if (chooseFormatframe != null){
            chooseFormatframe.open();
            if (lockingFrame != null) {
                chooseFormatframe.lockFrame(lockingFrame);
            }
            return;
        }
        String filetype = "";
        // Default format: more than one id gives "org"; a single id uses that snippet's "dformat"
        // property, or "txt" when it is absent. For ids ["a","b"] the default is "org"; the else
        // branch reads element 0, so it needs at least one id.
        if (model.getListIsid().size() > 1){
            filetype = "org";
        } else {
            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet((String) model.getListIsid().get(0),"",false);
            //todo 先默认用infosnippet的格式 做一次判断
            Object objDformat = infoSnippet.getProperty().get("dformat");
            if(objDformat == null){
                filetype = "txt";
            }else{
                filetype = objDformat.toString();
            }

        }
        chooseFormatframe = new ChooseExportFormatFrame(UIAdapterUtil.getInstance()
                .getLocalString("ISEditor_Tip_ChooseShareFormat"),
                UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioButton_ChooseShareFormat"),
                filetype
        );

        // Relies on parentShareFrame having been set by the "SHARE" branch, which is the only
        // caller.
        chooseFormatframe.setFrameClass(parentShareFrame.getFrameClass());
        chooseFormatframe.setFrameIcon(parentShareFrame.getFrameIcon());
        chooseFormatframe.setTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_FrameTitle_ChooseShareFormat"));
        chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Yes only closes the chooser and restores the parent frame, with closing enabled
                // and the before-close step turned off; no share is started.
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
        // The No button is relabelled with the share text and is the button that actually starts
        // sharing.
        chooseFormatframe.getBtnNo().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Label_Share"));
        chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
                // The format choice is stored before startShareThread so the thread sees it.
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
        if (lockingFrame != null) {
            chooseFormatframe.lockFrame(lockingFrame);
        }
    }

    @Override
    public void searchDropdownClick(SearchDropdownClickEvent e) {
        // Works on the copy returned by clone(), which the callback later edits and passes to
        // updateCompStatus.
        final OInnerBlock operObj = e.getOperObj().clone();
        // The block's inner text serves as the contact address and its visible text as the contact
        // name.
        String contactAddr = operObj.getInnerText();
        String contactName = operObj.getText();
        ChannelContact contact = new ChannelContact();
        contact.setContactAddr(contactAddr);
        contact.setContactName(contactName);
        // When the dialog calls back, the block's text is replaced by the saved contact name and
        // the contact input redraws it.
        ONormalFrame frame = AddContactDialog.showDialog(contact, new AddContactDialog.CallBack(){
            @Override
            public void execute(ChannelContact channelContact) {
                operObj.setText(channelContact.getContactName());
                page.getContactInput().updateCompStatus(operObj);
            }
        });
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        frame.setFrameClass(parentFrame.getFrameClass());
        frame.setFrameIcon(parentFrame.getFrameIcon());
        frame.open();
        // The dialog locks the editor's parent frame until it is closed.
        frame.lockFrame(parentFrame);
    }
}
