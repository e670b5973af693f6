/*
 * Binds to ConnectService, registers itself as its PC status listener and passes courseware list
 * events on to a CourseWareListener. The first list is delivered right after the service connects;
 * later item changes come through onCoursewareItemChanged. Call load to start and release to stop;
 * release detaches from the service, unbinds and drops the listener, so callbacks after it reach
 * nobody.
 */
package com.renvivex.en.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renvivex.en.listener.CourseWareListener;
import com.renvivex.en.listener.SyncPcStatusListener;
import com.renvivex.en.model.command.CourseWareListMessage.CourseWareData;
import com.renvivex.en.model.courseware.StartCourseWareInfo;
import com.renvivex.en.service.ConnectService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the list of coursewares open on the PC, as ConnectService holds it. Callers always get
 * copies, so the lists they change are their own.
 */
public class CourseWareHelper implements SyncPcStatusListener {

    private final Context context;
    private CourseWareListener listener;
    /**
     * Set once the service connects, cleared on disconnect or release; null means no list is
     * available yet.
     */
    private ConnectService service;
    /**
     * Whether bindService succeeded, so release unbinds only a connection that exists.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ConnectService.ConnectBinder) binder).getService();
            // Registers before reading the list, so a change right after the read still reaches
            // this helper.
            service.addSyncPcStatusListener(CourseWareHelper.this);
            onCoursewareListLoaded(service.getCourseWareList());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public CourseWareHelper(Context context) {
        this.context = context;
    }

    public void setListener(CourseWareListener listener) {
        this.listener = listener;
    }

    public List<CourseWareData> getCourseWares() {
        // Before the service connects, callers get an empty list rather than null.
        return service == null ? new ArrayList<CourseWareData>() : service.getCourseWareList();
    }

    /**
     * Binds ConnectService; its list arrives through onListRefreshed.
     */
    public void load() {
        bound = context.bindService(new Intent(context, ConnectService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void release() {
        // Stops listening before unbinding, so the service no longer holds this helper.
        if (service != null) {
            service.removeSyncPcStatusListener(this);
            service = null;
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the flag.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Late service callbacks are dropped by the null checks below.
        listener = null;
    }

    @Override
    public void onCoursewareListLoaded(List<CourseWareData> list) {
        // The listener may be unset or released; the list is then ignored.
        if (listener != null) {
            listener.onListRefreshed(list);
        }
    }

    /**
     * ConnectService repeats its list before each item change, which the listener applies itself.
     */
    @Override
    public void onCoursewareListRefreshed(List<CourseWareData> list) {
    }

    /**
     * Forwards a single item change with its index in the list.
     */
    @Override
    public void onCoursewareItemChanged(CourseWareData data, int index) {
        if (listener != null) {
            listener.onListDataChange(data, index);
        }
    }

    /**
     * The slide and start events below are not used by this helper.
     */
    @Override
    public void onCoursewareStarted(int type, StartCourseWareInfo info) {
    }

    @Override
    public void onSlideIndexChanged(String coursewareId, int index, String slideId) {
    }

    @Override
    public void onSlideClosed(String coursewareId) {
    }

    @Override
    public void onSlideLoaded(String coursewareId) {
    }

    @Override
    public void onSlideUpdated(String coursewareId, String data) {
    }

    @Override
    public void onCoursewareClosed(String coursewareId) {
    }
}
