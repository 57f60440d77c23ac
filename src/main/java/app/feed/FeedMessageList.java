/*
 * Lists the feed messages of one folder from the feeds database, one row at a time, showing the
 * current row and speaking it aloud. It also tracks which message ids are selected and which were
 * read, and runs menu actions on the current row: play or share the attachment, open the page,
 * show details, or delete. loadArguments reads the folder id, queries the rows and shows the first
 * one. updateItem copies the current row into the public fields, and the menu actions, status
 * label and disabled-item list all read those fields. Deletion runs from confirmDelete through a
 * dialog, then request 44 or 45 in onActivityResultHost, then removeMessages, then a fresh query.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.corvus.social.SmsActivity;
import app.musicplayer.AudioPlayerActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FeedMessageList extends CursorListScreen
    {
    public String folderName = "";
    /**
     * Set from the "folderid" extra; loadArguments refuses to load when that extra is absent and
     * so reads -1.
     */
    public int folderId;
    /**
     * The fields from here to flags are copies of the current cursor row, refreshed by updateItem;
     * actions read them instead of the cursor.
     */
    public String title;
    public String description;
    public String url;
    public int messageId;
    public String attachmentUrl;
    /**
     * Bit 1 marks the message as read; buildMessageText sets it and updateItem picks the icon from
     * it.
     */
    public int flags;

    public FeedMessageList()
        {
        selectedItems = new HashSet<Integer>();
        readedItems =  new HashSet<Integer>();
        }

    /**
     * Keyed by the database "id" column, not by cursor position, so entries keep pointing at the
     * same messages when the cursor moves.
     */
    public Set<Integer> selectedItems;   // selected messages
    /**
     * Ids marked read in this screen; needed because the cursor is not re-queried after marking,
     * so rows revisited later still carry their old flags.
     */
    public Set<Integer> readedItems;     // readed messages

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
        {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Only confirmed dialogs proceed, and any other request code falls to the default branch
        // and returns without refreshing.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode)
            {
            // 44 comes from confirmDelete when nothing is selected and removes only the current
            // message.
            case 44:
                {
                Bundle bundle = data.getExtras();
                // The chosen dialog position must be 500 to go ahead; any other value aborts
                // without deleting or refreshing.
                int request = bundle.getInt("position"); // chosen dialog item
                if (request != 500)
                    return; // not ok
                removeMessages(false);
                break;
                }
            // 45 comes from confirmDelete when the selection is non-empty and removes every
            // selected message.
            case 45:
                {
                Bundle bundle = data.getExtras();
                int request = bundle.getInt("position"); // chosen dialog item
                if (request != 500)
                    return; // not ok
                removeMessages(true);
                break;
                }
            default:
                return;
            }
        updateItem(0,false);
        }

    @Override
    public boolean canHandleIntent(Intent intent)
        {
        // Without a host activity nothing is handled; otherwise it turns on icon mode and prefixed
        // search before the base class decides.
        if (this.activity == null)
            return false;
        this.ready = true;
        intent.putExtra("iconsmode",true);
        intent.putExtra("searchmode",1); // prefixed search
        return super.canHandleIntent(intent);
        }

    @Override
    public void updateItem(int index, boolean quiet)
        {
        // Returns early when moveAndShow reports false, leaving the fields from the previous row
        // untouched.
        if (!moveAndShow(index,quiet))
            return;
        title = cursor.getString(cursor.getColumnIndex("title"));
        messageId = cursor.getInt(cursor.getColumnIndex("id"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        attachmentUrl = cursor.getString(cursor.getColumnIndex("attachmenturl"));
        flags = cursor.getInt(cursor.getColumnIndex("flags"));
        boolean selected = selectedItems.contains(messageId);
        this.checkedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        // Icon 5020 shows when the read bit is set, 5019 otherwise.
        if ((flags & 1) == 1)
            this.iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5020));
        else
            this.iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5019));
        // display text
        this.bodyView.setText(title);
        // Quiet updates refresh the view but skip speech.
        if (quiet)
            return;
        // Example: a selected, unread row with no downloaded file and no attachment speaks the
        // selected label, then the unread label, then the title and the count text.
        String message = (selected ? translate("msg_selected") + " " : "") + (getDownloadedPath() != null ? translate("msg_downloaded") + " ":"") + getStatusLabel() + title + " " + buildCountText();
        AppContext.instance.speech.speak(message);
        }

    @Override
    public boolean matchesItem(Object item, String search)
        {
        // Column indices come from this.cursor, so the matched cursor must share its column
        // layout.
        Cursor cursor = (Cursor)item;
        String title = cursor.getString(this.cursor.getColumnIndex("title"));
        String description = cursor.getString(this.cursor.getColumnIndex("description"));
        if (title == null)
            return false;
        // Null titles never match; otherwise it is a case-insensitive substring test anywhere in
        // the title.
        return title.toLowerCase().contains(search.toLowerCase());
        }
    @Override
    public void selectItem(int index)
        {
        // With menu-on-select the context menu opens; otherwise selecting shows the details
        // through action 516.
        if (AppContext.instance.settings.isMenuOnSelect())
            {
            onKeyActionS1();
            return;
            }
        if (this.cursor == null || this.cursor.getCount() == 0)
            return;
        handleMenuAction(516);
        }

    /**
     * Handles action menu.
     * @param index Menu index.
     * @return true if consumed, false otherwise.
     */
    @Override
    public boolean handleMenuAction(int index)
        {
        // With no rows every index is consumed and does nothing, including ones the base class
        // would otherwise handle.
        if (this.cursor == null || this.cursor.getCount() == 0)
            return true;
        Intent intent;
        switch (index)
            {
            case 1:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                // A downloaded local copy is played first; otherwise the attachment URL is
                // streamed.
                String path = getDownloadedPath();
                if (path != null)
                    {
                    intent.putExtra("filestoplay",new String[]{path});
                    }
                else
                    {
                    final String podcastName = cursor.getString(cursor.getColumnIndex("feedname"));
                    // Without a feed name there is no subfolder to name, so nothing starts.
                    if (podcastName == null || podcastName.length() == 0)
                        return true; // invalid request
                    // Uses the same character replacement as getDownloadedPath, turning each of :
                    // | / < > & into '-'.
                    intent.putExtra("podcastsubfolder",podcastName.replaceAll("[:|/<>&]","-"));
                    intent.putExtra("filestoplay",new String[]{this.attachmentUrl});
                    }
                intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
                startActivityHost(intent);
                return true;

            case 269:
                String url = this.url;
                if (this.attachmentUrl != null && attachmentUrl.length() >= 10)
                    url = "audio://" + attachmentUrl;
                if (url == null || url.length() < 10)
                    url = this.url;
                if (url == null)
                    url = "";
                SmsActivity.sendText(this.getContextHost(), buildMessageText(true), url);
                return true;
            case 507:
                toggleSelection();
                return true;
            case 513:
                confirmDelete();
                return true;

            // Shows the HTML details and marks the message read.
            case 516:
                buildMessageText(false);
                return true;

            case 523:
                searchDirection = 1;
                startSearch(1);	// prefixed search
                return true;
            case 526:
                // getDisabledItems disables 526 when the URL is null or shorter than 10
                // characters.
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse(this.url));
                startActivityHost(intent);
                return true;

            default:
                return super.handleMenuAction(index);
            }
        }

    @Override
    public boolean loadArguments(Intent intent)
        {
        // Fails when there are no extras or no folder id; the folder name falls back to "".
        Bundle extras = intent.getExtras();
        if (extras == null)
            return false;
        this.folderName = extras.getString("foldername","");
        if ((this.folderId = extras.getInt("folderid",-1)) == -1)
            return false;
        this.titleView.setText(folderName);
        // The query must run before updateItem, which reads from the cursor.
        queryMessages();
        this.updateItem(0,false);
        return true;
        }
    @Override
    public void onKeyActionS1()
        {
        Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title",folderName);
        intent.putExtra("position",0);
        intent.putExtra("strings", new int[] {
                R.array.rssmessagescontextstr,
                R.array.itemshowdetailsstr,
                R.array.itemdeletestr,
                R.array.selectionitemsstr,
                R.string.item_univerzal_find,
        });
        intent.putExtra("disableditems",getDisabledItems());
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        // Request 103 reaches the default branch of onActivityResultHost here, so only the base
        // class can act on it.
        this.startActivityForResultHost(intent,103);

        }
    @Override
    public void onKeyActionU1()
        {
        handleMenuAction(513);
        }

    @Override
    public void deselectRange(int mode)
        {
        // Mode 1 covers rows from 0 up to, but not including, the current row; mode 2 covers the
        // current row to the end. Example with 5 rows and current row 2: mode 1 touches rows 0 and
        // 1, mode 2 touches rows 2, 3 and 4.
        if (this.isItemsEmpty())
            return;
        int endPosition;
        int startPosition;
        switch (mode)
            {
            case 1: // sel. to top
                startPosition = 0;
                endPosition = this.cursor.getPosition();
                break;
            case 2: // sel. to bottom
                startPosition = this.cursor.getPosition();
                endPosition = this.cursor.getCount();
                break;
            case 3: // all
                this.selectedItems.clear();
                this.updateItem(0,false);
                return;
            default:
                return;
            }
        // The loop moves both the cursor and itemIndex, so the position is saved here and restored
        // before updateItem reads the row.
        int currentIndex = this.cursor.getPosition();
        for(this.itemIndex = startPosition,this.cursor.moveToPosition(startPosition);this.itemIndex < endPosition;this.itemIndex++,this.cursor.moveToNext())
            {
            int rowid = this.cursor.getInt(this.cursor.getColumnIndex("id"));
            this.selectedItems.remove(rowid);
            // Stops at the last row without advancing the cursor further.
            if (this.itemIndex == this.cursor.getCount() -1)
                break;
            }
        this.cursor.moveToPosition(currentIndex);
        this.updateItem(0,false);
        }

    @Override
    public void selectRange(int mode)
        {
        // Same ranges as deselectRange, but mode 3 rebuilds the selection from every row instead
        // of only clearing it.
        if (this.isItemsEmpty())
            return;
        int startPosition;
        int endPosition;
        switch (mode)
            {
            case 1: // sel. to top
                startPosition = 0;
                endPosition = this.cursor.getPosition();
                break;
            case 2: // sel. to bottom
                startPosition = this.cursor.getPosition();
                endPosition = this.cursor.getCount();
                break;
            case 3: // all
                this.selectedItems.clear();
                startPosition = 0;
                endPosition = this.cursor.getCount();
                break;
            default:
                return;
            }
        int currentIndex = this.cursor.getPosition();
        for(this.itemIndex = startPosition,this.cursor.moveToPosition(startPosition);this.itemIndex < endPosition;this.itemIndex++,this.cursor.moveToNext())
            {
            int rowid = this.cursor.getInt(this.cursor.getColumnIndex("id"));
            this.selectedItems.add(rowid);
            if (this.itemIndex == this.cursor.getCount() -1)
                break;
            }
        this.cursor.moveToPosition(currentIndex);
        this.updateItem(0,false);
        }
    @Override
    public void toggleSelection()
        {
        if (this.cursor == null || this.cursor.getCount() == 0)
            return;
        // Toggles the id copied by the last updateItem, which is the current row.
        if(this.selectedItems.contains(this.messageId))
            this.selectedItems.remove(this.messageId);
        else
            this.selectedItems.add(this.messageId);
        this.updateItem(0,false);
        }

    public void confirmDelete()
        {
        if (this.cursor == null || this.cursor.getCount() == 0)
            return;
        // Example: three selected messages give the deleteitems title followed by " (3)" and
        // request 45; with no selection the single-item title and request 44 are used.
        String title = this.selectedItems.isEmpty() ? translate("title_deleteitem") : translate("title_deleteitems") + " (" + String.valueOf(this.selectedItems.size()) + ")";
        this.showIntList(title,R.array.okcancelstr,this.selectedItems.isEmpty() ? 44 : 45);
        }

    public boolean deleteMessage(int messageId)
        {
        // Returns false, deleting nothing, when the database cannot be opened.
        if (FolderListFragment.openDatabase() == false)
            return false;
        FolderListFragment.database.execSQL("delete from messages where id=?",new String[]{"" + messageId});
        return true;
        }


    /*
    * action ids to disable in the context menu, null disables none
    */
    public int[] getDisabledItems()
        {
        // With no rows the whole action set is disabled.
        if (this.cursor == null || this.cursor.getCount() == 0)
            return new int[]{
                    526, 1, 507, 516,
                    508, 509, 513,
                    269, 523,
            };
        // With a selection, opening the page (526) and playing (1) are disabled, as both act on
        // one row only.
        if (this.selectedItems.size() > 0)
            return new int[]{526, 1};
        // null means nothing disabled: both the URL and the attachment URL have at least 10
        // characters.
        if (this.url!= null && this.url.length() >= 10)
        if (this.attachmentUrl != null && this.attachmentUrl.length() >= 10)
            return null;
        // -1 stands for an enabled slot. Example: a long URL and no attachment give {-1, 1},
        // disabling only playback.
        return new int[]{
                this.url!= null && this.url.length() >= 10 ? -1 : 526,
                this.attachmentUrl == null || this.attachmentUrl.length() < 10 ? 1 : -1,
        };
        }
    public String getStatusLabel()
        {
        String label = "";

        // A message counts as unread only when its read bit is clear and it was not opened on this
        // screen.
        if ((this.flags & 1) != 1)
            if (!this.readedItems.contains(this.messageId))
                label += translate("msg_unread") + " ";
        // Any non-empty attachment URL adds the label, unlike the 10-character minimum used for
        // the menu items.
        if (this.attachmentUrl != null && this.attachmentUrl.length() > 0)
            label += translate("title_attachments") + " ";
        return label;
        }

    public String getDownloadedPath()
        {
        // Example: feed "News: Daily" maps to subfolder "News- Daily" under dataDir/podcasts,
        // holding the file name taken from the attachment URL.
        final String podcastName = cursor.getString(cursor.getColumnIndex("feedname"));
        if (podcastName == null || podcastName.length() == 0)
            return null;
        final String podcastFilename = podcastName.replaceAll("[:|/<>&]","-");
        String filename = AudioPlayerActivity.extractFileName(this.attachmentUrl);
        if (filename == null)
            return null;
        File file = new File(AppContext.instance.dataDir + "/podcasts/" + podcastFilename,filename);
        // Only an existing regular file counts as downloaded.
        return file.exists() && file.isFile() ? file.getAbsolutePath() : null;
        }

    public void queryMessages()
        {
        // The previous cursor is closed before it is replaced.
        if (this.cursor != null)
            this.cursor.close();
        if (FolderListFragment.database == null)
            FolderListFragment.openDatabase();
         // Joins each message to its feed so the feed title is available as "feedname", limited to
         // this folder and newest first.
         Cursor cursor = FolderListFragment.database.rawQuery("select feeds.title as feedname,messages.* from feeds,messages where feeds.id=messages.feed and messages.folder=? order by date desc",new String[]{"" + this.folderId});
        this.cursor = cursor;
        if (cursor != null)
            {
            this.cursor.moveToFirst();
            }
        }

    /**
     * Remembers the current position so the list stays near it after the query runs again;
     * deleting a selection returns to the top instead.
     */
    public void removeMessages(boolean selected)
        {
        if (this.cursor == null || this.cursor.getCount() == 0)
            return;
        this.itemIndex = this.cursor.getPosition();
        if (selected && this.selectedItems.size() > 0)
            {
            for (Integer id : this.selectedItems)
                this.deleteMessage(id);
            this.selectedItems.clear();
            this.itemIndex = 0;
            }
        else if (!selected)
            this.deleteMessage(this.messageId);
        queryMessages();
        // Moves only when rows remain.
        if (this.cursor.getCount() > 0)
            this.cursor.moveToPosition(this.itemIndex);
        this.updateItem(0,false);
        }

    public String buildMessageText(boolean plain)
        {
        if (this.cursor == null || this.cursor.getCount() == 0)
            return null;
        // plain builds text for sharing; otherwise it builds coloured HTML for the details notice.
        StringBuilder sb = new StringBuilder();
        sb.append(plain ? translate("msg_subject") : AppUtils.formatColoredText(KioskActivity.colors.selectedTextColor,translate("msg_subject")) );
        sb.append(plain ? this.title : AppUtils.formatColoredText(KioskActivity.colors.dividerColor,this.title));
        sb.append(plain ? "\n\n" : "<br/><br/>");
        // Plain output strips every tag from the description, with pretty printing off so its text
        // layout is kept.
        sb.append(plain ? Jsoup.clean(this.description, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false)) : this.description);
        sb.append(plain ? "\n\n" : "<br/><br/>");

        sb.append(plain ? translate("msg_url") : AppUtils.formatColoredText(KioskActivity.colors.selectedTextColor,translate("msg_url")) );
        sb.append(plain ? this.url : AppUtils.formatColoredText(KioskActivity.colors.dividerColor,this.url));
        sb.append(plain ? "\n\n" : "<br/><br/>");

        if (this.attachmentUrl != null && this.attachmentUrl.length() > 0)
            {
            sb.append(plain ? translate("msg_attachmenturl") : AppUtils.formatColoredText(KioskActivity.colors.selectedTextColor,translate("msg_attachmenturl")) );
            sb.append(plain ? this.attachmentUrl : AppUtils.formatColoredText(KioskActivity.colors.dividerColor,this.attachmentUrl));
            sb.append(plain ? "\n\n" : "<br/><br/>");
            }

        // Plain output returns the text without marking anything read.
        if (plain)
            return sb.toString();
        showNotice(12,"",sb.toString());
        // mark as read
        flags |= 1;
        // The read bit is stored in the database and also added to readedItems, as the open cursor
        // still holds the old flags.
        FolderListFragment.database.execSQL("update messages set flags=? where id=?", new String[]{"" + flags, "" + messageId});
        this.readedItems.add(this.messageId);
        return null;
        }

    @Override
    public void onKeyActionQ2()
        {
        // In state 1 this key deletes; in any other state the base class handles it.
        if (this.state == 1)
            handleMenuAction(513);
        else
        super.onKeyActionQ2();
        }
    }
