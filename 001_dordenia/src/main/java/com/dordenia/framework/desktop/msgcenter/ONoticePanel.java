/*
 * Shows one message-center notification as a fixed-size Swing card with an icon, title, time,
 * content text, a close button and an optional "check" button, filled from a NoticePanelViewModel.
 * setViewModel stores the model and calls updateStatus, which queues the field and layout update
 * on the Swing event thread. The panel is the mouse listener for itself and for each child it
 * creates, and mouseClicked tells the sources apart by component name. Clicking the card or the
 * check button runs the message's JSON command through OAppManager, marks the stored message as
 * read and notifies the registered ReadListeners.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.msgcenter.event.ReadEvent;
import com.dordenia.framework.desktop.msgcenter.event.ReadListener;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;
import com.dordenia.framework.widget.desktop.model.NoticePanelViewModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Clicks are routed by the name set on each component, so any new clickable child needs its own
 * name and a branch in mouseClicked.
 */
public class ONoticePanel extends OPanel implements MouseListener {
    private NoticePanelViewModel viewModel;             // 视图模型

    private OPanel infoPl;                              // 主面板

    private JLabel iconLb;                              // 消息图标
    private JLabel titleLb;                             // 消息标题
    private JLabel dateLb;                              // 消息时间
    private JTextArea contentLb;                        // 消息内容
    private JButton closeBt;                            // 关闭按钮
    private JButton checkBt;                            // 查看按钮

    /**
     * These sizes set the card size and the child layout only when a panel is built, so changing
     * them later does not resize panels that already exist.
     */
    public static int N_WIDTH = 380;                    // 通知中心框面板宽
    public static int N_HEIGTH = 120;                   // 通知中心框面高

    private UIAdapterUtil resLoader;
    /**
     * The title, date and content components all share N_TITLE, so in mouseClicked clicks on them
     * fall through to the refresh branch and do not open the message.
     */
    private String N_ICON = "N_ICON";                   // 消息通知图像框ID
    private String N_TITLE = "N_TITLE";                 // 消息通知标签ID
    // 按钮事件ID
    private String INFO_CLOSE_BT = "INFO_CLOSE_BT";     // 关闭按钮ID
    private String INFO_CHECK_BT = "INFO_CHECK_BT";
    private String INFO_ONOTICE_PANEL = "INFO_ONOTICE_PANEL";
    private ImageIcon EMPTY_ICON;

    public static final int NAV_SEQUENCE = 0;
    public static final int NAV_CATEGORY = 1;


    //消息已读事件的监听器
    public List<ReadListener> listeners = new ArrayList<ReadListener>();

    /**
     * 默认构造函数，初始化窗口
     *
     */
    public ONoticePanel() {
        // Components must exist before initData, because the queued update reads contentLb's font
        // metrics.
        initComponents();
        initData();
    }

    /**
     * 设置面板视图模型对象并刷新视图
     *
     * @param viewModel
     */
    public void  setViewModel(NoticePanelViewModel viewModel) {
        // The update is queued rather than run here, so the view changes only after the event
        // thread gets to it.
        this.viewModel = viewModel;
        updateStatus();
    }

