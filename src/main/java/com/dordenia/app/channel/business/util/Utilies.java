package com.dordenia.app.channel.business.util;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.util.ChannelFileUtil;

import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Temporary files and mail texts of the first Channel generation.
 */
public class Utilies {

	/** The file URI of the attachment's temporary copy ("receive" folder). */
	public static String getTempDir(Attachment attach) {
		return getTempDir(attach, "receive");
	}

	/**
	 * The file URI of the folder under the Channel temporary folder, or, with an attachment, of its
	 * copy there (in a folder of its own id, under its file name). The folders are made.
	 */
	public static String getTempDir(Attachment attach, String folder) {
		File dir = new File(ChannelFileUtil.TEMP_DIR + folder);
		if (attach != null) {
			dir = new File(dir, String.valueOf(attach.getId()));
		}
		dir.mkdirs();
		File file = attach != null ? new File(dir, new File(attach.getFileName()).getName()) : dir;
		return file.toURI().toString();
	}

	/** The mail's body as HTML: an HTML body as it is, plain text escaped, a line a break. */
	public static String parseMail(ChannelMessage msg) {
		String body = msg.getBody() == null ? "" : msg.getBody();
		if (msg.getContentType() != null && msg.getContentType().toLowerCase().contains("html")) {
			return body;
		}
		return "<div>" + StringEscapeUtils.escapeHtml(body).replace("\n", "<br/>") + "</div>";
	}
}
