/*
 * Applies this patch through one service-bus call made from the constructor: the timeflow timer
 * service's old-data handling, given this patch's code under DORDENIA_PATCH_NO. There is no SQL
 * step and no sqlService field. Any exception from the call is logged and swallowed, so a failing
 * call does not stop construction.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**********************************************************************************
 * C:2.2.092_Release_20190102_patch
 * 1.TimeFlow旧数据处理
 **********************************************************************************/
public class Dordenia22092_Release_20190102_patch {

    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20190102_patch.class);

    public Dordenia22092_Release_20190102_patch() {
        // 处理TimeFlow的旧数据
        this.oriTimeFlowUpdate("2.2.092_Release_20190102_patch");
    }

    /**
     * 1.处理TimeFlow的旧数据
     */
    private void oriTimeFlowUpdate(String code) {
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO", code);
            Service.execute("TimeFlowTimerService.handleOldData", Info, true);
        } catch (Exception exception) {
            logger.error(exception);
        }
    }

}
