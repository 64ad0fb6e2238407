/*
 * Shows a dialog that guides stopping VIP auto-renewal for Weixin and Apple contracts.
 * checkThenShow reads the user's VIP state and returns a dialog in the matching Mode, or null,
 * without opening it. The constructor sets up the frame, and refreshForMode rebuilds the content
 * pane from the current mode. Pressing Yes in a Weixin mode cancels contracts on a pool thread.
 * Back on the Swing thread it then closes the dialog, moves on to the Apple step, or shows the
 * failure view. The link in the Apple modes closes the dialog and opens, or brings forward, one
 * shared help frame showing a web page.
 */
package com.dordenia.app.vip.view;

import com.dordenia.app.vip.constants.VipConstants;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.data.UserVipState;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OWebExplorer;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * 正在停止自动续费
 */
public class CancelAutoRenewFrame extends ONormalFrame implements VipConstants, ActionListener {

    private final UIAdapterUtil adapterUtil;

    /**
     * Emptied and refilled by refreshForMode each time the mode changes.
     */
    private JComponent contentPane;

    /**
     * Current step; after a Yes press it is reassigned only inside the invokeLater callback, so
     * reads and writes stay on the Swing thread.
     */
    private Mode mode;

    /**
     * Static, so every dialog instance shares one help frame; it is non-null only between creation
     * and its doAfterClose.
     */
    private static ONormalFrame appleCancelHelp;

    /**
     * Transitions: WEIXIN_THEN_APPLE becomes THEN_APPLE when cancelling succeeds, and either
     * Weixin mode becomes FAILED when it fails; the other modes never change.
     */
    enum Mode {
        /** 微信订阅中，不含苹果订阅 */
        WEIXIN_ONLY,
        /** 苹果订阅中，不含微信订阅 */
        APPLE_ONLY,
        /** 微信、苹果均在订阅中，当前正在停止微信订阅 */
        WEIXIN_THEN_APPLE,
        /** 微信、苹果均在订阅中，之前已完成微信订阅取消 */
        THEN_APPLE,
        /** 微信订阅取消时出现异常 */
        FAILED
    }

