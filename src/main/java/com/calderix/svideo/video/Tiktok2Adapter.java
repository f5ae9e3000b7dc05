/*
 * Shows a list of VideoListBean items as ViewPager pages and keeps detached page views in a pool
 * to reuse them. instantiateItem takes a pooled view or inflates a new one. It registers a preload
 * task for the item's URL with PreloadManager and fills in the cover, author, title, goods label,
 * counts and icons. Taps are routed to the AdapterEvent listener set through setOnclickItem.
 * destroyItem detaches the view, drops its preload task and returns the view to the pool.
 */
package com.calderix.svideo.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderix.svideo.R;
import com.calderix.svideo.bean.VideoListBean;

import java.util.ArrayList;
import java.util.List;

public class Tiktok2Adapter  extends PagerAdapter {

    /**
     * The caller's list is kept as given, so getCount and every bind read its current contents.
     */
    private List<VideoListBean> mVideoBeans;
    /**
     * Holds detached page views; destroyItem appends to it and instantiateItem takes from the
     * front, and each view carries its ViewHolder as its tag.
     */
    private List<View> mViewPool = new ArrayList<>();

    public Tiktok2Adapter(List<VideoListBean> videoBeans) {
        mVideoBeans = videoBeans;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mVideoBeans == null?0:mVideoBeans.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page key returned by instantiateItem is the item view itself, so identity comparison
        // is enough.
        return view == o;
    }

    private AdapterEvent listener;

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Context context = container.getContext();
        View itemView = null;
        ViewHolder holder;
        // A pooled view already has its ViewHolder tag, so only a new inflation needs to build
        // one.
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        if (itemView == null) {
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_tik_tok, container, false);
            holder = new ViewHolder(itemView);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // The position must index the current list, or get throws.
        VideoListBean bean = mVideoBeans.get(position);
        //开辟Task, 并添加到队列中
        PreloadManager.getInstance(context).addPreloadTask(bean.getUrl(), position);

        // The cover shows solid black while loading and on failure.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .error(R.color.color_black)
                .placeholder(R.color.color_black)
                .dontAnimate();
        Glide.with(context)
                .load(bean.getCover_img())
                .apply(options)
                .into(holder.mThumb);


        // Without a user, an empty load makes Glide fall back to the default head image, and the
        // name shows a fixed placeholder.
        if(bean.getUser()!=null&&!bean.getUser().equals("")){
            Glide.with(context).load(bean.getUser().getHeadimg())
                    .apply(new RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate()).into(holder.image);
            holder.tvName.setText("@"+bean.getUser().getNickname());
        }else {
            Glide.with(context).load("")
                    .apply(new RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate()).into(holder.image);
            holder.tvName.setText("@"+"未知");
        }
        // Only a follow value of 1 hides the follow button; any other value shows it.
        if(  bean.getFollow() == 1){
            holder.ivAttention.setVisibility(View.GONE);
        }else{
            holder.ivAttention.setVisibility(View.VISIBLE);
        }
        // Handlers are set again on every bind so a reused view captures this page's position and
        // bean rather than those of its previous page.
        holder.image.setOnClickListener((v)->{
                listener.onVlogInfo(holder.ivAttention,position,bean);
        });
        holder.tvName.setOnClickListener((v)->{
            listener.onVlogInfo(holder.ivAttention,position,bean);
        });
        holder.mTitle.setText(bean.getContent());
        if(bean.getGoods()==null){
            holder.tvAddress.setVisibility(View.GONE);
        }else {
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(bean.getGoods().getName());
        }
        holder.mCollect.setText(String.valueOf(bean.getPraise_num()));
        holder.mNews.setText(String.valueOf(bean.getComment_num()));
        // A praise value of 1 puts the filled icon above the count text with 4 px padding; any
        // other value puts the outline icon there.
        Drawable praiseIcon = ContextCompat.getDrawable(context,R.mipmap.dainzan);
        Drawable praisedIcon = ContextCompat.getDrawable(context,R.mipmap.dainzanfill);
        if(    bean.getPraise() == 1 ){
            holder.mCollect.setCompoundDrawablesWithIntrinsicBounds(null,praisedIcon,null,null);
            holder.mCollect.setCompoundDrawablePadding(4);
        }else {
            holder.mCollect.setCompoundDrawablesWithIntrinsicBounds(null,praiseIcon,null,null);
            holder.mCollect.setCompoundDrawablePadding(4);
        }
        holder.mCollect.setOnClickListener((v)->{
        // Passes the praise state and id from the bind; the adapter does not change the bean or
        // the icon itself, so updating them is left to the listener.
        listener.onIsLike((TextView)v,position,bean.getPraise(),bean.getId());
        });

