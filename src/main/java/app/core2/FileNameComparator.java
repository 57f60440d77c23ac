/*
 * Orders files by name without regard to letter case, by comparing upper-cased names.
 */
package app.core2;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        return (f1.getName().toUpperCase().compareTo(f2.getName().toUpperCase()));
    }
}
