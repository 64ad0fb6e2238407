/*
 * Base class for modules that run scraper scripts. A caller supplies the script XML and a
 * parameter map; the script is parsed as UTF-8, every parameter becomes a context variable, and
 * the script's _return list is turned into an HTTP-style response or raw bytes. The protected
 * HttpClientManager is given to each scraper, so state held by that manager carries from one
 * script run to the next. Helpers load scripts from classpath resources, Base64-encode account
 * names and keep strings in the session's cookie map.
 */
package com.dordenia.app.channel.pipe.sns.weibo;

import com.dordenia.app.channel.pipe.ChnlPipeException;
import com.dordenia.app.channel.pipe.module.AbstractModule;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.sysplat.common.tool.base64.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.wh.definition.ScraperConfiguration;
import org.wh.runtime.Scraper;
import org.wh.runtime.variables.EmptyVariable;
import org.wh.runtime.variables.ListVariable;
import org.wh.runtime.variables.NodeVariable;
import org.wh.runtime.web.HttpClientManager;
import org.xml.sax.InputSource;

public abstract class WebModule extends AbstractModule {
	
	protected HttpClientManager client;

	public WebModule() {
		client = null;
	}
		
	public WebModule(HttpClientManager client) {
		this.client = client;
	}

	public ChnlPipeHttpResponse simulateWebProc(String sScript,
			Map<String, Object> params) throws ChnlPipeException {

		ChnlPipeHttpResponse ret = null;
		String charset="utf-8";
		// The charset parameter matters only when no client exists yet, where it sets the content
		// charset of the new client; the script itself is always parsed as UTF-8.
		if (params.containsKey("charset")) {
			charset = params.get("charset").toString();
		}
		ScraperConfiguration config = null;
		try {
			config = new ScraperConfiguration(toInputSource(sScript,"utf-8"));
		} catch (Exception ex) {
			// A script that fails to parse is reported as INVALID_PARAMETER, carrying the cause's
			// text.
			throw new ChnlPipeException(
					ChnlPipeException.ChnlPipeErrorCode.INVALID_PARAMETER, ex.toString());
		}

		Scraper scraper = new Scraper(config, "");
		if (this.client != null) {
			scraper.setHttpClientManager(this.client);
		} else {
			scraper.getHttpClientManager().getHttpClient().getParams().setContentCharset(charset);
			// Adopts the first scraper's manager, so later runs of this module reuse it.
			this.client = scraper.getHttpClientManager();
		}
		Iterator<String> itera = params.keySet().iterator();
		while (itera.hasNext()) {
			String sKey = itera.next();
			Object sValue = params.get(sKey);
			// Every entry, including charset, is exposed to the script under its own key.
			scraper.addVariableToContext(sKey, sValue);
		}

		try {
		scraper.execute();

		ret = new ChnlPipeHttpResponse();
		if (scraper.getContext().getVar("_return") != null) {
			ListVariable result = (ListVariable) scraper.getContext().getVar("_return");
			NodeVariable retval = null;	
			
			// skip leading empty results
			int size = result.toArray().length;
			int ind = 0; 
			// Finds the first entry that is not empty. For [empty, empty, node] the loop stops at
			// ind 2; if every entry is empty, ind ends equal to size and retval stays null.
			for (; ind < size;ind++) {
				if (!(result.get(ind) instanceof EmptyVariable)) {
					break;
				}
			}
			if (result.toList().size() > ind) {
				retval = (NodeVariable)result.get(ind);
			}			
			// Binary payloads are stored as response data, while the string form is always kept as
			// the message.
			if ( retval != null && retval.getWrappedObject() instanceof byte[]) {
				ret.setResponseData((byte[])retval.toBinary());
			}
			if (retval != null)
			  ret.setResponseMessage(retval.toString());
			ret.setCookie(scraper.getCookie());
		}
		// A scraper message replaces the message taken from _return, and it is set even when the
		// script left no _return.
		if (scraper.getMessage() != null) {
			ret.setResponseMessage(scraper.getMessage());
		}
		} finally {
		// Dispose runs even if execute throws, so the scraper is released on every path.
		scraper.dispose();
		}
		
		return ret;
	}
	
	/**
	 * A leaner variant that returns the bytes of the first _return entry, without skipping empty
	 * entries, or null when the script sets no _return. Script errors are not wrapped in
	 * ChnlPipeException.
	 */
	public byte[] execHttpTaskEx(String sScript,
			Map<String, Object> params) throws IOException {

		byte[] ret = null;

		ScraperConfiguration config = new ScraperConfiguration(
				toInputSource(sScript,"utf-8"));

		Scraper scraper = new Scraper(config, "");
		scraper.setHttpClientManager(this.client);
		Iterator<String> itera = params.keySet().iterator();
		while (itera.hasNext()) {
			String sKey = itera.next();
			Object sValue = params.get(sKey);
			scraper.addVariableToContext(sKey, sValue);
		}

		try {
		scraper.execute();

		if (scraper.getContext().getVar("_return") != null) {
			ListVariable result = (ListVariable) scraper.getContext().getVar(
					"_return");
			NodeVariable resultbyte = (NodeVariable) result.get(0);
			ret = (byte[]) resultbyte.toBinary();
		}
		} finally {
		scraper.dispose();
		}

		return ret;
	}

	/**
	 * Encodes the string with the given encoding and decodes it back with the same one, then
	 * declares that encoding on the InputSource for the parser.
	 */
	protected InputSource toInputSource(String input, String encoding)
			throws IOException {
		byte[] bytes = null;
		if (encoding != null) {
			bytes = input.getBytes(encoding);
		} else {
			bytes = input.getBytes();
		}
		Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes),
				encoding);
		InputSource is = new InputSource(reader);
		is.setEncoding(encoding);
		return is;
	}

	/**
	 * Reads a classpath resource, resolved relative to this class, as UTF-8. Returns null if
	 * reading fails.
	 */
	protected String readFileCont(String sFile) {
		String ret = null;
		StringBuilder contents = new StringBuilder();
		try {

			BufferedReader input = new BufferedReader(
					new InputStreamReader(getClass().getResourceAsStream(sFile), "utf-8"));
			try {
				String line = null; // not declared within while loop
				/*
				 * readLine is a bit quirky : it returns the content of a line
				 * MINUS the newline. it returns null only for the END of the
				 * stream. it returns an empty String if two newlines appear in
				 * a row.
				 */
				while ((line = input.readLine()) != null) {
					contents.append(line);
					// Each line, including the last, is followed by the platform line separator.
					contents.append(System.getProperty("line.separator"));
				}
			} finally {
				input.close();
			}
		} catch (IOException ex) {
			return null;
		}
		ret = contents.toString();
		return ret;
	}

	protected String encodeAccount(String account) {		
		// Base64 of the account's UTF-8 bytes.
		return Base64.encode(account,"utf-8");
	}
	
	protected void putStringSession(String sessionid,String value) {
		this.getContext().getSession().putSessionCookie(sessionid,value);
	}
	
	protected String getStringSession(String sessionid) {
		// Reads back a value stored by putStringSession under the same key, as its string form.
		return this.getContext().getSession().getSessionCookie(sessionid).toString();
	}
}
