/*
 * Talks to the sync cloud service over HTTP through CloudClientUtil: it reads sync info and change
 * records, checks storage space, fetches and uploads data bodies, and uploads or downloads files.
 * Each request carries the access ticket from CloudUserManageService, and its response goes
 * through data(). That method unwraps the JSON envelope, whose code 0 means success and whose data
 * field is the payload, and turns other outcomes into SyncException kinds. The id-based lookups
 * split long id lists into comma-separated batches of roughly 2048 characters and merge every
 * batch's answers into one map keyed by data id. A lazily created singleton holds the logger, and
 * there is no other shared state.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.log4j.Logger;

/**
 * Package-private, so only classes in this package reach the cloud through it.
 */
class SyncCloudAccess {
    private Logger log;
    private static SyncCloudAccess inst = null;

    /**
     * Synchronized so that concurrent first calls create one instance; later calls still take the
     * class lock.
     */
    public static synchronized SyncCloudAccess getInstance() {
        if (inst == null) {
            inst = new SyncCloudAccess();
        }
        return inst;
    }

    private SyncCloudAccess() {
        this.log = OriLog.getLogger(SyncCloudAccess.class);
    }

    public JSONObject getSyncInfo() throws Exception {
        String url = "/infosync/record/getsyncinfo";
        String token = CloudUserManageService.getInstance().getAccessTicket();
        CloudResponse response = CloudClientUtil.get(url, token);
        JSONObject retJson = (JSONObject) data(response, JSONObject.class);
        return retJson;
    }

    /**
     * Fetches the session's change records starting from fromCount. An empty array gives an empty
     * map, and a later record with the same data id replaces an earlier one.
     */
    public Map<String, SyncUpdRecord> getRecords(String sessionId, int fromCount) throws Exception {
        Map<String, SyncUpdRecord> ret = new HashMap();

        String url = "/infosync/record/getrecords?sessionid=" + sessionId + "&fromcount=" + fromCount;
        String token = CloudUserManageService.getInstance().getAccessTicket();
        CloudResponse response = CloudClientUtil.get(url, token);
        JSONArray recordJsons = (JSONArray) data(response, JSONArray.class);
        if (recordJsons.length() > 0) {
            for (int i = 0; i < recordJsons.length(); i++) {
                JSONObject recordJson = recordJsons.optJSONObject(i);
                SyncUpdRecord syncUpdRecord = new SyncUpdRecord(recordJson);
                ret.put(syncUpdRecord.getDataId(), syncUpdRecord);
            }
        }
        return ret;
    }

    /**
     * An empty id list is rejected with a local SyncException before any request is sent.
     */
    public Map<String, SyncUpdRecord> getRecordsByDataIds(String sessionId, List<String> dataIds) throws Exception {
        if (!dataIds.isEmpty()) {
            Map<String, SyncUpdRecord> ret = new HashMap();

            StringBuilder idsBuilder = new StringBuilder();
            // Trace for short ids a, b, c: the builder grows to a, then a,b, and then a,b,c, and
            // one request sends a,b,c. When an appended id pushes the text past 2048 characters,
            // that batch is sent at once and the builder restarts empty.
            for (int i = 0; i < dataIds.size(); i++) {
                idsBuilder.append((String) dataIds.get(i));
                if ((idsBuilder.length() > 2048) || (i == dataIds.size() - 1)) {
                    String ids = idsBuilder.toString();

                    String url = "/infosync/record/getbydataids?sessionid=" + sessionId + "&dataids=" + ids;
                    String token = CloudUserManageService.getInstance().getAccessTicket();
                    CloudResponse response = CloudClientUtil.get(url, token);
                    JSONArray recordJsons = (JSONArray) data(response, JSONArray.class);
                    if (recordJsons.length() > 0) {
                        for (int j = 0; j < recordJsons.length(); j++) {
                            JSONObject recordJson = recordJsons.optJSONObject(j);
                            SyncUpdRecord syncUpdRecord = new SyncUpdRecord(recordJson);
                            ret.put(syncUpdRecord.getDataId(), syncUpdRecord);
                        }
                    }
                    // The builder is reset only when more ids follow, and no further request is
                    // made after the last batch.
                    if (i != dataIds.size() - 1) {
                        idsBuilder = new StringBuilder();
                    }
                }
                // A comma goes only between ids of one batch, because right after a reset the
                // builder is empty and the next id starts the new batch.
                if (idsBuilder.length() > 0) {
                    idsBuilder.append(",");
                }
            }
            return ret;
        }
        throw SyncException.localException("dataIds cant be empty", null);
    }

