/*
 * Callback interface with one method that receives a selected ImeKey.
 */
package app.calc;

public interface SelectionListener
{
    void onSelected(ImeKey key);
}
