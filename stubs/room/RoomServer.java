/*
 * Stand-in for the KTV room's server (stubs/ of this project). The real server drives the room's
 * player and is not rebuilt: this one holds a room (its verification code, its number, open or
 * closed, the selected songs and what the game pad and the shake page sent) and answers the app's
 * socket on port 9000 and its HTTP requests on port 4666, on 127.0.0.1 only. The README writes down
 * the protocol.
 */
package room;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.sqlite.SQLiteDataSource;

public class RoomServer {
    public static final int SOCKET_PORT = 9000;
    public static final int HTTP_PORT = 4666;

    private final String code;
    private final String roomNumber;
    private final File database;
    private volatile boolean open = true;
    private volatile boolean loggedIn = false;
    private final List<String[]> selected = new CopyOnWriteArrayList<String[]>();
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    /** What the game pad sent, in order. */
    public final List<Integer> gameCommands = new CopyOnWriteArrayList<Integer>();
    /** What the shake page sent, as "instrument,state". */
    public final List<String> shakeMessages = new CopyOnWriteArrayList<String>();
    /** The room's player, pushed to the app after a login in the form MainActivity reads. */
    public final Map<String, String> playerState = new LinkedHashMap<String, String>();
    /** How many pictures each picture list holds. */
    public final Map<String, Integer> pictures = new LinkedHashMap<String, Integer>();

    private ServerSocket socketServer;
    private HttpServer httpServer;

