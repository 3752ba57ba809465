package org.zaltanor.core.util;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.log4j.BasicConfigurator;

/**
 * A generic JavaBean contract test suite. Implements a test case asserting that a list of values for some bean's
 * properties is accepted by a test bean initially and after the bean's properties have been updated.
 *
 * @param <T> the type of bean to test.
 */
public abstract class BeanTestCase<T> extends TestCase
{
  // Fields ==========================================================================================================

  protected T bean;

  // TestCase Methods ================================================================================================

  /** Set up a test instance of the bean. */
  @Override
  protected final void setUp() throws Exception
  {
    // Logging is configured before newBean so bean construction can log. It is reset in tearDown
    // because each configure call adds another console appender.
    BasicConfigurator.configure();
    bean = newBean();

    // Runs after the bean exists, so subclass hooks can use it.
    onSetUp();
  }

  /** Provides infrastructure hooks to subclasses that need to set up resources. */
  protected void onSetUp()
  {
  }

  @Override
  protected final void tearDown() throws Exception
  {
    // Runs before logging is reset, so subclass cleanup can still log.
    onTearDown();

    BasicConfigurator.resetConfiguration();
  }

  /** Provides infrastructure hooks to subclasses that need to tear down resources. */
  protected void onTearDown()
  {
  }

  /** Tests the {@link TestCase}'s property list against the bean instance. */
  public final void testBean()
  {
    List<Check> checks = getPropertyChecks();
    int cChecks = checks.size();
    // Copied from checks, then transformed in place into initial values, so index i here always
    // matches checks.get(i).
    List listExpectedValues = new ArrayList<Object>(checks);
    CollectionUtils.transform(
      listExpectedValues,
      new Transformer()
      {
        public Object transform(Object input)
        {
          return ((Check)input).initial;
        }
      }
    );

    // Assert initial values
    assertProperties("Initial values", bean, checks, listExpectedValues);

    // Set and assert as updated
    for (int i = 0; i < cChecks; i++)
    {
      // Properties change one at a time and every check is asserted after each change, so a setter
      // that alters another property fails at that step.
      Check check = checks.get(i);
      // An identity test against the sentinel. Read-only checks are skipped but still asserted,
      // and a null update is a real value that gets set.
      if (check.updated != Check.UNDEFINED)
      {
        listExpectedValues.set(i, check.updated);
        BeanUtils.setProperty(bean, check.property, check.updated);
      }

      assertProperties("Initial to updated", bean, checks, listExpectedValues);
    }

    // Set and assert back to initial
    for (int i = 0; i < cChecks; i++)
    {
      // Restores each updated property to its initial value in the same order, with all checks
      // asserted after each step.
      Check check = checks.get(i);
      if (check.updated != Check.UNDEFINED)
      {
        listExpectedValues.set(i, check.initial);
        BeanUtils.setProperty(bean, check.property, check.initial);
      }

      assertProperties("Updated to initial", bean, checks, listExpectedValues);
    }
  }

  /**
   * values must be parallel to checks. assertEquals uses equals, so array-valued properties
   * compare by identity.
   */
  private void assertProperties(String message, Object bean, List<Check> checks, List values)
  {
    int cChecks = checks.size();
    for (int i = 0; i < cChecks; i++)
    {
      Check check = checks.get(i);
      assertEquals(message + ": property = " + check.property, values.get(i), BeanUtils.getProperty(bean, check.property));
    }
  }

  // Abstract Methods ================================================================================================

  /**
   * Create a new bean for testing.
   *
   * @return a new bean for testing.
   */
  protected abstract T newBean();

  /**
   * Get the parsed properties the bean to cover in the test. Parsed properties include the bean's prepopulated initial
   * value and the values to set the bean to.
   * <p>
   * The initial value for every test property is the value set during bean construction. The updated value is either set
   * to a new value according to the test case or is set to {@link Check#UNDEFINED} to skip updating that value in the
   * test case.
   *
   * @return get the parsed properties the bean to cover in the test.
   */
  protected abstract List<Check> getPropertyChecks();

  // Inner Classes ===================================================================================================

  /** A property test support class. */
  public static class Check
  {
    /** A special value marking a property that is not updated. */
    public static final Object UNDEFINED = new Object();

    /** The tested property's name. */
    private String property;

    /** The initial value of property. */
    private Object initial;

    /** The property's value after an update. */
    private Object updated;

    /**
     * Create a {@link Check} instance for a writable property.
     *
     * @param name the tested property's name.
     * @param init the initial value of property.
     * @param update the property's value after an update.
     * @return a {@link Check} instance for a writable property.
     */
    public static Check newWritable(String name, Object init, Object update)
    {
      return new Check(name, init, update);
    }

    /**
     * Create a {@link Check} instance for a read-only property.
     *
     * @param name the tested property's name.
     * @param init the initial value of property.
     * @return a {@link Check} instance for a read-only property.
     */
    public static Check newReadOnly(String name, Object init)
    {
      // UNDEFINED as the update makes testBean never call a setter for this property.
      return new Check(name, init, UNDEFINED);
    }

    /**
     * Private, so instances come only from newWritable or newReadOnly.
     */
    private Check(String name, Object init, Object update)
    {
      this.property = name;
      this.initial = init;
      this.updated = update;
    }
  }
}
