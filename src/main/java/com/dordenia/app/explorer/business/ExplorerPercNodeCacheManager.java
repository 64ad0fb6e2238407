/*
 * Provides a singleton whose first getInstance call also creates the shared DbAccess. It also
 * holds a static helper that prunes a Percnode tree in place. The helper first removes children
 * that lack the requested tpid. Depending on the two flags, it then removes disabled or deleted
 * children and recurses into the ones that remain, so a removed child takes its whole subtree with
 * it.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;

import org.apache.log4j.Logger;

public class ExplorerPercNodeCacheManager {

	private static ExplorerPercNodeCacheManager inst;

	protected static Logger log = OriLog.getLogger(ExplorerPercNodeCacheManager.class);

	private static DbAccess db;

	protected static PerformLogger logger = new PerformLogger();

	public static synchronized ExplorerPercNodeCacheManager getInstance() {
		if (inst == null) {
			inst = new ExplorerPercNodeCacheManager();
			db = new DbAccess();
		}
		return inst;
	}

	private static void filteredPercnode(Percnode node, String tpid, boolean containsDeleted, boolean containsDisabled) {
		Percnode child = null;
		if (node.getChildren() == null || node.getChildren().isEmpty()) {
			return;
		}
		int childNumber = node.getChildren().size();
		// Walks from the last child down, so a removal only shifts children already visited; e.g.
		// with children A, B, C and B removed at index 1, the loop continues at index 0 with A.
		for (int i = childNumber - 1; i >= 0; i--) {
			child = node.getChildren().get(i);
			// A null or empty tpid turns this filter off; otherwise a child whose tpid list lacks
			// it is removed without further checks.
			if (tpid != null && !tpid.isEmpty() && !child.getTpIdList().contains(tpid)) {
				node.getChildren().remove(child);
				continue;
			}
			// With both flags true no child is removed for its state; only the tpid filter applies
			// at each level.
			if (containsDeleted && containsDisabled) {
				// 如果既包含已删除的，也包含已禁用的，那么递归过滤
				filteredPercnode(child, tpid, containsDeleted, containsDisabled);
			} else if (containsDeleted && !containsDisabled) {
				// 如果包含已删除的，但不包含已禁用的，那么去除已禁用的
				if (child.isIsDisabled()) {
					node.getChildren().remove(child);
				} else {
					// 递归过滤
					filteredPercnode(child, tpid, containsDeleted, containsDisabled);
				}
			} else if (!containsDeleted && containsDisabled) {
				// 如果包含已禁用的，但是不包含已删除的，那么去除已删除的
				if (child.isDeleteFlag()) {
					node.getChildren().remove(child);
				} else {
					// 递归过滤
					filteredPercnode(child, tpid, containsDeleted, containsDisabled);
				}
			} else if (!containsDeleted && !containsDisabled) {
				// 如果既不包含已禁用的，也不包含已删除的，那么去除这两类节点。
				if (!child.isIsDisabled() && !child.isDeleteFlag()) {
					// 递归过滤
					filteredPercnode(child, tpid, containsDeleted, containsDisabled);
				} else {
					node.getChildren().remove(child);
				}
			}
		}
	}
}
