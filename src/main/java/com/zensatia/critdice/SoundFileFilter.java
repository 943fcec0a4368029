package com.zensatia.critdice;

import java.io.File;
import java.io.FileFilter;

/*
 * A simple file filter for filtering out files without a valid sound extension.
 */

public class SoundFileFilter implements FileFilter {

    // accept file if allowed
    @Override
    public boolean accept(File file) {
        boolean allow = false;

        // check extension
        if (!file.isDirectory()) {
            // Directories are never accepted. Names are lower-cased first, so matching ignores
            // case as long as the listed extensions are lower case.
            for (String extension : DiceSound.getValidExtensions()) {
                if (file.getName().toLowerCase().endsWith(extension)) {
                    allow = true;
                    break;
                }
            }
        }

        return allow;
    }
}
