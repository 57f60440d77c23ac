/*
 * Shows the books saved as favorites in localBooks for one library, reading them from local
 * storage rather than the network. getDeviceCode loads a page starting at offset into the shared
 * books array and resets position. handleCommand works on the book at position: it opens the note
 * editor with request 10 or a confirmation list with request 44. onActivityResult then stores the
 * edited note, or calls deleteFavorite when the confirmation returns 500, and deleteFavorite
 * removes the entry from both storage and the in-memory array before clamping position.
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
 * Class for displaying the list of favorite books.
 */
public class FavoriteBooksListActivity extends BooksListActivity {

    @Override
    protected void onDeletePressed() {
        // The delete key goes through the same confirmation as menu command 513 instead of
        // deleting at once.
        handleCommand(513);
    }

    @Override
    protected void getDeviceCode() {
        // The second argument 1 selects books in localBooks; the magazine favorites pass 2 to the
        // same calls.
        JSONArray found = localBooks.queryBooks(libraryId, 1, offset,
                101);
        // With no favorites left the empty notice is posted to the handler and the screen closes.
        if (found == null || found.length() == 0) {
            handler.post(new EmptyBooksTask(this));
            finish();
        } else {
            books = found;
            position = 0;
        }
    }

    /**
     * The method used to delete favorite.
     */
    protected void deleteFavorite() {
        JSONObject book = null;
        try {
            // A failed lookup is ignored and leaves book null, so nothing is deleted.
            book = books.getJSONObject(position);
        } catch (Exception ignored) {
        }
        if (book != null) {
            localBooks.removeFavorite(book.optString("id"),
                    book.optString("library"), 1);
            // Removal keeps position in range: with three books and position 2, the array drops to
            // two and position becomes 1. Removing the only book shows the no-books message and
            // finishes.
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
        // Every command, including those passed to the superclass, is skipped when there is no
        // book at position.
        JSONObject book = null;
        try {
            book = books.getJSONObject(position);
        } catch (Exception ignored) {
        }
        if (book == null) {
            return;
        }
        switch (action) {
            case 10: {
                // edit the note of the book
                Intent intent2 = new Intent(this, EditorActivity.class);
                intent2.putExtra("kbdindex", 1);
                intent2.putExtra("text", book.optString("localnote", ""));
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
        // In mode 1 the lower touch area asks to delete the current favorite; other modes keep the
        // inherited behaviour.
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
                    JSONObject book = null;
                    try {
                        book = books.getJSONObject(position);
                        // The note is written both to the in-memory object, so the refreshed view
                        // shows it, and to localBooks; any exception is swallowed and the view is
                        // still refreshed.
                        book.put("localnote", newValue);
                        localBooks.setNote(book.optString("id"),
                                book.optString("library"), 1, newValue);
                    } catch (Exception ignored) {
                    }
                    updateView(0);
                    break;
                }
                case 44: {
                    // Only a choice returning 500 deletes; any other answer keeps the favorite.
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
        // On position 100 or a previous page, items 516, 1 and 2 are disabled; otherwise only item
        // 2 is.
        if (position == 100 || onPreviousPage) {
            intent.putExtra("disableditems", new int[]{516, 1, 2});
        } else {
            intent.putExtra("disableditems",
                    new int[]{2});
        }
        startActivityForResult(intent, 103);
    }
}
