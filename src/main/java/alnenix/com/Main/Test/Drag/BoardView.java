/*
 * addColumn wires each column's adapter to startDrag through a DragCallback that captures that
 * column's RecyclerView. While a drag runs, dispatchTouchEvent keeps every event from the children
 * and sends MOVE to moveDrag and UP or CANCEL to endDrag, all working on the shared touch
 * position, offsets and dragColumn/dragRow. A DragItem must be set with setCustomDragItem before
 * any drag; without one, startDrag refuses. Column widths follow the board's width through
 * onSizeChanged.
 */
package alnenix.com.Main.Test.Drag;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Columns of items side by side in a horizontal scroller. An item whose adapter starts a drag
 * follows the finger as the DragItem's view; it moves inside its column, or into another column,
 * as the finger passes over the rows, and the listener hears where it started and ended.
 */
public class BoardView extends FrameLayout {

    public interface BoardListener {
        void onItemDragStarted(int column, int row);

        void onItemPositionChanged(int column, int row);

        void onItemDragEnded(int oldColumn, int oldRow, int newColumn, int newRow);
    }

    /**
     * SCROLL_STEP is in pixels per MOVE event; DROP_DURATION is the drop animation time in
     * milliseconds.
     */
    private static final int SCROLL_STEP = 20;
    private static final int DROP_DURATION = 250;

    private final HorizontalScrollView scroller;
    private final LinearLayout columnsLayout;
    private final ArrayList<LinearLayout> columns = new ArrayList<LinearLayout>();
    private final ArrayList<RecyclerView> lists = new ArrayList<RecyclerView>();
    private BoardListener boardListener;
    private DragItem dragItem;
    private boolean snapToColumnsWhenScrolling = true;
    private boolean snapToColumnWhenDragging = true;
    private boolean snapDragItemToTouch = true;

