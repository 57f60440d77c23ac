/*
 * Loads one mail account's 22 string settings into memory when constructed, and writes them back
 * or removes them on request. Each setting is kept in the shared mail storage under
 * "account<id>_<index>", except indices 3 and 9, which go to the secure store under a longer
 * prefixed key. setValue and getValue change only the in-memory array. save persists one index, or
 * every index when given 22, and deleteAll removes every key of the account. Switch-like settings
 * count as on when their text is non-empty.
 */
package app.mail.compose;

import app.core2.AppContext;
import app.core2.SecureStore;
import app.settings.PrefsBackup;

public class AccountSettings {
    /**
     * Indexed by setting number 0 to 21, the same number that forms the storage key suffix, so an
     * index and its stored key always correspond.
     */
    public String[] values = new String[22];
    public int accountId = -1;
    public String keyPrefix = "";

    public AccountSettings(int accountId) {
        this.accountId = accountId;
        // For account 3 the prefix is "account3_", so the account name lands under "account3_4",
        // the key the account list reads directly; changing this format breaks that lookup.
        this.keyPrefix = "account" + this.accountId + "_";
        // Creates the shared storage only if no screen has set it yet, so settings can be built
        // even when the account list has not opened it.
        if (MailSingleton.I.storage == null)
            MailSingleton.I.storage = new PrefsBackup("corvus." + "mail", "mail");

        SecureStore secureStore = SecureStore.getInstance();

        values[4] = MailSingleton.I.storage.getString(keyPrefix + "4", "Account " + this.accountId);//name
        values[10] = MailSingleton.I.storage.getString(keyPrefix + "10", "");
        values[5] = MailSingleton.I.storage.getString(keyPrefix + "5", "");//address
        values[0] = MailSingleton.I.storage.getString(keyPrefix + "0", "imap.gmail.com");//imap server
        values[1] = MailSingleton.I.storage.getString(keyPrefix + "1", "993");//imap port
        values[2] = MailSingleton.I.storage.getString(keyPrefix + "2", "");//imap user name
        // Passwords are read from the secure store, never from the plain storage; that call takes
        // no default, so a missing entry comes back null and is replaced by an empty string below.
        values[3] = secureStore.getString("sk.rentario.corvus.mail." + keyPrefix + "3");//imap password
        if (values[3] == null) //no stored password yet
            values[3] = "";
        values[11] = MailSingleton.I.storage.getString(keyPrefix + "11", "true");
        values[6] = MailSingleton.I.storage.getString(keyPrefix + "6", "smtp.gmail.com");//smtp server
        values[7] = MailSingleton.I.storage.getString(keyPrefix + "7", "465");//smtp port
        values[8] = MailSingleton.I.storage.getString(keyPrefix + "8", "");//smtp user name
        values[9] = secureStore.getString("sk.rentario.corvus.mail." + keyPrefix + "9");//smtp password
        if (values[9] == null) //no stored password yet
            values[9] = "";
        values[12] = MailSingleton.I.storage.getString(keyPrefix + "12", "true");
        values[13] = MailSingleton.I.storage.getString(keyPrefix + "13", "true");
        values[14] = MailSingleton.I.storage.getString(keyPrefix + "14", "10");//precached message count
        values[15] = MailSingleton.I.storage.getString(keyPrefix + "15", "");
        // The default download directory sits under the app's data directory, for example
        // "<dataDir>/attachments/".
        values[16] = MailSingleton.I.storage.getString(keyPrefix + "16", AppContext.instance.dataDir + "/attachments/");//attachments download path
        values[17] = MailSingleton.I.storage.getString(keyPrefix + "17", "");
        values[18] = MailSingleton.I.storage.getString(keyPrefix + "18", "");
        values[19] = MailSingleton.I.storage.getString(keyPrefix + "19", "");
        values[20] = MailSingleton.I.storage.getString(keyPrefix + "20", "");
        values[21] = MailSingleton.I.storage.getString(keyPrefix + "21", "true");

    }

    public boolean setValue(int settingIndex, String value) {
        // Out-of-range indices are refused with false instead of throwing, and nothing is written
        // to storage here.
        if (settingIndex < 0 || settingIndex >= values.length) return false;
        values[settingIndex] = value;
        return true;
    }

    public String getValue(int settingIndex) {
        if (settingIndex < 0 || settingIndex >= values.length) return null;
        return values[settingIndex];
    }

    public boolean save(int settingIndex) {
        // Accepts 0 to 22 inclusive: 0 to 21 save one setting, 22 (equal to values.length) is the
        // save-all case, and anything else returns false.
        if (settingIndex < 0 || settingIndex > values.length) return false;
        SecureStore secureStore = SecureStore.getInstance();
        if (settingIndex < values.length) {
            if (settingIndex != 3 && settingIndex != 9) //handle passwords specially
                MailSingleton.I.storage.putString(keyPrefix + settingIndex, values[settingIndex]);
            else
                secureStore.putString("sk.rentario.corvus.mail." + keyPrefix + settingIndex, values[settingIndex]);
        } else {
            //index 22 saves every setting
            for (int i = 0; i < values.length; i++) {
                if (i != 3 && i != 9) //handle passwords specially
                    MailSingleton.I.storage.putString(keyPrefix + i, values[i]);
                else
                    secureStore.putString("sk.rentario.corvus.mail." + keyPrefix + i, values[i]);
            }

        }
        // Only the plain storage is flushed, once for either branch; the secure-store writes above
        // have no matching save call in this class.
        MailSingleton.I.storage.save();
        return true;
    }

    /**
     * Removes all 22 keys of this account, passwords from the secure store and the rest from plain
     * storage, then flushes; the in-memory values keep their old contents.
     */
    public void deleteAll() {
        SecureStore secureStore = SecureStore.getInstance();
        for (int i = 0; i < values.length; i++) {
            if (i != 3 && i != 9) //handle passwords specially
                MailSingleton.I.storage.removeKey(keyPrefix + i);
            else
                secureStore.removeKey("sk.rentario.corvus.mail." + keyPrefix + i);
        }
        MailSingleton.I.storage.save();
    }
}
