/*
 * Tests the drug ratio, financial income and hospital work statistics screens. Each test picks
 * dates through the calendar helpers, presses query, and reads the content description of the
 * chart view placed in a box. query() records the box's text before querying and waits until it
 * changes. A query must therefore draw something different from what is already shown, or the wait
 * never ends. One test checks that a start date after the end date is refused without drawing.
 */
package com.gq.jsph.mobile.manager.ui.hospitalwork;

import static com.gq.jsph.mobile.manager.support.Screens.pickCondition;
import static com.gq.jsph.mobile.manager.support.Screens.pickDate;
import static com.gq.jsph.mobile.manager.support.Screens.shown;
import static com.gq.jsph.mobile.manager.support.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.support.Stub;
import com.gq.jsph.mobile.manager.ui.drugs.ratio.DrugsRatioActivity;
import com.gq.jsph.mobile.manager.ui.financial.income.FinancialIncomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreensTest {

    @Before
    public void setUp() throws Exception {
        Stub.server();
    }

    /** Picks the dates in the calendar, queries, and returns what the chart in the box shows. */
    private static String query(Activity screen, int chartBox, boolean range) throws Exception {
        // Day 30 is the default day; it returns data on every screen tested here.
        return query(screen, chartBox, range, 30);
    }

    private static String query(Activity screen, int chartBox, boolean range, int day) throws Exception {
        pickDate(screen, R.id.layout_start_time, 2014, 6, day);
        if (range) {
            // When range is true, the end date is set to the same day as the start.
            pickDate(screen, R.id.layout_end_time, 2014, 6, day);
        }
        ViewGroup box = screen.findViewById(chartBox);
        String before = chart(box);
        screen.findViewById(R.id.btn_query).performClick();
        Stub.waitFor(() -> !chart(box).equals(before));
        return chart(box);
    }

    private static String chart(ViewGroup box) {
        // An empty box reads as "", so the first query waits for any chart to appear.
        return box.getChildCount() == 0 ? "" : box.getChildAt(0).getContentDescription().toString();
    }

    @Test
    public void drugsRatioDrawsTheRatioOfThePeriodAndItsComparisons() throws Exception {
        DrugsRatioActivity screen = Robolectric.buildActivity(DrugsRatioActivity.class).setup().get();
        assertEquals("当前值; 38.00%", query(screen, R.id.pnum_chart, true));
        // The comparison charts are filled by the same query, so they are read without waiting.
        assertEquals("同比值; 30.00%", ((ViewGroup) screen.findViewById(R.id.tb_chart)).getChildAt(0).getContentDescription());
        assertEquals("环比值; 42.00%", ((ViewGroup) screen.findViewById(R.id.hb_chart)).getChildAt(0).getContentDescription());
    }

    @Test
    public void drugsRatioShowsTheRatioAgainAfterAPeriodWithoutData() throws Exception {
        DrugsRatioActivity screen = Robolectric.buildActivity(DrugsRatioActivity.class).setup().get();
        // Day 1 has no data and shows a placeholder; querying day 30 afterwards checks the chart
        // is drawn again.
        assertEquals("暂无 当前值", query(screen, R.id.pnum_chart, true, 1));
        assertEquals("当前值; 38.00%", query(screen, R.id.pnum_chart, true, 30));
    }

    @Test
    public void financialIncomeDrawsThreeBarsWithTheirUnit() throws Exception {
        FinancialIncomeActivity screen = Robolectric.buildActivity(FinancialIncomeActivity.class).setup().get();
        assertEquals("当前值 105 万元; 环比值 95 万元; 同比值 80 万元", query(screen, R.id.layout_bar, true));
        // the layout's outpatient figures are not this screen's
        assertFalse(shown(screen, R.id.text_layout));
    }

    @Test
    public void hospitalWorkSingleDateConditionAndMissingComparisons() throws Exception {
        HospitalWorkActivity screen = Robolectric.buildActivity(HospitalWorkActivity.class).setup().get();
        pickCondition(screen, 2);
        // picking a condition queries its default date at once
        Stub.waitFor(() -> chart(screen.findViewById(R.id.layout_bar)).length() > 0);
        assertEquals("在院人数", text(screen, R.id.tv_selected_condition));
        // This condition takes a single date, so the end time cannot be clicked and the query sets
        // only the start.
        assertFalse(screen.findViewById(R.id.layout_end_time).isClickable());
        assertEquals("当前值 830 人; 环比值 暂无数据; 同比值 暂无数据", query(screen, R.id.layout_bar, false));
    }

    @Test
    public void startAfterEndIsRefused() throws Exception {
        FinancialIncomeActivity screen = Robolectric.buildActivity(FinancialIncomeActivity.class).setup().get();
        pickDate(screen, R.id.layout_start_time, 2014, 6, 30);
        pickDate(screen, R.id.layout_end_time, 2014, 6, 1);
        screen.findViewById(R.id.btn_query).performClick();
        // The refusal happens synchronously on the click, and no chart is added.
        assertEquals(screen.getString(R.string.time_not_true), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.layout_bar)).getChildCount());
    }
}
