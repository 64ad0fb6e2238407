/*
 * Builds a modal confirmation dialog on ONormalFrame: an icon chosen by ConfirmType, a message
 * label and an optional smaller tip line, with Yes, No and Close buttons wired back to the frame
 * itself. The main constructor stores the message settings, picks the icon resource, fixes the
 * size from adapter settings and then calls initContent. OAlertPanelLayout places the parts each
 * time the panel is laid out and then recomputes the message text, so the cut text follows the
 * current label size. Clicking Yes or No records okClicked and calls btnOkClick or btnNoClick,
 * which close the frame unless a subclass overrides them.
 */
package com.dordenia.framework.widget.basic.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 确认信息提醒窗口，显示信息内容以及是否或是否接受的信息
 */
public class OConfirmFrame extends ONormalFrame implements ActionListener {
    private JPanel alertPanel;// 提示信息的Panel

    private JLabel msg;// 提示信息
    private JLabel msgBottom;//附加提示信息
    /**
     * Read only inside initContent, so it must be set before that call; later changes do not add
     * or remove the tip label.
     */
    private boolean hasBottomTip;

    private OImgIcon icon;// 对应信息的Icon

    /**
     * Also used as the icon height, since the icon is laid out as a square.
     */
    private int imageWidth;// 图标大小
    private String alertMsg;// 提示信息
    private String imgPath;// 图标路径
    /**
     * Stays false until Yes is clicked; Close leaves it unchanged.
     */
    private boolean okClicked = false;

    /**
     * Read at layout and text time, not in initContent, so changing it after construction still
     * takes effect.
     */
    private boolean supportHTML = false;// 是否支持HTML文本
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();// 界面资源适配器

    /**
     * 声明对话框的类型，只有对话框的类型发生变化时，图标的类型才发生变化
     */
    public enum ConfirmType {
        /**
         * 警告信息
         */
        WARN,
        /**
         * 确认信息
         */
        CONFIRM,
        /**
         * 错误信息
         */
        ERROR,
        /**
         * 消息框
         */
        INFORMATION,
        /**
         * 信息的确认
         */
        OK;
    }

