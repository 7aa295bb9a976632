/*
 * An in-memory HTTP endpoint decodes each request body into a list of command messages, answers
 * them in order against shared maps, and sends all replies back as one serialized body. handle
 * first checks the check-length header against the body, then parses, answers and dumps under the
 * object's lock, which start, addNetwork and getTrack also take, so the state changes one request
 * at a time. Login and RegisterAccount work without a session. Every other command needs the sid
 * query parameter to name a session that Login created. start must run before any request arrives.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import unnamed.Cipher;
import unnamed.CommandMessage;

/**
 * Stands in for the GPSed tracking server (http://tracker.example/mobile/client, the protocol of TrackSyncer): a small HTTP server on
 * 127.0.0.1 that the app reaches through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N. It keeps accounts, installation
 * ids, sessions, tracks, points and waypoints in memory and answers from what it holds.
 * Settings: port from args[0] or -Dgpsed.server.port (default 8088); -Dgpsed.server.networks=file with lines
 * "serviceType login password [blogName]" (the social network accounts it knows; any other network login is refused);
 * -Dgpsed.server.dump=file (state written after each request).
 */
public final class TrackerServer implements HttpHandler {
    /** One track of one account. */
    public static final class Track {
        /**
         * name, description and access keep their old value whenever CreateOrUpdateTrack leaves a
         * field out.
         */
        public String name, description;
        public int access;
        /**
         * Set by a TrackData with interval -1 and never cleared.
         */
        public boolean finished;
        /** fixes received, resent ones included */
        public int received;
        /** fixes (36 bytes each) by time: in order, none twice */
        public final TreeMap<Long, byte[]> points = new TreeMap<Long, byte[]>();
        /** waypoint id → description */
        public final Map<Long, String> waypoints = new LinkedHashMap<Long, String>();
        /**
         * serviceType of each successful SocializeTrack, appended every time, so a type can appear
         * more than once.
         */
        public final Vector<Integer> sharedOn = new Vector<Integer>();
    }

    /**
     * login to password; only RegisterAccount adds entries.
     */
    public final Map<String, String> accounts = new HashMap<String, String>();
    /**
     * Only written to the dump file; answer never reads it.
     */
    public final Vector<String> installations = new Vector<String>();
    /**
     * session id to login; Login adds entries and nothing removes them.
     */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** "login/id" → track */
    public final Map<String, Track> tracks = new HashMap<String, Track>();
    /** "serviceType/login" → password (+ "/" + blog name for Blogger) */
    public final Map<String, String> networks = new HashMap<String, String>();
    private HttpServer server;
    /**
     * Shared by installation and session ids, so they interleave: a first Login without instID
     * gets inst1001, then session 1002.
     */
    private int counter = 1000;

    public static void main(String[] args) throws IOException {
        // Integer.getInteger falls back to 8088 when the property is missing or not a number.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gpsed.server.port", 8088).intValue();
        System.out.println("TrackerServer on 127.0.0.1:" + new TrackerServer().start(port));
    }

