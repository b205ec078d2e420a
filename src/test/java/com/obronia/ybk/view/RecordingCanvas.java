/*
 * Subclasses Canvas so that a view's draw calls are recorded in four public lists rather than
 * painted, and count then tallies entries of one colour. Only these four overloads are overridden;
 * other draw calls reach Canvas unrecorded.
 */
package com.obronia.ybk.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Records what a view draws: the colour of every rect, line and path, and every text. */
public class RecordingCanvas extends Canvas {
	public final List<Integer> rects = new ArrayList<Integer>();
	public final List<Integer> lines = new ArrayList<Integer>();
	public final List<Integer> paths = new ArrayList<Integer>();
	public final List<String> texts = new ArrayList<String>();

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		// Only the paint colour is kept, so tests can count colours but not check positions.
		rects.add(paint.getColor());
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		lines.add(paint.getColor());
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		paths.add(paint.getColor());
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
	}

	public int count(List<Integer> colors, int color) {
		int n = 0;
		for (int c : colors) {
			if (c == color) {
				n++;
			}
		}
		return n;
	}

	/** Lets the view draw itself onto a new recording canvas. */
	public static RecordingCanvas of(View view) {
		RecordingCanvas canvas = new RecordingCanvas();
		// draw runs the view's whole drawing pass, onDraw included, onto this canvas.
		view.draw(canvas);
		return canvas;
	}
}
