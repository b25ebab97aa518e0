package kr.branotor.cc3mom;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.branotor.cc3mom.fragment.FragmentFactory;
import kr.co.selreren.activity.MhFragmentListener;
import kr.co.selreren.app.AppActivity;
import kr.co.selreren.util.DateUtil;
import kr.co.selreren.util.Prefs;
import kr.co.selreren.vo.ActionVo;

/**
 * A page's popup ("popup" event, started for result 20): the extras are the page's JSON values
 * (web_url, title, poptype, popid, ...), shown in a web screen. poptype "D" shows it once a day,
 * "A" once (WebBridgeFragment reads pop_<popid>). The page's "finish" event returns its values
 * (web_url, isparam, params) to the page that opened it.
 */
public class PopupActivity extends AppActivity implements MhFragmentListener {
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_popup);

        String popid = getArg("popid");
        if (getArg("poptype").equals("D")) {
            Prefs.putString("pop_" + popid, DateUtil.yyyymmdd.now());
        } else if (getArg("poptype").equals("A")) {
            Prefs.putString("pop_" + popid, "Y");
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getArg("title"));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle.getString("frag") == null) {
            bundle.putString("frag", "web");
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lay_contents, FragmentFactory.create(bundle)).commit();
    }

    @Override
    public void activityCall(ActionVo vo) {
        if (vo.getAction().equals("title")) {
            titleView.setText(vo.getValue("title"));
        }
    }
}
