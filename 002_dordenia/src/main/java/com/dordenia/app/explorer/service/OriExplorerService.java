/*
 * Exposes the information-library operations as service methods. Each public method takes a return
 * package and an Info package, reads its arguments from the "request" object inside Info, and
 * hands them to a singleton manager, a static cache or a file resolver. It then appends a reply
 * object to RetPackage. The reply uses returncode 1 for success and -3 for failure, with returnmsg
 * explaining a failure and result carrying the payload. Snippet create, update and delete calls
 * are wrapped in before-hooks and after-hooks on ExplorerRuleEngine. Several handlers time
 * themselves through one shared PerformLogger, and the perception-node cache is loaded at
 * construction and again on request.
 */
package com.dordenia.app.explorer.service;

import com.dordenia.app.explorer.business.ExplorerConceptSegmentManager;
import com.dordenia.app.explorer.business.ExplorerEnableManager;
import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.business.ExplorerParamManager;
import com.dordenia.app.explorer.business.ExplorerPercNodeCacheManager;
import com.dordenia.app.explorer.business.ExplorerPersonManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.business.ExplorerThumbImageManager;
import com.dordenia.app.explorer.business.ExplorerToolImportManager;
import com.dordenia.app.explorer.business.ExplorerTpManager;
import com.dordenia.app.explorer.business.OIsFilePackageResolver;
import com.dordenia.app.explorer.business.WrongDataHandler;
import com.dordenia.app.explorer.cache.PercNodeCache;
import com.dordenia.app.explorer.cache.ThumbImageCache;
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
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.pips.ExplorerEnableEngine;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Most handlers follow one skeleton. They read Info's "request" object, build a reply with
 * returncode 1, and run an optional ExplorerRuleEngine check whose getReturnMsg supplies the
 * message when the code differs from 1. They then call a manager and switch the reply to -3 with a
 * fixed message when the manager answers null, false or, for some lists, empty. When an exception
 * is caught, returncode and a stack-trace returnmsg are put straight onto RetPackage's own keys
 * instead of into an appended reply object. Maintainers adding a handler should keep both paths in
 * step.
 */
public class OriExplorerService extends ServiceListenerBase {
    /**
     * Registering with ServiceListenerBase happens first through super, and then the
     * perception-node cache is filled. Each new service instance therefore triggers one full cache
     * load before any handler runs on it. If the load throws, construction fails, because nothing
     * here catches it.
     */
    public OriExplorerService() {
        // The first argument is the service name the base class is given, and the second is its
        // Chinese display description ("information library application service"). Both are fixed
        // strings for this service.
        super("OriExplorerService", "信息库应用服务");
		//系统启动时初始化缓存
        ExplorerPercNodeCacheManager.getInstance().loadPercNodeCache();
    }
	
	/**
	 * The logger is static, so every instance of the service writes to the same PerformLogger.
	 * Timed handlers take System.currentTimeMillis at entry, record a "start" line, and later
	 * record an "end" line carrying the difference in milliseconds.
	 */
	protected static PerformLogger logger = new PerformLogger();

