/*
 * Turns the file manager into a notes browser. It roots the listing at a notes folder under the
 * data path, lists only names ending in .note, and adds a create action. Creating a note is a
 * chain of activity results. The mode-0 help menu returns item 11, which opens a title editor. The
 * editor's text comes back under request 67 and goes to createNote, which makes the empty file,
 * selects it and opens it.
 */
package sk.rentario.corvus.notes;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;

public class NotesMainActivity extends FileManagerActivity
{
    @Override
    protected void  initFromIntent()
    {
        // Nothing is set up without permissions, and the view setup below runs only when the
        // intent carries extras.
        if (!ensurePermissions()) return;

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            File notesFolder = new File(AppContext.Settings2.dataPath + "/notes");

            if (!notesFolder.exists()) notesFolder.mkdirs();

            rootPath = extras.getString("root", AppContext.Settings2.dataPath + "notes");
            currentPath = rootPath;
            // The default pattern matches any name ending in .note in any letter case, for example
            // Shopping.NOTE.
            nameRegex = extras.getString("regex", "^(?i).*\\.note$");
            titleView.setText(getStringResource("title_notes"));

            // Navigation history starts with one entry at index 0 holding position 0, with room
            // for 100 entries.
            positionHistory = new int[100];
            positionHistory[0] = 0;
            historyIndex = 0;

            getDeviceCode();

            position = 0;
            updateView(0);
        }
    }

    protected void  createNote(String title)
    {
        File file = new File(currentPath, title + ".note");

        if (file.exists())
        {
            showMessage(4, "", getStringResource("msg_fileexists2"), -1);
        }
        else
        {
            try
            {
                // A false return from createNewFile is sent into the same failure message as an
                // I/O exception.
                if (!file.createNewFile())
                {
                    throw new Exception();
                }
            }
            catch(Exception e)
            {
                showMessage(1, "", getStringResource("msg_filecreationfailed"),-1);

                return;
            }

            getDeviceCode();
            // The refreshed listing must contain the new file before it is selected, so that
            // entries[position] below refers to it.
            selectEntryNamed(title + ".note");
            openEditor(entries[position]);
        }
    }

    @Override
    protected void 	onHelpRequested()
    {
        if (mode == 0)
        {
            Intent intent = new Intent(this, ListActivity.class);

            intent.putExtra("title", getStringResource("title_notes"));
            intent.putExtra("position", (int)0);
            // The menu joins the notes items with the generic file manager items, and the choice
            // returns under request 103.
            intent.putExtra("strings", new int[] {R.array.notescontextstr, R.array.filemanagercontextstr});
            intent.putExtra("disableditems", getDisabledItems());
            startActivityForResult(intent, 103);
        }
        else super.onHelpRequested();
    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            if (requestCode == 103)
            {
                int item = data.getExtras().getInt("position");

                switch(item)
                {
                case 11: // create
                    Intent intent = new Intent(this, EditorActivity.class);

                    intent.putExtra("title", getStringResource("title_enter_title"));
                    // Asks the editor for a title of at least one character.
                    intent.putExtra("min_length", 1);
                    intent.putExtra("kbdindex", 1);
                    startActivityForResult(intent, 67);
                    break;
                }
            }
            else if (requestCode == 67)
            {
                createNote(data.getExtras().getString("text", ""));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the base class already sees it while it creates the screen.
        blocked = true;
        super.onCreate(savedInstanceState);
    }
}
