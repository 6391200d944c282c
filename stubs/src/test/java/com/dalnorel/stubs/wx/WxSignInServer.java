/*
 * Stand-in for WeChat's sign-in server (https://api.weixin.qq.com, OAuth of a mobile app): GET
 * /sns/oauth2/access_token turns a code the WeChat SDK stand-in handed the app (once, see
 * WXAPIFactory.takeAuthCode) into an access token and the openid of the WeChat user it was issued
 * for; GET /sns/userinfo answers the profile kept for that openid while the token is live.
 * HTTPS on 127.0.0.1 (src/test/hosts maps the name here) with the self-signed certificate of
 * wx-signin.p12, which only the test JVM trusts (surefire's argLine names it as trust store).
 *
 * From a test:  WxSignInServer wx = new WxSignInServer(443).start(); ... wx.stop();
 */
package com.dalnorel.stubs.wx;

import com.dalnorel.stubs.backend.Json;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WxSignInServer {

	public static final String KEYSTORE = "/wx-signin.p12";
	private static final char[] PASS = "dalnorel".toCharArray();

	private final int port;
	private final Map<String, Map<String, Object>> profiles = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // access token -> openid
	private HttpsServer server;

	public WxSignInServer(int port) {
		this.port = port;
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("openid", WXAPIFactory.DEVICE_OPENID);
		p.put("nickname", "微信小禾");
		p.put("sex", "2");
		p.put("province", "Henan");
		p.put("city", "Zhengzhou");
		p.put("country", "CN");
		p.put("headimgurl", "http://wap.web-server.example/images/wx/" + WXAPIFactory.DEVICE_OPENID + ".png");
		p.put("privilege", new ArrayList<Object>());
		p.put("unionid", "uDalnoRelWx0001");
		profiles.put(WXAPIFactory.DEVICE_OPENID, p);
	}

	public synchronized WxSignInServer start() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = WxSignInServer.class.getResourceAsStream(KEYSTORE)) {
			ks.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 10);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/sns/oauth2/access_token", ex -> answer(ex, this::token));
		server.createContext("/sns/userinfo", ex -> answer(ex, this::userInfo));
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** code → access token and openid; a code is good once. */
	synchronized Map<String, Object> token(Map<String, String> q) {
		String openId = "authorization_code".equals(q.get("grant_type")) ? WXAPIFactory.takeAuthCode(q.get("code")) : null;
		if (openId == null || !profiles.containsKey(openId)) {
			return error(40029, "invalid code");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, openId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("access_token", token);
		m.put("expires_in", "7200");
		m.put("openid", openId);
		m.put("scope", "snsapi_userinfo");
		m.put("unionid", profiles.get(openId).get("unionid"));
		return m;
	}

	/** access token + openid → the profile kept for that openid. */
	synchronized Map<String, Object> userInfo(Map<String, String> q) {
		String openId = tokens.get(q.get("access_token"));
		if (openId == null || !openId.equals(q.get("openid"))) {
			return error(40001, "invalid credential, access_token is invalid or not latest");
		}
		return profiles.get(openId);
	}

	static Map<String, Object> error(int code, String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("errcode", code);
		m.put("errmsg", text);
		return m;
	}

	private static void answer(HttpExchange ex, Function<Map<String, String>, Map<String, Object>> call) {
		try {
			Map<String, String> q = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			byte[] body = Json.write(call.apply(q)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
