/*
 * Lets the user view and edit one mail account's settings, either freely item by item or as a
 * guided wizard that walks through a fixed set of items. Settings come from AccountSettings, built
 * from the "accountid" extra; each item opens an editor, picker or directory chooser whose request
 * code is the setting index, and onActivityResultHost validates and stores what comes back. In
 * wizard mode, entering the address fills server presets from PROVIDER_PRESETS, and the screen
 * then advances to the next wizard item until none is left, when it saves everything and returns
 * RESULT_OK. Outside wizard mode each change is saved on its own.
 */
package app.mail.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Patterns;

import java.io.File;

import app.core.KioskActivity;
import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class AccountWizard extends ListScreen {

	/**
	 * True when the caller asked for the guided flow; it changes cancel handling, stepping and
	 * saving in onActivityResultHost.
	 */
	public boolean vizardMode=false;
	/**
	 * Setting indices the wizard asks for. Stepping checks only membership while moving down the
	 * list, so apart from the first entry, which canHandleIntent opens, the order here does not
	 * decide the visiting order.
	 */
	public int[] vizardSteps={
		4,
		5,
		10,
		3,
		0,
		2,
		9,
		6,
		8
};
	public int accountId=-1;
	public AccountSettings account=null;

/**
 * Scanned in blocks of seven from the start, so the first matching domain pattern wins and the
 * catch-all "^.*$" block must stay last.
 */
public static final String[] PROVIDER_PRESETS={
    //each provider takes 7 entries:
    //domain pattern
    //imap server
    //imap port
    //imap user name ("%email%" means the account's address, empty leaves it blank)
    //smtp server
    //smtp port
    //smtp user name (same as imap user name)
    //gmail
    "^(?i)gmail\\.com$",
    "imap.gmail.com",
    "993",
    "%email%",
    "smtp.gmail.com",
    "465",
    "%email%",
    //nextra
    "^(?i)nextra\\.sk$",
    "imap.gts.sk",
    "993",
    "",
    "smtp.gts.sk",
    "465",
    "",
    //seznam
    "^(?i)seznam\\.cz$",
    "imap.seznam.cz",
    "993",
    "%email%",
    "smtp.seznam.cz",
    "465",
    "%email%",
    //yahoo
    "^(?i)yahoo\\.(com|de|it|fr|es|se|co\\.uk|co\\.nz|com\\.ar|com\\.br)$",
    "imap.mail.yahoo.com",
    "993",
    "%email%",
    "smtp.mail.yahoo.com",
    "465",
    "%email%",
    //hotmail/outlook
    "^(?i)(hotmail|outlook)\\.com$",
    "imap-mail.outlook.com",
    "993",
    "%email%",
    "smtp-mail.outlook.com",
    "465",
    "%email%",
    //generic
    "^.*$",
    "",
    "993",
    "",
    "",
    "465",
    ""
};
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// Cancelling any editor aborts the whole wizard, while in normal mode it just leaves the
		// setting unchanged.
		if(resultCode!=Activity.RESULT_OK) {
			if(vizardMode) finishActivity();
			return;
		}
		String inputText="";
		switch(requestCode) {
    case 0:
    case 5:
    case 6:
    inputText=(data.getExtras().getString("text",""));//text entered by the user
    // Server names (0, 6) must be a domain name or an IP address, and the address (5) must be an
    // email address; an empty entry is always rejected. A rejected entry reopens the same editor
    // with the bad text kept and shows a notice.
    if(inputText.length()==0||((requestCode==5&&!Patterns.EMAIL_ADDRESS.matcher(inputText).matches()))||((requestCode!=5)&&!Patterns.DOMAIN_NAME.matcher(inputText).matches()&&!Patterns.IP_ADDRESS.matcher(inputText).matches())) {
    openEditor(requestCode,inputText);
    showNoticeCode(1,(""),translate("msg_wronginput2")+" "+inputText,0);
    return;
    }
    // The request code equals the setting index, so the result is stored straight into that slot.
    account.setValue(requestCode,inputText);
    break;
    case 1:
    case 7:
    inputText=(data.getExtras().getString("text",""));//text entered by the user
    try {
    // A non-number throws, and zero or less is thrown for here too, so both reach the same retry path.
    if(Integer.valueOf(inputText)<=0) throw new Exception();
    } catch(Exception e) {
    openEditor(requestCode,inputText);
    showNoticeCode(1,(""),translate("msg_wronginput2")+" "+inputText,0);
    return;
    }
    account.setValue(requestCode,inputText);
    break;
    case 14:
    // The precache picker returns a list position, which is stored as its decimal text, for
    // example position 2 becomes "2".
    account.setValue(requestCode,((data.getExtras().getInt("position"))+""));
    break;
    case 16:
    account.setValue(requestCode,(data.getExtras().getString("path","")));//chosen directory
    break;
    default://edit boxes
    account.setValue(requestCode,(data.getExtras().getString("text","")));//text entered by the user
    break;
}
if(vizardMode) {
    // Filling presets right after the address lets the later server, port and user-name steps
    // start with suggested values.
    if(requestCode==5) fillFromProvider();
    //advance to the next wizard step
    do {
    // Moves one item at a time and stops at the next wizard item or at the last list item,
    // whichever comes first.
    updateItem(+(1),false);
    } while(!isInVizardSteps(currentItem)&&itemIndex<=items.length-1-1);
    if(isInVizardSteps(currentItem)) {
    selectItem(currentItem);
      } else {
      // No wizard item is left, so every setting, defaults included, is written at once with the
      // save-all index.
      account.save(22);
      setResultHost(Activity.RESULT_OK, new Intent());
      showNoticeCode(4, (""), translate("msg_mailaccountcreationvizardfinished"), 0);
      finishActivity();
    }
    } else {
    // Outside the wizard only the changed setting is persisted, then the current item is redrawn
    // with the new value.
    account.save(requestCode);
    updateItem(0,false);
    }
}


