/*
 * Provides a contact data loader whose every query, whatever the key, yields an empty list.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.sysplat.common.data.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class DefaultDataLoader implements DataLoader<ContactItem> {

	@Override
	public List<ContactItem> queryDatas(String key) {
		// A new list per call, never null, so callers may modify it.
		return new ArrayList<ContactItem>();
	}

}
