/*
 * Sends commands as IQ requests over the shared XmppConnection and turns the JSON in the reply
 * into BlJSON. BlCommIQ writes the command as an attribute and the JSON as escaped element text.
 * BlCommProvider, registered in the static block, parses reply elements of the same name and
 * namespace back into BlCommIQ. Each call blocks the calling thread until a reply arrives or Smack
 * times out.
 */
package com.minetro.xmpp;

import android.text.TextUtils;

import com.minetro.blcomm.BlJSON;
import com.minetro.service.L;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/**
 * BLCOMM 命令：&lt;iq type="set|get" to="域名"&gt;&lt;query xmlns="minetro:blcomm" command="命令"&gt;JSON&lt;/query&gt;&lt;/iq&gt;，
 * 服务器以同样的 query 元素回复 JSON
 */
public class XmppUtil
{
	public static final String NAMESPACE = "minetro:blcomm";

	/**
	 * Runs when this class is first initialised, which is before any send because sending goes
	 * through this class. Without this registration, replies would not arrive as BlCommIQ, and the
	 * instanceof check would make every call return null.
	 */
	static
	{
		ProviderManager.addIQProvider("query", NAMESPACE, new BlCommProvider());
	}

	public static BlJSON setBlComm(String command, String json)
	{
		return sendBlComm(IQ.Type.set, command, json);
	}

	public static BlJSON getBlComm(String command, String json)
	{
		return sendBlComm(IQ.Type.get, command, json);
	}

	/**
	 * 发送命令并等待回复；未登录、出错或回复为空时返回 null
	 */
	private static BlJSON sendBlComm(IQ.Type type, String command, String json)
	{
		XMPPTCPConnection con = XmppConnection.getInstance().getConnection();
		// A connection that exists but has not finished logging in also gets null, and nothing is
		// sent.
		if (con == null || !con.isAuthenticated())
		{
			return null;
		}
		BlCommIQ iq = new BlCommIQ(command, json);
		iq.setType(type);
		iq.setTo(con.getXMPPServiceDomain());
		try
		{
			IQ reply = con.sendIqRequestAndWaitForResponse(iq);
			// A reply of another type, or one with empty JSON, gives null, the same as a failure
			// caught below.
			if (reply instanceof BlCommIQ && !TextUtils.isEmpty(((BlCommIQ) reply).json))
			{
				return new BlJSON(((BlCommIQ) reply).json);
			}
		}
		catch (Exception e)
		{
			L.e(XmppUtil.class, command + " failed: " + e);
		}
		return null;
	}

	public static class BlCommIQ extends IQ
	{
		public final String command;
		public final String json;

		public BlCommIQ(String command, String json)
		{
			super("query", NAMESPACE);
			this.command = command;
			this.json = json;
		}

		@Override
		protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
		{
			// optAttribute omits the attribute when command is null, and escape keeps characters
			// such as < and & in the JSON from breaking the XML.
			xml.optAttribute("command", command);
			xml.rightAngleBracket();
			xml.escape(json);
			return xml;
		}
	}

	static class BlCommProvider extends IQProvider<BlCommIQ>
	{
		@Override
		public BlCommIQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws IOException, XmlPullParserException
		{
			// nextText reads the element's text content, so a reply must carry the JSON directly
			// inside the query element, with no child elements.
			return new BlCommIQ(parser.getAttributeValue("command"), parser.nextText());
		}
	}
}
