/*
 * Builds the labels, text fields and separators used on setting pages, and opens alerts and frames
 * tied to the settings window. Every method that needs that window looks it up under the
 * "settingframe" key of SettingCache, so the window must be cached there first.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

public class LayoutUtil {
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Body-font label, right aligned like the description label.
     */
    public static JLabel createLabelBody(String text) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        return label;
    }
    // 说明描述字体
    public static JLabel createLabelDesc(String text) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        return label;
    }
    //左对齐
    public static JLabel createLabelLeftAlign(String text) {
        // The tooltip comes from LocalResCache and is drawn 22 pixels below the mouse pointer, so
        // it does not cover the text.
        JLabel label = new JLabel() {
            @Override
            public JToolTip createToolTip() {
                return LocalResCache.getInstance().getTip();
            }

            @Override
            public Point getToolTipLocation(MouseEvent e) {
                Point mpt = e.getPoint();
                return new Point(mpt.x,mpt.y + 22);
            }
        };
        label.setText(text);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        return label;
    }

    // 文本框
    public static OTextField createTextField(String caption) {
        OTextField text = new OTextField();
        text.setCaption(caption);
        return text;
    }
    //页面内宽度
    public static int getPageContentWidth() {
        return UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH");
    }
    /**
     * Adds a 1-pixel-high separator as wide as the page content at x, y. setBounds places it only
     * when the parent has no layout manager.
     */
    public static void addLine(JComponent parent, int x, int y) {
        JPanel panel = new JPanel();
        panel.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        panel.setBounds(x, y, getPageContentWidth(), 1);
        parent.add(panel);
    }

    /**
     * True only when the settings window's desktop holds exactly one internal frame and that frame
     * is a SettingFrame; any other open frame makes it false.
     */
    public static boolean checkCanEndTimePeriod() {
        boolean result = false;
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        JInternalFrame[] allFrames = settingFrame.getDesktopPane().getAllFrames();
        if (allFrames.length == 1 && allFrames[0] instanceof SettingFrame) {
            result = true;
        }
        return result;
    }
    /**
     * A null or empty title falls back to the global alert title, and a null type falls back to
     * WARN. The alert locks the settings window.
     */
    public static void alert(String title, String msg, OConfirmFrame.ConfirmType type) {
        if (title == null || title.isEmpty()) {
            title = adapter.getGlobalString("Global_Title_Alert");
        }

        if (type == null) {
            type = OConfirmFrame.ConfirmType.WARN;
        }

        SettingFrame settingFrame = SettingCache.getSettingFrame();
        OAlertFrame alert = new OAlertFrame(title, settingFrame.getFrameClass(), msg, type);
        alert.open();
        alert.lockFrame(settingFrame);
    }

    /**
     * Copies the frame class and icon from the settings window before opening; with lockApp set,
     * the frame also locks that window.
     */
    public static void showFrame(OBaseFrame frame, boolean lockApp) {
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        frame.setFrameClass(settingFrame.getFrameClass());
        frame.setFrameIcon(settingFrame.getFrameIcon());
        frame.open();
        if (lockApp) {
            frame.lockFrame(settingFrame);
        }
    }


}
