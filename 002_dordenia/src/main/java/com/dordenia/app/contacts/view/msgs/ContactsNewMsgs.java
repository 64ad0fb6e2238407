/*
 * Internal frame for the contact messages pane. It wraps ContactsNewMsgsPane in a vertically
 * scrolling pane, adds Save and Giveup buttons and a tip label in the bottom function area, and
 * routes both buttons' action commands ("Save", "Giveup") to that pane. A transparent glass pane
 * with a centred OWaiting indicator absorbs mouse and key input while showWaiting(true) is in
 * effect. Opening locks the application frame obtained from ContactsCacheManager, and closing
 * hides any visible waiting indicator.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Contacts
 * 联系人
 * @category ContactsNewMsgs.java
 */
public class ContactsNewMsgs extends ONormalFrame {
	
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    
    private ContactsNewMsgsPane msgsPane;
    
    private OWaiting waiting;

    //保存
    private OButtonEx save;
    
    //放弃
    private OButtonEx giveup;
    
    //功能区提示
    private JLabel funcTip;
    
    
    /**
     * constructor
     */
    public ContactsNewMsgs() {
        super("", "ContactsIFrame", true, new boolean[]{true, true, false});
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        setTitle(adapterUtil.getLocalString("Contacts_Msg_Title"));
        setSize(adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_HEIGHT"));
        
        // The pane is created before creatFunctionPane runs, because that method registers it as
        // the action listener of both buttons.
        msgsPane = new ContactsNewMsgsPane(this);
        JScrollPane scrollPane = new JScrollPane(msgsPane);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is disabled, so the pane's content must fit the frame width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        setWorkPane(scrollPane);
        setMaximizable(false);
        setIconifiable(false);
        isClosed = true;
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
        waiting.setVisible(false);
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // A 3x3 grid of 30/40/30 percent puts the waiting indicator in the middle cell.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // Empty listeners make the glass pane consume mouse, motion and key events, so the content
        // beneath can't be clicked or typed into while it is visible. Disabling focus traversal
        // keys keeps Tab from moving focus away from it.
        glassPane.addMouseListener(new MouseAdapter() {});
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {});
        glassPane.addKeyListener(new KeyAdapter() {});
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // Focus moves to the glass pane, so its key listener receives the keystrokes.
                evt.getComponent().requestFocusInWindow();
            }
        });
        setGlassPane(glassPane);
        creatFunctionPane();
    }
    
    public ContactsNewMsgsPane getMsgsPane() {
        return msgsPane;
    }

    public JLabel getFuncTip() {
        return funcTip;
    }

    @Override
    public void open() {
        super.open();
        ContactsIFrame frame = ContactsCacheManager.getAppFrame();
        lockFrame(frame);
        // If the frame's top lies above the screen, it is centred horizontally and placed four
        // spacings from the top; a 1920 px screen and a 600 px frame give x 660.
        if(getLocationOnScreen().getY() < 0 ) {
            setLocation((adapterUtil.screenWidth - getWidth()) / 2, adapterUtil.getGlobalBaseSize("SPACING") * 4);
        } 
    }

    @Override
    public void close() {
        super.close();
        // Hides the indicator so the glass pane doesn't stay up for the next open.
        if(waiting.isVisible()) {
            showWaiting(false);
        }
    }
    
    /**
     * 等待显示
     * @param show      是否显示
     */
    public void showWaiting(boolean show) {
        // Posted to the event dispatch thread so callers on any thread can toggle it. The glass
        // pane and the indicator are shown or hidden together.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getGlassPane().setVisible(show);
                waiting.setVisible(show);
            }
        });
    }

    /**
     * 创造功能区面板
     */
    private void creatFunctionPane() {
        JPanel funcpane = getFuncpane();
        // Existing contents of the function area are cleared before the buttons are added.
        funcpane.removeAll();
        //保存
        save = new OButtonEx(adapterUtil.getLocalString("Contacts_Msg_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        save.setActionCommand("Save");
        save.addActionListener(msgsPane);
        funcpane.add(save);
        
        //放弃
        giveup = new OButtonEx(adapterUtil.getLocalString("Contacts_Msg_Giveup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        giveup.setActionCommand("Giveup");
        giveup.addActionListener(msgsPane);
        funcpane.add(giveup);

        //功能提示
        funcTip = new JLabel(adapterUtil.getLocalString("Contacts_Msg_FuncTip"));
        funcTip.setFont(adapterUtil.getLocalFont("MSG_FONT_FUNCTIP"));
        funcTip.setForeground(adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));
        // The bottom area grows by one spacing plus the tip's height to make room for the tip row
        // under the buttons.
        funcpane.add(funcTip);

        //调整显示区域的大小、位置
        setBottomh(getBottomh() + adapterUtil.getGlobalBaseSize("SPACING") + funcTip.getPreferredSize().height);

        //修改布局
        funcpane.setLayout(new ContactsComUtil.LayoutAdapter() {

            @Override
            public void layoutContainer(Container parent) {
                // Lays out right to left. Giveup sits two spacings from the right edge and two
                // below the top, Save two spacings to its left, and the tip is right-aligned one
                // spacing below Giveup. With width 600, spacing 5 and button widths of 80, Giveup
                // lands at x 510 and Save at x 420.
                int space = adapterUtil.getGlobalBaseSize("SPACING");
                int btnW = adapterUtil.getButtonW("FUNCTION", giveup.getFont(), giveup.getText());
                giveup.setBounds(parent.getWidth() - space * 2 - btnW, space * 2, btnW, giveup.getDefaultSize().height);
                btnW = adapterUtil.getButtonW("FUNCTION", save.getFont(), save.getText());
                save.setBounds(giveup.getX() - space * 2 - btnW, space * 2, btnW, save.getDefaultSize().height);
                funcTip.setBounds(parent.getWidth() - space * 2 - funcTip.getPreferredSize().width, giveup.getY() + giveup.getDefaultSize().height + space, funcTip.getPreferredSize().width, funcTip.getPreferredSize().height);
            }
        });
    }
}
