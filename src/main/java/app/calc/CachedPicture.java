/*
 * Mutable holder pairing a picture with its backdrop, timestamp (initially -1), x offset and
 * scale.
 */
package app.calc;

import android.graphics.Picture;

public final class CachedPicture {
	public Picture picture = null;
	public Object backdrop = null;
	public long timestamp = -1;
	public float offsetX = 0;
	public float scale = 1;
}
