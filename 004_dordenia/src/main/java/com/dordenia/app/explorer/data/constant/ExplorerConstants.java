/*
 * Collects shared string and int constants: snippet type names, the application name,
 * message-center business type codes and action, app identifiers, the cloud-sync channel and sync
 * version numbers.
 */
package com.dordenia.app.explorer.data.constant;

public interface ExplorerConstants {


    /**
     * 信息成分snippet类型
     */
    String INFOSNIPPET_SEMANTIC = "semantic";
    /**
     * Each snippet kind's value is its constant's suffix in lowercase; for example,
     * INFOSNIPPET_PROPERTY is "property".
     */
    String INFOSNIPPET_INFOCAT = "infocat";
    String INFOSNIPPET_INHERTITLE = "inhertitle";
    String INFOSNIPPET_PROPERTY = "property";
    String INFOSNIPPET_MAINSTRUCT = "mainstruct";
    String INFOSNIPPET_ANNOTATION = "annotation";
    String INFOSNIPPET_TRAVELRECORD = "travelrecord";
    String INFOSNIPPET_USERECORD = "userecord";
    String INFOSNIPPET_SHARERECORD = "sharerecord";
    String INFOSNIPPET_RELATION = "relation";
    String INFOSNIPPET_RELATIONVAL = "relationval";

    /**
     * 框架名称
     */
    String APP_NAME = "OriExplorer";

    /**
     *  消息中心bType = 1
     */
    int MSGCENTER_BTYPE_INITINFO = 1;
    /**
     *  消息中心bType = 2
     */
    int MSGCENTER_BTYPE_SHARE = 2;
    /**
     *  消息中心bType = 3
     */
    int MSGCENTER_BIZTYPE_SYNC = 3;
    /**
     *  消息中心分享接收数据类型 bType
     */
    int MSGCENTER_BTYPE_RECEIVE_SHARE = 4;

    /**
     * 消息中心action
     */
    String MSG_ACTION_SHARE = "share";

    /**
     * 应用appId
     */
    String APP_ID = "YOUR_APP_ID";


    /**
     * A second application identifier, kept separate from APP_ID.
     */
    String APP_SENSESTRU_ID = "YOUR_SENSESTRU_APP_ID";

    /**
     * 云同步channel
     */
    String CLOUD_CHANNEL = "explorer";

    /**
     * 云同步版本号
     */
    int VERSION_CUR_INFO = 1;
    /**
     * Info and info groups each pair a current sync version with a minimum one; all four are 1
     * here.
     */
    int VERSION_MIN_INFO = 1;
    int VERSION_CUR_INFOGROUP = 1;
    int VERSION_MIN_INFOGROUP = 1;

}
