/*
 * Single shared entry point for data sync: business modules register a DataSyncListener under an
 * owner id, which DataSyncAgentManager turns into an agent, and bindDataSynchronizer then attaches
 * that agent to a synchronizer looked up by id in syncMap. The constructor puts only one
 * synchronizer in the map, one instance per id, so binding a second module to the same id
 * overwrites the agent the first module was given. Update records are passed straight to the
 * UpdateRecordManager. A module must be registered before it is bound; otherwise binding returns
 * null.
 */
package com.dordenia.framework.datasync.service;

import com.dordenia.framework.datasync.core.DataSyncAgent;
import com.dordenia.framework.datasync.core.DataSyncAgentManager;
import com.dordenia.framework.datasync.core.UpdateRecordManager;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.synchronizer.DataSynchronizer;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 描述: 同步框架的业务模块入口，管理各个业务的同步动作的Agent。
 * 通过bindDataSynchronizer绑定不同的同步机制，就可以进行实际的同步动作了。
 */
public class DataSyncService {

    private static Logger logger = OriLog.getLogger(DataSyncService.class);
    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static DataSyncService inst = null;

    DataSyncAgentManager agentManager;// 业务对象管理
    private HashMap<String, DataSynchronizer> syncMap = new HashMap<String, DataSynchronizer>();
    private UpdateRecordManager updateRecordManager;

    /**
     * 同步机制的标识组成： 协议类型-组网方式-方向
     */
    public DataSyncService() {
        // 默认同步方式
        DataSynchronizer oMSICDataSynchronizer = new MSICDataSynchronizer();
        syncMap.put("mobile-server-internet-clouddatachannel", oMSICDataSynchronizer);

        updateRecordManager = new UpdateRecordManager();
        agentManager = new DataSyncAgentManager();
    }

    /**
     * Synchronized on the class so two threads calling at once cannot each build a separate
     * instance.
     */
    public synchronized static DataSyncService getInstance() {
        if (inst == null) {
            inst = new DataSyncService();
        }
        return inst;
    }

    /**
     * 由各个业务模块进行注册。
     * 
     * @param sOwnerIdentify
     * @param oNotifyListener
     */
    public void register(String sOwnerIdentify, DataSyncListener oNotifyListener) {
        logger.info("register moduleId : " + sOwnerIdentify);
        agentManager.addAgent(sOwnerIdentify, oNotifyListener);
    }

    public void unRegister(String sOwnerIdentify) {
        logger.info("unregister moduleId : " + sOwnerIdentify);
        agentManager.removeAgent(sOwnerIdentify);

    }

    /**
     * Logs and returns null when the synchronizer id is not in syncMap, or when the owner id was
     * never registered or has been unregistered; callers must check for null before using the
     * result.
     */
    public DataSynchronizer bindDataSynchronizer(String sDataOwnerIdentify, String oDataSynchronizerID) {
        DataSynchronizer oDataSynchronizer = syncMap.get(oDataSynchronizerID);
        if (oDataSynchronizer == null) {
            logger.error("synchronizer " + oDataSynchronizerID + " is not available");
            return null;
        }
        DataSyncAgent agent = this.agentManager.getAgent(sDataOwnerIdentify);
        if (agent == null) {
            logger.error("moduleId " + sDataOwnerIdentify + " has not registered");
            return null;
        }
        oDataSynchronizer.setAgent(this.agentManager.getAgent(sDataOwnerIdentify));
        return oDataSynchronizer;
    }

    public String getTransCode() {
        return "8";
    }

    /**
     * 每条业务记录更新的时候，都可以调用该方法，增加更新记录。用于进行相关同步的动作。
     * 
     * @param moduleid
     *            业务id
     * @param dateType
     *            记录类型
     * @param dataid
     *            该条业务记录的唯一标识id
     * @param tableid
     *            数据类型
     */
    public synchronized void recordUpdate(String moduleid, int dateType, String dataid, String tableid) {
        // Synchronized on the service instance, so concurrent recordUpdate calls reach the manager
        // one at a time.
        updateRecordManager.recordUpdate(moduleid, dateType, dataid, tableid);
    }

    /**
     * 删除更新记录。
     * 
     * @param dataid_list
     */
    public void deleteUpdRecords(List<String> dataid_list) {
        this.updateRecordManager.deleteUpdRecords(dataid_list);
    }

}
