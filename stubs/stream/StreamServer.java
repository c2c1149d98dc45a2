// Stand-in for a live stream's server (a SHOUTcast v1 server can't be had here): it streams one
// sound file, round and round, to each listener of /stream and serves the status page /7.html
// from its own state. Run: java stubs/stream/StreamServer.java PORT FILE TITLE [MAX_LISTENERS]
package stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class StreamServer implements Runnable {
	private final ServerSocket socket;
	private final byte[] sound;
	private final String title;
	private final int maxListeners;
	private final Set<InetAddress> uniqueListeners = new HashSet<InetAddress>();
	private int currentListeners;
	private int peakListeners;

	public StreamServer(int port, byte[] sound, String title, int maxListeners) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.sound = sound;
		this.title = title;
		this.maxListeners = maxListeners;
	}

	public static void main(String[] args) throws IOException {
		StreamServer server = new StreamServer(Integer.parseInt(args[0]),
				Files.readAllBytes(Paths.get(args[1])), args[2],
				(args.length > 3) ? Integer.parseInt(args[3]) : 32);
		System.out.println("Streaming " + args[1] + " at http://localhost:" + server.getPort() + "/stream");
		server.run();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	/** Accepts connections until closed, a thread each. */
	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				new Thread(() -> serve(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The bit rate of a WAV file from its header, in kbit/s; 0 for any other file. */
	private int bitrate() {
		boolean wav = (sound.length > 32) && new String(sound, 8, 4, StandardCharsets.US_ASCII).equals("WAVE");
		return wav ? (int) (((sound[28] & 0xffL) | (sound[29] & 0xffL) << 8 | (sound[30] & 0xffL) << 16
				| (sound[31] & 0xffL) << 24) * 8 / 1000) : 0;
	}

	private synchronized String status() {
		return "<html><body>" + currentListeners + ",1," + peakListeners + "," + maxListeners + ","
				+ uniqueListeners.size() + "," + bitrate() + "," + title + "</body></html>";
	}

	private void serve(Socket client) {
		try (Socket connection = client) {
			InputStream in = connection.getInputStream();
			StringBuilder request = new StringBuilder();
			for (int c; (request.indexOf("\r\n\r\n") == -1) && ((c = in.read()) != -1);) {
				request.append((char) c);
			}
			String path = request.toString().split(" ")[1];
			OutputStream out = connection.getOutputStream();
			if (path.equals("/7.html")) {
				byte[] body = status().getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
						+ "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(body);
			} else if (path.equals("/stream")) {
				synchronized (this) {
					currentListeners++;
					peakListeners = Math.max(peakListeners, currentListeners);
					uniqueListeners.add(connection.getInetAddress());
				}
				try {
					out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-name: " + title + "\r\n\r\n")
							.getBytes(StandardCharsets.UTF_8));
					while (true) {
						out.write(sound);
						out.flush();
						Thread.sleep(1000);
					}
				} finally {
					synchronized (this) {
						currentListeners--;
					}
				}
			} else {
				out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException | InterruptedException | RuntimeException e) {
			// The listener went away.
		}
	}
}
