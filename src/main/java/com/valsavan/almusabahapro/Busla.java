/*
 * Points a needle image north from the device sensors. onCreate looks up the default accelerometer
 * and magnetic field sensors. onResume registers this activity for each sensor that exists, and
 * onPause unregisters it so no readings arrive while the screen is hidden. onSensorChanged keeps
 * the latest reading of each sensor and, once it has both, derives the heading and turns the
 * needle.
 */
package com.valsavan.almusabahapro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Compass: turns the needle to north from the accelerometer and magnetic field readings.
 */
public class Busla extends AppCompatActivity implements SensorEventListener {

    SensorManager sensorManager;
    Sensor accelerometer, magnetometer;
    ImageView needle;

    /**
     * Latest accelerometer reading. It stays null until the first event arrives, and until then
     * the heading step is skipped.
     */
    float[] gravity;
    float[] geomagnetic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busla);

        needle = findViewById(R.id.needle);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDefaultSensor returns null on a device without that sensor, so registration is
        // skipped for it.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the event's values array may be reused for later events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }

        if (gravity != null && geomagnetic != null) {
            float[] rotation = new float[9];
            float[] inclination = new float[9];
            // getRotationMatrix returns false when the two readings give no usable matrix (for
            // example in free fall), and the needle then keeps its last angle.
            if (SensorManager.getRotationMatrix(rotation, inclination, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                // orientation[0] is the azimuth in radians, clockwise from magnetic north. Turning
                // the needle by its negative keeps it on north; facing east (90°) turns it to
                // -90°.
                needle.setRotation(-(float) Math.toDegrees(orientation[0]));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
