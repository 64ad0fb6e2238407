/*
 * Turns a received message into a typed system notification. The message id, subject and times are
 * kept as given, and the JSON body is read again into an InnerBody with Jackson. Snake-case naming
 * maps keys such as data_type and data_detail onto the camel-case fields, and unknown keys are
 * ignored. SystemNotificationManager routes on the body type and uses the data type and data to
 * build its text.
 */
package com.dordenia.framework.transmit.system;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.util.Date;

import org.apache.log4j.Logger;

public class SystemNotification<T> {
    private Logger logger = OriLog.getLogger(SystemNotification.class);
    /**
     * Static and configured once, so all instances share it; a configured ObjectMapper can be
     * shared across threads.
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
     * type drives routing in SystemNotificationManager after it is rounded down to its thousand;
     * data holds the payload in the form dataType names.
     */
    public static class InnerBody<T>{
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

    public SystemNotification(String msgid, String subject, JSONObject body, Date sendTime, Date receiveTime){
        this.msgid = msgid;
        this.subject = subject;
        this.sendTime = sendTime;
        this.receiveTime = receiveTime;
        try {
            // A text/plain body binds data and dataDetail as strings, so the manager can cast data
            // to String. Any other type binds them as Object, which Jackson fills with maps, lists
            // or scalars. A null body throws here and ends in the catch.
            if (body.optString("data_type").equals("text/plain")) {
                this.body = objectMapper.readValue(body.toString(), new TypeReference<InnerBody<String>>(){});
            } else {
                this.body = objectMapper.readValue(body.toString(), new TypeReference<InnerBody<Object>>(){});
            }
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
    }

    public String getMsgid() {
        return msgid;
    }

    public String getSubject() {
        return subject;
    }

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
