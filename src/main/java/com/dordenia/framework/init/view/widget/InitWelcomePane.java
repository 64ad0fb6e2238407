/*
 * Shows a centred welcome message in white title font and, once doInit runs, moves the
 * initialization flow on by itself. A background thread waits 2.5 seconds and then fires a
 * NaviChangeEvent of the welcome action type on the Swing event thread.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 欢迎界面
 *
 */
public class InitWelcomePane extends InitBusinessPane {

    private Logger logger = OriLog.getLogger(InitWelcomePane.class);

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private JLabel tipLabel;

    public InitWelcomePane() {
        setLayout(new BorderLayout());
        initComponents();
    }

    @Override
    public void doInit() {
        // Each doInit call starts a new thread, so calling it twice fires the navigation event
        // twice.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2500L);
                    // The listeners react by changing Swing components, so the event is sent from
                    // the event thread and not from the sleeping thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            NaviChangeEvent event = new NaviChangeEvent(InitConstants.ACTION_TYPE_WELCOME);
                            fireNavigationChanged(event);
                        }
                    });
                } catch (Exception ex) {
                    // If the sleep is interrupted the error is only logged and no navigation event
                    // is fired, so the flow stays on this page.
                    logger.error(ex);
                }
            }
        });
        thread.start();
    }

    private void initComponents() {
        // 欢迎文字
        tipLabel = new JLabel(adapterUtil.getGlobalString("Init_Welcome_Tip"));
        // 文字颜色
        tipLabel.setForeground(adapterUtil.getGlobalColor("WHITE"));
        // 字体
        tipLabel.setFont(adapterUtil.getGlobalFont("TITLE_FONT"));
        // 水平居中
        tipLabel.setHorizontalAlignment(JLabel.CENTER);
        // 垂直居中
        tipLabel.setVerticalAlignment(JLabel.CENTER);
        add(tipLabel, BorderLayout.CENTER);
    }
}
