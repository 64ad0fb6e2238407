/*
 * Exposes the time-flow features as request handlers on a service-bus listener. Nearly every
 * public method reads a "request" object from Info and pulls typed Java objects or primitives out
 * of it. It passes them to one of the singleton managers and writes "result" plus returncode 1
 * into RetPackage. When an exception is thrown, most handlers instead write returncode -3 with the
 * stack text as returnmsg, and a missing required argument gives -3 with a fixed message. Several
 * handlers build filter text themselves from column names, quoted dates and quote-doubled input,
 * then pass it to getTimeCardByCondition. The logger is the only state held here, so handlers
 * share data only through the managers.
 */
package com.dordenia.app.timeflow.service;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.app.timeflow.service.access.DBAccess;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness1;
import com.dordenia.app.timeflow.service.cache.SharePersonCache;
import com.dordenia.app.timeflow.service.core.FestivalsManager;
import com.dordenia.app.timeflow.service.core.TimeFlowContactsManager;
import com.dordenia.app.timeflow.service.core.TimeFlowExplorerManager1;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.core.TimeInfoManager;
import com.dordenia.app.timeflow.service.core.TimePercNodeManager;
import com.dordenia.app.timeflow.service.timer.TimeFlowTimerListener1;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.app.timeflow.service.upgrade.TimeFlowUpgradeManager;
import com.dordenia.app.timeflow.service.util.TFCycleUtil;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handler methods share the (RetPackage, Info) signature. None of them reads or writes instance
 * state besides the logger, so any handler can run in any order after construction.
 */
public class OriTimeFlowService extends ServiceListenerBase {

	/**
	 * Used in most catch blocks. handleOldData, handleDefaultVcard, fetchAssociateWords and the
	 * share-person handlers fetch a logger through OriLog.getLogger(this.getClass()) instead.
	 */
	private Logger logger = OriLog.getLogger(OriTimeFlowService.class);

	/**
	 * Passes the service name and its Chinese description to the base class.
	 */
	public OriTimeFlowService() {
		super("OriTimeFlowService", "时间流服务管理");
		// The getInstance call runs only for its side effect when the service is built. The
		// returned reference is stored in an unused local and discarded.
		@SuppressWarnings("unused")
		TimeFlowExplorerManager1 objectManager = TimeFlowExplorerManager1
				.getInstance();
	}

	/**
	 * Runs three steps in order: it registers a new timer listener, fills the time cards, then
	 * calls the contacts manager's getInstance, whose return value is ignored.
	 */
	public void init(JSONObject RetPackage, JSONObject Info) {
		// 初始化全局唯一的时间监听器
		TimeFlowTimerListener1 listener = new TimeFlowTimerListener1();
		// The listener instance is handed to TimerService under a fixed key string. No field here
		// keeps a reference to it, so only TimerService holds it after init returns.
		TimerService.getInstance().registerListener(
				"a3447940-3682-1350-c354-47e751052", listener);
		// 填充数据
		TimeFlowBusiness1.getInstance().fillTimeCard();
		// 初始化联系人
		TimeFlowContactsManager.getInstance();
	}

