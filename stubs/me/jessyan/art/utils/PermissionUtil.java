// Stand-in for MVPArt (me.jessyan.art): asks for the permissions not yet granted and reports the outcome.
package me.jessyan.art.utils;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class PermissionUtil {
    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }

    public static void requestPermission(final RequestPermission requestPermission, final RxPermissions rxPermissions,
                                         final RxErrorHandler errorHandler, String... permissions) {
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                needRequest.add(permission);
            }
        }
        if (needRequest.isEmpty()) {
            requestPermission.onRequestPermissionSuccess();
            return;
        }
        rxPermissions.request(needRequest.toArray(new String[0])).subscribe(denied -> {
            if (denied.isEmpty()) {
                requestPermission.onRequestPermissionSuccess();
            } else if (rxPermissions.shouldShowRequestPermissionRationale(denied)) {
                requestPermission.onRequestPermissionFailure(denied);
            } else {
                requestPermission.onRequestPermissionFailureWithAskNeverAgain(denied);
            }
        }, errorHandler::handleError);
    }
}
