/*
 * Lists the recordings in a tag folder, labelling each with a count of the tags that lead to it,
 * and plays the selection as the cursor moves. The user can re-record the selection, delete it
 * with its links, or pick it as the result. The tag path and the name to focus arrive as extras.
 * The open tags database is taken from a shared settings slot set by the caller, and without the
 * path or the database the activity finishes. The chosen name returns as the "value" extra.
 */
package sk.rentario.corvus.tagger;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.audiorecorder.RecorderMainActivity;
import sk.rentario.corvus.core.AppContext;

public class QrDescriptionsManagerActivity extends ListActivity {
    protected String tagPath;
    protected MediaPlayer player = null;
    protected SQLiteDatabase database;
    protected String focusDescription=null;

    @Override
    protected void onDeletePressed() {
        // Delete asks for confirmation only when the list has something to delete.
        if(items!=null && items.length>0) handleCommand(1);
    }

    /**
     * Builds items from the folder listing filtered by BookmarkEntry and prefixes each name with a
     * count: 1, plus one per table row naming it as destination. Example: ab12CD34.mp4 with two
     * linking rows becomes "3`ab12CD34". A null listing yields an empty list.
     */
    protected void getDeviceCode() {
        items = (new File(tagPath + "/")).list(new BookmarkEntry(this));
        if (items != null) {

            Cursor crs = database.rawQuery("select destination,count(destination) from tags group by destination;", null);
            HashMap<String, Integer> tagsCount = new HashMap<String, Integer>();
            if (crs != null) {
                crs.moveToFirst();
                while (!crs.isAfterLast()) {
                    tagsCount.put(crs.getString(0), crs.getInt(1));
                    crs.moveToNext();
                }
                crs.close();
            }


            // each entry becomes "<tag count>`<name>"
            for (int i = 0; i < items.length; i++) {
                items[i] = items[i].replace(".mp4", "");
                Integer itemCount = tagsCount.get(items[i]);
                if (itemCount == null) itemCount = 1;
                else itemCount++;
                items[i] = itemCount + "`" + items[i];
            }

            // AudioFileFilter serves as the comparator. The focus name is looked up after sorting,
            // so position indexes the sorted array.
            Arrays.sort(items, new AudioFileFilter(this));
            if(focusDescription!=null) {
                for(int i=0;i<items.length;i++) {
                    // Compares the name after the count prefix. The last match
                    // wins.
                    if(items[i].substring(items[i].indexOf('`')+1).equals(focusDescription)) {
                        position=i;
                    }
                }
            }
        } else items = new String[0];

    }

