/*
 * Reports operating system details for a Windows host by reading environment variables and running
 * shell commands. getOsVersion takes the first line of `wmic os get caption` output that contains
 * "Windows" and stores it in a static field. If that yields nothing it falls back to the os.name
 * property, and to "unknown os" on any throwable. To decode the wmic output it first calls
 * getCharsetName, which runs chcp and maps code page 936 to GBK and 65001 to UTF-8, defaulting to
 * GBK. Both commands hand their reader and process to closeProcess when done.
 */
package com.dordenia.sysplat.common.tool.os;

import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class OsTool {
    private static Logger logger =OriLog.getLogger(OsTool.class);
    /**
     * Null until the first getOsVersion call and never reset, so later calls return that first
     * result without starting wmic again.
     */
    private static String version = null;

    public OsTool() {
    }

    public static String getOsVersion() {
        if (version == null) {
            try {
                String ret = getOsVersionFromWmic();
                // getOsVersionFromWmic returns "" both on failure and when no line mentions
                // Windows, so either case falls back to os.name.
                if (ret != null && !ret.isEmpty()) {
                    version = ret;
                } else {
                    version = System.getProperty("os.name");
                }
            } catch (Throwable ex) {
                version = "unknown os";
                logger.error(OriLog.logStack(ex));
            }
        }

        return version;
    }

    public static int getOsBits() {
        String arch = System.getenv().getOrDefault("PROCESSOR_ARCHITECTURE", System.getProperty("os.arch"));
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
        // Reports 64 if either the process architecture or the WOW64 variable ends in "64". For a
        // 32-bit JVM on 64-bit Windows, x86 plus AMD64 gives 64. Without PROCESSOR_ARCHITECTURE,
        // os.arch is used instead, e.g. "amd64" gives 64.
        return !arch.endsWith("64") && (wow64Arch == null || !wow64Arch.endsWith("64")) ? 32 : 64;
    }

    private static String getOsVersionFromWmic() {
        String ret = "";
        Process proc = null;
        BufferedReader br = null;

        try {
            proc = Runtime.getRuntime().exec("wmic os get caption");

            // The console code page decides how the wmic bytes are decoded, which costs a second
            // process per call.
            br = new BufferedReader(new InputStreamReader(proc.getInputStream(), getCharsetName()));
            for (String info = br.readLine(); info != null; info = br.readLine()) {
                if (info.contains("Windows")) {
                    ret = info;
                    // The header line "Caption" lacks "Windows" and is skipped. The matching line
                    // is cut from "Windows" onward and trimmed of surrounding spaces.
                    ret = ret.substring(ret.indexOf("Windows"), ret.length());
                    ret = ret.trim();
                    return ret;
                }
            }
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            closeProcess(proc, br);
        }
        // Reached only after an exception, returning the empty string.
        return ret;
    }

    public static String getCharsetName() {
        String ret = "GBK";
        Process proc = null;
        BufferedReader br = null;

        try {
            proc = Runtime.getRuntime().exec("cmd.exe /c chcp");
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            // Only the first output line of chcp is examined.
            String info = br.readLine();
            if (!StringUtils.isEmpty(info)) {
                // Any other code page is logged and GBK is kept.
                if (info.contains("936")) {
                    ret = "GBK";
                } else if (info.contains("65001")) {
                    ret = "UTF-8";
                } else {
                    logger.info("codepage : " + info);
                }
            } else {
                logger.error("codepage is null");
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            closeProcess(proc, br);
        }

        return ret;
    }

    /**
     * Closes the reader first, then the process's input and error streams, and finally destroys
     * the process. IOExceptions from closing are ignored so cleanup always reaches destroy.
     */
    private static void closeProcess(Process proc, BufferedReader br) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
        if (proc != null) {
            try {
                proc.getOutputStream().close();
                proc.getErrorStream().close();
            } catch (IOException ignored) {
            }
            proc.destroy();
        }
    }

    public static String getOsType() {
        // Returns "windows" whatever the host is.
        return "windows";
    }
}