        holder.ivAttention.setOnClickListener((v)->{
            // Passes the author's id, or null when the item has no user.
            listener.onAttention((ImageView)v,position,bean.getUser()==null?null:bean.getUser().getId());
        });
        holder.mNews.setOnClickListener((v)->{
            listener.onComment((TextView)v,position,bean.getId());
        });
        Drawable collectIcon = ContextCompat.getDrawable(context,R.mipmap.ddsdfgas);
        Drawable collectedIcon= ContextCompat.getDrawable(context,R.mipmap.dain);
        // A collect value of 1 picks the collected icon for the share view, and any other value
        // picks the plain one.
        if(    bean.getCollect() == 1 ){
            holder.mShare.setCompoundDrawablesWithIntrinsicBounds(null,collectedIcon,null,null);
            holder.mShare.setCompoundDrawablePadding(4);
            }else {
            holder.mShare.setCompoundDrawablesWithIntrinsicBounds(null,collectIcon,null,null);
            holder.mShare.setCompoundDrawablePadding(4);
        }

        holder.mShare.setOnClickListener((v)->{
            listener.onCollect((TextView)v,position,bean.getCollect(),bean.getId());
        });
        holder.tvAddress.setOnClickListener((v)->{
            listener.onGoods((TextView)v,position,bean,bean.getGoods().getId());
        });

        // Records which list index this view is bound to.
        holder.mPosition = position;
        // PagerAdapter expects the view to be added to the container before it is returned as the
        // page key.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        // Looks the bean up by position to cancel its preload by URL, so the position must still
        // index the list.
        VideoListBean bean = mVideoBeans.get(position);
        PreloadManager.getInstance(container.getContext())
                .removePreloadTask(bean.getUrl());
        // The view goes back to the pool for the next instantiateItem.
        mViewPool.add(itemView);
    }


    /**
     * Finds each child view once and stores itself as the item view's tag; most of the lookups
     * search inside the TikTokView.
     */
    public static class ViewHolder {
        public TikTokView mTikTokView;
        public ImageView mThumb;
        public ImageView  image;
        public ImageView  ivAttention;
        public TextView  tvName;
        public TextView  mTitle;
        public TextView  tvAddress;
        public TextView  mCollect;
        public TextView  mNews;
        public TextView  mShare;
        public FrameLayout mPlayerContainer;
        public int mPosition;

        ViewHolder(View itemView) {
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            ivAttention=mTikTokView.findViewById(R.id.ivAttention);
            tvAddress=mTikTokView.findViewById(R.id.tv_address);
            image=mTikTokView.findViewById(R.id.image);
            mTitle=mTikTokView.findViewById(R.id.tv_title);
            tvName=mTikTokView.findViewById(R.id.tv_name);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mCollect=mTikTokView.findViewById(R.id.tv_collect);
            mNews=mTikTokView.findViewById(R.id.tv_news);
            mShare=mTikTokView.findViewById(R.id.tv_share);
            mPlayerContainer = itemView.findViewById(R.id.container);
            // The tag is what instantiateItem reads back when it reuses a pooled view.
            itemView.setTag(this);
        }
    }

    /**
     * Every click handler calls this listener directly, so it should be set before the pages can
     * be tapped.
     */
    public void setOnclickItem(AdapterEvent listener) {
        this.listener=listener;
    }

    /**
     * Each callback receives the tapped view and the page position along with the item data that
     * action needs.
     */
    public interface  AdapterEvent{
         void onVlogInfo(ImageView iv, int postition, VideoListBean videoListBean);
         void onLabel(TextView tv, int postition, VideoListBean videoListBean);
         void onIsLike(TextView tv, int postition, int praise,String id);
         void onCollect(TextView tv, int postition, int collect,String id);
         void onComment(TextView tv, int postition,String id);
         void onAttention(ImageView iv,int position,String id);
         void onGoods(TextView iv, int position, VideoListBean videoListBean,String id);
    }

}
