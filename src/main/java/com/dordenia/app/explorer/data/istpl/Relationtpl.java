/*
 * Pairs a RelationType with a flag; type is null and valid is false until the setters run.
 */
package com.dordenia.app.explorer.data.istpl;

import com.dordenia.app.explorer.data.constant.RelationType;

/** 模板允许的关联类型 */
public class Relationtpl {

	private RelationType type;
	private boolean valid;

	public RelationType getType() {
		return type;
	}

	public void setType(RelationType type) {
		this.type = type;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
