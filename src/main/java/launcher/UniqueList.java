package launcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class UniqueList<E> implements Iterable<E> {
	public final List<E> items = new ArrayList<E>();

	private int lockCount = 0;
	private int addCount = 0;
	private boolean dirty = false;

	/**
	 * Adds an item into list without duplicates.
	 */
	public boolean addUnique(E item) {
		// Null is rejected, and duplicates are found by equals in a linear scan.
		if (item == null) {
			return false;
		}

		if (items.contains(item)) {
			return false;
		}

		boolean ret = items.add(item);
		assert ret;
		++addCount;
		return true;
	}

	/**
	 * Iterates over the list, skipping null entries.
	 */
	@Override
	public Iterator<E> iterator() {
		// Each iterator locks the list until it is exhausted. One dropped early keeps the list
		// locked.
		return new GuardedIterator();
	}

	/**
	 * Remove all nulls from list.
	 */
	private void removeNulls() {
		// Removing shifts indexes, so this must not run while any iterator is open.
		assert lockCount == 0;
		for (int i = items.size() - 1; i >= 0; --i) {
			if (items.get(i) == null) {
				items.remove(i);
			}
		}
	}

	private void lock() {
		++lockCount;
	}

	private void unlock() {
		--lockCount;
		assert lockCount >= 0;
		// Pending null removal waits until the last open iterator closes.
		if (lockCount > 0 || !dirty) {
			return;
		}
		dirty = false;
		removeNulls();
	}

	private int size() {
		return items.size();
	}

	private E get(int index) {
		return items.get(index);
	}

	private class GuardedIterator implements SafeIterator<E> {
		/** cursor points to index in underlying list. */
		private int cursor = 0;
		/** end points to index one past the last element of underlying list. */
		private int end;
		private boolean closed = false;

		private GuardedIterator() {
			lock();
			// End is fixed at creation, so items added during iteration are not visited.
			end = size();
		}

		@Override
		public boolean hasNext() {
			int i = cursor;
			while (i < end && get(i) == null) {
				++i;
			}

			if (i < end) {
				return true;
			}

			close();
			return false;
		}

		@Override
		public E next() {
			while (cursor < end && get(cursor) == null) {
				++cursor;
			}
			if (cursor < end) {
				return get(cursor++);
			}

			close();
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		private void close() {
			if (!closed) {
				closed = true;
				unlock();
			}
		}
	}

	/**
	 * Iterator that locks the list while iterating.
	 */
	public interface SafeIterator<E> extends Iterator<E> {
	}
}
