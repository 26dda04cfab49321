/*
 * Checks three screens in isolation: the compass needle following sensor events, the about
 * screen's texts, and VisualizerView turning a waveform into line segments. The compass test sends
 * sensor readings whose heading is known and reads the needle's rotation. The visualizer test
 * records what the view draws through a Canvas subclass rather than comparing pixels.
 */
package com.valsavan.almusabahapro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void compassTurnsTheNeedleToTheHeadingWhileResumed() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        // Both sensors are registered with the sensor manager before the activity is built, so the
        // activity can find and listen to them during setup.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        ActivityController<Busla> controller = Robolectric.buildActivity(Busla.class).setup();
        Busla busla = controller.get();
        assertTrue(sensors.hasListener(busla, accelerometer) && sensors.hasListener(busla, magnetic));

        // Gravity only along z means the device is lying flat.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, 9.81f}).build());
        // lying flat with magnetic north to the device's right: it faces west, azimuth -90
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[] {30, 0, -30}).build());
        float rotation = busla.findViewById(R.id.needle).getRotation();
        // Folds the rotation into 0 to 360, so any turn equal to 90 degrees passes; an azimuth of
        // -90 puts the needle at 90.
        assertEquals(90f, (rotation % 360 + 360) % 360, 0.01f);

        controller.pause();
        // Pausing must drop every listener, not only these two.
        assertFalse(sensors.hasListener(busla));
    }

    @Test
    public void aboutShowsTheAppNameAndItsLine() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(about.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals(about.getString(R.string.about_text),
                ((TextView) about.findViewById(R.id.about_line)).getText().toString());
    }

    @Test
    public void visualizerDrawsOneSegmentBetweenEachPairOfNeighbouringSamples() {
        VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication());
        // A 400 by 256 view: x runs from 0 to 400 and a sample's value is its y.
        view.layout(0, 0, 400, 256);
        // Five samples give four segments, with x at 0, 100, 200, 300 and 400.
        assertSegments(view, 128, 192, 0, 255, 64);
        assertSegments(view, 64, 128, 192);
    }

    // with height 256 an unsigned sample s is drawn at y = s
    private static void assertSegments(VisualizerView view, int... samples) {
        byte[] bytes = new byte[samples.length];
        float[] expected = new float[(samples.length - 1) * 4];
        // 192 and 255 cast to negative bytes, so the expected y values hold only if the view reads
        // samples as unsigned.
        for (int i = 0; i < samples.length; i++) bytes[i] = (byte) samples[i];
        for (int i = 0; i < samples.length - 1; i++) {
            float[] segment = {400f * i / (samples.length - 1), samples[i],
                    400f * (i + 1) / (samples.length - 1), samples[i + 1]};
            System.arraycopy(segment, 0, expected, i * 4, 4);
        }
        // A one-element array lets the anonymous Canvas keep what it captured.
        float[][] drawn = new float[1][];
        view.updateVisualizer(bytes);
        // Both drawLines forms are overridden, so the points are captured whichever one the view
        // calls; the short form hands off to the ranged one.
        view.draw(new Canvas() {
            @Override
            public void drawLines(float[] pts, int offset, int count, Paint paint) {
                drawn[0] = Arrays.copyOfRange(pts, offset, offset + count);
            }

            @Override
            public void drawLines(float[] pts, Paint paint) {
                drawLines(pts, 0, pts.length, paint);
            }
        });
        // A delta of 0 demands exact coordinates.
        assertArrayEquals(expected, drawn[0], 0f);
    }
}
