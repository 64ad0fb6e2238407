/*
 * Shows a progress dialog for a mobile data sync, driven by events passed to dataSyncProgress. A
 * type 0 event turns display back on. Type 2 shows the in and out totals with a close label, type
 * 3 shows an error text, and any other type shows a progress text under a PC-to-mobile picture
 * with a cancel label. The single button asks the synchronizer to close the sync for moduleId and
 * clears flag, so later events are ignored until the next type 0 event.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 同步进度框
 */
public class DataSyncProgressFrame extends ONormalFrame {
    private UIAdapterUtil mUIAdapter;
    private MobileDataSynchronizer dataSynchronizer;
    /**
     * The module id passed to closeSync when the user presses the button.
     */
    private static String moduleId = "a3447940-3682-1350-c354-47e751052" ;

    private JPanel workpane;
    private JLabel buspane;
    private JPanel picpane;
    /**
     * Whether incoming events may redraw the pane; cleared by the button and set again only by a
     * type 0 event.
     */
    private boolean flag;

    private OButtonEx closeBtn = super.getBtnClose();
    private BufferedImage completeIcon;
    private BufferedImage exceptionIcon;

    public DataSyncProgressFrame(MobileDataSynchronizer dataSynchronizer) {
        super("","",true,new boolean[]{false,false,true});
        this.dataSynchronizer = dataSynchronizer;
        init();
    }
    private void init() {
        flag = true;
        mUIAdapter = UIAdapterUtil.getInstance();
        setTitle(mUIAdapter.getLocalString("TimeFlow_DataSync"));
        setFrameClass("TimeFlowFrame");
        setMaximizable(false);
        setCloseButtonEnabled(false);

        setIconifiable(false);
        setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
        Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").height);
        setSize(size);
        workpane = new JPanel();

        int space = mUIAdapter.getGlobalBaseSize("SPACING");
        // With space = 5 this gives a 40 px horizontal and 20 px vertical gap between regions.
        BorderLayout borderLayout = new BorderLayout(space * 8, space * 4);
        workpane.setLayout(borderLayout);
        workpane.setBackground(Color.WHITE);
        workpane.setVisible(true);

        setWorkPane(workpane);

        // Only tells the synchronizer to stop and mutes further updates; this listener does not
        // hide the frame itself.
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dataSynchronizer.closeSync(moduleId);
                flag = false;
            }
        });

        // Built once and reused for every progress event, so its images load only a single time.
        picpane = new picPanel();
    }

    private void showCancelButton() {
        closeBtn.setText(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_cancelWarn"));
        workpane.removeAll();
        workpane.add(new JLabel(), BorderLayout.NORTH);
        workpane.add(picpane, BorderLayout.CENTER);
        workpane.add(buspane, BorderLayout.SOUTH);
        workpane.revalidate();
        workpane.repaint();
    }

    /**
     * Drops the picture and centres the message between empty side labels; used for both the
     * result and the error view.
     */
    private void showCloseButton(String text) {
        closeBtn.setText(text);
        workpane.removeAll();
        workpane.add(new JLabel(), BorderLayout.WEST);
        workpane.add(buspane, BorderLayout.CENTER);
        workpane.add(new JLabel(), BorderLayout.EAST);
        workpane.revalidate();
        workpane.repaint();
    }

    /**
     * The type is checked for 0 before flag is tested, so a new sync shows progress again even
     * after an earlier cancel.
     */
    public void dataSyncProgress(DataSyncEvent event) {
        if (event.getEventType() == 0) {
            flag = true;
        }
        if (flag) {

            String alertMsg = "";
            String alertMsg1 = "";
            if (event.getEventType() == 2) { // 同步完成，显示结果

                alertMsg = mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_complete");
                // The data must be a map holding all four keys, since unboxing a missing value
                // into int throws.
                HashMap<String, Integer> hm = (HashMap<String, Integer>) event.getData();
                int successSumIn = hm.get("success_in");
                int failSumIn = hm.get("fail_in");
                int successSumOut = hm.get("success_out");
                int failSumOut = hm.get("fail_out");

                // For example, with success_in = 3 the text reads the complete message, the
                // mobile-to-PC label, "3", then the sum label.
                alertMsg += mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_mobileToPcResult") + successSumIn +
                        mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_sumResult");
                alertMsg1 += "，" + mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_pcToMobileResult") + successSumOut +
                        mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_sumResult") + "。";
                // The failed outbound count is added only when it is above zero, through a
                // localized format string.
                if (failSumOut > 0)
                    alertMsg1 += String.format(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_FailSumOut_Tip"), failSumOut);

                // The html wrapper lets the joined result text wrap inside the label.
                buspane = new JLabel("<html>" + alertMsg + alertMsg1 + "</html>");
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/ok.png")));

                showCloseButton(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_closeWarn"));
            } else if (event.getEventType() == 3) { // 同步错误，显示错误信息
                // For error events the data is expected to be a plain String message.
                alertMsg = (String) event.getData();
                buspane = new JLabel(alertMsg);
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/information.png")));
                showCloseButton(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_OK"));
            } else { // 同步中，显示进度
                alertMsg = (String) event.getData();

                // The two trailing line breaks add blank space below the progress text.
                buspane = new JLabel("<html>" + alertMsg + "<br><br></html>");
                buspane.setHorizontalAlignment(SwingConstants.CENTER);
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));

                showCancelButton();
            }

        }
    }

    /**
     * 电脑与手机图标，中间带...效果
     */

    class picPanel extends JPanel {

        private BufferedImage pcIcon;
        private Image pointIcon;
        private BufferedImage mobileIcon;

        public picPanel() {

            loadRes();
        }

        //初始化资源
        private void loadRes() {
            // The PNG images are cast to BufferedImage, so getLocalImage must return that type for
            // them.
            pcIcon = (BufferedImage) mUIAdapter.getLocalImage("/timeflow/content/datasync/pc.png");
            pointIcon = mUIAdapter.getLocalImage("/timeflow/content/datasync/point.gif");
            mobileIcon = (BufferedImage) mUIAdapter.getLocalImage("/timeflow/content/datasync/mobile.png");

            JLabel jl = new JLabel();
            jl.setIcon(new ImageIcon(pcIcon));

            JLabel jl2 = new JLabel();
            jl2.setIcon(new ImageIcon(pointIcon));

            JLabel jl3 = new JLabel();
            jl3.setIcon(new ImageIcon(mobileIcon));

            // JPanel's default FlowLayout places the three labels left to right: the PC, the
            // animated dots, then the mobile.
            add(jl);
            add(jl2);
            add(jl3);

            setOpaque(false);
        }
    }

}
