/*
 * Checks CustomBuffer as a first-in, first-out queue: chunks come out in the order added even when
 * adds and removals interleave, RemoveData returns null once it is empty, and ClearAll drops
 * anything still queued.
 */
package com.ralvaren.activity.more.camera.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CustomBufferTest {

	/**
	 * head.length matches the two data bytes.
	 */
	private static CustomBufferData chunk() {
		CustomBufferData d = new CustomBufferData();
		d.head = new CustomBufferHead();
		d.data = new byte[2];
		d.head.length = 2;
		return d;
	}

	@Test
	public void handsDataOutInOrderUntilCleared() {
		CustomBuffer buffer = new CustomBuffer();
		CustomBufferData a = chunk(), b = chunk(), c = chunk();
		buffer.addData(a);
		buffer.addData(b);
		assertSame(a, buffer.RemoveData());
		buffer.addData(c);
		assertSame(b, buffer.RemoveData());
		assertSame(c, buffer.RemoveData());
		assertNull(buffer.RemoveData());

		buffer.addData(a);
		buffer.ClearAll();
		assertNull(buffer.RemoveData());
	}
}
