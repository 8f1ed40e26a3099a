// Stand-in for markushi android-ui's at.markushi.ui.action.Action (library not served by any
// registry): an icon made of three lines that an ActionView draws and morphs between.
package at.markushi.ui.action;

/**
 * Each line is {startX, startY, endX, endY} on a unit square (0..1); a line whose ends meet is
 * not drawn.
 */
public abstract class Action {

    public static final int LINE_COUNT = 3;

    private final float[][] mLines;

    protected Action(float[][] lines) {
        if (lines.length != LINE_COUNT) {
            throw new IllegalArgumentException("An action has " + LINE_COUNT + " lines");
        }
        mLines = lines;
    }

    public float[] getLine(int index) {
        return mLines[index];
    }
}
