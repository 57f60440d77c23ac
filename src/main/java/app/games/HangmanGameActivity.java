/*
 * Plays one round of hangman over place names with speech and tone feedback. onArgumentsLoaded
 * reads the table, language, level and population thresholds, and loadRandomWord picks a random
 * row from the database opened by HangmanMenuActivity, filling targetChars and the masked
 * revealedChars. Selecting the single list item opens a keyboard activity with request code 54,
 * and its lowercased text goes through onActivityResultHost into refreshView. refreshView calls
 * guessLetter, then redraws the image, title and word, and announces a win or a loss. Swipes in
 * state 0 move cursorIndex over revealedChars and speak one character. Once wordSolved is set, by
 * a win or by the tenth mistake, the next selection closes the activity.
 */
package app.games;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;

import java.util.Random;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.SpeechController;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.UIUniversalActivity;

// HangmanGame
public class HangmanGameActivity extends ListDialogActivity 
{
	// Main variables
	public String tableName=null;
	public String languageCode=null;
	public int level=0;
	public int bigCityMinPeople=0;
	public int bigVillageMinPeople=0;
	/**
	 * Lowercased letters of the chosen name; revealedChars has the same length and holds '?' for
	 * each hidden letter.
	 */
	public char[] targetChars=null;
	public String wordName=null;
	public String wordType=null;
	public int wordPeople=0;
	public int mistakes=0;
	public char[] revealedChars=null;
	public int cursorIndex=0;
	/**
	 * Also set true after the tenth mistake, so it marks the round as over, not only as won.
	 */
	public boolean wordSolved=false;
	
	private void closeActivity()
	{
		finishActivity();
	}
	
	public void onActivityResultHost(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResultHost(requestCode,resultCode,data);
		if (resultCode!=Activity.RESULT_OK) return;
		switch (requestCode) 
		{
			case 54: // Get char from keyboard;
				Bundle bu=data.getExtras();
				// Lowercasing matches targetChars, which is lowercased when loaded, so guesses
				// ignore case; guessLetter uses only the first character of the text.
				refreshView(bu.getString("text").toLowerCase());
				break;
		}
	}
	
		
	public boolean canHandleIntent(Intent intent)
	{
		if (activity==null) return false;
		// A one-entry list and a title are supplied so the base list dialog accepts the intent;
		// refreshView later overwrites items[0] with the masked word.
		intent.putExtra("iconsmode",true);
		intent.putExtra("stringarray",new String[] {"0`---"});
		intent.putExtra("title","---");
		if (!super.canHandleIntent(intent)) return false;
		// Initialize strings
		helpText=translate("msg_help_gamehangman")+translate("msg_help_basicactivity");
		return true;
	}

	public void updateItem(int newPosition,boolean force) // Shows the revealed word as the single list item
	{	
		// Does nothing until loadRandomWord has filled targetChars.
		if (targetChars==null) return;
		if (!moveAndShow(newPosition,force)) return;
		if (hasCodes && isDisabled(currentItem)) displayText="<font color='"+KioskActivity.colors.errorColor+"'>"+displayText+"</font>";
		bodyView.setText(Html.fromHtml(displayText)); 
		// Only unforced updates speak the masked word.
		if (!force)
		{
			SpeechController speech=AppContext.instance.speech;
			speech.speak(speech.expandSymbols(new String(revealedChars)));
		}
	}
	
