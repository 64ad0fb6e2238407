package com.dordenia.stubs.update;

/*
 * Stand-in for the product's update server (the maker's, which can't be had): the paths that
 * framework.sysupd (UpdCheck, UpdDownload, PatchCheckAndDownloadThread) calls. It serves a folder of
 * release descriptors and their packages:
 *   <folder>/<name>.xml  the descriptor the program downloads and reads (SysUpdUtils.readConfigXml):
 *                        code, updtype, packtype, needexit, dlurls/dlurl, size, delpaths; besides
 *                        them <upgrade> (the release's upgrade number) and, for a patch, <patch>
 *   <folder>/<package>   a package a dlurl names; a dlurl starting with "/" is this server's
 * /upgrade/getSysInfo answers from the descriptors: the newest release (highest code without a
 * patch) as lversion, lupgrade, lverconfig, and its newest patch as lpatch, lpatconfig.
 * /release/<file> hands out a file of the folder.
 *
 * Run: java com.dordenia.stubs.update.UpdateServer [config/cydow.properties] [folder]
 * The port comes from the program's setting UpdateServerUrl; the folder defaults to
 * ~/Dordenia/update-standin.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateServer {

	private final HttpServer server;
	private final File folder;
	private final int port;
	/** packages whose transfer breaks off after the given number of bytes (set by a test) */
	private final Map<String, Long> breakOff = new HashMap<String, Long>();

	public UpdateServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		try (Reader in = new java.io.InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "config/cydow.properties"), StandardCharsets.UTF_8)) {
			config.load(in);
		}
		File folder = new File(args.length > 1 ? args[1] : System.getProperty("user.home") + "/Dordenia/update-standin");
		folder.mkdirs();
		UpdateServer server = new UpdateServer(URI.create(config.getProperty("UpdateServerUrl")).getPort(), folder);
		server.start();
		System.out.println("update stand-in on " + config.getProperty("UpdateServerUrl") + " serving " + folder);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests only: the transfer of this package stops after that many bytes, as a broken line does. */
	public void breakOffAfter(String file, long bytes) {
		breakOff.put(file, bytes);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
		if (path.equals("/upgrade/getSysInfo")) {
			send(ex, 200, sysInfo().toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = path.startsWith("/release/") ? new File(folder, path.substring("/release/".length())) : null;
		if (file == null || !file.isFile() || !file.getParentFile().equals(folder)) {
			send(ex, 404, ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (file.getName().endsWith(".xml")) {
			// a dlurl starting with "/" names a file of this server
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			xml = xml.replaceAll("(<dlurl[^>]*>)/", "$1" + base() + "/");
			send(ex, 200, xml.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Long limit = breakOff.get(file.getName());
		// a transfer that will break off is sent in chunks, so the cut shows as a stream that ends early
		ex.sendResponseHeaders(200, limit == null ? file.length() : 0);
		OutputStream out = ex.getResponseBody();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			long sent = 0;
			int len;
			while ((len = in.read(buf)) != -1) {
				if (limit != null && sent + len > limit) {
					out.write(buf, 0, (int) (limit - sent));
					out.flush();
					// the line drops: the connection closes before the last chunk (the body is not closed)
					throw new IOException("transfer of " + file.getName() + " broken off after " + limit + " bytes");
				}
				out.write(buf, 0, len);
				sent += len;
			}
		}
		out.close();
	}

	/** the newest release and its newest patch, from the descriptors of the folder */
	private JSONObject sysInfo() throws IOException {
		String version = "", upgrade = "", config = "", patch = "", patchConfig = "";
		File[] files = folder.listFiles((d, n) -> n.endsWith(".xml"));
		Map<File, String> texts = new HashMap<File, String>();
		for (File f : files == null ? new File[0] : files) {
			String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			texts.put(f, xml);
			String p = element(xml, "patch");
			if ((p.isEmpty() || p.equals("0")) && compare(element(xml, "code"), version) > 0) {
				version = element(xml, "code");
				upgrade = element(xml, "upgrade");
				config = base() + "/release/" + f.getName();
			}
		}
		for (Map.Entry<File, String> e : texts.entrySet()) {
			String p = element(e.getValue(), "patch");
			if (!p.isEmpty() && !p.equals("0") && element(e.getValue(), "code").equals(version)
					&& (patch.isEmpty() || Integer.parseInt(p) > Integer.parseInt(patch))) {
				patch = p;
				patchConfig = base() + "/release/" + e.getKey().getName();
			}
		}
		return new JSONObject().put("lversion", version).put("lupgrade", upgrade).put("lverconfig", config).put("lpatch", patch)
				.put("lpatconfig", patchConfig);
	}

	private String base() {
		return "http://127.0.0.1:" + port;
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** compares dotted version codes part by part, numerically */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : -1, v = i < y.length ? Long.parseLong(y[i]) : -1;
			if (u != v) {
				return Long.compare(u, v);
			}
		}
		return 0;
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", bytes.length > 0 && bytes[0] == '{' ? "application/json" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
