/*
 * Shows a list of AppItem entries in a RecyclerView, each as a name plus an icon that Glide loads
 * with rounded corners and a placeholder. The adapter keeps the very list passed to
 * setAppInfoList, so removeData and changeData change the caller's list too.
 */
package com.jalrevio.runtime.helper.apk_extract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.jalrevio.runtime.databinding.ItemAppBinding;
import com.github.raltalor.apkextractor.items.AppItem;

import eskit.sdk.support.chart.chart.utils.DensityUtils;

import java.util.List;

import net.yc.zhushou.R;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private List<AppItem> appInfoList;

    public List<AppItem> getAppInfoList() {
        return appInfoList;
    }

    /**
     * Positions at or past the end are ignored; a valid removal also sends notifyItemRemoved.
     */
    public void removeData(int position) {
        if (appInfoList == null || appInfoList.isEmpty()) {
            return;
        }
        if (position >= appInfoList.size()) {
            return;
        }
        appInfoList.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * Moves one item: for [A,B,C], changeData(0,2) removes A to give [B,C], then inserts at 2 to
     * give [B,C,A]. No adapter notification is sent here.
     */
    public void changeData(int fromPosition, int toPosition) {
        if (appInfoList == null || appInfoList.isEmpty()) {
            return;
        }
        AppItem removeApp = appInfoList.remove(fromPosition);
        appInfoList.add(toPosition, removeApp);
    }

    public void setAppInfoList(List<AppItem> appInfoList) {
        this.appInfoList = appInfoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so onBindViewHolder is not reached before a list is
        // set.
        return appInfoList == null ? 0 : appInfoList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppItem item = appInfoList.get(position);
        if (item == null) return;

        holder.tv_name.setText(item.getAppName());

        // The 20 dp corner radius is converted to pixels using the icon view's context.
        RoundedCorners roundedCorners = new RoundedCorners(
                DensityUtils.dpToPx(holder.iv_icon.getContext(), 20.0F));
        Glide.with(holder.iv_icon.getContext())
                .asDrawable()
                .placeholder(R.mipmap.ic_place_holder)
                .transform(roundedCorners)
                .load(item.getIcon())
                .into(holder.iv_icon);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAppBinding bindView = ItemAppBinding.inflate(
                LayoutInflater.from(parent.getContext()));
        // The holder finds its views by id on the binding's root view.
        ViewHolder holder = new ViewHolder(bindView.getRoot());

        holder.setIsRecyclable(true);
        return holder;
    }


    static final class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView iv_icon;
        final TextView tv_name;
        final ImageView iv_tag;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_tag = itemView.findViewById(R.id.iv_tag);
        }
    }

}
