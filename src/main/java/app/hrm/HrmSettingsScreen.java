/*
 * Shows the heart-rate monitor settings as a spoken list dialog and edits them in the PrefsStore
 * handed over through AppContext.pendingDatabase, under keys "S_" plus the item index.
 * canHandleIntent must find that store before anything else runs, and onArgumentsLoaded loads the
 * option arrays that label the choice items. selectItem either toggles a boolean in place or
 * starts a picker or numeric editor with the item index as request code. onActivityResultHost
 * validates the returned value and saves it under the same key, and updateItem renders and speaks
 * the current value.
 */
package app.hrm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.PrefsStore;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class HrmSettingsScreen extends ListDialogActivity implements HrmPaths {
public PrefsStore settings=null;
public String[] beepOnEndStrings;
public String[] hrmLoggingStrings;
public String[] beepOnEndLapStrings;



@Override
public void onActivityResultHost(int requestCode, int resultCode, Intent data)
{
super.onActivityResultHost(requestCode,resultCode,data);
if (resultCode!=Activity.RESULT_OK) {
return;
}
Bundle extras=data.getExtras();
switch (requestCode) {
// Numeric items 1 and 2 accept 10–3600, item 3 accepts 50–10000, and 0 is always accepted; for
// example "5" for item 1 gives null and the notice, while "0" is stored.
case 1: case 2: case 3:
String newText=extras.getString("text");
Integer newValue = parseIntInRange(newText,
requestCode==3? 50:10,
requestCode==3? 10000:3600,true);
if (newValue==null)
{
// not valid number
showNoticeCode(1,"",String.format(translate("msg_outofintervalerror"),
(requestCode != 3) ? 10 : 50, (requestCode != 3) ? 3600 : 10000),-1);
return;
}
settings.putInt("S_"  + requestCode,newValue);
settings.save();
break;
case 5: case 7:case 9:
// Choice pickers return the chosen list position, which is stored as is; updateItem and selectItem
// fall back to entry 0 if it is out of range.
settings.putInt("S_"  + requestCode,extras.getInt("position"));
settings.save();
break;
}
}



@Override
public boolean canHandleIntent(Intent intent) {
// Without a PrefsStore to edit, the screen closes itself and refuses the intent.
if ((activity==null) ||
   (AppContext.instance.pendingDatabase==null) ||
   (!(AppContext.instance.pendingDatabase instanceof PrefsStore)))
   {
   finishActivity();
   return false;
   }
settings=(PrefsStore)AppContext.instance.pendingDatabase;
intent.putExtra("title", translate("title_hrmsettings"));
intent.putExtra("position", 0);
intent.putExtra("strings", new int[]{R.array.hrm_settingsstr });
return super.canHandleIntent(intent);
}

@Override
public void updateItem(int relnewitem, boolean atstart) 
{
if (!moveAndShow(relnewitem, atstart)) return;
String newtext="";
String color=KioskActivity.colors.titleBackground;
int value;
switch (currentItem) {
case 5:
    value=settings.getInt("S_"  + 5, 0);
    // Each option entry holds backtick-separated fields and the second is shown; stored values
    // outside 0–5 (0–3 for item 7) show entry 0.
    newtext=(value<0 || value>5)?beepOnEndStrings[0].split("`")[1] :beepOnEndStrings[value].split("`")[1];
    break;
case 9:
    value=settings.getInt("S_"  + 9, 0);
    newtext=(value<0 || value>5)?beepOnEndLapStrings[0].split("`")[1] :beepOnEndLapStrings[value].split("`")[1];
    break;
case 7:
    value=settings.getInt("S_"  + 7, 0);
    newtext=(value<0 || value>3)?hrmLoggingStrings[0].split("`")[1] :hrmLoggingStrings[value].split("`")[1];
    break;
case 1: case 2: case 3:
    newtext+=settings.getInt("S_"  + currentItem, 0);
    break;
case 6: case 8: 
    newtext=settings.getBoolean("S_"  + currentItem, false)?
        translate("msg_on"):translate("msg_off");
    color=KioskActivity.colors.stateColor;
    break;
default:
    color="";
    break;
}
if (newtext.length()==0) newtext=translate("msg_undefined");
// The color becomes a font attribute; items with no value type get no attribute, and disabled
// items are drawn in the body background color.
if (!color.equals("")) color="Color='"+color+"'";
if (isDisabled(currentItem))
  {
  bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>" + displayText + "<br/>" + newtext + "</font>"));
  } else
  {
  bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + newtext + "</font>"));
  }
