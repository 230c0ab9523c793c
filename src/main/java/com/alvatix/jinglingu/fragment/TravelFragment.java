/*
 * Builds the travel tab's header and a two-page pager of TravelInnerFragment instances, and keeps
 * the colours of the two tab labels in step with the current page. configViews, run by
 * BaseLazyFragment each time the view is created, refills the page list, sets a
 * FragmentPagerAdapter over the child fragment manager and colours the labels for the current
 * page. Tapping a label and swiping the pager both end in chooseTab. fetchData does nothing, so
 * this fragment loads no data itself.
 */
package com.alvatix.jinglingu.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.travel.SearchActivity;
import com.alvatix.jinglingu.fragment.travel.TravelInnerFragment;
import com.alvatix.jinglingu.utils.ButtonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Travel tab (tab 3): a search entry and two tabs over a pager of TravelInnerFragment pages.
 */
public class TravelFragment extends BaseLazyFragment {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tab1)
    TextView tvTab1;
    @BindView(R.id.tv_tab2)
    TextView tvTab2;
    @BindView(R.id.vp)
    ViewPager vp;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_travel;
    }

    @Override
    protected void configViews() {
        tvTitle.setText("旅游");
        llBack.setVisibility(View.GONE);

        // page 0 domestic trips, page 1 trips nearby
        fragments.clear();
        // The list was cleared just before these adds because configViews runs again whenever the
        // view is recreated after onDestroyView, and the adapter reads this list by position.
        fragments.add(TravelInnerFragment.newInstance("0"));
        fragments.add(TravelInnerFragment.newInstance("1"));
        // The pages are children of this fragment, so they hide and show with the tab.
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe recolours the labels here; a tapped label has already recoloured them,
                // and setCurrentItem then brings this call again with the same index, which paints
                // the same colours.
                chooseTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Colours the labels for the pager's current item, page 0 on a fresh adapter, before any
        // swipe or tap has happened.
        chooseTab(vp.getCurrentItem());
    }

    @Override
    public void fetchData() {

    }

    @OnClick({R.id.ll_search, R.id.tv_tab1, R.id.tv_tab2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_search:
                // ButtonUtils keeps one static last-tap time, so a tap checked through it anywhere
                // else within 500 ms also blocks this one.
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_tab1:
                chooseTab(0);
                vp.setCurrentItem(0);
                break;
            case R.id.tv_tab2:
                chooseTab(1);
                vp.setCurrentItem(1);
                break;
        }
    }

    /**
     * 0 = first tab, 1 = second: the chosen tab's text gets the accent colour, the other tv_9.
     */
    private void chooseTab(int i) {
        // Both labels are set on every call, so repeating an index changes nothing; any index
        // other than 0 or 1 greys both labels.
        tvTab1.setTextColor(ContextCompat.getColor(getContext(), i == 0 ? R.color.bg_normal : R.color.tv_9));
        tvTab2.setTextColor(ContextCompat.getColor(getContext(), i == 1 ? R.color.bg_normal : R.color.tv_9));
    }
}
