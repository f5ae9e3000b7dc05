/*
 * Shows a list of image URLs followed by an "add image" tile in an Android list or grid. update
 * replaces the backing list and redraws, and getCount decides whether the add tile still appears.
 * getView loads each URL with Glide using the shared RequestOptions and hides the delete icon on
 * the add tile. Deleting only reports the tapped index through AdapterEvent, so the caller must
 * remove the entry and pass the new list back through update.
 */
package com.calderix.svideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aaron.baselib.tools.CollectionUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calderix.svideo.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAlbumAdapter extends BaseAdapter
{

    private List<String> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private final RequestOptions options;
    private AdapterEvent listener;

    public interface AdapterEvent
    {
        void onDelete(int index);
    }

    public NewsAlbumAdapter(Context context, AdapterEvent listener)
    {
        mContext = context;
        this.listener = listener;
        mList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // Built once and reused for every tile: images are cached on disk but skip the memory
        // cache, and the same placeholder shows while loading and on failure.
        options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.zhanwei3)
                .error(R.mipmap.zhanwei3)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
    }

    public void update(List<String> list)
    {
        mList.clear();
        if (CollectionUtil.Companion.isEmpty(list))
        {
            // An empty input (as judged by CollectionUtil) is swapped for a fresh list, so addAll
            // always gets a list and the adapter ends up empty.
            list = new ArrayList<>();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // one extra slot for the "add image" item, up to six slots in total
        int count = 1;
        if (mList != null)
        {
            count += mList.size();
        }

        // With 5 URLs the count is 6, including the add tile. With 6 URLs the count would be 7, so
        // 6 is returned and the add tile drops off.
        if(count > 6)
            return mList.size();

        return count;
    }

    @Override
    public String getItem(int position)
    {
        // Only positions below mList.size() have an item; the add tile has no entry here.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_album_image_view, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.albumImage);
        ImageView deleteView = convertView.findViewById(R.id.iv_album_delete);
        // The listener is set again on every call because a recycled convertView would otherwise
        // report the position it was first bound to.
        deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onDelete(position);
            }
        });

        // Any position past the URLs is the add tile, which has no delete icon.
        if (position < mList.size())
        {
            String url = mList.get(position);
            Glide.with(mContext).load(url).apply(options).into(imageView);
            deleteView.setVisibility(View.VISIBLE);
        } else
        {
            Glide.with(mContext).load(R.mipmap.shangchuantp).into(imageView);
            deleteView.setVisibility(View.GONE);
        }

        return convertView;
    }


}
