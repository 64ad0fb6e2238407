/*
 * Tests whether a file at a path opens as an image, text or PDF, or is an existing zip, shows an
 * import-error alert, and deletes temporary files. The image, text and PDF checks catch any
 * Throwable and return false, so callers get only a yes/no answer.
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

/**
 * 各种文件校验
 *
 */
public class FileValidator {
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * @描述：图片校验
	 */
	public static Boolean isValidateImg(final String path) {
		Boolean ret = false;
		BufferedImage image = null;
		try {
			final File file = new File(path);
			// ImageIO.read returns null when no installed reader recognizes the format, so null
			// means not an image.
			image = ImageIO.read(file);
			ret = image != null;
		} catch (final Throwable e) {
		} finally {
			image = null;
		}

		return ret;
	}

	public static Boolean isValidateText(final String path) {
		Boolean ret = false;
		try {
			// The content is discarded; only a read that completes without throwing marks the file
			// valid.
			OFileTool.getPlainTxtContent(path);
			ret = true;
		} catch (final Throwable e) {
		}

		return ret;
	}

	/**
	 * @描述：pdf校验
	 */
	public static Boolean isValidatePdf(final String path) {
		Boolean ret = false;
		EBookViewer pdfViewer = null;
		try {
			// 在包内校验，如果初始化加载文档成功，就校验成功
			pdfViewer = new EBookViewer();
			// Validity is whatever loadDocument reports; a thrown exception also counts as
			// invalid.
			if(pdfViewer.loadDocument(path, ""))
				ret = true; 
		} catch (final Throwable e) {}
		finally{
			pdfViewer = null;
		}
		return ret;
	}

	/**
	 * @描述：MsWord校验
	 */
	public static Boolean isValidateMsOffice(final String path) {
		return true;
	}

	/**
	 * @描述：Video校验
	 */
	public static Boolean isValidateVideo(final String path) {
		return true;
	}

	/**
	 * @描述：Zip校验
	 */
	public static Boolean isValidateZip(final String path) {
		final File file = new File(path);
		// Only existence and a case-insensitive "zip" extension are checked: "a.ZIP" passes, and
		// the contents are never opened.
		if (file.exists() && "zip".equalsIgnoreCase(OFileTool.getExtensionName(path).trim())) {
			return true;
		}
		return false;
	}

	public static void showErrorDialog(final Component comp) {
		final OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "OISEditor",
				adapter.getLocalString("Pips_Tip_Import_ErrorFile"));
		alert.setLockSystem(true);
		alert.open();
	}
	
	public static void deleteDordeniaTmpData(String filePath){
		StringBuilder marker = new StringBuilder();
		marker.append("tmpdata");
		// Only paths containing "tmpdata" are deleted: "/x/tmpdata/a.doc" is removed, while null
		// or any other path returns untouched.
		if(filePath == null || !filePath.contains(marker)){
			return;
		}
		File file = new File(filePath);
		if(file != null){
			file.delete();
		}
	}
}
