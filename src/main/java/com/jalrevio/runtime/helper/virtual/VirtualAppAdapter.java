/*
 * A RecyclerView adapter that shows HPackageInfo rows, each with a name, a rounded icon loaded by
 * Glide, and a badge for where the app comes from. The adapter keeps the list passed in and
 * changes it in place through changeData and removeData. Of the list changes, only removeData and
 * setAppInfoList notify the RecyclerView. Each bind checks
 * VApkManager.INSTANCE.getCacheLocalApps() to decide whether the badge shows.
 */
package com.jalrevio.runtime.helper.virtual;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.jalrevio.runtime.databinding.VirtualAppItemBinding;

import eskit.sdk.support.chart.chart.utils.DisplayUtils;

import java.util.List;

import net.yc.zhushou.R;

import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;

public class VirtualAppAdapter extends RecyclerView.Adapter<VirtualAppAdapter.ViewHolder> {

    /**
     * Null until setAppInfoList is called; getItemCount counts null as zero rows.
     */
    private List<HPackageInfo> appInfoList;

    /**
     * Moves one item, for example [A,B,C] from 0 to 2 gives [B,C,A]. No notify call is made here,
     * so the caller must tell the RecyclerView about the move, and both indices must be valid for
     * the list.
     */
    public void changeData(int oldPosition, int newPosition){
        if(appInfoList != null && !appInfoList.isEmpty()){
            HPackageInfo info = appInfoList.remove(oldPosition);
            appInfoList.add(newPosition,info);
        }
    }

    public List<HPackageInfo> getAppInfoList() {
        return appInfoList;
    }

    @Override
    public int getItemCount() {
        return appInfoList == null ? 0 : appInfoList.size();
    }

    /**
     * Positions at or past the end of the list are ignored.
     */
    public void removeData(int position){
        if(appInfoList != null && !appInfoList.isEmpty()){
            if(position >= appInfoList.size()){
                return;
            }
            appInfoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Reports the new rows as inserted starting at position 0; a null list reports zero rows.
     */
    public void setAppInfoList(List<HPackageInfo> appInfoList) {
        this.appInfoList = appInfoList;
        notifyItemRangeInserted(0,appInfoList == null ? 0 : appInfoList.size());
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HPackageInfo info = appInfoList.get(position);
        // A null entry skips all binding for that row.
        if(info != null){
            holder.tv_name.setText(info.getAppName());

            // The 20 dp corner radius is converted to pixels for the screen density of the icon's
            // context.
            RoundedCorners transformation = new RoundedCorners(DisplayUtils.dp2px(holder.iv_icon.getContext(), 20));

            Glide.with(holder.iv_icon.getContext())
                    .asBitmap()
                    .placeholder(R.mipmap.ic_place_holder)
                    .error(R.mipmap.ic_place_holder)
                    .transform(transformation)
                    .load(info.getApkIcon())
                    .into(holder.iv_icon);

            boolean cache = false;

            // A row counts as cached only if type, package and versionCode all match. This is
            // stricter than AppModel equality, so if the cache has com.a version 3 and the row is
            // com.a version 4, the badge shows.
            List<LocalVirtualCache> caches = VApkManager.INSTANCE.getCacheLocalApps();
            if(caches != null && !caches.isEmpty()){
                for (LocalVirtualCache localCache : caches) {
                    if(info.getType() == localCache.getType() &&
                            info.getPackageName().equals(localCache.getPackageName()) &&
                            info.getVersionCode() == localCache.getVersionCode()){
                        cache = true;
                        break;
                    }
                }
            }

            // apps not in the local cache show where they come from
            if(!cache){
                holder.iv_tag.setVisibility(View.VISIBLE);
                // Type 2 shows the USB icon; every other type shows the web icon.
                if(info.getType() == 2){
                    Glide.with(holder.iv_tag.getContext())
                            .load(R.mipmap.ic_usb)
                            .into(holder.iv_tag);
                }else{
                    Glide.with(holder.iv_tag.getContext())
                            .load(R.mipmap.ic_web)
                            .into(holder.iv_tag);
                }
            }else{
                holder.iv_tag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VirtualAppItemBinding binding = VirtualAppItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        ViewHolder holder = new ViewHolder(binding.getRoot());
        holder.setIsRecyclable(true);
        return holder;
    }


    /**
     * Finds the three views once by ID, so binding a row does not search the view tree again.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder{
        final ImageView iv_icon;
        final TextView tv_name;
        final ImageView iv_tag;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name = view.findViewById(R.id.tv_name);
            iv_tag = view.findViewById(R.id.iv_tag);
        }
    }
}
