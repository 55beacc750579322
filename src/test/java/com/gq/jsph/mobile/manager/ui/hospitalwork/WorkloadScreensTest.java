/*
 * Robolectric tests for the outpatient (MenZhenWorkActivity) and inpatient (ZhuYuanWorkActivity)
 * workload screens, run against the server that Stub.server() provides before each test. Most
 * tests open the screen and wait until it has chosen its first department. They then set dates or
 * a department through the Screens helpers, press the query button and check the texts of the
 * result bars or the latest toast. The expected figures are what the server returns for the chosen
 * department and days, so they change whenever that server's answers change.
 */
package com.gq.jsph.mobile.manager.ui.hospitalwork;

import static com.gq.jsph.mobile.manager.support.Screens.pickCondition;
import static com.gq.jsph.mobile.manager.support.Screens.pickDate;
import static com.gq.jsph.mobile.manager.support.Screens.shown;
import static com.gq.jsph.mobile.manager.support.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.support.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WorkloadScreensTest {

    @Before
    public void setUp() throws Exception {
        Stub.server();
    }

    /**
     * Builds, starts and resumes the screen, then waits through Stub.waitFor until the
     * selected-condition label has text. That text is how these tests know a department has been
     * chosen; querying earlier would race the department-list request.
     */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Stub.waitFor(() -> text(activity, R.id.tv_selected_condition).length() > 0);
        return activity;
    }

    /** The count of a bar, wherever the screen put its label (inside the bar or beside it). */
    private static String bar(Activity activity, int bar, int data) {
        // The two texts are simply joined, so the result reads right only while one of the two
        // views is empty and the other holds both the count and its unit.
        return text(activity, bar) + text(activity, data);
    }

    @Test
    public void outpatientSumsTheDepartmentsDaysInTheRange() throws Exception {
        MenZhenWorkActivity screen = open(MenZhenWorkActivity.class);
        // Right after opening, with no input, the screen has already chosen its first department
        // and filled in the end date.
        assertEquals("内科门诊", text(screen, R.id.tv_selected_condition));
        assertEquals("2014-06-30", text(screen, R.id.tv_endTime));

        // Only the start changes and the end stays at the default checked above. The query
        // therefore covers the picked start through 2014-06-30, and each bar must show that
        // department's sum over those days.
        pickDate(screen, R.id.layout_start_time, 2014, 6, 28);
        screen.findViewById(R.id.btn_query).performClick();
        // The result panel becomes visible only when the answer has been applied; reading the bars
        // before this would compare empty text.
        Stub.waitFor(() -> shown(screen, R.id.text_layout));
        assertEquals("310人次", bar(screen, R.id.text_chuzhen, R.id.text_chuzhen_data));
        assertEquals("105人次", bar(screen, R.id.text_fuzhen, R.id.text_fuzhen_data));
        assertEquals("31人次", bar(screen, R.id.text_jizhen, R.id.text_jizhen_data));
        assertEquals("19人次", bar(screen, R.id.text_zhuanjia, R.id.text_zhuanjia_data));
    }

    @Test
    public void outpatientRefusesADepartmentWithoutDataAndReversedDates() throws Exception {
        MenZhenWorkActivity screen = open(MenZhenWorkActivity.class);
        pickDate(screen, R.id.layout_start_time, 2014, 6, 30);
        pickDate(screen, R.id.layout_end_time, 2014, 6, 29);
        screen.findViewById(R.id.btn_query).performClick();
        // A start later than the end is refused on the device with time_not_true. The toast is
        // read straight after the click, with no wait.
        assertEquals(screen.getString(R.string.time_not_true), ShadowToast.getTextOfLatestToast());

        // pickCondition chooses by position, and position 2 is 中医科门诊. The screen reports 暂无数据 as
        // soon as it is chosen, and a query repeats that toast and leaves the result panel hidden.
        pickCondition(screen, 2);
        assertEquals("中医科门诊", text(screen, R.id.tv_selected_condition));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_query).performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(screen, R.id.text_layout));
    }

    @Test
    public void outpatientQueryWithoutTheDepartmentListSaysThereIsNoCondition() throws Exception {
        // With the server offline the department list never arrives, so open() is not used: its
        // wait on the condition label would never end.
        Stub.server().setOffline(true);
        MenZhenWorkActivity screen = Robolectric.buildActivity(MenZhenWorkActivity.class).setup().get();
        // Waiting for the connection-failure toast makes sure the list request has failed before
        // the query below is pressed.
        Stub.waitFor(() -> screen.getString(R.string.net_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.btn_query).performClick();
        // With no department chosen, the query is refused on the device with no_condition.
        assertEquals(screen.getString(R.string.no_condition), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inpatientShowsTheFiguresOfTheChosenDay() throws Exception {
        ZhuYuanWorkActivity screen = open(ZhuYuanWorkActivity.class);
        assertEquals("心内科病区", text(screen, R.id.tv_selected_condition));
        // The inpatient screen queries one day, so only the start picker is set.
        pickDate(screen, R.id.layout_start_time, 2014, 6, 29);
        screen.findViewById(R.id.btn_query).performClick();
        // Waits for the bar text as well as the panel, because the panel may show before its
        // figures are written.
        Stub.waitFor(() -> shown(screen, R.id.text_layout) && bar(screen, R.id.text_FXYRS, R.id.text_FXYRS_data).length() > 0);
        assertEquals("40人次", bar(screen, R.id.text_FXYRS, R.id.text_FXYRS_data));
        assertEquals("6人次", bar(screen, R.id.text_FRYRS, R.id.text_FRYRS_data));
    }
}
