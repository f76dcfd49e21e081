package dae.navmesh.util;

import java.util.Collection;
import java.util.Comparator;

/**
 * This class implements dynamic binary heaps using a Vector.
 */
public class MinHeap extends Heap
{
	/** default no-args constructor */
	public MinHeap() { super(); }

	/** constructor with a comparator to be used when comparing objects */
	public MinHeap(Comparator comp)
	{
		super(comp);
	}

	/** constructor with an initial allocation size */
	public MinHeap(int initialSize)
	{
		super(initialSize);
	}

	/** constructor with another collection in which all elements will be added */
	public MinHeap(Collection col)
	{
		super(col);
	}

	/** removes the minimal element from the heap */
	public Object deleteMin()
	{
		// The root is the minimum. An empty heap throws from get(0) inside remove.
		return remove(0);
	}

	/* (non-Javadoc)
	 * @see java.util.Vector#sort
	 */
	public void sort()
	{
            super.sort();
            // An ascending array is already a valid min-heap, since each parent is no larger than
            // its children. The flag is reset so no rebuild follows.
            isHeap = true;
	}
}