    /**
     * Posts each record's data id and size under the session and returns the response's data field
     * as a long.
     */
    public long checkSpace(String sessionId, Map<String, SyncUpdRecord> records) throws Exception {
        String url = "/infosync/record/checkspace";

        JSONObject json = new JSONObject();
        json.put("sessionid", sessionId);
        JSONArray datas = new JSONArray();
        for (SyncUpdRecord syncUpdRecord : records.values()) {
            JSONObject one = new JSONObject();
            one.put("dataid", syncUpdRecord.getDataId());
            one.put("datasize", syncUpdRecord.getDataSize());

            datas.put(one);
        }
        // The records array is sent as a JSON string value, not as a nested array.
        json.put("datas", datas.toString());

        String token = CloudUserManageService.getInstance().getAccessTicket();
        CloudResponse response = CloudClientUtil.postJson(url, json.toString(), token);

        Long data = (Long) data(response, Long.class);
        return data.longValue();
    }

    /**
     * Uses the same batching as getRecordsByDataIds but calls the data endpoint and collects each
     * item's data object.
     */
    public Map<String, JSONObject> getDataByDataIds(String sessionId, List<String> dataIds) throws Exception {
        if (!dataIds.isEmpty()) {
            Map<String, JSONObject> datas = new HashMap();

            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < dataIds.size(); i++) {
                idsBuilder.append((String) dataIds.get(i));
                if ((idsBuilder.length() > 2048) || (i == dataIds.size() - 1)) {
                    String ids = idsBuilder.toString();

                    String url = "/infosync/data/getbyids?sessionid=" + sessionId + "&dataids=" + ids;
                    String token = CloudUserManageService.getInstance().getAccessTicket();
                    CloudResponse response = CloudClientUtil.get(url, token);

                    JSONArray dataByDataIds = (JSONArray) data(response, JSONArray.class);
                    if (dataByDataIds.length() > 0) {
                        for (int j = 0; j < dataByDataIds.length(); j++) {
                            JSONObject dataJson = dataByDataIds.optJSONObject(j);
                            // Keys come from each returned item's own dataid field, so ids the
                            // cloud does not answer are absent from the map.
                            datas.put(dataJson.optString("dataid"), dataJson.optJSONObject("data"));
                        }
                    }
                    if (i != dataIds.size() - 1) {
                        idsBuilder = new StringBuilder();
                    }
                }
                if (idsBuilder.length() > 0) {
                    idsBuilder.append(",");
                }
            }
            return datas;
        }
        throw SyncException.localException("dataIds cant be empty", null);
    }

    /**
     * Sends every record's put JSON in one request and turns each element of the result array into
     * a SyncPutResult.
     */
    public List<SyncPutResult> putDatas(String sessionId, Map<SyncUpdRecord, JSONObject> puts) throws Exception {
        List<SyncPutResult> results = new ArrayList();

        JSONArray datas = new JSONArray();
        for (Map.Entry<SyncUpdRecord, JSONObject> entry : puts.entrySet()) {
            JSONObject one = new JSONObject();

            JSONObject recordJson = ((SyncUpdRecord) entry.getKey()).getPutJson();
            one.put("record", recordJson);

            // A null map value means the record is sent without a data body.
            if (entry.getValue() != null) {
                one.put("data", entry.getValue());
            }
            datas.put(one);
        }
        String url = "/infosync/data/setdatas";
        JSONObject json = new JSONObject();
        json.put("sessionid", sessionId);
        // As in checkSpace, the array is embedded as a string.
        json.put("datas", datas.toString());

        String token = CloudUserManageService.getInstance().getAccessTicket();
        CloudResponse response = CloudClientUtil.postJson(url, json.toString(), token);

        JSONArray resultArray = (JSONArray) data(response, JSONArray.class);
        if (resultArray.length() > 0) {
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject one = resultArray.optJSONObject(i);

                results.add(getPutResultFromSyncJson(one));
            }
        }
        return results;
    }

    /**
     * Maps one element of the setdatas result onto a SyncPutResult and resolves the datatype
     * string through DataType.getByValue.
     */
    private static SyncPutResult getPutResultFromSyncJson(JSONObject json) {
        SyncPutResult result = new SyncPutResult();
        result.setDataId(json.optString("dataid"));
        result.setDataType(DataType.getByValue(json.optString("datatype")));
        result.setResultCode(json.optInt("resultcode"));
        result.setError(json.optString("error"));
        result.setUpdCount(json.optInt("updcount"));
        return result;
    }

    /**
     * Uploads the file at path as a binary post tagged with the session and data id, passes the
     * listener to postBinary and returns the fileid from the response.
     */
    public Integer putFile(String sessionId, String dataId, String path, CloudClientListener listener) throws Exception {
        String url = "/infosync/file/putfile";

        JSONObject json = new JSONObject();
        json.put("sessionid", sessionId);
        json.put("dataid", dataId);
        json.put("file", new File(path));

        String token = CloudUserManageService.getInstance().getAccessTicket();
        CloudResponse response = CloudClientUtil.postBinary(url, json, token, listener);

        JSONObject putFileJson = (JSONObject) data(response, JSONObject.class);
        Integer fileId = Integer.valueOf(putFileJson.optInt("fileid"));
        return fileId;
    }

    /**
     * Streams the downloaded file to targetPath. When no response header carries the octet-stream
     * value, data() parses the body as a JSON envelope instead of returning the stream.
     */
    public void getFile(String dataId, String targetPath, CloudClientListener listener) throws Exception {
        String url = "/infosync/file/getfile?dataid=" + dataId;
        String token = CloudUserManageService.getInstance().getAccessTicket();
        CloudResponse response = CloudClientUtil.get(url, token, 3, null);
        InputStream resStream = (InputStream) data(response, InputStream.class);
        writeToFile(targetPath, resStream, listener);
    }

    /**
     * Creates missing parent directories and copies the stream in 8192-byte chunks. Any failure,
     * including a cancellation, is rethrown as a normal-kind SyncException that wraps the cause.
     */
    private void writeToFile(String path, InputStream is, CloudClientListener listener) throws SyncException {
        FileOutputStream fos = null;
        boolean ret = false;
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(path);

            byte[] b = new byte[8192];

            int len = 0;
            while ((len = is.read(b)) != -1) {
                // The listener is checked before each chunk is written. The exception thrown here
                // is caught below and wrapped again, so the caller sees it as the cause.
                if (listener != null && listener.isCancelled()) {
                    throw SyncException.normalException("write to file caneled", null);
                }
                fos.write(b, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
            if (listener != null) {
                listener.cancel();
            }
            ret = true;
        } catch (Exception ex) {
            throw SyncException.normalException("",ex);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (listener != null) {
                    listener.cancel();
                }
            } catch (Exception ex) {
                this.log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Unwraps a response into clazz. For HTTP 200, a code of 0 returns the data field, converted
     * to Long or Integer when those are asked for and data is not null, while any other code
     * throws a normal SyncException carrying the body. Return code 106 maps to the network kind,
     * which isNeedBreak reports as breaking, and any other return code maps to the normal kind.
     */
    public <T> T data(CloudResponse response, Class<T> clazz) throws Exception {
        T ret = null;
        if (response.getReturnCode() == 200) {
            // For an InputStream request, the raw stream is returned as soon as any header value
            // equals application/octet-stream, ignoring case. Otherwise the stream is read into
            // the body and parsed as JSON like any other response.
            if (clazz.equals(InputStream.class)) {
                for (Header header : response.getHeaders()) {
                    if ((header.getValue().equalsIgnoreCase("application/octet-stream")) 
                            && (clazz.equals(InputStream.class))) {
                        return (T) response.getInputstream();
                    }
                }
                response.setBody(IOUtils.toString(response.getInputstream()));
            }
            JSONObject responseJson = new JSONObject(response.getBody());
            if (responseJson.optInt("code") == 0) {
                if ((!responseJson.isNull("data")) && (clazz.equals(Long.class))) {
                    ret = (T) new Long(responseJson.optLong("data"));
                } else if ((!responseJson.isNull("data")) && (clazz.equals(Integer.class))) {
                    ret = (T) new Integer(responseJson.optInt("data"));
                } else {
                    ret = (T)responseJson.opt("data");
                }
            } else {
                throw SyncException.normalException(response.getBody(), null);
            }
        } else if (response.getReturnCode() == 106) {
            throw SyncException.networkException(response.getReturnMsg(), null);
        } else {
            throw SyncException.normalException(response.getReturnMsg(), null);
        }
        return ret;
    }
}
