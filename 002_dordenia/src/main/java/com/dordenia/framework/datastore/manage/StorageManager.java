package com.dordenia.framework.datastore.manage;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.os.fs.FileSystemUtils;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;

import org.apache.log4j.Logger;

public class StorageManager {
    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * getInstance builds a new service, with a new SQLManager, on each call, so this manager does
     * not share the field with other callers.
     */
    private SQLStorageService storageService = SQLStorageService.getInstance();

    /**
     * The thread is built with this manager as its argument, but it does not start until
     * startCheckNeedCleanUp is called.
     */
    private DataStoreCleanUpThread cleanUpThread = new DataStoreCleanUpThread(this);

    /**
     * Returns the freelist bytes plus the sizes of the -shm and -wal files. For example, 1000 free
     * pages of 4096 bytes plus a 1 MiB -wal file gives 4,096,000 + 1,048,576 = 5,144,576. The sum
     * is assigned only at the end, so an exception while fetching the user yields 0 even when the
     * freelist query worked.
     */
    public long getGarbageSize() {
        long ret = 0;

        try {

            //1.get free list count
            long freeSize = getGarbageSizeFromDb();

            //cal temporary space
            String userId = PipsUserManageService.getInstance().getCurrentUser()
                    .getUserId();

            long tmpSize = calDbTmpFileSize(userId);

            ret = freeSize + tmpSize;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    private long getGarbageSizeFromDb() {
        long ret = 0;
        try {
            long freelistCount = 0;

            String sql = "PRAGMA freelist_count;";

            JSONObject retObj = storageService.executeSQL(sql);

            int retCode = retObj.optInt("returncode");

            String retMsg = retObj.optString("returnmsg");

            if (retObj.optInt("returncode") == 1) {
                JSONArray array = retObj.optJSONArray("result");
                freelistCount = array.optJSONObject(0).optLong("freelist_count");
            }else{
                logger.error("PRAGMA freelist_count failed" + retCode + " " + retMsg);
                return ret;
            }

            if (freelistCount == 0) {
                return ret;
            }

            long pageSize = 0;

            sql = "PRAGMA page_size;";

            retObj = storageService.executeSQL(sql);

            retCode = retObj.optInt("returncode");

            retMsg = retObj.optString("returnmsg");

            if (retCode == 1) {
                JSONArray array = retObj.optJSONArray("result");

                pageSize = array.optJSONObject(0).optLong("page_size");

                ret = pageSize * freelistCount;
            }else{
                logger.error("PRAGMA page_size failed" + retCode + " " + retMsg);
                return ret;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Returns the file size minus the freelist bytes, plus 52,428,800 (50 MiB). For example, a 200
     * MiB file with 30 MiB free needs 170 + 50 = 220 MiB. If the user's .db file is not found, it
     * logs the file's state and returns 0.
     */
    public long getNeedExSpaceForCleanUp() {
        long exSpace = 0;
        try {
            String userId = PipsUserManageService.getInstance().getCurrentUser()
                    .getUserId();

            File userDbFile = new File(DataStoreConstants.PATH_DB + File.separator + "user_" + userId + ".db");

            if (userDbFile.isFile() && userDbFile.exists()) {
                //1.get db file size
                long dbSize = OFileTool.getFileSize(userDbFile);
                //2.get free list size
                long freeSize = getGarbageSizeFromDb();
                //3.calculate whether free list surplus extra space
                // if need clean up add extra 50M.
                exSpace = dbSize - freeSize + 50 * 1024 * 1024;
                return exSpace;
            } else {
                logger.error(userDbFile.getName() + " : " + userDbFile.isFile() + " " + userDbFile.exists());
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return exSpace;
    }

    /**
     * Boolean.parseBoolean gives true only for the text true, in any letter case. A missing
     * config, a null value or any other text therefore falls back to checking the current
     * partition.
     */
    public boolean isSpaceEnoughForCleanUp() {
        boolean crossPartition = false;
        try {

            ParamConfig config = ParamConfigService.getInstance().getParamConfig("DbCleanUpCrossPartition");
            if (config != null) {
                crossPartition = Boolean.parseBoolean(config.getValue());
            }else{
                logger.error("dbcleanupcrosspartition config is null");
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        if (crossPartition) {
            return isSpaceEnoughForAllDiskPartition();
        } else {
            return isSpaceEnoughForCurDiskPartition();
        }
    }

    /**
     * Returns true as soon as one root that FileSystemUtils reports as a local disk has at least
     * the needed free space. Roots that are not local are skipped, and a need of 0 passes on any
     * local root.
     */
    public boolean isSpaceEnoughForAllDiskPartition() {
        boolean ret = false;
        try {
            long exSpace = getNeedExSpaceForCleanUp();
            File[] subFiles = File.listRoots();
            for (int i = 0; i < subFiles.length; i++) {
                File subFile = subFiles[i];
                boolean isLocalDisk = FileSystemUtils.isLocalDisk(subFile);
                if (isLocalDisk) {
                    long freeSpace = subFile.getFreeSpace();
                    if (freeSpace >= exSpace) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Uses only the first root whose upper-cased absolute path starts with the current partition
     * string. The loop stops there whether or not that root has room, and the result is false if
     * no root matches.
     */
    public boolean isSpaceEnoughForCurDiskPartition() {
        boolean ret = false;
        try {
            long exSpace = getNeedExSpaceForCleanUp();
            File[] subFiles = File.listRoots();
            for (int i = 0; i < subFiles.length; i++) {
                File subFile = subFiles[i];
                String curDiskPart = FileSystemUtils.getCurrentDiskPartition();
                String rootPath = subFile.getAbsolutePath().toUpperCase();
                if (rootPath.startsWith(curDiskPart)) {
                    long freeSpace = subFile.getFreeSpace();
                    if (freeSpace >= exSpace) {
                        ret = true;
                    }
                    break;
                }
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    public void startCheckNeedCleanUp() {
        cleanUpThread.start();
    }

    /**
     * Sums the files in the database directory whose names start with user_ plus the userId plus
     * .db- and end in .db-shm or .db-wal. A null or empty userId gives 0.
     */
    private long calDbTmpFileSize(String userId) {
        long ret = 0;
        if (userId == null || userId.isEmpty()) {
            return ret;
        }
        File dbDir = new File(DataStoreConstants.PATH_DB);

        try {
            if (dbDir.isDirectory()) {
                File[] subFiles = dbDir.listFiles();
                for (int i = 0; i < subFiles.length; i++) {
                    File subFile = subFiles[i];
                    // Because the prefix ends in .db-, user_1 does not match user_12's files, and
                    // the main .db file itself is never counted.
                    if (subFile.getName().startsWith("user_" + userId + ".db-")) {
                        if (subFile.getName().endsWith(".db-shm") || subFile.getName().endsWith(".db-wal"))
                            ret += OFileTool.getFileSize(subFile);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception partway through the listing is logged, and the sum gathered up to that
            // point is returned.
            logger.error("caldbtmpfilesize execute throws exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

}
