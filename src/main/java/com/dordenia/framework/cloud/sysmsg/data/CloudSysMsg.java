/*
 * Holds one system message: id, subject, send and receive times, and a body that Jackson parses
 * from a JSONObject. When data_type is exactly "text/plain", the body is typed InnerBody<String>
 * so data is a String; otherwise it is InnerBody<Object> and data holds Jackson's generic maps,
 * lists or scalars. A body that cannot be parsed makes the constructor throw
 * IllegalArgumentException, so the object is never created.
 */
package com.dordenia.framework.cloud.sysmsg.data;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.util.Date;

import org.apache.log4j.Logger;

public class CloudSysMsg<T> {

    private Logger logger = OriLog.getLogger(CloudSysMsg.class);

    /**
     * One mapper shared by all instances: data_type maps to dataType and data_detail to
     * dataDetail, and unknown keys are ignored.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private String msgid;
    private String subject;
    private InnerBody body;
    private Date sendTime;
    private Date receiveTime;

    /**
     * data and dataDetail share the single type parameter T, so both are parsed with the same
     * type.
     */
    public static class InnerBody<T> {
        private Integer type;
        private String dataType;
        private T data;
        private T dataDetail;
        private Integer action;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public T getDataDetail() {
            return dataDetail;
        }

        public void setDataDetail(T dataDetail) {
            this.dataDetail = dataDetail;
        }

        public Integer getAction() {
            return action;
        }

        public void setAction(Integer action) {
            this.action = action;
        }
    }

    public CloudSysMsg(String msgid, String subject, JSONObject body, Date sendTime, Date receiveTime) {
        this.msgid = msgid;
        this.subject = subject;
        this.sendTime = sendTime;
        this.receiveTime = receiveTime;

        try {
            // The match is exact and case-sensitive; any other value, e.g. "text/html", takes the
            // Object branch.
            if (body.optString("data_type").equals("text/plain")) {
                // The JSONObject is written back to text so Jackson can parse it into the typed
                // body.
                this.body = objectMapper.readValue(body.toString(), new TypeReference<InnerBody<String>>(){});
            } else {
                this.body = objectMapper.readValue(body.toString(), new TypeReference<InnerBody<Object>>(){});
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            // The original parse exception is kept as the cause.
            throw new IllegalArgumentException("Cannot parse system message body", e);
        }
    }

    public String getMsgid() {
        return msgid;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the raw type, so callers cast data themselves, as notifyRecvMsg does for text/plain.
     */
    public InnerBody getBody() {
        return body;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }
}
