/*
 * Runs a scraper script given as a string against caller parameters and returns the script's
 * _return list as text. The script is encoded as UTF-8, parsed into a configuration and run by a
 * Scraper. The HTTP client manager from the first call is kept in a field and reused by later
 * calls on the same instance, so the charset applies only when that manager is first created.
 */
package com.dordenia.sysplat.common.web.crawler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.wh.definition.ScraperConfiguration;
import org.wh.runtime.Scraper;
import org.wh.runtime.variables.ListVariable;
import org.wh.runtime.web.HttpClientManager;
import org.xml.sax.InputSource;

public class WebCrawler {

	/**
	 * Null until the first simulateWebProc call sets it; later calls reuse it.
	 */
	HttpClientManager client;

	public static WebCrawler createInstance() {
		return new WebCrawler();
	}

	/**
	 * 把字符串转为InputSource
	 * 
	 * @param input
	 *            字符串
	 * @param encoding
	 *            输入sScript字符串本身的编码
	 * @return
	 * @throws IOException
	 */
	protected InputSource toInputSource(String input, String encoding) throws IOException {
		byte[] bytes;
		if (encoding != null) {
			bytes = input.getBytes(encoding);
		} else {
			bytes = input.getBytes();
		}

		InputStream stream = new ByteArrayInputStream(bytes);
		Reader reader = new InputStreamReader(stream, encoding);
		InputSource is = new InputSource(reader);
		is.setEncoding(encoding);
		return is;
	}

	/**
	 * 模拟一个网页处理过程
	 * 
	 * @param sScript
	 *            处理网页的脚本
	 * @param params
	 *            参数，以key:Object的形式添加到脚本上下文中
	 * @return 脚本_return变量的字符串形式，无结果时为null
	 */
	public String simulateWebProc(String sScript, Map<String, Object> params) {
		String ret = null;

		// 可选的charset参数决定HttpClient的内容编码
		String charset = "utf-8";
		if (params.containsKey("charset"))
			charset = params.get("charset").toString();

		ScraperConfiguration config;
		try {
			config = new ScraperConfiguration(toInputSource(sScript, "utf-8"));
		} catch (Exception ex) {
			// A script that fails to parse yields null, the same as a script with no result.
			return ret;
		}

		Scraper scraper = new Scraper(config, "");
		// 在多次调用之间复用同一个client
		if (null != client) {
			// A charset passed on this later call has no effect, since the reused client keeps its
			// first one.
			scraper.setHttpClientManager(client);
		} else {
			scraper.getHttpClientManager().getHttpClient().getParams().setContentCharset(charset);
			client = scraper.getHttpClientManager();
		}

		// 把给定的参数添加到上下文中去
		Iterator<String> itera = params.keySet().iterator();
		while (itera.hasNext()) {
			String sKey = itera.next();
			Object sValue = params.get(sKey);
			// Every entry, charset included, becomes a script variable.
			scraper.addVariableToContext(sKey, sValue);
		}
		try {
			scraper.execute();

			// 把从脚本的_return变量中获得结果返回
			if (scraper.getContext().getVar("_return") != null) {
				ListVariable result = (ListVariable) scraper.getContext().getVar("_return");
				ret = result.toString();
			}
		} finally {
			// Dispose runs even when execute throws, and the exception still reaches the caller.
			scraper.dispose();
		}
		return ret;
	}

}
