/*
 * Floats a MailTabPanel of mail-editing tabs in the popup layer of the channel frame, so it sits
 * above the normal layout. It begins hidden and is shown by addTab, hidden again when the last tab
 * closes, and resized by the tab panel's minimize, maximize and restore callbacks. Minimize
 * shrinks it to folderedDH and sets the small background image. Maximize and restore return it to
 * expandedDH with the full image. Each resize goes through resizeComponent, which keeps the inner
 * tab panel filling the pane.
 */
package com.dordenia.app.channel.view.create;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.MailTabPanelListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;

import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * 由于新建邮件和回复&转发邮件，在窗体展现状态下，和布局无关，所以需要添加到顶层容器的上层
 * 此Panel主要提供实现此功能
 */
public class CreateMsgGlassPane extends OJImagePane implements MailTabPanelListener, ComplexMailMsgPanel.AttachmentPaneHeightChangeListener {
    /**
     * 新建邮件Tab
     */
    private MailTabPanel mailTabPane = null;
    /**
     * 屏幕适配工具类
     */
    private UIAdapterUtil adapterUtil = null;
    /**
     * 空间间隔
     */
    private int space = 0;
    /**
     * 折叠后邮件编辑框的默认高度
     */
    private int folderedDH = 0;
    /**
     * 展开后邮件编辑框的默认高度
     */
    private int expandedDH = 0;

    /**
     * 构造函数
     */
    public CreateMsgGlassPane() {
        super(UIAdapterUtil.getInstance().getLocalImage("channel/content/create/editbg.jpg"), "Scaled");
        //初始化resource
        this.loadRes();
        //组件属性设置
        setLayout(null);

        setOpaque(false);
        // loadRes must run first because it assigns adapterUtil and expandedDH. The pane starts
        // just right of the contact list and below the top work pane. For example, on a 1920-wide
        // screen with a 300-wide contact list, it is 1620 wide.
        int comX = adapterUtil.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH");
        int compWidth = adapterUtil.screenWidth - comX;
        int comY = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        this.setBounds(comX, comY, compWidth, this.expandedDH);

        // ChannelNativeCache must already hold the channel frame when this is built, or this line
        // fails.
        ChannelNativeCache.getChannelIFrame().getLayeredPane().add(CreateMsgGlassPane.this, JLayeredPane.POPUP_LAYER);
        ChannelNativeCache.getChannelIFrame().getLayeredPane().moveToFront(CreateMsgGlassPane.this);
        // The pane stays hidden until the first tab is added.
        setVisible(false);

        //初始化TabbedPlane
        mailTabPane = new MailTabPanel(CreateMsgGlassPane.this);
        //大小和位置设置
        mailTabPane.setBounds(0, 0, this.getWidth(), this.getHeight());
        //加入Panel
        add(mailTabPane);

        //添加GlassPane的事件监听器
        this.addMouseListener(new MouseAdapter() {
        });
        // These empty listeners make this pane the target of mouse events over its area, so clicks
        // do not fall through to the components beneath it.
        this.addMouseMotionListener(new MouseMotionAdapter() {
        });
        this.addKeyListener(new KeyAdapter() {
        });
        // With traversal keys off, Tab reaches the pane as a key event instead of moving focus.
        this.setFocusTraversalKeysEnabled(false);

    }

    /**
     * 增加一个Tab页
     *
     * @param mailMsgPanel 要显示的内容的内容面板
     */
    public void addTab(ComplexMailMsgPanel mailMsgPanel) {
        if (mailTabPane.getTabCount() == 0) {
            //没有加入的tab时，如果是最小化和最大化状态，则应该处于还原状态
            if (mailTabPane.isMinimum() || mailTabPane.isMaximum()) {
                // A first tab added while the panel is minimized or maximized brings it back to
                // the restored state first.
                mailTabPane.tabPaneRestore();
            }
        }
        // Registration is undone in removeTab. The height callback is empty, so attachment growth
        // never moves this pane.
        mailMsgPanel.setHeightChangeListener(this);
        mailTabPane.addTab(mailMsgPanel);
        if (!this.isVisible()) {
            this.setVisible(true);
        }
    }

