/*
 * Shows one mail message, held in the shared MailSingleton, as editor text and offers reply,
 * reply-all, forward and attachment download. canHandleIntent checks the account and network, then
 * starts loaderThread running loadTask. loadTask calls loadMessage off the UI thread to fill the
 * header fields, body strings and attachments list, and marks the message seen. It then posts
 * showTask through handler2, which calls renderMessage and sets loaded. getDisabledItems reads
 * loaded to keep the message actions off until loading ends, and a non-null MailSingleton.I.stream
 * blocks starting another attachment download.
 */
package app.mail.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Multipart;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MessageDetail extends EditorActivity {
    /**
     * Built in canHandleIntent from accountId; reply, forward and uniqueAttachmentPath read
     * account values from it by index.
     */
    public AccountSettings settings=null;
    public int accountId;
    public Address fromAddress=null;
    public Address replyToAddress=null;
    public Address[] recipients=null;
    public String subject=null;
    /**
     * Both bodies start empty rather than null because parseParts appends each matching part with
     * +=, so several text parts are joined in order.
     */
    public String textBody = "";
    public String htmlBody = "";
    public String contentType=null;
    /**
     * Leaf body parts judged to be attachments by parseParts; list positions are the row indices
     * showAttachments offers and openAttachment receives.
     */
    public ArrayList<BodyPart> attachments = new ArrayList<BodyPart>();
    public Date receivedDate = null;
    public String messageId = null;
    public boolean loaded = false;

    /**
     * Created with the object; loadTask posts showTask through it so rendering runs on that
     * handler's thread and not on the loader thread.
     */
    public Handler handler2=new Handler();
    public Thread loaderThread;

    /**
     * Runs on loaderThread. Any exception from loadMessage, including an unknown content type,
     * shows the network error notice with the exception text appended and closes the activity, so
     * showTask is never posted.
     */
    public Runnable loadTask = new Runnable() {
        public void run() {
            try {
                loadMessage();
                handler2.post(showTask);
            } catch (Exception e) {
                    String s = e.getLocalizedMessage();
                    showNoticeCode(1, "", translate("msg_netconnectionerror")+s,-1);
                    finishActivity();
            }
        }
    };

    /**
     * Runs after a successful load; loaded is set only after renderMessage has filled the editor.
     */
    public Runnable showTask=new Runnable(){
        public void run(){
            renderMessage();
            loaded = true;
            onPendingAction(false);
        }
    };

    /**
     Process the result from an activity after it finishes in the host window
     */
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // A cancelled dialog does nothing.
        if (resultCode != Activity.RESULT_OK) return;

        // Request code 90 is the one showAttachments uses for its list dialog.
        switch (requestCode) {
            case 90:
                // The dialog returns the chosen row in "position", which matches the attachments
                // index because showAttachments builds its rows in list order.
                int position = data.getExtras().getInt("position");
                openAttachment(position);
                break;
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) return false;
        ready = true;

        // These extras are written onto the incoming intent before super.canHandleIntent reads it,
        // so the editor opens titled and showing the wait text until renderMessage replaces it.
        intent.putExtra("title", translate("title_message"));
        intent.putExtra("position", 0);
        intent.putExtra("allowedkeyboards", ToneSequences.singlePattern);
        intent.putExtra("text", translate("msg_wait"));

        if (!super.canHandleIntent(intent)) {
            return false;
        }

        // -1 means no account was passed; that, or no message in MailSingleton, closes the
        // activity before any load starts.
        accountId = intent.getIntExtra("accountid", -1);
        if (accountId != -1) {
            settings = new AccountSettings(accountId);
        }
        if (accountId == -1 || settings == null || MailSingleton.I.message == null) {
            finishActivity();
            return false;
        }

        if (!AppUtils.isNetworkConnected()) {
            showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
            finishActivity();
            return false;
        }


        // The load runs on a new thread and this method returns true at once; the view fills in
        // later through showTask.
        loaderThread = new Thread(loadTask);
        loaderThread.start();

        return true;
    }


    @Override
    public int[] getDisabledItems() {
        // Items 10 to 13 are the reply, reply-all, forward and attachments actions of
        // handleAction; all four stay disabled until loading ends. After that only item 13 can be
        // disabled: when there are no attachments or a stream is still held in
        // MailSingleton.I.stream.
        if (!loaded) {
            return new int[]{10, 11, 12, 13};
        }
        else
        {
            if (attachments.size() != 0 && MailSingleton.I.stream == null) {
                return new int[]{};
            }
            else {
                return new int[]{13};
            }
        }
    }

    @Override
    public void handleAction(int actionId) {
       switch (actionId) {
           case 10:
               reply(false);
               break;
           case 11:
               reply(true);
               break;
           case 12:
               forward();
               break;
           case 13:
               showAttachments();
               break;
            case 519:
				// Action 519 opens the file browser rooted at the attachments folder in the app
				// data directory, creating it first; if it neither exists nor can be made, nothing
				// opens.
				File fPath = new File(AppContext.instance.dataDir + "/attachments");
				if (fPath.exists() || fPath.mkdirs())
				{
					Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
					i.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
					i.putExtra("path", fPath.getAbsolutePath());
					i.putExtra("root", fPath.getAbsolutePath());
					startActivityHost(i);
				}
				break;
           default:
               super.handleAction(actionId);
               break;
       }
    }

    @Override
    public void onSpecialPress() {
        // Only state 0 gets the message menu; any other state falls back to the editor's own
        // handling.
        if (state != 0) {
            super.onSpecialPress();
            return;
        }

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_message"));
        intent.putExtra("position", 0);

        // Each of the first three entries is 0 unless matchType picks it, so at most one of
        // open-in-browser, send-mail and call is set; the other three entries are always passed.
        matchType = detectMatchType();
        int[] ids = new int[]{
                (matchType == 1)?R.string.item_universal_openInInternetBrowser:0,
                (matchType == 2) ? R.string.item_editorContextMenu_sendMail:0,
                (matchType == 3)?R.string.item_actionsOnNumber_call:0,
                R.array.mailmessageviewercontextstr,
                R.string.item_universal_showFiles,
                R.array.viewcontextstr
        };
        intent.putExtra("strings",ids);
        intent.putExtra("disableditems", getDisabledItems());
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 13);
    }

    public void forward() {

        // The prefix check ignores case: "Fwd: x" stays as is, while "x" becomes "FWD: x".
        String subj = subject;
        if (!subj.toUpperCase().startsWith("FWD:")) {
            subj = "FWD: " + subj;
        }

        StringBuilder strBuild=new StringBuilder();
        // The quoted text is the rendered editor content, so the header lines written by
        // renderMessage are forwarded too; the account value at index 15 follows it.
        String m = editText.getText().toString();
        strBuild.append("\n\n" + translate("msg_originalmessage") + "\n" + m);
        strBuild.append("\n" + settings.getValue(15));

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("accountid", accountId);
        intent.putExtra("subject", subj);
        intent.putExtra("BODY", strBuild.toString());
        intent.putExtra("position", 0);
        intent.putExtra("uiclassname", ComposeMailActivity.class.getCanonicalName());
        startActivityHost(intent);
    }

    public void reply(boolean all) {
        StringBuilder strBuild=new StringBuilder();
        // Reply-To is used when loadMessage found one; otherwise the From address.
        if (replyToAddress != null) {
            strBuild.append(replyToAddress.toString());
        }
        else
        {
            strBuild.append(fromAddress.toString());
        }
        // For reply-all, with From f and recipients a and b where b contains the account's
        // address, the To field becomes "f,a".
        if (all && recipients != null) {
            for (int i = 0; i<recipients.length; i++) {
                // skip the account's own address
                if (recipients[i].toString().toUpperCase().contains(settings.getValue(5).toUpperCase())) continue;
                strBuild.append(((strBuild.length() > 0) ? "," : "") + recipients[i].toString());
            }
        }
        StringBuilder replyBody=new StringBuilder();
        // The original text is quoted only when the account value at index 13 is exactly "true".
        if ("true".equals(settings.getValue(13))) {
            String m = editText.getText().toString();
            replyBody.append("\n\n" + translate("msg_originalmessage") + "\n" + m);
        }

        replyBody.append("\n" + settings.getValue(15));
        String subj = subject;
        if (!subj.toUpperCase().startsWith("RE:")) {
            subj = "RE: " + subj;
        }

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("accountid", accountId);
        intent.putExtra("to", strBuild.toString());
        intent.putExtra("subject", subj);
        intent.putExtra("BODY", replyBody.toString());
        // The Message-ID from getMessageId is passed only when the header was present and
        // non-empty.
        if (messageId != null) {
            intent.putExtra("inreplyto", messageId);
        }
        intent.putExtra("position", 4);
        intent.putExtra("uiclassname", ComposeMailActivity.class.getCanonicalName());
        startActivityHost(intent);
    }



    public void openAttachment(int pos) {
        // Does nothing when there are no attachments or a previous stream is still in
        // MailSingleton.I.stream, the same check that disables action 13.
        if (attachments.size() == 0) return;
        if (MailSingleton.I.stream != null) return;
        BodyPart part = (BodyPart) attachments.get(pos);

        try {
            // The decoded file name is turned into a free path in the download folder. The part's
            // input stream is then stored in the singleton, marking a download as busy until
            // something clears it.
            String filePath = uniqueAttachmentPath(AppUtils.decodeMimeText(part.getFileName()));
            MailSingleton.I.stream = part.getInputStream();

            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("filepath", filePath);
            intent.putExtra("filesize", part.getSize());
            intent.putExtra("uiclassname", DownloadActivity.class.getCanonicalName());
            startActivityHost(intent);
        } catch (Exception e) {
            showNoticeCode(1, "", e.getLocalizedMessage(), -1);

        }
    }

    public String uniqueAttachmentPath(String name) {
        // getName keeps only the last path component, so any directory parts in the attachment's
        // name are dropped.
        name = new File(name).getName();
        // The extension starts at the last dot: "report.tar.gz" gives ext ".gz" and base
        // "report.tar"; a name with no dot gets an empty ext.
        int dot = name.lastIndexOf(".");
        String ext = (dot < 0) ? "" : (String) name.substring(dot);
        String name_without_ext = (dot < 0) ? name : name.substring(0, dot);
        String basePath = settings.getValue(16);
        File root = new File(basePath);
        // The folder is created on first use; returns null when it cannot be.
        if (!root.exists() && !root.mkdirs()) return null;

        // append a three-digit counter until the file name is free
        String suffix = "";
        if (new File(basePath, name_without_ext + ext).exists()) {
            // If "a.pdf" and "a001.pdf" exist, i=1 is taken and i=2 is free, giving
            // basePath/a002.pdf; past 999 the counter grows to four digits.
            for (int i = 1; ; i++) {
                suffix = String.format("%1$03d", i);
                if (!new File(basePath, (name_without_ext + suffix + ext)).exists()) break;
            }
        }
        return basePath + "/" + name_without_ext + suffix + ext;
    }


    /**
     * Returns the first Message-ID value, or null when reading headers throws, the header is
     * absent or its first value is empty.
     */
    public String getMessageId() {
        String[] s;
        try {
            s = MailSingleton.I.message.getHeader("Message-ID");
        } catch (Exception e) {
            return null;
        }
        if (s == null || s[0].length() == 0) return null;
        return s[0];
    }

    public void loadMessage() throws Exception {
        MailSingleton s = MailSingleton.I;
        // Only the first From and the first Reply-To address are kept.
        fromAddress = s.message.getFrom()[0];
        if (s.message.getReplyTo() != null && s.message.getReplyTo().length > 0) {
            replyToAddress = s.message.getReplyTo()[0];
        }

        subject = s.message.getSubject();
        if (subject == null) subject = "";
        recipients = s.message.getAllRecipients();
        contentType = s.message.getContentType();
        // Opening the message sets its SEEN flag through JavaMail, so viewing marks it read.
        if (!s.message.getFlags().contains(Flags.Flag.SEEN)) {
            s.message.setFlag(Flags.Flag.SEEN, true);
        }

        Object content = s.message.getContent();
        receivedDate = s.message.getReceivedDate();
        messageId = getMessageId();

        // A single-part body goes to textBody whatever its MIME type; renderMessage later checks
        // contentType to decide whether to strip HTML.
        if (content instanceof String) {
            textBody = (String) content;
            return;
        }

        if (content instanceof Multipart) {
            parseParts(content);
        } else {
            throw new Exception("Unknown type of message" + content.toString());
        }
    }


    /**
     * Recurses depth-first into nested multiparts, so parts of alternative or related sections
     * land in the same fields in document order; a plain-and-HTML message fills both textBody and
     * htmlBody.
     */
    public void parseParts(Object content) throws MessagingException, IOException {
        if (content == null) return;
        Multipart mp = (Multipart) content;
        for (int i = 0; i < mp.getCount(); i++) {
            BodyPart part = (BodyPart) mp.getBodyPart(i);

            if (part.getContent() instanceof Multipart) {
                parseParts(part.getContent());
                continue;
            }

            String disposition = part.getDisposition();
            if (disposition != null) {
                disposition = disposition.toUpperCase();
            }
            // A part counts as an attachment if its disposition is ATTACHMENT in any case or it
            // has any file name, so named inline parts are listed too; other parts feed the bodies
            // only when text/plain or text/html.
            if (("ATTACHMENT".equals(disposition) || part.getFileName() != null)) {
                attachments.add(part);
            } else {
                if (part.isMimeType("text/plain")) {
                    textBody += part.getContent().toString();
                }
                if (part.isMimeType("text/html")) {
                    htmlBody += part.getContent().toString();
                }
            }
        }
    }

    public void showAttachments() {
        if (attachments.size() == 0) return;
        // Each row is the index, a backtick, then the file name and formatted size, decoded
        // together as one string. If any entry fails, a notice is shown and no dialog opens.
        String[] strings = new String[attachments.size()];
        for (int i = 0; i < strings.length; i++) {
            try {
                strings[i] = i + "`" + AppUtils.decodeMimeText(attachments.get(i).getFileName() + " " + AppUtils.formatFileSize(attachments.get(i).getSize(), false));
            } catch (Exception e) {
                showNoticeCode(1, "", e.getLocalizedMessage(), -1);
                return;
            }
        }

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("stringarray", strings);
        intent.putExtra("title", translate("title_attachments"));
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 90);
    }

    public void renderMessage() {
        StringBuilder strBuild=new StringBuilder();
        // A space is put after each "<" so an address such as "<user@host>" is not read as a
        // markup tag by Html.fromHtml.
        String from = AppUtils.decodeMimeText(fromAddress.toString());
        strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.headerTextColor, translate("msg_from") + " "));
        strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.listTextColor, from.replace("<", "< ")) + "<br/>");

        strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.headerTextColor, translate("msg_to")));
        if (recipients == null || recipients.length == 0) {
            strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.listTextColor, translate("msg_empty_list")) + "<br/>");
        }
        else
        {
            for (int i=0; i<recipients.length; i++) {
                strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.listTextColor, AppUtils.decodeMimeText(recipients[i].toString().replace("<", "< "))) + "<br/>");
            }
        }
        strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.headerTextColor, translate("msg_date_and_time")));
        strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.listTextColor, receivedDate.toLocaleString()) + "<br/>");

        strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.headerTextColor, translate("msg_subject")));
        // The subject is HTML-encoded for the same reason before being parsed as markup.
        strBuild.append(AppUtils.formatColoredText(KioskActivity.colors.listTextColor, TextUtils.htmlEncode(subject)) + "<br/><br/>");

        String body = "";
        // textBody wins over htmlBody. When the message's own type contains text/html, textBody
        // holds raw HTML, and Jsoup cleaning with an empty whitelist strips all tags. htmlBody is
        // used only when there is no plain text.
        if (textBody != null && textBody.length() > 0) {
            if (!contentType.toUpperCase().contains("TEXT/HTML"))
            {
                body = textBody;
            }
            else
            {
                body = org.jsoup.Jsoup.clean(textBody,"", org.jsoup.safety.Whitelist.none(),new org.jsoup.nodes.Document.OutputSettings().prettyPrint(false));
            }
        } else {
            if (htmlBody != null && htmlBody.length() > 0) {
                body = org.jsoup.Jsoup.clean(htmlBody,"", org.jsoup.safety.Whitelist.none(),new org.jsoup.nodes.Document.OutputSettings().prettyPrint(false));
            }
        }

        // Headers go in as styled HTML, while the body is appended as plain text.
        editText.setText(Html.fromHtml(strBuild.toString()));
        // Removes "&nbsp;" entities and collapses each run of blank lines into one break: "a\n
        // \n\nb" becomes "a\nb".
        editText.append(body.replaceAll("&nbsp;", "").replaceAll("[\r\n][ ]*[\r\n][\r\n ]*", "\n"));
        // The cursor is placed at the subject label, so reading starts from the subject line.
        editText.setSelection(editText.getText().toString().indexOf(translate("msg_subject")));
    }
}
