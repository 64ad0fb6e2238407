/*
 * Holds static helpers for the settings pages. They build labels in the global BODY_FONT or
 * DESCRIPTION_FONT, a captioned OTextField, and a one-pixel separator as wide as the page content.
 * Two more helpers check whether the settings frame is alone on its desktop pane and show an alert
 * locked to that frame. Fonts, colours, sizes and strings come from the UIAdapterUtil singleton.
 * The last two helpers get the frame from SettingCache, so that cache must already hold it.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.SettingFrame;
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

/**
 * Layout's util class. for generating label of Setting and checking.
 */
public class LayoutUtil {
    /**
     * In the shown code only alert() uses this field; the other helpers call
     * UIAdapterUtil.getInstance() each time.
     */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public static JLabel createLabelBody(String text) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
        label.setHorizontalAlignment(JLabel.RIGHT);
        return label;
    }

    public static JLabel createLabelDesc(String text) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setHorizontalAlignment(JLabel.RIGHT);
        return label;
    }

    public static JLabel createLabelLeftAlign(String text) {
        // The anonymous subclass uses the shared tooltip component from LocalResCache and places
        // the tooltip 22 px below the pointer; a hover at (10, 5) shows it at (10, 27).
        JLabel label = new JLabel() {
            @Override
            public JToolTip createToolTip() {
                return LocalResCache.getInstance().getTip();
            }

            @Override
            public Point getToolTipLocation(MouseEvent e) {
                Point mpt = e.getPoint();
                return new Point(mpt.x, mpt.y + 22);
            }

        };
        label.setText(text);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setHorizontalAlignment(JLabel.LEFT);
        return label;
    }

    public static OTextField createTextField(String caption) {
        OTextField text = new OTextField();
        text.setCaption(caption);
        return text;
    }

    public static int getPageContentWidth() {
        // Every page's content width is the single local base size "TP_PAGE_WIDTH", so the
        // separators from addLine all share this width.
        return UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH");
    }

    public static void addLine(JComponent parent, int x, int y) {
        JPanel panel = new JPanel();
        panel.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        // The one-pixel height draws the panel as a horizontal rule. The explicit bounds hold only
        // if the parent has no layout manager, as in AboutPage.
        panel.setBounds(x, y, getPageContentWidth(), 1);
        parent.add(panel);
    }

    /**
     * Check whether the Setting window is the only open frame.
     *
     * @return true:Setting window is the only frame，other cases: false
     */
    public static boolean checkCanEndTimePeriod() {
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        // This reads the desktop pane that holds the settings frame and lists every internal frame
        // on it, including the settings frame itself.
        JInternalFrame[] allFrames = settingFrame.getDesktopPane().getAllFrames();
        // This is true only for exactly one frame that is a SettingFrame. Settings plus one other
        // window gives length 2 and returns false.
        if (allFrames.length == 1 && allFrames[0] instanceof SettingFrame) {
            return true;
        }
        return false;
    }

    /**
     * 弹出窗口
     *
     * @param title
     * @param msg
     * @param type
     */
    public static void alert(String title, String msg, OConfirmFrame.ConfirmType type) {
        // A null or empty title falls back to the localized "Global_Title_Alert" string.
        if (title == null || title.isEmpty()) {
            title = adapter.getGlobalString("Global_Title_Alert");
        }
        if (type == null) {
            // A missing type defaults to WARN, so callers may pass null for an ordinary warning.
            type = OConfirmFrame.ConfirmType.WARN;
        }
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        OAlertFrame alert = new OAlertFrame(title, settingFrame.getFrameClass(), msg, type);
        alert.open();
        // The alert is opened first and then locked to the settings frame, using the settings
        // frame class as its owner class.
        alert.lockFrame(settingFrame);
    }
}
