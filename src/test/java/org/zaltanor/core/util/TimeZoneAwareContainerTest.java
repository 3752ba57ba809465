package org.zaltanor.core.util;

import java.util.TimeZone;

import junit.framework.TestCase;

import org.easymock.EasyMock;

public class TimeZoneAwareContainerTest extends TestCase {

	private TimeZoneAwareContainer container;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		container = new TimeZoneAwareContainer();
	}

	public void testTimeZonePropagation() {
		
		// Create test time zone and register a child
		TimeZone timeZone = TimeZone.getTimeZone("EST");
		container.setTimeZone( timeZone );
		
		TimeZoneAware child = EasyMock.createMock(TimeZoneAware.class);
		// Recorded before replay: adding a child must push the container's current zone to it at
		// once.
		child.setTimeZone( timeZone );		
		EasyMock.replay(child);
		container.addChild(child);
		EasyMock.verify(child);
	
		// Update test time zone, expect it to be propagated to the child
		EasyMock.reset(child);
		timeZone = TimeZone.getTimeZone("MST");
		child.setTimeZone( timeZone );		
		EasyMock.replay(child);
		container.setTimeZone( timeZone );
		EasyMock.verify(child);
		
		// Set the same timezone expect that set time zone will not be called
		EasyMock.reset(child);
		// Replaying with nothing recorded makes any setTimeZone call fail, so setting an equal
		// zone again must not notify children.
		EasyMock.replay(child);
		container.setTimeZone( timeZone );
		EasyMock.verify(child);
		
		// Remove the child, verify that time zone is not propagated
		EasyMock.reset(child);
		// Neither the removal nor the later zone change may call the child.
		EasyMock.replay(child);
		container.removeChild(child);
		timeZone = TimeZone.getTimeZone("PST");
		container.setTimeZone( timeZone );
		EasyMock.verify(child);
	}	
}
