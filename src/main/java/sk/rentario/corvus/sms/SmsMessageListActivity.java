/*
 * Lists the SMS messages found at a content URI given in the launching extras, showing one row of
 * a shared cursor at a time, and lets the user view, reply, forward, delete, select and mark
 * messages read, or pull phone numbers out of a body. readExtras stores the URI and calls
 * getDeviceCode, which requeries the cursor and redraws it through updateView. Commands arrive
 * through handleCommand and the call key. Answers from child list activities come back in
 * onActivityResult, keyed by request codes 44, 45, 72 and 94. The cursor, selectedIds and
 * markedIds are shared by every method and are rebuilt or cleared on each reload.
 */
package sk.rentario.corvus.sms;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.Telephony.Sms;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.phone.PhoneActivity;

public class SmsMessageListActivity extends ListDbActivity {

    /**
     * Content URI string of the message box, set from the "uri" extra; used both to query the list
     * and to write the read flag.
     */
    protected String uri;
    
    /**
     * Ids of the rows chosen for bulk deletion, held as boxed Long values taken from the cursor's
     * _id column.
     */
    protected Set selectedIds = new HashSet();
    
    /**
     * Ids this activity has marked read since the last query, so updateView can show them read
     * without requerying. Each reload clears it, because a fresh cursor already carries the stored
     * read flag.
     */
    protected Set markedIds = new HashSet(); 

    @Override
    protected void onDeletePressed() {
        confirmDelete();
    }
    
