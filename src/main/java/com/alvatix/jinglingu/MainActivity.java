/*
 * Runs a five-tab bottom bar whose labels carry the canonical class names of their fragments. A
 * tap marks the chosen icon and label selected, clears the rest, and swaps the fragment in fl_root
 * by hiding the current one and adding or showing the chosen one. Fragments are found by tag or
 * built by reflection, and the activity tracks them in currentFragment and lastSelect. On
 * recreation it reads back the saved tab id, rebuilds the home tab first, then reselects the saved
 * tab through the click path. Back must be pressed twice within two seconds to close.
 */
package com.alvatix.jinglingu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dhunt.yb.util.Utils;
import com.alvatix.jinglingu.activity.mine.member.InformationAuthActivity;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.fragment.HomeFragment;
import com.alvatix.jinglingu.fragment.MillsFragment;
import com.alvatix.jinglingu.fragment.MineFragment;
import com.alvatix.jinglingu.fragment.NewsFragment;
import com.alvatix.jinglingu.fragment.TravelFragment;
import com.alvatix.jinglingu.utils.MySharedPreference;

public class MainActivity extends AActivity {
    @BindView(R.id.iv_01)
    ImageView iv01;
    @BindView(R.id.tv_01)
    TextView tv01;
    @BindView(R.id.iv_02)
    ImageView iv02;
    @BindView(R.id.tv_02)
    TextView tv02;
    @BindView(R.id.iv_03)
    ImageView iv03;
    @BindView(R.id.tv_03)
    TextView tv03;
    @BindView(R.id.iv_05)
    ImageView iv05;
    @BindView(R.id.tv_05)
    TextView tv05;
    @BindView(R.id.iv_04)
    ImageView iv04;
    @BindView(R.id.tv_04)
    TextView tv04;

