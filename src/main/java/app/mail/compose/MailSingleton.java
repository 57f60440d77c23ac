package app.mail.compose;

import java.io.InputStream;

import javax.mail.Message;

import app.settings.PrefsBackup;

/**
 * Holds process-wide mail state shared between screens: current message, settings storage and
 * stream, all initially null.
 */
public enum MailSingleton {
    I;//I for "Instance"


    public Message message;
    public PrefsBackup storage;
    public InputStream stream;

    MailSingleton() {
        message = null;
        storage = null;
        stream = null;
    }
}
