/*
 * Runs BeanTestCase against a Person bean twice: a helper builds an anonymous BeanTestCase that
 * hands back the given instance and declares a writable name check and a read-only ID check, then
 * runs it into a fresh TestResult. The plain Person passes, and a subclass whose setter ignores
 * its value must produce exactly one failure.
 */
package org.zaltanor.core.util;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestResult;

// -----------------------------------------------------------------------
/**
 * Tests <code>BeanTestCase</code> on a bean that keeps its contract and on one that breaks it.
 * 
 * @see BeanTestCase
 */
public class BeanTestCaseTest
  extends TestCase
{
  // Public ----------------------------------------------------------------

  public void testBean()
  {
    assertTrue(run(new Person()).wasSuccessful());
    // A setter that drops its value must fail the contract.
    TestResult result = run(new Person()
    {
      @Override
      public void setName(String name)
      {
      }
    });
    assertEquals(1, result.failureCount());
  }

  // Private ---------------------------------------------------------------

  private static TestResult run(final Person person)
  {
    BeanTestCase<Person> test = new BeanTestCase<Person>()
    {
      @Override
      protected Person newBean()
      {
        return person;
      }

      @Override
      protected List<Check> getPropertyChecks()
      {
        return Arrays.asList(Check.newWritable("name", "initial", "updated"), Check.newReadOnly("ID", 7));
      }
    };
    // JUnit 3 runs the method with this name by reflection, so the name selects which test of the
    // case is executed.
    test.setName("testBean");
    TestResult result = new TestResult();
    test.run(result);
    return result;
  }

  // Inner Classes ---------------------------------------------------------

  public static class Person
  {
    private String name = "initial";

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public int getID()
    {
      return 7;
    }
  }
}
