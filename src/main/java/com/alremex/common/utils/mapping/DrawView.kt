/*
 * Records one finger stroke as both a drawable Path and a list of points. Touch-down clears the
 * previous stroke and starts both, each move extends them, and lifting the finger adds the last
 * point and hands a copy of the list to the callback. onDraw paints the path as a red, 8-pixel,
 * round-capped line, and each handled touch event invalidates the view so the new segment shows.
 */
package com.alremex.common.utils.mapping

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.alremex.common.GenericCallback

/**
 * A clear overlay the user draws a line on with a finger. When the finger lifts, the callback gets
 * the stroke's screen points; the line stays shown until [clear].
 */
class DrawView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 8f
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val path = Path()
    /**
     * Kept in step with path: each point added to the path is added here too, so the callback gets
     * the vertices that were drawn.
     */
    private val points = ArrayList<PointF>()
    private var callback: GenericCallback<List<PointF>>? = null

    fun setCallback(callback: GenericCallback<List<PointF>>) {
        this.callback = callback
    }

    fun clear() {
        path.reset()
        points.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Starting a stroke wipes the previous one, so only the latest stroke is kept.
                clear()
                path.moveTo(event.x, event.y)
                points.add(PointF(event.x, event.y))
            }
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                points.add(PointF(event.x, event.y))
            }
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                points.add(PointF(event.x, event.y))
                // A copy goes out, so the next touch-down's clear() cannot empty the list the
                // callback received.
                callback?.done(ArrayList(points))
            }
            else -> return false
        }
        invalidate()
        // Returning true for ACTION_DOWN keeps the gesture's MOVE and UP events coming to this
        // view. Other actions, such as cancel, return false and leave the path as it is.
        return true
    }
}
