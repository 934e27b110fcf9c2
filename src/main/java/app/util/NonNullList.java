/*
 * List that forwards every operation to a backing ArrayList but rejects null in add and set. The
 * backing list is stored as given, not copied, so changes made to it directly show through this
 * wrapper.
 */
package app.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class NonNullList extends AbstractList implements RandomAccess {

	public final ArrayList delegate;

	public NonNullList(ArrayList delegate) {
		Objects.requireNonNull(delegate);
		this.delegate = delegate;
	}

	/**
	 * AbstractList routes add(Object) through this method, and addAll goes through add as well, so
	 * both inherit the null check.
	 */
	public final void add(int index, Object value) {
		if (value == null) {
			throw new NullPointerException("Element must be non-null");
		}
		delegate.add(index, value);
	}

	public final void clear() {
		delegate.clear();
	}

	public final boolean contains(Object value) {
		return delegate.contains(value);
	}

	/**
	 * equals and hashCode come from the backing list, so this wrapper equals any list holding the
	 * same elements in the same order.
	 */
	public final boolean equals(Object value) {
		return delegate.equals(value);
	}

	public final Object get(int index) {
		return delegate.get(index);
	}

	public final int hashCode() {
		return delegate.hashCode();
	}

	public final int indexOf(Object value) {
		return delegate.indexOf(value);
	}

	public final int lastIndexOf(Object value) {
		return delegate.lastIndexOf(value);
	}

	public final boolean remove(Object value) {
		return delegate.remove(value);
	}

	public final Object remove(int index) {
		return delegate.remove(index);
	}

	/**
	 * Bulk removal acts directly on the backing list.
	 */
	public final boolean removeAll(Collection collection) {
		return delegate.removeAll(collection);
	}

	public final boolean retainAll(Collection collection) {
		return delegate.retainAll(collection);
	}

	public final Object set(int index, Object value) {
		if (value == null) {
			throw new NullPointerException("Element must be non-null");
		}
		return delegate.set(index, value);
	}

	public final int size() {
		return delegate.size();
	}

	public final Object[] toArray() {
		return delegate.toArray();
	}

	public final Object[] toArray(Object[] array) {
		return delegate.toArray(array);
	}
}
