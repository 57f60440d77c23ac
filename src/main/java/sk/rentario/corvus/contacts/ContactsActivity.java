/*
 * Shows the device's contacts one at a time over a cursor filtered by a display-name search, and
 * lets the user call, text, edit, delete, select, assign speed-dial slots and set ringtones. Each
 * interaction starts a child activity with startActivityForResult, and onActivityResult dispatches
 * on the request code to continue the flow, so multi-step tasks such as adding a contact (first
 * name, then surname, then number) are chained across results. The shared cursor field holds the
 * list and its focused row, and most methods read the current contact from it. Reloading through
 * loadContacts replaces that cursor, so callers restore the position themselves. Launched with
 * disableediting, the activity acts as a picker and returns the chosen numbers or email addresses
 * in a numbers extra; the cmd extra can instead start it straight into adding a contact or dialing
 * a speed-dial slot.
 */
package sk.rentario.corvus.contacts;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.settings.RingtoneChooserActivity;
import sk.rentario.corvus.sms.SmsSendActivity;

/* Activity displaying list of contacts with search functionality*/

public class ContactsActivity extends ListDbActivity {

	/**
	 * Collected step by step by the new-contact editors (request codes 7, 42 and 8) and consumed
	 * by saveNewContact.
	 */
	protected String firstName;
	protected String surname;
	protected String phoneNumber;
	/**
	 * Text prefilled into the phone-number editor; set from arg1 on a cmd 104 launch, otherwise
	 * empty.
	 */
	protected String initialText;
	/**
	 * Current name search, reapplied on every reload and also storable as a speed-dial search.
	 */
	protected String filterText="";	
	/**
	 * Lookup keys of multi-selected contacts; being a set, toggling the same contact twice removes
	 * it again.
	 */
	protected Set selectedLookups=new HashSet();	
	/**
	 * When true the activity works as a picker: the default action returns numbers instead of
	 * calling.
	 */
	protected boolean disableEditing=false;	
	/**
	 * Numbers or email addresses gathered by confirmSelection across several chooser round trips.
	 */
	protected Set selectedNumbers=new HashSet();
	/**
	 * Progress through selectedLookups, kept between confirmSelection calls so the loop can resume
	 * after the user picks one of several numbers; reset to null when that chooser is cancelled.
	 */
	protected Iterator selectionIterator=null;
	
	/**
	 * 1 or 2; chooses whether callNumber prepends the line1prefix or the line2prefix preference.
	 */
	protected int activeLine=1;
	/**
	 * Slot 0-9 picked in the speed-dial menu (request 48), used when the slot action arrives via
	 * request 49.
	 */
	protected int speedDialSlot=0;
	/**
	 * Launch command from the cmd extra, -1 when none; any other value makes saveNewContact finish
	 * and makes a cancelled child result call onLeftKey.
	 */
	protected int command=-1;
	
	protected boolean emailMode=false;
	
	/**
	 * Set by updateView for the focused contact in email mode when it has no address;
	 * toggleSelection then refuses to select it.
	 */
	protected boolean emailUnavailable=false;

@Override
protected void onEscapePressed(){
	openSearchEditor(1);
}


@Override
protected void onDeletePressed(){
	confirmDelete();			
}

/**
 * Starts the add flow: request 7 returns the first name, which leads to the surname editor (42)
 * and the number editor (8) before saveNewContact runs.
 */
protected void addNewContact(){
	if (AppContext.instance.debug) Utils.log(logTag,"adding new contact");
	Intent intent=new Intent(this,EditorActivity.class);				
	intent.putExtra("text","");
	intent.putExtra("title",getStringResource("title_enter_firstname"));	
	intent.putExtra("kbdindex",1);
	startActivityForResult(intent,7);														
	}

/**
 * Inserts a raw contact with null account type and name, then name and phone data rows. Both link
 * to it by back-reference to operation 0, and the single batch lets them receive the new raw
 * contact's id.
 */
protected void saveNewContact(){
	
	if (AppContext.instance.debug) Utils.log(logTag,"trying to add new contact: firstname="+firstName+", surname="+surname+", number="+phoneNumber);
	ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
	ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
	     .withValue(RawContacts.ACCOUNT_TYPE, null)
	     .withValue(RawContacts.ACCOUNT_NAME, null)
	     .build());
	                        
	//Add name
	ops.add(ContentProviderOperation.      
	      newInsert(ContactsContract.Data.CONTENT_URI)
	      .withValueBackReference(   
	              ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,  
	              0) 
	      .withValue(  
	              ContactsContract.Data.MIMETYPE,  
	              ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)  
	              .withValue(
	              ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,  
	              firstName)
	         .withValue(
	              ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,  
	              surname)  
	      .build());