    @Override
    public void init() {
        // The default "1" means a user with no stored status is also prompted, and the dialog
        // appears on every init while the value stays "1".
        if (MySharedPreference.get("idcardStatus", "1", getApplicationContext()).equals("1")){
            new MyDialog(activity, -1, "提示", "个人认证可成为会员\n可获得3份树权", "去认证", "取消", null, new MyDialogOnClick() {
                @Override
                public void sureOnClick(View v) {
                    Intent intent = new Intent(activity, InformationAuthActivity.class);
                    startActivity(intent);
                }

                // Cancel does nothing here, so the stored status stays "1" and the prompt comes
                // back on a later init.
                @Override
                public void cancelOnClick(View v) {

                }
            }).show();
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_main;
    }

    /**
     * Label TextView of the tab last selected; its id is what gets saved across recreation.
     */
    View lastSelect;

    /**
     * Each layout maps to its own label, with lay4 going to the Mine tab and lay5 to the News tab.
     * Every case runs freshTab first, then sets all ten icon and label views so only the tapped
     * pair shows selected.
     */
    @OnClick({R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay5, R.id.lay4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay1:
                freshTab(tv01);
                setSelected(iv01);
                setSelected(tv01);
                setNoSelected(iv02);
                setNoSelected(tv02);
                setNoSelected(iv03);
                setNoSelected(tv03);
                setNoSelected(iv04);
                setNoSelected(tv04);
                setNoSelected(iv05);
                setNoSelected(tv05);
                break;
            case R.id.lay2:
                freshTab(tv02);
                setSelected(iv02);
                setSelected(tv02);
                setNoSelected(iv01);
                setNoSelected(tv01);
                setNoSelected(iv03);
                setNoSelected(tv03);
                setNoSelected(iv04);
                setNoSelected(tv04);
                setNoSelected(iv05);
                setNoSelected(tv05);
                break;
            case R.id.lay3:
                freshTab(tv03);
                setSelected(iv03);
                setSelected(tv03);
                setNoSelected(iv01);
                setNoSelected(tv01);
                setNoSelected(iv02);
                setNoSelected(tv02);
                setNoSelected(iv04);
                setNoSelected(tv04);
                setNoSelected(iv05);
                setNoSelected(tv05);
                break;
            case R.id.lay5:
                freshTab(tv05);
                setSelected(iv05);
                setSelected(tv05);
                setNoSelected(iv01);
                setNoSelected(tv01);
                setNoSelected(iv02);
                setNoSelected(tv02);
                setNoSelected(iv03);
                setNoSelected(tv03);
                setNoSelected(iv04);
                setNoSelected(tv04);

                break;
            case R.id.lay4:
                freshTab(tv04);
                setSelected(iv04);
                setSelected(tv04);
                setNoSelected(iv01);
                setNoSelected(tv01);
                setNoSelected(iv02);
                setNoSelected(tv02);
                setNoSelected(iv03);
                setNoSelected(tv03);
                setNoSelected(iv05);
                setNoSelected(tv05);
                break;
        }
    }

    public void setSelected(View view){
        view.setSelected(true);
    }

    public void setNoSelected(View view){
        view.setSelected(false);
    }

    /**
     * Selects the label, clears the previously recorded label unless it is the same view, and
     * records the new one. It then resolves the fragment named by the label's tag and shows it in
     * a new transaction.
     */
    private void freshTab(View selectTab) {
        selectTab.setSelected(true);
        if (lastSelect != null && lastSelect != selectTab) {
            lastSelect.setSelected(false);
        }
        lastSelect = selectTab;

        addOrShowFragment(getSupportFragmentManager().beginTransaction(), getFragmentByTabView((String) selectTab.getTag()));
    }

    /**
     * Fragment now visible in fl_root, compared by identity to skip needless transactions.
     */
    Fragment currentFragment;

    /**
     * Fragments are added under their canonical class name, the same string the tab tags hold, so
     * getFragmentByTabView can find them again by tag. The state-loss-tolerant commits let a
     * switch go through even after state was saved.
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        if (currentFragment == fragment)
            return;

        if (currentFragment == null) {
            transaction.add(R.id.fl_root, fragment, fragment.getClass().getCanonicalName()).commitAllowingStateLoss();
        } else {
            if (!fragment.isAdded()) { // 先判断是否被add过
                transaction.hide(currentFragment).add(R.id.fl_root, fragment, fragment.getClass().getCanonicalName()).commitAllowingStateLoss();
            } else {
                transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
            }
        }
        currentFragment = fragment;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);

        // Each tag is a class name that getFragmentByTabView passes to Class.forName, so each
        // class needs a public no-argument constructor.
        tv01.setTag(HomeFragment.class.getCanonicalName());
        tv02.setTag(MillsFragment.class.getCanonicalName());
        tv03.setTag(TravelFragment.class.getCanonicalName());
        tv04.setTag(MineFragment.class.getCanonicalName());
        tv05.setTag(NewsFragment.class.getCanonicalName());
        lastSelect = tv01;

        // After recreation the saved label id is resolved to a view, defaulting to tv_01, and
        // isRestart forces fresh fragment instances in the next lookup.
        if (savedInstanceState != null) {
            Utils.clearAllFragments(this);
            lastSelect = findViewById(savedInstanceState.getInt("selectTabID", R.id.tv_01));
            isRestart = true;
        }

        // Kept aside because freshTab(tv01) below overwrites lastSelect.
        View restoredTab = lastSelect;
        freshTab(tv01);
        setSelected(iv01);
        setSelected(tv01);
        setNoSelected(iv02);
        setNoSelected(tv02);
        setNoSelected(iv03);
        setNoSelected(tv03);
        setNoSelected(iv04);
        setNoSelected(tv04);
        setNoSelected(iv05);
        setNoSelected(tv05);
        // Only the first tab shown after a recreation is built anew; then the saved tab is shown.
        isRestart = false;
        // This relies on each label's parent being its layN view. Example: with saved tab tv03,
        // freshTab(tv01) clears tv03 and adds a new Home fragment. This click then runs the lay3
        // case, hiding Home and adding Travel.
        onViewClicked((View) restoredTab.getParent());
    }

    /**
     * Set only on onCreate's restore path and cleared once the first tab is built.
     */
    private boolean isRestart = false;

    /**
     * Looks the fragment up by its class-name tag and builds a new one by reflection when none is
     * found or while isRestart is set. If reflection throws, the trace is printed and the lookup
     * result is returned.
     */
    private Fragment getFragmentByTabView(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null || isRestart) { // rebuild app should also rebuild fragments
            try {
                fragment = (Fragment) Class.forName(tag).newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the label's id, which onCreate turns back into a view and whose parent it clicks.
        outState.putInt("selectTabID", lastSelect.getId());
    }

    /**
     * Time in ms of the last Back press that showed the exit toast; 0 until then.
     */
    private long mExitTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //按键事件
        boolean result = false;
        // Every Back event, down or up and including repeats, is consumed; only the first down
        // press reaches openQuitDialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 拦截返回按钮
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    // 第一次按的话
                    && event.getRepeatCount() == 0) {
                // 提示再按一次退出
                openQuitDialog();
            }
            result = true; // true: 不分发了（拦截）, 不再运行onBackPress

        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private void openQuitDialog() {
        // mExitTime starts at 0, so the first press always shows the toast. Example: a press at
        // 10,000 ms shows it and stores 10,000. A press at 11,500 ms (gap 1,500) then finishes,
        // while one at 12,500 ms (gap 2,500) shows it again. A gap of exactly 2000 finishes.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            // 大于2000ms则认为是误操作，使用Toast进行提示
            showToast("再按一次退出程序");
            // 并记录下本次点击“返回键”的时刻，以便下次进行判断
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
