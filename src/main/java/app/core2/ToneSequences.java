/*
 * Constant int-array patterns are shared through an interface; each begins with -1.
 */
package app.core2;

public interface ToneSequences
{
    public int[] beepPattern = new int[] {-1, 3};
    public int[] singlePattern = new int[] {-1};
    public int[] doublePattern = new int[] {-1, 4};
    public int[] pausePattern = new int[] {-1, 0};
}
