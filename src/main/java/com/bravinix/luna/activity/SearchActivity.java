/*
 * User search screen. A submitted query is sent to the AT_USER endpoint with the stored token, and
 * the nicknames in the response replace the list's contents. Tapping a name opens that user
 * through the same at-scheme intent that MyURLSpan uses. The progress bar shows from the moment a
 * request is queued until either callback hides it.
 */
package com.bravinix.luna.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bravinix.luna.R;
import com.bravinix.luna.data.API;
import com.bravinix.luna.data.RequestManager;
import com.bravinix.luna.helper.AccessTokenKeeper;
import com.bravinix.luna.helper.MyURLSpan;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    private ProgressBar progressBar;
    /**
     * The adapter's backing list. It is changed in place and the adapter is told afterwards, so
     * the adapter and the click handler always see the same entries.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        progressBar = (ProgressBar) findViewById(R.id.have_suggest_progressbar);
        ListView listView = (ListView) findViewById(android.R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same intent shape as an @name link: the scheme alone as the data, and the name
                // in the screen_name extra.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyURLSpan.AT_SCHEME));
                intent.putExtra("screen_name", names.get(position));
                startActivity(intent);
            }
        });

        // SearchView does not submit an empty query, so nothing is sent for one.
        ((SearchView) findViewById(R.id.search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps SearchView's default handling. Nothing is searched while
                // typing; only a submit sends a request.
                return false;
            }
        });
    }

    private void search(String query) {
        String url;
        try {
            // The query is URL-encoded so spaces and non-ASCII text survive in the URL. For
            // example, "a b" becomes "a+b".
            url = API.AT_USER + "?access_token=" + AccessTokenKeeper.getToken(this)
                    + "&count=20&type=0&q=" + URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice. If it were,
            // no request would be sent and the progress bar would stay hidden.
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RequestManager.addRequest(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray users) {
                progressBar.setVisibility(View.GONE);
                // Each response replaces the previous results rather than adding to them.
                names.clear();
                for (int i = 0; i < users.length(); i++) {
                    // optString returns an empty string for a missing key, so a user without a
                    // nickname shows as an empty row.
                    names.add(users.optJSONObject(i).optString("nickname"));
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SearchActivity.this, R.string.refresh_list_failed, Toast.LENGTH_SHORT).show();
            }
        }), this);
    }
}