    /**
     * 初始化部件
     */
    private void initComponents() {
        resLoader = UIAdapterUtil.getInstance();
        Image curIcon = resLoader.getGlobalImage("/desktop/taskbar/info/empty_notification.png");
        EMPTY_ICON = new ImageIcon(curIcon);
        setLayout(null);
        setBackground(Color.WHITE);
        setSize(N_WIDTH, N_HEIGTH);
        setPreferredSize(new Dimension(N_WIDTH, N_HEIGTH));
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setName(INFO_ONOTICE_PANEL);
        // The same listener is added to the children below, so the card reacts to clicks whether
        // they land on it or on a child.
        this.addMouseListener(this);

        infoPl = new OPanel();
        infoPl.setLayout(null);
        this.add(infoPl);
        infoPl.setBorder(BorderFactory.createLineBorder(Color.red));
        infoPl.setBackground(Color.WHITE);
        infoPl.setBorder(new EmptyBorder(0, 0, 0, 0));
        infoPl.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The inner panel sits 2 px down and is 4 px shorter than the card, which leaves a 2 px
        // white strip above and below.
        infoPl.setBounds(0, 2, N_WIDTH, N_HEIGTH - 4);

        // 创建通知图标
        iconLb = createLabelIcon("/desktop/taskbar/info/email_notification", N_ICON);
        infoPl.add(iconLb);

        // 创建标题标签
        titleLb = createLabel(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Meeting"),
                        14,
                        N_TITLE);
        infoPl.add(titleLb);

        // 创建时间标签
        dateLb = createLabel("12:30",
                12,
                N_TITLE);
        infoPl.add(dateLb);

        // 创建关闭按钮
        closeBt = createButton("/desktop/taskbar/info/close_bt", INFO_CLOSE_BT);
        infoPl.add(closeBt);

        // 创建通知内容标签
        contentLb = createTextArea(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_NotificationText"),
                12,
                N_TITLE);
        infoPl.add(contentLb);

        // The 70 px icon is centred in the inner panel's height: (120 - 4 - 70) / 2 = 23 px from
        // the top.
        iconLb.setBounds(0, (N_HEIGTH - 4 - 70) / 2, 70, 70);
        titleLb.setBounds(71, 5, 230, 30);
        dateLb.setBounds(310, 5, 36, 30);
        // The close button's right edge is 358 + 22 = 380, flush with N_WIDTH.
        closeBt.setBounds(358, 0, 22, 14);
        contentLb.setBounds(71, 40, 300, 36);

        // The check button is drawn with RoundBorder. updateStatus shows it only when the message
        // has a command.
        checkBt = new JButton();
        checkBt.setText(UIAdapterUtil.getInstance().getGlobalString("Desktop_MessageCenter_Check"));
        checkBt.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
        checkBt.setFocusPainted(false);
        checkBt.setBackground(Color.WHITE);
        checkBt.setForeground(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        checkBt.setName(INFO_CHECK_BT);
        checkBt.setBorder(new RoundBorder());
        infoPl.add(checkBt);
        checkBt.setBounds(300, 80, 60, 30);
        checkBt.addMouseListener(this);
    }

    /**
     * 初始化面板数据
     */
    public void initData() {
        setEmpty();
    }

    /**
     * 将文本裁剪为最多两行，超出部分以省略号结尾
     * @param sText
     * @param width
     * @param fmt
     */
    private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        // Without font metrics no width can be measured, so the loading text is returned instead
        // (see the final return).
        if (fmt != null) {
            int needWidth = fmt.stringWidth(sText) - width;

            // The text is returned whole when it is less than two widths wide. For example, with
            // width 300, text 550 px wide gives 550 - 300 = 250 < 300, so it is kept and wrapping
            // is turned on. Text 700 px wide gives 400, so it goes on to be cut.
            if (needWidth < width) {
                this.contentLb.setLineWrap(true);
                return sText;
            }
            // Wrapping is turned off here because the result carries its own line break between
            // two lines that were already cut.
            this.contentLb.setLineWrap(false);
            //设置第一行
            String cutTextFirst = "";
            String cutTextSecond = "";

            int index = 0;
            boolean truncated = false;

            char[] texts = sText.toCharArray();
            // Characters are added to the first line until its measured width reaches the area
            // width, and index records where the loop stopped.
            for (int i = 0; i < texts.length; i++) {
                if (fmt.stringWidth(cutTextFirst) >= width) {
                    index = i;
                    break;
                }

                cutTextFirst += texts[i];
            }

            //是否超出
            if (fmt.stringWidth(cutTextFirst) > width) {
                cutTextFirst = cutTextFirst.substring(0, cutTextFirst.length() - 2);
                index --;
                truncated = true;
            }
            // The second line is taken from the rest of the text, and the substring stops before
            // the text's final character.
            cutTextSecond = sText.substring(truncated ? index - 1 : index, sText.length() - 1);

            //设置第二行，少放置二点
            int leftWidth = fmt.stringWidth(cutTextFirst) - fmt.stringWidth("\u2026\u2026");
            String sTmp = "";
            char[] contents = cutTextSecond.toCharArray();
            // Characters are added while the second line is narrower than leftWidth. Because the
            // width is checked before each add, the last character can overshoot, and the next
            // check trims it.
            for (int i = 0; i < contents.length && fmt.stringWidth(sTmp) < leftWidth; i++) {
                sTmp += contents[i];
            }

            if (fmt.stringWidth(sTmp) > leftWidth) {
                sTmp = sTmp.substring(0, sTmp.length() - 2);
            }

            sTmp = sTmp.concat("\u2026\u2026");

            // The two lines are joined with CRLF, and the text area shows each on its own row.
            sText = cutTextFirst + "\r\n" + sTmp;

            return sText;
        }

        return UIAdapterUtil.getInstance().getGlobalString("Widget_Wait_Loading");
    }

