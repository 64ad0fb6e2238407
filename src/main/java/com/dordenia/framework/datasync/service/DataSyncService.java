/*
 * Acts as the central registry for data synchronization. Modules register listeners, which the
 * agent manager keeps as agents keyed by module id, and bindDataSynchronizer attaches a module's
 * agent to a synchronizer looked up by channel id. The constructor registers one
 * MSICDataSynchronizer under a fixed channel id and creates the update-record and agent managers.
 * Module data changes are passed to the update-record manager through recordUpdate, one call at a
 * time.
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

import org.apache.log4j.Logger;

/**
 * 系统数据同步实现类.
 *
 */
public class DataSyncService
{
    /**
     * 日志对象.
     */
    private static Logger logger = OriLog.getLogger(DataSyncService.class);
    /**
     * 本类的实例.
     */
    private static DataSyncService inst = null;
    /**
     * 同步模块HashMap.
     */
    private HashMap<String, DataSynchronizer> syncMap = new HashMap<String, DataSynchronizer>();
    /**
     * 待同步业务更新记录管理器.
     */
    private UpdateRecordManager updateRecordManager;
    /**
     * 数据同步代理管理器.
     */
    DataSyncAgentManager agentManager;

    /**
     * 数据同步模块构造方法.
     */
    public DataSyncService() {
        // 创建一个MSIC数据同步器,并放入到同步Map中.
        MSICDataSynchronizer mSICDataSynchronizer = new MSICDataSynchronizer();
        // 注册云同步模块.
        syncMap.put("mobile-server-internet-clouddatachannel", mSICDataSynchronizer);
        // 创建数据更新记录管理器.
        updateRecordManager = new UpdateRecordManager();
        agentManager = new DataSyncAgentManager();
    }

    /**
     * 获取本类的实例.
     * 
     * @return DataSyncService DataSyncService的实例
     */
    public synchronized static DataSyncService getInstance()
    {
        // Creation is lazy under the class lock, but the constructor is public, so other instances
        // with their own maps and managers can exist alongside this one.
        if (inst == null)
        {
            inst = new DataSyncService();
        }

        return inst;
    }

    /**
     * 注册模块的监听器(由监听器来处理同步发起的同步请求,和组装报文).
     * 
     * @param moduleId 同步模块ID
     * @param listener 同步模块监听器
     */
    public void register(String moduleId, DataSyncListener listener)
    {
        logger.info("register moduleId : " + moduleId);
        this.agentManager.addAgent(moduleId, listener);
    }

    /**
     * 取消注册模块监听器.
     * 
     * @param moduleId 同步模块ID
     */
    public void unRegister(String moduleId)
    {
        logger.info("unregister moduleId : " + moduleId);
        this.agentManager.removeAgent(moduleId);
    }

    /**
     * 为模块绑定本业务模块的客户端的数据的同步器的Id.
     * 
     * @param moduleId 模块Id
     * @param dataChannelId 同步通道Id
     * 
     * @return DataSynchronizer 绑定同步器
     */
    public DataSynchronizer bindDataSynchronizer(String moduleId, String dataChannelId)
    {
        // The module must be registered first. Both lookups run before the checks, and the module
        // is checked first, so an unknown module is reported even when the channel is also
        // unknown; either failure returns null.
        DataSynchronizer synchronizer = this.syncMap.get(dataChannelId);
        // 获取相关的到数据同步代理
        DataSyncAgent agent = this.agentManager.getAgent(moduleId);

        if (agent == null)
        {
            logger.error("moduleId " + moduleId + " has not registered");
            return null;
        }
        if (synchronizer == null)
        {
            logger.error("dataChannelId " + dataChannelId + " has not registered");
            return null;
        }
        // The synchronizer in syncMap is the same object for every caller, so each bind on a
        // channel calls setAgent on that one instance.
        synchronizer.setAgent(this.agentManager.getAgent(moduleId));
        return synchronizer;
    }

    /**
     * 记录模块数据更新.
     * 
     * @param moduleId 模块Id
     * @param recordType 更新类型
     * @param dataId 更新数据Id
     * @param dataType 数据类型
     */
    public synchronized void recordUpdate(String moduleId, int recordType, String dataId, String dataType)
    {
        // The method is synchronized, so concurrent updates reach the record manager one at a
        // time.
        this.updateRecordManager.recordUpdate(moduleId, recordType, dataId, dataType);
    }
    
    /**
     * 返回默认类型的同步器Id
     */
    public String getTransCode() {
    	// Every call returns the same fixed code string.
    	return "5";
    }
}
