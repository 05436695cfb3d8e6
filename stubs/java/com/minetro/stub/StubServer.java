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
import org.apache.vysper.xmpp.modules.DefaultDiscoAwareModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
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
import java.net.InetSocketAddress;
import java.security.KeyStore;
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

	private final Map<String, Command> commands = new ConcurrentHashMap<>();
	private final XMPPServer xmpp = new XMPPServer(DOMAIN);
	private final Local endpoint = new Local();
	private HttpServer web;

	/** Starts both servers and points the app's settings at them; pairs are user, password. */
	public static StubServer start(String... userPasswordPairs) throws Exception {
		StubServer s = new StubServer();
		MemoryStorageProviderRegistry reg = new MemoryStorageProviderRegistry();
		AccountManagement accounts = (AccountManagement) reg.retrieve(AccountManagement.class);
		for (int i = 0; i + 1 < userPasswordPairs.length; i += 2) {
			accounts.addUser(EntityImpl.parse(userPasswordPairs[i] + "@" + DOMAIN), userPasswordPairs[i + 1]);
		}
		s.xmpp.setStorageProviderRegistry(reg);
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

		// the parts of later issues install their commands and endpoints here, one line each
		PhotoStub.install(s);
		ThinkingStub.install(s);
		PlanStub.install(s);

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
