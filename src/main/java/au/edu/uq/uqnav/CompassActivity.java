package au.edu.uq.uqnav;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

/**
 * Full-screen compass that draws a north-south/east-west cross rotated by the device azimuth.
 */
public class CompassActivity extends AppCompatActivity implements SensorEventListener {

	/** View to draw a compass */
	public class CompassView extends View {
		Paint paint = new Paint();

		public CompassView(Context context) {
			super(context);
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			int centerx = width / 2;
			int centery = height / 2;
			canvas.drawLine(centerx, 0, centerx, height, paint);
			canvas.drawLine(0, centery, width, centery, paint);
			// Rotate the canvas with the azimuth
			if (orientation != null) {
				// The azimuth is in radians; this converts it to degrees and negates it so N
				// tracks magnetic north. Example: pi/2 gives -90 degrees.
				canvas.rotate(-orientation * 360 / (2 * 3.14159f), centerx, centery);
			}
			paint.setColor(Color.BLUE);
			// The lines are ±1000 px long so the rotated cross still covers typical screens.
			canvas.drawLine(centerx, -1000, centerx, +1000, paint);
			canvas.drawLine(-1000, centery, 1000, centery, paint);
			canvas.drawText("N", centerx + 5, centery - 10, paint);
			canvas.drawText("S", centerx - 10, centery + 15, paint);
			// The paint is reset to green so the next frame's fixed axes draw green again.
			paint.setColor(Color.GREEN);
		}
	}

	CompassView compassView;

	// record the compass picture angle turned
	Float orientation;
	// to store the sensor manager
	private SensorManager sensorManager;
	// record the magnetic sensor
	Sensor magnetometer;
	// record the accelerometer sensor
	Sensor accelerometer;

	float[] gravity;
	float[] geomagnetic;

	/** Called when the accuracy of the sensor has changed. */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		compassView = new CompassView(this);
		setContentView(compassView);
		// initialize your android device sensor capabilities
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/** Called when the activity is going into the background */
	@Override
	protected void onPause() {
		super.onPause();
		// unregister the sensor listeners
		sensorManager.unregisterListener(this);
	}

	/** Called when the activity is about to become visible. */
	@Override
	protected void onResume() {
		super.onResume();
		// when the activity is about to become visible, we register the listeners,
		// so that we can be notified about any sensor changes.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		// we also have to register for magnetic fields changes.
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
	}

	/** Called whenever a sensor has new values for us. */
	public void onSensorChanged(SensorEvent event) {
		// check the sensor type
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// These keep the event's values array by reference, not a copy of the readings.
			gravity = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values;
		}
		// A heading is computed only after both an accelerometer and a magnetometer reading have
		// arrived.
		if (gravity != null && geomagnetic != null) {
			float Rmat[] = new float[9];
			float Imat[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(Rmat, Imat, gravity, geomagnetic);
			// getRotationMatrix fails in free fall or strong magnetic interference. The previous
			// orientation is then kept.
			if (success) {
				float[] orientationValues = new float[3];
				SensorManager.getOrientation(Rmat, orientationValues);
				orientation = orientationValues[0]; // value between -pi..pi
				Log.d("myLog", "Compass Activity -> New Orientation = " + orientation.toString());
			}
		}
		// display it
		compassView.invalidate();
	}
}
