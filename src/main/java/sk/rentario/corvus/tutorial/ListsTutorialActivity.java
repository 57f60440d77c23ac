/*
 * Runs an interactive lesson on list navigation. readExtras builds the lesson text as the
 * top-level list, and goToStage sets a mode that starts each exercise. Modes 1 to 5 swap in a real
 * menu via openSubmenu, which first saves the lesson list and position; modes 6 to 8 keep the
 * lesson list and open a context menu through onDefaultHelp. Each exercise counts progress in
 * updateView or in the key hooks, and reaching 100 calls restoreMenu, which puts the saved lesson
 * list back. onCreate creates timer, and updateView restarts it on every announced move while a
 * menu is open.
 */
package sk.rentario.corvus.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;

/**
 * This class is used for the fourth lesson of the Corvus Trainer Tutorial. It teaches the
 * user basic orientation in Corvus lists and offers some interactive exercises.
 * 
 */
public class ListsTutorialActivity extends TutorialBaseActivity {
	/**
	 * Lesson list and cursor saved by openSubmenu or goToStage and put back by restoreMenu.
	 */
	protected String[] savedItems = null;
	protected int savedPosition = 0;
	/**
	 * Active exercise: 0 means plain lesson reading; other values match the stage numbers handled
	 * in goToStage.
	 */
	protected int mode = 0;
	/**
	 * Exercise progress; 100 or more means the exercise is complete.
	 */
	protected int progress = 0;

	@Override
	protected void closeScreen() {
		timer.cancel();
		super.closeScreen();
	}

	/**
	 * Restore items and position of the parent list from saved values.
	 */
	protected void restoreMenu() {
		items = savedItems;
		position = savedPosition;
		findViewById(R.id.IconsFrame).setVisibility(View.GONE);
		iconView = null;
		iconView2 = null;
		checkView = null;
		menuOpen = false;
		// The browsing exercise counts as passed once more than five items were announced,
		// whichever path ends it.
		if (mode == 2 && progress > 5) {
			progress = 100;
		}
		mode = 0;
		// Without window focus, for example while another activity covers this one, the result is
		// dropped. The cursor then walks back to the closest earlier item whose text begins with
		// "0`", or to the first item; on the last item it stays where it is.
		if (!hasWindowFocus()) {
			progress = 0;
			if (position < items.length - 1) {
				while (position > 0 && !items[position].startsWith("0`")) {
					--position;
				}
			}
		} else if (progress >= 100) {
			updateView(1);
		} else {
			updateView(0);
		}
	}

	@Override
	protected void readExtras(Bundle extras) {
		// The first argument of each step matches a stage value handled by goToStage, and the
		// steps form the lesson list in this order.
		addStep(0, R.string.tutorial_4intro);
		addStep(0, R.string.tutorial_4mainmenu);
		addStep(1, R.string.tutorial_4mainmenutry);
		addStep(2, R.string.tutorial_4metainfo);
		addStep(3, R.string.tutorial_42fingerjumps);
		addStep(0, R.string.tutorial_4doubletap);
		addStep(4, R.string.tutorial_4doubletapTry);
		addStep(5, R.string.tutorial_4reviewapps);
		addStep(0, R.string.tutorial_4summary);
		addStep(0, R.string.tutorial_4contextmenu);
		addStep(6, R.string.tutorial_4contextmenutry);
		addStep(0, R.string.tutorial_4aboutcontextmenubeeps);
		addStep(7, R.string.tutorial_4aboutcontextmenubeepstry);
		addStep(8, R.string.tutorial_4finish);
		items = stepList.toArray(new String[stepList.size()]);
		position = 0;
	}

	@Override
	protected void returnResult(int result) {
		// In exercise 4 only choosing the item with id 116 completes the exercise.
		if (mode == 4 && selectedItem == 116) {
			progress = 100;
			timer.cancel();
			restoreMenu();
		}
	}

	@Override
	protected void onLeftKey() {
		// In exercise 5 the left key alone ends the exercise as complete.
		if (mode == 5) {
			timer.cancel();
			progress = 100;
			restoreMenu();
		}
	}

