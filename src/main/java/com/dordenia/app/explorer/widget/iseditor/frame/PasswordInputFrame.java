/*
 * A password prompt whose confirm button (btnYes) is enabled only while the field holds at least
 * one non-whitespace character. A document listener re-checks the text on every edit. The label
 * and field use a null layout and get their bounds in layoutComponents, centred vertically.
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

    // 密码提示句
    private JLabel labelTip;
    // 密码输入框
    private OPasswordField textFieldKey;
    private int compH;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public PasswordInputFrame() {
        super("请输入密码", "", true, new boolean[] { true, true, false });
        setFrameIconShowed(false);

        setMaximizable(false);
        setIconifiable(false);
        setClosable(true);
        // Starts disabled because the empty field fires no document event until the user types.
        getBtnYes().setEnabled(false);

        //	通过adapter设置组件的大小
        setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));

        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // No layout manager; positions come only from layoutComponents.
        workPanel.setLayout(null);
        workPanel.setOpaque((false));

        labelTip = new JLabel("请输入密码：");

        Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        labelTip.setFont(bodyFont);

        textFieldKey = new OPasswordField();
        textFieldKey.getDocument().addDocumentListener(this);

        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

        workPanel.add(labelTip);
        workPanel.add(textFieldKey);

        setWorkPane(workPanel);

    }

    /**
     * 获得提示文本
     *
     * @return
     */
    public JLabel getLabelTip() {
        return labelTip;
    }

    /**
     * 获得密码
     *
     * @return
     */
    public String getPassword() {
        // Turns the field's char array into a String.
        return String.valueOf(textFieldKey.getPassword());
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        int width = getWorkpane().getWidth();
        // 左边距为宽度的十分之一
        int offsetx = width / 10;

        // Centres a block three component heights tall, with the label in its first row and the
        // field in its second. With height 150, width 300 and compH 30: offsety is 30, offsetx 30,
        // the field is at y 60 and 240 wide, and the label is 180 wide.
        int offsety = (getWorkpane().getHeight() - compH * 3) / 2;

        textFieldKey.setBounds(offsetx, offsety + compH, width - 2 * offsetx, compH);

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

    private void textUpdate(Document doc) {

        try {
            // Reads the whole document; text of only spaces counts as empty and disables confirm.
            String text = doc.getText(0, doc.getLength());
            if (text.trim().isEmpty()) {
                getBtnYes().setEnabled(false);
            } else
                getBtnYes().setEnabled(true);

        } catch (BadLocationException ex) {
            // On failure the error is logged and the button state is left as it was.
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

}
