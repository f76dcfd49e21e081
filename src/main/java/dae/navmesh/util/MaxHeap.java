package dae.navmesh.util;

import java.util.Collection;
import java.util.Comparator;

/**
 * This class implements dynamic binary heaps using a Vector.
 */
public class MaxHeap extends Heap
{
	/** default no-args constructor */
	public MaxHeap() { super(); }

	/** constructor with a comparator to be used when comparing objects */
	public MaxHeap(Comparator comp)
	{
		super(comp);
	}

	/** constructor with an initial allocation size */
	public MaxHeap(int initialSize)
	{
		super(initialSize);
	}

	/** constructor with another collection in which all elements will be added */
	public MaxHeap(Collection col)
	{
		super(col);
	}

	/** removes the maximal element from the heap */
	public Object deleteMax()
	{
		// An empty heap throws from get(0) inside remove.
		return remove(0);
	}

	/** used for comparisons between elements */
	protected int cmp(int index1, int index2)
	{
		// Negating the result turns Heap's lowest-first ordering into highest-first, so the root
		// holds the maximum.
		return -super.cmp(index1, index2);
	}
}