    protected void getDeviceCode() {
        String[] projection = {
                Sms._ID,
                Sms.THREAD_ID,
                Sms.ADDRESS,
                Sms.PERSON,
                Sms.DATE,
                Sms.DATE_SENT,
                Sms.BODY,
                Sms.READ,
        };
        String selection = "";
        String[] selectionArgs = {};
        // The previous cursor is closed before it is replaced, so repeated reloads do not leave
        // cursors open.
        if (cursor != null) cursor.close();
        // The empty selection and sort strings query every row in the provider's default order.
        cursor = getContentResolver().query(Uri.parse(uri), projection,
                selection, selectionArgs, "");
        if (cursor != null) {
            cursor.moveToFirst(); 
        }
        // An empty box shows the empty-list icon, hides the check mark and shows both borders.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            iconView.setImageDrawable(palette.getDrawable(5046));
            checkView.setVisibility(View.INVISIBLE);
            borderTop.setVisibility(View.VISIBLE);
            borderBottom.setVisibility(View.VISIBLE);
        }
        updateView(0);
        markedIds.clear();
    }
    
    protected void showMessageDetails() {
    	if ((cursor == null) || (cursor.getCount() == 0)) return; 
        String address = cursor.getString(cursor.getColumnIndex(Sms.ADDRESS));
        // The formatted address is placed before the raw one only when formatting changed it, so a
        // plain number is not printed twice.
        String address2 = Utils.formatAddress(address);
        String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));
        int isRead = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Sms.READ)));
        long dateReceivedL = Long.parseLong(cursor.getString(cursor.getColumnIndex(Sms.DATE)));
        long dateSentL = Long.parseLong(cursor.getString(cursor.getColumnIndex(Sms.DATE_SENT)));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateReceivedL);
        // Renders weekday name, day, month, four-digit year and hours:minutes; the same Calendar
        // is reused for the sent time.
        String dateReceived = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM",c);
        c.setTimeInMillis(dateSentL);
        String dateSent = String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM",c);
        String message = Utils.colorText(palette.titleColor, getStringResource("msg_contact")) + " ";
        message += Utils.colorText(palette.bodyColor, (!address2.equals(address)? address2 + " ":"") + address + "<br/><br/>" + body+ "<br/><br/>") +
			Utils.colorText(palette.titleColor, getStringResource("msg_received")) + " " +
			Utils.colorText(palette.bodyColor, dateReceived) + "<br/>" + 
            Utils.colorText(palette.titleColor, getStringResource("msg_sent")) + " " + 
            Utils.colorText(palette.bodyColor, dateSent);
        // An unread message is flagged read as it is opened; markRead also records the id in
        // markedIds.
        if (isRead == 0) markRead(true);
        showMessage(12, getStringResource("title_message"), message, -1);
    }
    
    /**
     * Deletes every selected id one by one, passing real ids so deleteMessage does not reload per
     * item, then clears the selection and reloads once.
     */
    protected void deleteSelected() {
        if (!selectedIds.isEmpty()) {
            Iterator it = selectedIds.iterator();           
            while(it.hasNext()){
            	long id = (Long)it.next();
                deleteMessage(id);
            }
            selectedIds.clear();
            getDeviceCode();
        }
    }
    
    /**
     * With no selection this asks about the current row under request code 44; with a selection it
     * asks about all of them under code 45, with the count in the title. onActivityResult deletes
     * only when the chosen position is 500.
     */
    protected void confirmDelete() {
        if ((cursor != null) && (!cursor.isAfterLast())) {
            if (selectedIds.isEmpty()) {
                if ((cursor != null) && 
                    (cursor.getCount() > 0)) {
                    openResourceList(getStringResource("title_deleteitem"), sk.rentario.corvus.R.array.okcancelstr, 44);
                }
            } else {
                openResourceList(getStringResource("title_deleteitems")+" ("+String.valueOf(selectedIds.size())+")", sk.rentario.corvus.R.array.okcancelstr, 45);               
            }
        }
    }
    /**
     * Builds a list whose entry 0 is the sender's address, followed by each number found in the
     * body. The pattern takes an optional "+" and runs of two or more digits, each optionally
     * followed by a space or dash. Spaces and dashes are stripped, and only results of five or
     * more characters are kept. For example, "+421 905-123" becomes "+421905123", stored as
     * "1`+421905123". Each entry is prefixed with its index and a backtick. The pick comes back
     * under request code 72.
     */
    protected void findPhoneNumbers() {
        if ((cursor == null) || (cursor.getCount() == 0)) return; 
    	String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));
    	
    	Matcher matcher = Pattern.compile("\\+?([0-9]{2,}[ -]?)+").matcher(body);
    	ArrayList duplicateList = new ArrayList();
    	duplicateList.add("0`" + cursor.getString(cursor.getColumnIndex(Sms.ADDRESS)));
	    while (matcher.find()) {
	    	  String str = matcher.group().replaceAll(" |-","");
	    	  if (str.length()>=5) duplicateList.add(duplicateList.size() + "`" + str);
	    }
	    if (duplicateList.size() == 0) {
	    	showMessage(4,"",getStringResource("msg_nonumbers"),-1);
	    	return;
	    }  
        String[] strings = (String[])duplicateList.toArray(new String[duplicateList.size()]);
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("title", getStringResource("title_foundphonenumbers"));
        intent.putExtra("stringarray", strings);
        intent.putExtra("position", 0);
        startActivityForResult(intent, 72);
   }
    
    @Override
    protected void toggleItemSelected() {
        if ((cursor == null) || (cursor.getCount() == 0)) { 
            return;
        }
    	// Calls._ID and Sms._ID are both the "_id" column, so this reads the message id.
    	if (selectedIds.contains(cursor.getLong(cursor.getColumnIndex(Calls._ID)))) {
    		selectedIds.remove(cursor.getLong(cursor.getColumnIndex(Calls._ID)));
    	} else {
    		selectedIds.add(cursor.getLong(cursor.getColumnIndex(Calls._ID)));
    	}
    	updateView(0);
    }
    
    // An id of -1 deletes the message at the cursor and reloads the list
    protected void deleteMessage(long id) {
    	// With -1 the id is read from the cursor's current row; any other value is deleted as
    	// given.
    	String[] thisIds = { String.valueOf(id == -1 ? cursor.getLong(cursor.getColumnIndex(Sms._ID)) : id) };
    	// The position is remembered so that after the reload the view stays at the same index, or
    	// falls back to the last row when the deleted message was last.
    	int p = cursor.getPosition();
        // Deletion always goes through the general SMS URI, whatever box the list was opened on.
        getContentResolver().delete(
                Uri.parse("content://sms"),
                Sms._ID + " = ? " , 
                thisIds);
        if (id == -1) {
        	getDeviceCode();
            if (cursor.moveToPosition(p) || cursor.moveToLast()) {
                updateView(0);
            }
        }
    }
    
    @Override
    protected void readExtras(Bundle extras) {

    	// Returns early when ensurePermissions reports false, leaving the URI unset and no query
    	// made.
    	if (!this.ensurePermissions()) return;
    	
    	uri = extras.getString("uri", "");
        if (uri.equals("")) finish();
        // Opening the inbox clears the shared unread flag and cancels notification id 1.
        if (uri.equals("content://sms/inbox")) { 
        	AppContext.instance.unreadNotified = false;
        	NotificationManager notificationManager =
    			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        	notificationManager.cancel(1); 
        }
        getDeviceCode();
        // When this app is not the default SMS app, a yes-or-later dialog is shown; its answer
        // returns under request code 94.
        if (!Utils.isDefaultSmsApp()) 
			showMessageDialog(2, getStringResource("title_activity_sms_main"),
				getStringResource("msg_nodefaultsmsapp"), 94,
				getStringResource("title_activity_sms_main"),
				sk.rentario.corvus.R.array.yesorlaterquestionstr, null, false);
    }
    
    /**
     * Opens SmsSendActivity with the recipients and prefilled text. Command 1 replies, passing the
     * sender and empty text; command 2 forwards, passing no recipients and the body.
     */
    protected void sendSms(String[] numbers, String message) {
    	Intent sendSmsActivity = new Intent(this, SmsSendActivity.class);
    	sendSmsActivity.putExtra("message", message);
    	sendSmsActivity.putExtra("numbers", numbers);
    	startActivity(sendSmsActivity);
    }
    
    @Override
    protected void returnResult(int isMain) {
        if ((cursor == null) || (cursor.isAfterLast())) return;
        // Confirming a row opens its details, the same path as command 0.
        handleCommand(0);
    }
    
    @Override
    protected void updateView(int isMain) {
        if (moveCursor(isMain)) {
            int isRead = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Sms.READ)));
            long itemId = cursor.getLong(cursor.getColumnIndex(Calls._ID));
            String address = cursor.getString(cursor.getColumnIndex(Sms.ADDRESS));
            String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));
            String selected = selectedIds.contains(itemId) ? getStringResource("msg_selected") : "";
            // A message marked read in this session is shown read even though the cursor still
            // holds the old flag.
            if (markedIds.contains(itemId)) isRead = 1; 
            messageView.setText(Utils.formatAddress(address));
            if (isRead == 0)
                iconView.setImageDrawable(palette.getDrawable(5001));
            else
                iconView.setImageDrawable(palette.getDrawable(5002));
            if (selected.length() == 0) checkView.setVisibility(View.GONE);
            else checkView.setVisibility(View.VISIBLE);
            // The spoken or displayed line joins the selected marker, the unread marker, the
            // formatted address, the counter suffix and the body, in that order.
            AppContext.instance.messageBox.show(selected + ((isRead == 0)?getStringResource("msg_unread"):"") + 
                messageView.getText().toString() + 
                buildCounterSuffix() +  body);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean eventProcessed = false;
            
        int action = event.getAction();

        switch (event.getKeyCode()) {   
            case KeyEvent.KEYCODE_CALL:
                // The call key opens the menu on key down only, but both down and up are consumed
                // so the base class never sees either.
                if (action == KeyEvent.ACTION_DOWN) handleCommand(7);
                eventProcessed = true;
                break;
            default:
                eventProcessed = super.dispatchKeyEvent(event);        
        }
        return eventProcessed;
    } 

    @Override
    protected void handleCommand(int command) {
        // Every case acts only on a non-empty cursor. 507 toggles the current row, 508 selects all
        // and 509 clears the selection.
        switch (command) {
        case 507:
            if ((cursor != null) && (cursor.getCount() != 0)) {
            	toggleItemSelected();
            }
            break;
        case 508:
            if ((cursor != null) && (cursor.getCount() != 0)) {
            	selectAll(true);
            }
            break;
        case 509:
            if ((cursor != null) && (cursor.getCount() != 0)) {
            	selectAll(false);
            }
            break;
        case 0:
        	if ((cursor != null) && (cursor.getCount() != 0)) {
                showMessageDetails();
            }
            break;
        case 1:
            if ((cursor != null) && (cursor.getCount() != 0)) {
            	sendSms(new String[]{cursor.getString(cursor.getColumnIndex(Sms.ADDRESS))},"");
            }
            break;
        case 2:
            if ((cursor != null) && (cursor.getCount() != 0)) {
            	sendSms(new String[]{}, cursor.getString(cursor.getColumnIndex(Sms.BODY)));
            }
            break;
        case 7:
            if ((cursor != null) && (cursor.getCount() != 0)) {
	            // Opens the main menu with command 106 and the sender's address as its argument.
	            Intent intent = new Intent(this, MenuActivity.class);
	            intent.putExtra("cmd", 106);
	            intent.putExtra("arg1", cursor.getString(cursor.getColumnIndex(Sms.ADDRESS)));
	            intent.putExtra("title", getStringResource("title_menu"));
	            intent.putExtra("strings", new int[]{sk.rentario.corvus.R.array.mainmenustr});
	            intent.putExtra("position", 0);
		        intent.putExtra("setvisible", false);
	            startActivity(intent);
            }
            break;
        case 8:
            if ((cursor != null) && (cursor.getCount() != 0)) {
            	findPhoneNumbers();
            }
            break;
        case 513:
            if ((cursor != null) && (cursor.getCount() != 0)) {
               confirmDelete();
            }
            break;
        }
    }
    
    protected int[] getDisabledItems(int menuId) {
        int[] disabledItems;
        switch(menuId) {
            case 14:
                // For menu 14, an empty list disables items 0 to 8, an active selection disables
                // the single-message items 0 to 2, and otherwise only item 6 is disabled. Other
                // menus disable nothing.
                if ((cursor == null) || (cursor.getCount() == 0)) disabledItems = new int [] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
                else if (!selectedIds.isEmpty()) disabledItems = new int[] { 0, 1, 2 };
                else disabledItems = new int[]{ 6 };          
                break;
            default:
                disabledItems = new int [0];
        }
        return disabledItems;    
    }
    
    @Override
    protected void selectAll(boolean all) {
        if (all) {
        	// Walks every row from position 0 until the position reaches the count, then restores
        	// the saved position. With 3 rows, ids at positions 0, 1 and 2 are added; moveToNext
        	// leaves position 3, which equals the count, and the loop stops.
        	int p = cursor.getPosition();
            cursor.moveToPosition(0);
            while (cursor.getPosition() < cursor.getCount()) {
            	selectedIds.add(cursor.getLong(cursor.getColumnIndex(Calls._ID)));
            	cursor.moveToNext();
            }
            cursor.moveToPosition(p);        
        } else {
        	selectedIds.clear();
        }
        updateView(0);
    }
    
    protected void markRead(boolean read) {
    	// Targets the current row by its _id, written into the where clause of an update on the
    	// box URI.
    	String smsId = cursor.getString(cursor.getColumnIndex(Sms._ID));

        ContentValues values = new ContentValues();
        values.put("read", read);
        getContentResolver().update(Uri.parse(uri), values, "_id="+smsId, null);
        // Mirrors the stored flag in markedIds so the current cursor shows the change until the
        // next reload.
        if (read) markedIds.add(Long.valueOf(smsId));
        else markedIds.remove(Long.valueOf(smsId));
    }

    @Override
    protected void onHelpRequested() {
    	// Outside mode 0 the base class handles help. In mode 0 the message context menu opens
    	// under request code 103, with items disabled by getDisabledItems(14).
    	if (mode != 0) {
    		super.onHelpRequested();
    		return;
    	}
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("title", getStringResource("title_message"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{sk.rentario.corvus.R.array.smsmessagelistcontextstr});
        int[] disabledItems = getDisabledItems(14);
        intent.putExtra("disableditems", disabledItems);
        intent.putExtra("defaultitem", 0);
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onTouchLower() {
    	// In mode 1 a lower touch asks to delete; in other modes the base class handles it.
    	if (mode == 1) confirmDelete();
    	else super.onTouchLower();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; this class acts only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 44:
                if (data.getExtras().getInt("position") == 500) deleteMessage(-1);
                break;
            case 45:
                if (data.getExtras().getInt("position") == 500) deleteSelected();
                break;
            case 72:
            	// The chosen number comes back in the "value" extra; a non-empty value opens
            	// PhoneActivity with it as text.
            	String managerPackage = data.getExtras().getString("value","");
                if ((managerPackage != null) && (managerPackage.length() != 0)) {
                    Intent phoneActivity = new Intent(this, PhoneActivity.class);
                    phoneActivity.putExtra("text", managerPackage);
                    startActivity(phoneActivity);
                }
                break;
            case 94:
                Utils.handleDialogResult(data.getExtras().getInt("position"));
                break;	
            }
        }
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Permissions and the icon-mode and empty-strings extras are put in place before
		// super.onCreate runs.
		blocked = true;
		permissions = new String[] {"android.permission.READ_SMS", "android.permission.READ_CONTACTS"};
        Intent intent = getIntent();
    	intent.putExtra("iconsmode", true);
    	intent.putExtra("strings", new int[] {sk.rentario.corvus.R.array.nostrings});
        setIntent(intent);
		super.onCreate(savedInstanceState);
	}
	
}
