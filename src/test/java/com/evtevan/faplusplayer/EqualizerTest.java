/*
 * Robolectric tests that drive the equalizer screen through its views as a user would, then check
 * the audio effects and the stored settings row. open starts the screen from the now-playing
 * screen's equalizer control, so the intent under test is the one that control builds. reopen
 * destroys the screen and opens it again to check what was kept, and tearDown destroys whichever
 * screens were built. field reads the activity's private effects by reflection, and stored reads
 * the row keyed by EqualizerActivity.EQUALIZER_ID. Touch helpers send MotionEvents to the bars and
 * knobs.
 */
package com.evtevan.faplusplayer;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evtevan.faplusplayer.activities.EqualizerActivity;
import com.evtevan.faplusplayer.activities.NowPlayingActivity;
import com.evtevan.faplusplayer.helpers.DBAccessHelper;
import com.evtevan.faplusplayer.widgets.AnalogController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The equalizer screen over the device equalizer stand-in (levels -1500..1500 mB). */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * Ids are in band order, so bar(i) is band i.
     */
    private static final int[] SEEK_BARS = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5};
    private ActivityController<NowPlayingActivity> nowPlaying;
    private ActivityController<EqualizerActivity> controller;
    private EqualizerActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (nowPlaying != null) {
            nowPlaying.pause().stop().destroy();
        }
    }

    /**
     * Opens the screen as the app does, from the now-playing screen's equalizer control, and turns
     * the effects on unless asked not to.
     */
    private EqualizerActivity open(boolean switchOn) {
        if (nowPlaying == null) {
            // The now-playing screen is built once per test and reused by each reopen, so every
            // open clicks the same control.
            nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        }
        nowPlaying.get().findViewById(R.id.nowplaying_equalizer).performClick();
        Intent intent = Shadows.shadowOf(nowPlaying.get()).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        activity = controller.get();
        idle();
        Switch effects = activity.findViewById(R.id.equalizer_switch);
        // The switch is clicked only when unchecked, so a restored on state is not flipped off;
        // open(false) leaves the saved state alone, and reopen relies on that.
        if (switchOn && !effects.isChecked()) {
            effects.performClick();
        }
        return activity;
    }

    private EqualizerActivity reopen() {
        // The old screen is destroyed before the next click, so its effects can be checked as
        // released afterwards.
        controller.pause().stop().destroy();
        return open(false);
    }

    private static void idle() {
        // Advances the main looper by 100 ms and runs every task due by then.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // getDeclaredField sees only fields declared on EqualizerActivity itself, and a wrong type
        // fails where the result is assigned.
        Field f = EqualizerActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    private int[] stored() {
        // Tests read single indices of this row, such as 2 for the third bar and 9 for the reverb
        // choice.
        return DBAccessHelper.getInstance(activity).getSongEQValues(EqualizerActivity.EQUALIZER_ID);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int i) {
        return activity.findViewById(SEEK_BARS[i]);
    }

    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** The five bars and the effect's band levels both match the table (bar progress). */
    private void assertBands(short[] table) throws Exception {
        Equalizer equalizer = field("equalizer");
        for (short i = 0; i < 5; i++) {
            // Bar progress is the millibel level plus 1500, so progress 0 is -1500 and 2000 is
            // 500.
            assertEquals(table[i], bar(i).getProgress());
            assertEquals(table[i] - 1500, equalizer.getBandLevel(i));
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at view-local coordinates, dispatched so the view's own touch
        // handling runs.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags a bar up from its bottom to fraction of its length (x runs along the unrotated bar). */
    private void drag(SeekBar bar, float fraction) {
        // The bar moves halfway first and then to the full fraction before the up: width 400 and
        // fraction 0.9 give moves to 180 and then 360.
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, 1, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, y);
        idle();
    }

    /** Turns a knob from its left (3 of 20) up to its top (10 of 20, half strength) and lets go. */
    private static void turnToTop(AnalogController knob) {
        // y is the knob's centre as AnalogController computes it, with two text heights kept for
        // the label. x 0 is due left, -90 degrees, which gives round(45 / 270 * 20) = 3; (width/2,
        // 0) is straight up, 0 degrees, which gives 10.
        float y = (knob.getHeight() - knob.textPaint.getTextSize() * 2f) / 2f;
        touch(knob, MotionEvent.ACTION_DOWN, 0, y);
        touch(knob, MotionEvent.ACTION_MOVE, knob.getWidth() / 2f, 0);
        touch(knob, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 0);
    }

    @Test
    public void switchTurnsEffectsOffAndOnAndIsRemembered() throws Exception {
        open(true);
        Switch effects = activity.findViewById(R.id.equalizer_switch);
        // open(true) left the switch on, so this click turns every effect off and shows the
        // blocker over the controls.
        effects.performClick();
        assertFalse(((Equalizer) field("equalizer")).getEnabled());
        assertFalse(((BassBoost) field("bassBoost")).getEnabled());
        assertFalse(((Virtualizer) field("virtualizer")).getEnabled());
        assertFalse(((PresetReverb) field("presetReverb")).getEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equalizerBlocker).getVisibility());

        reopen();
        assertFalse(((Switch) activity.findViewById(R.id.equalizer_switch)).isChecked());
        assertFalse(((Equalizer) field("equalizer")).getEnabled());
        ((Switch) activity.findViewById(R.id.equalizer_switch)).performClick();
        assertTrue(((Equalizer) field("equalizer")).getEnabled());
        assertTrue(((BassBoost) field("bassBoost")).getEnabled());
        assertTrue(((Virtualizer) field("virtualizer")).getEnabled());
        assertTrue(((PresetReverb) field("presetReverb")).getEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.equalizerBlocker).getVisibility());

        // Captured before reopen, because field always reads the current activity.
        AudioEffect[] closed = {field("equalizer"), field("bassBoost"), field("virtualizer"), field("presetReverb")};
        reopen();
        assertTrue(((Switch) activity.findViewById(R.id.equalizer_switch)).isChecked());
        assertTrue(((PresetReverb) field("presetReverb")).getEnabled());
        // the closed screen released its effects
        for (AudioEffect effect : closed) {
            // A released AudioEffect throws IllegalStateException on any call.
            assertThrows(IllegalStateException.class, effect::getEnabled);
        }
        activity.findViewById(R.id.helpImageView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void builtInPresetMovesBarsAndIsRestoredOnReopen() throws Exception {
        open(true);
        // Position 7 must apply presetBand7 to both the bars and the effect.
        select(R.id.equalizer_preset_spinner, 7); // "Hip Hop"
        assertEquals("Hip Hop", text(R.id.equalizer_present));
        assertBands(EqualizerActivity.presetBand7);
        assertEquals("5", text(R.id.currentValue1)); // 500 mB shown in dB

        reopen();
        assertEquals("Hip Hop", text(R.id.equalizer_present));
        // A built-in preset has nothing to save, so the save control stays gone after reopen.
        assertEquals(View.GONE, activity.findViewById(R.id.saveImageView).getVisibility());
        assertBands(EqualizerActivity.presetBand7);
    }

    @Test
    public void flatRowChoosesFlatAndUncheckingChoosesNormal() throws Exception {
        open(true);
        View flatRow = activity.findViewById(R.id.flatEqualizerLayout);
        // Ticking the flat row checks its box and applies presetBand4; a second click unticks it
        // and applies presetBand1.
        flatRow.performClick();
        idle();
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
        assertEquals("Flat", text(R.id.equalizer_present));
        assertBands(EqualizerActivity.presetBand4);

        flatRow.performClick();
        idle();
        assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
        assertEquals("Normal", text(R.id.equalizer_present));
        assertBands(EqualizerActivity.presetBand1);
        assertEquals(1, stored()[12]);
    }

    @Test
    public void draggingABarShowsManualAndSaveAndIsSaved() throws Exception {
        open(true);
        select(R.id.equalizer_preset_spinner, 4); // Flat: every bar at 1500
        // Dragging to 90% must lift the bar well above the flat 1500, and the check asks only for
        // more than 2000, so pixel rounding does not matter.
        drag(bar(2), 0.9f);
        int progress = bar(2).getProgress();
        assertTrue("bar moved up: " + progress, progress > 2000);
        assertEquals("Manual", text(R.id.equalizer_present));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveImageView).getVisibility());
        // The effect gets the bar's progress minus 1500, and the row keeps the progress itself
        // along with 0 at index 11.
        assertEquals(progress - 1500, ((Equalizer) field("equalizer")).getBandLevel((short) 2));
        assertEquals(0, stored()[11]);
        assertEquals(progress, stored()[2]);
    }

    @Test
    public void knobsSetBassAndVirtualizerStrengthAndAreSavedOnRelease() throws Exception {
        open(true);
        // Progress 10 times 50 gives strength 500 for both effects, and the row keeps the knob
        // progress rather than the strength.
        turnToTop((AnalogController) activity.findViewById(R.id.controllerBass));
        turnToTop((AnalogController) activity.findViewById(R.id.controller3D));
        assertEquals(500, ((BassBoost) field("bassBoost")).getRoundedStrength());
        assertEquals(500, ((Virtualizer) field("virtualizer")).getRoundedStrength());
        assertEquals(10, stored()[8]);
        assertEquals(10, stored()[7]);
    }

    @Test
    public void reverbPresetIsAppliedAndSaved() throws Exception {
        open(true);
        // Position 5 must set both the label and the effect's preset, and the choice also goes
        // into row index 9.
        select(R.id.reverb_preset_spinner, 5);
        assertEquals("Large Hall", text(R.id.reverb_present));
        assertEquals(PresetReverb.PRESET_LARGEHALL, ((PresetReverb) field("presetReverb")).getPreset());
        assertEquals(5, stored()[9]);
    }

    @Test
    public void savedPresetAppearsInTheListAndRestoresItsBars() throws Exception {
        open(true);
        select(R.id.equalizer_preset_spinner, 4);
        drag(bar(0), 0.2f);
        // Only bar 0 moved away from Flat, so the expected table is its progress and four 1500s.
        short[] mine = {(short) bar(0).getProgress(), 1500, 1500, 1500, 1500};
        activity.findViewById(R.id.saveImageView).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Save");
        assertNotNull(dialog);
        // An empty name is refused with a toast, and the dialog stays open.
        dialog.getDialog().findViewById(R.id.savePresetTextView).performClick();
        idle();
        assertEquals(activity.getString(R.string.eq_save_empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        ((EditText) dialog.getDialog().findViewById(R.id.presetNameEditText)).setText("Mine");
        dialog.getDialog().findViewById(R.id.savePresetTextView).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.saveImageView).getVisibility());
        Spinner presets = activity.findViewById(R.id.equalizer_preset_spinner);
        // The saved preset becomes the twelfth entry, at position 11.
        assertEquals(12, presets.getCount());
        assertEquals("Mine", presets.getItemAtPosition(11));

        // chosen while Flat is ticked, the saved preset must stay (unticking must not pick Normal)
        activity.findViewById(R.id.flatEqualizerLayout).performClick();
        idle();
        select(R.id.equalizer_preset_spinner, 11);
        assertEquals("Mine", text(R.id.equalizer_present));
        assertBands(mine);

        // After reopen the saved name must be both the current label and still in the list, along
        // with its bars.
        reopen();
        assertEquals("Mine", text(R.id.equalizer_present));
        assertEquals("Mine", ((Spinner) activity.findViewById(R.id.equalizer_preset_spinner)).getItemAtPosition(11));
        assertBands(mine);
    }

    @Test
    public void reopeningRestoresEverySettingSavedInTheOneRow() throws Exception {
        // Reverb, bass knob and a manual drag on bar 4 are set in one session, so reopen checks
        // that none of them overwrote another in the row.
        open(true);
        select(R.id.reverb_preset_spinner, 6); // Plate
        turnToTop((AnalogController) activity.findViewById(R.id.controllerBass));
        select(R.id.equalizer_preset_spinner, 4);
        drag(bar(4), 0.1f);
        int progress = bar(4).getProgress();

        reopen();
        assertEquals("Manual", text(R.id.equalizer_present));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveImageView).getVisibility());
        assertBands(new short[]{1500, 1500, 1500, 1500, (short) progress});
        // The label shows whole dB by integer division: progress 1200 is -300 mB, which shows -3.
        assertEquals(String.valueOf((progress - 1500) / 100), text(R.id.currentValue5));
        assertEquals(10, ((AnalogController) activity.findViewById(R.id.controllerBass)).getProgress());
        assertEquals(500, ((BassBoost) field("bassBoost")).getRoundedStrength());
        // The 3D knob was never turned, so it comes back at 0.
        assertEquals(0, ((AnalogController) activity.findViewById(R.id.controller3D)).getProgress());
        assertEquals("Plate", text(R.id.reverb_present));
        assertEquals(PresetReverb.PRESET_PLATE, ((PresetReverb) field("presetReverb")).getPreset());
    }
}
