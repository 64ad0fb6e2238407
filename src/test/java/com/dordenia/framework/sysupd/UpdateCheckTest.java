package com.dordenia.framework.sysupd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.sysupd.download.DownloadWaitPanel;
import com.dordenia.stubs.update.UpdateServer;

/**
 * The update check reads the newest release from the update server (its stand-in serving a folder
 * of release descriptors on the address of UpdateServerUrl), finds it newer than the installed 3.2.2,
 * fetches its descriptor and downloads the package it names; a download that breaks off is an error.
 */
class UpdateCheckTest {

	private static UpdateServer server;
	private static final File RELEASES = new File("target/test-home/update-releases");
	private static final byte[] PACKAGE = new byte[300000];

	@BeforeAll
	static void releases() throws Exception {
		RELEASES.mkdirs();
		Files.write(new File(RELEASES, "Dordenia_3.2.4.exe").toPath(), PACKAGE);
		Files.write(new File(RELEASES, "Dordenia_3.2.4.xml").toPath(), ("<config><code>3.2.4</code><upgrade>2</upgrade>"
				+ "<updtype>install</updtype><packtype>full</packtype><needexit>true</needexit>"
				+ "<dlurls><dlurl updtype=\"install\" packtype=\"full\">/release/Dordenia_3.2.4.exe</dlurl></dlurls>"
				+ "<size>300000</size><delpaths></delpaths></config>").getBytes(StandardCharsets.UTF_8));
		int port = URI.create(ParamConfigService.getInstance().getParamConfig("UpdateServerUrl").getValue()).getPort();
		server = new UpdateServer(port, RELEASES);
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void newerReleaseIsFoundAndDownloaded() throws Exception {
		UpdCheck check = new UpdCheck();
		assertTrue(check.loadSysInfoFromServer());
		assertTrue(check.needInstallVersion(), "3.2.4 is newer than the installed version");
		UpdDownload download = new UpdDownload(check);
		assertTrue(download.needDownloadVersion());
		assertTrue(download.getDownloadUrl().endsWith("/release/Dordenia_3.2.4.exe"));

		File dir = new File("target/test-home/update-download");
		dir.mkdirs();
		assertEquals("download_success", download(download.getDownloadUrl(), dir, "whole.tmp"));
		assertEquals(PACKAGE.length, new File(dir, "whole.tmp").length());

		server.breakOffAfter("Dordenia_3.2.4.exe", 100000);
		assertEquals("download_error", download(download.getDownloadUrl(), dir, "broken.tmp"));
	}

	/** a release whose descriptor names no package of its kind needs no download */
	@Test
	void releaseWithoutItsPackageIsNoDownload() throws Exception {
		Files.write(new File(RELEASES, "nopackage.cfg").toPath(), ("<config><code>3.2.4</code><upgrade>2</upgrade>"
				+ "<updtype>install</updtype><packtype>full</packtype><needexit>true</needexit>"
				+ "<dlurls><dlurl updtype=\"direct\" packtype=\"part\">/release/part.zip</dlurl></dlurls>"
				+ "<size>1</size><delpaths></delpaths></config>").getBytes(StandardCharsets.UTF_8));
		UpdCheck check = new UpdCheck() {
			@Override
			public String getLatestVersionConfig() {
				return super.getLatestVersionConfig().replace("Dordenia_3.2.4.xml", "nopackage.cfg");
			}
		};
		assertTrue(check.loadSysInfoFromServer());
		assertFalse(new UpdDownload(check).needDownloadVersion());
	}

	/** a four-part release older than the installed 3.2.2 is no update */
	@Test
	void olderFourPartReleaseIsNoUpdate() {
		UpdCheck check = new UpdCheck() {
			@Override
			public String getLatestVersion() {
				return "3.2.1.5";
			}
		};
		assertFalse(check.needInstallVersion());
	}

	/** a release with a two-digit patch on an older version than the installed 3.2.2 is no update */
	@Test
	void olderReleaseWithATwoDigitPatchIsNoUpdate() {
		UpdCheck check = new UpdCheck() {
			@Override
			public String getLatestVersion() {
				return "3.2.1.15";
			}
		};
		assertFalse(check.needInstallVersion());
	}

	private static String download(String url, File dir, String name) throws Exception {
		BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
		DownloadWaitPanel panel = new DownloadWaitPanel(url, dir.getPath(), name);
		panel.getSupport().addSysUpdChangeListener(e -> result.offer(e.getChangeType()));
		panel.startLoad();
		return result.poll(60, TimeUnit.SECONDS);
	}
}