// Speech is skipped when atstart is set, and disabled items are announced as not available only
// when hasCodes is set.
if (!atstart) AppContext.instance.speech.speak(((hasCodes && isDisabled(currentItem)) ? translate("msg_not_available") : "") + currentText + newtext + buildCountText());
}
 @Override
 public void selectItem(int index) 
 {
 String currText;
 int tmp;
 Intent intent;
 switch (index) 
   {
   case 5:
    tmp=settings.getInt("S_"  + 5, 0);
    tmp=(tmp<0 || tmp>5)?0:tmp;
    intent = new Intent(getContextHost(), UIUniversalActivity.class);
    intent.putExtra("position", tmp);
    intent.putExtra("strings", new int[]{R.array.beeponendstr});
    intent.putExtra("title", currentText);
    intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
    startActivityForResultHost(intent, 5);
    break;
   case 7:
    tmp=settings.getInt("S_"  + 7, 0);
    tmp=(tmp<0 || tmp>3)?0:tmp;
    intent = new Intent(getContextHost(), UIUniversalActivity.class);
    intent.putExtra("position", tmp);
    intent.putExtra("strings", new int[]{R.array.hrmloggingoptionsstr});
    intent.putExtra("title", currentText);
    intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
    startActivityForResultHost(intent, 7);
    break;
   case 9:
    tmp=settings.getInt("S_"  + 9, 0);
    tmp=(tmp<0 || tmp>5)?0:tmp;
    intent = new Intent(getContextHost(), UIUniversalActivity.class);
    intent.putExtra("position", tmp);
    intent.putExtra("strings", new int[]{R.array.beeponendlapstr});
    intent.putExtra("title", currentText);
    intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
    startActivityForResultHost(intent, 9);
    break;
   case 1: case 2: case 3:
    intent = new Intent(getContextHost(), UIUniversalActivity.class);
    // The numeric editor opens prefilled with the stored value and uses the item index as request
    // code, so its result lands in the 1–3 branch of onActivityResultHost.
    intent.putExtra("allowedkeyboards", ToneSequences.beepPattern);
    intent.putExtra("inputtype", 2);
    intent.putExtra("kbdindex", 1);
    currText=""+settings.getInt("S_"+index, 0);
    intent.putExtra("text", currText);
    intent.putExtra("title", currentText);
    intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
    startActivityForResultHost(intent, index);
    break;
    case 6: case 8:
    // Boolean items toggle and save immediately, without a dialog.
    settings.putBoolean("S_"  + index, !settings.getBoolean("S_"  + index, false));
    settings.save();
    break;

   }
// Redraws the current item so a toggled value is shown and spoken at once.
updateItem(0, false);
}
@Override
public void onArgumentsLoaded(Bundle arguments) {
Resources resources=getResources2();
beepOnEndStrings=resources.getStringArray(R.array.beeponendstr);
beepOnEndLapStrings=resources.getStringArray(R.array.beeponendlapstr);
hrmLoggingStrings=resources.getStringArray(R.array.hrmloggingoptionsstr);
}

public Integer parseIntInRange(String simpleNumber, int lowlimit, int highlimit, boolean allow0) 
{
int retvalue=0;
try {
	// Non-numeric text throws and yields null; with allow0 set, a 0 bypasses the limits, so with
	// limits 10–3600 "0" gives 0 while "9" and "3601" give null.
	retvalue=Integer.valueOf(simpleNumber);
	if ((retvalue!=0 || !allow0) && 
        (lowlimit>retvalue || retvalue>highlimit)) return null;
	}
catch(Exception e)
   {
   return null;
   }
return new Integer(retvalue);
}

}
