/*
 * Builds a grid of service entries from the stored panel JSON and dispatches taps by each entry's
 * module name. initData scans the panel array for the entry whose englishName is "jiesuanba",
 * parses its "listal" text with Gson into EnterItem objects, and feeds their names and image paths
 * to the grid adapter. onItemClick looks up the tapped item by grid position, so the grid order
 * must match items. Most modules route their navigation through checkRealName, which decides
 * whether the activity starts.
 */
package com.calrotia.facilitate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.EnterItem;
import com.calrotia.facilitate.listener.HandlerControl;
import com.calrotia.facilitate.ui.adapter.MyGridAdapter;
import com.calrotia.facilitate.ui.base.BaseFragment;
import com.calrotia.facilitate.ui.pay.BalanceQuerySelectDevice;
import com.calrotia.facilitate.ui.tbl.tblf2.FinanceSummaryActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.InstructionsActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.MoneyActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.PresentRecordActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.ShareBenefitActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.TransactionHistory;
import com.calrotia.facilitate.ui.tbl.tblf2.UpgradeRecord;
import com.calrotia.facilitate.util.Setting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.fragment_personal_finance)
public class ConvenientServiceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView mGridView;
    private MyGridAdapter mGridAdapter;

    /**
     * Parsed entries in grid order; null until initData parses a list, and it stays null if
     * parsing fails or finds nothing.
     */
    private ArrayList<EnterItem> items;

    @Override
    protected void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Context context) {
        try {
            // Throws JSONException if the panel text is not a JSON array; the catch below then
            // leaves the grid without an adapter.
            JSONArray jsonArray = new JSONArray(Setting.getPanel());

            String listal = null;

            // The loop does not stop at a match, so if several entries are named "jiesuanba" the
            // last one's listal wins; with none, listal stays null. getString throws when an entry
            // lacks englishName or listal, which also ends in the catch.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (((JSONObject) jsonArray.get(i)).getString("englishName").equals("jiesuanba")) {
                    listal = ((JSONObject) jsonArray.get(i)).getString("listal");
                }
            }

            Gson gson = new Gson();

            // The anonymous TypeToken subclass carries the generic List<EnterItem> type, which a
            // plain class literal would lose.
            items = gson.fromJson(listal,
                    new TypeToken<List<EnterItem>>() {
                    }.getType());

            ArrayList<String> stringList = new ArrayList<>();
            ArrayList<String> stringurl = new ArrayList<>();

            // Gson gives null for a missing or empty listal: the grid stays empty.
            if (items != null && items.size() > 0) {
                // Names and image paths are added in the same loop, so index i in both lists and
                // in items describes the same cell.
                for (EnterItem item : items) {
                    stringList.add(item.getChineseName());
                    stringurl.add(item.getImgPath());
                }
            }

            String[] img_text = stringList.toArray(new String[]{});
            // Passes image paths as strings, where the agent grid passes resource ids.
            mGridAdapter = new MyGridAdapter(img_text, stringurl, mContext);
            mGridView.setAdapter(mGridAdapter);

        } catch (JSONException e) {
            // The exception is only printed; items keeps whatever it held and no new adapter is
            // set.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions past the end of items are ignored.
        if (position < items.size()) {
            // Switches on the module string; a module not listed here does nothing.
            switch (items.get(position).getModule()) {
                case "jiaoyi": {
                    // The activity starts from control(), which checkRealName invokes; whether and
                    // when that happens depends on checkRealName.
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, TransactionHistory.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "tixianjilu": {
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, PresentRecordActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "fenrun": {
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, ShareBenefitActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "caiwuhz": {
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, FinanceSummaryActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "qianbao": {
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, MoneyActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }

                case "updateRecord": {
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, UpgradeRecord.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "yuechaxun": {
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {

                            Intent intent = new Intent(mContext, BalanceQuerySelectDevice.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                // Unlike the other modules, InstructionsActivity opens directly without going
                // through checkRealName.
                case "fenrunsm":
                    Intent intent = new Intent(mContext, InstructionsActivity.class);
                    startActivity(intent);
                    break;
            }
        }

    }
}