@Override
public boolean canHandleIntent(Intent intent) {
    if(activity==null) return false;
    intent.putExtra("position",(0));
    intent.putExtra("strings",new int[] {R.array.accountparametersstr});
    intent.putExtra("title",translate("title_account"));
if(!super.canHandleIntent(intent)) return false;
 // In wizard mode the first step's editor opens as soon as the screen is set up.
 if(!vizardMode) return true;
 selectItem(vizardSteps[0]);
 return true;
}
	@Override
	public void updateItem(int newIndex, boolean resetTimer) {
    // Nothing is drawn or spoken when moveAndShow refuses the move.
    if(!moveAndShow(newIndex,resetTimer)) return;
    String passwordStarText = ("***");
    String speaksPassword=("");
    String passwordCol=KioskActivity.colors.highlightColor;
    // Becomes a font attribute such as "Color='<highlight>'" only when a highlight color is set;
    // otherwise the value is shown without a color attribute.
    if(!passwordCol.equals(("")))  passwordCol=("Color='"+passwordCol+"'");
String textValue=account.getValue(currentItem);
  switch(currentItem) {
	    case 11:
	    case 12:
	    case 13:
	    case 17:
	    case 18:
	    case 21:
	    // Switches show on when their stored text is non-empty and off when empty, matching the
	    // toggle in openEditor.
	    textValue=translate(account.getValue(currentItem).length()>0?"msg_on":"msg_off");
	    break;
	    case 16:
textValue=account.getValue(16);
if(textValue!=null) {
// Shows only the last path segment: "<dataDir>/attachments/" loses its trailing slash and becomes
// "/attachments", the slash kept.
if(textValue.charAt(textValue.length()-1)=='/') textValue=textValue.substring(0,textValue.length()-1);
textValue=textValue.substring(textValue.lastIndexOf("/"));
}
	    break;
	    case 3:
	    case 9:
	    // A set password is shown and spoken as stars, never as its text; an empty one falls
	    // through to the undefined text below.
	    if(account.getValue(currentItem).length()>0) {
	    	textValue=passwordStarText;
	    	speaksPassword=AppContext.instance.speech.expandSymbols(passwordStarText);
	    	}
	    break;
	    default://edit boxes
	    break;
	}
    if(textValue.length()==0) textValue=translate("msg_undefined");
if(isDisabled(currentItem)) {
bodyView.setText(Html.fromHtml("<font color='"+KioskActivity.colors.disabledColor+"'>"+(displayText)+"<br/>"+textValue+"</font>"));
} else {
bodyView.setText(Html.fromHtml((displayText)+"<br/><font "+passwordCol+">"+textValue+"</font>"));
}
 // For every item but a set password, speech reads the same text that is displayed.
 if(speaksPassword.length()==0) speaksPassword=textValue;
    if(!resetTimer) AppContext.instance.speech.speak((((hasCodes&&isDisabled(currentItem))?translate("msg_not_available"):"")+currentText+speaksPassword+buildCountText()));
	}

	@Override
	public void selectItem(int index) {
// Selecting opens the editor with the stored value, since null means no override.
openEditor(index,null);
	}

	@Override
	public void onArgumentsLoaded(Bundle extras) {
		vizardMode=extras.getBoolean("vizardmode",false);
accountId=extras.getInt("accountid",-1);
// An account id must be supplied; without one the screen closes.
if(accountId==-1) finishActivity();
account=new AccountSettings(accountId);
	}
	public void fillFromProvider(){
    String email=account.getValue(5);
    String domain=email.substring(email.lastIndexOf("@")+1);
    int i;
    // Leaves i at the start of the first block whose pattern matches the whole domain.
    for(i=0;i < PROVIDER_PRESETS.length&&!domain.matches(PROVIDER_PRESETS[i]);i+=7);
if(PROVIDER_PRESETS.length<=i) return;
account.setValue(0,PROVIDER_PRESETS[i+1]);//imap server
account.setValue(1,PROVIDER_PRESETS[i+2]);//imap port
// "%email%" puts the full address in as the user name; any other preset value clears the field.
account.setValue(2,(PROVIDER_PRESETS[i+3].equals("%email%")?account.getValue(5):""));//imap user name
account.setValue(6,PROVIDER_PRESETS[i+4]);//smtp server
account.setValue(7,PROVIDER_PRESETS[i+5]);//smtp port
account.setValue(8,(PROVIDER_PRESETS[i+6].equals("%email%")?account.getValue(5):""));//smtp user name
	}
	public int findPrecacheIndex(int index) {
	// Looks for the first picker entry starting with the stored value plus a backtick, for example
	// "10" matches an entry beginning "10`"; with no match, or for any other index, position 0 is
	// preselected.
	if(index==14) {
	String token=account.getValue(index);
	String[] strings=getResources2().getStringArray(R.array.mailaccountprecachemessagesstr);
	if(token!=null&&strings!=null) {
	token+="`";
	for(int i=0;i<strings.length;i++)if(strings[i].startsWith(token)) return i;
	}
	}
	return 0;
	}

	public void openEditor(int index, String value) { //value, if not null, is shown instead of the stored one
Intent intent;
switch(index){
	case 1:
	case 7:
	intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
	intent.putExtra("title",currentText);
	// The value passed in wins over the stored one, which is how a rejected entry reappears for
	// correction.
	intent.putExtra("text",(value==null?account.getValue(currentItem):value));
	intent.putExtra("allowedkeyboards",ToneSequences.beepPattern);
	intent.putExtra("inputtype",3);
	intent.putExtra("kbdindex",1);
	intent.putExtra("min_length",1);
	intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());
	startActivityForResultHost(intent,index);
	return;
	case 14:
	intent=new Intent(this.getContextHost(), UIUniversalActivity.class);
	intent.putExtra("position",findPrecacheIndex(index));
	intent.putExtra("strings",new int[] {R.array.mailaccountprecachemessagesstr});
	intent.putExtra("title",currentText);
	intent.putExtra("uiclassname",ListScreen.class.getCanonicalName());
	startActivityForResultHost(intent,index);
  return;
   case 16:
   String path=account.getValue(index);
   File file=new File(path);
    // When the stored path is not an existing directory, browsing starts at the external storage
    // root instead.
    if(!file.exists()||!file.isDirectory()) {
    path=Environment.getExternalStorageDirectory().getAbsolutePath();
    }
//directories
intent=new Intent(this.getContextHost(), UIUniversalActivity.class);
intent.putExtra("directorybrowser",true);
intent.putExtra("chooser",true);
intent.putExtra("path",path);
intent.putExtra("uiclassname",FileBrowserActivity.class.getCanonicalName());
startActivityForResultHost(intent,index);
return;
  case 11:
  case 17:
  case 18:
  case 12:
  case 13:
  case 21:
  //switches toggle directly
  account.setValue(index,((account.getValue(index).length()==0?"true":"")));
  account.save(index);
  updateItem(0,false);
return;
default:
	intent=new Intent(this.getContextHost(), UIUniversalActivity.class);
	intent.putExtra("title",currentText);
	// Passwords always open empty, so the stored password is never shown in the editor.
	intent.putExtra("text",(index!=3&&index!=9?(value==null?account.getValue(currentItem):value):""));
	intent.putExtra("kbdindex",1);
	// Every text field requires at least one character except 15, 8 and 9, which may be left
	// empty.
	if(index!=15&&index!=8&&index!=9) intent.putExtra("min_length",1);
	intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());
	// Uses currentItem as the request code, so the result is stored under the item on screen.
	startActivityForResultHost(intent,currentItem);
	return;
	}
}
/**
 * Linear membership test over the wizard steps, used both to stop stepping and to decide whether
 * the wizard is finished.
 */
public boolean isInVizardSteps(int index){
int i=0;
for(;i < vizardSteps.length;i++) if(vizardSteps[i] == index) return true;
return false;
}

}
