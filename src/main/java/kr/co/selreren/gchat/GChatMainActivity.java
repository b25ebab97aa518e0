/*
 * Hosts the gchat screen: five bottom tabs, a banner ad area, and a content container that holds
 * one fragment at a time. Each tab click, and the "menu" launch argument, goes through selectTab,
 * which builds a bundle naming the web fragment and an endpoint URL. showFragment then reloads the
 * banner under that fragment key and replaces the contents with a fragment built by
 * FragmentFactory. When no menu is given, the launching intent's extras are passed to showFragment
 * as they are.
 */
package kr.co.selreren.gchat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.fragment.FragmentFactory;
import kr.co.selreren.activity.MhFragmentListener;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.AppActivity;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.vo.ActionVo;

public class GChatMainActivity extends AppActivity implements MhFragmentListener {
    LinearLayout homeTab;
    LinearLayout chatTab;
    LinearLayout buddyTab;
    LinearLayout noteTab;
    LinearLayout settingTab;

    /**
     * Fragment last placed in lay_contents; every showFragment call reassigns it.
     */
    HttpFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acti_gchat_main);

        homeTab = (LinearLayout)findViewById(R.id.lay_tm_user);
        chatTab = (LinearLayout)findViewById(R.id.lay_tm_chatu);
        buddyTab = (LinearLayout)findViewById(R.id.lay_tm_buddy);
        noteTab = (LinearLayout)findViewById(R.id.lay_tm_msg);
        settingTab = (LinearLayout)findViewById(R.id.lay_tm_setting);


        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("home");
            }
        });

        chatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("chatu");
            }
        });

        buddyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("buddy");
            }
        });

        noteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("note");
            }
        });

        settingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("setting");
            }
        });

        // The banner is first loaded under the "gmain" key. Each showFragment call loads it again
        // under the fragment's key.
        loadAd("gmain", (ViewGroup)findViewById(R.id.lay_banner));
        loadMenu();
    }

    private void loadMenu() {
        String menu = getArg("menu");

        // An empty menu uses the intent extras as the fragment bundle, so showFragment reads their
        // "frag" value directly.
        if(menu.equals("")) {
            showFragment(getIntent().getExtras());
        }
        else {
            // The menu value is a tab key such as "buddy"; an unknown value falls back to home.
            selectTab(menu);
        }
    }


    /**
     * Every known tab maps to the web fragment with its own endpoint URL. An unknown name opens
     * the home tab.
     */
    private void selectTab(String tab) {
        Bundle bundle = new Bundle();

        if(tab.equals("home")) {
            bundle.putString("frag", "web");
            bundle.putString("web_url", ApiRequestFactory.Endpoint.GCHAT_MAIN.getUrl());
        }
        else if(tab.equals("chatu")) {
            bundle.putString("frag", "web");
            bundle.putString("web_url", ApiRequestFactory.Endpoint.GCHAT_USER.getUrl());
        }
        else if(tab.equals("buddy")) {
            bundle.putString("frag", "web");
            bundle.putString("web_url", ApiRequestFactory.Endpoint.GCHAT_BUDDY.getUrl());
        }
        else if(tab.equals("note")) {
            bundle.putString("frag", "web");
            bundle.putString("web_url", ApiRequestFactory.Endpoint.GCHAT_NOTE.getUrl());
        }
        else if(tab.equals("setting")) {
            bundle.putString("frag", "web");
            bundle.putString("web_url", ApiRequestFactory.Endpoint.GCHAT_SETTING.getUrl());
        }
        else {
            // The recursion ends after one call, because "home" matches the first branch.
            selectTab("home");
            return;
        }

        showFragment(bundle);
    }


    /**
     * The banner is reloaded under the bundle's "frag" key before the swap; every tab passes
     * "web". replace removes the fragment already in lay_contents, and commit runs the transaction
     * asynchronously.
     */
    private void showFragment(Bundle bundle) {
        loadAd(bundle.getString("frag"), (ViewGroup)findViewById(R.id.lay_banner));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        fragment = FragmentFactory.create(bundle);

        transaction.replace(R.id.lay_contents, fragment);
        transaction.commit();
    }

    /**
     * Actions sent by hosted fragments through MhFragmentListener have no effect here.
     */
    @Override
    public void activityCall(ActionVo vo) {

    }
}
