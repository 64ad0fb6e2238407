/*
 * Provides an abstract single-field input dialog: a prompt label, a text field and an error label,
 * with OK and Cancel buttons in the frame's bottom. Every insert or removal in the field runs
 * isBtnOkEnable. That method keeps OK disabled while the trimmed text is empty and otherwise asks
 * the subclass's checkString. On failure it shows the error label and disables OK. Either button
 * closes the frame through actionPerformed, matched by the command strings given to the
 * constructor. resetDialog returns the dialog to its empty state for reuse.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class ONewLabelAlertDialog extends ONormalFrame implements DocumentListener, ActionListener {

    /**
     * Dialog'Tittle
     */
    private String title;
    /**
     * showMessage
     */
    private String tipString;
    /**
     * 信息格式错误时显示的提示文字
     */
    private String checkString;
    /**
     * “标签的名称：”
     */
    private JLabel textLabel;
    /**
     * 信息格式错误时，显示此label
     */
    private JLabel checkLabel;
    private OTextField textField;
    /**
     * 点击【确定】操作
     */
    private String okCommand;
    /**
     * 点击【取消】操作
     */
    private String cancelCommand;
    /**
     * “确定”按钮文字
     */
    private String textBtnOk;
    /**
     * “取消”按钮文字
     */
    private String textBtnNo;
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();


    /**
     * 
     * @param title 对话框标题
     * @param frameClass 
     * @param tipString 
     * @param checkString
     * @param okCommand
     * @param cancelCommand 
     */
    public ONewLabelAlertDialog(String title, String frameClass,String tipString, String checkString, String okCommand, String cancelCommand) {
        super(title,frameClass, true,new boolean[]{true, true, false});
        this.tipString = tipString;
        this.checkString = checkString;
        this.okCommand = okCommand;
        this.cancelCommand = cancelCommand;
        this.setMaximizable(false);
        this.setIconifiable(false);
        initComp();
    }
    
    /**
     * Uses the frame class "OriExplorerFrame" and sizes the frame from the localized base sizes
     * DIALOG_NEWLABEL_WIDTH and DIALOG_NEWLABEL_HEIGHT.
     */
    public ONewLabelAlertDialog(String title,String tipString, String checkString, String okCommand, String cancelCommand) {

        this(title, "OriExplorerFrame", tipString, checkString, okCommand, cancelCommand);
        this.setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));/// 设置大小
    }
    /**
     * 输入是否合法
     */
    public void isBtnOkEnable() {
        // Text that is only spaces trims to empty, so it disables OK and hides the error label, as
        // an empty field does.
        String str = textField.getText().trim();
        if (str == null || str.isEmpty()) {
            getBtnYes().setEnabled(false);
            checkLabel.setVisible(false);
        }else if(checkString(str)){
            checkLabel.setVisible(false);
            getBtnYes().setEnabled(true);
        } else if (!checkString(str)) {
            checkLabel.setVisible(true);
            getBtnYes().setEnabled(false);
            this.getFuncpane().repaint();
            repaint();
        }
    }
    
    /**
     * Decides whether the trimmed, non-empty text is acceptable; OK is enabled exactly when this
     * method returns true.
     */
    public abstract boolean checkString(String str);

    /**
     * Builds the three rows into a pane laid out by OAlertPanelLayout; the error label starts
     * hidden.
     */
    private void initComp() {
        textLabel = new JLabel(tipString);///“标签的名称：”
        textField = new OTextField();
        textField.getDocument().addDocumentListener(this);
        checkLabel = new JLabel();
        BufferedImage img = (BufferedImage) adapter.getGlobalImage("/basic/widget/input_error.png");
        checkLabel.setIcon(new ImageIcon(img));
        checkLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        checkLabel.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
        checkLabel.setText(checkString);
        JPanel pane = new JPanel();
        pane.setOpaque(false);
        pane.setLayout(new OAlertPanelLayout());
        pane.add(textLabel);
        pane.add(textField);
        pane.add(checkLabel);
        checkLabel.setVisible(false);
        this.setWorkPane(pane);
        initBottom();
    }

    /**
     *初始化Dialog底部
     */
    private void initBottom() {
        // 根据区域设置获取
        if (textBtnOk == null) {
            // A null button text falls back to the localized string for Pips_Warn_Go or
            // Pips_Warn_Cancel.
            textBtnOk = adapter.getLocalString("Pips_Warn_Go");
        }
        if (textBtnNo == null) {
            textBtnNo = adapter.getLocalString("Pips_Warn_Cancel");
        }
        getBtnYes().setText(textBtnOk);
        getBtnNo().setText(textBtnNo);
        // OK starts disabled to match the empty field; only isBtnOkEnable enables it later.
        getBtnYes().setEnabled(false);
        getBtnYes().setActionCommand(okCommand);
        getBtnYes().addActionListener(this);
        getBtnNo().setActionCommand(cancelCommand);
        getBtnNo().addActionListener(this);
    }

    /**
     * “确定”和“取消”具体实现
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        // Both OK and Cancel only close the frame here; a command that matches neither string is
        // ignored.
        String command = e.getActionCommand();
        if (command.equals(okCommand) || command.equals(cancelCommand)) {
            this.close();
        }
    }

    /**
     * 初始化Dialog:对TextField和checkLabel进行设定,将【确定】按钮设为不可用
     */
    public void resetDialog() {
        // Clearing the text fires removeUpdate only when the field held text, so the error label
        // and OK are reset directly as well.
        setText("");
        checkLabel.setText(this.checkString);
        checkLabel.setVisible(false);
        getBtnYes().setEnabled(false);
    }

    public class OAlertPanelLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * A fixed 1000 by 1000, which does not depend on the children.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(1000, 1000);
            return dim;
        }

        public Dimension minimumLayoutSize(Container parent) {
            return this.preferredLayoutSize(parent);
        }

        /**
         * 初始化编辑面板里面的各个组成元素
         * @param parent
         */
        public void layoutContainer(Container parent) {
            // Each row is sized in fractions of the work pane. For example, a 400 by 200 pane puts
            // the label at (40,40,360,40), the field at (40,80,240,40) and the error label at
            // (40,125,360,40).
            Dimension d = getWorkpane().getSize();
            textLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            textLabel.setBounds((d.width) / 10, (d.height) / 5, (d.width) * 9 / 10, (d.height) / 5);
            textField.setBounds((d.width) / 10, (d.height) * 2 / 5, (d.width) * 6 / 10, (d.height) / 5);
            checkLabel.setBounds((d.width) / 10, (d.height) * 3 / 5 + 5, (d.width) * 9 / 10, (d.height) / 5);
            ONewLabelAlertDialog.this.revalidate();
        }
    }

    /**
     * Attribute changes leave the text unchanged, so validity is not rechecked.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
        isBtnOkEnable();
    }

    public void removeUpdate(DocumentEvent e) {
        isBtnOkEnable();
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public JLabel getCheckLabel() {
        return checkLabel;
    }
}
