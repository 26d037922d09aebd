/*
 * Lets the user pick a job title from the list served by common/jobpost and returns it to the
 * caller. The activity is its own PagedDataSource, registered through bindDataSource: loadPage
 * requests the titles, onJobsLoaded wraps them into JSON rows for the adapter, and bindItem wires
 * each row so a tap finishes with the title in the job extra.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PageLoadCallback;
import net.rentavel.comm.pulltorefresh.PagedDataSource;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class JobActivity extends BaseActivity implements PagedDataSource {

    @Override
    public boolean loadPage(int pageIndex, PageLoadCallback callback) {
        // pageIndex is not sent, so each load requests the whole list.
        requestStringListWithRetry("common/jobpost", new RequestParams(), (error, msg, data) -> onJobsLoaded(callback, error, msg, data));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regions);
        P2RListView listView = findViewById(R.id.main_list);
        listView.bindDataSource(this, this);
        setListView(listView);
    }

    @Override
    public void onRefreshComplete() {
    }

    // Wraps each job title in an object so the list adapter can bind it
    private static void onJobsLoaded(PageLoadCallback callback, int error, String msg, List<String> jobTitles) {
        List<JSONObject> jobs = new ArrayList<>();
        // A null or empty list yields an empty row list, which is still handed to the callback.
        if (jobTitles != null && !jobTitles.isEmpty()) {
            for (String job : jobTitles) {
                JSONObject jo = new JSONObject();
                JsonUtil.putString(jo, "value", job);
                jobs.add(jo);
            }
        }

        callback.onDataLoaded(jobs);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_region;
    }

    @Override
    public void bindItem(AdapterViewHolder holder, JSONObject item, int position) {
        View itemView = holder.getItemView();
        String job = JsonUtil.getString(item, "value");
        holder.setText(R.id.region, job);
        bindClick(itemView, view -> onJobPicked(job, view));
    }

    private void onJobPicked(String job, View view) {
        // Rows with an empty title do nothing; otherwise the result is RESULT_OK with the title
        // under the job key.
        if (StringUtils.isEmpty(job)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("job", job);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
