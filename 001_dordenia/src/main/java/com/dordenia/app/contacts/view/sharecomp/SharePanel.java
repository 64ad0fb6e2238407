/*
 * Builds a contact-sharing form: a prompt label, a contact-entry dropdown, a note text area and
 * three buttons, all placed at absolute positions inside a layered pane that also holds a waiting
 * overlay and a full-width error label. The constructor creates the components, computes their
 * bounds from the ShareModel sizes, then adds them. LayoutHandler feeds the panel's real size back
 * into the model and recomputes every bound on each layout pass. Key and focus events on the
 * dropdown re-count its error blocks and refresh the tip line under it. getValue validates the
 * blocks and, on success, writes the contact strings and note into the model. The model's
 * cloud-type flag chooses the channel, the format check and every message.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.view.sharecomp.model.ShareModel;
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
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class SharePanel extends BasePanel {

    /**
     * Holds the work-panel size, spacing and component height that drive every bound, and receives
     * the collected contacts and note.
     */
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
     * Last error state shown in labelErrorTip, clamped to 0, 1 or 2, where 2 stands for two or
     * more error blocks.
     */
    private int errorBlockCount;
    /**
     * Refilled from scratch by recalErrorCount on every check, so changeRrrorTip can read the
     * single error block at index 0.
     */
    private List<OInnerBlock> errorBlocklist;

    private static final Logger logger = OriLog.getLogger(SharePanel.class.getName());

    public SharePanel(ShareModel model) {
        this.model = model;
        init();
    }

    // <editor-fold defaultstate="collapsed" desc="Init">
    private void init() {
        // The order matters: calParameters sets bounds on components that initComponents creates
        // and reads btnOk's default size, and addComponents adds panelMain, which calParameters
        // has already sized.
        initComponents();
        calParameters();
        addComponents();
    }

    public void initComponents() {
        adapter = UIAdapterUtil.getInstance();
        //create panel
        setLayout(new LayoutHandler());
        setOpaque(false);
        setBackground(adapter.getGlobalColor("WHITE"));

        //create layered pane
        layeredPane = new JLayeredPane();
        layeredPane.setLayout(null);
        layeredPane.setVisible(true);
        layeredPane.setOpaque(false);

        //create waiting panel
        waitingPanel = new OWaiting("");
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        waitingPanel.setVisible(false);
        // Layer 300 is the same depth as JLayeredPane.POPUP_LAYER, which the error label uses, so
        // both sit above the form on DEFAULT_LAYER.
        layeredPane.add(waitingPanel, new Integer(300));
        add(layeredPane);

        //create components
        bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");



        panelMain = new JPanel();
        panelMain.setLayout(null);
        panelMain.setOpaque(false);

        //create error label
        error = new JLabel();
        error.setVisible(false);
        error.setHorizontalAlignment(SwingConstants.CENTER);
        error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

        labelTip = new JLabel();
        labelTip.setFont(bodyFont);


        contactInput = new OSearchDropdown();
        ContactDataLoader dataLoader = new ContactDataLoader();
        // The dropdown model and its data loader get the same channel type, and the prompt text is
        // chosen to match.
        if (model.isIsDordeniaCloudType()) {
            contactInput.getModel().setChannelType(ChannelType.CYDOWCLOUD);
            dataLoader.setChannelType(ChannelType.CYDOWCLOUD);
            labelTip.setText(adapter.getLocalString("Contacts_Share_Label_ContactDordenia"));
        } else {
            contactInput.getModel().setChannelType(ChannelType.EMAIL);
            dataLoader.setChannelType(ChannelType.EMAIL);
            labelTip.setText(adapter.getLocalString("Contacts_Share_Label_ContactEmail"));
        }
        contactInput.setDataLoader(dataLoader);
        imageErr = new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error_small.png"));
        labelErrorTip = new JLabel();
        labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
        labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
        errorBlockCount = 0;

        errorBlocklist = new ArrayList();
        //<editor-fold defaultstate="collapsed" desc="Listener Fire">
        contactInput.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                // The empty branch leaves Enter alone while the suggestion list is visible.
                // Otherwise Enter, Delete, Backspace, an ASCII comma, a full-width comma or a
                // space re-runs the error check.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && contactInput.getListMenu() != null && contactInput.getListMenu().isShowing() == true) {
                } else {
                    char c = e.getKeyChar();
                    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || c == ',' || c == '，' || c == ' ') {
                        changeRrrorTip();
                    }
                }

            }
        });

        contactInput.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // The check is skipped while the suggestion list is showing, because focus can
                // leave the input for the list before an entry is finished.
                if (contactInput.getListMenu() == null || contactInput.getListMenu().isShowing() == false) {
                    changeRrrorTip();
                }
            }
        });

        //</editor-fold>
        labelNote = new JLabel(adapter.getLocalString("Contacts_Share_Label_TextArea"));
        labelNote.setFont(bodyFont);

        textarea = new OTextArea();


        line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        // The separator is added to this panel directly, not to panelMain, and its bounds come
        // from calParameters like the others.
        add(line);

        btnOk = new OButtonEx(adapter.getLocalString("Contacts_Share_Btn_Last"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel = new OButtonEx(adapter.getLocalString("Contacts_Share_Btn_Share"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnClose = new OButtonEx(adapter.getLocalString("Contacts_Share_Btn_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

    }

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
        // Put on POPUP_LAYER so that, once a caller makes it visible through getError, it covers
        // the form above the button row.
        layeredPane.add(error, JLayeredPane.POPUP_LAYER);


    }
    // </editor-fold>

    public void calParameters() {
        panelMain.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        // Worked example with space 10, work panel 400x300, component height 30 and buttons 80x30:
        // tipW is 320, offsetx is 40 and the first offsety is 20.
        int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;
        int offsetx = model.getSpace() * 4;
        int offsety = model.getSpace() * 2;

        labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());



        offsety += model.getSpace();
        // getHeight returns the height just passed to setBounds, so offsety moves to 20 + 10 + 30
        // = 60 for the contact input.
        offsety += labelTip.getHeight();

        contactInput.setBounds(offsetx, offsety, tipW, model.getHeightComp());
        offsety += contactInput.getHeight();

        offsety += model.getSpace() / 2;
        // Integer division runs first, so a component height of 30 gives 20 and 32 also gives 20.
        labelErrorTip.setBounds(offsetx, offsety, tipW, model.getHeightComp() / 3 * 2);

        offsety += labelErrorTip.getHeight();
        offsety += model.getSpace() / 2;
        labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());


        // The note label's height is counted as the contact input's height, which is the same
        // heightComp. In the example offsety goes from 120 to 150, then to 160.
        offsety += contactInput.getHeight();
        offsety += model.getSpace();
        // The text area takes whatever height is left above the button row. In the example that is
        // 300 - 160 - 30 - 70 = 40.
        int textareaH = model.getHeightWorkPanel() - offsety - btnOk.getDefaultSize().height - 7 * model.getSpace();
        textarea.setBounds(offsetx, offsety, tipW, textareaH);


        offsety += textarea.getHeight();
        offsety += model.getSpace() * 3;
        line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);






        // The waiting overlay stops short of the buttons so they stay clickable. In the example it
        // is 230 high, and the error label is 250 high, ending where the buttons start.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel() - btnCancel.getDefaultSize().height - 4 * model.getSpace());
        error.setBounds(0, 0, model.getWidthWorkPanel(), (int) (model.getHeightWorkPanel() - btnCancel.getDefaultSize().getHeight() - 2 * model.getSpace()));


        // Buttons are right-aligned with 2*space between them and on the right margin. In the
        // example the three buttons sit at x 100, 200 and 300 and y 250, sized from btnOk's and
        // btnCancel's default sizes.
        btnOk.setBounds(
                model.getWidthWorkPanel() - btnOk.getDefaultSize().width * 3 - 6 * model.getSpace(),
                model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2 * model.getSpace(),
                btnOk.getDefaultSize().width,
                btnOk.getDefaultSize().height);
        btnCancel.setBounds(
                model.getWidthWorkPanel() - btnCancel.getDefaultSize().width * 2 - 4 * model.getSpace(),
                model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2 * model.getSpace(),
                btnCancel.getDefaultSize().width,
                btnCancel.getDefaultSize().height);

        btnClose.setBounds(
                model.getWidthWorkPanel() - btnCancel.getDefaultSize().width - 2 * model.getSpace(),
                model.getHeightWorkPanel() - btnOk.getDefaultSize().height - 2 * model.getSpace(),
                btnCancel.getDefaultSize().width,
                btnCancel.getDefaultSize().height);

    }

    /**
     * Returns false after showing one alert, on the first failure in this order: no blocks; then,
     * block by block, an error block, an editable block that still has inner text, or a lone block
     * with empty inner text. The contact list is only written to when every block passes.
     */
    public boolean getValue() {
        List<OInnerBlock> blocks = contactInput.getAllBlocks();

        if (blocks.size() < 1) {

            if (model.isIsDordeniaCloudType()) {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_IDNotNull"));
            } else {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_EmailNotNull"));
            }

            return false;
        } else {
            for (OInnerBlock block : blocks) {
                if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)) {

                    if (model.isIsDordeniaCloudType()) {
                        OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_ContactFormatErrID"));
                    } else {
                        OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_ContactFormatErrEmail"));
                    }

                    return false;
                } else if (!block.getInnerText().isEmpty() && block.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
                    // An editable block with inner text is still being typed, so an unfinished
                    // entry is rejected before anything is stored. This message has no separate
                    // email variant.
                    OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_ContactEditingErrID"));
                    return false;
                }

                // This runs inside the loop after the type checks. A single block with empty inner
                // text means nothing usable was entered.
                if (blocks.size() == 1 && block.getInnerText().isEmpty()) {
                    OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_End_Edit"));
                    return false;
                }

            }
            for (OInnerBlock block : blocks) {
                if (!block.getInnerText().isEmpty()) {
                    StringBuilder contact = new StringBuilder();
                    contact.append(block.getText());
                    contact.append("<");
                    contact.append(block.getInnerText());
                    contact.append(">");
                    //防重复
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
     * Counts the ERROR-type blocks currently in the dropdown and keeps them in errorBlocklist for
     * changeRrrorTip.
     */
    public int recalErrorCount() {
        List<OInnerBlock> blocks = contactInput.getAllBlocks();
        errorBlocklist.clear();
        if (blocks.size() > 0) {
            for (OInnerBlock block : blocks) {
                if (block.getType().equals(OInnerBlock.INNERBLOCKTYPE.ERROR)) {
                    errorBlocklist.add(block);
                }
            }
        }
        return errorBlocklist.size();
    }

    /**
     * The label is redrawn only when the clamped state changes, or whenever it stays at exactly
     * one error, because the single error block may differ from the last one and the message
     * depends on its text. For three errors, temp is clamped to 2 and the generic "many" message
     * is shown once.
     */
    public void changeRrrorTip() {
        int temp = 0;
        temp = recalErrorCount();
        if (temp > 1) {
            temp = 2;
        }
        if (errorBlockCount != temp || (errorBlockCount == temp && temp == 1)) {
            errorBlockCount = temp;
            if (errorBlockCount == 1) {
                OInnerBlock block = errorBlocklist.get(0);
                String name = block.getText();
                // If the text has the right form (contains "@" in email mode, only digits in cloud
                // mode), the problem is reported as a type issue. Otherwise the name is looked up
                // as a saved contact to tell "contact without an address" from "no such contact".
                if (retrieveData(name)) {
                    if (!model.isIsDordeniaCloudType()) {
                        labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_EmailTypeTip"));
                    } else {
                        labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_DordeniaTypeTip"));
                    }

                } else {
                    boolean ret = containsContact(name);
                    if (!model.isIsDordeniaCloudType()) {
                        if (ret) {
                            labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_ContactNoEmail"));
                        } else {
                            labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_NoEmailContact"));
                        }
                    } else if (ret) {
                        labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_ContactNoDordenia"));
                    } else {
                        labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_NoDordeniaContact"));
                    }
                }
                labelErrorTip.setIcon(imageErr);
            } else if (errorBlockCount == 0) {
                // No error blocks clears both the text and the icon, which empties the tip line.
                labelErrorTip.setText("");
                labelErrorTip.setIcon(null);
            } else {
                if (!model.isIsDordeniaCloudType()) {
                    labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_EmailTip"));
                } else {
                    labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_DordeniaTip"));
                }
                labelErrorTip.setIcon(imageErr);
            }
            labelErrorTip.revalidate();
            labelErrorTip.repaint();
        }
    }

    /**
     * Trims the text, then tests it against the mode's pattern. Because both patterns are anchored
     * with ^ and $, find() must match the whole trimmed text. " a@b " passes in email mode, while
     * "12a" fails in cloud mode.
     */
    public boolean retrieveData(String text) {
        boolean ret = false;
        text = text.trim();
        if (text != null) {
            String check = "";
            if (!model.isIsDordeniaCloudType()) {
                check = "^.*@.*$";
            } else {
                check = "^[0-9]*$";
            }
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            boolean r1 = mat.find();
            ret = r1;
        }
        return ret;
    }

    // Checks whether a non-deleted contact with the given name exists
    public boolean containsContact(String name) {
        boolean ret = false;
        try {
            String fieldLists = "id,name";
            // The name goes through DataStoreUtil.sqlEscapeSingleQuote before it is placed inside
            // the quoted literal of the condition, and only the id and name fields are requested.
            String condition = "deleted =0  and  name= '" + DataStoreUtil.sqlEscapeSingleQuote(name) + "'";
            List<ContactsContact> contacts = OISEditorProcessor.lookContacts(fieldLists, condition);
            // Returns true only when the lookup gives a non-null, non-empty list.
            if (contacts != null && !contacts.isEmpty()) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception ex) {
            // Any lookup failure is logged and the method returns false, so the tip then shows the
            // "no such contact" message.
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">
    /**
     * @return the model
     */
    public ShareModel getModel() {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(ShareModel model) {
        // Replacing the model does not recompute bounds. The new sizes are read on the next
        // calParameters call or layout pass.
        this.model = model;
    }

    /**
     * @return the contactInput
     */
    public OSearchDropdown getContactInput() {
        return contactInput;
    }

    /**
     * @param contactInput the contactInput to set
     */
    public void setContactInput(OSearchDropdown contactInput) {
        this.contactInput = contactInput;
    }

    /**
     * @return the waitingPanel
     */
    public OWaiting getWaitingPanel() {
        return waitingPanel;
    }

    /**
     * @param waitingPanel the waitingPanel to set
     */
    public void setWaitingPanel(OWaiting waitingPanel) {
        this.waitingPanel = waitingPanel;
    }

    /**
     * @return the btnOk
     */
    public OButtonEx getBtnOk() {
        return btnOk;
    }

    /**
     * @return the btnCancel
     */
    public OButtonEx getBtnCancel() {
        return btnCancel;
    }

    /**
     * @return the btnClose
     */
    public OButtonEx getBtnClose() {
        return btnClose;
    }

    /**
     * @return the error
     */
    public JLabel getError() {
        // Starts hidden and is sized by calParameters. Callers set its text and visibility.
        return error;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Others">
    public class LayoutHandler implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return null;
        }

        @Override
        public void layoutContainer(Container parent) {
            // The container's real size is copied into the model before calParameters runs, so the
            // work-panel width and height always reflect the latest layout pass rather than the
            // initial model values.
            layeredPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            getModel().setWidthWorkPanel(parent.getWidth());
            getModel().setHeightWorkPanel(parent.getHeight());
            calParameters();
            revalidate();
            repaint();
        }
    }

    // </editor-fold>
}
