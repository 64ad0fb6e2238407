/*
 * Static helpers for a data-store layer: hex string ID generation, MD5 and SHA-256 hex digests,
 * timestamp and boolean conversion, SQL literal and LIKE escaping, and human-readable byte sizes.
 * It also controls a local database server bundled under a relative "db" directory by running
 * pg_ctl or force-killing the server process. The start and restart routines follow a fixed order:
 * the server must come up before pooled connections are recreated through LocalDataSourceManager,
 * and only then is the PIP service restarted through PipsUtil.
 */
package com.dordenia.framework.datastore.util;

import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.sql.LocalDataSourceManager;
import com.dordenia.framework.pips.util.PipsUtil;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Random;

import org.apache.log4j.Logger;

public class DataStoreUtil {

    private static org.apache.log4j.Logger logger = OriLog.getLogger(DataStoreUtil.class);

    /**
     * Suffix for LIKE clauses that declares '/' as the escape character, matching the prefix that
     * sqlEscapeLikeSelect inserts.
     */
    public static final String SQL_ESCAPE = " escape '/' ";

    /**
     * Returns the string form of a new ObjectId as produced by its toStringMongod method.
     */
    public static String createGlobalID() {
        return new ObjectId().toStringMongod();
    }

    public static String getMD5(String string)  {

        try {
            MessageDigest md=MessageDigest.getInstance("MD5");
            byte[] result=md.digest(string.getBytes());
            StringBuilder sb=new StringBuilder();
            for(byte b:result)
            {
                // Masking with 0xff turns a negative byte into 0..255 so toHexString gives at most
                // two digits; for example, 0x0A gives "a", which the branch below pads to "0a".
                int sign=b & 0xff;
                String str=Integer.toHexString(sign);
                if(str.length()==1)
                {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }

        // Reached only when the digest throws; callers get an empty string rather than an
        // exception.
        return "";

    }

    public static String createGlobalSimpleID() {
        StringBuilder builder = new StringBuilder();
        // Seconds since the epoch, cast to int, then written as unpadded hex, followed by four
        // random hex digits, so the IDs sort by second but only the last four characters vary
        // within the same second.
        int time = (int) (System.currentTimeMillis() / 1000);
        builder.append(Integer.toHexString(time));
        for (int i = 0; i < 4; i++) {
            builder.append(Integer.toHexString(new Random().nextInt(16)));
        }
        return builder.toString();

    }

    public static java.util.Date getDateFromString(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) {
            return null;
        }

        String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        // Picks the pattern by whether a '.' appears: text with a dot is parsed with milliseconds,
        // text without one uses seconds only.
        if (dateStr.lastIndexOf(".") < 0) {
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        return OriDate.getDate(dateStr, dateFormat);
    }

    public static String getStringFromDate(java.util.Date date) {
        if (date == null) {
            return null;
        }
        // Always writes milliseconds, which getDateFromString parses back with the ".SSS" pattern.
        return OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static boolean getBooleanFromInt(int num) {
        return num != 0 ? true : false;
    }

    public static int getIntFromBoolean(boolean bo) {
        return bo ? 1 : 0;
    }

    private static final String encName = "SHA-256";
    /**
     * Prototype digest created lazily on first use; each call clones it so the shared instance is
     * never updated or reset itself.
     */
    private static MessageDigest messageDigest;

    /**
     * SHA（Secure Hash Algorithm，安全散列算法），数字签名等密码学应用中重要的工具，被广泛地应用于电子商务等信息安全领域。<br>
     * SHA256、SHA384和SHA512是该算法的一种变种 <br>
     * 256，384，512是哈希值的位数
     *
     * @param str 被加密的字符串
     * @return java.lang.String 加密后的字符串
     */
    public static String encryptStrBySHA256(String str) {
        MessageDigest md = null;
        try {
            if(messageDigest==null) {
                messageDigest=MessageDigest.getInstance(encName);
            }
            //克隆一份到当前线程，让通道只处理一个加密任务，保证线程的安全。
            md=(MessageDigest)messageDigest.clone();
            md.update(str.getBytes());

            byte[] digest = md.digest();
            return bytes2Hex(digest);
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }

        // Returned when hashing fails, after the exception is logged.
        return "";

    }

    /**
     * 利用StringBuilder将byte数组转化成HexString
     *
     * @param bts
     *            byte[]
     * @return java.lang.String
     */
    public static String bytes2Hex(byte[] bts) {

        StringBuilder des = new StringBuilder();
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Same two-digit padding as getMD5; for example, byte -1 becomes 0xFF and gives "ff",
            // while byte 5 gives "5" and is padded to "05".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des.append("0");
            }
            des.append(tmp);
        }
        return des.toString();

    }

    public static String sqlEscapeSingleQuote(String keyWord) {
        if (keyWord == null) {
            return null;
        }

        // Blank or whitespace-only input is returned unchanged, as is null above.
        if (keyWord.trim().isEmpty()) {
            return keyWord;
        }
        // 替换单引号' => ''
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    }

    /**
     * Escapes a term for a LIKE pattern that uses '/' as its escape character. '/' is doubled
     * first, so the slashes added for the later characters are not doubled again; for example,
     * "50%_a" becomes "50/%/_a". Single quotes are doubled as well, so the result can be placed
     * inside a quoted literal.
     */
    public static String sqlEscapeLikeSelect(String keyWord) {
        if (keyWord == null) {
            return null;
        }

        if (keyWord.trim().isEmpty()) {
            return keyWord;
        }
        // 替换 /
        keyWord = keyWord.replace("/", "//");
        // 替换单引号' => ''
        keyWord = keyWord.replace("'", "''");
        // 替换[
        keyWord = keyWord.replace("[", "/[");
        // 替换] => /]
        keyWord = keyWord.replace("]", "/]");
        // 替换% => /%
        keyWord = keyWord.replace("%", "/%");
        // 替换& => /&
        keyWord = keyWord.replace("&", "/&");
        // 替换_ => /_
        keyWord = keyWord.replace("_", "/_");
        // 替换(
        keyWord = keyWord.replace("(", "/(");
        // 替换)
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }

    public static String byteCountToDisplaySize(long sizeofByte) {
        String ret = "0B";
        try {

            if (sizeofByte == 0) {
                ret = "0B";
            } else if (sizeofByte <= 1024) {
                ret = "1KB";
            } else if (sizeofByte < 1024 * 1024) {
                double kb = sizeofByte / 1024.00;
                String tmpRet = String.format("%.1f", kb);
                // Drops a zero fraction: 2048 bytes gives "2.0" and then "2KB", while 1536 bytes
                // gives "1.5KB".
                if (tmpRet.endsWith(".0")) {
                    tmpRet = tmpRet.substring(0, tmpRet.indexOf("."));
                }

                ret = tmpRet + "KB";
            } else if (sizeofByte < 1024 * 1024 * 1024) {
                double mb = sizeofByte / (1024.0 * 1024.0);
                String tmpRet = String.format("%.1f", mb);
                if (tmpRet.endsWith(".0")) {
                    tmpRet = tmpRet.substring(0, tmpRet.indexOf("."));
                }
                ret = tmpRet + "MB";
            } else {

                double gb = sizeofByte / (1024.0 * 1024.0 * 1024.0);
                String tmpRet = String.format("%.2f", gb);
                // Gigabytes keep two decimals, then trailing zeros are trimmed: "2.00" becomes "2"
                // and "1.50" becomes "1.5".
                if (tmpRet.endsWith(".00")) {
                    tmpRet = tmpRet.substring(0, tmpRet.indexOf("."));
                } else if (tmpRet.endsWith("0")) {
                    tmpRet = tmpRet.substring(0, tmpRet.length() - 1);
                }
                ret = tmpRet + "GB";
            }


        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }


        // Stays "0B" if formatting throws.
        return ret;
    }

    private static boolean startDb() {
        // Runs pg_ctl from the bundled bin directory with a data directory three levels up from
        // it; success means an exit code of 0.
        int code = ProcessUtils.executeCommand("pg_ctl.exe -D \"..\\..\\..\\data\" start", "db" + File.separator + "pgsql" + File.separator + "bin", true);
        return code == 0;
    }

    private static void stopDb() {
        // A pid file means the server was started normally, so a graceful pg_ctl stop is tried
        // first and a forced kill of the process tree is used only if that exits nonzero; with no
        // pid file, the kill is used directly.
        boolean pidExist = checkPidFileExist();
        if (pidExist) {
            int code = ProcessUtils.executeCommand("pg_ctl.exe -D \"..\\..\\..\\data\" stop", "db" + File.separator + "pgsql" + File.separator + "bin", true);
            if (code != 0) {
                ProcessUtils.executeCommand("taskkill /F /T /IM postgres.exe", true);
            }
        } else {
            ProcessUtils.executeCommand("taskkill /F /T /IM postgres.exe", true);
        }
    }

    private static boolean checkPidFileExist() {
        File pidFile = new File(DataStoreConstants.DB_PID_PATH);
        return pidFile.exists();
    }

    public static boolean isDbProcessRunning() {
        // True only if a postgres.exe process exists and its running path starts with the absolute
        // path of the configured bin directory, so a server started from another location counts
        // as not running.
        boolean ret = ProcessUtils.isRunning("postgres.exe");
        if (!ret) {
            logger.info("postgres.exe does not exists");
            return false;
        }

        File dbBinFile = new File(DataStoreConstants.DB_BIN_PATH);
        String dbBinPath = dbBinFile.getAbsolutePath();

        String processPath = ProcessUtils.getRunningPath("postgres.exe");

        logger.info("postgres.exe exists " + processPath + " " + dbBinPath);
        return processPath.startsWith(dbBinPath);
    }

    /**
     * Stops at the first step if the server fails to start, so connections are not recreated
     * against a server that is down; any exception in the later steps is logged and not thrown.
     */
    public static void startDbAndPips() {
        try {
            // 1. 启动数据库
            if (!startDb()) {
                logger.error("failed to start database");
                return;
            }
            // 2. 重启datasource
            LocalDataSourceManager.getInstance().recreateConnections();
            // 3. 启动PIP服务
            PipsUtil.restartPips();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Same sequence as startDbAndPips, preceded by stopping any running server, including by a
     * forced kill when a graceful stop is not possible.
     */
    public static void restartDbAndPips() {
        try {
            // 1. 停止数据库
            stopDb();
            // 2. 启动数据库
            if (!startDb()) {
                logger.error("failed to start database");
                return;
            }
            // 3. 重启datasource
            LocalDataSourceManager.getInstance().recreateConnections();
            // 4. 启动PIP服务
            PipsUtil.restartPips();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
