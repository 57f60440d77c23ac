/*
 * Gives every medicines screen static, shared access to one SQLite database and one PrefsStore,
 * both kept in a "medicineman" directory under the app storage directory, and creates the tables
 * on first open. serveIngestions reads the pending events, reports how many are already past
 * through one replaceable notification, and schedules a single alarm for the earliest upcoming
 * time. The activity itself is a menu that launches the manager and settings screens. closeScreen
 * closes the shared database, and the next openDatabase call reopens it.
 */
package sk.rentario.corvus.medicines;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

import sk.rentario.corvus.BasicActivity;
import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.alarms.AlarmScheduler;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.PrefsStore;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.notifications.NotificationCenter;
import sk.rentario.corvus.notifications.NotificationItem;

public class MedicinesMainActivity extends ListActivity {

    /**
     * The action string serves as both the alarm key and the broadcast filter; S_NOTIFYMISSED is
     * the config key that stores the current missed notification's id.
     */
    static final String A_SERVEINGS = "sk.rentario.corvus.medicines.action_serve_ingestions",
            S_NOTIFYMISSED = "S_5";

    protected static SQLiteDatabase database = null;
    protected static PrefsStore config = null;
    protected static IngestionReceiver receiver = null;

    /**
     * Removes the notification whose id is stored in config and, when amount is nonzero, posts a
     * new one with the count and stores its id. add gets false as its second argument only when
     * the new text matches the removed one. With amount 0 only the removal happens.
     */
    protected static synchronized void notifyMissedIngestions(int amount) {
        if (MedicinesMainActivity.config != null) {
            NotificationCenter center = NotificationCenter.getInstance(AppContext.settings.context);
            if (center != null) {
                NotificationItem item;
                String oldMessage = null;
                long oldId = MedicinesMainActivity.config.getLong(S_NOTIFYMISSED, -1L);
                if (oldId != -1L) {
                    item = center.getItem(oldId);
                } else {
                    item = null;
                }
                if (item != null)
                    oldMessage = item.getMessage();
                if (oldId != -1L)
                    center.remove(oldId);
                if (amount != 0) {
                    String message = Utils.localize("title_missedevents") + amount;
                    item = new NotificationItem(
                            Utils.localize("title_medicines").replaceAll(":$", ""),
                            "",
                            "vendor.example",
                            message,
                            "",
                            "showitems://missedingestions",
                            0,
                            Calendar.getInstance().getTimeInMillis() / 1000L,
                            0L);
                    oldId = (message.equals(oldMessage)) ? center.add(item, false) : center.add(item, true);
                    MedicinesMainActivity.config.putLong(S_NOTIFYMISSED, oldId);
                    MedicinesMainActivity.config.save();
                }
            }
        }
    }

