package app.settings;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import app.core.CursorListScreen;
import app.core2.AppContext;

import sk.rentario.corvus.R;

/**
 * Lists ringtones of one type and previews the one under the cursor. The result carries the type
 * and the chosen tone's URI.
 */
public class RingtoneChooser extends CursorListScreen
{

 public int ringtoneType;
 public RingtoneManager ringtoneManager;
 public Ringtone ringtone;

 public RingtoneChooser()
 {
  ringtone = null;
 }

 @Override
 public void updateItem(int i, boolean flag)
 {
  if (!moveAndShow(i, flag))
   return;
  // Column 1 of the RingtoneManager cursor is the title.
  bodyView.setText(cursor.getString(1));
  if (!flag)
   AppContext.instance.speech.speak((new StringBuilder()).append(bodyView.getText().toString()).append(buildCountText()).toString());
  playSelected();
 }

 @Override
 public void selectItem(int i)
 {
  if (ringtone != null && ringtone.isPlaying())
   ringtone.stop();
  if (ringtone == null)
  {
   showNoticeCode(1, "", translate("msg_tone_not_found"), -1);
   finishActivity();
   return;
  }
  Intent intent = new Intent();
  intent.putExtra("type", ringtoneType);
  intent.putExtra("uri", ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());
  setResultHost(-1, intent);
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
  // Type 7 combines ringtone, notification and alarm tones.
  ringtoneType = bundle.getInt("type", 7);
  String s = bundle.getString("uri", "");
  ringtoneManager.setType(ringtoneType);
  cursor = ringtoneManager.getCursor();
  // An empty uri leaves the cursor where getCursor put it.
  if (!s.equals(""))
   cursor.moveToPosition(ringtoneManager.getRingtonePosition(Uri.parse(s)));
  updateItem(0, false);
  return true;
 }

 /**
  * Stops the previous tone first, so only one preview plays at a time.
  */
 public void playSelected()
 {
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
