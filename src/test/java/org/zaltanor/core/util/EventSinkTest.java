/*
 * Checks that EventSink records events added by a subclass until it is cleared. The nested sink
 * listens to a PropertyChangeSupport and passes each event to addEvent; the test checks the count,
 * the last event's new value, that a wrong count throws AssertionFailedError, and that clear
 * empties the sink.
 */
package org.zaltanor.core.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

// -----------------------------------------------------------------------
/**
 * Tests <code>EventSink</code>.
 * 
 * @see EventSink
 */
public class EventSinkTest
  extends TestCase
{
  // Public ----------------------------------------------------------------

  /**
   * Events fired to the sink are counted until it is cleared.
   */
  public void testEventCount()
  {
    PropertyChangeSupport support = new PropertyChangeSupport(this);
    PropertyChangeSink sink = new PropertyChangeSink();
    support.addPropertyChangeListener(sink);
    support.firePropertyChange("name", "a", "b");
    support.firePropertyChange("name", "b", "c");
    sink.assertEventCount(2);
    assertEquals("c", sink.getEvents().getLast().getNewValue());
    try
    {
      sink.assertEventCount(1);
      // This is not an AssertionFailedError, so the catch below cannot swallow it when the wrong
      // count goes unnoticed.
      throw new IllegalStateException("A wrong count must fail");
    }
    catch (AssertionFailedError e)
    {
      // expected
    }
    sink.clear();
    sink.assertEventCount(0);
  }

  // Inner Classes ---------------------------------------------------------

  private static class PropertyChangeSink
    extends EventSink<PropertyChangeEvent>
    implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent event)
    {
      addEvent(event);
    }
  }
}
