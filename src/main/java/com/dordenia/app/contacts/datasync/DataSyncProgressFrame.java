/*
 * Shows the progress of a contact sync in an internal frame, driven from outside by calls to
 * dataSyncProgress with DataSyncEvent objects. Each event rebuilds the status label buspane and
 * swaps the work pane between two layouts: a running layout, with the connection picture above the
 * message and the button labelled as cancel, and a finished layout, with the message alone and the
 * button labelled close or OK. The close button tells the synchronizer to stop for this module and
 * clears flag, so later events are ignored until a new start event (type 0) arrives. The
 * constructor runs init before any event can be handled, since the listener, adapter and picture
 * panel are created there.
 */
package com.dordenia.app.contacts.datasync;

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
 * 数据同步进度界面
 */
public class DataSyncProgressFrame extends ONormalFrame {
    /**
     * Shared localisation and resource adapter, set in init and used for every string, image, font
     * and size below.
     */
    private UIAdapterUtil mUIAdapter;
    
    private MobileDataSynchronizer dataSynchronizer;
    
    /**
     * Module identifier passed to closeSync when the user presses the frame's close button.
     */
    private static String moduleId = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";

    private JPanel workpane;
    
    private JLabel buspane;
    
    private JPanel picpane;
    
    /**
     * Gate for dataSyncProgress: while true, events update the display; the close button sets it
     * false and a type 0 event sets it true again.
     */
    private boolean flag;
    
    /**
     * Framework-supplied close button, reused as the cancel/close control; its text changes with
     * the sync state.
     */
    private OButtonEx closeBtn = super.getBtnClose();
    
    private BufferedImage completeIcon;
    
    private BufferedImage exceptionIcon;
    
    /**
     * 构造方法
     */
    public DataSyncProgressFrame(MobileDataSynchronizer dataSynchronizer) {
        super("", "", true, new boolean[] { false, false, true });
        this.dataSynchronizer = dataSynchronizer;
        init();
    }

    // 初始化数据
    private void init() {
        flag = true;
        mUIAdapter = UIAdapterUtil.getInstance();
        this.setTitle(mUIAdapter.getLocalString("Contacts_DataSync"));
        this.setFrameClass("ContactsIFrame");
        this.setMaximizable(false);
        // The title-bar close is disabled, so stopping goes through closeBtn, whose listener calls
        // closeSync.
        this.setCloseButtonEnabled(false);
        this.setIconifiable(false);
        this.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/contacts/logo/contacts.png")));
        Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("CONTACTS.DATA_SYNC").width, mUIAdapter
            .getLocalBlockParams("CONTACTS.DATA_SYNC").height);
        this.setSize(size);