	//Add number
	ops.add(ContentProviderOperation.      
	      newInsert(ContactsContract.Data.CONTENT_URI)
	      .withValueBackReference(   
	              ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,  
	              0) 
	      .withValue(  
	              ContactsContract.Data.MIMETYPE,  
	              ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)  
	              .withValue(
	              ContactsContract.CommonDataKinds.Phone.NUMBER,  
	              phoneNumber)
	     	         .build());

	
	// A failed batch is only logged; the list is still reloaded and a command launch still
	// finishes.
	try {
		getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		if (AppContext.instance.debug) Utils.log(logTag,"contact successfully added");
	} catch (Exception e) {
		if (AppContext.instance.debug) Utils.log(logTag,"contact adding failed!");
		e.printStackTrace();
	} 
	if (command!=-1) {
		finish();
	}
	loadContacts(filterText);												}


/**
 * Deletes by lookup key without reloading between deletions, since deleteContact reloads only for
 * a null id; then clears the selection and reloads once.
 */
protected void deleteSelected(){
	if (selectedLookups.isEmpty()) return;	
	if (AppContext.instance.debug) Utils.log(logTag,"deleting selected contacts:");
	Iterator i= selectedLookups.iterator();
	while (i.hasNext()) {
		String item=(String)i.next();
		deleteContact(item);
	}	
	if (AppContext.instance.debug) Utils.log(logTag,"selected contacts deletion complete");
	selectedLookups.clear();
	loadContacts(filterText);
}	

/**
 * With no multi-selection this asks to delete the focused contact (request 44); otherwise it asks
 * about all selected ones, with the count in the title, e.g. three selected gives the title
 * followed by (3) (request 45).
 */
protected void confirmDelete(){
	if ((cursor==null)||(cursor.isAfterLast())) return;
	if (selectedLookups.isEmpty()) {						
	if ((cursor==null)||(cursor.getCount()<=0)) return;
		openResourceList(getStringResource("title_deleteitem"),R.array.okcancelstr,44);
	} else
	{
		
		openResourceList(getStringResource("title_deleteitems")+" ("+String.valueOf(selectedLookups.size())+")",R.array.okcancelstr,45);
	}			
}

/**
 * Gathers the selected contacts' numbers, or email addresses in email mode. With nothing selected,
 * the focused contact is added to the selection first. A contact with exactly one entry is taken
 * directly and one with none is skipped. With several entries a chooser opens (request 10) and the
 * method returns; onActivityResult then adds the pick and calls it again. Once the iterator is
 * exhausted, the collected values are returned with RESULT_OK and the activity finishes.
 */
protected void confirmSelection(){
	if ((cursor==null)||(cursor.getCount()==0)) return;	
	String focusedContact="";
	String[] numbers = new String[0];
	if (selectedLookups.isEmpty()) {			
		focusedContact=cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		selectedLookups.add(focusedContact);
	} 
	
	// Created only once per picking pass, so re-entry after a chooser continues with the next
	// contact instead of starting over.
	if (selectionIterator==null) 
		selectionIterator=selectedLookups.iterator();
	while (selectionIterator.hasNext() ) {
		focusedContact=(String)selectionIterator.next();
		if (emailMode) {
			numbers = getEmailAddresses(focusedContact);
		} else {
			numbers = getPhoneNumbers(focusedContact);
		}
		if (numbers.length==1) {
			selectedNumbers.add(numbers[0]);
			focusedContact="";			
			continue;
		} else if (numbers.length>1) {
			String displayName=findDisplayName(focusedContact);
			Intent intent=new Intent(this, ListActivity.class);														
			intent.putExtra("title",getStringResource("title_select_number")+"("+displayName+"):");
			intent.putExtra("position",0);
			intent.putExtra("stringarray", numbers);
			startActivityForResult (intent,10);
			return;
		
		}
	}			
	Intent intent=new Intent();
	// toArray turns the set into a String array that can travel as an extra; passing numbers
	// supplies the element type.
	intent.putExtra("numbers",(String[])selectedNumbers.toArray(numbers));
	setResult(RESULT_OK,intent);
	finish();
}

/**
 * Builds one entry per slot 0-9 from the speeddialid and speeddialname preferences. A slot whose
 * id is search gets the find label in front, and an unset name shows the undefined label. The
 * chosen slot comes back as request 48.
 */
