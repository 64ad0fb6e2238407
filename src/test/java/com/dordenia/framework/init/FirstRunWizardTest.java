/*
 * Drives the first start of a new user on a fresh machine, with only the PIPS stub started in
 * setup. The first test runs the application and waits until the init wizard pane is showing and a
 * current user exists. It then builds the personal-info pane on the Swing event thread and gathers
 * its combo boxes in component-tree order. Those boxes are addressed by index: 0 for province, 2
 * for life state and 4 for child state. Every life and child combination is then set, and the
 * controller is asked for its recommended template each time. The second test checks the
 * backup-file filter against three files in a temporary directory.
 */
package com.dordenia.framework.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.init.view.OInitDesktopPane;
import com.dordenia.framework.init.view.widget.InitPerInfoPane;
import com.dordenia.framework.init.view.widget.controller.InitPerInfoPaneController;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The first start of a new user opens the init wizard; its personal-info page lists the
 * provinces with the default one's cities, and every choice of life and child state leads the PIPS
 * settings page to a template of the account's database with its life scenes.
 */
class FirstRunWizardTest {

	private static PipsServer pips;

	@BeforeAll
	static void machine() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void firstStartOpensTheWizardAndEachLifeChoiceFindsItsTemplate() throws Exception {
		DordeniaMain.main(new String[0]);
		// Waits up to 120 seconds, returning null until the desktop model, its init pane and that
		// pane's visibility are all in place.
		OInitDesktopPane wizard = LocalStart.waitFor(() -> {
			ODeskTopModel model = DesktopHandler.getInstance().getDeskTopModel();
			return model != null && model.getInitDesktopPane() != null && model.getInitDesktopPane().isShowing()
					? model.getInitDesktopPane() : null;
		}, 120000);
		assertNotNull(wizard, "the init wizard over the desktop");
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));

		InitPerInfoPane[] pane = new InitPerInfoPane[1];
		// Swing components are built on the event thread. The one-element array carries the pane
		// out of the lambda, which cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> pane[0] = new InitPerInfoPane());
		List<OComboBox> boxes = new ArrayList<>();
		// The boxes are collected depth-first in child order, so the indexes used below depend on
		// the pane's layout order.
		collect(pane[0], boxes);
		// province, city, life state, marital state, child state
		assertEquals(5, boxes.size());
		assertEquals("北京", pane[0].getProvince());
		assertTrue(boxes.get(0).getItemCount() > 30, "the provinces of city.txt");
		assertEquals("北京", pane[0].getCity());

		InitPerInfoPaneController controller = new InitPerInfoPaneController(pane[0]);
		// 3 life choices times 2 child choices gives 6 templates. The marital box, at index 3,
		// keeps its default.
		for (int life = 0; life < 3; life++) {
			for (int child = 0; child < 2; child++) {
				boxes.get(2).setSelectedIndex(life);
				boxes.get(4).setSelectedIndex(child);
				JSONObject template = controller.getRecommendTpl();
				assertNotNull(template, "template for life " + life + ", child " + child);
				JSONArray enabled = template.optJSONArray("enablenodelist");
				JSONArray disabled = template.optJSONArray("disablenodelist");
				assertTrue(enabled.length() > 0 && disabled.length() > 0);
			}
		}
	}

	@Test
	void recoverChooserListsTheBackupsOnly(@TempDir Path dir) throws Exception {
		// the filter of OInitRegOrRecoverPane's chooser
		OFileListTableFileFilter filter = new OFileListTableFileFilter();
		filter.setDformat(".cybak");
		for (String name : new String[] { "mine.cybak", "notes", "old.bak" }) {
			File f = Files.createFile(dir.resolve(name)).toFile();
			FileItem item = new FileItem(name, null, f, f.getPath(), false, DataSource.System, null, null);
			// Only "mine.cybak" must pass. "old.bak" ends in .bak but not .cybak, so it is
			// rejected like "notes".
			assertEquals(name.endsWith(".cybak"), filter.filterData(item).booleanValue(), name);
		}
	}

	/**
	 * The search descends only into containers that are not themselves OComboBox, so nothing
	 * inside a found box is collected.
	 */
	private static void collect(Container c, List<OComboBox> boxes) {
		for (Component child : c.getComponents()) {
			if (child instanceof OComboBox) {
				boxes.add((OComboBox) child);
			} else if (child instanceof Container) {
				collect((Container) child, boxes);
			}
		}
	}
}
