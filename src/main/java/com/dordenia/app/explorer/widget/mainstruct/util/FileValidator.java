/*
 * Checks whether the file at a path can be used as an image, plain text, PDF or zip, so a caller
 * can reject it and show a localized alert. The image, text and PDF checks catch every Exception
 * and Throwable and answer false, so a failed read counts as invalid instead of reaching the
 * caller.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.pdf.EBookViewer;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class FileValidator {
	
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	public static Boolean isValidateImg(String path){
		Boolean ret = false;
		try {
			File file = new File(path);
			// ImageIO.read returns null when no installed reader recognizes the format, which
			// leaves ret false.
			BufferedImage image = ImageIO.read(file);
            if(image!=null){
            	ret =  true;
            }
            image = null;
		} catch (Exception ex) {
		}catch (Throwable e) {
			
		}
		return ret;
	}
	
	public static Boolean isValidateText(String path){
		Boolean ret = false;
		
		try {
			// The text that is read is discarded; the file counts as text only if reading it
			// throws nothing.
			OFileTool.getPlainTxtContent(path);
			ret =  true;
		}catch (Exception ex) {
			
		}catch (Throwable e) {
			
		}
			
		return ret;
	}
	
	public static Boolean isValidatePdf(String path){
		Boolean ret = false;
		
		try {
			EBookViewer pdfViewer = new EBookViewer();
			if(pdfViewer.loadDocument(path, null)){
				ret =  true;
			}
			pdfViewer = null;
		}catch (Exception ex) {
			
		}catch (Throwable e) {
			
		}
			
		return ret;
	}
	
	public static Boolean isValidateMsOffice(String path){
		return true;
	}
	
	public static Boolean isValidateVideo(String path){
		return true;
	}
	
	public static Boolean isValidateZip(String path) {

		File file = new File(path);
		
		// Only existence and a case-insensitive "zip" extension are checked; the archive contents
		// are never opened.
		if (file.exists() && "zip".equalsIgnoreCase(OFileTool.getExtensionName(path).trim())) {
			return true;
		}
		
		return false;
	}
	
	public static void showErrorDialog(Component comp){
		OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), 
				"OISEditor", adapter.getLocalString("Pips_Tip_Import_ErrorFile"));
		alert.setLockSystem(true);
		alert.open();
	}
	
	public static void deleteDordeniaTmpData(String filePath){
		StringBuilder lfilePath=new StringBuilder();
		lfilePath.append("tmpdata");
		// Only paths containing the substring tmpdata are deleted, so files elsewhere are left
		// alone; a null path is ignored.
		if(filePath!=null && filePath.contains(lfilePath)){
			File file=new File(filePath);
			if(file!=null){
				file.delete();
			}
		}
	}
}
