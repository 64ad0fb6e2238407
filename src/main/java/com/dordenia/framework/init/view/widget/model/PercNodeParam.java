/*
 * Adds a required flag to the base node parameter; only a setter for it is declared here.
 */
package com.dordenia.framework.init.view.widget.model;

/**
 * <p>
 * Description: [初始化时可选的节点, 另记是否必选]
 * </p>
 */
public class PercNodeParam extends com.dordenia.framework.init.widget.model.PercNodeParam {

	private boolean required;

	public void setRequired(boolean required) {
		this.required = required;
	}
}
