/*
 * All three tests read one fixed JSON object holding a padded string, a blank, the text null, a
 * fraction, a list of objects, a mixed list and a string list.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** JsonUtil's readers: what missing, blank and mistyped values read as. */
public class JsonUtilTest {
	/**
	 * JUnit builds a new instance for each test, so each test reads its own parsed copy.
	 */
	private final JSONObject o = JsonUtil.parseJsonObject(
			"{\"s\":\"  abc \",\"blank\":\" \",\"nul\":\"null\",\"n\":2.9,\"list\":[{\"a\":1},{\"a\":2}],\"mixed\":[{\"a\":1},3],\"strs\":[\"x\",\"y\"]}");

	@Test
	public void stringsAreTrimmedAndBlankOrNullReadAsNull() {
		assertEquals("abc", JsonUtil.getString(o, "s"));
		assertNull(JsonUtil.getString(o, "blank"));
		assertNull(JsonUtil.getString(o, "nul"));
		assertNull(JsonUtil.getString(o, "missing"));
		assertNull(JsonUtil.getString(null, "s"));
	}

	@Test
	public void numbersFallBackToDefaultsAndTruncate() {
		// 2.9 is truncated to 2, not rounded to 3.
		assertEquals(2, JsonUtil.getInt(o, "n"));
		// "abc" is no number, so the default -1 comes back.
		assertEquals(-1, JsonUtil.getIntOrDefault(o, "s", -1));
		assertEquals(-1, JsonUtil.getIntOrDefault(null, "n", -1));
		assertEquals(2.9, JsonUtil.getDouble(o, "n"), 1e-9);
		assertEquals(0, JsonUtil.getLong(o, "missing"));
	}

	@Test
	public void listsAreNeverNullAndAllOrNothing() {
		List<JSONObject> list = JsonUtil.getObjectList(o, "list");
		assertEquals(2, list.size());
		assertEquals(2, JsonUtil.getInt(list.get(1), "a"));
		// A single non-object element, the 3, empties the whole list instead of being skipped.
		assertTrue(JsonUtil.getObjectList(o, "mixed").isEmpty());
		assertTrue(JsonUtil.getObjectList(o, "s").isEmpty());
		assertTrue(JsonUtil.getObjectList(null, "list").isEmpty());
		assertEquals(Arrays.asList("x", "y"), JsonUtil.getStringList(o, "strs"));
		// Writing the list out and parsing it back gives the same text.
		assertEquals(list.toString(), JsonUtil.parseObjectList(JsonUtil.listToString(list)).toString());
		assertNull(JsonUtil.getJsonObject(o, "s"));
		assertNull(JsonUtil.parseJsonObject("not json"));
	}
}
