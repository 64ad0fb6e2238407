/*
 * Shows the details of one received transfer message in an internal frame and lets the user save
 * it locally or give it up. The frame wraps a ReceiveDetailPane in a vertical-only scroll pane and
 * puts the two buttons in its function pane, placed by ButtonPaneLayout. A glass pane holds a
 * waiting indicator and blocks input while it is shown. showMessage must run before either button
 * is used, because the button handler reads the message and notice id that it stores. Saving hands
 * the message to ExplorerNewMsgSaver and leaves the frame open; giving up marks the message
 * handled, deletes its notice and closes the frame.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.explorer.transmit.ExplorerTransmitUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * 接收文件的描述
 */
@SuppressWarnings("serial")
public class ReceiveDetailFrame extends ONormalFrame implements ActionListener {

    private Logger logger = OriLog.getLogger(ReceiveDetailFrame.class);

    /**
     * 界面位置大小的自适应工具类
     */
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * 接收详细信息的显示界面
     */
    private ReceiveDetailPane detailPane;


    private JScrollPane scrollPane;

    /**
     * 保存到本地
     */
    private OButtonEx saveToLocalBtn;
    private OButtonEx giveUpBtn;


    private JPanel buttonPane;//底部按钮栏

    /**
     * Global spacing unit; ButtonPaneLayout uses it for the gaps between the buttons and for their
     * vertical offset.
     */
    private int space;

    /**
     * 接收到的消息
     */
    private TransMessage message;
    /**
     * 消息id
     */
    private String noticeId;

    /**
     * 等待界面
     */
    private OWaiting waiting;


    /**
     * Content pane captured at the end of the constructor; showMessage puts it back with
     * setContentPane each time a message is shown.
     */
    private Container messageContentPane;

    private JLabel tipPane;

