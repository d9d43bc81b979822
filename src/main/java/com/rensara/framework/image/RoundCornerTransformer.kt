/*
 * Crops a bitmap by the margin on every side and rounds the corners of what is left. It does this
 * by painting the source through a shader onto a new ARGB_8888 bitmap.
 */
package com.rensara.framework.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/**
 * Rounds the corners by [radius] px after trimming [margin] px off each side. A radius of 0 keeps
 * square corners.
 */
class RoundCornerTransformer(private val radius: Int, private val margin: Int) : BitmapTransformer {

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width - 2 * margin
        val height = source.height - 2 * margin
        // The source comes back unchanged when trimming leaves nothing or there is nothing to do.
        // For example, a bitmap 100 px wide with margin 50 has width 0.
        if (width <= 0 || height <= 0 || (radius <= 0 && margin <= 0)) return source
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            // Shifting the shader by -margin makes output pixel (0,0) sample source pixel (margin,
            // margin), and that shift is what does the crop.
            setLocalMatrix(android.graphics.Matrix().apply { setTranslate(-margin.toFloat(), -margin.toFloat()) })
        }
        val r = radius.toFloat()
        Canvas(output).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        return output
    }
}
