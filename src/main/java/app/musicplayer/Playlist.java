/*
 * Reads a playlist text file into a list of playable entries: web stream URLs and audio file
 * paths, with relative paths resolved against a base folder. The constructor loads at once and
 * does not look at load's result. A missing file therefore leaves paths empty, and a read error
 * keeps the entries added before it. getPathArray returns the entries as an array.
 */
package app.musicplayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Playlist {
    public ArrayList<String> paths;

    public Playlist(String playlistFile, String playlistFolder) {
        this.paths = new ArrayList<String>();
        load(playlistFile, playlistFolder);
    }

    // Load playlist from file
    // NOTE: Always pass as streambase the music folder otherwise relative paths from playlist will be broken!
    public boolean load(String playlistFilename, String streamBase) {
        // A null base becomes empty, so a relative "a.mp3" resolves to "/a.mp3".
        if (streamBase == null) {
            streamBase = "";
        }

        File file2 = new File(playlistFilename);
        if (!file2.exists() || !file2.isFile()) {
            return false;
        }

        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file2)));
            String line = null;
            while ((line = r.readLine()) != null) {
                // Trimming and removing the byte order mark stop the first line of such a file
                // from failing the comment and extension checks.
                line = line.trim().replace("\uFEFF", "");
                String lineUpper = line.toUpperCase();
                // Blank lines and lines starting with # are skipped.
                if (!"".equals(line) && !line.startsWith("#")) {
                    boolean add = false;
                    // Handle web radio station streams
                    if (lineUpper.startsWith("HTTP://") || lineUpper.startsWith("HTTPS://")) {
                        add = true;
                    } else {
                        // Handle files
                        if (line.matches("^(?i).*\\.(aac|amr|flac|m4a|mid|mp3|ogg|wav|mp4|wma)$")) {
                            add = true;
                        }
                        // Resolve relative paths against the stream base
                        if (!line.startsWith("/")) {
                            line = streamBase + "/" + line;
                        }
                        line = line.replace("\\", "/");
                    }
                    if (add) {
                        this.paths.add(line);
                    }
                }
            }
            r.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public String[] getPathArray() {
        return this.paths.toArray(new String[this.paths.size()]);
    }
}
