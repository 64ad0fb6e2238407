/*
 * Shows one system message in a fixed-size frame that cannot be iconified or maximized: a warning
 * icon above a read-only, line-wrapping text area. The constructor builds the components before it
 * fills in the text, and an inner layout manager splits the work pane into a top and a bottom
 * half.
 */
package com.dordenia.framework.msgcenter.view;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * 显示系统消息详情的窗口
 *
 */
public class SysMsgDetailFrame extends ONormalFrame{
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    
    private JLabel iconLabel;
    private JTextArea messageTextArea;

    public SysMsgDetailFrame(String title,String frameClass, Icon frameIcon,String message) {
        super("", frameClass, true, new boolean[]{true,false,true});
        this.setTitle(title);
        this.setFrameIcon(frameIcon);
        setSize(adapterUtil.getGlobalBaseSize("SYSMSG_DETAIL_FRAME_WIDTH"), adapterUtil.getGlobalBaseSize("SYSMSG_DETAIL_FRAME_HEIGHT"));
        this.setIconifiable(false);
        this.setMaximizable(false);
        // Must run before the text is set, because it creates the text area that the next line
        // writes to.
        createComps();
        messageTextArea.setText(message);
        // Puts the caret at the start, so a long message shows from its beginning.
        messageTextArea.setCaretPosition(0);
    }

    private void createComps() {
        JPanel workPane = new JPanel();
        workPane.setOpaque(false);
        workPane.setLayout(new SysMsgDetailLayout());
        setWorkPane(workPane);
        iconLabel = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/desktop/msgcenter/sysmsg_warn.png")));
        workPane.add(iconLabel);
        messageTextArea = new JTextArea();
        messageTextArea.setLineWrap(true);
        messageTextArea.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        messageTextArea.setEditable(false);
        workPane.add(messageTextArea);
    }

    /**
     * Reports zero preferred and minimum sizes and places the two components by absolute bounds
     * taken from the parent's current size, so the frame's setSize call decides their dimensions.
     */
    class SysMsgDetailLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            int space = adapterUtil.getGlobalBaseSize("SPACING");
            int w = parent.getWidth();
            int h = parent.getHeight();
            // Both halves are inset by four spacing units on each side; with width 400 and spacing
            // 2, each gets x=8 and width 384, the icon starting at y=0 and the text at y=h/2.
            iconLabel.setBounds(4*space, 0, w - 8*space, h/2);
            messageTextArea.setBounds(4*space, h/2, w - 8*space, h/2);
        }
    }
}
