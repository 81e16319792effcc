/*
 * Base RecyclerView adapter for lists whose rows can be dragged by a handle view. It keeps the
 * backing list and passes a shared DragCallback to every holder on bind. The holder's handle
 * listeners ask that callback to start a drag, either on long press or on touch-down, and pass the
 * row's current itemId. Rows whose id equals draggingId are bound invisible, so the dragged row
 * leaves a gap while it moves. The caller reorders the list through moveItem or swapItems as the
 * drag goes on, and onViewRecycled clears a holder's callback.
 */
package alnenix.com.Main.Test.Drag;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import java.util.Collections;
import java.util.List;

public abstract class DragAdapter<T, VH extends DragAdapter.DragViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * May be null; every accessor here checks for null and treats it as an empty list rather than
     * throwing.
     */
    protected List<T> items;
    private DragCallback listener;
    /**
     * Starts at -1L; onBindViewHolder compares it against each row's id to decide which row to
     * hide.
     */
    private long draggingId = -1L;
    private long dropId = -1L;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getPositionForId(long id) {
        // Linear scan in adapter order that returns the first position whose id matches, or -1
        // when no row has that id. The cost grows with the item count.
        for (int i = 0, n = getItemCount(); i < n; i++) {
            if (id == getItemId(i)) {
                return i;
            }
        }
        return -1;
    }

    public void insertItem(int index, T item) {
        // The index may equal size() to append; an index past the end, or a null list, is ignored
        // without any notify.
        if (items != null && items.size() >= index) {
            items.add(index, item);
            notifyItemInserted(index);
        }
    }

    /**
     * Every row layout must contain views with ids edit and plus, because the constructor attaches
     * click listeners to both without a null check.
     */
    public abstract static class DragViewHolder extends RecyclerView.ViewHolder {
        private DragCallback listener;

        public View handle;
        public long itemId;
        public ImageView editView;
        public TextView plusView;

        public DragViewHolder(final View itemView, int handleResId, boolean handleLongPress) {
            super(itemView);
            // The handle can be the row itself when handleResId matches the root view's id, and
            // several branches below depend on that case.
            handle = itemView.findViewById(handleResId);
            editView = itemView.findViewById(R.id.edit);
            plusView = itemView.findViewById(R.id.plus);
            // The handleLongPress flag picks one of two drag triggers: a long press on the handle,
            // or the first touch-down on it.
            if (handleLongPress) {
                handle.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Without a callback, for example after recycling, the long press is not
                        // consumed.
                        if (listener == null) {
                            return false;
                        }
                        if (listener.startDrag(itemView, itemId)) {
                            return true;
                        }
                        // Reached only when no drag started: if the handle is the whole row, the
                        // row's own long-click behaviour runs here, because the row cannot have a
                        // second long-click listener.
                        if (itemView == handle) {
                            return onItemLongClick(v);
                        }
                        return false;
                    }
                });
            } else {
                handle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (listener == null) {
                            return false;
                        }
                        // A drag is offered only on ACTION_DOWN. Later events in the gesture fall
                        // through to the row's touch handling, and only when the callback is not
                        // locked.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (listener.startDrag(itemView, itemId)) {
                                return true;
                            }
                        }
                        if (!listener.isLocked() && itemView == handle) {
                            return onTouchItem(v, event);
                        }
                        return false;
                    }
                });
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v);
                }
            });
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditClick(v);
                }
            });
            plusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick();
                }
            });
            // A separate handle gets its own listeners above, so the row gets these. When the
            // handle is the row, adding these would replace the handle's drag listeners on the
            // same view.
            if (itemView != handle) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onItemLongClick(v);
                    }
                });
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return onTouchItem(v, event);
                    }
                });
            }
        }

        void setListener(DragCallback listener) {
            this.listener = listener;
        }

        public void onItemClick(View v) {

        }

        public boolean onItemLongClick(View v) {
            return false;
        }

        public boolean onTouchItem(View v, MotionEvent event) {
            return false;
        }

        public void onEditClick(View v) {

        }

        public void onAddClick() {

        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public void moveItem(int oldPosition, int newPosition) {
        // Both positions must be below size(). The item is removed and then inserted. For example,
        // [A,B,C] with 0→2 becomes [B,C] and then [B,C,A].
        if (items != null && items.size() > oldPosition && items.size() > newPosition) {
            T item = items.remove(oldPosition);
            items.add(newPosition, item);
            notifyItemMoved(oldPosition, newPosition);
        }
    }

    void setListener(DragCallback listener) {
        this.listener = listener;
    }

    void setDraggingId(long draggingId) {
        this.draggingId = draggingId;
    }

    public void swapItems(int oldPosition, int newPosition) {
        if (items != null && items.size() > oldPosition && items.size() > newPosition) {
            Collections.swap(items, oldPosition, newPosition);
            // A swap touches two positions, but the whole list is redrawn here, not just the two
            // moved rows.
            notifyDataSetChanged();
        }
    }

    void setDropId(long dropId) {
        this.dropId = dropId;
    }

    public long getDropId() {
        return dropId;
    }

    public Object removeItem(int index) {
        // Returns the removed element, or null when the list is null or the index is not below
        // size().
        if (items != null && items.size() > index) {
            Object o = items.remove(index);
            notifyItemRemoved(index);
            return o;
        }
        return null;
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        // Clearing the callback means an off-screen holder cannot start a drag with a stale itemId
        // before it is bound again.
        holder.setListener(null);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // itemId is set before the callback so that a drag started from this holder reports the id
        // of the row now shown. Subclasses that override this method must call super.
        holder.itemId = getItemId(position);
        // the item currently being dragged stays hidden in the list
        holder.itemView.setVisibility(draggingId == holder.itemId ? View.INVISIBLE : View.VISIBLE);
        holder.setListener(listener);
    }
    interface DragCallback {

        /**
         * Returns true when a drag began; the holder then consumes the long press or touch.
         */
        boolean startDrag(View v, long itemId);

        /**
         * While this is true, touch events after the first touch-down are not forwarded to
         * onTouchItem.
         */
        boolean isLocked();
    }
}
