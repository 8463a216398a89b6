/*
 * Stand-in for the Axmol engine's Java activity, which no registry serves: only the members that
 * this project calls. The engine's activity hands itself out as the context once it is created.
 */
package org.axmol.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class AxmolActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
