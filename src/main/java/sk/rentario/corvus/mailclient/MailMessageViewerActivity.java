/*
 * Shows one e-mail message from MailSession.current.message in an editor view and offers reply,
 * reply all, forward and attachment download from a context menu. onCreate checks the account, the
 * message and the network, then starts a thread running MessageLoaderTask. getDeviceCode fills the
 * sender, recipient, subject, date and body fields and the attachment list, and marks the message
 * as seen. renderMessage turns those fields into the editor text. The loaded flag controls which
 * menu items are enabled. An attachment picked from the list (request 90) has its input stream
 * stored in MailSession.current.attachmentStream, and no further download starts while that stream
 * is non-null.
 */
package sk.rentario.corvus.mailclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.FolderClosedException;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

/**
 * This activity shows e-mail message details and its content
 * 
 * 
 */
public class MailMessageViewerActivity extends EditorActivity {
	
	/**
	 * Account ID
	 */
	protected int accountId;
	/**
	 * Flag indicating that message is already loaded
	 */
	protected boolean loaded = false;
	/**
	 * Account object
	 */
	protected AccountSettings account = null;
	/**
	 * Message sender address
	 */
	protected Address sender = null;
	/**
	 * Message recipient addresses
	 */
	protected Address[] recipients = null;
	/**
	 * Message subject
	 */
	protected String subject = null;
	/**
	 * Plain text content
	 */
	protected String plainText = "";
	/**
	 * HTML content
	 */
	protected String htmlText = "";
	/**
	 * Content type received from server
	 */
	protected String contentType = null;
	/**
	 * Message attachments
	 */
	protected ArrayList attachments = new ArrayList();
	/**
	 * Received timestamp of message
	 */
	protected Date receivedDate = null;
	/**
	 * Handler for GUI messages
	 */
	protected Handler handler = new Handler();
	/**
	 * Message loader runnable
	 */
	protected Runnable loadRunnable = new MessageLoaderTask(this);
	/**
	 * Attachment loader runnable for rendering of text and HTML body
	 */
	protected Runnable renderRunnable = new AttachmentLoaderTask(this);
	/**
	 * Message loader thread
	 */
	protected Thread loaderThread;
	
	
	/**
	 * Ask server for message details
	 */
	protected void getDeviceCode() {
		Object content;
		try {
			// Taking element 0 assumes the message has a From address; if it does not, the
			// exception is caught below and rethrown.
			sender = MailSession.current.message.getFrom()[0];
			subject = MailSession.current.message.getSubject();
			if (subject==null) subject="";
			recipients = MailSession.current.message.getAllRecipients();
			contentType = MailSession.current.message.getContentType();
			// SEEN is set only when it is missing, so a message that has already been read is not
			// flagged again.
			if (!MailSession.current.message.getFlags().contains(Flags.Flag.SEEN)){
				MailSession.current.message.setFlag(Flags.Flag.SEEN, true);
			}
			// JavaMail returns a String for a single text body and a Multipart for multipart
			// messages; any other content type ends in the exception below.
			content = MailSession.current.message.getContent();
			receivedDate = MailSession.current.message.getReceivedDate();
			if (content instanceof java.lang.String) {
				plainText = (String) content;
			} else if (content instanceof Multipart){
				collectParts(content);
			} else throw new Exception("Unknown type of message" + content.toString());

		} catch (Throwable e) {
			// rethrow lets the original exception, for example a MessagingException, leave this
			// method unwrapped, even though the method declares no checked exceptions.
			throw rethrow(e);
		}
	}

	@Override
	/*
	 * Builds list of disabled context menu items
	 */
	protected int[] buildDisabledItems(){
		// Before loading, all four message actions handled in handleMenuAction (10 to 13) are
		// disabled.
		if (!loaded) return new int[]{
				10,
				11,
				12,
				13
		};
		// Item 13, the attachment list, stays disabled when there are no attachments or while a
		// download still holds the session stream.
		if (attachments.size() == 0 || MailSession.current.attachmentStream != null )
		{
			return new int[]{
					13
			};
		} else {
			return new int[]{};
		}
	}
	
