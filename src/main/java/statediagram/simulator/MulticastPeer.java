/*
 * Joins a multicast group on a port and blocks on receive, turning each datagram of up to 256
 * bytes into a String. Sending does not use this socket. sendMessage builds a MulticastSender for
 * each message from the configured address and port and formats the text from MessageContext.
 */
package statediagram.simulator;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import codegen.CodegenConfig;
import statediagram.messaging.MessageContext;

public class MulticastPeer implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int port;
	protected byte buffer[] = new byte[256];
	/**
	 * One packet and buffer are reused by every receive. Datagram bytes beyond the 256-byte buffer
	 * are discarded.
	 */
	private DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

	private MulticastSocket socket;

	/**
	 * On failure the error is printed and the constructor still returns normally.
	 */
	public MulticastPeer(int port, String address) {
		this.port = port;
		try {
			InetAddress group = InetAddress.getByName(address);
			socket = new MulticastSocket(port);
			// TTL 1 limits packets to the local network. The setLoopbackMode argument means
			// disable, so false leaves loopback on.
			socket.setTimeToLive(1);
			socket.setLoopbackMode(false);
			socket.setReuseAddress(true);
			socket.joinGroup(group);
			if (CodegenConfig.getInstance().isEventsBitCodedFlag())
				System.out
						.println("Joined multicast group: " + group.getHostAddress() + ":" + port);
		} catch (IOException e) {
			System.out.println("Error - not able to connect to given multicast address/port.");
			System.err.println(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public void sendMessage(String fromStateChart) {
		// The target comes from CodegenConfig, not from this peer's port or group.
		int port = CodegenConfig.getInstance().getUdpPort();
		String address = CodegenConfig.getInstance().getMulticastAddress();
		MulticastSender sender = new MulticastSender(address, port);
		StringWriter sw = new StringWriter();
		// Text has the form "from=A;to=B;msg=go", taken from the static MessageContext fields.
		sw.append("from=" + fromStateChart + ";").append("to=" + MessageContext.to + ";")
				.append("msg=" + MessageContext.message);
		sender.send(sw.toString());
		sender.close();
	}

	public String receive() {
		String msg = "";

		try {
			// Blocks until a datagram arrives. A SocketException, for example after close(), gives
			// "".
			socket.receive(packet);
		} catch (SocketException se) {
			return msg;
		}

		catch (IOException e) {
			System.err.println("E1: Error receiving UDP packet.");
			e.printStackTrace();
			return msg;
		}
		// A zero-length datagram gives "".
		if (packet.getLength() > 0)
			msg = new String(packet.getData(), 0, packet.getLength());
		return msg;
	}

	public void close() {
		try {
			// Handles a socket left null by a failed constructor and one already closed.
			if (socket != null && !socket.isClosed())
				socket.close();
		} catch (Exception e) {
			if (CodegenConfig.getInstance().isEventsBitCodedFlag())
				System.out.println("Error closing multicast socket: " + e.getMessage());
		}
	}
}
