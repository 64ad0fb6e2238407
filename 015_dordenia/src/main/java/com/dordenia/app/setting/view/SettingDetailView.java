/*
 * Shows one settings page at a time in the center of a BorderLayout panel. On each model change,
 * stateChanged removes the old page and looks up the page for the current id in SettingCache. If
 * the cache has none, it asks OSettingManager for one. A page that is found is cached and added,
 * so going back to a page reuses the same component until the frame clears the cache on close.
 */
package com.dordenia.app.setting.view;

import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The View.
 */
public class SettingDetailView extends JPanel implements ChangeListener {

	//Setting Model.
	private SettingModel model;

	//Current setting page.
	private OSettingBasePane curpage;

	//Current selected page ID
	private String curSettingId;

	//Adapter.
	private UIAdapterUtil adapter;
	private JScrollPane scrollPane;

	public SettingDetailView() {
		super();
		init();
	}

	//init.
	private void init() {
		setLayout(new BorderLayout()); //set a layout manager
		setOpaque(true);
		setBackground(Color.WHITE);
		adapter = UIAdapterUtil.getInstance();
	}

	/*** 设置Model属性值 ***/
	public void setModel(SettingModel model) {
		this.model = model;
	}

	//Override state changed.
	public void stateChanged(ChangeEvent e) {
		// Clear the pre page.
		if (curpage != null) {
			// The old page is removed before the new one is added; otherwise both would be in the
			// center region.
			this.remove(curpage);
			this.validate();
			this.repaint();
		}
		curSettingId = model.getCurSettingId();

		JComponent compFromCache = SettingCache.getCompFromCache(curSettingId);

		if (compFromCache != null) {
			curpage = (OSettingBasePane) compFromCache;
		} else {
			// If neither the cache nor the manager gives a page, curpage becomes null and the
			// panel stays empty.
			curpage = OSettingManager.getInstance().getAppSetting(curSettingId);
		}

		if (curpage != null) {
			// Storing a page that came from the cache again is harmless; it puts the same page
			// under the same id.
			SettingCache.putCompToCache(curSettingId, curpage);
			updateCurpage();
		}
	}

	private void updateCurpage() {
		this.add(curpage, BorderLayout.CENTER);
		this.validate();
		this.repaint();
	}

	public void doBeforeClosed() {
		if (curpage != null) {
			// Only the visible page is closed here; cached pages that are not shown get no
			// doBeforeClosed call.
			curpage.doBeforeClosed();
		}
	}

}
