/*
 * Stand-in for the MIS relay and the classroom PC program, which cannot be had here: one small
 * TCP server that the app connects to. It speaks the app's link protocol (one JSON command
 * message a line: {"cmd": action, "seq": n, "body": message}), keeps the PC's open courseware
 * from a data file, answers each command from its state and can be told, from its console or a
 * test's call, to act as the PC does on its own.
 * Runs on its own: java -cp <gson jar> stubs/pc/PcServer.java [port]; console commands:
 * open <id>, close <id>, sync <id>, page next|prev|<slide index>, control on|off, drop;
 * mirror: pause, resize <w> <h>, stop; camera: player <status>, timeout, disconnect;
 * classroom control (students from stubs/pc/students.txt): mode <n>, broadcast on|off,
 * push done|fail <code>|end, quiz pause|end, quiz next <type: 0 single, 1 multiple choice>
 * <question count> (for the quizzes from then on).
 */
package pc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PcServer {

    /** The courseware the PC has: id, name, version, slide count; state -1 while closed. */
    static class Courseware {
        String id;
        String name;
        int version;
        int slides;
        int state = -1;
    }

    private final ServerSocket serverSocket;
    private final List<Courseware> coursewares = new ArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private Socket session;
    private Courseware current;
    private int slideIndex;
    private boolean annotating;
    private String paint;
    private int strokes;
    // mirror/camera: the video port the phone streams to, its link, and what arrived on it
    private ServerSocket video;
    private Socket videoLink;
    private volatile int frames;
    private volatile long bytes;
    private volatile boolean mirroring;
    // classroom control: the students (id|name from a data file), a push failure to give, the quiz
    private final List<String[]> students = new ArrayList<>();
    private int pushError = -1;
    private int quizType;
    private int quizCount = 3;

    private PcServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("pc.data", "stubs/pc/courseware.txt")),
                StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] field = line.split("\\|");
                Courseware courseware = new Courseware();
                courseware.id = field[0];
                courseware.name = field[1];
                courseware.version = Integer.parseInt(field[2]);
                courseware.slides = Integer.parseInt(field[3]);
                courseware.state = Integer.parseInt(field[4]);
                coursewares.add(courseware);
            }
        }
        // classroom control: the class's students
        for (String line : Files.readAllLines(Paths.get(System.getProperty("pc.students", "stubs/pc/students.txt")),
                StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                students.add(line.split("\\|"));
            }
        }
        serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "pc-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static PcServer start(int port) throws IOException {
        return new PcServer(port);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropLink();
    }

    /** The courseware the PC shows and its slide, e.g. "cw-101 3"; null when none. */
    public synchronized String getShowing() {
        return current == null ? null : current.id + " " + slideIndex;
    }

    /** The annotation state: on or off, the paint ("color width") and the strokes on the board. */
    public synchronized String getAnnotation() {
        return (annotating ? "on " : "off ") + paint + " " + strokes;
    }

    /** The commands the app sent, in order. */
    public List<String> getReceived() {
        return received;
    }

    /** mirror/camera: the frames that arrived on the video port. */
    public int getFrames() {
        return frames;
    }

    /** mirror/camera: the frame bytes that arrived on the video port. */
    public long getBytes() {
        return bytes;
    }

    /** mirror/camera: whether the video port is open. */
    public synchronized boolean isReceiving() {
        return video != null;
    }

    /** mirror: the teacher pauses the phone's screen on the PC. */
    public synchronized void pauseMirror() {
        send(MirrorEvent.SHARE_PAUSED, new JsonObject());
    }

    /** mirror: the PC's window for the phone's screen takes a new size. */
    public synchronized void resizeMirror(int width, int height) {
        JsonObject body = new JsonObject();
        body.addProperty("width", width);
        body.addProperty("height", height);
        send(MirrorEvent.SIZE_CHANGED, body);
    }

    /** mirror: the teacher ends the mirror on the PC. */
    public synchronized void stopMirror() {
        closeVideo();
        send(MirrorEvent.REMOTE_STOP, new JsonObject());
    }

    /** camera: the PC's player reports its status, e.g. 2 while it waits for data. */
    public synchronized void reportPlayer(int status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        send(CameraEvents.PLAYER_STATUS, body);
    }

    /** camera: the camera stream times out on the PC. */
    public synchronized void timeoutCamera() {
        send(CameraEvents.TIMEOUT, new JsonObject());
    }

    /** camera: the PC drops the camera stream. */
    public synchronized void disconnectCamera() {
        closeVideo();
        send(CameraEvents.DISCONNECTED, new JsonObject());
    }

    public static void main(String[] args) throws IOException {
        PcServer pc = start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        System.out.println("pc stand-in on 127.0.0.1:" + pc.getPort());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+");
            switch (word[0]) {
                case "open":
                    pc.openCourseware(word[1]);
                    break;
                case "close":
                    pc.closeCourseware(word[1]);
                    break;
                case "sync":
                    pc.showCourseware(word[1]);
                    break;
                case "page":
                    pc.turnPage(word[1]);
                    break;
                case "control":
                    pc.enableControl("on".equals(word[1]));
                    break;
                case "drop":
                    pc.dropLink();
                    break;
                // mirror
                case "pause":
                    pc.pauseMirror();
                    break;
                case "resize":
                    pc.resizeMirror(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
                    break;
                case "stop":
                    pc.stopMirror();
                    break;
                // classroom control
                case "mode":
                    pc.setMode(Integer.parseInt(word[1]));
                    break;
                case "broadcast":
                    pc.setBroadcast("on".equals(word[1]));
                    break;
                case "push":
                    if ("fail".equals(word[1])) {
                        pc.failPush(Integer.parseInt(word[2]));
                    } else if ("done".equals(word[1])) {
                        pc.deliverPush();
                    } else {
                        pc.finishPush();
                    }
                    break;
                case "quiz":
                    if ("next".equals(word[1])) {
                        pc.setQuiz(Integer.parseInt(word[2]), Integer.parseInt(word[3]));
                    } else if ("pause".equals(word[1])) {
                        pc.pauseQuiz();
                    } else {
                        pc.finishQuiz();
                    }
                    break;
                // camera
                case "player":
                    pc.reportPlayer(Integer.parseInt(word[1]));
                    break;
                case "timeout":
                    pc.timeoutCamera();
                    break;
                case "disconnect":
                    pc.disconnectCamera();
                    break;
                default:
                    System.out.println("open <id> | close <id> | sync <id> | page next|prev|<index>"
                            + " | control on|off | drop"
                            + " | pause | resize <w> <h> | stop | player <status> | timeout | disconnect");
            }
        }
    }

    /** The teacher opens a courseware on the PC. */
    public synchronized void openCourseware(String id) {
        Courseware courseware = find(id);
        courseware.state = 0;
        sendItem(courseware, openIndex(courseware));
    }

    /** The teacher closes a courseware on the PC. */
    public synchronized void closeCourseware(String id) {
        Courseware courseware = find(id);
        int index = openIndex(courseware);
        courseware.state = -1;
        sendItem(courseware, index);
        send(CoursewareMessage.COURSEWARE_CLOSED, idBody(id));
        if (courseware == current) {
            current = null;
        }
    }

    /** The teacher shows a courseware on the PC and asks the phone to follow. */
    public synchronized void showCourseware(String id) {
        current = find(id);
        slideIndex = 0;
        send(CoursewareMessage.COURSEWARE_SYNC_START, new JsonObject());
    }

    /** The teacher turns the page on the PC: next, prev or a slide's index. */
    public synchronized void turnPage(String to) {
        if (current != null) {
            showSlide("next".equals(to) ? slideIndex + 1 : "prev".equals(to) ? slideIndex - 1 : Integer.parseInt(to));
        }
    }

    /** The PC shows a slide of the current courseware and tells the phone. */
    private void showSlide(int index) {
        slideIndex = Math.max(0, Math.min(current.slides - 1, index));
        JsonObject page = idBody(current.id);
        page.addProperty("slideid", slideId());
        page.addProperty("slideindex", slideIndex);
        send(CoursewareMessage.SLIDE_INDEX_CHANGED, page);
    }

    /** The teacher turns classroom control on or off. */
    public synchronized void enableControl(boolean enabled) {
        JsonObject body = new JsonObject();
        body.addProperty("enabled", enabled);
        send(EClassCommand.CONTROL_ENABLED, body);
    }

    /** The link drops, as when the PC or the relay goes away. */
    public synchronized void dropLink() {
        if (session != null) {
            try {
                session.close();
            } catch (IOException ignored) {
            }
            session = null;
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread reader = new Thread(() -> serve(socket), "pc-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                String cmd = frame.get("cmd").getAsString();
                JsonObject body = frame.getAsJsonObject("body");
                received.add(cmd);
                synchronized (this) {
                    if ("identify".equals(cmd)) {
                        identify(socket, body);
                    } else if (socket == session) {
                        answer(cmd, body);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("session ended: " + e);
        }
    }

    /** The relay admits an app of the MIS app type with its key and a user token. */
    private void identify(Socket socket, JsonObject body) {
        boolean admitted = body.get("appType").getAsInt() == 17 && !body.get("appKey").getAsString().isEmpty()
                && body.has("token") && !body.get("token").getAsString().isEmpty();
        JsonObject answer = new JsonObject();
        answer.addProperty("connected", admitted);
        answer.addProperty("peerPlatform", 1);
        if (admitted) {
            dropLink();
            session = socket;
        }
        write(socket, "identify", answer);
        if (admitted) {
            // The PC asks the phone for its list request, as it does on every new link.
            send(CoursewareMessage.COURSEWARE_LIST_REQUEST, new JsonObject());
        }
    }

    private void answer(String cmd, JsonObject body) {
        switch (cmd) {
            case MessageType.CONNECT_REQUEST:
                JsonArray list = new JsonArray();
                for (Courseware courseware : coursewares) {
                    if (courseware.state >= 0) {
                        list.add(item(courseware));
                    }
                }
                JsonObject listBody = new JsonObject();
                listBody.add("list", list);
                send(CoursewareMessage.COURSEWARE_LIST_UPDATED, listBody);
                break;
            case CoursewareMessage.COURSEWARE_SYNC_REQUEST:
                if (current != null) {
                    sendStarted();
                    send(CoursewareMessage.COURSEWARE_START_ENTER, new JsonObject());
                }
                break;
            case CoursewareMessage.START_COURSEWARE:
                current = findOrNull(body.get("coursewareId").getAsString());
                if (current == null) {
                    JsonObject error = new JsonObject();
                    error.addProperty("message", "电脑上没有这个课件");
                    send(CoursewareMessage.COURSE_ERROR, error);
                    break;
                }
                current.state = 1;
                slideIndex = 0;
                sendStarted();
                send(CoursewareMessage.COURSEWARE_START_ENTER, new JsonObject());
                // classroom control: on while a courseware is taught
                enableControl(true);
                break;
            case CoursewareEvent.CLOSE:
                // The teacher quit on the phone: the PC stops showing the courseware.
                if (current != null) {
                    current.state = 0;
                    current = null;
                    annotating = false;
                    send(CoursewareMessage.COURSEWARE_SYNC_PAUSE, new JsonObject());
                }
                break;
            case CoursewareMessage.ANNOTATION_START:
                annotating = true;
                send(cmd, new JsonObject());
                break;
            case CoursewareMessage.ANNOTATION_STYLE:
                paint = body.get("color").getAsString() + " " + body.get("width").getAsInt();
                break;
            case CoursewareMessage.POST_WRITE_DATA:
                strokes++;
                break;
            case CoursewareMessage.CLEAR_ANNOTATION:
                strokes = 0;
                break;
            case CoursewareMessage.STOP_ANNOTATION:
                annotating = false;
                break;
            case CoursewareMessage.NEXT_PAGE:
            case CoursewareMessage.PREV_PAGE:
                if (current != null) {
                    showSlide(slideIndex + (cmd.equals(CoursewareMessage.NEXT_PAGE) ? 1 : -1));
                }
                break;
            case CoursewareMessage.PC_LOGOUT:
                send(CoursewareMessage.CONNECTION_LOST, new JsonObject());
                dropLink();
                break;
            // mirror: the PC opens a video port and tells the phone where to stream
            case MirrorEvent.PROJECTION_STARTED:
                JsonObject address = new JsonObject();
                address.addProperty("netIp", serverSocket.getInetAddress().getHostAddress());
                address.addProperty("netType", 0);
                JsonArray network = new JsonArray();
                network.add(address);
                JsonObject mirror = new JsonObject();
                mirror.addProperty("resultType", 0);
                mirror.addProperty("videoPort", openVideo());
                mirror.add("hostNetwork", network);
                mirroring = true;
                send(cmd, mirror);
                break;
            case MirrorEvent.STOP_MIRROR:
            case MirrorEvent.STOP_REQUESTED:
            case CameraEvents.LIVE_FINISH:
                closeVideo();
                break;
            // camera: the PC's player gets ready and asks for the stream at its size on a port
            case CameraEvents.STREAM_START:
                mirroring = false;
                send(CameraEvents.CAMERA_READY, new JsonObject());
                JsonObject stream = new JsonObject();
                stream.addProperty("width", 1280);
                stream.addProperty("height", 720);
                stream.addProperty("port", openVideo());
                send(cmd, stream);
                break;
            // classroom control: lock (the broadcast), push, quiz
            case EClassCommand.TIMER_CHANGED:
                send(cmd, value(Integer.parseInt(body.get("id").getAsString())));
                break;
            case EClassCommand.RANDOM_NAME:
                List<String[]> drawn = new ArrayList<>(students);
                java.util.Collections.shuffle(drawn);
                JsonArray names = new JsonArray();
                for (int i = 0; i < Integer.parseInt(body.get("id").getAsString()) && i < drawn.size(); i++) {
                    names.add(drawn.get(i)[1]);
                }
                JsonObject picked = new JsonObject();
                picked.add("names", names);
                send(cmd, picked);
                break;
            case EClassCommand.BROADCAST_SET:
                send(cmd, value(Integer.parseInt(body.get("id").getAsString())));
                break;
            case EClassCommand.PUSH_COURSE_WARE:
                // The push runs until the students have it (deliverPush), unless it fails.
                if (pushError >= 0) {
                    send(EClassCommand.PUSH_COURSE_WARE_FAILED, value(pushError));
                    pushError = -1;
                }
                break;
            case EClassCommand.CANCEL_PUSH_COURSE_WARE:
                send(cmd, new JsonObject());
                break;
            case EClassCommand.QUIZ_START:
                // The quiz's type and count come first, so the phone knows them when it starts.
                JsonObject type = value(quizType);
                type.addProperty("count", quizCount);
                send(EClassCommand.QUIZ_TYPE_UPDATED, type);
                send(cmd, value(quizCount));
                send(EClassCommand.MODE_CHANGED, value(6));
                // Every student answers; student i chooses option (i + question) % 4, and in a multiple
                // choice quiz the next one too.
                JsonArray answered = new JsonArray();
                for (String[] student : students) {
                    JsonObject info = new JsonObject();
                    info.addProperty("id", student[0]);
                    info.addProperty("name", student[1]);
                    answered.add(info);
                }
                JsonObject update = value(students.size());
                update.add("students", answered);
                send(EClassCommand.STUDENTS_UPDATED, update);
                break;
            case EClassCommand.QUIZ_STOP:
                send(cmd, new JsonObject());
                JsonArray counts = new JsonArray();
                for (int question = 0; question < quizCount; question++) {
                    int[] chosen = new int[4];
                    for (int i = 0; i < students.size(); i++) {
                        chosen[(i + question) % 4]++;
                        if (quizType == 1) {
                            chosen[(i + question + 1) % 4]++;
                        }
                    }
                    JsonArray row = new JsonArray();
                    for (int n : chosen) {
                        row.add(n);
                    }
                    counts.add(row);
                }
                JsonObject result = new JsonObject();
                result.add("counts", counts);
                send(EClassCommand.QUIZ_RESULT, result);
                break;
            default:
                break;
        }
    }

    /** classroom control: a message of one int, as the app reads most classroom events. */
    private static JsonObject value(int value) {
        JsonObject body = new JsonObject();
        body.addProperty("value", value);
        return body;
    }

    /** classroom control: the PC changes the classroom mode (4 pushed courseware, 6 to 8 quiz, 0 none). */
    public synchronized void setMode(int mode) {
        send(EClassCommand.MODE_CHANGED, value(mode));
    }

    /** classroom control: the teacher turns the broadcast (the students' screen lock) on the PC. */
    public synchronized void setBroadcast(boolean on) {
        send(EClassCommand.BROADCAST_ENABLED, value(on ? 0 : 1));
    }

    /** classroom control: the next push fails with this code. */
    public synchronized void failPush(int code) {
        pushError = code;
    }

    /** classroom control: the students have the pushed courseware. */
    public synchronized void deliverPush() {
        send(EClassCommand.PUSH_COURSE_WARE_SUCCESS, new JsonObject());
    }

    /** classroom control: the pushed courseware is closed on the students' devices. */
    public synchronized void finishPush() {
        send(EClassCommand.PUSH_COURSE_WARE_FINISHED, new JsonObject());
    }

    /** classroom control: the type (0 single, 1 multiple choice) and count of the quizzes to come. */
    public synchronized void setQuiz(int type, int count) {
        quizType = type;
        quizCount = count;
    }

    /** classroom control: the teacher pauses the quiz on the PC, then ends it. */
    public synchronized void pauseQuiz() {
        send(EClassCommand.QUIZ_PAUSED, new JsonObject());
    }

    public synchronized void finishQuiz() {
        send(EClassCommand.QUIZ_STOPPED, new JsonObject());
        JsonObject question = new JsonObject();
        question.addProperty("mType", 3);
        question.addProperty("mTotalCount", quizCount);
        send(EClassCommand.CHOICE_QUESTION_UPDATED, question);
        send(EClassCommand.QUIZ_STATE_UPDATED, value(0));
        send(EClassCommand.QUIZ_FINISHED, new JsonObject());
        send(EClassCommand.MODE_CHANGED, value(0));
    }

    /** mirror/camera: opens the video port, or keeps the open one, and returns its number. */
    private int openVideo() {
        if (video == null) {
            try {
                video = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ServerSocket port = video;
            Thread receiver = new Thread(() -> receive(port), "pc-video");
            receiver.setDaemon(true);
            receiver.start();
        }
        return video.getLocalPort();
    }

    /** mirror/camera: the PC stops receiving. */
    private synchronized void closeVideo() {
        try {
            if (video != null) {
                video.close();
            }
            if (videoLink != null) {
                videoLink.close();
            }
        } catch (IOException ignored) {
        }
        video = null;
        videoLink = null;
    }

    /**
     * mirror/camera: counts the frames each link brings, each its length, its time stamp and its
     * bytes; the first frame of a mirror link shows on the PC, which tells the phone.
     */
    private void receive(ServerSocket port) {
        while (!port.isClosed()) {
            try (Socket link = port.accept();
                 DataInputStream in = new DataInputStream(new BufferedInputStream(link.getInputStream()))) {
                synchronized (this) {
                    videoLink = link;
                }
                for (int linkFrames = 0; ; linkFrames++) {
                    int length = in.readInt();
                    in.readInt();
                    in.skipNBytes(length);
                    bytes += length;
                    frames++;
                    if (linkFrames == 0 && mirroring) {
                        synchronized (this) {
                            send(MirrorEvent.SHARE_STARTED, new JsonObject());
                        }
                    }
                }
            } catch (IOException e) {
                System.out.println("video link ended: " + e);
            }
        }
    }

    private void sendStarted() {
        JsonObject started = idBody(current.id);
        started.addProperty("slideid", slideId());
        started.addProperty("version", current.version);
        started.addProperty("slideindex", slideIndex);
        started.addProperty("slidetotal", current.slides);
        started.addProperty("state", current.state);
        send(CoursewareMessage.COURSEWARE_STARTED, started);
    }

    private String slideId() {
        return current.id + "-" + slideIndex;
    }

    /** The place of the courseware among the open ones, as the app's list holds them. */
    private int openIndex(Courseware courseware) {
        int index = 0;
        for (Courseware other : coursewares) {
            if (other == courseware) {
                return index;
            }
            index += other.state >= 0 ? 1 : 0;
        }
        return index;
    }

    private void sendItem(Courseware courseware, int index) {
        JsonArray list = new JsonArray();
        list.add(item(courseware));
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("index", index);
        send(CoursewareMessage.COURSEWARE_ITEM_CHANGED, body);
    }

    private static JsonObject item(Courseware courseware) {
        JsonObject item = idBody(courseware.id);
        item.addProperty("name", courseware.name);
        item.addProperty("state", courseware.state);
        item.addProperty("version", courseware.version);
        return item;
    }

    private static JsonObject idBody(String id) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        return body;
    }

    private Courseware find(String id) {
        Courseware courseware = findOrNull(id);
        if (courseware == null) {
            throw new IllegalArgumentException("no courseware " + id);
        }
        return courseware;
    }

    private Courseware findOrNull(String id) {
        for (Courseware courseware : coursewares) {
            if (courseware.id.equals(id)) {
                return courseware;
            }
        }
        return null;
    }

    private void send(String cmd, JsonObject body) {
        if (session != null) {
            write(session, cmd, body);
        }
    }

    private static void write(Socket socket, String cmd, JsonObject body) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", cmd);
        frame.add("body", body);
        try {
            OutputStream out = socket.getOutputStream();
            out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            System.out.println("not sent: " + cmd);
        }
    }

    /** The app's bus actions, as they travel on the link. */
    static final class CoursewareMessage {
        static final String COURSEWARE_LIST_REQUEST = "CoursewareMessage.COURSEWARE_LIST_REQUEST";
        static final String COURSEWARE_LIST_UPDATED = "CoursewareMessage.COURSEWARE_LIST_UPDATED";
        static final String COURSEWARE_ITEM_CHANGED = "CoursewareMessage.COURSEWARE_ITEM_CHANGED";
        static final String COURSEWARE_CLOSED = "CoursewareMessage.COURSEWARE_CLOSED";
        static final String COURSEWARE_SYNC_START = "CoursewareMessage.COURSEWARE_SYNC_START";
        static final String COURSEWARE_SYNC_REQUEST = "CoursewareMessage.COURSEWARE_SYNC_REQUEST";
        static final String COURSEWARE_STARTED = "CoursewareMessage.COURSEWARE_STARTED";
        static final String COURSEWARE_START_ENTER = "CoursewareMessage.COURSEWARE_START_ENTER";
        static final String START_COURSEWARE = "CoursewareMessage.START_COURSEWARE";
        static final String NEXT_PAGE = "CoursewareMessage.NEXT_PAGE";
        static final String PREV_PAGE = "CoursewareMessage.PREV_PAGE";
        static final String SLIDE_INDEX_CHANGED = "CoursewareMessage.SLIDE_INDEX_CHANGED";
        static final String PC_LOGOUT = "CoursewareMessage.PC_LOGOUT";
        static final String CONNECTION_LOST = "CoursewareMessage.CONNECTION_LOST";
        static final String COURSEWARE_SYNC_PAUSE = "CoursewareMessage.COURSEWARE_SYNC_PAUSE";
        static final String COURSE_ERROR = "CoursewareMessage.COURSE_ERROR";
        static final String ANNOTATION_START = "CoursewareMessage.ANNOTATION_START";
        static final String ANNOTATION_STYLE = "CoursewareMessage.ANNOTATION_STYLE";
        static final String POST_WRITE_DATA = "CoursewareMessage.POST_WRITE_DATA";
        static final String CLEAR_ANNOTATION = "CoursewareMessage.CLEAR_ANNOTATION";
        static final String STOP_ANNOTATION = "CoursewareMessage.STOP_ANNOTATION";
    }

    static final class CoursewareEvent {
        static final String CLOSE = "CoursewareEvent.CLOSE";
    }

    static final class MessageType {
        static final String CONNECT_REQUEST = "MessageType.CONNECT_REQUEST";
    }

    static final class EClassCommand {
        static final String CONTROL_ENABLED = "EClassCommand.CONTROL_ENABLED";
        // classroom control
        static final String MODE_CHANGED = "EClassCommand.MODE_CHANGED";
        static final String BROADCAST_SET = "EClassCommand.BROADCAST_SET";
        static final String BROADCAST_ENABLED = "EClassCommand.BROADCAST_ENABLED";
        static final String PUSH_COURSE_WARE = "EClassCommand.PUSH_COURSE_WARE";
        static final String PUSH_COURSE_WARE_SUCCESS = "EClassCommand.PUSH_COURSE_WARE_SUCCESS";
        static final String PUSH_COURSE_WARE_FAILED = "EClassCommand.PUSH_COURSE_WARE_FAILED";
        static final String PUSH_COURSE_WARE_FINISHED = "EClassCommand.PUSH_COURSE_WARE_FINISHED";
        static final String CANCEL_PUSH_COURSE_WARE = "EClassCommand.CANCEL_PUSH_COURSE_WARE";
        static final String QUIZ_START = "EClassCommand.QUIZ_START";
        static final String QUIZ_TYPE_UPDATED = "EClassCommand.QUIZ_TYPE_UPDATED";
        static final String STUDENTS_UPDATED = "EClassCommand.STUDENTS_UPDATED";
        static final String QUIZ_STOP = "EClassCommand.QUIZ_STOP";
        static final String QUIZ_RESULT = "EClassCommand.QUIZ_RESULT";
        static final String QUIZ_PAUSED = "EClassCommand.QUIZ_PAUSED";
        static final String QUIZ_STOPPED = "EClassCommand.QUIZ_STOPPED";
        static final String CHOICE_QUESTION_UPDATED = "EClassCommand.CHOICE_QUESTION_UPDATED";
        static final String QUIZ_STATE_UPDATED = "EClassCommand.QUIZ_STATE_UPDATED";
        static final String QUIZ_FINISHED = "EClassCommand.QUIZ_FINISHED";
        static final String TIMER_CHANGED = "EClassCommand.TIMER_CHANGED";
        static final String RANDOM_NAME = "EClassCommand.RANDOM_NAME";
    }

    // mirror
    static final class MirrorEvent {
        static final String PROJECTION_STARTED = "MirrorEvent.PROJECTION_STARTED";
        static final String STOP_MIRROR = "MirrorEvent.STOP_MIRROR";
        static final String STOP_REQUESTED = "MirrorEvent.STOP_REQUESTED";
        static final String SHARE_STARTED = "MirrorEvent.SHARE_STARTED";
        static final String SHARE_PAUSED = "MirrorEvent.SHARE_PAUSED";
        static final String SIZE_CHANGED = "MirrorEvent.SIZE_CHANGED";
        static final String REMOTE_STOP = "MirrorEvent.REMOTE_STOP";
    }

    // camera
    static final class CameraEvents {
        static final String STREAM_START = "CameraEvents.STREAM_START";
        static final String CAMERA_READY = "CameraEvents.CAMERA_READY";
        static final String PLAYER_STATUS = "CameraEvents.PLAYER_STATUS";
        static final String TIMEOUT = "CameraEvents.TIMEOUT";
        static final String DISCONNECTED = "CameraEvents.DISCONNECTED";
        static final String LIVE_FINISH = "CameraEvents.LIVE_FINISH";
    }
}
