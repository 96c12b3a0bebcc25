/*
 * Groups a version, a byte array and a compressed flag; the constructor keeps the array reference
 * without copying it.
 */
package payload;

/**
 * 字节载荷容器：版本号、原始字节与一个标志位。
 */
public final class Payload {
    public final int version;
    public final byte[] bytes;
    public final boolean compressed;

    public Payload(int version, byte[] bytes, boolean compressed) {
        this.version = version;
        this.bytes = bytes;
        this.compressed = compressed;
    }
}
