/*
 * Composes and sends an email through SMTP for one configured account, then tries to file a copy
 * in that account's sent folder over IMAP. The recipient sets, subject, body and attachment paths
 * are filled from launch extras and from child screens; returnResult picks the child screen, and
 * onActivityResult writes the edited value back. The same menu code is reused as the request code
 * so each result can find its way back. Choosing send (code 5) sets the sending flag and runs
 * sendRunnable on a new thread. While that flag is set, further menu actions are ignored and the
 * view shows only a wait message.
 */
package sk.rentario.corvus.mailclient;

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
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.Palette;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.contacts.ContactsActivity;
import sk.rentario.corvus.editor.EditorActivity;

public class MailSendMailActivity extends ListActivity {
	protected int accountId = -1;
	protected AccountSettings account = null;
	protected String senderAddress = "";
	protected String senderName = "";
	/**
	 * Holds parsed InternetAddress objects. A HashSet collapses duplicates by InternetAddress
	 * equality, so adding the same address twice keeps one entry.
	 */
	protected Set toRecipients = new HashSet();
	protected Set ccRecipients = new HashSet();
	protected Set bccRecipients = new HashSet();
	/**
	 * These are file paths, not names. An empty array means the message is sent as plain text with
	 * no multipart wrapper.
	 */
	protected String[] attachments = new String[] {};
	protected String subject = "";
	protected String body = "";
	protected Thread sendThread;
	protected Handler uiHandler = new Handler();
	protected boolean sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// The extras are set before super.onCreate so the base list activity builds its menu and
		// title from them.
		intent.putExtra("position", (int) 0);
		intent.putExtra("strings", new int[] { R.array.newmailstr });
		intent.putExtra("title", getStringResource("title_newmail"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}

	/**
	 * This is run on sendThread by the send action; it is built once per activity instance.
	 */
	protected Runnable sendRunnable = new EmptyMagazinesTask(this);

	@Override
	protected void readExtras(Bundle extras) {
		accountId = extras.getInt("accountid", -1);
		// Without a valid account there is nothing to send from, so the screen closes immediately.
		if (accountId != -1) {
			subject = extras.getString("subject", "");
			body = extras.getString("BODY", "");

			String rcptString = extras.getString("to", "");
			if (rcptString.length() > 0)
				setRecipients(rcptString, 1);
			rcptString = extras.getString("cc", "");
			if (rcptString.length() > 0)
				setRecipients(rcptString, 7);
			rcptString = extras.getString("bcc", "");
			if (rcptString.length() > 0)
				setRecipients(rcptString, 9);
			account = new AccountSettings(accountId);
			senderName = account.getSetting(10);
			senderAddress = account.getSetting(5);
			// With autosend the message is sent as soon as extras are read, taking the same checks
			// as the send menu item.
			if (extras.getBoolean("autosend", false))
				returnResult(5);
		} else
			finish();
	}

	protected void sendMail() throws UnsupportedEncodingException,
			MessagingException {
		EmptyNamesTask auth = new EmptyNamesTask(this);
		// The system properties act only as defaults: keys put below take precedence without
		// changing the system properties.
		Properties properties = new Properties(System.getProperties());
		properties.put("mail.store.protocol", "smtp");
		properties.put("mail.smtp.connectiontimeout", 5000);
		properties.put("mail.smtp.host",
				account.getSetting(6));
		properties.put("mail.smtp.socketFactory.port",
				account.getSetting(7));
		// SMTP auth is switched on only when both of these settings are non-empty; otherwise the
		// authenticator is passed but not requested.
		if (account.getSetting(8)
				.length() > 0
				&& account.getSetting(9)
						.length() > 0)
			properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.port",
				account.getSetting(7));
		Session session;
		if ("true".equals(account
				.getSetting(12))) {
			properties.put("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			if ("true".equals(account
					.getSetting(18))) {
				properties.put("mail.smtp.ssl.checkserveridentity", "false");
				properties.put("mail.smtp.ssl.trust", "*");
			}
			session = Session.getInstance(properties, auth);
		} else
			session = Session.getInstance(properties, auth);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(senderAddress, senderName));
		if (toRecipients.size() > 0)
			for (Iterator i = toRecipients.iterator(); i.hasNext();)
				message.addRecipient(Message.RecipientType.TO,
						(InternetAddress) i.next());
		if (ccRecipients.size() > 0)
			for (Iterator i = ccRecipients.iterator(); i.hasNext();)
				message.addRecipient(Message.RecipientType.CC,
						(InternetAddress) i.next());
		if (bccRecipients.size() > 0)
			for (Iterator i = bccRecipients.iterator(); i.hasNext();)
				message.addRecipient(Message.RecipientType.BCC,
						(InternetAddress) i.next());
		message.setSubject(subject);
		message.setSentDate(new Date(System.currentTimeMillis()));
		// With attachments, the body becomes the first MIME part and each file follows as its own
		// part.
		if (attachments.length == 0)
			message.setText(body);
		else {
			BodyPart messagePart = new MimeBodyPart();
			messagePart.setText(body);
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messagePart);
			if (attachments.length > 0)
				for (int i = 0; i < attachments.length; i++) {
					messagePart = new MimeBodyPart();
					DataSource source = new FileDataSource(attachments[i]);
					messagePart.setDataHandler(new DataHandler(source));
					// The attachment name is the text after the last slash, e.g.
					// "/sdcard/docs/report.pdf" gives "report.pdf"; a path with no slash gives
					// lastIndexOf -1, so the whole string is used.
					messagePart.setFileName(attachments[i]
							.substring(attachments[i].lastIndexOf("/") + 1));
					multipart.addBodyPart(messagePart);
				}
			message.setContent(multipart);
		}
		// If sending throws, the exception leaves sendMail before saveToSent, so only messages
		// that were sent are filed.
		Transport.send(message);
		saveToSent(message);
	}

	protected void saveToSent(Message message) {
		String sentFolder = account
				.getSetting(19);
		// An empty sent-folder setting turns filing off altogether.
		if (!"".equals(sentFolder)) {

			Properties properties = new Properties();
			if ("true".equals(account
					.getSetting(11))) {
				properties.put("mail.store.protocol", "imaps");
				properties.put("mail.imaps.connectiontimeout", 5000);
				properties.put("mail.imaps.timeout", 5000);
				if ("true".equals(account
						.getSetting(17))) {
					properties.put("mail.imaps.ssl.checkserveridentity",
							"false");
					properties.put("mail.imaps.ssl.trust", "*");
				}
			} else {
				properties.put("mail.store.protocol", "imap");
				properties.put("mail.imap.connectiontimeout", 5000);
				properties.put("mail.imap.timeout", 5000);
			}
			Session session = Session.getInstance(properties, null);
			Store store = null;
			try {
				store = session.getStore();
				// Settings 0 to 3 supply host, port, user and password in the order Store.connect
				// expects; a non-numeric port throws in Integer.valueOf and is caught below like
				// any other failure.
				store.connect(
						account.getSetting(0),
						Integer.valueOf(
								account.getSetting(1)).intValue(),
						account.getSetting(2),
						account.getSetting(3));

				Folder folder = store.getFolder(sentFolder);
				folder.open(Folder.READ_WRITE);
				// The copy is marked SEEN so the filed message does not show as unread.
				message.setFlag(Flags.Flag.SEEN, true);
				folder.appendMessages(new Message[] { message });
				folder.close(false);
				store.close();
			} catch (Exception ex) {
				try {
					if (store != null)
						store.close();
				} catch (Exception e) {
				}
			}
		}
	}

	protected boolean setRecipients(String addressesString, int listId) {
		boolean returnValue = true;
		try {
			InternetAddress[] addresses = InternetAddress
					.parse(addressesString);
			if (addresses == null || addresses.length == 0)
				throw new Exception();
			else {
				if (listId == 1) {
					toRecipients.clear();
					for (int i = 0; i < addresses.length; i++)
						toRecipients.add(addresses[i]);
				} else if (listId == 7) {
					ccRecipients.clear();
					for (int i = 0; i < addresses.length; i++)
						ccRecipients.add(addresses[i]);
				} else if (listId == 9) {
					bccRecipients.clear();
					for (int i = 0; i < addresses.length; i++)
						bccRecipients.add(addresses[i]);
				}
			}
		} catch (Exception e) {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Unlike setRecipients this adds to the set for listId 2, 8 or 10 and keeps earlier entries.
	 * Each address is parsed on its own, so one bad entry does not drop the rest; a single message
	 * reports any number of failures, and the return value is always true.
	 */
	protected boolean addRecipients(String[] addresses, int listId) {
		if (addresses == null || addresses.length == 0)
			return true;
		int count = 0;
		for (int i = 0; i < addresses.length; i++)
			try {
				InternetAddress parsedAddress = new InternetAddress(
						addresses[i]);
				if (listId == 2)
					toRecipients.add(parsedAddress);
				else if (listId == 8)
					ccRecipients.add(parsedAddress);
				else if (listId == 10)
					bccRecipients.add(parsedAddress);
			} catch (Exception e) {
				count++;
			}
		if (count > 0)
			showMessage(1, "", getStringResource("msg_wronginput2"),
					-1);
		return true;
	}

	@Override
	protected void returnResult(int resultCode) {
		// During a send, every menu action is ignored so the recipient and body fields cannot
		// change under the running send.
		if (sending)
			return;
		Intent intent;
		switch (resultCode) {
		case 1:
		case 7:
		case 9:
			StringBuffer recipientsBuffer = new StringBuffer();
			// The resultCode picks the set being edited: 1 to, 7 cc, anything else here (9) bcc.
			// Each address is written as "name <address>,\n" so the editor shows one per line.
			for (Iterator i = (resultCode == 1 ? toRecipients
					: (resultCode == 7 ? ccRecipients : bccRecipients))
					.iterator(); i.hasNext();) {
				InternetAddress recipient = ((InternetAddress) i.next());
				recipientsBuffer.append(recipient.toString() + ",\n");
			}
			// call editor
			intent = new Intent(this, EditorActivity.class);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("text", recipientsBuffer.toString());
			intent.putExtra("title", itemText);
			startActivityForResult(intent, resultCode);
			break;
		case 2:
		case 8:
		case 10:
			// call contacts
			intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("disableediting", true);
			intent.putExtra("emailmode", true);
			startActivityForResult(intent, resultCode);
			break;
		case 3:
		case 4:
			intent = new Intent(this, EditorActivity.class);
			intent.putExtra("kbdindex", 1);
			intent.putExtra("text", resultCode == 3 ? subject : body);
			intent.putExtra("title", itemText);
			// Only the body editor gets position 0, so it opens at the start of the text.
			if (resultCode == 4)
				intent.putExtra("position", (int) 0);
			startActivityForResult(intent, resultCode);
			break;

		case 5: // send
				// check if recipient is set
			if (toRecipients.size() == 0 && ccRecipients.size() == 0
					&& bccRecipients.size() == 0)
				showMessage(1, "", getStringResource("msg_emptyrecipients"),
						0);
			else {
				// check network
				if (!Utils.isNetworkAvailable())
					showMessage(1, "", getStringResource("msg_netconnectionerror"),
							-1);
				else {
					// The flag is set before updateView so the screen switches straight to the
					// wait message.
					sending = true;
					updateView(0);
					sendThread = new Thread(sendRunnable);
					sendThread.start();
				}
			}
			break;

		case 6: // edit attachments
			intent = new Intent(this, MailAttachmentsManagerActivity.class);
			intent.putExtra("attachments", attachments);
			// Request 90 is not a menu code; onActivityResult handles it separately as the
			// returned attachment list.
			startActivityForResult(intent, 90);
			break;
		}
	}

	@Override
	protected void updateView(int delta) {
		// While sending, the cursor is not moved and no item value is shown, only the progress
		// view and the spoken wait message.
		if (sending) {
			progressView.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			messageView.setText(getStringResource("msg_wait"));
			AppContext.instance.speaker.showTextMessage(messageView.getText().toString());
			return;
		}
		boolean result = moveCursor(delta);
		if (result) {
			String value = "";
			String valueColor = "";
			// Only the sender (0) and subject (3) items show a value; every other item shows its
			// label alone.
			switch (selectedItem) {
			case 0: // sender
				value = senderName + " " + senderAddress;
				valueColor = Palette.valueColor;
				break;
			case 3: // subject
				value = subject;
				valueColor = Palette.valueColor;
				break;
			}
			if (value.length() == 0)
				value = "";
			if (!valueColor.equals(""))
				valueColor = "Color='" + valueColor + "'";
			if (isItemDisabled(selectedItem))
				messageView.setText(Html.fromHtml("<font color='"
						+ Palette.disabledColor + "'>" + displayText + "<br/>"
						+ value + "</font>"));
			else
				messageView.setText(Html.fromHtml(displayText + "<br/>"
						+ "<font " + valueColor + ">" + value + "</font>"));
			// The disabled prefix is spoken only when the list has delimited items and the current
			// one is disabled.
			AppContext.instance.speaker.showTextMessage((hasDelimitedItems
					&& isItemDisabled(selectedItem) ? getStringResource("msg_not_available") : "")
					+ itemText + value + buildCounterSuffix());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
			case 7:
			case 9:
				// An invalid list reopens the editor with the text the user typed, so nothing has
				// to be retyped, and then shows the error.
				if (!setRecipients(data.getExtras().getString("text"),
						requestCode)) {
					// call editor
					Intent intent = new Intent(this, EditorActivity.class);
					intent.putExtra("kbdindex", 1);
					intent.putExtra("text", data.getExtras().getString("text"));
					intent.putExtra("title", itemText);
					startActivityForResult(intent, requestCode);
					showMessage(1, "", getStringResource("msg_wrongaddresslist"),
							0);
				}
				break;

			case 2:
			case 8:
			case 10:
				// The contacts screen returns the addresses under the key "numbers"; they are
				// added to the existing set, not replacing it.
				addRecipients(data.getExtras().getStringArray("numbers"),
						requestCode);
				break;
			case 3:
				subject = data.getExtras().getString("text");
				break;
			case 4:
				body = data.getExtras().getString("text");
				break;

			case 90:
				attachments = data.getExtras().getStringArray("r_attachments");
				// A missing result list is treated as no attachments, which keeps sendMail's
				// length checks from failing on null.
				if (attachments == null)
					attachments = new String[] {};
				break;
			}
			// The view is refreshed after every accepted result; cancelled results leave the
			// screen as it was.
			updateView(0);
		}
	}
}
