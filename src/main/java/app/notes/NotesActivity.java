/*
 * Turns the file browser into a notes list. loadArguments roots it at dataDir/notes or a supplied
 * root and shows only .note files. The special key opens a context menu (request 103); item 11
 * asks for a title through EditorActivity (request 67), and the title becomes a new empty note
 * opened in the editor. Menu action 269 reads the selected note and passes its text to
 * SmsActivity.sendText.
 */
package app.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import app.core2.AppContext;
import app.corvus.social.SmsActivity;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;
import app.core.ListDialogActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class NotesActivity extends FileBrowserActivity
{
    
    @Override
    public void onActivityResultHost(int reqCode, int resCode, Intent argIntent)
    {
        Bundle tempExtra = null;
        int result = 0;
        
        // The base class sees every result first. Only RESULT_OK results are handled here, and
        // both handled requests expect extras to be present.
        super.onActivityResultHost(reqCode, resCode, argIntent);
        if (resCode != Activity.RESULT_OK)
        {
            return;
        }
        switch (reqCode)
        {
            case 103: // context menu
                tempExtra = argIntent.getExtras();
                result = tempExtra.getInt("position");
                // Only position 11 starts the title prompt; other positions do nothing here.
                if (result == 11)
                {
                    // ask for the title of the new note
                    Intent tempIntent = new Intent(this.getContextHost(), UIUniversalActivity.class);
                    tempIntent.putExtra("title", this.translate("title_enter_title"));
                    tempIntent.putExtra("min_length", 1);
                    tempIntent.putExtra("kbdindex", 1);
                    tempIntent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                    
                    this.startActivityForResultHost(tempIntent, 67);
                    break;
                }
                break;
            case 67: // title entered
                tempExtra = argIntent.getExtras();
                this.createNote(tempExtra.getString("text", ""));
                break;
            
            default: 
                break;
        }
    }
    
    public void openNote()
    {
        try
        {
            File tempFile = this.fileList[this.itemIndex];
            // A missing file or any read error falls through to the open-failed notice.
            if (!tempFile.exists())
            {
                throw new Exception();
            }
            // The limit is 4 × 15 × 1024 = 61440 bytes, and larger notes show a too-big notice
            // instead of being read.
            if (tempFile.length() > (long)(4 * 0xF * 1024))
            {
                this.showNoticeCode(1, "", this.translate("msg_toobig"), -1);
                return;
            }
            StringBuilder tempBuilder = new StringBuilder();
            BufferedReader tempReader = new BufferedReader(new FileReader(tempFile));
            String tempString = null;
            // A '\n' is appended after every line, so a note without a final newline gains one,
            // and CRLF line endings become LF.
            while ((tempString = tempReader.readLine()) != null)
            {
                tempBuilder.append(tempString);
                tempBuilder.append('\n');
            }
            tempReader.close();
            
            SmsActivity.sendText(this.getContextHost(), tempBuilder.toString(), "");
        }
        catch (Exception e)
        {
            this.showNoticeCode(1, "", 
                                this.translate("msg_fileopenfailed"), -1);
        }
    }
    
    @Override
    public boolean canHandleIntent(Intent argIntent)
    {
        // Marks the activity ready before the base class checks the intent.
        this.ready = true;
        return super.canHandleIntent(argIntent);
    }
    
    public void createNote(String argName)
    {
        // For example, the title "shopping" gives currentDir/shopping.note. If that file already
        // exists, notice code 4 appears and nothing is created.
        File tempFile = new File(this.currentDir, argName + ".note");
        if (tempFile.exists())
        {
            this.showNoticeCode(4, "", 
                                this.translate("msg_fileexists2"), -1);
            return;
        }
        try
        {
            if (!tempFile.createNewFile())
            {
                throw new Exception();
            }
        }
        catch (Exception e)
        {
            this.showNoticeCode(1, "", 
                                this.translate("msg_filecreationfailed"), -1);
            return;
        }
        // The reload puts the new file into fileList, and selectByName must move itemIndex onto it
        // before the editor opens that entry.
        this.reloadFileList();
        this.selectByName(argName + ".note");
        this.openNoteEditor(this.fileList[this.itemIndex]);
    }
    
    @Override
    public boolean handleMenuAction(int argCode)
    {
        // Action 269 is handled here and returns true; every other code goes to the base class.
        switch (argCode)
        {
            case 269: 
                this.openNote();
                break;
            default: 
                return super.handleMenuAction(argCode);
        }
        
        return true;
    }
    
    @Override
    public boolean loadArguments(Intent argIntent)
    {
        // Both permissions and extras are required; without either, loading fails.
        if (!this.ensurePermissions())
        {
            return false;
        }
        Bundle tempExtra = argIntent.getExtras();
        if (tempExtra == null)
        {
            return false;
        }
        AppContext appContext = AppContext.instance;
        
        File notesRoot = new File(appContext.dataDir + "/notes");
        
        // The default notes folder is created even when the extras supply a different root.
        if (!notesRoot.exists())
        {
            notesRoot.mkdirs();
        }
        
        this.currentDir = rootDir = tempExtra.getString("root", appContext.dataDir + "/notes");
        // The default filter matches names ending in .note in any case, for example "a.NOTE".
        this.filterRegex = tempExtra.getString("regex", "^(?i).*\\.note$");
        this.titleView.setText(this.translate("title_notes"));
        
        // Navigation history starts at depth 0 with room for 100 levels, and then the first entry
        // is selected.
        this.historyIndices = new int[100];
        this.historyIndices[0] = 0;
        this.historyDepth = 0;
        this.reloadFileList();
        this.itemIndex = 0;
        this.updateItem(0, false);
        
        return true;
    }
    
    @Override
    public void onSpecialPress()
    {
        Intent tempIntent;
        
        // Outside state 0 the base behaviour applies. In state 0 a list dialog shows both the
        // notes and file-manager string arrays, with getDisabledItems passed as the disabled
        // items.
        if (this.state != 0)
        {
            super.onSpecialPress();
            return;
        }
        tempIntent = new Intent(this.getContextHost(), UIUniversalActivity.class);
        tempIntent.putExtra("title", this.translate("title_notes"));
        tempIntent.putExtra("position", 0);
        tempIntent.putExtra("strings", new int[]{R.array.notescontextstr, R.array.filemanagercontextstr});
        tempIntent.putExtra("disableditems", this.getDisabledItems());
        tempIntent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        
        this.startActivityForResultHost(tempIntent, 103);
    }
}
