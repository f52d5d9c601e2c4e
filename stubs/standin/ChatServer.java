package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the freezone chat server (see README, stubs/): a WebSocket server on loopback
 * (RFC 6455, unfragmented text frames). A socket that sends
 * {"action":"subscribeChannel","channelId"} joins that channel; a
 * {"action":"sendMessage","content","name","userId","channelId"} goes to the channel's other
 * sockets as {"event":"channel_message","name","content","userId"}.
 */
public final class ChatServer {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket serverSocket;
    private final Map<Peer, String> channels = new ConcurrentHashMap<>();

    public ChatServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        startPeer(new Peer(serverSocket.accept()));
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The chat address to give the setting freezone.chat.url. */
    public String getUrl() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/dev";
    }

    /** How many sockets have joined a channel. */
    public int subscribers(String channelId) {
        int count = 0;
        for (String channel : channels.values()) {
            if (channel.equals(channelId)) {
                count++;
            }
        }
        return count;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Peer peer : channels.keySet()) {
            peer.socket.close();
        }
    }

    private void startPeer(final Peer peer) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    peer.handshake();
                    String text;
                    while ((text = peer.readText()) != null) {
                        onText(peer, text);
                    }
                } catch (IOException | JSONException e) {
                    // the socket closed or sent something else than a chat request
                } finally {
                    channels.remove(peer);
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    private void onText(Peer from, String text) throws JSONException, IOException {
        JSONObject request = new JSONObject(text);
        String channelId = request.optString("channelId");
        if ("subscribeChannel".equals(request.optString("action"))) {
            channels.put(from, channelId);
        } else if ("sendMessage".equals(request.optString("action"))) {
            JSONObject event = new JSONObject();
            event.put("event", "channel_message");
            event.put("name", request.optString("name"));
            event.put("content", request.optString("content"));
            event.put("userId", request.optString("userId"));
            for (Map.Entry<Peer, String> entry : channels.entrySet()) {
                if (entry.getKey() != from && entry.getValue().equals(channelId)) {
                    entry.getKey().send(0x1, event.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** One client socket. */
    private static final class Peer {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        /** Reads the HTTP upgrade request and accepts it. */
        void handshake() throws IOException {
            String key = null;
            String line;
            while (!(line = readLine()).isEmpty()) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        private String readLine() throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) {
                    throw new IOException("closed");
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        /** The next text message; answers pings, and returns null once the client closes. */
        String readText() throws IOException {
            while (true) {
                int opcode = in.readUnsignedByte() & 0x0f;
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 0x1) {
                    return new String(payload, StandardCharsets.UTF_8);
                } else if (opcode == 0x8) {
                    send(0x8, payload);
                    socket.close();
                    return null;
                } else if (opcode == 0x9) {
                    send(0xA, payload);
                }
            }
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }
}
