/*
 * Long-running bound service that manages the connection to the MIS server and keeps the last
 * known courseware state for screens that bind to it. On creation it registers itself for the bus
 * events it handles and asks for a token check before the first connect; afterwards it calls
 * ServerManager.connect directly while its state is 0. Incoming events update state (0 idle, 1
 * connecting, 2 connected, 3 courseware started), the cached courseware data and the control flag,
 * and are fanned out to two listener lists. Enabling control starts EClassControlService and
 * disabling it stops that service.
 */
package com.renvivex.en.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.connection.ServerManager;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.listener.SyncPcStatusListener;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.model.command.CourseWareListMessage;
import com.renvivex.en.model.courseware.StartCourseWareInfo;
import com.renvivex.log.loglib.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MIS连接建立的服务
 */
public class ConnectService extends BaseService implements EventListener {
    private static final String LOG_TAG = ConnectService.class.getSimpleName();

    /**
     * Returned to every binding client; through ConnectBinder, clients in the same process reach
     * this instance.
     */
    private final IBinder binder = new ConnectBinder();

    /**
     * Copy-on-write lists let listeners be added or removed while onEvent is iterating over them.
     */
    private CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private CopyOnWriteArrayList<SyncPcStatusListener> syncPcStatusListeners = new CopyOnWriteArrayList<>();
    /** ConnectService当前的状态: 0 未连接, 1 连接中, 2 已连接, 3 课件已开始 */
    private int state = 0;

    /**
     * Cached from COURSEWARE_STARTED so clients that bind later can read the current courseware;
     * null until then.
     */
    private StartCourseWareInfo startCourseWareInfo;
    /**
     * Last list received with COURSEWARE_LIST_UPDATED; getters and listeners always get copies,
     * never this reference.
     */
    private List<CourseWareListMessage.CourseWareData> courseWareList;
    private int slideTotal;
    /**
     * Seeded from the start info, then overwritten by SLIDE_INDEX_CHANGED, while slideTotal keeps
     * the value received at start.
     */
    private int slideIndex;
    private int courseWareType;
    /**
     * Last flag received with CONTROL_ENABLED; false until then.
     */
    private boolean controlEnabled;

    /**
     * True once a token check has succeeded; later connects skip the check until a network loss
     * clears it.
     */
    private boolean tokenChecked;

