// Stand-in for markushi android-ui's at.markushi.ui.action.BackAction (library not served by any
// registry): a left-pointing back arrow.
package at.markushi.ui.action;

public class BackAction extends Action {

    public BackAction() {
        super(new float[][] {
                { 0.2f, 0.5f, 0.5f, 0.2f },
                { 0.2f, 0.5f, 0.5f, 0.8f },
                { 0.2f, 0.5f, 0.8f, 0.5f },
        });
    }
}
