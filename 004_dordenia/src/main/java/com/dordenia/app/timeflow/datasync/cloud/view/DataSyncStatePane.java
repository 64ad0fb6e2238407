/*
 * Overlay that shows sync progress or its outcome over a translucent black backdrop: one row for a
 * spinner or a result icon, one row for a localized message. showState clears and refills the same
 * reused child components on each call. paintComponent fills the background itself, because a
 * plain JComponent does not paint one.
 */
package com.dordenia.app.timeflow.datasync.cloud.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * 数据同步状态压盖层
 */
public class DataSyncStatePane extends JComponent {

    private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private JLabel tip; //提示文本标签

    private WaitingIconPane waiting; //等待旋转动画
    private JLabel resultIconLabel; //结果图标

    /**
     * These icons load when the class is first used, through the shared adapter declared above.
     */
    private static final ImageIcon successIcon = new ImageIcon(adapterUtil.getLocalImage("timeflow/content/datasync/success.png"));
    private static final ImageIcon errorIcon = new ImageIcon(adapterUtil.getLocalImage("timeflow/content/datasync/error.png"));

    public static final int STATE_COMPLETE_SUCCESS = 11; //完成同步，全部成功
    public static final int STATE_COMPLETE_WITHFAILED = 12; //完成同步，出现失败

    /**
     * 构造函数
     */
    public DataSyncStatePane() {
        // An alpha of 179 out of 255 makes the black about 70% opaque.
        setBackground(new Color(0, 0, 0, 179));
        createComps();
    }

    /**
     * 创建组件
     */
    private void createComps() {
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        // One full-width centered column and two rows, with the spacing value before, between and
        // after them; a spacing of 10 gives "10[]10[]10".
        setLayout(new MigLayout("insets 0", "[100%, center]", space + "[]"+ space + "[]" + space));
        tip = new JLabel();
        tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        tip.setForeground(Color.WHITE);
        // The spinner takes the success icon's width, so swapping spinner and icon keeps the row
        // size.
        int iconSize = successIcon.getIconWidth();
        waiting = new WaitingIconPane(iconSize);
        resultIconLabel = new JLabel();
    }

    /**
     * 通过 state 显示不同的页面样式
     * @param state State 值
     */
    public void showState(int state) {
        // Clearing first lets each call rebuild only the icon and text for the new state.
        removeAll(); //移除所有控件

        //提示文本
        String text = "";
        // States 0 to 2 show the spinner, 11 the success icon, 5 to 8 and 12 the error icon; any
        // other value leaves an empty message and no icon.
        switch (state) {
            case 0:
            case 1:
            case 2:
                text = adapterUtil.getLocalString("TimeFlow_Sync_State_Running");
                add(waiting, "span");
                break;
            case 5:
                // String.format with no arguments still reads format codes, so these texts must
                // not hold a bare "%".
                text = String.format(adapterUtil.getLocalString("TimeFlow_Sync_State_Abort_Abnormal"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            case 6:
                text = String.format(adapterUtil.getLocalString("TimeFlow_Sync_State_Abort_Network"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            case 7:
                text = String.format(adapterUtil.getLocalString("TimeFlow_Sync_State_Abort_StoreSpace"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            case 8:
                text = String.format(adapterUtil.getLocalString("TimeFlow_Sync_State_Abort_TransCode"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            case STATE_COMPLETE_SUCCESS:
                text = adapterUtil.getLocalString("TimeFlow_Sync_State_Complete_Success");
                resultIconLabel.setIcon(successIcon);
                add(resultIconLabel, "span");
                break;
            case STATE_COMPLETE_WITHFAILED:
                text = adapterUtil.getLocalString("TimeFlow_Sync_State_Complete_Failed");
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            default:
                break;
        }
        tip.setText(text);
        if (text.endsWith("...")) { //对文本结尾的 ... 做居中对齐
            // Shifting the label right by half the width of "..." keeps the words centered while
            // the dots hang to the right; dots 12 pixels wide give a 6-pixel inset.
            tip.setBorder(BorderFactory.createEmptyBorder(0,adapterUtil.getStringW(tip.getFont(), "...")/2, 0, 0));
        } else {
            tip.setBorder(null);
        }
        add(tip, "span");

        // Children changed, so layout must be redone before the repaint.
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
