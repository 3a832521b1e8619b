/*
 * Binds one date group's cloud photos inside the time-grouped grid. Each cell shows a thumbnail
 * loaded with shared auth headers, an optional checkbox with selection styling, and a
 * download-status label. Checkbox toggles and long presses are reported to the parent
 * TimePicsRvAdapter through setSelStatus and setSelModel, together with this group's grpPosition
 * and the parent row's holder. Taps on the picture go to the fragment's gotoDetailActivity. Each
 * CloudPicVo carries the isShowChk, isSel and download-status values that are read on every bind.
 */
package com.ralretor.dongji.ui.adapter.cloud.pic.time;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.ui.frgmt.album.TimeFrgmt;

import java.util.ArrayList;

public class TimePicRvAdapter extends RecyclerView.Adapter<TimePicRvAdapter.ViewHolder> {
    private LazyHeaders lazyHeaders;
    private TimeFrgmt fragment;
    private ArrayList<CloudPicVo> list;
    private int grpPosition;
    private String targetDir;
    private TimePicsRvAdapter cloudPicsRvAdapter;
    private TimePicsRvAdapter.ViewHolder parentViewHolder;

    private int whiteColorResId;
    private int redColorResId;

    /**
     * The parent adapter supplies the headers and the parent holder so that all groups share one
     * header set. The two color fields hold color values resolved once from resources, not
     * resource ids, which is the form setTextColor takes.
     */
    public TimePicRvAdapter(LazyHeaders lazyHeaders, TimePicsRvAdapter cloudPicsRvAdapter, TimeFrgmt fragment, int grpPosition, ArrayList<CloudPicVo> list, String targetDir, TimePicsRvAdapter.ViewHolder parentViewHolder) {
        this.cloudPicsRvAdapter = cloudPicsRvAdapter;
        this.fragment = fragment;
        this.grpPosition = grpPosition;
        this.list = list;
        this.targetDir = targetDir;

        this.lazyHeaders = lazyHeaders;
        this.whiteColorResId = fragment.getResources().getColor(R.color.white);
        this.redColorResId = fragment.getResources().getColor(R.color.red);

        this.parentViewHolder = parentViewHolder;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_pic_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final int position1 = position;
        String thumbPicUrl = list.get(position1).getThumbPicUrl();
        // The flag is captured at bind time. The checkbox listener uses this copy, so a change to
        // isShowChk takes effect only after the row is rebound.
        final boolean isShowChk = list.get(position1).isShowChk();
        Glide.with(this.fragment.getActivity()).load(new GlideUrl(thumbPicUrl, lazyHeaders)).into(holder.ivPic);
        if (isShowChk) {
            holder.ivChk.setVisibility(View.VISIBLE);
            if (list.get(position1).isSel()) {
                holder.ivChk.setImageResource(R.drawable.checkbox_on);
                // The 12-pixel padding lets the gray_dark background show as a frame around a
                // selected picture. The unselected branch resets the padding to 0 and the
                // background to white.
                holder.ivPic.setPadding(12, 12, 12, 12);
                holder.ivPic.setBackgroundResource(R.color.gray_dark);
                holder.ivSelFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivChk.setImageResource(R.drawable.checkbox_off);
                holder.ivPic.setPadding(0, 0, 0, 0);
                holder.ivPic.setBackgroundResource(R.color.white);
                holder.ivSelFlag.setVisibility(View.GONE);
            }
        } else {
            holder.ivPic.setPadding(0, 0, 0, 0);
            holder.ivChk.setVisibility(View.GONE);
            holder.ivSelFlag.setVisibility(View.GONE);
        }
        // The cell is restyled in place rather than through a notify call, and the new state is
        // sent up with the group and item positions. The direction of each toggle comes from the
        // item's isSel, not from the view's current look. When the checkbox is hidden the click
        // does nothing.
        holder.ivChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowChk) {
                    if (list.get(position1).isSel()) {
                        holder.ivChk.setImageResource(R.drawable.checkbox_off);
                        holder.ivPic.setPadding(0, 0, 0, 0);
                        holder.ivPic.setBackgroundResource(R.color.white);
                        cloudPicsRvAdapter.setSelStatus(grpPosition, position1, false, parentViewHolder);
                        holder.ivSelFlag.setVisibility(View.GONE);
                    } else {
                        holder.ivChk.setImageResource(R.drawable.checkbox_on);
                        holder.ivPic.setPadding(12, 12, 12, 12);
                        holder.ivPic.setBackgroundResource(R.color.gray_dark);
                        cloudPicsRvAdapter.setSelStatus(grpPosition, position1, true, parentViewHolder);
                        holder.ivSelFlag.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.gotoDetailActivity(grpPosition, position1);
            }
        });
        // Returning true consumes the long press, so the picture's click listener does not also
        // fire and open the detail screen.
        holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 开始选择模式
                cloudPicsRvAdapter.setSelModel(grpPosition, position1);
                return true;
            }
        });
        // 0-未下载，1-已下载，2-正在下载，3-等待下载，4-下载失败
        int downloadStatus = list.get(position1).getDownloadStatus();
        // Only status 4 uses the red color; the other visible labels use white. Status 0 hides the
        // label entirely.
        switch (downloadStatus) {
            case 0:
                holder.tvDownloadStatus.setVisibility(View.GONE);
                break;
            case 1:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("已下载");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);
                break;
            case 2:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("下载中");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);
                break;
            case 3:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("排队中");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);
                break;
            case 4:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("下载失败");
                holder.tvDownloadStatus.setTextColor(redColorResId);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells, so binding never reads from it.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position within this group's list, not a value tied to the photo.
        return i;
    }

    /**
     * Holds the cell's picture, checkbox, selection overlay and status label, looked up once per
     * inflated cell.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        ImageView ivSelFlag;
        ImageView ivChk;
        TextView tvDownloadStatus;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.ivPic = view.findViewById(R.id.iv_pic);
            this.ivChk = view.findViewById(R.id.iv_chk);
            this.ivSelFlag = view.findViewById(R.id.iv_sel_flag);
            this.tvDownloadStatus = view.findViewById(R.id.tv_download_status);
        }
    }
}
