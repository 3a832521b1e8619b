/*
 * Feeds a list with one row per upload-history date, and each row stacks up to eight sections:
 * documents, audio, pictures, videos, wallpapers, contacts, SMS and call logs. getView inflates
 * item_lv_upload_history once per new row view and caches its children in a ViewHolder stored as
 * the view's tag. For each section it then hides the block when the sub-item is null or its total
 * is zero. Otherwise the five file sections fill a count label, a More link shown above four and
 * up to four preview slots, and the three text sections build a colored summary line. Every
 * thumbnail goes through Glide with the userId and token headers built once in the constructor.
 * Every click is handed to the owning CloudDiskFrgmt together with the row's raw date or the
 * tapped entry, and the adapter keeps no selection state of its own.
 */
package com.ralretor.dongji.ui.adapter.cloud.clouddisk;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.bean.vo.cloud.audio.CloudAudioVo;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.AudioHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.CalllogHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.ContactHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.DocHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.PicHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.SmsHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.UploadHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.VideoHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.WallpaperHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;
import com.ralretor.dongji.model.bean.vo.cloudwallpaper.CloudWallpaperVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.frgmt.clouddisk.CloudDiskFrgmt;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

/**
 * 类描述: 父容器：云盘->上传历史条目
 */

public class UploadHistoryListAdapter extends BaseAdapter{
    /**
     * Owning fragment. It supplies the Activity and Context used for inflation, color lookup,
     * Glide and ContactPicker, and it receives every navigation call made from the click listeners
     * built in getView.
     */
    private CloudDiskFrgmt diskFrgmt;
    /**
     * Created once from the fragment's Activity in the constructor and reused for every row
     * inflation, so the fragment must already be attached when the adapter is built.
     */
    private LayoutInflater layoutInflater;
    /**
     * Backing rows, one UploadHistoryItem per list position. The list is held by the reference
     * passed in, so getCount and getView read whatever the caller's list holds at the time they
     * run.
     */
    private ArrayList<UploadHistoryItem> items;
    /**
     * Header set attached to every thumbnail GlideUrl in getView. It is built once in the
     * constructor, so a later change to the cached user id or key does not reach image requests
     * until a new adapter is created.
     */
    private LazyHeaders lazyHeaders;
    /**
     * Resolved once from R.color.txt_black_gray. Each name or number in the contact, SMS and
     * call-log summaries is colored with it through a ForegroundColorSpan, while the surrounding
     * fixed text keeps the TextView's own color.
     */
    private int txtBlackColor;//黑色文字的颜色

    /**
     * Calls getActivity and getContext directly, so it needs a fragment that is attached. It
     * resolves the span color and builds the image-request headers up front, which makes getView
     * depend on no other setup call.
     */
    public UploadHistoryListAdapter(CloudDiskFrgmt diskFrgmt, ArrayList<UploadHistoryItem> items) {
        this.diskFrgmt = diskFrgmt;
        layoutInflater = LayoutInflater.from(diskFrgmt.getActivity());
        this.items = items;
        txtBlackColor = diskFrgmt.getContext().getResources().getColor(R.color.txt_black_gray);
        //头部内容，加载图片用到
        String secureKey = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        // The token header carries the MD5Tool.getMD5 result of the cached secure key rather than
        // the key itself. The user id goes out as read from CacheInfoTool.
        final String userId = CacheInfoTool.pickUserId();
        // LazyHeaders.Builder yields a header set that Glide adds to each request whose GlideUrl
        // is built with it, so every picture, video and wallpaper thumbnail request below sends
        // both userId and token.
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", secureKey)
                .build();
    }