    /**
     * 根据viewModel更新视图
     */
    public void updateStatus() {
        // Everything below runs on the event thread and reads viewModel when it runs, so it uses
        // the latest model even if setViewModel was called several times before then.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                FontMetrics fm = null;
                fm = contentLb.getFontMetrics(contentLb.getFont());
                // With no model, or a model that reports itself empty, nothing changes and the
                // placeholder content set at construction stays on screen.
                if (!isEmpty()) {
                    Image curIcon = resLoader.getGlobalImage(viewModel.getAppIconPath());
                    iconLb.setIcon(new ImageIcon(curIcon));
                    titleLb.setText(viewModel.getTitle());
                    contentLb.setText(fetchReadStringInArea(viewModel.getContent(), contentLb.getWidth(), fm));
                    dateLb.setText(viewModel.getDate());
                    String cmd = viewModel.getMessage().getCommand();
                    // Messages without a command get no check button, so the title and content
                    // move 15 and 20 px lower to fill the space. Otherwise the original layout
                    // from initComponents is restored.
                    if (cmd == null || cmd.equals("")) {
                        iconLb.setBounds(0, (N_HEIGTH - 4 - 70) / 2, 70, 70);
                        titleLb.setBounds(71, 20, 230, 30);
                        dateLb.setBounds(310, 20, 36, 30);
                        closeBt.setBounds(358, 0, 22, 14);
                        contentLb.setBounds(71, 60, 300, 36);
                        checkBt.setVisible(false);
                    }else{
                        iconLb.setBounds(0, (N_HEIGTH - 4 - 70) / 2, 70, 70);
                        titleLb.setBounds(71, 5, 230, 30);
                        dateLb.setBounds(310, 5, 36, 30);
                        closeBt.setBounds(358, 0, 22, 14);
                        contentLb.setBounds(71, 40, 300, 36);
                        checkBt.setVisible(true);
                    }
                }
            }
        });

    }

    /**
     * 初始化空状态
     */
    private void setEmpty() {
        // With no model yet, the queued update finds the panel empty and leaves the placeholder
        // content in place.
        updateStatus();
    }

    /**
     * 当数据更新时，刷新面板数据
     */
    private void callback() {
        // The refresh is skipped until a model is set, so clicking an unfilled card does nothing.
        if (viewModel != null) {
            updateStatus();
        }
    }

    /**
     * 创建通知图标画布
     */
    private JLabel createLabelIcon(String iconPath, String id) {
        JLabel lb = new JLabel();
        lb.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        if (iconPath != null) {
            Image curIcon = resLoader.getGlobalImage(iconPath + ".png");
            lb.setIcon(new ImageIcon(curIcon));
        }
        lb.setHorizontalAlignment(JLabel.CENTER);
        lb.setVerticalAlignment(JLabel.CENTER);
        lb.setName(id);
        lb.addMouseListener(this);

        return lb;
    }

    /**
     * 创建只读文本区域
     */
    private JTextArea createTextArea(String text, int fontSize, String id) {
        JTextArea lb = new JTextArea();
        lb.setMinimumSize(new Dimension(100, 36));
        lb.setFont(new Font("微软雅黑", Font.PLAIN, fontSize));
        if (text != null) {
            lb.setText(text);
        }
        lb.setName(id);
        lb.addMouseListener(this);
        lb.setEditable(false);

        return lb;
    }

    /**
     * 创建文字标签画布
     */
    private JLabel createLabel(String text, int fontSize, String id) {
        JLabel lb = new JLabel();
        lb.setFont(new Font("微软雅黑", Font.PLAIN, fontSize));
        if (text != null) {
            lb.setText(text);
        }
        lb.setName(id);
        lb.addMouseListener(this);

        return lb;
    }

    /**
     * createButton
     *
     * @param iconPath
     * @param id
     */
    private JButton createButton(String iconPath, String id) {
        JButton bt = new JButton();
        bt.addMouseListener(this);
        bt.setName(id);
        // A failed image load is printed and the button is still returned, possibly without some
        // of its normal, pressed, rollover or disabled icons.
        try {
            Image curIcon = resLoader.getGlobalImage(iconPath + ".png");
            bt.setIcon(new ImageIcon(curIcon));
            curIcon = resLoader.getGlobalImage(iconPath + "_pressed.png");
            bt.setPressedIcon(new ImageIcon(curIcon));
            curIcon = resLoader.getGlobalImage(iconPath + "_over.png");
            bt.setRolloverIcon(new ImageIcon(curIcon));
            curIcon = resLoader.getGlobalImage(iconPath + "_disable.png");
            bt.setDisabledIcon(new ImageIcon(curIcon));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        bt.setOpaque(false);
        bt.setBorder(null);
        bt.setBorderPainted(false);
        bt.setFocusPainted(false);
        bt.setContentAreaFilled(false);
        return bt;
    }

    /**
     * 检查视图模型是否为空
     */
    private boolean isEmpty() {
        // A missing model counts as empty, so updateStatus never dereferences a null viewModel.
        return viewModel == null ? true : viewModel.isEmpty();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        String name = e.getComponent().getName();
        if (INFO_CLOSE_BT.equals(name)) {
            // Close hides the parent container, not just this card.
            this.getParent().setVisible(false);
        } else if (INFO_ONOTICE_PANEL.equals(name) || INFO_CHECK_BT.equals(name)) {
            try {
                Message msg = viewModel.getMessage();
                MessageCenter mc = MessageCenter.getInstance();
                String json = msg.getCommand();
                // The command is a JSON object with "params", "appname", "action" and "openflag".
                // A blank action launches the application with the params, and otherwise the named
                // action is run with the open flag.
                if (json != null && !json.trim().equals("")) {
                    JSONObject obj = new JSONObject(msg.getCommand());
                    Object[] params = obj.getJSONArray("params").getList().toArray();
                    String appname = obj.getString("appname");
                    String active = obj.getString("action");
                    Boolean openflag = obj.getBoolean("openflag");
                    if(active != null && !active.trim().equals("")){
                        OAppManager.getInstance().execAction(appname,active,params,openflag);
                    }else{
                        OAppManager.getInstance().execApplication(appname,params);
                    }
                }else{
                    OriLog.getLogger(ONoticePanel.class).error("消息command字段为空!");
                }
                // The message is read again from MessageCenter by id before being marked. If no
                // row matches, get(0) throws, the catch logs it, and no read event fires.
                msg = (Message)mc.queryMessage("id = '" + msg.getId() + "'").get(0);
                // Only a change from unread to read is saved and announced, so clicking the same
                // message again does not notify the listeners twice.
                if (!msg.isChecked()){
                    msg.setChecked(true);
                    mc.updateMessage(msg);
                    fireReadListener();
                }
            } catch (Exception ex) {
                OriLog.getLogger(ONoticePanel.class).error("打开应用失败！",ex);
            }
        } else {
            // Clicks on the icon, title, date or content only refresh the view from the current
            // model.
            callback();
        }
    }

    public JButton getCheckBt(){
        return checkBt;
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    class RoundBorder implements Border {
        public Insets getBorderInsets(Component c) {
            return new Insets(0,0,0,0);
        }

        public boolean isBorderOpaque() {
            return false;
        }

        /**
         * The rectangle is one pixel smaller than the component so the stroke stays inside its
         * bounds. With zero insets, the button's content is not shifted.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
            g.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 5, 5);
        }
    }
    public void addReadListener(ReadListener listener) {
        listeners.add(listener);
    }

    public void removeReadListener(ReadListener listener) {
        listeners.remove(listener);
    }

    public void fireReadListener() {
        // The event carries the current model's message, so a view model must be set before this
        // is called.
        ReadEvent event = new ReadEvent(viewModel.getMessage());
        for(ReadListener listener : listeners) {
            listener.ReadChanged(event);
        }
    }
}
