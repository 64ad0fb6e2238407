/*
 * Loads the installed version string and patch string from two properties files under config at
 * construction, and records or looks up installs through VersionManageDb. The constructor also
 * takes the version type from the text between the first and last underscore of the version.
 * getInstance keeps one lazily created shared instance, but the public constructor reads the files
 * again for each new object.
 */
package com.dordenia.framework.version;

import com.dordenia.framework.version.data.VersionInfo;
import com.dordenia.framework.version.db.VersionManageDb;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class VersionManager {

    protected static Logger logger = OriLog.getLogger(VersionManager.class);
    private static VersionManager inst = null;
    private String version = null;
    private String versionType = null;
    private String patch = null;
    /**
     * Both paths are relative to the process working directory.
     */
    private String localVerPath = ".\\config\\Cydow.txt";
    private String localPatchPath = ".\\config\\Patch.txt";
    private VersionManageDb manageDb = null;

    public static synchronized VersionManager getInstance() {
        if (inst == null) {
            inst = new VersionManager();
        }
        return inst;
    }

    public VersionManager() {
        File localVerFile = new File(localVerPath);
        if (localVerFile.exists()) {
            version = getLocalVersion(localVerFile);
            if (version != null && !version.isEmpty()) {
                int firstSep = version.indexOf("_");
                int lastSep = version.lastIndexOf("_");
                // E.g. "1.2_Release_3" has separators at 3 and 11 and yields "Release"; with one
                // or no underscore the indices are equal and the type is empty.
                versionType = firstSep < lastSep ? version.substring(firstSep + 1, lastSep) : "";
            } else {
                versionType = "";
                logger.error("version is null");
            }
        } else {
            // When the file is missing, version and versionType both stay null rather than empty.
            logger.error("local version file does not exist");
        }
        File localPatchFile = new File(localPatchPath);
        if (localPatchFile.exists()) {
            patch = getLocalPatch(localPatchFile);
        }
        manageDb = new VersionManageDb();
    }

    private String getLocalVersion(File localVerFile) {
        String ver = "";
        InputStream in = null;
        try {
            in = new FileInputStream(localVerFile);
            Properties property = new Properties();
            property.load(in);
            // If the key is absent, getProperty returns null and trim then throws; the caught
            // exception leaves ver null, which the constructor logs as a null version.
            ver = property.getProperty("vesion");
            ver = ver.trim();
        } catch (Exception ex) {
            logger.error(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.error(ex);
                }
            }
        }
        return ver;
    }

    private String getLocalPatch(File localPatchFile) {
        String patchStr = "";
        InputStream in = null;
        try {
            in = new FileInputStream(localPatchFile);
            Properties property = new Properties();
            property.load(in);
            patchStr = property.getProperty("patch");
            // A missing patch key likewise leaves patchStr null through the caught exception.
            patchStr = patchStr.trim();
        } catch (Exception ex) {
            logger.error(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.error(ex);
                }
            }
        }
        return patchStr;
    }

    public void reload() {

    }

    public String getVersion() {
        return version;
    }

    public String getVersionType() {
        return versionType;
    }

    public String getPatch() {
        return patch;
    }

    public void addVersion(String version) {
        String vid = manageDb.addInstall(version);
        // A null or empty id from the storage layer counts as a failed install, and the outcome is
        // only logged.
        if (vid == null || vid.isEmpty()) {
            logger.error("addVersion failed");
        } else {
            logger.info("install version：" + version);
        }
    }

    public boolean checkVersionInstalled(String version) {
        // escape quotes so the name cannot break out of the SQL literal
        String safeVersion = version == null ? null : version.replace("'", "''");
        List<?> list = manageDb.queryInstall("name='" + safeVersion + "'");
        // True when at least one install row has exactly this name.
        return !list.isEmpty();
    }
}
