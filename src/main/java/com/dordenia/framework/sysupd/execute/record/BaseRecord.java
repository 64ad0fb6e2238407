/*
 * Deletes the files and directories listed below as soon as an instance is created, and on a
 * 64-bit system also removes the jre8\32 directory. The paths are relative, so they resolve
 * against the working directory, and they use backslash separators, which name nested paths only
 * on Windows.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;

import org.apache.log4j.Logger;

public class BaseRecord {
	private Logger logger = OriLog.getLogger(BaseRecord.class);

	/**
	 * Each entry is either a file, removed with File.delete, or a directory, removed whole with
	 * OFileTool.deleteDirectory; entries that do not exist are skipped, so an entry listed twice
	 * does nothing the second time.
	 */
	private String files[] = {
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
			// sqlite
			"lib\\public\\sqlite-jdbc-3.25.2.jar"
	};

	/**
	 * Deletion runs first and catches its own exceptions, so the 32-bit runtime check still
	 * happens even if some listed path could not be removed.
	 */
	public BaseRecord() {
        // delete abandoned files.
        this.deleteAbandonedFiles();
        // if os is 64, delete 32 jre.
        if(OsTool.getOsBits() == 64) {
        	File dir = new File("jre8\\32");
        	if(dir.exists()) {
        		OFileTool.deleteDirectory(dir.getAbsolutePath());
			}
		}
	}

	private void deleteAbandonedFiles() {
		try {
			// The single try around the loop means the first exception ends the pass, and the
			// later entries stay on disk until another instance is created.
			for (int i = 0; i < files.length; i++) {
				String filePath = this.files[i];

				File file = new File(filePath);
				if (file.exists()) {
					if (file.isFile()) {
						// A false result from delete is not logged; the loop just moves on to the
						// next entry.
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
}
