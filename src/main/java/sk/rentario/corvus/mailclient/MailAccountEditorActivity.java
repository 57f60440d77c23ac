/*
 * Lets the user view and edit one mail account's numbered settings, held in an AccountSettings
 * object built from the "accountid" extra. Activating an item goes through returnResult to
 * startStepActivity, which either flips an on/off value in place or opens an editor, list or
 * directory chooser. onActivityResult then checks the returned value and stores it. Outside wizard
 * mode each accepted value is saved at once and the list is redrawn. In wizard mode the screen
 * walks from one wizard item to the next, fills in server defaults from the e-mail domain, and
 * saves everything when no wizard item remains.
 */
package sk.rentario.corvus.mailclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.util.Patterns;

import java.io.File;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;

public class MailAccountEditorActivity extends ListActivity {
	
	/**[regex to test email domain, imap host, imap port, imap username, smtp host, smtp port, smtp username] per provider, the last one matches any domain**/
	protected static final String[] providerPresets = new String[] {
		"^(?i)gmail\\.com$",		"imap.gmail.com", 		"993", "%email%", 	"smtp.gmail.com", 			"465", "%email%", 			
		"^(?i)nextra\\.sk$",		"imap.gts.sk", 			"993", "", 			"smtp.gts.sk", 				"465", "", 				
		"^(?i)seznam\\.cz$", 		"imap.seznam.cz", 		"993", "%email%", 	"smtp.seznam.cz", 			"465", "%email%", 		
		"^(?i)yahoo\\.(com|de|it|fr|es|se|co\\.uk|co\\.nz|com\\.ar|com\\.br)$", 	
									"imap.mail.yahoo.com", 	"993", "%email%", 	"smtp.mail.yahoo.com", 		"465", "%email%",		
		"^(?i)(hotmail|outlook)\\.com$", 		
									"imap-mail.outlook.com","993", "%email%", 	"smtp-mail.outlook.com", 	"465", "%email%",		
		"^.*$",						"", 					"993", "", 			"", 						"465", ""	
		
	};
	protected boolean vizardMode=false;
	//parameters asked for in vizard mode, in this order
	protected int stepIds[]= new int[] {4, 5, 10, 3, 0, 2, 9, 6, 8};

    /**
     * Stays -1 when the caller gives no "accountid"; readExtras then calls finish.
     */
    protected int accountId=-1;
	protected AccountSettings account=null;

	protected void getDeviceCode() {
		//if email changed try to speculate appropriate defaults
		String email=account.getValue(5);
		String domain=email.substring(email.lastIndexOf("@")+1);
		int tmpI=0;
		// On exit tmpI is the start index of the matching row. It reaches providerPresets.length
		// only if no regex matches.
		for(tmpI=0;tmpI<providerPresets.length;tmpI+=7) {
			if(domain.matches(providerPresets[tmpI])) break;
		}
		
		if(tmpI<providerPresets.length) {
			account.setValue(0,providerPresets[tmpI+1]);
			account.setValue(1,providerPresets[tmpI+2]);
			// "%email%" copies the full address into the username; any other preset text leaves
			// the username empty.
			account.setValue(2,providerPresets[tmpI+3].equals("%email%")?account.getValue(5):"");
			account.setValue(6,providerPresets[tmpI+4]);
			account.setValue(7,providerPresets[tmpI+5]);
			account.setValue(8,providerPresets[tmpI+6].equals("%email%")?account.getValue(5):"");
		}	
	}
	
