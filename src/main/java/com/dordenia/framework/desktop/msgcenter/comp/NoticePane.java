/*
 * Wraps a NoticeComp in a clickable notice card with an icon, a close button and an optional check
 * button, placed by MigLayout in two columns and four rows. setMessage hands the message and
 * display parameters to the NoticeComp and chooses the icon, button text and button visibility.
 * The NoticeComp's height-change notice reaches stateChanged, which rebuilds this pane's preferred
 * size in initPreferredSize and forwards a change event to this pane's own single listener.
 * Clicking the check button or the panel marks an unchecked message as checked and reports it once
 * through the action listener. It then hides the parent and calls DesktopMessageManager.skipToApp
 * on the event thread, while the close button only hides the parent.
 */
package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.desktop.msgcenter.DesktopMessageManager;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class NoticePane extends JPanel
        implements ActionListener, MouseListener, ChangeListener {
    private UIAdapterUtil adapterUtil;
    private JButton checkBtn;
    private JButton closeBtn;

    private Message message;
    private MenuDispParam param;
    private JLabel iconLabel;
    private NoticeComp noticeComp;
    /**
     * Single listener slots: each add method replaces the previous listener.
     */
    private ActionListener actionListener;

    private ChangeListener changeListener;

    private ImageIcon defaultIcon;
    private String defaultBtnText;

    /**
     * Global base spacing. Gaps, button padding and the bottom margin are all multiples of it.
     */
    private int space;

    public NoticePane() {
        this.setOpaque(false);
        this.setBackground(Color.WHITE);
        this.adapterUtil = UIAdapterUtil.getInstance();
        this.space = adapterUtil.getGlobalBaseSize("SPACING");

        // Both defaults must be set before createComps, which builds the icon label and the check
        // button from them.
        this.defaultIcon = new ImageIcon(adapterUtil.getGlobalImage("/desktop/taskbar/info/email_notification.png"));
        this.defaultBtnText = adapterUtil.getGlobalString("Desktop_MessageCenter_Check");
        createComps();
        // Columns are the icon, then a growing right-aligned column. Rows are the close button's
        // fixed height, the growing notice, the check button and a fixed 2*space bottom strip.
        // Because the row spec reads closeBtn's size, createComps must run first.
        this.setLayout(new MigLayout("inset 0",
                "[]0[grow,right]",
                "[" + closeBtn.getPreferredSize().height + "!]0[grow]0[]0[" + (2 * space) + "!]"));
        this.add(closeBtn, "cell 1 0"); // 这里应该是一直可见
        this.add(iconLabel, "cell 0 1,top,gaptop 6,gapleft " + space + ",gapright " + (2 * space));
        this.add(noticeComp, "cell 1 1,grow");
        this.add(checkBtn, "cell 1 2,gapright " + (space * 3)); // 需要 走消息中心来过滤是否可见

        this.checkBtn.setActionCommand("check");
        this.closeBtn.setActionCommand("close");
        this.checkBtn.addActionListener(this);
        this.closeBtn.addActionListener(this);
        this.addMouseListener(this); // 类似按钮的效果

        // Each NoticeComp height change now calls stateChanged and so re-runs initPreferredSize.
        this.noticeComp.addChangeListener(this); // 之后可以调用 initPreferredSize
    }

    private void createComps() {
        this.noticeComp = new NoticeComp();
        this.iconLabel = new JLabel(defaultIcon);
        this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.iconLabel.setVerticalAlignment(SwingConstants.CENTER);


        this.checkBtn = new JButton(defaultBtnText);
        checkBtn.setFont(adapterUtil.getGlobalFont("SMALL_TIP_FONT"));
        checkBtn.setFocusPainted(false);
        checkBtn.setBackground(Color.WHITE);
        checkBtn.setForeground(adapterUtil.getGlobalColor("DEEP_BLUE"));
        checkBtn.setBorder(new RoundBorder());
        // The button is sized from its own text: width is text width + 5*space and height is font
        // height + 2*space. For example, 40 px of text with space 4 gives 60 wide.
        FontMetrics metrics = getFontMetrics(checkBtn.getFont());
        int checkBtnW = metrics.stringWidth(checkBtn.getText()) + 5 * space;
        int checkBtnH = metrics.getHeight() + 2 * space;
        checkBtn.setPreferredSize(new Dimension(checkBtnW, checkBtnH));

        this.closeBtn = new JButton();
        try {
            Image curIcon = adapterUtil.getGlobalImage("/desktop/taskbar/info/close_bt.png");
            this.closeBtn.setIcon(new ImageIcon(curIcon));
            curIcon = adapterUtil.getGlobalImage("/desktop/taskbar/info/close_bt_pressed.png");
            this.closeBtn.setPressedIcon(new ImageIcon(curIcon));
            curIcon = adapterUtil.getGlobalImage("/desktop/taskbar/info/close_bt_over.png");
            this.closeBtn.setRolloverIcon(new ImageIcon(curIcon));
            curIcon = adapterUtil.getGlobalImage("/desktop/taskbar/info/close_bt_disable.png");
            this.closeBtn.setDisabledIcon(new ImageIcon(curIcon));
        } catch (Exception ex) {
            OriLog.getLogger(NoticePane.class).error(OriLog.logStack(ex));
        }
        this.closeBtn.setOpaque(false);
        this.closeBtn.setBorder(null);
        this.closeBtn.setBorderPainted(false);
        this.closeBtn.setFocusPainted(false);
        this.closeBtn.setContentAreaFilled(false);
        // Preferred and minimum size both equal the icon size, so the button takes exactly the
        // image's area.
        this.closeBtn.setPreferredSize(new Dimension(closeBtn.getIcon().getIconWidth(), closeBtn.getIcon().getIconHeight()));
        closeBtn.setMinimumSize(new Dimension(closeBtn.getIcon().getIconWidth(), closeBtn.getIcon().getIconHeight()));

        this.noticeComp = new NoticeComp();
    }

    /**
     * Re-adds the icon and the notice with the same constraints as the constructor, then
     * recomputes the check button size from its current text.
     */
    public void initPreferredSize() {
        remove(iconLabel);
        remove(noticeComp);
        add(iconLabel, "cell 0 1,top,gaptop 6,gapleft " + space + ",gapright " + (2 * space));
        add(noticeComp, "cell 1 1,grow");

        FontMetrics metrics = getFontMetrics(checkBtn.getFont());
        int checkBtnW = metrics.stringWidth(checkBtn.getText()) + 5 * space;
        int checkBtnH = metrics.getHeight() + 2 * space;
        checkBtn.setPreferredSize(new Dimension(checkBtnW, checkBtnH));

        // Height is the close button height, plus the taller of the icon and the notice's minimum
        // (its computed content height), plus the check button height when visible, plus 2*space.
        // For example, 16 + 77 + 24 + 8 = 125 with space 4. The preferred width of 100 leaves the
        // real width to the parent.
        int preferredHeight = closeBtn.getMinimumSize().height; // 关闭按钮高度是固定的，但高度至少是 noticeComp 或者 iconLabel 高者
        if (iconLabel.getPreferredSize().height > noticeComp.getMinimumSize().height) {
            preferredHeight += iconLabel.getPreferredSize().height;
        } else {
            preferredHeight += noticeComp.getMinimumSize().height;
        }
        if (checkBtn.isVisible()) {
            preferredHeight += checkBtn.getPreferredSize().height;
        }
        preferredHeight += 2 * space; // 上下间隔
        setPreferredSize(new Dimension(100, preferredHeight));
        // Forwards a null event, so listeners must not rely on its argument.
        this.fireChangeEvent(null);
    }



    /**
     * With a null message or param the previous content stays and the pane is only revalidated.
     * Revalidating lays out the NoticeComp again, which can lead back to stateChanged.
     */
    public void setMessage(Message message, MenuDispParam param) {
        this.message = message;
        this.param = param;
        if (message != null && param != null) {
            noticeComp.setMessage(message, param);
            if (param.getIcon() != null) {
                iconLabel.setIcon(param.getIcon());
            } else {
                iconLabel.setIcon(defaultIcon);
            }
            // The check button is shown only when the message has a command, using the param's
            // button text or the default text.
            if (message.getCommand() == null || message.getCommand().isEmpty()) {
                checkBtn.setVisible(false);
            } else {
                if (param.getButtonText() != null && !param.getButtonText().isEmpty()) {
                    checkBtn.setText(param.getButtonText());
                } else {
                    checkBtn.setText(defaultBtnText);
                }
                checkBtn.setVisible(true);
            }
        }
        this.revalidate();
        this.repaint();
    }

    public void addActionListener(ActionListener l) {
        this.actionListener = l;
    }

    public void removeActionListener() {
        this.actionListener = null;
    }

    private void fireActionEvent(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    public void addChangeListener(ChangeListener l) {
        this.changeListener = l;
    }

    public void removeChangeListener() {
        this.changeListener = null;
    }

    private void fireChangeEvent(ChangeEvent e) {
        if (this.changeListener != null) {
            this.changeListener.stateChanged(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("close".equals(cmd)) {
            // Hides the parent container, not this pane.
            getParent().setVisible(false);
        } else if ("check".equals(cmd)) {
            if (message != null) {
                if (! message.isChecked()) {
                    message.setChecked(true);
                    // The event's source is the message, its id is the group id and its command is
                    // "readfrommenu". It fires only the first time the message becomes checked.
                    this.fireActionEvent(new ActionEvent(message, message.getGroupId(), "readfrommenu"));
                }
                // The wait cursor is set now and reset inside the deferred runnable after
                // skipToApp returns.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        getParent().setVisible(false);
                        DesktopMessageManager.skipToApp(message);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                });

            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Any click event has a count of at least 1, so every click on the panel opens the message
        // like the check button.
        if (e.getClickCount() > 0) {
            // 在checkbutton之外的点击事件
            if (message != null) {
                if (! message.isChecked()) {
                    message.setChecked(true);
                    this.fireActionEvent(new ActionEvent(message, message.getGroupId(), "readfrommenu"));
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        getParent().setVisible(false);
                        DesktopMessageManager.skipToApp(message);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        }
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

    /**
     * Receives the NoticeComp's height-change notice.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        initPreferredSize();
    }

    /**
     * Zero insets leave the check button's size to its preferred size alone. The outline is drawn
     * at width-1 and height-1 from the origin so its right and bottom edges fall inside the
     * button.
     */
    class RoundBorder implements Border {
        public Insets getBorderInsets(Component c) {
            return new Insets(0, 0, 0, 0);
        }

        public boolean isBorderOpaque() {
            return false;
        }

        public void paintBorder(Component c, Graphics g, int x, int y,
                                int width, int height) {
            g.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
            g.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 5, 5);
        }
    }


}
