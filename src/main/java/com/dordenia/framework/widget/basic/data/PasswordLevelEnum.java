/*
 * Three password strength levels whose display names are read from UIAdapterUtil global strings
 * once, when the enum class is initialised. getPasswordLevelByName maps a display name back to its
 * level by exact match. It returns null when nothing matches. Because setLevelName changes a
 * shared constant, it also changes what later lookups match.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 
 * 作用描述：密码强度等级枚举定义。
 * 
 */
public enum PasswordLevelEnum {

	/**
	 * 定义等级对象。
	 */
	STRONG(UIAdapterUtil.getInstance().getGlobalString("Widget_PasswordLevelEnum_STRONG")), NORMAL(UIAdapterUtil.getInstance().getGlobalString("Widget_PasswordLevelEnum_NORMAL")), WEAK(UIAdapterUtil.getInstance().getGlobalString("Widget_PasswordLevelEnum_WEAK"));

	private String levelName;

	private PasswordLevelEnum(String levelName) {
		this.levelName = levelName;
	}

	public static PasswordLevelEnum getPasswordLevelByName(String levelName) {
		for (PasswordLevelEnum type : PasswordLevelEnum.values()) {
			if (type.getLevelName().equals(levelName)) {
				return type;
			}
		}
		return null;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

}
