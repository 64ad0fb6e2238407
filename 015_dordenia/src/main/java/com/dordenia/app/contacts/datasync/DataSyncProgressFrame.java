/*
 * Shows the progress of a contact data sync in a fixed-size internal frame, and turns each
 * DataSyncEvent passed to dataSyncProgress into a new status label. Progress events show a strip
 * of a computer, an animated pointer and a phone above the message, and the bottom button reads as
 * cancel. A completion event or a type-3 event replaces the strip with one message and an icon,
 * and the button reads as close or OK. Pressing the button aborts the synchronizer and clears
 * flag, so later events are ignored until a type-0 event arrives.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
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

/**
 * 类介绍：显示数据同步的进度条
 */
public class DataSyncProgressFrame extends ONormalFrame {

    private UIAdapterUtil mUIAdapter;
    private MSICDataSynchronizer dataSynchronizer;
    private static String moduleId = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";

    private JPanel workpane;
    private JLabel buspane;

    private JPanel picpane;
    /**
     * Gate for dataSyncProgress: false after the user presses the button, true again on a type-0
     * event.
     */
    private boolean flag;

    /**
     * Field initializers run after the super constructor, so the base frame's close button already
     * exists when it is taken here.
     */
    private OButtonEx closeBtn = super.getBtnClose();

    private BufferedImage completeIcon;
    private BufferedImage exceptionIcon;

    public DataSyncProgressFrame(MSICDataSynchronizer dataSynchronizer) {
        super("", "", true, new boolean[] { false, false, true });
        this.dataSynchronizer = dataSynchronizer;
        init();
    }

    private void init() {
        flag = true;
        mUIAdapter = UIAdapterUtil.getInstance();
        setTitle(mUIAdapter.getLocalString("Contacts_DataSync"));
        setFrameClass("ContactsIFrame");
        setMaximizable(false);
        // The title-bar close is disabled, so the only way out is the button below, which also
        // aborts the sync.
        setCloseButtonEnabled(false);
        setIconifiable(false);
        setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/contacts/logo/contacts.png")));
        Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("CONTACTS.DATA_SYNC").width, mUIAdapter
                .getLocalBlockParams("CONTACTS.DATA_SYNC").height);
        setSize(size);

        workpane = new JPanel();
        int space = mUIAdapter.getGlobalBaseSize("SPACING");
        // The gaps scale with the global spacing: with SPACING 5 the columns are 40 px apart and
        // the rows 20 px apart.
        BorderLayout borderLayout = new BorderLayout(space * 8, space * 4);
        workpane.setLayout(borderLayout);
        workpane.setBackground(Color.WHITE);
        workpane.setVisible(true);
        setWorkPane(workpane);

        closeBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Aborts the running sync and then drops any events that are still in flight,
                // because flag is false.
                dataSynchronizer.abortSync();
                flag = false;
            }
        });

        // Built once and reused by every progress event, so the images load only one time.
        picpane = new picPanel();

    }

    /**
     * Callers must set buspane first, because it is added as the bottom row.
     */
    private void showCancelButton() {
        closeBtn.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_cancelWarn"));
        workpane.removeAll();
        // The empty label in the north fills the top row, so the picture strip sits below the
        // frame edge by the vertical gap.
        workpane.add(new JLabel(), BorderLayout.NORTH);
        workpane.add(picpane, BorderLayout.CENTER);
        workpane.add(buspane, BorderLayout.SOUTH);
        workpane.revalidate();
        workpane.repaint();
    }

    private void showCloseButton(String text) {
        closeBtn.setText(text);
        workpane.removeAll();
        // The empty west and east labels add the horizontal gap on both sides of the centered
        // message.
        workpane.add(new JLabel(), BorderLayout.WEST);
        workpane.add(buspane, BorderLayout.CENTER);
        workpane.add(new JLabel(), BorderLayout.EAST);
        workpane.revalidate();
        workpane.repaint();
    }

    public void dataSyncProgress(DataSyncEvent event) {
        // Type 0 reopens the gate, so a new sync shows up even after an earlier abort.
        if (event.getEventType() == 0) {
            flag = true;
        }

        if (flag) {
            String alertMsg = "";
            String alertMsg1 = "";

            if (event.getEventType() == 2) {
                alertMsg = mUIAdapter.getLocalString("Contacts_Warn_DataSync_complete");
                // The completion data must be a HashMap with Integer values under fail_in and
                // fail_out; if one is missing, unboxing null throws.
                HashMap hm = (HashMap) event.getData();
                int failSumIn = (Integer) hm.get("fail_in");
                int failSumOut = (Integer) hm.get("fail_out");
                int sum = failSumIn + failSumOut;
                // For example, fail_in 2 and fail_out 1 give sum 3, which is formatted into the
                // failure text; 0 and 0 select the success text.
                if (sum > 0) {
                    alertMsg1 = String.format(mUIAdapter.getLocalString("Contacts_Warn_DataSync_Failure"), sum);
                } else {
                    alertMsg1 = mUIAdapter.getLocalString("Contacts_Warn_DataSync_Success");
                }
                buspane = new JLabel("<html>" + alertMsg1 + "</html>");
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/ok.png")));
                showCloseButton(mUIAdapter.getLocalString("Contacts_Warn_DataSync_closeWarn"));

            } else if (event.getEventType() == 3) {
                // For type 3 the data is a plain String, shown without HTML wrapping.
                alertMsg = (String) event.getData();
                buspane = new JLabel(alertMsg);
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/information.png")));
                showCloseButton(mUIAdapter.getLocalString("Contacts_Warn_DataSync_OK"));

            } else {
                alertMsg = (String) event.getData();
                // Any other type is treated as a progress message; the HTML wrapper and two
                // trailing breaks give it extra lines of height under the pictures.
                buspane = new JLabel("<html>" + alertMsg + "<br><br></html>");
                buspane.setHorizontalAlignment(JLabel.CENTER);
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                showCancelButton();
            }
        }

    }

    /**
     * class: picPanel
     * 
     * desc: 显示手机、电脑及之间动画效果的面板
     */
    class picPanel extends JPanel {

        private BufferedImage pcIcon;
        private Image pointIcon;
        private BufferedImage mobileIcon;

        public picPanel() {
            loadRes();
        }

        /**
         * The JPanel's default flow layout places the three labels left to right in add order:
         * computer, pointer, phone.
         */
        private void loadRes() {
            pcIcon = (BufferedImage) mUIAdapter.getLocalImage("/contacts/datasync/pc.png");
            pointIcon = mUIAdapter.getLocalImage("/contacts/datasync/point.gif");
            mobileIcon = (BufferedImage) mUIAdapter.getLocalImage("/contacts/datasync/mobile.png");

            JLabel jl = new JLabel();
            jl.setIcon(new ImageIcon(pcIcon));
            JLabel jl2 = new JLabel();
            jl2.setIcon(new ImageIcon(pointIcon));
            JLabel jl3 = new JLabel();
            jl3.setIcon(new ImageIcon(mobileIcon));
            this.add(jl);
            this.add(jl2);
            this.add(jl3);
            // Non-opaque, so the white work pane shows through behind the images.
            this.setOpaque(false);

        }

    }

}
