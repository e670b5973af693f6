/*
 * Keeps a screen-mirroring session running through a bound MirrorService and shows its state. Each
 * time the activity starts it checks the draw-over-other-apps permission. Without it, a dialog
 * sends the user to app settings. With it, the activity binds the service, or hides the service's
 * overlay once connected; stopping the activity shows the overlay again. The service reports back
 * through the Listener callbacks, which show success, finish on a denied request or status change,
 * or raise a network dialog. The stop button, a denied request and the dialog's cancel all end in
 * finish.
 */
package com.renvivex.en.activity.mirror;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.renvivex.clvlib.event.Event;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity;
import com.renvivex.en.dialog.CommonDialog;
import com.renvivex.en.event.MirrorEvent;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.service.MirrorService;
import com.renvivex.log.loglib.Logger;

public class ScreenMirrorActivity extends BaseActivity
        implements View.OnClickListener, CommonDialog.CommonDialogListener, MirrorService.Listener {
    private static final String TAG = "ScreenMirrorActivity";
    /**
     * Set in onServiceConnected and null before that, after onServiceDisconnected and in
     * onDestroy, so every use checks it first.
     */
    private MirrorService mirrorService;
    private CommonDialog permissionDialog;
    /**
     * Holds the overlay permission as last seen. It is set from Settings.canDrawOverlays in
     * onCreate and by the app-ops watcher afterwards; onStart on Android O and later relies on it
     * instead of asking Settings again.
     */
    private boolean overlayPermitted;
    /**
     * Records whether bindService accepted the request; onDestroy unbinds only when this is true.
     */
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_mirror);
        initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // The watcher is registered before the first read, so a permission change made later
            // updates overlayPermitted. The listener field is already set here because field
            // initializers run before onCreate.
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, null, opChangedListener);
            overlayPermitted = Settings.canDrawOverlays(this);
        }
    }

    private void initViews() {
        setTitleText(R.string.screen_mirror_title);
        hideBackButton();
        findViewById(R.id.mirror_action_button).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including a return from settings, so a permission granted there
        // starts mirroring without recreating the activity. On O and later the cached flag
        // decides, on M through N_MR1 Settings is asked directly, and below M mirroring starts
        // with no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!overlayPermitted) {
                showPermissionDialog();
            } else {
                startMirror();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                showPermissionDialog();
            } else {
                startMirror();
            }
        } else {
            startMirror();
        }
    }

    /**
     * Binding is asynchronous: the first call only requests the connection and mirrorService stays
     * null. So hideOverlay is reached only on later starts, after onServiceConnected has run.
     */
    private void startMirror() {
        if (mirrorService == null) {
            Intent service = new Intent(this, MirrorService.class);
            bound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (mirrorService != null) {
            mirrorService.hideOverlay();
        }
    }

    /**
     * Each change reported for this package's overlay op reads the op's mode again, so a change
     * reported more than once keeps the same answer.
     */
    private AppOpsManager.OnOpChangedListener opChangedListener =  new AppOpsManager.OnOpChangedListener() {
        @Override
        public void onOpChanged(String op, String packageName) {
            if (getPackageName().equals(packageName) && AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                overlayPermitted = appOpsManager.checkOpNoThrow(op, Process.myUid(), packageName)
                        == AppOpsManager.MODE_ALLOWED;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with request code 291 is handled here. Once the watcher is stopped,
        // overlayPermitted no longer changes.
        if (requestCode == 291) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            appOpsManager.stopWatchingMode(opChangedListener);
            opChangedListener = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The activity finishes only when both the live Settings check and the last flag
                // from the watcher say no; either one granting keeps it open.
                if (!Settings.canDrawOverlays(getApplicationContext()) && !overlayPermitted) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mirrorService != null) {
            mirrorService.showOverlay();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before unbinding so callbacks from the service no longer reach a
        // destroyed activity. A binding is undone even if its connection never completed.
        if (mirrorService != null) {
            mirrorService.setListener(null);
            mirrorService = null;
        }
        if (bound) {
            unbindService(serviceConnection);
        }
        // The op watcher is stopped here unless the settings result stopped it already.
        if (opChangedListener != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opChangedListener);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the activity, its
        // binding and the mirroring session stay alive.
        moveTaskToBack(true);
    }

    /**
     * Only the action button uses this listener. The listener is cleared first so this activity is
     * detached from the service before it is stopped. STOP_MIRROR is posted whether or not the
     * service was connected.
     */
    @Override
    public void onClick(View v) {
        if (mirrorService != null) {
            mirrorService.setListener(null);
            mirrorService.stopSelf();
        }
        postEvent(new Event(MirrorEvent.STOP_MIRROR));
        finish();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(TAG, "onServiceConnected");
            // The listener is set before registerListeners, so the activity is attached before the
            // service starts its registrations.
            mirrorService = ((MirrorService.LocalBinder) service).getService();
            mirrorService.setListener(ScreenMirrorActivity.this);
            mirrorService.registerListeners();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i(TAG, "onServiceDisconnected");
            // The bound flag is left true, so onDestroy still unbinds.
            mirrorService = null;
        }
    };

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onMirrorSuccess() {
        // runOnUiThread lets this callback arrive on any thread. The success view is shown and the
        // task moved to the back; the progress view is hidden afterwards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.mirror_success_view).setVisibility(View.VISIBLE);
                moveTaskToBack(true);
                findViewById(R.id.progress_view).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onConnectionInterrupted() {
        CommonDialog networkErrorDialog = new CommonDialog(ScreenMirrorActivity.this);
        networkErrorDialog.setTitle(R.string.connection_interrupted);
        networkErrorDialog.setMessage(getString(R.string.retry_after_checking_network));
        networkErrorDialog.setCancelText(getString(R.string.commit));
        // This activity is the listener: closing the dialog calls onCancel, which finishes,
        // and confirming does nothing.
        networkErrorDialog.setListener(this);
        networkErrorDialog.show();
    }

    @Override
    public void onStatusChanged(boolean othersDisconnected) {
        // The toast appears only when the other side disconnected; the activity finishes on every
        // status change.
        if (othersDisconnected) {
            ToastUtils.show(ScreenMirrorActivity.this, R.string.screen_mirror_disconnect);
        }
        finish();
    }

    @Override
    public void onRequestDenied() {
        finish();
    }

    /**
     * 显示权限提示dialog
     */
    private void showPermissionDialog() {
        // At most one permission dialog exists, and the field is cleared on dismiss, so a later
        // onStart can show a fresh one if permission is still missing. Back and outside touches
        // cannot close it, so a button decides: cancel finishes the activity, and confirm opens
        // app settings and waits for the next onStart.
        if (permissionDialog == null) {
            permissionDialog = new CommonDialog(this);
            permissionDialog.setTitle(R.string.mirror_permission_title);
            permissionDialog.setMessage(getString(R.string.mirror_permission_msg));
            permissionDialog.setConfirmText(getString(R.string.camera_live_permission_go_settings));
            permissionDialog.setCancelText(getString(R.string.cancel));
            permissionDialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onCancel() {
                    finish();
                    dismissPermissionDialog();
                }

                @Override
                public void onConfirm() {
                    AppUtil.openAppSettings(ScreenMirrorActivity.this, getPackageName());
                    dismissPermissionDialog();
                }
            });
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }
}
