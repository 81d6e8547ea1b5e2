// Stand-in for the maker's router library com.ralvalor.eoa.router: starts an Intent whose action
// is the route path (the host app answers it), carrying the extras of an arouter-api Postcard.
package com.ralvalor.eoa.router;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;

import rx.Observable;

public class EoaRouter {
    public interface RouterCallback {
        void preJump(Postcard postcard);
    }

    private static final EoaRouter INSTANCE = new EoaRouter();

    public static EoaRouter getInstance() {
        return INSTANCE;
    }

    public Observable<Void> navigation(Activity activity, String path, int requestCode, RouterCallback callback) {
        return start(activity, null, path, requestCode, callback);
    }

    public Observable<Void> navigation(Fragment fragment, String path, int requestCode, RouterCallback callback) {
        return start(null, fragment, path, requestCode, callback);
    }

    /** Emits one null item and completes once started; errors when the Intent could not start. */
    private Observable<Void> start(Activity activity, Fragment fragment, String path, int requestCode, RouterCallback callback) {
        try {
            Postcard postcard = new Postcard(path, null);
            if (callback != null) {
                callback.preJump(postcard);
            }
            Intent intent = new Intent(path).putExtras(postcard.getExtras());
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return Observable.just(null);
        } catch (RuntimeException e) {
            return Observable.error(e);
        }
    }
}
