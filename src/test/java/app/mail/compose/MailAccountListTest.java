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
import app.core2.AppContext;
import app.settings.PrefsBackup;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

/**
 * Mail jobs against GreenMail: IMAP 3143 and SMTP 3025 without SSL on mail.example, which the hosts
 * file gives loopback. (GreenMail's SSL sockets ask for cipher suites that Robolectric's Conscrypt
 * lacks, so the account has SSL off.)
 */
@RunWith(RobolectricTestRunner.class)
public class MailAccountListTest {
	static final String ME = "anna@mail.example";
	static final String PETER = "peter@mail.example";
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
		PrefsBackup.baseDir = AppContext.instance.dataDir;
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

	@Test
	public void wizardAddsAnAccount() {
		Activity list = Program.open(home, 161, null, null);
		((KioskActivity) Program.screen(list)).onSpecialPress();
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 0)); // New account
		Activity wizard = Program.next(list);
		for (String answer : new String[] {"Anna", ME, "Anna Novak", "secret", "mail.example", ME, "secret", "mail.example", ME})
			Program.reply(wizard, Activity.RESULT_OK, text(answer));
		assertTrue(wizard.isFinishing());
		// The wizard's result, for request 87 (Program.result can't tell it apart: the wizard's own
		// editors, started later, have intents that compare equal).
		((UIUniversalActivity) list).onActivityResult(87, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
		assertArrayEquals(new String[] {"1`Anna"}, ((MailAccountList) Program.screen(list)).items);
		AccountSettings stored = new AccountSettings(1);
		assertEquals("mail.example", stored.getValue(0));
		assertEquals("993", stored.getValue(1)); // from the generic preset
		assertEquals(ME, stored.getValue(8));
	}

	@Test
	public void listsTheServersFolders() throws Exception {
		account();
		Activity list = Program.open(home, 161, null, null);
		((KioskActivity) Program.screen(list)).onSpecialPress();
		Program.reply(list, Activity.RESULT_OK, new Intent().putExtra("position", 3)); // Folders
		Activity folders = Program.next(list);
		FoldersActivity screen = (FoldersActivity) Program.screen(folders);
		await(() -> screen.foldersLoaded);
		assertEquals("INBOX", Program.shown(folders).get(Program.shown(folders).size() - 1));
		Program.key(folders, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(Program.shown(folders).contains("Sent"));
	}

	@Test
	public void readsAMessageAndRepliesToIt() throws Exception {
		account();
		user.deliver(GreenMailUtil.newMimeMessage("From: Peter <" + PETER + ">\r\nTo: " + ME + "\r\nSubject: Lunch\r\n"
				+ "Message-ID: <lunch@mail.example>\r\nContent-Type: text/plain\r\n\r\nAt noon?\r\n"));
		Activity list = Program.open(home, 161, null, null);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		Activity inbox = Program.next(list);
		MessageListActivity messages = (MessageListActivity) Program.screen(inbox);
		await(() -> !messages.loading);
		assertTrue(String.join("|", Program.shown(inbox)).contains("Peter Lunch"));
		Program.key(inbox, KeyEvent.KEYCODE_ENTER);
		Activity reader = Program.next(inbox);
		MessageDetail detail = (MessageDetail) Program.screen(reader);
		await(() -> detail.loaded);
		assertTrue(detail.editText.getText().toString().contains("At noon?"));
		detail.onSpecialPress();
		Program.reply(reader, Activity.RESULT_OK, new Intent().putExtra("position", 10)); // Reply
		Activity compose = Program.next(reader);
		ComposeMailActivity screen = (ComposeMailActivity) Program.screen(compose);
		assertEquals("RE: Lunch", screen.subject);
		Program.key(compose, KeyEvent.KEYCODE_DPAD_DOWN); // from the message text to Send
		Program.key(compose, KeyEvent.KEYCODE_ENTER);
		await(() -> mail.getReceivedMessagesForDomain(PETER).length == 1);
		assertEquals("RE: Lunch", mail.getReceivedMessagesForDomain(PETER)[0].getSubject());
		assertEquals("<lunch@mail.example>", mail.getReceivedMessagesForDomain(PETER)[0].getHeader("In-Reply-To", null));
	}

	@Test
	public void newMessageIsSentAndKeptInSent() throws Exception {
		account();
		Activity list = Program.open(home, 161, null, null);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		Activity inbox = Program.next(list);
		MessageListActivity messages = (MessageListActivity) Program.screen(inbox);
		await(() -> !messages.loading);
		messages.onSpecialPress();
		Program.reply(inbox, Activity.RESULT_OK, new Intent().putExtra("position", 20)); // New message
		Activity compose = Program.next(inbox);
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
		account();
		Activity list = Program.open(home, 161, null, null);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		Activity inbox = Program.next(list);
		MessageListActivity messages = (MessageListActivity) Program.screen(inbox);
		await(() -> !messages.loading);
		messages.onSpecialPress();
		Program.reply(inbox, Activity.RESULT_OK, new Intent().putExtra("position", 20)); // New message
		Activity compose = Program.next(inbox);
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
		account();
		Activity list = Program.open(home, 161, null, null);
		Program.key(list, KeyEvent.KEYCODE_ENTER);
		Activity inbox = Program.next(list);
		MessageListActivity messages = (MessageListActivity) Program.screen(inbox);
		await(() -> !messages.loading);
		messages.onSpecialPress();
		Program.reply(inbox, Activity.RESULT_OK, new Intent().putExtra("position", 20)); // New message
		Activity compose = Program.next(inbox);
		ComposeMailActivity screen = (ComposeMailActivity) Program.screen(compose);
		screen.selectItem(2); // To: from contacts
		Activity chooser = Program.asked(compose);
		Program.key(chooser, KeyEvent.KEYCODE_ENTER);
		Program.returned(chooser);
		screen.selectItem(1);
		assertEquals(PETER + ",\n", Program.reply(compose, Activity.RESULT_CANCELED, null).getStringExtra("text"));
	}
}
