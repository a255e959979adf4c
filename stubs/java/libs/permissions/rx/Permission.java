/*
 * Stand-in for the RxJava permissions helper's answer type (its RxJava 3 build is served by no
 * registry here): one answer of the system to one requested permission.
 */
package libs.permissions.rx;

public class Permission {

    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
