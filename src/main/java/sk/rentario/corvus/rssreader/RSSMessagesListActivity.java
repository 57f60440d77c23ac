/*
 * Shows the messages filed under one folder, one row at a time, from RSSMainActivity's shared
 * database. The folder id and name come from the launching intent, and the activity finishes
 * without them. updateView copies the current row into the message fields, which details,
 * playback, open and delete then read. selectedIds holds ids picked for a multiple delete, and
 * readIds holds ids opened here. Deletion goes through a confirmation list, whose request code (44
 * or 45) selects a single or multiple delete on return.
 */
package sk.rentario.corvus.rssreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.audioplayer.PlaybackActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class RSSMessagesListActivity extends ListDbActivity{

    protected String folderName   = "";
    protected int    folderId;
    protected String title;
    protected int    messageId;
    protected String description;
    protected String url;
    protected String attachmentUrl;
    protected int    flags; 

    /**
     * Holds boxed message ids, so contains and remove with an int messageId compare by Integer
     * value.
     */
    protected Set    selectedIds  = new HashSet();
    /**
     * Ids opened in this activity; the cursor is not requeried after showDetails, so this set is
     * what marks a message as read before the list is reloaded.
     */
    protected Set    readIds      = new HashSet();
    
    @Override
    protected void onDeletePressed() {
        handleCommand(513);
    }
    
    protected void loadMessages() {
        if ( cursor!=null ) cursor.close();
        if ( RSSMainActivity.database==null ) RSSMainActivity.getDeviceCode();
        // The folder id is bound as a string and only the rows filed under that folder are listed.
        cursor = RSSMainActivity.database.rawQuery("select * from messages where folder=?", new String[]{""+folderId});
        if ( cursor!=null ) cursor.moveToFirst();
    };

    protected void confirmDelete() {
        if ( (cursor==null) || (cursor.getCount()==0) ) return;
        if ( selectedIds.isEmpty() ) {
            openResourceList(getStringResource("title_deleteitem"), R.array.okcancelstr, 44);
        } else {
            // With a selection, the title shows the count, for example "(3)" for three ids, and
            // request code 45 means a multiple delete.
            openResourceList(getStringResource("title_deleteitems")+" ("+String.valueOf(selectedIds.size())+")", R.array.okcancelstr, 45);
        }
    }; 

    protected String buildTitlePrefix() {
        String result = "";
        // A message counts as read when bit value 1 is set in its stored flags or its id is in
        // readIds.
        if ( ((flags&1)!=1) && !readIds.contains(messageId) ) result = result + getStringResource("msg_unread")+" ";
        if ( (attachmentUrl!=null) && (attachmentUrl.length()>0) ) result = result + getStringResource("title_attachments");
        return result;
    }

    @Override
    protected void initFromIntent() {
        Intent intent = getIntent(); 
        Bundle extras = intent.getExtras();
        if ( extras==null ) { finish(); return; };
        folderName = extras.getString("foldername", "");
        // -1 is the default when the extra is absent, and it ends the activity as missing extras
        // do.
        folderId = extras.getInt("folderid", -1);
        if ( folderId==-1 ) {
            finish();
            return;
        };
        titleView.setText(folderName);
        loadMessages();
        updateView(0);
    }    

    protected int[] disabledItems() {
        int[] result = null;
        if ( (cursor==null) || (cursor.getCount()==0) ) {
            // With no messages, every message action is disabled.
            result = new int[]{0, 1, 507, 516, 508, 509, 513};
        } else {
            if ( selectedIds.size()>0 ) {
                // With a selection, items 0 and 1 are off, since opening the link and playing act
                // on one message only.
                result = new int[]{0,1};
            } else {
                // Without an attachment only item 1, playback, is off; otherwise null leaves
                // everything enabled.
                if ( (attachmentUrl==null) || "".equals(attachmentUrl) ) result = new int[]{1};
            }
        };
        return result;
    }
    protected void showDetails() {
        if ( (cursor==null) || (cursor.getCount()==0) ) return;
        StringBuilder sb = new StringBuilder();
        // Builds an HTML string from styled label and value pieces separated by <br/>; the
        // description is added unstyled.
        sb.append(Utils.styled(palette.titleForeground, getStringResource("msg_subject")));
        sb.append(Utils.styled(palette.bodyBackground, title)+"<br/><br/>");
        sb.append(description+"<br/><br/>");
        sb.append(Utils.styled(palette.titleForeground, getStringResource("msg_url")));
        sb.append(Utils.styled(palette.bodyBackground, url)+"<br/>");
        if ( (attachmentUrl!=null) && (attachmentUrl.length()>0) ) {
            sb.append(Utils.styled(palette.titleForeground, getStringResource("msg_attachmenturl")));
            sb.append(Utils.styled(palette.bodyBackground, attachmentUrl)+"<br/><br/>");
        }; 
        showStaticMessage(12, "", sb.toString());
        // bit 1 of flags marks the message as read
        flags = flags | 1;
        // Saves the new flags right away, so the message shows as read after any reload.
        RSSMainActivity.database.execSQL("update messages set flags=? where id=?", new String[]{""+flags,""+messageId});
        readIds.add(messageId);
    }

    @Override
    protected void toggleSelection() {
        if ( (cursor==null) || (cursor.getCount()==0) ) return;
        if ( selectedIds.contains(messageId) ) {
            selectedIds.remove(messageId);
        } else {
            selectedIds.add(messageId);
        };
        // Redraws the same row so the check mark and the status text pick up the change.
        updateView(0);
    };
    
    @Override
    protected void returnResult(int position) {
        // Picking a row shows its details via command 516.
        if ( (cursor!=null) && (cursor.getCount()!=0) ) handleCommand(516);
    };    
    
    @Override
    protected void updateView(int direction) {
        if ( !moveCursor(direction) ) return;
        title        = cursor.getString(cursor.getColumnIndex("title"));
        messageId    = cursor.getInt(cursor.getColumnIndex("id"));
        description  = cursor.getString(cursor.getColumnIndex("description"));
        url          = cursor.getString(cursor.getColumnIndex("url"));
        attachmentUrl = cursor.getString(cursor.getColumnIndex("attachmenturl"));
        flags = cursor.getInt(cursor.getColumnIndex("flags"));
        // The check mark follows membership in selectedIds, not the cursor row.
        boolean currentSelected = selectedIds.contains(messageId);
        if ( currentSelected  ) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        };
        // The icon is chosen from the flags read out of the cursor row, so it changes only after
        // the cursor is reloaded.
        if ( (flags&1)==1 ) {
            iconView.setImageDrawable(palette.getDrawable(5020));
        } else {
            iconView.setImageDrawable(palette.getDrawable(5019));
        };
        messageView.setText(title);
        AppContext.instance.statusOutput.setStatusText((currentSelected?(getStringResource("msg_selected")+" "):"")+buildTitlePrefix()+title+" "+buildCounterSuffix());
    }
 
    @Override
    protected void handleCommand(int cmd) {
        // Every command is ignored while the folder has no messages.
        if ( (cursor==null) || (cursor.getCount()==0) ) return;
        switch ( cmd ) {
            case 0:
                // The stored link is handed to whatever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case 1:
                Intent i = new Intent(this, PlaybackActivity.class);
                i.putExtra("filestoplay", new String[]{attachmentUrl});
                startActivity(i);
                break;
            case 516:
                showDetails();
                break;
            case 507:
                toggleSelection();
                break;
            case 513:
                confirmDelete();
                break;
             case 509:
                selectedIds.clear();
                updateView(0);
                break;
            case 508:
                selectedIds.clear();
                // The row on screen is saved and restored around the walk, so selecting all does
                // not move the view.
                position = cursor.getPosition();
                cursor.moveToFirst();
                while ( !cursor.isAfterLast() ) {
                    selectedIds.add(cursor.getInt(cursor.getColumnIndex("id")));
                    cursor.moveToNext();
                };
                cursor.moveToPosition(position);
                updateView(0);
                break;
        };
   };   
   
   protected boolean deleteMessage(int id) {
        // Opens the database if needed; false means nothing was deleted.
        if ( !RSSMainActivity.getDeviceCode() ) return false;
        RSSMainActivity.database.execSQL("delete from messages where id=?", new String[]{""+id});
        return true;
    }

    protected void deleteMessages(boolean multiDelete) {
        if ( (cursor==null)||(cursor.getCount()==0) ) return;
        position = cursor.getPosition();
        // When multiDelete is set but nothing is selected, nothing is deleted and the list is only
        // reloaded.
        if ( multiDelete && (selectedIds.size()>0) ) {
            Iterator i = selectedIds.iterator();
            while ( i.hasNext() ) {
                deleteMessage((Integer)i.next());
            };
            selectedIds.clear();
            // After a multiple delete the view goes back to the first row, because the old index
            // may no longer match.
            position = 0;
        } else {
            if ( !multiDelete ) deleteMessage(messageId);
        };
        loadMessages();
        // The saved index is only applied when rows remain, since an empty cursor has no position
        // to move to.
        if ( cursor.getCount()>0 ) {
            cursor.moveToPosition(position);
        };
        updateView(0);
    };
    
    @Override
    protected void onTouchLower() {
        if ( mode==1 ) {
            handleCommand(513);
        } else {
            super.onTouchLower();
        };
    };   
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( (resultCode==RESULT_OK) ) {
            Bundle extras = null;
            switch ( requestCode ) {
                case 44:
                    extras = data.getExtras();
                    // Only position 500 confirms; any other pick returns without deleting.
                    if ( extras.getInt("position")!=500 ) return;
                    deleteMessages(false);
                    updateView(0);
                    break;
                case 45:
                    extras = data.getExtras();
                    if ( extras.getInt("position")!=500 ) return;
                    deleteMessages(true);
                    updateView(0);
                    break;
            };
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        blocked     = true;
        Intent intent = getIntent();
        // Same intent rewrite as RSSMainActivity, but no permissions are set here, because the
        // database is opened by the main activity or by loadMessages.
        intent.putExtra("iconsmode", true);
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
        
    @Override
    protected void onDefaultHelp() {
        Intent intent = new Intent(this,ListActivity.class);
        intent.putExtra("title", folderName);
        intent.putExtra("position", 0);
        // The context list joins four string arrays, and its disabled items come from
        // disabledItems, which depends on the current row and the selection.
        intent.putExtra("strings", new int[]{R.array.rssmessagescontextstr,R.array.itemshowdetailsstr,R.array.itemdeletestr,R.array.selectionitemsstr});
        intent.putExtra("disableditems",disabledItems());
        startActivityForResult(intent,103);
    }
    
}
