package app.calc;

import java.util.Map;

/**
 * Holds values with an expiry time. The base argument is not stored.
 */
public final class CachedMap
{
    public final Map<String, Double> values;
    public final long expiry;

    public CachedMap(String base, Map values, long expiry)
    {
        this.values = values;
        this.expiry = expiry;
    }
}
