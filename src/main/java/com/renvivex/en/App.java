/*
 * Sets up the app on start: it stores the application context in a static field for code that has
 * none, loads the stored login state, then hands the event bus its handlers for account requests,
 * update checks, sharing and the PC link's courseware, mirror, camera and classroom commands, and
 * finally listens for network changes. The order matters: the bus is reset before any handler is
 * added, and AccountManager has loaded before the bus can route a request to it.
 */
package com.renvivex.en;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.connection.ServerManager;
import com.renvivex.en.event.CameraEvents;
import com.renvivex.en.event.CommonEvents;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.event.SessionEvents;
import com.renvivex.en.event.MirrorEvent;
import com.renvivex.en.receiver.NetworkReceiver;
import com.renvivex.en.share.ShareManager;
import com.renvivex.en.stream.Streamer;
import com.renvivex.en.update.UpdateManager;

/**
 * The application: keeps its context for code that has none and creates the app's modules.
 */
public class App extends Application {

    /**
     * Null until onCreate assigns it, so getContext returns null to anything that runs earlier.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Runs before every serve and register call below, so the reset comes ahead of all of this
        // start's handlers.
        EventBus.getInstance().reset();
        // Must come before AccountManager is served: isLoggedIn, getToken and getCampaignTime read
        // the token and profile that load fills in, and getCampaignTime calls getUid on the
        // profile, which is null before load.
        AccountManager.getInstance().load();
        // TOKEN_EMPTY is answered at once with FORCE_LOGOUT; MAIN_CREATED fetches the campaign and
        // the rest call the cloud, both on AccountManager's single background thread.
        EventBus.getInstance().serve(AccountManager.getInstance(), MessageType.LOGIN, MessageType.REGISTER,
                MessageType.RESET_PASSWORD, MessageType.GET_VERIFICATION_CODE, MessageType.TOKEN_CHECK,
                MessageType.GET_STAGE_AND_SUBJECT, MessageType.MODIFY_USER_INFO,
                MessageType.CHECK_REGISTER_STATE, MessageType.SEND_SMS_CODE, SessionEvents.MAIN_CREATED,
                SessionEvents.TOKEN_EMPTY);
        EventBus.getInstance().serve(UpdateManager.create(), CommonEvents.CHECK_UPDATE);
        EventBus.getInstance().serve(new ShareManager(), ShareManager.ACTIONS);
        // For each of these ServerManager.onHandle builds a command message from the event's first
        // argument and writes it to the PC as one frame.
        EventBus.getInstance().serve(ServerManager.getInstance(), MessageType.CONNECT_REQUEST,
                CoursewareMessage.COURSEWARE_SYNC_REQUEST, CoursewareMessage.COURSEWARE_START_ACK,
                CoursewareMessage.PC_LOGOUT, CoursewareMessage.START_COURSEWARE, CoursewareMessage.NEXT_PAGE,
                CoursewareMessage.PREV_PAGE, CoursewareEvent.CLOSE, CoursewareMessage.ANNOTATION_START,
                CoursewareMessage.ANNOTATION_STYLE, CoursewareMessage.CLEAR_ANNOTATION,
                CoursewareMessage.STOP_ANNOTATION, CoursewareMessage.POST_WRITE_DATA);
        // mirror/camera: the requests go to the PC, whose answer points the Streamer at it
        EventBus.getInstance().serve(ServerManager.getInstance(), MirrorEvent.PROJECTION_STARTED,
                MirrorEvent.STOP_MIRROR, MirrorEvent.STOP_REQUESTED, CameraEvents.STREAM_START,
                CameraEvents.LIVE_FINISH);
        // Streamer only listens: ServerManager dispatches the PC's PROJECTION_STARTED with a
        // MirrorResponseMessage and STREAM_START with width, height and port, and those arguments
        // reach Streamer here.
        EventBus.getInstance().register(Streamer.getInstance(), MirrorEvent.PROJECTION_STARTED,
                CameraEvents.STREAM_START);
        // classroom control: the phone's commands go to the PC, whose answers come back as events
        EventBus.getInstance().serve(ServerManager.getInstance(), EClassCommand.BROADCAST_SET,
                EClassCommand.PUSH_COURSE_WARE, EClassCommand.CANCEL_PUSH_COURSE_WARE, EClassCommand.QUIZ_START,
                EClassCommand.QUIZ_STOP, EClassCommand.TIMER_CHANGED, EClassCommand.RANDOM_NAME);
        // A phone delivers network changes only to a receiver registered while the app runs.
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
