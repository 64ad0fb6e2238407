/*
 * Turns service requests into calls on the explorer's managers, caches and file resolvers, and
 * reports each outcome back in a JSON reply. Every handler receives a RetPackage to fill and an
 * Info whose request object carries typed entities or plain values. A typical handler reads its
 * inputs, optionally asks an ExplorerRuleEngine check for the code 1, calls one singleton manager,
 * and turns a null or false answer into returncode -3 with a fixed message. Handlers keep no
 * instance state and do not depend on each other, so they can be called in any order. The only
 * shared field is a static PerformLogger that times some of the heavier calls.
 */
package com.dordenia.app.explorer.service;

import com.dordenia.app.explorer.business.ExplorerAppManager;
import com.dordenia.app.explorer.business.ExplorerConceptSegmentManager;
import com.dordenia.app.explorer.business.ExplorerEnableManager;
import com.dordenia.app.explorer.business.ExplorerInfoGroupManager;
import com.dordenia.app.explorer.business.ExplorerInitInfoManager;
import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.business.ExplorerLocateManager;
import com.dordenia.app.explorer.business.ExplorerParamManager;
import com.dordenia.app.explorer.business.ExplorerPersonManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.business.ExplorerThumbImageManager;
import com.dordenia.app.explorer.business.ExplorerToolImportManager;
import com.dordenia.app.explorer.business.ExplorerTpManager;
import com.dordenia.app.explorer.business.GlobalNewInfoManager;
import com.dordenia.app.explorer.business.OIsFilePackageResolver;
import com.dordenia.app.explorer.business.WrongDataHandler;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.pips.ExplorerEnableEngine;
import com.dordenia.app.explorer.recyclebin.RecycleBinManager;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.rule.InfoConflictResolution;
import com.dordenia.app.explorer.sync.ExplorerDownloadSyncTask;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.sync.ExplorerUploadSyncTask;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Most handlers build a result object with returncode 1 for success or -3 for failure, plus either
 * result or returnmsg, and append it to RetPackage. When an exception escapes, the catch writes
 * returncode -3 and the stack text onto RetPackage itself instead of appending a result, so a
 * caller must look in both places. Some handlers append a reply built entirely by a manager. A few
 * write result fields directly on RetPackage, and updateNodeEnable reports a plain false as -4.
 */
public class OriExplorerService extends ServiceListenerBase{
	/**
	 * Passes the service identifier and its description text to ServiceListenerBase. Nothing else
	 * is set up here, because the handlers keep no per-instance state.
	 */
	public OriExplorerService(){
		super("OriExplorerService","信息库应用服务");
	}
	// 性能日志
	protected static PerformLogger logger = new PerformLogger();

