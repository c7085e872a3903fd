/*
 * Draws a bar chart of daily values onto a canvas. The constructor fixes the bar width, gap, chart
 * height and scale once from the data. onDraw then paints the axis with an arrow, one bar per
 * value with its number above it, and day labels below. The data array must hold at least one
 * element, because getMax reads data[0].
 */
package com.dalvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dalvodor.utils.DimenUtils;

public class DrawChartView extends View {

	Paint p = new Paint();
	Paint p1 = new Paint();
	Paint pFont = new Paint();
	private int[] data;
	private Context ctx;

	private double max;
	int left;
	int top;
	int right;

	int bottom;
	int w;
	int gap;
	int height;
	int maxWidth;
	int dateY;
	int fontY;
	int[] fontX;

	public DrawChartView(Context context, int[] data) {
		super(context);
		this.ctx = context;
		this.data = data;

		// 图表最大值(数据最大值加留白)
		max = getMax(data) * 1.0 + DimenUtils.dip2px(ctx, 20);
		w = DimenUtils.dip2px(ctx, 20);// 宽度
		gap = DimenUtils.dip2px(ctx, 10);// 间隔
		height = DimenUtils.dip2px(ctx, 200);// 高度
		fontY = DimenUtils.dip2px(ctx, 5);// 数据文字位移Y
		fontX = new int[] { DimenUtils.dip2px(ctx, 6), DimenUtils.dip2px(ctx, 2), DimenUtils.dip2px(ctx, -3) }; // 数据文字位移X
		// The axis sits one pixel below the chart height, so a value of zero still gives a bar one
		// pixel tall, from top = height to bottom = height + 1.
		bottom = height + 1;
		maxWidth = data.length * (w + gap + 1);
		dateY = bottom + DimenUtils.dip2px(ctx, 20);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画坐标
		p.setColor(Color.parseColor("#17b5e6"));
		p.setStyle(Paint.Style.FILL);
		// 画箭头
		p1.setColor(Color.parseColor("#17b5e6"));
		p1.setStyle(Paint.Style.FILL);
		p1.setAntiAlias(true);
		// 文字画笔
		pFont.setColor(Color.parseColor("#666666"));
		pFont.setTextSize(DimenUtils.sp2px(ctx, 14));
		pFont.setAntiAlias(true);

		// 画X轴
		canvas.drawLine(0, bottom, maxWidth, bottom, p);// 水平轴
		canvas.drawLine(maxWidth - 15, bottom - 8, maxWidth, bottom, p1);
		canvas.drawLine(maxWidth - 15, bottom + 8, maxWidth, bottom, p1);
		for (int i = 0; i < data.length; i++) {
			left = gap + (w + gap) * i;// 左边距
			// Bars scale against max, which includes the padding, so the tallest bar stops short
			// of the top. If max came to 100 and height to 200, a value of 50 gives top = 200 -
			// 100 = 100.
			top = height - (int) (data[i] * 1.0 / max * height);
			right = left + w;

			canvas.drawRect(left, top, right, bottom, p);// 画柱形图(竖状)
			// fontX has three offsets picked by the printed length; longer values take the last.
			canvas.drawText(data[i] + "", left + fontX[Math.min(getLength(data[i]), fontX.length) - 1], top - fontY, pFont);
		}

		// 画X轴日期
		pFont.setColor(Color.parseColor("#17b5e6"));
		int[] arr = { 1, 5, 10, 15, 20, 25 };
		for (int i = 0; i < arr.length; i++) {
			// Day d lines up with the bar at index d - 1, so the labels sit under the 1st, 5th,
			// 10th and later bars; day 30 is added only when there are at least 30 bars.
			left = gap + (arr[i] - 1) * (w + gap);
			canvas.drawText(arr[i] + "", left + fontX[getLength(arr[i]) - 1], dateY, pFont);
		}
		if (data.length >= 30) {
			left = gap + (w + gap) * 29;
			canvas.drawText(30 + "", left + fontX[1], dateY, pFont);
		}
		left = (w + gap) * 31;
		canvas.drawText("克/日", left, dateY, pFont);
	}

	/**
	 * 返回最大值
	 */
	private int getMax(int[] data) {
		int max = data[0];
		for (int i = 1; i < data.length; i++) {
			if (data[i] > max) {
				max = data[i];
			}
		}
		return max;
	}

	private int getLength(int number) {
		String s = number + "";
		return s.length();
	}

}
