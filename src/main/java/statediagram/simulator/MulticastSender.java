/*
 * Sends a String as one datagram to the multicast host and port given at construction, with TTL 1.
 * The host name is resolved again on every send. The text is encoded with the platform default
 * charset.
 */
package statediagram.simulator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSender {

	private String host;
	private int port;
	private MulticastSocket socket;

	public MulticastSender(String host, int port) {
		this.host = host;
		this.port = port;
		try {
			socket = new MulticastSocket();
			socket.setTimeToLive(1);
		} catch (IOException e) {
			System.err.println("Error creating multicast socket");
		}
	}

	public void send(String message) {
		try {
			InetAddress group = InetAddress.getByName(host);
			byte[] buf = message.getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, group, port);
			socket.send(packet);
			System.out.println("Message sent to " + host + ":" + port);
		} catch (IOException e) {
			System.err.println("Error sending multicast socket");
		}
	}

	public void close() {
		if (socket != null && !socket.isClosed())
			socket.close();
	}

}
