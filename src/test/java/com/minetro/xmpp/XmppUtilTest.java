/*
 * Checks XmppUtil's BLCOMM round trip against StubServer. Two registered commands store a value
 * and read it back. Before login, setBlComm gives null. After login, each answer carries the
 * handler's JSON with the characters <, & and > intact, and an unknown command answers with result
 * false.
 */
package com.minetro.xmpp;

import static org.junit.Assert.*;

import com.minetro.Host;
import com.minetro.blcomm.BlJSON;
import com.minetro.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmppUtilTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		server = StubServer.start("u1", "pw1");
	}

	@After
	public void tearDown() {
		XmppConnection.getInstance().getConnection().instantShutdown();
		server.stop();
	}

	@Test
	public void blCommAnswersWithTheServersJson() throws Exception {
		JSONObject kept = new JSONObject();
		// T_SET stores v in kept and answers n, the number of keys kept holds, which is 1 after
		// the first set.
		server.command("T_SET", in -> new JSONObject().put("result", true).put("n", kept.put("v", in.getString("v")).length()));
		server.command("T_GET", in -> new JSONObject().put("result", true).put("v", kept.getString(in.getString("key"))));
		assertNull(XmppUtil.setBlComm("T_SET", "{}"));
		assertTrue(XmppConnection.getInstance().login("u1", "pw1", ""));

		BlJSON set = XmppUtil.setBlComm("T_SET", "{\"v\":\"<a & b>\"}");
		assertTrue(set.getBoolean("result"));
		// The handler puts n as the number 1, and getString reads it back as "1".
		assertEquals("1", set.getString("n"));
		BlJSON get = XmppUtil.getBlComm("T_GET", "{\"key\":\"v\"}");
		assertEquals("<a & b>", get.getString("v"));
		assertFalse(XmppUtil.getBlComm("T_NONE", "{}").getBoolean("result"));
	}
}
