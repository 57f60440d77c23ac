/*
 * Lets the user compose an e-mail through a spoken list dialog and send it over SMTP with
 * JavaMail. Item indexes drive the flow: selectItem opens an editor, contact picker or attachment
 * list under a request code equal to the item index (90 for attachments), and onActivityResultHost
 * routes the result into the To, Cc or Bcc sets, the subject, the body or the attachment paths.
 * Index 5 runs sendTask on a worker thread, which builds and sends the message in sendMail and
 * then tries to file a copy in the account's IMAP sent folder. While the sending flag is set,
 * selection is ignored and updateItem shows only a wait message.
 */
package app.mail.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.contacts.ContactsListActivity;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ComposeMailActivity extends ListDialogActivity
{
	// Account settings
	public int accountId = -1;
	/**
	 * Null until onArgumentsLoaded builds it from accountId; appendToSentFolder and sendMail read
	 * every server setting from it by numeric index.
	 */
	public AccountSettings account = null;
	public String fromAddress = "";
	public String fromName = "";

	// Recipients
	public Set<InternetAddress> toRecipients = new HashSet<InternetAddress>();
	/**
	 * Cc and Bcc are hash sets like toRecipients, so adding an address equal to one already held
	 * changes nothing, and iteration order is not the order entered.
	 */
	public Set<InternetAddress> ccRecipients = new HashSet<InternetAddress>();
	public Set<InternetAddress> bccRecipients = new HashSet<InternetAddress>();

	// Attachments
	public String[] attachmentPaths = new String[0];

	// Additional info
	public String subject = "";
	public String body = "";
	public String inReplyTo = "";

	/**
	 * Created with the activity and bound to that thread's looper, so the worker thread can post
	 * the failure notice back to it.
	 */
	public Handler handler = new Handler();

	public Thread sendThread;
	/**
	 * Set on the UI thread before the worker starts and cleared by the worker when it ends,
	 * whether the send succeeded or failed.
	 */
	public boolean sending = false;

	/**
	 * Runs on sendThread; sendMail blocks on network I/O, so it must not run on the UI thread.
	 */
	public Runnable sendTask = new Runnable()
	{
		public void run()
		{
			// Send mail
			try
			{
				sendMail();
				
				// Reached only if Transport.send succeeded; a failed sent-folder copy does not
				// prevent this, because appendToSentFolder catches its own errors.
				finishActivity();
			}
			catch (final Exception e)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						// The exception's localized message is appended to the generic network
						// error text.
						showNoticeCode(1, "", translate("msg_netconnectionerror")+" "+e.getLocalizedMessage(), -1);
					}
				});
			}
			sending = false;
		}
	};
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);
		// A cancelled or failed child activity leaves all fields unchanged.
		if (resultCode != Activity.RESULT_OK) return;

		Bundle r;
		switch (requestCode)
		{
			case 1:
			case 7:
			case 9:
				// Set recipients
				if (!parseRecipients(data.getExtras().getString("text"), requestCode))
				{
					// Reopen the editor with the rejected text
					Intent i = new Intent(getContextHost(), UIUniversalActivity.class);

					i.putExtra("kbdindex", 1);
					i.putExtra("text", data.getExtras().getString("text"));
					i.putExtra("title", currentText);
					i.putExtra("uiclassname", EditorActivity.class.getCanonicalName());

					startActivityForResultHost(i, requestCode);

					showNoticeCode(1, "", translate("msg_wrongaddresslist"), 0);
				}
				break;

			case 2:
			case 8:
			case 10:
				// Set recipients
				r = data.getExtras();
				// The contact picker returns addresses under the "numbers" key; they are added to
				// the set chosen by request code (2 To, 8 Cc, 10 Bcc) rather than replacing it.
				addRecipients(r.getStringArray("numbers"), requestCode);
				break;

			case 3:
				// Set subject
				subject = data.getExtras().getString("text");
				break;

			case 4:
				// Set body
				body = data.getExtras().getString("text");
				break;

			case 90:
				r = data.getExtras();
				attachmentPaths = r.getStringArray("r_attachments");
				// Normalised to an empty array so the length checks in sendMail never see null.
				if (attachmentPaths == null) attachmentPaths = new String[0];
				break;
		}
		// Redraws with index 0 and pressed false, so the item text is spoken again after any
		// result.
		updateItem(0, false);
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if (activity == null) return false;

		// Set strings
		int[] str = { R.array.newmailstr };
		// Supplies the string array resource for the dialog's items before the parent class
		// handles the intent.
		intent.putExtra("strings", str);

		// Set title
		intent.putExtra("title", translate("title_newmail"));

		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int index, boolean pressed)
	{
		if (sending)
		{
			borderTopView.setVisibility(View.VISIBLE);
			borderBottomView.setVisibility(View.VISIBLE);
			
			bodyView.setText(translate("msg_wait"));
			
			if (!pressed) AppContext.instance.speech.speak(bodyView.getText().toString());
			return;
		}
		
		// If moveAndShow returns false, nothing more is drawn or spoken.
		if (!moveAndShow(index, pressed)) return;

		String infoText = "";
		String infoColor = "";
		
		switch (currentItem)
		{
			// Sender
			case 0:
				infoText = fromName+" "+fromAddress;
				infoColor = KioskActivity.colors.titleBackground;
				break;
	
			// Subject
			case 3:
				// Set info
				infoText = this.subject;
				infoColor = KioskActivity.colors.titleBackground;
				break;
		}
		if (infoText.length()==0) infoText = "";
		// Wraps the colour as a font attribute; an empty colour leaves the attribute empty, giving
		// a plain font tag.
		if (!infoColor.equals("")) infoColor = "Color='"+infoColor+"'";

		if (isDisabled(currentItem))
		{
			bodyView.setText(Html.fromHtml("<font color='"+KioskActivity.colors.disabledColor+"'>"+displayText+"<br/>"+infoText+"</font>"));
		}
		else
		{
			bodyView.setText(Html.fromHtml(displayText+"<br/><font "+infoColor+">"+infoText+"</font>"));
		}

		// Spoken text is the "not available" prefix (only for a disabled item when hasCodes is
		// set), then the item text, the info text and the count text.
		if (!pressed) AppContext.instance.speech.speak((hasCodes&&isDisabled(currentItem)?translate("msg_not_available"):"")+currentText+infoText+buildCountText());
	}

	@Override
	public void selectItem(int index)
	{
		if (sending) return;
		
		Intent i;
		StringBuffer recipientsTxt;

		switch (index)
		{
			case 1:
			case 7:
			case 9:
				// Initialize string buffer
				recipientsTxt = new StringBuffer();

				// Set recipients
				Iterator<InternetAddress> it = (index==1?toRecipients:(index==7?ccRecipients:bccRecipients)).iterator();
				while (it.hasNext())
				{
					recipientsTxt.append(it.next().toString()+",\n");
				}

				// Prepare activity
				i = new Intent(getContextHost(), UIUniversalActivity.class);

				i.putExtra("kbdindex", 1);
				i.putExtra("text", (index==1?recipientsTxt.toString():recipientsTxt.toString()));
				i.putExtra("title", currentText);
				i.putExtra("uiclassname", EditorActivity.class.getCanonicalName());

				// Start activity
				startActivityForResultHost(i, index);
				break;

			// Opens the contact list in e-mail mode with editing disabled; the result arrives
			// under the same index.
			case 2:
			case 8:
			case 10:
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("disableediting", true);
				i.putExtra("emailmode", true);
				i.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());

				// Start activity
				startActivityForResultHost(i, index);
				break;

			case 3:
			case 4:
				i = new Intent(getContextHost(), UIUniversalActivity.class);

				i.putExtra("kbdindex", 1);
				i.putExtra("text", (index==3?subject:body));
				i.putExtra("title", currentText);

				if (index==4)
				{
					// Only the body editor receives position 0.
					i.putExtra("position", 0);
				}

				i.putExtra("uiclassname", EditorActivity.class.getCanonicalName());

				// Start activity
				startActivityForResultHost(i, index);
				break;

			case 5:
				// No send starts with all three sets empty or without a network connection; each
				// case shows its own notice.
				if (toRecipients.size()==0&ccRecipients.size()==0&bccRecipients.size()==0)
				{
					// Set info
					showNoticeCode(1, "", translate("msg_emptyrecipients"), 0);
				}
				else if (!AppUtils.isNetworkConnected())
				{
					// Set info
					showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
				}
				else
				{
					// The flag and redraw come before the thread starts, so the wait message is
					// shown and further selections are ignored from the first moment.
					sending = true;
					updateItem(0, false);
					
					sendThread = new Thread(sendTask);
					sendThread.start();
				}
				break;

			case 6:
				i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("attachments", attachmentPaths);
				i.putExtra("uiclassname", AttachmentsActivity.class.getCanonicalName());

				// Request code 90 routes the returned list to attachmentPaths.
				startActivityForResultHost(i, 90);
				break;

		}
	}

	@Override
	public void onArgumentsLoaded(Bundle args)
	{
		accountId = args.getInt("accountid", -1);
		// Without an account id there are no server settings to send with, so the activity closes
		// at once.
		if (accountId==-1)
		{
			finishActivity();
			return;
		}
		subject = args.getString("subject", "");
		// The body is read from the uppercase "BODY" key, unlike the other arguments.
		body = args.getString("BODY", "");
		inReplyTo = args.getString("inreplyto", "");

		String recipients = args.getString("to", "");
		if (recipients.length()>0)
		{
			// A list that fails to parse is dropped silently here, leaving the set empty.
			parseRecipients(recipients, 1);
		}

		recipients = args.getString("cc", "");
		if (recipients.length()>0)
		{
			parseRecipients(recipients, 7);
		}

		recipients = args.getString("bcc", "");
		if (recipients.length()>0)
		{
			parseRecipients(recipients, 9);
		}

		// Load account settings
		account = new AccountSettings(accountId);
		fromName = account.getValue(10);
		fromAddress = account.getValue(5);

		// Autosend goes through the same checks as a user selecting item 5, so it does nothing
		// with no recipients or no network.
		if (args.getBoolean("autosend", false)) selectItem(5);
	}

	public void appendToSentFolder (Message message)
	{
		// Get sent folder name
		String sentFolder = account.getValue(19);
		// An empty folder name disables the sent-folder copy.
		if ("".equals(sentFolder)) return;
		
		// Set IMAP server parameters
		Properties props = new Properties();
		
		// Value 11 selects IMAPS; both branches set 5000 ms connect and read timeouts.
		if ("true".equals(account.getValue(11)))
		{
			props.put("mail.store.protocol", "imaps");
			props.put("mail.imaps.connectiontimeout", 5000);
			props.put("mail.imaps.timeout", 5000);
			
			if ("true".equals(account.getValue(17)))
			{
				props.put("mail.imaps.ssl.checkserveridentity", "false");
				props.put("mail.imaps.ssl.trust", "*");
			}
		}
		else
		{
			props.put("mail.store.protocol", "imap");
			props.put("mail.imap.connectiontimeout", 5000);
			props.put("mail.imap.timeout", 5000);
		}
		
		Session imapSession = Session.getInstance(props, null);
		
		Store store = null;
		try
		{
			// Open store
			store = imapSession.getStore();
			// By Store.connect's signature, values 0 to 3 give host, port, user and password; a
			// non-numeric port throws and falls into the catch below.
			store.connect(
				account.getValue(0),
				Integer.valueOf(account.getValue(1)),
				account.getValue(2),
				account.getValue(3));
			
			// Open folder
			Folder folder = store.getFolder(sentFolder);
			folder.open(Folder.READ_WRITE);
			// Marks the copy as read before appending it.
			message.setFlag(Flags.Flag.SEEN, true);
			
			// Add message to the folder
			folder.appendMessages(new Message[]{message});
			
			// Close folder
			folder.close(false);
			
			// Close store
			store.close();
		}
		catch (Exception e)
		{
			// Any failure is swallowed after trying to close the store, so the mail already sent
			// is still treated as a success.
			try
			{
				if (store != null) store.close();
			}
			catch (Exception e2)
			{
			}
		}
	}

	public boolean parseRecipients(String addressList, int index)
	{
		try
		{
			// Parse addresses
			InternetAddress[] address = InternetAddress.parse(addressList);
			// An empty parse result is turned into a failure so an empty list never clears the
			// set.
			if (address==null||address.length==0) throw(new Exception());

			// Add recipients
			if (index == 1)
			{
				// Parsing replaces the whole set, unlike addRecipients, which appends.
				toRecipients.clear();
				for (int i = 0; i<address.length; i++)
				{
					toRecipients.add(address[i]);
				}
			}
			else if (index == 7)
			{
				ccRecipients.clear();
				for (int i = 0; i<address.length; i++)
				{
					ccRecipients.add(address[i]);
				}
			}
			else if (index == 9)
			{
				bccRecipients.clear();
				for (int i = 0; i<address.length; i++)
				{
					bccRecipients.add(address[i]);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean addRecipients(String[] numbers, int index)
	{
		// Null or empty input is accepted as no change.
		if (numbers==null||numbers.length==0) return true;
		int error = 0;

		for (int i = 0; i<numbers.length; i++)
		{
			InternetAddress address;
			try
			{
				address = new InternetAddress(numbers[i]);
			}
			catch (Exception e)
			{
				// Invalid entries are skipped and counted, and valid ones are still added.
				error++;
				continue;
			}

			if (index==2) toRecipients.add(address);
			else if (index==8) ccRecipients.add(address);
			else if (index==10) bccRecipients.add(address);
		}

		if (error>0)
		{
			// Set info
			showNoticeCode(1, "", translate("msg_wronginput2"), -1);
		}

		// Returns true even when some entries were rejected; the notice is the only signal.
		return true;
	}

	public void sendMail() throws UnsupportedEncodingException, MessagingException
	{
		// Authenticate
		Authenticator auth = new Authenticator()
		{
			@Override
			public PasswordAuthentication getPasswordAuthentication()
			{
				return (new PasswordAuthentication(
					account.getValue(8),
					account.getValue(9)));
			}
		};

		// Set SMTP server parameters
		Properties props = new Properties(System.getProperties());
		props.put("mail.store.protocol", "smtp");
		props.put("mail.smtp.connectiontimeout", 5000);
		props.put("mail.smtp.host", account.getValue(6));
		props.put("mail.smtp.socketFactory.port", account.getValue(7));

		// SMTP authentication is enabled only when both user (value 8) and password (value 9) are
		// non-empty; the authenticator supplies the same two values.
		if (account.getValue(8).length() > 0
			&& account.getValue(9).length() > 0)
		{
			props.put("mail.smtp.auth", "true");
		}

		props.put("mail.smtp.port", account.getValue(7));

		// Start session
		Session session;
		// Value 12 adds the SSL socket factory on the port from value 7; both branches then create
		// the session the same way.
		if ("true".equals(account.getValue(12)))
		{
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			
			if ("true".equals(account.getValue(18)))
			{
				props.put("mail.smtp.ssl.checkserveridentity", "false");
				props.put("mail.smtp.ssl.trust", "*");
			}
			
			session = Session.getInstance(props, auth);
		}
		else
		{
			session = Session.getInstance(props, auth);
		}

		// Build message
		MimeMessage message = new MimeMessage(session);
		// The sender comes from fromAddress and fromName, which onArgumentsLoaded reads from
		// values 5 and 10.
		message.setFrom(new InternetAddress(fromAddress, fromName));
		if (toRecipients.size() > 0)
		{
			for (InternetAddress recipient : toRecipients)
			{
				message.addRecipient(Message.RecipientType.TO, recipient);
			}
		}
		if (ccRecipients.size() > 0)
		{
			for (InternetAddress recipient : ccRecipients)
			{
				message.addRecipient(Message.RecipientType.CC, recipient);
			}
		}
		if (bccRecipients.size() > 0)
		{
			for (InternetAddress recipient : bccRecipients)
			{
				message.addRecipient(Message.RecipientType.BCC, recipient);
			}
		}
		message.setSubject(subject);
		if (inReplyTo.length() > 0)
		{
			message.addHeader("In-Reply-To", inReplyTo);
		}
		message.setSentDate(new Date(System.currentTimeMillis()));

		// Without attachments the body is plain text; otherwise it becomes the first part of a
		// multipart message.
		if (attachmentPaths.length==0)
		{
			message.setText(body);
		}
		else
		{
			// Create the message body part
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(body);

			// Create a multipart message
			Multipart multipart = new MimeMultipart();

			// Set text message part
			multipart.addBodyPart(messageBodyPart);

			// Add attachments
			if (attachmentPaths.length > 0)
			{
				for (int i = 0; i < attachmentPaths.length; i++)
				{
					// Create attachment part
					MimeBodyPart attachmentPart = new MimeBodyPart();

					// Create a file data source for the attachment
					DataSource source = new FileDataSource(attachmentPaths[i]);

					// Attach the file and name it after the last path segment
					attachmentPart.setDataHandler(new DataHandler(source));
					// The file name is the text after the last "/", so "/sdcard/docs/a.pdf" gives
					// "a.pdf"; with no slash, lastIndexOf returns -1 and the whole path is kept.
					attachmentPart.setFileName(attachmentPaths[i].substring(attachmentPaths[i].lastIndexOf("/") + 1));

					// Add this part to the multipart
					multipart.addBodyPart(attachmentPart);
				}
			}

			// Set the complete message parts
			message.setContent(multipart);
		}
		
		// Send message
		Transport.send(message);
		
		// The copy is filed only after a successful send, because Transport.send throws on failure
		// and skips this line.
		appendToSentFolder(message);
	}
}
