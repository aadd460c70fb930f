/*
 * Paints one string through a Paint set up at construction with colour, centre alignment, pixel
 * size and the font's typeface, later changed only by alpha and colour filter. setPadding fills a
 * Rect that the intrinsic size and draw both read on every call, and the companion hands every
 * drawable of one font the same Typeface.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A glyph of a font in the app's assets (size in dp, one colour), drawn in the middle of its bounds less the
 * padding.
 */
class FontIconDrawable(context: Context?, font: String, private val text: String?, size: Int, color: Int) : Drawable() {

    constructor(context: Context?, text: String, size: Int, color: Int) : this(context, ICON_FONT, text, size, color)

    private val padding = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textAlign = Paint.Align.CENTER
        // Size is in dp, so 20 at density 2 gives 40 px; without a context it stays 20 px and the
        // default typeface is kept.
        textSize = size * (context?.resources?.displayMetrics?.density ?: 1f)
        if (context != null) {
            typeface = getTypeface(context, font)
        }
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding.set(left, top, right, bottom)
    }

    /**
     * A null text measures as empty, leaving only the horizontal padding.
     */
    override fun getIntrinsicWidth() = paint.measureText(text.orEmpty()).toInt() + padding.left + padding.right

    override fun getIntrinsicHeight() = paint.textSize.toInt() + padding.top + padding.bottom

    override fun draw(canvas: Canvas) {
        val text = text ?: return
        val area = Rect(bounds.left + padding.left, bounds.top + padding.top, bounds.right - padding.right, bounds.bottom - padding.bottom)
        // The baseline moves from the centre by half of descent plus ascent: ascent -30 and
        // descent 10 put it 10 px below the centre, which centres the glyph's box vertically.
        canvas.drawText(text, area.exactCenterX(), area.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        /** The app's icon font. */
        const val ICON_FONT = "zc-app-brand-icons.ttf"

        // read once per font: each icon view and drawable uses it
        private val typefaces = HashMap<String, Typeface>()

        fun getTypeface(context: Context, font: String): Typeface = typefaces.getOrPut(font) { Typeface.createFromAsset(context.assets, font) }
    }
}
