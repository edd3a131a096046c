package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The reducers that merge the granularities the subscribers of a sensor source ask for, and the change test
 * (differsFrom: true when the value differs) that decides whether the source is restarted.
 */
public class ValueReducerTest {

	@Test
	public void minimaOverTheRequests() {
		LongValue fast = new LongValue(1000);
		LongValue slow = new LongValue(5000);
		LongValue sameAsFast = new LongValue(1000);
		MinLongReducer longs = new MinLongReducer();
		assertEquals(500, ((LongValue) longs.minIncluding(Arrays.<Value>asList(fast, slow), new LongValue(500))).value);
		assertEquals(1000, ((LongValue) longs.minIncluding(Arrays.<Value>asList(fast, slow), new LongValue(2000))).value);
		// the removed request is left out by identity, an equal one of another subscriber stays
		assertEquals(5000, ((LongValue) longs.minExcluding(Arrays.<Value>asList(fast, slow), fast)).value);
		assertEquals(1000, ((LongValue) longs.minExcluding(Arrays.<Value>asList(fast, sameAsFast, slow), fast)).value);

		// each field of the pairs on its own
		MinLongFloatReducer pairs = new MinLongFloatReducer();
		LongFloatValue a = new LongFloatValue(1000, 50f);
		LongFloatValue b = new LongFloatValue(3000, 10f);
		LongFloatValue merged = (LongFloatValue) pairs.minIncluding(Arrays.<Value>asList(a, b), new LongFloatValue(2000, 5f));
		assertEquals(1000, merged.minTime);
		assertEquals(5f, merged.minDistance, 0f);
		LongFloatValue left = (LongFloatValue) pairs.minExcluding(Arrays.<Value>asList(a, b), a);
		assertEquals(3000, left.minTime);
		assertEquals(10f, left.minDistance, 0f);

		// the rate with the largest hertz, with its own latency
		ExtremaSelector points = new ExtremaSelector();
		SensorRate p = new SensorRate(3, 7);
		SensorRate q = new SensorRate(5, 1);
		SensorRate r = (SensorRate) points.minIncluding(Arrays.<Value>asList(p, q), new SensorRate(4, 9));
		assertEquals(5, r.hertz);
		assertEquals(1, r.latencyMs);
		r = (SensorRate) points.minExcluding(Arrays.<Value>asList(p, q), q);
		assertEquals(3, r.hertz);
		assertEquals(7, r.latencyMs);

		Value only = new AlwaysEqualValue();
		assertSame(only, new SingleValueReducer().minIncluding(new ArrayList<Value>(), only));
		assertSame(only, new IdentitySelector().minExcluding(Collections.<Value>singletonList(fast), only));
	}

	@Test
	public void changeTests() {
		assertFalse(new LongValue(1000).differsFrom(new LongValue(1000)));
		assertTrue(new LongValue(1000).differsFrom(new LongValue(1001)));
		assertFalse(new LongFloatValue(1000, 1.5f).differsFrom(new LongFloatValue(1000, 1.50005f)));
		assertTrue(new LongFloatValue(1000, 1.5f).differsFrom(new LongFloatValue(1000, 1.5002f)));
		assertTrue(new LongFloatValue(1000, 1.5f).differsFrom(new LongFloatValue(1001, 1.5f)));
		assertFalse(new SensorRate(3, 7).differsFrom(new SensorRate(3, 7)));
		assertTrue(new SensorRate(3, 7).differsFrom(new SensorRate(3, 8)));
		assertFalse(new AlwaysEqualValue().differsFrom(new AlwaysEqualValue()));
	}
}
