/*
 * Turns a runtime permission request into an RxJava Observable. Each subscription first checks
 * every permission and emits true at once if all are held. Otherwise it creates a PublishSubject
 * and gives it, with the permissions, to a retained RequestFragment that is found or added under
 * TAG. That fragment keeps the subject as pending, asks the system, and on the matching result
 * emits one boolean and completes.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Checks runtime permissions and asks for them, reporting through an Observable that emits once:
 * true when every permission asked for is granted. The request goes through a small headless
 * fragment added to the activity, which receives the system's answer.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    /**
     * Tags the fragment's request and is checked again when the answer arrives.
     */
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        // defer runs the grant check and any request once per subscription, not when request is
        // called, so each subscriber sees the current state.
        return Observable.defer(() -> {
            boolean allGranted = true;
            for (String permission : permissions) {
                allGranted &= isGranted(permission);
            }
            if (allGranted) {
                return Observable.just(true);
            }
            PublishSubject<Boolean> result = PublishSubject.create();
            // A PublishSubject emits only to observers already subscribed, and defer subscribes
            // the caller to the returned subject right after ask.
            requestFragment().ask(permissions, result);
            return result;
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment existing = manager.findFragmentByTag(TAG);
        if (existing instanceof RequestFragment) {
            return (RequestFragment) existing;
        }
        RequestFragment fragment = new RequestFragment();
        // commitNow attaches the fragment synchronously, so requestPermissions can be called on it
        // straight away; later calls reuse it by TAG.
        manager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    public static class RequestFragment extends Fragment {

        private PublishSubject<Boolean> pending;

        public RequestFragment() {
            // A retained fragment survives an activity configuration change, and so does its
            // pending subject.
            setRetainInstance(true);
        }

        void ask(String[] permissions, PublishSubject<Boolean> result) {
            pending = result;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Answers with another request code, or with nothing pending, are dropped.
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            // An empty grantResults counts as refused, and one denial is enough: {GRANTED, DENIED}
            // gives true & true & false = false.
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            // pending is cleared before emitting, so a repeated answer finds nothing to deliver
            // to.
            PublishSubject<Boolean> result = pending;
            pending = null;
            result.onNext(granted);
            result.onComplete();
        }
    }
}
