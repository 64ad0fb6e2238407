/*
 * Sends requests through PipsClientUtil and turns each response into a JSONObject with returncode
 * and returnmsg keys, plus a result key on success. A 200 response with a usable body copies the
 * response code and message and stores the body. Any other code is copied as is, with no result. A
 * 200 with no usable body sets returncode -3. Any Throwable also sets -3, with the exception text
 * as the message.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.log4j.Logger;

public class SQLAdapter {
    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * The timeout flag picks PipsClientUtil.get when true and getBigBinary when false. Unlike the
     * other methods, this one requires a non-empty body and parses it as a JSONArray. For example,
     * a body of [] gives an empty result array with returncode 200, and an empty body gives -3
     * with the message invalidate results. A malformed body throws into the catch, which also
     * gives -3.
     */
    public JSONObject get(String url, boolean timeout) {
        JSONObject retObj = new JSONObject();
        JSONArray array = null;
        try {
            PipsResponse response = null;
            if (timeout)
                response = PipsClientUtil.get(url);
            else
                response = PipsClientUtil.getBigBinary(url);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == 200) {
                if (body != null && body.length() > 0) {
                    array = new JSONArray(body);
                    retObj.put("result", array);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", -3);
                    retObj.put("returnmsg", "invalidate results");
                }

            } else {
                // A code other than 200 passes through unchanged, so callers see the response's
                // own code and message rather than -3.
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable ex) {
            // The puts are wrapped in a second try because recording the failure can itself throw.
            // In that case only the log entry remains, and the returned object may lack the keys.
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }

        }
        return retObj;

    }

    /**
     * Stores the body as a raw string rather than parsing it. Only a null body counts as invalid,
     * so an empty string on a 200 response still succeeds.
     */
    public JSONObject post(String url, Part[] parts) {
        JSONObject retObj = new JSONObject();
        try {
            PipsResponse response = PipsClientUtil.post(url, parts);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == 200) {
                if (body != null) {
                    retObj.put("result", body);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", -3);
                    retObj.put("returnmsg", "invalidate results");
                }
            } else {
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }

        }
        return retObj;

    }

    /**
     * Handles the response the same way as post, but sends the parts through PipsClientUtil.put.
     */
    public JSONObject put(String url, Part[] parts) {
        JSONObject retObj = new JSONObject();
        try {
            PipsResponse response = PipsClientUtil.put(url, parts);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == 200) {
                if (body != null) {
                    retObj.put("result", body);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", -3);
                    retObj.put("returnmsg", "invalidate results");
                }
            } else {
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }

        }
        return retObj;

    }

    /**
     * Handles the response the same way as post but sends no request parts. A 200 response with a
     * null body returns -3.
     */
    public JSONObject delete(String url) {

        JSONObject retObj = new JSONObject();
        try {
            PipsResponse response = PipsClientUtil.delete(url);

            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            if (code == 200) {
                if (body != null) {
                    retObj.put("result", body);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", -3);
                    retObj.put("returnmsg", "invalidate results");
                }
            } else {
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }
        return retObj;

    }
}
