/*
 * Requests the news list once on creation. When the answer arrives, each row is coloured by
 * whether its item was in the list cached on the previous visit, and the new list then replaces
 * that cache. A failed answer goes to RequestAsyncTask's server or network failure handling,
 * depending on connectivity. Tapping an item opens NewsActivity with its type and url.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.News;
import com.veldavo.povarenok.data.NewsList;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CacheHandler;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.NetworkUtils;

/**
 * The server's news. Items not seen on the last visit are marked as new.
 */
public class NewsListActivity extends AppCompatActivity implements RequestAsyncTask.OnGetRequestAsyncTaskListener {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        CommonUtils.initToolbar(this);
        list = (ListView) findViewById(R.id.lvList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news = (News) parent.getItemAtPosition(position);
                Intent intent = new Intent(NewsListActivity.this, NewsActivity.class);
                intent.putExtra("type", news.type);
                intent.putExtra("url", news.url);
                startActivity(intent);
            }
        });
        Api.News.getNews(this, this);
    }

    @Override
    public void onGetRequestAsyncTaskResult(Object result, String url) {
        // A result that arrives after the screen began finishing is dropped, so no adapter is set
        // on a closing screen.
        if (isFinishing()) {
            return;
        }
        // Anything other than a NewsList counts as failure. Current internet access decides
        // whether it is reported as a server or a network failure.
        if (!(result instanceof NewsList)) {
            if (NetworkUtils.hasInternet()) {
                RequestAsyncTask.serverFailed(this, url);
            } else {
                RequestAsyncTask.networkFailed(this, url);
            }
            return;
        }
        // Only a successful result removes the task stored for this url.
        RequestAsyncTask.deleteTask(url);
        // Read before saveLastNews runs, so the comparison uses the previous visit's list and not
        // the one being shown.
        final NewsList lastNews = CacheHandler.getLastNews();
        NewsList news = (NewsList) result;
        list.setAdapter(new ArrayAdapter<News>(this, R.layout.item_news, R.id.tvTitle, news) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                News item = getItem(position);
                ((TextView) view.findViewById(R.id.tvText)).setText(item.text);
                ((TextView) view.findViewById(R.id.tvDate)).setText(item.date);
                // contains uses News.equals, so an item counts as seen when its url and title are
                // both unchanged. Unseen items get the new-item colour, and seen ones get 0, a
                // transparent background.
                view.setBackgroundColor(lastNews.contains(item) ? 0 : getResources().getColor(R.color.new_item));
                return view;
            }
        });
        // Saving right after the adapter is set means the next visit treats every item shown now
        // as seen.
        CacheHandler.saveLastNews(news);
    }
}
