/*
 * Post-processing service whose init caches the pipeline context's channel account and user id in
 * fields; it defines no further behaviour.
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class EMailParsing extends AbstractService{
	Logger log = OriLog.getLogger(this.getClass());
	
	private String userId = "";
	
	private ChannelAccount ca;
	@Override
	public void distrillData() {
		ca = getContext().getAccount();	
		userId = getContext().getUserId();
		
	}

}
