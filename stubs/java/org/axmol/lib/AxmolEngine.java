/*
 * Stand-in for the Axmol engine's Java helper, which no registry serves: only the members that
 * this project calls.
 */
package org.axmol.lib;

public class AxmolEngine {
    /**
     * The folder where the game writes its own files: the activity's files directory.
     */
    public static String getWritablePath() {
        return AxmolActivity.getContext().getFilesDir().getAbsolutePath();
    }
}
