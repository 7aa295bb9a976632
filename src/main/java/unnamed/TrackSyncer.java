/*
 * Runs one background worker that exchanges CommandMessage batches with the tracking server over
 * HTTP POST. Callers add messages with enqueue, wake the worker with start, or switch on track
 * upload with startSync. While running is set and the queue is empty, the thread reads the next
 * stored frame from the Compass stream, turns it into a track, waypoint or point-data message, and
 * appends it. Each loop pass sends the head of pendingQueue, putting a Login in front when
 * loginRequired is set. processResponse applies the server's replies to the static session, track
 * and result fields, and signals GameView with ok or error commands. The stream offset advances
 * only when the next frame is fetched.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import main.gps.GPSedMIDlet;
import main.gps.GameView;
import main.gps.ScreenManager;

/**
 * Background thread that exchanges command messages with the server.
 */

public final  class TrackSyncer implements Runnable {
    /**
     * Single worker; getInstance replaces it once it is stopped, and the static stop reaches it
     * through this field.
     */
    private static TrackSyncer instance = null;
    /**
     * One shared connection; each attempt closes the previous one before opening another, and stop
     * closes it too.
     */
    private static HttpConnection connection = null;
    private boolean stopped = false;
    /**
     * Tries per request; only an IOException uses up one try and allows another, while any other
     * failure ends the tries at once.
     */
    private int retryLimit = 2;
    /**
     * Outgoing queue whose head is the request being sent. Entries are CommandMessage objects or
     * Vectors of them, and a Vector is sent as one batch.
     */
    private static final Vector pendingQueue = new Vector();
    private static Vector unsentQueue = new Vector();
    /**
     * Frame types requested from Compass.nextFrame; run turns 4 into point data, 5 into a
     * waypoint, 1 into a name update and 2 into a description update.
     */
    private static final int[] requestTypes = {4, 5, 1, 2};
    /**
     * "0" means no session: requests then carry the client version, and isLoggedIn reports false.
     */
    private static String sessionId = "0";
    /**
     * Set while an upload exchange is in progress. It decides whether run or processResponse
     * removes the queue head, and whether failures go through the err list or straight to an error
     * command.
     */
    private boolean uploadActive = false;
    /**
     * True once a TrackUpdated reply has arrived; while false, waypoint frames and startSync first
     * queue a CreateOrUpdateTrack.
     */
    private static boolean trackUpdated = false;
    /**
     * When set, run puts a Login ahead of the head and keeps sending until a LoggedIn reply, an
     * account error or exhausted tries clears it.
     */
    private boolean loginRequired = false;
    /**
     * Static so that isRunning can report it; while true, the thread pulls frames instead of
     * waiting.
     */
    private static boolean running = false;
    /**
     * Byte length of the last frame or point data sent. The next frame fetch advances the Compass
     * offset by it plus the header size, and the paths that resend or abandon data reset it to 0,
     * so the offset stays put.
     */
    private int lastDataLength = 0;
    /**
     * Results copied from TrackSocialized, SNAccountChecked and TrackAvailability replies;
     * availabilityResult stays -1 until such a reply arrives.
     */
    public static int socialResult;
    public static int socialServiceType;
    public static int snResult;
    public static int snServiceType;
    public static int availabilityResult = -1;

    /**
     * Private: instances come only from getInstance, which also starts their thread.
     */
    private TrackSyncer() {
        running = false;
    }

    /**
     * Adds a message to the send queue and wakes the thread.
     *
     * @param message the message
     */
    public final synchronized void enqueue(CommandMessage message) {
        // notify needs this object's monitor, which the synchronized method holds; it wakes run if
        // run is waiting.
        pendingQueue.addElement(message);
        notify();
    }

