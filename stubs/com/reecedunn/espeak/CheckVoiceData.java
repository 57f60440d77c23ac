// Stand-in for eSpeak for Android's voice-data check (com.reecedunn.espeak.CheckVoiceData): tells
// where the engine's voice data lies. The eSpeak sources and native library are served by no
// registry; this stand-in keeps the place the built-in engine extracts its data to.
package com.reecedunn.espeak;

import android.content.Context;

import java.io.File;

public class CheckVoiceData
{
	/** Folder of the voice data, "espeak-data" inside the app's private "voices" folder. */
	public static File getDataPath(Context context)
	{
		return new File(context.getDir("voices", Context.MODE_PRIVATE), "espeak-data");
	}
}
