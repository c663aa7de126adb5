/*
 * Pairs an int with a text label, both stored as given.
 */
package unnamed;

public class TaggedValue
{
    public int value;
    public String label;

    public TaggedValue(int v, String l)
    {
        this.value = v;
        this.label = l;
    }
}
