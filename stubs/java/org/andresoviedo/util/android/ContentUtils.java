/*
 * Stand-in for the 3D model viewer library's content helper (android-3D-model-viewer; not served
 * by any registry): it keeps the folder that the next model's files are read from.
 */
package org.andresoviedo.util.android;

import java.io.File;

public class ContentUtils {

    private static File currentDir;

    /**
     * Sets the folder that holds the model to open and the files it refers to.
     */
    public static void setCurrentDir(File dir) {
        currentDir = dir;
    }

    public static File getCurrentDir() {
        return currentDir;
    }
}
