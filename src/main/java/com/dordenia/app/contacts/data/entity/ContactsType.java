package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A contact type: an explorer node with the editor template ("01".."04"), its card fields and
 * property types (filled by ContactsTypeManager).
 */
public class ContactsType implements Serializable {

	private String nodeId;
	private String name;
	private String template;
	private List<String> fields;
	private List<String> propertyTypes;
	private boolean enabled;

	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	/**
	 * The template of the init vcard editor, e.g. "01init".
	 */
	public String getInitVcardTemplate() {
		return template + "init";
	}
	/**
	 * The template of the editor without the groups row.
	 */
	public String getDisableGroupTemplate() {
		return template + "nogroup";
	}
	public List<String> getFields() {
		return fields;
	}
	public void setFields(List<String> fields) {
		this.fields = fields;
	}
	public List<String> getPropertyTypes() {
		return propertyTypes;
	}
	public void setPropertyTypes(List<String> propertyTypes) {
		this.propertyTypes = propertyTypes;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
