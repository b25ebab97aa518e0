/*
 * onContentReady does the screen setup: it builds the left menu, loads the banner, puts the home
 * web fragment into lay_contents and opens any link passed in. The drawer field is shared by the
 * menu listener, the home button and back handling. Fragments reach the activity through
 * activityCall, where only a title change is acted on.
 */
package kr.branotor.cc3mom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.branotor.cc3mom.fragment.FragmentFactory;
import kr.branotor.cc3mom.holder.LeftMenuBinder;
import kr.branotor.cc3mom.vo.MenuVo;
import kr.co.selreren.activity.MhFragmentListener;
import kr.co.selreren.app.AppMainActivity;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.ui.recycler.BinderListener;
import kr.co.selreren.ui.recycler.BinderViewHolder;
import kr.co.selreren.ui.recycler.RecyclerBinderAdapter;
import kr.co.selreren.ui.recycler.Section;
import kr.co.selreren.ui.recycler.ViewType;
import kr.co.selreren.vo.ActionVo;

/**
 * Main screen: the home web page (MY_MAIN) and a left menu that opens the other screens in
 * SubActivity. Back opens the end dialog (AppMainActivity).
 */
public class MainActivity extends AppMainActivity implements MhFragmentListener {
    DrawerLayout drawer;
    HttpFragment fragment;

    @Override
    protected void onContentReady() {
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        // The up arrow is shown, but its tap opens the drawer in onOptionsItemSelected instead of
        // going up.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<Object> menus = new ArrayList<Object>();
        // Each MenuVo holds a label and a fragment key; the key goes to SubActivity as "frag".
        menus.add(new MenuVo(getString(R.string.menu_downlist), "downlist"));
        menus.add(new MenuVo(getString(R.string.menu_myfolder), "myfolder"));
        menus.add(new MenuVo(getString(R.string.menu_youtube), "youtube"));
        menus.add(new MenuVo(getString(R.string.menu_ytlist), "ytlist"));
        RecyclerView menuList = (RecyclerView) findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerBinderAdapter adapter = new RecyclerBinderAdapter();
        // The rows are drawn by LeftMenuBinder and their clicks go to menuListener.
        adapter.addBinders(activity, Section.SECTION_1, LeftMenuBinder.class, ViewType.VIEW_1, menus, menuListener);
        menuList.setAdapter(adapter);

        // The banner goes into lay_banner under the "main" placement key.
        loadAd("main", (ViewGroup) findViewById(R.id.lay_banner));

        Bundle bundle = new Bundle();
        // "frag" picks the web fragment and "url_code" picks the page it loads.
        bundle.putString("frag", "web");
        bundle.putString("url_code", "MY_MAIN");
        fragment = FragmentFactory.create(bundle);
        // replace leaves this fragment alone in lay_contents.
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_contents, fragment).commit();

        // the link of a push tapped while the app was not running
        link(getArg("link"));
    }

    /**
     * A field initializer, so the listener exists before onContentReady hands it to the adapter;
     * drawer and activity are only read at click time.
     */
    BinderListener menuListener = new BinderListener() {
        @Override
        public void action(String cmd, BinderViewHolder holder, View v, int position, Object item) {
            MenuVo menu = (MenuVo) item;
            // The drawer is closed first, so it is already shut on return from SubActivity.
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, SubActivity.class);
            intent.putExtra("frag", menu.getFrag());
            intent.putExtra("title", menu.getTitle());
            startActivity(intent);
            overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer shut does AppMainActivity handle
        // it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void activityCall(ActionVo vo) {
        // Other actions are ignored.
        if (vo.getAction().equals("title")) {
            setTitle(vo.getValue("title"));
        }
    }
}
