/*
 * Runs the server side of a mobile data sync over TCP, answering UTF-8 JSON frames that end in
 * "-0-0" and name a function plus its params. The framework drives it through
 * serverStateChangedNotify for connection events and serverReadEndNotice for incoming frames,
 * which dispatches to one handler per function. A session starts with validate, which issues a
 * UUID token. The token links the module, the client's sync id, the connection and a per-token map
 * that carries data between later calls. The expected order is validate, the get/put transfer
 * calls, returnSaveResults and then notifyComplete. periodMap records each connection's current
 * phase and feeds a background thread that probes every tracked connection every three seconds,
 * while progress and aborts are reported to the module's MobileAgent.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.framework.comm.tcpsocket.controller.TcpSocketController;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.data.SyncCounter;
import com.dordenia.framework.datasync.data.SyncRecord;
import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * MobileServerController 移动端数据同步服务端控制器
 *
 */
public class MobileServerController extends TcpSocketController {

    private static Logger logger = OriLog.getLogger(MobileServerController.class);

    /**
     * 服务
     */
    private MobileServer server;

    /**
     * 适配器工具
     */
    private UIAdapterUtil adapterUtil;

    /**
     * 模块Map，键为验证令牌，值为模块ID
     */
    private HashMap<String, String> moduleMap;

    /**
     * Token to the sync id the client sent in validate; it narrows every sync counter and sync
     * record query to this pairing of module and client.
     */
    private HashMap<String, String> syncMap;

    /**
     * Store for update counters, sync counters, update records and sync records, queried with
     * SQL-style condition strings that this class builds by concatenation.
     */
    private DataSyncDb syncDb;

    /**
     * 数据Map，键为验证令牌，值为业务数据和业务数据记录，有客户端传入和服务端传入
     */
    private HashMap<String, HashMap<String, Object>> tempDataMap;

    /**
     * 验证令牌Map，键为验证令牌，值为连接句柄
     */
    private HashMap<String, String> clientIdMap;

    /**
     * 连接模块Map，键为连接句柄，值为模块ID
     */
    private HashMap<String, String> clientAndModMap;

    /**
     * 周期Map，键为句柄，值为当前同步阶段
     */
    private ConcurrentHashMap<String, Integer> periodMap;

    /**
     * Runs checkSocketConnection in an endless loop for as long as the process lives.
     */
    private Thread socketCheckThread;

    /**
     * Monitor the check thread waits on while periodMap is empty; a state-3 notification wakes it.
     */
    private Object waitLock;

    private Object syncLock;

    private Object sendLock;

