/*
 * Helpers for UI tests that act the way a user would: reading a TextView's text, choosing a date
 * through the calendar screen, choosing an entry from the condition list, counting list rows, and
 * checking visibility.
 */
package com.gq.jsph.mobile.manager.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.ui.calendar.CalendayActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a person takes on the query screens. */
public final class Screens {

    public static String text(Activity activity, int id) {
        // A view with this id that is not a TextView throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a date row, picks the date in the calendar screen it opens and hands the result back. */
    public static void pickDate(Activity activity, int row, int year, int month, int day) {
        activity.findViewById(row).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CalendayActivity.class.getName(), request.getComponent().getClassName());
        // The calendar screen is built from the request intent, so it gets whatever extras the
        // calling screen sent.
        Activity calendar = Robolectric.buildActivity(CalendayActivity.class, request).setup().get();
        ((DatePicker) calendar.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        calendar.findViewById(R.id.date_ok).performClick();
        // The result is handed back as Android would return it, and the calling screen handles it
        // in onActivityResult.
        shadowOf(activity).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    /** Opens the condition list and picks an entry. */
    public static void pickCondition(Activity activity, int index) {
        activity.findViewById(R.id.tv_selected_condition).performClick();
        // The list dialog that was opened most recently is taken to be the condition list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** The rows of a list, without its header and footer views. */
    public static int count(ListView rows) {
        // An adapter holding 12 items, with one header and one footer, gives a count of 10.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    public static boolean shown(Activity activity, int id) {
        // Only the view's own flag is checked; a hidden parent does not change the result.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
