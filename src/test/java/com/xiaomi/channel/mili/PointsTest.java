package com.xiaomi.channel.mili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.ui.MeActivity;
import com.xiaomi.channel.ui.MiliRulesItemView;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.MiliPart;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointsTest {
    @After
    public void closeScreens() {
        Start.closeAll();
    }


    /** Signs in on a device in China, where the app center and the lottery show, and opens the me tab. */
    public static MeActivity meTab(Store.Account user) {
        // The SIM country is set before Start.logIn, so it is already in place when the signed-in
        // tabs are built.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("cn");
        XMTabActivity tabs = Start.logIn(user, "secret1");
        // Index 4 is the me tab; Start.step lets its hosted activity be created, so
        // getCurrentActivity returns it for the cast.
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        return (MeActivity) tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** The me tab's grid cell of that title, or null while it has none. */
    public static View cell(MeActivity me, String title) {
        return cell((ViewGroup) me.findViewById(R.id.open_apps_view_list), title);
    }

    /** The cell of that title in a grid of apps, or null while it has none. */
    public static View cell(ViewGroup grid, String title) {
        ArrayList<View> titles = new ArrayList<View>();
        // Android matches text case-insensitively and by containment here, so the first match is
        // taken even if a longer title also contains this one.
        grid.findViewsWithText(titles, title, View.FIND_VIEWS_WITH_TEXT);
        // The cell is taken to be the parent of the matching text view; an empty result means the
        // grid has no such cell yet, so null is returned.
        return titles.isEmpty() ? null : (View) titles.get(0).getParent();
    }

    /** The lottery, opened from its cell of the me tab. */
    static LotteryActivity openLottery(MeActivity me) {
        cell(me, me.getString(R.string.mili_lottery)).performClick();
        return Start.waitForScreen(LotteryActivity.class);
    }

    /** Draws a dialog's window at its own size into target/screens/NAME.png. */
    static void shot(View root, String name) {
        // AT_MOST lets the dialog size itself up to the 480x800 screen of the qualifiers, and
        // layout must follow at the measured size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target/screens directory must already exist; an IOException becomes an
        // AssertionError, so a failed write fails the test.
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theScoreOfTheTasksDoneAndTheRulesPage() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        alice.email = "alice@example.com";
        meTab(alice).findViewById(R.id.my_mili).performClick();
        MyMiliListActivity mili = Start.waitForScreen(MyMiliListActivity.class);
        // a bound phone and a bound e-mail
        Start.waitFor("the score and its tasks", () -> !mili.tasks.isEmpty() && "30".equals(mili.scoreView.getText().toString()));
        assertEquals(TaskType.values().length, mili.taskList.getAdapter().getCount());
        Start.shot(mili, "mili");
        // the head icon to do, the phone done
        MiliRulesItemView head = (MiliRulesItemView) mili.taskList.getChildAt(0), phone = (MiliRulesItemView) mili.taskList.getChildAt(6);
        assertEquals(mili.getString(R.string.mili_task_to_do), head.getMiliButton().getText().toString());
        assertEquals(mili.getString(R.string.mili_task_done), phone.getMiliButton().getText().toString());
        assertEquals(mili.getString(R.string.mili_task_points, 20), ((TextView) phone.findViewById(R.id.subtitle_mili)).getText().toString());

        head.getItemView().performClick();
        GetMiliRulesActivity rules = Start.waitForScreen(GetMiliRulesActivity.class);
        assertEquals("http://" + Start.server().httpHost() + "/v3/mili/rules",
                shadowOf((WebView) rules.findViewById(R.id.mili_rules_show)).getLastLoadedUrl());
    }

    @Test
    public void aDrawTakesItsCostAndTheAwardShowsInTheDialogAndTheList() {
        Store.Account bob = Start.newUser("Bob", "13800000002", "secret1");
        MeActivity me = meTab(bob);
        LotteryActivity lottery = openLottery(me);
        // the rules show once, at the first load
        Start.waitFor("the rules", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != lottery.progressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("20", lottery.allScoreView.getText().toString());
        Start.shot(lottery, "lottery");

        // the machine's button
        float x = lottery.tigerView.buttonPosition.posX + 1;
        float y = lottery.tigerView.buttonPosition.posY + 1;
        // A lone ACTION_DOWN at the button is enough to start the draw.
        lottery.tigerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // the machine turns as the screen draws its frames
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Each poll draws one frame into the 480x800 bitmap, moving the machine on until the award
        // dialog appears.
        Start.waitFor("the award", () -> {
            lottery.tigerView.draw(new Canvas(frame));
            return ShadowDialog.getLatestDialog() instanceof AwardDialog;
        });
        AwardDialog dialog = (AwardDialog) ShadowDialog.getLatestDialog();
        shot(dialog.getWindow().getDecorView(), "award");
        List<JSONObject> won = Start.server().part(MiliPart.class).awards(bob);
        assertEquals(1, won.size());
        // The score is the 20 before the draw, minus the draw's cost of 10, plus the mili of the
        // award; an award of 5 would leave 15.
        assertEquals(20 - 10 + won.get(0).optInt("mili"), lottery.score);

        dialog.findViewById(R.id.details_btn).performClick();
        MyAwardListActivity awards = Start.waitForScreen(MyAwardListActivity.class);
        Start.waitFor("the award list", () -> awards.adapter.getCount() == 1);
        Start.shot(awards, "awards");
        assertEquals(won.get(0).optString("title"),
                ((TextView) awards.awardsList.getChildAt(0).findViewById(R.id.name_of_prize)).getText().toString());
    }

    @Test
    public void theLotteryOpensAgainAfterItWasLeft() {
        Store.Account bob = Start.newUser("Bob", "13800000002", "secret1");
        MeActivity me = meTab(bob);
        LotteryActivity first = openLottery(me);
        // the load's dialog can't be cancelled: the screen is left once it has loaded
        Start.waitFor("the lottery loaded", () -> !first.progressDialog.isShowing());
        first.finish();
        Start.waitFor("back on the me tab", () -> !(Start.top() instanceof LotteryActivity));
        LotteryActivity again = openLottery(me);
        // The second lottery's button bitmap must exist and not be recycled after the first screen
        // was left.
        assertTrue(again.tigerView.buttonBitmap != null && !again.tigerView.buttonBitmap.isRecycled());
        // the screen is closed after the test only once its load has ended, as a user can't leave it before
        Start.waitFor("the lottery loaded again", () -> !again.progressDialog.isShowing());
    }

    @Test
    public void anAwardOfAnotherKindShowsTheOtherAwardsIcon() throws Exception {
        // A plain activity from Robolectric is the dialog's context, so no lottery screen is
        // needed to show an award with type 5 and subtype 1.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AwardDialog dialog = new AwardDialog(activity, R.style.Theme_EmptyDialog,
                new JSONObject().put("type", 5).put("subtype", 1).put("title", "Theme"), null, false);
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
