/*
 * Lists notes from a SQLite file under the app data directory, shows and speaks the current one,
 * and lets the user add, edit, delete, send and search notes. canHandleIntent lists the storage
 * permissions, and loadArguments checks them before openDatabase creates or opens the database,
 * which sits in a static field and is reused by later instances. reloadNotes rebuilds the shared
 * cursor, and the cursor's current row is what the show, edit, delete and send actions work on.
 * The editor, the search input and the delete confirmation report back through
 * onActivityResultHost under the menu id that started them, and that method then saves, reloads or
 * deletes.
 */
package app.notepad;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;
import app.corvus.social.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Notes list screen over the notes table, newest first, optionally narrowed by the search text in
 * fulltextQuery.
 */
public class NotepadActivity extends CursorListScreen
{

    public Calendar cal=null;

    /**
     * The field is static, so a database opened by one instance stays open for later ones;
     * openDatabase returns early when it is set.
     */
    public static SQLiteDatabase db = null;
    /**
     * This is the command from the launching intent, or -1 when absent. Any other value makes the
     * activity finish after an OK result from the editor.
     */
    public int startcmd=0;

    //***********************************************************************************
    public boolean canHandleIntent(Intent intent)
    {
        // Without a host activity the intent is declined before any state is set.
        if(activity==null) return false;
        ready=true;
        pendingPermissions=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

        return super.canHandleIntent(intent);
    }

    //***********************************************************************************
    public boolean loadArguments(Intent intent)
    {
        // The order matters: permissions, then the database, then the cursor, because updateItem
        // and the menu actions read the cursor.
        if(!ensurePermissions()) return false;
        titleView.setText(translate("title_notepad"));

        if(!openDatabase()) return false;

        cal= Calendar.getInstance();

        reloadNotes();

        // getInt falls back to -1 when there is no cmd extra.
        startcmd=intent.getExtras().getInt("cmd", -1);
        // started with the "add note" command: open the editor right away
        if(startcmd==241)
        {
            handleMenuAction(11);
        }else
            updateItem(0,false);

        return true;
    }

    //***********************************************************************************
    public boolean openDatabase()
    {

        if(db!=null) return true;

        if(!KioskActivity.checkPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) return false;

        // The directory is created on demand; if it cannot be created, or a non-directory is found
        // there, loading stops.
        File dir=new File(AppContext.instance.dataDir+"/notes");
        if(!dir.exists()) dir.mkdirs();
        if(!dir.exists() || !dir.isDirectory()) return false;

        db = SQLiteDatabase.openOrCreateDatabase(dir.getAbsolutePath()+"/.notepadnotes", null);
        if(db==null) return false;
        // date holds epoch milliseconds from Calendar, and the newest-first ordering depends on
        // it.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes(id INTEGER PRIMARY KEY,date integer,text TEXT,type INTEGER,folder integer);");

        return true;
    }

    //***********************************************************************************
    public String fulltextQuery="";
    /**
     * Replaces the cursor with all notes, or only those whose text contains fulltextQuery. For
     * example, the query milk runs "select * from notes where text like ? order by date desc" with
     * %milk%. A % or _ in the query acts as a LIKE wildcard.
     */
    public void reloadNotes()
    {
        if(cursor!=null) cursor.close();

        String sql="select * from notes ";
        ArrayList<String> pars=new ArrayList<String>();
        String whereClause="";

        if(fulltextQuery.length()>0)
        {
            whereClause="where text like ? ";
            pars.add("%"+fulltextQuery+"%");
        }
        sql+=whereClause;


        sql+="order by date desc";

        cursor=db.rawQuery(sql, pars.size()==0?null:pars.toArray(new String[]{}));

        if(cursor==null) return;
        // The cursor is left on the first (newest) row, which is the base from which callers move
        // by relative offsets.
        cursor.moveToFirst();
    }