protected void showSpeedDialMenu(){
	String[] speedDialQuestions = new String[10];
	for (int i=0; i<10; i++) {
		speedDialQuestions[i]=String.format("%d`%d:\n%s%s", i,i,((AppContext.instance.prefs.getString("speeddialid"+String.valueOf(i),"").equals("search"))?getStringResource("msg_find")+" ":""),AppContext.instance.prefs.getString("speeddialname"+String.valueOf(i), getStringResource("msg_undefined")));								
	} 			
	
	openArrayList(getStringResource("title_speeddial"),speedDialQuestions,48);
}

/**
 * Loads the list first, then reads the launch extras. Cmd 104 starts the add flow with arg1
 * prefilled as the phone number; cmd 105 dials speed-dial slot arg2, with arg1 selecting the line.
 */
@Override
protected void initFromIntent(){
		
	if (!isReady()) return;		
	titleView.setText(getStringResource("title_activity_contacts"));
	iconView.setImageDrawable(palette.getIcon(5000));
	loadContacts(filterText);	
	Intent intent=getIntent();
	Bundle bundle=intent.getExtras();
	if (bundle!=null){
        
		emailMode=bundle.getBoolean("emailmode",false);
		disableEditing=bundle.getBoolean("disableediting",false);
		if (disableEditing) this.button4Text="\uf00f";
		command=bundle.getInt("cmd",-1);
		String arg1=bundle.getString("arg1","");
		String arg2=bundle.getString("arg2","");
		initialText="";
		Utils.log(logTag,"started with parameters: cmd="+command+"arg1="+arg1+",arg2="+arg2);
		switch (command){
			case 104: initialText=arg1;
					  addNewContact();
					  break;
			case 105: handleSpeedDial(arg1,arg2);
					  break;
		}			
	}	
}

// toggles selection of the focused contact
@Override
protected void toggleSelection(){
	if ((cursor==null)||(cursor.getCount()==0)) return;
	String lookup=cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
	// In email mode, a contact that the last updateView flagged as having no address cannot be
	// toggled; otherwise the view is redrawn to update the check mark.
	if (!emailMode || !emailUnavailable) {
		if (selectedLookups.contains(lookup)) {
			selectedLookups.remove(lookup);
		} else {
			selectedLookups.add(lookup);
		}
		updateView(0);
	}
}

/**
 * Offers the ringtone actions (request 60). When the contact has no custom ringtone, index 1 is
 * passed in the index array; handleRingtoneAction treats that index as clearing the ringtone.
 */
protected void showRingtoneDialog(){
	String uri=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
	int[] selectedIndices=new int[]{};
	if ((uri==null)||(uri.equals(""))) selectedIndices=new int[]{1};
	openIndexList(getStringResource("title_customringtone"),R.array.contactringtonestr,selectedIndices,0,60);
}

// shares the focused contact's name and numbers in a new SMS
protected void sendContactBySms(){
	// An empty id means the focused contact. For example, Ann with numbers 123 and 456 gives the
	// message Ann, 123, 456, and the recipient list is left empty.
	String[] numbers=getPhoneNumbers("");
	String message=cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
	for (int i=0; i<numbers.length; i++) {
		message=message+", "+numbers[i];
	}
	Intent intent=new Intent(this, SmsSendActivity.class);
	intent.putExtra("message",message);
	intent.putExtra("numbers",new String[0]);
	startActivity(intent);
}

protected void handleSpeedDial(String prefix,String digit){
	if (AppContext.instance.debug) Utils.log(logTag,"invoked speed dial processing: digit="+digit+	" prefix="+prefix);
	String speedDialID = AppContext.instance.prefs.getString("speeddialid"+digit,"");
	if (speedDialID.equals("")) {
		showMessage(1,"",getStringResource("msg_no_speeddial_data"),-1);
		if (AppContext.instance.debug) Utils.log(logTag,"no contact for this digit. Exiting");
		onLeftKey();
		 return;
	} else if (speedDialID.equals("search")) {
		filterText = AppContext.instance.prefs.getString("speeddialname"+digit,"");
		// updateView draws nothing while visibleOnStart is false, so it is set before the filtered
		// list is loaded.
		this.visibleOnStart=true;
		setVisible(this.visibleOnStart);
		loadContacts(filterText);
		return;
	} else {	
		//open contact with specified ID		
		String[] projection=new String[]{Contacts._ID,Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER,Contacts.LOOKUP_KEY};
		Uri uri=Uri.parse(Contacts.CONTENT_LOOKUP_URI+"/"+speedDialID);
		// This replaces the list cursor with a one-row result, so callNumber reads the speed-dial
		// contact as the focused row.
		cursor=getContentResolver().query(uri,projection,null,null,null);
		if ((cursor==null) || (cursor.getCount()==0)) {
			if (AppContext.instance.debug) Utils.log(logTag,"contact not found, terminating");
			onLeftKey();
			return;
		}
		cursor.moveToFirst();
		if (prefix.equals("1")) {
			activeLine=1;
		} else {
			activeLine=2;
		}		
		if (AppContext.instance.debug) Utils.log(logTag,"contact for speed dial found and focused, invoking call to contact");
					
		callNumber("");					
		return;								
	}
}

