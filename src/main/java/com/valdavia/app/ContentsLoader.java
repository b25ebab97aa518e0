/*
 * Call setViews before load, because load and the adapter use the recycler view, progress bar and
 * title colour it sets. load reads the URL on the calling thread. It then fetches and parses on a
 * new thread and posts the list to the main looper, where a fresh adapter replaces the old one.
 * Each row carries its link in the row view's tag: bind sets it and the click reads it.
 */
package com.valdavia.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valdavia.app.data.AppItem;
import com.valdavia.app.data.AppListResponse;
import com.valdavia.app.loader.RemoteLoader;
import com.valdavia.app.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the hub's contents ({"items":[..]} at the configuration's contents URL) into the
 * RecyclerView, one chubui_item_contents row each: image and title; a tap opens the link.
 */
public class ContentsLoader {
  private final Context context;
  private final ResourceHelper resHelper;
  /**
   * Bound to the main looper so the views are only touched on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  private int titleColor;

  public ContentsLoader(Context context) {
    this.context = context;
    resHelper = ResourceHelper.getInstance(context);
  }

  /** The titles take the last of the colors. */
  public void setViews(RecyclerView recyclerView, ProgressBar progressBar, String[] colors) {
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
    // colors needs at least one entry; with {"#112233","#445566"} the titles get #445566.
    // Color.parseColor throws on a string it cannot read.
    titleColor = Color.parseColor(colors[colors.length - 1]);
    if (recyclerView.getLayoutManager() == null) {
      // A layout manager already set is kept; a vertical linear one is added only when none is
      // set.
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
  }

  /** showProgress: the ProgressBar shows until the list is there. */
  public void load(boolean showProgress) {
    final String url = AppConfig.getInstance(context).getContentsUrl();
    // With no URL nothing is fetched and the progress bar is left as it was.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    if (showProgress) {
      progressBar.setVisibility(View.VISIBLE);
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Null on a non-200 answer or on any error.
        String json = RemoteLoader.get(url);
        AppListResponse response = null;
        try {
          response = json == null ? null : new Gson().fromJson(json, AppListResponse.class);
        } catch (Exception e) {
          // an unreadable list shows as an empty one
        }
        // A null response or a null items field gives an empty list, so the adapter always gets a
        // list.
        final List<AppItem> items = response == null || response.getItems() == null
            ? new ArrayList<AppItem>() : response.getItems();
        handler.post(new Runnable() {
          @Override
          public void run() {
            // The bar is hidden whether or not this call showed it.
            progressBar.setVisibility(View.GONE);
            // Each load builds a new adapter, so the whole list is replaced rather than merged.
            recyclerView.setAdapter(new ContentsAdapter(items));
          }
        });
      }
    }).start();
  }

  private class ContentsAdapter extends RecyclerView.Adapter<ContentsAdapter.Holder> {
    private final List<AppItem> items;

    ContentsAdapter(List<AppItem> items) {
      this.items = items;
    }

    class Holder extends RecyclerView.ViewHolder {
      final ImageView image;
      final TextView title;

      Holder(View v) {
        super(v);
        image = (ImageView) v.findViewById(resHelper.getViewId("chubui_item_contents_iv"));
        title = (TextView) v.findViewById(resHelper.getViewId("chubui_item_contents_title_tv"));
        // The colour is read when the holder is created, so a later setViews colour reaches only
        // holders created after it.
        title.setTextColor(titleColor);
        v.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The tag is the link set in onBindViewHolder, so a recycled row opens the item it
            // currently shows.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
            context.startActivity(i);
          }
        });
      }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The layout is inflated without a parent, so the row's layout params are set here.
      View v = resHelper.inflate("chubui_item_contents");
      v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
      AppItem item = items.get(position);
      holder.title.setText(item.getTitle());
      holder.itemView.setTag(item.getLinkUrl());
      // The image is loaded only when the item has an image URL.
      if (!TextUtils.isEmpty(item.getImageUrl())) {
        Picasso.with(context).load(item.getImageUrl()).into(holder.image);
      }
    }

    @Override
    public int getItemCount() {
      return items.size();
    }
  }
}
