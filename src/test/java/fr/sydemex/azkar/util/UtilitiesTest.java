/*
 * Checks Utilities' conversions between milliseconds, m:ss or h:mm:ss text and the 0-100 bar
 * value.
 */
package fr.sydemex.azkar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
	private final Utilities utils = new Utilities();

	@Test
	public void timerPadsSecondsAndMinutesAfterAnHour() {
		assertEquals("0:00", utils.milliSecondsToTimer(999));
		assertEquals("1:05", utils.milliSecondsToTimer(65000));
		assertEquals("12:34", utils.milliSecondsToTimer(754000));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
		assertEquals("2:15:00", utils.milliSecondsToTimer(8100000));
	}

	@Test
	public void barAndTimerConvertInWholeSeconds() {
		// Both work in whole seconds: 1999 ms counts as 1 s, so 1 of 4 s gives 25, and 5500 ms
		// counts as 5 s, so 50 gives 2000 ms.
		assertEquals(25, utils.getProgressPercentage(1999, 4000));
		assertEquals(100, utils.getProgressPercentage(200000, 200000));
		assertEquals(2000, utils.progressToTimer(50, 5500));
		assertEquals(200000, utils.progressToTimer(100, 200000));
	}
}
