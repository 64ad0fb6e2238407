/*
 * Keeps IsView rows whose dformat is in an allowed type list, and treats a null or empty dformat
 * as ToolUtility.LOCAL_DFORMAT. The list comes either straight from a caller or from a reference
 * view, whose format is mapped to tool ids and then to the first tool's extensions. Groups lose
 * their unsupported members and are kept only if one member survives. Non-IsView objects are
 * rejected.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.widget.basic.model.OListTableFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 过滤类型不被支持的信息片，类型为空时按本地格式处理
 */
public class IsListPaneTypeFilter implements OListTableFilter {

	private List<String> types;

	public IsListPaneTypeFilter(IsView isView) {
		types = new ArrayList<>();
		if (isView == null) {
			return;
		}
		// When no tool handles the reference format, only local-format views will be accepted.
		List<String> toolids = ToolManager.getToolManager().getFileType((String) isView.get("dformat"));
		if (toolids == null || toolids.isEmpty()) {
			types.add(ToolUtility.LOCAL_DFORMAT);
		} else {
			String oldvid = toolids.get(0);
			if (oldvid == null || oldvid.equals("")) {
				// This leaves types empty, so checkIsView rejects every view.
				return;
			}
			types = ToolManager.getToolManager().getExtension(oldvid);
		}
	}

	public IsListPaneTypeFilter(List<String> types) {
		this.types = types;
	}

	private boolean checkIsView(IsView isv) {
		String type = (String) isv.get("dformat");
		if (type == null || type.equals("")) {
			type = ToolUtility.LOCAL_DFORMAT;
		}
		if (!types.contains(type)) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Boolean filterData(Object obj) {
		if (obj instanceof IsView) {
			IsView isv = (IsView) obj;
			// 信息片组
			if (isv.isGroup()) {
				boolean existType = false;
				for (Iterator it = isv.getIsViews().iterator(); it.hasNext();) {
					IsView groupInfo = (IsView) it.next();
					if (checkIsView(groupInfo)) {
						existType = true;
					} else {
						it.remove();
					}
				}
				return existType;
			} else {
				return checkIsView(isv);
			}
		}
		return false;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

}
