/*
 * Keeps short text notes in a SQLite file under the storage path and lets the user step through
 * them newest first, hear each one, and add, edit, delete or filter them. One static database
 * handle is shared by every instance once openDatabase succeeds, while the inherited cursor holds
 * the current query. loadNotes rebuilds that cursor, and each change restores a row position
 * before updateView speaks the note. Commands open editors or lists whose request codes match the
 * command numbers, and onActivityResult routes their results back to saveNote, deleteNote or the
 * search filter.
 */
package sk.rentario.corvus.notepad;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.util.Calendar;

import sk.rentario.corvus.BasicActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.core.AppContext;

public class NotepadMainActivity extends ListDbActivity
{
    /**
     * Static, so it outlives the activity and is opened only once while the class stays loaded.
     */
    protected static SQLiteDatabase database=null;

    protected Calendar calendar=null;
    /**
     * Substring filter on note text; empty means all notes.
     */
    protected String filter="";

    @Override
    protected void onDeletePressed()
    {
        deleteNote(true);
    }

    /**
     * Closes the previous cursor before replacing it. The filter is bound as a parameter wrapped
     * in %, so e.g. milk matches any note containing milk, and the cursor starts on the first,
     * newest row.
     */
    protected void loadNotes()
    {
        if (cursor!=null)
        {
            cursor.close();
        }
        String sql="select * from notes ";
        String[] args=null;
        if (filter.length()>0)
        {
            sql+="where text like ? ";
            args=new String[] {"%"+filter+"%"};
        }
        sql+="order by date desc";
        cursor=database.rawQuery(sql, args);
        if (cursor!=null)
        {
            cursor.moveToFirst();
        }
    }