@Override
protected void returnResult(int mode){
	if ((cursor==null)||(cursor.isAfterLast())) return;
	if (disableEditing) {
		confirmSelection();
	} else {
		handleCommand(502);
	}
}

/**
 * Returns early while the activity should stay hidden or when moveCursor(mode) fails. Otherwise it
 * shows the focused name and shows the check mark only for selected contacts. It then speaks the
 * availability note, the selection state, the name and the counter suffix.
 */
@Override
protected void updateView(int mode){
	if (!visibleOnStart) return;
	if (!moveCursor(mode)) return;
	String focusIndicatorText="";
	if (selectedLookups.contains(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)))) {					
		focusIndicatorText=getStringResource("msg_selected");
	} 
	
	// Recomputed for each focused contact; toggleSelection relies on this value.
	emailUnavailable=emailMode && (getEmailAddresses("").length==0);

	displayText = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
	itemText = displayText;
	// Marks contacts without an address by wrapping the name in a font tag with the palette
	// highlight color, which Html.fromHtml renders.
	if (emailUnavailable) displayText="<font color='"+palette.highlightColor+"'>"+displayText+"</font>";
	messageView.setText(Html.fromHtml(displayText));
	if (focusIndicatorText.equals("")) {
		checkView.setVisibility(View.GONE);
	} else {
		checkView.setVisibility(View.VISIBLE);
	}						
	AppContext.instance.speech.speak((emailUnavailable?getStringResource("msg_not_available"):"")+" "+focusIndicatorText+" "+itemText+buildCounterSuffix());

}
/**
 * Replaces the shared cursor with contacts whose display name contains filter anywhere, sorted
 * case-insensitively; e.g. filter an matches Jan and Diana. The old cursor is closed first, and
 * the icon changes when the result is empty.
 */
protected void loadContacts(String filter){
	String[] projection=new String[]{Contacts._ID,Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER,Contacts.LOOKUP_KEY,Contacts.CUSTOM_RINGTONE};
	String selection = Contacts.DISPLAY_NAME+ " LIKE ? ";
	String[] selectionArgs={"%"+filter+"%"};				
	if (cursor!=null) cursor.close();
	cursor=getContentResolver().query(Contacts.CONTENT_URI,projection,selection,selectionArgs,Contacts.DISPLAY_NAME+ " COLLATE NOCASE");
	cursor.moveToFirst();
	if ((cursor==null) | (cursor.getCount()==0)) {						
		iconView.setImageDrawable(palette.getIcon(5046));
	} else {
		iconView.setImageDrawable(palette.getIcon(5000));
	}
	
	if (AppContext.instance.debug) Utils.log(logTag,"initializing contacts: filter="+filter+",number of contacts="+cursor.getCount());
	updateView(0);
}


@Override
public boolean dispatchKeyEvent(KeyEvent event){
	boolean result=false;
	
	int key=event.getKeyCode();
	int action=event.getAction();
	
		switch (key) {	        
	        case KeyEvent.KEYCODE_CALL:
	        	if (action==KeyEvent.ACTION_DOWN)
				handleCommand(503);
	        result=true;
	        break;
		default: return super.dispatchKeyEvent(event);
		}
    		
    return result;
	}

/**
 * Queries phone data rows by lookup key, where an empty id means the focused contact. Each NUMBER
 * is stored at its row's cursor position, so the array length equals the row count and is 0 when
 * there are none.
 */
protected String[] getPhoneNumbers(String contactID){
	String[] contactNumbers;
	if (contactID.equals(""))
	 contactID=cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
	final String[] projection = new String[] { Phone.NUMBER };
	final String selection = Phone.LOOKUP_KEY+" = ?";
	final String[] selectionArgs = { contactID };
	Cursor phones = getContentResolver().query(Phone.CONTENT_URI, projection, selection, selectionArgs, null);
	if (phones.getCount()==0){		
		contactNumbers=new String[0];
	} else
	{						
		contactNumbers=new String[phones.getCount()];
		phones.moveToFirst();
		while (!phones.isAfterLast()) {
			contactNumbers[phones.getPosition()]= phones.getString(phones.getColumnIndex(Phone.NUMBER));
		    phones.moveToNext();
		}					
	}				
	phones.close();
	return contactNumbers;
}

