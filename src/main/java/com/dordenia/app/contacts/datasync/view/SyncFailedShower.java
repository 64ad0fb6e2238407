/*
 * Keeps at most one fail-detail frame open at a time through static fields, and loads its content
 * off the event thread. showFailedDetail creates the frame and its SyncFailDetailPane on the first
 * call, or brings the existing frame forward. It then shows a waiting glass pane and asks
 * ContactsDataSyncer for fresh failure detail on a pool thread. On the event thread it fills the
 * pane and hides the glass pane. Closing the frame clears both fields, so the next call builds a
 * new frame.
 */
package com.dordenia.app.contacts.datasync.view;

import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.datasync.ContactsDataSyncer;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SyncFailedShower {
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private static ONormalFrame failFrame;
    private static SyncFailDetailPane detailPane;

    private static void createFailFrame() {
        // Nulling the fields in close is what lets showFailedDetail see that the frame is gone and
        // lets pending results detect a closed frame.
        failFrame = new ONormalFrame("", "ContactsIFrame", true, new boolean[] { false, false, true }) {
            @Override
            public void close() {
                super.close();
                failFrame = null;
                detailPane = null;
            }
        };
        adapterUtil = UIAdapterUtil.getInstance();
        failFrame.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        failFrame.setTitle(adapterUtil.getLocalString("Contacts_DataSync_Fail_Title"));
        failFrame.setSize(adapterUtil.getLocalBaseSize("CONTACTS_SYNC_DETAIL_WIDTH"),
                adapterUtil.getLocalBaseSize("CONTACTS_SYNC_DETAIL_HEIGHT"));
        failFrame.setMaximizable(false);
        failFrame.setIconifiable(false);
        OWaiting waiting = new OWaiting(
                UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Three-by-three grid whose middle 40% cell centers the waiting indicator.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // Empty mouse, motion and key listeners make the visible glass pane take those events, so
        // the detail pane cannot be used while loading.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Tab keys are not used for focus traversal, and focus moves to the glass pane when it is
        // shown, so keyboard focus cannot leave it during loading.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                ((JComponent) evt.getSource()).requestFocusInWindow();
            }
        });
        failFrame.setGlassPane(glassPane);
    }

    public static void showFailedDetail() {
        if (failFrame == null) {
            createFailFrame();
            detailPane = new SyncFailDetailPane();
            failFrame.setWorkPane(detailPane);
            failFrame.open();
            failFrame.lockFrame(ContactsCacheManager.getAppFrame());
        } else if (!failFrame.isSelected()) {
            failFrame.active();
        }

        // Shown on every call, including repeat calls on an open frame; each call starts its own
        // reload.
        failFrame.getGlassPane().setVisible(true);
        // Captures the frame and pane current at request time, so the result goes to the frame
        // that asked for it.
        final ONormalFrame frame = failFrame;
        final SyncFailDetailPane pane = detailPane;
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 重新请求并处理失败信息
                JSONObject detailJson = ContactsDataSyncer.getInstance().createFailedDetail();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the frame was closed or replaced while loading; a
                        // closed frame's glass pane is left as it was.
                        if (failFrame != frame) {
                            return;
                        }
                        // Expects both arrays to be present in the detail JSON and their lists to
                        // hold ContactsItem objects.
                        pane.showContactsItems(detailJson.optJSONArray("failOutItems").getList(),
                                detailJson.optJSONArray("failInItems").getList());
                        frame.getGlassPane().setVisible(false);
                    }
                });
            }
        });
    }
}
