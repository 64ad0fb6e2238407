/*
 * Shows the settings page for whichever setting id the model currently holds, and swaps it in each
 * time a change event arrives. stateChanged removes the old page and looks the new id up in
 * SettingCache. On a miss it asks OSettingManager to build the page, then hands the page to the
 * controller, stores it in the cache and adds it at the centre. setModel and setController must be
 * called before the first event, because stateChanged uses both. doBeforeClosed forwards the close
 * notice to every cached OSettingBasePane.
 */
package com.dordenia.app.setting.view;

import com.dordenia.app.setting.controller.SettingController;
import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class SettingDetailView extends JPanel implements ChangeListener {

    private SettingModel model;

    private SettingController controller;

    private OSettingBasePane curpage;

    private String curSettingId;

    private UIAdapterUtil adapter;

    private JScrollPane scrollPane;

    public SettingDetailView() {
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.WHITE);
        this.adapter = UIAdapterUtil.getInstance();
    }

    public void setModel(SettingModel model) {
        this.model = model;
    }

    public SettingController getController() {
        return controller;
    }

    public void setController(SettingController controller) {
        this.controller = controller;
    }

    @Override
	public void stateChanged(ChangeEvent e) {
        // The old page is removed first so that BorderLayout.CENTER only ever holds one page.
        // Validating and repainting here clears it from the screen even when no new page is found
        // for the new id.
        if (curpage != null) {
            remove(curpage);
            this.validate();
            this.repaint();
        }
        curSettingId = model.getCurSettingId();
        JComponent compTemp = SettingCache.getCompFromCache(curSettingId);
        // A cached page is reused, so its state survives switching away and back; only on a miss
        // is a fresh page requested from the manager.
        if (compTemp != null) {
            curpage = (OSettingBasePane) compTemp;
        } else {
            curpage = OSettingManager.getInstance().getAppSetting(curSettingId);
        }
        if (curpage != null) {

            controller.setView(curpage);
            // On a cache hit this rewrites the same entry with the same page.
            SettingCache.putCompToCache(curSettingId, curpage);
            updateCurpage();
        }
    }

    private void updateCurpage() {
        add(curpage, BorderLayout.CENTER);
        this.validate();
        this.repaint();
    }

    public void doBeforeClosed() {

        for (Map.Entry<String, JComponent> entry : SettingCache.getCompCache().entrySet()) {
            if (entry.getValue() instanceof OSettingBasePane) {
                ((OSettingBasePane) entry.getValue()).doBeforeClosed();
            }
        }
    }

}
