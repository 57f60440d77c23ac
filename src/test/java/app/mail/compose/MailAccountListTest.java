package app.mail.compose;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;

import app.core.KioskActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import sk.rentario.corvus.Program;

/**
 * Mail jobs against GreenMail: IMAP 3143 and SMTP 3025 without SSL on mail.example, which the hosts
 * file gives loopback. (GreenMail's SSL sockets ask for cipher suites that Robolectric's Conscrypt
 * lacks, so the account has SSL off.)
 */
@RunWith(RobolectricTestRunner.class)
public class MailAccountListTest {
	static final String ME = "anna@mail.example";
	static final String PETER = "peter@mail.example";
	static final String EVA = "eva@mail.example";
	GreenMail mail;
	GreenMailUser user;
	Activity home;

	@Before
	public void setUp() throws Exception {
		mail = new GreenMail(new ServerSetup[] {new ServerSetup(3143, "mail.example", ServerSetup.PROTOCOL_IMAP),
				new ServerSetup(3025, "mail.example", ServerSetup.PROTOCOL_SMTP)});
		// The passwords go to SecureStore (Android keystore), which Robolectric lacks: they stay empty.
		mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		user = mail.setUser(ME, ME, "secret");
		mail.getManagers().getImapHostManager().createMailbox(user, "Sent");
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
		MailSingleton.I.storage = null;
		MailSingleton.I.stream = null;
		home = Program.start();
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	static Intent text(String text) {
		return new Intent().putExtra("text", text);
	}

	/** Runs the main looper until the worker thread of a screen has done its part. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The account the wizard and the account editor would store: id 1, servers on mail.example, no SSL. */
	static void account() {
		AccountSettings account = new AccountSettings(1);
		account.setValue(4, "Anna");
		account.setValue(5, ME);
		account.setValue(10, "Anna Novak");
		account.setValue(0, "mail.example");
		account.setValue(1, "3143");
		account.setValue(2, ME);
		account.setValue(11, "");
		account.setValue(6, "mail.example");
		account.setValue(7, "3025");
		account.setValue(8, ME);
		account.setValue(12, "");
		account.save(22);
		MailSingleton.I.storage.putString("accountids", "1");
		MailSingleton.I.storage.save();
	}

	/** Opens the account list (command 161) and account 1's INBOX, and waits for its messages. */
	Activity inbox() throws InterruptedException {
		account();
		Activity list = Program.open(home, 161, null, null);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		Activity inbox = Program.next(list);
		MessageListActivity messages = (MessageListActivity) Program.screen(inbox);
		await(() -> !messages.loading);
		return inbox;
	}

	/**
	 * Chooses menu item id of the screen in host (its context menu) and returns the screen it starts;
	 * one started for a result hands it back with Program.returned.
	 */
	static Activity menu(Activity host, int id) {
		((KioskActivity) Program.screen(host)).onSpecialPress();
		Program.reply(host, Activity.RESULT_OK, new Intent().putExtra("position", id));
		return shadowOf(host).peekNextStartedActivityForResult() != null ? Program.asked(host) : Program.next(host);
	}

	@Test
	public void wizardAddsAnAccount() {
		Activity list = Program.open(home, 161, null, null);
		Activity wizard = menu(list, 0); // New account
		for (String answer : new String[] {"Anna", ME, "Anna Novak", "secret", "mail.example", ME, "secret", "mail.example", ME})
			Program.reply(wizard, Activity.RESULT_OK, text(answer));
		assertTrue(wizard.isFinishing());
		Program.returned(wizard);
		assertArrayEquals(new String[] {"1`Anna"}, ((MailAccountList) Program.screen(list)).items);
		AccountSettings stored = new AccountSettings(1);
		assertEquals("mail.example", stored.getValue(0));
		assertEquals("993", stored.getValue(1)); // from the generic preset
		assertEquals(ME, stored.getValue(8));
	}

	@Test
	public void editsAndDeletesAnAccount() {
		account();
		Activity list = Program.open(home, 161, null, null);
		Activity editor = menu(list, 1); // Edit account
		Program.key(editor, KeyEvent.KEYCODE_ENTER); // its first setting, the account name
		Program.reply(editor, Activity.RESULT_OK, text("Work"));
		Program.key(editor, KeyEvent.KEYCODE_ESCAPE);
		Program.returned(editor);
		MailAccountList accounts = (MailAccountList) Program.screen(list);
		assertArrayEquals(new String[] {"1`Work"}, accounts.items);
		assertEquals(ME, new AccountSettings(1).getValue(5));

		Activity confirm = menu(list, 2); // Delete account
		Program.key(confirm, KeyEvent.KEYCODE_ENTER); // OK
		Program.returned(confirm);
		assertNull(accounts.items);
		assertEquals("", MailSingleton.I.storage.getString("accountids", null));
		assertNull(MailSingleton.I.storage.getString("account1_0", null)); // its settings are gone too
	}

	@Test
	public void listsTheServersFolders() throws Exception {
		account();
		Activity list = Program.open(home, 161, null, null);
		Activity folders = menu(list, 3); // Folders
		FoldersActivity screen = (FoldersActivity) Program.screen(folders);
		await(() -> screen.foldersLoaded);
		assertEquals("INBOX", Program.shown(folders).get(Program.shown(folders).size() - 1));
		Program.key(folders, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.shown(folders).contains("Sent"));
	}

	@Test
	public void readsAMessageRepliesForwardsAndSavesItsAttachment() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		user.deliver(GreenMailUtil.newMimeMessage("From: Peter <" + PETER + ">\r\nTo: " + ME + "\r\nSubject: Lunch\r\n"
				+ "Message-ID: <lunch@mail.example>\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n"
				+ "--b\r\nContent-Type: text/plain\r\n\r\nAt noon?\r\n"
				+ "--b\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=menu.txt\r\n\r\nSoup\r\n--b--\r\n"));
		Activity inbox = inbox();
		assertTrue(String.join("|", Program.shown(inbox)).contains("Peter Lunch"));
		Program.key(inbox, KeyEvent.KEYCODE_ENTER);
		Activity reader = Program.next(inbox);
		MessageDetail detail = (MessageDetail) Program.screen(reader);
		await(() -> detail.loaded);
		assertTrue(detail.editText.getText().toString().contains("Subject: Lunch\n\nAt noon?"));
		Activity compose = menu(reader, 10); // Reply
		ComposeMailActivity screen = (ComposeMailActivity) Program.screen(compose);
		assertEquals("RE: Lunch", screen.subject);
		Program.key(compose, KeyEvent.KEYCODE_DPAD_DOWN); // from the message text to Send
		Program.key(compose, KeyEvent.KEYCODE_ENTER);
		await(() -> mail.getReceivedMessagesForDomain(PETER).length == 1);
		assertEquals("RE: Lunch", mail.getReceivedMessagesForDomain(PETER)[0].getSubject());
		assertEquals("<lunch@mail.example>", mail.getReceivedMessagesForDomain(PETER)[0].getHeader("In-Reply-To", null));

		Activity forwarding = menu(reader, 12); // Forward
		ComposeMailActivity forward = (ComposeMailActivity) Program.screen(forwarding);
		assertEquals("FWD: Lunch", forward.subject);
		forward.selectItem(1);
		Program.reply(forwarding, Activity.RESULT_OK, text(EVA));
		forward.selectItem(5);
		await(() -> !forward.sending);
		assertEquals("FWD: Lunch", mail.getReceivedMessagesForDomain(EVA)[0].getSubject());
		assertTrue(GreenMailUtil.getBody(mail.getReceivedMessagesForDomain(EVA)[0]).contains("At noon?"));

		Activity attachments = menu(reader, 13); // Attachments
		assertTrue(String.join("|", Program.shown(attachments)).contains("menu.txt"));
		Program.key(attachments, KeyEvent.KEYCODE_ENTER);
		Program.returned(attachments);
		Program.next(reader); // the download into the account's attachments folder (setting 16)
		java.io.File saved = new java.io.File(AppContext.instance.dataDir, "attachments/menu.txt");
		await(() -> MailSingleton.I.stream == null && saved.length() == 4);
		assertEquals("Soup", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void savingAnAttachmentWithoutStorageAccessAsksForIt() throws Exception {
		user.deliver(GreenMailUtil.newMimeMessage("From: Peter <" + PETER + ">\r\nTo: " + ME + "\r\nSubject: Menu\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n"
				+ "--b\r\nContent-Type: text/plain\r\n\r\nSee the menu.\r\n"
				+ "--b\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=menu.txt\r\n\r\nSoup\r\n--b--\r\n"));
		Activity inbox = inbox();
		Program.key(inbox, KeyEvent.KEYCODE_ENTER);
		Activity reader = Program.next(inbox);
		MessageDetail detail = (MessageDetail) Program.screen(reader);
		await(() -> detail.loaded);
		Activity attachments = menu(reader, 13); // Attachments
		Program.key(attachments, KeyEvent.KEYCODE_ENTER);
		Program.returned(attachments);
		Activity download = Program.next(reader); // no storage permission: it asks for it and closes
		assertTrue(download.isFinishing());
		assertNull(MailSingleton.I.stream); // so the attachment can be saved once access is given
		assertEquals(MainMenuActivity.class.getCanonicalName(), Program.lastStarted().getStringExtra("uiclassname"));
	}

	@Test
	public void newMessageIsSentAndKeptInSent() throws Exception {
		Activity compose = menu(inbox(), 20); // New message
		ComposeMailActivity screen = (ComposeMailActivity) Program.screen(compose);
		screen.selectItem(1);
		Program.reply(compose, Activity.RESULT_OK, text(PETER));
		screen.selectItem(3);
		Program.reply(compose, Activity.RESULT_OK, text("Tickets"));
		screen.selectItem(4);
		Program.reply(compose, Activity.RESULT_OK, text("Two for Friday."));
		screen.selectItem(5);
		await(() -> !screen.sending);
		assertEquals("Tickets", mail.getReceivedMessagesForDomain(PETER)[0].getSubject());
		assertEquals("Two for Friday.", GreenMailUtil.getBody(mail.getReceivedMessagesForDomain(PETER)[0]).trim());
		assertEquals(1, mail.getManagers().getImapHostManager().getFolder(user, "Sent").getMessageCount());
	}

	@Test
	public void attachesAFileChosenInTheFileBrowser() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "photo.jpg");
		photo.getParentFile().mkdirs();
		java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
		Activity compose = menu(inbox(), 20); // New message
		ComposeMailActivity screen = (ComposeMailActivity) Program.screen(compose);
		screen.selectItem(6); // Attachments
		Activity attachments = Program.asked(compose);
		Program.key(attachments, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(attachments, Activity.RESULT_OK, new Intent().putExtra("position", 0)); // Add attachment
		Activity browser = Program.asked(attachments); // the file browser as a chooser
		Program.spoken();
		for (int i = 0; i < 10 && !String.join("|", Program.spoken()).contains("photo.jpg"); i++) Program.key(browser, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(browser, KeyEvent.KEYCODE_ENTER); // chosen, not opened
		assertTrue(browser.isFinishing());
		Program.returned(browser);
		Program.key(attachments, KeyEvent.KEYCODE_ESCAPE); // back to the message
		Program.returned(attachments);
		assertArrayEquals(new String[] {photo.getAbsolutePath()}, screen.attachmentPaths);

		screen.selectItem(1);
		Program.reply(compose, Activity.RESULT_OK, text(PETER));
		screen.selectItem(5);
		await(() -> !screen.sending);
		assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessagesForDomain(PETER)[0]).contains("filename=photo.jpg"));
	}

	@Test
	public void recipientIsPickedFromContactsByEmail() throws Exception {
		sk.rentario.corvus.Providers.install();
		sk.rentario.corvus.Providers.addContact("Peter", "Adams", new String[] {"0911222333"}, PETER);
		Activity compose = menu(inbox(), 20); // New message
		ComposeMailActivity screen = (ComposeMailActivity) Program.screen(compose);
		screen.selectItem(2); // To: from contacts
		Activity chooser = Program.asked(compose);
		Program.key(chooser, KeyEvent.KEYCODE_ENTER);
		Program.returned(chooser);
		screen.selectItem(1);
		assertEquals(PETER + ",\n", Program.reply(compose, Activity.RESULT_CANCELED, null).getStringExtra("text"));
	}
}
