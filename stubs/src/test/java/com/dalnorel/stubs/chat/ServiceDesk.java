/*
 * Stand-in for customer service's side of the chat: a connection to the chat server (the host of
 * the setting dalnorel.chat.host) that logs in as one agent in a group, reads what the group's
 * users write and answers into the group, in the envelopes of im.IMJsonUtils.
 *
 * From a test:  ServiceDesk desk = ServiceDesk.join("9001", "客服小美", "1"); desk.next(); desk.say("…");
 */
package com.dalnorel.stubs.chat;

import com.dalnorel.stubs.backend.Json;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceDesk {

	private final Socket socket;
	private final Reader in;
	private final Map<String, Object> login = new LinkedHashMap<String, Object>();

	private ServiceDesk(String userId, String userName, String group) throws IOException {
		socket = new Socket(System.getProperty("dalnorel.chat.host"), ChatServer.PORT);
		socket.setSoTimeout(10000);
		in = new InputStreamReader(socket.getInputStream(), Charset.defaultCharset());
		login.put("type", "1");
		login.put("userId", userId);
		login.put("userName", userName);
		login.put("device", "desk");
		login.put("random", "000000");
		login.put("group", group);
	}

	/** Logs the agent in to the group and waits for the server's login result. */
	public static ServiceDesk join(String userId, String userName, String group) throws IOException {
		ServiceDesk desk = new ServiceDesk(userId, userName, group);
		desk.write(desk.login);
		if (!"8".equals(desk.next().get("type"))) {
			throw new IOException("no login result");
		}
		return desk;
	}

	/** The next envelope the server sends (waits up to 10 s). */
	@SuppressWarnings("unchecked")
	public Map<String, Object> next() throws IOException {
		String text = ChatServer.next(in);
		if (text == null) {
			throw new IOException("closed");
		}
		return (Map<String, Object>) Json.parse(text);
	}

	/** Writes a message to the agent's group. */
	public void say(String content) throws IOException {
		Map<String, Object> env = new LinkedHashMap<String, Object>();
		env.put("type", "2");
		env.put("userId", login.get("userId"));
		env.put("userName", login.get("userName"));
		env.put("group", login.get("group"));
		env.put("content", content);
		write(env);
	}

	private void write(Map<String, Object> env) throws IOException {
		socket.getOutputStream().write(Json.write(env).getBytes(Charset.defaultCharset()));
		socket.getOutputStream().flush();
	}
}
