/*
 * Controls how a UI role is announced, with widget class names mapped to role indexes. Each role's
 * mode is kept in a JSON object saved in setting S_10244 under "m_<role>", defaulting to 1; bit 1
 * speaks the role name and bit 2 plays its sound. Sounds use a SoundPool lazily: the first request
 * only loads the sample and onLoadComplete plays it, later requests replay the cached sample, and
 * each new play stops the previous stream. One shared instance is created by getInstance;
 * loadSettings rebuilds the pool and empties the cache.
 */
package app.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

import org.json.JSONObject;

import app.core2.AppContext;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

public class RoleSoundPlayer implements SoundPool.OnLoadCompleteListener
	{
	/**
	 * roleStringIds and roleSoundIds are parallel arrays indexed by role, so they must stay the
	 * same length and order.
	 */
	public static final int[] roleStringIds = { //strings
			R.string.role_button, R.string.role_edit, R.string.role_seekbar, R.string.msg_checked, R.string.msg_notchecked, R.string.role_listview, R.string.role_image,
	};
	public static final int[] roleSoundIds = { //sounds
			R.raw.button3, R.raw.edit9, R.raw.swipe, R.raw.checked5, R.raw.unchecked5, R.raw.catched, R.raw.image02,
	};

	public static RoleSoundPlayer instance = null;

	public Context		context = null;

	public SoundPool	soundPool = null;

	public int			streamId = 0;

	/**
	 * Values are indexes into the role arrays; unknown class names yield null.
	 */
	public HashMap<String,Integer> roleTypes = new HashMap<String,Integer>(50);
	public HashMap<Integer,Integer> loadedSounds = new HashMap<Integer,Integer>(20);
	public JSONObject settings = null;

	public static RoleSoundPlayer getInstance(Context context)
		{
		// The context from the first call is kept for the instance's lifetime.
		if (instance==null) instance = new RoleSoundPlayer(context);
		return instance;
		}

	public RoleSoundPlayer(Context context)
		{
		this.context = context;

		//map widget class names to role indexes
		roleTypes.put("android.widget.EditText", 1);
		roleTypes.put("android.widget.MultiAutoCompleteTextView", 1);
		roleTypes.put("android.widget.Button", 0);
		roleTypes.put("android.widget.CompoundButton", 0);
		roleTypes.put("android.widget.ImageButton", 0);
		roleTypes.put("android.widget.ToggleButton", 0);
		roleTypes.put("android.widget.ImageView", 6);
		roleTypes.put("android.widget.SeekBar", 2);
		roleTypes.put("android.widget.RatingBar", 2);
		roleTypes.put("android.widget.ListView", 5);
		//load settings
		loadSettings(null);
		}

	public  String getRoleText(int role, boolean decorate)
		{
		if (settings==null) return context.getString(roleStringIds[role]); //all default
		int mode = settings.optInt("m_"+role,1);
		if ((mode&2)==2) playRoleSound(role);
		// Mode 2 plays the sound and returns an empty string unless decorate forces the name; mode
		// 3 plays and returns the name padded with spaces.
		if (decorate || ((mode&1)==1)) return " "+context.getString(roleStringIds[role])+" ";
		return "";
		}

	public int getRoleMode(int role)
		{
		return settings.optInt("m_"+role,1);
		}

	public Integer getRoleType(String type)
		{
		return roleTypes.get(type);
		}

	public void playRoleSound(int role)
		{
		if (settings==null) return;
		// Maps role to the SoundPool sample id.
		Integer sound = loadedSounds.get(role);
		//first use only loads the sample, playback starts in onLoadComplete
		if (sound==null)
			{
			// Loading is asynchronous; the returned id is cached at once, so a repeat request
			// before loading finishes plays an unready sample.
			sound = soundPool.load(context, roleSoundIds[role], 1);
			loadedSounds.put(role,sound);
			return;
			}
		// Only one role sound plays at a time.
		if (streamId>0) soundPool.stop(streamId);
		streamId = soundPool.play(sound, 1, 1, 1, 0, 1);
		}

	public void loadSettings(JSONObject loadedSettings)
		{
		if (loadedSettings==null)
			{
			try { loadedSettings = new JSONObject(AppContext.instance.settings.getString("S_10244","{}"));  }
			catch (Exception e) { loadedSettings = new JSONObject(); }
			}
		//release
		if (soundPool!=null)
			{
			// The old pool's listener is detached before release so it cannot call back into this
			// object.
			soundPool.setOnLoadCompleteListener(null);
			soundPool.release();
			soundPool = null;
			}

		// On API 26 and above, setting S_10128 routes sounds as accessibility speech; otherwise
		// default attributes are used.
		boolean assistantStream = Build.VERSION.SDK_INT>=26 && AppContext.instance.settings.getBoolean("S_10128",false);
		AudioAttributes.Builder abld = assistantStream ? new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
				: new AudioAttributes.Builder();
		AudioAttributes attrib = abld.build();
		soundPool = new SoundPool.Builder().setAudioAttributes(attrib).build();

		soundPool.setOnLoadCompleteListener(this);

		// Cached sample ids belonged to the released pool, so they are dropped.
		loadedSounds.clear();
		settings = loadedSettings;
		}

	public void setRoleMode(int role, int mode)
		{
		try
			{
			// The whole JSON object is re-saved on each change; any exception is ignored, leaving
			// the stored value unchanged.
			settings.put("m_"+role, mode);
			SettingsStore stor = AppContext.instance.settings;
			stor.setString("S_10244",settings.toString());
			stor.commit();
			}
		catch (Exception e) {}
		}

	@Override public void 	onLoadComplete(SoundPool pool, int sampleId, int status)
		{
		// A status of 0 means the sample loaded successfully.
		if (status!=0) return;
		if (streamId>0) soundPool.stop(streamId);
		streamId = soundPool.play(sampleId, 1, 1, 1, 0, 1);
		}

	}
