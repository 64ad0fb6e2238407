/*
 * Packs image files into one zip for upload, unpacks a downloaded zip back into renamed image
 * files, and maps a JSON record to a sync entry. The two file paths mirror each other:
 * resolveUnstructData renames each image to "name@@<timestamp><suffix>.image" in destPath, and
 * createUnstructdData strips that marker again before zipping. Both work through a
 * millisecond-timestamped temp zip and directory, which they delete before returning. Only type 3
 * is handled; any other type gives null or an empty list.
 */
package com.dordenia.app.timeflow.datasync.cloud.util;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.data.entity.LessonSyncInfo;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DataSyncUtil {

	/**
	 * Returns null when sourceFiles is null or empty, when type is not 3, or when no zip was
	 * produced; tempUnstruDataDir is joined by plain concatenation, so it needs a trailing
	 * separator.
	 */
	public static File createUnstructdData(int type, List<File> sourceFiles, String tempUnstruDataDir) {
		File dataFile = null;
		if (sourceFiles == null || sourceFiles.isEmpty()) {
			return dataFile;
		}
		String tempPath = tempUnstruDataDir;
		if (type == 3) {
			// The subfolder is named by the current millisecond, so two calls in the same
			// millisecond would share it.
			String subTempPath = tempPath + new Date().getTime() + File.separator;
			String rename = null;
			for (File imageFile : sourceFiles) {
				rename = imageFile.getName();
				// Strips ".image" and cuts an "@@" segment only when it comes before the last dot.
				// For example, "pic@@42.png.image" becomes "pic.png", but "pic.png@@42.image"
				// stays "pic.png@@42".
				if (rename.lastIndexOf(".image") != -1) {
					rename = rename.substring(0,rename.lastIndexOf(".image"));
					int index = rename.lastIndexOf("@@");
					int separator = rename.lastIndexOf(".");
					if(index!=-1 && separator != -1 && index < separator){
						rename = rename.substring(0, index) + rename.substring(separator);
					}
				} else {
					// Names without ".image" just get ".png" appended, so "photo.jpg" becomes
					// "photo.jpg.png".
					rename = rename + ".png";
				}

				DordeniaDataUtils.mkdirs(subTempPath);

				File targetFile = new File(subTempPath + rename);
				try {
					// A failed copy is only logged, so the zip can hold fewer files than
					// sourceFiles.
					OFileTool.copyFile(imageFile, targetFile);
				} catch (Exception e) {
					OriLog.getLogger(DataSyncUtil.class).error(OriLog.logStack(e));
				}
			}
			File subTempDirectory = new File(subTempPath);
			// The subfolder exists only if mkdirs ran inside the loop, which needs at least one
			// source file.
			if (subTempDirectory.exists()) {
				File[] sourceFiles2zip = subTempDirectory.listFiles();
				List<String> listPaths = new ArrayList<>();
				for (File f : sourceFiles2zip) {
					listPaths.add(f.getAbsolutePath());
				}
				// The zip sits beside the subfolder, not inside it, so deleting the subfolder
				// below leaves the zip for the caller.
				File destFile = new File(tempPath + "open-" + new Date().getTime() + ".zip");
				Zip4jUtils.zip(listPaths, destFile.getAbsolutePath(), false, "");
				
				if (destFile.exists()) {
					dataFile = destFile;
				}

				// The copied files are removed whether or not the zip was created.
				OFileTool.deleteDirectory(subTempDirectory.getAbsolutePath());
				subTempDirectory.delete();
			}
		}
		return dataFile;
	}

	/**
	 * Returns an empty list when filePanelId or destPath is blank or type is not 3; otherwise the
	 * list holds only the files that were moved into destPath.
	 */
	public static List<File> resolveUnstructData(int type, String filePanelId, String tpid, String destPath) {
		List<File> resolveFiles = new ArrayList<>();
		
		if(filePanelId == null || filePanelId.trim().isEmpty() || (destPath == null || destPath.trim().isEmpty())){
			return resolveFiles;
		}
		
		if (type == 3) {
			String tempPath = DordeniaDataUtils.DIR_DORDENIA_TEMP + File.separator+"timeflow"+File.separator;
			DordeniaDataUtils.mkdirs(tempPath);
			// The same timestamped name is used for the zip file and its extraction directory.
			String tempName = "open-" + new Date().getTime();
			String tempFile = tempPath + tempName + ".zip";
			// load the unstruct data zip
			OISEditorProcessor.loadUnstruData(filePanelId, tempFile, tpid);
			File unstructData = new File(tempFile);
			if (!unstructData.exists()) {
				return resolveFiles;
			}
			// unzip unstruct data zip
			String tempDirectory = tempPath + tempName + File.separator;
			DordeniaDataUtils.mkdirs(tempDirectory);
			try {
				// An unzip failure is only logged; the empty-listing check below then cleans up
				// and returns.
				Zip4jUtils.unzip(unstructData.getAbsolutePath(), tempDirectory, null);
			} catch (Exception e) {
				OriLog.getLogger(DataSyncUtil.class).error(OriLog.logStack(e));
			}
			File directory = new File(tempDirectory);
			File[] imageFiles = directory.listFiles();
			if (imageFiles == null || imageFiles.length == 0) {
				unstructData.delete();
				OFileTool.deleteDirectory(directory.getAbsolutePath());
				return resolveFiles;
			}
			List<File> temp = new ArrayList<>();
			for (File f : imageFiles) {
				// Names without a dot are skipped, and the suffix test ignores case, so "A.PNG" is
				// kept but "a.webp" is not.
				if(f.getName().contains(".")){
					String suffix = f.getName().substring(f.getName().lastIndexOf(".") + 1);
					if (suffix != null && Arrays.asList("jpeg", "png", "jpg", "gif", "bmp").contains(suffix.trim().toLowerCase())) {
						temp.add(f);
					}
				}
			}
			// String.compareTo is case-sensitive, so "B.png" sorts before "a.png" and "img10.png"
			// before "img2.png".
			Collections.sort(temp, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			// Only the first nine images after sorting are kept; the rest are deleted with the
			// directory.
			if (temp.size() > 9) {
				temp = temp.subList(0, 9);
			}
			String name = "";
			String suffix = "";
			long timestamp = new Date().getTime();
			for (File f : temp) {
				StringBuilder builder = new StringBuilder(f.getName());
				name = "";
				suffix = "";
				if(builder.lastIndexOf(".")!=-1){
					suffix = builder.substring(builder.lastIndexOf("."));
					name = builder.substring(0, builder.lastIndexOf("."));
					// Removes tildes and runs of two or more dots, then one trailing dot; for
					// "x..png" the base "x." becomes "x".
					name = name.replaceAll("~", "").replaceAll("\\.{2,}", "");
					if(name.endsWith(".")){
						name = name.substring(0,name.length()-1);
					}
				}
				else{
					name = builder.toString().replaceAll("~", "").replaceAll("\\.{2,}", "");
				}
				// For "pic.png" with timestamp 1000 this gives "pic@@1000.png.image", which
				// createUnstructdData turns back into "pic.png".
				File rename = new File(destPath + File.separator + name + "@@" + timestamp + suffix 
						+ ".image");
				// Adding one per file keeps names unique even when two images share a base name.
				timestamp++;
				// A failed rename drops that image from the result without logging.
				if (f.renameTo(rename)) {
					resolveFiles.add(rename);
				}
			}
			unstructData.delete();
			OFileTool.deleteDirectory(directory.getAbsolutePath());
		}
		return resolveFiles;
	}

	/**
	 * Only infocategory 5 gives a LessonSyncInfo; every other value returns null, and dataBody
	 * itself must not be null.
	 */
	public static SyncInfo fetchSyncInfo(JSONObject dataBody, Date fetchDate) {
		int infoCategory = dataBody.optInt("infocategory");
		if (infoCategory == 5) {
			LessonSyncInfo syncLessonInfo = new LessonSyncInfo();
			syncLessonInfo.setId(dataBody.optString("id"));
			syncLessonInfo.setType(infoCategory);
			// The JSON "type" string goes to infocat, while the numeric category becomes the type.
			syncLessonInfo.setInfocat(dataBody.optString("type"));
			syncLessonInfo.setAnchor(dataBody.optBoolean("ispastanchor"));
			syncLessonInfo.setCompleteds(dataBody.optJSONObject("completed"));
			syncLessonInfo.setColors(dataBody.optJSONObject("colors"));
			// source falls back to "0" when the key is absent.
			syncLessonInfo.setSource(dataBody.optString("source", "0"));
			syncLessonInfo.setInfoId(dataBody.optString("infoid"));
			// The update date comes from the caller's fetchDate, not from the JSON.
			syncLessonInfo.setUpdateDate(fetchDate);
			syncLessonInfo.setMoreFields(dataBody.optJSONObject("morefields"));
			return syncLessonInfo;
		}
		return null;
	}

}
