/*
 * Robolectric tests cover the travel tab and its two pages, keyword search with its saved history,
 * booking a visit, travel orders and the mills and news tabs. main logs a user in before
 * MainActivity starts, tab switches the bottom tab and checks that its fragment is shown, and page
 * and row reach into the lists. Search history lives in a shared preference as comma-terminated
 * keywords; history reads it back and tags reads what the screen shows.
 */
package com.alvatix.jinglingu;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.mine.deal.PayOnlineActivity;
import com.alvatix.jinglingu.activity.mine.tourism.TouristDetailActivity;
import com.alvatix.jinglingu.activity.mine.tourism.TouristOrderActivity;
import com.alvatix.jinglingu.activity.travel.ReserveInfoActivity;
import com.alvatix.jinglingu.activity.travel.SearchActivity;
import com.alvatix.jinglingu.activity.travel.TravelDetailActivity;
import com.alvatix.jinglingu.fragment.MillsFragment;
import com.alvatix.jinglingu.fragment.NewsFragment;
import com.alvatix.jinglingu.fragment.TravelFragment;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TravelTest extends Harness {

    private MainActivity main() {
        // The user is logged in and the id card status saved before MainActivity starts, so the
        // tabs load for that user.
        loggedIn("13800000009");
        MySharedPreference.save("idcardStatus", "3", RuntimeEnvironment.getApplication());
        return start(MainActivity.class);
    }

    private Fragment tab(MainActivity main, int lay, Class<?> type) {
        click(main, lay);
        // Tabs are found by their class's canonical name as the tag; the assertion checks that the
        // tapped tab is the one shown.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName());
        assertFalse(tab.isHidden());
        return tab;
    }

    /** The list of the travel tab's page i, as FragmentPagerAdapter names its pages. */
    private static RecyclerView page(Fragment travel, int i) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position; a
        // page not yet created gives null here and the next line throws.
        Fragment page = travel.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
        return page.getView().findViewById(R.id.rv);
    }

    static View row(RecyclerView rv, int position) {
        // Scrolling and then idling the main looper lets the row be laid out and bound; without it
        // the view holder can be null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> tags(SearchActivity search) {
        ViewGroup flow = search.findViewById(R.id.flow_layout);
        List<String> tags = new ArrayList<>();
        // Tags are collected in child order, which is the order the screen shows them.
        for (int i = 0; i < flow.getChildCount(); i++) {
            tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    private void type(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_content)).setText(keyword);
    }

    private static String history() {
        // An empty string means no history has been saved.
        return MySharedPreference.get(SearchActivity.EXTRA_KEY_KEYWORD, "", RuntimeEnvironment.getApplication());
    }

    @Test
    public void travelTabListsBothPagesAndReserveOpensDetailThenBooking() {
        MainActivity main = main();
        Fragment travel = tab(main, R.id.lay3, TravelFragment.class);
        RecyclerView domestic = page(travel, 0);
        // The domestic page has 5 places; tapping the second tab moves the pager to page 1, which
        // lists 3.
        assertEquals(5, domestic.getAdapter().getItemCount());
        click(travel.getView().findViewById(R.id.tv_tab2));
        assertEquals(1, ((ViewPager) travel.getView().findViewById(R.id.vp)).getCurrentItem());
        RecyclerView nearby = page(travel, 1);
        assertEquals(3, nearby.getAdapter().getItemCount());
        View cabins = row(nearby, 1);
        assertEquals("世界木屋村", text(cabins, R.id.tv_name));

        // Reserving from a row opens the detail screen for that place, with its name, label and
        // price.
        click(cabins.findViewById(R.id.tv_reserve));
        TravelDetailActivity detail = follow(main, TravelDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("景点详情", text(screen, R.id.tv_title));
        assertEquals("世界木屋村", text(screen, R.id.tv_name));
        assertEquals("木屋", text(screen, R.id.tv_label));
        assertEquals("￥49", text(screen, R.id.tv_price));
        click(detail, R.id.btn_reserve);
        follow(detail, ReserveInfoActivity.class);
    }

    @Test
    public void searchFromTravelTabFillsFromTagShowsResultsAndClearsHistory() {
        // The saved history ends with a comma, yet the screen shows exactly 12 tags, none of them
        // empty.
        MySharedPreference.save(SearchActivity.EXTRA_KEY_KEYWORD, "木屋,西湖,1,2,3,4,5,6,7,8,9,10,", RuntimeEnvironment.getApplication());
        MainActivity main = main();
        Fragment travel = tab(main, R.id.lay3, TravelFragment.class);
        click(travel.getView().findViewById(R.id.ll_search));
        SearchActivity search = follow(main, SearchActivity.class);
        assertEquals("[木屋, 西湖, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", tags(search).toString());
        // tags run in rows that wrap
        ViewGroup flow = search.findViewById(R.id.flow_layout);
        // The first two tags share a row, the second to the right of the first, and the twelfth
        // has wrapped below the first row.
        assertEquals(flow.getChildAt(0).getTop(), flow.getChildAt(1).getTop());
        assertTrue(flow.getChildAt(1).getLeft() >= flow.getChildAt(0).getRight());
        assertTrue(flow.getChildAt(11).getTop() >= flow.getChildAt(0).getBottom());

        // Tapping a tag copies it into the field; the button then reads 搜索 and the clear control
        // shows.
        click(flow.getChildAt(1));
        assertEquals("西湖", ((EditText) search.findViewById(R.id.et_content)).getText().toString());
        assertEquals("搜索", text(search.getWindow().getDecorView(), R.id.tv_search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_clear).getVisibility());
        // Searching hides the history and shows the 3 results.
        click(search, R.id.tv_search);
        assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_rv).getVisibility());
        RecyclerView results = search.findViewById(R.id.rv);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("新世界动植物园", text(row(results, 0), R.id.tv_name));
        click(row(results, 0).findViewById(R.id.tv_reserve));
        follow(search, TravelDetailActivity.class);

        // Clearing empties the field, brings the history back and turns the button into 取消.
        click(search, R.id.ll_clear);
        assertEquals("", ((EditText) search.findViewById(R.id.et_content)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_history).getVisibility());
        assertEquals("取消", text(search.getWindow().getDecorView(), R.id.tv_search));
        click(search, R.id.ll_delete);
        // The toast confirming deletion is polled every 50 ms for up to 5 s; after it the saved
        // history is "", no tags remain and no dialog is showing.
        long end = System.currentTimeMillis() + 5000;
        while (!ShadowToast.showedToast("已清空历史记录") && System.currentTimeMillis() < end) {
            pass(Duration.ofMillis(50));
        }
        assertEquals("", history());
        assertTrue(tags(search).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With an empty field the 取消 button closes the screen.
        click(search, R.id.tv_search);
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchHistoryKeepsNewestFirstAndSkipsAStoredKeyword() {
        SearchActivity search = start(SearchActivity.class);
        type(search, "杭州西湖文化艺术展");
        click(search, R.id.tv_search);
        type(search, "木屋");
        click(search, R.id.tv_search);
        type(search, "杭州西湖文化艺术展");
        click(search, R.id.tv_search);
        // Newest first, and the repeated keyword is neither stored twice nor moved to the front.
        assertEquals("木屋,杭州西湖文化艺术展,", history());
        // An empty field brings the history tags back.
        type(search, "");
        assertEquals("[木屋, 杭州西湖文化艺术展]", tags(search).toString());
    }

    @Test
    public void bookingStepsPersonsAndSubmitsAsScenicPayment() {
        ReserveInfoActivity reserve = start(ReserveInfoActivity.class);
        assertEquals("预订信息", text(reserve.getWindow().getDecorView(), R.id.tv_title));
        // ll_a adds a person and ll_d removes one; after two adds and one removal the field reads
        // 2.
        click(reserve, R.id.ll_a);
        click(reserve, R.id.ll_a);
        click(reserve, R.id.ll_d);
        assertEquals("2", text(reserve.getWindow().getDecorView(), R.id.et_person_number));
        // Submitting opens payment labelled as a scenic spot with ll_center hidden and ￥ 0.00
        // payable, with no backend call made.
        click(reserve, R.id.tv_submit_order);
        PayOnlineActivity pay = follow(reserve, PayOnlineActivity.class);
        View screen = pay.getWindow().getDecorView();
        assertEquals("景点", text(screen, R.id.tv_p_name));
        assertEquals("杭州西湖文化展", text(screen, R.id.tv_name));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_center).getVisibility());
        assertEquals("￥ 0.00", text(screen, R.id.tv_payable));
        assertTrue(backend.calls.isEmpty());
    }

    @Test
    public void personCountNeverGoesBelowOne() {
        ReserveInfoActivity reserve = start(ReserveInfoActivity.class);
        EditText persons = reserve.findViewById(R.id.et_person_number);
        // At 1, minus stays at 1; an empty field counts as 1, so minus gives 1 and plus gives 2.
        persons.setText("1");
        click(reserve, R.id.ll_d);
        assertEquals("1", persons.getText().toString());
        persons.setText("");
        click(reserve, R.id.ll_d);
        assertEquals("1", persons.getText().toString());
        persons.setText("");
        click(reserve, R.id.ll_a);
        assertEquals("2", persons.getText().toString());
    }

    @Test
    public void travelOrdersOpenTheirDetailAndOnlyTypeOneCanBeCancelled() {
        TouristOrderActivity orders = start(TouristOrderActivity.class);
        RecyclerView rv = orders.findViewById(R.id.rv);
        // Two orders: row 1 (the cabins, 2 persons) has no cancel button; row 0 (the exhibition)
        // has one.
        assertEquals(2, rv.getAdapter().getItemCount());
        click(row(rv, 1).findViewById(R.id.tv_detail));
        TouristDetailActivity cabins = follow(orders, TouristDetailActivity.class);
        assertEquals("世界木屋村", text(cabins.getWindow().getDecorView(), R.id.tv_tourist_name));
        assertEquals("2人", text(cabins.getWindow().getDecorView(), R.id.tv_number));
        assertEquals(View.GONE, cabins.findViewById(R.id.btn_cancel).getVisibility());

        click(row(rv, 0).findViewById(R.id.tv_detail));
        TouristDetailActivity lake = follow(orders, TouristDetailActivity.class);
        assertEquals("杭州西湖文化艺术展", text(lake.getWindow().getDecorView(), R.id.tv_tourist_name));
        click(lake, R.id.btn_cancel);
        // The dialog's tv_sure keeps the order and the screen open; its tv_cancel, labelled 取消订单,
        // cancels and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertFalse(lake.isFinishing());
        click(lake, R.id.btn_cancel);
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        assertTrue(lake.isFinishing());
    }

    @Test
    public void millsAndNewsTabsShowTheirLayouts() {
        MainActivity main = main();
        // The mills tab shows its placeholder text exactly once; opening news hides mills and
        // shows the 旅游 title with the back control hidden.
        Fragment mills = tab(main, R.id.lay2, MillsFragment.class);
        ArrayList<View> found = new ArrayList<>();
        mills.getView().findViewsWithText(found, "磨坊即将开放，敬请期待", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        Fragment news = tab(main, R.id.lay5, NewsFragment.class);
        assertTrue(mills.isHidden());
        assertEquals("旅游", text(news.getView(), R.id.tv_title));
        assertEquals(View.GONE, news.getView().findViewById(R.id.ll_back).getVisibility());
    }
}