	/**
	 * Render GUI when message is loaded.
	 */
	protected void renderMessage(){
		StringBuilder buffer = new StringBuilder();
		String address = sender.toString();
		address = Utils.decodeText(address);
		
		buffer.append(Utils.colorText(palette.titleColor,new StringBuilder(getStringResource("msg_from")).append(" ").toString()));
		// Putting a space after "<" keeps Html.fromHtml from reading an address such as "Name
		// <a@b>" as a tag and dropping it.
		buffer.append(new StringBuilder(Utils.colorText(palette.bodyColor,address.replace("<","< "))).append("<br/>").toString());
		buffer.append(Utils.colorText(palette.titleColor,getStringResource("msg_to")));
		if (recipients == null || recipients.length == 0){
			buffer.append(new StringBuilder(Utils.colorText(palette.bodyColor,getStringResource("msg_empty_list"))).append("<br/>").toString());
		} else {	
			for (int i=0; i < recipients.length; i++){
				buffer.append(new StringBuilder(Utils.colorText(palette.bodyColor,Utils.decodeText(recipients[i].toString().replace("<","< ")))).append("<br/>").toString());
			}
		}	
		buffer.append(Utils.colorText(palette.titleColor,getStringResource("msg_date_and_time")));
		buffer.append(new StringBuilder(Utils.colorText(palette.bodyColor,receivedDate.toLocaleString())).append("<br/>").toString());
		buffer.append(Utils.colorText(palette.titleColor,getStringResource("msg_subject")));
		buffer.append(new StringBuilder(Utils.colorText(palette.bodyColor,subject)).append("<br/><br/>").toString());
		String body = "";
		// Plain text takes priority. A string body is stripped of tags only when the whole message
		// is text/html. In a multipart/alternative message with both parts, the plain part is used
		// and the HTML part is ignored.
		if (plainText != null && plainText.length()>0) {
			if (contentType.toUpperCase().contains("TEXT/HTML")){
				body = Jsoup.clean(
						plainText,
						"",
						Whitelist.none(),
						new Document.OutputSettings().prettyPrint(false)
				);
			} else {
				body = plainText;
			}
		} else if (htmlText != null && htmlText.length() > 0) {
			// Whitelist.none() removes every tag and keeps only the text, so HTML-only messages
			// show as plain text.
			body = Jsoup.clean(
					htmlText,
					"",
					Whitelist.none(),
					new Document.OutputSettings().prettyPrint(false)
			);
		}
		editText.setText(Html.fromHtml(buffer.toString())
				);
		// Removes &nbsp; entities and collapses any run of two or more line-break characters into
		// one newline, so "a\r\n\r\nb" becomes "a\nb" while a single "\n" stays.
		editText.append(body.replaceAll("&nbsp;", "").replaceAll("[\r\n][\r\n][\r\n]*", "\n"));
	
		editText.setSelection(editText.getText().toString().indexOf(getStringResource("msg_subject")));
	}
	
	/**
	 * Call forward context menu function - build text of message from original one with addition of account footer
	 */
	protected void forwardMessage(){
		// The forwarded body is the whole editor text, headers included, with account setting 15
		// appended after it. No "to" extra is sent.
		StringBuilder text = new StringBuilder().append("\n\n" + getStringResource("msg_originalmessage")+ "\n" + editText.getText().toString()).append("\n" + account.getSetting(15));
		Intent intent = new Intent(this, MailSendMailActivity.class);
    	intent.putExtra("accountid",accountId);
    	String lead = "";
    	// The prefix check ignores case, so a subject such as "Fwd: x" is not given a second
    	// prefix.
    	if (!subject.toUpperCase().startsWith("FWD:")){
			lead = "FWD: ";
		}	
    	intent.putExtra("subject",lead + subject);
    	intent.putExtra("BODY", text.toString());
		intent.putExtra("position",0);
    	startActivity(intent);
	}
	
	/**
	 * Show list of attachments for further processing
	 */
	protected void showAttachments(){
		if (attachments.size() == 0) return;
		String[] strings = new String[attachments.size()];
		try {
			for (int i = 0; i < strings.length ; i++) {
				// Each entry has the form "index`name size", built from the part's decoded file
				// name and formatted size. A missing file name appears as "null".
				strings[i] = new StringBuilder(String.valueOf(i)).append("`").append(Utils.decodeText(new StringBuilder(String.valueOf(((BodyPart)attachments.get(i)).getFileName())).append(" ").append(Utils.formatSize(((BodyPart)attachments.get(i)).getSize(),false)).toString())).toString();
			}
		} catch (Exception me){
			showMessage(1, "", me.getLocalizedMessage(), -1);
			return ;
		}	
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("position",0);
		intent.putExtra("stringarray",strings);
		intent.putExtra("title",getStringResource("title_attachments"));
		// The picked entry comes back in onActivityResult under request code 90.
		startActivityForResult(intent, 90);
	}
	
