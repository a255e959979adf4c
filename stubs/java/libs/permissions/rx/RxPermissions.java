/*
 * Stand-in for the RxJava permissions helper (its RxJava 3 build is served by no registry here):
 * asks Android for runtime permissions through a headless child fragment of the calling fragment
 * and emits one Permission for each permission asked, in the order asked.
 */
package libs.permissions.rx;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.SingleSubject;

public class RxPermissions {

    private static final String TAG = "libs.permissions.rx.RxPermissions";

    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Asks when subscribed (on the main thread); permissions already held are answered without
     * asking.
     */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> permissionsFragment().request(permissions));
    }

    private PermissionsFragment permissionsFragment() {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        PermissionsFragment permissionsFragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (permissionsFragment == null) {
            permissionsFragment = new PermissionsFragment();
            fragmentManager.beginTransaction().add(permissionsFragment, TAG).commitNow();
        }
        return permissionsFragment;
    }

    /**
     * Headless fragment that holds the system request and hands its answers on.
     */
    public static class PermissionsFragment extends Fragment {

        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onAnswered);
        private SingleSubject<Map<String, Boolean>> pending;

        Observable<Permission> request(String[] permissions) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                return Observable.fromArray(permissions).map(permission -> new Permission(true, false));
            }
            SingleSubject<Map<String, Boolean>> answers = SingleSubject.create();
            pending = answers;
            launcher.launch(missing.toArray(new String[0]));
            return answers.flatMapObservable(granted -> Observable.fromArray(permissions)
                    .map(permission -> !missing.contains(permission) || Boolean.TRUE.equals(granted.get(permission))
                            ? new Permission(true, false)
                            : new Permission(false, shouldShowRequestPermissionRationale(permission))));
        }

        private void onAnswered(Map<String, Boolean> granted) {
            if (pending != null) {
                SingleSubject<Map<String, Boolean>> answers = pending;
                pending = null;
                answers.onSuccess(granted);
            }
        }
    }
}