	public void selectItem(int which)
	{
		// After a win or a loss, any selection closes the game instead of asking for another
		// letter.
		if (wordSolved) 
		{
			finishActivity();
			return;
		}
		Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("allowedkeyboards",ToneSequences.pausePattern);
		intent.putExtra("kbdindex",1);
		intent.putExtra("min_length",1);
		intent.putExtra("title",translate("title_enterchar"));
		intent.putExtra("keyslocale",languageCode);
		intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());
		// Request code 54 is the one onActivityResultHost handles.
		startActivityForResultHost(intent,54);
	}
    
    public String buildCountText()
    {
    	return "";
    }
	
	
	public void onArgumentsLoaded(Bundle bundle)
	{
		tableName=bundle.getString("table","");
		languageCode=bundle.getString("language","");
		level=bundle.getInt("level",0);
		bigCityMinPeople=bundle.getInt("bigcity",0);
		bigVillageMinPeople=bundle.getInt("bigvillage",0);
		// Every argument is required: a missing string or a zero number ends the activity, so both
		// thresholds must be nonzero.
		if ("".equals(tableName) || "".equals(languageCode) || level==0 || bigCityMinPeople==0 || bigVillageMinPeople==0)
		{
			finishActivity();
			return;
		}
		if (!loadRandomWord()) 
		{
			finishActivity();
			return;
		}
		refreshView(null);
	}
	
	public void onSwipeLeft()
	{
		switch (state)
		{
			case 1:
				runInBackground (() -> closeActivity());
				break;
			case 0:
				moveCursor(-1);
				break;
			default:
				super.onSwipeLeft();
				break;
		}
	}

	public void showHangmanImage()
	{
		// Shows icon 5031 plus the mistake count, so counts 0 to 10 map to 5031 to 5041; higher
		// counts leave the image unchanged.
		if (mistakes>10) return; 
		iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5031+mistakes)); 
	}
	
	public void onSwipeLeftCtrl()
	{
		if (state!=0) super.onSwipeLeftCtrl();
		else moveCursor(-100);
	}

	public void onSwipeRight()
	{
		if (state!=0) super.onSwipeRight();
		else moveCursor(+1);
	}

	public void moveCursor(int cnt)
	{
		String msg="";
		// Clamps to the word's bounds and adds a boundary message, so the ±100 Ctrl swipes jump to
		// an end; for example, cursor 3 in a five-letter word plus 100 gives 103, which is clamped
		// to 4 with pos_end.
		cursorIndex+=cnt;
		if (cursorIndex<0) { cursorIndex=0; msg+=translate("pos_begining"); }
		else 
			if (cursorIndex>=revealedChars.length)
			{ cursorIndex=revealedChars.length-1; msg+=translate("pos_end"); } 
		AppContext app=AppContext.instance;
		msg+=" "+app.speech.expandSymbols(""+revealedChars[cursorIndex]);
		app.speech.speak(msg);
	}
	
	public void onSwipeRightCtrl()
	{
		if (state!=0) super.onSwipeRightCtrl();
		else moveCursor(+100);
	}

	public void guessLetter(String c)
	{
		// check for char appearence
		int charCount=0;
		// Starts as solved and is cleared by any position that neither matches the guess nor is
		// revealed; for example, target "nitra" shown as "????a" with guess 'n' stays unsolved
		// because 'i', 't' and 'r' are still '?'.
		wordSolved=true;
		for (int a=0;a<targetChars.length;a++)
		{
			if (targetChars[a]==c.charAt(0))
			{
				// A letter that is already revealed is reported as known, and charCount becomes
				// -1, so the branch below also plays the error tone and counts a mistake.
				if (revealedChars[a]==c.charAt(0)) 
				{
					showNotice(4,"",translate("msg_knownletter"));
					charCount=-1;
					wordSolved=false;
					break; 
				}
				charCount++;
				revealedChars[a]=targetChars[a];
			}
			else if (revealedChars[a]=='?') wordSolved=false;
		}
		if (charCount<=0) 
		{
			AppContext.instance.tones.playDefault(15,true);
			mistakes++;
		}
		else
			for (int a=0;a<charCount;a++)
			{
				AppContext app=AppContext.instance;
				app.tones.playDefault(13,false);
				app.tones.queueSilence(10.0,300);
			}
	}
		    
    
	public boolean loadRandomWord()
	{
		if (HangmanMenuActivity.database==null) return false;
		StringBuilder query=new StringBuilder("select * from "+tableName+" ");
		// Level 1 takes only big cities, level 2 all cities, and level 3 all cities plus big
		// villages, because SQL binds AND tighter than OR; any other level takes the whole table.
		if      (level==1) query.append("where type='city' and people>="+bigCityMinPeople);
		else if (level==2) query.append("where type='city'");
		else if (level==3) query.append("where type='city' or type='village' and people>="+bigVillageMinPeople);
		query.append(";");
		Cursor cursor=null;
		// A failed query is swallowed and treated like an empty result.
		try { cursor=HangmanMenuActivity.database.rawQuery(query.toString(),null); } catch (Exception e) {}
		if (cursor==null || cursor.getCount()==0) 
		{
			if (cursor!=null) cursor.close();
			return false;
		}
		// Picks one row at random from the result set.
		cursor.moveToPosition(new Random().nextInt(cursor.getCount()));
		wordType=cursor.getString(cursor.getColumnIndex("type"));
		wordPeople=cursor.getInt(cursor.getColumnIndex("people"));
		wordName=cursor.getString(cursor.getColumnIndex("name"));
		targetChars=wordName.toLowerCase().toCharArray();
		cursor.close();
		revealedChars=new char[targetChars.length];
		for (int a=0;a<revealedChars.length;a++)
		 revealedChars[a]=(targetChars[a]==' ' || targetChars[a]=='-' || targetChars[a]=='.')?targetChars[a]:'?';
		return true;
	}
	
	public void refreshView(String pressedChar)
	{
		if (pressedChar!=null) guessLetter(pressedChar);
		showHangmanImage();
		StringBuilder size=new StringBuilder();
		     // The size label uses the same thresholds as the level filter: a city or village at
		     // or above its minimum population counts as big.
		     if ("city".equals(wordType) && wordPeople>=bigCityMinPeople) size.append(translate("msg_bigcity"));
		else if ("city".equals(wordType)) size.append(translate("msg_smallcity"));
		else if ("village".equals(wordType) && wordPeople>=bigVillageMinPeople) size.append(translate("msg_bigvillage"));
		else if ("village".equals(wordType)) size.append(translate("msg_smallvillage"));
		titleView.setText(size.toString()+" "+translate("msg_mistakes")+mistakes);
		items[0]="0`"+new String(revealedChars);
		updateItem(0,false);
		if (wordSolved) showNotice(4,"",String.format(translate("msg_wordguessed"),size.toString()+" "+wordName,translate("msg_mistakes")+" "+mistakes));
		else if (mistakes>9) 
		{
			// The tenth mistake ends the round: the name is revealed, and wordSolved is set so the
			// next selection closes.
			showNotice(4,"",String.format(translate("msg_wordnotguessed"),size.toString()+" "+wordName));
			wordSolved=true;
		}
	}
	
	// Action on pending event
	public void onPendingAction(boolean force)
	{
		if (titleView==null || bodyView==null) return;
		// The setting S_10103 is a bit mask whose default has the nine low bits set: 4 plays a
		// tone when ready, 32 and 128 add role names, 1 adds the title, and 2 adds the count text,
		// which is empty here.
		int options=AppContext.instance.settings.getInt("S_10103",511);
		if (ready && (options&4)>0) AppContext.instance.tones.playDefault(20,true);
		SpeechController speech=AppContext.instance.speech;
		// The item code checked by isDisabled is the text before the backtick in the current items
		// entry.
		speech.speak(
			((options&32)>0?translate("role_window")+": ":"")+
			(((options&1)>0)?titleView.getText()+" ":"")+
			AppUtils.getShadeMessage()+" "+
			((options&128)>0?translate("role_item")+": ":"")+
			((hasCodes && items!=null && items.length!=0 && isDisabled(Integer.parseInt(items[itemIndex].split("`")[0])))?translate("msg_not_available"):"")+ 
			speech.expandSymbols(bodyView.getText().toString())+
			(hasCodes && currentItem==defaultItem?translate("msg_default"):"")+
			(((options&2)>0)?buildCountText():""));
	}

}
