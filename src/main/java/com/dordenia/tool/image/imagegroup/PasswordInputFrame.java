package com.dordenia.tool.image.imagegroup;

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
 * 密码输入框
 */
public class PasswordInputFrame extends ONormalFrame implements DocumentListener {
    private static Logger logger = OriLog.getLogger(PasswordInputFrame.class);
    //标签
    private JLabel labelTip;
    //输入框
    private OPasswordField textFieldKey;
    private int compH;
    private static UIAdapterUtil adapter = UIAdapterUtil
            .getInstance();

    public PasswordInputFrame() {
        super(
                adapter.getLocalString("ImageGroup_Input_Password"),
                "",
                true,
                new boolean[]{true, true, false});
        setFrameIconShowed(false);
        setMaximizable(false);
        setIconifiable(false);
        setClosable(false);
        // Starts disabled because the field is empty; textUpdate enables it once non-blank text is
        // typed.
        getBtnYes().setEnabled(false);
        setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));

        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // No layout manager: layoutComponents sets every child's bounds by hand.
        workPanel.setLayout(null);
        workPanel.setOpaque(false);

        labelTip = new JLabel(adapter.getLocalString("ImageGroup_Input_Password"));
        Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        labelTip.setFont(bodyFont);
        textFieldKey = new OPasswordField();
        // Every insert, removal or change re-runs textUpdate, so the OK button always matches the
        // current text.
        textFieldKey.getDocument().addDocumentListener(this);
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        workPanel.add(labelTip);
        workPanel.add(textFieldKey);
        setWorkPane(workPanel);
    }

    /**
     * 得到输入的密码
     * @return  密码
     */
    public String getPassword() {
        return String.valueOf(textFieldKey.getPassword());
    }

    /**
     * 布局
     */
    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        int width = getWorkpane().getWidth();
        //根据工作区的宽度计算两侧控件的偏移量
        int offsetx = width / 10;
        //根据工作区高度、组件的高度，计算组件的纵向偏移量
        int offsety = (getWorkpane().getHeight() - compH * 3) / 2;
        // Rows are centred as if the block were three compH tall. With width 300, height 150 and
        // compH 30: offsetx 30 and offsety 30, so the label sits at y 30 and the field at y 60,
        // 240 wide. A height under 3 * compH makes offsety negative.
        textFieldKey.setBounds(offsetx, offsety + compH, width - 2 * offsetx, compH);
        labelTip.setBounds(offsetx, offsety, width - 4 * offsetx, compH);
    }

    /**
     * 插入文档监听
     * @param e 文档事件
     */
    public void insertUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());

    }

    /**
     * 移除文档监听
     * @param e 文档事件
     */
    public void removeUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());

    }

    /**
     * 修改文档监听
     * @param e 文档事件
     */
    public void changedUpdate(DocumentEvent e) {
        textUpdate(e.getDocument());
    }

    /**
     * 输入文档更新
     * 密码非空时确定按钮可操作，否则不可操作
     * @param doc 文档
     */
    private void textUpdate(Document doc) {
        try {
            String text = doc.getText(0, doc.getLength());
            // Whitespace-only input counts as empty.
            if (text.trim().isEmpty()) {
                getBtnYes().setEnabled(false);
            } else {
                getBtnYes().setEnabled(true);
            }
        } catch (BadLocationException ex) {
            // On failure the button keeps its previous state.
            logger.error("BadLocationException in textUpdate!", ex);
        }

    }
}
