/*
 * Holds one saved playback point and converts it to and from a single semicolon-separated line.
 * The point is a file's folder and name, a position, and an optional pitch, tempo and speed. parse
 * fills the fields from such a line, and toString writes them back in the same field order, so its
 * output can be parsed again. Sentinel values mark pitch, tempo and speed as not set.
 */
package app.musicplayer;

import java.io.File;

public class Bookmark {
    /**
     * Sentinel for no stored pitch. It lies far outside the -1500..1500 range that parse accepts,
     * so it cannot collide with a real value.
     */
    public static final int PITCH_UNDEFINED = -100 * 1000;

    public String folder;
    public String fileName;
    public int position;

    public int pitchCents;
    /**
     * Zero in tempo or speed means not set; hasTempo, hasSpeed and toString all test for it.
     */
    public float tempo;
    public float speed;

    public Bookmark() {
        this.folder = "";
        this.fileName = "";
        this.pitchCents = PITCH_UNDEFINED;
        this.tempo = 0f;
        this.speed = 0f;
    }

    public boolean hasSpeed() {
        return this.speed != 0;
    }

    public boolean hasTempo() {
        return this.tempo != 0;
    }

    public boolean fileExists() {
        // An empty folder or name means the bookmark was never filled in, so no file lookup is
        // made.
        if ("".equals(this.folder) || "".equals(this.fileName)) {
            return false;
        }
        File file = new File(this.folder, this.fileName);
        return file.exists() && file.isFile();
    }

    public boolean hasPitch() {
        return this.pitchCents != PITCH_UNDEFINED;
    }

    // Create object from formatted bookmark string
    // Return false on parse error
    public boolean parse(String str) {
        if (str == null) {
            return false;
        }

        // Split string by each token
        String[] tokens = str.split(";");
        if (tokens.length < 1) {
            return false;
        }

        // Split filename and folder
        int idx = tokens[0].lastIndexOf("/");
        if (idx > 0) {
            this.folder = tokens[0].substring(0, idx);
            this.fileName = tokens[0].substring(idx + 1);
        }

        // Get bookmark position
        if (tokens.length > 1) {
            try {
                this.position = Integer.valueOf(tokens[1]);
                // A negative position is clamped to 0 rather than failing the parse.
                if (this.position < 0) {
                    this.position = 0;
                }
            } catch (Exception e) {
                return false;
            }
        }

        // Get pitch
        if (tokens.length > 2) {
            try {
                if (tokens[2].length() == 0) {
                    this.pitchCents = PITCH_UNDEFINED;
                } else {
                    this.pitchCents = Integer.valueOf(tokens[2]);
                }
                // An out-of-range pitch resets to 0 (no shift) instead of failing. An empty field
                // keeps the sentinel.
                if (tokens[2].length() != 0 && (this.pitchCents < -1500 || this.pitchCents > 1500)) {
                    this.pitchCents = 0;
                }
            } catch (Exception e) {
                return false;
            }
        }

        // Get tempo
        if (tokens.length > 3) {
            try {
                if (tokens[3].length() == 0) {
                    this.tempo = 0;
                } else {
                    this.tempo = Float.valueOf(tokens[3]);
                }
                // A tempo outside 0.2..4.0 falls back to 1, so "5.0" becomes 1. Speed below
                // follows the same rule.
                if (tokens[3].length() != 0 && (this.tempo < 0.2f || this.tempo > 4.0f)) {
                    this.tempo = 1;
                }
            } catch (Exception e) {
                return false;
            }
        }

        // Get playback speed
        if (tokens.length > 4) {
            try {
                if (tokens[4].length() == 0) {
                    this.speed = 0;
                } else {
                    this.speed = Float.valueOf(tokens[4]);
                }
                if (tokens[4].length() != 0 && (this.speed < 0.2f || this.speed > 4.0f)) {
                    this.speed = 1;
                }
            } catch (Exception e) {
                return false;
            }
        }

        // All parsed, everything valid
        return true;
    }

    // Save object to string
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        // The folder gets a slash only when it is non-empty, mirroring the split in parse. Each
        // later field ends with a semicolon and stays empty when unset. Example: "/m", "a.mp3",
        // position 1200, tempo 1.5 gives "/m/a.mp3;1200;;1.5;;".
        str.append(this.folder);
        if (this.folder.length() > 0) {
            str.append("/");
        }

        str.append(fileName + ";");
        str.append(position + ";");

        if (this.pitchCents != PITCH_UNDEFINED) {
            str.append(pitchCents + ";");
        } else {
            str.append(";");
        }

        if (this.tempo != 0) {
            str.append(tempo + ";");
        } else {
            str.append(";");
        }

        if (this.speed != 0) {
            str.append(speed + ";");
        } else {
            str.append(";");
        }

        return str.toString();
    }
}
