package com.dordenia.app.channel.pipe.util;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.util.ChannelFileUtil;

/**
 * Temporary files of the first Channel generation's pipes.
 */
public class Utilies {

	public static final String TEMP_DIR = ChannelFileUtil.TEMP_DIR + "pipe";

	/** The file URI of the attachment's temporary copy. */
	public static String getTempDir(Attachment attach) {
		return com.dordenia.app.channel.business.util.Utilies.getTempDir(attach);
	}
}
