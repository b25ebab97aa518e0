/*
 * Builds a recommendation screen for the app key passed in the launching intent: one header app
 * picked at random, plus app and game grids with three items per row. initViews finds views by
 * name through ResourceHelper and calls loadRecommendations only for a non-empty key. That method
 * may refresh config through RemoteLoader, then calls renderRecommendations whatever the outcome.
 * renderRecommendations turns the "solbedor" counts of the "app" config entries into a
 * probability, and only on a successful draw asks RecommendFetcher for items. The fetch callback
 * fills the header, splits the items into game and app lists, rebalances them and inflates one row
 * view per three items.
 */
package com.valdavia.chubuifordesignkey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavia.app.AppConfig;
import com.valdavia.app.loader.RecommendFetcher;
import com.valdavia.app.loader.RemoteLoader;
import com.valdavia.app.util.ResourceHelper;
import com.valdavia.app.util.Tracker2;
import com.valdavia.app.data.AppEntry;
import com.valdavia.app.data.AppItem;
import com.valdavia.app.data.AppListResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Screen with one randomly picked header app plus app and game grids, three per row. Data is
 * fetched only with a non-empty appKey and a successful solbedor draw.
 */
public class RecommendAppActivity extends AppCompatActivity {
  private Context context;
  private AppConfig config;
  private ResourceHelper resHelper;
  /**
   * Set in renderRecommendations before any click listener exists. The click handlers still check
   * it for null and skip the event if it is.
   */
  private Tracker2 tracker;

  private TextView titleBar;    //상단제목바

  /**
   * These receive the randomly chosen item's image and title. The button also gets the item's link
   * URL as its tag.
   */
  private ImageView headerIcon;
  private TextView headerTitle;
  private   Button headerButton;

  /**
   * The two sections are hidden when their list is emptied by rebalancing or when the fetch fails.
   * The two row containers below receive the inflated row views.
   */
  private   LinearLayout gameSection;
  private   LinearLayout appSection;
  private LinearLayout gameRows;
  private LinearLayout appRows;

  /**
   * Null unless the intent carries a non-empty "contentshub_appkey". Without it nothing is loaded,
   * and the screen keeps its layout state.
   */
  private String appKey;
  /**
   * Both are taken from the "solbedor" config entries in renderRecommendations before the fetch
   * uses them.
   */
  private String solbedorKey;
  /**
   * Starts at 0.0 and is compared with Math.random() to gate the fetch. It is overwritten only
   * when the "app" entry list is non-empty.
   */
  private double solbedorRatio;