    //***********************************************************************************
    public void updateItem(int index, boolean silent)
    {
        if(!moveAndShow(index, silent)) return;

        cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));

        // The date shows as day.month.year hours:minutes, all two digits except the four-digit
        // year.
        String dateTime=String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM",cal);

        currentText=cursor.getString(cursor.getColumnIndex("text"));
        // Only the first 10 characters are shown and spoken; for example, "Shopping list" becomes
        // "Shopping l…".
        if(currentText.length()>10) currentText=currentText.substring(0, 10)+"\u2026";

        // The excerpt is HTML-escaped before it is joined with markup and passed to Html.fromHtml.
        displayText=TextUtils.htmlEncode(currentText)+"<br/><br/>"+dateTime;
        // currentItem keeps the row id, not the cursor position.
        currentItem=cursor.getInt(cursor.getColumnIndex("id"));

        bodyView.setText(Html.fromHtml( displayText));

        // silent suppresses only the speech; the screen text is still updated.
        if(!silent) AppContext.instance.speech.speak(currentText+" "+dateTime+" "+buildCountText());
    }

    //***********************************************************************************
    public void selectItem(int index)
    {
        // The index is not used: when the list is not empty, the full text of the cursor's current
        // row is shown.
        if(cursor==null || cursor.getCount()==0) return;

        handleMenuAction(520);
    }

    //***********************************************************************************
    public void onKeyActionS1()
    {
        int[] menuids={};

        // with no notes, the entries that work on the current note are passed along
        if(cursor==null || cursor.getCount()==0)
        {
            menuids=new int[]{
                    521,
                    520,
                    513,
                    269
            };
        }

        startIntList(translate("title_menu"), R.array.notepadcontextstr, menuids, 0 , 103);
    }

    //***********************************************************************************
    public boolean handleMenuAction(int id)
    {
        switch(id)
        {
            case 520: // show the whole note
                showNotice(4, translate("title_notepad"),cursor.getString(cursor.getColumnIndex("text")));
                return true;

            case 11: // new note
            case 521: // edit the current note
                {
                    String txt="";
                    // An edit preloads the current note's text; a new note starts empty.
                    if(id==521)
                    {
                        txt= cursor.getString(cursor.getColumnIndex("text"));
                    }

                    Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("title", translate("title_notepad"));
                    intent.putExtra("text",txt);
                    intent.putExtra("kbdindex",1);
                    intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                    // The menu id becomes the request id, so onActivityResultHost can tell a new
                    // note (11) from an edit (521).
                    startActivityForResultHost(intent, id);

                }
                return true;

            case 513: // delete the current note
                // This only asks for confirmation; the delete itself runs from
                // onActivityResultHost.
                deleteNote(true);

                return true;

            case 269: // send the current note
                SmsActivity.sendText(getContextHost(),  cursor.getString(cursor.getColumnIndex("text")),"");
                return true;

            case 5: // full-text search
                // The current query is prefilled, and the answer comes back under id 5.
                showTextInput(translate("title_fulltextsearch"), fulltextQuery, 0, id);
                return true;
        }

        // Ids not handled here go to the base screen.
        return super.handleMenuAction(id);
    }

    //***********************************************************************************
    public void deleteNote(boolean confirm)
    {
        // There is nothing to delete when there is no cursor or it is past the last row.
        if(cursor==null || cursor.isAfterLast()) return;

        // With confirm, only the okcancel list is shown; its answer comes back as id 44 and leads
        // here again with confirm false.
        if(confirm)
            showIntList(translate("title_deleteitem"), R.array.okcancelstr, 44);
        else
        {
            // The note is deleted by the row id taken from the cursor's current row.
            String id=cursor.getLong(cursor.getColumnIndex("id"))+"";
            db.execSQL("delete from notes where id=?",new String[]{id});

            // The position is saved before reloadNotes replaces the cursor.
            int indx=cursor.getPosition();
            reloadNotes();

            if(cursor.getCount()>0){
                // The index is clamped to the new last row; for example, deleting position 3 of 4
                // leaves 3 rows, so indx becomes 2. move is relative to the first row, where
                // reloadNotes left the cursor.
                if(indx>=cursor.getCount()) indx=cursor.getCount()-1;
                cursor.move(indx);
            }

            updateItem(0,false);
        }
    }

    //***********************************************************************************
    public void onActivityResultHost(int id,int result, Intent data)
    {
        super.onActivityResultHost(id,result,data);
        // Results that are not OK are ignored, so a cancelled edit leaves the note unchanged and
        // the activity is not finished.
        if(result!=Activity.RESULT_OK) return;

        Bundle b=data.getExtras();

        switch(id)
        {

            case 5:
                // An empty query lists all notes again.
                fulltextQuery=b.getString("text");
                reloadNotes();
                updateItem(0,false);

                break;

            case 11:
            case 521:
                {
                    String txt=b.getString("text","");
                    // Empty text is never saved, so an empty new note is discarded.
                    if(txt.length()>0)
                    {
                        int indx=-1;
                        // For an edit, the note id is read from the cursor's current row, which
                        // must still be the edited note.
                        if(id==521) indx=cursor.getInt(cursor.getColumnIndex("id"));

                        saveNote(txt, indx);
                    }

                    // When launched with a command, the screen closes after the editor returns OK,
                    // whether or not anything was saved.
                    if(startcmd!=-1) finishActivity();
                }

                break;

            case 44:
                // 501 is the cancel answer of the confirmation list
                if(data.getExtras().getInt("position")==501) break;
                // Any other answer deletes the current note without asking again.
                deleteNote(false);
                break;

        }
    }

    //***********************************************************************************
    public void onKeyActionQ2()
    {
        // In state 1 this key asks to delete the current note; otherwise the base screen handles
        // it.
        if(state==1)
            deleteNote(true);
        else
            super.onKeyActionQ2();
    }

    //***********************************************************************************
    public void onKeyActionU1()
    {
        deleteNote(true);
    }

    //***********************************************************************************
    public void saveNote(String text, int id)
    {
        // A new note takes the current time in epoch milliseconds.
        long date= Calendar.getInstance().getTimeInMillis();
        int type=0;
        int folder=0;


        // An edit keeps the note's date, type and folder, so the note keeps its place in the date
        // ordering.
        if(id>=0)
        {
            date=cursor.getLong(cursor.getColumnIndex("date"));
            type=cursor.getInt(cursor.getColumnIndex("type"));
            folder=cursor.getInt(cursor.getColumnIndex("folder"));
        }

        ContentValues cv=new ContentValues();
        cv.put("date", date);
        cv.put("text", text);
        cv.put("type", type);
        cv.put("folder", folder);
        if(id<0)
        {
            db.insert("notes", null, cv);
        }else
            db.update("notes",cv,"id=?", new String[]{(""+id)});

        // A new note goes to position 0, the row with the newest date, which is normally the note
        // just inserted; an edit returns to its previous position.
        int indx=0;
        if(id>=0) indx=cursor.getPosition();

        reloadNotes();
        // move is relative to the first row, where reloadNotes left the cursor.
        cursor.move(indx);

        updateItem(0,false);
    }

    //***********************************************************************************
    public void onVolumeUpPress()
    {
        // In state 1, volume-up opens the full-text search instead of the base behavior.
        if(state==1){
            handleMenuAction(5);
            return;
        }

        super.onVolumeUpPress();
    }


}