    private boolean dragging = false;
    /**
     * -1 means no item is being dragged; the same value clears an adapter's dragging id.
     */
    private long draggingId = -1L;
    /**
     * start* keep where the drag began, for onItemDragEnded; drag* follow the item's current
     * column and row.
     */
    private int startColumn, startRow, dragColumn, dragRow;
    /**
     * touchX and touchY are the latest touch position in board coordinates. The offsets are the
     * distance from the drag view's top-left corner to the finger.
     */
    private float touchX, touchY, offsetX, offsetY;

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        columnsLayout = new LinearLayout(context);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(columnsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSnapToColumnsWhenScrolling(boolean snap) {
        snapToColumnsWhenScrolling = snap;
    }

    public void setSnapToColumnWhenDragging(boolean snap) {
        snapToColumnWhenDragging = snap;
    }

    public void setSnapDragItemToTouch(boolean snap) {
        snapDragItemToTouch = snap;
    }

    public void setCustomDragItem(DragItem item) {
        dragItem = item;
    }

    public void setBoardListener(BoardListener listener) {
        boardListener = listener;
    }

    /**
     * Adds a column showing the adapter's items under the optional header. Each column is as wide
     * as the board.
     */
    public void addColumn(DragAdapter adapter, View header, boolean hasFixedItemSize) {
        final RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(hasFixedItemSize);
        list.setAdapter(adapter);
        adapter.setListener(new DragAdapter.DragCallback() {
            @Override
            public boolean startDrag(View itemView, long itemId) {
                // Each callback passes its own list, so startDrag can find the column from
                // lists.indexOf.
                return BoardView.this.startDrag(list, itemView, itemId);
            }

            @Override
            public boolean isLocked() {
                // Reports true while any drag is running anywhere on the board.
                return dragging;
            }
        });

        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        if (header != null)
            column.addView(header);
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Before the first layout the board's width is 0, so the screen width is used until
        // onSizeChanged sets the real one.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        columnsLayout.addView(column, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        columns.add(column);
        lists.add(list);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (LinearLayout column : columns)
            column.getLayoutParams().width = w;
        columnsLayout.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before anything else, so startDrag, reached from the adapter inside
        // super.dispatchTouchEvent, reads the current touch.
        touchX = ev.getX();
        touchY = ev.getY();
        int action = ev.getActionMasked();
        if (dragging) {
            if (action == MotionEvent.ACTION_MOVE)
                moveDrag();
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                endDrag();
            // Consumed: the columns and scroller see nothing while a drag runs.
            return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (snapToColumnsWhenScrolling && action == MotionEvent.ACTION_UP && !columns.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the scroller finishes handling the UP first. With the board 1000
                    // wide and scrollX 1400, x is 1900; columns with right edges 1000, 2000 and
                    // 3000 give column 1, which scrolls to its left edge, 1000.
                    scrollToColumn(columnAt(scroller.getScrollX() + getWidth() / 2f));
                }
            });
        }
        return handled;
    }

    private boolean startDrag(RecyclerView list, View itemView, long itemId) {
        DragAdapter adapter = (DragAdapter) list.getAdapter();
        int row = adapter.getPositionForId(itemId);
        // Refuses a second drag, a board with no DragItem, or an id the adapter cannot place (row
        // < 0).
        if (dragging || dragItem == null || row < 0)
            return false;
        dragging = true;
        draggingId = itemId;
        startColumn = dragColumn = lists.indexOf(list);
        startRow = dragRow = row;

        View dragView = dragItem.getDragItemView();
        // The one drag view is reused for every drag, so it is detached from wherever it last was.
        if (dragView.getParent() != null)
            ((ViewGroup) dragView.getParent()).removeView(dragView);
        dragItem.onBindDragView(itemView, dragView);
        dragItem.onMeasureDragView(itemView, dragView);
        float[] itemPos = positionInBoard(itemView);
        // Snapping centers the view on the finger. Otherwise the grab point is kept: with a touch
        // at x 150 and the item at x 100, offsetX is 50, and the view starts exactly over the
        // item.
        if (snapDragItemToTouch) {
            offsetX = dragView.getMeasuredWidth() / 2f;
            offsetY = dragView.getMeasuredHeight() / 2f;
        } else {
            offsetX = touchX - itemPos[0];
            offsetY = touchY - itemPos[1];
        }
        // Added after the scroller, so it draws above the columns.
        addView(dragView);
        placeDragView();

        adapter.setDraggingId(itemId);
        // The row is rebound so the adapter can show it as the item being dragged.
        adapter.notifyItemChanged(row);
        dragItem.onStartDragAnimation(dragView);

        // The pressed row stops seeing this gesture; from here on the board follows it.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, touchX, touchY, 0);
        // super is called directly, so the cancel goes to the children without passing through
        // this class's dragging branch.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);

        if (boardListener != null)
            boardListener.onItemDragStarted(startColumn, startRow);
        return true;
    }

    private void moveDrag() {
        placeDragView();

        // Near the board's edges the columns scroll along with the finger.
        if (touchX < getWidth() / 10f)
            scroller.scrollBy(-SCROLL_STEP, 0);
        else if (touchX > getWidth() * 9 / 10f)
            scroller.scrollBy(SCROLL_STEP, 0);

        // scrollX plus touchX turns the touch into a position along the whole row of columns.
        int column = columnAt(scroller.getScrollX() + touchX);
        if (column != dragColumn)
            moveToColumn(column);

        RecyclerView list = lists.get(dragColumn);
        float[] listPos = positionInBoard(list);
        // y is relative to the current column's list, so the same tenth-of-height bands scroll it
        // vertically.
        float y = touchY - listPos[1];
        if (y < list.getHeight() / 10f)
            list.scrollBy(0, -SCROLL_STEP);
        else if (y > list.getHeight() * 9 / 10f)
            list.scrollBy(0, SCROLL_STEP);

        View child = list.findChildViewUnder(touchX - listPos[0], y);
        if (child == null)
            return;
        int row = list.getChildAdapterPosition(child);
        // The item moves straight to the row under the finger, one moveItem call per change, and
        // dragRow follows it.
        if (row != RecyclerView.NO_POSITION && row != dragRow) {
            ((DragAdapter) list.getAdapter()).moveItem(dragRow, row);
            dragRow = row;
            if (boardListener != null)
                boardListener.onItemPositionChanged(dragColumn, dragRow);
        }
    }

    /**
     * The dragged item leaves its column and goes to the end of the one under the finger.
     */
    @SuppressWarnings("unchecked")
    private void moveToColumn(int column) {
        DragAdapter from = (DragAdapter) lists.get(dragColumn).getAdapter();
        DragAdapter to = (DragAdapter) lists.get(column).getAdapter();
        Object item = from.removeItem(dragRow);
        // If nothing was removed, dragColumn stays the same, and the next MOVE tries again.
        if (item == null)
            return;
        from.setDraggingId(-1L);
        to.setDraggingId(draggingId);
        // The item is appended: its new row is the count before insertion.
        int row = to.getItemCount();
        to.insertItem(row, item);
        dragColumn = column;
        dragRow = row;
        if (boardListener != null)
            boardListener.onItemPositionChanged(dragColumn, dragRow);
    }

    /**
     * The drag view glides to the item's new place, then the item shows again and the listener
     * hears the result.
     */
    private void endDrag() {
        // Cleared at once, so touch events during the drop animation reach the columns again.
        dragging = false;
        final View dragView = dragItem.getDragItemView();
        final RecyclerView list = lists.get(dragColumn);
        final DragAdapter adapter = (DragAdapter) list.getAdapter();
        // Copied into finals because the end action runs after these fields may have changed.
        final int oldColumn = startColumn, oldRow = startRow, newColumn = dragColumn, newRow = dragRow;

        // If the target row has no view on screen, the drag view settles where it is.
        float targetX = dragView.getX(), targetY = dragView.getY();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(dragRow);
        if (holder != null) {
            float[] pos = positionInBoard(holder.itemView);
            targetX = pos[0];
            targetY = pos[1];
        }
        dragItem.onEndDragAnimation(dragView);
        dragView.animate().x(targetX).y(targetY).setDuration(DROP_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(dragView);
                adapter.setDraggingId(-1L);
                // A full rebind makes the dragged item visible again in its new place.
                adapter.notifyDataSetChanged();
                if (snapToColumnWhenDragging)
                    scrollToColumn(newColumn);
                if (boardListener != null)
                    boardListener.onItemDragEnded(oldColumn, oldRow, newColumn, newRow);
            }
        }).start();
    }

    private void placeDragView() {
        View dragView = dragItem.getDragItemView();
        dragView.setX(touchX - offsetX);
        dragView.setY(touchY - offsetY);
    }

    /**
     * Returns the first column whose right edge is past x. An x before the first column gives 0,
     * and one past the last column gives the last index; with no columns it gives -1, which
     * scrollToColumn ignores.
     */
    private int columnAt(float x) {
        for (int i = 0; i < columns.size(); i++) {
            if (x < columns.get(i).getRight())
                return i;
        }
        return columns.size() - 1;
    }

    private void scrollToColumn(int column) {
        if (column >= 0 && column < columns.size())
            scroller.smoothScrollTo(columns.get(column).getLeft(), 0);
    }

    /**
     * The difference of two screen positions gives the view's position inside the board, in the
     * same frame as touchX and touchY.
     */
    private float[] positionInBoard(View view) {
        int[] board = new int[2];
        int[] item = new int[2];
        getLocationOnScreen(board);
        view.getLocationOnScreen(item);
        return new float[]{item[0] - board[0], item[1] - board[1]};
    }
}
