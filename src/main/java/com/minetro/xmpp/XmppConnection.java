/*
 * Holds one shared Smack TCP connection, which login() rebuilds from system properties on each
 * call after closing any earlier one. Connection drops are forwarded to the listener field.
 * Message stanzas that carry the command query element are forwarded to pushListener. Both fields
 * are read when the event arrives. After a failed login the connection is null, and refused and
 * refusal tell a rejected account apart from a server that could not be reached.
 */
package com.minetro.xmpp;

import android.text.TextUtils;

import com.minetro.service.L;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.net.InetAddress;

/**
 * XMPP 连接（Smack）。服务器由系统属性 minetro.xmpp.host / minetro.xmpp.domain / minetro.xmpp.port 指定
 */
public class XmppConnection
{
	private static final String LOCK = new String();
	private static XmppConnection mInstance;
	/**
	 * Null before the first login and after a failed one; it is set before connecting, which is
	 * why XmppUtil also checks isAuthenticated.
	 */
	private XMPPTCPConnection connection;
	/** 上次登录是否被服务器拒绝（账号或密码错误）；false 且登录失败表示连不上服务器 */
	public boolean refused;
	/** 被拒绝时服务器给的原因（SASL failure 的 text，如 locked），没有时为 null */
	public String refusal;
	/** 连接异常断开时通知它（CalawaService 设置） */
	public volatile ConnectionListener listener;
	/** 服务器推送的消息（含 BLCOMM query 元素）交给它（CalawaService 设置） */
	public volatile StanzaListener pushListener;

	public static XmppConnection getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				mInstance = new XmppConnection();
			}
		}
		return mInstance;
	}

	public XMPPTCPConnection getConnection()
	{
		return connection;
	}

	/**
	 * 登录；resource 为空时由服务器指定
	 */
	public synchronized boolean login(String user, String password, String resource)
	{
		// Reset first so that a failure reported below describes this attempt only.
		refused = false;
		refusal = null;
		if (connection != null)
		{
			// 旧连接直接关掉（不等服务器回应）
			connection.instantShutdown();
			connection = null;
		}
		try
		{
			// Port defaults to 5222 and the domain to the host name when those properties are
			// unset; resolving the host can throw, which lands in the general catch.
			String host = System.getProperty("minetro.xmpp.host", "plan.example");
			XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(System.getProperty("minetro.xmpp.domain", host))
					.setHostAddress(InetAddress.getByName(host))
					.setPort(Integer.getInteger("minetro.xmpp.port", 5222))
					.setUsernameAndPassword(user, password)
					.setSecurityMode(SecurityMode.disabled);
			// A null or empty resource leaves the choice to the server.
			if (!TextUtils.isEmpty(resource))
			{
				builder.setResource(resource);
			}
			XMPPTCPConnection con = new XMPPTCPConnection(builder.build());
			// 断线时才读取 listener，服务晚于登录创建也能收到
			con.addConnectionListener(new ConnectionListener()
			{
				@Override
				public void connectionClosedOnError(Exception e)
				{
					if (listener != null)
					{
						listener.connectionClosedOnError(e);
					}
				}
			});
			// Only message stanzas with a query child in XmppUtil's namespace pass the filter, and
			// being an async listener it is called off the connection's reader thread.
			con.addAsyncStanzaListener(new StanzaListener()
			{
				@Override
				public void processStanza(Stanza stanza) throws InterruptedException, SmackException.NotConnectedException, SmackException.NotLoggedInException
				{
					if (pushListener != null)
					{
						pushListener.processStanza(stanza);
					}
				}
			}, new AndFilter(StanzaTypeFilter.MESSAGE, new StanzaExtensionFilter("query", XmppUtil.NAMESPACE)));
			// Stored before connecting so the cleanup after either catch can shut down a
			// half-opened connection.
			connection = con;
			con.connect().login();
			return true;
		}
		catch (SASLErrorException e)
		{
			// A SASL failure means the server answered and rejected the credentials, as opposed to
			// the general catch, where it was never reached or another step failed.
			refused = true;
			refusal = e.getSASLFailure().getDescriptiveText();
			L.e(XmppConnection.class, "login refused: " + e.getMessage());
		}
		catch (Exception e)
		{
			L.e(XmppConnection.class, "login failed: " + e);
		}
		// Reached only after a failure, leaving connection null for callers.
		if (connection != null)
		{
			connection.instantShutdown();
			connection = null;
		}
		return false;
	}
}
