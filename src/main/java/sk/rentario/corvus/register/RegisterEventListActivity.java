/*
 * Browses the device call log one entry at a time and acts on the current entry. initFromIntent
 * reads the event type from the launching intent, then getDeviceCode queries the call-log provider
 * into the inherited cursor, and updateView shows the selected row. Numbered commands from keys,
 * the context list or returned results dial, open the SMS or contacts screens, show details or
 * delete entries; deleting runs the query again. updateView fills contactName and phoneNumber, and
 * showDetails reuses them, so details describe the row shown last. Unread missed calls are marked
 * read as they are displayed.
 */
package sk.rentario.corvus.register;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.ListDbActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.contacts.ContactsActivity;
import sk.rentario.corvus.sms.SmsSendActivity;

public class RegisterEventListActivity extends ListDbActivity
{
	/**
	 * A value of -1 lists every call type except 1, 2 and 3, any other value lists only that type,
	 * and -2 marks a missing intent extra.
	 */
	protected int eventType=-1;
	protected String contactName="";
	protected String phoneNumber="";
    
	protected void getDeviceCode() 
	{
		String [] projection=new String[]{
				Calls._ID,
				Calls.CACHED_NAME, 
				Calls.DATE, 
				Calls.DURATION, 
				Calls.IS_READ, 
				Calls.NUMBER,
				Calls.TYPE
			};
			// Android's Calls constants are INCOMING_TYPE=1, OUTGOING_TYPE=2 and MISSED_TYPE=3, so
			// the -1 filter excludes those three and keeps every other type.
			String where=eventType!=-1?
				"type = ?":
				"type != ? AND type != ? and type != ? ";
			
			String[] params=eventType!=-1?
					new String[]{eventType+""}:
					new String[]{3+"", 1+"",2+""};
					
			String sortOrder = "date DESC";
			
            // The previous cursor is closed first because deleteOlderThan calls this method again
            // after deleting rows.
            if(cursor!=null)
            	cursor.close();
            cursor = getContentResolver().query(
            		Uri.parse("content://call_log/calls"), projection, where, 
            		params, sortOrder);
		
			if(cursor !=null)
			cursor.moveToFirst();
            
            // An empty or failed query shows both borders, and updateView(0) is still called
            // afterwards.
            if(cursor==null || cursor.getCount()==0)
            {
				borderTop.setVisibility(View.VISIBLE);
            	borderBottom.setVisibility(View.VISIBLE);
            }
            
        updateView(0);
	}
	
	protected void showDetails()
	{
		// Date and duration come from the cursor, but name and number come from fields set by
		// updateView, so this must run after updateView has shown the same row.
		long date=Long.parseLong(cursor.getString(cursor.getColumnIndex(Calls.DATE)));
		int dur=Integer.parseInt(cursor.getString(cursor.getColumnIndex(Calls.DURATION)));
		
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(date);

		// Produces weekday, day, month, year and 24-hour time, for example "Monday 05. 03. 2024
		// 14:07".
		String dtm=String.format("%1$tA %1$td. %1$tm. %1$tY %1$tH:%1$tM", cal);

		String text=
			Utils.colorize(palette.titleColor,getStringResource("msg_name"))
			+ " " + Utils.colorize(palette.bodyColor,(contactName.length()==0?
				getStringResource("msg_unknown"):
				contactName
			))
			+ "<br/>" + Utils.colorize(palette.titleColor,getStringResource("msg_phone_number"))  
			+ " " + Utils.colorize(palette.bodyColor,phoneNumber)
			+ "<br/>" + Utils.colorize(palette.titleColor,getStringResource("msg_date_and_time"))
			+ " " + Utils.colorize(palette.bodyColor,dtm);
		
		// Calls with zero duration get no duration line. For example, 3725 s gives h=1,
		// m=(3725-3600)/60=2, s=5, shown unpadded as "1:2:5".
		if(dur>0){
			int h=dur/3600;
			int m=(dur-h*3600)/60;
			int s=dur-h*3600-m*60;
			text+="<br/>" +Utils.colorize(palette.titleColor,getStringResource("msg_duration"))  
				+ " " + Utils.colorize(palette.bodyColor,h+":"+String.valueOf(m)+":"+String.valueOf(s));
		}

		this.showMessage(12,getStringResource("msg_details"),text,-1);
	}
	
