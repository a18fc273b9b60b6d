/*
 * Feeds the home-key popup's RecyclerView with AppModel entries. Type 1 entries are installed apps
 * whose icon comes from PackageManager. Other types load their stored icon and show a badge: a USB
 * icon for type 2 and a web icon otherwise. The adapter holds the caller's list by reference, so
 * changes made through changeData or by the caller show up on the next bind.
 */
package com.jalrevio.runtime.helper.home_window;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrevio.runtime.databinding.HomeKeyboardItemBinding;
import com.jalrevio.runtime.helper.virtual.AppModel;

import java.util.List;

import eskit.sdk.support.chart.chart.utils.DensityUtil;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.yc.zhushou.R;

public class HomeKeyboardAdapter extends RecyclerView.Adapter<HomeKeyboardAdapter.ViewHolder> {

    /**
     * Shared with the caller rather than copied, and may be null.
     */
    private List<AppModel> datas;


    public HomeKeyboardAdapter(List<AppModel> datas) {
        this.datas = datas;
    }


    /**
     * Moves an item within the list. For example, with [A,B,C], moving 0 to 2 gives [B,C,A]. No
     * notify is sent here, so the caller must refresh the views. Out-of-range positions throw
     * IndexOutOfBoundsException.
     */
    public void changeData(int oldPosition, int newPos) {
        if (datas == null || datas.isEmpty()) return;

        AppModel remove = datas.remove(oldPosition);
        datas.add(newPos, remove);
    }

    /**
     * Returns null for a null or empty list. Otherwise a bad position throws.
     */
    public AppModel getItem(int position) {
        if (datas == null || datas.isEmpty()) return null;

        return datas.get(position);
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Replaces the reference and redraws every row.
     */
    public void setData(List<AppModel> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getApplicationIcon throws if the package is not installed. The catch then leaves the row
        // with whatever the recycled holder showed before.
        try {
            if (datas == null || datas.isEmpty()) return;
            AppModel appModel = datas.get(position);
            if (appModel != null) {
                if (appModel.getType() == 1) {
                    PackageManager pm = holder.itemView.getContext().getPackageManager();
                    Drawable drawable = pm.getApplicationIcon(appModel.getPackageName());
                    // The corner radius is 40dp converted to pixels, with no margin, on all
                    // corners.
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(
                            DensityUtil.dp2px(holder.iv_icon.getContext(), 40), 0, RoundedCornersTransformation.CornerType.ALL);
                    Glide.with(holder.iv_icon.getContext())
                            .asDrawable()
                            .placeholder(R.mipmap.ic_place_holder)
                            .error(R.mipmap.ic_place_holder)
                            .load(drawable)
                            .transform(transformation)
                            .into(holder.iv_icon);
                } else {
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(
                            DensityUtil.dp2px(holder.iv_icon.getContext(), 40), 0, RoundedCornersTransformation.CornerType.ALL);
                    Glide.with(holder.iv_icon.getContext())
                            .asDrawable()
                            .placeholder(R.mipmap.ic_place_holder)
                            .error(R.mipmap.ic_place_holder)
                            .load(appModel.getApkIcon())
                            .transform(transformation)
                            .into(holder.iv_icon);

                    // Only non-installed entries reach here; type 2 is USB, and anything else is
                    // shown as web.
                    holder.iv_usb.setImageResource(appModel.getType() == 2 ? R.mipmap.ic_usb : R.mipmap.ic_web);
                }

                holder.tv_name.setText(datas.get(position).getAppName());
                // Runs after the branches so that a recycled holder hides the badge again for
                // installed apps.
                holder.iv_usb.setVisibility(appModel.getType() == 1 ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout params come from the RecyclerView's
        // defaults.
        HomeKeyboardItemBinding itemBinding = HomeKeyboardItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        ViewHolder holder = new ViewHolder(itemBinding.getRoot());
        holder.setIsRecyclable(true);
        return holder;
    }

    /**
     * Caches the item views once per holder. iv_focus is looked up but never used by this adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_focus;
        private ImageView iv_icon;
        private ImageView iv_usb;
        private TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_focus = itemView.findViewById(R.id.iv_focus);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_usb = itemView.findViewById(R.id.iv_usb);
        }

    }


}