	/**
	 * Runs the upgrade data handling for one version string. The version number takes priority
	 * over the patch number, and the patch number is used only when the version number is null or
	 * empty. If both are empty, no upgrade runs but the reply still reports result true.
	 */
	public void handleOldData(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String versionNo = requestdata.optString("DORDENIA_VESION_NO"); // 当前版本号
			String patchNo = requestdata.optString("DORDENIA_PATCH_NO"); // 当前升级包的版本号
			JSONObject result = new JSONObject();
			// The returncode goes into a separate local object that is appended to RetPackage only
			// after handleData returns. If handleData throws, this object is dropped and
			// RetPackage receives -3 directly in the catch block.
			result.put("returncode", 1);
			if (versionNo != null && !versionNo.isEmpty()) {
				TimeFlowUpgradeManager.getInstance().handleData(versionNo);
			} else if (patchNo != null && !patchNo.isEmpty()) {
				TimeFlowUpgradeManager.getInstance().handleData(patchNo);
			}
			result.put("result", true);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass())
						.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The listener arrives as a live Java object stored in the request, not as serialized data. A
	 * value of another type makes the cast throw ClassCastException, which is caught and reported
	 * as -3. A missing key passes null on to the listener manager.
	 */
	public void addTimeFlowListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			TimeFlowListener listener = (TimeFlowListener) requestdata
					.opt("listener");
			boolean result = TimeFlowListenerManager.getInstance()
					.addTimeFlowListener(listener); // 添加时间流事件监听器
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Mirror of addTimeFlowListener. The boolean from the listener manager is returned as is, so
	 * it is the manager that decides what counts as a successful removal.
	 */
	public void removeTimeFlowListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			TimeFlowListener listener = (TimeFlowListener) requestdata
					.opt("listener");
			boolean result = TimeFlowListenerManager.getInstance()
					.removeTimeFlowListener(listener); // 删除时间流事件监听器
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The request carries a Class object under "class", so every registered listener of that class
	 * can be removed without holding the instance itself.
	 */
	public void removeTimeFlowListenerByClass(JSONObject RetPackage,
			JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			Class<?> clazz = (Class<?>) requestdata.opt("class");
			boolean result = TimeFlowListenerManager.getInstance()
					.removeTimeFlowListenerByClass(clazz); // 根据类名删除时间流事件监听器
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The condition text is passed to the object manager unchanged. This handler neither validates
	 * nor escapes it.
	 */
	public void getTimeCardByCondition(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			List<TimeCard> result = TimeFlowObjectManager1.getInstance()
					.getTimeCardByCondition(condition); // 根据筛选条件获取TimeFlow时间卡片
			// The cast makes Java pick the put overload that takes Object, so the list is stored
			// as the object itself rather than through any collection-specific overload.
			RetPackage.put("result", (Object) result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Looks up through TimeFlowObjectManager, not TimeFlowObjectManager1, which the time-card
	 * handlers use.
	 */
	public void getTimeFlowISByCondition(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			Object result = TimeFlowObjectManager.getInstance().getTimeFlowISByCondition(condition);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * A missing "id" key gives a null id, which is passed straight to the manager.
	 */
	public void getTimeFlowISById(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String id = (String) requestdata.opt("id");
			Object result = TimeFlowObjectManager.getInstance().getTimeFlowISById(id);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Same shape as getTimeFlowISById, but it returns whatever getPIPSObjectById finds for the id.
	 */
	public void getPIPSObjectById(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String id = (String) requestdata.opt("id");
			Object result = TimeFlowObjectManager.getInstance().getPIPSObjectById(id);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Returns the single card that TimeFlowObjectManager1 finds for the id, or whatever that
	 * manager returns when none matches.
	 */
	public void getTimeCardById(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String Id = (String) requestdata.opt("id");
			Object result = TimeFlowObjectManager1.getInstance()
					.getTimeCardById(Id); // 根据ID获取TimeFlow时间卡片
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The condition text goes unchanged to the notify-record query.
	 */
	public void getNotifyRecordByCondition(JSONObject RetPackage,
			JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			Object result = TimeFlowObjectManager1.getInstance()
					.getNotifyRecordByCondition(condition); // 根据筛选条件查询提醒记录表
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The record arrives as a NotifyRecord object in the request. The reply carries the manager's
	 * boolean outcome.
	 */
	public void updateNotifyRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			NotifyRecord notifyRecord = (NotifyRecord) requestdata
					.opt("notifyRecord");
			boolean result = TimeFlowObjectManager1.getInstance()
					.updateNotifyRecord(notifyRecord); // 更新提醒记录
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Bypasses the object managers and updates NotifyRecord rows through DBAccess directly. The
	 * "data" JSON supplies the new column values, and the condition selects which rows change.
	 */
	public void updateNotifyRecordByCondition(JSONObject RetPackage,
			JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			JSONObject data = (JSONObject) requestdata.opt("data");

			boolean result = DBAccess.getInstance().updateEntity(
					NotifyRecord.class, data, condition);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Maps the numeric type to a node list: 3 gives to-do nodes, 1 commemorative nodes, 5 lesson
	 * nodes, and -1 all nodes. Any other type leaves result null while returncode is still 1.
	 */
	public void getTimePercnode(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// All four values are unboxed from wrapper objects. If any key is missing, the
			// unboxing throws NullPointerException and the handler replies -3 with the stack.
			int type = (Integer) requestdata.opt("type");
			boolean reload = (Boolean) requestdata.opt("reload");
			boolean containdeleted = (Boolean) requestdata
					.opt("containdeleted");
			boolean containdisabled = (Boolean) requestdata
					.opt("containdisabled");
			Object result = null;
			if (type == 3) {
				result = TimePercNodeManager.getInstance()
						.getToDoPercNodes(reload, containdeleted,
								containdisabled); // 获取待办的节点
			} else if (type == 1) {
				result = TimePercNodeManager.getInstance()
						.getCommemoratePercNodes(reload, containdeleted,
								containdisabled); // 获取纪念日的节点
			} else if (type == 5) {
				result = TimePercNodeManager.getInstance()
						.getLessonPercNodes(reload, containdeleted,
								containdisabled); // 获取课程的节点
			} else if (type == -1) {// type = -1, 所有
				result = TimePercNodeManager.getInstance().getTotalPercNodes(
						reload, containdeleted, containdisabled); // 获取所有节点
			}

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	// 根据英文签名获取节点名称
	public void getNodeName(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String infocat = (String) requestdata.opt("infocat");
			// searchmatch is required: if the key is absent, the Boolean unboxing throws and the
			// reply is -3.
			boolean searchmatch = (Boolean) requestdata.opt("searchmatch");
			Object result = TimePercNodeManager.getInstance().getNodeName(
					infocat, searchmatch); // 根据英文签名获取他所在的节点树节点名字
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The search key is passed unchanged. Matching rules live in TimePercNodeManager.
	 */
	public void getMatchNode(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String searchkey = (String) requestdata.opt("searchkey");
			Object result = TimePercNodeManager.getInstance().getMatchNode(
					searchkey); // 根据查询关键词获取匹配的节点
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	// 节假日查询
	public void getTimeFlowFestivals(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// Both bounds are Date objects placed in the request. Null bounds are passed through
			// to FestivalsManager unchanged.
			Date start = (Date) requestdata.opt("start");
			Date end = (Date) requestdata.opt("end");
			Object result = null;
			result = FestivalsManager.getInstance().getAllFestivals(start, end);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Reads no fields from the request. The festival list comes entirely from FestivalsManager's
	 * own notion of "recent".
	 */
	public void getRecentFestivals(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			Object result = FestivalsManager.getInstance().getRecentFestivals();
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The reply is the String that FestivalsManager produces for today. No date is taken from the
	 * request.
	 */
	public void getToday(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String result = FestivalsManager.getInstance().getToday();
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Returns cards that overlap a date window, optionally narrowed to an infocat containing
	 * nodeId, sorted by start time. The three overlap clauses are: the card starts inside the
	 * window, the card ends inside it, or it spans the whole window. For example, with a window
	 * from day 10 to day 20, a card from day 5 to day 25 fails the first two clauses and matches
	 * the third.
	 */
	public void getTimeCardByDate(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			Date start = (Date) requestdata.opt("start");
			Date end = (Date) requestdata.opt("end");
			String nodeId = (String) requestdata.opt("nodeid");
			/*
			 * (starttime >= 开始 and starttime <= 结束) or (endtime >= 开始 and
			 * endtime <= 结束) or (starttime <= 开始 and endtime >= 结束)
			 */
			StringBuilder sb = new StringBuilder("");
			// Entered when at least one bound is present. Both bounds are formatted, so a null
			// bound is handed to getStringFromDate as is.
			if (start != null || end != null) {
				StringBuilder wherestmt = new StringBuilder();
				String startDate = DataStoreUtil.getStringFromDate(start);
				String endDate = DataStoreUtil.getStringFromDate(end);
				// The opening "((" starts an outer group around all three clauses. That group is
				// what makes a later "and infocat" apply to the whole overlap test rather than
				// just its last clause.
				wherestmt.append("((")
						.append("starttime >= '")
						.append(startDate).append("'").append(" and ")
						.append("starttime <= '")
						.append(endDate).append("')");

				wherestmt.append(" or ");
				wherestmt
						.append("(")
						.append("endtime >= '")
						.append(startDate)
						.append("'")
						.append(" and ")
						.append("endtime <= '")
						.append(endDate).append("')");
				// The spanning clause catches cards that begin before the window and end after it,
				// which neither endpoint test above can match.
				wherestmt.append(" or ");
				wherestmt
						.append("(")
						.append("starttime <= '")
						.append(startDate)
						.append("'")
						.append(" and ")
						.append("endtime >= '")
						.append(endDate).append("'))");

				// Doubling each single quote keeps a quote in nodeId from closing the literal
				// early; for example a'b becomes a''b. The % signs make it a substring match on
				// infocat.
				if (nodeId != null && !"".equals(nodeId)) {
					if (wherestmt.length() > 0) {
						wherestmt.append(" and ");
					}
					wherestmt
							.append("infocat like '%")
							.append(nodeId.replace("'", "''")).append("%'");
				}
				// The ordering is part of the condition text itself, so the manager receives the
				// sort inside the same string.
				wherestmt.append(" order by starttime");
				sb.append(wherestmt);
			} else if (nodeId != null && !"".equals(nodeId)) {
				sb.append("infocat like '%")
						.append(nodeId.replace("'", "''")).append("%'")
						.append(" order by starttime");
			}
			Object result = TimeFlowObjectManager1.getInstance()
					.getTimeCardByCondition(sb.toString());
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Builds a "visible cards" filter: the row is not hidden and matches at least one of five
	 * alternatives. A card qualifies if it starts on or after the window start, starts on or after
	 * today, or ends on or after the window start. It also qualifies as a past anchor starting no
	 * later than the window end, or as a type-3 card whose start and end time types are both 2.
	 * Results are ordered by start time, then creation time.
	 */
	public void getVisibleTimeCard(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			Date start = (Date) requestdata.opt("start");
			Date end = (Date) requestdata.opt("end");
			// The opening parenthesis here is closed just before "order by", so "hidden != 1"
			// applies to all five alternatives.
			String sql = "hidden != 1 and (";
			String startDate = DataStoreUtil.getStringFromDate(start);
			String endDate = DataStoreUtil.getStringFromDate(end);
			// 今天的日期
			String currentDate = DataStoreUtil.getStringFromDate(new Date());
			/*
			 * （starttime>=开始时间） 或 （starttime>=今天） 或 （endtime>=开始时间）
			 * 或（ispastanchor = 1且 starttime<=结束时间） 或（starttimetype=2且
			 * endtimetype=2且类型=3）
			 */
			StringBuilder sb = new StringBuilder(sql)
					.append("starttime").append(" >= '")
					.append(startDate).append("'").append(" or ")
					.append("starttime").append(" >= '")
					.append(currentDate).append("'").append(" or ")
					.append("endtime").append(" >= '")
					.append(startDate).append("'").append(" or ")
					.append("(").append("ispastanchor")
					.append(" = 1 and ").append("starttime")
					.append(" <= '").append(endDate).append("')").append(" or ")
					.append("(").append("starttimetype")
					.append(" = ").append(2)
					.append(" and ").append("endtimetype")
					.append(" = ").append(2)
					.append(" and ").append("type").append("=")
					.append(3).append(")").append(") order by ")
					.append("starttime").append(",").append("createtime").append(" ");

			// Unlike getPersonTodos, this query keeps type-3 cards whose time types are both 2:
			// one alternative matches exactly those, whatever their dates.
			Object result = TimeFlowObjectManager1.getInstance()
					.getTimeCardByCondition(sb.toString());
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Treats the condition either as a date or as a title keyword. A condition that parses as
	 * yyyyMMdd gives cards starting on or after that day; anything else gives cards whose title
	 * contains the text.
	 */
	public void getVisibleTimeCardByCondition(JSONObject RetPackage,
			JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			// A null condition is rejected with -3 before any parsing. An empty string fails date
			// parsing and so becomes a title match on '%%'.
			if (condition == null) {
				RetPackage.put("returncode", -3);
				RetPackage
						.put("returnmsg",
								"getVisibleTimeFlowISByCondition parameter condition can't be null");
				return;
			}
			// 判断condition是否为日期
			Date condDate = new Date();
			boolean convertSuccess = true;
			try {
				// SimpleDateFormat is lenient by default, and parse(String) only needs a leading
				// prefix to match. So eight digits followed by words still count as a date, and
				// out-of-range parts such as month 13 roll into the next year instead of failing.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				condDate = format.parse(condition);
			} catch (ParseException e) {
				convertSuccess = false;
			}
			// 可以转成日期，则查询该日期之后的时间流
			StringBuilder sb;
			if (convertSuccess) {
				String startDate = DataStoreUtil.getStringFromDate(condDate);
				sb = new StringBuilder("starttime" + " >= Date('")
						.append(startDate).append("')");
			}
			// 查询包含某些关键词的时间流
			else {
				// Doubling single quotes keeps the keyword inside the like literal.
				sb = new StringBuilder("title"
						+ " like '%").append(condition.replace("'", "''")).append("%'");
			}
			Object result = TimeFlowObjectManager1.getInstance()
					.getTimeCardByCondition(sb.toString());
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	// 根据日期查询是否是节假日
	public void checkOneDayIsFestivals(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// The date comes in as a Date object. The shape of the result is whatever
			// checkOneDayIsFestivals returns.
			Date date = (Date) requestdata.opt("date");
			Object result = FestivalsManager.getInstance().checkOneDayIsFestivals(
					date);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	// 判断某天是否是农历节假日
	public void isLunarFestival(JSONObject RetPackage, JSONObject Info) {
		// The boolean comes straight from FestivalsManager. A missing date is passed on as null.
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			Date date = (Date) requestdata.opt("date");
			boolean result = FestivalsManager.getInstance().isLunarFestival(
					date);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Returns history records matching the condition text, which is passed through unchanged.
	 */
	public void getHistoryRecords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			Object result = TimeFlowObjectManager1.getInstance()
					.getHistoryRecords(condition);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The record object carries the new values and the condition picks which rows are updated.
	 * Both go unchanged to TimeFlowObjectManager1.
	 */
	public void updateHistoryRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			HistoryRecord historyRecord = (HistoryRecord) requestdata
					.opt("record");
			String condition = (String) requestdata.opt("condition");
			boolean result = TimeFlowObjectManager1.getInstance()
					.updateHistoryRecord(historyRecord, condition);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The reply holds the String that saveHistoryRecord returns for the new record.
	 */
	public void addHistoryRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			HistoryRecord historyRecord = (HistoryRecord) requestdata
					.opt("record");
			String result = TimeFlowObjectManager1.getInstance()
					.saveHistoryRecord(historyRecord);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Deletes the history records matching the condition. An empty or null condition is passed on
	 * as is.
	 */
	public void deleteHistoryRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			boolean result = TimeFlowObjectManager1.getInstance()
					.deleteHistoryRecord(condition);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Adds many time infos in one call. sync defaults to 0 when absent, and the third argument to
	 * the manager is null here.
	 */
	public void batchAddTimeInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// The generic cast is unchecked, so the element types are not verified here. An
			// element that is not a TimeInfo fails only when the manager uses it.
			List<TimeInfo> infos = (List<TimeInfo>) requestdata.opt("infos"); // 传入的时间信息
			int sync = requestdata.optInt("sync", 0); // 同步标志
			// A null list replies -3 without logging and without calling the manager.
			if (infos == null) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"batchAddInfo the parameter infos is null");
				return;
			}
			Object result = TimeInfoManager.getInstance().batchAddTimeInfo(infos, sync,null); // 批量添加时间卡片

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	// 添加时间信息
	public void addTimeInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// sync defaults to 0 for adds, while updateTimeInfo and updateTodoInfo default it to
			// 1.
			TimeInfo info = (TimeInfo) requestdata.opt("info"); // 传入的时间信息
			int sync = requestdata.optInt("sync", 0); // 同步标志

			if (info == null) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", "addInfo the parameter info is null");
				return;
			}
			String result = TimeInfoManager.getInstance().addTimeInfo(info,
					sync,null); // 添加时间信息
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	// 修改
	public void updateTimeInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			TimeInfo info = (TimeInfo) requestdata.opt("info"); // 传入的时间信息
			// The default here is 1, unlike the add and delete handlers, which default to 0.
			int sync = requestdata.optInt("sync", 1); // 同步标志
			Object updateUnstruData = requestdata.opt("updateUnstruData");
			// An absent flag means the unstructured data is updated too. A flag present but not
			// Boolean makes the later cast throw, giving -3.
			if (updateUnstruData == null) {
				updateUnstruData = true;
			}

			if (info == null) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"updateInfo the parameter info is null");
				return;
			}
			String result = TimeInfoManager.getInstance().updateTimeInfo(info,
					sync,null, (Boolean) updateUnstruData); // 更新时间信息
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Updates a to-do through TimeInfoManager. Optional flags default as follows: sync 1, create
	 * false, firechange true, keepsource true. actionType is passed as null when absent, and
	 * beginCard stays null unless "begincard" is present.
	 */
	public void updateTodoInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			TimeInfo info = (TimeInfo) requestdata.opt("info"); // 传入的时间信息
			TimeFlowConstants.ActionType actionType = (TimeFlowConstants.ActionType) requestdata.opt("actionType");
			TimeCard beginCard = null;
			if (requestdata.has("begincard")) {
				beginCard = (TimeCard) requestdata.opt("begincard");
			}
			int sync = requestdata.optInt("sync", 1); // 同步标志
			boolean create = requestdata.optBoolean("create", false);
			boolean fireChange = requestdata.optBoolean("firechange", true);
			boolean keepSource = requestdata.optBoolean("keepsource", true);

			if (info == null) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"updateInfo the parameter info is null");
				return;
			}
			String result = TimeInfoManager.getInstance().updateTodoInfo(info,
					actionType, beginCard, create, fireChange, sync,null, keepSource); // 更新时间信息
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * The flag picks the delete path. When true, only TimeFlowBusiness1.deleteInfo runs. Otherwise
	 * TimeInfoManager.deleteTimeInfo handles it. Both receive the same id, sync value and null
	 * third argument.
	 */
	public void deleteTimeInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String isid = (String) requestdata.opt("isid");
			// 是否只删除timeFlow上的卡片
			boolean onlyDelTimeFlow = requestdata.optBoolean("onlyDelTimeFlow", false);
			int sync = requestdata.optInt("sync", 0); // 同步标志

			// A null or empty id is rejected with -3 before either delete path runs.
			if (isid == null || isid.isEmpty()) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"deleteInfo the parameter infoId is null or \"\"");
				return;
			}
			boolean result = false;
			if(onlyDelTimeFlow){
				result = TimeFlowBusiness1.getInstance().deleteInfo(isid, sync,null);
			} else{
				result = TimeInfoManager.getInstance().deleteTimeInfo(
						isid, sync,null); // 删除时间信息
			}
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void setCompletedById(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String id = (String) requestdata.opt("id");
			// This unboxing runs before the id check. A request missing "completed" therefore
			// fails with NullPointerException, giving -3 with a stack trace, even when the id is
			// also missing.
			boolean completed = (Boolean) requestdata.opt("completed");

			if (id == null || id.isEmpty()) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"setCompletedById the parameter id is null or \"\"");
				return;
			}
			boolean result = false;
			result = TimeInfoManager.getInstance().setCompletedStatus(id,
					completed); // 更新时间信息
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void setColorById(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String id = (String) requestdata.opt("id");
			// selectindex stays a wrapper type, so a missing value reaches setColorStatus as null
			// rather than failing here.
			Integer selectindex = (Integer) requestdata.opt("selectindex");

			if (id == null || id.isEmpty()) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"setColorById the parameter id is null or \"\"");
				return;
			}
			boolean result = false;
			result = TimeInfoManager.getInstance().setColorStatus(id,
					selectindex); // 更新时间信息
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void setAnchorById(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String id = (String) requestdata.opt("id");
			// As in setCompletedById, a missing "anchor" throws during unboxing before the id is
			// checked.
			boolean anchor = (Boolean) requestdata.opt("anchor");
			if (id == null || id.isEmpty()) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"setAnchorById the parameter id is null or \"\"");
				return;
			}
			boolean result = false;
			result = TimeInfoManager.getInstance().setAnchorStatus(id, anchor); // 更新时间信息
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Requires a non-empty pipsid. The reply is the JSONObject built by
	 * TimeFlowBusiness1.getCompleteds for that id.
	 */
	public void getCompleteds(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String pipsid = (String) requestdata.opt("pipsid");

			if (pipsid == null || pipsid.isEmpty()) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"getCompleteds the parameter pipsid is null or \"\"");
				return;
			}
			JSONObject result = TimeFlowBusiness1.getInstance().getCompleteds(
					pipsid); // 获取Completed
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Same validation as getCompleteds. The reply is the JSONObject built by getColors.
	 */
	public void getColors(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String pipsid = (String) requestdata.opt("pipsid");

			if (pipsid == null || pipsid.isEmpty()) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"getColors the parameter pipsid is null or \"\"");
				return;
			}
			JSONObject result = TimeFlowBusiness1.getInstance().getColors(
					pipsid); // 获取color
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Requires a non-empty pipsid. Its rejection message names getCompleteds, so a log search for
	 * that text will also match this handler.
	 */
	public void getDeleteds(JSONObject RetPackage, JSONObject Info) { // 彻底删除的IS
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String pipsid = (String) requestdata.opt("pipsid");

			if (pipsid == null || pipsid.isEmpty()) {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg",
						"getCompleteds the parameter pipsid is null or \"\"");
				return;
			}
			JSONObject result = TimeFlowBusiness1.getInstance().getDeleteds(
					pipsid); // 获取彻底删除的IS
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * No argument is checked here: null ids, isid or pipsid all go to
	 * TimeInfoManager.setCardDeleted. The ids list cast is unchecked.
	 */
	public void setCardDeleted(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			List<String> ids = (List<String>) requestdata.opt("ids");
			String isid = (String) requestdata.opt("isid");
			String pipsid = (String) requestdata.opt("pipsid");

			boolean result = false;
			result = TimeInfoManager.getInstance().setCardDeleted(isid, pipsid,
					ids);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	// 根据isid标记彻底删除
	public void setCardInfoDeleted(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String isid = (String) requestdata.opt("isid");
			// operid and sync (default 0) are passed with the isid to setCardInfoDeleted. A null
			// fourth argument is passed, as in the other sync-aware handlers.
			String operid = (String) requestdata.opt("operid");
			int sync = requestdata.optInt("sync", 0); // 同步标志

			boolean result = false;
			result = TimeInfoManager.getInstance().setCardInfoDeleted(isid,
					operid, sync,null);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * Passes isid and pipsid to setCompletedCardDeleted without checking either.
	 */
	public void setCompletedCardDeleted(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String isid = (String) requestdata.opt("isid");
			String pipsid = (String) requestdata.opt("pipsid");


			boolean result = false;
			result = TimeInfoManager.getInstance().setCompletedCardDeleted(isid, pipsid);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Same query as getTimeCardByCondition. The list is held as Object, so the plain put(String,
	 * Object) is used.
	 */
	public void searchByCondition(JSONObject RetPackage, JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String condition = (String) requestdata.opt("condition");
			Object result = TimeFlowObjectManager1.getInstance()
					.getTimeCardByCondition(condition);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	// 处理时间流生日VCard
	public void handleDefaultVcard(JSONObject RetPackage, JSONObject Info) {

		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			/*
			 * 处理类型 1、vcard 新增 2、vcard 修改 3、vcard 删除
			 */
			String infoId = requestdata.optString("INFOID"); // vCard的唯一Id
			// optInt gives 0 when OPERATE is absent. Then neither branch below runs, but the
			// change event still fires and the reply still says true.
			int operate = requestdata.optInt("OPERATE"); // 操作方式：新增，修改，删除

			JSONObject result = new JSONObject();
			result.put("returncode", 1);

			// On add or modify, the snippet is reloaded from the explorer. If it has a birthday,
			// the memorial info is updated. If not, the same delete used for operate 3 runs, so a
			// cleared birthday removes the entry just as deleting the vCard does.
			if (operate == 1
					|| operate == 2) {
				InfoSnippet infoSnippet = TimeFlowExplorerAccess.getInstance()
						.getInfoSnippet(infoId);
				// A missing snippet returns early with -3, before any change event is fired.
				if (infoSnippet == null) {
					RetPackage.put("returncode", -3);
					RetPackage.put("returnmsg",
							"the Vcard is not exists in Explorer");
					return;
				}
				// A snippet without a main structure is treated like one without a birthday. A
				// birthday value that is not a Date makes the cast throw ClassCastException.
				Date birthday = infoSnippet.getMainstruct() == null ? null
						: (Date) infoSnippet.getMainstruct().get("birthday");
				// 如果有生日字段
				if (birthday != null) {
					TimeInfo timeInfo = new TimeInfo();
					timeInfo.setInfoSnippet(infoSnippet);
					TimeFlowBusiness1.getInstance().updateMemorialInfo(timeInfo, 0,null);
				} else {
					TimeFlowBusiness1.getInstance().deleteInfo(infoId, 1, 0,null);
				}
			} else if (operate == 3) {
				TimeFlowBusiness1.getInstance().deleteInfo(infoId, 1, 0,null);
			}

			// Listeners get event code 0 with the vCard id after every operate value, including
			// unknown ones.
			TimeFlowListenerManager.getInstance().fireChanged(
					new TimeFlowEvent(0,
                            infoId));
			result.put("result", true);
			RetPackage.append(result);
		} catch (JSONException e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass())
						.error(OriLog.logStack(ex));

			}
		}

	}

	// 属性获取
	public void getProperty(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// A missing key sends null to getProperty. The reply is whatever value that call
			// returns.
			String propertyKey = (String) requestdata.opt("propertykey");
			Object result = TimeFlowBusiness1.getInstance().getProperty(
					propertyKey);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	// 属性插入或更新
	public void setProperty(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// The whole AppProperty object travels in the request. Whether it inserts or updates
			// is decided inside setProperty.
			AppProperty property = (AppProperty) requestdata.opt("property");
			Object result = TimeFlowBusiness1.getInstance()
					.setProperty(property);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void syncDelete() {

	}

	public void syncAdd() {

	}

	// 同步更新
	public void syncUpdate(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// The SyncInfo object comes from the request. Its update result is returned without
			// change.
			SyncInfo info = (SyncInfo) requestdata.opt("syncinfo");
			Object result = TimeInfoManager.getInstance().syncInfoUpdate(info);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

	}

	/**
	 * Fetches one page of association words. Missing numeric fields become 0 through optInt and
	 * missing strings become empty, and all of these go to the manager as they are.
	 */
	public void fetchAssociateWords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String val = requestdata.optString("val");
			String name = requestdata.optString("name");
			String tpid = requestdata.optString("tpid");
			int type = requestdata.optInt("type");
			int pageNum = requestdata.optInt("pageNumber");
			int numPerPage = requestdata.optInt("nPerPage");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", "不满足创建条件");
			} else {
				// 获取关联词语
				List<AssociationWord> words = TimeFlowObjectManager1
						.getInstance().fetchAssociateWords(val, name, tpid,
								type, pageNum, numPerPage);
				// A null word list marks failure only inside the nested result object. The outer
				// RetPackage returncode is still set to 1 below, so callers must read the nested
				// returncode to see the failure.
				if (words == null) {
					result.put("returncode", -3);
					result.put("returnmsg", "关联词语获取失败！");
				} else {
					result.put("result", words);
				}
			}
			// The nested object is stored under "result" and also appended to RetPackage, so its
			// returncode and result fields may appear in both places.
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass())
						.error(OriLog.logStack(ex));

			}
		}
	}

	public void getTimeFlowConfig(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// A missing id is passed to getTimeFlowConfig as null.
			String id = (String) requestdata.opt("id");
			Object result = TimeFlowBusiness1.getInstance().getTimeFlowConfig(
					id);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void deleteTimeFlowConfig(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			String id = (String) requestdata.opt("id");
			// sync defaults to 0 when absent.
			int sync = requestdata.optInt("sync", 0);
			Object result = TimeFlowBusiness1.getInstance()
					.deleteTimeFlowConfig(id, sync);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void setTimeFlowConfig(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// The config object and sync flag, defaulting to 0, go to setTimeFlowConfig together.
			TimeFlowConfig config = (TimeFlowConfig) requestdata
					.opt("timeflowconfig");
			int sync = requestdata.optInt("sync", 0);
			Object result = TimeFlowBusiness1.getInstance().setTimeFlowConfig(
					config, sync);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Returns to-dos that name a person. The SQL keeps type-3 cards that are not deleted, whose
	 * info is not deleted, and whose destination or label person name is non-empty, ordered by
	 * start time, then creation time. The loop then drops cards that TimeFlowUtil.isTodo rejects,
	 * and cards whose start and end time types are both 2. getVisibleTimeCard keeps exactly those
	 * cards.
	 */
	public void getPersonTodos(JSONObject RetPackage, JSONObject Info) {
		try {
			String condition = "("
					+ "(" + "destpersonname" + " is not null and "
					+ "destpersonname" + " != '') or ("
					+ "labelpersonname" + " is not null and "
					+ "labelpersonname" + " != '')" + ") and "
					+ "deleted" + "=0" + " and "
					+ "infodeleted" + "=0" + " and "
					+ "type" + "=" + 3
					+ " order by " + "starttime" + ","
					+ "createtime" + " ";
			List<TimeCard> cards = TimeFlowObjectManager1.getInstance()
					.getTimeCardByCondition(condition);
			// 只保留待办，去掉开始和结束时间类型都为2的卡片
			for (Iterator<TimeCard> it = cards.iterator(); it.hasNext();) {
				TimeCard card = it.next();
				// equals with an int literal boxes it to Integer, so the test holds only when the
				// getter returns an Integer equal to 2. A null time type throws
				// NullPointerException.
				if (!TimeFlowUtil.isTodo(card.getInfocat())
						|| (card.getStartTimeType().equals(2) && card
								.getEndTimeType().equals(
										2))) {
					it.remove();
				}
			}
			RetPackage.put("result", cards);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void getTodosByInfoIds(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// A missing "infoids" array makes optJSONArray return null, so getList throws and the
			// handler replies -3.
			List<String> infoIds = requestdata.optJSONArray("infoids")
					.getList();
			List<TimeCard> cards = new ArrayList<TimeCard>();
			// An empty id list skips the query and returns an empty ArrayList with returncode 1.
			if (infoIds != null && !infoIds.isEmpty()) {

				StringBuilder selects = new StringBuilder();
				for (String key : infoIds) {
					if (selects.length() > 0) {
						selects.append(",");
					}
					// Each id is quoted and its single quotes doubled. For example, ids a and b'c
					// produce 'a','b''c'. A null element becomes the text null, quoted, through
					// String.valueOf.
					selects.append("'").append(String.valueOf(key).replace("'", "''")).append("'");
				}
				String condition = "isid" + " in ("
						+ selects.toString() + ") and " + "deleted"
						+ "=0" + " and " + "infodeleted" + "=0"
						+ " and " + "type" + "="
						+ 3 + " order by "
						+ "starttime" + "," + "createtime"
						+ " ";
				cards = TimeFlowObjectManager1.getInstance()
						.getTimeCardByCondition(condition);
				// 只保留待办，去掉开始和结束时间类型都为2的卡片
				for (Iterator<TimeCard> it = cards.iterator(); it.hasNext();) {
					TimeCard card = it.next();
					if (!TimeFlowUtil.isTodo(card.getInfocat())
							|| (card.getStartTimeType().equals(
									2) && card
									.getEndTimeType()
									.equals(2))) {
						it.remove();
					}
				}
			}
			RetPackage.put("result", cards);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Works out the next payment date that is not before today from the payment fields in
	 * mainstruct. next_payment_time is the starting point when present, otherwise effecttime. A
	 * start later than today's midnight is returned directly. An earlier start is rolled forward
	 * through a cycle until today or the deadline. If nothing is found, next_payment_time is the
	 * fallback, and the result can be null with returncode 1.
	 */
	public void getLatestNextPaymentTime(JSONObject RetPackage, JSONObject Info) {
		Date latestNext = null;
		try {
			JSONObject requestdata = (JSONObject) Info.get("request"); // 获取请求参数
			// A missing mainstruct gives null, and the first opt on it throws, giving -3.
			JSONObject mainStruct = requestdata.optJSONObject("mainstruct");

			Date effectTime = (Date) mainStruct.opt("effecttime");// 生效时间
			Date nextTime = (Date) mainStruct.opt("next_payment_time"); // 下次付款时间
			Integer payment_length = (Integer) mainStruct
					.opt("payment_length"); //付款年限
			Integer payment_frequency = (Integer) mainStruct
					.opt("payment_frequency"); // 付款频率
			Date start = null;
			if(nextTime != null){		 
				// 优先取下次付款时间
				start = nextTime;
			} else if (effectTime != null) {
				start = effectTime;
			}

			// Without a start, or with a missing or non-positive payment_length, no cycle is
			// computed and only the fallback below applies.
			if(start != null && payment_length != null && payment_length > 0){
				Calendar calendar = Calendar.getInstance();
				// current is today at 00:00:00.000. A start earlier today, such as 09:00, is
				// therefore after current and is returned as is.
				calendar.setTime(new Date());
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				Date current = calendar.getTime();
				if(start == null || !start.after(current)){

					CycleInfo cycleInfo = new CycleInfo();
					// Maps payment_frequency to a cycle id: 2 becomes 3, 3 becomes 5, 4 becomes 8,
					// and every other value, including an absent one, becomes 1.
					int cycleId = payment_frequency != null ? payment_frequency : 1;

					Date deadLine = null;
					// 根据频率，确定循环时间
					if(cycleId == 2) {
						cycleId = 3;
					} else if (cycleId == 3){
						cycleId = 5;
					} else if(cycleId == 4){
						cycleId = 8;
					} else {
						cycleId = 1;
					}
					cycleInfo.setCycleId(cycleId);
					// 计算截止时间
					Calendar cal = Calendar.getInstance();
					// The deadline is anchored on effecttime when present, even when the cycle
					// starts from next_payment_time. It adds 365 × payment_length − 1 days and
					// sets the time to 23:59:00. For example, a length of 2 adds 729 days.
					cal.setTime(effectTime != null ? effectTime : nextTime);
					cal.add(Calendar.DAY_OF_MONTH, 365 * payment_length - 1);
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					deadLine = cal.getTime();
					cycleInfo.setDeadline(deadLine);
					cycleInfo.setType(0);
					cycleInfo.setFrequency(0);
					List<Date> viceStarts =new ArrayList<Date>();
					// calcCycleTime fills viceStarts with cycle dates beginning at start. It takes
					// the cycle id, deadline, type 0, frequency 0, and the selects of a fresh
					// CycleInfo.
					TFCycleUtil.calcCycleTime(viceStarts, start, start, -1,
							true,
							cycleInfo.getCycleId(), cycleInfo.getDeadline(),
							cycleInfo.getType(), cycleInfo.getFrequency(),
							cycleInfo.getSelects());

					// 取第一个不早于今天的循环时间
					for(Date sdate : viceStarts){
						// Dates come out in list order, and the first one not before today's
						// midnight is taken. If every date in the list is before today, latestNext
						// stays null.
						if(!sdate.before(current)){
							latestNext = sdate;
							break;
						}
					}
				} else {
					latestNext = start;
				}
			}
			// Used when no cycle date qualified or no cycle was computed. A null result is
			// possible when next_payment_time is absent.
			if(latestNext == null && nextTime != null){
				latestNext = nextTime;
			}
			RetPackage.put("result", latestNext);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	public void loadSharePersons(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			// The "fireevent" flag is read into reload. If it is absent, the unboxing throws
			// before the cache is reloaded.
			boolean reload = (Boolean) requestdata.opt("fireevent");
			// The share-person cache is reloaded first. Event code 18, with no payload, fires only
			// afterwards, so listeners run after the reload has finished.
			boolean result = SharePersonCache.getInstance().loadSharePersons();
			if(reload){
				TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(18, null));
			}
			retPackage.put("result", result);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	public void getSharePersonName(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request"); // 获取请求参数
			String infoId = (String) requestdata.opt("infoid");
			// A missing infoid is passed to the cache lookup as null. The reply is the name value
			// that the cache returns.
			Object result = SharePersonCache.getInstance().getSharePersonName(infoId);
			retPackage.put("result", result);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

}