	@Override
	protected void updateView(int increment) {
		// During the context-menu exercises nothing is redrawn or spoken, so the lesson item stays
		// until the menu returns.
		if (mode == 6) {
			return;
		}
		if (mode == 7) {
			return;
		}
		if (mode == 8) {
			return;
		}
		if (!moveCursor(increment)) {
			return;
		}
		if (hasDelimitedItems && isItemDisabled(selectedItem)) {
			displayText = "<font color='" + palette.shadeView + "'>" + displayText + "</font>";
		}
		messageView.setText(Html.fromHtml(displayText));
		if (selectedSet != null) {
			if (selectedSet.contains(selectedItem == -1 ? position : selectedItem)) {
				checkView.setVisibility(View.VISIBLE);
			} else {
				checkView.setVisibility(View.GONE);
			}
		} else if (iconView != null) {
			iconView.setImageDrawable(palette.getDrawable(selectedItem));
		}
		// Inside an opened menu the announcement adds selected, unavailable and default markers
		// plus the counter, and every move restarts the timer.
		if (menuOpen) {
			AppContext.instance.MessageBox.speak((selectedSet != null && selectedSet.contains(selectedItem == -1 ? position : selectedItem) ? getStringResource("msg_selected") : "") +
					(hasDelimitedItems && isItemDisabled(selectedItem) ? getStringResource("msg_not_available") : "") + itemText +
					((hasDelimitedItems && selectedItem == defaultItem) ?
					getStringResource("msg_default") : "") + buildCounterSuffix());
			timer.cancel();
			timer.start();
			// Exercise 1 needs a visit to the last item followed by a return to the first. With
			// five items, reaching index 4 sets progress to 1, and coming back to index 0 sets it
			// to 100.
			if (mode == 1) {
				if (position == items.length - 1 && progress == 0) {
					progress = 1;
				}
				if (position == 0 && progress == 1) {
					progress = 100;
				}
			} else if (mode == 2) {
				// Exercise 2 counts every announced item.
				progress++;
			}
			if (progress >= 100) {
				timer.cancel();
				restoreMenu();
			}
		} else {
			// Outside a menu only the item text is spoken, tagged with the selected item as the
			// utterance id.
			utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + selectedItem);
			AppContext.instance.MessageBox.speak(itemText, utteranceParams);
		}
	}

	@Override
	protected void goToStage(String key) {
		int stage;
		// Stage keys that are not integers are ignored.
		try {
			stage = Integer.valueOf(key);
		} catch (Exception e) {
			return;
		}
		switch (stage) {
		case 0:
			mode = 0;
			updateView(1);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			// Exercises 1 to 4 run inside the main menu and exercise 5 inside the applications
			// menu; each one starts from progress 0.
			mode = stage;
			progress = 0;
			openSubmenu(R.array.mainmenustr);
			AppContext.instance.Feedback.play(1, true);
			break;
		case 5:
			mode = stage;
			progress = 0;
			openSubmenu(R.array.applicationsstr);
			AppContext.instance.Feedback.play(1, true);
			break;
		case 6:
		case 7:
		case 8:
			// Context-menu exercises keep the lesson list but mark a menu as open, so touches pass
			// through and the timer runs.
			savedItems = items;
			savedPosition = position;
			mode = stage;
			progress = 0;
			menuOpen = true;
			timer.cancel();
			timer.start();
			AppContext.instance.Feedback.play(1, true);
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!keysAllowed) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches are swallowed while lesson text is shown; only an open menu receives them.
		if (!menuOpen) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void handleCommand(int cmd) {
		switch (cmd) {
		// Command 1 falls through to 0: it rewinds to the first lesson item, then redisplays as
		// command 0 does.
		case 1:
			position = 0;
		case 0:
			mode = 0;
			updateView(0);
			break;
		case 2:
			closeScreen();
			break;
		}
	}

	/**
	 * Open a submenu.
	 * 
	 * @param arrayResId
	 *            The string array resource ID.
	 */
	protected void openSubmenu(int arrayResId) {
		// Must run before items is replaced; otherwise restoreMenu would restore the submenu
		// instead of the lesson.
		savedItems = items;
		savedPosition = position;
		items = getResources().getStringArray(arrayResId);
		position = 0;
		findViewById(R.id.IconsFrame).setVisibility(View.VISIBLE);
		iconView = (ImageView)findViewById(R.id.MenuIcon);
		iconView2 = (ImageView)findViewById(R.id.MenuIcon2);
		checkView = (ImageView)findViewById(R.id.checked);
		menuOpen = true;
		updateView(0);
	}

	@Override
	protected void onMoveHome() {
		// In exercise 3 each jump to the start or end adds 50, so two jumps reach 100 and the next
		// announced move restores the lesson.
		if (messageMode == 0 && mode == 3) {
			progress += 50;
		}
		super.onMoveHome();
	}

	@Override
	protected void onMoveEnd() {
		if (messageMode == 0 && mode == 3) {
			progress += 50;
		}
		super.onMoveEnd();
	}

	@Override
	protected void onCreate(Bundle extras) {
		blocked = true;
		// The extras must be in the intent before super.onCreate reads them.
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] {
			R.array.nostrings
		});
		intent.putExtra("title", getStringResource("title_liststutorial"));
		setIntent(intent);
		super.onCreate(extras);
		AppContext.instance.MessageBox.speak("");
		updateView(0);
		// The timer is created after the first updateView, with a 3000 ms period.
		timer = new ListTimer(this, 3000, 3000);
	}

	@Override
	protected void onResume() {
		// Coming back from a context-menu exercise ends it and moves on to the next lesson item.
		if (mode == 6 || mode == 7 || mode == 8) {
			mode = 0;
			++position;
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus in plain lesson mode repeats the current item.
		if (hasFocus && mode == 0) {
			AppContext.instance.MessageBox.speak("");
			updateView(0);
		}
	}

	@Override
	protected void onDefaultHelp() {
		if (mode == 6 || mode == 7 || mode == 8) {
			timer.cancel();
			menuOpen = false;
			Intent intent = new Intent(this, ListActivity.class);
			// The third entry is disabled except in the final exercise; the choice comes back with
			// request code 103.
			if (mode != 8) {
				intent.putExtra("disableditems", new int[] {
					2
				});
			}
			intent.putExtra("stringarray", new String[] {
				getStringResource("item_tutorial4_contextRepeat"),
				getStringResource("item_tutorial4_contextRestart"),
				getStringResource("item_tutorial4_contextFinish")
			});
			intent.putExtra("title", getStringResource("title_menu"));
			startActivityForResult(intent, 103);
		}
	}
}
