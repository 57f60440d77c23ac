/*
 * Shows the magazines saved as favorites in localBooks for one library, using the same flow as the
 * favorite books list but with type 2. getDeviceCode fills the shared books array from local
 * storage and resets position. Commands on the magazine at position open the note editor (request
 * 10) or a delete confirmation (request 44). onActivityResult saves the note or runs
 * deleteFavorite, which removes the entry from storage and the array and keeps position within the
 * shortened array.
 */
package sk.rentario.corvus.booksdownloader;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.editor.EditorActivity;

/**
 * Class used for displaying the list of magazines marked as "favorite".
 */
public class FavoriteMagazinesListActivity extends MagazinesListActivity {

    @Override
    protected void onDeletePressed() {
        // Deleting always asks first through command 513.
        handleCommand(513);
    }

    @Override
    protected void getDeviceCode() {
        // Type 2 selects magazines in localBooks; the same value is passed to removeFavorite and
        // setNote below.
        JSONArray found = localBooks.queryBooks(libraryId, 2, offset,
                101);
        // An empty result posts the empty-magazines notice and closes the screen.
        if (found == null || found.length() == 0) {
            handler.post(new EmptyMagazinesTask(this));
            finish();
        } else {
            books = found;
            position = 0;
        }
    }

    /**
     * The method used to delete a favorite.
     */
    protected void deleteFavorite() {
        JSONObject magazine = null;
        try {
            magazine = books.getJSONObject(position);
        } catch (Exception ignored) {
        }
        if (magazine != null) {
            localBooks.removeFavorite(magazine.optString("id"),
                    magazine.optString("library"), 2);
            // Example: with two magazines and position 1, removal leaves one entry and position
            // drops to 0; with a single magazine the list becomes empty and the activity finishes.
            books.remove(position);
            if (books.length() == 0) {
                showStaticMessage(4, "",
                        getStringResource("msg_nobooks"));
                finish();
            } else {
                if (position >= books.length()) {
                    position = books.length() - 1;
                }
                updateView(0);
            }
        }
    }

    @Override
    protected void handleCommand(int action) {
        JSONObject magazine = null;
        try {
            // An out-of-range position is ignored here, and the null check below then skips every
            // command.
            magazine = books.getJSONObject(position);
        } catch (Exception ignored) {
        }
        if (magazine == null) {
            return;
        }
        switch (action) {
            case 10: {
                // edit the note of the magazine
                Intent intent2 = new Intent(this, EditorActivity.class);
                intent2.putExtra("kbdindex", 1);
                intent2.putExtra("text", magazine.optString("localnote", ""));
                intent2.putExtra("title", getStringResource("title_enter_note"));
                startActivityForResult(intent2, action);
                break;
            }
            case 513: {
                // ask before deleting from favorites
                openResourceList(getStringResource("title_deleteitem"),
                        R.array.okcancelstr, 44);
                break;
            }
            default: {
                super.handleCommand(action);
            }
        }
    }

    @Override
    protected void onTouchLower() {
        // Mode 1 turns the lower touch area into a delete request; otherwise the inherited action
        // runs.
        if (mode == 1) {
            handleCommand(513);
        } else {
            super.onTouchLower();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10: {
                    String newValue = data.getExtras().getString("text", "");
                    JSONObject magazine = null;
                    try {
                        magazine = books.getJSONObject(position);
                        // Updates the cached object for the view and the stored note together;
                        // failures are silently ignored, but the view still refreshes.
                        magazine.put("localnote", newValue);
                        localBooks.setNote(magazine.optString("id"),
                                magazine.optString("library"), 2, newValue);
                    } catch (Exception ignored) {
                    }
                    updateView(0);
                    break;
                }
                case 44: {
                    // 500 is the only answer that deletes.
                    if (data.getExtras().getInt("position") == 500) {
                        deleteFavorite();
                    }
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDefaultHelp() {
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("strings", new int[]{R.array.booklistcontextstr,
                R.array.booksdownloaderfavoritescontextstr});
        intent.putExtra("title", getStringResource("title_menu"));
        // Page position 100 or a previous page disables items 516, 1 and 2; otherwise only item 2.
        if (position == 100 || onPreviousPage) {
            intent.putExtra("disableditems", new int[]{516, 1, 2});
        } else {
            intent.putExtra("disableditems",
                    new int[]{2});
        }
        startActivityForResult(intent, 103);
    }
}
