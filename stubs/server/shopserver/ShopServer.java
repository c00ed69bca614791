/*
 * Stand-in for the app's XMPP shop server (the real one can't be had): a minimal XMPP endpoint on
 * plain sockets that Smack 3.2.1 accepts (no TLS, no SASL; jabber:iq:auth login, in-band
 * registration, empty roster, conflict stream error to the older session of an account) carrying
 * the androidpn:iq:notification requests, replies and pushes, with the shop's logic in ShopLogic
 * over seed.json. Started in-process by the start and the tests on a free loopback port; the
 * shop's side (codes sent, shipping, pushes, price and stock changes) is plain method calls.
 */
package shopserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ShopServer extends ShopLogic {

	private static final String NOTIFICATION_NS = "androidpn:iq:notification";

	private final XMLInputFactory xmlFactory = XMLInputFactory.newDefaultFactory();
	private final Map<String, Session> online = new ConcurrentHashMap<>();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private volatile ServerSocket serverSocket;

	/** Loads the seed data. */
	public ShopServer() {
		super();
	}

	/** Binds 127.0.0.1 on a free port and serves each connection on its own thread. */
	public synchronized int start() {
		try {
			serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException("shop server cannot bind", e);
		}
		final ServerSocket ss = serverSocket;
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Session s = new Session(ss.accept());
					sessions.add(s);
					Thread st = new Thread(s, "shopserver-session");
					st.setDaemon(true);
					st.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "shopserver-accept");
		t.setDaemon(true);
		t.start();
		log("listening on 127.0.0.1:" + ss.getLocalPort());
		return ss.getLocalPort();
	}

	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		for (Session s : new ArrayList<>(sessions)) {
			s.close();
		}
	}

	/** Stores a message for the account and pushes it (iqcode 3) to its open session; false when offline. */
	public boolean pushMessage(String username, String type, String title, String content) {
		addMessage(username, type, title, content);
		Session s = online.get(username.toLowerCase(Locale.ROOT));
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("title", title);
		m.addProperty("content", content);
		return s != null && s.send(s.notificationIq("set", "PushMessage", "3", "", m.toString()));
	}

	/** Whether the account has an open, logged-in session. */
	public boolean isOnline(String username) {
		return online.containsKey(username.toLowerCase(Locale.ROOT));
	}

	private static void log(String s) {
		System.out.println("[shopserver] " + (s.length() > 300 ? s.substring(0, 300) + "..." : s));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** One stanza read from the stream. */
	private static class El {
		String name, ns;
		final Map<String, String> attrs = new HashMap<>();
		final List<El> children = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		String text(String child) {
			for (El c : children) {
				if (c.name.equals(child)) {
					return c.text.toString();
				}
			}
			return "";
		}

		boolean has(String child) {
			for (El c : children) {
				if (c.name.equals(child)) {
					return true;
				}
			}
			return false;
		}

		static El read(XMLStreamReader r) throws XMLStreamException {
			El e = new El();
			e.name = r.getLocalName();
			e.ns = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
			for (int i = 0; i < r.getAttributeCount(); i++) {
				e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
			}
			while (true) {
				int ev = r.next();
				if (ev == XMLStreamConstants.START_ELEMENT) {
					e.children.add(read(r));
				} else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
					e.text.append(r.getText());
				} else if (ev == XMLStreamConstants.END_ELEMENT) {
					return e;
				}
			}
		}
	}

	/** One client connection. */
	private class Session implements Runnable {
		private final Socket socket;
		private final Writer out;
		private String domain = "localhost", username, jid;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		@Override
		public void run() {
			try {
				XMLStreamReader r = xmlFactory.createXMLStreamReader(socket.getInputStream(), "UTF-8");
				while (r.hasNext()) {
					int ev = r.next();
					if (ev == XMLStreamConstants.START_ELEMENT && "stream".equals(r.getLocalName())) {
						String to = r.getAttributeValue(null, "to");
						domain = to == null || to.isEmpty() ? domain : to;
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
								+ " xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"" + UUID.randomUUID().toString().substring(0, 8)
								+ "\" from=\"" + esc(domain) + "\" version=\"1.0\"><stream:features>"
								+ "<auth xmlns=\"http://jabber.org/features/iq-auth\"/>"
								+ "<register xmlns=\"http://jabber.org/features/iq-register\"/></stream:features>");
					} else if (ev == XMLStreamConstants.START_ELEMENT) {
						handle(El.read(r));
					} else if (ev == XMLStreamConstants.END_ELEMENT) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// connection lost or closed
			} finally {
				close();
			}
		}

		private void handle(El st) {
			// Unlike an XMPP server, which routes message and presence stanzas on to their
			// addressees, this endpoint drops every stanza that is not an iq get or set, so
			// clients never reach one another through it.
			String type = st.attrs.get("type"), id = st.attrs.getOrDefault("id", "");
			// presence, message and answers (result / error) need nothing back
			if (!"iq".equals(st.name) || !("get".equals(type) || "set".equals(type))) {
				return;
			}
			El q = st.children.isEmpty() ? new El() : st.children.get(0);
			String ns = q.ns == null ? "" : q.ns;
			if ("jabber:iq:auth".equals(ns)) {
				auth(id, type, q);
			} else if ("jabber:iq:register".equals(ns)) {
				register(id, type, q);
			} else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
				// Only a roster get is answered; a roster set falls through to
				// service-unavailable, while RFC 6121 has a server store the item and confirm it
				// with a result.
				send(iq("result", id, "<query xmlns=\"jabber:iq:roster\"/>"));
			} else if (NOTIFICATION_NS.equals(ns) && "set".equals(type)) {
				notification(id, q);
			} else {
				send(iq("error", id, error("cancel", 503, "service-unavailable")));
			}
		}

		private void auth(String id, String type, El q) {
			String user = q.text("username");
			if ("get".equals(type)) {
				send(iq("result", id, "<query xmlns=\"jabber:iq:auth\"><username>" + esc(user)
						+ "</username><password/><resource/></query>"));
				return;
			}
			String resource = q.text("resource");
			if (user.isEmpty() || resource.isEmpty() || !q.has("password") || !checkAccount(user, q.text("password"))) {
				log("login refused: " + user);
				send(iq("error", id, error("auth", 401, "not-authorized")));
				return;
			}
			if (username != null) {
				online.remove(username, this);
			}
			username = user.toLowerCase(Locale.ROOT);
			jid = user + "@" + domain + "/" + resource;
			// One session per account is kept whatever the resource. An XMPP server may hold
			// several sessions of one account under different resources. Here any second login
			// closes the older session with a conflict error.
			Session old = online.put(username, this);
			if (old != null && old != this) {
				log("conflict: " + user + " logged in again, closing the older session");
				old.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
				old.close();
			}
			log("login: " + jid);
			send(iq("result", id, ""));
		}

		private void register(String id, String type, El q) {
			if ("get".equals(type)) {
				send(iq("result", id, "<query xmlns=\"jabber:iq:register\"><instructions>Choose a username and password."
						+ "</instructions><username/><password/></query>"));
				return;
			}
			String user = q.text("username"), pass = q.text("password");
			// A request carrying a remove child is refused with not-acceptable and the account
			// stays. Under XEP-0077 such a request makes the server delete the account and answer
			// with a result.
			if (user.isEmpty() || pass.isEmpty() || q.has("remove")) {
				send(iq("error", id, error("modify", 406, "not-acceptable")));
			} else if (!registerAccount(user, pass)) {
				send(iq("error", id, error("cancel", 409, "conflict")));
			} else {
				log("registered: " + user);
				send(iq("result", id, ""));
			}
		}

		private void notification(String id, El q) {
			String[] answer;
			String json = "";
			try {
				json = URLDecoder.decode(q.text("message"), "UTF-8");
				answer = ShopServer.this.handle(id, json);
			} catch (Exception e) {
				answer = new String[] {"0", "0"};
			}
			log(id + " " + json + " -> " + answer[0] + " " + answer[1]);
			send(notificationIq("result", id, answer[0], q.text("token"), answer[1]));
		}

		String notificationIq(String type, String id, String iqcode, String token, String payload) {
			try {
				return iq(type, id, "<notification xmlns=\"" + NOTIFICATION_NS + "\"><iqcode>" + iqcode + "</iqcode><token>"
						+ esc(token) + "</token><message>" + URLEncoder.encode(payload, "GBK") + "</message></notification>");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		private String iq(String type, String id, String body) {
			return "<iq type=\"" + type + "\" id=\"" + esc(id) + "\"" + (jid == null ? "" : " to=\"" + esc(jid) + "\"") + ">"
					+ body + "</iq>";
		}

		private String error(String type, int code, String condition) {
			return "<error code=\"" + code + "\" type=\"" + type + "\"><" + condition
					+ " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
		}

		synchronized boolean send(String xml) {
			try {
				out.write(xml);
				out.flush();
				return true;
			} catch (Exception e) {
				close();
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			sessions.remove(this);
			if (username != null) {
				online.remove(username, this);
			}
		}
	}
}
