/*
 * Plays one hangman round on a place name drawn at random from a table in the database that
 * HangmanMainActivity opened. readExtras receives the table, language, level and population
 * thresholds, picks the word and draws the initial state. Each letter then comes back from
 * EditorActivity and passes through showStatus and guessLetter, which reveal matches, count
 * mistakes and decide when the round is over. answerChars, revealedChars, mistakes and solved form
 * the state these steps share, and cursorPos lets the user step through the pattern by speech.
 */
package sk.rentario.corvus.hangman;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;

import java.util.Random;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

/**
 * Guessing words.
 *
 */
public class HangmanGuessActivity extends ListActivity { 
	protected String tableName = null;
	protected String language = null;
	protected int level = 0;
	protected int bigCityPeople = 0;
	protected int bigVillagePeople = 0;
	protected char[] answerChars = null;
	protected String cityName = null;
	protected String placeType = null;
	protected int population = 0;
	protected int mistakes = 0;
	protected char[] revealedChars = null;
	protected int cursorPos = 0;
	/**
	 * solved is also set after a loss, so it marks the round as finished and makes the next
	 * returnResult close the screen.
	 */
	protected boolean solved = false;

	protected boolean getDeviceCode() {
		boolean ok = false;
		if (HangmanMainActivity.database != null) {
			StringBuilder sb = new StringBuilder("select * from "+tableName+" ");
			// Level 1 takes cities at or above the big-city population and level 2 takes all
			// cities. Because and binds tighter than or, level 3 takes all cities plus villages at
			// or above the big-village population. Any other level adds no filter.
			if (level == 1) sb.append("where type='city' and people>="+bigCityPeople);
			else if (level == 2) sb.append("where type='city'");
			else if (level == 3) sb.append("where type='city' or type='village' and people>="+bigVillagePeople);
			sb.append(";");
			Cursor cursor = null;
			try {
				cursor = HangmanMainActivity.database.rawQuery(sb.toString(),null);
			} catch (Exception ex) {}
			// A failed query or an empty result returns false with nothing picked.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) cursor.close();
				return ok;
			}
			int row = new Random().nextInt(cursor.getCount());
			cursor.moveToPosition(row);
			placeType = cursor.getString(cursor.getColumnIndex("type"));
			population = cursor.getInt(cursor.getColumnIndex("people"));
			cityName = cursor.getString(cursor.getColumnIndex("name"));
			// The answer is lowercased so it can be compared with the lowercased letter from the
			// editor.
			answerChars = cityName.toLowerCase().toCharArray();
			cursor.close();
			revealedChars = new char[answerChars.length];
			// Spaces, hyphens and dots are shown from the start and every other character is
			// hidden as '?', so 'le mans' starts as '?? ????'.
			for (int i=0;i < revealedChars.length;i++) 
				if (answerChars[i] == ' ' || answerChars[i] == '-' || answerChars[i] == '.') revealedChars[i] = answerChars[i];
				else revealedChars[i] = '?';
			return true;
		}
		return ok;
	}

	protected void updateImage() {
		// The picture follows the mistake count, with one drawable per count from 0 to 10.
		if (mistakes <= 10) imageView.setImageDrawable(palette.getDrawable(5031+mistakes));
	}

	@Override
	protected String buildCounterSuffix() {
		return "";
	}

	@Override
	protected void readExtras(Bundle extras) {
		tableName = extras.getString("table","");
		language = extras.getString("language","");
		level = extras.getInt("level",0);
		bigCityPeople = extras.getInt("bigcity",0);
		bigVillagePeople = extras.getInt("bigvillage",0);
		// Every extra is required; a missing one or a zero threshold ends the activity.
		if ("".equals(tableName) || "".equals(language) 
			|| level == 0 || bigCityPeople == 0 || bigVillagePeople == 0) {
			finish();
			return;
		}
		if (!getDeviceCode()) {
			closeScreen();
			return;
		}
		// Passing null draws the initial state without guessing.
		showStatus(null);
	}

	@Override
	protected void onMenuKey() {
		if (mode != 0) {
			super.onMenuKey();
			return;
		}
		moveCursor2(1);
	}
	
	@Override protected void returnResult(int requestCode) {
		// Once the round is over, the next request closes the screen. Otherwise it asks the editor
		// for a letter, which comes back under request 54.
		if (solved) finish();
		else {
			Intent intent = new Intent(this,EditorActivity.class);
			intent.putExtra("allowedkeyboards",allowedKeyboards);
			intent.putExtra("kbdindex",1);
			intent.putExtra("min_length",1);
			intent.putExtra("title",getStringResource("title_enterchar"));
			intent.putExtra("keyslocale",language);
			startActivityForResult(intent,54);
		}
	}

	@Override
	protected void onLeftKey() {
		if (mode == 1) closeScreen();
		else if (mode != 0) super.onLeftKey();
		else moveCursor2(-1);
	}

	@Override
	protected void updateView(int focus) {
		// Nothing is drawn before a word is chosen. The spoken text is the spelled pattern, not
		// the display text.
		if (answerChars == null || !moveCursor(focus)) return;
		if (hasDelimitedItems && isItemDisabled(selectedItem))
			displayText = "<font color='"+palette.highlightColor+"'>"+ displayText+"</font>";
		messageView.setText(Html.fromHtml(displayText));
		AppContext.Settings2.MessageBox.speak(AppContext.Settings2.MessageBox.spell(new String(revealedChars)));
	}

	@Override
	protected void onCtrlRightKey() {
		if (mode != 0) {
			super.onCtrlRightKey();
			return;
		}
		moveCursor2(100);
	}

	protected void showStatus(String letters) {
		if (letters != null) guessLetter(letters);
		updateImage();
		StringBuilder sb = new StringBuilder();	
		// The category compares population with the same thresholds the query used.
		if ("city".equals(placeType) && population >= bigCityPeople)
			 sb.append(getStringResource("msg_bigcity"));
		else if ("city".equals(placeType)) sb.append(getStringResource("msg_smallcity"));
		else if ("village".equals(placeType) && population >= bigVillagePeople)
			 sb.append(getStringResource("msg_bigvillage"));
		else if ("village".equals(placeType)) sb.append(getStringResource("msg_smallvillage"));
		titleView.setText(sb.toString()+" "+getStringResource("msg_mistakes")+mistakes);
		items[0] = "0`"+new String(revealedChars);
		updateView(0);
		// Ten mistakes lose the round: the loss message is shown and solved is set, so the next
		// request ends the round.
		if (solved) showMessage(4,"",String.format(getStringResource("msg_wordguessed"),sb.toString()+" "+cityName,getStringResource("msg_mistakes")+" "+mistakes));
		else if (mistakes > 9) {
			showMessage(4,"",String.format(getStringResource("msg_wordnotguessed"),sb.toString()+" "+cityName));
			solved = true;
		}
		return;
	}

	@Override
	protected void onCtrlLeftKey() {
		if (mode != 0) {
			super.onCtrlLeftKey();
			return;
		}
		moveCursor2(-100);
	}

	protected void guessLetter(String letter) {
		// solved starts true and is cleared by any still hidden position that the letter does not
		// match. With 'anna' showing '?nn?', guessing 'a' fills both ends and keeps solved true.
		solved = true;
		int revealed = 0;
		for (int i=0;i < answerChars.length;i++) {
			if (answerChars[i] == letter.charAt(0)) {
				if (revealedChars[i] == letter.charAt(0)) {
					// A letter that is already revealed stops the scan, leaves solved false and is
					// counted as a mistake below.
					revealed = -1;
					showMessage(4,"",getStringResource("msg_knownletter"));
					solved = false;
					break;
				}
				revealed++;
				revealedChars[i] = answerChars[i];
			} else if (revealedChars[i] == '?') solved = false;
		}
		if (revealed <= 0) {
			AppContext.Settings2.Feedback.playSound(15,true);
			mistakes++;
		} else for (int i=0;i < revealed;i++) {
			AppContext.Settings2.Feedback.playSound(13,false);
			AppContext.Settings2.Feedback.beep(10.0,300);
		}
	}

	@Override
	protected void onDismissRequested(boolean nofocus) {
		if ((titleView == null) || (messageView == null)) return;
		// formatSelection is a bit set that defaults to 255, all bits on. Bit 4 plays a sound when
		// blocked, 0x20 and 0x80 add the window and item roles, 1 adds the title and 2 the counter
		// suffix. The time and the spelled message are always spoken.
		int formatSelection = AppContext.Settings2.Preferences.getInt("S_10103",255);
		if (blocked) {
			if ((formatSelection & 4) > 0)
				AppContext.Settings2.Feedback.playSound(20,true);
		}
		AppContext.Settings2.MessageBox.speak((((formatSelection & 0x20) > 0)?(getStringResource("role_window")+": "):"")+((formatSelection & 1) > 0?(titleView.getText()+" "):"")+Utils.getTimeText()+" "+((formatSelection & 0x80) > 0?(getStringResource("role_item")+": "):"")+((hasDelimitedItems && items != null && items.length != 0 && isItemDisabled(Integer.parseInt((items[position]).split("`")[0])))?getStringResource("msg_not_available"):"")+(AppContext.Settings2.MessageBox.spell(messageView.getText().toString()))+((hasDelimitedItems && selectedItem == defaultItem)?getStringResource("msg_default"):"")+(((formatSelection & 2) > 0)?buildCounterSuffix():""));
	}

	protected void moveCursor2(int offset) {
		cursorPos += offset;
		String text = "";
		// Moving past either end clamps and names the edge. With six letters, position 3 plus 100
		// becomes 5, and 'end' is spoken before that letter.
		if (cursorPos < 0) {
			cursorPos = 0;
			text += getStringResource("pos_begining");
		} else if (cursorPos >= revealedChars.length) {
			cursorPos = revealedChars.length-1;
			text += getStringResource("pos_end");
		}
		text += " "+AppContext.Settings2.MessageBox.spell(revealedChars[cursorPos]+"");
		AppContext.Settings2.MessageBox.speak(text);
	}

	@Override protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode != RESULT_OK) return;
		Bundle extras = data.getExtras();
		switch (requestCode) {
			case 54:
				// guessLetter uses only the first character of the entered text.
				showStatus(extras.getString("text").toLowerCase());
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("iconsmode",true);
		// Placeholder item and title, replaced once readExtras has picked a word.
		intent.putExtra("stringarray",new String[] {"0`---"});
		intent.putExtra("title","---");
		super.onCreate(savedInstanceState);
		this.helpText = getStringResource("msg_help_gamehangman")+getStringResource("msg_help_basicactivity");
	}
}
