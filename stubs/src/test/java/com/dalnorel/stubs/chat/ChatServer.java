/*
 * Stand-in for the chat server that the app's im.SocketThread talks to: TCP on port 8888 of this
 * machine (the setting dalnorel.chat.host points the app here). Envelopes are JSON objects with
 * string values and nothing between them (im.IMJsonUtils):
 *   type 1  login {userId, userName, device, random}, an optional "group" joins that group at once
 *           (customer service's desk logs in so); answered {"type":"8","result":"1"}
 *   type 2  {userId, userName, group, content}: the sender joins the group, and every other member
 *           of it gets {"type":"3","userName":<sender>,"content","group"}
 *   type 5  logout: answered {"type":"99"}, and the connection is closed
 * Envelopes from a connection that has not logged in are dropped. A closed connection leaves its
 * groups; a user who logs in again replaces the older connection.
 *
 * From a test:  ChatServer chat = new ChatServer(ChatServer.PORT).start(); ... chat.stop();
 */
package com.dalnorel.stubs.chat;

import com.dalnorel.stubs.backend.Json;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatServer {

	public static final int PORT = 8888;

	/** One connection: its login (null until it logs in) and its groups. */
	private static final class Member {
		final Socket socket;
		Map<String, Object> login;
		final Set<String> groups = new HashSet<String>();

		Member(Socket socket) {
			this.socket = socket;
		}
	}

	private final int port;
	private final List<Member> members = new ArrayList<Member>();
	private ServerSocket server;

	public ChatServer(int port) {
		this.port = port;
	}

	public synchronized ChatServer start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		final ServerSocket listening = server;
		Thread t = new Thread(() -> accept(listening), "chat-stand-in");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** Closes the port and every connection (the app's socket thread then reads the end and stops). */
	public synchronized void stop() {
		if (server == null) {
			return;
		}
		close(server);
		server = null;
		for (Member m : new ArrayList<Member>(members)) {
			close(m.socket);
		}
		members.clear();
	}

	/** The login fields of a connected user, or null. */
	public synchronized Map<String, Object> login(String userId) {
		Member m = member(userId);
		return m == null ? null : m.login;
	}

	private void accept(ServerSocket listening) {
		while (true) {
			final Member m;
			try {
				m = new Member(listening.accept());
			} catch (IOException e) {
				return;
			}
			synchronized (this) {
				members.add(m);
			}
			Thread t = new Thread(() -> serve(m), "chat-stand-in-member");
			t.setDaemon(true);
			t.start();
		}
	}

	@SuppressWarnings("unchecked")
	private void serve(Member m) {
		try {
			// the app writes with its platform charset, this JVM's too
			Reader in = new InputStreamReader(m.socket.getInputStream(), Charset.defaultCharset());
			String text;
			while ((text = next(in)) != null) {
				try {
					handle(m, (Map<String, Object>) Json.parse(text));
				} catch (RuntimeException e) {
					// not a JSON object: dropped
				}
			}
		} catch (IOException e) {
			// the connection broke
		}
		synchronized (this) {
			members.remove(m);
		}
		close(m.socket);
	}

	private synchronized void handle(Member m, Map<String, Object> env) throws IOException {
		String type = String.valueOf(env.get("type"));
		if ("1".equals(type)) {
			Member older = member(String.valueOf(env.get("userId")));
			if (older != null && older != m) {
				members.remove(older);
				close(older.socket);
			}
			m.login = env;
			if (env.get("group") != null) {
				m.groups.add(String.valueOf(env.get("group")));
			}
			send(m, envelope("8", "result", "1"));
		} else if (m.login == null) {
			return;
		} else if ("2".equals(type)) {
			String group = String.valueOf(env.get("group"));
			m.groups.add(group);
			Map<String, Object> out = envelope("3", "userName", m.login.get("userName"));
			out.put("content", env.get("content"));
			out.put("group", group);
			for (Member other : members) {
				if (other != m && other.login != null && other.groups.contains(group)) {
					send(other, out);
				}
			}
		} else if ("5".equals(type)) {
			send(m, envelope("99", null, null));
			members.remove(m);
			close(m.socket);
		}
	}

	private Member member(String userId) {
		for (Member m : members) {
			if (m.login != null && userId.equals(String.valueOf(m.login.get("userId")))) {
				return m;
			}
		}
		return null;
	}

	private static Map<String, Object> envelope(String type, String key, Object value) {
		Map<String, Object> env = new LinkedHashMap<String, Object>();
		env.put("type", type);
		if (key != null) {
			env.put(key, value);
		}
		return env;
	}

	private static void send(Member to, Map<String, Object> env) {
		try {
			to.socket.getOutputStream().write(Json.write(env).getBytes(Charset.defaultCharset()));
			to.socket.getOutputStream().flush();
		} catch (IOException e) {
			// that connection broke; its reader removes it
		}
	}

	/** The next JSON object of the stream (objects follow each other with no delimiter), or null at its end. */
	public static String next(Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		boolean inString = false;
		boolean escaped = false;
		int c;
		while ((c = in.read()) != -1) {
			if (depth == 0 && c != '{') {
				continue;
			}
			sb.append((char) c);
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return sb.toString();
			}
		}
		return null;
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
