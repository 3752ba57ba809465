package org.zaltanor.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import junitx.framework.Assert;

// -----------------------------------------------------------------------
/**
 * Test for <tt>Proxy</tt>.
 * 
 * @see Proxy
 */
public class ProxyTest
  extends TestCase
{
	// Public ----------------------------------------------------------------

  /**
   * Tests the proxy create.
   */
  public void testProxy()
  {
    String string = "value";
    Proxy<String> proxy = ProxyUtils.create("value");
    // A separately written AbstractProxy with the same proxied value must equal the created proxy,
    // so equality depends on the proxied object only.
    AbstractProxy o = new AbstractProxy<String>() {
			@Override
			public String getProxiedObject()
      {
	      return "value";
      }
    };
    // The proxy's hashCode is the proxied value's hashCode.
    assertEquals("value".hashCode(), proxy.hashCode());
    assertEquals(proxy.hashCode(), o.hashCode());
    assertEquals(proxy, o);
    // A proxy is never equal to its raw value.
    assertFalse(proxy.equals("value"));
    assertEquals("value", proxy.toString());
  }

  /**
   * Tests unproxying.
   */
  public void testUnproxy()
  {
    // null
    assertNull(ProxyUtils.unproxy(null));
    // Simple
    String string = "value";
    final Proxy<String> proxy = ProxyUtils.create("value");
    // unproxy returns the very object that was wrapped, not a copy.
    assertSame("value", ProxyUtils.unproxy(proxy));
    // Proxy within proxy
    assertSame("value", ProxyUtils.unproxy(new AbstractProxy<Proxy<String>>() {
			@Override
			public Proxy<String> getProxiedObject()
      {
	      return proxy;
      }
    }));
  }

  /**
   * Tests unproxying a collection of proxies.
   */
  public void testCollectionUnproxy()
  {
    // List
    String one = "one";
    String two = "two";
    ArrayList<Proxy<String>> listProxies = new ArrayList<Proxy<String>>();
    listProxies.add(ProxyUtils.create(one));
    listProxies.add(ProxyUtils.create(two));
    // A collection of proxies becomes a collection of their values, in the same order.
    Collection<String> colUnproxied = (Collection)ProxyUtils.unproxy(listProxies);
    List<String> listExpected = Arrays.asList(new String[] {"one", "two"});
    assertEquals(listExpected, colUnproxied);
    // Result does not change on twice unproxying of same object
    assertSame(colUnproxied, ProxyUtils.unproxy(colUnproxied));
  }

	/**
	 * Tests <tt>hashCode()</tt> and <tt>equals()</tt> of <tt>Proxy</tt>.
	 */
  public void testHashCodeAndEquals()
  {
    // String bases for different Proxy cases that follow
    String value = "value";
    String value2 = "value2";
    Proxy<String> proxy = ProxyUtils.create("value");
    Proxy<String> proxyClone = ProxyUtils.create("value");
    Proxy<String> proxyDiff = ProxyUtils.create("value2");
    Proxy<String> proxyNull = ProxyUtils.create(null);
    // Same instance
    assertEquals(proxy, proxy);
    assertEquals(proxy.hashCode(), proxyClone.hashCode());
    assertEquals(proxy, proxyClone);
    // Different values
    Assert.assertNotEquals(proxy.hashCode(), proxyDiff.hashCode());
    Assert.assertNotEquals(proxy, proxyDiff);
    // Null produce empty
    assertEquals(0, proxyNull.hashCode());
    Assert.assertNotEquals(proxy, proxyNull);
  }

	/**
	 * Tests <tt>toString()</tt> of <tt>Proxy</tt>.
	 */
  public void testToString()
  {
    // Basic types
    String value = "value";
    assertEquals(value, ProxyUtils.create(value).toString());
    // null produces a string indicator
    assertEquals("null", ProxyUtils.create(null).toString());
  }

  /**
   * Tests <tt>Comperable</tt> semantic overriding
   */
  public void testCompare()
  {
    Integer one = 1;
    Integer two = 2;
    Proxy<Integer> proxyOne = ProxyUtils.create(one);
    Proxy<Integer> proxyTwo = ProxyUtils.create(two);
    assertEquals(0, proxyOne.compareTo(proxyOne));
    // compareTo must return exactly 1 or -1 here, not just any positive or negative value.
    assertEquals(1, proxyTwo.compareTo(proxyOne));
    assertEquals(-1, proxyOne.compareTo(proxyTwo));
  }

  /**
   * Tests simplest proxy functionality: implements <tt>Proxy</tt> interface.
   */
  public void testSimpleProxy()
  {
    Object value = "value";
    Proxy proxy = ProxyUtils.create(value);
    // Proxy interface
    assertEquals(value, proxy.getProxiedObject());
  }

  /**
   * Tests that a <tt>List</tt> can be treated as a <tt>Collection</tt>.
   */
  public void testAsCollection()
  {
    // As List is an actual implmentation of a Collection such behavior is expected.
    List list = Arrays.asList(new String[] {"one", "two"});
    // A proxied List must come back equal to the original list after unproxy.
    assertEquals(list, ProxyUtils.unproxy(ProxyUtils.create(list)));
  }
}
