/*
 * Subscribes the application to a per-user MQTT topic on a push broker, parses each incoming JSON
 * payload into a PushEvent and hands it to registered listeners on a shared thread pool.
 * startSubscribe builds the client from a broker host taken from configuration or the edition and
 * a client id stored through the DB accessor, registers the callbacks, then connects. Each time
 * the client connects, connectComplete subscribes to the user's topic and fires an init event. If
 * creating the client or connecting fails, the client field is reset to null and a timer retries
 * after 5 seconds; once it succeeds, the field stays set and later calls return at once.
 */
package com.dordenia.framework.cloud.push;

import com.dordenia.framework.cloud.push.event.CloudPushListener;
import com.dordenia.framework.cloud.push.event.PushEvent;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.user.db.CloudUserManageDbAccessor;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class CloudPushManager {

    private final Logger logger = OriLog.getLogger(CloudPushManager.class);

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls share one
     * instance.
     */
    private static CloudPushManager inst = null;
    public static synchronized CloudPushManager getInstance() {
        if (null == inst) {
            inst = new CloudPushManager();
        }
        return inst;
    }
    private CloudPushManager() {
    }

    /**
     * Null means not started or the last attempt failed; any non-null value makes startSubscribe
     * return without doing anything, whatever user id it is given.
     */
    private MqttClient mqttClient;

    /**
     * A copy-on-write list lets firePushReceived iterate on a pool thread while listeners are
     * added or removed; each iteration sees the list as it was when iteration began.
     */
    private final List<CloudPushListener> pushListeners = new CopyOnWriteArrayList<>();
    /**
     * JSON keys in snake_case are matched to camelCase properties, and unknown keys are ignored
     * rather than failing the parse.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * One timer thread runs all retry tasks, one after another.
     */
    private final Timer checkConnTimer = new Timer();

    private CloudUserManageDbAccessor dbAccessor = new CloudUserManageDbAccessor();

    /**
     * The setting PushMqHost names the broker. Without it, only the edition "Release" selects the
     * production broker; null, empty or any other value selects the dev host.
     */
    private String getMqHost() {
        ParamConfig config = ParamConfigService.getInstance().getParamConfig("PushMqHost");
        if (config != null && !StringUtils.isEmpty(config.getValue())) {
            return config.getValue();
        }
        String envType = VersionManageService.getInstance().getEdition();
        return (null != envType && !envType.isEmpty() && envType.equals("Release"))?
                "mq.push-service.example" : "dev.push-service.example";
    }

    private final static String CLIENTID_CONFIG_ID = "push_mq_client_id";
    /**
     * Reuses the stored id only when it is non-empty and its text contains userId; otherwise it
     * stores and returns a new one, e.g. user 42 at millis 1700000000000 gives
     * "u_42_1700000000000".
     */
    private String getClientId(final String userId) {
        String clientId = dbAccessor.getCloudConfig(CLIENTID_CONFIG_ID);
        if (!StringUtils.isEmpty(clientId)) {
            if (!clientId.contains(userId)) {
                clientId = "u_" + userId + "_" + System.currentTimeMillis();
                dbAccessor.setCloudConfig(CLIENTID_CONFIG_ID, clientId);
            }
        } else {
            clientId = "u_" + userId + "_" + System.currentTimeMillis();
            dbAccessor.setCloudConfig(CLIENTID_CONFIG_ID, clientId);
        }
        return clientId;
    }

    public synchronized void startSubscribe(final String userId) {
        // The method is synchronized, so concurrent callers cannot build two clients; an empty or
        // null user id never starts a subscription.
        if (null != mqttClient || StringUtils.isEmpty(userId)) return;

        try {
            // Connects over plain TCP on port 1883; MemoryPersistence keeps in-flight QoS state in
            // memory only.
            mqttClient = new MqttClient(
                    "tcp://" + getMqHost() + ":" + 1883,
                    getClientId(userId),
                    new MemoryPersistence());
        } catch (MqttException ex) {
            logger.error(OriLog.logStack(ex));
            mqttClient = null;
            // The task captures userId and calls startSubscribe again on the timer thread, which
            // waits for this method's lock.
            checkConnTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startSubscribe(userId);
                }
            }, 5000);
        }
        // Reached with null only when construction failed and a retry is already scheduled.
        if (null == mqttClient) return;

        MqttConnectOptions connOpts = new MqttConnectOptions();
        connOpts.setUserName("cmc");
        connOpts.setPassword("<MQ_PASSWORD>".toCharArray());
        connOpts.setConnectionTimeout(10);
        // With a clean session the broker does not keep subscriptions across connections, which is
        // why connectComplete subscribes again on every connect.
        connOpts.setCleanSession(true);
        connOpts.setKeepAliveInterval(60);
        connOpts.setAutomaticReconnect(true);

        try {
            // The callback is registered before connect so connectComplete also runs for the first
            // connection.
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectionLost(Throwable cause) {
                    logger.error(OriLog.logStack(cause));
                    try {
                        mqttClient.reconnect();
                    } catch (MqttException e) {
                        logger.error(OriLog.logStack(e));
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    try {
                        logger.info("push data: " + new String(message.getPayload()));
                        // Parse and dispatch errors are caught here, so no exception escapes
                        // messageArrived into the MQTT client.
                        final PushEvent event = objectMapper.readValue(message.getPayload(), PushEvent.class);
                        firePushReceived(event);
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    try {
                        // The topic has the form "u_<userId>_push", e.g. "u_42_push", subscribed
                        // at QoS 2. The INIT event with null data follows every connect, including
                        // reconnects.
                        int[] qos = new int[]{2};
                        String[] topic = new String[]{"u_" + userId + "_push"};
                        mqttClient.subscribe(topic, qos);
                        firePushReceived(new PushEvent(PushEvent.EVENT_TYPE_INIT, null));
                    } catch (MqttException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            });

            // Blocks until connected or until the 10-second connection timeout runs out.
            mqttClient.connect(connOpts);

        } catch (MqttException ex) {
            logger.error(OriLog.logStack(ex));
            try {
                // The client is closed before the field is cleared, so a retry starts from a fresh
                // client.
                mqttClient.close();
            } catch (MqttException closeEx) {
                logger.error(OriLog.logStack(closeEx));
            }
            mqttClient = null;

            checkConnTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startSubscribe(userId);
                }
            }, 5000);
        }
    }

    public void addPushListener(CloudPushListener listener) {
        pushListeners.add(listener);
    }

    public void removePushListener(CloudPushListener listener) {
        pushListeners.remove(listener);
    }

    /**
     * Listeners run on a pool thread, not the MQTT callback thread, in list order; an exception
     * from one listener is logged and the rest still receive the event.
     */
    private void firePushReceived(final PushEvent event) {
        FixedThreadPool.getInstance().execute(() -> pushListeners.forEach(l -> {
            try {
                l.pushReceived(event);
            } catch (Exception e) {
                logger.error("firePushReceived failed.", e);
            }
        }));
    }

}
