/*
 * Starts the time-flow timer service. Construction takes the data sync service, registers a
 * TimeFlowTimerListener with TimerService for the module id, and then re-registers a timer for
 * each stored PIPSObject with timerFlag 1 whose type is 1 or 2. handleOldData answers a request by
 * echoing the data version it carries and, for one particular version, adding notify records
 * through TimeFlowODUtil. The two register methods build the same timers as RegisterTimer, but use
 * this instance's proxy and module id and log each registered id.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.util.TimeFlowODUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowTimerService extends ServiceListenerBase {

	private static Logger               logger     = OriLog.getLogger(TimeFlowTimerService.class);
    // 实例
    private static TimeFlowTimerService inst       = null;
    /**
     * Static but reassigned on every construction; handleOldData passes it to TimeFlowODUtil.
     */
    private static DataSyncService      syncService = null;
    /**
     * The listener registration and every timer built here share this id, the same one
     * RegisterTimer uses.
     */
    private String moduleId = "a3447940-3682-1350-c354-47e751052";
	private TimeFlowDBProxy          proxy = TimeFlowDBProxy.getInstance();
	
	public TimeFlowTimerService() {
		super("TimeFlowTimerService", "时间流服务管理");
		
		syncService = DataSyncService.getInstance();
		
		//注册一个监听器
		TimeFlowTimerListener listener = new TimeFlowTimerListener();
   	    TimerService.getInstance().registerListener(moduleId, listener);
   	    
   	    //程序出错后的重启——注册所有time定时器
   	    registerAllTimer();
	}
	
    public void handleOldData(JSONObject RetPackage, JSONObject Info) {
        try {
            String errorMsg = "handleOldData is error!";
            JSONObject requestdata = (JSONObject) Info.get("request");
            // A missing request object returns without putting anything in RetPackage.
            if (null == requestdata) {
                return;
            }

            String versionNO = requestdata.optString("DORDENIA_VESION_NO");
            // Any non-empty version gets returncode 1 with the version echoed in result; only the
            // one matching version also adds notify records first.
            if (!versionNO.equals("")) {
                if(versionNO.equals("2.0.090_Release_20170715")){
                    //更新数据版本
                    TimeFlowODUtil.addNotifyRecords(proxy, syncService, moduleId);
                }
                RetPackage.put("result", versionNO);
                RetPackage.put("returncode", 1);
            } else {
                errorMsg = "versionNO is null!";
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", errorMsg);
            }
        } catch (Exception e) {
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
	
	//程序重启后，注册定时器
    private void registerAllTimer(){
    	//从数据源中获取异常退出时未完成的PIPSObject
        List<PIPSObject> lists = proxy.getPIPSObjectByKeySet("timerFlag", "1");
        // TimeFlowTimerListener sets timerFlag to false on non-periodic objects it handled
        // successfully; objects whose type is neither 1 nor 2 are skipped here.
        if(lists != null && !lists.isEmpty()){
	        for(int i=0; i<lists.size(); i++){
	        	PIPSObject pipsobject = lists.get(i);
	        	int type = pipsobject.getType();
	        	if(type == 1){
	        		//注册周期性定时器
	        		registerCycleTimer(pipsobject);
	        	}else if (type == 2) {
					//注册指定时间定时器
	        		registerSpecifiedTimer(pipsobject);
				}
	        }
        }
    }

  //指定时间注册
  	public String registerSpecifiedTimer(PIPSObject pipsobject){
  		String timerId = "";
  		try {
  			Timer timer = new Timer();
  			timer.setModuleId(moduleId);// 设置时间流模块id
  			timer.setType(1);// 1指定时间 2周期性
  			timer.setOverduePolicy(2);// 过期策略
  			
  			//设置提醒时间
  			Calendar calendar = Calendar.getInstance();
  			Date endTime = pipsobject.getEndtime();
  			if (endTime != null) {
  				calendar.setTime(endTime);
  				// Calendar.DATE arithmetic rolls over months and years, so the wish time is 90
  				// days before the end at the same clock time; with no end time nothing is
  				// registered and the empty id is returned.
  				calendar.add(Calendar.DATE, -90);
  				Date resultTime = calendar.getTime();
  				timer.setWishNotifyTime(resultTime);
  				//设置定时器内容
  				JSONObject contentObj = new JSONObject();
  				contentObj.put("pipsobjectid", pipsobject.getID());
  				timer.setContent(contentObj.toString());
  				
  				//注册定时器
  				timerId = TimerService.getInstance().registerTimer(timer);
  				logger.info("has been register specifiedTimer: " + timerId);
			}
  		} catch (Exception ex) {
  			// Failures are logged at info level and the method returns the empty id.
  			Logger.getLogger(TimeFlowTimerService.class.getName()).info(ex);
  		}
  		return timerId;
  	}
  	
  	//周期性时间注册
  	public String registerCycleTimer(PIPSObject pipsobject){
  		String timerId = "";
  		try {
  			Timer timer = new Timer();
  			timer.setModuleId(moduleId);// 设置时间流模块id
  			timer.setType(2);// 1指定时间 2周期性
  			timer.setCycleType(1);// 周期类型
  			timer.setOverduePolicy(2);// 过期策略
  			timer.setCycleNumber(1);//设置循环执行次数
  			
  			//设置提醒时间
              Calendar calendar = Calendar.getInstance();
              Date startTime = pipsobject.getStarttime();
              
              List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(pipsobject.getISID());
  	        if(tcRelations != null && tcRelations.size() > 0){
  	        	int recentYear = tcRelations.get(0).getRecentYear();
  	        	// getRecentYear is in getYear form (year minus 1900), so this moves the start to
  	        	// the year after the last recorded card before stepping back 30 days.
  	        	startTime.setYear(recentYear + 1);
  	        }
              
              calendar.setTime(startTime);
              calendar.add(Calendar.DATE, -30);  
  			Date resultTime = calendar.getTime();
  			timer.setWishNotifyTime(resultTime);
  			
  			//设置定时器内容
  			JSONObject contentObj = new JSONObject();
  			contentObj.put("pipsobjectid", pipsobject.getID());
  			timer.setContent(contentObj.toString());
  			
  			//注册定时器
  			timerId = TimerService.getInstance().registerTimer(timer);
  			logger.info("has been register cycleTimer: " + timerId);
  		} catch (Exception ex) {
  			Logger.getLogger(TimeFlowTimerService.class.getName()).info(ex);
  		}
  		return timerId;
  	}
}
