/*
 * Runs the link to the PC over one socket at a time. connect starts a reader thread that connects
 * with a 5-second timeout, sends the identify frame with the app key, type and token, then reads
 * one frame a line: an identify reply marks the link up and dispatches MIS_CONNECTED, and any
 * other frame is turned into arguments by toArgs and dispatched on the main thread after keep has
 * updated the kept courseware list. Commands from onHandle get the next sequence number and are
 * written in order by the writer thread through send, which shares the output stream with the
 * reader under this object's lock. When reading ends for any reason, the socket, stream and server
 * are cleared before MIS_DISCONNECTED goes out, so connect can open a new link.
 */
package com.renvivex.en.connection;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.event.EventHandler;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.AccountManager;
import com.renvivex.en.ConnectManager;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.event.MirrorEvent;
import com.renvivex.en.event.CameraEvents;
import com.renvivex.en.model.command.mirror.MirrorResponseMessage;
import com.renvivex.en.model.command.AnnotationMouseMessage;
import com.renvivex.en.model.command.CommandMessage;
import com.renvivex.en.model.command.CourseWareListMessage;
import com.renvivex.en.model.command.CourseWareStartedMessage;
import com.renvivex.en.model.command.EmptyMessage;
import com.renvivex.en.model.command.PageNumChangedMessage;
import com.renvivex.en.model.command.StringIdMessage;
import com.renvivex.en.model.courseware.StartCourseWareInfo;
import com.renvivex.en.model.mis.PeerConnectionInfo;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.enmobile.peerconnection.Constants;
import com.renvivex.log.loglib.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's link to the PC through the MIS server: a TCP connection carrying one JSON command
 * message a line, {"cmd": action, "seq": n, "body": message}. It identifies the app, posts
 * MIS_CONNECTED or MIS_DISCONNECTED, turns the PC's messages into bus events and serves the
 * app's commands for the PC.
 */
public class ServerManager implements EventHandler {

    private static final String TAG = "ServerManager";

    /**
     * The same command goes both ways: the app sends its identity under it, and the PC's answer
     * under it says whether the link was accepted.
     */
    private static final String CMD_IDENTIFY = "identify";

    /**
     * Passed to Socket.connect; a connect that takes longer throws, which ends the link through
     * the catch and its cleanup.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final ServerManager INSTANCE = new ServerManager();

    /**
     * Non-null from connect until the reader thread's cleanup; connect refuses to start another
     * link while it is set.
     */
    private Socket socket;
    /**
     * Set only once the connection succeeds, so a command sent during the connect attempt fails in
     * send and is logged, not queued.
     */
    private OutputStream output;
    /**
     * Set only after the PC's identify reply reports connected, so a socket that is open but not
     * yet accepted still yields null.
     */
    private InetSocketAddress server;
    /**
     * The identify frame uses 0, so the first command from onHandle is numbered 1.
     */
    private int sequence;
    /** The link writes on this one thread, in order: the bus calls onHandle on the main thread. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * The PC's open courseware, changed on the main thread as the PC's messages arrive: each list
     * update hands ConnectService this one, so the item changes that follow reach its list too.
     */
    private final List<CourseWareListMessage.CourseWareData> courseWares = new ArrayList<>();