	/**
	 * Opens the input screen for an item, using the item number as the request code, except in the
	 * default branch, which uses selectedItem. A non-null text (a rejected value being re-edited)
	 * takes the place of the stored value.
	 */
	protected void startStepActivity(int currentStep, String text) {
		//send text to editor
		switch(currentStep) {
		case 1:
		case 7:
			//port numbers
			Intent intent = new Intent(this,EditorActivity.class);
			intent.putExtra("title", itemText);
			intent.putExtra("text", text==null?account.getValue(selectedItem):text);
			intent.putExtra("allowedkeyboards", allowedKeyboards);
			// Ports get a phone-style numeric keyboard and must not be empty; onActivityResult
			// then checks that they are positive.
			intent.putExtra("inputtype", InputType.TYPE_CLASS_PHONE);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("min_length", 1);
			startActivityForResult(intent,currentStep);
			break;
		case 14:          //precache messages
		    intent = new Intent(this,ListActivity.class);
            // Preselects the list row that matches the stored precache value; see
            // findPrecacheIndex.
            intent.putExtra("position", findPrecacheIndex(currentStep));
            intent.putExtra("strings", new int[] {R.array.mailaccountprecachemessagesstr});
            intent.putExtra("title", itemText);
            startActivityForResult(intent, currentStep);
            break;
		case 11:
		case 12:
		case 13:
		case 17:
		case 18:
		case 21:
			//on/off switch
			String currentValue=account.getValue(currentStep);
			currentValue=currentValue.length()==0?"true":"";
			account.setValue(currentStep,currentValue);
			account.save(currentStep);
			updateView(0);
			break;
		case 16:  //download directory
			String data=account.getValue(currentStep);
			File dataDirectory=new File(data);
			// If the stored directory is missing or is not a directory, the chooser opens at the
			// root of external storage.
			if(dataDirectory==null || !dataDirectory.exists() || !dataDirectory.isDirectory()) data=Environment.getExternalStorageDirectory().getAbsolutePath();
			
			Intent intent2 = new Intent(this, FileManagerActivity.class);
			intent2.putExtra("directorybrowser", true);
			intent2.putExtra("chooser", true);
			intent2.putExtra("path", data);
            startActivityForResult(intent2, currentStep);		    
			break;
		default: //text, email or password
			intent = new Intent(this,EditorActivity.class);
			intent.putExtra("title", itemText);
			// Items 3 and 9 always open empty, so a stored password is never put into the editor.
			intent.putExtra("text", currentStep==3 || currentStep==9?"":(text==null?account.getValue(selectedItem):text));
			intent.putExtra("kbdindex", 1);
			// Items 15, 8 and 9 may be left empty; every other text item needs at least one
			// character.
			if(currentStep!=15 && currentStep!=8 && currentStep!=9) intent.putExtra("min_length", 1);
			startActivityForResult(intent, selectedItem);
		}

	}
	
	@Override
	protected void readExtras(Bundle intentExtras) {
		// Wizard mode comes from the caller; outside it each change is saved on its own.
		vizardMode=intentExtras.getBoolean("vizardmode", false);
        accountId=intentExtras.getInt("accountid", -1);
		if(accountId==-1) {
			finish();
		}
        account=new AccountSettings(accountId);
	}
	
	@Override
	protected void returnResult(int currentItemCode) {
		// Activating a list item opens that item's input step, starting from its stored value.
		startStepActivity(currentItemCode, null);
	}

	@Override
	protected void updateView(int step) {
		if(!moveCursor(step)) return;
		int selectedItem=this.selectedItem;
		String shadeView=palette.valueColor;
		String messageBoxText;
		String itemValue;
		
		switch(selectedItem) {
		//on/off switches
		case 11:
		case 12:
		case 13:
		case 17:
		case 18:
		case 21:
			// Switch items show the localized on/off word instead of their raw "" or "true" value.
			itemValue=account.getValue(selectedItem).length()>0?getStringResource("msg_on"):getStringResource("msg_off");
			messageBoxText="";
			break;
		//show directory name
		case 16:
			itemValue=account.getValue(selectedItem);
			if(itemValue!=null && itemValue.length()>0) {
				// Only the last path segment is shown: "/sdcard/Download/" loses its trailing
				// slash and is displayed as "/Download".
				if(itemValue.charAt(itemValue.length()-1)=='/') 
					itemValue=itemValue.substring(0, itemValue.length()-1);
				itemValue=itemValue.substring(itemValue.lastIndexOf("/"));
			}
			messageBoxText="";
			break;
		default:
			itemValue=account.getValue(selectedItem);
			messageBoxText="";
			//mask passwords
			if((selectedItem==3 || selectedItem==9) && itemValue.length()>0) {
				// A set password shows as "***", and the spoken text uses the symbol description
				// instead of the raw asterisks.
				messageBoxText=AppContext.Settings2.MessageBox.describeSymbols("***");
				itemValue="***";
			}
		}
		if(itemValue.length()==0) {
			itemValue=getStringResource("msg_undefined");
		}

		String itemColor=shadeView.equals("")?"":"Color='"+shadeView+"'";
		// A disabled item is drawn wholly in the shade color. Otherwise only the value takes
		// palette.valueColor, and only when that color is set.
		if(isItemDisabled(selectedItem)) messageView.setText(Html.fromHtml("<font color='"+palette.shadeView+"'>"+displayText+"<br/>" + itemValue+"</font>"));
		else messageView.setText(Html.fromHtml(displayText+"<br/><font "+itemColor+">"+itemValue+"</font>"));
		
		//select value that will be spoken
		String textItemValue=messageBoxText.length()!=0?messageBoxText:itemValue;
		
		// Speech puts a "not available" prefix before disabled items, then the item label, its
		// value and the counter.
		AppContext.Settings2.MessageBox.speak((hasDelimitedItems && isItemDisabled(selectedItem)?getStringResource("msg_not_available"):"")+itemText + (textItemValue)+ buildCounterSuffix());
	}
	