	protected void markAsRead()
	{
		// The row's _ID is concatenated into the where clause, so only that one call-log entry is
		// updated.
		String id=cursor.getString(cursor.getColumnIndex(Calls._ID));
		ContentValues values = new ContentValues();
		values.put(Calls.IS_READ, "1");

		getContentResolver().update(Uri.parse("content://call_log/calls"), values,
			Calls._ID + "=" + id, null);
	}
	
	@Override
	protected void initFromIntent() 
	{
		// Nothing is read or queried until ensurePermissions returns true.
		if(ensurePermissions())
		{
			Bundle ex=this.getIntent().getExtras();
			if(ex==null)
			{
				this.finish();
				return;
			}
			String title=ex.getString("title","");
			eventType=ex.getInt("eventtype", -2);
			// The -2 default means the intent had no "eventtype" extra, and the screen is
			// finished.
			if(eventType==-2)finish();
			// When viewing missed calls, the shared autoRead setting is switched off.
			if(eventType==Calls.MISSED_TYPE)
				AppContext.Settings2.autoRead=false;

			this.titleView.setText(title);
			
			this.getDeviceCode();
			
			if(AppContext.Settings2.debug)
				Utils.log(logTag,"event type:"+eventType);
		}
	}

	@Override
	protected void returnResult(int requestCode) 
	{
		if(cursor==null || cursor.isAfterLast())
			return;
		
		switch(requestCode)
		{
		default:
			this.handleCommand(502);
		}
	}
	
	@Override
	protected void updateView(int selected) 
	{
		if(!this.moveCursor(selected))
			return;
		
			phoneNumber=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
			contactName=cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
			if(contactName==null)contactName="";
			
			if(contactName.length()==0 && phoneNumber!=null 
				&& phoneNumber.length()>0){
				// When the lookup returns the number itself, the entry is treated as having no
				// name, so the number is shown instead.
				contactName=Utils.lookupName(phoneNumber);
				if(contactName!=null && contactName.equals(phoneNumber))
					contactName="";
			}
			
			// Null numbers and numbers starting with '-' are replaced by the unknown-number text,
			// both for display and for showDetails.
			if(phoneNumber==null || phoneNumber.matches("^-.*"))
				phoneNumber=getStringResource("msg_unknown_number");
			
			String is_read=cursor.getString(cursor.getColumnIndex(Calls.IS_READ));
			long time=Long.parseLong(cursor.getString(cursor.getColumnIndex(Calls.DATE)));
			
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(time);
            String ts = String.format("%1$td.%1$tm.%1$tY<br/>%1$tH:%1$tM", cal); 
			
            String[] dur=new String[1];
			
            String text=(
				contactName.equals("")?
					phoneNumber:
					contactName
				)
				+"<br/>"
				+"<font color='"+palette.bodyColor+"'>"
				+(ts)
				+"</font>";


            this.messageView.setText(Html.fromHtml(text));
			
			int duration=0;
			
			// An unparsable duration leaves duration at 0, which suppresses the duration text
			// below.
			try
			{
				duration=Integer.parseInt(cursor.getString(cursor.getColumnIndex(Calls.DURATION)));
			}
			catch(Exception ex)
			{
				;//skip invalid duration
			}
			
			int h=duration/3600;
			int m=(duration-h*3600)/60;
			int s=duration-h*3600-m*60;
	
			// Hours are shown only when nonzero: 65 s gives "01:05", 3725 s gives "01:02:05", and
			// 0 gives "", so no duration is appended.
			dur[0]=h>0?
				String.format("%02d:%02d:%02d", h,m,s)
				:
				(
					(m>0||s>0)?
						String.format("%02d:%02d", m,s)
						:
						""
					);
			
		
			// The appended line is the plain text of messageView (HTML already rendered), plus the
			// duration and the position counter.
			AppContext.Settings2.MessageBox.append(
				this.messageView.getText().toString()
				+(dur[0].length()>0?" "+getStringResource("msg_duration")+dur[0]:"")
				+buildCounterSuffix()
			);

		
		// Only unread missed calls are written back as read, and only after they have been
		// displayed.
		if(eventType==Calls.MISSED_TYPE && "0".equals(is_read))
			markAsRead();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
	    boolean ret=true;

		int action = event.getAction();
		int keyCode = event.getKeyCode();
		
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_CALL: 
	            if (action == KeyEvent.ACTION_DOWN) 
	            	this.handleCommand(503);
	            break;
	            
			default:
			    ret=super.dispatchKeyEvent(event);
	        	break;
        }
        
