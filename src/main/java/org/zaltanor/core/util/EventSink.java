package org.zaltanor.core.util;

import java.util.EventListener;
import java.util.EventObject;
import java.util.LinkedList;

import junit.framework.Assert;

// -----------------------------------------------------------------------
/**
 * A test <tt>EventListner</tt> that catches all events pushed to it.
 */
public class EventSink<Event extends EventObject>
    implements EventListener
{
  // Fields --------------------------------------------------------------

	/**
	 * Events.
	 */
  private LinkedList<Event> events = new LinkedList<Event>();

  // Public --------------------------------------------------------------

	/**
	 * Gets <tt>events</tt> values.
	 * 
	 * @return <tt>events</tt> values.
	 */
  public synchronized LinkedList<Event> getEvents()
  {
    // Returns a copy taken under the lock, so callers can iterate while other threads keep adding
    // events.
    return new LinkedList<Event>(events);
  }

  /**
   * Clear events.
   */
  public synchronized void clear()
  {
    events.clear();
  }

  /**
   * Adds an event to the sink.
   * 
   * @param event The event.
   */
  protected synchronized void addEvent(Event event)
  {
    // Synchronized with getEvents and clear, so events pushed from other threads are not lost.
    events.add(event);
  }

  /**
   * Asserts that <tt>cEvents</tt> events are pushed to the sink.
   *
   * @param cEvents Expected number of events.
   */
  public synchronized void assertEventCount(int cEvents)
  {
    // Counts every event received since construction or the last clear.
    Assert.assertEquals("Event count", cEvents, events.size());
  }
}
