/*
 * Applies the 2.1.091 upgrade in a fixed order: delete synced data-sync records, re-encode the
 * current user's head image, run a bundled SQL script, then ask the explorer and contacts services
 * to upgrade their data with the version string. Most steps catch and log their own exceptions so
 * later steps still run; executeSql does not, so an exception there escapes the constructor and
 * skips both service calls, and UpdExecute logs it and leaves the entry unrecorded for the next
 * run.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class Dordenia21091_Release_20170908 {
    private static final Logger logger = OriLog.getLogger(Dordenia21091_Release_20170908.class);

    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    /**
     * Classpath resource of the script, passed to UpdExecuteUtil.executeSql.
     */
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia21091_Release_20170908.sql";

    /**
     * Construct one.
     */
    public Dordenia21091_Release_20170908() {
        String verNo = "2.1.091_Release_20170908";
        this.handleDataSyncRecord();
        // Works on whichever user getCurrentUser returns at upgrade time; if that is null, the
        // resulting exception is caught and logged and the steps after it still run.
        this.handleUserHead();
        this.executeSql();
        this.oriExplorerUpdate(verNo);
        this.oriContactsUpdate(verNo);
    }

    /**
     * handle data sync record.
     */
    private void handleDataSyncRecord() {
        try {
            // Only rows with syncstate 1 are removed; rows in any other state are kept.
            String sql = "delete from fw.dsync_syncrecord where syncstate=1";
            JSONObject ret = sqlService.executeSQL(sql);
            // Any returncode other than 1 logs the whole response; the delete is not retried.
            if(ret.optInt("returncode") != 1) {
                logger.error("handledatasyncrecord error: " + ret.toString());
            }
        } catch(Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * handle user head.
     */
    private void handleUserHead() {
        try {
            PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
            byte[] head = user.getUserhead();
            // A user with no head image is left untouched; otherwise the bytes are decoded into an
            // image and encoded again, and the new bytes replace the old through updateUser, whose
            // result is only logged.
            if(head != null) {
                BufferedImage image = OFileTool.bytesToImage(head);
                byte[] newHead = OFileTool.imageToBytes(image);
                // update user head.
                user.setUserhead(newHead);
                boolean updateRet = PipsUserManageService.getInstance().updateUser(user);
                logger.info("handleuserhead ret：" + updateRet);
            }
        }
        catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * execute sql.
     */
    private void executeSql() {
        // An existing channel.dordenia_message table marks the script as already applied. The script
        // and the cache reload are then both skipped.
        boolean exist = sqlService.checkTableExists("channel.dordenia_message");
        if(exist) {
            logger.info("table exists, need not to execute sql");
            return ;
        }
        UpdExecuteUtil.executeSql(sqlPath);

        // reload perception node cache.
        this.reloadPercNodeCache();
    }

    /**
     * reload perception node cache.
     */
    private void reloadPercNodeCache() {
        try {
            JSONObject Info = new JSONObject();
            Service.execute("OriExplorerService.loadPercNodeCache", Info, true);
        }
        catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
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
     * oricontacts update.
     * @param code
     */
    private void oriContactsUpdate(String code) {
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);
            // The contacts service receives the same version string under the same key as the
            // explorer call above.
            Service.execute("OriContactsService.dataUpgrade", Info, true);
        }
        catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
