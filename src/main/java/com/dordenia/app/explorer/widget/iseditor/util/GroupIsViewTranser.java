/*
 * Turns serial groups and version groups into IsView records that are keyed by string fields. Each
 * method sets the view type and id, then copies the group's fields into the map and adds two
 * paths. Both paths are derived from one lookup of the group node's full path list. The two
 * methods differ only in the view type and in the key that repeats the group id. Any exception
 * raised while building the view makes the method return null instead of a partial view.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;

import java.util.List;

/**
 * 分组实体转换为IsView的工具类
 * 
 */
public class GroupIsViewTranser {

	/**
	 * Callers must check for null, because a failure in the node lookup or the path helpers is
	 * caught here and returns null.
	 */
	public static IsView transformSerialGroup(SerialGroup serialGroup) {
		try {
			IsView groupView = new IsView();
			groupView.setIsViewType(IsView.IsViewType.SERIAL_GROUP);
			groupView.setId(serialGroup.getId());
			groupView.put("id", serialGroup.getId());
			groupView.put("nodeid", serialGroup.getNodeid());
			groupView.put("localtitle", serialGroup.getGroupName());
			groupView.put("timeperiod", 1);
			// The group id is stored three times: as the view id, under "id", and under
			// "serialgroupid".
			groupView.put("serialgroupid", serialGroup.getId());

			// The path list is fetched once and reused for both "inhertitle" and "infocat", so
			// both always come from the same node.
			List<String> parseNodePathList = OISEditorProcessor.getPercNode("1", serialGroup.getNodeid(), true, true, true).getFullPathList();
			groupView.put("inhertitle", PercNodeHelper.getLifePath(parseNodePathList));
			groupView.put("infocat", PercNodeHelper.getInfoCatPath(parseNodePathList));

			groupView.put("createdtime", serialGroup.getCreateDate());
			// When no update time is recorded, "updatedtime" falls back to the creation date.
			groupView.put("updatedtime", serialGroup.getUpdatedTime() != null ? serialGroup.getUpdatedTime() : serialGroup.getCreateDate());
			groupView.put("dformat", "");
			// A group gets fixed placeholder values here: an empty "dformat" and a "dsize" of -1L.
			groupView.put("dsize", -1L);
			groupView.put("infoIds", serialGroup.getInfoids());
			return groupView;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Follows the same steps as transformSerialGroup but sets the VERSION_GROUP type and the
	 * "versiongroupid" key, and it also returns null on any exception.
	 */
	public static IsView transformVersionGroup(VersionGroup versionGroup) {
		try {
			IsView groupView = new IsView();
			groupView.setIsViewType(IsView.IsViewType.VERSION_GROUP);
			groupView.setId(versionGroup.getId());
			groupView.put("id", versionGroup.getId());
			groupView.put("nodeid", versionGroup.getNodeid());
			groupView.put("localtitle", versionGroup.getGroupName());
			groupView.put("timeperiod", 1);
			groupView.put("versiongroupid", versionGroup.getId());

			List<String> parseNodePathList = OISEditorProcessor.getPercNode("1", versionGroup.getNodeid(), true, true, true).getFullPathList();
			groupView.put("inhertitle", PercNodeHelper.getLifePath(parseNodePathList));
			groupView.put("infocat", PercNodeHelper.getInfoCatPath(parseNodePathList));

			groupView.put("createdtime", versionGroup.getCreateDate());
			groupView.put("updatedtime", versionGroup.getUpdatedTime() != null ? versionGroup.getUpdatedTime() : versionGroup.getCreateDate());
			groupView.put("dformat", "");
			groupView.put("dsize", -1L);
			groupView.put("infoIds", versionGroup.getInfoids());

			return groupView;
		} catch (Exception e) {
			return null;
		}
	}
}
