// Stand-in for the obfuscated ML Kit TranslateLanguage: the language codes that on-device
// translation offers.
package e.c.f.b.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c_2
{
	/** All offered language codes (getAllLanguages). */
	public static List<String> a()
	{
		return new ArrayList<>(Arrays.asList("af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es",
				"et", "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn", "ko", "lt",
				"lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl",
				"tr", "uk", "ur", "vi", "zh"));
	}
}
