/*
 * Performs upgrade clean-up of an installation directory entirely in its constructor. Creating an
 * instance deletes a fixed set of relative paths, removes jre8\32 on a 64-bit OS, and empties the
 * temp directory apart from two named subfolders. The path list is stored in the files field
 * before the deletions run, since deleteAbandonedFiles reads it. Each clean-up helper catches and
 * logs its own exceptions, so a failure there does not stop the next step. Paths are relative, so
 * they resolve against the process's current working directory.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Has no public methods besides the constructor, so its whole effect comes from being
 * instantiated.
 */
public class BaseRecord {
    private Logger logger = OriLog.getLogger(BaseRecord.class);

    /**
     * Relative paths, each naming a file or a whole directory to remove. Entries that do not exist
     * are skipped, and a path listed twice is simply found absent the second time.
     */
    private String[] files;

    public BaseRecord() {
        files = new String[] {
                "lib\\gui\\JNativeHook.jar",
                "lib\\gui\\betterbeansbinding-1.3.0.jar",
                "lib\\gui\\laf-plugin.jar",
                "lib\\gui\\laf-widget.jar",
                "lib\\gui\\substance-swingx.jar",
                "lib\\gui\\substance.jar",
                "lib\\gui\\swingx-2010_08_22.jar",
                "lib\\gui\\swingx-head.jar",
                "lib\\gui\\swingx.jar",

                "lib\\mupdf\\jmupdf64.dll",
                "lib\\public\\antlr-runtime-3.1.1.jar",
                "lib\\public\\backport-util-concurrent-3.1.jar",
                "lib\\public\\bluecove-2.1.2.jar",
                "lib\\public\\core-3.4.2.v_883_R34x.jar",
                "lib\\public\\drools-api-5.0.1.jar",
                "lib\\public\\drools-compiler-5.0.1.jar",
                "lib\\public\\drools-core-5.0.1.jar",
                "lib\\public\\flying-saucer-core-9.1.16-20181029.jar",

                "lib\\public\\jet-1.3.jar",
                "lib\\public\\jnlp.jar",
                "lib\\public\\lucene-core-3.1.0.jar",
                "lib\\public\\mail.jar",
                "lib\\public\\mailapi.jar",
                "lib\\public\\mongo-2.9.0.jar",
                "lib\\public\\mvel2-2.0.10.jar",

                "lib\\OriDataService.jar",
                "lib\\mupdf\\jmupdf64.dll",
                "config\\DBConfiguration.xml",

                "config\\ExportImportConfiguration.xml",
                "config\\H2Configuration.xml",
                "config\\LexSourceFile.xml",
                "config\\MongoDBConfiguration.xml",
                "config\\RollbackTool.exe",
                "config\\SQLConfiguration.xml",
                "config\\dbconfig.properties",
                "config\\dbconfig_release.properties",
                "config\\startmongodb.bat",
                "config\\startmongodb64.bat",
                "config\\backup.txt",
                "pips\\cytdbencrypt.exe",
                "pips\\cytdbvacuum.exe",
                "pips\\data",
                "shutdown.txt",
                DordeniaDataUtils.DIR_DORDENIA_FRAMEWORK + "upgrade",
                "pips\\resources",
                "pips\\pthreadGC2.dll",
                "pips\\jsonpath.dll",

                "pips\\friso.ini",
                "pips\\doctotext.dll",
                "pips\\cywebapp.dll",
                "pips\\cysecurity.dll",
                "pips\\cypips.dll",
                "pips\\cyinfo.dll",
                "pips\\cydowfriso.dll",
                "pips\\cydb.dll",
                "pips\\cybatch.dll",

                "lib\\gui\\jna-4.0.0.jar",
                "AxMSDocViewer.ocx",
                "dsoframer.ocx",
                "lib\\office\\AxMSDocViewer.ocx",
                "lib\\office\\dsoframer.ocx",
                "config\\fileType.xml",

                "jre6",
                "lib\\jcef32",

                "lib\\gui\\swt-4.3-win32-win32-x86.jar",
                "lib\\mupdf\\jmupdf32.dll",
                "lib\\office\\libgcc_s_dw2-1.dll",
                "libgcc_s_dw2-1.dll",
                "lib\\office\\msvcp120.dll",
                "lib\\office\\msvcr120.dll",
                "lib\\public\\sqlite-jdbc-3.25.2.jar",
                "config\\cydow.setting",
                "lib\\public\\webharvest_2.0.jar",
                "lib\\public\\h2-1.4.190.jar",

                "lib\\public\\metadata-extractor-2.6.4.jar",
                "lib\\public\\xmpcore.jar"
        };

        //删除废弃的资源
        this.deleteAbandonedFiles();

        //如果是64位操作系统，删除32位的jre
        if (OsTool.getOsBits() == 64) {
            // Removes the 32-bit runtime folder only when OsTool reports a 64-bit system; on any
            // other result the folder is left in place.
            File dir = new File("jre8\\32");
            if (dir.exists()) {
                OFileTool.deleteDirectory(dir.getAbsolutePath());
            }
        }

        //清空临时目录
        this.clearTempDir();
    }

    /**
     * Plain files are removed with File.delete and directories with OFileTool.deleteDirectory. The
     * single try wraps the whole loop, so an exception on one path is logged and the remaining
     * paths are not processed.
     */
    private void deleteAbandonedFiles() {
        try{
            for (int i = 0; i < files.length; i++) {
                String filePath = files[i];
                File file = new File(filePath);
                if(file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        OFileTool.deleteDirectory(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * Hands every direct child of the temp directory, whether file or folder, to
     * OFileTool.deleteDirectory unless its name matches one of the two kept names exactly, case
     * included. If the temp directory does not exist, nothing happens. Any exception is logged and
     * ends the clearing at that child.
     */
    private void clearTempDir() {
        try{
            File tempDir = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP);
            if(tempDir.exists()) {
                File[] subTempDirs =  tempDir.listFiles();
                for(File subDir : subTempDirs) {
                    //保留 jcef_cache 和 upgrade 目录
                    if(!subDir.getName().equals("jcef_cache") && !subDir.getName().equals("upgrade")) {
                        OFileTool.deleteDirectory(subDir.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
}
