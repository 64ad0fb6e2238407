/*
 * Keeps one MQTT client subscribed to a per-user push topic and passes what arrives on to
 * registered listeners. doSubscribe builds the client, sets a callback, then connects. On connect,
 * the callback subscribes to the topic and sends an init event. Each failure to build or connect
 * closes the client, reports CONNECTION_FAILED and retries after 5 seconds on a timer. reSubscribe
 * shuts the current client down on the thread pool before calling doSubscribe again, and every one
 * of these paths reads and writes the shared mqttClient field.
 */
package com.dordenia.framework.push.core;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.push.event.PushConnectionListener;
import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.event.PushListener;
import com.dordenia.framework.push.util.PushConstants;
import com.dordenia.framework.user.service.CloudUserManageService;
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

public class PushManager {

  private final Logger logger = OriLog.getLogger(PushManager.class);

  /**
   * Current client. doSubscribe sets it, and it goes back to null after a failed build or connect
   * and in ReSubscribeJob.
   */
  private MqttClient mqttClient;
  /**
   * Copy-on-write lists let listeners be added or removed while a fire method is looping over
   * them, with no locking.
   */
  private List<PushListener> pushListeners;
  private List<PushConnectionListener> pushConnectionListeners;
  /**
   * With SNAKE_CASE, a property named fooBar is read from the JSON key foo_bar. Unknown keys are
   * skipped instead of failing the whole message.
   */
  private final ObjectMapper objectMapper = new ObjectMapper()
    .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  /**
   * Runs each delayed doSubscribe retry on its single timer thread, so queued retries run one
   * after another.
   */
  private final Timer checkConnTimer = new Timer();

  public PushManager() {
    pushListeners = new CopyOnWriteArrayList<>();
    pushConnectionListeners = new CopyOnWriteArrayList<>();
  }


  /**
   * 【注意】core的格式是：userId/guestId
   */
  public void subscribe(String topicCore) {
    // Runs on the caller's thread, which waits while the connect is tried, for up to the 10 second
    // connection timeout.
    doSubscribe(topicCore);
  }


  public void reSubscribe(String topicCore) {
    // Queued on the pool so the caller is not held up by the disconnect and the 3 second pause.
    FixedThreadPool.getInstance().execute(new ReSubscribeJob(topicCore));
  }

  class ReSubscribeJob implements Runnable {

    private String topicCore;

    public ReSubscribeJob(String topicCore) {
      this.topicCore = topicCore;
    }


    @Override
    public void run() {
      // The old client is shut down and dropped before a new one is built. Listeners hear
      // CONNECTION_FAILED even when there was no client.
      if (mqttClient != null) {

        try {
          if (mqttClient.isConnected()) mqttClient.disconnect();
          mqttClient.close(true);
        } catch (MqttException ex) {
          logger.error("diconnect mqttclient meet exception " + OriLog.logStack(ex));
        }

        try {
          mqttClient.close(true);
        } catch (MqttException ex) {
          logger.error("close mqttclient meet exception " + OriLog.logStack(ex));
        }

        mqttClient = null;
      }
      firePushConnectionChanged(PushConstants.CONNECTION_FAILED);

      try {
        // Waits 3 seconds before connecting again; an interrupt only cuts the wait short.
        Thread.sleep(3000);
      } catch (Exception ex) {
      }

      doSubscribe(topicCore);
    }
  }


  /**
   * Host order: a non-empty PushMqHost parameter wins. Otherwise the edition decides: exactly
   * Release picks the release host, and any other value, null or empty, picks the development
   * host.
   */
  private String getMqHost() {
    ParamConfig config = ParamConfigService.getInstance().getParamConfig("PushMqHost");
    if (config != null && config.getValue() != null && !config.getValue().isEmpty()) {
      return config.getValue();
    }
    String edition = VersionManageService.getInstance().getEdition();
    if (edition != null && !edition.isEmpty() && edition.equals("Release")) { //正式环境
      return "mq.push-host.example";
    }
    return "dev.push-host.example";
  }

  /**
   * 取用户的clientid，没有则本地生成
   */
  private String getClientId(String topicCore) {

    // Example: a stored id abc gives pc_abc. With no stored id, topicCore 42 at 1700000000000 ms
    // gives pc_42_1700000000000, so each call makes a new id.
    String clientId = CloudUserManageService.getInstance().getClientId();
    if (StringUtils.isEmpty(clientId)) {
      clientId = "pc_" + topicCore + "_" + System.currentTimeMillis();
    } else {
      clientId = "pc_" + clientId;
    }
    return clientId;
  }


