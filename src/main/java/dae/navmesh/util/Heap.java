package dae.navmesh.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

/**
 * This class implements dynamic binary heaps using a Vector.
 */
@SuppressWarnings("unchecked")
public abstract class Heap<T> extends Vector<T>
{
	/** a comparator, used instead of comparable for comparing if needed */
	private Comparator<T> comp = null;
        /**
         * False after sort(), whose sorted order is not heap order; add and remove rebuild the
         * heap first while it is false.
         */
        protected boolean isHeap = true;

	/** default no-args constructor */
	public Heap() { super(); }

	/** constructor with a comparator to be used when comparing objects */
	public Heap(Comparator<T> comp)
	{
		this();
		this.comp = comp;
	}

	/** constructor with an initial allocation size */
	public Heap(int initialSize)
	{
		super(initialSize);
	}

	/** constructor with another collection in which all elements will be added */
	public Heap(Collection<T> col)
	{
		super();
		this.addAll(col);
	}

	/**
	 * This method removes the element at the specified index. Since a heap is a tree structure,
	 * this method has to rebuild the heap to maintain invariance after removal of the node.
	 *
	 * @param index the index of the element to remove
	 * @return the element that has been removed
	 */
	public T remove(int index)
	{
		// The swap-with-last step below only keeps the heap valid if the array is already in heap
		// order.
		if (!isHeap) rebuildHeap();

		T elem = get(index);
		set(index, get(size() - 1));
		removeElementAt(size() - 1);

		heapify(index);
		// The element moved in from the end may also rank before its new parent, so it is sifted
		// up as well.
		for (int i = index; i > 0 && i < size() && cmp(i, (i - 1) / 2) < 0; i = (i - 1) / 2)
		{
			T temp = get(i);
			set(i, get((i - 1) / 2));
			set((i - 1) / 2, temp);
		}
		return elem;
	}

	/**
	 * This method removes the given object from the heap if it is present.
	 *
	 * @param o the object to be removed
	 * @return true if the element was removed, false otherwise
	 */
	public boolean remove(Object o)
	{
		// The index is looked up in heap order, which remove(int) would otherwise restore first.
		if (!isHeap) rebuildHeap();
		boolean deleted = false;
		for (int i = 0; i < size(); i++)
		if ((o == null) ? (get(i) == null) : o.equals(get(i)))
		{
			deleted = true;
			remove(i);
			break;
		}
		return deleted;
	}

	/**
	 * This method adds a new element to a heap. By adding the element at the end
	 * and then upheaping to restore order, this procedure has O(log(n)), NOT O(n)
	 * operations.
	 *
	 * @param elem the element to be added
	 * @return true if the element was successfully added
	 */
	public boolean add(T elem)
	{
		if (!isHeap) rebuildHeap();

		boolean result =  super.add(elem);
		// Sift-up: the parent of index i is (i - 1) / 2, e.g. 5 -> 2 -> 0. The loop always runs to
		// the root, swapping wherever the child compares lower.
		for (int index = size() - 1; index > 0; index = (index - 1) / 2)
			if (cmp(index, (index - 1) / 2) < 0)
			{
				T temp = get(index);
				set(index, get(((index - 1) / 2)));
				set((index - 1) / 2, temp);
			}

		return result;
	}

	/**
	 * This method adds all elements from the given collection to the current heap.
	 * It calls {@link #rebuildHeap rebuildHeap} after calling superclass {@link java.util.Vector#addAll addAll}.
	 *
	 * @param col the collection of elements to be added
	 * @return true if any elements were added
	 */
	public boolean addAll(Collection col)
	{
		boolean result = super.addAll(col);
		// Appended elements arrive in any order, so the whole vector is re-heapified. This also
		// sets isHeap back to true.
		rebuildHeap();
		return result;
	}

	/** goes through the entire heap, performing heapify on each element */
	public void rebuildHeap()
	{
		// Nodes past size()/2 have no children. Going bottom-up means both subtrees are heaps
		// before their parent is sifted down.
		for (int i = size() / 2; i >= 0; i--) heapify(i);
                isHeap = true;
	}

	/* (non-Javadoc)
	 * @see java.util.Vector#sort
	 */
	public void sort()
	{
		Object[] array = toArray();
		// Without a comparator, every element must implement Comparable or the sort throws
		// ClassCastException.
		if (comp == null) Arrays.sort(array); else Arrays.sort((T[]) array, comp);
		elementData = array;
                isHeap = false;
	}

	/** used for comparisons between elements */
	protected int cmp(int index1, int index2)
	{
		int result = 0;
		if (comp != null)
			result = comp.compare(get(index1), get(index2));
		else
			result = ((Comparable) get(index1)).compareTo(get(index2));
		return result;
	}

	/**
	 * Heapify works on unsorted arrays. Given one has an
	 * array of random elements, the procedure given an
	 * index aims to fix the heap rooted at that index in progressive
	 * way.
	 *
	 * @param i which element to start the heapify operation on
	 * @param number up to which element (exclusive) the heapify will be performed
	 */
	private void heapify(int i, int number)
	{
		// i == number falls through, but then no child index is below number, so nothing is
		// swapped.
		if (i > number) return;

		// left child index = i * 2 + 1
		int left = ((i + 1) * 2) - 1;

		// right child index = i * 2 + 2
		int right = (i + 1) * 2;

		int smallest = i;

		// if we have a left child & value < parent value -> store entry index
		if (left < number &&( cmp(left, i) <= 0)) smallest = left;

		// if we have a right child & value < parent value -> store entry index
		if (right < number && (cmp(right, i) <= 0) && (cmp(right, left) <= 0)) smallest = right;

		// if smallest entry was changed swap values of current node and smallest
		if (smallest != i)
		{
			T temp = get(i);
			set(i, get(smallest));
			set(smallest, temp);

			// continue fixing the heap below the swapped child
			heapify(smallest, number);
		}
	}

	/**
	 * This calls heapify(int i, int number), using the size() as parameter for number.
	 *
	 * @param i which element to start the heapify operation on
	 */
	private void heapify(int i)
	{
		heapify(i, size());
	}
        
        public boolean isHeap(){
            return isHeap;
        }
}