/**
 * In mode 1, the up and down keys open the search editor with keyboard index 1 or -1 instead of
 * moving through the list.
 */
@Override
protected void onUpKey(){
	if (mode==1) {
		openSearchEditor(1);
	} else {
		super.onUpKey();
	}
	
}

@Override
protected void handleCommand(int action){
	switch (action) {			
		case 0:										
			if (cursor!=null && cursor.getCount()>0) {
				editContact(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));					
			}
			break;
		case 13:					
			if ((cursor!=null)&&(cursor.getCount()!=0)) {
				sendContactBySms();
			}
			break;			
		case 2:
			addNewContact();
			break;
		case 5:
			openSearchEditor(1);
			break;			
		case 507:
			if ((cursor!=null)&&(cursor.getCount()!=0)) {
				toggleSelection();
			}
			break;
		case 508:
			if ((cursor!=null)&&(cursor.getCount()!=0)) {
				selectAll(true);
			}
			break;
			
		case 509:
			if ((cursor!=null)&&(cursor.getCount()!=0)) {
				selectAll(false);
			}
			break;		
			
		case 502:
			if ((cursor!=null)&&(cursor.getCount()!=0)) {
				activeLine=1;
				callNumber("");
			}
			break;
		case 503:
			if ((cursor!=null)&&(cursor.getCount()!=0)) {
				activeLine=2;
				callNumber("");
			}
			break;			
		case 504:
			if ((cursor!=null)&&(cursor.getCount()!=0)) {
				sendSms("");
			}
			break;
		case 513:
			if ((cursor!=null)&&(cursor.getCount()!=0))
			 confirmDelete();
			break;
		case 12:
			showRingtoneDialog();
			break;			
		case 11:
			showSpeedDialMenu();
			break;
	    }
}

/**
 * Mirrors getPhoneNumbers but reads email addresses for the lookup key.
 */
protected String[] getEmailAddresses(String contactID){
	String[] contactNumbers;
	if (contactID.equals(""))
	 contactID=cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
	final String[] projection = new String[] { Email.DATA};
	final String selection = Email.LOOKUP_KEY+" = ?";
	final String[] selectionArgs = { contactID };
	Cursor phones = getContentResolver().query(Email.CONTENT_URI, projection, selection, selectionArgs, null);
	if (phones.getCount()==0){		
		contactNumbers=new String[0];
	} else
	{						
		contactNumbers=new String[phones.getCount()];
		phones.moveToFirst();
		while (!phones.isAfterLast()) {
			contactNumbers[phones.getPosition()]= phones.getString(phones.getColumnIndex(Email.DATA));
		    phones.moveToNext();
		}					
	}				
	phones.close();
	return contactNumbers;
}

@Override
protected void onDownKey(){
	if (mode==1) {
		openSearchEditor(-1);
	} else {
		super.onDownKey();
	}
}

/**
 * Opens the editor prefilled with the current filter; its result (request 1) becomes the new
 * filter and reloads the list.
 */
protected void openSearchEditor(int kbdIndex) {
	Intent intent=new Intent(this,EditorActivity.class);
	intent.putExtra("text",filterText);	
	intent.putExtra("title",getStringResource("title_find_contacts"));
	intent.putExtra("kbdindex",kbdIndex);																			    
	startActivityForResult(intent,1);
}

/**
 * An empty number means the focused contact: with no numbers nothing happens, one is called
 * directly, and several open a chooser whose pick returns through request 3. A non-empty number is
 * dialled with the active line's prefix, unless it has the form *##* ... # and handleSpecialCode
 * accepts it. After a speed-dial launch (command 105) the activity leaves via onLeftKey.
 */
