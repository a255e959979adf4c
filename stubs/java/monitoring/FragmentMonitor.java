/*
 * Stand-in for the monitoring agent's fragment lifecycle hook (a vendor SDK that no registry
 * serves). It records nothing.
 */
package monitoring;

public final class FragmentMonitor {

    private FragmentMonitor() {
    }

    public static void onFragmentStart(Object fragment) {
    }

    public static void onFragmentStop(Object fragment) {
    }
}
