/*
 * Shows a search screen that switches between a keyword-history tag cloud and a results list as
 * the input becomes empty or non-empty. History lives in one shared-preference string of
 * comma-terminated keywords, newest first. It is read into mList, which backs the tag adapter and
 * is changed in place before each notifyDataChanged. Searching stores the keyword and shows the
 * three sample entries built by initData, whatever was typed. Clearing wipes the stored string
 * after a one-second wait on a background thread, with the UI updates posted back to the main
 * thread.
 */
package com.alvatix.jinglingu.activity.travel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.TravelAdapter;
import com.alvatix.jinglingu.entity.TravelBean;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AActivity {

    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.ll_clear)
    LinearLayout llClear;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.flow_layout)
    TagFlowLayout flowLayout;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.ll_rv)
    LinearLayout llRv;

    private static final String TAG = "SearchActivity";
    /**
     * True while the input holds text; it decides whether the search/cancel control searches or
     * closes the screen.
     */
    private boolean isSure = false;
    private TagAdapter<String> adapter;
    private List<String> mList = new ArrayList<>();

    private TravelAdapter tAdapter;
    /**
     * Filled once by initData and handed to the results adapter on every search.
     */
    private List<TravelBean> mListData = new ArrayList<>();
    public static final String EXTRA_KEY_KEYWORD = "extra_key_keyword";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_search;
    }

    @Override
    public void init() {
        initData();
        // String.split drops trailing empty strings, so a stored "b,a," yields ["b", "a"] and no
        // blank tag.
        String history = MySharedPreference.get(EXTRA_KEY_KEYWORD, "", getApplicationContext());
        if (!history.equals("")) {
            String[] keywords = history.split(",");
            for (int i = 0; i < keywords.length; i++) {
                mList.add(keywords[i]);
            }
        }

        mRv.setLayoutManager(new LinearLayoutManager(this));
        tAdapter = new TravelAdapter(activity);
        mRv.setAdapter(tAdapter);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Empty input: the history list is reloaded from preferences rather than from
                // memory, so any keyword saved by a search since init appears, and the history
                // panel replaces the results.
                if (length == 0) {
                    if (mList != null) {
                        mList.clear();
                    }
                    llHistory.setVisibility(View.VISIBLE);
                    llRv.setVisibility(View.GONE);
                    llClear.setVisibility(View.GONE);
                    isSure = false;
                    tvSearch.setText("取消");
                    String history = MySharedPreference.get(EXTRA_KEY_KEYWORD, "", getApplicationContext());
                    if (!history.equals("")) {
                        String[] keywords = history.split(",");
                        for (int i = 0; i < keywords.length; i++) {
                            mList.add(keywords[i]);
                        }
                    }
                    // mList is the list object passed to the TagAdapter, so the tag view must be
                    // told it changed after the in-place refill.
                    adapter.notifyDataChanged();
                } else {
                    isSure = true;
                    tvSearch.setText("搜索");
                    llClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adapter = new TagAdapter<String>(mList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_tag_search, flowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        flowLayout.setAdapter(adapter);

        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Filling the input fires the watcher's non-empty branch, which sets isSure and
                // relabels the control, but the search itself waits for a tap on that control.
                etContent.setText(mList.get(position));
                return false;
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh loads nothing; the spinner is stopped at once.
                srl.setRefreshing(false);
            }
        });
    }

    @OnClick({R.id.ll_delete, R.id.tv_search, R.id.ll_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_delete:
                clear();
                break;
            case R.id.tv_search:
                if (isSure) {
                    hideKeyBoard();
                    llHistory.setVisibility(View.GONE);
                    llRv.setVisibility(View.VISIBLE);
                    // The keyword is saved before the fixed sample list is shown; the list is not
                    // filtered by the keyword.
                    save(etContent);
                    tAdapter.setDatas(mListData);
                } else {
                    finish();
                }
                break;
            case R.id.ll_clear:
                // Setting empty text triggers the watcher's empty branch, which restores the
                // history view.
                etContent.setText("");
                break;
        }
    }

    private void save(EditText et) {
        String name = et.getText().toString();
        // Entries are stored newest first, each followed by a comma, e.g. "b,a,". Putting a comma
        // in front gives ",b,a,", so every entry, the first included, sits between commas: "b" is
        // found, while "a" does not match inside an entry such as "ba".
        String history = MySharedPreference.get(EXTRA_KEY_KEYWORD, "", getApplicationContext());
        // Skips empty input and any name already stored as an entry.
        if (TextUtils.isEmpty(name) || ("," + history).contains("," + name + ",")) {
            return;
        }
        // Prepends the new entry: history "b,a," plus "c" is stored as "c,b,a,". There is no cap
        // on the number of entries.
        MySharedPreference.save(EXTRA_KEY_KEYWORD, name + "," + history, getApplicationContext());
    }

    private void clear() {
        // The dialog is dismissed by the posted UI runnable after the delay.
        showProgressDialog("正在清除，请稍后······");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // The preference, list, adapter, toast and dialog work is posted to the UI
                    // thread because this Runnable runs on the worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MySharedPreference.save(EXTRA_KEY_KEYWORD, "", getApplicationContext());
                            mList.clear();
                            adapter.notifyDataChanged();
                            showToast("已清空历史记录");
                            dismissProgressDialog();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 收起软键盘
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token identifies this activity's window, so the keyboard is hidden
            // whichever of its views has focus.
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Builds three TravelBean items in memory, all with the same image resource; these are the
     * only search results the screen shows.
     */
    private void initData() {
        TravelBean bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("新世界动植物园");
        bean.setLabel("珍奇");
        bean.setPrice("￥159");
        mListData.add(bean);
        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("世界木屋村");
        bean.setLabel("木屋");
        bean.setPrice("￥49");
        mListData.add(bean);
        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("杭州西湖文化艺术展");
        bean.setLabel("特色标签");
        bean.setPrice("￥99");
        mListData.add(bean);
    }
}