    public RoomServer(String code, String roomNumber, File database) {
        this.code = code;
        this.roomNumber = roomNumber;
        this.database = database;
        playerState.put("micNum", "60");
        playerState.put("musicNum", "40");
        playerState.put("toneNum", "2");
        playerState.put("isMute", "false");
        playerState.put("isTrack", "true");
        playerState.put("isPlay", "true");
        pictures.put("ktv_picture", 3);
        pictures.put("sale_picture", 2);
        pictures.put("fire_picture", 1);
        pictures.put("help_picture", 2);
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        socketServer = new ServerSocket();
        socketServer.setReuseAddress(true);
        socketServer.bind(new InetSocketAddress(loopback, SOCKET_PORT));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    clients.add(socketServer.accept());
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "room-socket");
        acceptor.setDaemon(true);
        acceptor.start();
        httpServer = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
        try {
            socketServer.close();
            for (Socket client : clients) {
                client.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        clients.clear();
    }

    /** The room closes: the app is told, and logins are refused from then on. */
    public void closeRoom() {
        open = false;
        push("<data><mark>RoomState</mark><state>close</state></data>");
    }

    public List<String> selectedSongIds() {
        List<String> ids = new ArrayList<String>();
        for (String[] song : selected) {
            ids.add(song[0]);
        }
        return ids;
    }

    /** One line to every connected app. */
    private void push(String line) {
        for (Socket client : clients) {
            try {
                OutputStream out = client.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException gone) {
                clients.remove(client);
            }
        }
    }

    private void pushSelectedSongs() {
        StringBuilder line = new StringBuilder("<data><mark>NewSelectSong</mark><info>");
        for (String[] song : selected) {
            line.append("<song id=\"").append(escape(song[0])).append("\" name=\"").append(escape(song[1]))
                    .append("\" singer=\"").append(escape(song[2])).append("\"/>");
        }
        push(line.append("</info></data>").toString());
    }

    private void pushPlayerState() {
        StringBuilder line = new StringBuilder("<data><mark>ButtonStateNewValue</mark>");
        for (Map.Entry<String, String> entry : playerState.entrySet()) {
            line.append('<').append(entry.getKey()).append('>').append(escape(entry.getValue()))
                    .append("</").append(entry.getKey()).append('>');
        }
        push(line.append("</data>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Requests are "/COMMAND=value" (with "&KEY=value" after it), a picture's path or the database. */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int equals = path.indexOf('=');
        String command = equals < 0 ? path : path.substring(0, equals);
        String[] values = equals < 0 ? new String[0] : path.substring(equals + 1).split("&[A-Z]+=");
        System.out.println("room server <= /" + path);
        try {
            switch (command) {
            case "LOGIN":
                String answer = !open ? "CLOSE" : code.equals(values[0]) ? roomNumber : "ERROR";
                if (answer.equals(roomNumber)) {
                    loggedIn = true;
                    pushPlayerState();
                }
                send(exchange, answer.getBytes(StandardCharsets.UTF_8));
                break;
            case "SELECTSONG":
                String[] song = findSong(values[0]);
                if (song == null) {
                    send(exchange, null);
                    break;
                }
                selected.add(song);
                pushSelectedSongs();
                send(exchange, "OK".getBytes(StandardCharsets.UTF_8));
                break;
            case "SELECTEDSONG":
                if (loggedIn) {
                    pushPlayerState();
                }
                pushSelectedSongs();
                send(exchange, "OK".getBytes(StandardCharsets.UTF_8));
                break;
            case "IMAGE":
                send(exchange, pictureList(values[0]).getBytes(StandardCharsets.UTF_8));
                break;
            case "SINGERIMAGE":
                send(exchange, hasSinger(values[0]) ? png(values[0]) : null);
                break;
            case "GAMECMD":
                gameCommands.add(Integer.valueOf(values[0]));
                send(exchange, "OK".getBytes(StandardCharsets.UTF_8));
                break;
            case "SHAKEGAME":
                shakeMessages.add(values[0] + "," + values[1]);
                send(exchange, "OK".getBytes(StandardCharsets.UTF_8));
                break;
            case "torvania.db":
                send(exchange, database.exists() ? Files.readAllBytes(database.toPath()) : null);
                break;
            default:
                send(exchange, path.startsWith("picture/") && pictureList(path.split("/")[1]).contains("/" + path)
                        ? png(path) : null);
            }
        } catch (SQLException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, null);
        }
    }

    /** 200 with the body and its Content-Length, or 404 without a body. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** Indented, a file a line, as an XML writer lays it out. */
    private String pictureList(String kind) {
        int count = pictures.getOrDefault(kind, 0);
        StringBuilder xml = new StringBuilder("<data>\n  <FileName>");
        for (int i = 1; i <= count; i++) {
            xml.append("\n    <file name=\"/picture/").append(kind).append('/').append(i).append(".png\"/>");
        }
        return xml.append(count > 0 ? "\n  </FileName>\n</data>" : "</FileName>\n</data>").toString();
    }

    /** A small picture whose colour follows its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Connection openDatabase() throws SQLException {
        SQLiteDataSource source = new SQLiteDataSource();
        source.setUrl("jdbc:sqlite:" + database.getPath());
        return source.getConnection();
    }

    /** The song's id, name and singer from the database that the room serves, or null. */
    private String[] findSong(String songId) throws SQLException {
        try (Connection db = openDatabase();
                PreparedStatement query = db.prepareStatement(
                        "select song_id, song_name, singer_name from song where song_id = ?")) {
            query.setString(1, songId);
            ResultSet row = query.executeQuery();
            return row.next() ? new String[] { row.getString(1), row.getString(2), row.getString(3) } : null;
        }
    }

    private boolean hasSinger(String singerName) throws SQLException {
        try (Connection db = openDatabase();
                PreparedStatement query = db.prepareStatement("select 1 from singer where singer_name = ?")) {
            query.setString(1, singerName);
            return query.executeQuery().next();
        }
    }

    /**
     * Starts a room: RoomServer CODE ROOM_NUMBER [DATABASE]. Typing "close" closes the room,
     * "quit" stops the server.
     */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        File database = new File(args.length > 2 ? args[2] : "src/main/res/raw/demo");
        RoomServer server = new RoomServer(args[0], args[1], database);
        server.start();
        System.out.println("room " + args[1] + " open on 127.0.0.1, code " + args[0] + ", songs from " + database);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().equals("close")) {
                server.closeRoom();
                System.out.println("room closed");
            }
        }
        server.stop();
    }
}
