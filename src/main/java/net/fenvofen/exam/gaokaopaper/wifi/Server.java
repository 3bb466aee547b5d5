/*
 * Serves the papers to a browser over HTTP/1.0, answering one GET per connection on the thread's
 * own accept loop. A target with '?' goes to Ajax, any other path is read from webRoot, and a
 * numbered .png missing there falls back to an asset under data2. stopServer closes the socket
 * under the same lock that guards its creation in run; accept then throws SocketException, which
 * ends the loop quietly.
 */
package net.fenvofen.exam.gaokaopaper.wifi;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import net.fenvofen.exam.gaokaopaper.DBHelper;

/**
 * 在ip:port上提供HTTP GET服务，直到stopServer关闭其套接字。
 * 带'?'的请求交给Ajax，其余的读取/sdcard/.fenvofen/recite/HttpServer/下的文件；
 * Ajax生成的网页引用的<n>.png取自assets中的data2/<n>.db。
 */
public class Server extends Thread {
	public static final String webRoot = "/sdcard/.fenvofen/recite/HttpServer/";
	private String ip;
	private int port;
	private ServerSocket serverSocket;

	public Server(String ip, int port, Handler handler) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				serverSocket = new ServerSocket(port, 50, InetAddress.getByName(ip));
			}
			while (!serverSocket.isClosed()) {
				// Connections are served one at a time on this thread, so a slow client holds up
				// the next.
				Socket socket = serverSocket.accept();
				try {
					answer(socket);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					socket.close();
				}
			}
		} catch (SocketException e) {
			// stopServer closed the socket
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void stopServer() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String line = reader.readLine();
		OutputStream out = socket.getOutputStream();
		// A connection closed before sending a line gives null, which maps to an empty request and
		// a 405 reply.
		String[] request = line == null ? new String[0] : line.split(" ");
		if (request.length < 2 || !request[0].equals("GET")) {
			send(out, "405 Method Not Allowed", "text/plain", new byte[0]);
			return;
		}
		String target = request[1];
		if (target.indexOf('?') >= 0) {
			String query = target.substring(target.indexOf('?') + 1);
			// Only a query that starts with smallImage= or filepath= returns raw bytes; any other,
			// such as showtitle=yes&subjectid=2, returns text from GetAjax.
			if (query.startsWith("smallImage=") || query.startsWith("filepath=")) {
				byte[] data = Ajax.GetAjaxFile(target);
				if (data == null) {
					send(out, "404 Not Found", "text/plain", new byte[0]);
				} else {
					send(out, "200 OK", DBHelper.helper.getMIMEType(query), data);
				}
			} else {
				send(out, "200 OK", "text/plain; charset=UTF-8", Ajax.GetAjax(target).getBytes("UTF-8"));
			}
			return;
		}
		// A target of "/" maps to index.html; otherwise the leading slash is dropped, so /a/b.html
		// resolves to a/b.html under webRoot.
		String name = target.equals("/") ? "index.html" : target.substring(1);
		File file = new File(webRoot, name);
		InputStream in = null;
		if (file.isFile()) {
			in = new FileInputStream(file);
		} else if (name.matches("\\d{1,6}\\.png")) {
			// Reached only for names of one to six digits plus .png; 1.png is read from the asset
			// data2/1.db, and a missing asset leaves in null for the 404 below.
			try {
				in = DBHelper.helper.con.getAssets().open("data2/" + name.replace(".png", ".db"));
			} catch (IOException e) {
				// no such image: answered with 404 below
			}
		}
		if (in == null) {
			send(out, "404 Not Found", "text/plain", new byte[0]);
			return;
		}
		// The body is read whole so that send can write Content-Length before it.
		byte[] data = in.readAllBytes();
		in.close();
		send(out, "200 OK", DBHelper.helper.getMIMEType(name), data);
	}

	private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}
}
