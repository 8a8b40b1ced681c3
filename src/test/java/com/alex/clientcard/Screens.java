package com.alex.clientcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Moves through the app's screens as a user does, for the tests. */
final class Screens {

    private Screens() {
    }

    /** The start screen after the first run, with the given start type. */
    static ActivityMain main(int startType) {
        ParamWork pw = params();
        pw.startType = startType;
        pw.saveParam();
        pw.saveFirstRun();
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    static ParamWork params() {
        ParamWork pw = new ParamWork(RuntimeEnvironment.getApplication());
        pw.loadParam();
        return pw;
    }

    /** Opens the activity that from started last, with the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that child finished with to from, which started it for a result. */
    static void back(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** A base saved as name.dat by the app's own BaseWork; each card gives its values in field order. */
    static BaseWork base(String name, String[]... cards) {
        StaticFields.initStaticFields(RuntimeEnvironment.getApplication());
        // FileProvider keeps the files folder of the test that used it first; each test has its own.
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BaseWork bw = new BaseWork(RuntimeEnvironment.getApplication());
        bw.newBase();
        bw.baseName = name;
        for (String[] card : cards) {
            String[] data = new String[bw.fields.size()];
            java.util.Arrays.fill(data, "");
            System.arraycopy(card, 0, data, 0, card.length);
            bw.addCard(data);
        }
        bw.saveBase();
        return bw;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at x, y of activity's window. */
    static void tap(Activity activity, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickItem(int which) {
        shadowOf(dialog()).clickOnItem(which);
        idle();
    }

    static void clickButton(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void clickRow(ListView list, int position, boolean longPress) {
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        View row = list.getAdapter().getView(position, null, list);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        else list.performItemClick(row, position, position);
        idle();
    }

    /** All the text that view and its children show. */
    static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
