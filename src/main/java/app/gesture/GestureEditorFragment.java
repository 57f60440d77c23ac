/*
 * Lets the user define a shortcut from three choices: a gesture type, a letter or number gesture
 * (or, on API 33 and above, a typed character), and an action. Each list opens as a picker, and
 * the chosen position comes back through onActivityResultHost. Picking the action coded 1099 opens
 * CustomActionsFragment in chooser mode, and the id it returns replaces actionIndex. saveGesture
 * encodes the three choices as a gesture id string, refuses reserved ids or a missing application,
 * and otherwise returns the command and the gesture to the caller.
 */
package app.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class GestureEditorFragment extends ListDialogActivity
{	
	public final static int REQUESTCODE_TYPELETTER = 107;
	public final static int REQUESTCODE_CONFIRMSAVE = 108;
	public final static int REQUEST_GESTURE = 1;
	public final static int REQUEST_LETTER = 2;
	public final static int REQUEST_ACTION = 3;
	
	/**
	 * Picker lists in 'code`label' form; saveGesture parses the code before the backtick.
	 */
	public String[] gestureItems = null;
	public String[] letterItems = null;
	public String[] actionItems = null;
	
	/**
	 * Positions in the picker lists, except that after request 1099 actionIndex holds a custom
	 * action id.
	 */
	public int letterIndex = 0;
	public String letter = "";
	public int gestureIndex = 0;
	public int actionIndex = 0;
	public String commandValue = "";
	/**
	 * Selects which action list GestureMapper.getActionList returns.
	 */
	public boolean webMode = false;
						
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResultHost(requestCode, resultCode, intent);
		if (resultCode != Activity.RESULT_OK) return;
		
		switch (requestCode)
		{
			case REQUEST_GESTURE:
			
				gestureIndex = intent.getExtras().getInt("listposition");
			break;

			case REQUEST_ACTION:
			
				actionIndex = intent.getExtras().getInt("listposition");
				this.pickApplication();
			break;
			
			case REQUEST_LETTER:
			
				// manual input of a character 
				letterIndex = intent.getExtras().getInt("listposition");				
				// Only the '0`' entry asks for a typed character.
				if (letterItems[letterIndex].startsWith("0`")) this.showTextInput(translate("msg_character") + ":", "", 1, REQUESTCODE_TYPELETTER);					
			break;
				
			case REQUESTCODE_TYPELETTER:
			
				letter = intent.getExtras().getString("text");
				// Keeps only the first character, so 'ab' becomes 'a'.
				if (letter.length()>1 ) letter = letter.substring(0, 1);				
			break;
			
			case 1099:

				// The chooser returns the custom action id as the position, together with a value
				// that updateItem shows after the run-custom-action label.
				actionIndex = intent.getExtras().getInt("position");
				commandValue = intent.getStringExtra("value");			
			break;
			
			case REQUESTCODE_CONFIRMSAVE:
			
				// Position 500 confirms, and passing false skips the warning dialog.
				if (intent.getExtras().getInt("position", 0) == 500)
					saveGesture(false);
			break;
		}
	}
	
	
	@Override
	public boolean canHandleIntent(Intent intent) 
	{			
		intent.putExtra("title", getString2(R.string.title_defineshortcut));
		intent.putExtra("strings", new int[]{R.array.defineshortcutstr});
		
		return super.canHandleIntent(intent);
	}
	
	
	@Override
	public void updateItem(int stringIndex, boolean initial) 
	{
		if (!moveAndShow(stringIndex, initial)) return;
		
		String font = "";
		String text = " ";
		switch (currentItem)
		{
			case 1:
			
				text = gestureItems[gestureIndex].split("`")[1];
				font = colors.valueColor;			
			break;
			
			case 2:
			
				if (isDisabled(currentItem))
					text = "";
				else
				{
					text = letterItems[letterIndex].split("`")[1];
					if (letterItems[letterIndex].startsWith("0`"))
						text += " " + letter;
				}
				font = colors.valueColor;				
			break;
			
			case 3:
				
				// A custom id is not a position in actionItems, so it is shown through
				// commandValue instead of by indexing the list.
				text = (GestureMapper.isCustomId(actionIndex) ? getString2(R.string.msg_runcustomaction) + " " + commandValue : actionItems[actionIndex].split("`")[1]);
				font = colors.valueColor;				
			break;	
		}
		
		if (text.length()==0)
			text = translate("msg_undefined");
		
		if (!font.equals(""))
			font = "Color='" + font + "'";
		
		// A disabled row is drawn entirely in the disabled colour.
		if (isDisabled(currentItem)) 
			bodyView.setText(Html.fromHtml("<font color='" + colors.disabledColor + "'>"+displayText+"<br/>"+ text + "</font>"));
		else
			bodyView.setText(Html.fromHtml(displayText+"<br/><font "+font+">"+ text + "</font>"));
		
		if (!initial)
		{			
			String textHint = (hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "");
			AppContext.instance.speech.speak(textHint + currentText + text + buildCountText());
		}		
	}

	
	@Override
	public void selectItem(int stringIndex)
	{
		if (isDisabled(stringIndex)) return;
		
		switch( stringIndex )
		{
			case 1:
			
	            startStringArrayActivity(currentText, gestureItems, new int[]{}, gestureIndex, REQUEST_GESTURE);				
			break;
				
			case 2:
			
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("title", currentText);
				intent.putExtra("stringarray", letterItems);
				intent.putExtra("position", letterIndex);
				intent.putExtra("searchmode", 1);
				intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
				
				startActivityForResultHost(intent, REQUEST_LETTER);				
			break;
			
			case 3:
				
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("title", currentText);
				intent.putExtra("stringarray", actionItems);
				intent.putExtra("position", actionIndex);
				intent.putExtra("searchmode", 1);
				intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
				
				startActivityForResultHost(intent, REQUEST_ACTION);				
			break;
						
			case 518:
			
				saveGesture(true);
			break;
		}
	}

	
	@Override
	public boolean isDisabled(int item)
	{
		if (item == 2 && gestureIndex >= 3)  // no letter for the short and long shift gestures
			return true;			
		
		return super.isDisabled(item);
	}
	
	
	@Override
	public void onArgumentsLoaded(Bundle arguments)
	{			
		webMode = arguments.getBoolean("webmode", false);
		
		final String[] letterAndNumberGestures = GestureMapper.getInstance(getContextHost()).getGestureNames();
		// The typed-character entry, coded 0, exists only on API 33 and above.
		final String[] manualFormalInputGesture = (Build.VERSION.SDK_INT < 33 ? new String[]{} : new String[]{"0`" + getString2(R.string.msg_character)});
		letterItems = AppUtils.concatArrays(letterAndNumberGestures, manualFormalInputGesture);
		// Code 0 leaves the gesture undefined. The short entries reuse codes 1 and 2 of the plain
		// shift gestures, and the long entries use 5 and 6.
		gestureItems = new String[]{"0`" + translate("msg_undefined"), "1`1-shift " + translate("msg_a") + " "+translate("msg_gesture"), "2`2-shift " + translate("msg_a")+ " "+translate("msg_gesture"), "1`" + translate("msg_short") +" 1-shift", "5`" + translate("msg_long") + " 1-shift",  "2`" + translate("msg_short") + " 2-shift", "6`"+translate("msg_long") + " 2-shift"};
		
		actionItems = GestureMapper.getActionList(webMode);
	} // end method
	
	
	public void pickApplication()
	{
		// Only the action coded 1099 opens the custom action chooser.
		if(!actionItems[actionIndex].startsWith("1099`")) return;
		
		Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
		intent.putExtra("uiclassname", CustomActionsFragment.class.getCanonicalName());
		intent.putExtra("chooser", true);
		
		startActivityForResultHost(intent, 1099);	
	} // end method
	
	
	public void saveGesture(boolean withDialog)
	{
		// ask before saving a shift gesture combined with a typed character
		if (withDialog && !isDisabled(REQUEST_LETTER)  && gestureIndex > 0  &&  letterItems[letterIndex].startsWith("0`"))
		{
			showDialog(2, translate("title_defineshortcut"), translate("msg_hardtopressgesture"), REQUESTCODE_CONFIRMSAVE, translate("title_defineshortcut"), R.array.okcancelstr, null, false);
			return;			
		}		
		
		// A custom id is used as it is; otherwise an entry such as '12`Label' gives action 12.
		int action = (GestureMapper.isCustomId(actionIndex) ? actionIndex : Integer.valueOf(actionItems[actionIndex].split("`")[0]));
		
		int letterId = 0;
		// REQUEST_LETTER equals row 2, so this checks whether the letter row is enabled.
		if (!isDisabled(REQUEST_LETTER))
		{
			letterId = Integer.valueOf(letterItems[letterIndex].split("`")[0]);
			// A listed letter gesture overrides any typed character.
			if (letterId>0) letter = "";
			if (letterId == 0 &&  "".equals(letter))
			{
				showNotice(1, "", translate("msg_wronglettergesture"));
				return;
			}
		}
		else
			letter = "";
				
		int subCode = 0;
		
		// Codes above 1000000 pack two values: for example, 3000042 gives letterId 3 and subCode
		// 42.
		if (letterId > 1000000)
		{
			subCode = letterId%1000000;
			letterId = letterId/1000000;
		}

		int gestureKey = Integer.valueOf(gestureItems[gestureIndex].split("`")[0]);

		String  gid;
		// For example, a typed 'x' with gesture key 5 gives 'x_5', and letter code 7 with key 1
		// gives '7_0_1'.
		if (!"".equals(letter))
		{
			gid = letter + "_" + gestureKey;
		}
		else	
		{
			gid= letterId + "_" + subCode  + "_" + gestureKey;	
		}

		if (GestureMapper.getInstance(getContextHost()).isReserved(gid))
			 showNotice(1, "", translate("msg_hardwiredgesture"));
		else if (action == 1099)
			showNotice(1, "", translate("msg_missingapptorun"));	
		else
		{
			Intent result = new Intent();
			result.putExtra("command" , action);
			result.putExtra("gesture" , gid);
			
			setResultHost(Activity.RESULT_OK, result);
			finishActivity();
		}
	}
		
} // end class
