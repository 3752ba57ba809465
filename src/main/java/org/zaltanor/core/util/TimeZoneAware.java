package org.zaltanor.core.util;

import java.util.TimeZone;

/**
 * Object that holds a time zone.
 */
public interface TimeZoneAware {

  /**
   * @return this object's time zone
   */
  TimeZone getTimeZone();

  /**
   * Sets the time zone.
   *
   * @param timeZone the time zone to use
   */
  void setTimeZone(TimeZone timeZone);

}
