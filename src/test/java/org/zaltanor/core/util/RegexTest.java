package org.zaltanor.core.util;

import java.util.regex.Pattern;

import junit.framework.TestCase;

// -----------------------------------------------------------------------
/**
 * Tests <code>Regex</code>.
 * 
 * @see Regex
 */
public class RegexTest
  extends TestCase
{
  // Public ----------------------------------------------------------------

  /**
   * Strict patterns accept a valid value and reject an invalid one.
   */
  public void testStrict()
  {
    assertMatch(Regex.Strict.IP(), "10.0.255.1", "10.0.256.1");
    assertMatch(Regex.Strict.netMask(), "255.255.240.0", "255.0.255.0");
    assertMatch(Regex.Strict.domain(), "example.org", "example.");
    assertMatch(Regex.Strict.URL(new String[] {"http", "https"}),
        "https://user:pw@example.org:8443/a/b?q=1", "ftp://example.org/a");
  }

  /**
   * Relaxed text limits the length only, line breaks included.
   */
  public void testRelaxedText()
  {
    assertMatch(Regex.Relaxed.text(3), "a\nb", "abcd");
    try
    {
      Regex.Relaxed.text(0);
      fail("A non positive length must be rejected");
    }
    catch (IllegalArgumentException e)
    {
      // expected
    }
  }

  /**
   * A URL with many slashes and a bad last character is rejected at once, not after backtracking
   * over every way to split its path.
   */
  public void testURLRejectedQuickly() throws InterruptedException
  {
    final Pattern url = Regex.Strict.URL(new String[] {"http"});
    final String invalid = "http://example.org" + StringUtils.toString('/', 40) + "#";
    Thread check = new Thread()
    {
      public void run()
      {
        url.matcher(invalid).matches();
      }
    };
    check.setDaemon(true);
    check.start();
    check.join(10000);
    assertFalse("Still matching", check.isAlive());
    assertMatch(url, "http://example.org/a//b/", invalid);
  }

  // Private ---------------------------------------------------------------

  private static void assertMatch(Pattern pattern, String valid, String invalid)
  {
    assertTrue(valid, pattern.matcher(valid).matches());
    assertFalse(invalid, pattern.matcher(invalid).matches());
  }
}