    public static ServerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the link unless one is open, or the user is logged out. An empty host and port 0 mean
     * the MIS address from AppConfig.
     */
    public synchronized void connect(String host, int port) {
        // No link is opened while one exists, while automatic connecting is off, or while the app
        // is heading to the login screen after the login expired.
        if (socket != null || !ConnectManager.getInstance().isAutoConnect()
                || ConnectManager.getInstance().isLoginRedirecting()) {
            return;
        }
        final Socket link = new Socket();
        // Claimed before the thread starts, so a second connect during the up to 5-second connect
        // attempt returns at the check above.
        socket = link;
        // Each part falls back on its own: an empty host with port 9000 means the MIS host from
        // AppConfig with port 9000.
        final InetSocketAddress address = new InetSocketAddress(TextUtils.isEmpty(host) ? AppConfig.getMisHost() : host,
                port == 0 ? AppConfig.getMisPort() : port);
        // Connecting and reading block, so they run on their own thread named TAG rather than the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerManager.this.run(link, address);
            }
        }, TAG).start();
    }

    public synchronized void disconnect() {
        if (socket != null) {
            // Closing the socket makes the reader's blocked connect or readLine throw; run's
            // cleanup then clears the fields and dispatches MIS_DISCONNECTED.
            try {
                socket.close();
            } catch (IOException e) {
                Logger.warn(TAG, "close", e);
            }
        }
    }

    /**
     * The PC's endpoint while the link is up, else null.
     */
    public synchronized InetSocketAddress getCurrentServer() {
        // Locked because the reader thread writes this field.
        return server;
    }

    private void run(Socket link, InetSocketAddress address) {
        try {
            link.connect(address, CONNECT_TIMEOUT_MS);
            synchronized (this) {
                // Under the lock because send reads output on the writer thread.
                output = link.getOutputStream();
            }
            JsonObject identity = new JsonObject();
            identity.addProperty("appKey", Constants.MIS_APP_KEY);
            identity.addProperty("appType", Constants.MIS_APP_TYPE);
            identity.addProperty("token", AccountManager.getInstance().getToken());
            // Written straight from this thread with sequence 0, before any frame is read, so the
            // PC sees the identity first.
            send(CMD_IDENTIFY, 0, identity);
            Handler main = new Handler(Looper.getMainLooper());
            BufferedReader reader = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
            // readLine returns null when the PC closes its side, which ends the loop without an
            // exception.
            for (String line; (line = reader.readLine()) != null; ) {
                JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                String cmd = frame.get("cmd").getAsString();
                JsonElement body = frame.get("body");
                if (CMD_IDENTIFY.equals(cmd)) {
                    // A refusal leaves the loop, and the cleanup below closes the link and reports
                    // it disconnected.
                    if (!JsonUtil.fromJson(body.toString(), PeerConnectionInfo.class).getConnected()) {
                        break;
                    }
                    synchronized (this) {
                        server = address;
                    }
                    // Dispatched from the reader thread itself, not posted to the main thread like
                    // the PC's other messages.
                    EventBus.getInstance().dispatch(new Event(CoursewareMessage.MIS_CONNECTED));
                } else {
                    final Event event = new Event(cmd);
                    // Parsing happens here on the reader thread; only keep and the dispatch run on
                    // the main thread, so the kept list is changed only there.
                    final Object[] args = toArgs(cmd, body.getAsJsonObject());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().dispatch(event, keep(event, args));
                        }
                    });
                }
            }
        } catch (IOException | RuntimeException e) {
            // A frame that fails to parse, or lacks "cmd", throws a RuntimeException and ends the
            // whole link, as an I/O error does.
            Logger.warn(TAG, "link to " + address + " ended", e);
        }
        // Reached after a normal end, a refusal or an exception alike.
        synchronized (this) {
            try {
                link.close();
            } catch (IOException e) {
                Logger.warn(TAG, "close", e);
            }
            socket = null;
            output = null;
            server = null;
        }
        // Sent after the fields are cleared, so a listener that calls connect in response finds no
        // old socket in the way.
        EventBus.getInstance().dispatch(new Event(CoursewareMessage.MIS_DISCONNECTED));
    }

    /**
     * Sends the app's command to the PC; without a link it is dropped.
     */
    @Override
    public void onHandle(Event event, EventListener reply, Object... args) {
        CommandMessage message;
        // No arguments send an empty body; a CommandMessage goes as it is; POST_WRITE_DATA wraps
        // its string in an AnnotationMouseMessage; anything else becomes a string id, so an
        // argument of 42 is sent as "42".
        if (args.length == 0) {
            message = new EmptyMessage();
        } else if (args[0] instanceof CommandMessage) {
            message = (CommandMessage) args[0];
        } else if (event.equals(CoursewareMessage.POST_WRITE_DATA)) {
            // The page's strokes go on as the page wrote them.
            AnnotationMouseMessage mouseMessage = new AnnotationMouseMessage();
            mouseMessage.setMouseMessage((String) args[0]);
            message = mouseMessage;
        } else {
            StringIdMessage idMessage = new StringIdMessage();
            idMessage.setId(String.valueOf(args[0]));
            message = idMessage;
        }
        final int seq;
        synchronized (this) {
            // Taken under the lock, so callers on different threads never share a number.
            seq = ++sequence;
        }
        message.setSequence(seq);
        final String cmd = event.getAction();
        // Serialized now on the caller's thread, so the frame holds the message as it was at this
        // call.
        final JsonElement body = JsonParser.parseString(message.toJsonString());
        // The single writer thread writes frames in the order onHandle was called.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(cmd, seq, body);
                } catch (IOException e) {
                    // A failed write, including having no link, is only logged; the caller gets no
                    // reply.
                    Logger.warn(TAG, "not sent: " + cmd, e);
                }
            }
        });
    }

    /**
     * Synchronized with run's cleanup and the identify write, so frames never interleave and
     * output cannot be cleared in the middle of a write.
     */
    private synchronized void send(String cmd, int seq, JsonElement body) throws IOException {
        if (output == null) {
            throw new IOException("no link");
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", cmd);
        frame.addProperty("seq", seq);
        frame.add("body", body);
        // Gson writes the object compactly, escaping any newline inside strings, so each frame is
        // exactly one line, as the reader's readLine expects.
        output.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
        output.flush();
    }

    /**
     * Applies the PC's list and item changes to the kept list (the rule of
     * CourseWareListView.updateItem) and hands that list on in place of the message's.
     */
    private Object[] keep(Event event, Object[] args) {
        if (event.equals(CoursewareMessage.COURSEWARE_LIST_UPDATED)) {
            // The contents are replaced, but the same list object is handed on each time, so a
            // holder of an earlier update sees the later changes.
            courseWares.clear();
            courseWares.addAll((List<CourseWareListMessage.CourseWareData>) args[0]);
            return new Object[]{courseWares};
        } else if (event.equals(CoursewareMessage.COURSEWARE_ITEM_CHANGED)) {
            CourseWareListMessage.CourseWareData data = (CourseWareListMessage.CourseWareData) args[0];
            int index = (Integer) args[1];
            // A negative state removes the item at the index; otherwise the item replaces the one
            // at the index, or is appended when the index is past the end: with 3 items, index 5
            // and state 1 the item lands at position 3, and a removal at index 5 is ignored.
            if (data.getState() < 0) {
                if (index < courseWares.size()) {
                    courseWares.remove(index);
                }
            } else if (index < courseWares.size()) {
                courseWares.set(index, data);
            } else {
                courseWares.add(data);
            }
        }
        // Every other event passes its arguments on unchanged.
        return args;
    }

    /**
     * The arguments the app's listeners read for each message from the PC.
     */
    private static Object[] toArgs(String cmd, JsonObject body) {
        // The body is serialized once here and parsed into whatever type each command needs.
        String json = body.toString();
        if (cmd.equals(CoursewareMessage.COURSEWARE_LIST_UPDATED)) {
            return new Object[]{JsonUtil.fromJson(json, CourseWareListMessage.class).getList()};
        } else if (cmd.equals(CoursewareMessage.COURSEWARE_ITEM_CHANGED)) {
            CourseWareListMessage message = JsonUtil.fromJson(json, CourseWareListMessage.class);
            // An item change carries its one item as the first entry of the list, plus its index
            // into the kept list.
            return new Object[]{message.getList().get(0), message.getIndex()};
        } else if (cmd.equals(CoursewareMessage.COURSEWARE_STARTED)) {
            CourseWareStartedMessage message = JsonUtil.fromJson(json, CourseWareStartedMessage.class);
            // The same JSON is read twice: once for the state, once for the full start
            // information.
            return new Object[]{message.getState(), JsonUtil.fromJson(json, StartCourseWareInfo.class)};
        } else if (cmd.equals(CoursewareMessage.SLIDE_INDEX_CHANGED)) {
            PageNumChangedMessage message = JsonUtil.fromJson(json, PageNumChangedMessage.class);
            return new Object[]{message.getId(), message.getSlideindex(), message.getSlideid()};
        } else if (cmd.equals(CoursewareMessage.SLIDE_UPDATED)) {
            PageNumChangedMessage message = JsonUtil.fromJson(json, PageNumChangedMessage.class);
            return new Object[]{message.getId(), message.getSlideid()};
        } else if (cmd.equals(CoursewareMessage.COURSEWARE_CLOSED) || cmd.equals(CoursewareMessage.SLIDE_CLOSED)
                || cmd.equals(CoursewareMessage.SLIDE_LOADED)) {
            return new Object[]{JsonUtil.fromJson(json, StringIdMessage.class).getId()};
        } else if (cmd.equals(CoursewareMessage.COURSE_ERROR)) {
            return new Object[]{body.get("message").getAsString()};
        } else if (cmd.equals(EClassCommand.CONTROL_ENABLED)) {
            return new Object[]{body.get("enabled").getAsBoolean()};
        }
        // classroom control: the students who answered, the quiz type and count, the question, the
        // drawn names, the result; the other classroom events carry one int
        if (cmd.equals(EClassCommand.STUDENTS_UPDATED)) {
            return new Object[]{body.get("value").getAsInt(), JsonUtil.fromJson(body.get("students").toString(),
                    com.renvivex.en.model.command.eclass.StudentInfo[].class)};
        } else if (cmd.equals(EClassCommand.QUIZ_TYPE_UPDATED)) {
            return new Object[]{body.get("value").getAsInt(), body.get("count").getAsInt()};
        } else if (cmd.startsWith("EClassCommand.") && body.has("value")) {
            // Reached only after the two classroom cases above; any command starting with
            // "EClassCommand." whose body has "value" gets its single int here, before the later
            // classroom branches are tried.
            return new Object[]{body.get("value").getAsInt()};
        } else if (cmd.equals(EClassCommand.CHOICE_QUESTION_UPDATED)) {
            return new Object[]{JsonUtil.fromJson(json, com.renvivex.en.model.ChoiceQuestionInfo.class)};
        } else if (cmd.equals(EClassCommand.RANDOM_NAME)) {
            return new Object[]{JsonUtil.fromJson(body.get("names").toString(), String[].class)};
        } else if (cmd.equals(EClassCommand.QUIZ_RESULT)) {
            return new Object[]{JsonUtil.fromJson(body.get("counts").toString(), int[][].class)};
        }
        // mirror/camera: the PC's answers to the mirror and camera requests, its new mirror size and
        // its player's status
        if (cmd.equals(MirrorEvent.PROJECTION_STARTED)) {
            return new Object[]{JsonUtil.fromJson(json, MirrorResponseMessage.class)};
        } else if (cmd.equals(MirrorEvent.SIZE_CHANGED)) {
            return new Object[]{body.get("width").getAsInt(), body.get("height").getAsInt()};
        } else if (cmd.equals(CameraEvents.STREAM_START)) {
            return new Object[]{body.get("width").getAsInt(), body.get("height").getAsInt(),
                    body.get("port").getAsInt()};
        } else if (cmd.equals(CameraEvents.PLAYER_STATUS)) {
            return new Object[]{body.get("status").getAsInt()};
        }
        // An unknown command still gets dispatched, with no arguments.
        return new Object[0];
    }
}
