/*
 * Tracks a finger across nine hit circles, keeping the chosen cells in order in mPattern and in
 * the mDrawn grid, so no dot is taken twice. Touch events feed addCellAt, which also takes a dot
 * jumped over in a straight line. Each addition, start and clear goes to the listener, with a copy
 * of the pattern where one is passed. The finished pattern stays on screen after the finger lifts
 * until clearPattern or the next touch, so the caller can switch it to Wrong in between. onDraw
 * paints lines, a trailing line to the finger while drawing, then the dots.
 */
package com.dratetro.DigitalTrust.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 gesture grid. The user draws a pattern by dragging across the dots; the listener hears the
 * start, each added dot and, when the finger lifts, the finished pattern.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid, row and column from 0 to 2.
     */
    public static final class Cell {
        /**
         * All nine cells are made once, so of hands out shared instances; a row or column outside
         * 0 to 2 fails with an ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell)) {
                return false;
            }
            Cell cell = (Cell) o;
            return row == cell.row && column == cell.column;
        }

        @Override
        public int hashCode() {
            // Distinct for each of the nine cells, from 0 for (0,0) to 8 for (2,2).
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /**
     * How the drawn pattern is shown: Correct while drawing, Wrong in red after a refusal.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_IDLE = Color.parseColor("#B0BEC5");
    private static final int COLOR_CORRECT = Color.parseColor("#1E5AA8");
    private static final int COLOR_WRONG = Color.parseColor("#E0483C");

    /**
     * mPattern keeps the order and mDrawn answers in one lookup whether a dot is taken;
     * clearPattern and addCell keep both in step.
     */
    private final List<Cell> mPattern = new ArrayList<>();
    private final boolean[][] mDrawn = new boolean[3][3];
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    /**
     * True from the first dot until the finger lifts or the pattern is cleared; only then does
     * onDraw draw the line to mTouchX, mTouchY.
     */
    private boolean mInProgress;
    private float mTouchX, mTouchY;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        // Also resets the mode to Correct, and tells the listener even when the pattern was
        // already empty.
        mPattern.clear();
        for (boolean[] row : mDrawn) {
            Arrays.fill(row, false);
        }
        mInProgress = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
        if (mListener != null) {
            mListener.onPatternCleared();
        }
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    /**
     * With input off, touches are refused and the shown pattern stays as it is.
     */
    public void disableInput() {
        mInputEnabled = false;
    }

    /**
     * The pattern as digits 1 to 9, row by row from the top left: (0,0), (1,1), (2,2) gives "159".
     */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (Cell cell : pattern) {
                // Row times three plus column plus one, so (1,2) gives 6. These are the same
                // digits LockIndicator.setPath reads.
                sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes a pattern left from the last attempt, which also tells the
                // listener it was cleared.
                if (!mPattern.isEmpty()) {
                    clearPattern();
                }
                mDisplayMode = DisplayMode.Correct;
                mTouchX = x;
                mTouchY = y;
                addCellAt(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last MOVE are checked one by one, so a fast swipe still
                // takes dots it crossed between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(x, y);
                mTouchX = x;
                mTouchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that never hit a dot reports nothing. Otherwise the trailing line stops
                // and the listener gets a copy, so later changes to the view's list do not reach
                // it.
                if (!mPattern.isEmpty()) {
                    mInProgress = false;
                    invalidate();
                    if (mListener != null) {
                        mListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern instead of reporting it.
                clearPattern();
                return true;
        }
        return false;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // Points off every dot and dots already taken add nothing, so each cell appears at most
        // once.
        if (cell == null || mDrawn[cell.getRow()][cell.getColumn()]) {
            return;
        }
        if (mPattern.isEmpty()) {
            mInProgress = true;
            if (mListener != null) {
                mListener.onPatternStart();
            }
        } else {
            // A straight jump over a dot, such as (0,0) to (0,2), takes the dot in between too.
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Both steps even means the jump spans two rows, two columns or both, so a dot lies
            // halfway. (0,0) to (2,2) gives steps 2 and 2 and middle (1,1); (2,0) to (0,0) gives
            // -2 and 0 and middle (1,0). Steps such as 2 and 1 add nothing extra. The middle goes
            // in before the target, so the listener hears two additions.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!mDrawn[middle.getRow()][middle.getColumn()]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        mDrawn[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mListener != null) {
            mListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    /**
     * The dot whose centre is within a third of a cell from (x, y), if any.
     */
    private Cell hitCell(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        // Indexes come from truncation: x equal to the width gives column 3 and is rejected, while
        // slightly negative values truncate to 0 and then fail the distance check.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // The hit radius is a third of the smaller cell side. In a 300 by 300 view the cells are
        // 100 and the radius about 33.3, so a touch at (140, 60), 10 and 10 from the centre (150,
        // 50), hits cell (0,1). The drawn dot's radius, 16.7 here, is half of that.
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private float centerX(int column) {
        return getWidth() / 3f * (column + 0.5f);
    }

    private float centerY(int row) {
        return getHeight() / 3f * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are half as wide as the dot radius. Taken dots and the lines use the mode's
        // colour, which is red only in Wrong.
        float radius = Math.min(getWidth(), getHeight()) / 3f / 6f;
        int active = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        mLinePaint.setColor(active);
        mLinePaint.setStrokeWidth(radius / 2);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), mLinePaint);
        }
        if (mInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mTouchX, mTouchY, mLinePaint);
        }

        // Dots are painted after the lines so they cover the line ends at their centres.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mDotPaint.setColor(mDrawn[row][column] ? active : COLOR_IDLE);
                canvas.drawCircle(centerX(column), centerY(row), radius, mDotPaint);
            }
        }
    }
}