    /**
     * The row count equals the backing list size. An empty list gives zero rows, and the list then
     * never calls getView.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the raw UploadHistoryItem. The position must lie in 0..size-1, or ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the slot rather than the record when the
     * list is reordered. hasStableIds is not overridden and keeps BaseAdapter's false.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one date row. It takes the cached holder or builds a new one, writes the date, then
     * runs eight independent section blocks in a fixed order and returns the view. Each block
     * decides its own visibility from its sub-item, so one section being absent does not affect
     * the others.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means the list has no recycled view to offer, so a fresh layout must
        // be inflated and its children looked up.
        if (convertView == null) {
            // Inflates without a parent view group. The findViewById calls that follow run only on
            // this path, once per new row view.
            convertView = layoutInflater.inflate(R.layout.item_lv_upload_history, null);
            // The holder keeps direct references to all child views, so later binds of this
            // recycled view skip the tree lookups entirely.
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.llDocItems = (LinearLayout) convertView.findViewById(R.id.ll_doc_items);
            holder.tvDocFileCount = (TextView) convertView.findViewById(R.id.tv_doc_upload_count);
            holder.tvDocMore = (TextView) convertView.findViewById(R.id.tv_doc_more);
            holder.llDocFileFirst = (LinearLayout) convertView.findViewById(R.id.ll_doc_first);
            holder.ivDocFileIconFirst = (ImageView) convertView.findViewById(R.id.iv_doc_icon_first);
            holder.tvDocFileNameFirst = (TextView) convertView.findViewById(R.id.tv_doc_name_first);
            holder.tvDocFileLenFirst = (TextView) convertView.findViewById(R.id.tv_doc_len_first);
            holder.llDocFileSecond = (LinearLayout) convertView.findViewById(R.id.ll_doc_second);
            holder.ivDocFileIconSecond = (ImageView) convertView.findViewById(R.id.iv_doc_icon_second);
            holder.tvDocFileNameSecond = (TextView) convertView.findViewById(R.id.tv_doc_name_second);
            holder.tvDocFileLenSecond = (TextView) convertView.findViewById(R.id.tv_doc_len_second);
            holder.llDocFileThird = (LinearLayout) convertView.findViewById(R.id.ll_doc_third);
            holder.ivDocFileIconThird = (ImageView) convertView.findViewById(R.id.iv_doc_icon_third);
            holder.tvDocFileNameThird = (TextView) convertView.findViewById(R.id.tv_doc_name_third);
            holder.tvDocFileLenThird = (TextView) convertView.findViewById(R.id.tv_doc_len_third);
            holder.llDocFileFourth = (LinearLayout) convertView.findViewById(R.id.ll_doc_fourth);
            holder.ivDocFileIconFourth = (ImageView) convertView.findViewById(R.id.iv_doc_icon_fourth);
            holder.tvDocFileNameFourth = (TextView) convertView.findViewById(R.id.tv_doc_name_fourth);
            holder.tvDocFileLenFourth = (TextView) convertView.findViewById(R.id.tv_doc_len_fourth);
            holder.llAudioItems = (LinearLayout) convertView.findViewById(R.id.ll_audio_items);
            holder.tvAudioFileCount = (TextView) convertView.findViewById(R.id.tv_audio_upload_count);
            holder.tvAudioMore = (TextView) convertView.findViewById(R.id.tv_audio_more);
            holder.llAudioFileFirst = (LinearLayout) convertView.findViewById(R.id.ll_audio_first);
            holder.ivAudioFileIconFirst = (ImageView) convertView.findViewById(R.id.iv_audio_icon_first);
            holder.tvAudioFileNameFirst = (TextView) convertView.findViewById(R.id.tv_audio_name_first);
            holder.tvAudioFileLenFirst = (TextView) convertView.findViewById(R.id.tv_audio_len_first);
            holder.llAudioFileSecond = (LinearLayout) convertView.findViewById(R.id.ll_audio_second);
            holder.ivAudioFileIconSecond = (ImageView) convertView.findViewById(R.id.iv_audio_icon_second);
            holder.tvAudioFileNameSecond = (TextView) convertView.findViewById(R.id.tv_audio_name_second);
            holder.tvAudioFileLenSecond = (TextView) convertView.findViewById(R.id.tv_audio_len_second);
            holder.llAudioFileThird = (LinearLayout) convertView.findViewById(R.id.ll_audio_third);
            holder.ivAudioFileIconThird = (ImageView) convertView.findViewById(R.id.iv_audio_icon_third);
            holder.tvAudioFileNameThird = (TextView) convertView.findViewById(R.id.tv_audio_name_third);
            holder.tvAudioFileLenThird = (TextView) convertView.findViewById(R.id.tv_audio_len_third);
            holder.llAudioFileFourth = (LinearLayout) convertView.findViewById(R.id.ll_audio_fourth);
            holder.ivAudioFileIconFourth = (ImageView) convertView.findViewById(R.id.iv_audio_icon_fourth);
            holder.tvAudioFileNameFourth = (TextView) convertView.findViewById(R.id.tv_audio_name_fourth);
            holder.tvAudioFileLenFourth = (TextView) convertView.findViewById(R.id.tv_audio_len_fourth);
            holder.llPicItems = (LinearLayout) convertView.findViewById(R.id.ll_pic_items);
            holder.tvPicFileCount = (TextView) convertView.findViewById(R.id.tv_pic_upload_count);
            holder.tvPicMore = (TextView) convertView.findViewById(R.id.tv_pic_more);
            holder.ivPicFirst = (ImageView) convertView.findViewById(R.id.iv_pic_first);
            holder.ivPicSecond = (ImageView) convertView.findViewById(R.id.iv_pic_second);
            holder.ivPicThird = (ImageView) convertView.findViewById(R.id.iv_pic_third);
            holder.ivPicFourth = (ImageView) convertView.findViewById(R.id.iv_pic_fourth);
            holder.llVideoItems = (LinearLayout) convertView.findViewById(R.id.ll_video_items);
            holder.tvVideoFileCount = (TextView) convertView.findViewById(R.id.tv_video_upload_count);
            holder.tvVideoMore = (TextView) convertView.findViewById(R.id.tv_video_more);
            holder.rlVideoFirst = (RelativeLayout) convertView.findViewById(R.id.rl_video_first);
            holder.ivVideoFirst = (ImageView) convertView.findViewById(R.id.iv_video_first);
            holder.rlVideoSecond = (RelativeLayout) convertView.findViewById(R.id.rl_video_second);
            holder.ivVideoSecond = (ImageView) convertView.findViewById(R.id.iv_video_second);
            holder.rlVideoThird = (RelativeLayout) convertView.findViewById(R.id.rl_video_third);
            holder.ivVideoThird = (ImageView) convertView.findViewById(R.id.iv_video_third);
            holder.rlVideoFourth = (RelativeLayout) convertView.findViewById(R.id.rl_video_fourth);
            holder.ivVideoFourth = (ImageView) convertView.findViewById(R.id.iv_video_fourth);
            holder.llWallpaperItems = (LinearLayout) convertView.findViewById(R.id.ll_wallpaper_items);
            holder.tvWallpaperFileCount = (TextView) convertView.findViewById(R.id.tv_wallpaper_upload_count);
            holder.tvWallpaperMore = (TextView) convertView.findViewById(R.id.tv_wallpaper_more);
            holder.ivWallpaperFirst = (ImageView) convertView.findViewById(R.id.iv_wallpaper_first);
            holder.ivWallpaperSecond = (ImageView) convertView.findViewById(R.id.iv_wallpaper_second);
            holder.ivWallpaperThird = (ImageView) convertView.findViewById(R.id.iv_wallpaper_third);
            holder.ivWallpaperFourth = (ImageView) convertView.findViewById(R.id.iv_wallpaper_fourth);
            holder.llContact = (LinearLayout) convertView.findViewById(R.id.ll_contact_items);
            holder.tvContactCount = (TextView) convertView.findViewById(R.id.tv_contact_count);
            holder.llSms = (LinearLayout) convertView.findViewById(R.id.ll_sms_items);
            holder.tvSmsCount = (TextView) convertView.findViewById(R.id.tv_sms_count);
            holder.llCalllog = (LinearLayout) convertView.findViewById(R.id.ll_calllog_items);
            holder.tvCalllogCount = (TextView) convertView.findViewById(R.id.tv_calllog_count);
            // Storing the holder as the tag is what allows the else branch to recover it from a
            // recycled view.
            convertView.setTag(holder);
        } else {
            // A recycled view still carries the previous row's text, images, visibility and
            // listeners. For that reason the sections below set visibility and attach listeners
            // explicitly on the branches they take, instead of relying on the layout's defaults.
            holder = (ViewHolder) convertView.getTag();
        }

        //数据显示
        UploadHistoryItem uploadHistoryItem = items.get(position);
        // The raw date is captured as a final local because the More links and the contact, SMS
        // and call-log listeners pass it to the fragment long after getView has returned.
        final String date = uploadHistoryItem.getDate();//上传历史记录的日期
        // Only the formatted text is displayed. Navigation calls receive the unformatted date
        // string.
        String formatDate = TimeUtil.formatDateAutoRemoveCurYear(date);//格式化日期
        holder.tvDate.setText(formatDate);
        //文档记录
        final DocHistoryItem docHistoryItem = uploadHistoryItem.getDocHistoryItem();
        // A null DocHistoryItem hides the whole document block. Otherwise visibility depends on
        // getFileListSize, the full number synced that day, and not on how many preview entries
        // came with it.
        if (docHistoryItem != null) {
            //上传总数
            int docUploadCount = docHistoryItem.getFileListSize();
            //上传数大于0则显示该部分
            if (docUploadCount == 0) {
                // Zero synced documents hide the block, and the preview rows below are then left
                // alone.
                holder.llDocItems.setVisibility(View.GONE);
            } else {
                holder.llDocItems.setVisibility(View.VISIBLE);
                // The label is built from the full count. For example, 7 documents give 同步7个文档.
                holder.tvDocFileCount.setText("同步" + docUploadCount + "个文档");
                //上传大于四个文档时，跳转历史轨迹更多
                if (docUploadCount > 4) {
                    // The More link appears only when the total exceeds four, because the four
                    // preview rows can show at most four files. A total of 7 shows it, while a
                    // total of exactly 4 hides it.
                    holder.tvDocMore.setVisibility(View.VISIBLE);
                    // The listener is reattached on every bind so that it closes over this row's
                    // date, replacing whatever a recycled row left on the link.
                    holder.tvDocMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“更多历史纪录”
                            diskFrgmt.gotoDocRecPage(date);
                        }
                    });
                } else {
                    // Hiding the link is enough to stop taps. The listener from an earlier bind
                    // stays attached, but a GONE view receives no clicks.
                    holder.tvDocMore.setVisibility(View.GONE);
                }

                //文档文件简要信息
                final ArrayList<CloudDocFileVo> docFileSummaryVos = docHistoryItem.getDocFileSummaryVos();
                // Previews come from a separate summary list, and its size chooses one of the four
                // branches below. The size is read independently of docUploadCount, so the two
                // numbers need not match. A size of zero matches no branch, and the four rows keep
                // whatever state they already had.
                final int summarySize = docFileSummaryVos.size();
                // The branches are cumulative: size n shows rows 1..n and sets the rest to GONE,
                // so the document card shrinks to the rows in use rather than keeping empty space.
                if (summarySize == 1) {
                    //当前条目只有一个文件
                    holder.llDocFileFirst.setVisibility(View.VISIBLE);
                    holder.llDocFileSecond.setVisibility(View.GONE);
                    holder.llDocFileThird.setVisibility(View.GONE);
                    holder.llDocFileFourth.setVisibility(View.GONE);

                    // Index 0 is safe to read here because this branch requires the size to be
                    // exactly 1.
                    final CloudDocFileVo firstDoc = docFileSummaryVos.get(0);
                    //显示第一份文件
                    String firstFileName = firstDoc.getFileOriginalName();
                    long firstFileLen = firstDoc.getFileLen();
                    // The icon resource is chosen by FileTypeUtil.parseDocFileFormat from the
                    // file's original name, not from any type field on the object.
                    int iconId = FileTypeUtil.parseDocFileFormat(firstFileName);
                    holder.ivDocFileIconFirst.setImageResource(iconId);
                    holder.tvDocFileNameFirst.setText(firstFileName);
                    // FileSizeUtil.formetFileSize turns the long length into display text, and the
                    // raw number is not shown.
                    holder.tvDocFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));
                    // Only rows made visible in this branch get a fresh listener. The hidden rows
                    // keep any older listener but cannot be tapped while GONE.
                    holder.llDocFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(firstDoc);
                        }
                    });
                } else if (summarySize == 2) {
                    //当前条目只有两个文件
                    holder.llDocFileFirst.setVisibility(View.VISIBLE);
                    // Two previews: rows one and two are shown, rows three and four collapse, and
                    // the steps of the single-file branch repeat for index 1.
                    holder.llDocFileSecond.setVisibility(View.VISIBLE);
                    holder.llDocFileThird.setVisibility(View.GONE);
                    holder.llDocFileFourth.setVisibility(View.GONE);

                    final CloudDocFileVo firstDoc = docFileSummaryVos.get(0);
                    //显示第一份文件
                    String firstFileName = firstDoc.getFileOriginalName();
                    long firstFileLen = firstDoc.getFileLen();
                    int iconId = FileTypeUtil.parseDocFileFormat(firstFileName);
                    holder.ivDocFileIconFirst.setImageResource(iconId);
                    holder.tvDocFileNameFirst.setText(firstFileName);
                    holder.tvDocFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));

                    // Index 1 exists because this branch requires a size of exactly 2.
                    final CloudDocFileVo secondDoc = docFileSummaryVos.get(1);
                    //显示第二份文件
                    String secondFileName = secondDoc.getFileOriginalName();
                    long secondFileLen = secondDoc.getFileLen();
                    // The iconId local from row one is reused for row two's icon lookup.
                    iconId = FileTypeUtil.parseDocFileFormat(secondFileName);
                    holder.ivDocFileIconSecond.setImageResource(iconId);
                    holder.tvDocFileNameSecond.setText(secondFileName);
                    holder.tvDocFileLenSecond.setText(FileSizeUtil.formetFileSize(secondFileLen));

                    // Each listener captures its own final CloudDocFileVo rather than an index, so
                    // the fragment receives exactly the object whose name and size that row
                    // displays.
                    holder.llDocFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(firstDoc);
                        }
                    });
                    holder.llDocFileSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(secondDoc);
                        }
                    });
                } else if(summarySize == 3){
                    //当前条目只有三个文件
                    holder.llDocFileFirst.setVisibility(View.VISIBLE);
                    // Three previews: rows one to three are shown, and only row four collapses.
                    holder.llDocFileSecond.setVisibility(View.VISIBLE);
                    holder.llDocFileThird.setVisibility(View.VISIBLE);
                    holder.llDocFileFourth.setVisibility(View.GONE);

                    final CloudDocFileVo firstDoc = docFileSummaryVos.get(0);
                    //显示第一份文件
                    String firstFileName = firstDoc.getFileOriginalName();
                    long firstFileLen = firstDoc.getFileLen();
                    int iconId = FileTypeUtil.parseDocFileFormat(firstFileName);
                    holder.ivDocFileIconFirst.setImageResource(iconId);
                    holder.tvDocFileNameFirst.setText(firstFileName);
                    holder.tvDocFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));

                    final CloudDocFileVo secondDoc = docFileSummaryVos.get(1);
                    //显示第二份文件
                    String secondFileName = secondDoc.getFileOriginalName();
                    long secondFileLen = secondDoc.getFileLen();
                    iconId = FileTypeUtil.parseDocFileFormat(secondFileName);
                    holder.ivDocFileIconSecond.setImageResource(iconId);
                    holder.tvDocFileNameSecond.setText(secondFileName);
                    holder.tvDocFileLenSecond.setText(FileSizeUtil.formetFileSize(secondFileLen));

                    // Index 2 is filled only in the three-file and four-or-more branches, which
                    // are the branches that make row three visible.
                    final CloudDocFileVo thirdDoc = docFileSummaryVos.get(2);
                    //显示第三份文件
                    String thirdFileName = thirdDoc.getFileOriginalName();
                    long thirdFileLen = thirdDoc.getFileLen();
                    iconId = FileTypeUtil.parseDocFileFormat(thirdFileName);
                    holder.ivDocFileIconThird.setImageResource(iconId);
                    holder.tvDocFileNameThird.setText(thirdFileName);
                    holder.tvDocFileLenThird.setText(FileSizeUtil.formetFileSize(thirdFileLen));

                    // These listeners are reattached on every bind because a recycled view may
                    // still hold listeners that point at another date's documents.
                    holder.llDocFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(firstDoc);
                        }
                    });
                    holder.llDocFileSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(secondDoc);
                        }
                    });
                    holder.llDocFileThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(thirdDoc);
                        }
                    });
                } else if(summarySize >= 4){
                    //当前条目至少有四个文件
                    holder.llDocFileFirst.setVisibility(View.VISIBLE);
                    // A size of four or more shows exactly four rows. For example, a summary list
                    // of 6 displays indices 0 to 3, and the further files are reachable only
                    // through the More link when the total exceeds four.
                    holder.llDocFileSecond.setVisibility(View.VISIBLE);
                    holder.llDocFileThird.setVisibility(View.VISIBLE);
                    holder.llDocFileFourth.setVisibility(View.VISIBLE);

                    final CloudDocFileVo firstDoc = docFileSummaryVos.get(0);
                    //显示第一份文件
                    String firstFileName = firstDoc.getFileOriginalName();
                    long firstFileLen = firstDoc.getFileLen();
                    int iconId = FileTypeUtil.parseDocFileFormat(firstFileName);
                    holder.ivDocFileIconFirst.setImageResource(iconId);
                    holder.tvDocFileNameFirst.setText(firstFileName);
                    holder.tvDocFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));

                    final CloudDocFileVo secondDoc = docFileSummaryVos.get(1);
                    //显示第二份文件
                    String secondFileName = secondDoc.getFileOriginalName();
                    long secondFileLen = secondDoc.getFileLen();
                    iconId = FileTypeUtil.parseDocFileFormat(secondFileName);
                    holder.ivDocFileIconSecond.setImageResource(iconId);
                    holder.tvDocFileNameSecond.setText(secondFileName);
                    holder.tvDocFileLenSecond.setText(FileSizeUtil.formetFileSize(secondFileLen));

                    final CloudDocFileVo thirdDoc = docFileSummaryVos.get(2);
                    //显示第三份文件
                    String thirdFileName = thirdDoc.getFileOriginalName();
                    long thirdFileLen = thirdDoc.getFileLen();
                    iconId = FileTypeUtil.parseDocFileFormat(thirdFileName);
                    holder.ivDocFileIconThird.setImageResource(iconId);
                    holder.tvDocFileNameThird.setText(thirdFileName);
                    holder.tvDocFileLenThird.setText(FileSizeUtil.formetFileSize(thirdFileLen));

                    // The fourth row is written only here, since no smaller branch makes it
                    // visible.
                    final CloudDocFileVo fourthDoc = docFileSummaryVos.get(3);
                    //显示第四份文件
                    String fourthFileName = fourthDoc.getFileOriginalName();
                    long fourthFileLen = fourthDoc.getFileLen();
                    iconId = FileTypeUtil.parseDocFileFormat(fourthFileName);
                    holder.ivDocFileIconFourth.setImageResource(iconId);
                    holder.tvDocFileNameFourth.setText(fourthFileName);
                    holder.tvDocFileLenFourth.setText(FileSizeUtil.formetFileSize(fourthFileLen));

                    holder.llDocFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(firstDoc);
                        }
                    });
                    holder.llDocFileSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(secondDoc);
                        }
                    });
                    holder.llDocFileThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(thirdDoc);
                        }
                    });
                    // With this listener, all four visible rows route to gotoDocSummary with their
                    // own captured entry.
                    holder.llDocFileFourth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前文档文件的内容
                            diskFrgmt.gotoDocSummary(fourthDoc);
                        }
                    });
                }

            }
        } else {
            //不显示该部分
            holder.llDocItems.setVisibility(View.GONE);
        }

        //音频记录
        final AudioHistoryItem audioHistoryItem = uploadHistoryItem.getAudioHistoryItem();
        // The audio block follows the same rules as the document block: a null item or a zero
        // total hides it, a total above four shows More, and the summary size decides how many of
        // the four GONE-collapsing rows appear.
        if (audioHistoryItem != null) {
            //上传总数
            int audioUploadCount = audioHistoryItem.getFileListSize();
            //上传数大于0则显示该部分
            if (audioUploadCount == 0) {
                holder.llAudioItems.setVisibility(View.GONE);
            } else {
                holder.llAudioItems.setVisibility(View.VISIBLE);
                // For example, 3 audio files give 同步3个音频文件 with no More link.
                holder.tvAudioFileCount.setText("同步" + audioUploadCount + "个音频文件");
                //上传大于四个音频文件时，跳转历史轨迹更多
                if (audioUploadCount > 4) {
                    holder.tvAudioMore.setVisibility(View.VISIBLE);
                    // More hands the raw date to gotoAudioRecPage, which mirrors the document
                    // block's call to gotoDocRecPage.
                    holder.tvAudioMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“更多历史纪录”
                            diskFrgmt.gotoAudioRecPage(date);
                        }
                    });
                } else {
                    holder.tvAudioMore.setVisibility(View.GONE);
                }

                //音频文件简要信息
                final ArrayList<CloudAudioVo> audioFileSummaryVos = audioHistoryItem.getAudioFileSummaryVos();
                // The list is final so that the row listeners can pass the whole summary list plus
                // a position to gotoAudioSummary. Documents, by contrast, pass a single object.
                final int summarySize = audioFileSummaryVos.size();
                // Branch selection repeats the document pattern: sizes 1, 2 and 3 pick exact
                // branches, and any larger size falls to the last branch.
                if (summarySize == 1) {
                    //当前条目只有一个文件
                    holder.llAudioFileFirst.setVisibility(View.VISIBLE);
                    holder.llAudioFileSecond.setVisibility(View.GONE);
                    holder.llAudioFileThird.setVisibility(View.GONE);
                    holder.llAudioFileFourth.setVisibility(View.GONE);

                    // Audio rows write only a name and a formatted length. No icon is looked up by
                    // file name the way the document rows do it.
                    final CloudAudioVo firstAudio = audioFileSummaryVos.get(0);
                    //显示第一份音频文件
                    String firstFileName = firstAudio.getFileOriginalName();
                    holder.tvAudioFileNameFirst.setText(firstFileName);
                    long firstFileLen = firstAudio.getFileLen();
                    holder.tvAudioFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));

                    // The listener passes the list and position 0 rather than the element itself,
                    // leaving the fragment to index into the same list it was given.
                    holder.llAudioFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 0);
                        }
                    });
                } else if (summarySize == 2) {
                    //当前条目只有两个文件
                    holder.llAudioFileFirst.setVisibility(View.VISIBLE);
                    // Two previews: the first two audio rows are visible, and rows three and four
                    // collapse with GONE.
                    holder.llAudioFileSecond.setVisibility(View.VISIBLE);
                    holder.llAudioFileThird.setVisibility(View.GONE);
                    holder.llAudioFileFourth.setVisibility(View.GONE);

                    final CloudAudioVo firstAudio = audioFileSummaryVos.get(0);
                    //显示第一份音频文件
                    String firstFileName = firstAudio.getFileOriginalName();
                    holder.tvAudioFileNameFirst.setText(firstFileName);
                    long firstFileLen = firstAudio.getFileLen();
                    holder.tvAudioFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));

                    final CloudAudioVo secondAudio = audioFileSummaryVos.get(1);
                    //显示第二份音频文件
                    String secondFileName = secondAudio.getFileOriginalName();
                    holder.tvAudioFileNameSecond.setText(secondFileName);
                    long secondFileLen = secondAudio.getFileLen();
                    holder.tvAudioFileLenSecond.setText(FileSizeUtil.formetFileSize(secondFileLen));

                    holder.llAudioFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 0);
                        }
                    });
                    // Row two reports position 1 within the same shared list.
                    holder.llAudioFileSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 1);
                        }
                    });
                } else if (summarySize == 3) {
                    //当前条目只有三个文件
                    holder.llAudioFileFirst.setVisibility(View.VISIBLE);
                    // Three previews: rows one to three are shown and row four collapses.
                    holder.llAudioFileSecond.setVisibility(View.VISIBLE);
                    holder.llAudioFileThird.setVisibility(View.VISIBLE);
                    holder.llAudioFileFourth.setVisibility(View.GONE);

                    final CloudAudioVo firstAudio = audioFileSummaryVos.get(0);
                    //显示第一份音频文件
                    String firstFileName = firstAudio.getFileOriginalName();
                    holder.tvAudioFileNameFirst.setText(firstFileName);
                    long firstFileLen = firstAudio.getFileLen();
                    holder.tvAudioFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));

                    final CloudAudioVo secondAudio = audioFileSummaryVos.get(1);
                    //显示第二份音频文件
                    String secondFileName = secondAudio.getFileOriginalName();
                    holder.tvAudioFileNameSecond.setText(secondFileName);
                    long secondFileLen = secondAudio.getFileLen();
                    holder.tvAudioFileLenSecond.setText(FileSizeUtil.formetFileSize(secondFileLen));

                    final CloudAudioVo thirdAudio = audioFileSummaryVos.get(2);
                    //显示第三份音频文件
                    String thirdFileName = thirdAudio.getFileOriginalName();
                    holder.tvAudioFileNameThird.setText(thirdFileName);
                    long thirdFileLen = thirdAudio.getFileLen();
                    holder.tvAudioFileLenThird.setText(FileSizeUtil.formetFileSize(thirdFileLen));

                    holder.llAudioFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 0);
                        }
                    });
                    holder.llAudioFileSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 1);
                        }
                    });
                    // Position 2 matches the third element that was written into row three just
                    // above.
                    holder.llAudioFileThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 2);
                        }
                    });
                } else if (summarySize >= 4) {
                    //当前条目至少有四个文件
                    holder.llAudioFileFirst.setVisibility(View.VISIBLE);
                    // Four or more previews: all four rows are visible and only indices 0 to 3 are
                    // displayed.
                    holder.llAudioFileSecond.setVisibility(View.VISIBLE);
                    holder.llAudioFileThird.setVisibility(View.VISIBLE);
                    holder.llAudioFileFourth.setVisibility(View.VISIBLE);

                    final CloudAudioVo firstAudio = audioFileSummaryVos.get(0);
                    //显示第一份音频文件
                    String firstFileName = firstAudio.getFileOriginalName();
                    holder.tvAudioFileNameFirst.setText(firstFileName);
                    long firstFileLen = firstAudio.getFileLen();
                    holder.tvAudioFileLenFirst.setText(FileSizeUtil.formetFileSize(firstFileLen));

                    final CloudAudioVo secondAudio = audioFileSummaryVos.get(1);
                    //显示第二份音频文件
                    String secondFileName = secondAudio.getFileOriginalName();
                    holder.tvAudioFileNameSecond.setText(secondFileName);
                    long secondFileLen = secondAudio.getFileLen();
                    holder.tvAudioFileLenSecond.setText(FileSizeUtil.formetFileSize(secondFileLen));

                    final CloudAudioVo thirdAudio = audioFileSummaryVos.get(2);
                    //显示第三份音频文件
                    String thirdFileName = thirdAudio.getFileOriginalName();
                    holder.tvAudioFileNameThird.setText(thirdFileName);
                    long thirdFileLen = thirdAudio.getFileLen();
                    holder.tvAudioFileLenThird.setText(FileSizeUtil.formetFileSize(thirdFileLen));

                    // Index 3 is read only in this branch, since only here is the list guaranteed
                    // to hold at least four entries.
                    final CloudAudioVo fourthAudio = audioFileSummaryVos.get(3);
                    //显示第四份音频文件
                    String fouthFileName = fourthAudio.getFileOriginalName();
                    holder.tvAudioFileNameFourth.setText(fouthFileName);
                    long fourthFileLen = fourthAudio.getFileLen();
                    holder.tvAudioFileLenFourth.setText(FileSizeUtil.formetFileSize(fourthFileLen));

                    holder.llAudioFileFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 0);
                        }
                    });
                    holder.llAudioFileSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 1);
                        }
                    });
                    holder.llAudioFileThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 2);
                        }
                    });
                    // The positions passed to gotoAudioSummary always match the index that filled
                    // the row: 0 to 3 from top to bottom.
                    holder.llAudioFileFourth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到当前音频文件的内容
                            diskFrgmt.gotoAudioSummary(audioFileSummaryVos, 3);
                        }
                    });
                }

            }
        } else {
            //不显示该部分
            holder.llAudioItems.setVisibility(View.GONE);
        }

        //图片记录
        final PicHistoryItem picHistoryItem = uploadHistoryItem.getPicHistoryItem();
        // Picture previews use INVISIBLE rather than GONE for unused slots. A day with one photo
        // therefore still reserves room for four thumbnails, and the thumbnail positions stay
        // fixed from row to row.
        if (picHistoryItem != null) {
            //上传总数
            int picUploadCount = picHistoryItem.getFileListSize();
            //上传数大于0则显示该部分
            if (picUploadCount == 0) {
                // A zero total hides the picture block before any thumbnail request is made.
                holder.llPicItems.setVisibility(View.GONE);
            } else {
                holder.llPicItems.setVisibility(View.VISIBLE);
                // For example, 12 pictures give 同步12张照片 and also show More, since 12 exceeds four.
                holder.tvPicFileCount.setText("同步" + picUploadCount + "张照片");
                //上传大于四个图片时，跳转历史轨迹更多
                if (picUploadCount > 4) {
                    holder.tvPicMore.setVisibility(View.VISIBLE);
                    // More hands the raw date to gotoPicRecPage.
                    holder.tvPicMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“更多历史纪录”
                            diskFrgmt.gotoPicRecPage(date);
                        }
                    });
                } else {
                    holder.tvPicMore.setVisibility(View.GONE);
                }

                //图片简要信息
                final ArrayList<CloudPicVo> picFileSummaryVos = picHistoryItem.getPicFileSummaryVos();
                // The summary list is final because the click listeners pass it, together with a
                // position, to gotoPicDetailActivity.
                final int summarySize = picFileSummaryVos.size();
                if (summarySize == 1) {
                    //当前条目只有一个文件
                    holder.ivPicFirst.setVisibility(View.VISIBLE);
                    // The unused slots become INVISIBLE. They keep their space and cannot be
                    // clicked, while any earlier image and listener remain attached to them.
                    holder.ivPicSecond.setVisibility(View.INVISIBLE);
                    holder.ivPicThird.setVisibility(View.INVISIBLE);
                    holder.ivPicFourth.setVisibility(View.INVISIBLE);
                    //显示图片缩略图
                    CloudPicVo picVo1 = picFileSummaryVos.get(0);
                    String thumbPicUrl1 = picVo1.getThumbPicUrl();
                    // Glide.with ties the request to the fragment's Activity. The GlideUrl wraps
                    // the thumbnail URL with lazyHeaders, and into() replaces any request still
                    // pending for that ImageView, so a recycled slot does not end up showing an
                    // image requested for an earlier row.
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivPicFirst);
                    // A tap opens the detail view with the full summary list and the tapped
                    // position, here 0.
                    holder.ivPicFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 0);
                        }
                    });
                } else if (summarySize == 2) {
                    //当前条目只有两个文件
                    holder.ivPicFirst.setVisibility(View.VISIBLE);
                    // Two previews: the first two thumbnails are shown and the last two keep their
                    // space but stay hidden.
                    holder.ivPicSecond.setVisibility(View.VISIBLE);
                    holder.ivPicThird.setVisibility(View.INVISIBLE);
                    holder.ivPicFourth.setVisibility(View.INVISIBLE);

                    //显示图片缩略图
                    CloudPicVo picVo1 = picFileSummaryVos.get(0);
                    String thumbPicUrl1 = picVo1.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivPicFirst);

                    // The second thumbnail is requested only in branches where the list holds at
                    // least two entries.
                    CloudPicVo picVo2 = picFileSummaryVos.get(1);
                    String thumbPicUrl2 = picVo2.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl2, lazyHeaders))
                            .into(holder.ivPicSecond);

                    holder.ivPicFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第一张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 0);
                        }
                    });
                    // Position 1 here matches picVo2, which filled this slot just above.
                    holder.ivPicSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第二张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 1);
                        }
                    });
                } else if (summarySize == 3) {
                    //当前条目只有三个文件
                    holder.ivPicFirst.setVisibility(View.VISIBLE);
                    // Three previews: three thumbnails are visible and the fourth slot stays
                    // INVISIBLE.
                    holder.ivPicSecond.setVisibility(View.VISIBLE);
                    holder.ivPicThird.setVisibility(View.VISIBLE);
                    holder.ivPicFourth.setVisibility(View.INVISIBLE);

                    //显示图片缩略图
                    CloudPicVo picVo1 = picFileSummaryVos.get(0);
                    String thumbPicUrl1 = picVo1.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivPicFirst);

                    CloudPicVo picVo2 = picFileSummaryVos.get(1);
                    String thumbPicUrl2 = picVo2.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl2, lazyHeaders))
                            .into(holder.ivPicSecond);

                    // The third request is issued only when the summary holds at least three
                    // entries.
                    CloudPicVo picVo3 = picFileSummaryVos.get(2);
                    String thumbPicUrl3 = picVo3.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl3, lazyHeaders))
                            .into(holder.ivPicThird);

                    holder.ivPicFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第一张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 0);
                        }
                    });
                    holder.ivPicSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第二张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 1);
                        }
                    });
                    // Slot three hands position 2 to the same gotoPicDetailActivity call used by
                    // the other slots.
                    holder.ivPicThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第三张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 2);
                        }
                    });
                } else if (summarySize >= 4) {
                    //当前条目至少有四个文件
                    holder.ivPicFirst.setVisibility(View.VISIBLE);
                    // Four or more previews: all four thumbnails are visible. A list of, say, 9
                    // still loads only indices 0 to 3.
                    holder.ivPicSecond.setVisibility(View.VISIBLE);
                    holder.ivPicThird.setVisibility(View.VISIBLE);
                    holder.ivPicFourth.setVisibility(View.VISIBLE);

                    //显示图片缩略图
                    CloudPicVo picVo1 = picFileSummaryVos.get(0);
                    String thumbPicUrl1 = picVo1.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivPicFirst);

                    CloudPicVo picVo2 = picFileSummaryVos.get(1);
                    String thumbPicUrl2 = picVo2.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl2, lazyHeaders))
                            .into(holder.ivPicSecond);

                    CloudPicVo picVo3 = picFileSummaryVos.get(2);
                    String thumbPicUrl3 = picVo3.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl3, lazyHeaders))
                            .into(holder.ivPicThird);

                    // Each slot issues its own Glide request, so four thumbnails mean four
                    // separate header-bearing loads for this row.
                    CloudPicVo picVo4 = picFileSummaryVos.get(3);
                    String thumbPicUrl4 = picVo4.getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl4, lazyHeaders))
                            .into(holder.ivPicFourth);

                    // All four slots share picFileSummaryVos and differ only in the position they
                    // pass.
                    holder.ivPicFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第一张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 0);
                        }
                    });
                    holder.ivPicSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第二张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 1);
                        }
                    });
                    holder.ivPicThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第三张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 2);
                        }
                    });
                    // Position 3 is bound only in this branch, matching the one place where
                    // ivPicFourth is made visible.
                    holder.ivPicFourth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”,并定位到第四张图片
                            diskFrgmt.gotoPicDetailActivity(picFileSummaryVos, 3);
                        }
                    });
                }

            }
        } else {
            //不显示该部分
            holder.llPicItems.setVisibility(View.GONE);
        }

        //视频记录
        final VideoHistoryItem videoHistoryItem = uploadHistoryItem.getVideoHistoryItem();
        // The video block follows the picture rules, with one difference: visibility and clicks
        // apply to each RelativeLayout wrapper, while the thumbnail loads into the ImageView
        // inside it.
        if (videoHistoryItem != null) {
            //上传总数
            int videoUploadCount = videoHistoryItem.getFileListSize();
            //上传数大于0则显示该部分
            if (videoUploadCount == 0) {
                holder.llVideoItems.setVisibility(View.GONE);
            } else {
                holder.llVideoItems.setVisibility(View.VISIBLE);
                // For example, 2 videos give 同步2个视频文件 and leave More hidden.
                holder.tvVideoFileCount.setText("同步" + videoUploadCount + "个视频文件");
                //上传大于四个视频时，跳转历史轨迹更多
                if (videoUploadCount > 4) {
                    holder.tvVideoMore.setVisibility(View.VISIBLE);
                    // More hands the raw date to gotoVideoRecPage.
                    holder.tvVideoMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“更多历史纪录”
                            diskFrgmt.gotoVideoRecPage(date);
                        }
                    });
                } else {
                    holder.tvVideoMore.setVisibility(View.GONE);
                    if (videoUploadCount == 0) {
                        holder.llVideoItems.setVisibility(View.GONE);
                    }
                }

                //视频简要信息
                final ArrayList<CloudVideoVo> videoFileSummaryVos = videoHistoryItem.getVideoFileSummaryVos();
                // The list is final because the listeners call videoFileSummaryVos.get at click
                // time. They therefore read the element the list holds when the tap happens, not
                // the one held at bind time.
                final int summarySize = videoFileSummaryVos.size();
                if (summarySize == 1) {
                    //当前条目只有一个文件
                    holder.rlVideoFirst.setVisibility(View.VISIBLE);
                    // Unused video wrappers become INVISIBLE, so the four slots keep fixed
                    // positions just as the picture slots do.
                    holder.rlVideoSecond.setVisibility(View.INVISIBLE);
                    holder.rlVideoThird.setVisibility(View.INVISIBLE);
                    holder.rlVideoFourth.setVisibility(View.INVISIBLE);

                    //显示视频缩略图
                    String thumbPicUrl1 = videoFileSummaryVos.get(0).getThumbPicUrl();
                    // The thumbnail comes from getThumbPicUrl on the video entry and carries the
                    // same userId and token headers as the picture thumbnails.
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivVideoFirst);

                    // A tap passes a single CloudVideoVo to gotoVideoSummary, not the list and a
                    // position.
                    holder.rlVideoFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(0));
                        }
                    });

                } else if (summarySize == 2) {
                    //当前条目只有两个文件
                    holder.rlVideoFirst.setVisibility(View.VISIBLE);
                    // Two previews: wrappers one and two are visible, and three and four are
                    // INVISIBLE.
                    holder.rlVideoSecond.setVisibility(View.VISIBLE);
                    holder.rlVideoThird.setVisibility(View.INVISIBLE);
                    holder.rlVideoFourth.setVisibility(View.INVISIBLE);

                    //显示视频缩略图
                    String thumbPicUrl1 = videoFileSummaryVos.get(0).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivVideoFirst);

                    // The second thumbnail request exists only when at least two summary entries
                    // are present.
                    String thumbPicUrl2 = videoFileSummaryVos.get(1).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl2, lazyHeaders))
                            .into(holder.ivVideoSecond);

                    holder.rlVideoFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(0));
                        }
                    });
                    holder.rlVideoSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(1));
                        }
                    });
                } else if (summarySize == 3) {
                    //当前条目只有三个文件
                    holder.rlVideoFirst.setVisibility(View.VISIBLE);
                    // Three previews: wrappers one to three are visible and the fourth is
                    // INVISIBLE.
                    holder.rlVideoSecond.setVisibility(View.VISIBLE);
                    holder.rlVideoThird.setVisibility(View.VISIBLE);
                    holder.rlVideoFourth.setVisibility(View.INVISIBLE);

                    //显示视频缩略图
                    String thumbPicUrl1 = videoFileSummaryVos.get(0).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivVideoFirst);

                    String thumbPicUrl2 = videoFileSummaryVos.get(1).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl2, lazyHeaders))
                            .into(holder.ivVideoSecond);

                    // The third thumbnail goes into ivVideoThird inside rlVideoThird, which was
                    // made visible just above.
                    String thumbPicUrl3 = videoFileSummaryVos.get(2).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl3, lazyHeaders))
                            .into(holder.ivVideoThird);

                    holder.rlVideoFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(0));
                        }
                    });
                    holder.rlVideoSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(1));
                        }
                    });
                    holder.rlVideoThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(2));
                        }
                    });
                } else if (summarySize >= 4) {
                    //当前条目至少有四个文件
                    holder.rlVideoFirst.setVisibility(View.VISIBLE);
                    // Four or more previews: all four wrappers are visible and only indices 0 to 3
                    // are requested.
                    holder.rlVideoSecond.setVisibility(View.VISIBLE);
                    holder.rlVideoThird.setVisibility(View.VISIBLE);
                    holder.rlVideoFourth.setVisibility(View.VISIBLE);

                    //显示视频缩略图
                    String thumbPicUrl1 = videoFileSummaryVos.get(0).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl1, lazyHeaders))
                            .into(holder.ivVideoFirst);

                    String thumbPicUrl2 = videoFileSummaryVos.get(1).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl2, lazyHeaders))
                            .into(holder.ivVideoSecond);

                    String thumbPicUrl3 = videoFileSummaryVos.get(2).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl3, lazyHeaders))
                            .into(holder.ivVideoThird);

                    // The fourth request is issued only here, alongside the only branch that shows
                    // rlVideoFourth.
                    String thumbPicUrl4 = videoFileSummaryVos.get(3).getThumbPicUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbPicUrl4, lazyHeaders))
                            .into(holder.ivVideoFourth);

                    holder.rlVideoFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(0));
                        }
                    });
                    holder.rlVideoSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(1));
                        }
                    });
                    holder.rlVideoThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(2));
                        }
                    });
                    // The last wrapper reads index 3 when tapped, matching the thumbnail loaded
                    // into ivVideoFourth.
                    holder.rlVideoFourth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“视频简介 - 单一视频”
                            diskFrgmt.gotoVideoSummary(videoFileSummaryVos.get(3));
                        }
                    });
                }

            }
        } else {
            //不显示该部分
            holder.llVideoItems.setVisibility(View.GONE);
        }

        //壁纸记录
        final WallpaperHistoryItem wallpaperHistoryItem = uploadHistoryItem.getWallpaperHistoryItem();
        // The wallpaper block follows the picture rules: INVISIBLE placeholders, four
        // header-bearing thumbnails at most, and More above four. Its thumbnails come from
        // getThumbUrl rather than getThumbPicUrl.
        if (wallpaperHistoryItem != null) {
            //上传总数
            int wallpaperUploadCount = wallpaperHistoryItem.getFileListSize();
            //上传数大于0则显示该部分
            if (wallpaperUploadCount == 0) {
                // A zero total hides the wallpaper block before any request is made.
                holder.llWallpaperItems.setVisibility(View.GONE);
            } else {
                holder.llWallpaperItems.setVisibility(View.VISIBLE);
                // For example, 5 wallpapers give 同步5张壁纸, and More is shown since 5 exceeds four.
                holder.tvWallpaperFileCount.setText("同步" + wallpaperUploadCount + "张壁纸");
                //上传大于四张壁纸时，跳转历史轨迹更多
                if (wallpaperUploadCount > 4) {
                    holder.tvWallpaperMore.setVisibility(View.VISIBLE);
                    // More hands the raw date to gotoWallpaperRecPage.
                    holder.tvWallpaperMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“更多历史纪录”
                            diskFrgmt.gotoWallpaperRecPage(date);
                        }
                    });
                } else {
                    holder.tvWallpaperMore.setVisibility(View.GONE);
                    if (wallpaperUploadCount == 0) {
                        holder.llWallpaperItems.setVisibility(View.GONE);
                    }
                }

                //壁纸简要信息
                final ArrayList<CloudWallpaperVo> wallpaperFileSummaryVos = wallpaperHistoryItem.getWallpaperFileSummaryVos();
                // The list is final because the listeners fetch entries from it by index when
                // tapped.
                final int summarySize = wallpaperFileSummaryVos.size();
                if (summarySize == 1) {
                    //当前条目只有一个文件
                    holder.ivWallpaperFirst.setVisibility(View.VISIBLE);
                    // Unused wallpaper slots stay INVISIBLE so the remaining thumbnails do not
                    // shift position.
                    holder.ivWallpaperSecond.setVisibility(View.INVISIBLE);
                    holder.ivWallpaperThird.setVisibility(View.INVISIBLE);
                    holder.ivWallpaperFourth.setVisibility(View.INVISIBLE);
                    //显示壁纸缩略图
                    CloudWallpaperVo wallpaperVo1 = wallpaperFileSummaryVos.get(0);
                    String thumbUrl1 = wallpaperVo1.getThumbUrl();
                    // The same GlideUrl-with-headers pattern is used as for pictures and videos,
                    // so wallpaper thumbnails also send userId and token.
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl1, lazyHeaders))
                            .into(holder.ivWallpaperFirst);
                    // Wallpaper taps fetch the element at click time and pass only that single
                    // CloudWallpaperVo to gotoWallpaperDetailActivity, unlike pictures, which pass
                    // the list and a position.
                    holder.ivWallpaperFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片”
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(0);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                } else if (summarySize == 2) {
                    //当前条目只有两个文件
                    holder.ivWallpaperFirst.setVisibility(View.VISIBLE);
                    // Two previews: the first two wallpaper thumbnails are visible and the other
                    // two slots are INVISIBLE.
                    holder.ivWallpaperSecond.setVisibility(View.VISIBLE);
                    holder.ivWallpaperThird.setVisibility(View.INVISIBLE);
                    holder.ivWallpaperFourth.setVisibility(View.INVISIBLE);

                    //显示壁纸缩略图
                    CloudWallpaperVo wallpaperVo1 = wallpaperFileSummaryVos.get(0);
                    String thumbUrl1 = wallpaperVo1.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl1, lazyHeaders))
                            .into(holder.ivWallpaperFirst);

                    // The second wallpaper is read only when the summary holds at least two
                    // entries.
                    CloudWallpaperVo wallpaperVo2 = wallpaperFileSummaryVos.get(1);
                    String thumbUrl2 = wallpaperVo2.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl2, lazyHeaders))
                            .into(holder.ivWallpaperSecond);

                    holder.ivWallpaperFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第一张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(0);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                    holder.ivWallpaperSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第二张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(1);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                } else if (summarySize == 3) {
                    //当前条目只有三个文件
                    holder.ivWallpaperFirst.setVisibility(View.VISIBLE);
                    // Three previews: the first three slots are visible and the fourth stays
                    // INVISIBLE.
                    holder.ivWallpaperSecond.setVisibility(View.VISIBLE);
                    holder.ivWallpaperThird.setVisibility(View.VISIBLE);
                    holder.ivWallpaperFourth.setVisibility(View.INVISIBLE);

                    //显示壁纸缩略图
                    CloudWallpaperVo wallpaperVo1 = wallpaperFileSummaryVos.get(0);
                    String thumbUrl1 = wallpaperVo1.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl1, lazyHeaders))
                            .into(holder.ivWallpaperFirst);

                    CloudWallpaperVo wallpaperVo2 = wallpaperFileSummaryVos.get(1);
                    String thumbUrl2 = wallpaperVo2.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl2, lazyHeaders))
                            .into(holder.ivWallpaperSecond);

                    // The third thumbnail load fills ivWallpaperThird, which this branch makes
                    // visible.
                    CloudWallpaperVo wallpaperVo3 = wallpaperFileSummaryVos.get(2);
                    String thumbUrl3 = wallpaperVo3.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl3, lazyHeaders))
                            .into(holder.ivWallpaperThird);


                    holder.ivWallpaperFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第一张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(0);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                    holder.ivWallpaperSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第二张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(1);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                    holder.ivWallpaperThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第三张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(2);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                } else if (summarySize >= 4) {
                    //当前条目至少有四个文件
                    holder.ivWallpaperFirst.setVisibility(View.VISIBLE);
                    // Four or more previews: all four slots are visible, and a longer summary
                    // still shows only indices 0 to 3.
                    holder.ivWallpaperSecond.setVisibility(View.VISIBLE);
                    holder.ivWallpaperThird.setVisibility(View.VISIBLE);
                    holder.ivWallpaperFourth.setVisibility(View.VISIBLE);

                    //显示壁纸缩略图
                    CloudWallpaperVo wallpaperVo1 = wallpaperFileSummaryVos.get(0);
                    String thumbUrl1 = wallpaperVo1.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl1, lazyHeaders))
                            .into(holder.ivWallpaperFirst);

                    CloudWallpaperVo wallpaperVo2 = wallpaperFileSummaryVos.get(1);
                    String thumbUrl2 = wallpaperVo2.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl2, lazyHeaders))
                            .into(holder.ivWallpaperSecond);

                    CloudWallpaperVo wallpaperVo3 = wallpaperFileSummaryVos.get(2);
                    String thumbUrl3 = wallpaperVo3.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl3, lazyHeaders))
                            .into(holder.ivWallpaperThird);

                    // The fourth thumbnail is requested only in this branch.
                    CloudWallpaperVo wallpaperVo4 = wallpaperFileSummaryVos.get(3);
                    String thumbUrl4 = wallpaperVo4.getThumbUrl();
                    Glide.with(diskFrgmt.getActivity())
                            .load(new GlideUrl(thumbUrl4, lazyHeaders))
                            .into(holder.ivWallpaperFourth);

                    holder.ivWallpaperFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第一张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(0);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                    holder.ivWallpaperSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第二张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(1);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                    holder.ivWallpaperThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第三张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(2);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                    // The fourth slot reads index 3 when tapped, matching wallpaperVo4 loaded
                    // above.
                    holder.ivWallpaperFourth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入“全屏滑动显示图片” 显示第四张
                            CloudWallpaperVo wallpaperVo = wallpaperFileSummaryVos.get(3);
                            diskFrgmt.gotoWallpaperDetailActivity(wallpaperVo);
                        }
                    });
                }
            }
        } else {
            //不显示该部分
            holder.llWallpaperItems.setVisibility(View.GONE);
        }

        //联系人记录
        final ContactHistoryItem contactHistoryItem = uploadHistoryItem.getContactHistoryItem();
        // The contact, SMS and call-log blocks show text only. A null item or a zero total hides
        // the block. Otherwise a SpannableStringBuilder joins the preview entries with 、, colors
        // each entry and appends a count suffix.
        if (contactHistoryItem != null) {
            //上传总数
            int contactCount = contactHistoryItem.getContactNameListSize();
            //上传数大于0则显示该部分
            if (contactCount == 0) {
                // A zero contact total hides the block, and no text is built.
                holder.llContact.setVisibility(View.GONE);
            } else {
                holder.llContact.setVisibility(View.VISIBLE);
                //概要信息
                ArrayList<String> contactNameSummaryList = contactHistoryItem.getContactNameSummaryList();
                // A fresh builder is created per bind, so no spans or text carry over from a
                // recycled row.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The prefix 同步了 plus a space is four characters long, so the first name's span
                // starts at index 4.
                spannableStringBuilder.append("同步了 ");
                // The loop length comes from the preview list, while the suffix below uses the
                // total. The two are compared to decide whether 等 is added.
                int size = contactNameSummaryList.size();
                for (int i=0;i<size;++i) {
                    String contactName = contactNameSummaryList.get(i);
                    // Every name except the last is followed by 、. For example, the previews [A,
                    // B] build 同步了 A、B.
                    if (i!= size-1) {
                        spannableStringBuilder.append(contactName + "、");
                    } else {
                        spannableStringBuilder.append(contactName);
                    }

                    // The span range is found by searching the text built so far with indexOf and
                    // then covering the name's length. For A then B, A maps to 4..5 and B to 6..7.
                    String total = spannableStringBuilder.toString();
                    int left = total.indexOf(contactName);
                    int right = left + contactName.length();
                    // SPAN_EXCLUSIVE_EXCLUSIVE stops the color from spreading onto text appended
                    // later at either edge of the span, such as the 、 separator or the count
                    // suffix.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(txtBlackColor), left, right,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The 等 marker appears when the total exceeds the number of previews. Two names
                // with a total of 5 give 同步了 A、B 等5位联系人, while 2 names out of 2 give 同步了 A、B
                // 2位联系人.
                if (contactCount > size) {
                    spannableStringBuilder.append(" 等" + contactCount +"位联系人");
                } else {
                    spannableStringBuilder.append(" " + contactCount +"位联系人");
                }
                // The builder is passed as a CharSequence, so the color spans survive into the
                // TextView.
                holder.tvContactCount.setText(spannableStringBuilder);
                // The whole block is a single tap target. It hands the sub-item and the raw date
                // to gotoContactRecPage.
                holder.llContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        diskFrgmt.gotoContactRecPage(contactHistoryItem, date);
                    }
                });
            }
        } else {
            //不显示该部分
            holder.llContact.setVisibility(View.GONE);
        }

        //短信记录
        final SmsHistoryItem smsHistoryItem = uploadHistoryItem.getSmsHistoryItem();
        // The SMS previews hold phone numbers. The same join, color and suffix steps as the
        // contact block apply, after each number has been offered to ContactPicker for a display
        // name.
        if (smsHistoryItem != null) {
            //上传总数
            int smsCount = smsHistoryItem.getContactPhoneNumListSize();
            //上传数大于0则显示该部分
            if (smsCount == 0) {
                // A zero total hides the SMS block, and no lookup or text building happens.
                holder.llSms.setVisibility(View.GONE);
            } else {
                holder.llSms.setVisibility(View.VISIBLE);
                //概要信息
                ArrayList<String> smsNameSummaryList = smsHistoryItem.getContactPhoneNumSummaryList();
                // The builder is local to this bind and starts with the same four-character
                // prefix, so spans never leak across rows.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append("同步了 ");
                int size = smsNameSummaryList.size();
                for (int i = 0;i< size;++i) {
                    String contactPhone = smsNameSummaryList.get(i);
                    // A name lookup runs for each preview entry on every bind. A null result keeps
                    // the number as the displayed text.
                    String name = ContactPicker.getInstance(diskFrgmt.getActivity()).getContactNameByPhoneNum(contactPhone);
                    if (name != null) {
                        contactPhone = name;
                    }
                    // The separator rule matches the contact block: 、 after every entry but the
                    // last.
                    if (i != size-1) {
                        spannableStringBuilder.append(contactPhone + "、");
                    } else {
                        spannableStringBuilder.append(contactPhone);
                    }

                    String total = spannableStringBuilder.toString();
                    // The span search uses contactPhone after any substitution, so it colors the
                    // contact name when one was found and the raw number otherwise.
                    int left = total.indexOf(contactPhone);
                    int right = left + contactPhone.length();
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(txtBlackColor), left, right,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // For example, 3 previews with a total of 8 give a suffix of 等8位联系人聊天短信, while 3
                // of 3 give 3位联系人聊天短信.
                if (smsCount > size) {
                    spannableStringBuilder.append(" 等" +smsCount +"位联系人聊天短信");
                } else {
                    spannableStringBuilder.append(" " +smsCount +"位联系人聊天短信");
                }
                holder.tvSmsCount.setText(spannableStringBuilder);
                // A tap hands the SMS sub-item and the raw date to gotoSmsRecPage.
                holder.llSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        diskFrgmt.gotoSmsRecPage(smsHistoryItem, date);
                    }
                });
            }
        } else {
            //不显示该部分
            holder.llSms.setVisibility(View.GONE);
        }

        //通话记录
        final CalllogHistoryItem calllogHistoryItem = uploadHistoryItem.getCalllogHistoryItem();
        // The call-log block repeats the SMS steps, including the phone-to-name substitution. Only
        // its suffix wording and its navigation target differ.
        if (calllogHistoryItem != null) {
            //上传总数
            int calllogCount = calllogHistoryItem.getContactPhoneNumListSize();
            //上传数大于0则显示该部分
            if (calllogCount == 0) {
                // A zero total hides the call-log block before any lookup runs.
                holder.llCalllog.setVisibility(View.GONE);
            } else {
                holder.llCalllog.setVisibility(View.VISIBLE);
                //概要信息
                ArrayList<String> contactPhoneNumSummaryList = calllogHistoryItem.getContactPhoneNumSummaryList();
                // Starts from the same 同步了 prefix, so span offsets begin at index 4 here as well.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append("同步了 ");
                int size = contactPhoneNumSummaryList.size();
                for (int i=0;i<size;++i) {
                    String contactPhone = contactPhoneNumSummaryList.get(i);
                    // Numbers without a contact name are shown and colored as the raw number.
                    String name = ContactPicker.getInstance(diskFrgmt.getActivity()).getContactNameByPhoneNum(contactPhone);
                    if (name != null) {
                        contactPhone = name;
                    }
                    if (i != size-1) {
                        spannableStringBuilder.append(contactPhone + "、");
                    } else {
                        spannableStringBuilder.append(contactPhone);
                    }

                    // The span bounds come from searching for the substituted text, the same way
                    // as in the SMS block.
                    String total = spannableStringBuilder.toString();
                    int left = total.indexOf(contactPhone);
                    int right = left + contactPhone.length();
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(txtBlackColor), left, right,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The suffix reads 等联系人N条通话记录 when the total exceeds the previews and N条通话记录
                // otherwise. For example, 2 previews and a total of 6 give 等联系人6条通话记录.
                if (calllogCount > size) {
                    spannableStringBuilder.append(" 等联系人" +calllogCount +"条通话记录");
                } else {
                    spannableStringBuilder.append(" " +calllogCount +"条通话记录");
                }
                holder.tvCalllogCount.setText(spannableStringBuilder);
                // A tap hands the call-log sub-item and the raw date to gotoCalllogRecPage.
                holder.llCalllog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        diskFrgmt.gotoCalllogRecPage(calllogHistoryItem, date);
                    }
                });
            }
        } else {
            //不显示该部分
            holder.llCalllog.setVisibility(View.GONE);
        }
        // Returns the view received or inflated, now bound to this position, which lets the list
        // recycle it for later rows.
        return convertView;
    }

    /**
     * Holds references to the row's child views. It is created once per inflated row, stored as
     * the view's tag, and filled only in getView's inflation branch.
     */
    class ViewHolder {
        /**
         * Receives the formatted date on every bind.
         */
        TextView tvDate;