    /**
     * 初始化信息库缓存数据
     * @param RetPackage
     * @param Info 参数
     */
    public void initExplorerCache(JSONObject RetPackage,JSONObject Info){
        // Reloads the perception-node cache through the same call the constructor makes, so a
        // caller can refresh cached nodes after the database changes without restarting the
        // service. The request object carries no arguments for this operation.
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				//初始化缓存数据
				ExplorerPercNodeCacheManager.getInstance().loadPercNodeCache();
				// The reply is the literal true because nothing from loadPercNodeCache is
				// inspected. Only an exception thrown during the reload turns this call into a -3
				// reply on RetPackage.
				result.put("result", true);
			}
			ruleEngine = null;
			// On the normal path the reply is appended to RetPackage rather than merged into it.
			// If anything above throws, this line is skipped and the catch writes the error onto
			// RetPackage directly.
			RetPackage.append(result);
		}catch(Exception e){
	       // The error path itself can fail, for example when RetPackage rejects a put. That
	       // second failure is only written to the class logger, so the caller then sees neither
	       // an appended reply nor an error code.
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 启动查询使能事件
     * @param RetPackage
     * @param Info 参数
     */
    public void startExplorerEnableEngine(JSONObject RetPackage,JSONObject Info){
        // Starts the enable-event query on the ExplorerEnableEngine singleton; the request
        // supplies no parameters. The reply's result is true whenever startQueryEnableEvent
        // returns without throwing, since no return value is examined.
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				//启动查询使能事件
				ExplorerEnableEngine.getInstance().startQueryEnableEvent();
				// As in initExplorerCache, true here only means the start call completed. Any
				// failure inside the engine that does not surface as an exception is not visible
				// in this reply.
				result.put("result", true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 查询所有时间阶段
     * @param RetPackage
     * @param Info 参数
     */
    public void getAllTimeperiods(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// ExplorerTpManager returns every stored time period. A null list is the only
				// failure signal here; an empty list is still returned as a success with an empty
				// result.
				List<TimePeriod> tpList = ExplorerTpManager.getInstance().getAllTimeperiods();
				// A null list becomes returncode -3 with the message "获取所有时间阶段失败" (failed to get
				// all time periods), and no result key is set in that case.
				if(tpList==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "获取所有时间阶段失败！");
				} else {
					// 成功
					result.put("result",tpList);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 查询当前激活的时间阶段
     * @param RetPackage
     * @param Info 参数
     */
    public void getActiveTimeperiods(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A single TimePeriod comes back from getActiveTimeperiod even though the service
				// method name is plural. A null answer turns into returncode -3 and the reply then
				// has no result key.
				TimePeriod tp = ExplorerTpManager.getInstance().getActiveTimeperiod();
				if(tp==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "获取当前激活的时间阶段失败！");
				} else {
					// 成功
					result.put("result",tp);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 更新时间阶段
     * @param RetPackage
     * @param Info 参数
     */
    public void updateTimeperiod(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The period must already be a TimePeriod object inside the request, because it is
			// cast directly from opt. A value of another type raises ClassCastException, which the
			// catch reports as -3 on RetPackage. The same holds for every other direct cast of a
			// request value in this class.
			TimePeriod timeperiod = (TimePeriod)requestdata.opt("timeperiod");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// updateTimeperiod reports only success or failure. On success result holds the
				// boolean true, not the stored period, so a caller wanting the saved state has to
				// read it again.
				boolean ret = ExplorerTpManager.getInstance().updateTimeperiod(timeperiod);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "时间阶段更新失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 信息片段初始化
     * @param RetPackage
     * @param Info 参数
     */
    public void initInfoSnippet(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The node id is cast from the request as a String. Here it is really validated by
			// checkInitInfoSnippet before ExplorerPipsManager initialises a snippet for that node.
			String nodeid = (String)requestdata.opt("nodeid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// A check code other than 1 makes the reply carry the rule engine's own message, and
			// initInfoSnippet is not called at all in that case.
			int checkCode = ruleEngine.checkInitInfoSnippet(nodeid);
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The manager answers with an InfoSnippet object, which becomes result on success;
				// null means the initialisation failed and is reported as -3.
				InfoSnippet is = ExplorerPipsManager.getInstance().initInfoSnippet(nodeid);
				if(is==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段初始化失败！");
				} else {
					// 成功
					result.put("result",is);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 信息片段创建
     * @param RetPackage
     * @param Info 参数
     */
    public void createInfoSnippet(JSONObject RetPackage,JSONObject Info){
        // Timing starts before the try block, and the end record follows the catch. The elapsed
        // time is therefore logged whether the handler succeeded, failed or threw.
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("createInfoSnippet start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet is = (InfoSnippet)requestdata.opt("infosnippet");
			// The event source is passed on to the manager and to both VorS hooks. When the caller
			// sends none, the string "OriExplorer" is used, so within this method source is never
			// null.
			Object source = requestdata.opt("ExplorerEventSource");//事件源
			if(source==null){
				source = "OriExplorer";
			}
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkCreateInfoSnippet validates the snippet before anything is stored. A rejected
			// snippet skips both hooks and the create call, and returns the rule engine's message.
			int checkCode = ruleEngine.checkCreateInfoSnippet(is);
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				//处理VorS模块
				ruleEngine.handleVorSBeforeCreateInfoSnippet(is);
				// The before-create VorS hook runs first, on the same snippet object, so any
				// change it makes to that object is what createInfoSnippet then persists. The
				// manager returns the new snippet id as a String, or null when creation failed.
				String isid = ExplorerPipsManager.getInstance().createInfoSnippet(is, source);
				if(isid==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段创建失败！");
				} else {
					// The after-save hook runs only when an id came back, and it receives that id
					// together with the same snippet and source. A failed create skips it, so no
					// VorS follow-up runs for a snippet that was not stored.
					ruleEngine.handleVorSAfterSaveInfoSnippet(isid,is,source);
					// 成功
					result.put("result",isid);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        // The end record carries the elapsed milliseconds, computed from lastTimeMillis taken at
        // entry. For example, entry at 1000 and exit at 1250 logs "time=250ms.".
        logger.record("createInfoSnippet end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 信息片段批量创建
     * @param RetPackage
     * @param Info 参数
     */
    public void createInfoSnippetBatch(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("createInfoSnippetBatch start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The snippets arrive as a JSON array under "infosnippets". getList turns it into a
			// List of InfoSnippet, and that whole list goes to both the batch check and the batch
			// create.
			List<InfoSnippet> infos = requestdata.optJSONArray("infosnippets").getList();
			Object source = requestdata.opt("ExplorerEventSource");//事件源
			if(source==null){
				source = "OriExplorer";
			}
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkBatchCreateInfoSnippet answers with a map rather than a bare code. "returncode"
			// holds the check result, "afterhandle" maps keys to InfoSelect objects needing VorS
			// work after creation, and "afterhandleGrouptype" maps the same keys to group types.
			Map<String,Object> checkBatchCreate = ruleEngine.checkBatchCreateInfoSnippet(infos);
			// The Integer is unboxed into an int. If the map has no "returncode" entry this throws
			// NullPointerException, and the catch reports that as -3 on RetPackage.
			int checkCode = (Integer)checkBatchCreate.get("returncode");
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The batch manager call takes the whole list plus the event source and returns a
				// list of strings. Null marks the whole batch as failed, and the after-handling
				// below is then skipped.
				List<String> list = ExplorerPipsManager.getInstance().createInfoSnippet(infos, source);
				if(list==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段批量创建失败！");
				} else {
					//处理VorS
					Object objAfterHandle = checkBatchCreate.get("afterhandle");
					// A missing afterhandle entry, or an empty map, means there is no post-create
					// VorS work. The group-type map is read only after the afterhandle map has
					// turned out to be non-empty.
					if(objAfterHandle!=null){
						// The unchecked cast relies on the rule engine having stored a Map of
						// String to InfoSelect under "afterhandle". Entries of other types would
						// fail later, when getValue().getInfoid() is called on them.
						Map<String, InfoSelect> afterHandle = (Map<String, InfoSelect>) checkBatchCreate.get("afterhandle");
						if(!afterHandle.isEmpty()){
							Map<String,String> afterHandleGrouptype = (Map<String, String>) checkBatchCreate.get("afterhandleGrouptype");
							Set<Map.Entry<String,InfoSelect>> entrySet = afterHandle.entrySet();
							for (Map.Entry<String,InfoSelect> entry : entrySet) {
								// Each afterhandle entry yields one hook call with the
								// InfoSelect's info id, the entry key, the group type stored under
								// the same key, and the source. For example, {"k": sel} with group
								// types {"k": "g"} gives one call with sel.getInfoid(), "k", "g"
								// and source. A key missing from the group-type map passes null as
								// the group type.
								ruleEngine.handleVorSAfterBatchCreateInfo(entry.getValue().getInfoid(),entry.getKey(),afterHandleGrouptype.get(entry.getKey()),source);
							}
						}
					}
					// 成功
					result.put("result",list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("createInfoSnippetBatch end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 从本地缓存查询信息片段
     * @param RetPackage
     * @param Info 参数
     */
    public void selectInfoFromCache(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("selectInfoFromCache start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			String localtitle = requestdata.optString("localtitle");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The lookup is answered by the static PercNodeCache, keyed by node id and local
				// title. No rule engine check applies to either value.
				List<InfoSelect> list = PercNodeCache.selectInfoFromCache(nodeid,localtitle);
				// A null list from the cache is replaced by an empty ArrayList. A cache miss
				// therefore still returns returncode 1, and only an exception produces -3.
				if(list==null){
					result.put("result",new ArrayList<InfoSelect>());
				} else {
					// 成功
					result.put("result",list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("selectInfoFromCache end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 添加标注
     * @param RetPackage
     * @param Info 参数
     */
    public void addAnnotation(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = (String)requestdata.opt("isid");
			Annotation anno = (Annotation)requestdata.opt("annotation");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// No rule check is made here: the snippet id and annotation go straight to
			// ExplorerPipsManager.addAnnotation. Its boolean alone decides between result true and
			// returncode -3.
			boolean success = ExplorerPipsManager.getInstance().addAnnotation(isid,anno);
			if(!success){
				 result.put("returncode", -3);
				 result.put("returnmsg", "信息片段标注添加失败！");
			} else {
				result.put("result", success);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 删除标注
     * @param RetPackage
     * @param Info 参数
     */
    public void deleteAnnotation(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = (String)requestdata.opt("isid");
			Annotation anno = (Annotation)requestdata.opt("annotation");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// Mirrors addAnnotation but calls delAnnotation with the same pair of snippet id and
			// Annotation object. On failure the message is "信息片段标注删除失败" (failed to delete the
			// snippet annotation) and no result key is set.
			boolean success = ExplorerPipsManager.getInstance().delAnnotation(isid,anno);
			if(!success){
				 result.put("returncode", -3);
				 result.put("returnmsg", "信息片段标注删除失败！");
			} else {
				result.put("result", success);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    //序列组相关====
	
    /**
     * 序列组创建
     * @param RetPackage
     * @param Info 参数
     */
    public void createSerialGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			SerialGroup group = (SerialGroup)requestdata.opt("group");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// The serial group arrives as a SerialGroup object under "group". The manager returns
			// the new group id, which becomes result, or null when creation failed.
			String groupid = ExplorerPipsManager.getInstance().createSerialGroup(group);
			if(groupid==null){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组创建失败！");
			} else {
				// 成功
				result.put("result",groupid);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 序列组删除
     * @param RetPackage
     * @param Info 参数
     */
    public void deleteSerialGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = (String)requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// Deletion is keyed by the "groupid" string alone. The boolean from the manager is
			// echoed as result on success and turned into -3 on failure.
			boolean deleteSerialGroup = ExplorerPipsManager.getInstance().deleteSerialGroup(groupid);
			if(!deleteSerialGroup){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组删除失败！");
			} else {
				// 成功
				result.put("result",deleteSerialGroup);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 序列组更新
     * @param RetPackage
     * @param Info 参数
     */
    public void updateSerialGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			SerialGroup serialGroup = (SerialGroup)requestdata.opt("group");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// The update reads its group from the same "group" key that createSerialGroup uses. A
			// caller can therefore resend the object it created, after changing it, to update it.
			boolean updateSerialGroup = ExplorerPipsManager.getInstance().updateSerialGroup(serialGroup);
			if(!updateSerialGroup){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组更新失败！");
			} else {
				// 成功
				result.put("result",updateSerialGroup);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 获取序列组
     * @param RetPackage
     * @param Info 参数
     */
    public void getSerialGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = (String)requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// Reads one SerialGroup by the "groupid" key. A null answer becomes -3 with the
			// message "信息片段序列组获取失败" (failed to get the snippet serial group).
			SerialGroup serialGroup = ExplorerPipsManager.getInstance().getSerialGroup(groupid);
			if(serialGroup==null){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段序列组获取失败！");
			} else {
				// 成功
				result.put("result",serialGroup);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
	//版本组
	
    /**
     * 版本组创建
     * @param RetPackage
     * @param Info 参数
     */
    public void createVersionGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			VersionGroup group = (VersionGroup)requestdata.opt("group");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// Version groups follow the same pattern as serial groups, with the same request keys
			// "group" and "groupid", but the object is cast to VersionGroup. The new group id, or
			// null, comes back from createVersionGroup.
			String groupid = ExplorerPipsManager.getInstance().createVersionGroup(group);
			if(groupid==null){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组创建失败！");
			} else {
				// 成功
				result.put("result",groupid);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 版本组删除
     * @param RetPackage
     * @param Info 参数
     */
    public void deleteVersionGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = (String)requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// Deletes a version group by id. The handling of the reply mirrors deleteSerialGroup.
			boolean deleteVersionGroup = ExplorerPipsManager.getInstance().deleteVersionGroup(groupid);
			if(!deleteVersionGroup){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组删除失败！");
			} else {
				// 成功
				result.put("result",deleteVersionGroup);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 版本组更新
     * @param RetPackage
     * @param Info 参数
     */
    public void updateVersionGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			VersionGroup versionGroup = (VersionGroup)requestdata.opt("group");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// The version group object comes from "group" and is passed whole to
			// updateVersionGroup. Its boolean is echoed as result on success.
			boolean updateVersionGroup = ExplorerPipsManager.getInstance().updateVersionGroup(versionGroup);
			if(!updateVersionGroup){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组更新失败！");
			} else {
				// 成功
				result.put("result",updateVersionGroup);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 获取版本组
     * @param RetPackage
     * @param Info 参数
     */
    public void getVersionGroup(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String groupid = (String)requestdata.opt("groupid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// Reads one VersionGroup by "groupid". A null answer becomes -3 and the reply then
			// carries no result key.
			VersionGroup versionGroup = ExplorerPipsManager.getInstance().getVersionGroup(groupid);
			if(versionGroup==null){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段版本组获取失败！");
			} else {
				// 成功
				result.put("result",versionGroup);
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

	//分享和共享
	
    /**
     * 信息片段库外共享记录
     * @param RetPackage
     * @param Info 参数
     */
    public void addIsShareRecord(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject result = new JSONObject();
			JSONObject requestdata = (JSONObject) Info.get("request");
			String infoid = requestdata.optString("infoid");
			ShareRecord record = (ShareRecord)requestdata.opt("sharerecord");
			result.put("returncode", 1);
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkAddIsShareRecord validates the info id together with the share record before
			// storing anything. A failed check returns the rule engine's message and skips the
			// manager call.
			int checkCode = ruleEngine.checkAddIsShareRecord(infoid,record);
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				 // The third argument to addIsShareRecord is passed as null from this entry point.
				 // The boolean answer decides the reply.
				 boolean success = ExplorerPipsManager.getInstance().addIsShareRecord(infoid,record,null);
				 if(!success){
					 // On failure result is set to false as well as returncode -3, so this reply,
					 // unlike most in the class, carries a result key in both outcomes.
					 result.put("result", success);
					 result.put("returncode", -3);
					 result.put("returnmsg", "信息片段库外共享记录添加失败！");
				 } else {
					 result.put("result", success);
				 }
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 信息片段本地记录
     * @param RetPackage
     * @param Info 参数
     */
    public void addIsLocalRecord(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject result = new JSONObject();
			JSONObject requestdata = (JSONObject) Info.get("request");
			String infoid = requestdata.optString("infoid");
			UseRecord record = (UseRecord)requestdata.opt("userecord");
			result.put("returncode", 1);
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// The local use record arrives as a UseRecord under "userecord" and is checked with
			// the info id by checkAddIsLocalRecord. This follows the same flow as
			// addIsShareRecord.
			int checkCode = ruleEngine.checkAddIsLocalRecord(infoid,record);
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				 // As with share records, the third manager argument is null here. A false answer
				 // sets result false and returncode -3 together.
				 boolean success = ExplorerPipsManager.getInstance().addIsLocalRecord(infoid,record,null);
				 if(!success){
					 result.put("result", success);
					 result.put("returncode", -3);
					 result.put("returnmsg", "信息片段本地记录添加失败！");
				 } else {
					 result.put("result", success);
				 }
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 信息片段更新
     * @param RetPackage
     * @param Info 参数
     */
    public void updateInfoSnippet(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("updateInfoSnippet start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet is = (InfoSnippet)requestdata.opt("infosnippet");
			Object source = requestdata.opt("ExplorerEventSource");//事件源
			if(source==null){
				source = "OriExplorer";
			}
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkUpdateInfoSnippet validates the snippet first. When it fails, no hook runs,
			// nothing is read back and nothing is saved.
			int checkCode = ruleEngine.checkUpdateInfoSnippet(is);
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				//处理VorS模块
				ruleEngine.handleVorSBeforeUpdateInfoSnippet(is);
				// The stored snippet is read before the update, using an empty string as the
				// second argument. This keeps its old local title available after
				// updateInfoSnippet overwrites the record. It runs after the before-update hook
				// but before the save, and moving it after the save would compare the new title
				// with itself.
				InfoSnippet beforeUpdateIs = ExplorerPipsManager.getInstance().getInfoSnippet(is.getId(), "");
				// The update is passed the event source so listeners can tell where it came from.
				// A false answer skips both after-hooks.
				boolean success = ExplorerPipsManager.getInstance().updateInfoSnippet(is,source);
				if(!success){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段更新失败！");
				} else {
					// 成功
					//VorS
					ruleEngine.handleVorSAfterSaveInfoSnippet(is.getId(),is,source);
					// When the local title derived by InfoSnippetHelper differs between the old
					// and the new snippet, the delete hook also runs, on the old snippet. For
					// example, old title A and new title B give one save-hook call for B and one
					// delete-hook call for the snippet read earlier. Equal titles give only the
					// save-hook call.
					if(!InfoSnippetHelper.getLocalTitleByInfo(beforeUpdateIs).equals(InfoSnippetHelper.getLocalTitleByInfo(is))){
						// The snippet read before the update is handed to the delete hook,
						// together with the same event source used for the save.
						ruleEngine.handleVorSAfterDeleteInfoSnippet(beforeUpdateIs,source);
					}
					// On success result is the id taken from the request's snippet, not a boolean.
					// This differs from most update handlers here.
					result.put("result", is.getId());
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("updateInfoSnippet end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }
	
    /**
     * 更新信息片段旅行标志
     * @param RetPackage
     * @param Info 参数
     */
    public void updateIsTravelRecord(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Only the snippet id is sent to updateIsTravelRecord. Its boolean becomes result
				// without being tested.
				boolean ret = ExplorerPipsManager.getInstance().updateIsTravelRecord(isid);
				// returncode stays 1 even when ret is false. Callers must read result to learn
				// whether the travel flag was updated.
				result.put("result", ret);
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 信息片段删除
     * @param RetPackage
     * @param Info 参数
     */
    public void deleteInfoSnippet(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("deleteInfoSnippet start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			// The isTrueDel flag is given both to the delete check and to the manager. The check
			// can therefore accept or reject the same id differently depending on the flag.
			boolean isTrueDel = requestdata.optBoolean("isTrueDel");
			Object source = requestdata.opt("ExplorerEventSource");//事件源
			if(source==null){
				source = "OriExplorer";
			}
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// checkDeleteInfoSnippet runs before anything is read or deleted. A rejection leaves
			// the snippet untouched and returns the rule engine's message.
			int checkCode = ruleEngine.checkDeleteInfoSnippet(isid,isTrueDel);
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The snippet is read before deleteInfoSnippet runs, with an empty string as the
				// second argument. That earlier copy is what handleVorSAfterDeleteInfoSnippet
				// receives on success, so the read must stay ahead of the delete.
				InfoSnippet delIs = ExplorerPipsManager.getInstance().getInfoSnippet(isid,"");
				// The delete call takes the id, the isTrueDel flag and the event source. A false
				// answer skips the after-delete hook and yields -3.
				boolean ret = ExplorerPipsManager.getInstance().deleteInfoSnippet(isid,isTrueDel,source);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段删除失败！");
				} else {
					// 成功
					ruleEngine.handleVorSAfterDeleteInfoSnippet(delIs,source);
					// On success result is the boolean true returned by the manager, after the
					// VorS delete hook has already run.
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("deleteInfoSnippet end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }
	
    /**
     * 读取信息片段
     * @param RetPackage
     * @param Info 参数
     */
    public void getInfoSnippet(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			String tpid = requestdata.optString("tpid");
			boolean fetchfile = requestdata.optBoolean("fetchfile");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The snippet id and tpid are passed to getInfoSnippet. A null answer is reported
				// as "信息片段实体获取失败" (failed to get the snippet entity) with returncode -3.
				InfoSnippet info = ExplorerPipsManager.getInstance().getInfoSnippet(isid,tpid);
				if(info==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段实体获取失败！");
				} else {
					
					// 成功
					result.put("result", info);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 获取信息片段关联
     * @param RetPackage
     * @param Info 参数
     */
    public void getIsRelations(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String isid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Returns the relations of one snippet as a List of Relation. Only null counts as
				// failure, so an empty list is a success.
				List<Relation> relations = ExplorerPipsManager.getInstance().getIsRelations(isid);
				if(relations==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段关联获取失败！");
				} else {
					// 成功
					result.put("result", relations);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 非结构化数据保存
     * @param RetPackage
     * @param Info 参数
     */
    public void saveUnstruData(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object objData = requestdata.opt("data");
			JSONObject result = new JSONObject();
			// A missing "data" value is rejected before the rule engine is even created, with its
			// own message "信息片段非结构化数据不能为空" (unstructured data must not be empty).
			if(objData==null){
				// 失败
				result.put("returncode", -3);
				result.put("returnmsg", "信息片段非结构化数据不能为空！");
				RetPackage.append(result);
				// The reply is appended before returning early, so this path still gives the
				// caller an appended reply with returncode -3.
				return;
			}
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			// The same object is cast to UnstruData for the check and again for the save. A value
			// of another type throws ClassCastException before either call runs, and the catch
			// handles it.
			int checkCode = ruleEngine.checkSaveUnstruData((UnstruData)objData);
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerPipsManager.getInstance().saveUnstruData((UnstruData)objData);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段非结构化数据加载失败！");
				}else {
					// 成功
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 非结构化数据加载
     * @param RetPackage
     * @param Info 参数
     */
    public void loadUnstruData(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("loadUnstruData start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String infoid = requestdata.optString("infoid");
			// The local named fetchfile holds the request's "filename" value. It goes to
			// loadUnstruData together with the info id.
			String fetchfile = requestdata.optString("filename");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The manager's boolean is put into result unchanged; the reply keeps returncode 1
				// even when it is false.
				boolean ret = ExplorerPipsManager.getInstance().loadUnstruData(infoid,fetchfile);
				result.put("result", ret);
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("loadUnstruData end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 非结构化数据删除
     * @param RetPackage
     * @param Info 参数
     */
    public void deleteUnstruData(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The info id for this delete is read from the "isid" key, whereas loadUnstruData
			// reads "infoid". Callers must use the right key for each operation.
			String infoid = requestdata.optString("isid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerPipsManager.getInstance().deleteUnstruData(infoid);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段非结构化数据删除失败！");
				}else {
					// 成功
					result.put("result", ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 查询信息片段
     * @param RetPackage
     * @param Info 参数
     */
    public void lookInfoSnippets(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("lookInfoSnippets start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String fieldlists = requestdata.optString("fieldlists");
			String condition = requestdata.optString("condition");
			boolean loadperson = requestdata.optBoolean("loadperson");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// fieldlists and condition are passed as plain strings to lookInfosnippets, along
				// with tpid and the loadperson flag. Their format is defined by the manager.
				List<InfoSnippet> infoList = ExplorerPipsManager.getInstance().lookInfosnippets(fieldlists, condition,tpid,loadperson);
				// A null list is answered with an empty list instead of -3, so an unsuccessful
				// query and an empty match look alike to the caller.
				if(infoList==null){
                    result.put("result",new ArrayList<InfoSnippet>());
				}else {
					// 成功
					result.put("result", infoList);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("lookInfoSnippets end,time="+ (System.currentTimeMillis() - lastTimeMillis));
    }

    /**
     * 查询全局使用记录
     * @param RetPackage
     * @param Info 参数
     */
    public void lookUserecords(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("lookUserecords start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String fields = requestdata.optString("fields");
			String condition = requestdata.optString("condition");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Unlike lookInfoSnippets, a null list from lookUserecords is reported as a
				// failure with returncode -3. Only a non-null list, possibly empty, is a success.
				List<UseRecordView> lookUserecords = ExplorerPipsManager.getInstance().lookUserecords(fields, condition);
				if(lookUserecords==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段全局使用记录查询失败！");
				}else {
					// 成功
					result.put("result", lookUserecords);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("lookUserecords end,time="+ (System.currentTimeMillis() - lastTimeMillis));
    }

    /**
     * 根据节点查询信息片段
     * @param RetPackage
     * @param Info 参数
     */
    public void getInfoByNode(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("getInfoByNode start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Only the node id reaches getInfoByNode. A null list gives -3, while an empty
				// list is a success with an empty result.
				List<InfoSnippet> infoList = ExplorerPipsManager.getInstance().getInfoByNode(nodeid);
				if(infoList==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段查询失败！");
				}else {
					// 成功
					result.put("result", infoList);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("getInfoByNode end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 信息片段转换为IsView对象
     * @param RetPackage
     * @param Info 参数
     */
    public void transformInfoSnippet(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet infosnippet = (InfoSnippet)requestdata.opt("infosnippet");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Converts the snippet supplied in the request into an IsView; nothing is read
				// from storage by this handler itself. A null IsView becomes -3.
				IsView isview = ExplorerPipsManager.getInstance().transformInfoSnippet(infosnippet);
				if(isview==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段转换为IsView对象时失败！");
				}else {
					// 成功
					result.put("result", isview);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 添加信息库应用监听器
     * @param RetPackage
     * @param Info 参数
     */
    public void addExplorerListener(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The request carries a live ExplorerListener object under the key "ExplorerListener",
			// which is cast directly. Registration is delegated to ExplorerListenerManager, and
			// its boolean decides the reply.
			ExplorerListener listener = (ExplorerListener)requestdata.opt("ExplorerListener");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A false answer from addExplorerListener becomes -3 with the message
				// "信息库应用监听器添加失败" (failed to add the listener).
				boolean ret = ExplorerListenerManager.getInstance().addExplorerListener(listener);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用监听器添加失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 删除信息库应用监听器
     * @param RetPackage
     * @param Info 参数
     */
    public void removeExplorerListener(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			ExplorerListener listener = (ExplorerListener)requestdata.opt("ExplorerListener");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The listener taken from the request is passed to removeExplorerListener. Whether
				// it matches a registered listener is decided inside the manager, and a false
				// answer yields -3.
				boolean ret = ExplorerListenerManager.getInstance().removeExplorerListener(listener);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用监听器删除失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 添加信息库应用使能事件监听器
     * @param RetPackage
     * @param Info 参数
     */
    public void addExplorerEnableListener(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Enable-event listeners use their own request key, "ExplorerEnableListener", and
			// their own manager methods. They are kept apart from the plain ExplorerListener
			// registrations above.
			ExplorerEnableListener listener = (ExplorerEnableListener)requestdata.opt("ExplorerEnableListener");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerListenerManager.getInstance().addExplorerEnableListener(listener);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用使能事件监听器添加失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 删除信息库应用使能事件监听器
     * @param RetPackage
     * @param Info 参数
     */
    public void removeExplorerEnableListener(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			ExplorerEnableListener listener = (ExplorerEnableListener)requestdata.opt("ExplorerEnableListener");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Removes an enable-event listener through the same manager. The reply handling
				// mirrors removeExplorerListener.
				boolean ret = ExplorerListenerManager.getInstance().removeExplorerEnableListener(listener);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息库应用使能监听器删除失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 查询IsView对象
     * @param RetPackage
     * @param Info 参数
     */
    public void lookISLists(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("lookISLists start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String condition = requestdata.optString("condition");
			// pageNumber and nPerPage are read with optInt and autoboxed to Integer for the
			// manager. The paging arithmetic, such as the offset for a page, is left to
			// lookISLists.
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The condition string, tpid and the two paging values go to lookISLists in that
				// order: condition first, then tpid.
				List<IsView> isList = ExplorerPipsManager.getInstance().lookISLists(condition,tpid,page,nPerpage);
				// A null list becomes an empty ArrayList of IsView, so this query reports
				// returncode 1 for both a miss and a failed lookup. Only an exception gives -3.
				if(isList==null){
                    result.put("result", new ArrayList<IsView>());
				} else {
					// 成功
					result.put("result",isList);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("lookISLists end,time="+(System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 查询全局标注
     * @param RetPackage
     * @param Info 参数
     */
    public void lookGlobalAnnotations(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String cond = requestdata.optString("condition");
			String val = requestdata.optString("val");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// lookGlobalAnnotations takes the condition first and tpid second. A null list
				// becomes -3, and an empty list is a success.
				List<GlobalAnnotation> annos = ExplorerPipsManager.getInstance().lookGlobalAnnotations(cond, tpid);
				if(annos==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段全局标注获取失败！");
				} else {
					// 成功
					result.put("result",annos);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 查询关联词语
     * @param RetPackage
     * @param Info 参数
     */
    public void fetchAssociateWords(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String val = requestdata.optString("val");
			String name = requestdata.optString("name");
			String tpid = requestdata.optString("tpid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The text value, field name and tpid are passed in that order. A null list is
				// reported as "关联词语获取失败" (failed to get associated words).
				List<AssociationWord> words = ExplorerPipsManager.getInstance().fetchAssociateWords(val, name, tpid);
				if(words==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "关联词语获取失败！");
				} else {
					// 成功
					result.put("result",words);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 根据节点获取信息片段格式
     * @param RetPackage
     * @param Info 参数
     */
    public void getInfoSnippetFormat(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("getInfoSnippetFormat start,如果缓存中存在查缓存，没有则查询数据库");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The template is looked up by node id alone. The start record above names the
				// cache-then-database order, but that lookup happens inside
				// ExplorerTemplateManager.
				Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
				if(istpl==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板获取失败！");
				} else {
					// 成功
					result.put("result",istpl);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("getInfoSnippetFormat end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }
	
    /**
     * 根据模板标识获取信息片段格式
     * @param RetPackage
     * @param Info 参数
     */
    public void getInfoSnippetFormatByTemplateId(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String templateid = requestdata.optString("templateid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Same reply handling as getInfoSnippetFormat, but the Istemplate is located by
				// its template id instead of a node id.
				Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormatByTemplateId(templateid);
				if(istpl==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板获取失败！");
				} else {
					// 成功
					result.put("result",istpl);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 获取信息片段数据模板主要信息
     * @param RetPackage
     * @param Info 参数
     */
    public void getTemplateInfo(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// getTemplateInfo also answers with an Istemplate for the node. On success it is
				// returned whole as result.
				Istemplate istpl = ExplorerTemplateManager.getInstance().getTemplateInfo(nodeid);
				if(istpl==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板主要信息获取失败！");
				} else {
					// 成功
					result.put("result",istpl);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 向指定的数据模板添加节点
     * @param RetPackage
     * @param Info 参数
     */
    public void addNodeToTemplate(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			String templateid = requestdata.optString("templateid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// addNode takes the template id first and the node id second, the reverse of the
				// order in which they are read. The boolean decides the reply.
				boolean ret = ExplorerTemplateManager.getInstance().addNode(templateid,nodeid);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板主要信息获取失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 从数据模板中删除节点
     * @param RetPackage
     * @param Info 参数
     */
    public void deleteNodeFromTemplate(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Removal takes only the node id, with no template id. Finding the template that
				// holds the node is left to the manager.
				boolean ret = ExplorerTemplateManager.getInstance().deleteNode(nodeid);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段数据模板主要信息获取失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 根据节点ID读取概念细分
     * @param RetPackage
     * @param Info 参数
     */
    public void getConcepts(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("getConcepts start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Concepts are looked up by node id. A null list gives -3, and an empty list
				// counts as success.
				List<Concept> concepts = ExplorerConceptSegmentManager.getInstance().getConceptsByNodeid(nodeid);
				if(concepts==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段概念细分集合获取失败！");
				} else {
					// 成功
					result.put("result",concepts);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("getConcepts end,time="+ (System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 重新加载模板数据
     * @param RetPackage
     * @param Info 参数
     */
    public void loadTemplateResource(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String templateid = requestdata.optString("templateid");
			String filepath = requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Loads template data for templateid from the given file path. A false answer is
				// reported with the message "信息片段预制的模板数据获取失败" (failed to get the preset template
				// data).
				boolean ret = ExplorerTemplateManager.getInstance().loadTemplateResource(templateid,filepath);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段预制的模板数据获取失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 标记智库使能事件状态
     * @param RetPackage
     * @param Info 参数
     */
    public void markIsEnableEvent(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String sno = requestdata.optString("sno");
			String done = requestdata.optString("done");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Both the serial number and the done value are passed as strings to
				// markIsEnableEvent, in that order. The string values accepted for done are
				// defined by the manager.
				boolean ret = ExplorerEnableManager.getInstance().markIsEnableEvent(sno,done);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段使能事件状态修改失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 信息片段查询
     * @param RetPackage
     * @param Info 参数
     */
    public void searchInfoSnippets(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("searchInfoSnippets start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String keyword = requestdata.optString("keyword");
			String type = requestdata.optString("type");
			String annopattern = requestdata.optString("annopattern");
			String usepattern = requestdata.optString("usepattern");
			Integer page = requestdata.optInt("pageNumber");
			Integer nPerpage = requestdata.optInt("nPerPage");
			String tpid = requestdata.optString("tpid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// All seven search inputs go to the manager, which answers with a JSONObject
				// instead of a list. The paging values are boxed from optInt exactly as in
				// lookISLists.
				JSONObject searchReault = ExplorerPipsManager.getInstance().searchInfoSnippets(keyword, type, annopattern, usepattern, page, nPerpage, tpid);
				// Only the "result" entry of the search answer is used, and any other entries are
				// not passed on. If the entry is absent or not a JSONArray, an exception follows
				// and the catch reports -3.
				JSONArray array = (JSONArray) searchReault.get("result");
				List<IsView> list = array.getList();
				// The null check covers only a null list from getList. An empty array is returned
				// as a successful empty result.
				if(list==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "信息片段检索失败！");
				} else {
					// 成功
					result.put("result",list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("searchInfoSnippets end,time="+(System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 读取PIPS引用的模板元数据
     * @param RetPackage
     * @param Info 参数
     */
    public void lookPIPSTemplates(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String name = requestdata.optString("name");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// PIPS template metadata is looked up by name and returned as a list of
				// PipStrucTemplates.
				List<PipStrucTemplates> tpls = ExplorerParamManager.getInstance().lookPIPSTemplates(name);
				// Both a null and an empty list count as failure here, with the message "模板不存在"
				// (template does not exist). A name with no templates is therefore reported as -3,
				// not as an empty success.
				if((tpls==null)||(tpls.isEmpty())){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "模板不存在！");
				} else {
					// 成功
					result.put("result",tpls);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 读取系统数据字典
     * @param RetPackage
     * @param Info 参数
     */
    public void lookDatadicts(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String name = requestdata.optString("name");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				List<Datadict> dicts = ExplorerParamManager.getInstance().lookDatadicts(name);
				// A null or empty list gives -3. Otherwise only the first Datadict in the list is
				// returned as result, and any further matches are dropped.
				if((dicts==null)||(dicts.isEmpty())){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "系统数据字段获取失败！");
				} else {
					// 成功
					result.put("result",dicts.get(0));
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    
    //----顶点结构化数据处理
    /**
     * 从缓存获取顶点
     * @param RetPackage
     * @param Info 参数
     */
    public void getPercNode(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("getPercNode start：从缓存中获取感知顶点，但是有可能查询数据库");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String nodeid = requestdata.optString("nodeid");
			// The raw node id is passed through PipsUtil.getNodeId, and only the returned value is
			// used for the cache lookup.
			nodeid = PipsUtil.getNodeId(nodeid);
			boolean containsDeleted = requestdata.optBoolean("containsDeleted");
			boolean containsDisabled = requestdata.optBoolean("containsDisabled");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// An empty or null tpid is replaced by "1" before the lookup, so the cache is
				// never asked with an empty tpid from this handler.
				if((tpid==null)||(tpid.isEmpty())){
					tpid = "1";
				}
				// The containsDeleted and containsDisabled flags are forwarded to the cache
				// manager, which may go to the database when the node is not cached.
				Percnode percnode = ExplorerPercNodeCacheManager.getInstance().getPercnode(nodeid,tpid,containsDeleted,containsDisabled);
				// The node is put into the reply without a null check, so a missing node still
				// comes back with returncode 1 and a null result.
				result.put("result",percnode);
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("getPercNode end,time="+(System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 获取默认感知顶点路径
     * @param RetPackage
     * @param Info 参数
     */
    public void getDefaultPercPath(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The default perception path is read from the cache manager.
				String percppath = ExplorerPercNodeCacheManager.getInstance().getDefaultPercPath();
				// Both null and the empty string count as failure here, so a caller never receives
				// an empty path with returncode 1.
				if(percppath==null||(percppath.isEmpty())){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "默认感知顶点获取失败！");
				} else {
					// 成功
					result.put("result",percppath);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 添加顶点
     * @param RetPackage
     * @param Info 参数
     */
    public void addPercNode(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The new node arrives under the capitalised key "Percnode"; updatePercNode reads the
			// same key. addPercNode's boolean decides the reply.
			Percnode percnode = (Percnode)requestdata.opt("Percnode");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerPipsManager.getInstance().addPercNode(percnode);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "新建顶点失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 删除节点
     * @param RetPackage
     * @param Info 参数
     */
    public void deletePercNode(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = (String)requestdata.opt("nodeid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The node id is cast to String from the request, so a non-string id fails with
				// ClassCastException. The boolean answer from deletePercNode decides the reply.
				boolean ret = ExplorerPipsManager.getInstance().deletePercNode(nodeid);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "删除顶点失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 更新顶点
     * @param RetPackage
     * @param Info 参数
     */
    public void updatePercNode(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The update reads the whole Percnode object from "Percnode" and passes it to
			// updatePercNode. A false answer gives "更新顶点失败" (failed to update the node).
			Percnode percnode = (Percnode)requestdata.opt("Percnode");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				boolean ret = ExplorerPipsManager.getInstance().updatePercNode(percnode);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "更新顶点失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 查询顶点集
     * @param RetPackage
     * @param Info 参数
     */
    public void getNodeSet(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Returns the node set for a tpid. Both null and empty count as failure here,
				// unlike getNodeSet-style calls that return empty lists.
				List<Percnode> nodelist = ExplorerPipsManager.getInstance().getNodeSet(tpid);
				if((nodelist==null)||(nodelist.isEmpty())){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "获取顶点集失败！");
				} else {
					// 成功
					result.put("result",nodelist);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 计算感知结构
     * @param RetPackage
     * @param Info 参数
     */
    public void calPercNode(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// calPercNode takes no input; the request is not consulted. A false answer is
				// reported as "计算感知结构失败" (failed to compute the perception structure).
				boolean ret = ExplorerPipsManager.getInstance().calPercNode();
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "计算感知结构失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 启动后台任务
     * @param RetPackage
     * @param Info 参数
     */
    public void startscheduler(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Starts the background scheduler through ExplorerPipsManager. A false answer
				// becomes -3 with the message "执行后台任务失败" (failed to run the background task).
				boolean ret = ExplorerPipsManager.getInstance().startscheduler();
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "执行后台任务失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 停止后台任务
     * @param RetPackage
     * @param Info 参数
     */
    public void stopscheduler(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Stops the scheduler started by startscheduler. The reply is handled the same
				// way, with its own failure message.
				boolean ret = ExplorerPipsManager.getInstance().stopscheduler();
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "停止执行后台任务失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 加载缓存顶点数据
     * @param RetPackage
     * @param Info 参数
     */
    public void loadPercNodeCache(JSONObject RetPackage,JSONObject Info){
        long lastTimeMillis = System.currentTimeMillis();
        logger.record("loadPercNodeCache start");
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Performs the same reload as initExplorerCache, but wrapped in the timing
				// records. result is true whenever no exception occurs.
				ExplorerPercNodeCacheManager.getInstance().loadPercNodeCache();
				result.put("result",true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
        logger.record("loadPercNodeCache end,time="+(System.currentTimeMillis() - lastTimeMillis)+"ms.");
    }

    /**
     * 查询根顶点
     * @param RetPackage
     * @param Info 参数
     */
    public void getRootNode(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The root node comes from the cache manager with no arguments. A null answer
				// gives -3.
				Percnode node = ExplorerPercNodeCacheManager.getInstance().getRootNode();
				if(node==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "获取顶点集失败！");
				} else {
					// 成功
					result.put("result",node);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 查询顶点的父节点集合
     * @param RetPackage
     * @param Info 参数
     */
    public void getParentNodeList(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String tpid = requestdata.optString("tpid");
			String nodeid = requestdata.optString("nodeid");
			boolean containsDeleted = requestdata.optBoolean("containsDeleted");
			boolean containsDisabled = requestdata.optBoolean("containsDisabled");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// tpid is passed as read, without the "1" default applied in getPercNode, and
				// nodeid is not passed through PipsUtil.getNodeId. Arguments go in the order
				// nodeid, tpid, containsDeleted, containsDisabled.
				List<Percnode> list = ExplorerPercNodeCacheManager.getInstance().getParentNodeList(nodeid, tpid,containsDeleted,containsDisabled);
				if((list==null)||(list.isEmpty())){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "父顶点集合获取失败！");
				} else {
					// 成功
					result.put("result",list);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }


    /**
     * 根据路径获取节点
     * @param RetPackage
     * @param Info 参数
     */
    public void getPercnodeByPath(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String path = requestdata.optString("path");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Resolves a node from a path string through the cache manager. A null node gives
				// "感知顶点获取失败" (failed to get the perception node).
				Percnode percnode = ExplorerPercNodeCacheManager.getInstance().getPercnodeByPath(path);
				if(percnode==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "感知顶点获取失败！");
				} else {
					// 成功
					result.put("result",percnode);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 创建路径使用记录
     * @param RetPackage
     * @param Info
     */
    public void createPathUsageRecord(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			PathUsageRecord record =(PathUsageRecord)requestdata.opt("record");
			// ExplorerPipsManager builds the whole reply, returncode included, and it is appended
			// unchanged. This method adds no codes of its own except on exception.
			JSONObject result = ExplorerPipsManager.getInstance().createPathUsageRecord(record);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 修改路径使用记录
     * @param RetPackage
     * @param Info
     */
    public void updatePathUsageRecord(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			PathUsageRecord record =(PathUsageRecord)requestdata.opt("record");
			// Updates a path usage record in the same pass-through style as createPathUsageRecord.
			// The manager's JSONObject is the reply.
			JSONObject result = ExplorerPipsManager.getInstance().updatePathUsageRecord(record);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 删除路径使用记录
     * @param RetPackage
     * @param Info
     */
    public void deletePathUsageRecord(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("condition");
			// Deletion is driven by a condition string handed straight to the manager. The
			// manager's reply object is appended unchanged.
			JSONObject result = ExplorerPipsManager.getInstance().deletePathUsageRecord(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 查询路径使用记录
     * @param RetPackage
     * @param Info
     */
    public void queryPathUsageRecord(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("condition");
			// Runs the query with the condition string and appends the manager's reply as it is.
			JSONObject result = ExplorerPipsManager.getInstance().queryPathUsageRecord(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}

    /**
     * 查询信息片段的缩略图
     * @param RetPackage
     * @param Info
     */
    public void queryThumbImage(JSONObject RetPackage,JSONObject Info){
        try{
			// Reads the request with getJSONObject instead of the get-and-cast used by the other
			// handlers.
			JSONObject requestdata = (JSONObject) Info.getJSONObject("request");
			String isid =requestdata.optString("isid");
			String condition = "";
			StringBuilder queryIsid = new StringBuilder();
			List<ThumbImage> cacheList = new ArrayList<>();
			// An empty isid list skips both cache and database: condition stays empty and the
			// reply is an empty list with returncode 1.
			if(isid != null && !isid.isEmpty()){
				// isid is a comma-separated list of snippet ids; each part is looked up separately
				// in ThumbImageCache.
				String[] isids = isid.split(",");
				for(int i=0;i<isids.length;i++){
					// Cached thumbnails are used directly. Only ids missing from the cache are
					// collected for one database query.
					Object objFromCache = ThumbImageCache.getObjFromCache(isids[i]);
					if(objFromCache!=null){
						cacheList.add((ThumbImage)objFromCache);
					} else {
						// A comma goes before every id except the first, so three missing ids a, b
						// and c build 'a','b','c'.
						if(queryIsid.length()>0){
							queryIsid.append(",");
						}
						queryIsid.append("'");
						// 单引号转义，防止拼接条件被篡改
						queryIsid.append(isids[i].replace("'", "''"));
						queryIsid.append("'");
					}
				}

				// The condition is set only when at least one id missed the cache. For example,
				// for "a,b,c" with b cached, the result is "isid in ('a','c')" and cacheList
				// already holds b's image.
				if (!queryIsid.toString().isEmpty()){
					condition = "isid in (" + queryIsid.toString() + ")";//多个条件需要这样写
				}
			}
			
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// The database is queried only when some ids missed the cache. When every id was
			// cached, no query is made.
			if(!condition.isEmpty()){
				JSONObject images = ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
				Object queryResult = images.get("result");
				JSONArray array = null;
				// A null "result" entry leaves array null, and the queried images are then skipped
				// while cached ones are still returned.
				if(queryResult!=null){
					array = (JSONArray)queryResult;
				}
				// The queried list is used only when the array exists and its index 0 is not
				// reported null. An empty query answer therefore adds nothing to the reply.
				if((array!=null) && (!array.isNull(0))){
					List<ThumbImage> queryImage = array.getList();
					// Each queried image is stored in ThumbImageCache under its own isid, so a
					// later call for the same ids is answered from the cache.
					for (int i =0;i < queryImage.size();i++)
						ThumbImageCache.putObjToCache(queryImage.get(i).getIsid(),queryImage.get(i));
					// Cached images come first in the reply, followed by the freshly queried ones.
					// The reply order can therefore differ from the order of the ids in the
					// request.
					cacheList.addAll(queryImage);
				}
			}
			// result is always the combined list, possibly empty. This handler has no branch that
			// sets returncode -3 on its normal path.
			result.put("result",cacheList);
			RetPackage.append(result);
		}catch (JSONException ex) {
             // Only JSONException is caught here, and it is logged to java.util.logging as well as
             // written onto RetPackage. Other exceptions are not caught by this method.
             Logger.getLogger(OriExplorerService.class.getName()).log(Level.SEVERE, null, ex);
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(ex));
	        }
		    catch(Exception e){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
	        }
        }
	}
	
    /**
     * 修改顶点感知状态
     * @param RetPackage
     * @param Info
     */
    public void updateSensestru(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// setEnableList and setDisableList are both optional. A missing key leaves its Java
			// list empty, and the manager receives both lists either way.
			Object ena = requestdata.opt("setEnableList");
			List<String> setEnableList = new ArrayList<>();
			JSONArray array = null;
			String nodeid = "";
			// The value must be a JSONArray; every element is read with optString and added in
			// order. A non-array value throws ClassCastException, which the catch reports.
			if (ena != null) {
				array = (JSONArray)ena;
				for(int i = 0;i<array.length();i++){
					nodeid = array.optString(i);
					setEnableList.add(nodeid);
				}
			}
			// Reuses the same array and nodeid locals as the enable list; they are reassigned
			// before each use, so no value leaks between the two loops.
			Object disa = requestdata.opt("setDisableList");
			List<String> setDisableList = new ArrayList<>();
			if (disa != null) {
				array = (JSONArray)disa;
				for(int i = 0;i<array.length();i++){
					nodeid = array.optString(i);
					setDisableList.add(nodeid);
				}
			}
			String tpid = requestdata.optString("tpid");
			// As in getPercNode, an empty or null tpid is replaced by "1" before the manager is
			// called.
			if((tpid==null)||tpid.isEmpty()){
				tpid = "1";
			}
			// The manager builds and returns the whole reply for the enable and disable change.
			// This method appends it unchanged.
			JSONObject result = ExplorerPipsManager.getInstance().updateSensestru(tpid,setEnableList, setDisableList);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}
    /**
     * 修改顶点使用状态
     * @param RetPackage
     * @param Info
     */
    public void updateNodeIsDisabled(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The node id list is optional. A missing "nodeidlist" passes an empty list to the
			// manager together with the isDisabled flag.
			Object ena = requestdata.opt("nodeidlist");
			List<String> nodeidlist = new ArrayList<>();
			JSONArray array = null;
			String nodeid = "";
			if (ena != null) {
				array = (JSONArray)ena;
				for(int i = 0;i<array.length();i++){
					nodeid = array.optString(i);
					nodeidlist.add(nodeid);
				}
			}
			boolean isDisabled = requestdata.optBoolean("isDisabled");
			// updateNodeIsDisabled applies one flag value to every listed node. Its JSONObject
			// reply is appended as it is.
			JSONObject result = ExplorerPipsManager.getInstance().updateNodeIsDisabled(nodeidlist,isDisabled);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}
    /**
     * 修改顶点显示名称
     * @param RetPackage
     * @param Info
     */
    public void updateNodeDispName(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			// returncode 1 is set before the inputs are checked, so a request with an empty
			// condition or display name gets a reply with returncode 1 and no result key.
			result.put("returncode", 1);
			Object con = requestdata.opt("condition");
			Object disp = requestdata.opt("dispName");
			String condition = "";
			String dispName = "";
			// Both values are cast to String only when present, and otherwise stay empty strings
			// for the emptiness test below.
			if(con!=null){
				condition = (String)con;
			}
			if(disp!=null){
				dispName = (String)disp;
			}
			// The manager is called only when both condition and dispName are non-empty. Otherwise
			// nothing is updated and no error is reported.
			if(!condition.isEmpty() && !dispName.isEmpty()){
				boolean ret = ExplorerPipsManager.getInstance().updateNodeDispName(condition, dispName);
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "更新顶点显示名称失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}
    /**
     * 获取新增顶点id
     * @param RetPackage
     * @param Info
     */
    public void nextAvailableNodeId(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Asks the manager for the next free node id. Both a null and an empty answer
				// count as failure with returncode -3.
				String nodeid = ExplorerPipsManager.getInstance().nextAvailableNodeId();
				if(nodeid==null||(nodeid.isEmpty())){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "获取新增顶点id失败！");
				} else {
					// 成功
					result.put("result",nodeid);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}
    
    /**
     * 获取字段初始设置
     * @param RetPackage
     * @param Info
     */
    public void getISInitFieldValue(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid =requestdata.optString("nodeid");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// Initial field values are fetched per node. A null list is -3, while an empty
				// list is a success.
				List<ISInitFieldValue> dicts = ExplorerPipsManager.getInstance().getISInitFieldValue(nodeid);
				if(dicts==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "字段初始设置获取失败！");
				} else {
					// 成功
					result.put("result",dicts);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}

    /**
     * 更新字段初始设置
     * @param RetPackage
     * @param Info
     */
    public void updateISInitFieldValue(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String id = requestdata.optString("id");
			String fieldvalue =requestdata.optString("fieldvalue");
			JSONObject result = new JSONObject();
			// deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A single setting is updated by its id with the new field value as a plain
				// string. The boolean answer decides the reply.
				boolean updateISInitFieldValue = ExplorerPipsManager.getInstance().updateISInitFieldValue(id, fieldvalue);
				if(!updateISInitFieldValue){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "更新字段初始设置失败！");
				} else {
					// 成功
					result.put("result",updateISInitFieldValue);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}
	
    /**
     * 处理错误数据
     * @param RetPackage
     * @param Info
     */
    public void handleWrongData(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The version key is spelled DORDENIA_VESION_NO exactly as callers must send it. The
			// patch number comes from DORDENIA_PATCH_NO.
			String versionNo = requestdata.optString("DORDENIA_VESION_NO");
			String patchNo = requestdata.optString("DORDENIA_PATCH_NO");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
			     //处理错误数据
				if((versionNo!=null) && (!versionNo.isEmpty())){
				   // A non-empty version number takes precedence: the patch number is used only
				   // when the version number is null or empty.
				   WrongDataHandler.getInstance().handleWrongData(versionNo);
				}else if((patchNo!=null) && (!patchNo.isEmpty())){
				   // When both values are empty, handleWrongData is not called at all.
				   WrongDataHandler.getInstance().handleWrongData(patchNo);
				}
				// result is set to true in all three cases, including when no handling ran. The
				// reply therefore does not tell whether any data was processed.
				result.put("result",true);
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
	}

    /**
     * Adds a person through ExplorerPersonManager, which builds the full reply from the Person
     * object in the request. This method adds codes only when an exception occurs.
     */
    public void addPerson(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			Person person = (Person)requestdata.opt("person");
			JSONObject result = ExplorerPersonManager.getInstance().addPerson(person);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * Deletes the persons matched by a condition string. The manager's reply object is appended
     * unchanged.
     */
    public void deletePerson(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("condition");
			JSONObject result = ExplorerPersonManager.getInstance().deletePerson(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * Updates a person from the Person object under "person", in the same pass-through style as
     * addPerson.
     */
    public void updatePerson(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			Person person =(Person)requestdata.opt("person");
			JSONObject result = ExplorerPersonManager.getInstance().updatePerson(person);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * Queries persons with a condition string. The reply comes entirely from
     * ExplorerPersonManager.
     */
    public void queryPerson(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("condition");
			JSONObject result = ExplorerPersonManager.getInstance().queryPerson(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * The "sceneid" value is stored in a local named condition and passed as the scene id to
     * queryPersonBySceneID.
     */
    public void queryPersonBySceneID(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("sceneid");
			JSONObject result = ExplorerPersonManager.getInstance().queryPersonBySceneID(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * Looks up the persons enabled for sending for one info id. The manager's reply is appended
     * unchanged.
     */
    public void getPersonEnableSend(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String infoid =requestdata.optString("infoid");
			JSONObject result = ExplorerPersonManager.getInstance().getPersonEnableSend(infoid);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * Node configurations are queried by condition through ExplorerPipsManager, not
     * ExplorerPersonManager. The reply is appended unchanged.
     */
    public void queryNodeConfigs(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("condition");
			JSONObject result = ExplorerPipsManager.getInstance().queryNodeConfigs(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 新增信息库快捷方式
     * @param RetPackage
     * @param Info
     */
    public void addExplorerShortcut(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			ExplorerShortcut shortcut = (ExplorerShortcut)requestdata.opt("shortcut");
			// The shortcut arrives as an ExplorerShortcut under "shortcut". The manager returns
			// the whole reply, including returncode.
			JSONObject result = ExplorerPipsManager.getInstance().addExplorerShortcut(shortcut);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    
    /**
     * 删除信息库快捷方式
     * @param RetPackage
     * @param Info
     */
    public void deleteExplorerShortcut(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("condition");
			// Deletes shortcuts matching a condition string. The manager's reply object is
			// appended as it is.
			JSONObject result = ExplorerPipsManager.getInstance().deleteExplorerShortcut(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * 更新信息库快捷方式
     * @param RetPackage
     * @param Info
     */
    public void updateExplorerShortcut(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			ExplorerShortcut shortcut =(ExplorerShortcut)requestdata.opt("shortcut");
			// Updates a shortcut from the same "shortcut" key used by addExplorerShortcut.
			JSONObject result = ExplorerPipsManager.getInstance().updateExplorerShortcut(shortcut);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 查询信息库快捷方式
     * @param RetPackage
     * @param Info
     */
    public void queryExplorerShortcut(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String condition =requestdata.optString("condition");
			// Queries shortcuts by condition and appends the manager's reply unchanged.
			JSONObject result = ExplorerPipsManager.getInstance().queryExplorerShortcut(condition);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 导出智库文件
     * @param RetPackage
     * @param Info 参数
     */
    public void exportInfoSnippet(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			InfoSnippet is = (InfoSnippet)requestdata.opt("infosnippet");
			String filepath = requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// A fresh resolver is created for each export, so its temporary-file list belongs
				// to this call alone.
				OIsFilePackageResolver resolver = new OIsFilePackageResolver();
				// packageToFile writes the snippet supplied in the request to filepath; the
				// snippet is not reloaded from storage first.
				boolean ret = resolver.packageToFile(is, filepath);
				// Temporary files are deleted right after packaging, before ret is examined, so
				// cleanup runs for both a true and a false answer.
				resolver.deleteTempFiles();
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "导出信息片段失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 根据ID导出智库文件
     * @param RetPackage
     * @param Info 参数
     */
    public void exportInfoSnippetById(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String id = requestdata.optString("id");
			String filepath = requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				// The snippet is loaded by id with an empty string as the second argument. A null
				// snippet is still passed on to packageToFile, which decides how to answer.
				InfoSnippet infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(id, "");
				OIsFilePackageResolver resolver = new OIsFilePackageResolver();
				// Packaging and cleanup then follow the same order as in exportInfoSnippet:
				// package, delete temporary files, then test ret.
				boolean ret = resolver.packageToFile(infoSnippet,filepath);
				resolver.deleteTempFiles();
				if(!ret){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "根据ID导出信息片段失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
	
    /**
     * 导入智库文件
     * @param RetPackage
     * @param Info 参数
     */
    public void resolveToInfoSnippet(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String filepath = requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				OIsFilePackageResolver resolver = new OIsFilePackageResolver();
				// Parses the file at filepath into an InfoSnippet. The temporary files created
				// while parsing are not deleted here.
				InfoSnippet infosnippet = resolver.resolveToInfoSnippet(filepath);
				// The wrapper pairs the parsed snippet with the resolver's temporary file paths,
				// so the caller receives those paths and can use or remove the extracted files.
				IsFileResolverData ret = new IsFileResolverData(infosnippet,resolver.getTempFilePathList());
				// The wrapper is built before the null test but returned only when parsing
				// produced a snippet. A null snippet gives "解析IS文件失败" (failed to parse the IS
				// file).
				if(infosnippet==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "解析IS文件失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 按节点导入智库文件
     * @param RetPackage
     * @param Info 参数
     */
    public void resolveToInfoSnippetByNodeid(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String nodeid = requestdata.optString("nodeid");
			String filepath = requestdata.optString("filepath");
			JSONObject result = new JSONObject();
			 // deal result
			result.put("returncode", 1);
			// 参数验证
			ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
			int checkCode = 1;
			if(checkCode!=1){
				 result.put("returncode", -3);
				 result.put("returnmsg", ruleEngine.getReturnMsg());
			} else {
				OIsFilePackageResolver resolver = new OIsFilePackageResolver();
				// Parses the file for a given node id; the rest of the flow matches
				// resolveToInfoSnippet, including returning the temporary paths.
				InfoSnippet infosnippet = resolver.resolveToInfoSnippet(nodeid,filepath);
				IsFileResolverData ret = new IsFileResolverData(infosnippet,resolver.getTempFilePathList());
				if(infosnippet==null){
					// 失败
					result.put("returncode", -3);
					result.put("returnmsg", "解析IS文件失败！");
				} else {
					// 成功
					result.put("result",ret);
				}
			}
			ruleEngine = null;
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
    
    /**
     * 查询工具导入设置
     * @param RetPackage
     * @param Info
     */
    public void getToolImportSetting(JSONObject RetPackage,JSONObject Info){
        try{
			// The Info argument is not read. The manager supplies the whole reply for the current
			// tool import setting.
			JSONObject result = ExplorerToolImportManager.getInstance().getToolImportSetting();
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }

    /**
     * 保存工具导入设置
     * @param RetPackage
     * @param Info
     */
    public void setToolImportSetting(JSONObject RetPackage,JSONObject Info){
        try{
			JSONObject requestdata = (JSONObject) Info.get("request");
			ToolImportSetting setting =(ToolImportSetting)requestdata.opt("setting");
			// The setting arrives as a ToolImportSetting under "setting", and the manager's reply
			// is appended unchanged.
			JSONObject result = ExplorerToolImportManager.getInstance().setToolImportSetting(setting);
			RetPackage.append(result);
		}catch(Exception e){
	       try{
	            RetPackage.put("returncode", -3) ;
	            RetPackage.put("returnmsg", OriLog.logStack(e));
	        }
		    catch(Exception ex){
	            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	        }
		}
    }
}