    private ServerManager misClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Listeners are registered before connecting so the TOKEN_CHECK and MIS_CONNECTED events
        // that follow have a handler, and misClient is assigned before connectMis uses it.
        registerListeners();
        misClient = ServerManager.getInstance();
        connectMis();
    }

    public int getState() {
        return state;
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    public int getSlideTotal() {
        return slideTotal;
    }

    public int getCourseWareType() {
        return courseWareType;
    }

    public StartCourseWareInfo getStartCourseWareInfo() {
        return startCourseWareInfo;
    }

    public boolean isControlEnabled() {
        return controlEnabled;
    }

    public List<CourseWareListMessage.CourseWareData> getCourseWareList() {
        // Builds a new list on each call, empty when no list has arrived, so callers may change it
        // freely.
        List<CourseWareListMessage.CourseWareData> lists = new LinkedList<>();
        if (courseWareList != null) {
            lists.addAll(courseWareList);
        }
        return lists;
    }

    public void addConnectionListener(ConnectionListener listener) {
        // Unlike the sync listener list, duplicates are not filtered here, so a listener added
        // twice receives each callback twice.
        if (listener != null) {
            Logger.info(LOG_TAG, "add ConnectionView");
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        // Removes one occurrence; null or unknown listeners are ignored.
        if (connectionListeners.contains(listener)) {
            Logger.info(LOG_TAG, "remove ConnectionView");
            connectionListeners.remove(listener);
        }
    }

    public void addSyncPcStatusListener(SyncPcStatusListener syncPcStatusListener) {
        if (syncPcStatusListener != null) {
            // Duplicate registrations are skipped, so each listener gets each callback once.
            if (!syncPcStatusListeners.contains(syncPcStatusListener)) {
                Logger.info(LOG_TAG, "addSyncPcStatusListener");
                syncPcStatusListeners.add(syncPcStatusListener);
            }
        }
    }

    public void removeSyncPcStatusListener(SyncPcStatusListener syncPcStatusListener) {
        if (syncPcStatusListeners.contains(syncPcStatusListener)) {
            Logger.info(LOG_TAG, "removeSyncPcStatusListener");
            syncPcStatusListeners.remove(syncPcStatusListener);
        }
    }


    @Override
    public void onDestroy() {
        unregisterListeners();
        // Posted after this service has unregistered, so it reaches other subscribers such as
        // EClassControlService, which resets its state on false; the MIS connection is closed
        // afterwards.
        postEvent(new Event(EClassCommand.CONTROL_ENABLED), false);
        misClient.disconnect();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Start commands reconnect only while the app is active; START_STICKY asks the system to
        // recreate the service after it is killed.
        if (AppUtil.isAppActive(this)) {
            connectMis();
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onEvent(Event event, Object... args) {
        // Each branch handles one registered event; args carry event-specific values cast without
        // checks, so these casts define what each sender must pass.
        if (event.equals(CoursewareMessage.MIS_CONNECTED)) {
            // A connect sets state 2 from any earlier value, then notifies each connection
            // listener.
            state = 2;
            for (ConnectionListener connectionListener : connectionListeners) {
                connectionListener.onConnected();
            }
        } else if (event.equals(CoursewareMessage.MIS_DISCONNECTED)) {
            // Any disconnect returns state to 0, which allows connectMis to connect again.
            state = 0;
            for (ConnectionListener connectionListener : connectionListeners) {
                connectionListener.onDisconnected();
            }
        } else if (event.equals(CoursewareMessage.COURSEWARE_SYNC_START)) {
            postEvent(new Event(CoursewareMessage.COURSEWARE_SYNC_REQUEST));
        } else if (event.equals(CoursewareMessage.COURSEWARE_SYNC_PAUSE)) {
            // A pause drops state 1 or 3 to 2 but keeps 0, so a pause while disconnected does not
            // mark the service as connected; listeners get onStateExited(0).
            if (state != 0) {
                state = 2;
            }
            for (ConnectionListener connectionListener : connectionListeners) {
                connectionListener.onStateExited(0);
            }
        } else if (event.equals(CoursewareMessage.COURSEWARE_START_ENTER)) {
            // Code 0 passed to onStateEntered and onStateExited marks the courseware state; code 1
            // marks control mode.
            state = 3;
            for (ConnectionListener connectionListener : connectionListeners) {
                connectionListener.onStateEntered(0);
            }
            postEvent(new Event(CoursewareMessage.COURSEWARE_START_ACK));
        } else if (event.equals(CoursewareMessage.COURSEWARE_LIST_REQUEST)) {
            postEvent(new Event(MessageType.CONNECT_REQUEST));
        } else if (event.equals(CoursewareMessage.COURSEWARE_LIST_UPDATED)) {
            // Each list received replaces the stored one, which is then sent to listeners.
            courseWareList = (List<CourseWareListMessage.CourseWareData>) args[0];
            // Each listener gets its own copy, so one listener changing its list affects neither
            // the others nor the cached list.
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                List<CourseWareListMessage.CourseWareData> lists = new LinkedList<>();
                if (courseWareList != null) {
                    lists.addAll(courseWareList);
                }
                syncPcStatusListener.onCoursewareListLoaded(lists);
            }
        } else if (event.equals(CoursewareMessage.COURSEWARE_ITEM_CHANGED)) {
            // args[0] is the changed item and args[1] an Integer; each listener receives the full
            // cached list before the single item.
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                List<CourseWareListMessage.CourseWareData> lists = new LinkedList<>();
                if (courseWareList != null) {
                    lists.addAll(courseWareList);
                }
                syncPcStatusListener.onCoursewareListRefreshed(lists);
                syncPcStatusListener.onCoursewareItemChanged((CourseWareListMessage.CourseWareData)
                        args[0], ((Integer) args[1]).intValue());
            }
        } else if (event.equals(CoursewareMessage.COURSEWARE_STARTED)) {
            // args[0] is the courseware type and args[1] a non-null StartCourseWareInfo, whose
            // slide index and total seed the cached counters.
            courseWareType = (int) args[0];
            startCourseWareInfo = (StartCourseWareInfo) args[1];
            slideTotal = startCourseWareInfo.getSlidetotal();
            slideIndex = startCourseWareInfo.getSlideindex();
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                syncPcStatusListener.onCoursewareStarted(courseWareType, startCourseWareInfo);
            }
        } else if (event.equals(CoursewareMessage.SLIDE_INDEX_CHANGED)) {
            // args[1] is the new index, while args[0] and args[2] are strings passed through
            // unchanged; the stored start info keeps its original index.
            slideIndex = (int) args[1];
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                syncPcStatusListener.onSlideIndexChanged((String) args[0], slideIndex, (String) args[2]);
            }
        } else if (event.equals(CoursewareMessage.SLIDE_CLOSED)) {
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                syncPcStatusListener.onSlideClosed((String) args[0]);
            }
        } else if (event.equals(CoursewareMessage.SLIDE_LOADED)) {
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                syncPcStatusListener.onSlideLoaded((String) args[0]);
            }
        } else if (event.equals(CoursewareMessage.SLIDE_UPDATED)) {
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                syncPcStatusListener.onSlideUpdated((String) args[0], (String) args[1]);
            }
        } else if (event.equals(AccountEvents.NETWORK_CHANGED)) {
            // True reconnects; false closes the connection and clears tokenChecked, so the next
            // connect first asks for a new token check.
            if ((boolean) args[0]) {
                connectMis();
            } else {
                misClient.disconnect();
                tokenChecked = false;
            }
        } else if (event.equals(CoursewareMessage.COURSEWARE_CLOSED)) {
            for (SyncPcStatusListener syncPcStatusListener : syncPcStatusListeners) {
                syncPcStatusListener.onCoursewareClosed((String) args[0]);
            }
        } else if (event.equals(MessageType.TOKEN_CHECK)) {
            boolean isAvailable = (boolean) args[0];
            // Only the first successful check connects; later true replies are ignored while
            // tokenChecked stays set, so no second connect is started.
            if (isAvailable && !tokenChecked) {
                tokenChecked = true;
                Logger.info(LOG_TAG, "connect mis as token is available");
                misClient.connect("", 0);
                state = 1;
            }
        } else if (event.equals(EClassCommand.CONTROL_ENABLED)) {
            // Control on starts EClassControlService and enters state code 1; control off stops it
            // and exits code 1.
            controlEnabled = (boolean) args[0];
            if (controlEnabled) {
                Intent intent = new Intent(this, EClassControlService.class);
                startService(intent);

                for (ConnectionListener listener : connectionListeners) {
                    listener.onStateEntered(1);
                }
            } else {
                Intent intent = new Intent(this, EClassControlService.class);
                stopService(intent);

                for (ConnectionListener listener : connectionListeners) {
                    listener.onStateExited(1);
                }
            }
        }
    }

    private void connectMis() {
        // With a checked token, it connects only from state 0, so calls made while connecting or
        // connected do nothing. Without one, it posts TOKEN_CHECK, and the connect happens in the
        // TOKEN_CHECK branch once a true reply arrives.
        if (tokenChecked) {
            if (state == 0) {
                Logger.info(LOG_TAG, "connect mis as token is checked before");
                misClient.connect("", 0);
                state = 1;
            }
        } else {
            // trigger check token as not checked before
            Logger.info(LOG_TAG, "try to check token before connect mis");
            postEvent(new Event(MessageType.TOKEN_CHECK));
        }
    }

    private void registerListeners() {
        // Must list the same events as unregisterListeners so that every registration is removed
        // in onDestroy.
        registerEvents(this, CoursewareMessage.COURSEWARE_START_ENTER,
                CoursewareMessage.COURSEWARE_LIST_UPDATED, CoursewareMessage.COURSEWARE_ITEM_CHANGED,
                CoursewareMessage.COURSEWARE_STARTED, CoursewareMessage.SLIDE_LOADED,
                CoursewareMessage.SLIDE_CLOSED, CoursewareMessage.SLIDE_UPDATED,
                CoursewareMessage.SLIDE_INDEX_CHANGED, CoursewareMessage.COURSEWARE_SYNC_START,
                CoursewareMessage.COURSEWARE_SYNC_PAUSE, CoursewareMessage.COURSEWARE_LIST_REQUEST,
                CoursewareMessage.MIS_CONNECTED, CoursewareMessage.MIS_DISCONNECTED,
                AccountEvents.NETWORK_CHANGED,
                CoursewareMessage.COURSEWARE_CLOSED, MessageType.TOKEN_CHECK,
                EClassCommand.CONTROL_ENABLED);
    }

    private void unregisterListeners() {
        unregisterEvents(CoursewareMessage.COURSEWARE_START_ENTER,
                CoursewareMessage.COURSEWARE_LIST_UPDATED, CoursewareMessage.COURSEWARE_ITEM_CHANGED,
                CoursewareMessage.COURSEWARE_STARTED, CoursewareMessage.SLIDE_LOADED,
                CoursewareMessage.SLIDE_CLOSED, CoursewareMessage.SLIDE_UPDATED,
                CoursewareMessage.SLIDE_INDEX_CHANGED, CoursewareMessage.COURSEWARE_SYNC_START,
                CoursewareMessage.COURSEWARE_SYNC_PAUSE, CoursewareMessage.COURSEWARE_LIST_REQUEST,
                CoursewareMessage.MIS_CONNECTED, CoursewareMessage.MIS_DISCONNECTED,
                AccountEvents.NETWORK_CHANGED,
                CoursewareMessage.COURSEWARE_CLOSED, MessageType.TOKEN_CHECK,
                EClassCommand.CONTROL_ENABLED);
    }

    /**
     * Callbacks for connection changes and for entering or leaving state codes 0 (courseware) and
     * 1 (control).
     */
    public interface ConnectionListener {
        void onStateEntered(int state);

        void onStateExited(int state);

        void onConnected();

        void onDisconnected();
    }

    /**
     * Lets a client in the same process get this service instance directly after binding.
     */
    public class ConnectBinder extends Binder {
        public ConnectService getService() {
            return ConnectService.this;
        }
    }
}
