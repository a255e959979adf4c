/*
 * Stand-in for the crash-reporting SDK that the app starts (a vendor SDK that no registry
 * serves). It installs no handler and sends nothing.
 */
package libs.crash;

import android.content.Context;

public final class CrashReporting {

    private CrashReporting() {
    }

    public static void init(Context context) {
    }
}