        // 初始化工作面板
        workpane = new JPanel();
        int space = mUIAdapter.getGlobalBaseSize("SPACING");
        // Gaps scale with the global spacing unit; for example, a spacing of 2 gives 16 px
        // horizontal and 8 px vertical.
        BorderLayout borderLayout = new BorderLayout(8 * space, 4 * space);
        workpane.setLayout(borderLayout);
        workpane.setBackground(Color.WHITE);
        workpane.setVisible(true);
        this.setWorkPane(workpane);
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stops the sync for this module first, then clears flag so progress events still
                // arriving do not redraw the frame.
                dataSynchronizer.closeSync(moduleId);
                flag = false;
            }
        });
        // Built once and reused on every running-state redraw.
        picpane = new picPanel();
    }

    // 显示取消按钮。
    private void showCancelButton() {
        // Used for in-progress events; buspane must already hold the new label, which
        // dataSyncProgress sets just before calling this.
        closeBtn.setText(mUIAdapter.getLocalString("Contacts_Warn_DataSync_cancelWarn"));
        // Clearing first removes the components of the previous state; revalidate and repaint
        // afterwards make Swing lay out and redraw the new children.
        workpane.removeAll();
        workpane.add(new JLabel(), BorderLayout.NORTH);
        workpane.add(picpane, BorderLayout.CENTER);
        workpane.add(buspane, BorderLayout.SOUTH);
        workpane.revalidate();
        workpane.repaint();
    }

    // 显示关闭按钮。
    private void showCloseButton(String btnText) {
        closeBtn.setText(btnText);
        workpane.removeAll();
        // Empty labels on the west and east act as spacers, together with the layout gaps, so the
        // result message sits in the middle.
        workpane.add(new JLabel(), BorderLayout.WEST);
        workpane.add(buspane, BorderLayout.CENTER);
        workpane.add(new JLabel(), BorderLayout.EAST);
        workpane.revalidate();
        workpane.repaint();
    }

    /**
     * 数据同步进度
     * 
     * @param event
     */
    public void dataSyncProgress(DataSyncEvent event) {
        // 0: 开始, 2: 完成, 3: 异常
        if (event.getEventType() == 0) {
            // A start event re-arms the frame even after the user closed a previous run, so the
            // check below passes.
            flag = true;
        }

        // Event types other than 2 and 3, including 0, fall through to the in-progress branch and
        // show the event data as text.
        if (flag) {
            String alertMsg = "";
            String alertMsg1 = "";
            if (event.getEventType() == 2) {
                alertMsg = mUIAdapter.getLocalString("Contacts_Warn_DataSync_complete");
                // For a completion event the data is a map of counts keyed success_in, fail_in,
                // success_out and fail_out; all four must hold Integer values, since each is
                // unboxed to int.
                HashMap hm = (HashMap) event.getData();
                int successSumIn = (Integer) hm.get("success_in");
                int failSumIn = (Integer) hm.get("fail_in");
                int successSumOut = (Integer) hm.get("success_out");
                int failSumOut = (Integer) hm.get("fail_out");

                alertMsg += mUIAdapter.getLocalString("Contacts_Warn_DataSync_mobileToPcResult") + successSumIn
                    + mUIAdapter.getLocalString("Contacts_Warn_DataSync_sumResult");

                // The message reads as the mobile-to-PC part with successSumIn, then "，", then the
                // PC-to-mobile part with successSumOut and "。"; wrapping it in html lets the label
                // wrap the text.
                alertMsg1 = "，" + mUIAdapter.getLocalString("Contacts_Warn_DataSync_pcToMobileResult") + successSumOut
                    + mUIAdapter.getLocalString("Contacts_Warn_DataSync_sumResult") + "。";

                // A failure tip is added only for outgoing failures; the format string receives
                // failSumOut as its single argument.
                if (failSumOut > 0) {
                    alertMsg1 += String.format(mUIAdapter.getLocalString("Contacts_Warn_DataSync_FailSumOut_Tip"),
                        failSumOut);
                }
                buspane = new JLabel("<html>" + alertMsg + alertMsg1 + "</html>");
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/ok.png")));
                showCloseButton(mUIAdapter.getLocalString("Contacts_Warn_DataSync_closeWarn"));
            } else if (event.getEventType() == 3) {
                // For an exception event the data is the message string itself, shown without html
                // wrapping.
                alertMsg = (String) event.getData();
                buspane = new JLabel(alertMsg);
                buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
                buspane.setIcon(new ImageIcon(mUIAdapter.getGlobalImage("/basic/dialog/information.png")));
                showCloseButton(mUIAdapter.getLocalString("Contacts_Warn_DataSync_OK"));
            } else {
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
     * Row of three icons (PC, point, mobile) added in that order to the panel's default flow
     * layout; as an inner class it reads the outer mUIAdapter, so it must be created after init
     * sets it.
     */
    class picPanel extends JPanel {

        private BufferedImage pcIcon;

        private Image pointIcon;

        private BufferedImage mobileIcon;

        public picPanel() {
            loadRes();
        }

        // 加载
        private void loadRes() {
            // The casts require the adapter to return BufferedImage for the PNGs; the GIF is kept
            // as a plain Image.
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
            // Not opaque, so the white work pane shows through behind the icons.
            setOpaque(false);
        }
    }
}
