/*
 * Mutable holder pairing a timestamp with a raw, untyped list of items.
 */
package app.calc;

import java.util.List;

public final class Batch
{
    public long timestamp;
    public List items;
}
