package app.calc;

import java.util.List;

public final class
GestureState
{

	/**
	 * Every field starts unset: time -1, zero values, null references.
	 */
	public long startTime = -1;
	public float startValue = 0;
	public Gesture gesture = null;
	public GestureTarget target = null;
	public List pointers = null;

	public float progress = 0;

}
