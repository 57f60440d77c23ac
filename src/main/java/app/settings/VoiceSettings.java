/*
 * Adjusts one speech or audio setting, chosen by the integer code in the "parameter" extra: a
 * stream volume, a speech rate, or a pitch-type value. onArgumentsLoaded reads the code, and
 * loadSetting loads the stored value and, for volume codes, starts a looping sample on the
 * matching stream. Each updateItem step changes the live value by one volume step or by 0.2, shows
 * it and speaks it. selectItem saves the value under the key for its code and commits.
 * finishActivity then reloads the stored value and reapplies it with step zero, so leaving without
 * selecting puts back the saved level, and finally frees the player.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.core.ListDialogActivity;
import app.core2.AppContext;

public class VoiceSettings extends ListDialogActivity
{

 public int volume;
 /**
  * Stays -1 for rate and pitch codes; loadSetting starts a sample only when a volume code has set
  * it.
  */
 public int streamType;
 public float rate;
 public float pitch;
 public int settingType;

 public VoiceSettings()
 {
  player = null;
  streamType = -1;
 }

 /**
  * Negative step raises the value, positive lowers it, zero reapplies the stored volume. itemIndex -1
  * or 1 marks a reached limit for the border views.
  */
 @Override
 public void updateItem(int step, boolean silentMode)
 {
  float newValue = 0.0F;
  // volumes are shown as they are, rate and pitch scaled by ten
  int value = 0;
  switch (settingType)
  {
  case 10009: 
  case 10014: 
  case 10015: 
  case 10016: 
  case 10017: 
  case 10200: 
   try
   {
    // Failures are ignored and the level is read back below.
    if (step < 0)
     AppContext.instance.audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, 0);
    else
     if (step > 0)
      AppContext.instance.audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, 0);
     else
      AppContext.instance.audioManager.setStreamVolume(streamType, volume, 0);
   }
   catch (Exception exception) { }
   // The level is read back from the system, so volume always holds the real value; 0 flags the
   // bottom limit and the stream maximum flags the top.
   volume = AppContext.instance.audioManager.getStreamVolume(streamType);
   if (volume == 0)
    itemIndex = 1;
   else
    if (volume == AppContext.instance.audioManager.getStreamMaxVolume(streamType))
     itemIndex = -1;
   value = volume;
   break;

  case 10010: 
  case 10165: 
   newValue = rate;
   if (step < 0)
    newValue += 0.2F;
   else
    if (step > 0)
     newValue -= 0.2F;
   // A nonzero result counts as rejected: the old rate stays and the limit on the side being moved
   // toward is flagged.
   if (AppContext.instance.speech.setSpeechRate(newValue) != 0)
   {
    if (step < 0)
     itemIndex = 1;
    else
     itemIndex = -1;
   } else
   {
    rate = newValue;
   }
   newValue = rate;
   // The cast drops the fraction, so a rate of 1.2 shows as 12.
   value = (int)(newValue * 10F);
   break;

  case 10011: 
  case 10215: 
  case 10250: 
   newValue = pitch;
   if (step < 0)
    newValue += 0.2F;
   else
    if (step > 0)
     newValue -= 0.2F;
   int result;
   // Code 10215 changes the backend rate but keeps its value in the pitch field, as selectItem
   // expects.
   if (settingType == 10215)
    result = AppContext.instance.speech.setBackendRate(newValue);
   else
    result = AppContext.instance.speech.setPitch(newValue);
   if (result != 0)
   {
    if (step < 0)
     itemIndex = 1;
    else
     itemIndex = -1;
   } else
   {
    pitch = newValue;
   }
   newValue = pitch;
   value = (int)(newValue * 10F);
   break;
  }
  // Both borders are hidden; then only the one at the reached limit is shown.
  borderTopView.setVisibility(View.INVISIBLE);
  borderBottomView.setVisibility(View.INVISIBLE);
  if (itemIndex == -1)
   borderTopView.setVisibility(View.VISIBLE);
  else
   if (itemIndex == 1)
    borderBottomView.setVisibility(View.VISIBLE);
  // The limit flag is cleared here, so it affects only the update that set it.
  itemIndex = 0;
  bodyView.setText(String.valueOf(value));
  if (!silentMode)
   AppContext.instance.speech.speak(bodyView.getText().toString());
 }

 @Override
 public void selectItem(int i)
 {
  AppContext appContext = AppContext.instance;
  switch (settingType)
  {
  case 10009: 
   appContext.settings.setInt("speech_volume", volume);
   break;

  case 10010: 
   // The key depends on whether the speech backend is in use, so each engine keeps its own value.
   appContext.settings.setFloat(appContext.speech.isUsingBackend() ? "S_10213" : "speech_rate", rate);
   break;

  case 10011: 
   appContext.settings.setFloat(appContext.speech.isUsingBackend() ? "S_10214" : "speech_pitch", pitch);
   break;

  case 10014: 
   appContext.settings.setInt("alarm_volume", volume);
   break;

  case 10015: 
   appContext.settings.setInt("notifications_volume", volume);
   break;

  case 10016: 
   appContext.settings.setInt("ringer_volume", volume);
   break;

  case 10017: 
   appContext.settings.setInt("system_volume", volume);
   break;

  case 10165: 
   appContext.settings.setFloat("S_" + (appContext.speech.isUsingBackend() ? 10212 : 10165), rate);
   break;

  case 10200: 
   appContext.settings.setInt("S_10200", volume);
   break;

  case 10215: 
   appContext.settings.setFloat(appContext.speech.isUsingBackend() ? "S_10215" : "speech_inflection", pitch);
   break;

  case 10250: 
   appContext.settings.setFloat(appContext.speech.isUsingBackend() ? "S_10251" : "S_10250", pitch);
   break;
  }
  // The commit runs for every code, and RESULT_OK is set even when no key was written.
  AppContext.instance.settings.commit();
  setResultHost(Activity.RESULT_OK, new Intent());
  // The player is released here, so finishActivity finds null and does not stop it again.
  if (player != null)
   player.release();
  player = null;
  finishActivity();
 }

 @Override
 public String buildCountText()
 {
  return "";
 }

 @Override
 public void onWindowFocusChanged(boolean hasFocus)
 {
  super.onWindowFocusChanged(hasFocus);
  if (hasFocus)
   return;
  // When focus is lost, codes 10165 and 10250 put the live rate or pitch back to the values for
  // 10010 or 10011.
  if (settingType == 10165)
   AppContext.instance.speech.setSpeechRate(AppContext.instance.speech.getSpeechParam(10010));
  if (settingType == 10250)
   AppContext.instance.speech.setPitch(AppContext.instance.speech.getSpeechParam(10011));
 }

 @Override
 public void onArgumentsLoaded(Bundle bundle)
 {
  // Without a "parameter" extra, speech volume is edited.
  settingType = bundle.getInt("parameter", 10009);
  loadSetting(true);
 }

 /**
  * Only volume types set streamType, so rate and pitch types never create a player. startSample true also
  * starts the looping sample.
  */
 public void loadSetting(boolean startSample)
 {
  switch (settingType)
  {
  case 10009: 
   volume = AppContext.instance.settings.getInt("speech_volume", 7);
   streamType = AudioManager.STREAM_MUSIC;
   break;

  case 10010: 
   rate = AppContext.instance.speech.getSpeechParam(10010);
   break;

  case 10011: 
   pitch = AppContext.instance.speech.getSpeechParam(10011);
   break;

  case 10014: 
   volume = AppContext.instance.settings.getInt("alarm_volume", 7);
   streamType = AudioManager.STREAM_ALARM;
   break;

  case 10015: 
   volume = AppContext.instance.settings.getInt("notifications_volume", 7);
   streamType = AudioManager.STREAM_NOTIFICATION;
   break;

  case 10016: 
   volume = AppContext.instance.settings.getInt("ringer_volume", 7);
   streamType = AudioManager.STREAM_RING;
   break;

  case 10017: 
   volume = AppContext.instance.settings.getInt("system_volume", 7);
   streamType = AudioManager.STREAM_SYSTEM;
   break;

  case 10165: 
   rate = AppContext.instance.speech.getSpeechParam(10165);
   break;

  case 10200: 
   volume = AppContext.instance.settings.getInt("S_10200", 7);
   streamType = AudioManager.STREAM_ACCESSIBILITY;
   break;

  case 10215: 
   pitch = AppContext.instance.speech.getSpeechParam(10215);
   break;

  case 10250: 
   pitch = AppContext.instance.speech.getSpeechParam(10250);
   break;
  }
  // finishActivity passes false, so reloading the stored value never starts a second sample.
  if (startSample && streamType != -1)
  {
   player = new MediaPlayer();
   int previewStream = streamType;
   // On API 26 and later, the accessibility stream is previewed on the music stream.
   if (Build.VERSION.SDK_INT >= 26 && streamType == AudioManager.STREAM_ACCESSIBILITY)
    previewStream = AudioManager.STREAM_MUSIC;
   player.setAudioStreamType(previewStream);
   try
   {
    player.setDataSource(getContextHost(), Uri.parse("android.resource://sk.rentario.corvus/2131755008"));
    player.prepare();
    player.setLooping(true);
    player.start();
   }
   catch (Exception exception)
   {
    // Any failure to load or start the sample is shown as a notice; the player object stays set.
    showNoticeCode(4, "", exception.getMessage(), 0);
   }
  }
 }

 @Override
 public void finishActivity()
 {
  loadSetting(false);
  updateItem(0, false);
  if (player != null)
  {
   player.stop();
   player.release();
   player = null;
  }
  super.finishActivity();
 }

 /**
  * Sample player for volume codes; null when none is playing.
  */
 public MediaPlayer player;
}
