/*
 * Calls two private methods of OIsFilePackageResolver by reflection. One checks how a monthly
 * cycle type gains its day; the other checks that a nested field missing from the template does
 * not drop the other fields.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.business.OIsFilePackageResolver;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.platform.json.JSONObject;

/** A card read from an .is package keeps its fields and its monthly cycle day. */
class ExplorerIsImportTest {

	@Test
	void aMonthlyTodoKeepsItsDay() throws Exception {
		MainStruct struct = new MainStruct();
		struct.put("cycletype", "5");
		struct.put("procstarttime", "2026-01-31 09:00:00");
		// A monthly cycle ("5") with a start time on the 31st must become "5-31", taking the day
		// of the month from procstarttime.
		call("handleTodoCycleType", new Class<?>[] { MainStruct.class }, struct);
		assertEquals("5-31", struct.get("cycletype"));
	}

	@Test
	void aNestedFieldTheTemplateLacksKeepsTheOtherFields() throws Exception {
		JSONObject json = new JSONObject("{\"a\":{\"x\":\"1\"},\"b\":\"kept\"}");
		// The empty Mainstructtpl describes neither field. The nested object "a" must still come
		// back as a MainStruct, with "b" beside it.
		MainStruct struct = (MainStruct) call("toMainStruct", new Class<?>[] { JSONObject.class, Mainstructtpl.class },
				json, new Mainstructtpl());
		assertEquals("kept", struct.get("b"));
		assertEquals("1", ((MainStruct) struct.get("a")).get("x"));
	}

	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		// getDeclaredMethod needs the exact parameter types, and setAccessible allows the private
		// call; each call uses a new resolver.
		Method method = OIsFilePackageResolver.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(new OIsFilePackageResolver(), args);
	}
}
