/*
 * Three password strength levels, each carrying a display name, with a reverse lookup from that
 * name.
 */
package com.dordenia.framework.init.constants;

/**
* <p>Title: 初始化密码强度枚举</p>
* <p>Description: 负责密码强度的类型及名称转换</p>
*/
public enum PasswordLevelEnum {
	STRONG("强"),
	NORMAL("中"),
	WEAK("弱"),
	;
	
	// 密码强度描述
	private String levelName;
	
	PasswordLevelEnum(String levelName) {
		this.levelName = levelName;
	}
	
	/**
	 * 根据强度描述获取相对应的枚举对象
	 * @param levelName
	 * @return
	 */
	public static PasswordLevelEnum getPasswordLevelByName(String levelName) {
		// Scans in declaration order and returns the first constant whose name equals the
		// argument. It returns null when nothing matches, including for null input.
		for (PasswordLevelEnum type : PasswordLevelEnum.values()) {
			if ( type.getLevelName().equals(levelName) ) {
				return type;
			}
		}
		return null;
	}

	public String getLevelName() {
		return levelName;
	}

	/**
	 * Changes the name of a constant shared by every user. After a change, lookups by the old name
	 * return null.
	 */
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	
	
}
