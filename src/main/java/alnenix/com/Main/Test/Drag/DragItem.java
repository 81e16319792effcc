/*
 * Keeps one drag view, inflated once, and offers hooks that a subclass overrides to fill, size and
 * animate it. The caller passes that same view back into each hook, and only the sizing hook has
 * default behaviour.
 */
package alnenix.com.Main.Test.Drag;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view that follows the finger while a board item is dragged, inflated once from layoutId.
 * Subclasses fill it from the pressed item, size it and animate its start and end.
 */
public class DragItem {
    private final View dragView;

    public DragItem(Context context, int layoutId) {
        // Inflated with a null parent, so the root gets no layout params from its XML until
        // onMeasureDragView sets them.
        dragView = View.inflate(context, layoutId, null);
    }

    View getDragItemView() {
        return dragView;
    }

    /**
     * Copies what the pressed item shows into the drag view.
     */
    public void onBindDragView(View clickedView, View dragView) {
    }

    /**
     * Gives the drag view the pressed item's size.
     */
    public void onMeasureDragView(View clickedView, View dragView) {
        // EXACTLY specs give the drag view the pressed item's measured size before it is attached
        // anywhere: a 300x120 item gives a 300x120 drag view. If the clicked view has not been
        // measured yet, both sizes are 0.
        dragView.setLayoutParams(new FrameLayout.LayoutParams(clickedView.getMeasuredWidth(), clickedView.getMeasuredHeight()));
        dragView.measure(View.MeasureSpec.makeMeasureSpec(clickedView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(clickedView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    public void onStartDragAnimation(View dragView) {
    }

    public void onEndDragAnimation(View dragView) {
    }
}
