/*
 * Client for the cloud sync service. Each method sends one request (a JSON POST, a query-string
 * GET or a binary POST) for sync sessions (create, accept, get, abort, finish) or transfers
 * (query, get, start, send, receive, feedback). Every request carries the device id read at
 * construction and an access ticket fetched from CloudUserManageService on each call. Each method
 * folds the outcome into a JSONObject with returncode and returnmsg, plus result on success; a 200
 * without a body becomes 450, and any thrown error becomes -3 with the exception text. The caller
 * supplies the session and transfer ids that link the calls.
 */
package com.dordenia.framework.datasync.comm;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class CloudDataChannelAccesser {
  /**
   * Logger named after the runtime class, so a subclass logs under its own name.
   */
  private Logger logger = OriLog.getLogger(this.getClass());
  /**
   * Read once per accessor instance; every request sends it as deviceid.
   */
  private String deviceId = DeviceUtils.getDeviceId();

  /**
   * Posts only the device id. On 200 the raw body text becomes result, and a null or empty body
   * gives 450. Other codes pass through with the server message.
   */
  public JSONObject createSession() throws JSONException {
    JSONObject retObj = new JSONObject();
    try {
      JSONObject obj = new JSONObject();
      obj.put("deviceid", deviceId);
      String url = "/sync/session/create";
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() <= 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", body);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
        }
      } else {
        retObj.put("returncode", code);
        retObj.put("returnmsg", msg);
      }
    } catch (Throwable ex) {
      // Throwable, not only Exception, is caught, so even errors come back as code -3; the inner
      // catch only guards these puts.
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
   * Sends the session and device ids. Here only a null body yields 450; an empty body is returned
   * as result with code 200.
   */
  public JSONObject acceptSession(String sessionId) throws JSONException {
    JSONObject retObj = new JSONObject();
    try {
      JSONObject obj = new JSONObject();
      obj.put("sessionid", sessionId);
      obj.put("deviceid", deviceId);
      String url = "/sync/session/accept";
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() < 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", body);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Same request shape as acceptSession, sent to the abort endpoint. It declares no checked
   * exception; like the others, it reports every failure as code -3 rather than throwing.
   */
  public JSONObject abortSession(String sessionId) {
    JSONObject retObj = new JSONObject();
    try {
      JSONObject obj = new JSONObject();
      obj.put("sessionid", sessionId);
      obj.put("deviceid", deviceId);
      String url = "/sync/session/abort";
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() < 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", body);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Posts session and device ids to the finish endpoint; result handling matches acceptSession, so
   * only a null body gives 450.
   */
  public JSONObject finishSession(String sessionId) {
    JSONObject retObj = new JSONObject();
    try {
      JSONObject obj = new JSONObject();
      obj.put("sessionid", sessionId);
      obj.put("deviceid", deviceId);
      String url = "/sync/session/finish";
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() < 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", body);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * GET with the ids in the query string. The body is parsed into a JSONObject, so a non-JSON body
   * throws inside the try and is reported as -3, not 450; an empty or null body gives 450.
   */
  public JSONObject getSession(String sessionId) throws JSONException {
    JSONObject retObj = new JSONObject();
    try {
      String url = "/sync/session/get?sessionid=" + sessionId + "&deviceid=" + deviceId;
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.get(url, token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() <= 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", new JSONObject(body));
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Like getSession, but the body must be a JSON array. A body of [] is non-empty text, so it
   * returns 200 with an empty JSONArray rather than 450.
   */
  public JSONObject queryActiveTrans(String sessionId) {
    JSONObject retObj = new JSONObject();
    try {
      String url = "/sync/trans/query?sessionid=" + sessionId + "&deviceid=" + deviceId;
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.get(url, token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() <= 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", new JSONArray(body));
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Adds transid to the query. The result is the body parsed as a JSONObject, and a parse failure
   * is reported as -3.
   */
  public JSONObject getTrans(String sessionId, String transId) {
    JSONObject retObj = new JSONObject();
    try {
      String url = "/sync/trans/get?sessionid=" + sessionId + "&transid=" + transId + "&deviceid=" + deviceId;
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.get(url, token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() <= 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", new JSONObject(body));
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Posts the transfer description: props as given, the total datasize and the block count. The
   * raw body text is the result; a null or empty body gives 450.
   */
  public JSONObject startTrans(String sessionId, String props, long size, int blocks) {
    JSONObject retObj = new JSONObject();
    try {
      JSONObject obj = new JSONObject();
      obj.put("sessionid", sessionId);
      obj.put("deviceid", deviceId);
      obj.put("props", props);
      obj.put("datasize", size);
      obj.put("blocks", blocks);
      String url = "/sync/trans/start";
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() <= 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", body);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Uploads one block through postBinary, which receives the JSONObject itself, with the File
   * object under file, rather than JSON text; listener is passed through unchanged.
   */
  public JSONObject sendTrans(String sessionId, String transId, String sendFilePath, int block, CloudClientListener listener) {
    JSONObject retObj = new JSONObject();
    try {
      JSONObject obj = new JSONObject();
      obj.put("sessionid", sessionId);
      obj.put("transid", transId);
      obj.put("deviceid", deviceId);
      obj.put("block", block);
      File sendFile = new File(sendFilePath);
      // filename is the last path segment, e.g. data/x/b3.bin gives b3.bin; this method does not
      // check that the file exists.
      obj.put("filename", sendFile.getName());
      obj.put("file", sendFile);

      String url = "/sync/trans/send";
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.postBinary(url, obj, token, listener);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        // Only a null body yields 450; an empty body is returned as result.
        if (body == null || body.length() < 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", body);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Downloads one block by GET, passing 3 and the listener on to CloudClientUtil.get. Success is
   * judged by the input stream, not by body text.
   */
  public JSONObject receiveTrans(String sessionId, String transId, int block, CloudClientListener listener) throws JSONException {
    JSONObject retObj = new JSONObject();
    try {
      String url = "/sync/trans/receive?sessionid=" + sessionId + "&transid=" + transId + "&deviceid=" + deviceId + "&block=" + block;
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.get(url, token, 3, listener);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      InputStream stream = response.getInputstream();
      if (code == 200) {
        if (stream == null) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          // The stream goes into result unread and is not closed here, so reading and closing it
          // is left to the caller.
          retObj.put("result", stream);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
   * Posts feedback text for a transfer. The raw body is the result, and only a null body gives
   * 450.
   */
  public JSONObject feedbackTrans(String sessionId, String transId, String feedback) {
    JSONObject retObj = new JSONObject();
    try {
      JSONObject obj = new JSONObject();
      obj.put("sessionid", sessionId);
      obj.put("transid", transId);
      obj.put("deviceid", deviceId);
      obj.put("feedback", feedback);
      String url = "/sync/trans/feedback";
      String token = CloudUserManageService.getInstance().getAccessTicket();
      CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
      int code = response.getReturnCode();
      String msg = response.getReturnMsg();
      String body = response.getBody();
      if (code == 200) {
        if (body == null || body.length() < 0) {
          retObj.put("returncode", 450);
          retObj.put("returnmsg", "invalidate results");
        } else {
          retObj.put("result", body);
          retObj.put("returncode", code);
          retObj.put("returnmsg", msg);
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
