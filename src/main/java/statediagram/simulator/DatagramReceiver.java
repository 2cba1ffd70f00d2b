package statediagram.simulator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Class for receiving packets on a UDP port
 */
public class DatagramReceiver {
	protected int port;
	protected DatagramSocket socket = null;
	/**
	 * Datagrams longer than 256 bytes are truncated to this size.
	 */
	protected byte buffer[] = new byte[256];
	private DatagramPacket packet;

	public DatagramReceiver(int port) throws IOException {
		this.port = port;
		socket = new DatagramSocket(this.port);
	}

	/**
	 * Closes the socket and binds a new one to the port. The packet created earlier is kept.
	 */
	public void rebind(int port) throws IOException {
		this.port = port;
		socket.close();
		socket = new DatagramSocket(this.port);
	}

	/**
	 * Must be called before receive(), which otherwise passes a null packet.
	 */
	public void createPacket() {
		packet = new DatagramPacket(buffer, buffer.length);
	}

	public String receive() {
		String msg = "";

		try {
			socket.receive(packet);
			if (packet.getLength() <= 0)
				return msg;
			return new String(packet.getData(), 0,
					packet.getLength());
		}
		catch (SocketException se) {
			return "";
		}
		catch (IOException e) {
			System.out.println("E1: Error receving UDP packed.");
			return msg;
		}
	}

	public void close() {
		socket.close();
	}
}
