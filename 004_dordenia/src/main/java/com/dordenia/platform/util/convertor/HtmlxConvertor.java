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
			String encoding = Utils.get_charset(data);
			String str = getRealData(content);

			if (str == null) {
				return null;
			}
			String lowerStr = str.toLowerCase();

			int idx = lowerStr.indexOf("charset");
			if (idx > 0) {
				int end = lowerStr.indexOf("\"", idx + 1);
				String declaredEncoding = lowerStr.substring(idx + 7, end).replace("=", "").trim();
				if (!declaredEncoding.equals(encoding)) {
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

	private String getRealData(byte[] content) {
		String retstr = null;

		try {
			String id = new ObjectId().toStringMongod();
			String tmpfile = new File(Utils.TEMP_DIR, id + ".zip").getAbsolutePath();
			FileOutputStream out = new FileOutputStream(tmpfile);
			out.write((byte[]) content);
			out.close();
			String path = new File(Utils.TEMP_DIR, id).getAbsolutePath();
			ZipUtils.unZipFiles(path, tmpfile);
			File f = new File(tmpfile);
			f.delete();

			File paths = new File(path);
			File htmls[] = FileUtils.getFiles(path, "*.html");
			if (htmls.length > 0) {
				retstr = FileUtils.getDataFromFile(htmls[0].getAbsolutePath());
			}
			FileUtils.deleteFile(paths);
		}
		catch (Exception e) {
		}
		return retstr;
	}
}
