/*
 * Shows a small dialog that asks for a password. A label and an OPasswordField sit on a panel with
 * no layout manager, and layoutComponents positions them in the middle of the work pane. The frame
 * listens to the field's document, so every edit re-checks whether the Yes button may be pressed.
 * getPassword hands the typed characters back as a String.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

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

public class PasswordInputFrame extends ONormalFrame implements DocumentListener {
    private JLabel labelTip;
    private OPasswordField textFieldKey;
    private int compH;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public PasswordInputFrame() {
        super("请输入密码", "", true, new boolean[]{true, true, false});
        this.setFrameIconShowed(false);
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setClosable(true);
        // Starts disabled because the field starts empty; textUpdate turns it on once non-blank
        // text appears.
        this.getBtnYes().setEnabled(false);
        this.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // With a null layout the children have no size until layoutComponents gives them bounds.
        workPanel.setLayout(null);
        workPanel.setOpaque(false);

        labelTip = new JLabel("请输入密码：");
        Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        labelTip.setFont(bodyFont);

        textFieldKey = new OPasswordField();
        // Routes every insert, removal and attribute change of the field's text to textUpdate.
        textFieldKey.getDocument().addDocumentListener(this);

        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

        workPanel.add(labelTip);
        workPanel.add(textFieldKey);

        this.setWorkPane(workPanel);
    }

    public JLabel getLabelTip() {
        return labelTip;
    }

    public String getPassword() {
        return String.valueOf(this.textFieldKey.getPassword());
    }

    protected void layoutComponents() {
        super.layoutComponents();

        int width = getWorkpane().getWidth();
        int offsetx = width / 10;
        //预留标题和输入框的位置
        int offsety = (getWorkpane().getHeight() - compH * 3) / 2;

        // The vertical offset centers a block three component heights tall. For example, width
        // 400, height 200 and compH 30 give offsetx 40 and offsety 55, so the field sits at (40,
        // 85) and is 320 wide, and the label sits at (40, 55) and is 240 wide.
        textFieldKey.setBounds(offsetx, offsety + compH, width - offsetx * 2, compH);
        labelTip.setBounds(offsetx, offsety, width - offsetx * 4, compH);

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

    /**
     * Whitespace-only input counts as empty, so the Yes button stays disabled. If reading the text
     * fails, the error is logged and the button keeps its previous state.
     */
    private void textUpdate(Document doc) {
        try {
            String text = doc.getText(0, doc.getLength());
            if (text.trim().isEmpty()) {
                getBtnYes().setEnabled(false);
            } else {
                getBtnYes().setEnabled(true);
            }
        } catch (BadLocationException e) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
        }
    }
}