	/**
	 * 初始化信息库缓存
	 * @param RetPackage
	 * @param Info
	 */
	public void initExplorerCache(JSONObject RetPackage, JSONObject Info) {
		// The reply carries returncode 1 and result true. It becomes -3 only when reading Info or
		// building the JSON throws, for example when request is not a JSONObject and the cast
		// fails.
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkCode starts at 1 and no ExplorerRuleEngine check runs, so this handler takes
			// the success branch. The same holds for most handlers below. initInfoSnippet,
			// createInfoSnippet, updateInfoSnippet, deleteInfoSnippet, addIsShareRecord,
			// addIsLocalRecord and saveUnstruData assign checkCode from a real engine check
			// instead.
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				result.put("result", true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			// The nested try is there because put can throw while the error is being reported. In
			// that case the stack is only logged, and RetPackage keeps whatever it held before.
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 启动回收站过期数据的自动检查
	 * @param RetPackage
	 * @param Info
	 */
	public void startAutoCheckExpiredData(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Starts the recycle bin's expired-data check on the RecycleBinManager singleton.
				// result true only means the start call returned; what the check later finds is
				// not part of this reply.
				RecycleBinManager.getInstance().startAutoCheckExpiredData();
				result.put("result", true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取回收站最大保留天数
	 * @param RetPackage
	 * @param Info
	 */
	public void getRecycleBinMaxRetentionDays(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The retention limit from RecycleBinManager is passed through as an int with no
				// range check. Zero or negative values reach the caller unchanged, still with
				// returncode 1.
				int maxDays = RecycleBinManager.getInstance().getRecycleBinMaxRetentionDays();
				result.put("result", maxDays);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 启动信息片段使能事件引擎
	 * @param RetPackage
	 * @param Info
	 */
	public void startExplorerEnableEngine(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Calls startQueryEnableEvent on the ExplorerEnableEngine singleton. result true
				// means the call returned without throwing. This handler does not check whether
				// the engine was already started, so a repeated request calls start again.
				ExplorerEnableEngine.getInstance().startQueryEnableEvent();
				result.put("result", true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取信息库应用中的所有时间阶段
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void getAllTimeperiods(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Only a null list from ExplorerTpManager counts as failure. An empty list is a
				// success with an empty result. The select*FromCache handlers turn null into an
				// empty list instead of an error.
				List<TimePeriod> tpList = ExplorerTpManager.getInstance().getAllTimeperiods();
				// 后置事件监听处理
				if (tpList == null) {
					result.put("returncode", -3);
					result.put("returnmsg", "获取所有时间阶段失败！");
				} else {
					result.put("result", tpList);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 获取信息库应用中当前激活的时间阶段
	 * @param RetPackage
	 * @param Info
	 */
	public void getActiveTimeperiod(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A null active period is reported as -3. Otherwise the TimePeriod entity itself
				// is placed in result, not a JSON rendering of it.
				TimePeriod tp = ExplorerTpManager.getInstance().getActiveTimeperiod();
				// 后置事件监听处理
				if (tp == null) {
					result.put("returncode", -3);
					result.put("returnmsg", "获取当前激活的时间阶段失败！");
				} else {
					result.put("result", tp);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据时间阶段ID，修改对应时间阶段信息
	 * @param RetPackage
	 * @param Info
	 */
	public void updateTimeperiod(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The period arrives as a TimePeriod object inside the request, not as JSON text. A
			// value of another type makes the cast throw, which ends as -3 in the catch. A null
			// passes the cast and reaches updateTimeperiod as null.
			TimePeriod timeperiod = (TimePeriod) requestdata.opt("timeperiod");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The boolean from updateTimeperiod decides the reply. On false only returnmsg is
				// added, with no result key.
				boolean ret = ExplorerTpManager.getInstance().updateTimeperiod(timeperiod);
				// 后置事件监听处理
				if (!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "时间阶段更新失败！");
				} else {
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 初始化信息片段
	 * @param RetPackage
	 * @param Info
	 */
	public void initInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// nodeid is taken with a String cast rather than optString, so a non-string value
			// throws and fails the request with -3.
			String nodeid = (String) requestdata.opt("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// Here the rule engine does run: checkInitInfoSnippet must return exactly 1. Any other
			// code returns the engine's own message with -3 before ExplorerPipsManager is touched.
			int checkCode = ruleEngine.checkInitInfoSnippet(nodeid);
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// ExplorerPipsManager builds the snippet for nodeid. A null answer becomes -3 with
				// a fixed message; otherwise the snippet entity is the result.
				InfoSnippet is = ExplorerPipsManager.getInstance().initInfoSnippet(nodeid);
				// 后置事件监听处理
				if (is == null) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段初始化失败！");
				} else {
					result.put("result", is);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 创建信息片段
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void createInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		// This is the start time for the PerformLogger pair. The end entry is written after the
		// try/catch, which swallows every exception, so a failed call is timed and logged too.
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("createInfoSnippet start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet is = (InfoSnippet) requestdata.opt("infosnippet");
			// ExplorerEventSource is passed to the manager unchanged. When it is absent it
			// defaults to the string OriExplorer, the same default used by batch creation, update
			// and delete.
			Object source = requestdata.opt("ExplorerEventSource");
			if(source==null){
				source = "OriExplorer";
			}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkCreateInfoSnippet validates the snippet before anything is written. Only a code
			// of 1 lets creation proceed; any other code returns the engine's message.
			int checkCode = ruleEngine.checkCreateInfoSnippet(is);
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The manager returns the new snippet's id. A null id is the failure signal, and a
				// non-null id string becomes the result.
				String isid = ExplorerPipsManager.getInstance().createInfoSnippet(is,source);
				// 后置事件监听处理
				if (isid == null ) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段创建失败！");
				} else {
					result.put("result", isid);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("createInfoSnippet end,time=" + (System.currentTimeMillis() - lastTimeMillis) + "ms.");
	}
	
	/**
	 * 批量创建信息片段
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void createInfoSnippetBatch(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("createInfoSnippetBatch start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The snippets arrive as a JSONArray and are unwrapped with getList. The elements are
			// assigned to List<InfoSnippet> without a type check, so their type is first relied on
			// inside the manager.
			List<InfoSnippet> infos = requestdata.optJSONArray("infosnippets").getList();
			Object source = requestdata.opt("ExplorerEventSource");
			if(source==null){
				source = "OriExplorer";
			}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Batch creation uses the list overload of createInfoSnippet, with null as its
				// second argument. Only a null id list counts as failure. A list of any length,
				// even one shorter than the input, is reported as returncode 1.
				List<String> isidlist = ExplorerPipsManager.getInstance().createInfoSnippet(infos,null,source);
				// 后置事件监听处理
				if (isidlist == null ) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段批量创建失败！");
				} else {
					result.put("result", isidlist);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("createInfoSnippetBatch end,time=" + (System.currentTimeMillis() - lastTimeMillis) + "ms.");
	}

	/**
	 * 处理序列组版本组关联信息片段的增删事件
	 * @param RetPackage
	 * @param Info
	 */
	public void handleInfoGroupRule(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// listgroupid is unwrapped into a list of group ids. source is forwarded as read, with
			// no OriExplorer default, unlike the snippet writers.
			List<String> listGroupid = requestdata.optJSONArray("listgroupid").getList();
			Object source = requestdata.opt("source");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = true;
				// The rule engine applies the group rule itself. The reply is result true whenever
				// handleInfoGroupRule returns without throwing.
				ruleEngine.handleInfoGroupRule(listGroupid, source);
				// 后置事件监听处理
				if (!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用监听器添加失败！");
				} else {
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据nodeid及localtitle从内存中查找相关信息片段
	 * @param RetPackage
	 * @param Info
	 */
	public void selectInfoFromCache(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("selectInfoFromCache start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Both keys are read with optString, so an absent value does not fail the request. The
			// cache receives whatever optString yields for a missing key.
			String nodeid = requestdata.optString("nodeid");
			String localtitle = requestdata.optString("localtitle");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Served from the in-memory ExplorerDataCache. A null lookup is replaced by an
				// empty list, so a successful reply here carries a list.
				List<InfoSelect> list = ExplorerDataCache.getInstance().getInfosInNode(nodeid, localtitle);
				// 后置事件监听处理
				if (list == null) {
					result.put("result", new ArrayList<InfoSelect>());
				} else {
					result.put("result", list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("selectInfoFromCache end,time=" + (System.currentTimeMillis() - lastTimeMillis) + "ms.");
	}
	/**
	 * 根据nodeid 从内存中查找相关序列组数据
	 * @param RetPackage
	 * @param Info
	 */
	public void selectSerGroupFromCache(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Serial groups for the node come from ExplorerInfoGroupManager. As with the other
				// node lookups, null becomes an empty list rather than an error.
				List<SerialGroup> list = ExplorerInfoGroupManager.getInstance().getSerialGroupByNodeId(nodeid);
				// 后置事件监听处理
				if (list == null) {
					result.put("result", new ArrayList<SerialGroup>());
				} else {
					result.put("result", list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据nodeid 从内存中查找相关版本组数据
	 * @param RetPackage
	 * @param Info
	 */
	public void selectVerGroupFromCache(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Applies the same null-to-empty rule as selectSerGroupFromCache, this time to
				// version groups.
				List<VersionGroup> list = ExplorerInfoGroupManager.getInstance().getVersionGroupByNodeId(nodeid);
				// 后置事件监听处理
				if (list == null) {
					result.put("result", new ArrayList<VersionGroup>());
				} else {
					result.put("result", list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	

	/**
	 * 根据ISID 从内存中查找相关数据
	 * @param RetPackage
	 * @param Info
	 */
	public void selectInfoFromCacheById(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("selectInfoFromCacheById start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A missing cache entry is not treated as an error here. The lookup value is put
				// as is with returncode 1, even when it is null, so callers must inspect result
				// rather than returncode.
				InfoSelect info = ExplorerDataCache.getInstance().getInfoSelectById(isid);
				// 后置事件监听处理
				result.put("result", info);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("selectInfoFromCache end,time=" + (System.currentTimeMillis() - lastTimeMillis) + "ms.");
	}
	
	/**
	 * 获取当前序列组下一个可以用的流水号
	 * 
	 * @param RetPackage
	 * @param Info
	 */
	public void getMaxSerialNo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = requestdata.optString("groupid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The manager's int is reported with returncode 1 whatever its value, because this
				// handler defines no failure value for it.
				int maxSerialNo = ExplorerInfoGroupManager.getInstance().getMaxSerialNo(groupid);
				// 后置事件监听处理
				result.put("result", maxSerialNo);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 获取信息片段保存时的冲突检查器
	 * @param RetPackage
	 * @param Info
	 */
	public void getInfoSaveChecker(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// info is the snippet to be checked and nodeid its node. attach_infos is optional and,
			// when present, goes to setAttachCheckInfos.
			InfoSnippet info = (InfoSnippet) requestdata.opt("info");
			String nodeid = requestdata.optString("nodeid");
			Object objAttach = requestdata.opt("attach_infos");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// This handler performs no check itself. The InfoConflictResolution instance,
				// built from the snippet and node, is returned as the result object.
				InfoConflictResolution icr = new InfoConflictResolution(info, nodeid);
				// attach_infos is converted only when opt finds a value for it. The array is then
				// fetched again with optJSONArray and unwrapped with getList.
				if(objAttach!=null){
					icr.setAttachCheckInfos(requestdata.optJSONArray("attach_infos").getList());
				}
				result.put("result", icr);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据信息片段组，获取其保存时的冲突检查器
	 * @param RetPackage
	 * @param Info
	 */
	public void getInfoGroupSaveChecker(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The group is read untyped as Object and handed to the InfoConflictResolution
			// constructor without a cast.
			Object group = requestdata.opt("group");
			String nodeid = requestdata.optString("nodeid");
			Object objAttach = requestdata.opt("attach_infos");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			// A missing group is the only input this handler rejects. It sends the reply down the
			// failure branch, whose message comes from getReturnMsg on an engine that ran no
			// check.
			if(group==null) checkCode = -3;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				InfoConflictResolution icr = new InfoConflictResolution(group, nodeid);
				if(objAttach!=null){
					icr.setAttachCheckInfos(requestdata.optJSONArray("attach_infos").getList());
				}
				result.put("result", icr);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 添加标注
	 * @param RetPackage
	 * @param Info
	 */
	public void addAnnotation(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = (String) requestdata.opt("isid");
			Annotation anno=(Annotation)requestdata.opt("annotation");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// No rule-engine step runs here. The annotation goes straight to ExplorerPipsManager
			// for snippet isid, and the boolean outcome alone decides between result true and -3.
			boolean success = ExplorerPipsManager.getInstance().addAnnotation(isid,anno);
			if(!success){
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段标注添加失败！");
			} else {
				result.put("result", success);
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 删除标注
	 * @param RetPackage
	 * @param Info
	 */
	public void deleteAnnotation(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = (String) requestdata.opt("isid");
			Annotation anno=(Annotation)requestdata.opt("annotation");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// Mirrors addAnnotation: the same isid and annotation pair is passed to delAnnotation,
			// and false becomes -3 with a delete-failure message.
			boolean success = ExplorerPipsManager.getInstance().delAnnotation(isid,anno);
			if(!success){
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段标注删除失败！");
			} else {
				result.put("result", success);
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 创建信息片段序列组
	 * @param RetPackage
	 * @param Info
	 */
	public void createSerialGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			SerialGroup group = (SerialGroup) requestdata.opt("group");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// createSerialGroup returns the new group id, or null on failure. No rule check runs
			// before the entity is written.
			String groupid = ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
			if(groupid==null) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组创建失败！");
			} else {
				result.put("result", groupid);
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 删除信息片段序列组
	 * @param RetPackage
	 * @param Info
	 */
	public void deleteSerialGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid =  (String) requestdata.opt("groupid");
	        // When the keys are absent, isTrueDel defaults to false and operid to null. A present
	        // isTrueDel must be a Boolean and a present operid a String; otherwise the casts throw
	        // and the catch reports -3.
	        boolean isTrueDel=false;
	        if(requestdata.opt("isTrueDel")!=null){isTrueDel=(boolean) requestdata.opt("isTrueDel");}
	        String operid=null;
	        if(requestdata.opt("operid")!=null){operid=(String) requestdata.opt("operid");}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			
			// The second argument is fixed at false for requests from this handler. isTrueDel and
			// operid are forwarded from the request.
			boolean deleteSerialGroup = ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid,false,isTrueDel,operid);
			// result is set before the outcome check, so a failed delete carries result false
			// alongside returncode -3.
			result.put("result", deleteSerialGroup);
			if(!deleteSerialGroup) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组删除失败！");
			} 
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 恢复信息片段序列组
	 * @param RetPackage
	 * @param Info
	 */
	public void restoreSerialGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid =  (String) requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			
			// Restores the serial group by id. As in the delete, result holds the raw boolean in
			// both outcomes.
			boolean restore = ExplorerInfoGroupManager.getInstance().restoreSerialGroup(groupid);
			result.put("result", restore);
			if(!restore) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组恢复失败！");
			} 
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 恢复信息片段版本组
	 * @param RetPackage
	 * @param Info
	 */
	public void restoreVersionGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid =  (String) requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			
			// This is the version-group counterpart of restoreSerialGroup: false gives -3 together
			// with result false.
			boolean restore = ExplorerInfoGroupManager.getInstance().restoreVersionGroup(groupid);
			result.put("result", restore);
			if(!restore) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组恢复失败！");
			} 
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 更新信息片段序列组
	 * @param RetPackage
	 * @param Info
	 */
	public void updateSerialGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			SerialGroup serialGroup = (SerialGroup) requestdata.opt("group");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			
			// The group entity from the request is written as is. Its boolean outcome is both the
			// result and the switch for the failure message.
			boolean updateSerialGroup = ExplorerInfoGroupManager.getInstance().updateSerialGroup(serialGroup);
			result.put("result", updateSerialGroup);
			if(!updateSerialGroup) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组更新失败！");
			} 
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据groupid，获取实体
	 * @param RetPackage
	 * @param Info
	 */
	public void getSerialGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = (String) requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);

			// No null check runs here. An unknown groupid still yields returncode 1, and result is
			// whatever getSerialGroup returned.
			SerialGroup serialGroup = ExplorerInfoGroupManager.getInstance().getSerialGroup(groupid);
			result.put("result", serialGroup);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 创建信息版本组
	 * 
	 * @param RetPackage
	 * @param Info
	 */
	public void createVersionGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			VersionGroup group = (VersionGroup) requestdata.opt("group");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// The new version group id is the result. A null id is the only failure signal.
			String groupid = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
			if (groupid == null) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组创建失败！");
			} else {
				result.put("result", groupid);
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 删除信息信息片段版本组
	 * 
	 * @param RetPackage
	 * @param Info
	 */
	public void deleteVersionGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = (String) requestdata.opt("groupid");
			// Uses the same optional isTrueDel and operid handling as deleteSerialGroup, with the
			// same Boolean and String cast requirements.
			boolean isTrueDel=false;
		    if(requestdata.opt("isTrueDel")!=null){isTrueDel=(boolean) requestdata.opt("isTrueDel");}
		    String operid=null;
		    if(requestdata.opt("operid")!=null){operid=(String) requestdata.opt("operid");}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);

			// As for serial groups, the second argument is fixed at false here.
			boolean deleteVersionGroup = ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid ,false,isTrueDel,operid);
			result.put("result", deleteVersionGroup);
			if (!deleteVersionGroup) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组删除失败！");
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 更新信息片段版本组
	 * 
	 * @param RetPackage
	 * @param Info
	 */
	public void updateVersionGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			VersionGroup versionGroup = (VersionGroup) requestdata.opt("group");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);

			// The version group entity is written as is, and the boolean serves as both result and
			// outcome switch.
			boolean updateVersionGroup = ExplorerInfoGroupManager.getInstance().updateVersionGroup(versionGroup);
			result.put("result", updateVersionGroup);
			if (!updateVersionGroup) {
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组更新失败！");
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据groupid，获取实体
	 * 
	 * @param RetPackage
	 * @param Info
	 */
	public void getVersionGroup(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = (String) requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);

			// As in getSerialGroup, a missing group is not an error: result may be null while
			// returncode stays 1.
			VersionGroup versionGroup = ExplorerInfoGroupManager.getInstance().getVersionGroup(groupid);
			result.put("result", versionGroup);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据infoid，添加库外共享记录
	 * @param RetPackage
	 * @param Info
	 */
	public void addIsShareRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject result = new JSONObject();
			JSONObject requestdata = (JSONObject) Info.get("request");
			String infoid=requestdata.optString("infoid");
			ShareRecord record=(ShareRecord)requestdata.opt("sharerecord");
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkAddIsShareRecord receives the info id and the record before anything is
			// written. A code other than 1 returns the engine's message.
			int checkCode = ruleEngine.checkAddIsShareRecord(infoid,record);
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean success = ExplorerPipsManager.getInstance().addIsShareRecord(infoid,record);
				// On failure result false is set alongside -3, so once the check passes the reply
				// carries a result either way.
				if(!success){
					result.put("result", success);
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段库外共享记录添加失败！");
				}else{
					result.put("result", success);
				}
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据infoid，添加本地使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void addIsLocalRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject result = new JSONObject();
			JSONObject requestdata = (JSONObject) Info.get("request");
			String infoid=requestdata.optString("infoid");
			UseRecord record=(UseRecord)requestdata.opt("userecord");
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// Follows the same flow as addIsShareRecord, with a UseRecord read under userecord and
			// the checkAddIsLocalRecord rule.
			int checkCode = ruleEngine.checkAddIsLocalRecord(infoid,record);
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean success = ExplorerPipsManager.getInstance().addIsLocalRecord(infoid,record);
				if(!success){
					result.put("result", success);
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段本地记录添加失败！");
				}else{
					result.put("result", success);
				}
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 更新信息片段
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void updateInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("updateInfoSnippet start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet is = (InfoSnippet) requestdata.opt("infosnippet");
			// The two flags are later cast to boolean, so a present value must be a Boolean. A
			// string such as "true" throws ClassCastException, and the request fails with -3.
			Object source = requestdata.opt("ExplorerEventSource");
			Object deleteUnstruData=requestdata.opt("deleteUnstruData");
			Object updateUnstruData=requestdata.opt("updateUnstruData");
			if(source==null){
				source = "OriExplorer";
			}
			if(deleteUnstruData==null){
				deleteUnstruData=false;
			}
			if(updateUnstruData==null){
				updateUnstruData=true;
			}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkUpdateInfoSnippet validates the incoming snippet before is.getId() is used
			// below.
			int checkCode = ruleEngine.checkUpdateInfoSnippet(is);
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The cached view is read before the update call. After a successful save the rule
				// engine then receives both the pre-update cache entry and the new snippet.
				InfoSelect infocache=ExplorerDataCache.getInstance().getInfoSelectById(is.getId());
				boolean success = ExplorerPipsManager.getInstance().updateInfoSnippet(is,source,(boolean)deleteUnstruData,(boolean)updateUnstruData);
				// 后置事件监听处理
				if(!success){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段更新失败！");
				}else{
					// 处理所属的版本组或序列组
					ruleEngine.handleVorSAfterSaveInfoSnippet(infocache,is,source);
					// The group handling above runs only after a successful save. The reply echoes
					// the snippet's own id, not a value returned by the update.
					result.put("result", is.getId());
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("updateInfoSnippet end,time=" + (System.currentTimeMillis() - lastTimeMillis) + "ms.");
	}

	/**
	 * 更新信息片段的访问记录
	 * @param RetPackage
	 * @param Info
	 */
	public void updateIsTravelRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Records a visit to snippet isid. The boolean goes into result as is, and false
				// still comes back with returncode 1 because there is no failure branch.
				boolean ret = ExplorerPipsManager.getInstance().updateIsTravelRecord(isid);
				result.put("result", ret);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 导出信息片段的流转记录（如打包.is文件时所写），未传递的一条记为此刻经给定渠道传递
	 * @param RetPackage
	 * @param Info
	 */
	public void getExportTravelRecords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// 如packageToFile，在副本上记传递
			InfoSnippet is = new InfoSnippet();
			// An empty InfoSnippet serves only as a carrier for the request's records array,
			// because deliverTravelRecords operates on a snippet. No stored snippet is read or
			// written, and no rule check runs.
			is.setTravelrecords(requestdata.optJSONArray("records").getList());
			is = (InfoSnippet) is.clone();
			// PipsUtil.getChannel derives the delivery channel text from channeltype and account.
			// channeltype must be a ChannelType or null; any other type makes the cast throw.
			String deliveryChannel = PipsUtil.getChannel((ChannelType) requestdata.opt("channeltype"), requestdata.optString("account"));
			new OIsFilePackageResolver().deliverTravelRecords(is, deliveryChannel);
			LDataConverter converter = new LDataConverter();
			JSONArray ret = new JSONArray();
			// The records are read back from the cloned snippet after delivery and converted one
			// by one with LDataConverter. The reply is therefore a JSONArray of JSON objects, not
			// entity objects.
			for (TravelRecord record : is.getTravelrecords()) {
				ret.put(converter.EntityToJson(record));
			}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			result.put("result", ret);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 删除信息片段
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void deleteInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("deleteInfoSnippet start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// isTrueDel comes from optBoolean, so an absent flag means false. operid accepts any
			// value and is turned into a string with toString, whereas the group deletes require a
			// String.
			String isid = requestdata.optString("isid");
			boolean isTrueDel = requestdata.optBoolean("isTrueDel");
			Object source = requestdata.opt("ExplorerEventSource");
			Object operidObj = requestdata.opt("operid");
			if(source==null){
				source = "OriExplorer";
			}
			String operid=null;
			if(operidObj!=null){operid=operidObj.toString();}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkDeleteInfoSnippet sees both the id and the hard-delete flag. On refusal the
			// reply also sets result false.
			int checkCode = ruleEngine.checkDeleteInfoSnippet(isid,isTrueDel);
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
				result.put("result", false);
			} else {
				// The cache entry is captured before the delete call, so the group follow-up below
				// works from the entry as it was before removal. When nothing was cached, the
				// follow-up is skipped.
				InfoSelect infocache=ExplorerDataCache.getInstance().getInfoSelectById(isid);
				// The fourth argument is fixed at false for this handler. source and operid are
				// forwarded as prepared above.
				boolean ret = ExplorerPipsManager.getInstance().deleteInfoSnippet(isid, isTrueDel,source,false,operid);
				// 后置事件监听处理
				if (!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段删除失败！");
				} else {
					if(infocache!=null){
						ruleEngine.handleVorSAfterDeleteInfoSnippet(infocache,source,isTrueDel,operid);
					}
				}
				// result carries the delete outcome in both branches, so a caller can read true or
				// false directly.
				result.put("result", ret);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("deleteInfoSnippet end,time=" + (System.currentTimeMillis() - lastTimeMillis) + "ms.");
	}
	
	/**
	 * 恢复信息片段
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void restoreInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
				result.put("result", false);
			} else {
				// Restores snippet isid through ExplorerPipsManager, and result holds the boolean
				// either way. Unlike the delete path, no version or serial group follow-up runs
				// after a restore.
				boolean ret = ExplorerPipsManager.getInstance().restoreInfoSnippet(isid);
				// 后置事件监听处理
				if(!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段恢复失败！");
				}
				result.put("result", ret);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 返回回收站中的所有记录
	 * @param RetPackage
	 * @param Info
	 */
	public void getAllDeleteRecords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The recycle bin list is put unfiltered and without a null check, so returncode
				// is 1 whatever the manager returned.
				List<DeleteRecord> allDeleteRecords = RecycleBinManager.getInstance().getAllDeleteRecords();
				result.put("result", allDeleteRecords);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据isid，获取信息片段实体
	 * @param RetPackage
	 * @param Info
	 */
	public void getInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			// tpid is passed along with isid to choose the snippet.
			String tpid = requestdata.optString("tpid");
			requestdata.optBoolean("fetchfile");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A null snippet is reported as -3 with a fixed message. An unknown isid is
				// therefore an error here, unlike in selectInfoFromCacheById.
				InfoSnippet info = ExplorerPipsManager.getInstance().getInfoSnippet(isid, tpid);
				// 后置事件监听处理
				if (info==null) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段实体获取失败！");
				} else {
					result.put("result", info);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据isid，取得信息片段的关联
	 * @param RetPackage
	 * @param Info
	 */
	public void getIsRelations(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Only a null relation list counts as failure. An empty list is a success, which
				// lets callers tell no relations apart from a failed lookup.
				List<Relation> relations = ExplorerPipsManager.getInstance().getIsRelations(isid);
				// 后置事件监听处理
				if (relations==null) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段关联获取失败！");
				} else {
					result.put("result", relations);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据isid，取得用户定义的信息片段关联
	 */
	public void getIsRelationsByUser(JSONObject RetPackage, JSONObject Info) {
		// There is no try block here: a request that is not a JSONObject, or an exception from the
		// manager, leaves the method as an exception. appendResult guards only the step that
		// builds the reply. null relations are still stored as result, alongside -3.
		List<Relation> relations = ExplorerPipsManager.getInstance().getIsRelationsByUser(((JSONObject) Info.get("request")).optString("isid"));
		appendResult(RetPackage, relations, relations != null, "信息片段关联获取失败！");
	}

	/**
	 * 保存信息片段关联；addAnotherUserDefine缺省为true
	 */
	public void saveRelation(JSONObject RetPackage, JSONObject Info) {
		JSONObject requestdata = (JSONObject) Info.get("request");
		// The Relation entity arrives under data. One boolean serves as both result and ok flag,
		// so a failure replies result false with -3.
		boolean ret = ExplorerPipsManager.getInstance().saveRelation((Relation) requestdata.opt("data"), requestdata.optBoolean("addAnotherUserDefine", true));
		appendResult(RetPackage, ret, ret, "信息片段关联保存失败！");
	}

	/**
	 * Batch form of saveRelation. data is a JSONArray of Relation entities, addAnotherUserDefine
	 * also defaults to true, and one boolean covers the whole batch. Like the other compact
	 * handlers, it has no try block around reading the request.
	 */
	public void saveRelationBatch(JSONObject RetPackage, JSONObject Info) {
		JSONObject requestdata = (JSONObject) Info.get("request");
		List<Relation> relations = requestdata.optJSONArray("data").getList();
		boolean ret = ExplorerPipsManager.getInstance().saveRelationBatch(relations, requestdata.optBoolean("addAnotherUserDefine", true));
		appendResult(RetPackage, ret, ret, "信息片段关联保存失败！");
	}

	/**
	 * 删除信息片段关联；removeAnotherUserDefine缺省为true
	 */
	public void removeRelation(JSONObject RetPackage, JSONObject Info) {
		JSONObject requestdata = (JSONObject) Info.get("request");
		// Uses the same reply shape as saveRelation, with removeAnotherUserDefine passed to
		// removeRelation.
		boolean ret = ExplorerPipsManager.getInstance().removeRelation((Relation) requestdata.opt("data"), requestdata.optBoolean("removeAnotherUserDefine", true));
		appendResult(RetPackage, ret, ret, "信息片段关联删除失败！");
	}

	/**
	 * Batch removal with one overall boolean. removeAnotherUserDefine defaults to true, as in the
	 * single form, and data must be a JSONArray.
	 */
	public void removeRelationBatch(JSONObject RetPackage, JSONObject Info) {
		JSONObject requestdata = (JSONObject) Info.get("request");
		List<Relation> relations = requestdata.optJSONArray("data").getList();
		boolean ret = ExplorerPipsManager.getInstance().removeRelationBatch(relations, requestdata.optBoolean("removeAnotherUserDefine", true));
		appendResult(RetPackage, ret, ret, "信息片段关联删除失败！");
	}

	/**
	 * 按标注名和值模糊查询全局标注
	 */
	public void likeSelectAnnotations(JSONObject RetPackage, JSONObject Info) {
		JSONObject requestdata = (JSONObject) Info.get("request");
		// name and val are passed as the match values. pageNumber and nPerPage come from optInt
		// without bounds checks, and only a null list fails, so an empty page is a success.
		List<GlobalAnnotation> annos = ExplorerPipsManager.getInstance().likeSelectAnnotations(requestdata.optString("name"),
				requestdata.optString("val"), requestdata.optInt("pageNumber"), requestdata.optInt("nPerPage"));
		appendResult(RetPackage, annos, annos != null, "信息片段全局标注获取失败！");
	}

	/**
	 * Shared reply builder for the compact handlers above. ok chooses returncode 1 or -3, ret is
	 * stored as result even on failure, and failMsg is added only when ok is false. If building
	 * the reply throws, the error is logged and RetPackage is left unchanged, so the caller gets
	 * no entry at all.
	 */
	private void appendResult(JSONObject RetPackage, Object ret, boolean ok, String failMsg) {
		try {
			JSONObject result = new JSONObject();
			result.put("returncode", ok ? 1 : -3);
			// The cast makes overload resolution choose the same put variant that List-typed
			// locals use in the other handlers, rather than the Object variant.
			if (ret instanceof List) {
				result.put("result", (List<?>) ret);
			} else {
				result.put("result", ret);
			}
			if (!ok) {
				result.put("returnmsg", failMsg);
			}
			RetPackage.append(result);
		} catch (Exception e) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
		}
	}

	/**
	 * 保存信息片段非结构化数据
	 * @param RetPackage
	 * @param Info
	 */
	public void saveUnstruData(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Two presence checks come before any rule check. Each appends a complete failure
			// reply and returns early. nodeid may be any object, because it is later turned into a
			// string with toString.
			Object objData= requestdata.opt("data");
			Object objNodeid= requestdata.opt("nodeid");
			JSONObject result = new JSONObject();
			//非空判断
			if(objData==null){
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段非结构化数据不能为空！");
				RetPackage.append(result);
				return;
			}
			if(objNodeid==null){
				result.put("returncode", -3);
				result.put("returnmsg", "保存信息片段非结构化数据nodeid不能为空！");
				RetPackage.append(result);
				return;
			}
			result.put("returncode", 1);

			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// The cast to UnstruData happens in the call to the rule check. A data value of
			// another type throws there and ends as -3 in the catch.
			int checkCode = ruleEngine.checkSaveUnstruData((UnstruData)objData);
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerPipsManager.getInstance().saveUnstruData((UnstruData)objData,objNodeid.toString());
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段非结构化数据加载失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据infoid，取得信息片段非结构化数据
	 * @param RetPackage
	 * @param Info
	 */
	public void loadUnstruData(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("loadUnstruData start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String infoid = requestdata.optString("infoid");
			// The request key filename feeds the local fetchfile. loadUnstruData receives it as
			// its second argument, alongside infoid.
			String fetchfile=requestdata.optString("filename");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}else {
				// The boolean is reported as result with no failure branch, so false still comes
				// back with returncode 1.
				boolean ret=ExplorerPipsManager.getInstance().loadUnstruData(infoid, fetchfile);
				result.put("result", ret);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("loadUnstruData end,time="+(System.currentTimeMillis()-lastTimeMillis)+"ms.");
	}

	/**
	 * 根据isid，取得信息片段非结构化数据实体
	 * @param RetPackage
	 * @param Info
	 */
	public void getUnstruData(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// No rule step runs. The manager's return value, null included, becomes result with
			// returncode 1.
			result.put("result", ExplorerPipsManager.getInstance().getUnstruData(isid));
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据isid，判断信息片段是否存在非结构化数据
	 * @param RetPackage
	 * @param Info
	 */
	public void existUnstruData(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// returncode stays 1 whether the data exists or not, so only the result value answers
			// the question.
			result.put("result", ExplorerPipsManager.getInstance().existUnstruData(isid));
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 删除信息片段对应的非结构化数据
	 * @param RetPackage
	 * @param Info
	 */
	public void deleteUnstruData(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The request key isid feeds the local infoid, which identifies the snippet whose
			// unstructured data is removed.
			String infoid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			}else {
				// The second argument is fixed at true for this handler. false from the manager
				// becomes -3.
				boolean ret=ExplorerPipsManager.getInstance().deleteUnstruData(infoid,true);
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段非结构化数据删除失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 查询信息片段
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void lookInfoSnippets(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("lookInfoSnippets start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String fieldlists = requestdata.optString("fieldlists");
			String condition = requestdata.optString("condition");
			// fieldlists and condition are raw strings forwarded with tpid. loadperson comes from
			// optBoolean, so it is false when absent.
			boolean loadperson=requestdata.optBoolean("loadperson");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A null list becomes an empty list, so a successful reply carries a list for the
				// caller to iterate.
				List<InfoSnippet> infoList = ExplorerPipsManager.getInstance().lookInfosnippets(fieldlists, condition, tpid,loadperson);
				// 后置事件监听处理
				if(infoList==null){
					result.put("result", new ArrayList<InfoSnippet>());
				}else{
					result.put("result", infoList);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("lookInfoSnippets end,time="+(System.currentTimeMillis()-lastTimeMillis));
	}
	
	/**
	 * 查询信息片段使用记录-信息片段全局使用记录
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void lookUserecords(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("lookUserecords start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String fields=requestdata.optString("fields");
			String condition = requestdata.optString("condition");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Unlike in lookInfoSnippets, a null list here is a failure with -3, not an empty
				// result.
				List<UseRecordView> lookUserecords = ExplorerPipsManager.getInstance().lookUserecords(fields,condition);
				// 后置事件监听处理
				if(lookUserecords==null){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段全局使用记录查询失败！");
				}else{
					result.put("result", lookUserecords);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("lookUserecords end,time="+(System.currentTimeMillis()-lastTimeMillis));
	}
	
	/**
	 * 将信息片段转换为IsView对象
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void transformInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet infosnippet = (InfoSnippet) requestdata.opt("infosnippet");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Converts the request's snippet entity into an IsView and stores nothing. A null
				// view is the failure case.
				IsView isview=ExplorerPipsManager.getInstance().transformInfoSnippet(infosnippet);
				// 后置事件监听处理
				if(isview==null){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段转换为IsView对象时失败！");
				}else{
					result.put("result", isview);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 添加信息库应用监听器
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void addExplorerListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The listener object itself travels in the request under ExplorerListener. It must be
			// an ExplorerListener instance, or the cast throws.
			ExplorerListener listener=(ExplorerListener) requestdata.opt("ExplorerListener");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// ExplorerListenerManager reports whether registration took place, and false
				// yields -3.
				boolean ret = ExplorerListenerManager.getInstance().addExplorerListener(listener);
				// 后置事件监听处理
				if (!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用监听器添加失败！");
				} else {
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 移除信息库应用监听器
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void removeExplorerListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ExplorerListener listener=(ExplorerListener) requestdata.opt("ExplorerListener");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Removal reads the same key and type as addExplorerListener, and false from the
				// manager becomes -3.
				boolean ret = ExplorerListenerManager.getInstance().removeExplorerListener(listener);
				// 后置事件监听处理
				if (!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用监听器删除失败！");
				} else {
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 添加信息库应用使能事件监听器
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void addExplorerEnableListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Enable-event listeners are read under their own key and registered through a
			// separate manager method from plain explorer listeners.
			ExplorerEnableListener listener=(ExplorerEnableListener) requestdata.opt("ExplorerEnableListener");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerListenerManager.getInstance().addExplorerEnableListener(listener);
				// 后置事件监听处理
				if (!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用使能事件监听器添加失败！");
				} else {
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 移除信息库应用使能事件监听器
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void removeExplorerEnableListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ExplorerEnableListener listener=(ExplorerEnableListener) requestdata.opt("ExplorerEnableListener");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Mirrors addExplorerEnableListener, and false from removeExplorerEnableListener
				// becomes -3.
				boolean ret = ExplorerListenerManager.getInstance().removeExplorerEnableListener(listener);
				// 后置事件监听处理
				if (!ret) {
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用使能监听器删除失败！");
				} else {
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 分页查询信息片段的IsView列表
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void lookISLists(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("lookISLists start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String condition = requestdata.optString("condition");
			// The paging values come from optInt and are boxed to Integer. No bounds check is
			// applied, so zero or negative values reach the manager unchanged.
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A null page is replaced by an empty list rather than reported as a failure.
				List<IsView> isList = ExplorerPipsManager.getInstance().lookISLists(condition,tpid,page,nPerpage);
				// 后置事件监听处理
				if(isList==null){
					result.put("result", new ArrayList<IsView>());
				}else{
					result.put("result", isList);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("lookISLists end,time="+(System.currentTimeMillis()-lastTimeMillis)+"ms.");
	}
	
	/**
	 * 查询信息片段全局标注
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void lookGlobalAnnotations(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String cond = requestdata.optString("condition");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The condition string and tpid go to the manager. A null list is a failure, while
				// an empty list is a success.
				List<GlobalAnnotation> annos = ExplorerPipsManager.getInstance().lookGlobalAnnotations(cond,tpid);
				// 后置事件监听处理
				if(annos==null){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段全局标注获取失败！");
				}else{
					result.put("result", annos);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 分页检索匹配的关联词语
	 * @param RetPackage
	 * @param Info
	 */
	public void fetchAssociateWords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String val=requestdata.optString("val");
			String name=requestdata.optString("name");
			String tpid=requestdata.optString("tpid");
			int pageNum=requestdata.optInt("pageNumber");
			int numPerPage=requestdata.optInt("nPerPage");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// nodeid is read inline and passed between tpid and the paging values. Only a null
				// word list fails; an empty one is returncode 1.
				List<AssociationWord> words=ExplorerPipsManager.getInstance().fetchAssociateWords(val,name,tpid,requestdata.optString("nodeid"),pageNum,numPerPage);
				// 后置事件监听处理
				if(words==null){
					result.put("returncode", -3);
					result.put("returnmsg", "关联词语获取失败！");
				}else{
					result.put("result", words);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据nodeid，取得对应其数据模板
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void getInfoSnippetFormat(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("getInfoSnippetFormat start,如果缓存中存在查缓存，没有则查询数据库");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			requestdata.optString("tpid");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Only nodeid selects the template. A null template is reported as -3.
				Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
				// 后置事件监听处理
				if(istpl==null){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板获取失败！");
				}else{
					result.put("result", istpl);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("getInfoSnippetFormat end,time="+(System.currentTimeMillis()-lastTimeMillis)+"ms.");
	}
	
	/**
	 * 根据模板ID获取数据模板
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void getInfoSnippetFormatByTemplateId(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String templateid = requestdata.optString("templateid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Follows the same reply rules as getInfoSnippetFormat, keyed by template id
				// instead of node id.
				Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormatByTemplateId(templateid);
				// 后置事件监听处理
				if(istpl==null){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板获取失败！");
				}else{
					result.put("result", istpl);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 新增主要信息nodeid
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void addNodeToTemplate(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			String templateid = requestdata.optString("templateid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The argument order is template first, node second, the reverse of the order in
				// which they are read from the request.
				boolean ret = ExplorerTemplateManager.getInstance().addNode(templateid, nodeid);
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板主要信息获取失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据nodeid，删除主要信息
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void deleteNodeFromTemplate(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Only nodeid is needed to detach the node; no template id is read.
				boolean ret = ExplorerTemplateManager.getInstance().deleteNode(nodeid);
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板主要信息获取失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据nodeid，获取概念细分方式
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void getConcepts(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("getConcepts start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Concepts for the node come from ExplorerConceptSegmentManager. null is a
				// failure, while an empty list is a success.
				List<Concept> concepts = ExplorerConceptSegmentManager.getInstance().getConceptsByNodeid(nodeid);
				if(concepts==null){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段概念细分集合获取失败！");
				}else{
					result.put("result", concepts);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("getConcepts end,time="+(System.currentTimeMillis()-lastTimeMillis)+"ms.");
	}
	
	/**
	 * 从文件中加载模板数据。
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void loadTemplateResource(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String templateid = requestdata.optString("templateid");
			// filepath is a path string taken from the request and passed unchanged to
			// loadTemplateResource with the template id.
			String filepath = requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				//加载该模板的数据
				boolean ret=ExplorerTemplateManager.getInstance().loadTemplateResource(templateid,filepath);
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段预制的模板数据获取失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 修改信息片段使能事件的处理状态
	 *
	 * @param RetPackage 返回信息。
	 * @param Info       传递信息。
	 */
	public void markIsEnableEvent(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String sno=requestdata.optString("sno");
			// done is forwarded as text rather than parsed to a boolean, so the values it accepts
			// are set by ExplorerEnableManager.
			String done=requestdata.optString("done");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				//设置该流水号使能事件的处理状态
				boolean ret=ExplorerEnableManager.getInstance().markIsEnableEvent(sno,done);
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段使能事件状态修改失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 检索信息片段，返回IsView列表
	 * @param RetPackage
	 * @param Info
	 */
	public void searchInfoSnippets(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("searchInfoSnippets start");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String keyword=requestdata.optString("keyword");
			String type=requestdata.optString("type");
			String annopattern=requestdata.optString("annopattern");
			String usepattern=requestdata.optString("usepattern");
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			String tpid=requestdata.optString("tpid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The manager answers with a JSONObject envelope, whose result entry is cast to
				// JSONArray and unwrapped to a list. A missing or non-array entry ends in the
				// catch with -3. A null list from getList is the explicit failure.
				JSONObject searchReault = ExplorerPipsManager.getInstance().searchInfoSnippets(keyword, type, annopattern, usepattern, page, nPerpage, tpid);
				JSONArray array=(JSONArray) searchReault.get("result");
				List<IsView> list=array.getList();
				if(list==null){
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段检索失败！");
				}else{
					result.put("result", list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("searchInfoSnippets end,time="+(System.currentTimeMillis()-lastTimeMillis)+"ms.");
	}
	
	/**
	 * 各个工具模块根据模板名称，获取模板
	 * @param RetPackage 返回信息对象。
	 * @param Info 传递信息对象。
	 */
	public void lookPIPSTemplates(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String name = requestdata.optString("name");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Both a null and an empty list fail with the template-not-found message. On
				// success the whole list is returned.
				List<PipStrucTemplates> tpls = ExplorerParamManager.getInstance().lookPIPSTemplates(name);
				// 后置事件监听处理
				if(tpls==null || tpls.isEmpty()){
					result.put("returncode", -3);
					result.put("returnmsg", "模板不存在！");
				}else{
					result.put("result", tpls);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 各个工具模块根据数据字典名称，获取字段数据
	 * @param RetPackage 返回信息对象。
	 * @param Info 传递信息对象。
	 */
	public void lookDatadicts(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String name = requestdata.optString("name");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Only the first dictionary matching the name is returned, and further matches are
				// dropped. An empty list fails in the same way as null.
				List<Datadict> dicts=ExplorerParamManager.getInstance().lookDatadicts(name);
				// 后置事件监听处理
				if(dicts==null || dicts.isEmpty()){
					result.put("returncode", -3);
					result.put("returnmsg", "系统数据字段获取失败！");
				}else{
					result.put("result", dicts.get(0));
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取感知顶点数据
	 * 
	 * @param RetPackage 返回信息对象。
	 * @param Info       传递信息对象。
	 */
	public void getPercNode(JSONObject RetPackage, JSONObject Info) {
		long lastTimeMillis = System.currentTimeMillis();
		logger.record("getPercNode start：从缓存中获取感知顶点，但是有可能查询数据库");
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String nodeid = requestdata.optString("nodeid");
			// The request nodeid is passed through PipsUtil.getNodeId first, so the cache sees the
			// converted form rather than the raw value.
			nodeid = PipsUtil.getNodeId(nodeid);
			// The three flags come from optBoolean and are false when absent.
			boolean containsDeleted = requestdata.optBoolean("containsDeleted");
			boolean containsDisabled = requestdata.optBoolean("containsDisabled");
			boolean own = requestdata.optBoolean("own");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			if(tpid==null || tpid.isEmpty()){
				tpid="1";
			}
			Percnode percnode=null;
			// When own is true, getNodeOwn is called; otherwise getNodeTree is called. Both
			// receive the same deleted and disabled flags.
			if (own) {
				percnode = ExplorerDataCache.getInstance().getNodeOwn(nodeid, containsDeleted, containsDisabled);
			} else {
				percnode = ExplorerDataCache.getInstance().getNodeTree(nodeid, containsDeleted, containsDisabled);
			}
			// There is no rule step and no null check, so a missing node still gives returncode 1
			// with whatever the cache returned.
			result.put("result", percnode);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
		logger.record("getPercNode end,time="+(System.currentTimeMillis()-lastTimeMillis)+"ms.");
	}
	
	/**
	 * 获取默认感知顶点
	 * @param RetPackage
	 * @param Info
	 */
	public void getDefaultPercPath(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// An empty path string is handled like null, and both give -3.
				String percppath= ExplorerDataCache.getInstance().getDefaultPercPath();
				// 后置事件监听处理
				if(percppath==null ||percppath.isEmpty()){
					result.put("returncode", -3);
					result.put("returnmsg", "默认感知顶点获取失败！");
				}else{
					result.put("result", percppath);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 新建顶点
	 * @param RetPackage
	 * @param Info
	 */
	public void addPercNode(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The Percnode entity is read under the capitalised key Percnode, unlike the
			// lower-case keys used elsewhere.
			Percnode percnode=(Percnode) requestdata.opt("Percnode");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerPipsManager.getInstance().addPercNode(percnode);
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "新建顶点失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 删除顶点
	 * @param RetPackage
	 * @param Info
	 */
	public void deletePercNode(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid=(String) requestdata.opt("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// nodeid was read with a String cast rather than optString, so a non-string value
				// fails with -3 before this call.
				boolean ret = ExplorerPipsManager.getInstance().deletePercNode(nodeid);
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "删除顶点失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 新建顶点使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void createPathUsageRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			PathUsageRecord record=(PathUsageRecord) requestdata.opt("record");
			// The manager builds the whole reply object and this handler only appends it, so
			// returncode and messages come from ExplorerPipsManager.
			JSONObject result= ExplorerPipsManager.getInstance().createPathUsageRecord(record);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 修改顶点使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void updatePathUsageRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			PathUsageRecord record=(PathUsageRecord) requestdata.opt("record");
			// The reply is built by updatePathUsageRecord and appended unchanged.
			JSONObject result= ExplorerPipsManager.getInstance().updatePathUsageRecord(record);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 删除顶点使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void deletePathUsageRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition=requestdata.optString("condition");
			// condition is a filter string handed to the manager, which also builds the reply.
			JSONObject result= ExplorerPipsManager.getInstance().deletePathUsageRecord(condition);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 查询顶点使用记录
	 * @param RetPackage
	 * @param Info
	 */
	public void queryPathUsageRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition=requestdata.optString("condition");
			// The query by condition returns a ready-made reply, which is appended as is.
			JSONObject result= ExplorerPipsManager.getInstance().queryPathUsageRecord(condition);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取缩略图
	 * @param RetPackage
	 * @param Info
	 */
	public void queryThumbImage(JSONObject RetPackage, JSONObject Info) {
		try {
			// The catch below handles only JSONException. Other runtime exceptions, such as a
			// failing cast, leave this method instead of producing a -3 reply.
			JSONObject requestdata = Info.getJSONObject("request");
			String isid = requestdata.optString("isid");
			// condition stays empty unless at least one id misses the cache. An empty condition
			// skips the thumbnail query entirely.
			String condition="";
			StringBuilder queryIsid = new StringBuilder();
			List<ThumbImage> cacheList=new ArrayList<ThumbImage>();
			// isid may hold several ids separated by commas. Each cached id goes straight into the
			// reply list, and each uncached id is quoted for an IN list. Example: for "a,b,c" with
			// only b cached, 'a' is added, b is skipped, then 'c' is added.
			if(isid!=null && !isid.isEmpty()){// 多个流水号
				String[] isids = isid.split(",");
				for(int i=0;i<isids.length;i++){
					Object objFromCache = ThumbImageCache.getObjFromCache(isids[i]);
					if(objFromCache!=null){
						cacheList.add((ThumbImage)objFromCache);
					}else{
						queryIsid.append("'");
						// 转义单引号，防止拼接SQL注入
						queryIsid.append(isids[i].replace("'", "''"));
						queryIsid.append("'");
						// A comma follows every uncached id that is not in the last input
						// position. For "a,b" with b cached, the builder holds 'a', with a
						// trailing comma.
						if(i<isids.length-1){
							queryIsid.append(",");
						}
					}
				}
				// Removes the trailing comma that is left when the final input id was a cache hit.
				// For the "a,b" example, the builder ends up holding just 'a'.
				if(queryIsid.toString().endsWith(",")){
					queryIsid.deleteCharAt(queryIsid.length()-1);
				}
				if(!queryIsid.toString().isEmpty()){
					// For the "a,b,c" example the condition becomes isid in ('a','c').
					condition="isid in ("+queryIsid.toString()+")";
				}
			}
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			if(!condition.isEmpty()){
				JSONObject images=ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
				// queryThumbImage answers with a JSON envelope, whose result entry is cast to
				// JSONArray when present.
				Object queryResult=images.get("result");
				JSONArray array=null;
				if(queryResult!=null){
					array=(JSONArray)queryResult;
				}
				// isNull(0) rejects an empty array or a null first element before unwrapping. Each
				// fetched image is stored in ThumbImageCache under its own isid, so a later
				// request for it is answered from the cache.
				if(array!=null && !array.isNull(0)){
					List<ThumbImage> queryImage=array.getList();
					for(int i=0;i<queryImage.size();i++){
						ThumbImageCache.putObjToCache(queryImage.get(i).getIsid(), queryImage.get(i));
					}
					// Hits from the query are added after the cache hits, so the reply does not
					// follow the order of the requested ids.
					cacheList.addAll(queryImage);
				}
			}
			result.put("result", cacheList);
			RetPackage.append(result);
		} catch (JSONException ex) {
			// The failure is also logged at SEVERE through java.util.logging, in addition to the
			// stack text placed in returnmsg.
			Logger.getLogger(OriExplorerService.class.getName()).log(Level.SEVERE, null, ex);
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(ex));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 更新顶点的启用状态
	 * @param RetPackage
	 * @param Info
	 */
	public void updateNodeEnable(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Absent lists become empty ArrayLists, so the manager receives two non-null lists. A
			// present value must be a JSONArray, or the cast throws and the reply is -3.
			Object ena = requestdata.opt("setEnableList");
			List<String> setEnableList = new ArrayList<String>();
			JSONArray array = null;
			String nodeid = "";
			if (ena != null) {
				array = (JSONArray)ena;
				setEnableList.addAll(array.getList());
			}
			Object disa = requestdata.opt("setDisableList");
			List<String> setDisableList = new ArrayList<String>();
			if (disa != null) {
				array = (JSONArray)disa;
				setDisableList.addAll(array.getList());
			}
			// A missing or empty tpid falls back to "1" before it is passed to the manager.
			String tpid = requestdata.optString("tpid");
			if (tpid == null || tpid.isEmpty()) {
				tpid = "1";
			}
			// The fourth argument is null and the fifth true for requests from this handler.
			boolean updateSensestru = ExplorerPipsManager.getInstance().updateNodeEnable(tpid,setEnableList,setDisableList,null, true);
			// This handler writes returncode, result and returnmsg straight onto RetPackage
			// instead of appending a result object. It uses -4 for a false from the manager and
			// keeps -3 for exceptions.
			if (updateSensestru) {
				RetPackage.put("returncode", 1);
				RetPackage.put("result", true);
				RetPackage.put("returnmsg", "更新顶点启用状态成功");
			} else {
				RetPackage.put("returncode", -4);
				RetPackage.put("result", false);
				RetPackage.put("returnmsg", "更新顶点启用状态失败");
			}
			// forInit runs initDisableNodesSync after the update, whether or not the update
			// succeeded. If that call throws, the catch overwrites returncode with -3 after the
			// success fields were already written.
			if(requestdata.optBoolean("forInit")){
				ExplorerPipsManager.getInstance().initDisableNodesSync();
			}
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 更新顶点的允许同步状态
	 * @param RetPackage
	 * @param Info
	 */
	public void updateNodeEnableSync(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object ena = requestdata.opt("setEnableList");
			List<String> setEnableList = new ArrayList<String>();
			JSONArray array = null;
			String nodeid = "";
			if (ena != null) {
				array = (JSONArray)ena;
				setEnableList.addAll(array.getList());
			}
			Object disa = requestdata.opt("setDisableList");
			List<String> setDisableList = new ArrayList<String>();
			if (disa != null) {
				array = (JSONArray)disa;
				setDisableList.addAll(array.getList());
			}
			String tpid = requestdata.optString("tpid");
			if (tpid == null || tpid.isEmpty()) {
				tpid = "1";
			}
			// Handles input like updateNodeEnable but calls updateNodeEnableSync, again with null
			// and true as the last two arguments. It has no forInit step, and replies go directly
			// on RetPackage with -4 for false.
			boolean updateSensestru = ExplorerPipsManager.getInstance().updateNodeEnableSync(tpid,setEnableList,setDisableList,null, true);
			if (updateSensestru) {
				RetPackage.put("returncode", 1);
				RetPackage.put("result", true);
				RetPackage.put("returnmsg", "更新节点允许同步状态成功");
			} else {
				RetPackage.put("returncode", -4);
				RetPackage.put("result", false);
				RetPackage.put("returnmsg", "更新节点允许同步状态失败");
			}
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 更新顶点的显示名称
	 * @param RetPackage
	 * @param Info
	 */
	public void updateNodeDispName(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			JSONObject result= new JSONObject();
			result.put("returncode", 1);
			String nodeId=requestdata.optString("nodeId");
			String dispName=requestdata.optString("dispName");
			String annoType=requestdata.optString("annotype");
			// Both nodeId and dispName must be non-empty. Otherwise nothing is updated and the
			// reply is returncode 1 with no result key.
			if(!nodeId.isEmpty() && !dispName.isEmpty()){
				// A new Percnode is filled with the id, display name, the current time and, when
				// requested, additional info, and is then passed to updatePercNode.
				Percnode percnode=new Percnode();
				percnode.setId(nodeId);
				percnode.setDispName(dispName);
				percnode.setUpdatedTime(new Date());
				// annotype matters only when the request holds a non-null value for it. The NONE
				// annotation name clears additionalInfo to an empty string. Any other name is
				// wrapped as JSON, so annotype X becomes {"annotation":"X"}.
				if(!requestdata.isNull("annotype")){
					if(annoType.equals(AnnotationType.NONE.getName())){ // 去掉标注
						percnode.setAdditionalInfo("");
					}else{
						JSONObject annojson=new JSONObject();
						annojson.put("annotation", annoType);
						percnode.setAdditionalInfo(annojson.toString());
					}
				}
				boolean ret= ExplorerPipsManager.getInstance().updatePercNode(percnode);
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "更新顶点显示名称失败！");
				}else{
					result.put("result", ret);
				}
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据名称模糊匹配顶点
	 * @param RetPackage
	 * @param Info
	 */
	public void queryPercnodeByNameLike(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String keyword=requestdata.optString("keyword");
			String excludeParentNodeid=requestdata.optString("excludeParentNodeid");
			
			JSONObject result=new JSONObject();
			result.put("returncode", 1);
			// keyword and excludeParentNodeid are forwarded as given. The list is put without a
			// null check, so null still comes back with returncode 1.
			List<Percnode> list= ExplorerPipsManager.getInstance().queryPercnodeByNameLike(keyword,excludeParentNodeid);
			result.put("result", list);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 查询顶点
	 * @param RetPackage
	 * @param Info
	 */
	public void queryPercnode(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String fields=requestdata.optString("fields");
			String cond=requestdata.optString("cond");
			String orderby=requestdata.optString("orderby");
			JSONObject result=new JSONObject();
			result.put("returncode", 1);
			// fields, cond and orderby are raw strings forwarded in that order, and the list is
			// returned unchecked.
			List<Percnode> list= ExplorerPipsManager.getInstance().queryPercnode(fields, cond, orderby);
			result.put("result", list);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 获取一个可用的nodeid，返回nodeid
	 * @param RetPackage
	 * @param Info
	 */
	public void nextAvailableNodeId(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Both null and empty ids count as failures, so a successful reply carries a
				// non-empty nodeid string.
				String nodeid = ExplorerPipsManager.getInstance().nextAvailableNodeId();
				if (nodeid == null || nodeid.isEmpty()) {
					result.put("returncode", -3);
					result.put("returnmsg", "获取新增顶点id失败！");
				} else {
					result.put("result", nodeid);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据加载来源nodeid，从字段初始设置表中获取初始设置字段的对应关系
	 * @param RetPackage
	 * @param Info
	 */
	public void getISInitFieldValue(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The field settings are looked up by the source nodeid. null is a failure, while
				// an empty list is a success.
				List<ISInitFieldValue> dicts=ExplorerPipsManager.getInstance().getISInitFieldValue(nodeid);
				if(dicts==null){
					result.put("returncode", -3);
					result.put("returnmsg", "字段初始设置获取失败！");
				}else{
					result.put("result", dicts);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据id，修改初始字段设置
	 * @param RetPackage
	 * @param Info
	 */
	public void updateISInitFieldValue(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String id = requestdata.optString("id");
			String fieldvalue = requestdata.optString("fieldvalue");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// id and fieldvalue are forwarded as strings, and the boolean outcome chooses
				// between result true and -3.
				boolean updateISInitFieldValue=ExplorerPipsManager.getInstance().updateISInitFieldValue(id,fieldvalue);
				if(!updateISInitFieldValue){
					result.put("returncode", -3);
					result.put("returnmsg", "更新字段初始设置失败！");
				}else{
					result.put("result", updateISInitFieldValue);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据版本号或补丁号处理错误数据
	 * @param RetPackage
	 * @param Info
	 */
	public void handleWrongData(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String versionNo = requestdata.optString("DORDENIA_VESION_NO");
			String patchNo= requestdata.optString("DORDENIA_PATCH_NO");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The version number wins when both are present: patchNo is used only when
				// versionNo is null or empty. With neither present nothing is handled, yet the
				// reply is still result true.
				if (versionNo!=null && !versionNo.isEmpty()) {
					WrongDataHandler.getInstance().handleWrongData(versionNo);
				}else if (patchNo!=null && !patchNo.isEmpty()) {
					WrongDataHandler.getInstance().handleWrongData(patchNo);
				}
				result.put("result", true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 新增人员
	 * @param RetPackage
	 * @param Info
	 */
	public void addPerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Person person=(Person) requestdata.opt("person");
			// ExplorerPersonManager returns the complete reply object, which is appended
			// unchanged. The person handlers below pass replies through in the same way.
			JSONObject result= ExplorerPersonManager.getInstance().addPerson(person);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 删除人员
	 * @param RetPackage
	 * @param Info
	 */
	public void deletePerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String condition=requestdata.optString("condition");
			// Deletion is driven by a condition string rather than by an entity.
			JSONObject result= ExplorerPersonManager.getInstance().deletePerson(condition);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 修改人员
	 * @param RetPackage
	 * @param Info
	 */
	public void updatePerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Person person=(Person) requestdata.opt("person");
			// The Person entity from the request is handed over, and the manager's reply is
			// appended as is.
			JSONObject result= ExplorerPersonManager.getInstance().updatePerson(person);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 查询人员
	 * @param RetPackage
	 * @param Info
	 */
	public void queryPerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String condition=requestdata.optString("condition");
			// condition filters the person query, and the manager's reply is appended unchanged.
			JSONObject result= ExplorerPersonManager.getInstance().queryPerson(condition);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据sceneid查询关联人员
	 * @param RetPackage
	 * @param Info
	 */
	public void queryPersonBySceneID(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String condition=requestdata.optString("sceneid");
			// The sceneid value is held in a local named condition and passed as the scene id.
			JSONObject result= ExplorerPersonManager.getInstance().queryPersonBySceneID(condition);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据infoid获取使能和发送信息
	 * @param RetPackage
	 * @param Info
	 */
	public void getPersonEnableSend(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String infoid=requestdata.optString("infoid");
			// infoid selects the snippet whose enable and send data the manager returns in its own
			// reply.
			JSONObject result= ExplorerPersonManager.getInstance().getPersonEnableSend(infoid);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据条件查询顶点配置
	 * @param RetPackage
	 * @param Info
	 */
	public void queryNodeConfigs(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String condition=requestdata.optString("condition");
			// Passes through the manager's reply for the condition string, with no rule check.
			JSONObject result= ExplorerPipsManager.getInstance().queryNodeConfigs(condition);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据ExplorerShortcut新增快捷方式
	 * @param RetPackage
	 * @param Info
	 */
	public void addExplorerShortcut(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ExplorerShortcut shortcut=(ExplorerShortcut) requestdata.opt("shortcut");
			// The ExplorerShortcut entity is read under shortcut, and the manager builds the
			// reply.
			JSONObject result= ExplorerPipsManager.getInstance().addExplorerShortcut(shortcut);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 删除顶点的快捷方式
	 * @param RetPackage
	 * @param Info
	 */
	public void deleteExplorerShortcut(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String condition=requestdata.optString("condition");
			// Shortcuts are removed by condition string, and the manager's reply is appended.
			JSONObject result= ExplorerPipsManager.getInstance().deleteExplorerShortcut(condition);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据条件查询快捷方式
	 * @param RetPackage
	 * @param Info
	 */
	public void queryExplorerShortcut(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			String condition=requestdata.optString("condition");
			JSONObject result=new JSONObject();
			// This reply is built locally. null gives -3, while any list, including an empty one,
			// gives returncode 1.
			List<ExplorerShortcut> records =ExplorerPipsManager.getInstance().queryExplorerShortcut(condition);
			if(records==null ) {
				result.put("returncode", -3);
				result.put("returnmsg", "查询结果为空！");
			}else {
				result.put("returncode", 1);
				result.put("result", records);
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 将信息片段导出到文件
	 * @param RetPackage
	 * @param Info
	 */
	public void exportInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet is=(InfoSnippet) requestdata.opt("infosnippet");
			String filepath=requestdata.optString("filepath");
			// channeltype is optional. Without it the delivery channel stays an empty string; with
			// it, PipsUtil.getChannel combines it with account.
			Object channeltype=requestdata.opt("channeltype");
			String account=requestdata.optString("account");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				OIsFilePackageResolver resolver=new OIsFilePackageResolver();
				String deliveryChannel="";
				if(channeltype!=null){
					deliveryChannel=PipsUtil.getChannel((ChannelType)channeltype,account);
				}
				// packageToFile writes snippet is to filepath. deleteTempFiles then runs as soon
				// as packaging returns, true or false, before the outcome is checked.
				boolean ret = resolver.packageToFile(is,filepath,deliveryChannel);
				resolver.deleteTempFiles();
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "导出信息片段失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据id导出信息片段
	 * @param RetPackage
	 * @param Info
	 */
	public void exportInfoSnippetById(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String id=requestdata.optString("id");
			String filepath=requestdata.optString("filepath");
			Object channeltype=requestdata.opt("channeltype");
			String account=requestdata.optString("account");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The snippet is loaded by id with an empty tpid before packaging. It is not
				// null-checked, so a missing snippet reaches packageToFile as null.
				InfoSnippet infoSnippet=ExplorerPipsManager.getInstance().getInfoSnippet(id, "");
				OIsFilePackageResolver resolver=new OIsFilePackageResolver();
				String deliveryChannel="";
				if(channeltype!=null){
					deliveryChannel=PipsUtil.getChannel((ChannelType)channeltype,account);
				}
				boolean ret = resolver.packageToFile(infoSnippet,filepath,deliveryChannel);
				resolver.deleteTempFiles();
				// 后置事件监听处理
				if(!ret){
					result.put("returncode", -3);
					result.put("returnmsg", "根据ID导出信息片段失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 解析IS文件生成信息片段对象
	 * @param RetPackage
	 * @param Info
	 */
	public void resolveToInfoSnippet(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String filepath=requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				OIsFilePackageResolver resolver=new OIsFilePackageResolver();
				// The resolver's temp file paths are returned with the parsed snippet in
				// IsFileResolverData, and deleteTempFiles is not called here, unlike in the export
				// handlers. The wrapper is built before the null check but is returned only when
				// parsing produced a snippet.
				InfoSnippet infosnippet = resolver.resolveToInfoSnippet(filepath);
				IsFileResolverData ret=new IsFileResolverData(infosnippet,resolver.getTempFilePathList());
				// 后置事件监听处理
				if(infosnippet ==null){
					result.put("returncode", -3);
					result.put("returnmsg", "解析IS文件失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据nodeid解析IS文件，生成信息片段对象
	 * @param RetPackage
	 * @param Info
	 */
	public void resolveToInfoSnippetByNodeid(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid=requestdata.optString("nodeid");
			String filepath=requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				OIsFilePackageResolver resolver=new OIsFilePackageResolver();
				// Works like resolveToInfoSnippet, with nodeid passed to the resolver ahead of
				// filepath.
				InfoSnippet infosnippet = resolver.resolveToInfoSnippet(nodeid,filepath);
				IsFileResolverData ret=new IsFileResolverData(infosnippet,resolver.getTempFilePathList());
				// 后置事件监听处理
				if(infosnippet ==null){
					result.put("returncode", -3);
					result.put("returnmsg", "解析IS文件失败！");
				}else{
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 将信息片段组导出到.isg文件
	 * @param RetPackage
	 * @param Info
	 */
	public void exportGroupInfoSnippets(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The group arrives as an IsView and its member snippets as a separate array, and both
			// go to packageGroupToFile with filepath. There is no rule check, and the boolean is
			// returned with returncode 1 even when it is false.
			IsView group = (IsView) requestdata.opt("group");
			List<InfoSnippet> infos = requestdata.optJSONArray("infosnippets").getList();
			String filepath = requestdata.optString("filepath");
			OIsFilePackageResolver resolver = new OIsFilePackageResolver();
			boolean ret = resolver.packageGroupToFile(group, infos, filepath);
			resolver.deleteTempFiles();
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			result.put("result", ret);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 根据percpath解析.isg文件，生成信息片段组
	 * @param RetPackage
	 * @param Info
	 */
	public void resolveToInfoSnippets(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String percpath = requestdata.optString("percpath");
			String filepath = requestdata.optString("filepath");
			// Parsing is keyed by percpath and filepath. The resolver returns the
			// IsFileResolverData wrapper directly, and null is the failure case.
			IsFileResolverData ret = new OIsFilePackageResolver().resolveToInfoSnippets(percpath, filepath);
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			if (ret == null) {
				result.put("returncode", -3);
				result.put("returnmsg", "解析ISG文件失败！");
			} else {
				result.put("result", ret);
			}
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取工具导入配置
	 * @param RetPackage
	 * @param Info
	 */
	public void getToolImportSetting(JSONObject RetPackage, JSONObject Info) {
		try {
			// The request is not read; the manager supplies the whole reply.
			JSONObject result =ExplorerToolImportManager.getInstance().getToolImportSetting();
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 设置工具导入配置
	 * @param RetPackage
	 * @param Info
	 */
	public void setToolImportSetting(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ToolImportSetting setting=(ToolImportSetting) requestdata.opt("setting");
			// The ToolImportSetting entity is handed over, and the manager's reply is appended as
			// is.
			JSONObject result =ExplorerToolImportManager.getInstance().setToolImportSetting(setting);
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 初始化信息入库
	 * @param RetPackage
	 * @param Info
	 */
	public void initExplorerInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// result true is set once initInfo returns without throwing.
				ExplorerInitInfoManager.getInstance().initInfo();
				result.put("result", true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取需要读取的初始化信息
	 * @param RetPackage
	 * @param Info
	 */
	public void getNeedReadInitInfo(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A null list becomes an empty list, so a successful reply carries a list.
				List<InitInfoRecord> list=ExplorerInitInfoManager.getInstance().getNeedReadInitInfo();
				if (list==null) {
					result.put("result", new ArrayList<InitInfoRecord>());
				} else {
					result.put("result", list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据挂载顶点id，读取所有与之相关的信息片段
	 * @param RetPackage
	 * @param Info
	 */
	public void readInitInfoByNodeid(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 前置事件监听处理
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if (checkCode != 1) {
				result.put("returncode", -3);
				result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The boolean goes into result with returncode 1 in both cases.
				boolean ret=ExplorerInitInfoManager.getInstance().readInitInfoByNodeid(nodeid);
				result.put("result", ret);
			}
			ruleEngine = null;
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取定位器的历史记录
	 * @param RetPackage
	 * @param Info
	 */
	public void getLocateHistories(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// There is no request input, and the manager's history collection becomes the result
			// without a check.
			result.put("result", ExplorerLocateManager.getInstance().getHistories());
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 定位器添加历史记录
	 * @param RetPackage
	 * @param Info
	 */
	public void addLocateHistory(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The history entity is read under the request key histroy, the same key that
			// delLocateHistory uses.
			LocateHistory histroy=(LocateHistory) requestdata.opt("histroy");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			result.put("result", ExplorerLocateManager.getInstance().addHistory(histroy));
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 删除定位器的历史记录
	 * @param RetPackage
	 * @param Info
	 */
	public void delLocateHistory(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			LocateHistory histroy=(LocateHistory) requestdata.opt("histroy");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// Whatever delHistory returns becomes result, with returncode 1.
			result.put("result", ExplorerLocateManager.getInstance().delHistory(histroy));
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取明细介绍集合
	 * @param RetPackage
	 * @param Info
	 */
	public void getIntroduces(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// Served from ExplorerDataCache, with no request input.
			result.put("result", ExplorerDataCache.getInstance().getIntroduces());
			RetPackage.append(result);
		} catch (Exception e) {
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 创建同步任务
	 * @param retPackage
	 * @param info
	 */
	public void createSyncTask(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			
			String taskForModuleId=requestdata.optString("taskForModuleId");
			int syncDirectionType = requestdata.optInt("syncDirectionType");
			SyncTask syncTask=null;
			// A syncDirectionType of 1 creates a download task. Every other value, including
			// whatever optInt yields for a missing key, creates an upload task. The task object
			// itself is the result, and nothing here starts it.
			if(syncDirectionType==1) {
				syncTask = new ExplorerDownloadSyncTask(taskForModuleId);
			}else {
				syncTask = new ExplorerUploadSyncTask(taskForModuleId);
			}
			result.put("result", syncTask);
			retPackage.append(result);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取默认允许同步的所有顶点
	 * @param retPackage
	 * @param info
	 */
	public void getDefaultSyncNodeIds(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// The default node ids come from ExplorerDataCache and are returned without a check.
			result.put("result", ExplorerDataCache.getInstance().getDefaultSyncNodeIds());
			retPackage.append(result);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 同步感知结构
	 * @param retPackage
	 * @param info
	 */
	public void syncSensestru(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			// result true is set only after syncSensestru returns. An exception there skips the
			// reply object and writes -3 instead.
			ExplorerSyncManager.getInstance().syncSensestru();
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			result.put("result", true);
			retPackage.append(result);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 按高度获取需同步的顶点数量，高度默认为3
	 * @param retPackage
	 * @param info
	 */
	public void getSyncNodesCountByHeight(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// Any height the caller sends is used as is, and the count is passed through without
			// checks.
			result.put("result", ExplorerSyncManager.getInstance().getSyncNodesCountByHeight(requestdata.optInt("height",3)));
			retPackage.append(result);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取信息库应用属性
	 * @param retPackage
	 * @param info
	 */
	public void getAppProperty(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			String prokey = requestdata.optString("prokey");
			// result and returncode are put directly on retPackage. If getAppProperty throws,
			// neither is written and only the error fields appear.
			Object reslut= ExplorerAppManager.getInstance().getAppProperty(prokey);
			retPackage.put("result", reslut);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 设置信息库应用属性
	 * @param retPackage
	 * @param info
	 */
	public void setAppProperty(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			String proKey = requestdata.optString("prokey");
			String proValue = requestdata.optString("provalue");
			// provalue is sent as a string, and whatever setAppProperty returns becomes the
			// result.
			Object reslut= ExplorerAppManager.getInstance().setAppProperty(proKey,proValue);
			retPackage.put("result", reslut);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据组id集合获取信息片段组集合
	 * @param retPackage
	 * @param info
	 */
	public void getGroupIsViews(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			// groupIds arrives as a JSONArray of ids, and the list of IsView group entries is put
			// directly on retPackage.
			List<String> groupIds = requestdata.optJSONArray("groupIds").getList();
			List<IsView> result= ExplorerInfoGroupManager.getInstance().getGroupIsViews(groupIds);
			retPackage.put("result", result);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据nodeid获取信息片段组集合
	 * @param retPackage
	 * @param info
	 */
	public void getGroupIsViewsInNode(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			String nodeId = requestdata.optString("nodeId");
			// nodeId, read under that camel-case key, selects the node whose group views are
			// returned.
			List<IsView> reslut= ExplorerInfoGroupManager.getInstance().getGroupIsViewsInNode(nodeId);
			retPackage.put("result", reslut);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 根据组名模糊查询组数据
	 * @param retPackage
	 * @param info
	 */
	public void lookGroupByName(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			String nameLike = requestdata.optString("nameLike");
			// nameLike is passed as given, so any pattern syntax is up to the manager.
			List<IsView> reslut= ExplorerInfoGroupManager.getInstance().lookGroupByName(nameLike);
			retPackage.put("result", reslut);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}

	/**
	 * 获取信息片段同步失败的记录
	 * @param retPackage
	 * @param info
	 */
	public void getInfoSyncFailedRecords(JSONObject retPackage, JSONObject info) {
		try {
			// Failed sync records are read through the static SyncBaseService accessor, and no
			// request field is used.
			retPackage.put("result", SyncBaseService.getInfoSyncFailedRecords());
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取所有NewMenu记录
	 * @param retPackage
	 * @param info
	 */
	public void getAllNewMenus(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			// The menu list is put directly on retPackage without a null check.
			Object reslut= GlobalNewInfoManager.getInstance().getAllNewMenus();
			retPackage.put("result", reslut);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 获取对应menu栏的NewInfo记录集合
	 * @param retPackage
	 * @param info
	 */
	public void getMenuDataById(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			// id is read with optInt and boxed to Integer before the lookup.
			Integer id = requestdata.optInt("id");
			Object reslut= GlobalNewInfoManager.getInstance().getMenuDataById(id);
			retPackage.put("result", reslut);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
	
	/**
	 * 设置对应menu的顺序
	 * @param retPackage
	 * @param info
	 */
	public void setMenusSort(JSONObject retPackage, JSONObject info) {
		try {
			JSONObject requestdata = (JSONObject) info.get("request");
			// idList holds the menu ids in the order to apply. Its element type is not checked
			// before it reaches setMenusSort.
			List<Integer> idList = requestdata.optJSONArray("idList").getList();
			Object reslut= GlobalNewInfoManager.getInstance().setMenusSort(idList);
			retPackage.put("result", reslut);
			retPackage.put("returncode", 1);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception exception) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(exception));
			}
		}
	}
}
