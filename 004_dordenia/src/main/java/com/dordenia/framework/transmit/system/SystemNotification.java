package com.dordenia.framework.transmit.system;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import org.apache.log4j.Logger;

/**
 * Typed view of one received message. The fields are copied at construction and exposed only
 * through getters.
 */
public class SystemNotification<T> {
    private Logger logger = OriLog.getLogger(SystemNotification.class);
    /**
     * Shared by all instances. Snake case maps keys such as "data_type" to dataType, and unknown
     * keys are ignored so that extra body fields do not fail the parse.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Getter
    private String msgid;
    @Getter
    private String subject;
    @Getter
    private InnerBody body;
    @Getter
    private Date sendTime;
    @Getter
    private Date receiveTime;

    @Getter
    @Setter
    public static class InnerBody<T>{
        private Integer type;
        private String dataType;
        private T data;
        private T dataDetail;
        private Integer action;
    }

    public SystemNotification(String msgid, String subject, JSONObject body, Date sendTime, Date receiveTime){
        this.msgid = msgid;
        this.subject = subject;
        this.sendTime = sendTime;
        this.receiveTime = receiveTime;
        try {
            // For "text/plain", data and dataDetail are read as String, which is the type
            // SystemNotificationManager casts data to. Any other type reads them as generic
            // objects.
            if (body.optString("data_type").equals("text/plain")) {
                this.body = objectMapper.readValue(body.toString(), new TypeReference<InnerBody<String>>(){});
            } else {
                this.body = objectMapper.readValue(body.toString(), new TypeReference<InnerBody<Object>>(){});
            }
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
        }
    }
}
