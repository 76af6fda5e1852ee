package cz.dorrador.AnnelidsDemo;

/** Snapshot of the pointers still down after a touch event, queued for the renderer's thread (AnnelidsRenderer.eventQueue) */
public final class TouchPointers
{
	/** Number of pointers still down; may exceed the three kept here */
	public final int count;
	public int action, index, time;
	public int id0, x0, y0;
	public int id1, x1, y1;
	public int id2, x2, y2;

	public TouchPointers(int count)
	{
		this.count = count;
	}
}
