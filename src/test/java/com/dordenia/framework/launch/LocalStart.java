/*
 * Helpers the start tests use to prepare and inspect the machine, talking to PostgreSQL directly
 * over JDBC. Set-ups call freshMachine before startPips, so the server starts on the system
 * database after it has been reset. waitFor is the polling loop that waitForDesktop and the tests
 * wait with.
 */
package com.dordenia.framework.launch;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDesktopPane;

import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.stubs.pips.PipsServer;

/**
 * What the tests of the start need around the program: the project's database set-up, a machine with
 * no local account yet, and the local PIPS server's stand-in on its address.
 */
public final class LocalStart {

	/**
	 * Dropping and looking up databases goes through the maintenance database, since PostgreSQL
	 * does not drop the database a connection is using.
	 */
	static final String ADMIN_URL = "jdbc:postgresql://127.0.0.1:5432/postgres";

	private LocalStart() {
	}

	/** Runs bin/setup-db and removes every local account but the built-in one, with its database. */
	public static void freshMachine() throws Exception {
		// The script's output goes to the test's own output; a non-zero exit stops the set-up
		// before any row is touched.
		Process p = new ProcessBuilder("bin/setup-db").inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("bin/setup-db failed");
		}
		List<String> ids = new ArrayList<>();
		try (Connection sys = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/ci_sys", "cypgsu", "");
				Statement st = sys.createStatement()) {
			// The ids are read before the delete, because the rows they come from are gone
			// afterwards.
			try (ResultSet rs = st.executeQuery("select userid from public.cydowuser where userrole <> 2")) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
			st.executeUpdate("delete from public.cydowuser where userrole <> 2");
		}
		try (Connection admin = DriverManager.getConnection(ADMIN_URL, "postgres", "");
				Statement st = admin.createStatement()) {
			for (String id : ids) {
				// Only ids made of letters, digits and underscores are put into the statement; any
				// other id keeps its database. The name is lowercased as PostgreSQL folds unquoted
				// names.
				if (id.matches("[A-Za-z0-9_]+")) {
					st.execute("DROP DATABASE IF EXISTS ci_user_" + id.toLowerCase());
				}
			}
		}
	}

	public static PipsServer startPips() throws Exception {
		PipsServer pips = new PipsServer("jdbc:postgresql://127.0.0.1:5432/ci_sys", "cypgsu",
				new File("target/test-home/pips/data"));
		pips.start(3999);
		return pips;
	}

	public static boolean databaseExists(String name) throws Exception {
		try (Connection admin = DriverManager.getConnection(ADMIN_URL, "postgres", "");
				PreparedStatement ps = admin.prepareStatement("select 1 from pg_database where datname=?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	public static int localAccounts() throws Exception {
		try (Connection sys = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/ci_sys", "cypgsu", "");
				Statement st = sys.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from public.cydowuser where userrole = 0")) {
			// count(*) always yields one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Calls probe every 200 ms until it gives a value that is neither null nor Boolean.FALSE and
	 * returns that value; returns null once millis have passed, without calling probe at all when
	 * millis is zero or less. An exception from probe ends the wait.
	 */
	public static <T> T waitFor(Callable<T> probe, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(200);
		}
		return null;
	}

	/** The desktop once the start has ended, as a user meets it: shown, and the start-up dialog's "launch" pane hidden. */
	public static OBaseDesktopFrame waitForDesktop() throws Exception {
		return waitFor(() -> {
			Object main = DordeniaSystem.getInstance().getProperty("mainframe");
			JDesktopPane launch = FrameManager.getInstance().getDesktopPane("launch");
			// All four conditions must hold: the mainframe property is the desktop frame, it is
			// showing, and the launch pane exists and is hidden; otherwise null keeps waitFor
			// polling, for up to 120 seconds.
			return main instanceof OBaseDesktopFrame && ((OBaseDesktopFrame) main).isShowing() && launch != null && !launch.isVisible() ? (OBaseDesktopFrame) main : null;
		}, 120000);
	}
}
