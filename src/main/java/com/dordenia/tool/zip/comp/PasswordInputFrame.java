/*
 * Dialog with a label and a password field that asks for the password of an encrypted archive. A
 * DocumentListener on the field enables the Yes button only while the text is not blank. Because
 * the work panel has a null layout, layoutComponents places both components by hand. Callers
 * attach their own Yes and No actions and read the text through getPassword.
 */
package com.dordenia.tool.zip.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * Dialog asking for the password of an encrypted archive.
 */
public class PasswordInputFrame extends ONormalFrame implements DocumentListener {
    private static Logger logger = OriLog.getLogger(PasswordInputFrame.class);
    private JLabel labelTip; 
    private OPasswordField textFieldKey;
    private int compH;
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
   
    public PasswordInputFrame() {
        super(adapter.getLocalString("Zip_Input_Password_Tip"),"",true,new boolean[]{true,true,false});
        setFrameIconShowed(false);
        setMaximizable(false);
        setIconifiable(false);
        setClosable(true);
        // Yes starts disabled because the field is empty; textUpdate enables it once text appears.
        this.getBtnYes().setEnabled(false);
        this.setSize(
                adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // With a null layout, only layoutComponents positions the label and the field.
        workPanel.setLayout(null);
        workPanel.setOpaque(false);
        labelTip  = new JLabel(adapter.getLocalString("Zip_Input_Password_Tip"));
        Font bodyFont = adapter .getGlobalFont("DESCRIPTION_FONT");
        labelTip.setFont(bodyFont);
        textFieldKey = new OPasswordField();
        // Every edit to the field reaches textUpdate through one of the three DocumentListener
        // methods.
        textFieldKey.getDocument().addDocumentListener(this);
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        workPanel.add(labelTip);
        workPanel.add(textFieldKey);
        
        setWorkPane(workPanel);
    }
    
    /**
     * Turns the character array from the field into a String.
     */
    public String getPassword(){
        return String.valueOf(textFieldKey.getPassword());
    }
    
    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        int width = getWorkpane().getWidth();
        // The pair is centred vertically in a band three component heights tall, with the label on
        // the first row and the field on the row below. For a 300 by 100 work pane with compH 20,
        // offsetx is 30 and offsety is (100-60)/2 = 20. The label sits at y=20 with width 180, and
        // the field at y=40 with width 240.
        int offsetx = width/10;
        int offsety = (getWorkpane().getHeight()-compH*3)/2;
        textFieldKey.setBounds(offsetx, offsety+compH, width - 2 * offsetx , compH);
        labelTip.setBounds(offsetx, offsety, width - 4 * offsetx, compH);
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());
    }
    
    private void textUpdate(Document doc){
        try {
            String text = doc.getText(0, doc.getLength());
            // Text made only of whitespace counts as empty, so "  " keeps Yes disabled.
            if(text.trim().isEmpty()){
                getBtnYes().setEnabled(false);
            }else{
                getBtnYes().setEnabled(true);
            }
        } catch (BadLocationException ex) {
            // When getText fails the button keeps its previous state.
            logger.error("BadLocationException in textUpdate!",ex);
        }
        
    }

}
