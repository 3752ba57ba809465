package org.zaltanor.core.util;

import java.util.Locale;

import junit.framework.TestCase;

import org.easymock.EasyMock;

// -----------------------------------------------------------------------
/**
 * Tests <tt>LocaleAwareContainer</tt>.
 * 
 * @see LocaleAwareContainer
 */
public class LocaleAwareContainerTest
    extends TestCase
{
  // Fields ----------------------------------------------------------------

  /**
   * The container.
   */
  private LocaleAwareContainer container;

  // Overrides TestCase ----------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setUp()
      throws Exception
  {
    super.setUp();
    this.container = new LocaleAwareContainer();
  }

  // Public ----------------------------------------------------------------

  /**
   * Tests that <tt>container</tt> implements <tt>LocaleAware</tt> interface
   * by propagating <tt>setLocale()</tt> calls to <tt>child</tt> instance.
   */
  public void testLocalePropagation()
  {
    // Establish current locale
    Locale locale = Locale.CANADA;
    this.container.setLocale(locale);
    // Add child and check invocationsn
    LocaleAware child = EasyMock.createMock(LocaleAware.class);
    // Records the expected call: addChild must push the container's current locale to the new
    // child at once.
    child.setLocale(locale);
    EasyMock.replay(child);
    this.container.addChild(child);
    EasyMock.verify(child);
    EasyMock.reset(child);

    // Set new locale
    locale = Locale.US;
    // Changing the container's locale must be forwarded to every registered child.
    child.setLocale(locale);
    EasyMock.replay(child);
    this.container.setLocale(locale);
    EasyMock.verify(child);
    EasyMock.reset(child);

    // Set same locale again
    EasyMock.replay(child);
    this.container.setLocale(locale);
    EasyMock.verify(child);
    EasyMock.reset(child);

    // Remove child
    EasyMock.replay(child);
    // After removal the child must receive no further locale changes.
    this.container.removeChild(child);
    locale = Locale.UK;
    this.container.setLocale(locale);
    EasyMock.verify(child);
  }
}