    /**
     * Package-private; checkThenShow picks the mode from the user's contracts.
     */
    CancelAutoRenewFrame(Mode mode) {
        super("", "OriVip", true, new boolean[]{true, true, false});
        this.adapterUtil = UIAdapterUtil.getInstance();
        setTitle(adapterUtil.getGlobalString("Global_Title_Alert"));
        setFrameIconShowed(false);
        setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);
        this.mode = mode;
        createComps();
    }

    private void createComps() {
        contentPane = new JComponent() {
        };
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        // MigLayout insets run top, left, bottom, right, so with SPACING 5 they are 45, 20, 30 and
        // 10, with 10 pixel gaps both ways.
        contentPane.setLayout(new MigLayout(new LC().insets(space * 9 + "", space * 4 + "", space * 6 + "", space * 2 + "")
                .gridGap(space * 2 + "", space * 2 + "")));
        setWorkPane(contentPane);
        // Yes and No listeners are attached once here, so refreshForMode must not attach them
        // again or a press would fire twice.
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);

        refreshForMode();
    }

    private JLabel createTitleLabel(String title, Font font) {
        JLabel ret = new JLabel(handleStyleForTitle(title));
        ret.setFont(font);
        return ret;
    }

    private JLabel createTipLabel(String title, String content, Font font) {
        JLabel ret = new JLabel(handleStyle(title, content));
        ret.setFont(font);
        return ret;
    }

    /**
     * A null mode leaves the pane empty; revalidate at the end makes the layout pick up the
     * replaced children.
     */
    private void refreshForMode() {
        contentPane.removeAll();
        if (null != mode) {
            Font tipFont = adapterUtil.getGlobalFont("SUBJECT_FONT");
            Font moreFont = adapterUtil.getGlobalFont("SMALL_FONT");
            int space = adapterUtil.getGlobalBaseSize("SPACING");
            switch (mode) {
                case WEIXIN_ONLY:
                // Both Weixin modes show the same confirm prompt and keep No visible, since Yes
                // here starts the cancel request.
                case WEIXIN_THEN_APPLE: {
                    JLabel infoIcon = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/confirm.png")));
                    contentPane.add(infoIcon, new CC().gapTop(space * 2 + ""));
                    JLabel tipLabel = createTipLabel(adapterUtil.getLocalString("AutoRenew_Cancel_Weixin"),
                            adapterUtil.getLocalString("AutoRenew_Cancel_Weixin_More"), tipFont);
                    contentPane.add(tipLabel, new CC().gapTop(space * 2 + ""));
                    break;
                }
                case APPLE_ONLY:
                case THEN_APPLE: {
                    JLabel infoIcon = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/information.png")));
                    contentPane.add(infoIcon, new CC().gapTop(space * 2 + ""));

                    // APPLE_ONLY and THEN_APPLE differ only in the title text key.
                    JLabel titleLabel = createTitleLabel(adapterUtil.getLocalString(mode == Mode.APPLE_ONLY
                            ? "AutoRenew_Cancel_Apple" : "AutoRenew_Cancel_Apple1"), tipFont);
                    // wrap ends the row after the title, and skip leaves the icon column empty so
                    // the link lines up under the title.
                    contentPane.add(titleLabel, new CC().wrap());
                    OHref href = new OHref(adapterUtil.getLocalString("AutoRenew_Cancel_Apple_More"));
                    href.setFont(moreFont);
                    href.addActionListener(this);
                    contentPane.add(href, new CC().skip());
                    // Only acknowledgement is left in this mode, so No is hidden and Yes merely
                    // closes.
                    getBtnNo().setVisible(false);
                    break;
                }
                case FAILED: {
                    JLabel infoIcon = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/warning.png")));
                    contentPane.add(infoIcon, new CC().gapTop(space * 2 + ""));

                    JLabel titleLabel = createTitleLabel(adapterUtil.getLocalString("AutoRenew_Cancel_Failed"), tipFont);
                    contentPane.add(titleLabel, new CC().wrap());
                    getBtnNo().setVisible(false);
                    break;
                }
                default:
                    break;
            }
        }
        contentPane.revalidate();
    }

    private String handleStyleForTitle(String title) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<p style=\"margin-bottom:6px\">").append(title).append("</p>");
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Content is split on newlines into separate paragraphs sized to MIN_FONT in pixels, so "A\nB"
     * yields two styled paragraphs under the title paragraph.
     */
    private String handleStyle(String title, String content) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<p style=\"margin-bottom:6px\">").append(title).append("</p>");
        String[] subContents = content.split("\n");
        int size = adapterUtil.getGlobalFont("MIN_FONT").getSize();
        for (String subContent : subContents) {
            builder.append("<p style=\"margin-bottom:6px\">").append("<span style=\"color:#000000;font-size:").append(size)
                    .append("px;\">").append(subContent).append("</span></p>");
        }
        builder.append("</html>");
        return builder.toString();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(getBtnYes())) {
            // In the Apple and FAILED modes Yes only closes, through the else branch below.
            if (mode == Mode.WEIXIN_ONLY || mode == Mode.WEIXIN_THEN_APPLE) {
                // Wait cursor stays until the callback below resets it, whatever the result.
                getBtnYes().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The cancel call runs on the pool thread to keep the Swing thread free, and its
                // result is handed back through invokeLater because Swing components are touched.
                FixedThreadPool.getInstance().execute(() -> {
                    boolean ret = CloudUserManageService.getInstance().cancelContracts(GoodsType.VIP);
                    SwingUtilities.invokeLater(() -> {
                        getBtnYes().setCursor(Cursor.getDefaultCursor());
                        if (ret) {
                            if (mode == Mode.WEIXIN_ONLY) {
                                this.close();
                            } else if (mode == Mode.WEIXIN_THEN_APPLE) {
                                // The dialog stays open and is rebuilt to show the Apple step.
                                mode = Mode.THEN_APPLE;
                                refreshForMode();
                            }
                        } else {
                            mode = Mode.FAILED;
                            refreshForMode();
                        }
                    });
                });
            } else {
                close();
            }
        } else if (e.getSource() instanceof OHref) {
            // Read before this dialog closes; when non-null, the help frame is locked to it
            // afterwards in both branches.
            OBaseFrame lockFrame = getLockFrame();
            close();
            // An open help frame is brought forward instead of being built a second time.
            if (appleCancelHelp != null) {
                appleCancelHelp.active();
            } else {
                appleCancelHelp = new ONormalFrame(adapterUtil.getLocalString("Vip_Title"), "OriVip", false, new boolean[3]);
                appleCancelHelp.setFrameIcon(new ImageIcon(adapterUtil.getGlobalImage("/vip/vip_frame.png")));
                appleCancelHelp.setSize(adapterUtil.getLocalBaseSize("APPLE_HELP_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("APPLE_HELP_FRAME_HEIGHT"));
                appleCancelHelp.setIconifiable(false);
                appleCancelHelp.setMaximizable(false);
                appleCancelHelp.setFrameExecuter(new OBaseFrameExecuter() {
                    @Override
                    public void doBeforeClose() {

                    }

                    @Override
                    public void doAfterClose() {
                        // Clears the shared reference so the next link click builds a fresh frame.
                        appleCancelHelp = null;
                    }
                });
                OWebExplorer webExplorer = new OWebExplorer();
                webExplorer.loadUrl("https://support.apple.com/zh-cn/HT202039");
                appleCancelHelp.setWorkPane(webExplorer);
                appleCancelHelp.open();
            }
            if (lockFrame != null) {
                appleCancelHelp.lockFrame(lockFrame);
            }
        } else {
            // Any other source, which is the No button, just closes the dialog.
            close();
        }
    }

    /**
     * 检查是否需要提示，返回对应的提示框
     */
    public static CancelAutoRenewFrame checkThenShow() {
        // A null state counts as no contracts. Weixin only gives WEIXIN_ONLY, Apple only gives
        // APPLE_ONLY, both give WEIXIN_THEN_APPLE, and neither returns null; the caller must open
        // the returned frame.
        UserVipState userVipState = CloudUserManageService.getInstance().getUserVipState();
        boolean hasWeiXinContract = userVipState != null && userVipState.hasWeiXinContract();
        boolean hasAppleContract = userVipState != null && userVipState.hasAppleContract();
        if (hasWeiXinContract && !hasAppleContract) {
            return new CancelAutoRenewFrame(Mode.WEIXIN_ONLY);
        } else if (!hasWeiXinContract && hasAppleContract) {
            return new CancelAutoRenewFrame(Mode.APPLE_ONLY);
        } else if (hasWeiXinContract && hasAppleContract) {
            return new CancelAutoRenewFrame(Mode.WEIXIN_THEN_APPLE);
        }
        return null;
    }
}