protected void callNumber(String number) {
	if (AppContext.instance.debug) {
		Utils.log(logTag,"calling to contact, number="+number);
		if (number.equals("")) Utils.log(logTag,"empty number, so handle focused contact");
	}
	if (number.equals(""))
	{
		String[] numbers = getPhoneNumbers("");
		if (numbers.length==0) return;
		if (numbers.length==1) {
			callNumber(numbers[0]);
		} else if (numbers.length>1){
			Intent intent=new Intent(this, ListActivity.class);									
			intent.putExtra("title",getStringResource("title_select_number"));
			intent.putExtra("position",0);
			intent.putExtra("stringarray", numbers);
	    	if (AppContext.instance.debug) Utils.log(logTag,"contact with more numbers, asking user to choose");
			startActivityForResult (intent, 3);	
		}
	} else 
		
	{
		if (!number.startsWith("*##*")||(!number.endsWith("#")||(!handleSpecialCode(number)))) {
			String prefix="";
			if (activeLine==1)
				prefix = AppContext.instance.prefs.getString("line1prefix","");
			else
				prefix = AppContext.instance.prefs.getString("line2prefix","");
			if (AppContext.instance.debug) Utils.log(logTag,"active line="+String.valueOf(activeLine)+" prefix="+prefix+", number="+number);
			// Each # is percent-encoded so it is not read as a URI fragment; e.g. prefix 0 and
			// number 12# give tel:012%23.
			Uri uri = Uri.parse("tel:"+(prefix+number).replaceAll("#", Uri.encode("#"))); 
			Intent intent = new Intent(Intent.ACTION_CALL, uri); 
			startActivity(intent);
		}
		if (command == 105) onLeftKey();
	}
}

/**
 * Opens the contact editor by lookup key; its result (request 43) reloads the list.
 */
protected void editContact(String contactID){
	if (AppContext.instance.debug) Utils.log(logTag,"invoking contact editor with id="+contactID);
	Intent intent=new Intent(this,EditContactActivity.class);
	intent.putExtra("id",contactID);																			    
	startActivityForResult(intent,43);		
	}



/**
* Selects all contacts when mode is true (in email mode only those with an address), otherwise clears the selection.
*/
@Override
protected void selectAll(boolean mode){
	if (mode) {
		// The position is saved and restored because the scan moves the shared cursor through
		// every row.
		int pos=cursor.getPosition();
		cursor.moveToPosition(0);
		while (cursor.getPosition()<cursor.getCount()) {
			if (!emailMode ||((emailMode)&&(getEmailAddresses(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY))).length!=0)))
			selectedLookups.add(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
			cursor.moveToNext();
		}
		cursor.moveToPosition(pos);

	} else selectedLookups.clear();
	updateView(0);
}

/** get list of disabled menu items, preventing commands which cannot be processed for the focused contact:
 * number related commands for contacts without numbers, most commands when there is no contact,
 * Deselect -> when no contact is selected
 * */

protected int[] getDisabledItems(int mode){
			Set disabledSet = new HashSet();
			// Only mode 2, used for the context menu in onHelpRequested, yields disabled ids; any
			// other mode returns an empty array.
			switch (mode) {		
				case 2: 			
							if (selectedLookups.isEmpty()) disabledSet.add(509);
							if (!((cursor==null)||(cursor.getCount()==0))) {							
								// A focused contact without phone numbers loses calling, texting,
								// speed dial, ringtone and SMS sharing; an empty list also loses
								// editing and selection.
								if (cursor.getLong(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER))==0){
									disabledSet.add(502);
									disabledSet.add(503);						
									disabledSet.add(504);
									disabledSet.add(11);
									disabledSet.add(12);
									disabledSet.add(13);										
									}
								
							} else
							{
								disabledSet.add(502);
								disabledSet.add(503);								
								disabledSet.add(508);
								disabledSet.add(504);
									disabledSet.add(0);
									disabledSet.add(4);
									disabledSet.add(507);
									disabledSet.add(11);
									disabledSet.add(12);
									disabledSet.add(13);								
								}				
					break;
			}	
		return Utils.toIntArray(disabledSet);
	}

/**
 * Index 0 opens the ringtone chooser with the current URI (result request 59); any other index
 * clears the custom ringtone.
 */
protected void handleRingtoneAction(int actionIndex){
	if (actionIndex==0) {
		String uri=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
		Intent intent = new Intent(this, RingtoneChooserActivity.class);
		intent.putExtra("uri",uri);
		intent.putExtra("type",RingtoneManager.TYPE_RINGTONE);
		startActivityForResult(intent,59);
	} else
	{
		setRingtone(null);
	} 
}

/**
 * Resolves the number like callNumber: an empty value means the focused contact, and several
 * numbers go through a chooser (request 34). A single number opens the SMS screen with it as the
 * only recipient.
 */
protected void sendSms(String number) {
	if (AppContext.instance.debug) {
		Utils.log(logTag,"sending sms to number"+number);
		if (number.equals("")) Utils.log(logTag,"empty number, handling focused contact");
	}
	if (number.equals(""))
	{
		String[] numbers = getPhoneNumbers("");
		if (numbers.length==0) return;
		if (numbers.length==1) {
			sendSms(numbers[0]);
		} else if (numbers.length>1){
			Intent intent=new Intent(this, ListActivity.class);									
			intent.putExtra("title",getStringResource("title_select_number"));
			intent.putExtra("position",0);
			intent.putExtra("stringarray", numbers);
	    	if (AppContext.instance.debug) Utils.log(logTag,"contact with more numbers, asking user to choose");
			startActivityForResult (intent, 34);				
		
		}

	} else {
		if (AppContext.instance.debug) Utils.log(logTag,"Invoking new sms sender");
		Intent intent=new Intent(this, SmsSendActivity.class);
		intent.putExtra("numbers",new String[]{number});
		startActivity(intent);
	}
	

}

