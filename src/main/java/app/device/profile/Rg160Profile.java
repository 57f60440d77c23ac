/*
 * Profile with legacy input, device flag 0x40 and mouseMode on, plus a secret code that toggles
 * mouse input by rewriting the mtk-kpd.kl key layout through the root shell. toggleMouseMode runs
 * on a background thread. It makes the file writable, reads it with readFile, swaps BUTTON_MODE
 * and MOUSE, writes it back quoted by shellQuote and reports the outcome in a dialog. The change
 * takes effect after a reboot.
 */
package app.device.profile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import app.core2.AppUtils;
import app.core2.RootShell;

public class Rg160Profile extends DeviceProfile {
    public Rg160Profile() {
        this.legacyInput = true;
        this.deviceFlags |= 0x40;
        this.mouseMode = true;
    }

    @Override
    public boolean handleSecretCode(String s) {
        if ("*##*741606#".equals(s)) {
            // toggle mouse mode
            toggleMouseMode();
            return true;
        }

        return super.handleSecretCode(s);
    }

    /**
     * Returns null when the file is missing or reading throws, and an empty string for a
     * zero-length file. Otherwise one read call fills a buffer of the file's length, decoded with
     * the platform default charset.
     */
    public String readFile(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }

        long length = f.length();

        if (length == 0) {
            return "";
        }

        int len = (int) length;

        try {
            byte[] ba = new byte[len];
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
            in.read(ba, 0, len);
            in.close();
            return new String(ba);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Wraps s in single quotes for sh, turning each inner quote into '\'' so the quoting closes,
     * adds an escaped quote and reopens; it's becomes 'it'\''s'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    public void toggleMouseMode() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] cmd = new String[] {
                        "mount -o remount,rw /system",
                        "chmod 644 /system/usr/keylayout/mtk-kpd.kl"
                };

                final RootShell shell = RootShell.getInstance();
                // The file must be writable before it is read and rewritten, so a missing root
                // shell or a failed remount or chmod stops here.
                if (!shell.isAvailable() || !shell.run(cmd, true)) {
                    AppUtils.showDialog(1, "", "Failed!");
                    return;
                }

                String src = readFile("/system/usr/keylayout/mtk-kpd.kl");
                // Any occurrence of MOUSE in the file decides the direction: found means switch
                // back to BUTTON_MODE, absent means switch to MOUSE.
                boolean willBeEnabled = !src.contains("MOUSE");

                if (willBeEnabled) {
                    src = src.replace("BUTTON_MODE", "MOUSE");
                } else {
                    src = src.replace("MOUSE", "BUTTON_MODE");
                }

                try {
                    // echo -n writes the text without adding a newline. A false result from run is
                    // turned into the exception, so both failures reach the same dialog.
                    if (!shell.run(new String[] {
                            "mount -o remount,rw /system",
                            "echo -n " + shellQuote(src) + " >/system/usr/keylayout/mtk-kpd.kl"
                    }, true)) {
                        throw new Exception();
                    }

                    AppUtils.showDialog(
                            4,
                            "",
                            "Success! Reboot and mouse will be " + (willBeEnabled ? "enabled" : "disabled")
                    );
                    return;
                } catch (Exception e) {
                    // error, ignore and show error message
                }

                AppUtils.showDialog(1, "", "failed");
            }
        })).start();
    }
}
