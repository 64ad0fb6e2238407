/*
 * Stand-in for the local PIPS server (pips/cyserver.exe, HTTP on 127.0.0.1:3999), which is the maker's
 * program and can't be had: the user calls that the program makes (PipsUserManageDbAccessor), over
 * the same PostgreSQL databases (accounts in ci_sys public.cydowuser, one database ci_user_<userid>
 * per account made from the template ci_user).
 *
 *   GET    /userlist                               all accounts, JSON array
 *   GET    /auth?username=&password=               token (text) when the password's digest matches
 *   GET    /logout?token=                          ends the token
 *   POST   /user/            (multipart token, json) adds an account; json keys are the column names
 *   GET    /user/<id>?token=                       the account, JSON array of one
 *   PUT    /user/<id>        (multipart token, json) changes the account's fields named in json
 *   DELETE /user/<id>?token=                       removes the account
 *   GET    /digest/<password>?token=               the digest stored as the account's password
 *   GET    /proc/createuserfile?token=&userid=     makes the account's database and files folder
 *
 * The explorer's paths (/info, /infobynode, /data, /node, /nodeset, /timep, /proc/...) are answered by PipsInfoBase
 * over the database of the token's account.
 *
 * The built-in account nm (role 2, the password of PipsConstants.USER_ADMIN_PASSWORD) is made at
 * the first start. Settings (system properties): pips.port (3999), pips.db.url
 * (jdbc:postgresql://127.0.0.1:5432/ci_sys), pips.db.user (cypgsu), pips.data (pips/data).
 */