	/**
	 * Returns the index of the first array entry that starts with the stored value followed by a
	 * backtick, or 0 when none does. A stored "2" looks for an entry beginning "2`".
	 */
	protected int findPrecacheIndex(int currentStep) {
		int returnValue=0;
	    if(currentStep == 14) {
            String v=account.getValue(currentStep);
            String [] s=getResources().getStringArray(R.array.mailaccountprecachemessagesstr);
            if(v!=null && s!=null) {
                 v+="`";
                 for(int z=0;z<s.length;z++) {
                     if(s[z].startsWith(v)) {
                         returnValue = z;
                         break;
                     }
                 }
                 
            }
	    }
	    return returnValue;
	}

	protected boolean containsStep(int currentStep) {
		boolean returnValue=false;
		for(int i=0;i<stepIds.length;i++) {
			if(stepIds[i]==currentStep) {
				returnValue=true;
				break;
			}
		}
		return returnValue;
	}
	@Override
	protected void onActivityResult(int currentStep, int resultCode,
			Intent data) {
		super.onActivityResult(currentStep, resultCode, data);
		// Any result other than OK returns without saving. In wizard mode it also closes the
		// screen, which cancels the rest of the wizard.
		if(resultCode!=Activity.RESULT_OK) {
			if(vizardMode) finish();
			return;
		}
		
		switch(currentStep) {
		case 14:
            int precacheIndex = data.getExtras().getInt("position");
            account.setValue(currentStep, ""+precacheIndex);
            break;
		case 16:
            String newValue = data.getExtras().getString("path", "");
            account.setValue(currentStep, newValue);
            break;
		case 1:
		case 7:
			newValue = data.getExtras().getString("text", "");
			
			try {
				// Rejects non-numeric text, values outside int range, and 0 or less.
				if(Integer.valueOf(newValue)<=0) throw new Exception();
			}catch(Exception e) {
				// Reopens the editor with the rejected text so the user can correct it instead of
				// retyping it; nothing is stored.
				startStepActivity(currentStep, newValue);
				showMessage(1, "", getStringResource("msg_wronginput2")+" "+newValue,0);
				return;
			}
			account.setValue(currentStep, newValue);
			break;
		case 0:
		case 5:
		case 6:
			//verify email address, domain or IP
			newValue = data.getExtras().getString("text", "");
			
			// Item 5 must be a full e-mail address, while items 0 and 6 accept either a domain
			// name or an IP address; empty input is rejected for all three.
			if (newValue.length() == 0
					|| (currentStep == 5 && !Patterns.EMAIL_ADDRESS.matcher(newValue).matches())
					|| (currentStep != 5 && !Patterns.DOMAIN_NAME.matcher(newValue).matches() && !Patterns.IP_ADDRESS.matcher(newValue).matches())
					) {
				startStepActivity(currentStep, newValue);
				showMessage(1, "", getStringResource("msg_wronginput2")+" "+newValue,0);
				return;
			}
			account.setValue(currentStep, newValue);
			break;
		default:
				newValue = data.getExtras().getString("text", "");
				account.setValue(currentStep, newValue);
		}
		// Outside the wizard, only the changed item is saved and the list stays on the same row.
		if(!vizardMode) {
			account.save(currentStep);
			updateView(0);
			return;
		}
		//vizard mode
		if(currentStep==5) {
			//try speculate IMAP, SMTP hosts
			getDeviceCode();
		}
		
		// Moves one row forward, then keeps moving until it reaches a wizard item or the last row.
		updateView(1);
		
		while(!containsStep(selectedItem) && position<items.length-1) {
			updateView(1);
		}
		// When the cursor stops on an item that is not a wizard step, the list is exhausted.
		// Everything is then saved with code 22, OK is returned to the caller and the screen
		// closes. Otherwise the next step's input screen opens.
		if(!containsStep(selectedItem)) {
				account.save(22);
				setResult(Activity.RESULT_OK,new Intent());
				showMessage(4, "", getStringResource("msg_mailaccountcreationvizardfinished"),0);
				finish();
		}else {
			returnResult(selectedItem);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The base list is given its title, start row and the account-parameter string array
        // through the intent.
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[] {R.array.accountparametersstr});
        intent.putExtra("title", getStringResource("title_account"));
        setIntent(intent);
		
		super.onCreate(savedInstanceState);
		// The wizard opens its first step (item 4) immediately instead of waiting for the user to
		// pick an item.
		if(vizardMode) returnResult(stepIds[0]);
	}
}
