/*
 * Wraps the cloud sync service's session, sync and space endpoints behind one method per call, and
 * turns each HTTP exchange into a uniform JSONObject. Each method builds its request (GET with
 * query parameters, POST with a JSON body, or a binary post with a file), fetches a fresh access
 * ticket, and sends it through CloudClientUtil. It then maps the outcome onto returncode,
 * returnmsg and, on success, result. The only shared state is the logger and the device id read at
 * construction. Every method except getSessionCount and createSession takes a session id that the
 * caller must already hold.
 */
package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 多数据源个人云访问封装类
 */
public class CloudAccessor {

    private Logger logger = OriLog.getLogger(CloudAccessor.class) ;
    /**
     * Read once when the accessor is constructed and sent only by createSession as deviceid, so
     * every session this instance creates carries the same device id.
     */
    private String deviceId = DeviceUtils.getDeviceId();

    /**
     * 获取同时可用的会话数量
     */
    public JSONObject getSessionCount() {

        // Returned on every path. result is set only when the server answers 200 with usable
        // content, so callers must check returncode before reading result.
        JSONObject retObj = new JSONObject();

        try{

            String url = "/cloudsync/session/getcount";

            // The ticket is looked up on each call rather than stored in a field, so a ticket that
            // changes between calls is picked up on the next one.
            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.get(url, token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            // Example: code 200 with body {"count":2} gives
            // {"result":{"count":2},"returncode":200,"returnmsg":msg}. Code 200 with an empty body
            // gives returncode 450. Code 500 gives returncode 500 with the server's message and no
            // result key.
            if(code == 200){
                if(body != null && body.length() > 0){
                    // A body that is not valid JSON throws here, which the outer catch turns into
                    // returncode -3 with the exception text.
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    // 450 is a local code separating "server said OK but sent nothing" from real
                    // server codes. No result key is written in this case.
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            // The error recording is wrapped again so that a failure while filling retObj or
            // logging is only logged, and the method still returns whatever retObj holds.
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 创建会话
     */
    public JSONObject createSession() {

        JSONObject retObj = new JSONObject();

        try{
            // The request body carries only the device id, e.g. {"deviceid":"<id>"}. No session id
            // exists yet at this point.
            JSONObject obj = new JSONObject();
            obj.put("deviceid", this.deviceId);

            String url = "/cloudsync/session/create";

            String token = CloudUserManageService.getInstance().getAccessTicket();

            // Unlike getSessionCount, this posts a JSON body; the response handling below is the
            // same.
            CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 完成会话
     */
    public JSONObject finishSession(String sessionId) {

        JSONObject retObj = new JSONObject();

        try{
            JSONObject obj = new JSONObject();
            // The session id is sent as given. A null or empty id is not checked here and goes to
            // the server as is.
            obj.put("sessionid", sessionId);

            String url = "/cloudsync/session/finish";

            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 放弃会话
     */
    public JSONObject abortSession(String sessionId) {

        JSONObject retObj = new JSONObject();

        try{
            JSONObject obj = new JSONObject();
            // Same body shape as finishSession, posted to the abort endpoint instead; the two
            // differ only in the URL.
            obj.put("sessionid", sessionId);

            String url = "/cloudsync/session/abort";

            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 保持同步会话，防止会话因空闲超过时间而失效
     */
    public JSONObject holdSession(String sessionId){
        // Each call only refreshes one session; the caller decides how often to call it.
        JSONObject retObj = new JSONObject();

        try{
            JSONObject obj = new JSONObject();
            obj.put("sessionid", sessionId);

            String url = "/cloudsync/session/hold";

            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 获取数据源的最新变化序号
     */
    public JSONObject getCurrentInfo(String sessionId, String moduleId) {

        JSONObject retObj = new JSONObject();

        try{
            // Parameters are concatenated as given. For example, sessionId "s1" and moduleId "m1"
            // give /cloudsync/sync/getcurrentinfo?sessionid=s1&moduleid=m1.
            String url = "/cloudsync/sync/getcurrentinfo" + "?sessionid=" + sessionId + "&moduleid=" + moduleId;

            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.get(url, token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 获取数据源对应的更新的同步记录
     */
    public JSONObject getUpdRecordsFromCloud(String sessionId, String moduleId, int startCount, int endCount, CloudClientListener listener) {

        JSONObject retObj = new JSONObject();

        try{
            // Example: startCount 0 and endCount 99 append &startindex=0&endindex=99 after the
            // session and module ids.
            String url = "/cloudsync/sync/getupdrecords" + "?sessionid=" + sessionId + "&moduleid=" + moduleId + "&startindex=" + startCount + "&endindex=" + endCount;

            String token = CloudUserManageService.getInstance().getAccessTicket();

            // Uses the get overload that also takes an int argument and the caller's listener. The
            // listener is passed through untouched.
            CloudResponse response = CloudClientUtil.get(url, token, 3, listener);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            // The response is taken as a stream rather than a body string. The stream object
            // itself becomes result, and this method neither reads nor closes it, so the caller
            // must consume it.
            InputStream input = response.getInputstream();

            if(code == 200){
                // Only null is checked, so a stream with no content still reports returncode 200.
                if(input != null){
                    retObj.put("result", input);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * （异步）将同步记录的业务ID列表上传至云端
     */
    public JSONObject asyncPutBsnDataIdsToCloud(String moduleId, String sessionId, String bsnDataIds, int pageCount, int pageIndex) {

        JSONObject retObj = new JSONObject();

        try{
            // Forms the JSON body, e.g.
            // {"moduleid":"m1","sessionid":"s1","bsndataids":"<ids>","pagecount":3,"pageindex":0}.
            // bsnDataIds is sent as one string exactly as the caller built it.
            JSONObject obj = new JSONObject();
            obj.put("moduleid", moduleId);
            obj.put("sessionid", sessionId);
            obj.put("bsndataids", bsnDataIds);
            obj.put("pagecount", pageCount);
            obj.put("pageindex", pageIndex);

            String url = "/cloudsync/sync/async_putbsndataids";

            String token = CloudUserManageService.getInstance().getAccessTicket();

            // Uses the postJson overload with an extra int argument of 0, unlike the session calls
            // that use the three-argument form.
            CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token, 0);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 获取异步操作的结果
     */
    public JSONObject getAsyncResult(String sessionId) {
        JSONObject retObj = new JSONObject();

        try{

            // Queries by session id alone, with no module or page parameters.
            String url = "/cloudsync/sync/get_asyncresult" + "?sessionid=" + sessionId;

            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.get(url, token);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 获取业务数据
     */
    public JSONObject getBsnDataFromCloud(String moduleId, String sessionId, CloudClientListener listener, int pageCount, int pageIndex) {

        JSONObject retObj = new JSONObject();

        try{
            // Example: moduleId "m1", sessionId "s1", pageCount 3, pageIndex 1 give
            // ?moduleid=m1&sessionid=s1&pagecount=3&pageindex=1.
            String url = "/cloudsync/sync/getbsndatas" + "?moduleid=" + moduleId + "&sessionid=" + sessionId + "&pagecount=" + pageCount + "&pageindex=" + pageIndex;

            String token = CloudUserManageService.getInstance().getAccessTicket();

            CloudResponse response = CloudClientUtil.get(url, token, 3, listener);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            // As in getUpdRecordsFromCloud, result holds the unread stream, and a non-null stream
            // counts as success.
            InputStream input = response.getInputstream();

            if(code == 200){
                if(input != null){

                    retObj.put("result", input);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * 发送业务数据，请求云端计算容量变化
     */
    public JSONObject calculateSpaceChange(String moduleId, String sessionId, File dataFile, CloudClientListener listener, int pageCount, int pageIndex) {

        JSONObject retObj = new JSONObject();

        try{
            JSONObject obj = new JSONObject();
            obj.put("moduleid", moduleId);
            obj.put("sessionid", sessionId);
            obj.put("pagecount", pageCount);
            obj.put("pageindex", pageIndex);

            // The File object itself goes into the JSON object that postBinary receives. dataFile
            // is not checked for null here, unlike in asyncPutBsnDatasToCloud.
            obj.put("file", dataFile);

            String url = "/cloudsync/space/calculatespacechange";

            String token = CloudUserManageService.getInstance().getAccessTicket();

            // postBinary takes the JSONObject rather than its string form, together with the
            // caller's listener.
            CloudResponse response = CloudClientUtil.postBinary(url, obj, token, listener);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }

    /**
     * （异步）上传业务文件至云端
     */
    public JSONObject asyncPutBsnDatasToCloud(String sessionId, String moduleId, File dataFile, int count, int index, CloudClientListener listener, int pageCount, int pageIndex){
        JSONObject retObj = new JSONObject();

        try{
            JSONObject fileJson = new JSONObject();
            fileJson.put("sessionid",sessionId);
            fileJson.put("moduleid", moduleId);
            fileJson.put("count", count);
            fileJson.put("index", index);
            fileJson.put("pagecount", pageCount);
            fileJson.put("pageindex", pageIndex);

            // The file key is added only when a file is given, so a null dataFile posts just the
            // count, index and paging fields.
            if(dataFile != null){
                fileJson.put("file", dataFile);
            }

            String url = "/cloudsync/sync/async_putbsndatas";
            String token = CloudUserManageService.getInstance().getAccessTicket();

            // Goes through the same binary post as calculateSpaceChange; only the URL and fields
            // differ.
            CloudResponse response = CloudClientUtil.postBinary(url, fileJson, token, listener);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if(code == 200){
                if(body != null && body.length() > 0){
                    JSONObject bodyJson = new JSONObject(body);

                    retObj.put("result", bodyJson);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                }
                else{
                    retObj.put("returncode", 450);
                    retObj.put("returnmsg", "invalidate results");
                }
            }
            else{
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        }catch (Throwable e) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", e.toString());
                this.logger.error(OriLog.logStack(e)) ;
            } catch (Exception e1) {
                this.logger.error(OriLog.logStack(e1)) ;
            }
        }

        return retObj;
    }
}
