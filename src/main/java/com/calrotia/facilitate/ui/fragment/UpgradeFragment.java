/*
 * Shows a list of per-channel rate tiers. getInstance stores the list in the fragment arguments
 * under "type", onCreate reads it back into rates, and initView then builds an adapter over it.
 * Each row shows a channel icon chosen from the 1-based channel type, the T0 and T1 rates as
 * percentages, their fees, and the per-transaction cap for each.
 */
package com.calrotia.facilitate.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.RateThreeLevel;
import com.calrotia.facilitate.ui.base.BaseFragment;
import com.calrotia.facilitate.util.AmountUtil;

import java.util.ArrayList;

@Annotations(contentViewId = R.layout.fragment_rates)
public class UpgradeFragment extends BaseFragment {
    private ListView ll;

    /**
     * Keeping the ArrayList in the arguments as a Serializable lets the list be restored when the
     * system re-creates the fragment.
     */
    public static Fragment getInstance(ArrayList<RateThreeLevel> rates) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", rates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, rates stays null.
        if (getArguments() != null) {
            rates = (ArrayList<RateThreeLevel>) getArguments().getSerializable("type");
        }
    }

    @Override
    protected void initView(View view) {
        ll = (ListView) view.findViewById(R.id.ll);

        ll.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rates.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns null because rows read rates directly by position rather than through
                // getItem.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                Holder holder;
                // A new row is inflated only when there is no recycled view. Its Holder is kept in
                // the tag so later calls skip the findViewById lookups.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.item_upgrade_rate, null);
                    holder = new Holder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.rate = rates.get(position);
                // Channel type is 1-based: 1 maps to icons[0] and 5 maps to icons[4]. Any other
                // value leaves the ImageView with whatever image it already had.
                switch (holder.rate.getChanneltype() - 1) {
                    case 0:
                        holder.icon.setImageResource(icons[0]);
                        break;
                    case 1:
                        holder.icon.setImageResource(icons[1]);
                        break;
                    case 2:
                        holder.icon.setImageResource(icons[2]);
                        break;
                    case 3:
                        holder.icon.setImageResource(icons[3]);
                        break;
                    case 4:
                        holder.icon.setImageResource(icons[4]);
                        break;
                }

                // The rate value is shown as given with a "%" appended, for example "0.38" becomes
                // "0.38%".
                holder.rate0.setText(holder.rate.getT0() + "%");
                holder.rate1.setText(holder.rate.getT1() + "%");

                holder.charge0.setText(AmountUtil.formatAmount(holder.rate.getT0charge()) + "元");
                holder.charge1.setText(AmountUtil.formatAmount(holder.rate.getT1charge()) + "元");

                // A cap of "0" means unlimited, shown as "不封顶" (no cap).
                if (holder.rate.getT0maxamt().equals("0")) {
                    holder.t0.setText("不封顶");
                } else {
                    // Integer division by 10000 turns the cap into units of 万, formatted by
                    // AmountUtil. For example, "50000" gives 5, and "15000" gives 1 because the
                    // remainder is dropped. A non-numeric cap makes parseInt throw.
                    holder.t0.setText("单笔" + AmountUtil.formatAmount("" + (Integer.parseInt(holder.rate.getT0maxamt()) / 10000)) + "万元");
                }

                if (holder.rate.getT1maxamt().equals("0")) {
                    holder.t1.setText("不封顶");
                } else {
                    holder.t1.setText("单笔" + AmountUtil.formatAmount("" + (Integer.parseInt(holder.rate.getT1maxamt()) / 10000)) + "万元");
                }
                return convertView;
            }
        });
    }

    /**
     * Caches one row's child views, and rate holds the entry the row currently shows.
     */
    class Holder {
        ImageView icon;
        TextView rate0, rate1, charge0, charge1, t1, t0;
        RateThreeLevel rate;

        public Holder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            rate0 = (TextView) view.findViewById(R.id.rate0);
            rate1 = (TextView) view.findViewById(R.id.rate1);
            charge0 = (TextView) view.findViewById(R.id.charge0);
            charge1 = (TextView) view.findViewById(R.id.charge1);
            t1 = (TextView) view.findViewById(R.id.t1);
            t0 = (TextView) view.findViewById(R.id.t0);
        }
    }

    /**
     * The order must follow channel types 1 to 5, since getView indexes this array with
     * channeltype minus 1.
     */
    private int[] icons = new int[]{R.mipmap.alipay, R.mipmap.weixin, R.mipmap.xianjin, R.mipmap.kuaijie, R.mipmap.jigndongzhifu};
    private ArrayList<RateThreeLevel> rates;

}