@Override
protected boolean onButton1() {
	openSearchEditor(1);				
	return true;
}

/**
 * In mode 0 this shows the contact context menu built from three string arrays, with 502 as the
 * default item and getDisabledItems(2) disabled. Other modes defer to the base class.
 */
@Override
protected void onHelpRequested() {
	if (mode!=0) {
		super.onHelpRequested();
	} else {
		Intent intent=new Intent(this, ListActivity.class);														
		intent.putExtra("title",getStringResource("title_contact_context"));
		intent.putExtra("position",0);
		intent.putExtra("strings", new int[] {R.array.generaleventsonnumber,R.array.contactscontextstr,R.array.selectionitemsstr});
		intent.putExtra("defaultitem", 502);
		intent.putExtra("disableditems", getDisabledItems(2));
		startActivityForResult (intent, 103);
		}
}

/**
 * Continues the flow that started the child activity, keyed by request code. A non-OK result
 * cancels it. For the number chooser (10) that also resets the iterator and the gathered numbers,
 * and a command launch leaves via onLeftKey.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);	 	
		if (resultCode!=RESULT_OK) {
			if (requestCode==10) {
				selectionIterator=null;
				selectedNumbers.clear();
			}
			if (command!=-1){
				onLeftKey();
			}
			return;
		}
			 switch(requestCode) {
			 case 1: 
			 	filterText=data.getExtras().getString("text");
			 	if (AppContext.instance.debug) Utils.log(logTag,"filtering contacts... text:"+filterText);
			    loadContacts(filterText);
			    break;
			 case 3: callNumber(data.getExtras().getString("value"));
				break;
			 case 7: firstName=data.getExtras().getString("text","");
			 		Intent intent=new Intent(this,EditorActivity.class);				
			 		intent.putExtra("text","");
			 		intent.putExtra("title",getStringResource("title_enter_surname"));	
			 		intent.putExtra("kbdindex",1);
					startActivityForResult(intent,42);											
			 		break;
			 
			case 8:  phoneNumber=data.getExtras().getString("text","");					 
					 saveNewContact();
				break;
			case 10: selectedNumbers.add(data.getExtras().getString("value"));
						confirmSelection();
				break;
			 case 34: sendSms(data.getExtras().getString("value"));
				break;
			case 42: 
				surname=data.getExtras().getString("text","");
				// Both names empty restarts the add flow from the first name.
				if (firstName.equals("")&& surname.equals("")) {
					 addNewContact();
					 break;
				 } else {									
					Intent intent1=new Intent(this,EditorActivity.class);				
					intent1.putExtra("text",initialText);
					intent1.putExtra("title",getStringResource("msg_phone_number"));	
					intent1.putExtra("allowedkeyboards",allowedKeyboards);
					intent1.putExtra("kbdindex",1);					
			 		intent1.putExtra("min_length",1);
			 		intent1.putExtra("inputtype",InputType.TYPE_CLASS_PHONE);
					startActivityForResult(intent1,8);
				}
					break;
			
				case 43: //edit contact,reload contacts list
					// cursor.move is relative, applied to wherever loadContacts left the reloaded
					// cursor.
					int currentPos=cursor.getPosition();
					loadContacts(filterText);
					cursor.move(currentPos);
					updateView(0);
				 	break;				 
				case 44: //confirm callback for contact deletion								 
				 switch (data.getExtras().getInt("position")) {
				 case 500: 
					 	// Position 500 is the confirming option; null deletes the focused contact.
					 	deleteContact(null);
				 }
				 break;
				case 45: //confirm callback for deletion of selected contacts								 
					 switch (data.getExtras().getInt("position")) {
					 case 500: 
					 		deleteSelected();
					 }
					 break;
					 
				case 48: //callback for choosing the speed dial slot
					// Index 1 clears the slot (the default branch of request 49) and index 2 saves
					// the filter. Index 1 is passed when the slot has no name and index 2 when the
					// filter is empty; e.g. both empty gives {1,2}.
					speedDialSlot=data.getExtras().getInt("position");
					int defaultips[]=new int[]{};
					boolean contactNameIsEmpty=AppContext.instance.prefs.getString("speeddialname"+String.valueOf(speedDialSlot),"").equals("");
					boolean filterIsEmpty=(filterText.length()==0);
					if ((contactNameIsEmpty)&&(filterIsEmpty)) defaultips=new int[]{1,2}; else
									{
										if (contactNameIsEmpty) defaultips=new int[]{1}; else
										if (filterIsEmpty) defaultips=new int[]{2};
									}
					openIndexList(getStringResource("title_speeddial"),R.array.speeddialquestionstr,defaultips,0,49);												 
					break;
				// Position 0 stores the focused contact's name and lookup key, and 2 stores the
				// filter with the id search; any other position removes the slot.
				case 49: if ((speedDialSlot<0) || (speedDialSlot>9)) break;
					
						switch(data.getExtras().getInt("position")){
							case 0:AppContext.instance.prefs.edit().putString("speeddialname"+String.valueOf(speedDialSlot),cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME))).commit();								
									AppContext.instance.prefs.edit().putString("speeddialid"+String.valueOf(speedDialSlot),cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY))).commit();
									 break;
							case 2:AppContext.instance.prefs.edit().putString("speeddialname"+String.valueOf(speedDialSlot),filterText).commit();								
									AppContext.instance.prefs.edit().putString("speeddialid"+String.valueOf(speedDialSlot),"search").commit();
									 break;
							default:
									AppContext.instance.prefs.edit().remove("speeddialname"+String.valueOf(speedDialSlot)).commit();								
									AppContext.instance.prefs.edit().remove("speeddialid"+String.valueOf(speedDialSlot)).commit();								
						}
						showMessage(4,"",getStringResource("msg_changes_saved"),-1);
					
					break;
					
			   case 59: String uri= data.getExtras().getString("uri","");
			   			setRingtone(uri);
			   			break; 
			   case 60: handleRingtoneAction(data.getExtras().getInt("position"));
			   				break;			   					   		
			 }
		 }

	/**
	 * Writes CUSTOM_RINGTONE for the focused contact by lookup key; null clears it. The list is
	 * reloaded and the old position restored so the new value is read back.
	 */
	protected void setRingtone(String uri){
		String contactID=cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
	    ContentValues values = new ContentValues();
	    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri);
	    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts.LOOKUP_KEY + "=?", new String[]{contactID});
	    int pos=cursor.getPosition();
	    loadContacts(filterText);
	    cursor.moveToPosition(pos);
	    updateView(0);
		
	}
	
	/**
	 * Deletes through the lookup URI. Only a null id, meaning the focused contact, reloads the
	 * list. The cursor returns to the old index, or to the last row if that index is gone; e.g.
	 * deleting row 4 of five focuses row 3.
	 */
	protected void deleteContact(String contactID){
		String lookup=contactID;
		if (contactID==null) lookup=cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		if (AppContext.instance.debug) Utils.log(logTag,"deleting contact, id="+lookup);			
		int currentIndex=cursor.getPosition();
		Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookup);
		getContentResolver().delete(uri, null, null);
		if (contactID==null) loadContacts(filterText);
		if (cursor.moveToPosition(currentIndex)||cursor.moveToLast()) 
			updateView(0);
	}

	/**
	 * Checks the focused row first, otherwise scans from the first row. The scan leaves the shared
	 * cursor on the match, or on the last row when there is no match, in which case an empty
	 * string is returned.
	 */
	protected String findDisplayName(String contactID){
		String displayName;
		if (cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)).equals(contactID)) {					
			displayName=cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		} else{
			displayName="";
			if (!cursor.moveToFirst()) return displayName;
			while (!cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)).equals(contactID)) {
				if (cursor.isLast()) return displayName;
				cursor.moveToNext();
			}
			displayName=cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		}
		return displayName;

	}
	
	@Override
	protected void onTouchLower() {
		// In mode 1 a touch on the lower area asks to delete instead of the base behaviour.
		if (this.mode==1){
			confirmDelete();
		} else {
			super.onTouchLower();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Permissions, the iconsmode extra and the button glyphs are assigned before
		// super.onCreate, so they are already set when it runs.
		blocked = true;
		permissions = new String[]{Manifest.permission.READ_CONTACTS, 
    			Manifest.permission.WRITE_CONTACTS,
    			Manifest.permission.CALL_PHONE};
		
		Intent contactsIntent = getIntent();		
		contactsIntent.putExtra("iconsmode",true);
		setIntent(contactsIntent);
		
		button1Text="\uf002";
		button4Text="\uf095";
						
		super.onCreate(savedInstanceState);
	}
}
