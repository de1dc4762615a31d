// Stand-in for RxPermissions (RxJava 1 API): asks the activity for the permissions not yet
// granted and emits once whether all of them are granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private final Activity activity;

    private RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike the library's singleton, which accepts any Context, this builds a new instance on
     * each call and needs an Activity.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions((Activity) context);
    }

    /**
     * Unlike the library, which asks on subscription, this asks at once; the PublishSubject drops
     * an answer that arrives before subscribing.
     */
    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.result = PublishSubject.create();
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        return fragment.result;
    }

    /** Headless fragment that receives the answer to the permission dialog. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;
        String[] permissions;
        PublishSubject<Boolean> result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (result == null) {
                // recreated by the system after the request's owner was gone
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean all = grantResults.length == permissions.length;
            for (int g : grantResults) {
                all &= g == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(all);
            result.onCompleted();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
