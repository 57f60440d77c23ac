/*
 * Shows the device call log one entry at a time, filtered by the call type passed in the launching
 * intent, and runs actions on the current entry. loadArguments checks permissions, reads the call
 * type and the available phone lines, and then reloadCalls queries the log newest first.
 * updateItem displays and speaks the row under the shared cursor, and marks unread missed calls as
 * read. Menu codes 502 and 503 dial through line one or two and may first ask for a prefix in a
 * list dialog; onActivityResultHost writes that answer into pendingChoice and repeats the dial.
 * The contactName and phoneNumber fields are rewritten by loadContact on every display and every
 * search test.
 */
package app.calllog;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;

import app.calendar.CalendarActivity;
import app.contacts.ContactsListActivity;
import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.incall.DialerScreen;
import app.sms.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class CallLogActivity extends CursorListScreen {
	
	/**
	 * Set from the "eventtype" extra; -1 selects every type other than incoming, outgoing and
	 * missed, and -2 means the extra was absent.
	 */
	public int callType=-1;
	public String contactName="";
	public String phoneNumber="";
	public Calendar cal=null;
	/**
	 * 1 selects the line1prefix setting and 2 selects line2prefix; -1 means not chosen yet, and it
	 * is reset to -1 after each dial.
	 */
	public int pendingChoice=-1;
	/**
	 * Entries have the form "id`label", where the part before the backtick is passed to placeCall2
	 * as the line id.
	 */
	public String[] prefixLines=null;
	/**
	 * Index into prefixLines: action 502 sets 0 and action 503 sets 1.
	 */
	public int selectedLine=-1;
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResultHost(requestCode, resultCode, data);
		
		// -1 is Activity.RESULT_OK, so a cancelled dialog or chooser changes nothing.
		if (resultCode!=-1) return;
		
		if (requestCode==107) {
			
			// listposition is zero-based, so position 1 gives pendingChoice 2 and dials with
			// line2prefix.
			this.pendingChoice=data.getExtras().getInt("listposition")+1;
			
			// Repeats the dial on the line remembered in selectedLine; pendingChoice is now set,
			// so the prefix dialog is not shown again.
			this.handleMenuAction(selectedLine==0?502:503);
			
		}
		else if (requestCode==4)
			this.scrollToDate(data.getExtras().getLong("date",0));
		
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity==null) return false;
		this.ready=true;
		// Covers reading and deleting log entries, contact name lookup and placing calls.
		this.pendingPermissions=new String[] {
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE
		};
		intent.putExtra("searchmode",1);
		gestureHandler.fourthLabel="\uf095"; //call
		// A single Calendar reused by updateItem and matchesItem; it must exist before any row is
		// shown or searched.
		cal=Calendar.getInstance();
		return super.canHandleIntent(intent);
	}
		
	@Override
	public void updateItem(int itemId, boolean finalize) {
	
		if (!moveAndShow(itemId,finalize)) return;
		
		// Fills contactName and phoneNumber for this row; showDetails also reads them later.
		loadContact(cursor);
		
		String isRead=cursor.getString(cursor.getColumnIndex(Calls.IS_READ));
		long callDate=Long.parseLong(cursor.getString(cursor.getColumnIndex(Calls.DATE)));
		
		cal.setTimeInMillis(callDate);
	    // Day.month.year on one line, then 24-hour hour:minute after an HTML line break.
	    String formatedDate=String.format("%1$td.%1$tm.%1$tY<br/>%1$tH:%1$tM",cal);
	    
	    bodyView.setText(Html.fromHtml((contactName.equals("")?phoneNumber:contactName)+ "<br/><font color='"+KioskActivity.colors.listTextColor+"'>"+formatedDate+"</font>"));
	    
	    int callDuration=0;
	    
	    try {
	    	// A missing or non-numeric duration leaves 0, and then no duration is spoken.
	    	callDuration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Calls.DURATION)));
		}catch (Exception e) {};
		
		// For 3725 seconds: hours 1, minutes (3725-3600)/60 = 2, seconds 5, giving "01:02:05"; 65
		// seconds gives "01:05"; 0 gives an empty string.
		int hours = callDuration / 3600;
	    int minutes = (callDuration - hours * 3600)/60;
	    int seconds = callDuration - hours * 3600 - minutes*60; 
	    
	    String duration="";
	    
	    if (hours>0) {	    	
	    	duration=String.format("%02d:%02d:%02d",hours,minutes,seconds);
	    }
	    else if (minutes>0 || seconds>0)
	    	duration=String.format("%02d:%02d",minutes,seconds);
	    
	    if (!finalize) 
	    	AppContext.instance.speech.speak(bodyView.getText().toString()+(duration.length()>0?" "+this.translate("msg_duration")+duration:"")+this.buildCountText());
	    
	    // Only unread missed calls are updated, so each missed call becomes read once it is shown.
	    if (callType==Calls.MISSED_TYPE && "0".equals(isRead)) this.markAsRead();
	    
	}
	  	
	@Override
	public boolean matchesItem(Object item, String text) {
	    
	    Cursor cursor=(Cursor)item;
	    // Overwrites the shared contactName and phoneNumber, so after a search they hold the last
	    // row tested.
	    this.loadContact(cursor);
	    
    	// The name and number match case-insensitively; an empty name is skipped, so only the
    	// number and date are tested.
    	if (!"".equals(this.contactName)) {
    		if (this.contactName.toLowerCase().contains(text.toLowerCase())) return true;
    	}
    	
    	if (this.phoneNumber.toLowerCase().contains(text.toLowerCase())) return true;
       
    	long date=Long.parseLong(cursor.getString(cursor.getColumnIndex(Calls.DATE)));
    	cal.setTimeInMillis(date);
    	// Uses a space instead of the line break used on screen, so text typed as "day.month.year
    	// hour:minute" can match.
    	if (String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM",cal).contains(text)) return true;
    	
    	return false;
	}
	
	@Override
	public void selectItem(int position) {
		if (cursor==null || cursor.isAfterLast()) return;
		// Dials on line one straight away; because pendingChoice is already set, the prefix dialog
		// is skipped.
		this.pendingChoice=1;
		this.handleMenuAction(502);
	}

	@Override
	public boolean handleMenuAction(int actionCode) {
		
		switch (actionCode) {
		case 502:
			if (cursor!=null && cursor.getCount()!=0) {
				selectedLine=0;
				
				// With no line list, or only one line, there is nothing to choose, so the line one
				// prefix is used.
				if (this.pendingChoice==-1 && (prefixLines==null || prefixLines.length==1)) this.pendingChoice=1;
				if (this.pendingChoice==-1) {
					AppContext context=AppContext.instance;
					// When both prefixes are empty, the choice would make no difference.
					if ("".equals(context.settings.getString("line1prefix","")) && "".equals(context.settings.getString("line2prefix","")))
						this.pendingChoice=1;
				}
				
				if (this.pendingChoice==-1) {
					// The chosen position comes back as request 107 in onActivityResultHost.
					this.showIntList(this.translate("title_choose_prefix"),R.array.calllines, 107);
					return true;
				}
				
				String number=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
				
				AppContext context=AppContext.instance;
				
				String prefix=context.settings.getString(this.pendingChoice==1?"line1prefix":"line2prefix","");
					
				if (context.debug) AppUtils.logDebug(this.logTag, "dialling... prefix:"+prefix+", number:"+number);
								
				Context ctx = getContextHost();
				// With two or more lines, the id before the backtick of the selected entry is
				// passed, e.g. 3 for "3`Work"; otherwise -1 is passed.
				DialerScreen.placeCall2(ctx,prefix+number,(prefixLines!=null && prefixLines.length>=2?Integer.valueOf(prefixLines[selectedLine].split("`")[0]):-1));
				
				// Reset so the next dial decides again.
				this.pendingChoice=-1;
			}
			break;
		case 503:
			if (cursor!=null && cursor.getCount()!=0) {
				selectedLine=1;
				
				// Mirrors action 502 but defaults to the line two prefix and to line entry index
				// 1.
				if (this.pendingChoice==-1 && (prefixLines==null || prefixLines.length==1)) this.pendingChoice=2;
				if (this.pendingChoice==-1) {
					AppContext context=AppContext.instance;
					if ("".equals(context.settings.getString("line1prefix","")) && "".equals(context.settings.getString("line2prefix","")))
						this.pendingChoice=2;
				}
				
				
				if (this.pendingChoice==-1) {
					this.showIntList(this.translate("title_choose_prefix"),R.array.calllines, 107);
					return true;
				}
				
				String number=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
				AppContext context=AppContext.instance;
				String prefix=context.settings.getString(this.pendingChoice==1?"line1prefix":"line2prefix","");
				
				if (context.debug) AppUtils.logDebug(this.logTag, "dialling... prefix:"+prefix+", number:"+number);
												
				Context ctx = getContextHost();
				DialerScreen.placeCall2(ctx,prefix+number,(prefixLines!=null && prefixLines.length>=2?Integer.valueOf(prefixLines[selectedLine].split("`")[0]):-1));
					
				this.pendingChoice=-1;
			}
			break;
		case 504:
			if (cursor!=null && cursor.getCount()!=0) {
				// Opens the SMS screen with the current number as its only recipient.
				Intent smsActivityIntent = new Intent(getContextHost(), UIUniversalActivity.class);
		    	smsActivityIntent.putExtra("numbers",new String[] {
		    		cursor.getString(cursor.getColumnIndex(Calls.NUMBER))
		    	});
		    	smsActivityIntent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
		    	startActivityHost(smsActivityIntent);
			}
			break;
		case 505:
			if (cursor!=null && cursor.getCount()!=0) {
		    	Intent contactsActivityIntent = new Intent(getContextHost(), UIUniversalActivity.class);
		    	// Passes the current number to the contacts screen as arg1, together with command
		    	// 104.
		    	contactsActivityIntent.putExtra("cmd",104);
		    	contactsActivityIntent.putExtra("arg1",cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));
		    	contactsActivityIntent.putExtra("uiclassname",ContactsListActivity.class.getCanonicalName());
		    	startActivityHost(contactsActivityIntent);
			}
	    	break;
	    case 2:
	    case 3:
	    	// Action 2 deletes entries more than 30 days old; action 3 passes 0, which deletes
	    	// everything up to now.
	    	deleteOldCalls(actionCode==2?30:0);
			break;
	    case 4: //choose date
	    	// Opens the calendar in chooser mode starting today; the picked date returns as
	    	// request 4.
	    	Calendar cal=Calendar.getInstance();
	    	Intent calendarIntent = new Intent(getContextHost(), UIUniversalActivity.class);
	    	calendarIntent.putExtra("date",cal.getTimeInMillis());
	    	calendarIntent.putExtra("chooser",true);
	    	calendarIntent.putExtra("uiclassname",CalendarActivity.class.getCanonicalName());
	    	startActivityForResultHost(calendarIntent,actionCode);
	    	break;
	    case 516:
	    	if (cursor!=null && cursor.getCount()!=0) showDetails();
	    	break;
	    default:
	    	return super.handleMenuAction(actionCode);
		}
		
		return true;
		
	}


	@Override public boolean loadArguments(Intent intent) {
		
		// Stops loading when ensurePermissions reports false.
		if (!this.ensurePermissions()) return false;
		
		// A non-null line list means the screen starts on line one.
		if ((prefixLines=DialerScreen.getSubscriptionLabels(getContextHost(), false))!=null) //available lines as "id`label" entries
			selectedLine=0;
		
		Bundle extras=intent.getExtras();
		if (extras==null) { this.finishActivity(); return false; }
		
		String title=extras.getString("title","");
    	this.callType=extras.getInt("eventtype",-2);
    	// Without an event type the screen cannot build its query, so it closes.
    	if (this.callType==-2) { this.finishActivity(); return false; }
    	// Opening the missed-call list clears the pending missed-items flag.
    	if (this.callType==Calls.MISSED_TYPE) AppContext.instance.missedItemsPending=false;
    	titleView.setText(title);
    	// Must run after callType is set, because the query filters on it.
    	reloadCalls();
    	if (AppContext.instance.debug)
    		AppUtils.logDebug(logTag, "event type:"+callType);
    	
    	return true;
	}
	
	@Override
	public void onSpecialPress() {
		
		// In any state other than 0, the base class handles the key.
		if (this.state!=0) {
			super.onSpecialPress();
			return;
		}
				
		if (cursor!=null && !cursor.isAfterLast()) {
		
			Intent cmd = new Intent(getContextHost(), UIUniversalActivity.class);
	    	cmd.putExtra("title",this.translate("title_event_context"));
	    	cmd.putExtra("position",0);
	    	
	    	// Above API 22 the menu is sent as ready-made strings, so line labels can be appended;
	    	// older versions send resource ids.
	    	if (Build.VERSION.SDK_INT>22) {
	    		
	    		String[] contextMenuStrings=null;
	    		
				// With at most one line, the prefix-line menu is offered only when at least one
				// prefix is configured.
				if (prefixLines==null || prefixLines.length==1) {
					AppContext context=AppContext.instance;
					if ("".equals(context.settings.getString("line1prefix","")) && "".equals(context.settings.getString("line2prefix","")))
						contextMenuStrings=AppUtils.getStringArrays(new int[]{
			    			R.array.generalcall,
	       					R.array.generaleventsonnumber,
	       					R.array.numbertocontactsevents,
	       					R.array.registereventcontextstr
			    		});
					else
						contextMenuStrings=AppUtils.getStringArrays(new int[]{
			    			R.array.calllines,
	       					R.array.generaleventsonnumber,
	       					R.array.numbertocontactsevents,
	       					R.array.registereventcontextstr
			    		});
				}
				else if (prefixLines.length>=2)
	    			contextMenuStrings=AppUtils.getStringArrays(new int[]{
	    				R.string.item_actionsOnNumber_call,
	    				R.array.generalcall,
	       					R.array.generaleventsonnumber,
	       					R.array.numbertocontactsevents,
	       					R.array.registereventcontextstr
	    			});
	    		
	    		// Adds each line's label to the first two items, and changes the second item's
	    		// command from 502 to 503 so that it dials line two.
	    		if (prefixLines!=null) {
	    			if (prefixLines.length>1) {
	    				contextMenuStrings[0]+=": "+prefixLines[0].split("`")[1];
	    				contextMenuStrings[1]+=": "+prefixLines[1].split("`")[1];
	    				contextMenuStrings[1]=contextMenuStrings[1].replace("502`", "503`");
	    			}
	    		}
	    		
	    		cmd.putExtra("stringarray", contextMenuStrings);
	    	}
	    	else {
	    	
	    		AppContext context=AppContext.instance;
	    		if ("".equals(context.settings.getString("line1prefix","")) && "".equals(context.settings.getString("line2prefix","")))
	    			cmd.putExtra("strings", new int[]{
	    							R.array.generalcall,
	       							R.array.generaleventsonnumber,
	       							R.array.numbertocontactsevents,
	       							R.array.registereventcontextstr
	    			});
	    		else 
	    			cmd.putExtra("strings", new int[]{
	    							R.array.calllines,
	       							R.array.generaleventsonnumber,
	       							R.array.numbertocontactsevents,
	       							R.array.registereventcontextstr
	    			});
	    	}
	    		
	    	// Commands for SMS, add to contacts, call on line one and call on line two.
	    	int[] defaultCommands=new int[]{504,505,502,503};
			int[] ceicd=new int[0];
			
			//unknown (hidden) numbers get the number actions disabled
			String shownNumber=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
			// A null number or one starting with "-" is a hidden number, so all four actions are
			// disabled.
			if (shownNumber==null || shownNumber.matches("^-.*"))
				ceicd=defaultCommands;
			
			// Without a line list, a known number has only 504 disabled. For a hidden number the
			// 502 and 503 slots are set to -1, which leaves 504 and 505 disabled; ceicd is the
			// same array as defaultCommands, so that array changes too.
			if (prefixLines==null) {
				if (ceicd.length==0)
					ceicd=new int[]{504};
				else {
					ceicd[3]=-1;
					ceicd[2]=-1;
				}
			}
			
			cmd.putExtra("disableditems",ceicd);
			cmd.putExtra("defaultitem",502);
			
	    	cmd.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
			// The override above handles only requests 107 and 4, so request 103 is left to the
			// base class.
			startActivityForResultHost(cmd,103);
			
			// Clears any earlier choice so that the next dial from this menu decides again.
			this.pendingChoice=-1;
		}
		
	}
	
	/**
	 * Uses the cached name first and looks the number up only when that name is empty; a lookup
	 * that returns the number itself counts as no name.
	 */
	public void loadContact(Cursor cursor) {
		phoneNumber=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
	    contactName=cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
	    if (contactName == null) contactName = "";
	     	 	
	    if (contactName.length() == 0 && phoneNumber != null && phoneNumber.length() > 0) {
	    	contactName = AppUtils.lookupContactName(phoneNumber);
	    	if (contactName != null && contactName.equals(phoneNumber)) contactName = "";
	    }
	     	    
	    // Runs after the lookup, so the translated unknown-number text is never looked up.
	    if (phoneNumber == null || phoneNumber.matches("^-.*")) 
	    	phoneNumber = this.translate("msg_unknown_number");
	}
	
	public void deleteOldCalls(int type) {
		
		Calendar cal=Calendar.getInstance();
		// type is a number of days back: 30 sets the cutoff 30 days before now, and 0 keeps it at
		// now.
		cal.add(Calendar.DAY_OF_YEAR, -1*type);
	    String where = "";
	    String[] args=null;
	       
	    // Uses the same type filter as reloadCalls, so only entries of the listed kind are
	    // deleted.
	    if(callType != -1) {
	    	args=new String[]{String.valueOf(callType),String.valueOf(cal.getTimeInMillis())};
	        where = "type = ? and date < ? ";
	    }
	    else {
	    	args=new String[]{String.valueOf(Calls.INCOMING_TYPE),String.valueOf(Calls.OUTGOING_TYPE),String.valueOf(Calls.MISSED_TYPE),String.valueOf(cal.getTimeInMillis())};
	        where = "type != ? AND type != ? and type != ? and date < ? ";
	    }
	    
	    getContentResolver().delete(Calls.CONTENT_URI, where, args);
	    
	    // Requeries so the cursor no longer points at deleted rows.
	    this.reloadCalls();
	    
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action=event.getAction();
		
		// The call key dials on line two on key down; key up is also consumed so it never reaches
		// the base class.
		if (event.getKeyCode()==KeyEvent.KEYCODE_CALL) {
			if (action==KeyEvent.ACTION_DOWN)
				this.handleMenuAction(503);
			return true;
		}
			
		return super.dispatchKeyEvent(event);
	}
	
	public void reloadCalls() {
		
		String where="";
		String[] args=null;
		
		String[] CURSOR_COLUMNS = new String[] {      
				Calls._ID,         
				Calls.CACHED_NAME, 
				Calls.DATE, 
				Calls.DURATION, 
				Calls.IS_READ,
				Calls.NUMBER,
				Calls.TYPE  
		};
		
		if (callType!=-1) {
			args=new String[]{String.valueOf(callType)};
			where="type = ?";
		}
		else {
			args=new String[]{String.valueOf(Calls.INCOMING_TYPE),String.valueOf(Calls.OUTGOING_TYPE),String.valueOf(Calls.MISSED_TYPE)};
			where="type != ? AND type != ? and type != ? ";
		}
		
		// Closes the old cursor before it is replaced.
		if (cursor!=null) cursor.close();
		cursor=getContentResolver().query(
				Uri.parse(Calls.CONTENT_URI.toString()), CURSOR_COLUMNS,
				where,
				args, 
				Calls.DATE+" DESC"
		);
		
		if (cursor!=null) cursor.moveToFirst();
		
		// An empty or failed query shows both border views.
		if (cursor==null || cursor.getCount()==0) {
			borderTopView.setVisibility(View.VISIBLE); 
    		borderBottomView.setVisibility(View.VISIBLE);
		}
		
		// Displays and speaks the first row.
		updateItem(0,false);
	}
	
	public void scrollToDate(long date) {
		
		if (cursor==null || cursor.getCount()==0) return;
		
		// The current position is kept so it can be restored when no row matches.
		int position=cursor.getPosition(); int firstMatchPosition=-1;
		cursor.moveToFirst();
		
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(date);
		// Sets the limit to midnight at the start of the chosen day.
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		long dateLimit=cal.getTimeInMillis();
		
		// Rows run newest first, so the scan keeps moving the match down while dates are at or
		// after midnight and stops at the first earlier row. The match is therefore the oldest
		// call on or after that day.
		while (!cursor.isAfterLast()) {
			
			Long callDate=cursor.getLong(cursor.getColumnIndex(Calls.DATE));
			
			if (callDate>=dateLimit) firstMatchPosition=cursor.getPosition();
			else if (firstMatchPosition>-1) {
				break;
			}
			
			cursor.moveToNext();
		}
		
		// With no match, a notice is shown and the cursor returns to where it was.
		if (firstMatchPosition==-1)
			this.showNotice(1, "", this.translate("msg_nobooks"));
		else position=firstMatchPosition;
		
		cursor.moveToPosition(position);
		this.updateItem(0, false);
	}
	
	public void markAsRead() {
		String callId=cursor.getString(cursor.getColumnIndex(Calls._ID));
		ContentValues values = new ContentValues();
		values.put(Calls.IS_READ, "1");
		// The row id is written straight into the selection, so only that entry is updated.
		getContentResolver().update(Uri.parse(Calls.CONTENT_URI.toString()), values, Calls._ID+"="+callId, null);
	}
	
	public void showDetails() {
		
		long callDate=Long.parseLong(cursor.getString(cursor.getColumnIndex(Calls.DATE)));
		int callDuration=Integer.parseInt(cursor.getString(cursor.getColumnIndex(Calls.DURATION)));
		
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(callDate);
	    // Includes the weekday name, unlike the list display.
	    String formatedDate=String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM",cal);
		String content=
			AppUtils.formatColoredText(KioskActivity.colors.headerTextColor,this.translate("msg_name"))+" "+AppUtils.formatColoredText(KioskActivity.colors.listTextColor,(contactName.length()==0?this.translate("msg_unknown"):contactName))+"<br/>"+
			AppUtils.formatColoredText(KioskActivity.colors.headerTextColor,this.translate("msg_phone_number"))+" "+AppUtils.formatColoredText(KioskActivity.colors.listTextColor,phoneNumber)+"<br/>"+
			AppUtils.formatColoredText(KioskActivity.colors.headerTextColor,this.translate("msg_date_and_time"))+" "+AppUtils.formatColoredText(KioskActivity.colors.listTextColor,formatedDate)
		;
		
		// Not zero-padded here: 3725 seconds shows as "1:2:5".
		if (callDuration>0) {
			int hours=callDuration/3600;
			int minutes=(callDuration-3600*hours)/60;
			int seconds=callDuration-3600*hours-minutes*60;
			content+="<br/>"+AppUtils.formatColoredText(KioskActivity.colors.headerTextColor,this.translate("msg_duration"))+" "+AppUtils.formatColoredText(KioskActivity.colors.listTextColor,String.valueOf(hours)+":"+String.valueOf(minutes)+":"+String.valueOf(seconds));
		}
		
		// Uses the name and number that updateItem last loaded for the current row.
		this.showNoticeCode(12, this.translate("msg_details"), content, -1);

	}
	
}
