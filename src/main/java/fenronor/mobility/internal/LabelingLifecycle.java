/*
 * Passes motion-trigger events to the owning LabelingManager: a trigger starts accelerometer
 * labeling, and a reset does nothing.
 */
package fenronor.mobility.internal;

public final class LabelingLifecycle
    implements TriggerListener
{

    private LabelingManager owner;

    LabelingLifecycle(LabelingManager labelingmanager)
    {
        owner = labelingmanager;
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public final void onTriggered()
    {
        owner.labeling.start();
    }
}
