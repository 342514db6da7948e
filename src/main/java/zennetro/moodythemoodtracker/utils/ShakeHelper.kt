/*
 * Detects shakes from accelerometer readings and reports them through one callback. The caller
 * sets the callback, then calls onResume to start sensor events and onPause to stop them.
 * onSensorChanged turns each reading into a force in units of gravity and fires the callback when
 * it passes the threshold, at least 500 ms after the previous one.
 */
package zennetro.moodythemoodtracker.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeHelper(context: Context?) : SensorEventListener {

    private val SHAKE_THRESHOLD = 2.7
    /**
     * Starts at construction time, so a shake within the first 500 ms is ignored.
     */
    private var lastShakeTime: Long = System.currentTimeMillis()
    private val shakeSlopTime = 500
    private val mSensorManager: SensorManager? = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val accelerometer: Sensor? = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private var onShakeListener: (() -> Unit)? = null

    fun addShakeListener(listener: () -> Unit) {
        onShakeListener = listener
    }

    fun onResume() {
        mSensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    fun onPause() {
        mSensorManager?.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {

        if (onShakeListener == null) return

        val ax = event?.values?.get(0)
        val ay = event?.values?.get(1)
        val az = event?.values?.get(2)

        if (ax == null && ay == null && az == null) return

        // Include the force of gravity (gets normalized)
        val fx = ax?.div(SensorManager.GRAVITY_EARTH)
        val fy = ay?.div(SensorManager.GRAVITY_EARTH)
        val fz = az?.div(SensorManager.GRAVITY_EARTH)

        if (fx == null && fy == null && fz == null) return

        // Gravity is not removed, so a device at rest reads about 1.0; e.g. (20, 15, 9.81) m/s²
        // gives about 2.04, 1.53 and 1.0, a magnitude near 2.74, which passes 2.7.
        val acceleration = sqrt(fx!! * fx + fy!! * fy + fz!! * fz)
        if (acceleration > SHAKE_THRESHOLD) {
            val now = System.currentTimeMillis()
            if (lastShakeTime + shakeSlopTime > now) {
                return
            }
            lastShakeTime = now
            onShakeListener?.invoke()
        }

    }


}
