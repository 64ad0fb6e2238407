/*
 * A Web-Harvest plugin whose output depends on its type attribute. For extractfeed it passes the
 * evaluated body through only when the body contains the token attribute, and for genurl or any
 * other type it yields an empty node.
 */
package com.dordenia.app.channel.pipe.sns.weibo;

import org.wh.runtime.Scraper;
import org.wh.runtime.ScraperContext;
import org.wh.runtime.processors.WebHarvestPlugin;
import org.wh.runtime.variables.NodeVariable;
import org.wh.runtime.variables.Variable;

public class SinaProcAssilPlugin extends WebHarvestPlugin  {

	@Override
	public Variable executePlugin(Scraper scraper, ScraperContext context) {
		// Attributes and body are evaluated before branching, so the body runs even when its
		// result is discarded, and calls on one instance run one at a time.
		synchronized (this) {			
			String type = evaluateAttribute("type", scraper);
			String token = evaluateAttribute("token", scraper);
			String sInput = executeBody(scraper, context).toString();
			if (type.compareTo("genurl") == 0) {
				String ret = "";
				return new NodeVariable(ret);
			} else if (type.equals("extractfeed")){
				if (sInput.contains(token)) {					
					return new NodeVariable(sInput);
				} else {
					return new NodeVariable("");
				}
			}
			return new NodeVariable("");
		}
	}

	@Override
	public String getName() {
		return "sinaProcAssiPlugin";
	}

	@Override
	public String[] getValidAttributes() {
		return new String[] { "type", "token" };
	}

	
}
