/*
 * Extracts plain text from a zip-packaged HTML document by unpacking it to the temporary directory
 * and reading the first .html file found. The bytes are decoded with the guessed encoding,
 * re-decoded with the charset declared in the markup when one differs, and converted to text. Any
 * failure is logged and gives null.
 */
package com.dordenia.platform.util.convertor;

import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Html2TextUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 取得Html中的字符
 * 
 */
public class HtmlxConvertor extends Convertor {
	@Override
	public String getTextData(byte[] content) {
		try {
			byte[] data = content;
			if (data == null) {
				return null;
			}
			// The content is always treated as a zip archive, so raw HTML bytes that are not
			// zipped yield null here.
			data = getRealData(content);

			if (data == null) {
				return null;
			}
			String encoding = Utils.get_charset(data);
			String str = new String(data, encoding);
			String lowerStr = str.toLowerCase();

			int idx = lowerStr.indexOf("charset");
			if (idx > 0) {
				// For charset="utf-8" the text from the "=" up to the closing quote is taken and
				// stripped to utf-8; the comparison is exact, so only a differing name triggers
				// re-decoding with it.
				int end = lowerStr.indexOf("\"", idx + 9);
				String declaredEncoding = end > idx + 7 ? lowerStr.substring(idx + 7, end).replace("=", "").replace("\"", "").trim() : "";
				if (!declaredEncoding.isEmpty() && !declaredEncoding.equals(encoding)) {
					str = new String(data, declaredEncoding);
				}
			}
			return Html2TextUtils.html2text(str);
		}
		catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return null;
	}

	private byte[] getRealData(byte[] content) {
		byte[] retdata = null;
		// A fresh ObjectId names both the zip file and the unpack folder, so concurrent calls do
		// not share paths.
		String id = new ObjectId().toStringMongod();
		String tmpfile = new File(Utils.TEMP_DIR, id + ".zip").getAbsolutePath();
		String path = new File(Utils.TEMP_DIR, id).getAbsolutePath();

		try {
			try (FileOutputStream out = new FileOutputStream(tmpfile)) {
				out.write(content);
			}
			ZipUtils.unZipFiles(path, tmpfile);

			File htmls[] = FileUtils.getFiles(path, "*.html");
			if (htmls.length > 0) {
				retdata = FileUtils.readFileToByteArray(htmls[0]);
			}
		}
		catch (Exception e) {
		}
		finally {
			// Both temporary paths are removed even when unzipping or reading fails, before the
			// possibly null result is returned.
			new File(tmpfile).delete();
			FileUtils.deleteFile(new File(path));
		}
		return retdata;
	}
}