    /**
     * displayText is taken as the selected recording's name. Any previous player is released
     * first, and playback errors are ignored.
     */
    protected void playSelected() {
        File recordingFile;
        recordingFile = new File(tagPath, displayText + ".mp4");
        if (recordingFile != null && recordingFile.exists()) {
            try {
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                player.setDataSource(recordingFile.getAbsolutePath());
                player.prepare();
                player.start();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Deletes the selected file, its link rows when selectedItem is above 1, and its entry in
     * items, then clamps position. Example: with four items and position 3, three items remain and
     * position becomes 2. Removing the only item leaves an empty array and position 0.
     */
    protected void deleteSelected() {
        File recordingFile = new File(tagPath, displayText + ".mp4");
        if (recordingFile.exists()) recordingFile.delete();

        if (selectedItem > 1)
            database.execSQL("delete from tags where destination=?", new String[]{displayText});

        if (items.length == 1) items = new String[0];
        else {
            String[] nitems = new String[items.length - 1];
            if (position > 0) System.arraycopy(items, 0, nitems, 0, position);
            if (position < items.length - 1)
                System.arraycopy(items, position + 1, nitems, position, items.length - 1 - position);
            items = nitems;
        }
        if (position >= items.length) position = items.length - 1 >= 0 ? items.length - 1 : 0;

    }

    @Override
    protected void readExtras(Bundle extras) {
        tagPath = extras.getString("tagpath", null);
        focusDescription=extras.getString("focusdesc", null);
        // The slot is cleared as soon as the database is taken, so each launch consumes one
        // handoff. This activity never closes the database.
        if (tagPath == null || AppContext.Settings2.sharedObject == null || !(AppContext.Settings2.sharedObject instanceof SQLiteDatabase))
            finish();
        else {
            database = (SQLiteDatabase) AppContext.Settings2.sharedObject;
            AppContext.Settings2.sharedObject = null;
            getDeviceCode();
        }
    }

    @Override
    protected void returnResult(int position) {
        // On an empty list nothing is returned. Otherwise the command position, the selected name
        // and the list position go back.
        if (items == null || items.length == 0) return;
        Intent i = new Intent();
        i.putExtra("position", position);
        i.putExtra("value", displayText);
        i.putExtra("listposition", this.position);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void updateView(int key) {
        // An empty list shows and announces the empty message instead of moving the cursor. Once
        // moveCursor accepts the key, the msg_tags text and selectedItem are shown and announced,
        // and the selection starts playing.
        if (items == null || items.length == 0) {
            borderTop.setVisibility(View.VISIBLE);
            borderBottom.setVisibility(View.VISIBLE);
            messageView.setText(getStringResource("msg_empty_list"));
            AppContext.Settings2.MessageBox.announce(messageView.getText().toString());
            return;
        }
        if (!moveCursor(key)) return;

        String colorParam = "Color='" + palette.highlightColor + "'";

        messageView.setText(Html.fromHtml(getStringResource("msg_tags") + "<br/><font " + colorParam + ">" + selectedItem + "</font>"));
        AppContext.Settings2.MessageBox.announce(((hasDelimitedItems && isItemDisabled(selectedItem)) ? getStringResource("msg_not_available") : "") + getStringResource("msg_tags") + selectedItem + buildCounterSuffix());
        playSelected();
    }

    /**
     * Position 0 opens the recorder on the selected name's .mp4 in the tag folder. Position 1 asks
     * for delete confirmation, whose answer arrives as request 44.
     */
    @Override
    protected void handleCommand(int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(this, RecorderMainActivity.class);
                intent.putExtra("root", tagPath);
                intent.putExtra("dir", "");
                intent.putExtra("name", displayText + ".mp4");

                startActivity(intent);
                break;
            case 1:

                openResourceList(getStringResource("title_deleteitem"), R.array.okcancelstr, 44);
                break;

            default:
                break;


        }

    }

    /**
     * In mode 0 this opens the context list; both commands are disabled while the list is empty.
     */
    @Override
    protected void onHelpRequested() {
        if (mode != 0) super.onHelpRequested();
        else {
            Intent i = new Intent(this, sk.rentario.corvus.ListActivity.class);
            i.putExtra("title", getStringResource("title_tagger"));
            i.putExtra("position", 0);
            i.putExtra("strings", new int[]{R.array.qrdescriptionscontextstr});
            if (items == null || items.length == 0)
                i.putExtra("disableditems", new int[]{0, 1});

            startActivityForResult(i, 103);
        }
    }

    @Override
    protected void onTouchLower() {
        if (mode == 1 && items != null && items.length > 0)
            handleCommand(1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 44:
                    Bundle bundle = data.getExtras();
                    // Position 500 from the confirmation list deletes the selection.
                    if (bundle.getInt("position") == 500) deleteSelected();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        blocked = true;

        {
            Intent intent = getIntent();
            intent.putExtra("strings", new int[]{R.array.nostrings});
            intent.putExtra("title", getStringResource("title_managedescriptions"));
            setIntent(intent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Playback stops on pause, and the player is nulled so that playSelected does not release
        // it twice.
        if(player!=null)player.release();
        player=null;
        super.onPause();
    }
}
