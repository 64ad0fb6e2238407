/*
 * Updates the installed application from a server by comparing version descriptors and applying
 * the folder and file tasks they list. checkUpdate reports whether the local and server version
 * strings differ; updateVer then walks the server's entries and hands each to add, update or
 * delete handlers. Downloads are staged in a temp folder under the working directory and then
 * copied over the installed files, and every task path is checked against the working directory
 * before any write or delete. Finally the temp folder is removed and the local version file is
 * replaced with the server copy.
 */
package com.dordenia.framework.utils.verupdate;

import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.utils.res.ResLoader;
import com.dordenia.framework.utils.verupdate.layout.FileObject;
import com.dordenia.framework.utils.verupdate.layout.VerObject;
import com.dordenia.framework.utils.verupdate.layout.Version;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class VerUpdate {

	/**
	 * Matched against each entry's set value; any other value is ignored.
	 */
	private static final String TASK_UPDATE = "update";
	private static final String TASK_DELETE = "delete";
	private static final String TASK_ADD = "add";
	private ResLoader resLoader;
	private File tempFile = new File(System.getProperty("user.dir") + "/temp");
	private Logger logger = OriLog.getLogger(VerUpdate.class);

	public VerUpdate() {
		resLoader = ResLoader.getInstance();
	}

	// The built ResLoader reads no version.xml: both files are read here, null when one can't be read.
	private Version getLocalVerFile() {
		return getVerFile(DordeniaConstants.LOCAL_VER_FILE_URL);
	}

	private Version getServerVerFile() {
		return getVerFile(DordeniaConstants.SERVER_URL + DordeniaConstants.SERVER_VER_FILE_NAME);
	}

	/**
	 * Opens the path with new URL, so both constants must be full URLs with a protocol; any
	 * failure, parse errors included, is logged and becomes null.
	 */
	private Version getVerFile(String verPath) {
		try (InputStream is = new URL(verPath).openStream()) {
			return (Version) javax.xml.bind.JAXBContext.newInstance(Version.class).createUnmarshaller().unmarshal(is);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * True only when both descriptors load and their ver strings differ, newer or older: local 1.2
	 * and server 1.3 give true, while a missing local file or an unreachable server gives false.
	 */
	public boolean checkUpdate() {
		File localFile = new File(DordeniaConstants.LOCAL_VER_FILE_PATH);
		Version locationVer = null;
		Version serverVer = null;
		if (localFile.exists())
			locationVer = getLocalVerFile();
		serverVer = getServerVerFile();
		if (locationVer != null && serverVer != null
				&& !locationVer.getVer().equals(serverVer.getVer())) {
			return true;
		} else {
			return false;
		}
	}

	public void updateVer() {
		VerObject verObject = null;
		// Each getServerVerFile call fetches and parses the server descriptor anew, twice per loop
		// pass.
		for (int i = 0; i < getServerVerFile().getVerobject().size(); i++) {
			verObject = getServerVerFile().getVerobject().get(i);
			if (TASK_UPDATE.equals(verObject.getSet())) {
				this.UpdateFolder(verObject);
			} else if (TASK_DELETE.equals(verObject.getSet())) {
				this.DeleteFolder(verObject);
			} else if (TASK_ADD.equals(verObject.getSet())) {
				this.AddFolder(verObject);
			}
		}
		// Errors from single files are only logged, so the temp folder is cleared and the version
		// file rewritten even after a failed download.
		if (tempFile.isDirectory()) {
			File[] ff = tempFile.listFiles();
			for (int i = 0; i < ff.length; i++) {
				this.deleteFile(ff[i].getPath());
			}
		}
		if (tempFile.exists()) {
			tempFile.delete();
		}
		this.UpdateLocalVerFile();
	}

	/**
	 * Fetches /downloads/<server ver>/<path>/<name> into temp/<path>/<name>, then CopyFile moves
	 * it over <path>/<name>. With a leading slash, new URL(base, spec) keeps only the protocol,
	 * host and port of SERVER_URL: ver 2.0, path lib and a.jar give /downloads/2.0/lib/a.jar.
	 */
	private void UpdateFile(FileObject file, VerObject verObject) {
		String updateUrl = "/downloads/"
				+ getServerVerFile().getVer() + "/"
				+ verObject.getPath();
		String localUrl = System.getProperty("user.dir") + "/"
				+ verObject.getPath();
		HttpURLConnection httpUrl = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		File oldFile = null;
		File newFile = null;
		String updateFileUrl = null;
		URL url = null;
		InputStream is = null;
		byte[] buffer;
		int size;
		try {
			oldFile = new File(localUrl + "/" + file.getName());
			updateFileUrl = updateUrl + "/" + file.getName();
			newFile = new File(System.getProperty("user.dir") + "/temp/"
					+ verObject.getPath() + "/" + file.getName());
			// A path or name whose .. segments climb out of its base folder is refused before
			// anything is created or fetched.
			if (!isWithin(new File(System.getProperty("user.dir")), oldFile)
					|| !isWithin(tempFile, newFile)) {
				logger.error("Path outside of application folder: "
						+ verObject.getPath() + "/" + file.getName());
				return;
			}
			makeDir(System.getProperty("user.dir") + "/temp/"
					+ verObject.getPath());
			url = new URL(new URL(DordeniaConstants.SERVER_URL), updateFileUrl);
			httpUrl = (HttpURLConnection) url.openConnection();
			httpUrl.connect();
			buffer = new byte[1024];
			size = 0;
			is = httpUrl.getInputStream();
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(newFile);
			try {
				// A failure mid-download returns before CopyFile, so the installed file is left
				// untouched; finally still closes the streams.
				while ((size = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, size);
					fos.flush();
				}
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return;
			}
			this.CopyFile(oldFile, newFile);
		} catch (MalformedURLException e) {
			logger.error(OriLog.logStack(e));
		} catch (IOException e) {
			logger.error(OriLog.logStack(e));
		} finally {
			try {
				if (fos != null)
					fos.close();

				if (bis != null)
					bis.close();

				if (is != null)
					is.close();

				if (httpUrl != null)
					httpUrl.disconnect();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the added separator keeps a
	 * sibling with a shared prefix out: base /app accepts /app/lib but not /app2. Unresolvable
	 * paths give false.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath
							: basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recurses up to the first existing ancestor and creates folders on the way back; mkdir's
	 * result is ignored, so an existing folder is fine.
	 */
	private void makeDir(String filePath) {
		File fileDir = new File(filePath);
		if (!fileDir.getParentFile().exists()) {
			makeDir(fileDir.getParentFile().getPath());
		}
		fileDir.mkdir();
	}

	private void DeleteFile(FileObject file, VerObject verObject) {
		String localUrl = System.getProperty("user.dir") + "/"
				+ verObject.getPath();
		File oldFile = new File(localUrl + "/" + file.getName());
		if (!isWithin(new File(System.getProperty("user.dir")), oldFile)) {
			logger.error("Path outside of application folder: "
					+ verObject.getPath() + "/" + file.getName());
			return;
		}
		if (oldFile.exists())
			oldFile.delete();
	}

	/**
	 * For a new folder, file entries marked add or update both download through UpdateFile.
	 */
	private void AddFolder(VerObject verObject) {
		if (!isWithin(new File(System.getProperty("user.dir")), new File(
				System.getProperty("user.dir") + "/" + verObject.getPath()))) {
			logger.error("Path outside of application folder: "
					+ verObject.getPath());
			return;
		}
		this.makeDir(System.getProperty("user.dir") + "/" + verObject.getPath());
		this.UpdateFolder(verObject);
	}

	private void DeleteFolder(VerObject verObject) {
		File delFolder = new File(System.getProperty("user.dir") + "/"
				+ verObject.getPath());
		if (!isWithin(new File(System.getProperty("user.dir")), delFolder)) {
			logger.error("Path outside of application folder: "
					+ verObject.getPath());
			return;
		}
		if (delFolder.isDirectory()) {
			File[] ff = delFolder.listFiles();
			for (int i = 0; i < ff.length; i++) {
				this.deleteFile(ff[i].getPath());
			}
		}
		if (delFolder.exists())
			delFolder.delete();
	}

	/**
	 * Children are deleted first because File.delete removes only empty folders; delete's result
	 * is not checked.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] ff = file.listFiles();
			for (int i = 0; i < ff.length; i++) {
				deleteFile(ff[i].getPath());
			}
		}
		file.delete();
	}

	private void UpdateFolder(VerObject verObject) {
		FileObject file = null;
		for (int i = 0; i < verObject.getFileobject().size(); i++) {
			file = verObject.getFileobject().get(i);
			if (TASK_UPDATE.equals(file.getSet())) {
				this.UpdateFile(file, verObject);
			} else if (TASK_DELETE.equals(file.getSet())) {
				this.DeleteFile(file, verObject);
			} else if (TASK_ADD.equals(file.getSet())) {
				this.UpdateFile(file, verObject);
			}
		}
	}

	/**
	 * The staged file is deleted only after the whole copy succeeds; an exception leaves it in
	 * temp for updateVer's cleanup.
	 */
	private void CopyFile(File oldFile, File newFile) {
		FileInputStream in = null;
		FileOutputStream out = null;
		byte[] buffer;
		int size;
		try {
			if (oldFile.exists())
				oldFile.delete();
			in = new FileInputStream(newFile);
			out = new FileOutputStream(oldFile);
			buffer = new byte[5120];
			size = 0;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
				out.flush();
			}
			if (newFile.exists())
				newFile.delete();
		} catch (FileNotFoundException e) {
			logger.error(OriLog.logStack(e));
		} catch (IOException e) {
			logger.error(OriLog.logStack(e));
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}
		}
	}

	/**
	 * Downloads the server descriptor to a .tmp file and swaps it in only after a full download,
	 * so a failed download keeps the old local file and checkUpdate keeps reporting the update.
	 * The old file is deleted first because renaming onto an existing file is platform-dependent.
	 */
	private void UpdateLocalVerFile() {
		File oldVer = new File(DordeniaConstants.LOCAL_VER_FILE_PATH);
		File newVerFile = new File(DordeniaConstants.LOCAL_VER_FILE_PATH + ".tmp");
		URL url = null;
		HttpURLConnection httpUrl = null;
		BufferedInputStream newVer = null;
		FileOutputStream fos = null;
		byte[] buffer;
		int size;
		try {
			url = new URL(DordeniaConstants.SERVER_URL
					+ DordeniaConstants.SERVER_VER_FILE_NAME);
			httpUrl = (HttpURLConnection) url.openConnection();
			httpUrl.connect();
			buffer = new byte[1024];
			size = 0;
			newVer = new BufferedInputStream(httpUrl.getInputStream());
			fos = new FileOutputStream(newVerFile);
			try {
				while ((size = newVer.read(buffer)) != -1) {
					fos.write(buffer, 0, size);
					fos.flush();
				}
			} catch (Exception e) {
				logger.error(OriLog.logStack(e));
				return;
			}
			fos.close();
			if (oldVer.exists())
				oldVer.delete();
			newVerFile.renameTo(oldVer);
		} catch (FileNotFoundException e) {
			logger.error(OriLog.logStack(e));
		} catch (IOException e) {
			logger.error(OriLog.logStack(e));
		} finally {
			try {
				if (newVer != null)
					newVer.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}
		}
	}
}
