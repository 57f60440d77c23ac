/*
 * Lists the device's ringtones from a RingtoneManager cursor, plays each one as the user moves to
 * it, and returns the chosen one. loadArguments builds the manager and cursor from the intent's
 * "type" and optional "uri", places the cursor on the earlier choice and shows it. updateItem
 * shows and speaks the title, then calls playSelected. selectItem returns the type and URI with
 * RESULT_OK, and selectItem, closePendingLaunch and finishActivity each stop a preview that is
 * still playing.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import app.core.CursorListScreen;
import app.core2.AppContext;

import sk.rentario.corvus.R;

public class RingtoneChooser extends CursorListScreen
{

 public int ringtoneType;
 public RingtoneManager ringtoneManager;
 /**
  * The preview being played; playSelected replaces it, so at most one tone sounds at a time.
  */
 public Ringtone ringtone;

 public RingtoneChooser()
 {
  ringtone = null;
 }

 @Override
 public void updateItem(int position, boolean silentMode)
 {
  if (!moveAndShow(position, silentMode))
   return;
  bodyView.setText(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
  if (!silentMode)
   AppContext.instance.speech.speak(bodyView.getText().toString() + buildCountText());
  // The tone plays even in silent mode; only the spoken title is skipped.
  playSelected();
 }

 @Override
 public void selectItem(int i)
 {
  if (ringtone != null && ringtone.isPlaying())
   ringtone.stop();
  // No tone could be loaded for this row, so the screen closes with a notice and sets no result.
  if (ringtone == null)
  {
   showNoticeCode(1, "", translate("msg_tone_not_found"), -1);
   finishActivity();
   return;
  }
  Intent intent = new Intent();
  intent.putExtra("type", ringtoneType);
  intent.putExtra("uri", ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());
  setResultHost(Activity.RESULT_OK, intent);
  finishActivity();
 }

 @Override
 public void closePendingLaunch()
 {
  super.closePendingLaunch();
  if (ringtone != null && ringtone.isPlaying())
   ringtone.stop();
 }

 @Override
 public boolean loadArguments(Intent intent)
 {
  titleView.setText(R.string.title_ringtonechooser);
  Bundle bundle = intent.getExtras();
  ringtoneManager = new RingtoneManager(getContextHost());
  // By default ringtone, notification and alarm tones are all offered.
  ringtoneType = bundle.getInt("type", RingtoneManager.TYPE_ALL);
  String selectedUri = bundle.getString("uri", "");
  ringtoneManager.setType(ringtoneType);
  cursor = ringtoneManager.getCursor();
  if (!selectedUri.equals(""))
   cursor.moveToPosition(ringtoneManager.getRingtonePosition(Uri.parse(selectedUri)));
  updateItem(0, false);
  return true;
 }

 public void playSelected()
 {
  // The previous tone is stopped before the next is fetched, so moving quickly never overlaps
  // sounds.
  if (ringtone != null)
   ringtone.stop();
  ringtone = ringtoneManager.getRingtone(cursor.getPosition());
  if (ringtone == null)
  {
   return;
  } else
  {
   ringtone.play();
   return;
  }
 }

 @Override
 public void finishActivity()
 {
  if (ringtone != null && ringtone.isPlaying())
   ringtone.stop();
  super.finishActivity();
 }
}