    /** Starts serving on the port (0 = a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        // Lines with fewer than three fields are skipped; a non-integer first field throws before
        // the server is created. "3 alice secret myblog" is stored as 3/alice → secret/myblog.
        String file = System.getProperty("gpsed.server.networks");
        if (file != null) {
            BufferedReader in = new BufferedReader(new FileReader(file));
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 3) {
                    addNetwork(Integer.parseInt(f[0]), f[1], f[2], f.length > 3 ? f[3] : null);
                }
            }
            in.close();
        }
        // Bound to loopback only; backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        // The bound port, which differs from the argument when 0 asked for a free one.
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public synchronized void addNetwork(int serviceType, String login, String password, String blogName) {
        networks.put(serviceType + "/" + login, blogName == null ? password : password + "/" + blogName);
    }

    public synchronized Track getTrack(String login, long id) {
        return tracks.get(login + "/" + id);
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        // sid stays "0" without the parameter; the last sid= wins and is used raw, not
        // URL-decoded.
        String query = ex.getRequestURI().getRawQuery(), sid = "0";
        for (String p : (query == null ? "" : query).split("&")) {
            if (p.startsWith("sid=")) {
                sid = p.substring(4);
            }
        }
        Vector<CommandMessage> replies = new Vector<CommandMessage>();
        String check = ex.getRequestHeaders().getFirst("check-length");
        // A missing or mismatched length gets 400 with no body and nothing is parsed; a
        // non-numeric header throws out of handle.
        if (check == null || Integer.parseInt(check) != body.length) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        // The whole batch runs under the lock, so two requests never interleave their commands and
        // dump sees one consistent state.
        synchronized (this) {
            Vector list = CommandMessage.parse(body);
            for (int i = 0; i < list.size(); i++) {
                answer((CommandMessage) list.elementAt(i), sid, replies);
            }
            dump();
        }
        byte[] out = CommandMessage.serializeAll(replies);
        ex.getResponseHeaders().set("check-length", String.valueOf(out.length));
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops when read gives 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static CommandMessage error(int code, String description) {
        CommandMessage m = new CommandMessage("Error");
        m.put("errorCode", code);
        m.setString("errorDescription", description);
        return m;
    }

    private void answer(CommandMessage m, String sid, Vector<CommandMessage> replies) throws IOException {
        String cmd = m.getCommand(), login = m.getString("login");
        // This reply comes before the Login or RegisterAccount result, so one message can get two
        // replies.
        if (("Login".equals(cmd) || "RegisterAccount".equals(cmd)) && m.getString("instID") == null) {
            String inst = "inst" + ++counter;
            installations.add(inst);
            CommandMessage r = new CommandMessage("InstallationRegistered");
            r.setString("instID", inst);
            replies.add(r);
        }
        if ("Login".equals(cmd)) {
            // A missing password makes equals false and ends in 1001.
            if (login == null || !accounts.containsKey(login) || !accounts.get(login).equals(m.getString("password"))) {
                replies.add(error(1001, "Wrong login or password"));
                return;
            }
            String id = String.valueOf(++counter);
            sessions.put(id, login);
            CommandMessage r = new CommandMessage("LoggedIn");
            r.setString("id", id);
            replies.add(r);
            return;
        }
        if ("RegisterAccount".equals(cmd)) {
            String password = m.getString("password");
            // Login "ab" with password "1234" fails on length with 1003 before the duplicate
            // check.
            if (login == null || login.length() < 3 || password == null || password.length() < 4) {
                replies.add(error(1003, "Login needs 3 characters and password 4"));
            } else if (accounts.containsKey(login)) {
                replies.add(error(1002, "Login already taken"));
            } else {
                accounts.put(login, password);
                replies.add(new CommandMessage("AccountRegistered"));
            }
            return;
        }
        // All later commands find their user through the sid of the URL, not through a field of
        // the message.
        String user = sessions.get(sid);
        if (user == null) {
            replies.add(error(22, "Session expired"));
            return;
        }
        if ("CheckSNAccount".equals(cmd) || "SocializeTrack".equals(cmd)) {
            byte[] pw = m.getBytes("password");
            // With encryptionType 1 the password bytes go through a Cipher keyed with the UTF-8
            // bytes of sid before they are compared.
            if (pw != null && m.getInt("encryptionType") == 1) {
                pw = new Cipher(sid.getBytes("UTF-8")).crypt(pw);
            }
            int type = m.getInt("serviceType");
            // The network account is looked up by the message's login field, not by the session
            // user.
            String known = networks.get(type + "/" + login), blog = m.getString("blogName");
            // For serviceType 3 the blog name is appended: stored secret/myblog matches password
            // "secret" with blogName "myblog".
            boolean ok = known != null && pw != null && known.equals(new String(pw, "UTF-8") + (type == 3 && blog != null ? "/" + blog : ""));
            Track t = tracks.get(user + "/" + m.getLong("trackId"));
            CommandMessage r = new CommandMessage("CheckSNAccount".equals(cmd) ? "SNAccountChecked" : "TrackSocialized");
            // Wrong credentials give 1, checked first; SocializeTrack on an unknown track gives 2;
            // everything else gives 0. CheckSNAccount never gives 2.
            r.put("result", !ok ? 1 : "SocializeTrack".equals(cmd) && t == null ? 2 : 0);
            r.put("serviceType", type);
            replies.add(r);
            if (ok && t != null && "SocializeTrack".equals(cmd)) {
                t.sharedOn.add(type);
            }
            return;
        }
        if ("CreateOrUpdateTrack".equals(cmd)) {
            String key = user + "/" + m.getLong("id");
            Track t = tracks.get(key);
            if (t == null) {
                // The first CreateOrUpdateTrack for an id of this user creates the track.
                tracks.put(key, t = new Track());
            }
            t.name = m.getString("name") != null ? m.getString("name") : t.name;
            t.description = m.getString("description") != null ? m.getString("description") : t.description;
            t.access = m.getString("access") != null ? m.getInt("access") : t.access;
            CommandMessage r = new CommandMessage("TrackUpdated");
            // Counts distinct stored points, so resent fixes are not counted twice.
            r.put("pointsCount", t.points.size());
            replies.add(r);
            return;
        }
        boolean waypoint = "CreateWaypoint".equals(cmd);
        if (!waypoint && !"TrackData".equals(cmd)) {
            replies.add(error(30, "Unknown command " + cmd));
            return;
        }
        // A waypoint names its track in "track" and itself in "id"; TrackData names the track in
        // "id".
        Track t = tracks.get(user + "/" + m.getLong(waypoint ? "track" : "id"));
        byte[] data = m.getBytes("data");
        if (t == null) {
            replies.add(error(23, "Unknown track"));
        } else if (data == null || data.length == 0 || data.length % 36 != 0 || waypoint && data.length != 36) {
            replies.add(error(30, "Bad data"));
        } else if (waypoint) {
            t.waypoints.put(m.getLong("id"), m.getString("description"));
        } else {
            // received counts every fix sent, while points keys each fix by its first 8 bytes read
            // as a big-endian long. The same 36 bytes sent twice give received 2 and one point.
            t.received += data.length / 36;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < data.length; i += 36) {
                byte[] fix = new byte[36];
                in.readFully(fix);
                t.points.put(new DataInputStream(new ByteArrayInputStream(fix)).readLong(), fix);
            }
            t.finished |= m.getLong("interval") == -1;
        }
    }

    private void dump() throws IOException {
        String file = System.getProperty("gpsed.server.dump");
        if (file == null) {
            return;
        }
        // PrintWriter truncates the file, so it holds only the state after the latest request.
        PrintWriter out = new PrintWriter(file, "UTF-8");
        // Accounts are listed by login only.
        out.println("accounts " + accounts.keySet() + "\ninstallations " + installations + "\nsessions " + sessions);
        for (Map.Entry<String, Track> e : tracks.entrySet()) {
            Track t = e.getValue();
            out.println("track " + e.getKey() + " name=" + t.name + " description=" + t.description + " access=" + t.access
                    + " finished=" + t.finished + " points=" + t.points.size() + " waypoints=" + t.waypoints + " sharedOn=" + t.sharedOn);
        }
        out.close();
    }
}
