/*
 * Talks to the cloud sync service over HTTP as a single shared instance. Every request carries the
 * current user's access ticket. Each response passes through data(), which checks the transport
 * code and the JSON "code" field and then returns the "data" payload as a JSON value, a number or
 * a raw stream, or throws SyncException. Record and data lookups by id split long id lists into
 * several GET requests and merge the results. Uploads post JSON or binary bodies, and getFile
 * streams a download to disk while honouring the listener's cancellation.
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

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.Header;
import org.apache.log4j.Logger;

class SyncCloudAccess {
    private Logger log = OriLog.getLogger(SyncCloudAccess.class);

    private static SyncCloudAccess inst = null;

    /**
     * Created lazily on first call; synchronized so that concurrent first calls still produce a
     * single instance.
     */
    public synchronized static SyncCloudAccess getInstance() {
        if (inst == null) {
            inst = new SyncCloudAccess();
        }
        return inst;
    }

    private SyncCloudAccess() {
    }

    public JSONObject getSyncInfo(String transCode) throws Exception {
        String url = "/infosync/record/getsyncinfo?transcode=" + transCode;
        String token = CloudUserManageService.getInstance().getAccessTicket();

        CloudResponse response = CloudClientUtil.get(url, token);

        return data(response, JSONObject.class);
    }

    /**
     * Delegates with firstSync false, so no firstsync parameter is added to the request.
     */
    public Map<String, SyncUpdRecord> getRecords(String sessionId, int from) throws Exception {
        return getRecords(sessionId, from, false);
    }

    /**
     * firstSync: the account's first sync on this machine, for which the cloud hands every record
     * from the count on.
     */
    public Map<String, SyncUpdRecord> getRecords(String sessionId, int from, boolean firstSync) throws Exception {
        // Keyed by data id, so if the response holds two records with the same id, the later one
        // replaces the earlier.
        Map<String, SyncUpdRecord> ret = new HashMap<String, SyncUpdRecord>();

        String url = "/infosync/record/getrecords?sessionid="
                + sessionId + "&fromcount=" + from + (firstSync ? "&firstsync=true" : "");
        String token = CloudUserManageService.getInstance().getAccessTicket();

        CloudResponse response = CloudClientUtil.get(url, token);

        JSONArray recordJsons = data(response, JSONArray.class);

        if (recordJsons.length() > 0) {
            for (int i = 0; i < recordJsons.length(); i++) {
                JSONObject recordJson = recordJsons.optJSONObject(i);
                SyncUpdRecord syncUpdRecord = new SyncUpdRecord(recordJson);
                ret.put(syncUpdRecord.getDataId(), syncUpdRecord);
            }
        }

        return ret;
    }

    public Map<String, SyncUpdRecord> getRecordsByDataIds(String sessionId, List<String> dataIds) throws Exception {
        // An empty list sends no request and fails with a local exception (code -1).
        if (!dataIds.isEmpty()) {
            Map<String, SyncUpdRecord> ret = new HashMap<String, SyncUpdRecord>();

            // Ids are sent in batches of roughly 2048 characters each
            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < dataIds.size(); i++) {
                idsBuilder.append(dataIds.get(i));
                // A batch is sent once the comma-joined text passes 2048 characters, or at the
                // last id, so a batch can overrun by up to one id. Example with 36-character ids:
                // after n ids the text is 37n-1 long, first above 2048 at n=56 (2071), so the 56th
                // id sends a 56-id request.
                if (idsBuilder.length() > 2048 || i == dataIds.size() - 1) {
                    String ids = idsBuilder.toString();

                    String url = "/infosync/record/getbydataids?sessionid="
                            + sessionId + "&dataids=" + ids;
                    String token = CloudUserManageService.getInstance().getAccessTicket();

                    CloudResponse response = CloudClientUtil.get(url, token);

                    JSONArray recordJsons = data(response, JSONArray.class);

                    if (recordJsons.length() > 0) {
                        for (int j = 0; j < recordJsons.length(); j++) {
                            JSONObject recordJson = recordJsons.optJSONObject(j);
                            SyncUpdRecord syncUpdRecord = new SyncUpdRecord(recordJson);
                            // Results from all batches go into one map, so a later batch
                            // overwrites an earlier record with the same data id.
                            ret.put(syncUpdRecord.getDataId(), syncUpdRecord);
                        }
                    }

                    // After the last id the builder is never read again.
                    if (i != dataIds.size() - 1) {
                        idsBuilder = new StringBuilder();
                    }
                }

                // After a reset the builder is empty, so the next batch starts without a leading
                // comma.
                if (idsBuilder.length() > 0) {
                    idsBuilder.append(",");
                }
            }

            return ret;
        } else {
            throw SyncException.localException("dataIds cant be empty", null);
        }
    }

    /**
     * Sends one entry per record (id, size, data type, record type and record time in epoch
     * milliseconds) and returns the server's "data" value converted to a Long by data().
     */
    public long calculateSpaceChange(String sessionId, Map<String, SyncUpdRecord> records) throws Exception {
        String url = "/infosync/record/calculatespacechange";

        JSONObject json = new JSONObject();
        json.put("sessionid", sessionId);

        JSONArray datas = new JSONArray();
        for (SyncUpdRecord syncUpdRecord : records.values()) {
            JSONObject one = new JSONObject();

            one.put("dataid", syncUpdRecord.getDataId());
            one.put("datasize", syncUpdRecord.getDataSize());
            one.put("datatype", syncUpdRecord.getDataType().getValue());
            one.put("recordtype", syncUpdRecord.getRecordType().getValue());
            one.put("recordtime", syncUpdRecord.getRecordTime().getTime());

            datas.put(one);
        }

        // The records array is sent as a JSON string inside the "datas" field, not as a nested
        // array.
        json.put("datas", datas.toString());

        String token = CloudUserManageService.getInstance().getAccessTicket();

        CloudResponse response = CloudClientUtil.postJson(url, json.toString(), token, 300000);

        return data(response, Long.class);
    }

    /**
     * Uses the same batching as getRecordsByDataIds, but maps each returned "dataid" to its nested
     * "data" object.
     */
    public Map<String, JSONObject> getDataByDataIds(String sessionId, List<String> dataIds) throws Exception {
        if (!dataIds.isEmpty()) {
            Map<String, JSONObject> datas = new HashMap<String, JSONObject>();

            // Ids are sent in batches of roughly 2048 characters each
            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < dataIds.size(); i++) {
                idsBuilder.append(dataIds.get(i));
                if (idsBuilder.length() > 2048 || i == dataIds.size() - 1) {
                    String ids = idsBuilder.toString();

                    String url = "/infosync/data/getbyids?sessionid="
                            + sessionId + "&dataids=" + ids;
                    String token = CloudUserManageService.getInstance().getAccessTicket();

                    CloudResponse response = CloudClientUtil.get(url, token);

                    JSONArray dataByDataIds = data(response, JSONArray.class);

                    if (dataByDataIds.length() > 0) {
                        for (int j = 0; j < dataByDataIds.length(); j++) {
                            JSONObject dataJson = dataByDataIds.optJSONObject(j);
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
        } else {
            throw SyncException.localException("dataIds cant be empty", null);
        }
    }

    /**
     * Sends all entries in one request and returns one result per element of the response array,
     * in the order the server lists them.
     */
    public List<SyncPutResult> putDatas(String sessionId, Map<SyncUpdRecord, JSONObject> puts) throws Exception {
        List<SyncPutResult> results = new ArrayList<SyncPutResult>();

        JSONArray datas = new JSONArray();

        for (Map.Entry<SyncUpdRecord, JSONObject> entry : puts.entrySet()) {
            JSONObject one = new JSONObject();
            JSONObject recordJson = entry.getKey().getPutJson();

            one.put("record", recordJson);

            // Any entry without a full path list shows a dialog and aborts the whole call before
            // anything is sent.
            if (entry.getKey().getFullPathList() == null || entry.getKey().getFullPathList().isEmpty()) {
                JOptionPane.showMessageDialog(null, entry.getKey().getDataId() + " datetype: " + entry.getKey().getDataType() + " recordtype:" + entry.getKey().getRecordType());
                throw new Exception("fullpathlist cant be empty");

            } else {
                // An entry whose data is null is sent with only its "record" part.
                if (entry.getValue() != null)
                    one.put("data", entry.getValue());
            }

            datas.put(one);
        }

        String url = "/infosync/data/setdatas";

        JSONObject json = new JSONObject();
        json.put("sessionid", sessionId);
        json.put("datas", datas.toString());

        String token = CloudUserManageService.getInstance().getAccessTicket();

        CloudResponse response = CloudClientUtil.postJson(url, json.toString(), token, 900000);

        JSONArray resultArray = data(response, JSONArray.class);


        if (resultArray.length() > 0) {
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject one = resultArray.optJSONObject(i);
                results.add(getPutResultFromSyncJson(one));
            }
        }

        return results;
    }

    /**
     * Missing fields come back as the opt defaults of the JSON library, and the data type string
     * is mapped through DataType.getByValue.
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
     * The local path is wrapped in a File and placed in the JSON body for postBinary to upload.
     * The listener is passed along with it. The "fileid" value of the response object is returned.
     */
    public Integer putFile(String sessionId, String dataId, String file, CloudClientListener listener) throws Exception {
        String url = "/infosync/file/putfile";

        JSONObject json = new JSONObject();
        json.put("sessionid", sessionId);
        json.put("dataid", dataId);
        json.put("file", new File(file));

        String token = CloudUserManageService.getInstance().getAccessTicket();

        CloudResponse response = CloudClientUtil.postBinary(url, json, token, listener);

        JSONObject putFileJson = data(response, JSONObject.class);

        return putFileJson.optInt("fileid");
    }

    /**
     * Downloads through data() with InputStream, so an octet-stream reply is streamed into
     * targetFile by writeToFile.
     */
    public void getFile(String dataId, String targetFile, CloudClientListener listener) throws Exception {
        String url = "/infosync/file/getfile?dataid=" + dataId;
        String token = CloudUserManageService.getInstance().getAccessTicket();

        CloudResponse response = CloudClientUtil.get(url, token, 3, null);

        InputStream resStream = data(response, InputStream.class);
        writeToFile(targetFile, resStream, listener);
    }

    /**
     * Copies the stream in 8192-byte chunks and creates missing parent directories first. Every
     * exception, including a cancellation, is rethrown as a normal exception (code 2) with an
     * empty message and the original as its cause. The finally block closes both streams and
     * cancels the listener on success and on failure alike.
     */
    private void writeToFile(String filePath, InputStream is, CloudClientListener listener) throws SyncException {
        FileOutputStream fos = null;
        boolean ret = false;
        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            fos = new FileOutputStream(filePath);
            byte[] b = new byte[8192];
            int len;
            while ((len = is.read(b)) != -1) {
                // Cancellation is checked before each chunk is written, so the chunk just read is
                // dropped and the partly written file stays on disk.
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
            throw SyncException.normalException("", ex);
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
                log.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Only transport code 200 reaches the JSON check. There, a body "code" of 0 returns "data",
     * and any other code throws a normal exception carrying the whole body.
     */
    public <T> T data(CloudResponse response, Class<T> clazz) throws Exception {
        T ret = null;
        if (response.getReturnCode() == 200) {
            // When a stream is requested, the raw stream is returned if any header has the value
            // application/octet-stream. Otherwise the stream is read as text and parsed as a JSON
            // reply like any other.
            if (clazz.equals(InputStream.class)) {
                // Binary responses are handed back as the raw stream
                for (Header header : response.getHeaders()) {
                    if (header.getValue().equalsIgnoreCase("application/octet-stream")) {
                        return (T) response.getInputstream();
                    }
                }

                response.setBody(IOUtils.toString(response.getInputstream()));
            }

            JSONObject responseJson = new JSONObject(response.getBody());

            if (responseJson.optInt("code") == 0) {
                // For Long or Integer callers a non-null "data" is converted to that type, so
                // {"code":0,"data":12} yields 12 as a Long for calculateSpaceChange. Other types
                // receive the stored value itself.
                if (!responseJson.isNull("data") && clazz.equals(Long.class)) {
                    ret = (T) new Long(responseJson.optLong("data"));
                } else if (!responseJson.isNull("data") && clazz.equals(Integer.class)) {
                    ret = (T) new Integer(responseJson.optInt("data"));
                } else {
                    ret = (T) responseJson.opt("data");
                }
            } else {
                throw SyncException.normalException(response.getBody(), null);
            }
        } else if (response.getReturnCode() == 106) {
            // Return code 106 becomes a network exception (code 3), which isNeedBreak treats as a
            // reason to stop. Every other non-200 code becomes a normal exception.
            throw SyncException.networkException(response.getReturnMsg(), null);
        } else {
            throw SyncException.normalException(response.getReturnMsg(), null);
        }

        return ret;
    }
}
