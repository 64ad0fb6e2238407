/*
 * Provides an abstract name-entry dialog whose confirm button follows a validation rule that
 * subclasses supply through checkString. Every edit of the text field's document calls
 * isBtnOkEnable, which enables or disables confirm and shows either the error label or the extra
 * tip label. Both buttons go through actionPerformed to btnOkClick and btnNoClick, which close the
 * dialog unless a subclass overrides them. A custom layout places the controls at fixed fractions
 * of the work pane. An OWaiting glass pane can be toggled with showWaiting.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 描述：<*重名，超长，特殊字符提示dialog<br>
 */
public abstract class ONameEditDialog extends ONormalFrame implements DocumentListener, ActionListener {
    private String tipString;
    private String checkString;
    private JLabel textLabel;
    private JLabel checkLabel;
    private OTextField textField;
    private JLabel otherTipLabel;
    private String textBtnOk;
    private String textBtnNo;
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private OWaiting waiting;
    /**
     * Shared between lockFrame and its listener so the listener can stop the timer that fired it.
     */
    Timer timer;

    public ONameEditDialog(String title, String frameClass, String tipString, String checkString) {
        super(title, frameClass, true, new boolean[] { true, true, false });
        this.tipString = tipString;
        this.checkString = checkString;
        setMaximizable(false);
        setIconifiable(false);
        initComp();
    }

    /**
     * <重写 锁定窗体 事件>
     * 
     * @param lockFrame 被锁定的Frame
     */
    @Override
    public void lockFrame(OBaseFrame lockFrame) {
        super.lockFrame(lockFrame);
        // 弹框定时器，异步请求焦点
        timer = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                textField.requestFocusInWindow();
                timer.stop();
            }
        });
        // 启动定时器
        timer.start();
    }
    public ONameEditDialog(String title, String tipString, String checkString) {
        this(title, "OISEditor", tipString, checkString);
        // After delegating with the OISEditor frame class, sizes the dialog from the local
        // DIALOG_NEWLABEL sizes.
        setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
    }

    public void isBtnOkEnable() {
        // The input is trimmed first, so text made only of spaces counts as empty and keeps
        // confirm disabled. Otherwise checkString alone decides: a pass enables confirm and shows
        // the tip label, and a failure disables confirm and shows the error label.
        String text = textField.getText().trim();
        if (text == null || text.isEmpty()) {
            getBtnYes().setEnabled(false);
            checkLabel.setVisible(false);
            otherTipLabel.setVisible(true);
        }
        else {
            boolean flag = checkString(text);
            if (flag) {
                checkLabel.setVisible(false);
                otherTipLabel.setVisible(true);
                getBtnYes().setEnabled(true);
            }
            else if (!flag) {
                checkLabel.setVisible(true);
                otherTipLabel.setVisible(false);
                getBtnYes().setEnabled(false);
                getFuncpane().repaint();
                repaint();
            }
        }
    }

    public abstract boolean checkString(String text);

    private void initComp() {
        textLabel = new JLabel(tipString);
        textLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        textField = new OTextField();
        textField.getDocument().addDocumentListener(this);
        checkLabel = new JLabel();
        BufferedImage img = (BufferedImage) adapter.getGlobalImage("/basic/widget/input_error.png");
        checkLabel.setIcon(new ImageIcon(img));
        checkLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        checkLabel.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
        checkLabel.setText(checkString);
        otherTipLabel = new JLabel();
        // Both labels start hidden. The error label is hidden after it is added to the pane, and
        // the tip label appears only once an edit runs isBtnOkEnable.
        otherTipLabel.setVisible(false);
        JPanel pane = new JPanel();
        pane.setOpaque(false);
        pane.setLayout(new OAlertPanelLayout());
        pane.add(textLabel);
        pane.add(textField);
        pane.add(checkLabel);
        pane.add(otherTipLabel);
        checkLabel.setVisible(false);
        setWorkPane(pane);
        initBottom();

        // 等待界面
        waiting = new OWaiting("");
        // The wait panel is one third of the screen wide and one fifth tall. It is centered
        // horizontally and placed a third of the way into the spare height. On a 1920x1080 screen
        // it gets width 640, height 216, x 640 and y 288.
        int width = adapter.getScreenWidth() / 3;
        int height = adapter.getScreenHeight() / 5;
        waiting.setBounds((adapter.getScreenWidth() - width) / 2, (adapter.getScreenHeight() - height) / 3, width, height);
        waiting.setVisible(false);
        setGlassPane(waiting);
    }

    private void initBottom() {
        // The button labels default to localized strings when no text is set. Confirm starts
        // disabled because the field starts empty.
        if (textBtnOk == null) {
            textBtnOk = adapter.getLocalString("Pips_Warn_Go");
        }
        if (textBtnNo == null) {
            textBtnNo = adapter.getLocalString("Pips_Warn_Cancel");
        }

        getBtnYes().setText(textBtnOk);
        getBtnNo().setText(textBtnNo);

        getBtnYes().setEnabled(false);

        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);
    }

    public void showWaiting(String waitTip, boolean show) {
        waiting.getModel().setTips(waitTip);
        waiting.setVisible(show);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(getBtnYes())) {
            btnOkClick();
        }
        else if (source.equals(getBtnNo())) {
            btnNoClick();
        }
    }

    public void btnOkClick() {

        close();
    }

    public void btnNoClick() {

        close();
    }

    /**
     * Clearing the input fires document events when there was text, so isBtnOkEnable runs first.
     * The explicit steps after it restore the original error text and leave confirm disabled.
     */
    public void resetDialog() {
        setInput("");
        checkLabel.setText(checkString);
        checkLabel.setVisible(false);
        getBtnYes().setEnabled(false);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        isBtnOkEnable();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        isBtnOkEnable();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        isBtnOkEnable();
    }

    public String getInput() {
        return textField.getText();
    }

    public void setInput(String text) {
        textField.setText(text);
    }

    public JLabel getCheckLabel() {
        return checkLabel;
    }

    public JLabel getOtherTipLabel() {
        return otherTipLabel;
    }

    /**
     * 描述：<新建标签弹框组件布局><br>
     */
    public class OAlertPanelLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component component) {

        }

        @Override
        public void removeLayoutComponent(Component component) {

        }

        @Override
        public Dimension preferredLayoutSize(Container container) {
            return new Dimension(1000, 1000);
        }

        @Override
        public Dimension minimumLayoutSize(Container container) {
            return preferredLayoutSize(container);
        }

        @Override
        public void layoutContainer(Container container) {
            // Positions come from the work pane's size, not from the container passed in. Each
            // control starts at a tenth of the width, and rows step down in fifths of the height,
            // with the error row shifted 5 px lower. For a 400 by 200 work pane, the field sits at
            // (40, 80) with size 240 by 40, and the error label sits at (40, 125).
            Dimension d = getWorkpane().getSize();
            textLabel.setBounds(d.width / 10, d.height / 5, d.width * 9 / 10, d.height / 5);
            textField.setBounds(d.width / 10, d.height * 2 / 5, d.width * 6 / 10, d.height / 5);
            checkLabel.setBounds(d.width / 10, d.height * 3 / 5 + 5, d.width * 9 / 10, d.height / 5);
            otherTipLabel.setBounds(d.width / 10, d.height * 4 / 5, d.width * 9 / 10, d.height / 5);
        }

    }

}