    /**
     * 构造方法
     *
     * @param server 服务
     */
    public MobileServerController(MobileServer server) {
        this.server = server;
        this.adapterUtil = UIAdapterUtil.getInstance();
        this.moduleMap = new HashMap<String, String>();
        this.syncMap = new HashMap<String, String>();
        this.syncDb = new DataSyncDb();
        this.tempDataMap = new HashMap<String, HashMap<String, Object>>();
        this.clientIdMap = new HashMap<String, String>();
        this.clientAndModMap = new HashMap<String, String>();
        this.periodMap = new ConcurrentHashMap<String, Integer>();
        this.waitLock = new Object();
        this.syncLock = new Object();
        this.sendLock = new Object();
        // The check thread starts at once but blocks on waitLock until the first connection is
        // recorded in periodMap, so it costs nothing while idle.
        this.socketCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkSocketConnection();
            }
        });
        this.socketCheckThread.setName("DataSyncSeverSocketCheck");
        this.socketCheckThread.start();
    }

    /**
     * Endless probe loop: it waits until at least one connection has a phase entry, then sends the
     * probe string to each one and sleeps three seconds. A connection stops being probed only when
     * clearConnection removes its entry.
     */
    private void checkSocketConnection() {
        while (true) {
            synchronized (waitLock) {
                // A while loop rather than an if, so a wakeup that leaves the map empty simply
                // waits again.
                while (periodMap.isEmpty()) {
                    try {
                        waitLock.wait();
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            String key = null;
            long clientId = 0;
            // Iterating a ConcurrentHashMap is weakly consistent, so entries that handlers add or
            // remove during the pass cause no ConcurrentModificationException.
            Iterator iterator = periodMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                key = (String) entry.getKey();
                // Keys are String.valueOf of the long connection handle, so parsing recovers it,
                // e.g. "42" becomes 42.
                clientId = Long.parseLong(key);
                // sendToClient locks this controller, so a probe waits while a synchronized frame
                // handler is running.
                sendToClient("255-0-0", clientId);

                logger.info("checkSocketConnection connectId：" + clientId);
            }
            // The sleep happens outside waitLock, so state-3 notifications are never held up by
            // the pause.
            sleepForSomeTime(3000);
        }
    }

    /**
     * 服务状态通知，由框架触发
     *
     * @param state 状态
     * @param clientId 客户端ID
     */
    @Override
    public void serverStateChangedNotify(int state, long clientId) {
        logger.info("serverStateChangedNotify: " + state + " clientId：" + clientId);
        // State 1 starts the server, state 2 handles a dropped connection and state 3 registers a
        // new one; other values are only logged.
        if (state == 1) {
            server.tryStart();
        } else if (state == 2) {
            // Only positive handles are cleaned up; a drop reported with handle 0 or below is
            // ignored.
            if (clientId > 0) {
                // Shares the monitor with serverReadEndNotice and sendToClient, so teardown never
                // interleaves with a running handler.
                synchronized (this) {
                    String moduleId = clientAndModMap.get(String.valueOf(clientId));
                    if (moduleId != null) {
                        String abortMsg = "";
                        // The abort text depends on whether the connection still has a phase
                        // entry: with no entry the drop is reported as abnormal, otherwise as a
                        // disconnect.
                        if (periodMap.get(String.valueOf(clientId)) == null) {
                            abortMsg = adapterUtil.getGlobalString("DataSync_Net_Abnormal");
                        } else {
                            abortMsg = adapterUtil.getGlobalString("DataSync_Net_Disconnect");
                        }
                        // Cleanup runs before the notification. notifyModule still delivers it
                        // because event type 3 skips the clientAndModMap check that this cleanup
                        // has just made fail.
                        clearDataAndConnection(moduleId);
                        notifyModule(moduleId, 3, abortMsg);
                    } else {
                        // A connection that never completed validate has no session, only socket
                        // and phase state.
                        clearConnection(clientId);
                    }
                }
            }
        } else if (state == 3) {
            // Every new connection enters phase 1. The notifyAll releases the check thread if it
            // was waiting for a first connection.
            periodMap.put(String.valueOf(clientId), 1);
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }
    }

    /**
     * 服务端读取发送来的数据，由框架触发
     *
     * @param data 字节数据
     * @param clientId 客户端ID
     */
    @Override
    public synchronized void serverReadEndNotice(byte[] data, long clientId) {
        // Runs under this controller's monitor, so frames from all connections are handled one at
        // a time, each after a fixed 50 ms pause.
        sleepForSomeTime(50);
        logger.info("serverReadEndNotice: start clientId：" + clientId);
        String ret = "";
        String str = null;

        logger.info("serverReadEndNotice: change byte[] to string");
        try {
            // A decode failure sends error 507, closes the connection and raises a module abort,
            // the same three steps every parse error below takes.
            str = new String(data, "utf-8");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = getErrorMsg("byteToString", 507, "encounter exception");
            sendToClient(ret, clientId);
            clearConnection(clientId);
            notifyModuleDataException(clientId);
            return;
        }

        // Probe strings and the other marker are stripped wherever they appear. A frame that held
        // nothing else becomes empty and is dropped without a reply.
        str = str.replaceAll("255-0-0", "");
        str = str.replaceAll("dordenia-1-1", "");
        if (str.length() == 0) {
            return;
        }
        // A frame must end in "-0-0" and is cut at the first occurrence, e.g.
        // '{"function":"validate","params":{}}-0-0' keeps only the JSON object. Text without the
        // terminator is ignored silently.
        if (str.endsWith("-0-0")) {
            str = str.substring(0, str.indexOf("-0-0"));
        } else {
            return;
        }

        JSONObject jSONObject = null;
        logger.info("serverReadEndNotice: change string to json");
        try {
            jSONObject = new JSONObject(str);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = getErrorMsg("StringToJson", 507, "encounter exception");
            sendToClient(ret, clientId);
            clearConnection(clientId);
            notifyModuleDataException(clientId);
            return;
        }

        logger.info("serverReadEndNotice: resolve params from json");
        // optString yields "" for a missing key, so the isEmpty test covers both an absent
        // function and an empty one.
        String function = jSONObject.optString("function");
        if (function.isEmpty()) {
            ret = getErrorMsg("getFunction", 500, "[function] is null");
            sendToClient(ret, clientId);
            clearConnection(clientId);
            notifyModuleDataException(clientId);
            return;
        }

        // optJSONObject yields null when params is missing or is not an object.
        JSONObject params = jSONObject.optJSONObject("params");
        if (params == null) {
            ret = getErrorMsg("getParams", 500, "[params] is null");
            sendToClient(ret, clientId);
            clearConnection(clientId);
            notifyModuleDataException(clientId);
            return;
        }

        logger.info("serverReadEndNotice: execute function：" + function);
        try {
            if (function.equals("validate")) {
                validate(function, params, clientId);
            } else if (function.equals("getUpdRecords")) {
                getUpdRecords(function, params, clientId);
            } else if (function.equals("getSrcDatas")) {
                getSrcDatas(function, params, clientId);
            } else if (function.equals("putUpdRecords")) {
                putUpdRecords(function, params, clientId);
            } else if (function.equals("putSrcDatas")) {
                putSrcDatas(function, params, clientId);
            } else if (function.equals("returnSaveResults")) {
                returnSaveResults(function, params, clientId);
            } else if (function.equals("notifyComplete")) {
                notifyComplete(function, params, clientId);
            } else {
                // An unknown function name gets error 501, but unlike the parse errors the
                // connection stays open.
                ret = getErrorMsg(function, 501, "invalid interface name");
                sendToClient(ret, clientId);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            logger.info("serverReadEndNotice: exception");
        }

        logger.info("serverReadEndNotice: complete");
    }

    /**
     * Returns whatever the agent manager holds for the module; validate treats null as a module
     * that has not started.
     */
    private MobileAgent getAgent(String moduleId) {
        return server.getAgentManager().getAgent(moduleId);
    }

    /**
     * Encodes the reply as UTF-8 and sends it on the given handle. The lock is the same monitor as
     * the synchronized handlers, which makes it reentrant from them. Send failures are only
     * logged, so callers go on with their cleanup.
     */
    private void sendToClient(String ret, long clientId) {
        synchronized (this) {
            try {
                logger.info("sendToClient " + clientId + " :" + ret);
                server.getSocketManager().serverSend(ret.getBytes("utf-8"), clientId);
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 转义SQL条件中的单引号
     *
     * @param value 条件值
     * @return 转义后的值
     */
    private String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * 获取错误信息
     *
     * @param function 方法
     * @param errorCode 错误编码
     * @param msg 错误消息
     * @return 错误消息
     */
    private String getErrorMsg(String function, int errorCode, String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"returncode\": -1,");
        builder.append("\"function\": \"").append(function).append("\",");
        builder.append("\"results\": {\"code\": ").append(errorCode).append(",\"msg\": \"").append(msg).append("\"}");
        builder.append("}");
        builder.append("-0-0");
        String errorMsg = builder.toString();
        logger.info("getErrorMsg: " + errorMsg);
        return errorMsg;
    }

    /**
     * Success frame: returncode is the string "0" rather than a number, results is the JSON text
     * of data, and the "-0-0" terminator matches what serverReadEndNotice expects from the client.
     */
    private String getCorrectData(String function, JSONObject data) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"returncode\": \"0\",");
        builder.append("\"function\": \"").append(function).append("\",");
        builder.append("\"results\": ").append(data);
        builder.append("}");
        builder.append("-0-0");
        return builder.toString();
    }

    /**
     * Phase 2. Checks run in a fixed order (credentials, module id, sync id, agent state), and
     * each failure replies with its own code and closes the connection. Only the presence of
     * username and password is checked; their values are not used further in this method.
     */
    private void validate(String function, JSONObject params, long clientId) {
        periodMap.put(String.valueOf(clientId), 2);
        String ret = "";
        String msg = "";
        String userName = params.optString("username");
        String password = params.optString("password");
        String moduleId = params.optString("moduleid");
        String syncId = params.optString("syncid");
        String version = params.optString("version");
        if (userName.isEmpty() || password.isEmpty()) {
            msg = "invalid [username] or [password]";
            ret = getErrorMsg(function, 502, msg);
            sendToClient(ret, clientId);
            clearConnection(clientId);
            return;
        }
        if (moduleId.isEmpty()) {
            msg = "invalid [moduleid]";
            ret = getErrorMsg(function, 503, msg);
            sendToClient(ret, clientId);
            clearConnection(clientId);
            return;
        }

        // A module holds at most one token. A new validate first tears down the earlier session's
        // data and connection, and this happens even if the sync id check below then fails.
        if (moduleMap.containsValue(moduleId)) {
            clearDataAndConnection(moduleId);
        }

        if (syncId.isEmpty()) {
            msg = "invalid [syncid]";
            ret = getErrorMsg(function, 506, msg);
            sendToClient(ret, clientId);
            clearConnection(clientId);
            return;
        }

        // Null means the module's agent is not running. Role 1 means the agent is already syncing
        // as a client. Otherwise the agent takes role 2 and remembers this handle. The module name
        // is joined to the message without a separator.
        MobileAgent agent = getAgent(moduleId);
        if (agent == null) {
            msg = params.optString("modulename") + "not yet started";
            ret = getErrorMsg(function, 504, msg);
            sendToClient(ret, clientId);
            clearConnection(clientId);
            return;
        } else if (agent.getRole() == 1) {
            msg = params.optString("modulename") + "is in synchronization as a client";
            ret = getErrorMsg(function, 504, msg);
            sendToClient(ret, clientId);
            clearConnection(clientId);
            return;
        } else {
            agent.setRole(2);
            agent.setClientId(clientId);
        }

        try {
            // All five maps get their entries together here. clearDataAndConnection relies on a
            // token in moduleMap also having entries in syncMap, clientIdMap and tempDataMap.
            String token = DordeniaUtil.getUUID();
            agent.setToken(token);
            moduleMap.put(token, moduleId);
            syncMap.put(token, syncId);
            clientIdMap.put(token, String.valueOf(clientId));
            clientAndModMap.put(String.valueOf(clientId), moduleId);
            HashMap<String, Object> tmpMap = new HashMap<String, Object>();
            tempDataMap.put(token, tmpMap);

            // Reconciles the counters before any transfer, because getUpdRecords derives its range
            // from them.
            handleUpdCountAndSyncCount(moduleId, syncId);

            // Event type 0 (validation). It goes through because clientAndModMap now links this
            // connection to the module.
            notifyModule(moduleId, 0, adapterUtil.getGlobalString("DataSync_Validate_Processing"));

            //移动包版本
            if (version.isEmpty()) {
                logger.error("dordenia mobile version is null");
                ret = getErrorMsg(function, 509, "dordenia mobile version is null");
                sendToClient(ret, clientId);
                agent.closeSync();
                notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Validate_MobileVer_Old"));
                return;
            }

            JSONObject data = new JSONObject();
            data.put("token", token);
            // The syncid returned is this server's own id from SyncInfoManager, not the one the
            // client sent.
            data.put("syncid", new com.dordenia.framework.datasync.core.SyncInfoManager().getSyncId());
            String ver = VersionManager.getInstance().getVersion();
            if (ver != null && !ver.isEmpty()) {
                ver = ver.substring(0, ver.lastIndexOf("."));
                data.put("version", ver);
            }

            // The user id comes from a system-wide property and is sent as "" when no cloud user
            // is set.
            DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
            if (cloudUser != null) {
                data.put("userid", cloudUser.getUserId());
            } else {
                data.put("userid", "");
            }

            ret = getCorrectData(function, data);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = getErrorMsg(function, 507, "validate process encounter exception");
            sendToClient(ret, clientId);
            agent.closeSync();
            notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Validate_Failed"));
            return;
        }
        // The success reply goes out only after every step in the try has completed.
        sendToClient(ret, clientId);
    }

    /**
     * Reads the module's update counter from the first matching row and returns 0 when there is
     * none.
     */
    private int getUpdCount(String moduleId) {
        List<UpdateCounter> list = syncDb.getUpdateCount("moduleid='" + escapeSql(moduleId) + "'");
        int updCount = 0;
        if (!list.isEmpty()) {
            UpdateCounter countObj = list.get(0);
            updCount = countObj.getUpdateCount();
        }
        return updCount;
    }

    /**
     * Reads the counter of updates already synced for this module and client sync id, returning 0
     * when no row exists.
     */
    private int getSyncCount(String moduleId, String syncid) {
        List<SyncCounter> list = syncDb.getSyncCount("moduleid='" + escapeSql(moduleId) + "' and syncid='" + escapeSql(syncid) + "'");
        int syncCount = 0;
        if (!list.isEmpty()) {
            SyncCounter countObj = list.get(0);
            syncCount = countObj.getSyncCount();
        }
        return syncCount;
    }

    /**
     * Same query as getSyncCount but returns the row itself, or null, so the caller can modify and
     * save it.
     */
    private SyncCounter getSyncCounter(String moduleId, String syncid) {
        List<SyncCounter> list = syncDb.getSyncCount("moduleid='" + escapeSql(moduleId) + "' and syncid='" + escapeSql(syncid) + "'");
        SyncCounter countObj = null;
        if (!list.isEmpty()) {
            countObj = list.get(0);
        }
        return countObj;
    }

    /**
     * Phase 3. A pagecount of 0 asks for the first page, which builds and caches the full record
     * list. Any other value serves a later page from that cache, so the first call must come first
     * and later calls must use the same pagesize.
     */
    private void getUpdRecords(String function, JSONObject params, long clientId) {
        periodMap.put(String.valueOf(clientId), 3);
        String ret = "";
        String token = params.optString("token");
        params.optInt("lastdays");
        int pageCount = params.optInt("pagecount");
        int pageIndex = params.optInt("pageindex");
        int pageSize = params.optInt("pagesize");

        // A missing or non-positive page size defaults to 5 records.
        if (pageSize <= 0) {
            pageSize = 5;
        }

        if (moduleMap.containsKey(token)) {
            String moduleId = ""; 
            try {
                moduleId = moduleMap.get(token);
                String syncid = syncMap.get(token);
                if (pageCount == 0) {
                    // Selects updates made since the last sync. For example, a sync count of 10
                    // and an update count of 14 select updatecount 11 through 14 in ascending
                    // order.
                    int startcount = getSyncCount(moduleId, syncid) + 1;
                    int endcount = getUpdCount(moduleId);
                    JSONArray updArray = syncDb.getUpdateRecordWithJson("recordtime,dataid,datatype,recordtype", "moduleid='" + escapeSql(moduleId) + "' and updatecount between " + startcount + " and " + endcount + " order by updatecount asc");
                    // Sync records in state 2 are deliveries that failed in an earlier run for
                    // this sync id; they are sent again.
                    JSONArray syncArray = syncDb.getSyncRecordWithJson("recordtime,dataid,datatype,recordtype", "moduleid='" + escapeSql(moduleId) + "' and syncid='" + escapeSql(syncid) + "' and syncstate=" + 2);
                    JSONArray transArray = new JSONArray();
                    JSONArray tmpTransArray = new JSONArray();

                    ArrayList<String> tmpList = new ArrayList<String>();
                    // Walking from the newest record backward keeps only the latest record of each
                    // dataid and skips empty dataids. recordtime is turned into epoch
                    // milliseconds. For A@11, B@12, A@13 the walk keeps A@13 and B@12.
                    for (int i = updArray.length() - 1; i >= 0; i--) {
                        JSONObject obj = updArray.getJSONObject(i);
                        String dataid = obj.optString("dataid");
                        if (!dataid.isEmpty() && !tmpList.contains(dataid)) {
                            obj.remove("id");
                            Date recordTime = DataStoreUtil.getDateFromString(obj.optString("recordtime"));
                            obj.put("recordtime", recordTime.getTime());
                            tmpTransArray.put(obj);
                            tmpList.add(dataid);
                        }
                    }
                    // Reverses the kept records back into ascending order, so the example becomes
                    // B@12, A@13.
                    for (int i = tmpTransArray.length() - 1; i >= 0; i--) {
                        transArray.put(tmpTransArray.get(i));
                    }

                    /**
                     * 合并同步失败的数据
                     */
                    boolean hasIn = false;
                    // A failed record is appended only when its dataid is not already in the list,
                    // so a fresh update of the same data wins over the old failure.
                    for (int i = 0; i < syncArray.length(); i++) {
                        hasIn = false;
                        for (int j = 0; j < transArray.length(); j++) {
                            if (syncArray.getJSONObject(i).optString("dataid").equals(transArray.getJSONObject(j).optString("dataid"))) {
                                hasIn = true;
                                break;
                            }
                        }
                        if (!hasIn) {
                            JSONObject obj = syncArray.getJSONObject(i);
                            Date recordTime = DataStoreUtil.getDateFromString(obj.optString("recordtime"));
                            obj.put("recordtime", recordTime.getTime());
                            transArray.put(obj);
                        }
                    }

                    // Cached as toclientupdrecords; later pages read it, and returnSaveResults
                    // uses it to fill in details of records the client failed to save.
                    HashMap<String, Object> tmpMap = tempDataMap.get(token);
                    tmpMap.put("toclientupdrecords", transArray);

                    // Ceiling division. 12 records with size 5 give 12/5+1 = 3 pages. 10 records
                    // give 3-1 = 2 pages because the remainder is 0. With no records both
                    // pagecount and pageindex stay 0 and an empty array is sent.
                    int totalCount = transArray.length();
                    int pCount = 0;
                    int pIndex = 0;
                    if (totalCount != 0) {
                        pCount = totalCount / pageSize + 1;
                        if (totalCount % pageSize == 0) {
                            pCount = pCount - 1;
                        }
                        pIndex = 1;
                    }
                    JSONArray transPageArray = new JSONArray();
                    // The first reply carries everything when there is one page, otherwise the
                    // first pageSize records.
                    if (pCount == 1) {
                        transPageArray = transArray;
                    } else if (pCount > 1) {
                        for (int i = 0; i < pageSize; i++) {
                            transPageArray.put(i, transArray.getJSONObject(i));
                        }
                    }

                    JSONObject data = new JSONObject();
                    data.put("pagecount", pCount);
                    data.put("pageindex", pIndex);
                    data.put("records", transPageArray);
                    ret = getCorrectData(function, data);
                } else {
                    HashMap<String, Object> tmpMap = tempDataMap.get(token);
                    JSONArray transArray = (JSONArray) tmpMap.get("toclientupdrecords");
                    JSONArray transPageArray = new JSONArray();

                    int totalCount = transArray.length();
                    // offset is the count of records from the start of the requested 1-based page.
                    // When it is at most pageSize this is the last page. For 12 records of size 5,
                    // page 3 has offset 2 and returns indexes 10 to 11, while page 2 has offset 7
                    // and returns 5 to 9.
                    int offset = totalCount - (pageIndex - 1) * pageSize;
                    int j = 0;
                    if (offset <= pageSize) {
                        for (int i = (pageIndex - 1) * pageSize; i < totalCount; i++) {
                            transPageArray.put(j, transArray.getJSONObject(i));
                            j++;
                        }
                    } else {
                        for (int i = (pageIndex - 1) * pageSize; i < pageIndex * pageSize; i++) {
                            transPageArray.put(j, transArray.getJSONObject(i));
                            j++;
                        }
                    }

                    JSONObject data = new JSONObject();
                    // Echoes the client's own pagecount and pageindex rather than recomputing
                    // them.
                    data.put("pagecount", pageCount);
                    data.put("pageindex", pageIndex);
                    data.put("records", transPageArray);
                    ret = getCorrectData(function, data);
                }
                sendToClient(ret, clientId);
                // Event type 1 (in progress) after each page sent.
                notifyModule(moduleId, 1, adapterUtil.getGlobalString("DataSync_Trans_Processing"));
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                ret = getErrorMsg(function, 507, "transmission process encounter exception");
                sendToClient(ret, clientId);
                // On failure the agent's sync is closed and the module gets an abort, but the
                // socket and session maps are left as they are.
                getAgent(moduleId).closeSync();
                notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
            }
        } else {
            // An unknown token means no validated session, so the client gets 505 and the
            // connection is closed.
            ret = getErrorMsg(function, 505, "invalid sync connection");
            sendToClient(ret, clientId);
            clearConnection(clientId);
        }
    }

    /**
     * Converts the client's update records into UpdateRecord objects for returnSaveResults and
     * replies with how many arrived. Each call replaces the earlier list, so all records must come
     * in one call.
     */
    private void putUpdRecords(String function, JSONObject params, long clientId) {
        String ret = "";
        String token = params.optString("token");
        if (moduleMap.containsKey(token)) {
            String moduleId = "";
            try {
                moduleId = moduleMap.get(token);
                // A missing records array is null here, the loop throws, and the catch replies
                // 507.
                JSONArray recordArray = params.optJSONArray("records");
                List<UpdateRecord> recordList = new ArrayList<UpdateRecord>();
                for (int i = 0; i < recordArray.length(); i++) {
                    UpdateRecord record = new UpdateRecord();
                    JSONObject obj = null;
                    // If an element is not an object, this catch only logs, obj stays null, and
                    // the next line throws into the outer catch, which replies 507.
                    try {
                        obj = recordArray.getJSONObject(i);
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                    record.setId(obj.optString("id"));
                    record.setModuleId(obj.optString("moduleid"));
                    record.setRecordType(obj.optInt("recordtype"));
                    // recordtime arrives as epoch milliseconds and becomes a Date through
                    // OriDate.getDate.
                    record.setRecordTime(OriDate.getDate(obj.optLong("recordtime")));
                    record.setDataId(obj.optString("dataid"));
                    record.setDataType(obj.optString("datatype"));
                    record.setUpdateCount(obj.optInt("updatecount"));
                    recordList.add(record);
                }
                HashMap<String, Object> tmpMap = tempDataMap.get(token);
                // Cached as fromclientupdrecords; returnSaveResults hands this list to the module
                // and counts its size.
                tmpMap.put("fromclientupdrecords", recordList);
                JSONObject data = new JSONObject();
                data.put("length", recordArray.length());
                ret = getCorrectData(function, data);
                notifyModule(moduleId, 1, adapterUtil.getGlobalString("DataSync_Trans_Processing"));
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                ret = getErrorMsg(function, 507, "transmission process encounter exception");
                sendToClient(ret, clientId);
                getAgent(moduleId).closeSync();
                notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
                return;
            }
            sendToClient(ret, clientId);
        } else {
            ret = getErrorMsg(function, 505, "invalid sync connection");
            sendToClient(ret, clientId);
            clearConnection(clientId);
        }
    }

    /**
     * Sends the module's business data, paged by characters of its serialized JSON text rather
     * than by items; the client must join the pages in order before parsing. The first call
     * (pagecount 0) builds and caches the text source, and later calls cut pages from it.
     */
    private void getSrcDatas(String function, JSONObject params, long clientId) {
        String ret = "";
        String token = params.optString("token");
        JSONArray conditions = params.optJSONArray("conditions");
        int pageCount = params.optInt("pagecount");
        int pageIndex = params.optInt("pageindex");
        int pageSize = params.optInt("pagesize");

        // A missing or non-positive page size defaults to 2048 characters.
        if (pageSize <= 0) {
            pageSize = 2048;
        }

        if (moduleMap.containsKey(token)) {
            String moduleId = "";
            try {
                moduleId = moduleMap.get(token);
                if (pageCount == 0) {
                    MobileAgent agent = server.getAgentManager().getAgent(moduleId);
                    // The listener answers with files, and structArray reads the JSON array out of
                    // srcdata.struct. With no such file the result is an empty array whose text
                    // "[]" fits in one page.
                    JSONArray srcArray = structArray(agent.getDataSyncListener().getBusinessDatas(conditions));
                    if (srcArray == null) {
                        srcArray = new JSONArray();
                        logger.info("getBusinessDatas return null");
                    }
                    HashMap<String, Object> tmpMap = tempDataMap.get(token);
                    tmpMap.put("toclientsrcdatas", srcArray);
                    String srcStr = srcArray.toString();

                    // For 5000 characters and size 2048: 5000/2048+1 = 3 pages, covering
                    // characters 0-2047, 2048-4095 and 4096-4999.
                    int totalCount = srcStr.length();
                    int pCount = 0;
                    int pIndex = 0;
                    if (totalCount != 0) {
                        pCount = totalCount / pageSize + 1;
                        if (totalCount % pageSize == 0) {
                            pCount = pCount - 1;
                        }
                        pIndex = 1;
                    }

                    String transStr = "";
                    if (pCount == 1) {
                        transStr = srcStr;
                    } else if (pCount > 1) {
                        transStr = srcStr.substring(0, pageSize);
                    }

                    JSONObject data = new JSONObject();
                    data.put("pagecount", pCount);
                    data.put("pageindex", pIndex);
                    // The page travels as a JSON string value, so JSONObject escapes its quotes
                    // inside the frame.
                    data.put("srcdatas", transStr);
                    ret = getCorrectData(function, data);
                } else {
                    HashMap<String, Object> tmpMap = tempDataMap.get(token);
                    JSONArray srcArray = (JSONArray) tmpMap.get("toclientsrcdatas");

                    String transStr = "";
                    String srcStr = srcArray.toString();
                    int totalCount = srcStr.length();
                    int offset = totalCount - (pageIndex - 1) * pageSize;
                    // For the example, page 3 has offset 5000-4096 = 904, which is at most 2048,
                    // so it returns substring(4096, 5000).
                    if (offset <= pageSize) {
                        transStr = srcStr.substring((pageIndex - 1) * pageSize, totalCount);
                    } else {
                        transStr = srcStr.substring((pageIndex - 1) * pageSize, pageIndex * pageSize);
                    }

                    JSONObject data = new JSONObject();
                    data.put("pagecount", pageCount);
                    data.put("pageindex", pageIndex);
                    data.put("srcdatas", transStr);
                    ret = getCorrectData(function, data);
                }

                // The reply is sent inside the try here, so a send problem is treated like any
                // other transfer failure.
                sendToClient(ret, clientId);
                notifyModule(moduleId, 1, adapterUtil.getGlobalString("DataSync_Trans_Processing"));
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                ret = getErrorMsg(function, 507, "transmission process encounter exception");
                sendToClient(ret, clientId);
                getAgent(moduleId).closeSync();
                notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
                return;
            }
        } else {
            ret = getErrorMsg(function, 505, "invalid sync connection");
            sendToClient(ret, clientId);
            clearConnection(clientId);
        }
    }

    /**
     * Caches the client's business data array as fromclientsrcdatas for returnSaveResults and
     * replies with its item count. A missing srcdatas array throws at length() and gets a 507
     * reply.
     */
    private void putSrcDatas(String function, JSONObject params, long clientId) {
        String ret = "";
        String token = params.optString("token");
        if (moduleMap.containsKey(token)) {
            String moduleId = "";
            try {
                JSONArray srcArray = params.optJSONArray("srcdatas");
                moduleId = moduleMap.get(token);
                HashMap<String, Object> tmpMap = tempDataMap.get(token);
                tmpMap.put("fromclientsrcdatas", srcArray);

                JSONObject data = new JSONObject();
                data.put("length", srcArray.length());
                ret = getCorrectData(function, data);
                notifyModule(moduleId, 1, adapterUtil.getGlobalString("DataSync_Trans_Processing"));
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                ret = getErrorMsg(function, 507, "transmission process encounter exception");
                sendToClient(ret, clientId);
                getAgent(moduleId).closeSync();
                notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Trans_Abnormal"));
                return;
            }
            sendToClient(ret, clientId);
        } else {
            ret = getErrorMsg(function, 505, "invalid sync connection");
            sendToClient(ret, clientId);
            clearConnection(clientId);
        }
    }

    /**
     * Phase 4. The first page (pagecount 0) applies the client's save results to the failed-record
     * table, passes the client's data to the module, advances the sync counter and caches
     * per-record results. It depends on getUpdRecords and putUpdRecords having run in this
     * session. Later pages read only the cached results.
     */
    private void returnSaveResults(String function, JSONObject params, long clientId) {
        periodMap.put(String.valueOf(clientId), 4);
        String ret = "";
        String token = params.optString("token");
        JSONArray results = params.optJSONArray("saveresults");
        int pageCount = params.optInt("pagecount");
        int pageIndex = params.optInt("pageindex");

        String moduleId = "";
        int saveSucOut = 0;
        int saveFailOut = 0;
        int saveSucIn = 0;
        int saveFailIn = 0;
        int pageSize = params.optInt("pagesize");

        // A missing or non-positive page size defaults to 5 results.
        if (pageSize <= 0) {
            pageSize = 5;
        }

        if (moduleMap.containsKey(token)) {
            try {
                HashMap<String, Object> tmpMap = tempDataMap.get(token);
                moduleId = moduleMap.get(token);
                String syncid = syncMap.get(token);
                notifyModule(moduleId, 1, adapterUtil.getGlobalString("DataSync_Save_Processing"));
                if (pageCount == 0) {
                    // Loaded once before the loop, so changes made by the loop are not seen by
                    // later checkExists calls in this pass.
                    List<SyncRecord> failedRecords = syncDb.getSyncRecord("moduleid='" + escapeSql(moduleId) + "' and syncid='" + escapeSql(syncid) + "' and syncstate=" + 2);
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String dataId = result.optString("dataid");
                        int state = result.optInt("state");
                        // State 1 means the client saved the record, so any stored failure for it
                        // is deleted. Any other state stores a new failed record, using that state
                        // value, unless one already exists.
                        if (state == 1) {
                            saveSucOut++;
                            boolean exist = checkExists(failedRecords, dataId);
                            if (exist) {
                                syncDb.deleteSyncRecord(moduleId, syncid, dataId);
                            }
                        } else {
                            saveFailOut++;
                            boolean exist = checkExists(failedRecords, dataId);
                            if (!exist) {
                                SyncRecord record = new SyncRecord();
                                record.setDataId(dataId);
                                record.setSyncState(state);
                                record.setModuleId(moduleId);
                                record.setSyncId(syncid);
                                record.setSyncTime(new Date());

                                // Copies recordtime, recordtype and datatype from the list sent to
                                // the client; its recordtime is already in epoch milliseconds
                                // because getUpdRecords converted it.
                                JSONArray updArray = (JSONArray) tmpMap.get("toclientupdrecords");
                                for (int j = 0; j < updArray.length(); j++) {
                                    if (updArray.getJSONObject(j).optString("dataid").equals(dataId)) {
                                        record.setRecordTime(new Date(updArray.getJSONObject(j).optLong("recordtime")));
                                        record.setRecordType(updArray.getJSONObject(j).optInt("recordtype"));
                                        record.setDataType(updArray.getJSONObject(j).optString("datatype"));
                                        break;
                                    }
                                }
                                syncDb.addOrModifySyncRecord(record);
                            }
                        }
                    }

                    // The update count is read before the module handles the client's data, and it
                    // is the base for the new sync count.
                    int curUpdCount = getUpdCount(moduleId);
                    List<UpdateRecord> records = (List<UpdateRecord>) tmpMap.get("fromclientupdrecords");
                    JSONArray array = (JSONArray) tmpMap.get("fromclientsrcdatas");
                    // The client's data is written to a temporary srcdata.struct file for the
                    // listener. The finally block deletes that file and its directory whether or
                    // not handling succeeds.
                    List<java.io.File> srcFiles = structFiles(array);
                    JSONObject busObj;
                    try {
                        busObj = getAgent(moduleId).getDataSyncListener().handleBusinessData(srcFiles, records);
                    } finally {
                        for (java.io.File f : srcFiles) {
                            f.delete();
                            f.getParentFile().delete();
                        }
                    }
                    // The listener's answer carries save_results, the list of records it saved,
                    // and save_ignore, a count of ignored ones.
                    List<UpdateRecord> sucList = busObj.optJSONArray("save_results").getList();
                    int ignoreCount = busObj.optInt("save_ignore");
                    saveSucIn = sucList.size();
                    // Inbound failures are the records received minus those saved, e.g. 8 received
                    // and 6 saved gives 2.
                    saveFailIn = records.size() - saveSucIn;

                    // For an update count of 20 with 3 saved and 1 ignored, the sync count becomes
                    // 22, so the next getUpdRecords starts at updatecount 23.
                    int syncCount = curUpdCount + sucList.size() - ignoreCount;
                    List<SyncCounter> list = syncDb.getSyncCount("moduleid='" + escapeSql(moduleId) + "' and syncid='" + escapeSql(syncid) + "'");
                    SyncCounter countObj = null;
                    if (!list.isEmpty()) {
                        countObj = list.get(0);
                    } else {
                        countObj = new SyncCounter();
                        countObj.setModuleId(moduleId);
                        countObj.setSyncId(syncid);
                    }
                    countObj.setSyncCount(syncCount);
                    // This time is what handleUpdCountAndSyncCount compares against update record
                    // times in a later session.
                    countObj.setUpdateTime(new Date());

                    syncDb.addOrModifySyncCount(countObj);

                    // Outbound and inbound success and failure counts are kept for notifyComplete
                    // to hand to the module.
                    HashMap<String, Integer> syncResults = new HashMap<String, Integer>();
                    syncResults.put("success_out", saveSucOut);
                    syncResults.put("fail_out", saveFailOut);
                    syncResults.put("success_in", saveSucIn);
                    syncResults.put("fail_in", saveFailIn);
                    tmpMap.put("syncresults", syncResults);

                    //{"dataid","state"}
                    JSONArray resultsArray = new JSONArray();
                    for (int i = 0; i < records.size(); i++) {
                        String dataId = records.get(i).getDataId();
                        JSONObject obj = new JSONObject();
                        obj.put("dataid", dataId);
                        obj.put("state", 2);
                        for (int j = 0; j < sucList.size(); j++) {
                            if (sucList.get(j).getDataId().equals(dataId)) {
                                obj.put("state", 1);
                                break;
                            }
                        }
                        resultsArray.put(obj);
                    }
                    tmpMap.put("saveresults", resultsArray);

                    // Same ceiling paging as getUpdRecords, e.g. 7 results with size 5 give 2
                    // pages.
                    int totalCount = resultsArray.length();
                    int pCount = 0;
                    int pIndex = 0;
                    if (totalCount != 0) {
                        pCount = totalCount / pageSize + 1;
                        if (totalCount % pageSize == 0) {
                            pCount = pCount - 1;
                        }
                        pIndex = 1;
                    }
                    JSONArray transPageArray = new JSONArray();
                    if (pCount == 1) {
                        transPageArray = resultsArray;
                    } else if (pCount > 1) {
                        for (int i = 0; i < pageSize; i++) {
                            transPageArray.put(i, resultsArray.getJSONObject(i));
                        }
                    }

                    JSONObject data = new JSONObject();
                    data.put("pagecount", pCount);
                    data.put("pageindex", pIndex);
                    data.put("saveresults", transPageArray);
                    ret = getCorrectData(function, data);
                } else {
                    // Later pages use the same offset arithmetic as getUpdRecords over the cached
                    // saveresults.
                    JSONArray saveArray = (JSONArray) tmpMap.get("saveresults");
                    JSONArray transPageArray = new JSONArray();

                    int totalCount = saveArray.length();
                    int offset = totalCount - (pageIndex - 1) * pageSize;
                    int j = 0;
                    if (offset <= pageSize) {
                        for (int i = (pageIndex - 1) * pageSize; i < totalCount; i++) {
                            transPageArray.put(j, saveArray.getJSONObject(i));
                            j++;
                        }
                    } else {
                        for (int i = (pageIndex - 1) * pageSize; i < pageIndex * pageSize; i++) {
                            transPageArray.put(j, saveArray.getJSONObject(i));
                            j++;
                        }
                    }

                    JSONObject data = new JSONObject();
                    data.put("pagecount", pageCount);
                    data.put("pageindex", pageIndex);
                    data.put("saveresults", transPageArray);
                    ret = getCorrectData(function, data);
                }

                sendToClient(ret, clientId);
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                ret = getErrorMsg(function, 507, "save process encounter exception");
                sendToClient(ret, clientId);
                getAgent(moduleId).closeSync();
                notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Save_Abnormal"));
            }
        } else {
            ret = getErrorMsg(function, 505, "invalid sync connection");
            sendToClient(ret, clientId);
            clearConnection(clientId);
        }
    }

    /**
     * Linear scan by dataid; returns true at the first record with a matching id.
     */
    private boolean checkExists(List<SyncRecord> failedRecords, String dataId) {
        boolean exist = false;
        for (int i = 0; i < failedRecords.size(); i++) {
            if (failedRecords.get(i).getDataId().equals(dataId)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Phase 5. It gives the module the cached counts as event type 2 and closes the agent's sync.
     * In every branch the client gets no reply, and ret is only logged.
     */
    private void notifyComplete(String function, JSONObject params, long clientId) {
        periodMap.put(String.valueOf(clientId), 5);
        String ret = "";
        String token = params.optString("token");
        String moduleId = "";
        if (moduleMap.containsKey(token)) {
            try {
                HashMap<String, Object> tmpMap = tempDataMap.get(token);
                moduleId = moduleMap.get(token);
                HashMap<String, Object> syncResults = (HashMap<String, Object>) tmpMap.get("syncresults");
                notifyModule(moduleId, 2, syncResults);
                getAgent(moduleId).closeSync();
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                ret = getErrorMsg(function, 507, "complete process encounter exception");
                logger.error(ret);
                getAgent(moduleId).closeSync();
                notifyModule(moduleId, 3, adapterUtil.getGlobalString("DataSync_Complete_Abnormal"));
            }
        } else {
            ret = getErrorMsg(function, 505, "invalid sync connection");
            logger.error(ret);
            clearConnection(clientId);
        }
    }

    /**
     * 根据模块ID清理数据和连接
     *
     * @param moduleId 模块ID
     */
    public void clearDataAndConnection(String moduleId) {
        String token = null;
        String[] keys = moduleMap.keySet().toArray(new String[0]);
        for (int i = 0; i < keys.length; i++) {
            if (moduleMap.get(keys[i]).equals(moduleId)) {
                token = keys[i];
                break;
            }
        }
        logger.info("clearDataAndConnection: token：" + token);
        if (token != null) {
            moduleMap.remove(token);
            syncMap.remove(token);
            HashMap<String, Object> tmpMap = tempDataMap.remove(token);
            // Empties the removed map so any other reference to it sees no leftover records.
            tmpMap.clear();

            // clientIdMap holds the handle as a decimal string, so this parse reverses what
            // validate stored.
            long clientId = Long.parseLong(clientIdMap.get(token));
            clearConnection(clientId);
            clientIdMap.remove(token);
        }
    }

    /**
     * 清理连接资源
     *
     * @param clientId 客户端ID
     */
    public void clearConnection(long clientId) {
        logger.info("clearConnection: clientId：" + clientId);
        server.getSocketManager().closeConnServer(clientId);
        periodMap.remove(String.valueOf(clientId));
        clientAndModMap.remove(String.valueOf(clientId));
    }

    /**
     * 通知模块
     *
     * @param moduleId 模块ID
     * @param eventType 事件类型，0：验证、1：处理中、2：成功、3：中止
     * @param data 数据
     */
    private void notifyModule(String moduleId, int eventType, Object data) {
        // Progress and success events reach the agent only while a connection is still linked to
        // the module. Event type 3 (abort) is always delivered, even after cleanup has removed
        // that link.
        if (clientAndModMap.containsValue(moduleId) || eventType == 3) {
            MobileAgent agent = getAgent(moduleId);
            agent.notifyStateChanged(new DataSyncEvent(eventType, data));

            StringBuilder builder = new StringBuilder();
            builder.
                    append("notifyModule: moduleId：")
                    .append(moduleId)
                    .append(" eventType：")
                    .append(eventType)
                    .append(" data：")
                    .append(data.toString());
            logger.info(builder.toString());
        } else {
            logger.info("has disconnected,needn't notify module");
        }
    }

    /**
     * Raises an abort with the analysis-failure message, but only when the handle is still linked
     * to a module.
     */
    private void notifyModuleDataException(long clientId) {
        if (clientAndModMap.containsKey(String.valueOf(clientId))) {
            notifyModule(clientAndModMap.get(String.valueOf(clientId)), 3, adapterUtil.getGlobalString("DataSync_Analyze_Abnormal"));
        }
    }

    /**
     * Pauses the calling thread; an interrupt ends the pause early and is only logged.
     */
    private void sleepForSomeTime(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }
    }

    /**
     * 处理更新计数和同步计数的关系，当更新计数小于同步计数时，则要重新计算同步计数
     *
     * @param moduleId 模块ID
     * @param syncId 同步ID
     */
    private void handleUpdCountAndSyncCount(String moduleId, String syncId) {
        int updateCount = getUpdCount(moduleId);
        int syncCount = getSyncCount(moduleId, syncId);
        // Reconciling happens only when the stored sync count is ahead of the module's update
        // count; otherwise nothing changes.
        if (updateCount < syncCount) {
            SyncCounter syncCounter = getSyncCounter(moduleId, syncId);
            if (syncCounter != null) {
                // Newest first, so the loop below finds the most recent update recorded before the
                // last sync.
                List<UpdateRecord> list = syncDb.getUpdateRecord("moduleid='" + escapeSql(moduleId) + "' order by updatecount desc");
                int count = 0;
                if (list != null && !list.isEmpty()) {
                    count = list.get(0).getUpdateCount();
                    boolean isLess = false;
                    for (int i = 0; i < list.size(); i++) {
                        // Takes the first record older than the counter's last update time. If the
                        // counter was updated at 10:00 and the records are 30 at 10:05 and 29 at
                        // 09:58, the sync count becomes 29 and the next transfer starts at 30.
                        if (syncCounter.getUpdateTime().compareTo(list.get(i).getRecordTime()) > 0) {
                            count = list.get(i).getUpdateCount();
                            isLess = true;
                            break;
                        }
                    }
                    // When every record is newer than the last sync, the count is set one below
                    // the oldest record's count so all of them are sent again. With no update
                    // records at all it becomes 0.
                    if (!isLess) {
                        count = list.get(list.size() - 1).getUpdateCount() - 1;
                    }
                }
                syncCounter.setSyncCount(count);
                // addOrModifySyncCount returns an id string, which is only logged.
                String cid = syncDb.addOrModifySyncCount(syncCounter);
                logger.info("handleUpdCountAndSyncCount updateCount：" + updateCount + " syncCount：" + syncCount + " cid：" + cid);
            }
        }
    }

    // The module's listener trades files: the records stand as a JSON array in "srcdata.struct".
    private JSONArray structArray(List<java.io.File> files) throws Exception {
        for (java.io.File f : files == null ? new ArrayList<java.io.File>() : files) {
            if (f.getName().equalsIgnoreCase("srcdata.struct")) {
                return new JSONArray(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        }
        return null;
    }

    /**
     * Writes the array, or "[]" when it is null, to srcdata.struct in a new temporary directory.
     * It returns a one-item list, and the caller deletes both the file and the directory.
     */
    private List<java.io.File> structFiles(JSONArray array) throws Exception {
        java.io.File f = new java.io.File(java.nio.file.Files.createTempDirectory("mobilesync").toFile(), "srcdata.struct");
        java.nio.file.Files.write(f.toPath(), String.valueOf(array == null ? new JSONArray() : array).getBytes("UTF-8"));
        List<java.io.File> files = new ArrayList<java.io.File>();
        files.add(f);
        return files;
    }
}
