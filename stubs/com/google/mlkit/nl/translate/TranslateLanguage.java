// Stand-in for ML Kit's TranslateLanguage: the language codes that on-device
// translation offers.
package com.google.mlkit.nl.translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TranslateLanguage
{
	/** All offered language codes. */
	public static List<String> getAllLanguages()
	{
		return new ArrayList<>(Arrays.asList("af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es",
				"et", "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn", "ko", "lt",
				"lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl",
				"tr", "uk", "ur", "vi", "zh"));
	}
}
