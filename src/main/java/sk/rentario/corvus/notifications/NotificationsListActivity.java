/*
 * Shows notifications from a NotificationCenter store one at a time, filtered by the domains and
 * blacklist in the intent extras, and reacts to commands, menus and change broadcasts. readExtras
 * loads the list and registers a receiver, onNotificationBroadcast keeps the in-memory list in
 * step with store changes, and closeScreen unregisters the receiver. The cursor is position:
 * moveCursor clamps it, and updateView sets current and the shown texts from it, so most commands
 * act on current. Selected item ids sit in selectedSet as ints. Deletion uses the selection when
 * it is non-empty and the cursor item otherwise. Each notification's link decides which context
 * menu is offered and what the view, show and download commands open.
 */
package sk.rentario.corvus.notifications;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.calendar.CalendarEventListActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;
import sk.rentario.corvus.medicines.IngestionsManagerActivity;
import sk.rentario.corvus.settings.UpdatesActivity;

public class NotificationsListActivity
    extends sk.rentario.corvus.ListActivity
{
    /**
     * Loaded in readExtras and null until then, which most list methods check before using
     * position.
     */
    protected List                  notifications = null;
    protected NotificationCenter    store = NotificationCenter.getInstance(this);
    protected String[]              domains = null;
    protected String[]              blacklist = null;
    /**
     * The notification under the cursor, set by updateView; commands and the menu use it rather
     * than reading the list again.
     */
    protected NotificationItem      current = null;
    /**
     * Language code passed to the localized getters for subject, body and link; readExtras
     * replaces it with the device locale.
     */
    protected String                language = "en";

    /**
     * Registered in readExtras for the notification-changed action and unregistered in
     * closeScreen.
     */
    protected BroadcastReceiver     receiver = new NotificationChangeReceiver(this);

    @Override
    protected void 	onDeletePressed()
    {
        // The delete key goes through the same confirmation as command 513.
        handleCommand(513);
    }

    @Override
    protected void  closeScreen()
    {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if readExtras never ran; the exception is ignored so the screen still
        // closes.
        try
        {
            unregisterReceiver(receiver);
        }
        catch(Exception e)
        {

        }

        super.closeScreen();
    }

    // Shows sender, subject, text and time of the current notification
    protected void   getDeviceCode()
    {
        if (notifications == null | notifications.size() == 0) return;

        NotificationItem note = (NotificationItem) notifications.get(position);

        if (note != null)
        {
            Calendar calendar = Calendar.getInstance();

            // Times are stored in seconds and scaled to milliseconds. The format then prints
            // weekday, day. month. year hour:minute, all from the one calendar argument.
            calendar.setTimeInMillis(note.getTime() * 1000L);

            String date = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", calendar);
            String bold = Utils.applyStyle(Theme.labelStyle, getStringResource("msg_from")) + " ";
            String normal = Utils.applyStyle(Theme.valueStyle, note.getSender()) + "<br/>";
            String text = bold + normal;

            bold = Utils.applyStyle(Theme.labelStyle, getStringResource("msg_subject")) + " ";
            // Literal backslash-n sequences in the stored text become HTML line breaks.
            normal = Utils.applyStyle(Theme.valueStyle, note.getSubject(language).replace("\\n", "<br/>")) + "<br/><br/>";
            text += bold + normal;

            normal = Utils.applyStyle(Theme.valueStyle, note.getBody(language).replace("\\n", "<br/>")) + "<br/><br/>";
            text += normal;

            bold = Utils.applyStyle(Theme.labelStyle, getStringResource("msg_sent")) + " ";
            normal = Utils.applyStyle(Theme.valueStyle, date) + "<br/><br/>";
            text += bold + normal;

            // Result code 107 comes back to onActivityResult, which then offers the link menu
            // through showMenuIfLinked.
            showMessage(12, getStringResource("title_message"), text, 107);
        }
    }

    protected void showMenuIfLinked()
    {
        // Only a notification with a non-empty link gets a menu after its message box closes.
        if (current == null || "".equals(current.getLink(language))) return;

        onDefaultHelp();
    }

    @Override
    protected String	buildCounterSuffix()
    {
        if (notifications == null || notifications.size() == 0) return "";
        // The counter shows only when bit value 2 is set in preference S_10103, which defaults to
        // 255. For example, position 0 of 5 items gives ". 1 of 5", with the msg_of text in place
        // of "of".
        if ((AppContext.Settings2.Preferences.getInt("S_10103", 255) & 2) == 0) return "";

        return String.format(". %d " + getStringResource("msg_of") + " %d", position + 1, notifications.size());
    }

    @Override
    protected void  toggleSelection()
    {
        if (notifications == null || notifications.size() == 0) return;

        NotificationItem item = (NotificationItem) notifications.get(position);
        // Ids are narrowed to int because selectedSet holds Integers, and updateView checks
        // membership with the same cast.
        int itemId = (int) item.getId();

        if (selectedSet.contains(itemId))
        {
            selectedSet.remove(itemId);
        }
        else
        {
            selectedSet.add(itemId);
        }

        updateView(0);
    }

    @Override
    protected void  readExtras(Bundle extras)
    {
        domains = extras.getStringArray("domains");
        blacklist = extras.getStringArray("blacklist");
        // The list is a snapshot of the store at this moment; later changes arrive only through
        // the receiver registered below.
        notifications = store.load(domains, blacklist);

        language = Locale.getDefault().getLanguage();
        if (language == null) language = "en";

        IntentFilter filter = new IntentFilter();

        filter.addAction("sk.rentario.corvus.notifications.action_notificationchanged");
        registerReceiver(receiver, filter);
    }

    protected void deleteNotification(NotificationItem current)
    {
        if (notifications == null || notifications.size() == 0) return;

        // A non-empty selection takes priority over both the passed item and the cursor, and it is
        // cleared afterwards.
        if (selectedSet.size() > 0)
        {
            Integer itemIds[] = selectedSet.toArray(new Integer[selectedSet.size()]);

            for(Integer item: itemIds)
            {
                // Only the store changes here; an entry leaves the list when
                // onNotificationBroadcast gets a deleted broadcast for its id.
                store.delete(item);
            }

            selectedSet.clear();
            return;
        }

        // With no selection and no item passed in, the item under the cursor is deleted.
        if (current == null) current = (NotificationItem) notifications.get(position);

        store.delete(current.getId());
    }

    @Override
    protected void  returnResult(int option)
    {
        handleCommand(516);
    }

    /**
     * Synchronized so that overlapping broadcasts do not change the list at the same time.
     */
    protected synchronized void onNotificationBroadcast(Intent intent)
    {
        Bundle      extras = intent.getExtras();

        // Broadcasts for other actions, broadcasts without extras, and any arriving before the
        // list is loaded are ignored.
        if (!"sk.rentario.corvus.notifications.action_notificationchanged".equals(intent.getAction()) || extras == null || notifications == null) return;

        long    id = extras.getLong("id", -1);
        boolean deleted = extras.getBoolean("deleted", false);
        int     index;

        // The loop leaves index at the matching entry, or at size when no entry has the id, which
        // makes the deletion step below do nothing.
        for(index = 0; index < notifications.size(); index++)
        {
            NotificationItem item = (NotificationItem) notifications.get(index);

            if (item.getId() == id)
            {
                if (!deleted)
                {
                    // A change swaps in a fresh copy from the store, and the screen is redrawn
                    // only if that entry is under the cursor.
                    NotificationItem updatedNote = store.find(id);

                    if (updatedNote != null)
                    {
                        notifications.set(index, updatedNote);
                    }

                    if (index == position) updateView(0);
                }

                break;
            }
        }

        if (deleted && index < notifications.size())
        {
            notifications.remove(index);

            // Keeps position inside the shorter list. With 3 items and position 2, one deletion
            // gives position 1; deleting the only item gives -1, which is raised to 0.
            if (position >= notifications.size()) position = notifications.size() - 1;
            if (position < 0) position = 0;

            updateView(0);
        }
    }

    @Override
    protected void  updateView(int delta)
    {
        if (moveCursor(delta))
        {
            // current and the texts are refreshed only when moveCursor reports a usable list;
            // otherwise moveCursor has already shown the empty or waiting message.
            current = (NotificationItem) notifications.get(position);
            displayText = current.getSubject(language).replace("\\n", "");

            // Falls back to the sender when the subject is empty once backslash-n sequences are
            // removed.
            if (displayText.length() == 0) displayText = current.getSender();

            itemText = current.getSender() + ": " + current.getSubject(language) + ", " + current.getBody(language);
            itemText = itemText.replace("\\n", "");
            messageView.setText(displayText);
            // The message box line starts with msg_selected for selected items and ends with the
            // counter suffix.
            AppContext.Settings2.MessageBox.show((selectedSet.contains((int)current.getId()) ? getStringResource("msg_selected") : "") + itemText + " " + buildCounterSuffix());

            // Calendar domains get their own icon, and other domains pick between two icons by
            // domain suffix.
            if (current.getDomain().startsWith("calendar."))
            {
                iconView.setImageDrawable(Theme.getIcon(131));
            }
            else
            {
                iconView.setImageDrawable(Theme.getIcon((current.getDomain().endsWith("skn.sk")?5061:5060)));
            }

            if (selectedSet != null)
            {
                if (selectedSet.contains((int) current.getId()))
                {
                    checkView.setVisibility(RadioButton.VISIBLE);
                }
                else
                {
                    checkView.setVisibility(RadioButton.GONE);
                }
            }
        }
    }

    @Override
    protected boolean   moveCursor(int delta)
    {
        // Returns false when the list is empty or still loading. In that case both borders are
        // shown and the empty or wait message replaces the item.
        boolean ok = true;

        if (!loading && notifications != null && notifications.size() != 0)
        {
            position += delta;

            // Clamping example: position 0 with delta -1 stays at 0, and with 4 items, position 3
            // with delta 1 stays at 3.
            if (position < 0) position = 0;
            if (position >= notifications.size()) position = notifications.size() - 1;

            if (position == 0)
            {
                borderTop.setVisibility(ImageView.VISIBLE);
            }
            else
            {
                borderTop.setVisibility(ImageView.INVISIBLE);
            }

            if (position == notifications.size() - 1)
            {
                borderBottom.setVisibility(ImageView.VISIBLE);
            }
            else
            {
                borderBottom.setVisibility(ImageView.INVISIBLE);
            }

            // Feedback plays whenever the cursor rests on the first or last item, including when a
            // move is clamped there.
            if (borderTop.isShown() || borderBottom.isShown())
            {
                AppContext.Settings2.Feedback.play(2, true);
            }
        }
        else
        {
            ok = false;

            borderTop.setVisibility(ImageView.VISIBLE);
            borderBottom.setVisibility(ImageView.VISIBLE);

            if (!loading)
            {
                messageView.setText(getStringResource("msg_empty_list"));
            }
            else
            {
                messageView.setText(getStringResource("msg_wait"));
            }

            if (iconView != null)
            {
                iconView.setImageDrawable(Theme.getIcon(5046));
            }

            AppContext.Settings2.MessageBox.show(messageView.getText().toString());
        }

        return ok;
    }

    @Override
    protected void  handleCommand(int commandId)
    {
        // Every command, including toggling and select-all, does nothing on an empty list.
        if (notifications == null || notifications.size() == 0) return;

        // current is read directly, so these commands rely on updateView having set it.
        if (commandId == 1)
        {
            store.markAsRead(current.getId(), language, true);
        }
        else if (commandId == 513) // confirm deletion
        {
            if (notifications != null && notifications.size() > 0)
            {
                // With nothing selected the count reads (1), because only the cursor item will be
                // deleted; the choice returns under request 44.
                showChoiceList(getStringResource("title_deleteitems") + (selectedSet.isEmpty() ? " (1)" : " (" + selectedSet.size() + ")"), R.array.okcancelstr, 44);
            }
        }
        else if (commandId == 507)
        {
            toggleSelection();
        }
        else if (commandId == 508)
        {
            selectAll(true);
        }
        else if (commandId == 509)
        {
            selectAll(false);
        }
        else if (commandId == 516) // show whole message
        {
            getDeviceCode();
        }
        else if (commandId == 0) // view/open
        {
            String url = current.getLink(language);

            // Only links starting with http are handed to the system viewer through ACTION_VIEW.
            if (url != null && url.startsWith("http"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(intent);
            }
        }
        else if (commandId == 519) // show
        {
            String url = current.getLink(language);

            if (url != null && url.startsWith("file://"))
            {
                url = url.substring(7);

                if (url.length() != 0)
                {
                    Intent intent = new Intent(this, FileManagerActivity.class);

                    intent.putExtra("path", url);
                    startActivity(intent);
                }
            }
        }
        else if (commandId == 141) // download
        {
            String url = current.getLink(language);

            if (url != null && url.startsWith("update://corvuskit.com"))
            {
                // Drops the 22-character update prefix plus the character after it, so a link of
                // prefix/a.zip passes a.zip.
                url = url.substring(23);

                if (url.length() != 0)
                {
                    Intent intent = new Intent(this, UpdatesActivity.class);

                    intent.putExtra("filetodownload", url);
                    startActivity(intent);
                }
            }
        }
        else if (commandId == 520) // show
        {
            String url = current.getLink(language);

            if ("showitems://missedingestions".equals(url))
            {
                Intent intent = new Intent(this, IngestionsManagerActivity.class);

                // The filter selects events with an empty value whose time is before the current
                // moment in milliseconds.
                intent.putExtra("customfilter", "events.value='' and events.time<" + java.util.Calendar.getInstance().getTimeInMillis());
                intent.putExtra("servingmode", true);
                startActivity(intent);
            }
            else if (url.startsWith("calendarevent://"))
            {
                url = url.substring(16);

                if (url.length() != 0)
                {
                    Intent intent = new Intent(this, CalendarEventListActivity.class);

                    intent.putExtra("date", current.getTime() * 1000L);
                    intent.putExtra("eventids", new String[]{url});
                    // The day comes from the notification time in milliseconds, and the
                    // notification id goes along under notificationtodelete.
                    intent.putExtra("notificationtodelete", current.getId());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void  selectAll(boolean select)
    {
        if (selectedSet == null || notifications == null || notifications.size() == 0) return;

        // Selecting rebuilds the set from scratch, and deselecting simply leaves it empty.
        selectedSet.clear();

        if (select)
        {
            // Walks the cursor over every item, toggles each once, then restores the cursor. The
            // check at the last index ends the loop, because moveCursor would clamp there and
            // repeat that item. With 3 items it toggles 0, 1 and 2, then position returns to its
            // saved value.
            int savePosition = position;

            position = 0;
            updateView(0);

            while (true)
            {
                if (position >= notifications.size()) break;
                toggleSelection();
                if (position == notifications.size() - 1) break;
                updateView(1);
            }

            position = savePosition;
        }

        updateView(0);
    }

    @Override
    protected void    onTouchLower()
    {
        // In mode 1 the lower touch area starts the delete confirmation instead of the default
        // action.
        if (mode == 1)
        {
            handleCommand(513);
        }
        else
        {
            super.onTouchLower();
        }
    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 107:
                    showMenuIfLinked();
                    break;
                case 44:
                    // Option 500 confirms, and deleteNotification(null) then takes the selection
                    // or the cursor item.
                    if (data.getExtras().getInt("position") == 500)
                    {
                        deleteNotification(null);
                    }

                    break;
            }
        }
    }

    @Override
    protected void  onCreate(Bundle savedInstanceState)
    {
        // The extras are rewritten before super.onCreate so the base list reads them: no strings,
        // icon mode and an empty multi-selection, plus a default title only when the caller gave
        // none.
        blocked = true;

        Intent intent = getIntent();

        intent.putExtra("strings", new int[]{R.array.nostrings});

        if (!intent.hasExtra("title"))
        {
            intent.putExtra("title", getStringResource("title_corvusnotifications"));
        }

        intent.putExtra("iconsmode", true);
        intent.putExtra("multiselecteditems", new int[]{});
        setIntent(intent);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void    onDefaultHelp()
    {
        if (notifications == null || notifications.size() == 0 || current == null) return;

        Intent intent = new Intent(this, ListActivity.class);
        String url = current.getLink(language);
        int[] strings = {R.array.notificationscontextstr};

        // The link scheme picks a scheme-specific menu placed ahead of the generic notification
        // items, and unmatched links get only the generic items. For example, an https link gives
        // the open-in-browser items followed by the generic ones.
        if (url.startsWith("book://") || url.startsWith("magazine://"))
        {
            strings = new int[]{R.array.notificationdownloadbookcontextstr, R.array.notificationscontextstr};
        }
        else if (url.startsWith("file://"))
        {
            strings = new int[]{R.array.notificationshowfilescontextstr, R.array.notificationscontextstr};
        }
        else if (url.startsWith("update://corvuskit.com"))
        {
            strings = new int[]{R.array.notificationdownloadupdatecontextstr, R.array.notificationscontextstr};
        }
        else if (url.startsWith("http://") || url.startsWith("https://"))
        {
            strings = new int[]{R.array.notificationopeninbrowsercontextstr, R.array.notificationscontextstr};
        }
        else if (url.startsWith("showitems://") || url.startsWith("calendarevent://"))
        {
            strings = new int[]{R.array.notification_showstr, R.array.notificationscontextstr};
        }

        intent.putExtra("title", getStringResource("title_menu"));
        intent.putExtra("strings", strings);

        if (notifications == null || notifications.size() == 0)
        {
            intent.putExtra("disableditems", new int[]{513, 516, 1});
        }

        startActivityForResult(intent, 103);
    }
}