        return ret;
    }
	
	@Override
	protected void handleCommand(int id) 
	{
		Uri uri;
		switch(id){
		case 502:
		case 503:
			
			// Commands 502 and 503 share this path and differ only in the preference key for the
			// prefix, which defaults to empty.
			if(cursor==null || cursor.getCount()==0)return;
				
					String number=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
					
					String pfx;
					String ref;
					
					if(id == 502)
					{
						ref="line1prefix";
					}
					else
					{
						ref="line2prefix";
					}
					
					pfx=AppContext.Settings2.Preferences.getString(ref, "");
					// '#' is replaced by its percent encoding so it stays part of the dialled
					// number instead of starting a URI fragment.
					uri=Uri.parse("tel:" + (pfx + number).replaceAll("#", Uri.encode("#")));
					if(AppContext.Settings2.debug)
						Utils.log(logTag,"dialling... prefix:"+pfx+", number:"+number);
					startActivity(new Intent(Intent.ACTION_CALL, uri));
				
			break;			
			case 504:
				if(cursor==null || cursor.getCount()==0)return;
				// The SMS screen receives the current number as a one-element "numbers" array.
				Intent sms=new Intent(this, SmsSendActivity.class);
				String [] urls=new String[]{
					cursor.getString(cursor.getColumnIndex(Calls.NUMBER))
				};
				sms.putExtra("numbers", urls);
				startActivity(sms);
				
			break;
			case 505:
				if(cursor==null || cursor.getCount()==0)return;
				// The contacts screen is opened with command 104 and the raw number as "arg1".
				Intent contact=new Intent(this, ContactsActivity.class);
				contact.putExtra("cmd", 104);
				String conId=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
				contact.putExtra("arg1", conId);
				
				startActivity(contact);
				
			break;
			case 516:
				if(cursor==null || cursor.getCount()==0)return;
				showDetails();					
			break;
			case 2://delete older than 30 days
			case 3://delete all
			
				// Command 2 sets the cutoff 30 days back. Command 3 uses 0 days, so the cutoff is
				// now and every matching entry is deleted.
				int subs=id==2?30:0;
				this.deleteOlderThan(subs);
				
			break;
			default:
				break;
		}
	}
	
	/**
	 * Uses the same type filter as getDeviceCode plus a date cutoff, so only entries of the listed
	 * types are removed, then requeries and redisplays.
	 */
	protected void deleteOlderThan(int days)
	{
	    Calendar minDate = Calendar.getInstance();
	    minDate.add(Calendar.DAY_OF_YEAR, -1 * days);

		String where=eventType!=-1?
			"type = ? and date < ? ":
			"type != ? AND type != ? and type != ? and date < ? ";
		
		String[] params=eventType!=-1?
				new String[]{eventType+"", String.valueOf(minDate.getTimeInMillis())}:
				new String[]{3+"",1+"",2+"",String.valueOf(minDate.getTimeInMillis())};

	    
		getContentResolver().delete(Calls.CONTENT_URI,where,params);
		
		this.getDeviceCode();
	}
	
	@Override
	protected void onHelpRequested() 
	{
		// In mode 0 a context list is opened with result code 103 and 502 as the default item. For
		// unknown or '-'-prefixed numbers, items 0 and 2 are disabled.
		if(mode!=0)
			super.onHelpRequested();
		else
		{
			if(cursor==null || cursor.isAfterLast()) return;
			
			Intent list=new Intent(this, ListActivity.class);
			list.putExtra("title", getStringResource("title_event_context"));
			list.putExtra("position", 0);
			list.putExtra("strings", 
				new int[]
				{
			   		R.array.generaleventsonnumber,
					R.array.numbertocontactsevents,
					R.array.registereventcontextstr,
				}
			);
			String num=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
			list.putExtra("disableditems",
				(num==null || num.matches("^-.*"))?	
					new int[]{0,2}
					:
					new int[]{}
			);
			list.putExtra("defaultitem",502);
			startActivityForResult(list, 103);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        // The blocked flag and the permission list are assigned before super.onCreate runs.
        blocked=true;
        permissions=new String[]{
        	android.Manifest.permission.READ_CALL_LOG,
        	android.Manifest.permission.WRITE_CALL_LOG,
			android.Manifest.permission.READ_CONTACTS,
        	android.Manifest.permission.READ_PHONE_STATE,
        	android.Manifest.permission.CALL_PHONE
        };
        button4Text="\uf095";
        super.onCreate(savedInstanceState);
	}
}
