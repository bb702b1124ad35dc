/*
 * Imitates RxPermissions: emits true when every permission is held, otherwise asks through a
 * headless fragment.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Stand-in for the RxPermissions library, which no registry reachable here serves. It holds only
 * what the app calls: request() emits true at once when the activity holds every permission;
 * otherwise it asks the user through a headless fragment's permission request and emits the
 * answer, true only when all were granted.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        for (String permission : permissions) {
            // Checked when request() is called, not at subscription as in the library.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return Observable.create(emitter -> {
                    PermissionsFragment fragment = new PermissionsFragment();
                    fragment.emitter = emitter;
                    activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                    fragment.requestPermissions(permissions, REQUEST_CODE);
                });
            }
        }
        return Observable.just(true);
    }

    public static class PermissionsFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