  public void doSubscribe(String topicCore) {

    try {
      mqttClient = new MqttClient("tcp://" + getMqHost() + ":" + 1883
        , getClientId(topicCore)
        , new MemoryPersistence());

    } catch (MqttException ex) {
      logger.error(OriLog.logStack(ex));
      mqttClient = null;
      firePushConnectionChanged(PushConstants.CONNECTION_FAILED);
      // Retries the whole build in 5 seconds; control then reaches the null check below and
      // returns.
      checkConnTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          doSubscribe(topicCore);
        }
      }, 5 * 1000);
    }


    if (mqttClient == null) return;
    // Held in a final local so the callbacks keep using this client even after the field is
    // replaced or set to null.
    final MqttClient client = mqttClient;
    MqttConnectOptions options = new MqttConnectOptions();
    options.setUserName("cmc");
    options.setPassword("YOUR_MQ_PASSWORD".toCharArray());
    options.setConnectionTimeout(10);
    // A clean session keeps no subscriptions across connections. That is why connectComplete
    // subscribes again on every connect, including automatic reconnects.
    options.setCleanSession(true);
    options.setKeepAliveInterval(60);
    options.setAutomaticReconnect(true);
    try {

      // The callback is set before connect so the first connectComplete is delivered and the topic
      // gets subscribed.
      mqttClient.setCallback(new MqttCallbackExtended() {

        @Override
        public void connectionLost(Throwable thrwbl) {
          logger.error(OriLog.logStack(thrwbl));
          try {
            // Tries one reconnect at once; listeners are told CONNECTION_FAILED whether it works
            // or not.
            client.reconnect();
          } catch (MqttException e) {
            logger.error(OriLog.logStack(e));

          }
          firePushConnectionChanged(PushConstants.CONNECTION_FAILED);
        }

        @Override
        public void messageArrived(String topic, MqttMessage mm) throws Exception {
          try {
            logger.info("push data: " + new String(mm.getPayload()));

            // A payload that is not valid JSON for PushEvent is logged and dropped, and no
            // listener is called.
            PushEvent event = objectMapper.readValue(mm.getPayload(), PushEvent.class);
            firePushReceived(event);
          } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
          }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken imdt) {
        }

        @Override
        public void connectComplete(boolean bln, String string) {
          try {
            // The topic is u_<topicCore>_push, subscribed at QoS 2; for example, topicCore 42
            // subscribes to u_42_push.
            int[] Qos = {2};
            String[] topic1 = {"u_" + topicCore + "_push"};
            client.subscribe(topic1, Qos);

            // NOTE, 激活 push 行为.
            firePushReceived(new PushEvent(PushEvent.EVENT_TYPE_INIT, null));
          } catch (MqttException ex) {
            logger.error(OriLog.logStack(ex));
          }

          // CONNECTION_SUCCEED is reported even if the subscribe above threw.
          firePushConnectionChanged(PushConstants.CONNECTION_SUCCEED);
        }
      });

      // Blocking connect. An MqttException here takes the same close, notify and 5 second retry
      // path as a failed build.
      mqttClient.connect(options);

    } catch (MqttException ex) {

      logger.error(OriLog.logStack(ex));
      try {
        client.close(true);
      } catch (MqttException e) {
        logger.error(OriLog.logStack(e));
      }
      mqttClient = null;
      firePushConnectionChanged(PushConstants.CONNECTION_FAILED);
      checkConnTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          doSubscribe(topicCore);
        }
      }, 5 * 1000);
    }
  }

  public void addPushListener(PushListener listener) {
    pushListeners.add(listener);
  }

  public void removePushListener(PushListener listener) {
    pushListeners.remove(listener);
  }

  public void addPushConnectionListener(PushConnectionListener listener) {
    pushConnectionListeners.add(listener);
  }

  public void removePushConnectionListener(PushConnectionListener listener) {
    pushConnectionListeners.remove(listener);
  }

  /**
   * Delivery runs on the pool, off the MQTT callback thread. Each listener's exception is logged
   * so the others still get the event.
   */
  private void firePushReceived(PushEvent event) {
    FixedThreadPool.getInstance().execute(()->
      pushListeners.forEach(l -> {
        try {
          l.pushReceived(event);
        } catch (Exception e) {
          logger.error("firePushReceived failed.", e);
        }
      })
    );
  }


  /**
   * Unlike firePushReceived, this runs on the calling thread, which may be the MQTT callback,
   * timer or pool thread.
   */
  private void firePushConnectionChanged(int connectionState) {
    pushConnectionListeners.forEach(l -> {
      try {
        l.pushConnectionStateChanged(connectionState);
      } catch (Exception e) {
        logger.error("firePushConnectionChanged failed.", e);
      }
    });
  }
}
