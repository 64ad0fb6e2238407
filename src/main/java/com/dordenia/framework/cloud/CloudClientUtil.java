package com.dordenia.framework.cloud;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * Client of the product's cloud. Every call takes a path ("/auth/login", "/vip/vipstate?x=1")
 * that is put behind the base address of the setting CloudServerUrl (config/cydow.properties or
 * fw.config, read through ParamConfigService). The access ticket travels in the "ticket" header.
 * A cloud that does not answer, or no address set, gives return code RC_NETWORK_ERR with the
 * cause as message; otherwise the HTTP status and body come back as they are.
 */
public class CloudClientUtil {
	private static Logger logger = OriLog.getLogger(CloudClientUtil.class);

	public static final String CONFIG_SERVER_URL = "CloudServerUrl";
	public static final String HEADER_TICKET = "ticket";
	public static final int RC_NETWORK_ERR = 106;

	private static final HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
	static {
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(10 * 1000);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(60 * 1000);
		httpClient.getHttpConnectionManager().getParams().setDefaultMaxConnectionsPerHost(20);
	}

	public static CloudResponse get(String path) {
		return get(path, null, true);
	}

	public static CloudResponse get(String path, String ticket) {
		return get(path, ticket, true);
	}

	/**
	 * retry: a second try when the cloud does not answer.
	 */
	public static CloudResponse get(String path, String ticket, boolean retry) {
		return get(path, ticket, retry ? 2 : 1, null);
	}

	/**
	 * tryCount: how many times the call is made while the cloud does not answer; the listener can
	 * cancel the reading of the reply.
	 */
	public static CloudResponse get(String path, String ticket, int tryCount, CloudClientListener listener) {
		String url = getUrl(path);
		if (url == null) {
			return noAddress();
		}
		CloudResponse response = null;
		for (int i = 0; i < Math.max(1, tryCount); i++) {
			response = execute(new GetMethod(url), ticket, listener);
			if (response.getReturnCode() != RC_NETWORK_ERR || (listener != null && listener.isCancelled())) {
				break;
			}
		}
		return response;
	}

	public static CloudResponse postJson(String path, String json) {
		return postJson(path, json, null, true);
	}

	public static CloudResponse postJson(String path, String json, String ticket) {
		return postJson(path, json, ticket, true);
	}

	public static CloudResponse postJson(String path, String json, String ticket, boolean retry) {
		return postJson(path, json, ticket, retry ? 2 : 1);
	}

	/**
	 * tryCount: how many times the call is made while the cloud does not answer.
	 */
	public static CloudResponse postJson(String path, String json, String ticket, int tryCount) {
		String url = getUrl(path);
		if (url == null) {
			return noAddress();
		}
		CloudResponse response = null;
		for (int i = 0; i < Math.max(1, tryCount); i++) {
			PostMethod post = new PostMethod(url);
			try {
				post.setRequestEntity(new StringRequestEntity(json == null ? "" : json, "application/json", "UTF-8"));
			} catch (IOException ex) {
				return new CloudResponse(RC_NETWORK_ERR, ex.toString());
			}
			response = execute(post, ticket, null);
			if (response.getReturnCode() != RC_NETWORK_ERR) {
				break;
			}
		}
		return response;
	}

	/**
	 * A POST without body: the parameters are in the path's query.
	 */
	public static CloudResponse postUrl(String path) {
		return postUrl(path, null);
	}

	public static CloudResponse postUrl(String path, String ticket) {
		String url = getUrl(path);
		if (url == null) {
			return noAddress();
		}
		return execute(new PostMethod(url), ticket, null);
	}

	/**
	 * Posts the object as multipart/form-data: a java.io.File value as a file part, any other
	 * value as a text part. The listener hears the bytes sent and can cancel the call.
	 */
	public static CloudResponse postBinary(String path, JSONObject obj, String ticket, CloudClientListener listener) {
		String url = getUrl(path);
		if (url == null) {
			return noAddress();
		}
		PostMethod post = new PostMethod(url);
		try {
			List<Part> parts = new ArrayList<Part>();
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				String key = String.valueOf(keys.next());
				Object value = obj.opt(key);
				if (value instanceof File) {
					parts.add(new FilePart(key, (File) value));
				} else if (value != null) {
					parts.add(new StringPart(key, String.valueOf(value), "UTF-8"));
				}
			}
			RequestEntity entity = new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), post.getParams());
			post.setRequestEntity(listener == null ? entity : new ProgressEntity(entity, listener));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return new CloudResponse(RC_NETWORK_ERR, ex.toString());
		}
		return execute(post, ticket, listener);
	}

	/**
	 * Base address of the setting, without a trailing "/", followed by the path; null when the
	 * setting is missing.
	 */
	private static String getUrl(String path) {
		ParamConfig config = ParamConfigService.getInstance().getParamConfig(CONFIG_SERVER_URL);
		if (config == null || config.getValue() == null || config.getValue().trim().isEmpty()) {
			logger.error("the setting " + CONFIG_SERVER_URL + " is missing");
			return null;
		}
		String base = config.getValue().trim();
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + (path.startsWith("/") ? path : "/" + path);
	}

	private static CloudResponse noAddress() {
		return new CloudResponse(RC_NETWORK_ERR, "the setting " + CONFIG_SERVER_URL + " is missing");
	}

	private static CloudResponse execute(HttpMethodBase method, String ticket, CloudClientListener listener) {
		try {
			if (ticket != null && !ticket.isEmpty()) {
				method.setRequestHeader(HEADER_TICKET, ticket);
			}
			int status = httpClient.executeMethod(method);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = method.getResponseBodyAsStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					if (listener != null && listener.isCancelled()) {
						method.abort();
						return new CloudResponse(RC_NETWORK_ERR, "cancelled");
					}
					out.write(buf, 0, len);
				}
			}
			return new CloudResponse(status, method.getStatusText(), method.getResponseHeaders(), out.toByteArray());
		} catch (Exception ex) {
			logger.error("cloud call " + method.getPath() + " failed: " + ex);
			return new CloudResponse(RC_NETWORK_ERR, ex.toString());
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Counts the bytes of a request as they are written and tells the listener.
	 */
	private static class ProgressEntity implements RequestEntity {
		private final RequestEntity entity;
		private final CloudClientListener listener;

		ProgressEntity(RequestEntity entity, CloudClientListener listener) {
			this.entity = entity;
			this.listener = listener;
		}

		public boolean isRepeatable() {
			return entity.isRepeatable();
		}

		public long getContentLength() {
			return entity.getContentLength();
		}

		public String getContentType() {
			return entity.getContentType();
		}

		public void writeRequest(OutputStream out) throws IOException {
			final long total = getContentLength();
			entity.writeRequest(new FilterOutputStream(out) {
				private long sent = 0;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					if (listener.isCancelled()) {
						throw new IOException("cancelled");
					}
					out.write(b, off, len);
					sent += len;
					listener.notifyPostBinaryProcess(new CloudClientEvent(listener, sent, total));
				}

				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}
			});
		}
	}
}