package com.dordenia.stubs.pips;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PipsServer {

	static final String ADMIN_NAME = "nm";
	static final String ADMIN_PASSWORD = "123456";
	static final int ROLE_ADMIN = 2;

	private static final List<String> COLUMNS = Arrays.asList("userid", "username", "userpass", "status", "userrole",
			"regdate", "fullname", "globaluid", "mailadd", "mobileno", "lastlogindeviceid", "otherinfo");
	private static final List<String> INT_COLUMNS = Arrays.asList("status", "userrole");

	private final String dbUrl;
	private final String dbUser;
	private final File dataDir;
	/** token -> userid */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final PipsInfoBase infoBase = new PipsInfoBase(this);
	private HttpServer server;

	public PipsServer(String dbUrl, String dbUser, File dataDir) {
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws Exception {
		PipsServer pips = new PipsServer(System.getProperty("pips.db.url", "jdbc:postgresql://127.0.0.1:5432/ci_sys"),
				System.getProperty("pips.db.user", "cypgsu"), new File(System.getProperty("pips.data", "pips/data")));
		pips.start(Integer.getInteger("pips.port", 3999));
		System.out.println("PIPS stand-in on 127.0.0.1:" + pips.getPort());
	}

	public synchronized void start(int port) throws IOException, SQLException {
		try (Connection conn = connect()) {
			ensureAdmin(conn);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(dbUrl, dbUser, "");
	}

	File dataDir() {
		return dataDir;
	}

	/** The account's own database; strings are sent untyped, so that the server casts them to the column's type. */
	Connection connectUser(String userId) throws SQLException {
		if (userId == null || !userId.matches("[A-Za-z0-9_]+")) {
			throw new SQLException("no account database for " + userId);
		}
		String base = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		return DriverManager.getConnection(base + "ci_user_" + userId.toLowerCase() + "?stringtype=unspecified", dbUser, "");
	}

	private void ensureAdmin(Connection conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("select 1 from public.cydowuser where username=?")) {
			ps.setString(1, ADMIN_NAME);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return;
				}
			}
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"insert into public.cydowuser (userid, username, userpass, status, userrole, regdate) values (?,?,?,1,?,?)")) {
			ps.setString(1, UUID.randomUUID().toString().replace("-", ""));
			ps.setString(2, ADMIN_NAME);
			ps.setString(3, digest(ADMIN_PASSWORD));
			ps.setInt(4, ROLE_ADMIN);
			ps.setString(5, now());
			ps.executeUpdate();
		}
	}

	static String digest(String password) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** A reply: HTTP status and text body. */
	static final class Reply {
		final int code;
		final String body;

		Reply(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		Map<String, String> form = new HashMap<>();
		Exception cause = null;
		try {
			if ("POST".equals(ex.getRequestMethod()) || "PUT".equals(ex.getRequestMethod())) {
				form.putAll(parseMultipart(ex));
			}
			reply = route(ex, form);
		} catch (Exception e) {
			cause = e;
			reply = new Reply(500, e.toString());
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + reply.code);
		if (reply.code == 500) {
			// the cause of a failure, with the request that met it
			System.out.println("  request: " + ex.getRequestURI() + " " + form + "\n  cause: " + reply.body);
			if (cause != null) {
				cause.printStackTrace(System.out);
			}
		}
		byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Reply route(HttpExchange ex, Map<String, String> form) throws Exception {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		String token = query.containsKey("token") ? query.get("token") : form.get("token");

		if ("GET".equals(method) && path.equals("/userlist")) {
			return new Reply(200, queryUsers(null).toString());
		}
		if ("GET".equals(method) && path.equals("/auth")) {
			return auth(query.get("username"), query.get("password"));
		}
		if ("GET".equals(method) && path.equals("/logout")) {
			return tokens.remove(token == null ? "" : token) != null ? new Reply(200, "logout success")
					: new Reply(401, "invalid token");
		}
		if (token == null || !tokens.containsKey(token)) {
			return new Reply(401, "invalid token");
		}
		if ("GET".equals(method) && path.startsWith("/digest/")) {
			return new Reply(200, digest(URLDecoder.decode(path.substring("/digest/".length()), "UTF-8")));
		}
		if ("GET".equals(method) && path.equals("/proc/createuserfile")) {
			return createUserFile(query.get("userid"));
		}
		Reply explorer = infoBase.route(method, path, query, form, tokens.get(token));
		if (explorer != null) {
			return explorer;
		}
		if (path.startsWith("/user/")) {
			String id = URLDecoder.decode(path.substring("/user/".length()), "UTF-8");
			if ("POST".equals(method) && id.isEmpty()) {
				return addUser(new JSONObject(form.get("json")));
			}
			if (!id.isEmpty() && "GET".equals(method)) {
				JSONArray users = queryUsers(id);
				return users.length() > 0 ? new Reply(200, users.toString()) : new Reply(404, "no such user");
			}
			if (!id.isEmpty() && "PUT".equals(method)) {
				return updateUser(id, new JSONObject(form.get("json")));
			}
			if (!id.isEmpty() && "DELETE".equals(method)) {
				return deleteUser(id);
			}
		}
		return new Reply(404, "not found");
	}

	private Reply auth(String userName, String password) throws SQLException {
		String userId;
		if (userName == null || password == null) {
			return new Reply(400, "username and password needed");
		}
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement("select userpass, status, userid from public.cydowuser where username=?")) {
			ps.setString(1, userName);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next() || !digest(password).equals(rs.getString(1))) {
					return new Reply(401, "wrong user name or password");
				}
				if (rs.getInt(2) != 1) {
					return new Reply(403, "account disabled");
				}
				userId = rs.getString(3);
			}
		}
		// a token stands for the account, which keeps it when its name is changed (the first run renames it)
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return new Reply(200, token);
	}

	private JSONArray queryUsers(String userId) throws SQLException {
		JSONArray array = new JSONArray();
		String sql = "select * from public.cydowuser" + (userId == null ? " order by regdate, username" : " where userid=?");
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
			if (userId != null) {
				ps.setString(1, userId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					JSONObject user = new JSONObject();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						Object v = rs.getObject(i);
						if (v != null) {
							user.put(md.getColumnName(i), v);
						}
					}
					array.put(user);
				}
			}
		}
		return array;
	}

	private Reply addUser(JSONObject data) throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		java.util.List<Object> values = new java.util.ArrayList<>();
		for (String key : data.keySet()) {
			String col = key.toLowerCase();
			if (!COLUMNS.contains(col)) {
				return new Reply(400, "unknown field " + key);
			}
			cols.append(cols.length() == 0 ? "" : ",").append(col);
			marks.append(marks.length() == 0 ? "?" : ",?");
			values.add(value(col, data.get(key)));
		}
		if (!data.has("userId") || !data.has("userName") || !data.has("userPass")) {
			return new Reply(400, "userId, userName and userPass needed");
		}
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement("insert into public.cydowuser (" + cols + ") values (" + marks + ")")) {
			set(ps, values);
			ps.executeUpdate();
		} catch (SQLException e) {
			return new Reply(409, e.getMessage());
		}
		return new Reply(200, data.getString("userId"));
	}

	private Reply updateUser(String userId, JSONObject data) throws SQLException {
		StringBuilder sets = new StringBuilder();
		java.util.List<Object> values = new java.util.ArrayList<>();
		for (String key : data.keySet()) {
			String col = key.toLowerCase();
			if (!COLUMNS.contains(col) || col.equals("userid")) {
				return new Reply(400, "unknown field " + key);
			}
			sets.append(sets.length() == 0 ? "" : ",").append(col).append("=?");
			values.add(value(col, data.get(key)));
		}
		if (values.isEmpty()) {
			return new Reply(400, "nothing to change");
		}
		values.add(userId);
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement("update public.cydowuser set " + sets + " where userid=?")) {
			set(ps, values);
			return ps.executeUpdate() == 1 ? new Reply(200, userId) : new Reply(404, "no such user");
		}
	}

	private Reply deleteUser(String userId) throws SQLException {
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement("delete from public.cydowuser where userid=?")) {
			ps.setString(1, userId);
			return ps.executeUpdate() == 1 ? new Reply(200, userId) : new Reply(404, "no such user");
		}
	}

	private Reply createUserFile(String userId) throws SQLException {
		// the id becomes part of a database name, so only plain identifier characters are allowed
		if (userId == null || !userId.matches("[A-Za-z0-9_]+") || queryUsers(userId).length() == 0) {
			return new Reply(400, "invalid userid");
		}
		String db = "ci_user_" + userId.toLowerCase();
		try (Connection conn = connect()) {
			boolean exists;
			try (PreparedStatement ps = conn.prepareStatement("select 1 from pg_database where datname=?")) {
				ps.setString(1, db);
				try (ResultSet rs = ps.executeQuery()) {
					exists = rs.next();
				}
			}
			if (!exists) {
				try (Statement st = conn.createStatement()) {
					st.execute("CREATE DATABASE " + db + " TEMPLATE ci_user");
				}
			}
		}
		File dir = new File(dataDir, userId);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return new Reply(500, "cannot make " + dir);
		}
		return new Reply(200, "");
	}

	private static Object value(String col, Object v) {
		if (v == JSONObject.NULL) {
			return null;
		}
		return INT_COLUMNS.contains(col) ? (Object) Integer.valueOf(String.valueOf(v)) : String.valueOf(v);
	}

	private static void set(PreparedStatement ps, java.util.List<Object> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			if (v instanceof Integer) {
				ps.setInt(i + 1, (Integer) v);
			} else {
				ps.setString(i + 1, (String) v);
			}
		}
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	/** The text fields of a multipart/form-data body. */
	private static Map<String, String> parseMultipart(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (type == null || !type.contains("boundary=")) {
			return map;
		}
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
		String text = new String(body, StandardCharsets.UTF_8);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0) {
				continue;
			}
			String headers = part.substring(0, sep);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!m.find()) {
				continue;
			}
			String value = part.substring(sep + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			map.put(m.group(1), value);
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
