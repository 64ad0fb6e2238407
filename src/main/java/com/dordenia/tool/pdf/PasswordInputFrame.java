/*
 * Dialog asking for a PDF password, with a label and a password field. Its Yes button is enabled
 * only while the field holds text that is not blank. The frame listens to its own field's
 * document, so every insert, removal or change rechecks the text. layoutComponents places both
 * controls within a block of three control heights centred vertically in the work pane.
 * getPassword returns the typed text for the caller to use.
 */
package com.dordenia.tool.pdf;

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
 * 文件加密 密码提示框
 *
 */
public class PasswordInputFrame extends ONormalFrame implements DocumentListener {

    private static Logger logger = OriLog.getLogger(PasswordInputFrame.class);

    /**
     * 密码提示文本
     */
    private JLabel labelTip;

    /**
     * 密码输入框
     */
    private OPasswordField textFieldKey;

    /**
     * 控件高度
     */
    private int compH;

    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 构造函数
     */
    public PasswordInputFrame() {
        super(adapter.getLocalString("Input_Password_Tip"), "",
                true, new boolean[]{true, true, false});
        setFrameIconShowed(false);
        setMaximizable(false);
        setIconifiable(false);
        setClosable(true);

        // Yes starts disabled because the field starts empty; textUpdate enables it once non-blank
        // text arrives.
        getBtnYes().setEnabled(false);
        setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        workPanel.setLayout(null);
        workPanel.setOpaque(false);

        labelTip = new JLabel(adapter.getLocalString("Input_Password_Tip"));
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
     * 获取密码字符串
     *
     * @return 密码
     */
    public String getPassword() {
        // The field hands back a char array, which is turned into a String here.
        return String.valueOf(textFieldKey.getPassword());
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        int width = getWorkpane().getWidth();
        // With a 300 by 150 work pane and compH 30, offsetx is 30 and offsety is (150 - 90) / 2 =
        // 30. The label sits at y 30 with width 180 and the field at y 60 with width 240, leaving
        // the third row of the block empty.
        int offsetx = width / 10;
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
            String text = doc.getText(0, doc.getLength());
            // Trimming means a password made only of spaces keeps Yes disabled.
            if (text.trim().isEmpty()) {
                getBtnYes().setEnabled(false);
            } else {
                getBtnYes().setEnabled(true);
            }
        } catch (BadLocationException ex) {
            logger.error("BadLocationException in textUpdate!", ex);
        }
    }

}
