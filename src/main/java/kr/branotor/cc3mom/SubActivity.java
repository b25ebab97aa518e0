/*
 * Shows one FragmentFactory screen built from the intent's extras, with the "title" extra in the
 * action bar and a banner loaded for the "frag" name. The up arrow goes through onBackPressed, so
 * a YtubeWebFragment can step back in its own history before the activity closes. A fragment's
 * "title" action changes the bar's title.
 */
package kr.branotor.cc3mom;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import kr.branotor.cc3mom.fragment.FragmentFactory;
import kr.branotor.cc3mom.fragment.YtubeWebFragment;
import kr.co.selreren.activity.MhFragmentListener;
import kr.co.selreren.app.AppActivity;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.vo.ActionVo;

/**
 * Hosts one FragmentFactory screen, chosen by the extras ("frag" and the fragment's arguments),
 * under the "title" extra.
 */
public class SubActivity extends AppActivity implements MhFragmentListener {
    /**
     * Kept so onBackPressed can ask a YtubeWebFragment to go back first.
     */
    HttpFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_sub);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getArg("title"));

        Bundle bundle = getIntent().getExtras();
        // The banner gets the same "frag" extra that FragmentFactory uses to pick the fragment.
        loadAd(bundle.getString("frag"), (ViewGroup) findViewById(R.id.lay_banner));
        fragment = FragmentFactory.create(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_contents, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed so the up arrow and the back key behave alike.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // the in-app YouTube browser goes back in its own history first
        if (fragment instanceof YtubeWebFragment && ((YtubeWebFragment) fragment).goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void activityCall(ActionVo vo) {
        if (vo.getAction().equals("title")) {
            setTitle(vo.getValue("title"));
        }
    }
}