    /**
     * Returns true at once when the shared handle exists. Otherwise it needs storage permissions,
     * creates the notes directory, opens the file and creates the table if it is missing.
     */
    protected boolean openDatabase()
    {
        if (database!=null)
        {
            return true;
        }
        if (!BasicActivity.hasPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}))
        {
            return false;
        }
        File path=new File(AppContext.settings.storagePath+"/notes");
        if (!path.exists())
        {
            path.mkdirs();
        }
        if (!path.exists() || !path.isDirectory())
        {
            return false;
        }
        database=SQLiteDatabase.openOrCreateDatabase(path.getAbsolutePath()+"/.notepadnotes",null);
        if (database==null)
        {
            return false;
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS notes(id INTEGER PRIMARY KEY,date integer,text TEXT,type INTEGER,folder integer);");
        return true;
    }

    @Override
    protected void initFromIntent()
    {
        if (!this.ensurePermissions())
        {
            return;
        }
        titleView.setText(getStringResource("title_notepad"));
        if (!openDatabase())
        {
            this.closeScreen();
            return;
        }
        // Must exist before updateView, which formats each note's date with it.
        calendar=Calendar.getInstance();
        loadNotes();
        updateView(0);
    }

    /**
     * Editing (id >= 0) reads date, type and folder from the current cursor row, so the cursor
     * must still be on the note being edited. Keeping the old date keeps the note in its place in
     * the date order.
     */
    protected void saveNote(String str,int id)
    {
        Long time=Calendar.getInstance().getTimeInMillis();
        int type=0;
        int folder=0;
        if (id>=0)
        {
            time=cursor.getLong(cursor.getColumnIndex("date"));
            type=cursor.getInt(cursor.getColumnIndex("type"));
            folder=cursor.getInt(cursor.getColumnIndex("folder"));
        }
        ContentValues content=new ContentValues();
        content.put("date",time);
        content.put("text", str);
        content.put("type",type);
        content.put("folder", folder);
        if (id<0)
        {
            database.insert("notes", null, content);
        }
        else
        {
           database.update("notes", content, "id=?",new String[] {""+id});
        }
        // After reloading, the cursor sits on row 0, so a relative move by the old position
        // returns to the same index. A new note uses 0, where its current timestamp normally puts
        // it first.
        int position=0;
        if (id>=0)
        {
            position=cursor.getPosition();
        }
        this.loadNotes();
        cursor.move(position);
        updateView(0);
    }

    @Override
    protected void returnResult(int returntype)
    {
        if (cursor==null || cursor.getCount()==0)
        {
            return;
        }
        // Shows the full text of the current note.
        handleCommand(520);
    }

     @Override
    protected void updateView(int move)
    {
        // Stops when the base class cannot move, leaving the view unchanged.
        if (!moveCursor(move))
        {
            return;
        }
        String vstrip="";
        calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
        vstrip=String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", calendar);
        itemText=cursor.getString(cursor.getColumnIndex("text"));
        // Only the first ten characters are shown and spoken, e.g. "Buy milk and eggs" becomes
        // "Buy milk a…".
        if (itemText.length()>10)
        {
            itemText=itemText.substring(0,10)+"…";
        }
        displayText=itemText+"<br/><br/>"+vstrip;
        // Remembers the row id of the note on screen.
        selectedItem=cursor.getInt(cursor.getColumnIndex("id"));
        messageView.setText(Html.fromHtml(displayText));
        AppContext.settings.messageBox.speak(itemText+" "+vstrip+" "+this.buildCounterSuffix());
     }
    @Override
    protected void onUpKey()
    {
        if (mode==1)
        {
            handleCommand(5);
        }
        else
        {
            super.onUpKey();
        }
    }

    @Override
    protected void handleCommand(int command)
    {

        switch (command)
        {
           // Request codes equal command numbers, so onActivityResult can tell a new note (11)
           // from an edit (521) and a search (5).
           case 11:
                this.openTextEditor(getStringResource("title_notepad"),"", 0,command);
                break;
            case 521:
                this.openTextEditor(getStringResource("title_notepad"),cursor.getString(cursor.getColumnIndex("text")),0,command);
                break;
            case 513:
                this.deleteNote(true);
                break;
            case 520:
                this.showStaticMessage(4,getStringResource("title_notepad"),cursor.getString(cursor.getColumnIndex("text")));
                break;
            case 5:
                // The search editor opens prefilled with the current filter.
                this.openTextEditor(getStringResource("title_fulltextsearch"), filter,0, command);
                break;
        }

    }

    protected void deleteNote(boolean question)
    {
        if (cursor==null)
        {
            return;
        }else if (cursor.isAfterLast())
        {
            return;
        }
        else if (question)
        {
            // Asks first through the okcancelstr list; the answer comes back as request 44.
            this.openResourceList(getStringResource("title_deleteitem"), sk.rentario.corvus.R.array.okcancelstr, 44);
        }
        else
        {
            database.execSQL("delete from notes where id=?",new String[]{""+cursor.getLong(cursor.getColumnIndex("id"))});
            // Stays at the same index after the deletion, clamped to the new last row; e.g.
            // deleting row 2 of 3 leaves 2 rows and lands on row 1.
            int position=cursor.getPosition();
            this.loadNotes();
            if (cursor.getCount()>0)
            {
                if (position>=cursor.getCount())
                {
                    position=cursor.getCount()-1;
                }
                cursor.move(position);
            }
            updateView(0);
        }
    }

    @Override
    protected void onTouchLower()
    {
        if (mode==1)
        {
           this.deleteNote(true);
        }
        else
        {
            super.onTouchLower();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            Bundle extra=data.getExtras();
            switch (requestCode)
            {
                case 521:
                case 11:
                    String str=extra.getString("text","");
                    // Empty editor text saves nothing.
                    if (str.length()>0)
                    {
                       // The id comes from the cursor row, which is still current from when the
                       // editor opened.
                       this.saveNote(str,requestCode==521?cursor.getInt(cursor.getColumnIndex("id")):-1);
                    }
                    break;
                case 44:
                    // Any returned position other than 501 deletes the current note.
                    if (data.getExtras().getInt("position")!=501)
                    {
                        deleteNote(false);
                    }
                    break;
                case 5:
                    // Reloads from the first row with the new filter; empty text shows all notes
                    // again.
                    filter=extra.getString("text");
                    loadNotes();
                    updateView(0);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        blocked=true;
        // The same storage permissions that openDatabase checks before opening the file.
        permissions=new String[] {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDefaultHelp()
    {
        // With no notes, the edit, show and delete command numbers, each of which reads the
        // current row, go into the index array; otherwise the array is empty.
        int[] array=new int[0];
        if (cursor==null || cursor.getCount()==0)
        {
            array=new int[] {521,520,513};
        }

        this.openIndexList(getStringResource("title_menu"), sk.rentario.corvus.R.array.notepadcontextstr, array,0, 103);
    }
 }
