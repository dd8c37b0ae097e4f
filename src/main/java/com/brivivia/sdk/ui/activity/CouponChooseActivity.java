/*
 * Row positions run one ahead of coupons: row 0 is the no-coupon row and row n is coupons.get(n -
 * 1). onCreate fetches the list once for the "money" extra and checks the row whose coupon id
 * equals the "couponid" extra. A tap always finishes with RESULT_OK, while leaving without a tap
 * returns the platform's cancelled result.
 */
package com.brivivia.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.R;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.data.remote.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's coupons usable for the extra "money" (fen); returns the chosen one as
 * "couponinfo", or none for the first row.
 */
public class CouponChooseActivity extends Activity {
    public ListView listView;
    /**
     * Filled in server order as the answer arrives, so coupon i is shown at row i + 1.
     */
    public List<CouponInfo> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                if (position > 0) {
                    data.putExtra("couponinfo", coupons.get(position - 1));
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // A missing "money" extra sends 0.
        ApiClient.post("coupon/list", ApiClient.params("money", getIntent().getIntExtra("money", 0)), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray array = data.optJSONArray("list");
                List<String> rows = new ArrayList<>();
                // Added before the coupons so the one-row offset holds.
                rows.add(getString(R.string.ppx_no_coupon_use));
                int checked = 0;
                for (int i = 0; array != null && i < array.length(); i++) {
                    CouponInfo coupon = new CouponInfo(array.optJSONObject(i));
                    coupons.add(coupon);
                    rows.add(coupon.getTitle() + " " + coupon.getSubtitle());
                    // A missing "couponid" extra never equals an id, so row 0 stays checked. If
                    // several coupons match, the last one wins.
                    if (coupon.getCouponId().equals(getIntent().getStringExtra("couponid"))) {
                        // For example, the third coupon (i = 2) sits at row 3.
                        checked = i + 1;
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(CouponChooseActivity.this,
                        android.R.layout.simple_list_item_single_choice, rows));
                listView.setItemChecked(checked, true);
            }

            @Override
            public void onFailure(String message) {
                // On failure the list gets no adapter, so no row can be chosen, not even the
                // no-coupon row, and the page stays open.
                ToastUtil.show(message);
            }
        });
    }
}