	/**
	 * Collect part from message 
	 * @param content Mime part as Object
	 * @throws IOException if error occures
	 * @throws MessagingException if error occures
	 */
	protected void collectParts(Object content) throws FolderClosedException, MessageRemovedException, MessagingException, IOException{
		    if (content == null) return;
		    Multipart parts = ((Multipart)content);
		    // Parts are visited in order, and nested multiparts are searched recursively, so text
		    // and attachments inside a multipart/alternative within a multipart/mixed are still
		    // found.
		    for (int i = 0 ; i < parts.getCount();i++){
				BodyPart bp = parts.getBodyPart(i);
				if (bp.getContent() instanceof Multipart) {
					collectParts(bp.getContent());
				} else {
					String disp = bp.getDisposition();
					if (disp != null) disp = disp.toUpperCase();
					// Only parts with an explicit ATTACHMENT disposition are listed. Other
					// text/plain and text/html parts are appended to the body strings, and any
					// remaining parts, such as inline images, are dropped.
					if ("ATTACHMENT".equals(disp)){
						attachments.add(bp);
					} else {
						if (bp.isMimeType("text/plain")){
							plainText += bp.getContent().toString();
						}
						if (bp.isMimeType("text/html")){
							htmlText += bp.getContent().toString();
						}
					}	
				}    
			}  
    }
	
	@Override
	/* (non-Javadoc)
	 * @see sk.rentario.corvus.editor.EditorActivity#handleMenuAction(int)
	 */
	protected void handleMenuAction(int action){
		switch (action) {
    	case 10 : replyMessage(false);break;
    	case 11 : replyMessage(true);break;
    	case 12 : forwardMessage();break;
    	case 13 : showAttachments();break;
		default: super.handleMenuAction(action);
		}
	}
	

	/**
	 * Reply to message
	 * @param all If false replies only for sender otherwise replies to all members of
	 * addresses list except account address
	 */
	protected void replyMessage(boolean all){
		StringBuilder addresses = new StringBuilder();
		// The sender always comes first, and every address is followed by a comma, including the
		// last one.
		addresses.append(new StringBuilder(sender.toString()).append(",").toString());
		if (all && recipients != null) {
			for(int i = 0; i < recipients.length; i++) {
				// Recipients whose address contains account setting 5, compared without regard to
				// case, are left out of a reply to all.
				if (!recipients[i].toString().toUpperCase().contains(account.getSetting(5).toUpperCase()))
					addresses.append(new StringBuilder(recipients[i].toString()).append(",").toString());
			}
		}
		StringBuilder text = new StringBuilder();
		// Setting 13 decides whether the current editor text is quoted; the footer from setting 15
		// is always added.
		if ("true".equals(account.getSetting(13))){
			text.append("\n\n" + getStringResource("msg_originalmessage")+ "\n" + editText.getText().toString());
		}
		text.append("\n" + account.getSetting(15));
		Intent intent = new Intent(this, MailSendMailActivity.class);
    	intent.putExtra("accountid",accountId);
    	intent.putExtra("to",addresses.toString());
    	String lead = "";
    	if (!subject.toUpperCase().startsWith("RE:")){
			lead = "RE: ";
		}	
    	intent.putExtra("subject",lead + subject);
    	intent.putExtra("BODY", text.toString());
		intent.putExtra("position",0);
    	startActivity(intent);
	}
	
	@Override
	/*
	 * Override standard method call for context menu
	 */
	protected void onHelpRequested() {
		// Outside mode 0 the editor's own help is used. In mode 0 the message actions and the view
		// actions are shown together, with buildDisabledItems greying out the unavailable ones.
		if (mode != 0)
			super.onHelpRequested();
		else {
	        Intent intent = new Intent(this,ListActivity.class);
			intent.putExtra("title", getStringResource("title_message"));
			intent.putExtra("position",0);
	        intent.putExtra("strings",new int[]{R.array.mailmessageviewercontextstr,R.array.viewcontextstr});
			intent.putExtra("disableditems",buildDisabledItems());
			startActivityForResult(intent,13);
		}
	}
	

