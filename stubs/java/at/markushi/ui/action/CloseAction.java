// Stand-in for markushi android-ui's at.markushi.ui.action.CloseAction (library not served by any
// registry): a close cross.
package at.markushi.ui.action;

public class CloseAction extends Action {

    public CloseAction() {
        super(new float[][] {
                { 0.25f, 0.25f, 0.75f, 0.75f },
                { 0.25f, 0.75f, 0.75f, 0.25f },
                { 0.5f, 0.5f, 0.5f, 0.5f },
        });
    }
}
