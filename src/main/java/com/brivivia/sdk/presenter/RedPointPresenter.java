/*
 * Posts the entry types to "redpoint" and gives the callback either a close signal or the list of
 * RedPointInfo built from the answer. Failures are ignored, so on network or server errors neither
 * callback method runs.
 */
package com.brivivia.sdk.presenter;

import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.data.remote.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the user's red points; the server may say the float ball is not to be shown.
 */
public class RedPointPresenter {

    public interface Callback {
        void onRedPointsLoaded(List<RedPointInfo> list);

        void onCloseFloatView();
    }

    public Callback callback;

    public RedPointPresenter(Callback callback) {
        this.callback = callback;
    }

    // entryTypes: "1,2"
    public void requestRedPoints(String entryTypes) {
        ApiClient.post("redpoint", ApiClient.params("entry_types", entryTypes), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing show_float counts as 1. Only an explicit 0 closes the float view, and
                // the list is then not read.
                if (data.optInt("show_float", 1) == 0) {
                    callback.onCloseFloatView();
                    return;
                }
                JSONArray array = data.optJSONArray("list");
                List<RedPointInfo> list = new ArrayList<>();
                // A missing list still calls onRedPointsLoaded, with an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new RedPointInfo(array.optJSONObject(i)));
                }
                callback.onRedPointsLoaded(list);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }
}
