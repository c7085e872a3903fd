/*
 * Shows the view's drawable cropped to a centre-filled circle, with up to two concentric rings
 * drawn outside it. The constructor reads the ring thickness and two colours from XML attributes.
 * Each onDraw turns the drawable into a bitmap, paints it through a scaled shader, and then
 * strokes the rings with the same Paint.
 */
package com.dalvodor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvodor.activity.R;

/**
 * 圆形图片：把图片裁成圆形显示，可带内外两圈边框(roundedimageview 的
 * border_thickness、border_inside_color、border_outside_color)。
 * 是普通的 ImageView，可作为 Glide 的目标。
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	/**
	 * A colour of 0 means this ring is not drawn, and it takes no space from the image circle.
	 */
	private int borderInsideColor = 0;
	private int borderOutsideColor = 0;
	/**
	 * One Paint serves both the shader fill and the ring strokes, so onDraw clears the shader and
	 * resets the colour after each use.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn before layout gives a size; this also keeps toBitmap's size fallback
		// away from zero.
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		// Each drawn ring takes borderThickness from the radius, so the rings fit inside the
		// shorter side. For a 100x80 view with thickness 4 and both colours: diameter 80, radius
		// 40 - 8 = 32.
		int borders = (borderInsideColor != 0 ? 1 : 0) + (borderOutsideColor != 0 ? 1 : 0);
		int diameter = Math.min(w, h);
		float radius = diameter / 2f - borders * borderThickness;
		float cx = w / 2f;
		float cy = h / 2f;

		// 图片按中心裁剪铺满圆
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger of the two ratios makes the bitmap cover the circle's square. A 200x100
		// bitmap at radius 32 gets max(0.32, 0.64) = 0.64, which gives 128x64.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(m);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);

		// 边框：内圈紧贴图片，外圈在最外
		if (borderThickness > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderThickness);
			// A stroke is centred on its path, so adding half the thickness puts the inner ring's
			// inner edge on the image's edge. In the example above r is 34, then 38, and the outer
			// edge lands at 40.
			float r = radius + borderThickness / 2f;
			if (borderInsideColor != 0) {
				paint.setColor(borderInsideColor);
				canvas.drawCircle(cx, cy, r, paint);
				r += borderThickness;
			}
			if (borderOutsideColor != 0) {
				paint.setColor(borderOutsideColor);
				canvas.drawCircle(cx, cy, r, paint);
			}
			paint.setColor(Color.BLACK);
		}
	}

	/**
	 * A BitmapDrawable hands over its own bitmap. Any other drawable is drawn into a new ARGB_8888
	 * bitmap on every call, sized by its intrinsic size, or by the view when that size is not
	 * positive.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		return bitmap;
	}
}