    public final void run() {
        try {
            Frame frame;
            CommandMessage msg = null;
            while (!stopped) {
                if (pendingQueue.isEmpty() && !stopped && !running) {
                    try {
                        synchronized (this) {
                            // Tested again under the monitor so that an enqueue between the first
                            // test and wait cannot be missed. wait is entered only with nothing
                            // queued, nothing to upload and no stop.
                            if (pendingQueue.isEmpty() && !stopped && !running) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    AppSettings.setRecording(false);
                } else if (stopped) {
                    return;
                }
                // Labelled so that a failed point encoding can leave this block and go straight to
                // sending.
                upload:
                if (running && pendingQueue.isEmpty()) {
                    // The queue is empty here, so the previous frame's message has left it; only
                    // now does the Compass offset move past that frame, and the new offset is
                    // saved.
                    if (lastDataLength > 0) {
                        Compass.getInstance().addOffset(lastDataLength + Compass.headerSize);
                        Entry.saveOffset(Compass.getInstance().getOffset());
                        lastDataLength = 0;
                    }

                    // A null frame or payload leads to the else branch below, which ends the
                    // upload.
                    frame = Compass.getInstance().nextFrame(requestTypes, Compass.getStream());
                    msg = null;
                    if (frame != null && frame.getPayload() != null) {
                        this.uploadActive = true;
                        lastDataLength = frame.getLength();
                        switch (frame.getType()) {
                            case 1:
                                msg = new CommandMessage("CreateOrUpdateTrack");
                                msg.put("id", AppSettings.getCurrentTrack().getId());
                                msg.setString("name", (String) frame.getPayload());
                                msg.put("pointsIntegrity", AppSettings.getCurrentTrack().getPointsIntegrity());
                                // Keeps the local track name in step with the name being sent.
                                if (!AppSettings.getCurrentTrack().getName().equals(frame.getPayload())) {
                                    AppSettings.getCurrentTrack().setName((String) frame.getPayload());
                                }
                                break;
                            case 2:
                                msg = new CommandMessage("CreateOrUpdateTrack");
                                msg.put("id", AppSettings.getCurrentTrack().getId());
                                msg.setString("description", (String) frame.getPayload());
                                msg.put("pointsIntegrity", AppSettings.getCurrentTrack().getPointsIntegrity());
                                if (!AppSettings.getCurrentTrack().getDescription().equals(frame.getPayload())) {
                                    AppSettings.getCurrentTrack().setDescription((String) frame.getPayload());
                                }
                                break;
                            case 4:
                                msg = new CommandMessage("TrackData");
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                Vector setOfGPSPoints = (Vector) frame.getPayload();
                                int count = setOfGPSPoints.size();
                                try {
                                    for (int j = 0; j < count; j++) {
                                        // Points are concatenated in their toBytes form, and the
                                        // last point's timestamp is stored as the track's last
                                        // sent time when the message is built.
                                        byteArrayOutputStream.write(((GpsFix) setOfGPSPoints.elementAt(j)).toBytes());
                                    }
                                    SettingsStore.getInstance().setLastSentTime(AppSettings.getCurrentTrack().getId(), ((GpsFix) setOfGPSPoints.elementAt(count - 1)).getTimestamp());
                                } catch (IOException e) {
                                    running = false;
                                    this.uploadActive = false;
                                    // An encoding failure ends the upload and leaves this block
                                    // without queuing anything.
                                    break upload;
                                }

                                msg.setBytes("data", byteArrayOutputStream.toByteArray());
                                msg.put("id", AppSettings.getCurrentTrack().getId());
                                long savedTime;
                                // The interval sent is the configured upload interval, or -1 when
                                // the tracker is in state 8.
                                if (LocationTracker.getState() != 8) {
                                    savedTime = AppSettings.getUploadInterval();
                                }
                                else
                                    savedTime = -1;
                                msg.setLong("interval", savedTime);
                                break;
                            case 5:
                                // The queue is empty here, so the CreateOrUpdateTrack queued by
                                // enqueue goes ahead of the waypoint appended below. Clearing
                                // lastDataLength keeps that exchange from advancing the offset.
                                if (!trackUpdated) {
                                    lastDataLength = 0;
                                    enqueue(createTrackMessage());
                                }
                                msg = new CommandMessage("CreateWaypoint");
                                Record waypoint = (Record) frame.getPayload();
                                msg.put("id", waypoint.getStamp());
                                msg.put("track", AppSettings.getCurrentTrack().getId());
                                msg.setBytes("data", waypoint.getTarget().toBytes());
                                msg.setString("description", waypoint.getLabel());
                                break;
                        }
                        pendingQueue.addElement(msg);
                        // For point data of a track that is not shared, when uploadQueued is set,
                        // one SocializeTrack message is queued after the data for each enabled
                        // network 0 to 3. Each is built from that network's stored login and
                        // password, and screen 104 opens if any was added.
                        if (AppSettings.uploadQueued && !AppSettings.getCurrentTrack().isShared() && msg.getCommand().equals("TrackData")) {
                            String login = "";
                            String password = "";
                            boolean needScreen = false;
                            for (int network = 0; network <= 3; network++) {
                                if (AppSettings.isNetworkEnabled(network)) {
                                    AppSettings.setNetworkIndex(network);
                                    switch (network) {
                                        case 0:
                                            login = (String) AppSettings.getValue("LOGIN_FACEBOOK");
                                            password = (String) AppSettings.getValue("PASSWORD_FACEBOOK");
                                            break;
                                        case 1:
                                            login = (String) AppSettings.getValue("LOGIN_MYSPACE");
                                            password = (String) AppSettings.getValue("PASSWORD_MYSPACE");
                                            break;
                                        case 2:
                                            login = (String) AppSettings.getValue("LOGIN_TWITTER");
                                            password = (String) AppSettings.getValue("PASSWORD_TWITTER");
                                            break;
                                        case 3:
                                            login = (String) AppSettings.getValue("LOGIN_BLOGGER");
                                            password = (String) AppSettings.getValue("PASSWORD_BLOGGER");
                                            break;
                                    }
                                    AppSettings.setSocialLogin(login, password);
                                    pendingQueue.addElement(createSocializeMessage());
                                    needScreen = true;
                                }
                            }
                            if (needScreen) {
                                ScreenManager.openScreen(104);
                            }
                        }

                    } else {
                        // No frame: the upload stops. If the saved offset has reached the stream
                        // length, the sync may be finished, a progress screen gets ok and tracks
                        // are persisted; otherwise RN is recorded and a progress screen gets an
                        // error.
                        running = false;
                        this.uploadActive = false;
                        if (Compass.getStream().getLength() <= Entry.getSavedOffset()) {

                            if (LocationTracker.getState() == 8 || AppSettings.getInstance().getTrackState() == 8) {
                                Compass.finishSync();
                            }
                            if (GameView.getInstance().getCurrentScreen() instanceof ProgressForm) {
                                GameView.getInstance().dispatchCommand(GameView.okCommand);
                            }
                            AppSettings.persistTracks();
                        } else {
                            AppSettings.addError("RN");
                            if (GameView.getInstance().getCurrentScreen() instanceof ProgressForm) {
                                GameView.getInstance().dispatchCommand(GameView.errorCommand);
                            }
                        }
                    }
                }
                // Sends the head. With loginRequired the loop repeats, so a Login goes out first;
                // once a LoggedIn reply clears the flag, the loop ends and the original head is
                // sent on a later pass.
                if (!pendingQueue.isEmpty()) {
                    try {
                        do {
                            Object message = pendingQueue.elementAt(0);
                            // The Login uses the stored login and installation id. The password is
                            // the stored one when auto-start is on, or else the "up" setting if
                            // present. The message is placed at the head.
                            if (loginRequired && !(message instanceof CommandMessage && ((CommandMessage) message).getCommand().equals("Login"))) {
                                msg = new CommandMessage("Login");
                                msg.setString("login", SettingsStore.getInstance().getLogin());
                                if (SettingsStore.getInstance().isAutoStart()) {
                                    msg.setString("password", SettingsStore.getInstance().getPassword());
                                } else if (AppSettings.getValue("up") != null) {
                                    msg.setString("password", (String) AppSettings.getValue("up"));
                                }
                                msg.setString("instID", SettingsStore.getInstance().getInstallationId());
                                pendingQueue.insertElementAt(msg, 0);
                                lastDataLength = 0;
                                message = pendingQueue.elementAt(0);
                            } else if (message instanceof CommandMessage && ((CommandMessage) message).getCommand().equals("CreateOrUpdateTrack")) {
                                lastDataLength = 0;
                            }
                            if (message instanceof CommandMessage) {
                                msg = (CommandMessage) message;
                                if (msg.getCommand().equals("TrackData")) {
                                    // For point data, the offset step is the data length of the
                                    // message actually sent.
                                    lastDataLength = msg.getBytes("data").length;
                                } else if (msg.getCommand().equals("Login") && !sessionId.equals("0")) {
                                    sessionId = "0";
                                    loginRequired = true;
                                }
                                sendRequest(msg.toBytes());
                            } else {
                                sendRequest(CommandMessage.serializeAll((Vector) message));
                            }
                        } while (loginRequired && !stopped);
                        // During an upload processResponse removes the head itself, so here only
                        // the error list is cleared.
                        if (this.uploadActive) {
                            ((Vector) AppSettings.getValue("err")).removeAllElements();
                        } else {
                            pendingQueue.removeElementAt(0);
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                    }
                }
            }
        } catch (Exception exc) {
        }
        catch (OutOfMemoryError oom) {
            // Running out of memory ends the thread after recording oom and opening screen 9; any
            // other exception ends it without a report.
            AppSettings.addError("oom");
            ScreenManager.openScreen(9);
        }
    }

    /**
     * Posts payload on a fresh connection and passes the reply to processResponse, whose failures
     * count like transfer failures.
     */
    private void sendRequest(byte[] payload) {
        DataInputStream input = null;
        DataOutputStream output = null;
        int attempts = retryLimit;
        String code = "EC";
        byte[] response = null;
        int received = 0;
        int expected;
        int value;
        while (attempts > 0 && !stopped) try {
            if (connection != null) {
                connection.close();
            }
            // The client version is added only to requests without a session.
            if (!sessionId.equals("0")) {
                connection = (HttpConnection) Connector.open("http://tracker.example/mobile/client?sid=" + sessionId);
            } else {
                connection = (HttpConnection) Connector.open("http://tracker.example/mobile/client?sid=" + sessionId + "&version=" + "2.03");
            }
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("check-length", String.valueOf(payload.length));
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("content-type", "application/java-archive");

            output = ((OutputConnection) connection).openDataOutputStream();
            output.write(payload);
            output.close();
            output = null;

            if (!stopped) {
                input = ((InputConnection) connection).openDataInputStream();
                received = 0;
                // A missing, non-numeric or non-positive check-length reply header throws a non-IO
                // exception, which ends the tries with code EC.
                expected = Integer.parseInt(connection.getHeaderField("check-length"));
                if (expected <= 0) {
                    throw new Exception();
                }

                if (!stopped) {
                    response = new byte[expected];
                    while ((value = input.read()) != -1
                            && !stopped) {
                        if (received < expected) {
                            response[received] = (byte) value;
                            received++;
                        } else {
                            // buffer full: double its size
                            byte[] tmp = response;
                            // Growth doubles expected as well as the buffer, which matters for the
                            // length check below.
                            expected <<= 1;
                            response = new byte[expected];
                            System.arraycopy(tmp, 0, response, 0, received);
                            response[received++] = (byte) value;
                        }
                    }
                    if (!stopped) {
                        byte[] tmp = response;
                        response = new byte[received];
                        System.arraycopy(tmp, 0, response, 0, received);
                        if (!GameView.isNotSamsung()) {
                            System.gc();
                        }
                    }
                    // The trimmed reply must be exactly expected bytes long. Example: with 100
                    // declared, 100 bytes pass, while 150 bytes grow expected to 200 and fail with
                    // code dl. This is not an IOException, so there is no retry.
                    if (response.length != expected) {
                        code = "dl";
                        throw new Exception();
                    }
                    if (!stopped) {
                        input.close();
                        input = null;
                        processResponse(response);
                    } else {
                        if (!GameView.isNotSamsung()) {
                            System.gc();
                        }
                    }
                }
            }
            // Success, or a stop during the transfer, ends the retry loop.
            attempts = 0;
        } catch (Throwable e) {
            // Once the tries run out, loginRequired is dropped. Outside an upload the error code
            // is listed and an error dispatched. While recording, the upload interval is set to -1
            // and the syncer stopped with a vibration. Otherwise an error is dispatched and the
            // thread sleeps one upload interval, or two on one platform profile.
            attempts = (e instanceof IOException) ? attempts - 1 : 0;
            if (attempts <= 0) {
                loginRequired = false;
                for (int q = 0; q < pendingQueue.size(); q++) {
                    unsentQueue.removeAllElements();
                    unsentQueue.addElement(pendingQueue.elementAt(q));
                }
                if (!uploadActive) {
                    ((Vector) AppSettings.getValue("err")).addElement(code);
                    GameView.getInstance().dispatchCommand(GameView.errorCommand);
                } else {
                    if (AppSettings.isRecording()) {
                        SettingsStore.getInstance().setUploadInterval(-1);
                        AppSettings.loadUploadInterval();
                        stop();
                        AppSettings.setRecording(true);
                        GPSedMIDlet.vibrate(400);
                    } else {
                        AppSettings.setRecording(true);
                        GameView.getInstance().dispatchCommand(GameView.errorCommand);
                        try {
                            if (DeviceProfile.getInstance().getPlatform().equals("nokia")) {
                                Thread.sleep(2L * AppSettings.getUploadInterval());
                            } else {
                                Thread.sleep(AppSettings.getUploadInterval());
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } finally {
            // The streams are closed on every path; the connection itself stays open until the
            // next attempt or stop.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Applies each parsed reply in order with the game view paused, stopping at the first error or
     * at a stop. Any failure, a parse error included, unpauses the view and is rethrown as
     * IOException, which sendRequest treats as retryable.
     */
    private void processResponse(byte[] payload) throws IOException {
        String err = null;
        try {
            SettingsStore ss = SettingsStore.getInstance();
            Vector messageList = CommandMessage.parse(payload);
            if (!GameView.isNotSamsung()) {
                System.gc();
            }
            GameView.getInstance().setPaused(true);
            while (!messageList.isEmpty()) {
                if (stopped) {
                    GameView.getInstance().setPaused(false);
                    return;
                }
                CommandMessage m = (CommandMessage) messageList.elementAt(0);
                messageList.removeElementAt(0);
                String command = m.getCommand();
                if ("InstallationRegistered".equals(command)) {
                    ss.setInstallationId(m.getString("instID"));
                } else if ("AccountRegistered".equals(command)) {
                    SettingsStore.getInstance().setLogin((String) AppSettings.getValue("UL"));
                } else if ("LoggedIn".equals(command)) {
                    // The reply's id becomes the session for all following requests.
                    sessionId = m.getString("id");
                    if (loginRequired) {
                        loginRequired = false;
                    }
                } else if ("TrackUpdated".equals(command)) {
                    trackUpdated = true;
                    AppSettings.setServerPointsCount(m.getInt("pointsCount"));
                    // With points already on the server, the Compass offset is reset to the stream
                    // position and saved: the current offset is subtracted, then the position is
                    // added. On IOException the stream is moved to the upload offset instead.
                    if (AppSettings.getServerPointsCount() != 0) {

                        try {
                            Compass.getStream().seekTo(Compass.getStream().getPosition());
                            Compass.getInstance().addOffset(-Compass.getInstance().getOffset());
                            Compass.getInstance().addOffset(Compass.getStream().getPosition());
                            Entry.saveOffset(Compass.getStream().getPosition());
                        } catch (IOException ex) {
                            Compass.getStream().seekTo(AppSettings.getUploadOffset());
                        }
                    }

                } else if ("Error".equals(command)) {
                    int errorCode = m.getInt("errorCode");
                    // Codes 1000 to 2000 are shown with the server's description. If they answer a
                    // pending login, the Login at the head is dropped and the upload stops.
                    if (errorCode >= 1000 && errorCode <= 2000) {
                        err = m.getString("errorDescription");
                        uploadActive = false;
                        if (loginRequired) { // stored account refused: the login goes here, the request that needed it below
                            loginRequired = false;
                            running = false;
                            pendingQueue.removeElementAt(0);
                        }
                    } else if (running && errorCode == 23) {
                        pendingQueue.removeElementAt(0);
                        pendingQueue.insertElementAt(createTrackMessage(), 0);
                        lastDataLength = 0;
                        GameView.getInstance().setPaused(false);
                        return;
                    } else if (running && errorCode == 30) {
                        pendingQueue.removeElementAt(0);
                        lastDataLength = 0;
                        trackUpdated = false;
                        err = String.valueOf(errorCode);
                        GameView.getInstance().setPaused(false);
                        return;
                    } else if (errorCode == 0) {
                        pendingQueue.removeElementAt(0);
                        lastDataLength = 0;
                        trackUpdated = false;
                        running = false;
                        AppSettings.setRecording(true);
                        err = String.valueOf(errorCode);
                        uploadActive = false;
                    } else if (errorCode == 22) { // log in again
                        // break leaves the reply loop, and run's send loop then sees loginRequired
                        // and sends a Login first.
                        sessionId = "0";
                        loginRequired = true;
                        lastDataLength = 0;
                        break;
                    } else {
                        err = String.valueOf(errorCode);
                    }
                } else if ("TrackSocialized".equals(command)) {
                    socialResult = m.getInt("result");
                    socialServiceType = m.getInt("serviceType");

                    // A socialize reply ends the upload state, so the outcome below is signalled
                    // as a plain ok or error.
                    uploadActive = false;
                } else if ("TrackAvailability".equals(command)) {
                    availabilityResult = m.getInt("result");
                } else if ("SNAccountChecked".equals(command)) {
                    snResult = m.getInt("result");
                    snServiceType = m.getInt("serviceType");
                }
                if (!GameView.isNotSamsung()) {
                    System.gc();
                }
                // Replies after the first error are discarded.
                if (err != null) {
                    break;
                }
            }

            // Outcome: an error is dispatched, and listed outside an upload. With no upload an ok
            // is sent. During an upload the head is removed, and ok is sent once data was sent and
            // running is off.
            if (!stopped) {
                GameView.getInstance().setPaused(false);
                if (err != null) {
                    if (!uploadActive) {
                        ((Vector) AppSettings.getValue("err")).addElement(err);
                        GameView.getInstance().dispatchCommand(GameView.errorCommand);

                    } else {
                        GameView.getInstance().dispatchCommand(GameView.errorCommand);
                    }
                    uploadActive = false;
                } else if (!uploadActive) {
                    GameView.getInstance().dispatchCommand(GameView.okCommand);
                } else {
                    if (lastDataLength > 0 && !running) {
                        uploadActive = false;
                        GameView.getInstance().dispatchCommand(GameView.okCommand);
                    }
                    pendingQueue.removeElementAt(0);
                }
            }
            GameView.getInstance().setPaused(false);
        } catch (Throwable e) {
            GameView.getInstance().setPaused(false);
            throw new IOException();
        }
    }

    /**
     * Stop.
     */
    public static void stop() {
        // Marks the worker stopped and resets the shared session, connection and upload state. The
        // worker is woken only when getInstance replaces it.
        if (instance == null) {
            return;
        }
        instance.stopped = true;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ex) {
        }
        AppSettings.setRecording(false);
        connection = null;
        instance.uploadActive = false;
        running = false;
        sessionId = "0";
        instance.lastDataLength = 0;
    }

    /**
     * Starts the syncer's thread if needed and wakes it to send what is queued.
     */
    public static void start() {
        // getInstance creates and starts a new worker when none is live, and notify wakes a
        // waiting one.
        TrackSyncer syncer = getInstance();
        synchronized (syncer) {
            syncer.notify();
        }
    }

    /**
     * Uploads a saved track from its start.
     */
    public static void prepareOfflineUpload() {
        // Zeroes the Compass offset by adding its negation and saves 0. Clearing trackUpdated
        // makes the next sync queue a CreateOrUpdateTrack before any data.
        trackUpdated = false;
        Compass.getInstance().addOffset(-Compass.getInstance().getOffset());
        Entry.saveOffset(0);
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static TrackSyncer getInstance() {
        // A stopped worker is notified so that its loop can see stopped and end. The shared queue
        // is emptied before a new worker and thread replace it.
        if (instance == null || instance.stopped) {
            if (instance != null && instance.stopped) {
                synchronized (instance) {
                    instance.notify();
                }
                Thread.yield();

            }
            pendingQueue.removeAllElements();
            instance = new TrackSyncer();
            new Thread(instance).start();
        }
        return instance;
    }

    /**
     * Start sync.
     */
    public final synchronized void startSync() {
        // Setting running makes the worker pull frames. If no TrackUpdated reply has arrived, a
        // CreateOrUpdateTrack is queued first and uploadActive is set.
        running = true;
        //track is not uploaded to server
        if (!trackUpdated) {
            uploadActive = true;
            CommandMessage msg = createTrackMessage();
            msg = createTrackMessage();
            enqueue(msg);
            lastDataLength = 0;
        }
        if (AppSettings.getMapType() == 2) {
            LocationTracker.getCount();
        }
        notify();
    }

    /**
     * Gets running.
     *
     * @return the running
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Gets logged in.
     *
     * @return the logged in
     */
    public static boolean isLoggedIn() {
        return (!sessionId.equals("0"));
    }

    /**
     * Create track message command message.
     *
     * @return the command message
     */
    public static CommandMessage createTrackMessage() {
        // Carries the current track's full description, stamped with the device's current time;
        // run, startSync and error 23 use it to have the server create or update the track.
        CommandMessage msg = new CommandMessage("CreateOrUpdateTrack");
        msg.setString("name", AppSettings.getCurrentTrack().getName());
        msg.put("access", AppSettings.getCurrentTrack().getAccessType());
        msg.put("id", AppSettings.getCurrentTrack().getId());
        msg.setString("description", AppSettings.getCurrentTrack().getDescription());
        msg.setLong("clientStartDate", System.currentTimeMillis());
        msg.put("pointsIntegrity", AppSettings.getCurrentTrack().getPointsIntegrity());
        msg.put("decimationType", AppSettings.getCurrentTrack().getDecimationType());
        return msg;
    }

    /**
     * Create track update message command message.
     *
     * @return the command message
     */
    public static CommandMessage createTrackUpdateMessage() {
        // Carries only the access type and id of the current track.
        CommandMessage msg = new CommandMessage("CreateOrUpdateTrack");
        msg.put("access", AppSettings.getCurrentTrack().getAccessType());
        msg.put("id", AppSettings.getCurrentTrack().getId());
        return msg;
    }

    /**
     * Create register account message command message.
     *
     * @return the command message
     */
    public static CommandMessage createRegisterAccountMessage() {
        // firstName and secondName are added only when those settings exist.
        CommandMessage msg = new CommandMessage("RegisterAccount");
        msg.setString("instID", SettingsStore.getInstance().getInstallationId());
        msg.setString("login", (String) AppSettings.getValue("UL"));
        msg.setString("instID", SettingsStore.getInstance().getInstallationId());
        msg.setString("password", (String) AppSettings.getValue("up"));
        msg.setString("email", (String) AppSettings.getValue("email"));
        msg.put("subscribed", AppSettings.getSubscribed());
        if (AppSettings.getValue("firstName") != null) {
            msg.setString("firstName", (String) AppSettings.getValue("firstName"));
        }
        if (AppSettings.getValue("secondName") != null) {
            msg.setString("secondName", (String) AppSettings.getValue("secondName"));
        }
        return msg;
    }

    /**
     * Create socialize message command message.
     *
     * @return the command message
     */
    public static CommandMessage createSocializeMessage() {
        // Takes the network from the current network index and the login from the
        // SOCIAL_NETWORK_LOGIN setting, with the encrypted password and its encryption type.
        CommandMessage msg = new CommandMessage("SocializeTrack");
        msg.put("trackId", AppSettings.getCurrentTrack().getId());
        msg.put("serviceType", AppSettings.getNetworkIndex());
        msg.setString("login", (String) AppSettings.getValue("SOCIAL_NETWORK_LOGIN"));
        msg.put("password", AppSettings.getEncryptedPassword());
        msg.put("encryptionType", AppSettings.getEncryptionType());
        msg.setString("post_text", (String) AppSettings.getValue("post_text"));
        msg.put("access", AppSettings.getCurrentTrack().getAccessType());
        msg.setString("blogName", (String) AppSettings.getValue("blogName"));
        return msg;
    }

    /**
     * Create check social account message command message.
     *
     * @return the command message
     */
    public static CommandMessage createCheckSocialAccountMessage() {
        CommandMessage msg = new CommandMessage("CheckSNAccount");
        msg.put("serviceType", AppSettings.getNetworkIndex());
        msg.setString("login", (String) AppSettings.getValue("SOCIAL_NETWORK_LOGIN"));
        msg.put("password", AppSettings.getEncryptedPassword());
        msg.put("encryptionType", AppSettings.getEncryptionType());
        msg.setString("blogName", (String) AppSettings.getValue("blogName"));
        return msg;
    }

    /**
     * Gets session id.
     *
     * @return the session id
     */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Clear session id.
     */
    public static void clearSessionId() {
        // The next request then goes out without a session and carries the client version.
        sessionId = "0";
    }

    /**
     * Clear track updated.
     */
    public static void clearTrackUpdated() {
        trackUpdated = false;
    }
}
