/*
 * Base fragment that ties network requests to its own lifetime. executeRequest tags each request
 * with the fragment, and onDestroy cancels everything with that tag, so no response reaches a
 * destroyed fragment. Subclasses also get the shared SettingUtility.
 */
package com.bravinix.luna.fragment;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.utils.SettingUtility;

public class BaseFragment extends Fragment {
    protected SettingUtility settingUtility = SettingUtility.getInstance();

    /**
     * Queues the request tagged with this fragment; it is dropped when the fragment is destroyed.
     */
    protected void executeRequest(Request<?> request) {
        RequestManager.addRequest(request, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.cancelAll(this);
    }
}
