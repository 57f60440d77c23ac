package app.drasaren;

import static org.junit.Assert.*;

import android.text.SpannableStringBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppContext;

@RunWith(RobolectricTestRunner.class)
public class WordTrieTest {
	static JSONObject phrase(String key, String text) throws Exception {
		return new JSONObject().put("k", key).put("a", text).put("c", 1);
	}

	@Test
	public void findsTheLongestStoredKeyBeforeTheCursorAndForgetsRemovedKeys() throws Exception {
		AppContext.instance.settings.setString("S_10262", "[{\"k\":\"bc\",\"a\":\"B C\",\"c\":1}]");
		SmartPhraseStore._instance = null;
		SmartPhraseStore store = SmartPhraseStore.getInstance();
		SpannableStringBuilder text = new SpannableStringBuilder("xabc yc");
		assertEquals("bc", store.matchAt(text, 3));
		assertTrue(store.savePhrase(-1, phrase("abc", "A B C")));
		assertEquals("abc", store.matchAt(text, 3));
		assertEquals("", store.matchAt(text, 6));
		assertEquals("", store.matchAt(new SpannableStringBuilder(""), -1));

		// replacing a phrase under the same key keeps one key; deleting it removes the key
		assertTrue(store.savePhrase(1, phrase("abc", "a, b, c")));
		assertTrue(store.deletePhrase(1));
		assertEquals("bc", store.matchAt(text, 3));
		assertFalse(store.deletePhrase(5));

		// stored for the next start of the program
		store.save();
		SmartPhraseStore._instance = null;
		assertArrayEquals(new String[]{"0`B C"}, SmartPhraseStore.getInstance().filterPhrases("c", true));
		assertEquals(0, SmartPhraseStore.getInstance().filterPhrases("c", false).length);
	}
}
