package org.zaltanor.core.util;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

// -----------------------------------------------------------------------
/**
 * Tests <code>StringUtils</code>.
 * 
 * @see StringUtils
 */
public class StringUtilsTest
  extends TestCase
{
  // Public ----------------------------------------------------------------

  /**
   * A collection written with escaping is read back whole, null included.
   */
  public void testCollectionRoundTrip()
  {
    List<String> list = Arrays.asList("a,b", null, "c");
    String s = StringUtils.toString(list, ",", true, null);
    assertEquals("a\\,b,<null>,c", s);
    assertEquals(list, StringUtils.toList(s));

    // Empty first and last elements
    list = Arrays.asList("", "b", "");
    assertEquals(list, StringUtils.toList(StringUtils.toString(list, ",", true, null)));
  }

  /**
   * Plain text to HTML and back.
   */
  public void testHTML()
  {
    assertEquals("<html><body>a&lt;b &amp; &quot;c&quot;&gt;<br>d</body></html>",
        StringUtils.toHTML("a<b & \"c\">\nd"));
    assertEquals("one\ntwo", StringUtils.toPlainText("<html><body>one<br>two</body></html>"));
  }

  /**
   * Truncating and escaping.
   */
  public void testTruncateAndEscape()
  {
    assertEquals("abc...ij", StringUtils.truncate("abcdefghij", 3, 2));
    assertEquals("abcde", StringUtils.truncate("abcde", 3, 2));
    assertEquals("a\\,b\\,\\,", StringUtils.escape("a,b,,", ",", '\\'));
  }
}
