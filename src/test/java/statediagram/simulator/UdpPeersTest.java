/*
 * Exercises MulticastPeer and DatagramReceiver over real UDP sockets on the loopback interface.
 * The configuration is loaded once for the whole class because sendMessage takes its port and
 * multicast address from it. Open handles are counted through /proc/self/fd, so the leak test
 * needs a Linux-like system.
 */
package statediagram.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import codegen.CodegenConfig;

/** The UDP sockets behind -S's event receiver (LayoutController) and the multicast messages. */
class UdpPeersTest {

    /** sendMessage reads the UDP port and multicast address from the configuration. */
    @BeforeAll
    static void loadConfiguration() {
        // Creating user.home first lets loadConfiguration run where that directory does not exist
        // yet.
        new File(System.getProperty("user.home")).mkdirs();
        CodegenConfig.getInstance().loadConfiguration();
    }

    @Test
    void multicastPeerGivesNothingAfterClose() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, which is released again before the peer binds
        // it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        MulticastPeer peer = new MulticastPeer(port, "239.255.0.1");
        byte[] bytes = "evB".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
        }
        // The datagram sent to that port comes back as its text; after close, receive returns an
        // empty string.
        assertEquals("evB", peer.receive());
        peer.close();
        assertEquals("", peer.receive());
    }

    @Test
    void multicastPeerSendsWithoutKeepingSocketsOpen() throws Exception {
        MulticastPeer peer = new MulticastPeer(0, "239.255.0.1");
        // Five sends must leave the number of open handles unchanged, so no send may keep a socket
        // open.
        long open = openFiles();
        for (int i = 0; i < 5; i++) {
            peer.sendMessage("A");
        }
        assertEquals(open, openFiles());
        peer.close();
    }

    @Test
    void datagramReceiverRebindsToItsOwnPort() throws Exception {
        DatagramReceiver receiver = new DatagramReceiver(0);
        // Reads the socket field directly; rebinding to the port it already holds must not throw.
        int port = receiver.socket.getLocalPort();
        receiver.rebind(port);
        receiver.close();
    }

    private static long openFiles() throws Exception {
        try (Stream<Path> files = Files.list(Path.of("/proc/self/fd"))) {
            return files.count();
        }
    }
}
