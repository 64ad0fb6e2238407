/*
 * Passes the release version string to two services, first the explorer service's handleWrongData,
 * then the time-flow service's handleOldData. Each call has its own try block, so a failure in one
 * does not stop the other and no exception from either leaves the constructor, which lets
 * UpdExecute record the entry.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia20090_Release_20170715 {
    private static final Logger logger = OriLog.getLogger(Dordenia20090_Release_20170715.class);

    /**
     * construct one.
     */
    public Dordenia20090_Release_20170715() {
        // Sent to the services under the key DORDENIA_VESION_NO, spelled as the services read it.
        String verNo = "2.0.090_Release_20170715";
        this.oriExplorerUpdate(verNo);
        this.oriTimeFlowUpdate(verNo);
    }

    /**
     * oriexplorer update.
     * @param code
     */
    private void oriExplorerUpdate(String code) {
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);
            Service.execute("OriExplorerService.handleWrongData", Info, true);
        }
        catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * oritimeflow update.
     * @param code
     */
    private void oriTimeFlowUpdate(String code) {
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);
            Service.execute("OriTimeFlowService.handleOldData", Info, true);

        }
        catch (Exception ex) {
            // Unlike oriExplorerUpdate, this logs the exception object itself rather than its
            // formatted stack.
            logger.error(ex);
        }
    }

}
