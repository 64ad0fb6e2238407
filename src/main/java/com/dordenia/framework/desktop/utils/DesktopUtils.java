/*
 * Static helpers for the desktop: holding the one desktop model that ODeskTopView.init stores,
 * testing whether the main frame's desktop pane has open internal frames, running or checking
 * updates through UpdExecute, and shortening a time-period name to fit its taskbar button.
 */
package com.dordenia.framework.desktop.utils;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.sysupd.execute.UpdExecute;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

/**
 * 系统桌面 工具类
 */
public class DesktopUtils {
    protected static Logger log = OriLog.getLogger(DesktopUtils.class);
    /**
     * Stays null until setDeskTopModel is called; each later call replaces it.
     */
    private static ODeskTopModel deskTopModel;

    /**
     * 获取舞台模型
     *
     * @功能 得到舞台模型
     * @return
     */
    public static ODeskTopModel getDeskTopModel() {
        return deskTopModel;
    }

    /**
     * 设置舞台模型
     *
     * @功能 设置舞台模型
     * @param deskTopModel
     */
    public static void setDeskTopModel(ODeskTopModel deskTopModel) {
        DesktopUtils.deskTopModel = deskTopModel;
    }

    /**
     * 校验是否可以切换时间段
     *
     * @功能 校验是否可以切换时间段
     * @return
     */
    public static boolean checkCanChangeTimePeriod() {
        DordeniaBaseDesktopPane desktopPane = OBaseDesktopFrame.frame.getDesktopPane();
        JInternalFrame[] allFrames = desktopPane.getAllFrames();
        // Returns true only when the desktop pane holds no internal frames.
        if (allFrames.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * 系统更新
     *
     * @功能 系统更新
     */
    public static void update(boolean neesExec) {
        // A new UpdExecute runs on each call; neesExec is written to the log and does not change
        // what runs.
        UpdExecute updExecute = new UpdExecute();
        updExecute.execute();
        log.info("executed update ：" + neesExec);
    }

    /**
     * 是否需要更新
     *
     * @功能 是否需要更新
     */
    public static boolean needUpdate() {
        // A fresh UpdExecute answers each call, and the result is logged before it is returned.
        UpdExecute updExecute = new UpdExecute();
        boolean need = updExecute.needExecuteUpd();
        log.info("need executed update ：" + need);
        return need;
    }

    /**
     * 计算时间段名称截取，使之能够在按钮内完整显示
     *
     * @param tpName 时间段名称
     * @param tpBtn  时间段按钮
     * @return 截取后的时间段名称
     */
    public static String cutTimePeriodName(String tpName, OTaskbarButton tpBtn) {
        // The widths are measured with the button's font metrics.
        // Every result ends in the " ≡" marker.
        Font font = tpBtn.getModel().getTxtFont();
        FontMetrics metrics = tpBtn.getFontMetrics(font);
        int needWidth = metrics.stringWidth(tpName) + metrics.stringWidth(" ≡");
        if (needWidth > tpBtn.getWidth()) {
            int length = 0;
            int i = 0;
            for (i = 0; i < tpName.length(); i++) {
                int charlength = metrics.charWidth(tpName.charAt(i));
                length += charlength;
                // The loop adds character widths until "... ≡", plus those widths, plus 4 reaches
                // the button width, and stops at index i without keeping that character. On a
                // 100-wide button with the marker 30 wide and 10-wide characters, the loop stops
                // at i = 6 (30 + 70 + 4 = 104), which keeps six characters.
                if ((metrics.stringWidth("... ≡") + length + 4) >= tpBtn.getWidth()) {
                    break;
                }
            }
            // If no character reaches the limit, i equals the name length, and the whole name is
            // kept with "... ≡" appended.
            tpName = tpName.substring(0, i) + "... ≡";
            return tpName;
        }
        tpName = tpName + " ≡";
        return tpName;
    }
}
