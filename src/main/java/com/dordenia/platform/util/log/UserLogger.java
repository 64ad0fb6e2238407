/*
 * Appends audit records of user actions, kept apart from the runtime log, to one text file per day
 * in a logs directory relative to the working directory. Each record call builds the path from the
 * current time, opens the file in append mode, writes one bracketed line and closes it again, so
 * no file handle is held between calls.
 */
package com.dordenia.platform.util.log;

import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Description:
 * 用户操作是需要特殊审计的操作，和运行日志区隔开
 */
public class UserLogger {

    /**
     * Action names are written into each line by their enum constant name, for example openApp.
     */
    public static enum UserAction
    {
        loginDordenia,
        exitDordenia,
        openApp,
        closeApp,
        updateDordenia
    }

    private static Logger logger = OriLog.getLogger(UserLogger.class);

    private String moduleName;

    public UserLogger(String moduleName) {
        this.moduleName = moduleName;
    }



    public synchronized void record(UserAction action)
    {
        record(action, null);
    }

    /**
     * The lock is per instance, so two UserLogger objects writing the same day's file are not
     * serialized by it. Any IOException is logged to the class logger and never thrown, and if the
     * file cannot be opened the record is dropped.
     */
    public synchronized void record(UserAction action, String data) {
        File logdir = new File("logs");
        if (!logdir.exists()) {
            logdir.mkdir();
        }
        Date now = new Date();
        String nowStr = OriDate.formatDate(now, "yyyy-MM-dd HH:mm:ss");
        // The date part yyyy-MM-dd of the pattern is exactly 10 characters, so this gives the day
        // key of the file name.
        String dateNowStr = nowStr.substring(0, 10);
        File file = new File(logdir, "user_" + dateNowStr + ".log");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                logger.error(ex);
            }
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
        } catch (IOException ex) {
            logger.error(ex);
            return;
        }

        try {
            StringBuilder builder = new StringBuilder();

            builder.append("[").append(nowStr).append("]");
            builder.append(" [").append(moduleName).append("]");
            builder.append(" [").append(action).append("]");
            // Empty data is treated like null, so no fourth bracket is written.
            if(data != null && !data.isEmpty())
            {
                builder.append(" [").append(data).append("]");
            }

            String record = builder.toString();
            writer.write(record);
            writer.newLine();
        } catch (IOException ex) {
            logger.error(ex);
        }

        // Closing flushes the buffered line, and it still runs when the write above failed.
        try {
            writer.close();
        } catch (IOException ex) {
            logger.error(ex);
        }
    }


    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }


}
