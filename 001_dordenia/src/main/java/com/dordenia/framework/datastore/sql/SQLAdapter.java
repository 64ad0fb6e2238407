/*
 * Turns calls made through PipsClientUtil into JSON objects of one shape: returncode, returnmsg
 * and, on success, result. A reply code of 200 keeps the body as result, and other codes and
 * messages are copied through as they are. A missing body, or any Throwable, becomes returncode
 * -3. get parses the body as a JSON array, while post, put and delete keep it as raw text.
 * Failures are logged and reported in the returned object rather than thrown.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.pips.PipsClientUtil;
import com.dordenia.framework.pips.PipsResponse;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.log4j.Logger;

public class SQLAdapter {

    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Fetches the url and expects a JSON array body; for example a 200 reply with body [{"id":1}]
     * gives that one-row array as result, returncode 200 and the reply message.
     */
    public JSONObject get(String url) {
        JSONObject retObj = new JSONObject();
        JSONArray array = null;
        try {
            PipsResponse response = PipsClientUtil.get(url);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();
            if (code == 200) {
                // An empty body is rejected here as well as a null one, since it cannot be parsed
                // as an array; a body that is not valid JSON throws and lands in the catch below
                // with -3.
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
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable ex) {
            // Catching Throwable means even errors from the client call come back as -3 with the
            // exception's text instead of propagating; the inner catch only guards the puts and
            // the logging.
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
     * Sends the multipart parts; unlike get, the body is stored as a plain string and an empty
     * body still counts as success, so a 200 with an empty body yields an empty result and
     * returncode 200.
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
     * Same mapping as post, using the client's put call with the given parts.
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
     * Same mapping as post, but the request carries no parts, so everything the server needs must
     * be in the url's query string.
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
