/*
 * Shows a message as an internal frame with an icon, a title line and a content line. The three
 * labels sit at fixed pixel positions in a panel with no layout manager, and that panel becomes
 * the frame's work pane. The constructor also records the title, message, check flag and icon in
 * fields.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  桌面信息中心的默认消息对话框.
 *
 */
public class DefaultMsgDialog extends ONormalFrame {
    //消息中心ID
    private String id;
    //消息中心标题
    private String title;
    //消息中心类型
    private int type;
    //消息中心图标
    private Image icon;
    //消息中心来源
    private String source;
    //消息中心可能的执行指令
    private String command;
    //消息中心内容
    private Object content;
    //是否需要校验
    private boolean checked;

    public DefaultMsgDialog(String title, String message,
        boolean isChecked, Image icon, int width, int height,
        Boolean existOperationButton) {
        // existOperationButton and the flag array are passed unchanged to the ONormalFrame
        // constructor.
        super(title, "DefaultMsgDialog",
        	existOperationButton, new boolean[] { true, true, false });
        setSize(width, height);
        this.title = title;
        this.content = message;
        this.checked = isChecked;
        this.icon = icon;

        JPanel panel = new JPanel();
        JLabel lblimage = new JLabel(new ImageIcon(icon));
        lblimage.setBounds(20, 45, 70, 70);
        JLabel lblcaption = new JLabel();
        lblcaption.setText("标题：    " + this.title);
        lblcaption.setBounds(100, 45, 100, 20);
        JLabel lblcontent = new JLabel();
        // The cast always succeeds because content was just assigned from the String message. A
        // null message shows as the text "null".
        lblcontent.setText("内容：    " + (String)this.content);
        lblcontent.setBounds(100, 85, 100, 20);
        // With no layout manager, the setBounds calls above fix each label's position and size.
        // Caption and content text wider than 100 pixels is shortened by the label.
        panel.setLayout(null);
        panel.add(lblimage);
        panel.add(lblcaption);
        panel.add(lblcontent);
        setWorkPane(panel);

    }

}
