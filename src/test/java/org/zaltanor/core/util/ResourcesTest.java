package org.zaltanor.core.util;

import java.nio.charset.Charset;
import java.util.Locale;

import junit.framework.TestCase;

import org.apache.log4j.BasicConfigurator;

// -----------------------------------------------------------------------
/**
 * Tests <code>Resources</code> on the bundle <code>org.zaltanor.core.util.test</code>.
 * 
 * @see Resources
 */
public class ResourcesTest
  extends TestCase
{
  // Overrides TestCase ----------------------------------------------------

  @Override
  protected void setUp() throws Exception
  {
    BasicConfigurator.configure();
  }

  @Override
  protected void tearDown() throws Exception
  {
    BasicConfigurator.resetConfiguration();
  }

  // Public ----------------------------------------------------------------

  /**
   * Look up, formatting, fallbacks and a locale switch.
   */
  public void testGetString()
  {
    // The root locale keeps the JVM default locale out of the bundle look-up.
    Resources resources = new Resources(Locale.ROOT, Charset.forName("UTF-8"));
    assertEquals("Gr\u00fc\u00dfe", resources.getString("org.zaltanor.core.util.test:greeting"));
    assertEquals("1 of 2", resources.formatString("org.zaltanor.core.util.test:format", 1, 2));
    // Not of the form bundle:key, a missing key or a missing bundle: the string comes back
    assertEquals("plain text", resources.getString("plain text"));
    assertEquals("org.zaltanor.core.util.test:missing",
        resources.getString("org.zaltanor.core.util.test:missing"));
    assertEquals("org.zaltanor.core.util.none:greeting",
        resources.getString("org.zaltanor.core.util.none:greeting"));

    resources.setLocale(Locale.FRENCH);
    assertEquals("Bonjour", resources.getString("org.zaltanor.core.util.test:greeting"));
  }
}
