/*
 * Applies one patch whose only step is a service-bus call asking the time-flow service to handle
 * old data, sent from the constructor with the patch code under DORDENIA_PATCH_NO.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 升级涉及到的sql及文件处理通过这个类实现
 * 2.2.092_Release_20190102_patch
 */
public class Dordenia22092_Release_20190102_patch {

    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20190102_patch.class);

    public Dordenia22092_Release_20190102_patch(){

        // timeflow数据升级
        oriTimeFlowUpdate("2.2.092_Release_20190102_patch");

     }


    /**
     * dordenia timeflow相关的数据升级
     */
    private void oriTimeFlowUpdate(String code){
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO", code);

            Service.execute("OriTimeFlowService.handleOldData", Info, true);

        } catch (Exception ex) {
            // The exception is logged and dropped, so a failed call does not stop construction.
            logger.error(ex);
        }
    }
}
