package com.minetro.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.modules.DefaultDiscoAwareModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's own server, which can't be had: an XMPP server (Apache Vysper) on 127.0.0.1
 * with the accounts it is started with, answering the app's BLCOMM commands, and an HTTP server
 * (the JDK's) that the app's example hosts reach through the JVM's http.proxyHost/http.proxyPort.
 * Data is kept only while it runs.
 */
public class StubServer {

	public static final String DOMAIN = "plan.example";
	static final String NS = "minetro:blcomm";
	static final String MARK = "@#@";

	private final Map<String, Command> commands = new ConcurrentHashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<Group> groups = new ArrayList<>();
	private final XMPPServer xmpp = new XMPPServer(DOMAIN);
	private final Local endpoint = new Local();
	private HttpServer web;

	/** An account: its password; the name, roleid and locked flag that the user list gives; the refusal its logins get, or null. */
	public static class Account {
		final String username, password, name, refusal;
		final int roleid, locked;

		/** refusal, sent as the SASL failure's text: "locked", "long_time_locked", "unallow" or "logined" */
		public Account(String username, String password, String name, int roleid, int locked, String refusal) {
			this.username = username;
			this.password = password;
			this.name = name;
			this.roleid = roleid;
			this.locked = locked;
			this.refusal = refusal;
		}
	}

	/** A group (room) and the usernames of its members. */
	public static class Group {
		final String roomName, naturalName;
		final List<String> members;

		public Group(String roomName, String naturalName, String... members) {
			this.roomName = roomName;
			this.naturalName = naturalName;
			this.members = Arrays.asList(members);
		}
	}

	/** Starts both servers and points the app's settings at them; pairs are user, password (name = user, roleid 0, unlocked). */
	public static StubServer start(String... userPasswordPairs) throws Exception {
		Account[] accounts = new Account[userPasswordPairs.length / 2];
		for (int i = 0; i < accounts.length; i++) {
			accounts[i] = new Account(userPasswordPairs[2 * i], userPasswordPairs[2 * i + 1], userPasswordPairs[2 * i], 0, 0, null);
		}
		return start(accounts);
	}

	public static StubServer start(Account[] accounts, Group... groups) throws Exception {
		StubServer s = new StubServer();
		MemoryStorageProviderRegistry reg = new MemoryStorageProviderRegistry();
		AccountManagement management = (AccountManagement) reg.retrieve(AccountManagement.class);
		for (Account a : accounts) {
			management.addUser(EntityImpl.parse(a.username + "@" + DOMAIN), a.password);
			s.accounts.put(a.username, a);
		}
		s.groups.addAll(Arrays.asList(groups));
		s.xmpp.setStorageProviderRegistry(reg);
		// setSASLMechanisms only appends to Vysper's own PLAIN, which would answer first: that one is dropped
		Field sasl = XMPPServer.class.getDeclaredField("saslMechanisms");
		sasl.setAccessible(true);
		((List<?>) sasl.get(s.xmpp)).clear();
		s.xmpp.setSASLMechanisms(List.of(s.new Refusing()));
		s.xmpp.addEndpoint(s.endpoint);
		// start() builds an SSLContext even though no client here uses TLS: an empty keystore does
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ks.store(b, "stub".toCharArray());
		s.xmpp.setTLSCertificateInfo(new ByteArrayInputStream(b.toByteArray()), "stub");
		s.xmpp.start();
		s.xmpp.addModule(s.new BlComm());
		s.web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.web.start();

		// the photo, thinking and plan stand-ins install their commands and endpoints here, one line each
		PhotoStub.install(s);
		ThinkingStub.install(s);
		PlanStub.install(s);
		s.command("BLCOMM_GET_FIND_USERS", j -> s.users());
		s.command("BLCOMM_GET_FIND_ROOMS", j -> s.rooms(j.optString("username")));

		System.setProperty("minetro.xmpp.host", "127.0.0.1");
		System.setProperty("minetro.xmpp.domain", DOMAIN);
		System.setProperty("minetro.xmpp.port", String.valueOf(s.endpoint.acceptor.getLocalAddress().getPort()));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.web.getAddress().getPort()));
		return s;
	}

	/** A BLCOMM command's handler: gets the request's JSON, returns the answer's; throwing answers {"result":false}. */
	public interface Command {
		JSONObject answer(JSONObject request) throws Exception;
	}

	public void command(String name, Command handler) {
		commands.put(name, handler);
	}

	/** An HTTP endpoint; requests come as absolute URIs (through the proxy setting) and are served by path. */
	public void http(String path, HttpHandler h) {
		web.createContext(path, h);
	}

	/** Drops every live client connection; the server keeps running. */
	public void dropClients() {
		for (IoSession session : endpoint.acceptor.getManagedSessions().values()) {
			session.close(true);
		}
	}

	/** Pushes a change to every session of username, as another user's action would: BLCOMM_PUSH_TEAMTODO or BLCOMM_PUSH_PLAN with its JSON. */
	public void push(String username, String command, String json) {
		Stanza message = new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT).addAttribute("from", DOMAIN).addAttribute("to", username + "@" + DOMAIN)
				.startInnerElement("query", NS).addAttribute("command", command).addText(json).endInnerElement().build();
		for (SessionContext session : xmpp.getServerRuntimeContext().getResourceRegistry().getSessions(EntityImpl.parseUnchecked(username + "@" + DOMAIN))) {
			session.getResponseWriter().write(message);
		}
	}

	/** An account the server gains while it runs: the user list gives it from now on (it cannot log in). */
	public void add(Account a) {
		accounts.put(a.username, a);
	}

	/** Every account, as lists joined by the app's separator. */
	JSONObject users() {
		List<String> usernames = new ArrayList<>(), names = new ArrayList<>(), roleids = new ArrayList<>(), lockeds = new ArrayList<>();
		for (Account a : accounts.values()) {
			usernames.add(a.username);
			names.add(a.name);
			roleids.add(String.valueOf(a.roleid));
			lockeds.add(String.valueOf(a.locked));
		}
		return new JSONObject(Map.of("result", true, "usernames", String.join(MARK, usernames), "names", String.join(MARK, names),
				"roleids", String.join(MARK, roleids), "lockeds", String.join(MARK, lockeds)));
	}

	/** The groups that username is a member of. */
	JSONObject rooms(String username) {
		List<String> roomNames = new ArrayList<>(), naturalNames = new ArrayList<>();
		for (Group g : groups) {
			if (g.members.contains(username)) {
				roomNames.add(g.roomName);
				naturalNames.add(g.naturalName);
			}
		}
		return new JSONObject(Map.of("result", true, "roomNames", String.join(MARK, roomNames), "naturalNames", String.join(MARK, naturalNames)));
	}

	public void stop() {
		web.stop(0);
		xmpp.stop();
	}

	String answer(String command, String json) {
		Command handler = commands.get(command);
		try {
			if (handler != null) {
				return handler.answer(new JSONObject(json)).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"result\":false}";
	}

	/** BLCOMM: &lt;iq&gt;&lt;query xmlns="minetro:blcomm" command="NAME"&gt;JSON&lt;/query&gt;&lt;/iq&gt;, answered with a query holding JSON. */
	class BlComm extends DefaultDiscoAwareModule {
		public String getName() {
			return "blcomm";
		}

		public String getVersion() {
			return "1";
		}

		protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
			dictionaries.add(new NamespaceHandlerDictionary(NS, new DefaultIQHandler() {
				protected boolean verifyNamespace(Stanza stanza) {
					return verifyInnerNamespace(stanza, NS);
				}

				protected boolean verifyInnerElement(Stanza stanza) {
					return verifyInnerElementWorker(stanza, "query");
				}

				protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext server, SessionContext session) {
					return reply(stanza, server, session);
				}

				protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext server, SessionContext session) {
					return reply(stanza, server, session);
				}
			}));
		}

		Stanza reply(IQStanza stanza, ServerRuntimeContext server, SessionContext session) {
			XMLElement query = stanza.getFirstInnerElement();
			String json = query.getInnerText() == null ? "{}" : query.getInnerText().getText();
			return StanzaBuilder.createIQStanza(server.getServerEnitity(), session.getInitiatingEntity(), IQStanzaType.RESULT, stanza.getID())
					.startInnerElement("query", NS).addText(answer(query.getAttributeValue("command"), json)).endInnerElement().build();
		}
	}

	/** SASL PLAIN; an account with a refusal is refused after its password checks out, with account-disabled and the refusal as text. */
	class Refusing extends Plain {
		public Stanza started(SessionContext session, SessionStateHolder state, Stanza auth) {
			Stanza answer = super.started(session, state, auth);
			Account a = state.getState() == SessionState.AUTHENTICATED ? accounts.get(session.getInitiatingEntity().getNode()) : null;
			if (a == null || a.refusal == null) {
				return answer;
			}
			state.setState(SessionState.ENCRYPTED);
			String ns = NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL;
			return new StanzaBuilder("failure", ns).startInnerElement("account-disabled", ns).endInnerElement()
					.startInnerElement("text", ns).addText(a.refusal).endInnerElement().build();
		}
	}

	/** Listens on 127.0.0.1 only, and takes each session as encrypted: the app's client uses no TLS, and Vysper offers SASL only after it. */
	static class Local implements Endpoint {
		ServerRuntimeContext context;
		NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				public void sessionCreated(IoSession session) throws Exception {
					super.sessionCreated(session);
					((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.getFilterChain().addLast("prolog", new IoFilterAdapter() {
				// Vysper 0.7 races when a stream restarts: a stanza may get the XML prolog (and lose its closing tag); only stream headers get it
				public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
					if (request.getMessage() instanceof StanzaWriteInfo) {
						Stanza stanza = ((StanzaWriteInfo) request.getMessage()).getStanza();
						request = new DefaultWriteRequest(new StanzaWriteInfo(stanza, "stream".equals(stanza.getName())), request.getFuture(), request.getDestination());
					}
					next.filterWrite(session, request);
				}
			});
			acceptor.setHandler(handler);
			acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}
}