  /**
   * Filled only by the fetch callback. They are fields so the split and rebalance steps can move
   * items between them.
   */
  private ArrayList<AppItem> gameItems;
  private ArrayList<AppItem> appItems;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  private void initViews() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (!TextUtils.isEmpty(extras.getString("contentshub_appkey"))) {
        appKey = extras.getString("contentshub_appkey");
      }
    }

    context = this;
    resHelper = ResourceHelper.getInstance(context);
    // loadRecommendations reads config, so it must be set before the call at the end of this
    // method.
    config = AppConfig.getInstance(context);

    gameItems = new ArrayList<AppItem>();
    appItems = new ArrayList<AppItem>();

    setContentView(resHelper.getLayoutId("chubui_activity_recomapp"));

    titleBar = (TextView) findViewById(resHelper.getViewId("chubui_activity_recomapp_titlebar"));

    headerIcon = (ImageView) findViewById(resHelper.getViewId("chubui_activity_recomapp_header_iv"));
    headerTitle = (TextView) findViewById(resHelper.getViewId("chubui_activity_recomapp_header_title_tv"));
    headerButton = (Button) findViewById(resHelper.getViewId("chubui_activity_recomapp_header_down_btn"));

    appSection = (LinearLayout) findViewById(resHelper.getViewId("chubui_activity_recomapp_layout_container1"));
    gameSection = (LinearLayout) findViewById(resHelper.getViewId("chubui_activity_recomapp_layout_container2"));
    //App Items
    appRows = (LinearLayout) findViewById(resHelper.getViewId("chubui_activity_recomapp_container1"));  //app
    //Game Items
    gameRows = (LinearLayout) findViewById(resHelper.getViewId("chubui_activity_recomapp_container2"));  //game

    // The views above must be bound first, because renderRecommendations writes to the title bar,
    // the header and the grid containers.
    if(!TextUtils.isEmpty(appKey)) { loadRecommendations(); }
  }

  /*
   *  Loads Recommendations Data
   **/
  private void loadRecommendations() {
    // The callback is set before load, so both success and failure reach renderRecommendations.
    // With remote loading off, it runs at once.
    if(config.shouldLoadRemote()) {
      RemoteLoader rl = new RemoteLoader(context, config);
      //Callback 설정
      rl.setCallback(new RemoteLoader.LoadCallback() {
        @Override
        public void onSuccess() {
          renderRecommendations();
        }
        @Override
        public void onFailure() { renderRecommendations(); }
      });
      //데이터 로드
      rl.load(appKey, "#B96FAE", "#9D5E94");
    } else {
      renderRecommendations();
    }
  }

  /**
   * Colors the title bar and gets the tracker. Then, with probability solbedorRatio, it fetches
   * recommendations and builds the header and grids; otherwise the sections keep their layout
   * state.
   */
  private void renderRecommendations() {
    // colors[0] must be a string that Color.parseColor accepts; otherwise it throws
    // IllegalArgumentException.
    titleBar.setBackgroundColor(Color.parseColor(config.getColors()[0]));   // Tool Bar Color
    //트래커
    tracker = Tracker2.getInstance(context, config.getTrackerKey());

    //cpi - solbedor
    ArrayList<AppEntry> items = (ArrayList) config.getEntries("app");
    // With a null or empty list, solbedorRatio keeps its earlier value (0.0 on the first call) and
    // solbedorKey is not set.
    if(items != null && !items.isEmpty()) {
      int count = items.size();
      int allSum = 0;
      int solbedorSum = 0;
      // allSum adds every entry's count, while solbedorSum and solbedorKey keep the last "solbedor"
      // entry's count and key; a solbedor count of 1 beside another entry's 3 gives 1/4 = 0.25.
      for (int i = 0; i < count; i++) {
        allSum += items.get(i).getCount();
        if ("solbedor".equals(items.get(i).getType())) {
          solbedorSum = items.get(i).getCount();
          solbedorKey = items.get(i).getKey();
        }
      }
      // If the counts total zero, this is 0/0 = NaN.
      solbedorRatio = ((double)solbedorSum / allSum);
    }

    // Math.random() returns a value in [0, 1). A ratio of 0.25 passes about one call in four, and
    // 1.0 always passes. A ratio of 0.0 passes only on an exact 0.0 draw, and NaN never passes,
    // because every comparison with NaN is false. When the draw fails, no fetch is made and the
    // sections keep their layout state.
    if(Math.random() <= (1.0*solbedorRatio)) {
      RecommendFetcher recommendFetcher = new RecommendFetcher();
      // The callback is registered before the fetch call at the end, which passes solbedorKey,
      // "app" and 30.
      recommendFetcher.setCallback(new RecommendFetcher.FetchCallback() {
        @Override
        public void onSuccess(Object o) {
          // The same list feeds both the header and the grids, so the header item also appears in
          // one of the grids.
          ArrayList<AppItem> recommendedApps = (ArrayList) ((AppListResponse)o).getItems();

          int appListSize = recommendedApps.size();
          // Picks an index from 0 to appListSize - 1 with equal chance; for 10 items, that is an
          // index from 0 to 9.
          int randomIndex = new Random().nextInt(appListSize);
          AppItem appItem = recommendedApps.get(randomIndex);
          Picasso.with(context).load(appItem.getImageUrl()).into(headerIcon);
          headerTitle.setText(appItem.getTitle());
          // The listener reads the URL back from the clicked view's tag, so it opens whatever link
          // was stored here.
          headerButton.setTag(appItem.getLinkUrl());
          headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //추천앱 헤더 다운받기
              if(tracker != null) { tracker.sendEvent("RecommendApp Header Click"); }   //추천앱 헤더 다운받기 트래킹

              Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
              startActivity(i);
            }
          });

          // Items whose category equals "게임" go to gameItems. Every other category, including
          // null, goes to appItems.
          for(int i = 0; i < appListSize; i++) {
            AppItem ai = recommendedApps.get(i);

            if("게임".equals(ai.getCategory())) {//게임
              gameItems.add(ai);
            } else {
              appItems.add(ai);
            }
          }

          // Example: 2 games and 10 apps become 12 apps and no games, and the game section is
          // hidden. The next check is then skipped, because gameItems is empty.
          if(gameItems.size() < 3) {      //게임이 3개 미만일 경우 앱리스트로 옮기기
            appItems.addAll(gameItems);
            gameItems.clear();
            gameSection.setVisibility(View.GONE);
          }
          // Runs only when at least 3 games remain: 5 games and 2 apps become 7 games, and the app
          // section is hidden. With 1 game and 1 app, the check above moves the game, leaving 2
          // apps in a visible app section.
          if(!gameItems.isEmpty() && appItems.size() < 3) {   //게임이더라도 App이 3개 미만일 경우 게임리스트로 옮기기
            gameItems.addAll(appItems);
            appItems.clear();
            appSection.setVisibility(View.GONE);
          }
          // Shuffling after rebalancing mixes the moved items in, so grid order is random on each
          // render and unrelated to the header pick.
          Collections.shuffle(appItems);
          Collections.shuffle(gameItems);

          // Rows are ceil(size / 3): 7 items give 3 rows, 6 give 2, and 0 give none, so nothing is
          // added.
          int gameRowCount = (int)Math.ceil((gameItems.size()/3.0));
          int appRowCount = (int)Math.ceil((appItems.size()/3.0));

          //App Items
          for(int j=0; j<appRowCount; j++) {
            // cItem is the index of the row's first item, so row j covers items j*3 to j*3+2. Only
            // the last row uses size % 3, and only when that is non-zero: 7 items give rows of 3,
            // 3 and 1.
            int cItem = j*3;
            //마지막 줄은 남은 개수만큼만 채우기
            int cColumnItem = ((appItems.size() % 3) != 0 && (appRowCount-1) == j) ? (appItems.size() % 3) : 3;
            // Each row is a fresh inflation of the three-slot layout. Slots at or beyond
            // cColumnItem are not touched and keep their inflated state.
            final View v = resHelper.inflate("chubui_layout_recomapp");      //가로3개

            for(int k=0; k<cColumnItem; k++) {
              // For row 2, slot 1, this reads item 2*3 + 1 = 7.
              final AppItem aItem = appItems.get(k+cItem);    //다운로드링크 정보 등

              // The three branches differ only in which numbered container, icon and title views
              // fill slot k.
              if(k==0) {
                final LinearLayout itemContainer1 = (LinearLayout) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_container1"));

                itemContainer1.setTag(appItems.get(k+cItem).getLinkUrl());    //다운링크
                itemContainer1.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    //클릭 1
                    if(tracker != null) { tracker.sendEvent("RecommendApp Cpi Solbedor Click"); }   //다운로드 Tracking Listener

                    // The URL comes from the clicked view's tag, not from aItem, so each slot
                    // opens the link stored on its own container.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                    startActivity(i);
                  }
                });

                final   ImageView icon1 = (ImageView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_icon_iv1"));
                final   TextView title1 = (TextView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_title_tv1"));

                // Picasso loads asynchronously. The callback runs after the image is set on icon1
                // and then swaps in a rounded copy.
                Picasso.with(context).load(aItem.getIconUrl()).into(icon1, new com.squareup.picasso.Callback() {   //둥글게 만들기
                  @Override
                  public void onSuccess() {
                    // Reads the bitmap Picasso placed as a BitmapDrawable. The corner radius comes
                    // from the "chubui_recomapp_item_icon_corner_radius" dimension.
                    Bitmap image = ((BitmapDrawable)icon1.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                    imageDrawable.setCornerRadius(resHelper.getDimension("chubui_recomapp_item_icon_corner_radius"));
                    imageDrawable.setAntiAlias(true);
                    icon1.setImageDrawable(imageDrawable);
                  }
                  // On error the icon view is left as Picasso left it, without rounding.
                  @Override
                  public void onError() {
                  }
                });
                title1.setText(aItem.getTitle());

                // Only filled slots are made visible here.
                itemContainer1.setVisibility(View.VISIBLE);
              }
              else if(k==1)
              {
                final LinearLayout itemContainer2 = (LinearLayout) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_container2"));

                // Same tag-and-listener pairing as slot 1, using the second container.
                itemContainer2.setTag(appItems.get(k+cItem).getLinkUrl());
                itemContainer2.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    //클릭 2
                    if(tracker != null) { tracker.sendEvent("RecommendApp Cpi Solbedor Click"); }   //다운로드 Tracking Listener

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                    startActivity(i);
                  }
                });

                final   ImageView icon2 = (ImageView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_icon_iv2"));
                final   TextView title2 = (TextView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_title_tv2"));

                // Same rounding step as slot 1, applied to the second icon once its load finishes.
                Picasso.with(context).load(aItem.getIconUrl()).into(icon2, new com.squareup.picasso.Callback() {
                  @Override
                  public void onSuccess() {
                    Bitmap image = ((BitmapDrawable)icon2.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                    imageDrawable.setCornerRadius(resHelper.getDimension("chubui_recomapp_item_icon_corner_radius"));
                    imageDrawable.setAntiAlias(true);
                    icon2.setImageDrawable(imageDrawable);
                  }
                  @Override
                  public void onError() {
                  }
                });
                title2.setText(aItem.getTitle());

                itemContainer2.setVisibility(View.VISIBLE);
              }
              else if(k==2)
              {
                final LinearLayout itemContainer3 = (LinearLayout) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_container3"));

                // The third slot is reached only in full rows, because cColumnItem is at most 3
                // and equals 3 except in a short last row.
                itemContainer3.setTag(appItems.get(k+cItem).getLinkUrl());
                itemContainer3.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    //클릭 3
                    if(tracker != null) { tracker.sendEvent("RecommendApp Cpi Solbedor Click"); }   //다운로드 Tracking Listener

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                    startActivity(i);
                  }
                });

                final   ImageView icon3 = (ImageView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_icon_iv3"));
                final   TextView title3 = (TextView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_title_tv3"));

                Picasso.with(context).load(aItem.getIconUrl()).into(icon3, new com.squareup.picasso.Callback() {
                  @Override
                  public void onSuccess() {
                    Bitmap image = ((BitmapDrawable)icon3.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                    imageDrawable.setCornerRadius(resHelper.getDimension("chubui_recomapp_item_icon_corner_radius"));
                    imageDrawable.setAntiAlias(true);
                    icon3.setImageDrawable(imageDrawable);
                  }
                  @Override
                  public void onError() {
                  }
                });
                title3.setText(aItem.getTitle());

                itemContainer3.setVisibility(View.VISIBLE);
              }
            }
            // The row is added only after all its slots are filled, in row order, so the grid
            // follows the shuffled list.
            appRows.addView(v);
          }

          /*** Game Items ****/
          for(int j=0; j<gameRowCount; j++) {
            // The same row arithmetic runs over gameItems. For example, 4 games give 2 rows, the
            // second with 4 % 3 = 1 slot.
            int cItem = j*3;
            //마지막 줄은 남은 개수만큼만 채우기
            int cColumnItem = ((gameItems.size() % 3) != 0 && (gameRowCount-1) == j) ? (gameItems.size() % 3) : 3;
            final View v = resHelper.inflate("chubui_layout_recomapp");      //가로3개

            for(int k=0; k<cColumnItem; k++) {
              // Items are read by the same k + cItem index as the app grid, so games appear in
              // their shuffled order.
              final AppItem aItem = gameItems.get(k+cItem);    //다운로드링크 정보 등

              if(k==0) {
                final LinearLayout itemContainer1 = (LinearLayout) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_container1"));

                itemContainer1.setTag(gameItems.get(k+cItem).getLinkUrl());    //다운링크
                itemContainer1.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    //클릭 1
                    if(tracker != null) { tracker.sendEvent("RecommendApp Cpi Solbedor Click"); }   //다운로드 Tracking Listener

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                    startActivity(i);
                  }
                });

                final   ImageView icon1 = (ImageView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_icon_iv1"));
                final   TextView title1 = (TextView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_title_tv1"));

                // As in the app grid, the rounded copy replaces the icon only after Picasso
                // reports success.
                Picasso.with(context).load(aItem.getIconUrl()).into(icon1, new com.squareup.picasso.Callback() {   //둥글게 만들기
                  @Override
                  public void onSuccess() {
                    Bitmap image = ((BitmapDrawable)icon1.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                    imageDrawable.setCornerRadius(resHelper.getDimension("chubui_recomapp_item_icon_corner_radius"));
                    imageDrawable.setAntiAlias(true);
                    icon1.setImageDrawable(imageDrawable);
                  }
                  @Override
                  public void onError() {
                  }
                });
                title1.setText(aItem.getTitle());

                itemContainer1.setVisibility(View.VISIBLE);
              }
              else if(k==1)
              {
                final LinearLayout itemContainer2 = (LinearLayout) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_container2"));

                itemContainer2.setTag(gameItems.get(k+cItem).getLinkUrl());
                itemContainer2.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    //클릭 2
                    if(tracker != null) { tracker.sendEvent("RecommendApp Cpi Solbedor Click"); }   //다운로드 Tracking Listener

                    // Opens the link stored in this container's tag, which was set from the game
                    // item in this slot.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                    startActivity(i);
                  }
                });

                final   ImageView icon2 = (ImageView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_icon_iv2"));
                final   TextView title2 = (TextView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_title_tv2"));

                Picasso.with(context).load(aItem.getIconUrl()).into(icon2, new com.squareup.picasso.Callback() {
                  @Override
                  public void onSuccess() {
                    Bitmap image = ((BitmapDrawable)icon2.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                    imageDrawable.setCornerRadius(resHelper.getDimension("chubui_recomapp_item_icon_corner_radius"));
                    imageDrawable.setAntiAlias(true);
                    icon2.setImageDrawable(imageDrawable);
                  }
                  @Override
                  public void onError() {
                  }
                });
                title2.setText(aItem.getTitle());

                itemContainer2.setVisibility(View.VISIBLE);
              }
              else if(k==2)
              {
                final LinearLayout itemContainer3 = (LinearLayout) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_container3"));

                itemContainer3.setTag(gameItems.get(k+cItem).getLinkUrl());
                itemContainer3.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    //클릭 3
                    if(tracker != null) { tracker.sendEvent("RecommendApp Cpi Solbedor Click"); }   //다운로드 Tracking Listener

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                    startActivity(i);
                  }
                });

                final   ImageView icon3 = (ImageView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_icon_iv3"));
                final   TextView title3 = (TextView) v.findViewById(resHelper.getViewId("chubui_layout_recomapp_item_title_tv3"));

                Picasso.with(context).load(aItem.getIconUrl()).into(icon3, new com.squareup.picasso.Callback() {
                  @Override
                  public void onSuccess() {
                    Bitmap image = ((BitmapDrawable)icon3.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                    imageDrawable.setCornerRadius(resHelper.getDimension("chubui_recomapp_item_icon_corner_radius"));
                    imageDrawable.setAntiAlias(true);
                    icon3.setImageDrawable(imageDrawable);
                  }
                  @Override
                  public void onError() {
                  }
                });
                title3.setText(aItem.getTitle());

                itemContainer3.setVisibility(View.VISIBLE);
              }
            }
            // Game rows go into gameRows, which stays inside a hidden section when rebalancing
            // moved all games to the app list.
            gameRows.addView(v);
          }
        }

        @Override
        public void onFailure() {
          // On fetch failure both sections are hidden; the header views keep their layout
          // contents.
          gameSection.setVisibility(View.GONE);
          appSection.setVisibility(View.GONE);
        }
      });
      //데이터 로드
      recommendFetcher.fetch(solbedorKey, "app", 30);
    }
  }
}