        /**
         * Document block: a container hidden for empty days, a count label, a More link, and four
         * rows that each have an icon, a name and a size view.
         */
        LinearLayout llDocItems;
        TextView tvDocFileCount;
        TextView tvDocMore;
        LinearLayout llDocFileFirst;//第一份文档
        ImageView ivDocFileIconFirst;//文档图标
        TextView tvDocFileNameFirst;//文档图标右边的文本，文档名
        TextView tvDocFileLenFirst;//文档图标下面的文本，文档大小
        LinearLayout llDocFileSecond;
        ImageView ivDocFileIconSecond;
        TextView tvDocFileNameSecond;
        TextView tvDocFileLenSecond;
        LinearLayout llDocFileThird;
        ImageView ivDocFileIconThird;
        TextView tvDocFileNameThird;
        TextView tvDocFileLenThird;
        LinearLayout llDocFileFourth;
        ImageView ivDocFileIconFourth;
        TextView tvDocFileNameFourth;
        TextView tvDocFileLenFourth;

        /**
         * Audio block, mirroring the document block: a container, a count label, a More link and
         * four rows with icon, name and size views.
         */
        LinearLayout llAudioItems;
        TextView tvAudioFileCount;
        TextView tvAudioMore;
        LinearLayout llAudioFileFirst;//第一份音频
        ImageView ivAudioFileIconFirst;//音频图标
        TextView tvAudioFileNameFirst;//音频名字
        TextView tvAudioFileLenFirst;//音频大小
        LinearLayout llAudioFileSecond;
        ImageView ivAudioFileIconSecond;
        TextView tvAudioFileNameSecond;
        TextView tvAudioFileLenSecond;
        LinearLayout llAudioFileThird;
        ImageView ivAudioFileIconThird;
        TextView tvAudioFileNameThird;
        TextView tvAudioFileLenThird;
        LinearLayout llAudioFileFourth;
        ImageView ivAudioFileIconFourth;
        TextView tvAudioFileNameFourth;
        TextView tvAudioFileLenFourth;

