/*
 * Internal frame that shows one message as an icon, a caption label and a content label on a panel
 * with null layout, which becomes the frame's work pane. The caption text is built from the
 * frame's title field after the superclass constructor has run.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DefaultMsgDialog extends ONormalFrame {

    private Image icon;

    private Object content;

    /**
     * Content is kept as Object and cast back to String for its label; fixed bounds give each text
     * label 100px of width, so longer text is cut short.
     */
    public DefaultMsgDialog(String title, String content, boolean checked, Image icon, int width, int height, Boolean hasOperButton) {
        super(title, "DefaultMsgDialog", hasOperButton, new boolean[]{true, true, false});
        this.setSize(width, height);
        this.content = content;
        this.icon = icon;
        JPanel panel = new JPanel();
        JLabel lblimage = new JLabel(new ImageIcon(icon));
        lblimage.setBounds(20, 45, 70, 70);
        JLabel lblcaption = new JLabel();
        lblcaption.setText(UIAdapterUtil.getInstance().getGlobalString("Desktop_MessageCenter_DefMsgDialog_Label_Title") + this.title);
        lblcaption.setBounds(100, 45, 100, 20);
        JLabel lblcontent = new JLabel();
        lblcontent.setText(UIAdapterUtil.getInstance().getGlobalString("Desktop_MessageCenter_DefMsgDialog_Label_Content") + (String) this.content);
        lblcontent.setBounds(100, 85, 100, 20);
        panel.setLayout(null);
        panel.add(lblimage);
        panel.add(lblcaption);
        panel.add(lblcontent);
        super.setWorkPane(panel);
    }
}
