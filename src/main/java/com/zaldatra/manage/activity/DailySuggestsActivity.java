/*
 * Shows daily suggestions read from local storage in pages of 20, either as a list or as a detail
 * view held in a fragment backed by a WebView. Switching views hides the pull-to-refresh list and
 * shows the fragment, or the reverse. Back navigation first steps through the WebView's history.
 * detailStartIndex marks where the detail pages begin, so Back leaves the detail for the list once
 * it reaches that point. onCreate loads the first page before it chooses a view, so a suggestion
 * passed in the intent can be looked up in that page.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.DailySuggestListAdapter;
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.fragment.DailySuggestDetailFragment;
import com.zaldatra.manage.pullView.PullToRefreshBase;
import com.zaldatra.manage.pullView.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

/**
 * 每日建议: 列表和详情
 */
public class DailySuggestsActivity extends BaseActivity {

	/**
	 * Page size for each read from local storage.
	 */
	private static final int DEFAULT_LIMIT = 20;

	private View back;
	private TextView title;
	private TextView share;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private DailySuggestListAdapter listAdapter;
	private DailySuggestDetailFragment detailFrag;
	private WebView detailWeb;
	private int detailStartIndex;// 详情第一页在网页历史中的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_suggest_view);
		initView();
		initListener();
		// Loaded before the intent is checked, because showDetail(daily) searches this first page.
		loadData(0);
		DailySuggestBean daily = (DailySuggestBean) getIntent().getSerializableExtra("daily_suggest_info");
		if (daily != null) {
			showDetail(daily);
		} else {
			showList();
		}
	}

	private void initView() {
		back = findViewById(R.id.common_title_back);
		title = (TextView) findViewById(R.id.common_title_name);
		title.setText("每日建议");
		share = (TextView) findViewById(R.id.main_title_right);
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		listView = pullListView.getRefreshableView();
		listAdapter = new DailySuggestListAdapter(this);
		listView.setAdapter(listAdapter);
		detailFrag = (DailySuggestDetailFragment) getFragmentManager().findFragmentById(R.id.daily_suggest_detial_fragment);
		detailWeb = (WebView) findViewById(R.id.daily_suggest_webView);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailFrag.shareStore();
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(0);
				// loadData returns with the data already in the adapter, so the refresh indicator
				// can end at once.
				pullListView.onRefreshComplete();
			}

			@Override
			public void onLoading() {
				// Load-more uses the current item count as the offset: with 40 items loaded, the
				// next read takes 20 rows from offset 40.
				loadData(listAdapter.getCount());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetail(listAdapter.getData(), position);
			}
		});
		detailFrag.setViewListener(new DailySuggestDetailFragment.ViewListener() {
			@Override
			public void showShareIcon() {
				share.setVisibility(View.VISIBLE);
			}

			@Override
			public void hideShareIcon() {
				share.setVisibility(View.GONE);
			}
		});
	}

	// 从本地数据库分页读取
	private void loadData(int offset) {
		List<DailySuggestBean> data = ac.getDailySuggestList(DEFAULT_LIMIT, offset);
		// Offset 0 replaces the whole list. Any other offset appends to the adapter's existing
		// list in place.
		if (offset == 0) {
			listAdapter.setData(data);
		} else {
			listAdapter.getData().addAll(data);
		}
		listAdapter.notifyDataSetChanged();
	}

	// 通知栏进入: 在列表中找到该条建议
	private void showDetail(DailySuggestBean daily) {
		List<DailySuggestBean> data = listAdapter.getData();
		for (int i = 0; i < data.size(); i++) {
			// Only the loaded page is searched, and the first item with the same getDate value
			// wins.
			if (data.get(i).getDate() == daily.getDate()) {
				showDetail(data, i);
				return;
			}
		}
		// When the suggestion is not in the loaded page, the detail view gets a one-item list
		// holding only that suggestion.
		showDetail(Arrays.asList(daily), 0);
	}

	private void showDetail(List<DailySuggestBean> data, int index) {
		pullListView.setVisibility(View.GONE);
		getFragmentManager().beginTransaction().show(detailFrag).commit();
		// The history index is read before setData and updateView load anything, so +1 is where
		// the first detail page will sit. If the current index is 3, detail pages start at 4.
		detailStartIndex = detailWeb.copyBackForwardList().getCurrentIndex() + 1;
		detailFrag.setData(data);
		detailFrag.updateView(index);
	}

	private void showList() {
		share.setVisibility(View.GONE);
		getFragmentManager().beginTransaction().hide(detailFrag).commit();
		pullListView.setVisibility(View.VISIBLE);
		// The list is redrawn when it becomes visible again.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// While the list is showing, Back behaves normally and closes the screen.
		if (pullListView.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else if (detailWeb.copyBackForwardList().getCurrentIndex() <= detailStartIndex || !detailFrag.goBack()) {
			showList();
		}
	}
}
