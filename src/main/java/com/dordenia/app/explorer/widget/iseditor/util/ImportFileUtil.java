/*
 * Prepares local files for import into an info snippet: txt and html files are rewritten as an
 * htmlx file through HtmlFileUtils, xmind files are converted to a cymind file through
 * MindMapUtils, and other files are used as they are. transferToDordeniaFormat returns only the
 * resulting path. createUnstruData also builds an UnstruData with format, size and path, stamps a
 * creation time into the snippet's main struct, and appends converted files to a caller-owned
 * list. deleteTempFile can later remove the files in that list. checkImportFileformat screens a
 * selection against the extensions the tool manager reports and shows an alert when any file is
 * rejected.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;
import com.dordenia.tool.mindmap.MindMapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ImportFileUtil {
	private static Logger log = OriLog.getLogger(ImportFileUtil.class);
	
	/**
	 * Filled once when the class loads from the tool manager's extension list.
	 * checkImportFileformat looks up each lower-cased file extension in this list with contains.
	 */
	public static List<String> allEnableFileFormats  = ToolManager.getToolManager().getAllExtensions();
	
	//文件原始内容转换成cydow格式(如果需要的话)，如txt/html->htmlx; 或者,xmind->cymind
	//@para oriFilenameList，返回原始的文件名
	//return 转换后的文件路径
	public static String transferToDordeniaFormat(String filepath,List<String> oriFilenameList)
	{
		// A null or empty path returns null before anything is added to oriFilenameList.
		if(StringUtils.isEmpty(filepath)) return null;
		File file = new File(filepath);
		
		//原始文件名，不含扩展名
		String oriFilename = OFileTool.getFileNameNoEx(file.getName());
		// The base name is appended before any check, so the caller's list grows by one even when
		// the method later returns null or the unchanged path; for example, /a/notes.txt adds
		// notes.
		oriFilenameList.add(oriFilename);
		
		String exttype = OFileTool.getExtensionName(filepath).toLowerCase();
	    // The test uses endsWith, so an extension such as xhtml also takes this branch.
	    if(exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) //TXT格式的导入：需要"文本化"处理
	    {
	    	HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
	        try {
	                // Existence is checked only inside the conversion branches; other extensions
	                // are returned unchanged whether the file exists or not.
	                if (!file.exists()) { //path doesn't exist, Create fail
	                    log.error("Import file failed,file donot exist:"+filepath);
	                    return null;
	                } 
	
	                // For txt, the raw text goes through ContentUtil.leaText and then parseContent
	                // before the htmlx file is written; html text is passed on unchanged.
	                String htmlxFilePath = htmlUtil.createHtmlxFile(exttype.endsWith("txt") ? ContentUtil.parseContent(ContentUtil.leaText(OFileTool.getPlainTxtContent(filepath))) : OFileTool.getPlainTxtContent(filepath));
	                // Runs after the htmlx path is obtained and before it is returned. The htmlx
	                // file itself is not recorded for deletion here.
	                htmlUtil.deleteTempFile();  
	                return htmlxFilePath;
	        } catch (Exception ex) {
	               log.error(OriLog.logStack(ex));
	               // On an exception the original path is returned, which is the same result as
	               // for a format that needs no conversion. Only an empty path, a missing file or
	               // a failed xmind conversion yield null.
	               return filepath;
	        }
	    }
	    else if(exttype.toLowerCase().endsWith("xmind"))
	    {
	    	try{
				if(!file.exists())
				{ 
					log.error("Import file failed,xmind file donot exist:"+filepath);
				    return null;
				} 
				
				// A null or empty result from the converter counts as failure and yields null.
				String cymindFilePath = MindMapUtils.xmindToCymind(filepath);	
				if(cymindFilePath == null || cymindFilePath.isEmpty())
				{
					log.error("MindMapUtils.xmindToCymind failed,filapath:"+filepath);
					return null;
				}
				else
				{
					String cymindExttype = OFileTool.getExtensionName(cymindFilePath).toLowerCase();
					if(cymindExttype == null || cymindExttype.isEmpty()) cymindExttype = "cymind";//默认格式cymind
					return cymindFilePath;
				}
    	    } catch(Exception ex){
    	    	log.error(OriLog.logStack(ex));
    	    	return filepath;
    	    }
	    }
	    else
	       return filepath;	    		
	}
	
	/**
	 * Unlike transferToDordeniaFormat, a missing file or a failed conversion does not abort. The
	 * UnstruData keeps the target format (htmlx or cymind), with size 0 and no path, and is still
	 * attached to the snippet. If a conversion throws before setFormat runs, the object keeps no
	 * format at all.
	 */
	public static UnstruData createUnstruData(InfoSnippet info,String filepath,List<String> tempFileList) {
		    File file = new File(filepath);
		    UnstruData unstrcData = new UnstruData();
		    
			String exttype = OFileTool.getExtensionName(filepath).toLowerCase();
		    if(exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) //TXT格式的导入：需要"文本化"
		    {
		    	HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
		        try {
		                if (!file.exists()) { //path doesn't exist, Create fail
		                    log.error("Import file failed,file donot exist:"+filepath);
		                    unstrcData.setFormat("htmlx");
		                    unstrcData.setSize(0L);
		                } else { //Create success
		                    String htmlxFilePath = htmlUtil.createHtmlxFile(exttype.endsWith("txt") ? ContentUtil.parseContent(ContentUtil.leaText(OFileTool.getPlainTxtContent(filepath))) : OFileTool.getPlainTxtContent(filepath));
		                    unstrcData.setFormat("htmlx");
		                    // Size and path describe the converted htmlx file, not the source
		                    // file.
		                    unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
		                    unstrcData.setPath(htmlxFilePath);
		                    htmlUtil.deleteTempFile();   
		                    // Only converted files are added to tempFileList for later
		                    // deleteTempFile. Source files from the pass-through branch are never
		                    // added.
		                    tempFileList.add(htmlxFilePath);
		                }
		            
		        } catch (Exception ex) {
		               log.error(OriLog.logStack(ex));
		        }
		    }
		    else if(exttype.toLowerCase().endsWith("xmind"))
		    {
		    	try{
					if(!file.exists())
					{ 
						log.error("Import file failed,xmind file donot exist:"+filepath);
						unstrcData.setFormat("cymind");
					    unstrcData.setSize(0L);
					} 
					else
					{
						String cymindFilePath = MindMapUtils.xmindToCymind(filepath);	
						if(cymindFilePath == null || cymindFilePath.isEmpty())
						{
							log.error("MindMapUtils.xmindToCymind failed,filapath:"+filepath);
							unstrcData.setFormat("cymind");
							unstrcData.setSize(0L);
						}
						else
						{
							String cymindExttype = OFileTool.getExtensionName(cymindFilePath).toLowerCase();
							if(cymindExttype == null || cymindExttype.isEmpty()) cymindExttype = "cymind";//默认格式cymind
						    // The format comes from the converted file's extension, with cymind
						    // used when that extension is empty.
						    unstrcData.setFormat(cymindExttype);
						    unstrcData.setSize(OFileTool.getFileSize(cymindFilePath));
						    unstrcData.setPath(cymindFilePath);
						    tempFileList.add(cymindFilePath);
						}
					}
				}
				catch(Exception ex)
		    	{
		    		log.error(OriLog.logStack(ex));
		    	}
		    }
		    else
		    {
			    // Other formats keep the lower-cased source extension and the original path. No
			    // existence check is made for them.
			    unstrcData.setFormat(exttype);
		        unstrcData.setSize(OFileTool.getFileSize(filepath));
		        unstrcData.setPath(filepath);
		    }
	
			//处理导入图片的创建时间点
		    Istemplate istpl = info.getIstemplate();
			// Time stamping runs only when the snippet has a template. It runs after every branch,
			// including failed conversions, and always reads the source file, not the converted
			// one.
			if(istpl!=null)
			{
			    	istpl.getPropertytpl();
			    	
			    	Date createdTime = null;
			    	// An image creation time is tried only for jpg and heic extensions. If that
			    	// yields null, or the type is anything else, the file's last-modified time is
			    	// used; for a missing file, File.lastModified gives 0.
			    	if(ImageUtils.isJpgFormat(exttype) || ImageUtils.isHeicFormat(exttype))
			    		createdTime = ImageUtils.getImageCreatedTime(file);
			    	if(createdTime == null)
			    		createdTime = OriDate.getDate(file.lastModified());
			        
					info.getMainstruct().put("createdtime", createdTime); 
					
					//指定模板下，事件时间点默认取创建时间
					if(istpl.getId().equals("22501")|| istpl.getId().equals("22502")||
							istpl.getId().equals("22601")||istpl.getId().equals("22602")){//判断实例id
						// For the four listed template ids, the event time is set to the same
						// value as the creation time.
						info.getMainstruct().put("eventtime", createdTime);
					}
			 }
			
			// The same instance is both attached to the snippet and returned.
			info.setUnstruData(unstrcData);
						
			return unstrcData;
	}
	
	/**
	 * 验证导入的文件的类型是不是支持
	 * @param  files  导入的文件的list
	 * @param  imLocalFileWindow  弹窗，提示不支持的类型
	 * 
	 */
	public static boolean checkImportFileformat(List<FileItem> files ,OLocalSelectFilesWindow imLocalFileWindow) {
		// Delegates with import of the is format allowed.
		return checkImportFileformat(files,imLocalFileWindow,true);
	}
	
	//@param enableImportIS 是否允许导入is格式
	public static boolean checkImportFileformat(List<FileItem> files ,OLocalSelectFilesWindow imLocalFileWindow,boolean enableImportIS) {
		String filename = "";
		for(FileItem file : files) {
			filename = file.getName();
			filename = filename.substring(filename.lastIndexOf("\\") + 1);
		}
		
		List<String> canImportFiles = new ArrayList<String>();
		List<String> notImportFiles = new ArrayList<String>();
		
		for (FileItem file : files) {
			filename = file.getName();
			filename = filename.substring(filename.lastIndexOf("\\") + 1);
			// The type is the text after the last dot of the name, once the name is cut after the
			// last backslash. A name without a dot yields the whole name as its type.
			String type = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
			type = type.toLowerCase();
			
			// A file is rejected when it has the is format and enableImportIS is false, or when
			// its type is not in allEnableFileFormats.
			if(!enableImportIS && type.equalsIgnoreCase(ToolUtility.DFORMAT_IS))
			{
				notImportFiles.add(filename);
			}
			else if(!allEnableFileFormats.contains(type)) {
				notImportFiles.add(filename);
			} else {
				canImportFiles.add(filename);
			}
		}
		
		// With one file or several, any rejected file shows the same localized alert listing the
		// distinct rejected extensions and returns false. Only a fully supported selection returns
		// true, and so does an empty list.
		if (files.size() == 1 && !notImportFiles.isEmpty()) {
			// 提示所有文件都是不支持的文件类型
			//导入文件中包含暂不支持的格式（如dwg等）,无法导入 	
			String message = String.format(
					UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DordeniaNotSupport"),  getFileDformat(notImportFiles));
			OISEditorTool.showAlertFrame(imLocalFileWindow, message);
			return false;
		}
		if (files.size() != 1 && !notImportFiles.isEmpty() ) {
			// 多个文件中含有不支持的类型，提示并终止导入
		    String message = String.format(
					UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DordeniaNotSupport"),  getFileDformat(notImportFiles));
			OISEditorTool.showAlertFrame(imLocalFileWindow, message);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds a comma-separated list of distinct extensions in first-seen order. The names keep
	 * their original case, so a.dwg, b.DWG and c.dwg give dwg,DWG.
	 */
	private static String getFileDformat(List<String> files) {
		StringBuilder builder = new StringBuilder();
		
		List<String> dformats = new ArrayList<String>();
		for(int i=0;i<files.size();i++)
		{
			String file = files.get(i);
			String dformat = file.substring(file.lastIndexOf(".") + 1, file.length());
			if(!dformats.contains(dformat))
				dformats.add(dformat);
		}
		
		for(int i=0;i<dformats.size();i++)
		{
			builder.append(dformats.get(i));
			if(i != dformats.size()-1)
				builder.append(",");
		}
		
		return builder.toString();
	}
	
	public static void deleteTempFile(List<String> listTempFiles)
	{   
		// A null or empty list returns at once.
		if(listTempFiles==null || listTempFiles.isEmpty()) return;
		for(int i=0;i<listTempFiles.size();i++)
		{
			String tempfilepath = listTempFiles.get(i);
			// Null or empty entries and paths that no longer exist are skipped. Directories are
			// removed through deleteDirectory and other paths through deleteFile.
			if(tempfilepath == null || tempfilepath.isEmpty()) continue;
			File tempfile = new File(tempfilepath);
			if(tempfile==null || !tempfile.exists()) continue;
			if(tempfile.isDirectory())
				OFileTool.deleteDirectory(tempfilepath);
			else
				OFileTool.deleteFile(tempfilepath);
		}
	}
}