    /**
     * 删除一个Tab
     *
     * @param mailMsgPanel 要删除的Tab
     */
    public void removeTab(ComplexMailMsgPanel mailMsgPanel) {
        mailMsgPanel.setHeightChangeListener(null);
        mailTabPane.removeTab(mailMsgPanel);
    }

    /**
     * 获取邮件的Tab页
     */
    public MailTabPanel getMailTabPane() {
        return mailTabPane;
    }

    /**
     * 获取所有打开的Tab页中正在编辑的邮件，以Tab序号为键
     */
    public Map<Integer, ChannelMessage> getAllEditChnlMsgs() {
        // Keys are tab positions 0 to count-1. The cast assumes every tab is a
        // ComplexMailMsgPanel.
        Map<Integer, ChannelMessage> result = new HashMap<Integer, ChannelMessage>();
        ChannelMessage temp = null;
        for (int i = 0; i < mailTabPane.getTabCount(); i++) {
            ComplexMailMsgPanel tabComponent = (ComplexMailMsgPanel) mailTabPane.getTabAt(i);
            temp = tabComponent.getMessage();
            result.put(i, temp);
        }
        return result;
    }


    //###################################MailTabPanellistener####################################

    /**
     * 选中新的Tab时进行的操作
     *
     * @param newTabComponent 选中的Tab组件，重新计算tabbedPane的位置，和高度
     */
    public void tabChanged(JComponent newTabComponent) {
        // In the minimized and maximized states the current size is kept.
        if (mailTabPane.isMaximum() || mailTabPane.isMinimum()) {
            return;
        }
        // Height resets only when it is at least expandedDH, so a shorter pane, such as one at
        // folderedDH, keeps its height.
        if (this.getHeight() >= expandedDH) {
            this.resizeComponent(this.getWidth(), expandedDH);
        }
    }

    //#################################AttachmentPaneHeightChangeListener######################################

    /**
     * 邮件附件高度的变化不影响邮件Tab的高度和位置
     *
     * @param heightChanged 高度的变化量
     */
    public void attachmentPaneHeightChanged(int heightChanged) {
    }

    public void lastTabClosed(MailTabPanel mailTabPanel) {
        //隐藏glassPane
        this.setVisible(false);
    }

    public void willMinimize(MailTabPanel mailTabPanel) {
        // setSize keeps the top-left corner, so the pane shrinks from the bottom up.
        this.resizeComponent(this.getWidth(), folderedDH);
        this.setBackgroundImage(adapterUtil.getLocalImage("channel/content/create/editbg_min.jpg"));


    }

    public void willMaximize(MailTabPanel mailTabPanel) {
        this.resizeComponent(this.getWidth(), expandedDH);
        this.setBackgroundImage(adapterUtil.getLocalImage("channel/content/create/editbg.jpg"));
    }

    public void willRestore(MailTabPanel mailTabPanel) {
        this.resizeComponent(this.getWidth(), expandedDH);
        this.setBackgroundImage(adapterUtil.getLocalImage("channel/content/create/editbg.jpg"));
    }

    //********************************Other Method Helper**********************************

    /**
     * 重新设置组件的尺寸
     *
     * @param width  新的宽度
     * @param height 新的高度
     */
    private void resizeComponent(int width, int height) {
        // resizeComponent also makes the pane visible, so a minimize or restore callback shows a
        // hidden pane.
        this.setSize(width, height);
        mailTabPane.setBounds(0, 0, this.getWidth(), this.getHeight());
        if (!this.isVisible()) {
            this.setVisible(true);
        }
        validate();
        repaint();
    }

    /**
     * 初始化resource
     */
    private void loadRes() {
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        folderedDH = adapterUtil.getLocalBaseSize("CHANNEL_NEWMSG_TABPANE_FOLDERED_DEFAULT_HEIGHT");
        // expandedDH is the screen height less the title bar, top work pane and taskbar. For
        // example, 1080 - 30 - 100 - 40 = 910.
        expandedDH = adapterUtil.screenHeight - adapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT") - adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");
    }
}
