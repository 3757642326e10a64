/*
 * Draws a rounded-rectangle outline behind a composable. The outline is painted with a horizontal
 * gradient that has a narrow near-white band, and a dash effect makes its visible length grow from
 * zero to the full perimeter. When shimmer is allowed and reduced animations are off, readings
 * from the rotation-vector sensor rotate and shift the gradient, so the bright band moves as the
 * device tilts. The size captured by onSizeChanged sets both the gradient width and the animation
 * target. drawBehind reads the rotation, the animation progress and the size on every frame.
 */
package com.brivitra.patientengagement.core.compose.modifiers

import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.ColorUtils

import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

fun Modifier.shimmeringBorder(
    borderColor: Color,
    strokeWidth: Float = 6f,
    cornerRadius: Float = 25f,
    topOffset: Int = 0,
    animate: Boolean = true,
    shouldShimmer: Boolean = true
): Modifier = composed {
    val context = LocalContext.current
    // Azimuth, pitch and roll in degrees, written by the sensor listener and read while drawing;
    // they stay at zero when no listener is registered.
    val rotationAngle = remember { mutableStateOf(Triple(0f, 0f, 0f)) }
    val size = remember { mutableStateOf(IntSize.Zero) }
    // Current visible dash length in pixels, running from 0 up to the perimeter estimate.
    val animatable = remember { Animatable(0f) }
    // Records that the trace has played once, so a later size change snaps to full length instead
    // of replaying it.
    val hasCompletedAnimation = remember { mutableStateOf(false) }

    // Keyed on width and color only: a height change keeps the old shader, since the gradient runs
    // along x alone.
    val shimmerSweepGradient = remember(size.value.width, borderColor) {
        val shimmerColor = borderColor.toArgb()
        val shimmerBright = ColorUtils.blendARGB(shimmerColor, Color.White.toArgb(), 0.95f)
        // The stops at 0.45, 0.5 and 0.55 put the bright band in the middle tenth of the width,
        // and CLAMP extends the base color beyond both sides.
        LinearGradient(
            0f, 0f, size.value.width.toFloat(), 0f,
            intArrayOf(shimmerColor, shimmerBright, shimmerColor),
            floatArrayOf(0.45f, 0.5f, 0.55f),
            Shader.TileMode.CLAMP
        )
    }

    // Checked at composition time; the Unit-keyed effect registers the listener once and does not
    // re-register while it stays in composition.
    if (shouldShimmer && !AccessibilityUtil.isReduceAnimationsEnabled(context)) {
        DisposableEffect(Unit) {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            // With no sensor manager or no rotation-vector sensor, the effect returns a no-op
            // disposer and the rotation stays at zero.
            val rotationVector = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return@DisposableEffect onDispose {}

            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent?) {
                    event?.let {
                        val rotationMatrix = FloatArray(9)
                        // Converts the rotation vector to a 3x3 matrix, then getOrientation gives
                        // azimuth, pitch and roll in radians, which are converted to degrees.
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, it.values)
                        val orientation = FloatArray(3)
                        SensorManager.getOrientation(rotationMatrix, orientation)
                        val x = Math.toDegrees(orientation[0].toDouble()).toFloat()
                        val y = Math.toDegrees(orientation[1].toDouble()).toFloat()
                        val z = Math.toDegrees(orientation[2].toDouble()).toFloat()
                        rotationAngle.value = Triple(x, y, z)
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }

            sensorManager.registerListener(listener, rotationVector, SensorManager.SENSOR_DELAY_GAME)
            onDispose { sensorManager.unregisterListener(listener) }
        }
    }

    // Restarts whenever animate toggles or a new size is measured.
    LaunchedEffect(animate, size.value) {
        // Zeroing the dash hides the outline, and clearing the flag makes the trace replay when
        // animation is turned back on.
        if (!animate) {
            animatable.snapTo(0f)
            hasCompletedAnimation.value = false
            return@LaunchedEffect
        }
        // Suspends until the first non-zero measurement, because the target length depends on the
        // size.
        snapshotFlow { size.value }
            .filter { it != IntSize.Zero }
            .first()
        // Approximates the perimeter from the full bounds, e.g. 200x100 gives (200+100)*2 = 600
        // pixels.
        val totalLength = (size.value.width + size.value.height) * 2f
        if (hasCompletedAnimation.value) {
            animatable.snapTo(totalLength)
        } else {
            animatable.snapTo(0f)
            animatable.animateTo(totalLength, animationSpec = tween(durationMillis = 2000))
            hasCompletedAnimation.value = true
        }
    }
    this.then(
        Modifier
            .onSizeChanged { size.value = it }
            .drawBehind {
                // Wraps x into [-m/2, m/2). For example, x=350 and m=400 give (350+200)%400=150,
                // and 150-200 = -50.
                fun modSym(x: Float, m: Float): Float {
                    val mod = (x + m / 2f) % m
                    return (if (mod < 0f) mod + m else mod) - m / 2f
                }
                // Roll times 10 wraps within plus or minus one view width, and pitch times 10
                // within plus or minus 1.25 heights, so large tilts cycle the band instead of
                // pushing it off screen.
                val modOffsetX = modSym(rotationAngle.value.third * 10f, this.size.width * 2f)
                val modOffsetY = modSym(rotationAngle.value.second * 10f, this.size.height * 2.5f)
                val matrix = Matrix().apply {
                    val cx = this@drawBehind.size.width / 2f
                    val cy = this@drawBehind.size.height / 2f
                    // Rotating by 45 minus the azimuth about the center tilts the band diagonally
                    // and turns it with the heading; the translation then slides it.
                    postRotate(45f - rotationAngle.value.first, cx, cy)
                    postTranslate(-modOffsetX, modOffsetY)
                }
                shimmerSweepGradient.setLocalMatrix(matrix)

                val animatedOffset = Paint().apply {
                    style = Paint.Style.STROKE
                    this.strokeWidth = strokeWidth
                    shader = shimmerSweepGradient
                    val total = ((this@drawBehind.size.width + this@drawBehind.size.height) * 2f)
                    // The dash pattern is on for animatable.value and off for a whole perimeter,
                    // so only the first animatable.value pixels of the path show; at the full
                    // value the entire outline is drawn.
                    pathEffect = DashPathEffect(floatArrayOf(animatable.value, total), 0f)
                }
                // Insetting by half the stroke keeps the stroke inside the bounds, and topOffset
                // pushes the top edge further down.
                val tweakedRect = RectF(
                    strokeWidth / 2f,
                    strokeWidth / 2f,
                    this.size.width - strokeWidth / 2f,
                    this.size.height - strokeWidth / 2f
                ).apply { top += (topOffset + (strokeWidth / 2f)) }
                // The trace starts 70 pixels in from the left along the top edge and runs
                // clockwise.
                val pathStartInset = 70f
                val path = Path().apply {
                    moveTo(tweakedRect.left + pathStartInset, tweakedRect.top)
                    lineTo(tweakedRect.right - cornerRadius, tweakedRect.top)
                    // Each corner is a 90-degree sweep of an oval cornerRadius on a side; arcTo
                    // with forceMoveTo false joins it to the current point with a straight line.
                    arcTo(RectF(tweakedRect.right - cornerRadius, tweakedRect.top, tweakedRect.right, tweakedRect.top + cornerRadius), 270f, 90f, false)
                    lineTo(tweakedRect.right, tweakedRect.bottom - cornerRadius)
                    arcTo(RectF(tweakedRect.right - cornerRadius, tweakedRect.bottom - cornerRadius, tweakedRect.right, tweakedRect.bottom), 0f, 90f, false)
                    lineTo(tweakedRect.left + cornerRadius, tweakedRect.bottom)
                    arcTo(RectF(tweakedRect.left, tweakedRect.bottom - cornerRadius, tweakedRect.left + cornerRadius, tweakedRect.bottom), 90f, 90f, false)
                    lineTo(tweakedRect.left, tweakedRect.top + cornerRadius)
                    arcTo(RectF(tweakedRect.left, tweakedRect.top, tweakedRect.left + cornerRadius, tweakedRect.top + cornerRadius), 180f, 90f, false)
                    // close() adds the final top-edge segment back to the starting inset, which is
                    // the last part the dash reveals.
                    close()
                }
                // Drawn on the native canvas because the Paint, Path and shader are
                // android.graphics objects; a new Paint and Path are built on every frame.
                drawContext.canvas.nativeCanvas.drawPath(path, animatedOffset)
            }
    )
}