    /**
     * Returns the cached connection when there is one. Otherwise, with storage permissions
     * granted, it opens or creates the database and its tables. With dontCreate true and no
     * directory, it returns null without creating anything, which keeps background callers from
     * creating storage. Without permissions it also returns null.
     */
    public static synchronized SQLiteDatabase openDatabase(boolean dontCreate) {
        SQLiteDatabase result = null;
        if (MedicinesMainActivity.database != null) {
            result = MedicinesMainActivity.database;
        } else if (BasicActivity.hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            File file = new File(AppContext.settings.storageDir + "medicineman");
            if (!file.exists()) {
                if (dontCreate) {
                    return result;
                } else {
                    file.mkdirs();
                }
            }
            MedicinesMainActivity.database = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath() + "/" + ".data", null);
            MedicinesMainActivity.database.execSQL("CREATE TABLE IF NOT EXISTS elements"
                    + "(id INTEGER PRIMARY KEY,"
                    + "name TEXT,"
                    + "description TEXT,"
                    + "form INTEGER,"
                    + "amount INTEGER,"
                    + "ingestion INTEGER,"
                    + "ingestionparameters TEXT,"
                    + "created INTEGER,"
                    + "changed INTEGER,"
                    + "owner integer default 1);");
            // Rows whose value column is an empty string are the pending ones that serveIngestions
            // reads.
            MedicinesMainActivity.database.execSQL("CREATE TABLE IF NOT EXISTS events"
                    + "(id INTEGER PRIMARY KEY,element INTEGER,time INTEGER,realized INTEGER,"
                    + "value text)");
            result = MedicinesMainActivity.database;
        }
        return result;
    }

    /**
     * Same caching, permission and dontCreate rules as openDatabase, applied to the config file in
     * the same directory.
     */
    public static synchronized PrefsStore openConfig(boolean dontCreate) {
        PrefsStore result = null;
        if (MedicinesMainActivity.config != null) {
            result = MedicinesMainActivity.config;
        } else if (BasicActivity.hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            File file = new File(AppContext.settings.storageDir + "medicineman");
            if (!file.exists()) {
                if (dontCreate) {
                    return result;
                } else {
                    file.mkdirs();
                }
            }
            MedicinesMainActivity.config = new PrefsStore(file.getAbsolutePath() + "/" + "config");
            result = MedicinesMainActivity.config;
        }
        return result;
    }

    /**
     * Cancels any earlier alarm first, so at most one stays scheduled. It needs the database,
     * config and scheduler to exist already and never creates storage.
     */
    public static synchronized void serveIngestions(boolean notifyMissed) {
        int missedCounter = 0;
        long remindId = 0;
        String idsToRemind = "";

        openDatabase(true);
        openConfig(true);
        AlarmScheduler scheduler = AlarmScheduler.getInstance();

        if (MedicinesMainActivity.database != null && MedicinesMainActivity.config != null
                && scheduler != null) {
            scheduler.cancel(A_SERVEINGS);
            Cursor cursor = MedicinesMainActivity.database
                    .rawQuery("select * from events where value='' order by time", null);
            // With nothing pending, the missed notification is cleared before returning.
            if (cursor.getCount() == 0) {
                cursor.close();
                if (notifyMissed) {
                    MedicinesMainActivity.notifyMissedIngestions(0);
                }
                return;
            }
            cursor.moveToFirst();
            long now = Calendar.getInstance().getTimeInMillis();
            // count past events, collect the ids of the next upcoming ones sharing the same time
            while (!cursor.isAfterLast()) {
                long evTime = cursor.getLong(cursor.getColumnIndex("time"));
                if (evTime < now) {
                    cursor.moveToNext();
                    missedCounter++;
                } else {
                    // 0 means "not yet chosen"; any event at time 0 is already in the past and so
                    // never reaches this branch.
                    if (remindId == 0) {
                        remindId = evTime;
                    }
                    // Rows are ordered by time, so the first later time ends the group; the loop
                    // only stops early through this break.
                    if (evTime != remindId) {
                        break;
                    }
                    idsToRemind += (idsToRemind.length() == 0 ? "" : ",")
                            + cursor.getInt(cursor.getColumnIndex("id"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (notifyMissed) {
                MedicinesMainActivity.notifyMissedIngestions(missedCounter);
            }
            if (idsToRemind.length() != 0) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("II", idsToRemind);
                    // The alarm fires at remindId and carries the collected ids under the key
                    // "II".
                    scheduler.schedule(A_SERVEINGS, A_SERVEINGS, json.toString(),
                            remindId, true);
                    // The receiver is held in a static field and registered at most once per
                    // process.
                    if (receiver == null) {
                        receiver = new IngestionReceiver();
                        AppContext.settings.context.registerReceiver(receiver,
                                new IntentFilter(A_SERVEINGS));
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @Override
    protected void closeScreen() {
        if (MedicinesMainActivity.database != null) {
            MedicinesMainActivity.database.close();
        }
        MedicinesMainActivity.database = null;
        super.closeScreen();
    }

    @Override
    protected void readExtras(Bundle extras) {
        // The database opens only when ensurePermissions reports the permissions are granted.
        if (ensurePermissions()) {
            openDatabase(false);
        }
    }

    @Override
    protected void returnResult(int cmd) {
        switch (cmd) {
            case 1:
                startActivity(new Intent(this, IngestionsManagerActivity.class));
                break;
            case 2:
            case 3:
                Intent intent = new Intent(this, MedicinesManagerActivity.class);
                if (cmd == 3) {
                    intent.putExtra("mode", 2);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void handleCommand(int command) {
        switch (command) {
            default:
                break;
            case 517:
                startActivity(new Intent(this, MedicinesSettingsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.blocked = true;
        // Extras and the storage permission list are set on the activity before super.onCreate.
        this.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Intent it = getIntent();
        it.putExtra("strings", new int[]{R.array.pillsstr});
        it.putExtra("title", getStringResource("title_medicines"));
        setIntent(it);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDefaultHelp() {
        openIndexList(getStringResource("title_menu"), R.array.medicinemancontextstr, null, 0, 103);
    }
}