    /**
     * 构造器
     */
    public ReceiveDetailFrame() {
        super("", "OriExplorerFrame", true, new boolean[3]);
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/explorer/logo/pips.png")));
        setTitle(adapterUtil.getLocalString("Share_ReceiveDetailFrame_Title"));

        setSize(adapterUtil.getLocalBaseSize("SHARE_RECEIVEDETAIL_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("SHARE_RECEIVEDETAIL_FRAME_HEIGHT"));

        detailPane = new ReceiveDetailPane();
        scrollPane = new JScrollPane(detailPane);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(null);

        // Horizontal scrolling is turned off because the detail pane tracks the viewport width.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL);

        scrollPane.setVerticalScrollBar(scrollBar);
        this.setWorkPane(scrollPane);
        setMaximizable(false);
        setIconifiable(false);

        this.space = adapterUtil.getGlobalBaseSize("SPACING");

        buttonPane = this.getFuncpane();

        // The function pane's existing children are removed so that ButtonPaneLayout places only
        // the two buttons added below.
        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());

        saveToLocalBtn = new OButtonEx(adapterUtil.getLocalString("Share_ReceiveDetailFrame_Btn_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToLocalBtn.setActionCommand("SaveToLocal");
        saveToLocalBtn.addActionListener(this);

        giveUpBtn = new OButtonEx(adapterUtil.getLocalString("Share_ReceiveDetailFrame_Btn_Giveup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        giveUpBtn.setActionCommand("Giveup");
        giveUpBtn.addActionListener(this);

        buttonPane.add(saveToLocalBtn);
        buttonPane.add(giveUpBtn);


        //等待界面
        waiting = new OWaiting(adapterUtil.getLocalString("Share_ReceiveDetailFrame_Waiting"));
        waiting.setVisible(false);

        // The empty mouse, motion and key listeners make the glass pane receive those events while
        // it is visible, so they do not reach the components under it.
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // The 30/40/30 grid puts the waiting indicator in the centre cell, cell 1 1.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // With focus traversal keys disabled, Tab cannot move focus out from under the overlay.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                // The glass pane asks for focus whenever the overlay appears, so it absorbs keys.
                e.getComponent().requestFocusInWindow();
            }
        });
        setGlassPane(glassPane);
        messageContentPane = this.getContentPane();

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Every action source here is one of the two OButtonEx buttons; the wait cursor stays on
        // until the action finishes.
        OButtonEx btn = (OButtonEx) e.getSource();
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        //保存到本地
        if (e.getActionCommand().equals("SaveToLocal")) {
            ExplorerNewMsgSaver saver = new ExplorerNewMsgSaver(message, this, noticeId, true);
            saver.saveMessage();
            btn.setCursor(null);
            return;
        } else if (e.getActionCommand().equals("Giveup")) {
            // The pane's current message is the one that showMessage passed in.
            giveupCurMsg(detailPane.getCurMessage());

        }
        close();
        btn.setCursor(null);
    }

    /**
     * 是否有正在显示的消息
     */
    public boolean isShowingMsg(String msgId) {
        // Returns false when no message has been shown yet; otherwise it compares message ids.
        return message != null && message.getMsgid().equals(msgId);
    }

    /**
     * 显示消息
     */
    public void showMessage(TransMessage transMessage, String msgId) {
        message = transMessage;
        noticeId = msgId;
        this.setContentPane(this.messageContentPane);
        // Scrolls back to the top so a new message does not open at the previous scroll position.
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
        detailPane.showNewMessage(message);
        this.showWaiting(false);
        revalidate();
    }

    /**
     * 放弃接收
     */
    public void giveupCurMsg(TransMessage curMessage) {
        // The transfer is marked handled by its message id, and the notice is deleted by the
        // separate notice id stored in showMessage.
        ExplorerTransmitUtils.setTransMessageHandled(curMessage.getMsgid());
        MessageCenter.getInstance().deleteMessageById(noticeId, true);
    }

    @Override
    public void close() {
        super.close();
        // Hides any visible overlay so it is not still blocking input when the frame is shown
        // again.
        if(waiting.isVisible())
			this.showWaiting(false);
    }

    /**
     * 如果想阻止鼠标、键盘事件到达程序其他地方，可以用下面的方法拦截，显示或隐藏等待画面
     */
    public void showWaiting(boolean visible) {
        getGlassPane().setVisible(visible);
        waiting.setVisible(visible);
    }

    /**
     * Lays out the buttons from right to left and reports a zero preferred and minimum size, so
     * the host decides the pane's size.
     */
    public class ButtonPaneLayout implements LayoutManager {

        public ButtonPaneLayout() {
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();

            int btnSaveToLocalW = 0,  btnSaveToCloudW = 0, btnGiveupW = 0;
            int index = 1;

            // Both buttons sit two spacing units below the top of the pane.
            int btnoffsety = space * 2;

            if (giveUpBtn != null && giveUpBtn.isVisible()) {

                btnGiveupW = adapterUtil.getButtonW("FUNCTION", giveUpBtn.getFont(), giveUpBtn.getText());
                // For example, with width 400, space 5 and a 80-pixel give-up button, x = 400 - 10
                // - 80 = 310, and index becomes 2.
                giveUpBtn.setBounds(width - 2 * space * index - btnGiveupW, btnoffsety, btnGiveupW, getButtonh());
                index++;
            }

            // If the give-up button is hidden, index stays 1 and its width stays 0, so the save
            // button takes the right-most slot.
            if (saveToLocalBtn != null && saveToLocalBtn.isVisible()) {

                btnSaveToLocalW = adapterUtil.getButtonW("FUNCTION", saveToLocalBtn.getFont(), saveToLocalBtn.getText());
                // Continuing the example with a 70-pixel save button: x = 400 - 20 - 70 - 0 - 80 =
                // 230, so it ends at 300, ten pixels left of the give-up button.
                saveToLocalBtn.setBounds(width - 2 * space * index - btnSaveToLocalW - btnSaveToCloudW - btnGiveupW, btnoffsety, btnSaveToLocalW, getButtonh());
            }
            


        }
    }
}
