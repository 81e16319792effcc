/*
 * Shows gateways in a draggable list. Each row pairs an id and text from items with a GatewayInfo
 * read at the same position in gateways, so both lists must line up by position. The row at
 * position gatewayCount - 1 hides its background and shows the add control instead. Clicks on a
 * row, its edit icon and its add control go to GatewayActionListener, together with the bound
 * gateway and position.
 */
package alnenix.com.Main.Test.Drag;

import android.support.v4.util.Pair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Util.HomeUtils;

import java.util.ArrayList;

public class GatewayAdapter extends DragAdapter<Pair<Long, String>, GatewayAdapter.GatewayViewHolder> {

    private int layoutResId;
    private int handleId;
    private boolean handleLongPress;
    public GatewayActionListener listener2;
    public Context context;
    public ArrayList<GatewayInfo> gateways = new ArrayList<GatewayInfo>();
    /**
     * Captured once from gateways.size() in the constructor, and used only to pick the add row.
     */
    public int gatewayCount = 0;

    public GatewayAdapter(Context context, ArrayList<GatewayInfo> gateways, ArrayList<Pair<Long, String>> items,
                          int layoutResId, int handleResId, boolean handleLongPress, GatewayActionListener listener) {
        this.context = context;
        this.gateways = gateways;
        this.layoutResId = layoutResId;
        handleId = handleResId;
        this.handleLongPress = handleLongPress;
        listener2 = listener;
        gatewayCount = gateways.size();
        // Stable ids are enabled before setItems, so each pair's first value must be unique across
        // the list.
        setHasStableIds(true);
        setItems(items);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first value of the pair. DragAdapter uses it both to hide the dragged row
        // and to find the row's position.
        return items.get(position).first;
    }

    @Override
    public GatewayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutResId, viewGroup, false);
        return new GatewayViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(GatewayViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String text = items.get(position).second;
        holder.itemView.setTag(text);
        // gateways is indexed by the adapter position, so it must have at least as many entries as
        // items.
        holder.nameView.setText(gateways.get(position).gatewayName);
        holder.uidView.setText(gateways.get(position).uid);
        holder.gateway = gateways.get(position);
        holder.position = position;
        // For example, with 3 gateways the row at position 2 shows plusView2 and hides the
        // background, and every other row does the reverse.
        if(position == gatewayCount - 1) {
            holder.background.setVisibility(View.GONE);
            holder.plusView2.setVisibility(View.VISIBLE);
        } else {
            holder.background.setVisibility(View.VISIBLE);
            holder.plusView2.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class rather than static, because its constructor reads the adapter's handleId and
     * handleLongPress for the base holder.
     */
    public class GatewayViewHolder extends DragViewHolder {

        TextView nameView;
        TextView uidView;
        ImageView editView2;
        LinearLayout background;
        TextView plusView2;
        /**
         * Set at every bind and passed to the listener, so it reflects the row's position at its
         * last bind, not after a later move.
         */
        int position;
        GatewayInfo gateway;

        public GatewayViewHolder(Context context, View itemView) {
            super(itemView, handleId, handleLongPress);
            background =itemView.findViewById(R.id.background);
            nameView = itemView.findViewById(R.id.name_text);
            uidView = itemView.findViewById(R.id.uid_text);
            // These ids are the same ones the base holder already found, so editView2 and
            // plusView2 refer to the base's editView and plusView. They are kept here for scaling.
            editView2 = itemView.findViewById(R.id.edit);
            plusView2 = itemView.findViewById(R.id.plus);
            HomeUtils.scaleTextSize(context, nameView);
            HomeUtils.scaleTextSize(context, uidView);
            HomeUtils.scaleTextSize(context, plusView2);
            HomeUtils.scaleLayoutPadding(context, background);
            HomeUtils.scaleViewHeight(context, background);
            HomeUtils.scaleViewHeight(context, plusView2);
            HomeUtils.scaleViewSize(context, editView2);
        }

        @Override
        public void onItemClick(View v) {
            listener2.onItemClicked(v, gateway, position);
        }

        @Override
        public void onEditClick(View v) {
            listener2.onEditClicked(v, gateway, position);
        }

        @Override
        public void onAddClick() {
            listener2.onAddClicked();
        }

        @Override
        public boolean onItemLongClick(View v) {
            // Always consumes the long press, so nothing else handles it when the handle is the
            // row itself.
            return true;
        }
    }
    public interface GatewayActionListener {

        void onItemClicked(View view, GatewayInfo gateway, int position);

        void onEditClicked(View view, GatewayInfo gateway, int position);

        void onAddClicked();
    }
}