	@Override
	 /* (non-Javadoc)
	 * @see sk.rentario.corvus.editor.EditorActivity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor handles its own request codes first; only request 90, the attachment picker,
        // is handled here.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 90: 
        	if (resultCode == Activity.RESULT_OK){
				Bundle results = data.getExtras();
				downloadAttachment(results.getInt("position"));
			}
            break; 
        }
    }
	
	/**
	 * Build name of candidate file which does not collide with an existing file in download dir.
	 * @param fileName Name of file
	 * @return Path to file name
	 */
	protected String uniqueFilePath(String fileName){
		String path = null;
		// Only the last name component is used inside the download dir
		fileName = new File(fileName).getName();
		// The last dot splits the name, so "report.tar.gz" gives the name "report.tar" and the
		// extension ".gz".
		int dot = fileName.lastIndexOf(".");
		// Names without extension keep the whole name
		if (dot < 0) dot = fileName.length();
		String extension = fileName.substring(dot);
		String name = fileName.substring(0,dot);
		String subdir = account.getSetting(16);
		// Returns null when the download directory from setting 16 does not exist.
		if (!new File(subdir).exists()){
			return null;
		}
		File file = new File(subdir,name+extension);
		String seq = "";
		// On a collision, a three-digit number goes before the extension, for example
		// "report001.pdf", then "report002.pdf", until a free name is found.
		if (file.exists()) {
			int num = 1;
			while (true){
				seq = String.format("%1$03d", num);
				file = new File(subdir,name+seq+extension);
				if (file.exists()){
					num+=1;
				} else {
					break;
				}
			}
		}
		path = subdir + "/" + name + seq +extension;
		return path;
	}
	
	/**
	 *  Run attachment downloader activity
	 * @param num Number of attachment in collection
	 */
	protected void downloadAttachment(int num){
		// Only one attachment stream can be held in the session at a time, so a new download is
		// refused while one is pending.
		if (attachments.size() == 0 || MailSession.current.attachmentStream != null) return ;
		BodyPart part = ((BodyPart)attachments.get(num));
		try {
			String sessionFilePath = uniqueFilePath(Utils.decodeText(part.getFileName()));
			// An input stream cannot travel in an Intent, so it is handed to the downloader
			// activity through the shared session.
			MailSession.current.attachmentStream = part.getInputStream();
	    	Intent intent = new Intent(this, MailAttachmentDownloaderActivity.class);
    		intent.putExtra("filepath",sessionFilePath);
    		intent.putExtra("filesize",part.getSize());
	    	startActivity(intent);
		} catch (Exception e){
			 showMessage(1, "", e.getLocalizedMessage(), -1);
		}
	}
	
	
	@Override
	/* (non-Javadoc)
	 * @see sk.rentario.corvus.editor.EditorActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		//Build API parameter for parent activity
		blocked = true;
        Intent intent = getIntent();
        intent.putExtra("title",getStringResource("title_message"));
        intent.putExtra("position",0);
        intent.putExtra("allowedkeyboards",allowedKeyboards);
        intent.putExtra("text",getStringResource("msg_wait"));
        setIntent(intent);
		super.onCreate(savedInstanceState);
        // The account id is read after super.onCreate, from the same intent that was passed to
        // setIntent.
        accountId = intent.getIntExtra("accountid",-1);
        if (accountId != -1)
        	account = new AccountSettings(accountId);
        // The viewer needs both a valid account and a message already placed in the session by the
        // caller.
        if (accountId == -1 || account == null || MailSession.current.message == null) {
        	finish();
        } else if (!Utils.isNetworkConnected()) {
			showMessage(1, "", getStringResource("msg_netconnectionerror"), -1);
			finish();
		} else {
			//Add message loader thread to execution 
        	loaderThread = new Thread(loadRunnable);
    		loaderThread.start();
		}

	}

	/**
	 * Rethrows any throwable without wrapping it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the object is thrown with its real type.
		// Callers write "throw rethrow(e)" so that the compiler sees the method end there.
		throw (T) thrown;
	}

}
