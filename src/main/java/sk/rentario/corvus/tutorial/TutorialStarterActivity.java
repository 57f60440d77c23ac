/*
 * Opens a lesson screen for the chosen tutorial entry: item 4 opens the lists lesson, 5 and 6 the
 * editor lesson (6 with level 1), and 215 a hidden MenuActivity with command 215. Any other index
 * opens the gestures lesson with that index as its chapter.
 */
package sk.rentario.corvus.tutorial;

import android.content.Intent;
import android.os.Bundle;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;

/**
 * The TutorialStarterActivity shows the Corvus TrainerTutorial main menu.
 * 
 */
public class TutorialStarterActivity extends ListActivity {
	@Override
	protected void returnResult(int index) {
		Intent intent;
		switch (index) {
		case 4:
			intent = new Intent(this, ListsTutorialActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(this, EditorTutorialActivity.class);
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(this, EditorTutorialActivity.class);
			intent.putExtra("level", 1);
			startActivity(intent);
			break;
		case 215:
			intent = new Intent(this, MenuActivity.class);
			intent.putExtra("setvisible", false);
			intent.putExtra("cmd", 215);
			startActivity(intent);
			break;
		// Every unlisted index becomes a chapter number, so a new gesture chapter needs no new
		// case.
		default:
			intent = new Intent(this, GesturesTutorialActivity.class);
			intent.putExtra("chapter", index);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle extras) {
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] {
			R.array.tutorialstr
		});
		intent.putExtra("title", getStringResource("title_corvustrainer"));
		setIntent(intent);
		super.onCreate(extras);
	}
}
