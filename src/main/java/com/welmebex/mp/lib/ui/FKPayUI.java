/*
 * Collects a billing address (country, province, city, street, postcode, phone, email), checks it
 * and posts it, together with the map from the launching intent, to the wild-pay endpoint.
 * loadViewLayout parses the bundled nation JSON and sorts it on a background thread. The handler
 * then sets mIsLoaded, which onClick checks before acting, so the pickers always receive the
 * sorted list and the indices agree across activities. Country and province come from
 * CountrySideUI and NationSideUI, whose replies onActivityResult tells apart by result code.
 * Submit runs the checks, then wildPay, which opens PEPayResultUI on an accepted reply.
 */
package com.welmebex.mp.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmebex.mp.lib.domain.Nation;
import com.welmebex.mp.lib.domain.NationForm;
import com.welmebex.mp.lib.domain.PEWildPayMsg;
import com.welmebex.mp.lib.domain.Province;
import com.welmebex.mp.lib.parser.PEWildPayMsgParser;
import com.welmebex.mp.lib.utils.Constant;
import com.welmebex.mp.lib.utils.ToolsUtil;
import com.welmebex.mp.lib.vo.RequestVO;
import com.welmebex.mp.pay.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FKPayUI extends BaseUI {

    private EditText province,
            fk_city, fk_email, fk_street, fk_post,
            pfk_tel;

    private Context mContext;
    private TextView provinceTv, countryTv;
    private NationForm form;

    private ImageView provinceImg;
    /**
     * Index into the sorted nation list of the country shown when the screen opens; every later
     * country choice replaces it.
     */
    private int nationPosition = 234;
    /**
     * Request parameters from the launching intent's map extra; getWildPayMap adds the billing
     * fields to this same map.
     */
    private HashMap<String, String> map;

    /**
     * Code of the province picked from the list; it stays empty when the typed province text is to
     * be sent instead.
     */
    private String mProvinceCode;
    private String countryCode;
    private Button peBtnSubmit;

    /**
     * Set only by the handler once sorting finishes; until then onClick ignores every tap and
     * shows a waiting toast.
     */
    private boolean mIsLoaded = false;

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        if (mIsLoaded) {
            int id = v.getId();
            if (id == R.id.fk_province_tv) {
                // Both pickers get the form and the current nation index and use request code 101;
                // their replies are told apart by result code.
                Intent i = new Intent(mContext, NationSideUI.class);
                i.putExtra("form", form);
                i.putExtra("position", nationPosition);
                startActivityForResult(i, 101);
            } else if (id == R.id.fk_country_tv) {
                Intent i = new Intent(mContext, CountrySideUI.class);
                i.putExtra("form", form);
                i.putExtra("position", nationPosition);
                startActivityForResult(i, 101);
            } else if (id == R.id.peBtnSubmit) {
                // Each field is checked in turn and only the first empty one is reported. Province
                // passes if either the picked-province label or the typed province box has text,
                // because only one of them is visible for a given nation.
                if (countryTv.getText().toString() == null ||
                        countryTv.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, "Country should not be empty", Toast.LENGTH_SHORT).show();
                } else if ((provinceTv.getText().toString() == null
                        || provinceTv.getText().toString().length() <= 0)
                        && (province.getText().toString() == null
                        || province.getText().toString().length() <= 0)) {
                    Toast.makeText(mContext, "Province should not be empty", Toast.LENGTH_SHORT).show();
                } else if (fk_city.getText().toString() == null
                        || fk_city.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, "City should not be empty", Toast.LENGTH_SHORT).show();
                } else if (fk_street.getText().toString() == null
                        || fk_street.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, "Street should not be empty", Toast.LENGTH_SHORT).show();
                } else if (fk_post.getText().toString() == null
                        || fk_post.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, "Post should not be empty", Toast.LENGTH_SHORT).show();
                } else if (pfk_tel.getText().toString() == null
                        || pfk_tel.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, "Telephone should not be empty", Toast.LENGTH_SHORT).show();
                } else if (fk_email.getText().toString() == null
                        || fk_email.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, "Email should not be empty", Toast.LENGTH_SHORT).show();
                } else {
                    /**
                     * 验证美国和加拿大的邮政编码
                     */
                    String postMatch = null;
                    String country = countryTv.getText().toString();

                    if (country != null) {
                        // The postcode pattern depends on the displayed country name. The US
                        // accepts 12345 or 12345-6789, Canada accepts a form like K1A 0B1
                        // (uppercase letters and one space), and every other country accepts 1 to
                        // 10 letters or digits.
                        if (country.equals("United States of America")) {
                            postMatch = "^((\\d{5}-\\d{4})|(\\d{5}))$";
                        } else if (country.equals("Canada")) {
                            postMatch = "^[A-Z]\\d[A-Z]\\s\\d[A-Z]\\d$";
                        } else {
                            postMatch = "^[a-zA-Z0-9]{1,10}$";
                        }
                    }

                    String emailRegEx = "^[A-Za-z0-9._%-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,4}$";
                    String fk_post_string = fk_post.getText().toString();
                    String fk_email_string = fk_email.getText().toString();
                    Boolean isPostMatch = Pattern.matches(postMatch, fk_post_string);
                    Boolean isEmailMatch = Pattern.matches(emailRegEx, fk_email_string);

                    // Pattern.matches tests the whole input, and both the postcode and the email
                    // must pass before any request is sent.
                    if (isPostMatch && isEmailMatch) {
                        wildPay();
                    } else {
                        Toast.makeText(mContext, "please input the right message", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(mContext, "waiting", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Dispatches on the result code, not the request code, because both pickers are started
        // with request code 101. NationSideUI answers 101 with a Province; CountrySideUI answers
        // 102 with a position.
        switch (resultCode) {
            case 101:
                Province p = (Province) i.getSerializableExtra("province");
                Log.e("", p.getProvince() + "===s");
                provinceTv.setText(p.getProvince());
                mProvinceCode = p.getCode();
                break;

            case 102:
                int position = i.getIntExtra("position", 0);
                // A different country makes any province already picked or typed stale, so all
                // three are cleared; choosing the same country again keeps them.
                if (nationPosition != position) {
                    province.setText("");
                    provinceTv.setText("");
                    mProvinceCode = "";
                }

                nationPosition = position;

                // A nation with a province list shows the tappable label and arrow image; any
                // other nation shows the free-text province box.
                if (form.getList().get(nationPosition).getList() != null
                        && form.getList().get(nationPosition).getList().size() != 0) {
                    provinceImg.setVisibility(View.VISIBLE);
                    province.setVisibility(View.GONE);
                    provinceTv.setVisibility(View.VISIBLE);
                } else {
                    provinceImg.setVisibility(View.GONE);
                    provinceTv.setVisibility(View.GONE);
                    province.setVisibility(View.VISIBLE);
                }
                countryCode = form.getList().get(nationPosition).getCode();
                countryTv.setText(form.getList().get(nationPosition).getCountry());
                break;
        }
    }

    private void wildPay() {
        RequestVO reqVo = new RequestVO();
        reqVo.context = context;
        reqVo.requestDataMap = getWildPayMap();
        reqVo.requestUrl = Constant.ip.concat(Constant.urlWildPay);
        reqVo.xmlParser = new PEWildPayMsgParser();

        // The reply is handled in order. A null message shows the server error toast, status "1"
        // shows the server's status description, a message whose flag is false shows the data
        // verification error, and only otherwise does PEPayResultUI open with the message.
        getDataFromServer(reqVo, new DataCallback<PEWildPayMsg>() {
            @Override
            public void processData(PEWildPayMsg msg, boolean isSuccess) {
                if (msg == null) {
                    toast(getString(R.string.server_error));
                } else {
                    log(msg.toString());
                    if ("1".equals(msg.getStatus())) {
                        toast(msg.getStatusdesc());
                    } else {
                        if (!msg.isFlag()) {
                            toast(getString(R.string.data_verify_error));
                            return;
                        }

                        Intent intent = new Intent(FKPayUI.this, PEPayResultUI.class);
                        intent.putExtra("visaPayReturnMsg", msg);
                        startActivity(intent);
                    }
                }
            }
        }, false);
    }

    @SuppressLint("NewApi")
    private HashMap<String, String> getWildPayMap() {
        // Any exception while filling is printed, and the map is returned with whatever entries
        // were added before it.
        try {
            map.put("v_billstreet", fk_street.getText().toString());
            map.put("v_billcity", fk_city.getText().toString());
            // The province code from the picker wins when it is set; otherwise the typed province
            // text is sent as the state.
            if ((mProvinceCode != null) && (!mProvinceCode.isEmpty()) && (mProvinceCode.length() > 0)) {
                map.put("v_billstate", mProvinceCode);
            } else {
                map.put("v_billstate", province.getText().toString());
            }
            map.put("v_billpost", fk_post.getText().toString());
            map.put("v_billcountry", countryCode);
            map.put("v_billphone", pfk_tel.getText().toString());
            map.put("v_billemail", fk_email.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    @Override
    protected void findViewById() {

        province = (EditText) findViewById(R.id.fk_province);
        provinceTv = (TextView) findViewById(R.id.fk_province_tv);
        countryTv = (TextView) findViewById(R.id.fk_country_tv);
        provinceImg = (ImageView) findViewById(R.id.province_img);
        peBtnSubmit = (Button) findViewById(R.id.peBtnSubmit);
        fk_post = (EditText) findViewById(R.id.fk_post);
        fk_email = (EditText) findViewById(R.id.fk_email);
        fk_city = (EditText) findViewById(R.id.fk_city);
        fk_street = (EditText) findViewById(R.id.fk_street);
        pfk_tel = (EditText) findViewById(R.id.pfk_tel);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.fkpay_ui);
        mContext = this;
        map = (HashMap<String, String>) getIntent().getSerializableExtra("map");

        // Parsing runs on the UI thread, and only the sort moves to a background thread; the
        // handler message signals that the list order is final.
        form = parseNational(R.raw.national);
        new Thread() {
            @Override
            public void run() {
                super.run();
                sorting(form.getList());
                handler.sendEmptyMessage(0);
            }

        }.start();

    }

    /**
     * The handler is created during construction on the main thread, so handleMessage runs there
     * and may touch views. It shows the initial country and replays a country result with the
     * unchanged nationPosition. That skips the clearing step and sets the province widgets and
     * countryCode for that nation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsLoaded = true;
            countryTv.setText(form.getList().get(nationPosition).getCountry());
            onActivityResult(101, 102, new Intent().putExtra("position", nationPosition));
        }
    };

    /**
     * 进行排序
     */
    private void sorting(List<Nation> list) {
        // Exchange sort with O(n^2) comparisons. Any pair that precedes does not report as
        // ascending is swapped.
        for (int i = 0; i < list.size() - 1; i++) {
            // Every later element is compared with slot i and swapped in when slot i does not
            // precede it. For [Chile, Chad], precedes(Chile, Chad) meets 'i' against 'a' and
            // returns false, so the pair swaps to [Chad, Chile].
            for (int j = i + 1; j < list.size(); j++) {
                String country1 = list.get(i).getCountry();
                String country2 = list.get(j).getCountry();
                if (!precedes(country1, country2)) {
                    Nation n1 = list.get(i);
                    Nation n2 = list.get(j);
                    list.set(i, n2);
                    list.set(j, n1);
                }
            }
        }
    }

    /**
     * @param aa
     * @param bb
     * @return aa在第一个不同字符处是否小于bb
     */
    private boolean precedes(String aa, String bb) {
        // Compares raw char codes at the first differing index, so uppercase sorts before
        // lowercase; 'Z' (90) precedes 'a' (97).
        boolean before = false;
        int minLength;
        if (aa.length() < bb.length()) {
            minLength = aa.length();
        } else {
            minLength = bb.length();
        }
        for (int i = 0; i < minLength; i++) {
            char a = aa.charAt(i);
            char b = bb.charAt(i);
            if (a > b) {
                before = false;
                break;
            } else if (a < b) {
                before = true;
                break;
            }
        }
        return before;
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        // Only these three views get clicks, and onClick handles exactly their ids.
        provinceTv.setOnClickListener(this);
        countryTv.setOnClickListener(this);
        peBtnSubmit.setOnClickListener(this);
    }

    /**
     * Expects a top-level "nation" array whose entries may carry country, code and a branch array
     * of code/province objects; isNull is also true for absent keys, so missing fields are
     * skipped. A JSONException stops parsing, and the form is returned with the nations added so
     * far.
     */
    private NationForm parseNational(int id) {
        InputStream is = getApplicationContext().getResources()
                .openRawResource(id);
        String json = ToolsUtil.readAssets(is);

        NationForm form = new NationForm();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray uArray = jsonObject.getJSONArray("nation");
            for (int i = 0; i < uArray.length(); i++) {
                JSONObject uRecord = uArray.getJSONObject(i);
                Nation uNation = new Nation();
                if (!uRecord.isNull("country"))
                    uNation.setCountry(uRecord.getString("country"));
                if (!uRecord.isNull("code"))
                    uNation.setCode(uRecord.getString("code"));
                if (!uRecord.isNull("branch")) {
                    JSONArray cArray = uRecord.getJSONArray("branch");
                    for (int j = 0; j < cArray.length(); j++) {
                        Province uProvince = new Province();
                        JSONObject cRecord = cArray.getJSONObject(j);
                        if (!cRecord.isNull("code"))
                            uProvince.setCode(cRecord.getString("code"));
                        if (!cRecord.isNull("province"))
                            uProvince.setProvince(cRecord.getString("province"));
                        uNation.addProvince(uProvince);
                    }
                }
                form.addNation(uNation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return form;
    }

}
