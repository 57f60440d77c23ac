/*
 * Settings screen that checks for, downloads and installs a newer build of the app. Arguments may
 * name an APK to install at once or a file to download. Otherwise a worker thread fetches a small
 * JSON version descriptor, and a newer version goes to a downloader activity. Its result leads to
 * signature and license-level checks. Installation then runs through the system installer intent
 * or a PackageInstaller session, whose reply broadcast is matched by a per-instance token.
 */
package app.settings;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.files.FileBrowserActivity;
import app.settingscheck.SettingsCheckScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class UpdateActivity extends ListDialogActivity {
    /**
     * Either the APK passed in arguments or the fixed file in the app data directory whose path
     * the downloader gets.
     */
    public File apkFile;
    public String installedVersion = "";
    public String latestVersion = "";
    public String fileToDownload = null;
    public JSONObject versionInfo = null;
    /**
     * When true, installation skips the confirmation dialog and starts as soon as checkLicense
     * passes.
     */
    public boolean deviceOwner = false;

    @Override
    public void onArgumentsLoaded(Bundle args) {
        // When ensurePermissions returns false, the rest of setup is skipped.
        if (!ensurePermissions()) return;

        // Device-owner status needs API 21; older devices count as not owner.
        deviceOwner = Build.VERSION.SDK_INT>=21&&((DevicePolicyManager)getSystemService2(Context.DEVICE_POLICY_SERVICE)).isDeviceOwnerApp(getContextHost().getPackageName());

        if (args.containsKey("apktoinstall")) {
            // An existing APK file goes straight to item 142 and skips version lookup; otherwise
            // setup falls through to the default download path.
            apkFile = new File(args.getString("apktoinstall", null));
            if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
                selectItem(142);
                return;
            }
        }

        apkFile = new File(AppContext.instance.dataDir, "corvus.apk");
        fileToDownload = args.getString("filetodownload", null);

        try {
            // If lookup fails the installed version stays empty, so any remote version string
            // counts as different.
            PackageInfo pInfo = getPackageManager2().getPackageInfo(getContextHost().getPackageName(), 0);
            installedVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A file to download goes straight to the update check without waiting for a selection.
        if (fileToDownload != null) {
            selectItem(141);
        }

    }

    /**
     * Runs on a worker thread. It downloads the descriptor, capped at 2048 bytes, and parses it
     * into versionInfo. It then calls checkForUpdate on the UI thread, where the non-null
     * versionInfo skips a second fetch.
     */
    public Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL("http://updates.example/app/verinfo?androidapi=" + Build.VERSION.SDK_INT);
                int fileSize = url.openConnection().getContentLength();

                // A declared length over 2048 is rejected before reading. An unknown length (-1)
                // is read in 1024-byte chunks with the same cap checked as bytes arrive.
                if (fileSize>2048) {
                    throw new Exception();
                }

                InputStream in = new DataInputStream(url.openStream());
                byte[] buffer;
                if (fileSize < 0) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        bos.write(chunk, 0, n);
                        if (bos.size() > 2048) throw new Exception();
                    }
                    buffer = bos.toByteArray();
                } else {
                    // With a known length, readFully fills exactly that many bytes or throws if
                    // the stream ends early.
                    buffer = new byte[fileSize];
                    ((DataInputStream) in).readFully(buffer);
                }
                in.close();
                versionInfo = new JSONObject(new String(buffer));
            }
            catch (Exception e) {
                // Any failure, including either size cap, shows the download-error notice and
                // clears loading without refreshing the list.
                showNoticeCode(1, "", translate("msg_downloaderror")+e.getMessage(), 0);
                loading = false;
                return;
            }

            loading = false;
            runOnUiThread(new Runnable() { public void run()
            {
                updateItem(0, false);
                checkForUpdate();
            }});
        }
    };

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) return false;

        // Storage permissions are set as pending before delegating, and the extras give the dialog
        // its title, start position and string array.
        pendingPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        intent.putExtra("title", translate("title_activity_settings_updates"));
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.settingsupdatesstr});

        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int pos, boolean onlyAdjust) {
        // When moveAndShow returns false, nothing else is refreshed.
        if (!moveAndShow(pos, onlyAdjust)) return;
        // Disabled items are recomputed on every refresh, so network and file changes take effect
        // on the next move.
        updateActions();

        // A disabled item is drawn in the kiosk's disabled colour and, when spoken, gets the
        // not-available prefix.
        bodyView.setText(Html.fromHtml(hasCodes&&isDisabled(currentItem)?"<font color='"+KioskActivity.colors.disabledColor+"'>"+displayText+"</font>":displayText));
        if (!onlyAdjust)
        {
            // Speech runs only for real moves, not for layout-only adjustments.
            String announce = (hasCodes&&isDisabled(currentItem)?translate("msg_not_available"):"")+currentText+buildCountText();
            AppContext.instance.speech.speak(announce);
        }
    }

    @Override
    public String buildCountText() {
        return "";
    }

    @Override
    public void selectItem(int position) {
        // Selecting a disabled item does nothing.
        if (isDisabled(position)) return;

        switch (position) {
            case 141:checkForUpdate();
                break;
            case 142:
                // When enhanced, installation starts confirmed only if checkSecurityCode accepts.
                // When not enhanced, startInstall(false) shows the confirmation dialog unless the
                // app is device owner.
                boolean isEnhanced = SettingsCheckScreen.isSetupOk(0)&&AppContext.instance.settings.getBoolean("S_10035", true);
                if ((isEnhanced&&checkSecurityCode("", 39))||!isEnhanced)
                    startInstall(isEnhanced);
                break;
        }
    }

    /**
     * Reads versionCode from the APK archive. A missing or unparsable file yields -1, which
     * checkLicense rejects.
     */
    public int getDownloadedVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager2().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            return pInfo.versionCode;
        }
        catch (Exception e) {
            return -1;
        }
    }

    public void updateActions() {
        boolean netdivang = !AppUtils.isNetworkConnected();
        boolean dwnldnf = (apkFile==null||!apkFile.exists());

        // Item 141 needs the network and item 142 needs an existing APK, e.g. offline with an APK
        // present disables only 141.
        disabledItems = netdivang&&dwnldnf?(new int[]{141,142}):(netdivang?(new int[]{141}):((dwnldnf?(new int[]{142}):(new int[]{}))));
    }

    public void checkForUpdate() {
        // The first call only starts the fetch and returns; fetchTask calls back once versionInfo
        // is set. A fileToDownload skips the fetch.
        if (fileToDownload == null&&versionInfo == null) {
            loading = true;
            updateItem(0, false);
            Thread thread = new Thread(fetchTask);
            thread.start();
            return;
        }

        String downloadFrom = null;
        if (fileToDownload != null) {
            try {
                // The version is the file-name prefix before the fixed APK name. If that name is
                // absent, lastIndexOf returns -1, substring throws, and the error notice is shown.
                latestVersion = fileToDownload.substring(0, fileToDownload.lastIndexOf("corvus.apk"));
            }
            catch (Exception e) {
                showNotice(1, "", translate("msg_error"));
                return;
            }
            downloadFrom = "https://updates.example/app/testing/"+fileToDownload;
        }
        else {
            int onTesting = AppContext.instance.settings.getInt("S_10038", 0);
            // Setting S_10038 above 0 selects the testing channel. Missing fields default to the
            // installed version and a null URL, and both lead to the no-new-version notice.
            latestVersion = onTesting>0?versionInfo.optString("testingVersion", installedVersion):versionInfo.optString("stableVersion", installedVersion);
            downloadFrom = onTesting>0?versionInfo.optString("testingUrl", null):versionInfo.optString("stableUrl", null);
        }

        // Versions are compared only for equality, so any differing string counts as an update.
        if (installedVersion.equals(latestVersion)||downloadFrom==null) {
            showNoticeCode(4, "", translate("msg_no_new_version"), 0);
            // In download-by-argument mode the screen closes when there is nothing to fetch.
            if (fileToDownload != null) finishActivity();
        }
        else {
            // The downloader gets apkFile's path as its target and returns with request code 37,
            // which onActivityResultHost routes to checkLicense.
            startActivityForResultHost(
                    new Intent(getContextHost(), UIUniversalActivity.class)
                            .putExtra("title", translate("title_activity_downloader"))
                            .putExtra("strings", new int[]{R.array.downloaderstr})
                            .putExtra("position", 0)
                            .putExtra("url", downloadFrom)
                            .putExtra("filepath", apkFile.getAbsolutePath())
                            .putExtra("uiclassname", DownloadActivity.class.getCanonicalName()),
                    37);
        }
    }

    /**
     * True only when both the archive and the installed app report non-empty signature arrays with
     * equal sets, regardless of order. Any lookup failure gives false.
     */
    private boolean hasMatchingSignature() {
        try {
            PackageManager pm = getPackageManager2();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getContextHost().getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null) return false;
            Signature[] a = archive.signatures;
            Signature[] b = installed.signatures;
            if (a == null || b == null || a.length == 0 || b.length == 0) return false;
            return new HashSet<Signature>(Arrays.asList(a)).equals(new HashSet<Signature>(Arrays.asList(b)));
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs after a successful download. A signature mismatch, an unreadable version code or a
     * version code above the license limit deletes the APK.
     */
    public void checkLicense() {
        if (!hasMatchingSignature())
        {
            showNoticeCode(1, "", translate("msg_downloadfailed"), -1);
            apkFile.delete();
            return;
        }

        int codeVer = getDownloadedVersionCode();
        // Defaults to 1000000 when license field 8 is missing or not a number.
        int codeLic = 1000000;
        try {
            codeLic = Integer.valueOf(AppContext.instance.license.getLicenseField(8));
        }
        catch (Exception e2) {
        }

        if (codeVer == -1 || codeVer > codeLic)
        {
            showNoticeCode(1, "", translate("msg_notenoughlicense"), -1);
            apkFile.delete();
            return;
        }

        // A device owner installs immediately; otherwise only a completion notice with both
        // version names is shown.
        if (deviceOwner)
        {
            startInstall(true);
        }
        else
        {
            showNoticeCode(4, "", String.format(translate("msg_download_complete"), installedVersion, latestVersion), 0);
        }
    }

    public void startInstall(boolean enhancedConfirmed) {
        // Without confirmation or device ownership, an OK/cancel dialog is shown instead, and its
        // reply comes back as request 38.
        if ((!enhancedConfirmed&&!deviceOwner)) {
            showDialog(2, "", translate("msg_start_installation"), 38, currentText, R.array.okcancelstr, null, false);
            return;
        }

        try {
            // The system installer intent is used only when readFirstLine finds no
            // cf_packageinstaller value, the API is below 33 and the app is not device owner;
            // otherwise a PackageInstaller session is used.
            if (AppUtils.readFirstLine("cf_packageinstaller") == null && Build.VERSION.SDK_INT<33 && !deviceOwner) {
                Intent intent = FileBrowserActivity.createApkInstallIntent(getContextHost(), apkFile.getAbsolutePath());
                startActivityHost(intent);
            }
            else {
                installApk(apkFile);
            }

        } catch (Exception e) {
            showNotice(1, "", translate("msg_error"));
        }
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 37:checkLicense();
                break;
            // Request 39 carries a typed security code. If it is accepted, control falls through
            // to the install below; the 38 test is skipped because requestCode is 39.
            case 39:
                if (!checkSecurityCode(data.getExtras().getString("text", ""), 39)) break;
            case 38:
                // For 38, installation goes on only when the dialog returned position 500 and the
                // security-code check passes.
                if (requestCode==38&&(data.getExtras().getInt("position", 0)!=500||!checkSecurityCode("", 39))) break;
                startInstall(true);
                break;
        }
    }


    /**
     * Random per instance, so the receiver drops installer replies that do not carry this
     * instance's token.
     */
    private final String installerToken = java.util.UUID.randomUUID().toString();

    public BroadcastReceiver installerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            onInstallerReply(intent);
        }
    };

    public void onInstallerReply(Intent intent) {
        Bundle extras = intent.getExtras();
        // Replies are handled only with the expected action and this instance's token.
        if (!"sk.rentario.corvus.installerreply".equals(intent.getAction())) return;
        if (!installerToken.equals(extras.getString("installertoken"))) return;

        int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
        String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);

        switch (status) {
            // The installer needs the user to confirm, so its supplied intent is launched; the
            // final status arrives as a later reply.
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                startActivityHost((Intent)extras.get(Intent.EXTRA_INTENT));
                break;
            case PackageInstaller.STATUS_SUCCESS:
                finishActivity();
                break;
            // A storage failure leaves the screen open; any other unhandled status is shown with
            // its code and closes the screen.
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                showNotice(1, "", translate("msg_downloadnotenoughspace"));
                break;
            default:
                showNotice(4, "", translate("msg_unknownerror") + ": " + status);
                finishActivity();
                break;
        }
    }

    /**
     * Streams the file into a full-install session in 64 KB chunks and fsyncs it. It then commits
     * with a broadcast PendingIntent that returns the status to installerReceiver.
     */
    public void installApk(File file) {
        try {
            loading = true;
            updateItem(0, false);

            PackageInstaller packageInstaller = getContextHost().getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            final int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession( sessionId );

            long sizeBytes = 0;
            sizeBytes = file.length();

            final InputStream in = new FileInputStream(file.getAbsolutePath());
            OutputStream out = null;
            // On a write failure both streams are closed and the session is abandoned before the
            // exception is rethrown to the outer handler.
            try {
                out = session.openWrite("sk.rentario.corvus", 0, sizeBytes);

                byte[] buffer = new byte[65536];
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }

                session.fsync(out);
            } catch (Exception e) {
                try { in.close(); } catch (Exception e2) { }
                try { if (out != null) out.close(); } catch (Exception e2) { }
                session.abandon();
                throw e;
            }
            in.close();
            out.close();

            // The session id is the request code, so each session gets its own PendingIntent. The
            // intent is limited to this package and carries the token. It is mutable so the
            // installer can add status extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext2(), sessionId, new Intent("sk.rentario.corvus.installerreply").setPackage(getContextHost().getPackageName()).putExtra("installertoken", installerToken), PendingIntent.FLAG_MUTABLE);
            // The receiver is registered before commit, so the reply cannot arrive before there is
            // a listener.
            registerReceiverHost(installerReceiver, new IntentFilter("sk.rentario.corvus.installerreply"));

            session.commit(pendingIntent.getIntentSender());
            session.close();

        }
        catch (Exception e) {
            // Any failure shows the download-failed notice and clears loading.
            showNotice(1, "", translate("msg_downloadfailed"));
            loading = false;
        }
    }
}
