/*
 * Tests JID addresses: one is parsed from text into lowercased node, domain and resource, and its
 * app id, enterprise id, device and version are read from them. Another is built from its parts
 * and checked against the text form.
 */
package org.welvelix.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class JIDTest {
  @Test
  public void partsOfAnImAddress() {
    // The input is mixed case; every part below comes back lowercased.
    JID jid = JID.newInstance("Bob.App1.Etp1@IM.test/android-v2.2");
    assertEquals("bob.app1.etp1", jid.getNode());
    assertEquals("im.test", jid.getDomain());
    assertEquals("android-v2.2", jid.getResource());
    assertEquals("etp1", jid.getEtpId());
    assertEquals("app1", jid.getAppId());
    assertSame(JID.Device.android, jid.getDevice());
    assertEquals(2.2f, jid.getVersion(), 0f);
    assertEquals("bob.app1.etp1@im.test", jid.toBareJID());
    assertEquals("bob.app1.etp1@im.test", jid.asBareJID().toString());

    // built from its parts: user, then app and enterprise ids in the node, device-vversion
    JID built = JID.newInstance("Bob", "Etp1", "App1", "im.test", JID.Device.ios, 2.56f);
    // A version of 2.56 is written as v2.5.
    assertEquals("bob.app1.etp1@im.test/ios-v2.5", built.toString());
    // Parsing the built text gives back the very same instance.
    assertSame(built, JID.newInstance("bob.app1.etp1@im.test/ios-v2.5"));
    // With four dot-separated node parts, the middle two form the app id.
    assertEquals("a.b", JID.newInstance("u.a.b.e@im.test").getAppId());
  }
}
