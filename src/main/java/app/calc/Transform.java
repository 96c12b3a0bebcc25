/*
 * Value type for a 2D offset plus separate x and y scales. The unscale methods invert screen =
 * offset + scale × value on each axis. equals compares with Float.compare, so NaN equals NaN and
 * 0.0 differs from -0.0. This matches Float.hashCode, which keeps equal transforms hashing alike.
 */
package app.calc;

/**
 * Offset and scale of a view; the unscale methods map a point back to unscaled coordinates.
 */
public final class Transform {
        public final float offsetX;
        public final float offsetY;
        public final float scale;
        public final float scaleY;

        public Transform(final float offsetX, final float offsetY, final float scale, final float scaleY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
            this.scaleY = scaleY;
        }

        public float unscaleX(final float x) {
            // With offsetX 10 and scale 2, x 30 maps back to 10. A scale of 0 yields infinity or
            // NaN rather than an exception.
            return (x - offsetX) / scale;
        }

        public float unscaleY(final float y) {
            return (y - offsetY) / scaleY;
        }

		@Override
		public String toString() {
			return "Tx(offX=" + offsetX + ", offY=" + offsetY + ", scl=" + scale + ", sclY=" + scaleY + ')';
		}

	@Override
	public boolean equals(final Object other) {
		if (this == other) return true;
		if (!(other instanceof final Transform t)) return false;
		return Float.compare(offsetX, t.offsetX) == 0
			&& Float.compare(offsetY, t.offsetY) == 0
			&& Float.compare(scale, t.scale) == 0
			&& Float.compare(scaleY, t.scaleY) == 0;
    }

    @Override
	public int hashCode() {
		int h = Float.hashCode(offsetX);
		h = 31 * h + Float.hashCode(offsetY);
		h = 31 * h + Float.hashCode(scale);
		h = 31 * h + Float.hashCode(scaleY);
		return h;
	}



	/**
	 * Bits 1, 2 and 4 of {@code defaults} replace offsetX, offsetY and scale with 0, 0 and 1; scaleY follows scale.
	 */
	public Transform(final float offsetX, final float offsetY, final float scale, final int defaults) {
        // With defaults 5 (bits 1 and 4) and arguments (8, 3, 2), offsetX becomes 0, offsetY stays
        // 3, and both scales become 1. An int literal as the last argument picks this overload
        // over the float one, so new Transform(0, 0, 2, 4) reads 4 as a mask, not as scaleY.
        this((defaults & 1) != 0 ? 0.0F : offsetX,
            (defaults & 2) != 0 ? 0.0F : offsetY,
            (defaults & 4) != 0 ? 1.0F : scale,
            (defaults & 4) != 0 ? 1.0F : scale);
    }
}