    public OConfirmFrame(String title, String frameClass, String alertMsg,
                         ConfirmType type, boolean[] btnState, boolean supportHTML, boolean hasTipBottom) {
        super(title, frameClass, true, btnState);

        // These fields are assigned before initContent runs, because initContent reads alertMsg
        // and hasBottomTip.
        this.alertMsg = alertMsg;
        this.supportHTML = supportHTML;
        this.hasBottomTip = hasTipBottom;

        if (type.equals(ConfirmType.WARN)) {
            imgPath = "/basic/dialog/warning.png";
        } else if (type.equals(ConfirmType.CONFIRM)) {
            imgPath = "/basic/dialog/confirm.png";
        } else if (type.equals(ConfirmType.ERROR)) {
            imgPath = "/basic/dialog/error.png";
        } else if (type.equals(ConfirmType.INFORMATION)) {
            imgPath = "/basic/dialog/information.png";
        } else if (type.equals(ConfirmType.OK)) {
            imgPath = "/basic/dialog/ok.png";
        } else {
            imgPath = "/basic/dialog/warning.png";
        }

        // No frame icon, no maximize or minimize, but closable.
        setFrameIconShowed(false);
        // 设置窗口不可最大化
        setMaximizable(false);
        setIconifiable(false);
        setClosable(true);
        this.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));

        initContent();
    }

    public OConfirmFrame(String title, String frameClass, String alertMsg,
                         ConfirmType type, boolean[] btnState) {
        this(title, frameClass, alertMsg, type, btnState, false, false);
    }

    public OConfirmFrame(String title, String frameClass, String alertMsg,
                         ConfirmType type, boolean[] btnState, boolean supportHTML) {
        // supportHTML is set after construction has finished; this works because it is only read
        // later, when text is laid out.
        this(title, frameClass, alertMsg, type, btnState);
        this.supportHTML = supportHTML;
    }

    public OConfirmFrame(String title, String frameClass, String alertMsg) {
        // Defaults to the CONFIRM icon, all three button flags true and plain text.
        this(title, frameClass, alertMsg, ConfirmType.CONFIRM, new boolean[]{
                true, true, true}, false);
    }

    public OConfirmFrame() {
        this("", "", "");
    }

    /**
     * 初始化窗口内容
     */
    protected void initContent() {
        alertPanel = new JPanel();
        alertPanel.setOpaque(false);
        alertPanel.setLayout(new OAlertPanelLayout());

        // The adapter image is cast to BufferedImage, and its width sets the icon size used by the
        // layout.
        BufferedImage img = (BufferedImage) adapter.getGlobalImage(imgPath);
        imageWidth = img.getWidth();
        icon = new OImgIcon(img);
        alertPanel.add(icon);

        msg = new JLabel();
        if (alertMsg != null) {
            msg.setText(alertMsg);
        }
        msg.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

        // The tip label exists only when requested; setBottomTipMsg and the layout check it for
        // null.
        if (hasBottomTip) {
            msgBottom = new JLabel();
            msgBottom.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            msgBottom.setForeground(adapter.getGlobalColor("TEXT_TIP_COLOR"));
            alertPanel.add(msgBottom);
        }

        alertPanel.add(msg);

        setWorkPane(alertPanel);
        // Each button present gets its own action command so actionPerformed can tell them apart;
        // missing buttons are skipped.
        if (getBtnYes() != null) {
            getBtnYes().setActionCommand("CONFIRM_YES");
            getBtnYes().addActionListener(this);
        }
        if (getBtnNo() != null) {
            getBtnNo().setActionCommand("CONFIRM_NO");
            getBtnNo().addActionListener(this);
        }
        if (getBtnClose() != null) {
            getBtnClose().setActionCommand("CONFIRM_CLOSE");
            getBtnClose().addActionListener(this);
        }
    }

    /**
     * 设置文本信息，可支持显示的文本
     *
     * @param sText
     * @param compWidth
     * @param compHeight
     * @param fmt
     * @return String
     */
    private String setShowText(String sText, int compWidth, int compHeight,
                               FontMetrics fmt) {
        // HTML text is returned as is so the label renders the markup; plain text is cut to fit
        // the given width and height with the font metrics.
        if (isSupportHTML()) {
            // 支持HTML的文本
            return sText;
        } else {
            // 对文本进行适应大小的截取
            return OPaintTool.cutShowText(sText, compWidth, compHeight, fmt);
        }
    }

    /**
     * 计算confirm框的文本
     */
    private void setConfirmText() {
        if (msg != null) {
            // The label's current width and height are used, so the result depends on the last
            // layout; setAlertMsg on a visible frame uses the bounds already set.
            FontMetrics fm = msg.getFontMetrics(msg.getFont());
            msg.setText(setShowText(alertMsg, msg.getWidth(), msg.getHeight(),
                    fm));
        }

    }

    /**
     * 按钮响应事件
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("CONFIRM_YES")) {
            okClicked = true;
            btnOkClick();
        } else if (command.equals("CONFIRM_NO")) {
            okClicked = false;
            btnNoClick();
        } else if (command.equals("CONFIRM_CLOSE")) {
            // Close only closes; okClicked keeps its last value.
            this.close();
        }
    }

    /**
     * 返回确定是否为yes，true表示Yes，false表示No
     *
     * @return boolean
     */
    public boolean isOkClicked() {
        return okClicked;
    }

    /**
     * 方法覆写使用
     */
    public void btnOkClick() {
        this.close();
    }

    /**
     * 方法覆写使用
     */
    public void btnNoClick() {
        this.close();
    }

    /**
     * 当修改alertMsg的时候，调用setConfirmText方法， 以便本方法又能够在窗口创建结束后使用
     *
     * @param alertMsg
     */
    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
        setConfirmText();
    }

    /**
     * 设置附加提示信息
     *
     * @param msg
     */
    public void setBottomTipMsg(String msg) {
        if (msgBottom != null) {
            msgBottom.setText(msg);
        }
    }

    public JLabel getMsgBottom() {
        return msgBottom;
    }

    /**
     * 布局类
     */
    public class OAlertPanelLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {

        }

        public void removeLayoutComponent(Component comp) {

        }

        public Dimension preferredLayoutSize(Container parent) {
            // Preferred and minimum size are both a fixed 1000 by 1000, whatever the children are.
            Dimension dim = new Dimension(1000, 1000);

            return dim;
        }

        public Dimension minimumLayoutSize(Container parent) {
            return this.preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            // Centres the icon vertically: a panel 200 high with a 48-wide icon gives offsetY 76.
            int offsetY = (alertPanel.getHeight() - imageWidth) / 2;
            // Horizontal offsets are built from getSpace, whose value comes from the frame.
            int offsetX = getSpace() * 4;

            icon.setBounds(offsetX, offsetY, imageWidth, imageWidth);

            FontMetrics fm = msg.getFontMetrics(adapter.getGlobalFont("SUBJECT_FONT"));
            int spacing = fm.stringWidth(" ");

            // 设置Msg的大小
            if (supportHTML) {
                // HTML text fills the height between top and bottom margins of one space each.
                offsetX += imageWidth + 2 * spacing;
                offsetY = getSpace();
                msg.setBounds(offsetX, offsetY, alertPanel.getWidth()
                                - imageWidth - 8 * (getSpace()),
                        alertPanel.getHeight() - getSpace() * 2);
            } else {
                offsetX += imageWidth + 2 * spacing;
                // Plain text gets a band three icons high, centred: height 200 and icon 48 give a
                // 144-high band at y 28.
                offsetY = (alertPanel.getHeight() - imageWidth * 3) / 2;
                msg.setBounds(offsetX, offsetY, alertPanel.getWidth()
                        - imageWidth - 6 * (getSpace()), imageWidth * 3);
            }

            if (msgBottom != null) {
                fm = msg.getFontMetrics(msgBottom.getFont());
                String plainText = msgBottom.getText();
                // The tip height is the wrapped height of its text at the panel width less four
                // spaces, and the tip sits one space above the bottom edge.
                int tipH = OPaintTool.getWrapStringHeight(plainText, parent.getWidth() - 4 * getSpace(), fm);
                msgBottom.setBounds(getSpace() * 4, parent.getHeight() - tipH - getSpace(), parent.getWidth() - getSpace() * 4, tipH);
            }

            // The text is recomputed here, after setBounds, so the cut uses the final label size.
            setConfirmText();

            OConfirmFrame.this.revalidate();
        }
    }

    public boolean isSupportHTML() {
        return supportHTML;
    }

    public void setSupportHTML(boolean supportHTML) {
        this.supportHTML = supportHTML;
    }

    public JLabel getMsg() {
        return msg;
    }


    /*
     * 绘制确定Icon
     */
    class OImgIcon extends JPanel {
        /**
         * The image can be null; paint then draws nothing.
         */
        BufferedImage img;

        public OImgIcon(BufferedImage img) {
            this.img = img;
        }

        @Override
        public void paint(Graphics g) {
            int width = this.getWidth();
            int height = this.getHeight();

            if (img == null) {
                return;
            }

            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();

            // Centres the image in the panel: a 48-wide image in a 48-wide panel gives x 0, and in
            // a 60-wide panel x 6.
            int x = (width - imgWidth) / 2;
            int y = (height - imgHeight) / 2;

            OriPainter.drawImage(g, img, x, y);
        }
    }
}
