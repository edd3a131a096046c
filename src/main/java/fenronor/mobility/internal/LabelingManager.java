/*
 * Connects accelerometer labeling to its sensor inputs, its label flags and a trace file. The
 * constructor builds the callbacks and helpers, then registers for activity confidences on the
 * SensorLocationHub. Confidences flow through sampleListener into labeling. The hub registers
 * motion triggers with lifecycle as their listener. Each finished label is flagged in prefs and
 * appended as a serialized trace. reset clears labeling state, flags and the store's cache. stop
 * unregisters the motion trigger and then the activity listener.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.accelerometerlabeling.AccelerometerLabelingImpl;
import fenronor.pd.service.accelerometerlabeling.Label;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

public final class LabelingManager
{

    private final AccelerometerLabelingImpl.LabelListener labelListener;
    final LabelPreferences prefs;
    public final MobilityDataStore storage;
    private final MotionTrigger motionTrigger;
    public final LabelingLifecycle lifecycle;
    public final ActivityListener sampleListener;
    public final DispatcherHolder scheduler;
    public final AccelerometerLabelingImpl labeling;
    public SensorLocationHub executor;

    public LabelingManager(MobilityService mobilityservice, SensorLocationHub sensorlocationhub, 
            Sample sample)
    {
        // The anonymous classes read prefs, storage, executor and labeling when they are called,
        // not when they are built, so they depend on the constructor having assigned those fields
        // first.
        labelListener = new AccelerometerLabelingImpl.LabelListener() {

            @Override
            public final void onLabeled(ArrayList samples, Label label)
            {
                // commit writes synchronously, so the flag is stored before the trace is written,
                // and from then on LabelPreferences.accepts returns true for this label.
                prefs.prefs.edit().putBoolean(label.name(), true).commit();
                String serialized = MobilityDataStore.serializeTrace(samples, label, AccelerometerLabelingImpl.ActivationMode.AUTOMATIC);
                try
                {
                    // MODE_APPEND puts each new trace after the earlier ones instead of replacing
                    // the file.
                    FileOutputStream outputstream = storage.service.openFileOutput(MobilityDataStore.decodeString(16, 14, '\u99BF').intern(), Context.MODE_APPEND);
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(outputstream);
                    outputstreamwriter.write(serialized);
                    outputstreamwriter.close();
                    outputstream.close();
                }
                catch (IOException ioexception)
                {
                    // If writing fails, the trace is dropped and only the message is logged; the
                    // flag set above stays set.
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, MobilityDataStore.decodeString(38, 222, '\uAEF3').intern(), ioexception.getMessage());
                }
            }
        }
;
        motionTrigger = new MotionTrigger() {

            @Override
            public final void requestUpdates(int confidenceThreshold, int countThreshold, long windowMillis)
            {
                // Each request is wrapped in a FutureTask and given to the hub's runAndGet, with
                // lifecycle as the listener to register.
                executor.runAndGet(new FutureTask(new RequestMotionTriggerTask(executor, lifecycle, confidenceThreshold, countThreshold, windowMillis)));
            }

            @Override
            public final void removeUpdates()
            {
                executor.runAndGet(new FutureTask(new RemoveMotionTriggerTask(executor, lifecycle)));
            }

            @Override
            public final boolean isEnabled()
            {
                // The cast assumes that the hub's MOTION_STATE entry is a BooleanSensorData.
                return ((BooleanSensorData)executor.eventSink.sensorDataByType.get(SensorType.MOTION_STATE)).enabled;
            }
        }
;
        lifecycle = new LabelingLifecycle(this);
        sampleListener = new ActivityListener() {

            @Override
            public final void onActivityConfidences(long timeMillis, int values[])
            {
                labeling.addSamples(timeMillis, values);
            }
        }
;
        scheduler = new DispatcherHolder(sensorlocationhub);
        // executor must be assigned before labeling is built, because that line reads
        // executor.eventSink.
        executor = sensorlocationhub;
        prefs = new LabelPreferences(mobilityservice);
        labeling = new AccelerometerLabelingImpl(labelListener, prefs, motionTrigger, sample, executor.eventSink);
        storage = new MobilityDataStore(mobilityservice);
        // Activity updates are registered last, so any confidence that reaches sampleListener
        // finds labeling already built.
        sensorlocationhub.runAndGet(new FutureTask(new RequestActivityUpdatesTask(sensorlocationhub, sampleListener, sample.timeMillis)));
    }

    public final void configure(Sample sample)
    {
        labeling.configure(sample);
    }

    public final void reset()
    {
        labeling.reset();
        // Clearing removes every label flag, so accepts returns false for all labels afterwards.
        prefs.prefs.edit().clear().commit();
        storage.clearCache();
    }

    public final void stop()
    {
        executor.runAndGet(new FutureTask(new RemoveMotionTriggerTask(executor, lifecycle)));
        executor.runAndGet(new FutureTask(new RemoveActivityUpdatesTask(executor, sampleListener)));
    }


}
