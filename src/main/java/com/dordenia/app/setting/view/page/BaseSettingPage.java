package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.model.sersist.SettingSerializer;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.platform.util.log.OriLog;

import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * This is the base class for all of the setting pages
 */

public class BaseSettingPage extends OSettingBasePane {
	String id; // the id of the component which expresses a setting page
	SettingSerializer serializer; // the setting bean's serializer
	Object data; // the setting bean

	Logger log = OriLog.getLogger(getClass());

	/**
	 * This leaves id, serializer and data null, so save() on a page built this way throws
	 * NullPointerException.
	 */
	public BaseSettingPage() {
	}

	/**
	 * Loads the setting bean for this id before any subclass constructor body runs.
	 */
	public BaseSettingPage(String id) {
		this.id = id;
		setOpaque(false);
		this.serializer = SettingSerializer.getInstance();
		init();
	}

	/**
	 * Init the data of the setting bean
	 */
	private void init() {
		this.data = this.serializer.deserialize(this.id);
	}

	/**
	 * Save the setting bean
	 * 
	 * @return
	 */
	protected boolean save() {
		return this.serializer.serialize(this.data);
	}

	/**
	 * Init all of the components of this page
	 */
	public void initComponents() {
	}

	/**
	 * Calculate the size of the components
	 */
	public void calParameters() {
	}

	/**
	 * add all the components to the page
	 */
	public void addComponents() {
		Map<JComponent, Object> map = getCompMap();
		Set<JComponent> set = map.keySet();
		for (JComponent jc : set) {
			// Each map value is used as the add constraint and must be a String, or the cast
			// throws.
			this.add(jc, (String) map.get(jc));
		}
		clearMapComponents();
	}

	/**
	 * Overridden by the concrete setting pages to lay out their components
	 */
	protected void reLayout() {
	}

	/**
	 * Called before the page is closed
	 */
	@Override
	public void doBeforeClosed() {
	}
}
