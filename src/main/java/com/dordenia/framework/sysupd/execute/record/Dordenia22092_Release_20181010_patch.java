/*
 * Applies one patch whose only step is a service-bus call to the channel service's data upgrade,
 * sent from the constructor with the patch code; no SQL or file work is done.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 升级涉及到的sql及文件处理通过这个类实现
 * 2.2.092_Release_20181010
 */
public class Dordenia22092_Release_20181010_patch {

    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20181010_patch.class);

    public Dordenia22092_Release_20181010_patch(){

        // channel数据升级
        oriChannelUpdate("2.2.092_Release_20181010_patch");

     }


    /**
     * dordenia channel相关的数据升级
     */
    private void oriChannelUpdate(String code){
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            // The code travels under the key DORDENIA_PATCH_NO, while the version classes use
            // DORDENIA_VESION_NO.
            Info.put("DORDENIA_PATCH_NO", code);

            Service.execute("OriChannelService.dataUpgrade", Info, true);

        } catch (Exception ex) {
            // An Exception from the upgrade call is logged here and does not leave the
            // constructor.
            logger.error(ex);
        }
    }
}
