/*
 * Receives explorer events and mirrors them into the time flow. Node events trigger a percnode
 * refresh, and info events are sorted by category into numbered rule types and passed to
 * TimeFlowExplorerManager1 to add, update, delete, recycle or restore. To-do infos classed as
 * outside also reload the share-person cache and fire a type 18 TimeFlowEvent. Each event passes
 * through the data handler first and the share refresh second. Both catch and log every Throwable,
 * so a failure never reaches the event source.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.cache.SharePersonCache;
import com.dordenia.app.timeflow.service.core.TimeFlowExplorerManager1;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimePercNodeManager;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds no state besides its logger, so one instance can serve any number of events.
 */
public class TimeFlowExplorerListener1 implements ExplorerListener {

	private Logger logger = OriLog.getLogger(TimeFlowExplorerListener1.class);

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		Object source = ee.getSource();
		// The source is compared by its string form. A null source is not filtered and goes on to
		// both handlers.
		if (null != source && source.toString().equals("OriTimeFlow")) {
			return;
		}
		// The two handlers catch their own errors, so a failure while syncing data still lets the
		// share refresh run.
		handleExplorerEvent(ee);

		// 事务提醒分享状态更新后，通知刷新分享人列表
		refreshSharedPerson(ee);
	}

	/**
	 * 分享状态更新后，刷新分享人列表</br>
	 * 1、处理分享状态更新后，重新加载分享人缓存</br>
	 * 2、通知分享人列表控件刷新 
	 * 
	 * @param event
	 */
	private void refreshSharedPerson(ExplorerEvent event) {
		HashMap<String, Object> params = event.getParams();

		try {
			// 是否由info newsync专用的时光影集接口引起数据的变化，当前是专用接口的修改可不用处理
			Object bs = params.get("bysync");
			// The value is cast to boolean. A value that is not a Boolean throws
			// ClassCastException, which the catch below logs.
			boolean byInfoSync = (bs != null && (boolean) bs);
			if (byInfoSync) {
				return;
			}

			switch (event.getEventType()) {

			case 20:
				List<InfoSnippet> infos = (List<InfoSnippet>) params.get("infos");

				// 添加空值判断
				if (infos == null || infos.isEmpty()) {
					break;
				}

				// 如果批量的info中含有事务，且为外抄事务，则更新分享人列表缓存
				for (InfoSnippet info : infos) {
					String infocat = (String) info.getMainstruct().get("infocat");
					if (TimeFlowUtil.isTodo(infocat) && TimeFlowUtil.isOutside(info)) {
						// 重新加载分享人列表缓存
						SharePersonCache.getInstance().loadSharePersons();
						// 通知分享人列表控件刷新
						TimeFlowListenerManager.getInstance()
								.fireChanged(new TimeFlowEvent(18, infocat));
						break;
					}
				}
				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				InfoSnippet info = (InfoSnippet) params.get("info");
				String infocat = (String) params.get("infocat");
				String oldInfocat = (String) params.get("oldInfocat");

				// 修改事务分析类型后，调整分享人缓存
				if (TimeFlowUtil.isTodo(infocat) && TimeFlowUtil.isOutside(info)) {
					// 重新加载分享人列表缓存
					SharePersonCache.getInstance().loadSharePersons();
					// 通知分享人列表控件刷新
					TimeFlowListenerManager.getInstance()
							.fireChanged(new TimeFlowEvent(18, infocat));
				}

				break;

			default:
			}
		} catch (Throwable ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	private void handleExplorerEvent(ExplorerEvent event) {
		try {
			HashMap<String, Object> params = event.getParams();
			Object bs = params.get("bysync");
			// 是否由info newsync专用的时光影集接口引起数据的变化，当前是专用接口的修改可直接根据insert into/where id
			// in来做数据同步降低对性能的影响
			int byInfoSync = (bs != null && ((boolean) bs)) ? 2 : 0;
			Percnode node;
			switch (event.getEventType()) {
			// Event 10 always refreshes percnodes. Events 11 to 13 refresh only when the params
			// carry a node whose category path is on the time tree.
			case 10:
				TimeFlowExplorerManager1.getInstance().changePercnode();
				break;
			case 11:
			case 12:
			case 13:
				node = (Percnode) params.get("node");
				if (null == node) {
					break;
				}
				String infocatPath = PercNodeHelper.getInfoCatPath(node.getFullPathList());
				// 仅针对时间树上的node做更新
				if (TimePercNodeManager.getInstance().isTimePercNode(infocatPath)) {
					TimeFlowExplorerManager1.getInstance().changePercnode();
				}
				break;
			case 20:
				List<InfoSnippet> infos = (List<InfoSnippet>) params.get("infos");

				// 添加空值判断
				if (infos == null || infos.isEmpty()) {
					break;
				}

				// The five checks are independent, so one info can land in several lists. A
				// category that is both process and valid is sent once with rule 3 and once with
				// rule 2. Vcard categories are kept out of the memorial list.
				List<InfoSnippet> processRule = new ArrayList<InfoSnippet>();
				List<InfoSnippet> memorialRule = new ArrayList<InfoSnippet>();
				List<InfoSnippet> validRule = new ArrayList<InfoSnippet>();
				List<InfoSnippet> lessonRule = new ArrayList<InfoSnippet>();
				List<InfoSnippet> insuranceRule = new ArrayList<InfoSnippet>();

				for (InfoSnippet infoSnippet : infos) {

					String infocat = (String) infoSnippet.getMainstruct().get("infocat");

					// Infos with a missing or blank category are skipped before any
					// classification.
					if (infocat == null || infocat.trim().isEmpty()) {
						continue;
					}

					boolean isLesson = TimeFlowUtil.isLesson(infocat);
					boolean isProcess = TimeFlowUtil.checkProcessType(infocat);
					boolean isMemorial = TimeFlowUtil.checkMemoType(infocat)
							&& !TimeFlowUtil.isVcard(infocat);
					boolean isValid = TimeFlowUtil.checkValidType(infocat);

					boolean isInsurance = TimeFlowUtil.isInsurance(infocat);

					if (isProcess) {

						processRule.add(infoSnippet);
					}

					if (isMemorial) {

						memorialRule.add(infoSnippet);
					}

					if (isValid) {

						validRule.add(infoSnippet);
					}

					if (isLesson) {

						lessonRule.add(infoSnippet);
					}
					if (isInsurance) {

						insuranceRule.add(infoSnippet);
					}

				}

				// Batches go out in the fixed order 3, 1, 2, 4, 5, and empty lists make no call.
				if (!processRule.isEmpty()) {

					TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(processRule,
							3, byInfoSync, null);
				}

				if (!memorialRule.isEmpty()) {

					TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(memorialRule,
							1, byInfoSync, null);
				}

				if (!validRule.isEmpty()) {

					TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(validRule,
							2, byInfoSync, null);
				}

				if (!lessonRule.isEmpty()) {

					TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(lessonRule,
							4, byInfoSync, null);
				}

				if (!insuranceRule.isEmpty()) {

					TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(insuranceRule,
							5, byInfoSync, null);
				}

				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:

				InfoSnippet info = (InfoSnippet) params.get("info");

				if (info != null) {
					Date recordTime = (Date) params.get("recordtime");

					if (recordTime == null) {

						// Without a recordtime param, the info's own modify date is used as the
						// change time.
						recordTime = info.getModifyDate();
					}
					String infocat = (String) params.get("infocat");
					String oldInfocat = (String) params.get("oldInfocat");

					List<Integer> rules = TimeFlowUtil.findRuleType(infocat);
					List<Integer> oldRules = TimeFlowUtil.findRuleType(oldInfocat);
					// The event is ignored only when neither the new nor the old category maps to
					// any rule.
					if (rules.isEmpty() && oldRules.isEmpty()) {

						break;
					}

					if (event.getEventType() == 21) {// 新建

						TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info, rules,
								byInfoSync, recordTime);

					} else if (event.getEventType() == 22) {// 编辑

						// 原来是时光的，现在不是了
						if (rules.isEmpty()) {
							// 删除事务
							TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info,
									byInfoSync, recordTime);
						} else {// 原来不是时光的，现在是时光的
							// When the old rules are [1] and the new ones [1, 2], the sizes
							// differ, so the info is deleted and added again. When both are [2],
							// it is updated in place.
							if (oldRules.isEmpty()) {
								TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info,
										rules, byInfoSync, recordTime);

							} else if (!isSame(rules, oldRules)) {
								// 如果原来的分成和修改后的分成后不同，删除在添加
								TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info,
										byInfoSync, recordTime);

								TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info,
										rules, byInfoSync, recordTime);

							} else {
								TimeFlowExplorerManager1.getInstance().updateInfoFromExplorer(info,
										rules, byInfoSync, recordTime);
							}
						}

					} else if (event.getEventType() == 23) {// 删除到回收站

						// Events 23, 24 and 25 use the rule lists only to pass the check above,
						// and the manager calls receive no rules.
						TimeFlowExplorerManager1.getInstance().setDeleteFromExplorer(info,
								byInfoSync, recordTime);

					} else if (event.getEventType() == 24) {// 彻底删除

						TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info,
								byInfoSync, recordTime);

					} else if (event.getEventType() == 25) {// 从回收站恢复

						TimeFlowExplorerManager1.getInstance().restoreDeleteFromExplorer(info,
								byInfoSync, recordTime);

					}
				}

				break;
			default:
			}
		} catch (Throwable ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Both lists must have the same size and match position by position, so [1, 2] and [2, 1]
	 * count as different.
	 */
	public boolean isSame(List<Integer> type, List<Integer> oldType) {

		if (type.size() != oldType.size()) {

			return false;
		}

		for (int i = 0; i < type.size(); i++) {

			if (type.get(i) != oldType.get(i)) {

				return false;
			}
		}

		return true;
	}
}
