/*
 * Fixed-capacity last-in-first-out store: push overwrites the oldest item once the store is full,
 * and pop returns the newest. With capacity 3, pushing a, b, c, d drops a, and pops then yield d,
 * c, b, then null.
 */
package app.core;

public class RingBuffer {

	private int count;
	private int head;

	private Callback items[];

	public RingBuffer(int size) {
		items = new Callback[size];
		clear();
	}

	public Callback pop() {
		if (count <= 0) {
			return null;
		}
		Callback result = items[head];
		head--;
		count--;
		if (head < 0 && count > 0) {
			head = head + items.length;
		}
		return result;
	}

	public void push(Callback item) {
		// Insert at head
		head = ++head % items.length;
		items[head] = item;
		count++;
		if (count > items.length) {
			count = items.length;
		}
	}

	public void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
		count = 0;
		head = -1;
	}
}
