/*
 * Shows the user's exchanges in a two-page ViewPager under a three-tab header, keeping the header
 * highlight in step with the page. init fills the fragment list and wires up the adapter and the
 * page listener. onCreate sets the title, hides the line image and highlights the center tab. Both
 * tab taps and page swipes go through chooseWhich, and a tab's indicator visibility is also how a
 * tap tells whether that tab is already selected.
 */
package com.alvatix.jinglingu.activity.mine.integral;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.fragment.exchange.Exchange12Fragment;
import com.alvatix.jinglingu.fragment.exchange.Exchange3Fragment;

import java.util.ArrayList;
import java.util.List;

public class MineExchangeActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_center)
    ImageView ivCenter;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.tv_center)
    TextView tvCenter;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.vp)
    ViewPager vp;

    /**
     * Backs the adapter: position 0 is the Exchange12Fragment and position 1 the
     * Exchange3Fragment, so this order decides which page each tab opens.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("我的兑换");
        ivLine.setVisibility(View.INVISIBLE);
        // Page 0 is the first page shown, and onPageSelected does not fire for the initial page,
        // so the center highlight has to be set here.
        chooseWhich(1);

    }

    @Override
    public void init() {

        fragments.add(Exchange12Fragment.newInstance("2"));
        fragments.add(new Exchange3Fragment());

        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        vp.setOffscreenPageLimit(0);
        // getItem returns the stored fragment instances rather than new ones, and getCount follows
        // the list, which is 2 after the adds above.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                // page 0 is the center tab, page 1 the right tab
                chooseWhich(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_mine_exchange;
    }


    @OnClick({R.id.ll_left, R.id.ll_right, R.id.ll_center})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                // A visible indicator means the tab is already selected, so the tap does nothing;
                // the other two cases use the same check.
                if(ivLeft.getVisibility() != View.VISIBLE){
                    // Selecting page 0 highlights the center tab, so the left tab is chosen after it.
                    vp.setCurrentItem(0);
                    chooseWhich(0);
                }
                break;
            case R.id.ll_right:
                if(ivRight.getVisibility() != View.VISIBLE){
                    chooseWhich(2);
                    vp.setCurrentItem(1);
                }
                break;
            case R.id.ll_center:
                if(ivCenter.getVisibility() != View.VISIBLE){
                    // Highlighting here matters when page 0 is showing with the left tab lit:
                    // setCurrentItem(0) then changes no page and fires no onPageSelected, so only
                    // this call moves the highlight back to center.
                    chooseWhich(1);
                    vp.setCurrentItem(0);
                }
                break;
        }
    }

    /**
     * Index 0, 1 and 2 mean the left, center and right tabs. The chosen tab gets the bg_normal
     * text color and a visible indicator, and the other two get tv_9 and hidden indicators. Any
     * other index leaves the header as it is.
     */
    private void chooseWhich(int i){
        switch (i){
            case 0:
                tvLeft.setTextColor(ContextCompat.getColor(this,R.color.bg_normal));
                ivLeft.setVisibility(View.VISIBLE);
                tvCenter.setTextColor(ContextCompat.getColor(this,R.color.tv_9));
                ivCenter.setVisibility(View.INVISIBLE);
                tvRight.setTextColor(ContextCompat.getColor(this,R.color.tv_9));
                ivRight.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tvLeft.setTextColor(ContextCompat.getColor(this,R.color.tv_9));
                ivLeft.setVisibility(View.INVISIBLE);
                tvCenter.setTextColor(ContextCompat.getColor(this,R.color.bg_normal));
                ivCenter.setVisibility(View.VISIBLE);
                tvRight.setTextColor(ContextCompat.getColor(this,R.color.tv_9));
                ivRight.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvLeft.setTextColor(ContextCompat.getColor(this,R.color.tv_9));
                ivLeft.setVisibility(View.INVISIBLE);
                tvCenter.setTextColor(ContextCompat.getColor(this,R.color.tv_9));
                ivCenter.setVisibility(View.INVISIBLE);
                tvRight.setTextColor(ContextCompat.getColor(this,R.color.bg_normal));
                ivRight.setVisibility(View.VISIBLE);
                break;
        }
    }

}
