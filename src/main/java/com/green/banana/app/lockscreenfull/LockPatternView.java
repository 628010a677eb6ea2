/*
 * Turns touch events into an ordered list of distinct grid cells, and draws the grid, the path
 * between the chosen cells and a trailing line to the finger. onTouchEvent passes each touch point
 * to addCellAt, including the history points batched into a move. addCellAt hit-tests the point
 * against the nine cell centres and reports each new cell to the listener. Geometry is recomputed
 * from the current size and padding on every call, so touches and drawing follow layout changes.
 * The listener receives the same list the view keeps, so that list changes with the next drawing.
 */
package com.green.banana.app.lockscreenfull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid on which the user draws a pattern by touch. A touch within a third of a cell's size
 * from a cell's centre adds that cell, each cell once per pattern. getCells() is the view's own
 * list of the pattern, cleared and not replaced when a new drawing starts.
 */
public class LockPatternView extends View {

	/**
	 * A grid position. Two cells with the same row and column are equal, and cells.contains and
	 * List.equals on whole patterns rely on this.
	 */
	public static final class PatternCell {
		private final int row;
		private final int column;

		public PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof PatternCell && ((PatternCell) other).row == row
					&& ((PatternCell) other).column == column;
		}

		@Override
		public int hashCode() {
			// row * 3 + column gives 0 to 8 across the grid, so each cell gets its own hash,
			// consistent with equals.
			return row * 3 + column;
		}
	}

	/**
	 * The colour of the drawn path.
	 */
	public enum DisplayMode {
		RED(Color.RED), ORANGE(0xFFFF9800), YELLOW(Color.YELLOW), GREEN(Color.GREEN);

		final int color;

		DisplayMode(int color) {
			this.color = color;
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<PatternCell> pattern);

		void onPatternDetected(List<PatternCell> pattern);
	}

	/**
	 * The pattern in drawing order; addCellAt keeps it free of duplicates.
	 */
	private final List<PatternCell> cells = new ArrayList<PatternCell>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.GREEN;
	private boolean tactileFeedback = true;
	private boolean stealthMode;
	private boolean drawing;
	/**
	 * The last touch point, used by onDraw for the trailing line while drawing is true.
	 */
	private float touchX, touchY;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.LTGRAY);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public List<PatternCell> getCells() {
		return cells;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	/**
	 * In stealth mode the cells are still taken, but no path is drawn.
	 */
	public void setInStealthMode(boolean stealth) {
		stealthMode = stealth;
		invalidate();
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	private void addCellAt(float x, float y) {
		// The hit radius is a third of the smaller cell side, so no two hit circles overlap and
		// one point adds at most one cell. Example: a 300 by 300 view with no padding has centres
		// at 50, 150 and 250 and a radius of about 33.3. A touch at (60, 40) is about 14.1 from
		// (50, 50) and adds cell 0,0, while a touch at (100, 100) is about 70.7 from every nearby
		// centre and adds nothing. Only the given point is tested.
		float hitRadius = Math.min(cellWidth(), cellHeight()) / 3f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				PatternCell cell = new PatternCell(row, column);
				if (Math.hypot(x - centerX(column), y - centerY(row)) <= hitRadius
						&& !cells.contains(cell)) {
					cells.add(cell);
					if (tactileFeedback) {
						performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
								HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
					}
					if (listener != null) {
						listener.onPatternCellAdded(cells);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch discards the previous pattern, and onPatternCleared fires only if there
			// was one.
			if (!cells.isEmpty()) {
				cells.clear();
				if (listener != null) {
					listener.onPatternCleared();
				}
			}
			drawing = true;
			if (listener != null) {
				listener.onPatternStart();
			}
			addCellAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				// The history holds the samples batched into this move event; testing them too
				// catches cells passed between events.
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				// A touch that lifts without hitting any cell reports nothing.
				if (!cells.isEmpty() && listener != null) {
					listener.onPatternDetected(cells);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			cells.clear();
			if (listener != null) {
				listener.onPatternCleared();
			}
			break;
		default:
			break;
		}
		// While the view is enabled, every event is redrawn and consumed, even an action the
		// switch ignores.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dot radius is an eighth of the smaller cell side and the stroke is half of that, so
		// a 100-pixel cell gives 12.5 and 6.25.
		float radius = Math.min(cellWidth(), cellHeight()) / 8f;
		pathPaint.setColor(displayMode.color);
		pathPaint.setStrokeWidth(radius / 2f);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// In stealth mode every dot stays grey, and the return below skips every line.
				boolean shown = !stealthMode && cells.contains(new PatternCell(row, column));
				dotPaint.setColor(shown ? displayMode.color : Color.LTGRAY);
				canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
			}
		}
		if (stealthMode) {
			return;
		}
		for (int i = 1; i < cells.size(); i++) {
			PatternCell from = cells.get(i - 1);
			PatternCell to = cells.get(i);
			canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
					centerX(to.getColumn()), centerY(to.getRow()), pathPaint);
		}
		if (drawing && !cells.isEmpty()) {
			PatternCell last = cells.get(cells.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY,
					pathPaint);
		}
	}
}
