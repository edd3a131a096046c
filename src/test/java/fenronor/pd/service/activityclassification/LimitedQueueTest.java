package fenronor.pd.service.activityclassification;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LimitedQueueTest {

	@Test
	public void aFullQueueDropsItsOldestSamples() {
		LimitedQueue<Integer> queue = new LimitedQueue<Integer>();
		for (int i = 0; i < 24005; i++)
			queue.add(i);
		assertEquals(24000, queue.size());
		assertEquals(Integer.valueOf(5), queue.getFirst());
		assertEquals(Integer.valueOf(24004), queue.getLast());
	}
}
