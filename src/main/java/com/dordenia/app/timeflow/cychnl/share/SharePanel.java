/*
 * Builds the share form with absolute bounds on a layered pane. It holds a contact dropdown whose
 * channel (email or cloud ID) follows the model's flag, an inline error tip, a note area, three
 * buttons and a hidden waiting overlay. The LayoutHandler copies the parent's size into the model
 * and reruns calParameters, so every bound comes from that size plus the model's spacing metrics.
 * Key and focus listeners on the dropdown refresh the error tip through changeRrrorTip, which uses
 * recalErrorCount, retrieveData and containsContact. getValue checks the contact blocks and, on
 * success, writes the contacts and the note into the model.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.ContactDataLoader;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class SharePanel extends BasePanel {

    private ShareModel model;
    private JLayeredPane layeredPane;

    private JLabel labelTip;
    private OSearchDropdown contactInput;

    private JLabel labelNote;
    private OTextArea textarea;

    private JPanel panelMain;
    private JLabel error;
    private Font bodyFont;
    private OWaiting waitingPanel;
    private UIAdapterUtil adapter;
    private OButtonEx btnOk;
    private OButtonEx btnCancel;
    private OButtonEx btnClose;
    private JPanel line;

    private JLabel labelErrorTip;
    private ImageIcon imageErr;

    /**
     * Error state last shown in labelErrorTip: 0 for none, 1 for exactly one invalid block, 2 for
     * more than one. changeRrrorTip compares against it to skip redraws when nothing changed.
     */
    private int errorBlockCount;

    /**
     * Rebuilt by recalErrorCount; changeRrrorTip reads its first entry straight after that
     * rebuild.
     */
    private List<OInnerBlock> errorBlocklist;

    private static final Logger LOGGER = OriLog.getLogger(SharePanel.class.getName());

    public SharePanel(ShareModel model) {

        this.model = model;
        init();
    }

    /**
     * initComponents must run first, because calParameters and addComponents both dereference the
     * components it creates.
     */
    private void init() {

        initComponents();
        calParameters();
        addComponents();
    }

    public void initComponents() {

        adapter = UIAdapterUtil.getInstance();
        // LayoutHandler sizes only the layered pane; every other component gets explicit bounds
        // from calParameters.
        this.setLayout(new LayoutHandler());
        this.setOpaque(false);
        this.setBackground(adapter.getGlobalColor("WHITE"));

        layeredPane = new JLayeredPane();
        layeredPane.setLayout(null);
        layeredPane.setVisible(true);
        layeredPane.setOpaque(false);

        waitingPanel = new OWaiting("");
        // These bounds use the model's current size, which is 0 by 0 unless the caller set it;
        // calParameters and later layout passes replace them.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        waitingPanel.setVisible(false);
        // POPUP_LAYER sits above the DEFAULT_LAYER that holds panelMain, so when the overlay is
        // shown it covers the form.
        layeredPane.add(waitingPanel, JLayeredPane.POPUP_LAYER);

        add(layeredPane);

        bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        panelMain = new JPanel();
        panelMain.setLayout(null);
        panelMain.setOpaque(false);


        error = new JLabel();
        error.setVisible(false);
        error.setHorizontalAlignment(JLabel.CENTER);
        error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

        labelTip = new JLabel();
        labelTip.setFont(bodyFont);

        contactInput = new OSearchDropdown();
        ContactDataLoader dataLoader = new ContactDataLoader();
        // The dropdown model and its data loader are given the same channel type, and the tip
        // label text is picked to match that channel.
        if(model.isIsDordeniaCloudType()){
            contactInput.getModel().setChannelType(ChannelType.CYDOWCLOUD);
            dataLoader.setChannelType(ChannelType.CYDOWCLOUD);
            labelTip.setText(adapter.
                    getLocalString("TimeFlow_Share_Label_ContactDordenia"));
        }else{
            contactInput.getModel().setChannelType(ChannelType.EMAIL);
            dataLoader.setChannelType(ChannelType.EMAIL);
            labelTip.setText(adapter.
                    getLocalString("TimeFlow_Share_Label_ContactEmail"));
        }

        contactInput.setDataLoader(dataLoader);

        imageErr=new ImageIcon(adapter
                .getGlobalImage("/basic/widget/input_error_small.png"));

        labelErrorTip = new JLabel();
        labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        errorBlockCount=0;
        errorBlocklist=new ArrayList<OInnerBlock>();

        contactInput.addKeyListener(new KeyAdapter(){

            public void keyReleased(final KeyEvent e){
                // Enter is ignored while the dropdown's suggestion list is showing. Otherwise
                // Enter, Delete, Backspace, comma, full-width comma and space each trigger a
                // refresh of the error tip.
                if(e.getKeyCode() != KeyEvent.VK_ENTER || contactInput.getListMenu() == null
                        || !contactInput.getListMenu().isShowing()){

                    char c = e.getKeyChar();
                    if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_DELETE
                            || e.getKeyCode() == KeyEvent.VK_BACK_SPACE
                            || c == ',' || c == '，'|| c == ' ') {
                        changeRrrorTip();
                    }

                }
            }
        });

        contactInput.addFocusListener(new FocusAdapter(){

            public void focusLost(FocusEvent e){
                // As with the key handler, the tip is left alone while the suggestion list is on
                // screen.
                if(contactInput.getListMenu() == null
                        || !contactInput.getListMenu().isShowing()){
                    changeRrrorTip();
                }
            }
        });

        labelNote = new JLabel(adapter
                .getLocalString("TimeFlow_Share_Label_TextArea"));
        labelNote.setFont(bodyFont);

        textarea = new OTextArea();

        line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        // The separator line is added to this panel itself rather than to the layered pane, and
        // calParameters sets its bounds.
        add(line);

        btnOk = new OButtonEx(adapter.getLocalString("TimeFlow_Share_Btn_Last"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        btnCancel = new OButtonEx(adapter.getLocalString("TimeFlow_Share_Btn_Share"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        btnClose = new OButtonEx(adapter.getLocalString("TimeFlow_Share_Btn_Cancel"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    }

    /**
     * Must follow initComponents. The error label goes on POPUP_LAYER so that, when shown, it sits
     * above panelMain.
     */
    public void addComponents() {

        panelMain.add(contactInput);
        panelMain.add(labelTip);
        panelMain.add(labelErrorTip);
        panelMain.add(labelNote);

        panelMain.add(textarea);

        panelMain.add(btnOk);
        panelMain.add(btnCancel);
        panelMain.add(btnClose);

        layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);

        layeredPane.add(error, JLayeredPane.POPUP_LAYER);
    }

    /**
     * Each position stacks downward from offsety. With space 10, heightComp 30 and width 600, tipW
     * is 600 - 80 = 520 and x is 40. labelTip sits at y 20, contactInput at 20 + 10 + 30 = 60,
     * labelErrorTip at 60 + 30 + 5 = 95, and labelNote at 95 + 20 + 5 = 120.
     */
    public void calParameters() {

        panelMain.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());

        int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;
        int offsetx = model.getSpace() * 4;
        int offsety = model.getSpace() * 2;
        labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());

        offsety = offsety + model.getSpace();
        // getHeight returns the height just assigned by setBounds, so each step depends on the
        // previous component having been placed first.
        offsety += labelTip.getHeight();
        contactInput.setBounds(offsetx, offsety, tipW, model.getHeightComp());

        offsety += contactInput.getHeight();
        offsety += model.getSpace()/2;
        // The division is done in integers first: heightComp 31 gives 31 / 3 = 10, and 10 times 2
        // is 20.
        labelErrorTip.setBounds(offsetx, offsety, tipW, model.getHeightComp()/3*2);

        offsety += labelErrorTip.getHeight();
        offsety += model.getSpace()/2;
        labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());

        offsety += contactInput.getHeight();
        offsety += model.getSpace();
        // The note area takes whatever height is left above the button strip and a 7 x space
        // margin. With a small or 0-sized panel this value can come out negative.
        int textareaH = model.getHeightWorkPanel() - offsety - btnOk.getDefaultSize().height - 7 * model.getSpace();
        textarea.setBounds(offsetx, offsety, tipW, textareaH);

        offsety += textarea.getHeight();
        offsety += model.getSpace() * 3;
        line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);

        // The overlay ends 2 x space above the buttons' top edge (height - button height - 2 x
        // space). The error label ends exactly at that edge, so neither one covers the buttons.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel()
                - btnCancel.getDefaultSize().height - 4 * model.getSpace());

        error.setBounds(0, 0, model.getWidthWorkPanel(),
                (int) (model.getHeightWorkPanel()
                        - btnCancel.getDefaultSize().getHeight()
                        - 2 * model.getSpace()));

        // The buttons are right-aligned with 2 x space gaps, and the row's y comes from btnOk's
        // default height. With width 600, button width 80 and space 10, btnClose x is 600 - 80 -
        // 20 = 500, btnCancel x is 600 - 160 - 40 = 400, and btnOk x is 600 - 240 - 60 = 300.
        btnOk.setBounds(model.getWidthWorkPanel() - btnOk.getDefaultSize().width*3 - 6 * model.getSpace(),
                model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2 * model.getSpace(),
                btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);

        btnCancel.setBounds(model.getWidthWorkPanel() - btnCancel.getDefaultSize().width*2 - 4 * model.getSpace(),
                model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2 * model.getSpace(),
                btnCancel.getDefaultSize().width, btnCancel.getDefaultSize().height);

        btnClose.setBounds(model.getWidthWorkPanel() - btnCancel.getDefaultSize().width - 2 * model.getSpace(),
                model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2 * model.getSpace(),
                btnCancel.getDefaultSize().width, btnCancel.getDefaultSize().height);
    }

    public boolean getValue(){
        List<OInnerBlock> blocks= contactInput.getAllBlocks();
        if(blocks.size()<1){
            if(model.isIsDordeniaCloudType()){
                OISEditorTool.showAlertFrame(this, 
                        adapter.getLocalString("TimeFlow_Share_Tip_IDNotNull"));
            }else {
                OISEditorTool.showAlertFrame(this, 
                        adapter.getLocalString("TimeFlow_Share_Tip_EmailNotNull"));
            }
            return false;
        }else{

            for(OInnerBlock block:blocks){
                if(block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)){

                    if(model.isIsDordeniaCloudType()){
                        OISEditorTool.showAlertFrame(this, 
                                adapter.getLocalString("TimeFlow_Share_Tip_ContactFormatErrID"));
                    } else{     
                        OISEditorTool.showAlertFrame(this, 
                                adapter.getLocalString("TimeFlow_Share_Tip_ContactFormatErrEmail"));
                    }
                    return false;
                }else if(!block.getInnerText().isEmpty() && block.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
                    OISEditorTool.showAlertFrame(this, 
                            adapter.getLocalString("TimeFlow_Share_Tip_ContactEditingErrID"));
                    return false;
                }else {
                    // This check only applies when there is exactly one block, so an empty block
                    // among several passes and is simply not recorded below.
                    if(blocks.size()==1 && block.getInnerText().isEmpty()){

                        OISEditorTool.showAlertFrame(this, 
                                adapter.getLocalString("TimeFlow_Share_End_Edit"));
                        return false;
                    }
                }
            }

            for(OInnerBlock block:blocks){
                if(!block.getInnerText().isEmpty()){
                    StringBuilder contact=new StringBuilder();
                    contact.append(block.getText());
                    contact.append("<");
                    contact.append(block.getInnerText());
                    contact.append(">");

                    // listContact is not cleared here, so entries from earlier successful calls
                    // remain; the contains check only stops the same string being added twice.
                    if (!model.getListContact().contains(contact.toString())) {
                        model.getListContact().add(contact.toString());
                    }
                }
            }

            model.setShareNote(textarea.getText());

            return true;
        }
    }

    /**
     * Rebuilds errorBlocklist with every ERROR block in input order and returns how many there
     * are, which is 0 for empty input.
     */
    public int recalErrorCount(){

        List<OInnerBlock> blocks= contactInput.getAllBlocks();
        
        errorBlocklist.clear();
        
        if(blocks.size()>0){

            for(OInnerBlock block:blocks){
                if(block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)){
                    errorBlocklist.add(block);
                }     
            }
        }

        return errorBlocklist.size();
    }

    public void changeRrrorTip(){

        int errorCount = 0;
        errorCount = recalErrorCount();

        // Counts above 1 collapse to 2, so going from three errors to two changes nothing visible
        // and skips the refresh.
        if(errorCount > 1)
            errorCount = 2;

        // A count that stays at 1 still refreshes, because the single invalid block may now be a
        // different entry needing a different message.
        if(errorBlockCount != errorCount || ((errorBlockCount == errorCount) && errorCount == 1)){

            errorBlockCount=errorCount;

            if(errorBlockCount == 1){
                OInnerBlock block = errorBlocklist.get(0);
                String name = block.getText();

                // For one bad entry, text that matches the channel's format gets the TypeTip
                // string. Otherwise containsContact chooses between the ContactNo... and
                // No...Contact strings for the current mode.
                if(retrieveData(name)){

                    if(!model.isIsDordeniaCloudType()){

                        labelErrorTip.setText(adapter
                                .getLocalString("TimeFlow_Share_Label_EmailTypeTip"));

                    }else{

                        labelErrorTip.setText(adapter
                                .getLocalString("TimeFlow_Share_Label_DordeniaTypeTip"));
                    }

                }else{

                    boolean ret = containsContact(name);

                    if(!model.isIsDordeniaCloudType()){

                        if(ret){

                            labelErrorTip.setText(adapter
                                    .getLocalString("TimeFlow_Share_Label_ContactNoEmail"));

                        }else{

                            labelErrorTip.setText(adapter
                                    .getLocalString("TimeFlow_Share_Label_NoEmailContact"));
                        }

                    }else{

                        if(ret){

                            labelErrorTip.setText(adapter
                                    .getLocalString("TimeFlow_Share_Label_ContactNoDordenia"));

                        }else{

                            labelErrorTip.setText(adapter
                                    .getLocalString("TimeFlow_Share_Label_NoDordeniaContact"));
                        }
                    }
                }

                labelErrorTip.setIcon(imageErr);

            }else if(errorBlockCount == 0){

                labelErrorTip.setText("");
                labelErrorTip.setIcon(null);

            }else{

                if(!model.isIsDordeniaCloudType()){

                    labelErrorTip.setText(adapter
                            .getLocalString("TimeFlow_Share_Label_EmailTip"));

                }else{

                    labelErrorTip.setText(adapter
                            .getLocalString("TimeFlow_Share_Label_DordeniaTip"));
                }

                labelErrorTip.setIcon(imageErr);
            }

            labelErrorTip.revalidate();
            labelErrorTip.repaint();
        }
    }

    /**
     * Trims the text and runs find with the mode's pattern. In email mode any '@' on the line is
     * enough, so "x@" passes. In cloud mode only digits are allowed, and because * permits zero of
     * them an empty string also passes.
     */
    public boolean retrieveData(String text) {

        boolean ret = false;
        text = text.trim();

        if (null != text) {

            String check= "";

            if(!model.isIsDordeniaCloudType()){
                check= "^.*@.*$";

            }else{

                check= "^[0-9]*$";
            }

            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            boolean r1 = mat.find();
            ret = r1;
        }

        return ret;
    }

    /**
     * Returns true when OISEditorProcessor finds at least one contact with this exact name. A null
     * or empty result gives false, and any exception is logged and also yields false.
     */
    public boolean containsContact(String name) {

        boolean ret = false;
        try{

            String fieldLists = "id,name";
            String condition = "deleted =0 "
                    + " and " + " name= " + "'" + DataStoreUtil.sqlEscapeSingleQuote(name) + "'";
            List<ContactsContact> contacts = OISEditorProcessor.getContactsByName(name);  
            if((contacts != null) && (!contacts.isEmpty())){

                ret = true;

            }else{

                ret= false;
            }
        }catch(Exception ex){
            LOGGER.error(OriLog.logStack(ex));
        }
        
        return ret;
    }

    public ShareModel getModel() {
        return model;
    }


    public void setModel(ShareModel model) {
        this.model = model;
    }


    public OSearchDropdown getContactInput() {
        return contactInput;
    }


    public void setContactInput(OSearchDropdown contactInput) {
        this.contactInput = contactInput;
    }


    public OWaiting getWaitingPanel() {
        return waitingPanel;
    }


    public void setWaitingPanel(OWaiting waitingPanel) {
        this.waitingPanel = waitingPanel;
    }

    public OButtonEx getBtnOk() {
        return btnOk;
    }

    public OButtonEx getBtnCancel() {
        return btnCancel;
    }

    public OButtonEx getBtnClose() {
        return btnClose;
    }

    public JLabel getError() {
        return error;
    }


    /**
     * Drives all sizing. It reports no minimum or preferred size, and on each layout pass it
     * stretches the layered pane to the parent, writes the parent's size into the model and
     * recomputes every bound through calParameters.
     */
    public class LayoutHandler implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }


        public void removeLayoutComponent(Component comp) {
        }


        public Dimension preferredLayoutSize(Container parent) {

            return minimumLayoutSize(parent);
        }


        public Dimension minimumLayoutSize(Container parent) {

            return null;
        }

        public void layoutContainer(Container parent) {

            layeredPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            // The model must hold the new size before calParameters runs, since every bound there
            // is computed from these two values.
            getModel().setWidthWorkPanel(parent.getWidth());
            getModel().setHeightWorkPanel(parent.getHeight());

            calParameters();

            revalidate();
            repaint();

        }

    }
}
