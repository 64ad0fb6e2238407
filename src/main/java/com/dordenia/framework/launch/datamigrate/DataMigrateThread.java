/*
 * Runs the data migration on its own thread and reports on it in the progress window. The
 * constructor creates the migration object, whose events become detail text, and the frame, which
 * is then opened on the event thread. run copies a data folder on 32-bit systems, executes the
 * scripts in index order until one fails, and removes the version file and the data folder only
 * when everything succeeded. UI updates are posted through SwingUtilities.invokeLater, and the
 * final result picks between the frame's success and error dialogs.
 */
package com.dordenia.framework.launch.datamigrate;

import com.dordenia.framework.sysupd.execute.record.Dordenia1xto20DataMigrate;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class DataMigrateThread extends Thread{
    private Logger logger = OriLog.getLogger(getClass());

    private DataMigrateFrame frame;
    private Dordenia1xto20DataMigrate dataMigrate;
    private int totalCount;
    private boolean copyFailed;
    /**
     * The source of each migration event is turned into text with String.valueOf, so a null source
     * shows as "null".
     */
    private ChangeListener dataMigrateListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            processDetail(String.valueOf(e.getSource()));
        }
    };

    /**
     * mainProListener is not used here; it is passed to the frame, which fires it after the
     * success alert closes.
     */
    public DataMigrateThread(ChangeListener mainProListener, JFrame launchFrame) {
        super("DataMigrateThread");

        dataMigrate = new Dordenia1xto20DataMigrate(dataMigrateListener);

        frame = new DataMigrateFrame(mainProListener, dataMigrate, launchFrame);
        // Setting the bar's total and opening the frame are deferred to the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.getProcessPane().getProgressBar().setTcount(dataMigrate.getScriptCount());

                frame.open();
            }
        });
    }

    public void run() {
        boolean allSuc = true;

        // Stored in a field because process reads it later on the event thread to compute
        // percentages.
        totalCount = dataMigrate.getScriptCount();

        // Posts 0% before any work starts, so the rate label is filled from the beginning.
        process(0);
        // 32位系统下先复制cydowdata文件夹。
        if (OsTool.getOsBits() == 32) {
        	processDetail(UIAdapterUtil.getInstance().getGlobalString("Launch_DataMigrate_Prepare"));
        	// A failed copy is logged, and the scripts are then skipped.
        	copyCydowdataDir();
        	allSuc = !copyFailed;
        }
        // Because allSuc is part of the loop condition, a failed copy means no script runs. A
        // false result stops the loop and leaves later indexes unrun. process(i + 1) reports
        // completed scripts only: after script 0 of 4 it shows 25%.
        for (int i = 0; allSuc && i < totalCount; i++) {
            boolean ret = dataMigrate.executeScript(i);

            if(!ret){
                allSuc = false;
                break;
            }

            process(i + 1);
        }

        if(allSuc){
        	// 数据迁移之后，删除lastversion.txt和cydowdata文件夹。
        	File version = new File(firstXVersionFile);
        	// The result of the delete is only logged; a file that cannot be removed does not turn
        	// success into failure.
        	boolean delRet = version.delete();
        	logger.info("datamigrate success,delete lastversion.txt："+delRet);
        	try {
				// Removes cydowdata under the working directory, the same relative path the 32-bit
				// copy writes to. An IOException is logged and the run still counts as a success.
				FileUtils.deleteDirectory(new File("cydowdata"));
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}
        	
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.showSucFrame();
                }
            });
        }else{
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.showErrorFrame();
                }
            });
        }
    }

    private void process(final int count){
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Float division avoids integer truncation: 3 of 8 gives 0.375, which is shown as
                // 37. If totalCount is 0, 0f/0f is NaN and the int cast yields 0, so the label
                // reads 0%.
                float rate = (float) count / (float)totalCount;
                frame.getProcessPane().setProgress(count, String.valueOf((int)(rate * 100)));
            }
        });
    }

    private void processDetail(final String text){
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.getProcessPane().setDetail(text);
            }
        });
    }
    
    /**
     * A path relative to the working directory; it is read by the copy step and deleted after a
     * fully successful run.
     */
    private static String firstXVersionFile = "lastversion.txt";
    /**
     * 复制cydowdata文件夹。
     */
    private void copyCydowdataDir() {
    	// Any IOException, whether from reading the version file or from copying, sets copyFailed,
    	// which run checks right after this returns.
    	try {
    		String data = "cydowdata"; 
    		// 读取上一版本的路径
    		File file = new File(firstXVersionFile);
    		// The whole file content, read as GBK and trimmed, is used as the previous install directory.
    		String lastVerPath = FileUtils.readFileToString(file, "GBK").trim();
    		// The copy goes from cydowdata under the previous path to cydowdata in the working
    		// directory.
    		File srcDir = new File(lastVerPath+File.separator+data);
    		File destDir = new File(data);
    		org.apache.commons.io.FileUtils.copyDirectory(srcDir, destDir);
		} catch (IOException e) {
			copyFailed = true;
			logger.error(OriLog.logStack(e));
		}
	}
}
