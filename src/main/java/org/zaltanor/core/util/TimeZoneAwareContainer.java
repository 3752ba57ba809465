package org.zaltanor.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.ObjectUtils;

/**
 * A class that contains child components that are also time zone aware. This
 * is a convenience handler that will cascade the time zone update to children.
 */
public class TimeZoneAwareContainer implements TimeZoneAware {

  /** The current time zone, initially the default one. */
  private TimeZone timeZone = TimeZone.getDefault();

  /** Holds all the time zone children. */
  private final List<TimeZoneAware> children = new ArrayList<TimeZoneAware>();

  /** {@inheritDoc} */
  public final TimeZone getTimeZone() {
    return this.timeZone;
  }
  
  /** {@inheritDoc} */
  public final void setTimeZone(TimeZone timeZone) {
    // The null-aware equality check ends the cascade when containers reach each other again, and
    // skips notifying children when nothing changed.
    if (ObjectUtils.equals(this.timeZone, timeZone))
      return;  // returning prevents cycles

    this.timeZone = timeZone;
    for (TimeZoneAware child : this.children) {
      child.setTimeZone(timeZone);
    }
  }

  public List<TimeZoneAware> getChildren() {
    return Collections.unmodifiableList(this.children);
  }

  /**
   * Adds a new child component.
   *
   * @param child the time zone child
   */
  public final void addChild(TimeZoneAware child) {
    if (child == null) {
      throw new NullPointerException("Child may not be null.");
    }
    // The child takes this container's zone before it is added; duplicates are kept.
    child.setTimeZone(this.timeZone);
    this.children.add(child);
  }

  /**
   * Removes a child component.
   *
   * @param child the time zone child
   */
  public final void removeChild(TimeZoneAware child) {
    // Removes only the first equal entry and leaves the child's zone unchanged.
    this.children.remove(child);
  }

}
