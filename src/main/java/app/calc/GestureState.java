/*
 * Mutable record of a gesture in progress: its start time and value, mode, target panel, pointers
 * and progress.
 */
package app.calc;

import java.util.List;

public final class
GestureState
{

	public long startTime = -1;
	public float startValue = 0;
	public GestureMode gesture = null;
	public PanelMode target = null;
	public List pointers = null;

	public float progress = 0;

}
