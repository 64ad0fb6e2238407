/*
 * Maps the bracketed path codes "[1]", "[2]" and "[3]" to the life, info-category and semantic
 * types, each with a short English name.
 */
package com.dordenia.app.explorer.percept.model;

/**
 * <p/>
 * Description: 感知类型，按路径区分：语义概念、信息类型、生活类型
 *
 */
public enum PerceptType {

	SEMANTIC_CONCEPT("[3]", "semantic"), INFORMATION_CATEGORY("[2]", "infocat"), LIFE_CONTENT(
			"[1]", "basic");

	private String path;
	private String eName;

	private PerceptType(String path, String eName) {
		this.path = path;
		this.eName = eName;
	}

	public String geteName() {
		return eName;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Needs an exact string match on the code and returns null for any other path, including null.
	 */
	public static PerceptType getPerceptType(String path) {
		PerceptType[] pts = PerceptType.values();
		for (PerceptType pt : pts) {
			if (pt.getPath().equals(path)) {
				return pt;
			}
		}
		return null;
	}

}