        /**
         * Picture block: a container, a count label, a More link and four thumbnail slots that
         * switch between VISIBLE and INVISIBLE.
         */
        LinearLayout llPicItems;
        TextView tvPicFileCount;
        TextView tvPicMore;
        ImageView ivPicFirst;//第一张照片
        ImageView ivPicSecond;
        ImageView ivPicThird;
        ImageView ivPicFourth;

        /**
         * Video block: each slot pairs a RelativeLayout wrapper, which takes visibility and
         * clicks, with the ImageView that receives the thumbnail.
         */
        LinearLayout llVideoItems;
        TextView tvVideoFileCount;
        TextView tvVideoMore;
        RelativeLayout rlVideoFirst;//第一部视频
        ImageView ivVideoFirst;
        RelativeLayout rlVideoSecond;
        ImageView ivVideoSecond;
        RelativeLayout rlVideoThird;
        ImageView ivVideoThird;
        RelativeLayout rlVideoFourth;
        ImageView ivVideoFourth;

        /**
         * Wallpaper block: a container, a count label, a More link and four INVISIBLE-capable
         * thumbnail slots.
         */
        LinearLayout llWallpaperItems;
        TextView tvWallpaperFileCount;
        TextView tvWallpaperMore;
        ImageView ivWallpaperFirst;
        ImageView ivWallpaperSecond;
        ImageView ivWallpaperThird;
        ImageView ivWallpaperFourth;

        /**
         * Contact block: a tappable container and a TextView that receives the spanned summary.
         */
        LinearLayout llContact;
        TextView tvContactCount;

        /**
         * SMS block: a tappable container and the summary TextView.
         */
        LinearLayout llSms;
        TextView tvSmsCount;

        /**
         * Call-log block: a tappable container and the summary TextView.
         */
        LinearLayout llCalllog;
        TextView tvCalllogCount;
    }
}
