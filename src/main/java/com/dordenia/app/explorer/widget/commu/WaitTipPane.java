package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.widget.commu.comp.WaitingIconPane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * 统一显示等待，失败等提示
 */
public class WaitTipPane extends JComponent {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private JLabel iconContainer;
    private JLabel contentTip;
    private WaitingIconPane waitIcon;
    private ImageIcon failIcon;
    private ImageIcon sendFailIcon;
    private ImageIcon sendSucceedIcon;
    private ImageIcon succeedIcon;

    //发送类提示（图标在上、文字在下）的背景色
    private Color topBgColor = new Color(0, 0, 0, 179);

    private Color centerBgColor = adapter.getGlobalColor("DEEP_BLUE");

    private int space;

    /**
     * Send* states use the translucent black background and vertical layout. All other states use
     * DEEP_BLUE and horizontal layout.
     */
    public enum WaitState {
        SendWait, SendFail, SendSucceed, SendNothing,
        CreateRoomWait, UpdInfoWait, UpdInfoFail, LoadWait, LoadFail, DownloadWait, UploadWait, ModifyWait,
        SendInviteWait, SendInviteDone, SendInviteFail
    }


    public enum LayoutWay {
        Horizon, Vertical
    }

    public WaitTipPane() {
        createComps();
    }

    /**
     * 创建组件
     */
    private void createComps() {
        space = adapter.getGlobalBaseSize("SPACING");
        sendFailIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/warn.png"));
        failIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/message_fail.png"));
        succeedIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/ok.png"));
        sendSucceedIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/message_succeed.png"));
        // The spinner is sized to the fail icon's width, so waiting and failed states take the
        // same space.
        waitIcon = new WaitingIconPane(failIcon.getIconWidth());
        contentTip = new JLabel();
        contentTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
        contentTip.setForeground(Color.WHITE);
        iconContainer = new JLabel();
    }

    /**
     * 按状态显示提示内容
     *
     * @param state 等待状态
     */
    public void showState(WaitState state) {
        // Each call rebuilds the contents. iconContainer is shared and gets a new icon per state.
        removeAll();
        String text = "";
        JComponent icon = null;
        // Without a matching case, the text stays empty, no icon is added, and the background is
        // left unchanged.
        Color bgColor = null;
        LayoutWay layoutWay = LayoutWay.Horizon;
        switch (state) {
            case SendNothing:
                text = adapter.getLocalString("Commu_Tip_SendTip_Nothing");
                iconContainer.setIcon(sendFailIcon);
                icon = iconContainer;
                bgColor = topBgColor;
                layoutWay = LayoutWay.Vertical;
                break;
            case SendSucceed:
                text = adapter.getLocalString("Commu_Tip_SendTip_Succeed");
                iconContainer.setIcon(sendSucceedIcon);
                icon = iconContainer;
                bgColor = topBgColor;
                layoutWay = LayoutWay.Vertical;
                break;
            case SendWait:
                text = adapter.getLocalString("Commu_Tip_SendTip_Wait");
                icon = waitIcon;
                bgColor = topBgColor;
                layoutWay = LayoutWay.Vertical;
                break;
            case SendFail:
                text = adapter.getLocalString("Commu_Tip_SendTip_Fail");
                iconContainer.setIcon(sendFailIcon);
                icon = iconContainer;
                bgColor = topBgColor;
                layoutWay = LayoutWay.Vertical;
                break;
            case CreateRoomWait:
                text = adapter.getLocalString("Commu_Tip_WaitTip_CreateRoomWait");
                icon = waitIcon;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case UpdInfoWait:
                text = adapter.getLocalString("Commu_Tip_WaitTip_UpdInfoWait");
                icon = waitIcon;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case UpdInfoFail:
                text = adapter.getLocalString("Commu_Tip_WaitTip_UpdInfoFail");
                iconContainer.setIcon(failIcon);
                icon = iconContainer;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case LoadWait:
                text = adapter.getLocalString("Commu_Tip_WaitTip_LoadWait");
                icon = waitIcon;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case LoadFail:
                text = adapter.getLocalString("Commu_Tip_WaitTip_LoadFail");
                iconContainer.setIcon(failIcon);
                icon = iconContainer;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case DownloadWait:
                text = adapter.getLocalString("Commu_Tip_WaitTip_DownloadWait");
                icon = waitIcon;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case ModifyWait:
                text = adapter.getLocalString("Commu_Tip_WaitTip_ModifyWait");
                icon = waitIcon;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case UploadWait:
                text = adapter.getLocalString("Commu_Tip_WaitTip_UploadWait");
                icon = waitIcon;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case SendInviteWait:
                text = adapter.getLocalString("Commu_Tip_WaitTip_SendInviteWait");
                icon = waitIcon;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case SendInviteDone:
                text = adapter.getLocalString("Commu_Tip_WaitTip_SendInviteDone");
                iconContainer.setIcon(succeedIcon);
                icon = iconContainer;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            case SendInviteFail:
                text = adapter.getLocalString("Commu_Tip_WaitTip_SendInviteFail");
                iconContainer.setIcon(failIcon);
                icon = iconContainer;
                bgColor = centerBgColor;
                layoutWay = LayoutWay.Horizon;
                break;
            default:
                break;

        }
        contentTip.setText(text);
        //文字以...结尾时，左侧留出半个...的宽度，使文字看起来居中
        if (text.endsWith("...")) {
            contentTip.setBorder(BorderFactory.createEmptyBorder(0,
                    adapter.getStringW(contentTip.getFont(), "...") / 2, 0, 0));
        } else {
            contentTip.setBorder(null);
        }
        if (bgColor != null) {
            this.setBackground(bgColor);
        }
        if (layoutWay == LayoutWay.Vertical) {
            // There is one centred full-width column, with the icon on the first row and the text
            // on the second. A space gap sits above, between and below them.
            this.setLayout(new MigLayout("insets 0", "[100%, center]", space + "[]" + space + "[]" + space));
            if (icon != null) {
                this.add(icon, "span");
            }
            this.add(contentTip, "span");
        } else {
            // The icon and text share cell 0 0 side by side, centred both ways, with a space gap
            // after the icon.
            this.setLayout(new MigLayout("inset 0", "[grow,center]", "[grow,center]"));
            if (icon != null) {
                this.add(icon, "cell 0 0,gapright " + space);
            }
            this.add(contentTip, "cell 0 0");
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // JComponent does not paint its own background, so it is filled here. The translucent send
        // background then blends with what the parent painted.
        super.paintComponent(g);
        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

}
