/*
 * Static helpers for launch. They close the native start window and mark that with a lock file,
 * start background threads that fill the file-item cache and set up the web client, and create a
 * directory-plus-lock-file pair. createClosedLock is shared by closeStartWindow and UserHandler's
 * registration. Every helper logs exceptions instead of throwing them.
 */
package com.dordenia.framework.launch.util;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.launch.constants.LaunchConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.WebClientManager;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import org.apache.log4j.Logger;

public class LaunchUtils {

    private static Logger logger = OriLog.getLogger(LaunchUtils.class);

	public static void closeStartWindow() {
		try {
			ONativeFunctions nativeFunc = new ONativeFunctions();
			nativeFunc.closeWindow(UIAdapterUtil.getInstance().getGlobalString("System_Start_Load_Name"));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		
		// Runs outside the try, so the lock file is written even when closing the window throws.
		createClosedLock(LaunchConstants.LAUNCH_TEMPDIR,
						LaunchConstants.LAUNCH_CLOSELOCKFILE);
	}

    public static void initFileSystemCache(){
        // The try covers only creating and starting the thread; exceptions thrown inside run are
        // not caught here. The same holds for loadCEF.
        try {
            new Thread(new Runnable(){
                public void run(){
                    FileItemManager manager = new FileItemManager();
                    manager.initCaches();
                }
            }).start();

        } catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }

    public static void loadCEF(){
        try {
            new Thread(new Runnable() {
                public void run() {
                    WebClientManager.getInstance().initClient();
                }
            }).start();
        } catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * A plain file sitting at the directory path is deleted and replaced by a directory. An
     * existing lock file is left untouched.
     */
    public static void createClosedLock(String parentDirPath, String filePath){
        try {
            File launchTmpDir = new File(parentDirPath);
            if(!launchTmpDir.exists()){
                launchTmpDir.mkdirs();
            } else if(launchTmpDir.isFile()){
                launchTmpDir.delete();
                launchTmpDir.mkdirs();
            }

            File lockFile = new File(filePath);
            if(!lockFile.exists()) {
                lockFile.createNewFile();
            }
        } catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }
}
