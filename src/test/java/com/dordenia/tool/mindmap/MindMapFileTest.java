package com.dordenia.tool.mindmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.platform.json.JSONArray;

/**
 * MM1: a new mind map is made from the template config/office.cymind with fresh ids and opens in
 * the mind-map pane; a file of another kind is refused.
 */
class MindMapFileTest {

	@TempDir
	Path dir;

	@Test
	void newMapFromTheTemplateOpens() throws Exception {
		JSONArray content = MindMapUtils.createMindMapData().getJSONArray("content");
		assertEquals("中心主题", content.getJSONObject(0).getJSONObject("rootTopic").getString("title"));
		assertNotEquals("topic-1", content.getJSONObject(0).getJSONObject("rootTopic").getString("id"));

		File map = MindMapUtils.createCymindFile(dir.resolve("new.cymind").toString());
		assertTrue(map.isFile());
		File other = dir.resolve("map.txt").toFile();
		Files.writeString(other.toPath(), "no map");
		int[] codes = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			MindMapPane pane = new MindMapPane();
			codes[0] = pane.open(map.getPath());
			codes[1] = pane.open(other.getPath());
		});
		assertEquals(0, codes[0]);
		assertEquals(3, codes[1]);
	}
}
