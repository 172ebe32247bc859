/*
 * Runs a screen that drives four audio effects on the music player's audio session: an equalizer,
 * a bass boost, a virtualizer and a preset reverb. It saves their settings as one database row
 * through DBAccessHelper. onCreate creates the effects and enables or blocks them according to a
 * stored preference. setSpinner then fills both preset lists and ends in
 * setPreviouslySelectedValues, which pushes the stored row back into the effects and widgets; all
 * of this happens before the slider and dial listeners are attached. The int fields mirror what is
 * on screen. Choosing a preset, releasing a slider or dial, or picking a reverb copies them back
 * through setEQValues, which inserts the row on first use and updates it afterwards.
 */
package com.evtevan.faplusplayer.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.FolderAdapter;
import com.evtevan.faplusplayer.dialogs.SaveEqualizerDialog;
import com.evtevan.faplusplayer.helpers.DBAccessHelper;
import com.evtevan.faplusplayer.utils.PreferencesUtility;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.AnalogController;

import java.util.ArrayList;

/**
 * One instance owns its four effect objects from onCreate until onDestroy. It keeps the values
 * shown on screen in plain int fields, and setEQValues writes those fields to the database.
 */
public class EqualizerActivity extends AppCompatActivity {

    /**
     * Display size in pixels as reported by the default display, written again on each onCreate.
     */
    public static int screen_height, screen_width;
    /**
     * Scale factors against a 1080 by 1920 reference, and ratio ends up as the smaller of the two.
     * For example, a 540x1280 display gives 0.667 from its height and 0.5 from its width, so ratio
     * becomes 0.5.
     */
    public static float ratio, ratio2;
    /**
     * Fixed key of the database row that holds this screen's settings; every read and write in
     * this class uses it.
     */
    final static public String EQUALIZER_ID = "100001";
    TextView equalizer_present;
    TextView reverb_present;
    Spinner reverb_preset_spinner, equalizer_preset_spinner;
    ImageView equalizer_back_btn;
    AnalogController bassController, reverbController;
    FrameLayout equalizerBlocker;
    Switch equalizer_switch;
    /**
     * Holds a color resource id rather than a color value, so it is resolved with
     * getResources().getColor before it is applied to the dials.
     */
    int themeColor = 0;
    /**
     * The box is not clickable itself. Taps on the layout around it toggle it, and its change
     * listener moves the preset spinner between Flat and Normal.
     */
    CheckBox checkBox;
    RelativeLayout flatEqualizerLayout;
    /**
     * One bar per equalizer band, 0 to 4. A bar's progress is the band level minus the lowest band
     * level, so progress 0 is the bottom of the range.
     */
    VerticalSeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5;
    TextView textView1, textView2, textView3, textView4, textView5;
    /**
     * Each label shows its band's current level in whole decibels, computed as millibels divided
     * by 100.
     */
    TextView currentValue1, currentValue2, currentValue3, currentValue4, currentValue5;
    /**
     * The effects are bound to the player's audio session in onCreate and released in onDestroy.
     */
    PresetReverb presetReverb;
    EnvironmentalReverb environmentalReverb;
    Equalizer equalizer;
    ImageView helpImageView;
    BassBoost bassBoost;
    /**
     * These hold seek bar progress values, not millibels. band1 to band5 mirror bands 0 to 4 and
     * are read back from stored indices 0 to 4.
     */
    int band1 = 0, band2 = 0, band3 = 0, band4 = 0, band5 = 0, band6 = 0, band7 = 0;
    /**
     * Raw dial progress for the two dials. The applied strength is progress times 100 over 2, so
     * progress 10 gives strength 500.
     */
    int virtualizerLevel = 0, bassBoostLevel = 0;
    /**
     * Reverb spinner position from 0 to 6. The same number is the PresetReverb preset value
     * applied for that entry.
     */
    int reverbSetting = 0;
    /**
     * Reverb names in the order of PresetReverb's presets, from none to plate; filled once in
     * setSpinner.
     */
    ArrayList<String> reverbArrayList = new ArrayList<>();
    ArrayAdapter<String> presetReverbSpinnerAdapter;
    /**
     * Selects spinner position 4, Flat, when the box is checked and position 1, Normal, when it is
     * unchecked; the spinner's selection listener then applies that table. Code that changes the
     * box without wanting this effect detaches the listener first.
     */
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("onChecked", "Called" + isChecked);
            if (isChecked)
                equalizer_preset_spinner.setSelection(4);
            else
                equalizer_preset_spinner.setSelection(1);
        }
    };
    /**
     * Set to 1 while a spinner preset is applied and to 0 after a manual slider change. It is
     * saved to, and restored from, stored index 11.
     */
    int isPreset;
    /**
     * Spinner position of the applied preset, saved at index 12. Positions count the leading
     * 'Select Band' entry, so 1 is the first built-in title.
     */
    int presetPosition;
    /**
     * Title of the last preset chosen in the spinner. It is used to look up a saved preset's
     * values and is stored with the row.
     */
    String presetTitle;
    /**
     * Spinner entries in order: 'Select Band' first, then the ten built-in titles, then saved
     * preset names in cursor order.
     */
    ArrayList<String> equalizerPresetNames;
    ArrayAdapter<String> equalizerPresetSpinnerAdapter;
    /**
     * Save button. It is shown while the bars hold a manual setting, and hidden when a preset is
     * applied or the effects are switched off.
     */
    ImageView saveImageView;
    /**
     * Applies the chosen preset to the equalizer and to the bars, then saves the row. Position 0
     * is the placeholder that each manual slider release selects, so choosing it only logs.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                Log.i("Valid", "Preset_selected" + position);
                saveImageView.setVisibility(View.GONE);
                equalizer_present.setText(equalizerPresetNames.get(position));
                isPreset = 1;
                presetPosition = position;
                presetTitle = equalizerPresetNames.get(position);
                Log.i("Band", "Selected");
                // The band count and lowest level are read from the effect. The lowest level is
                // the offset between seek bar progress and millibels.
                short numberFrequencyBands = equalizer.getNumberOfBands();
                short lowerEqualizerBandLevel = equalizer.getBandLevelRange()[0];
                int num_preset = presetBandTitles.length;
                // Positions 1 up to the built-in title count use the built-in tables. Higher
                // positions are user presets, looked up in the database by title.
                if (position <= num_preset) {
                    Log.i("default", "preset_selected");

                    // Writes the table into the effect only. The loop below reads the levels back,
                    // so the bars match what the effect actually holds.
                    setDefaultPresetValues(position, lowerEqualizerBandLevel);
                    for (short i = 0; i < numberFrequencyBands; i++) {


                        Log.i("EQ_FREQ", "" + equalizer.getBandLevel(i));
                        // Example: a band level of 300 with a lowest level of -1500 gives progress
                        // 1800.
                        final int newValue = equalizer.getBandLevel(i) - lowerEqualizerBandLevel;
                        Log.i("NewValueOnItemClick" + i, "" + newValue);
                        // Only bands 0 to 4 have a bar, so any higher band index is skipped. When
                        // the value changes, setProgress also runs that bar's listener, which
                        // writes the same level back and refreshes its decibel label.
                        if (i == 0) {
                            Log.i("NEwValueOnItemCLickPos", "" + i);

                            seekBar1.setProgress(newValue);
                            band1 = newValue;
                        }
                        if (i == 1) {
                            Log.i("NEwValueOnItemCLickPos", "" + i);

                            seekBar2.setProgress(newValue);
                            band2 = newValue;
                        }
                        if (i == 2) {
                            Log.i("NEwValueOnItemCLickPos", "" + i);

                            seekBar3.setProgress(newValue);
                            band3 = newValue;
                        }
                        if (i == 3) {
                            Log.i("NEwValueOnItemCLickPos", "" + i);
                            seekBar4.setProgress(newValue);
                            band4 = newValue;
                        }
                        if (i == 4) {
                            Log.i("NEwValueOnItemCLickPos", "" + i);

                            seekBar5.setProgress(newValue);
                            band5 = newValue;
                        }
                    }
                } else {
                    Log.i("manual", "preset_selected");
                    // The listener is detached so that unticking Flat does not also select Normal
                    // in the spinner while a saved preset is being applied.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                    // Saved presets hold seek bar progress values, so the lowest level is added
                    // back before they reach the effect. For example, 1800 with a lowest level of
                    // -1500 becomes 300 millibels.
                    int[] values = DBAccessHelper.getInstance(EqualizerActivity.this).getPresetEQValues(presetTitle);
                    Log.i("Value0G", "" + values[0]);
                    Log.i("Value1G", "" + values[1]);
                    Log.i("Value2G", "" + values[2]);
                    Log.i("Value3G", "" + values[3]);
                    Log.i("Value4G", "" + values[4]);
                    // Each setProgress call also runs that bar's change listener when the value
                    // differs, and the listener updates the bar's decibel label.
                    seekBar1.setProgress(values[0]);
                    seekBar2.setProgress(values[1]);
                    seekBar3.setProgress(values[2]);
                    seekBar4.setProgress(values[3]);
                    seekBar5.setProgress(values[4]);
                    equalizer.setBandLevel((short) 0, (short) (values[0] + lowerEqualizerBandLevel));
                    equalizer.setBandLevel((short) 1, (short) (values[1] + lowerEqualizerBandLevel));
                    equalizer.setBandLevel((short) 2, (short) (values[2] + lowerEqualizerBandLevel));
                    equalizer.setBandLevel((short) 3, (short) (values[3] + lowerEqualizerBandLevel));
                    equalizer.setBandLevel((short) 4, (short) (values[4] + lowerEqualizerBandLevel));
                    band1 = values[0];
                    band2 = values[1];
                    band3 = values[2];
                    band4 = values[3];
                    band5 = values[4];
                }
                // Saves the row with isPreset set to 1 and this position, so
                // setPreviouslySelectedValues can reapply the same preset on the next start.
                setEQValues(EQUALIZER_ID);
            } else {
                Log.i("Position", "0");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screen_width = display.getWidth();
        screen_height = display.getHeight();
        ratio = screen_height / 1920.0f;
        ratio2 = screen_width / 1080.0f;
        ratio = Math.min(ratio, ratio2);
        // Theme color applied to both dials' arc and line paints further down.
        themeColor = R.color.colorPrimary;
        setContentView(R.layout.activity_equalizer);
        reverb_present = (TextView) findViewById(R.id.reverb_present);
        reverb_preset_spinner = (Spinner) findViewById(R.id.reverb_preset_spinner);
        equalizer_present = (TextView) findViewById(R.id.equalizer_present);
        equalizer_preset_spinner = (Spinner) findViewById(R.id.equalizer_preset_spinner);
        bassController = (AnalogController) findViewById(R.id.controllerBass);
        reverbController = (AnalogController) findViewById(R.id.controller3D);
        equalizerBlocker = (FrameLayout) findViewById(R.id.equalizerBlocker);
        equalizer_switch = (Switch) findViewById(R.id.equalizer_switch);
        equalizer_back_btn = (ImageView) findViewById(R.id.equalizer_back_btn);
        saveImageView = (ImageView) findViewById(R.id.saveImageView);
        flatEqualizerLayout = (RelativeLayout) findViewById(R.id.flatEqualizerLayout);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // Direct taps are ignored, but the surrounding row toggles the box, and toggling still
        // fires its change listener.
        checkBox.setClickable(false);
        flatEqualizerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle fires onCheckedChangeListener, which moves the preset spinner to Flat or
                // Normal.
                checkBox.toggle();
            }
        });
        equalizer_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        helpImageView = (ImageView) findViewById(R.id.helpImageView);
        seekBar1 = (VerticalSeekBar) findViewById(R.id.seekBar1);
        seekBar2 = (VerticalSeekBar) findViewById(R.id.seekBar2);
        seekBar3 = (VerticalSeekBar) findViewById(R.id.seekBar3);
        seekBar4 = (VerticalSeekBar) findViewById(R.id.seekBar4);
        seekBar5 = (VerticalSeekBar) findViewById(R.id.seekBar5);
        final int marginBottom = FolderAdapter.dpToPx(EqualizerActivity.this, 0);
        Log.i("marginBottom", "" + marginBottom);
        Log.i("getWidth", "" + seekBar1.getWidth());
        Log.i("getHeight", "" + seekBar1.getHeight());
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        currentValue1 = (TextView) findViewById(R.id.currentValue1);
        currentValue2 = (TextView) findViewById(R.id.currentValue2);
        currentValue3 = (TextView) findViewById(R.id.currentValue3);
        currentValue4 = (TextView) findViewById(R.id.currentValue4);
        currentValue5 = (TextView) findViewById(R.id.currentValue5);
        // The dial held in reverbController is labelled Virtualizer and drives the virtualizer
        // strength, not the reverb.
        bassController.setLabel("Bass");
        reverbController.setLabel("Virtualizer");
        Typeface proximaNovaSemibold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_semibold.otf");
        Paint textPaint = new Paint();
        textPaint.setTypeface(proximaNovaSemibold);
        // Both dials get the same font and theme color, then invalidate so they redraw with them.
        bassController.textPaint.setTypeface(proximaNovaSemibold);
        bassController.circlePaint2.setColor(getResources().getColor(themeColor));
        bassController.linePaint.setColor(getResources().getColor(themeColor));
        bassController.invalidate();
        reverbController.textPaint.setTypeface(proximaNovaSemibold);
        reverbController.circlePaint2.setColor(getResources().getColor(themeColor));
        reverbController.linePaint.setColor(getResources().getColor(themeColor));
        reverbController.invalidate();
        // The stored preference decides whether the effects start enabled. Either way all four
        // effects are created on the player's session, so the widgets can read them and write to
        // them.
        if (PreferencesUtility.getInstance(EqualizerActivity.this).isEqualizerEnabled()) {
            Log.i("Session_id", "" + MusicPlayer.getAudioSessionId());
            // Priority 0 together with the player's audio session id attaches the equalizer to
            // that player's output.
            equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());
            equalizer.setEnabled(true);
            bassBoost = new BassBoost(0, MusicPlayer.getAudioSessionId());
            bassBoost.setEnabled(true);
            virtualizer = new Virtualizer(0, MusicPlayer.getAudioSessionId());
            virtualizer.setEnabled(true);
            presetReverb = new PresetReverb(0, MusicPlayer.getAudioSessionId());
            presetReverb.setEnabled(true);
            // With the effects on, the blocker overlay is hidden and stops taking touches, so the
            // controls below it respond.
            equalizerBlocker.setVisibility(View.INVISIBLE);
            equalizerBlocker.setClickable(false);
            equalizer_switch.setChecked(true);
            equalizer.setEnabled(true);
            bassBoost.setEnabled(true);
            virtualizer.setEnabled(true);
            presetReverb.setEnabled(true);
        } else {
            Log.i("Session_id", "" + MusicPlayer.getAudioSessionId());
            equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());
            equalizer.setEnabled(false);
            bassBoost = new BassBoost(0, MusicPlayer.getAudioSessionId());
            bassBoost.setEnabled(false);
            virtualizer = new Virtualizer(0, MusicPlayer.getAudioSessionId());
            virtualizer.setEnabled(false);
            presetReverb = new PresetReverb(0, MusicPlayer.getAudioSessionId());
            presetReverb.setEnabled(false);
            // With the effects off, the visible, clickable blocker sits over the controls and
            // takes their touches.
            equalizerBlocker.setVisibility(View.VISIBLE);
            equalizerBlocker.setClickable(true);
            equalizer_switch.setChecked(false);
            equalizer.setEnabled(false);
            bassBoost.setEnabled(false);
            virtualizer.setEnabled(false);
            presetReverb.setEnabled(false);
        }
        // Must run after the effects exist, because it ends by writing the stored row into the
        // equalizer, virtualizer, bass boost and reverb. It also runs before any bar or dial
        // listener is attached, so its setProgress calls trigger none of them.
        setSpinner();
        // Switches all four effects on or off together, stores the choice, and shows or hides the
        // blocker over the controls.
        equalizer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("equalizer_onCheckedCh", "Called");
                equalizer.setEnabled(isChecked);
                if (isChecked) {
                    equalizerBlocker.setVisibility(View.INVISIBLE);
                    equalizerBlocker.setClickable(false);
                    equalizer.setEnabled(true);
                    bassBoost.setEnabled(true);
                    virtualizer.setEnabled(true);
                    presetReverb.setEnabled(true);
                    // onCreate reads this preference on the next start to decide whether the
                    // effects start enabled.
                    PreferencesUtility.getInstance(EqualizerActivity.this).setEqualizerState(true);
                    Log.i("equalizer_state", "state_" + PreferencesUtility.getInstance(EqualizerActivity.this).isEqualizerEnabled());
                } else {
                    // The save button is hidden while the controls are blocked.
                    saveImageView.setVisibility(View.GONE);
                    equalizerBlocker.setVisibility(View.VISIBLE);
                    equalizerBlocker.setClickable(true);
                    PreferencesUtility.getInstance(EqualizerActivity.this).setEqualizerState(false);
                    Log.i("equalizer_state", "state_" + PreferencesUtility.getInstance(EqualizerActivity.this).isEqualizerEnabled());
                    equalizer.setEnabled(false);
                    bassBoost.setEnabled(false);
                    virtualizer.setEnabled(false);
                    presetReverb.setEnabled(false);
                }
            }
        });
        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showEqualizerHint(EqualizerActivity.this);
            }
        });
        Log.i("Bass_strength", "" + bassBoost.getRoundedStrength());
        Log.i("Virtualizer_strength", "" + virtualizer.getRoundedStrength());
        // Maps dial progress to bass boost strength as progress times 100 over 2; for example, 7
        // gives 350. Only the field is updated here, and the row is saved when the touch is
        // released.
        bassController.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progressValue) {
                Log.i("Progress", progressValue + "   " + (short) (progressValue * 100 / 2));
                bassBoost.setStrength((short) (progressValue * 100 / 2));
                bassBoostLevel = progressValue;
                Log.i("BASS_LEVEL", "" + bassBoostLevel);
            }
        });
        // Uses the same mapping for the virtualizer strength; the row is saved on touch-up, not on
        // each step.
        reverbController.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progressValue) {
                Log.i("Progress", progressValue + "  " + (short) (progressValue * 100 / 2));
                virtualizer.setStrength((short) (progressValue * 100 / 2));
                virtualizerLevel = progressValue;
                Log.i("VR_LEVEL", "" + virtualizerLevel);
            }
        });
        Log.i("getAudioSessionId()", "" + MusicPlayer.getAudioSessionId());
        // The bars span the equalizer's reported range. With -1500 to 1500 millibels the maximum
        // is 3000, and progress 1500 means 0 millibels.
        final short lowerEqualizerBandLevel = equalizer.getBandLevelRange()[0];
        final short upperEqualizerBandLevel = equalizer.getBandLevelRange()[1];
        Log.i("lowerEqualizerBandLevel", "" + lowerEqualizerBandLevel);
        Log.i("upperEqualizerBandLevel", "" + upperEqualizerBandLevel);
        final int range = upperEqualizerBandLevel - lowerEqualizerBandLevel;
        Log.i("range", "" + range);
        seekBar1.setMax(range);
        seekBar2.setMax(range);
        seekBar3.setMax(range);
        seekBar4.setMax(range);
        seekBar5.setMax(range);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        // The bars are read back from the effect after setMax, so they show the levels that
        // setPreviouslySelectedValues already applied. No bar listener is attached yet, so these
        // calls write nothing back.
        seekBar1.setProgress(equalizer.getBandLevel((short) 0) - lowerEqualizerBandLevel);
        seekBar2.setProgress(equalizer.getBandLevel((short) 1) - lowerEqualizerBandLevel);
        seekBar3.setProgress(equalizer.getBandLevel((short) 2) - lowerEqualizerBandLevel);
        seekBar4.setProgress(equalizer.getBandLevel((short) 3) - lowerEqualizerBandLevel);
        seekBar5.setProgress(equalizer.getBandLevel((short) 4) - lowerEqualizerBandLevel);
        // getCenterFreq returns milliHertz, so dividing by 1000 gives whole hertz; for example,
        // 60000 is shown as '60 Hz'. Higher bands are still shown in hertz rather than kilohertz.
        textView1.setText(equalizer.getCenterFreq((short) 0) / 1000 + " Hz");
        textView2.setText(equalizer.getCenterFreq((short) 1) / 1000 + " Hz");
        textView3.setText(equalizer.getCenterFreq((short) 2) / 1000 + " Hz");
        textView4.setText(equalizer.getCenterFreq((short) 3) / 1000 + " Hz");
        textView5.setText(equalizer.getCenterFreq((short) 4) / 1000 + " Hz");
        // fromUser is ignored, so programmatic setProgress calls from presets also write band 0's
        // level and refresh its label. Example label: progress 1750 with a lowest level of -1500
        // is 250 millibels, shown as 2 because integer division truncates.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newValue = progress + lowerEqualizerBandLevel;
                Log.i("New Value", "" + newValue);
                equalizer.setBandLevel((short) 0, (short) (newValue));
                currentValue1.setText("" + (newValue / 100));
                band1 = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Any drag makes the current bars a candidate for saving as a new preset.
                saveImageView.setVisibility(View.VISIBLE);
                Log.i("Tracking", "Start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Flat is unticked with its listener detached, so the untick does not also select
                // Normal in the spinner.
                if (checkBox.isChecked()) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                }
                // The preset listener ignores position 0, so this only resets the spinner display;
                // the bars keep their dragged values.
                equalizer_preset_spinner.setSelection(0);
                Log.i("Tracking", "Stop");
                isPreset = 0;
                equalizer_present.setText("Manual");
                // Saves the row with isPreset set to 0, so the next start takes the manual path in
                // setPreviouslySelectedValues.
                setEQValues(EQUALIZER_ID);
            }
        });
        // Same handling as band 0's listener, applied to band 1, its label and band2.
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int newValue = progress + lowerEqualizerBandLevel;
                Log.i("New Value", "" + newValue);
                equalizer.setBandLevel((short) 1, (short) (newValue));
                currentValue2.setText("" + (newValue / 100));
                band2 = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (checkBox.isChecked()) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                }
                equalizer_preset_spinner.setSelection(0);
                isPreset = 0;
                equalizer_present.setText("Manual");
                setEQValues(EQUALIZER_ID);
            }
        });

        // Same handling as band 0's listener, applied to band 2, its label and band3.
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int newValue = progress + lowerEqualizerBandLevel;
                Log.i("New Value", "" + newValue);
                equalizer.setBandLevel((short) 2, (short) (newValue));
                currentValue3.setText("" + (newValue / 100));
                band3 = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (checkBox.isChecked()) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                }
                equalizer_preset_spinner.setSelection(0);
                isPreset = 0;
                equalizer_present.setText("Manual");
                setEQValues(EQUALIZER_ID);
            }
        });
        // Same handling as band 0's listener, applied to band 3, its label and band4.
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newValue = progress + lowerEqualizerBandLevel;
                Log.i("New Value", "" + newValue);
                equalizer.setBandLevel((short) 3, (short) (newValue));
                currentValue4.setText("" + (newValue / 100));
                band4 = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (checkBox.isChecked()) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                }
                equalizer_preset_spinner.setSelection(0);
                isPreset = 0;
                equalizer_present.setText("Manual");
                setEQValues(EQUALIZER_ID);
            }
        });
        // Same handling as band 0's listener, applied to band 4, its label and band5.
        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newValue = progress + lowerEqualizerBandLevel;
                Log.i("New Value", "" + newValue);
                equalizer.setBandLevel((short) 4, (short) (newValue));
                currentValue5.setText("" + (newValue / 100));
                band5 = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (checkBox.isChecked()) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                }
                equalizer_preset_spinner.setSelection(0);
                isPreset = 0;
                equalizer_present.setText("Manual");
                setEQValues(EQUALIZER_ID);
            }
        });
        // Saves only on ACTION_UP, so one turn of the dial writes the row once. Returning false
        // lets the dial's own touch handling run as well, which turns it and reports progress.
        bassController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("Action", "Down");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.i("Action", "Up");
                    setEQValues(EQUALIZER_ID);
                }
                return false;
            }
        });
        // Same save-on-release handling for the dial labelled Virtualizer.
        reverbController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("Action", "Down");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.i("Action", "Up");
                    setEQValues(EQUALIZER_ID);
                }
                return false;
            }
        });
        // Opens the save dialog with the five bar progress values. When it is dismissed, the save
        // button is hidden and the preset list is rebuilt so that a newly saved name can appear.
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveEqualizerDialog saveEqualizerDialog = SaveEqualizerDialog.newInstance(band1, band2, band3, band4, band5);
                saveEqualizerDialog.show(getSupportFragmentManager(), "Save");
                saveEqualizerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        saveImageView.setVisibility(View.GONE);
                        reloadSpinner();
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Each onCreate makes the four effects anew, so this screen's are released with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        presetReverb.release();
    }

    /**
     * Builds the preset and reverb spinners, then restores the stored row. If reading the database
     * fails, the exception is printed and the preset list keeps only the entries added so far.
     */
    private void setSpinner() {

        equalizerPresetNames = new ArrayList<>();
        equalizerPresetSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, equalizerPresetNames);
        equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equalizerPresetNames.add("Select Band");
        for (short i = 0; i < presetBandTitles.length; i++) {
            equalizerPresetNames.add(presetBandTitles[i]);
        }
        // try-with-resources closes the cursor whether reading succeeds or fails.
        try (Cursor cursor = DBAccessHelper.getInstance(EqualizerActivity.this).getAllEQPresets()) {
            if (cursor != null && cursor.getCount() > 0) {
                Log.i("CursorCount", "" + cursor.getCount());
                // With a count above zero, moveToNext lands on the first row. The do-while reads
                // that row and each following one until moveToNext returns false.
                cursor.moveToNext();
                do {
                    String presetTitle = cursor.getString(cursor.getColumnIndex("preset_name"));
                    equalizerPresetNames.add(presetTitle);
                } while (cursor.moveToNext());
            } else {
                Log.i("CursorCount", "0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        equalizer_preset_spinner.setAdapter(equalizerPresetSpinnerAdapter);
        // The spinner's first selection report is position 0, which the listener ignores, so
        // attaching it here applies no preset.
        equalizer_preset_spinner.setOnItemSelectedListener(onItemSelectedListener);
        // Names are added in PresetReverb order, so a spinner position equals both the preset
        // value and the stored reverb setting.
        reverbArrayList.add("None");
        reverbArrayList.add("Small Room");
        reverbArrayList.add("Medium Room");
        reverbArrayList.add("Large Room");
        reverbArrayList.add("Medium Hall");
        reverbArrayList.add("Large Hall");
        reverbArrayList.add("Plate");
        presetReverbSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, reverbArrayList);
        presetReverbSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reverb_preset_spinner.setAdapter(presetReverbSpinnerAdapter);
        reverb_preset_spinner.setOnItemSelectedListener(onReverbItemSelectedListener);
        // Runs last, once the preset list is complete, because the preset path indexes that list
        // by the stored position.
        setPreviouslySelectedValues();
    }

    /**
     * Rebuilds the preset entries in place. The adapter was created on this same list object, so
     * clearing and refilling it and then calling notifyDataSetChanged updates the spinner without
     * a new adapter. Does nothing if setSpinner has not run yet.
     */
    public void reloadSpinner() {
        Log.i("reloadSpinner", "Called");
        if (equalizerPresetNames != null) {
            equalizerPresetNames.clear();
            equalizerPresetNames.add("Select Band");
            for (short i = 0; i < presetBandTitles.length; i++)
                equalizerPresetNames.add(presetBandTitles[i]);
            try (Cursor cursor = DBAccessHelper.getInstance(EqualizerActivity.this).getAllEQPresets()) {
                if (cursor != null && cursor.getCount() > 0) {
                    Log.i("CursorCount", "" + cursor.getCount());
                    cursor.moveToNext();
                    do {
                        String presetTitle = cursor.getString(cursor.getColumnIndex("preset_name"));
                        equalizerPresetNames.add(presetTitle);
                    } while (cursor.moveToNext());
                } else {
                    Log.i("CursorCount", "0");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.i("size_eq", "" + equalizerPresetNames.size());
            equalizerPresetSpinnerAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Applies the stored row to the effects, bars, labels, dials and fields. Indices used: 0 to 4
     * for band progress, 7 for the virtualizer level, 8 for the bass level, 9 for the reverb
     * setting, 11 for the manual or preset flag, and 12 for the preset position.
     */
    public void setPreviouslySelectedValues() {
        int[] values = DBAccessHelper.getInstance(EqualizerActivity.this).getSongEQValues(EQUALIZER_ID);
        Log.i("Value0G", "" + values[0]);
        Log.i("Value1G", "" + values[1]);
        Log.i("Value2G", "" + values[2]);
        Log.i("Value3G", "" + values[3]);
        Log.i("Value4G", "" + values[4]);
        Log.i("Value7G", "" + values[7]);
        Log.i("Value8G", "" + values[8]);
        Log.i("Value9G", "" + values[9]);
        Log.i("Value11G_IS_PRESET", "" + values[11]);
        Log.i("Value12G_PRESET_POS", "" + values[12]);
        // Stored band values are progress offsets, and adding the lowest level turns them into
        // millibels; for example, 1500 + (-1500) = 0.
        final short lowerEqualizerBandLevel = equalizer.getBandLevelRange()[0];
        // A flag of 0 means the last change was a manual slider move. Any other value takes the
        // preset path below.
        if (values[11] == 0) {
            // Manual settings can be saved as a new preset, so the save button is shown.
            saveImageView.setVisibility(View.VISIBLE);
            equalizer_present.setText("Manual");
            seekBar1.setProgress(values[0]);
            seekBar2.setProgress(values[1]);
            seekBar3.setProgress(values[2]);
            seekBar4.setProgress(values[3]);
            seekBar5.setProgress(values[4]);
            equalizer.setBandLevel((short) 0, (short) (values[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (values[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (values[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (values[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (values[4] + lowerEqualizerBandLevel));
            // Each label shows whole decibels; for example, (1800 + (-1500)) / 100 = 3.
            currentValue1.setText("" + ((values[0] + lowerEqualizerBandLevel) / 100));
            currentValue2.setText("" + ((values[1] + lowerEqualizerBandLevel) / 100));
            currentValue3.setText("" + ((values[2] + lowerEqualizerBandLevel) / 100));
            currentValue4.setText("" + ((values[3] + lowerEqualizerBandLevel) / 100));
            currentValue5.setText("" + ((values[4] + lowerEqualizerBandLevel) / 100));
            // Uses the same times-50 formula as the dial listeners, so a stored level of 10
            // restores strength 500. The dials themselves are set to the raw levels.
            virtualizer.setStrength((short) ((values[7] * 100) / 2));
            bassBoost.setStrength((short) ((values[8] * 100) / 2));
            reverbController.setProgress((short) values[7]);
            bassController.setProgress((short) values[8]);
            // The stored reverb setting, from 0 to 6, is passed straight to setPreset, matching
            // PresetReverb's preset values.
            presetReverb.setPreset((short) values[9]);
            band1 = values[0];
            band2 = values[1];
            band3 = values[2];
            band4 = values[3];
            band5 = values[4];
            virtualizerLevel = values[7];
            bassBoostLevel = values[8];
            reverbSetting = values[9];
            isPreset = values[11];
            presetPosition = values[12];
            // The label mirrors the reverb names list; a value outside 0 to 6 leaves it unchanged.
            if (values[9] == 0) {
                reverb_present.setText("None");
            } else if (values[9] == 1) {
                reverb_present.setText("Small Room");
            } else if (values[9] == 2) {
                reverb_present.setText("Medium Room");
            } else if (values[9] == 3) {
                reverb_present.setText("Large Room");
            } else if (values[9] == 4) {
                reverb_present.setText("Medium Hall");
            } else if (values[9] == 5) {
                reverb_present.setText("Large Hall");
            } else if (values[9] == 6) {
                reverb_present.setText("Plate");
            }
        } else {
            // A preset is applied, so there is nothing new to save.
            saveImageView.setVisibility(View.GONE);
            Log.i("size", "" + equalizerPresetNames.size());
            Log.i("num_preset", "" + equalizer.getNumberOfPresets() + "  " + presetBandTitles.length);
            // The stored position indexes the rebuilt spinner list, which starts with 'Select
            // Band', so position 1 is the first built-in title.
            equalizer_present.setText(equalizerPresetNames.get(values[12]));
            seekBar1.setProgress(values[0]);
            seekBar2.setProgress(values[1]);
            seekBar3.setProgress(values[2]);
            seekBar4.setProgress(values[3]);
            seekBar5.setProgress(values[4]);
            int numberOfPresets = presetBandTitles.length;
            // With ten titles, stored positions 1 to 9 reapply a built-in table. Higher positions
            // are applied from the stored bar values.
            if (values[12] < numberOfPresets) {
                setDefaultPresetValues(values[12], lowerEqualizerBandLevel);
                currentValue1.setText("" + ((values[0] + lowerEqualizerBandLevel) / 100));
                currentValue2.setText("" + ((values[1] + lowerEqualizerBandLevel) / 100));
                currentValue3.setText("" + ((values[2] + lowerEqualizerBandLevel) / 100));
                currentValue4.setText("" + ((values[3] + lowerEqualizerBandLevel) / 100));
                currentValue5.setText("" + ((values[4] + lowerEqualizerBandLevel) / 100));
            } else {
                equalizer.setBandLevel((short) 0, (short) (values[0] + lowerEqualizerBandLevel));
                equalizer.setBandLevel((short) 1, (short) (values[1] + lowerEqualizerBandLevel));
                equalizer.setBandLevel((short) 2, (short) (values[2] + lowerEqualizerBandLevel));
                equalizer.setBandLevel((short) 3, (short) (values[3] + lowerEqualizerBandLevel));
                equalizer.setBandLevel((short) 4, (short) (values[4] + lowerEqualizerBandLevel));
                currentValue1.setText("" + ((values[0] + lowerEqualizerBandLevel) / 100));
                currentValue2.setText("" + ((values[1] + lowerEqualizerBandLevel) / 100));
                currentValue3.setText("" + ((values[2] + lowerEqualizerBandLevel) / 100));
                currentValue4.setText("" + ((values[3] + lowerEqualizerBandLevel) / 100));
                currentValue5.setText("" + ((values[4] + lowerEqualizerBandLevel) / 100));
            }
            // Restores the dials, reverb and fields the same way as the manual path above.
            virtualizer.setStrength((short) ((values[7] * 100) / 2));
            bassBoost.setStrength((short) ((values[8] * 100) / 2));
            reverbController.setProgress((short) values[7]);
            bassController.setProgress((short) values[8]);
            presetReverb.setPreset((short) values[9]);
            band1 = values[0];
            band2 = values[1];
            band3 = values[2];
            band4 = values[3];
            band5 = values[4];
            virtualizerLevel = values[7];
            bassBoostLevel = values[8];
            reverbSetting = values[9];
            isPreset = values[11];
            presetPosition = values[12];
            if (values[9] == 0) {
                reverb_present.setText("None");
            } else if (values[9] == 1) {
                reverb_present.setText("Small Room");
            } else if (values[9] == 2) {
                reverb_present.setText("Medium Room");
            } else if (values[9] == 3) {
                reverb_present.setText("Large Room");
            } else if (values[9] == 4) {
                reverb_present.setText("Medium Hall");
            } else if (values[9] == 5) {
                reverb_present.setText("Large Hall");
            } else if (values[9] == 6) {
                reverb_present.setText("Plate");
            }
        }
        // The reverb spinner shows the restored setting, so choosing None again is a change.
        reverb_preset_spinner.setSelection(values[9]);
    }

    /**
     * Writes one built-in table into the equalizer only; callers update the bars. Tables hold
     * progress offsets, so each value is added to the lowest level. Example: spinner position 4
     * becomes index 3 and presetBand4, all 1500, which is 0 millibels when the range starts at
     * -1500. Positions outside 1 to 10 change nothing.
     */
    public void setDefaultPresetValues(int def_preset_pos, short lowerEqualizerBandLevel) {
        // spinner position 0 is the "Select Band" entry
        def_preset_pos = def_preset_pos - 1;
        Log.i("Init", "def_preset_pos" + def_preset_pos);

        // Shifted indices 0 to 9 select presetBand1 to presetBand10, in the order of
        // presetBandTitles.
        if (def_preset_pos == 0) {
            equalizer.setBandLevel((short) 0, (short) (presetBand1[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand1[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand1[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand1[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand1[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 1) {
            equalizer.setBandLevel((short) 0, (short) (presetBand2[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand2[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand2[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand2[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand2[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 2) {
            equalizer.setBandLevel((short) 0, (short) (presetBand3[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand3[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand3[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand3[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand3[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 3) {
            equalizer.setBandLevel((short) 0, (short) (presetBand4[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand4[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand4[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand4[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand4[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 4) {
            equalizer.setBandLevel((short) 0, (short) (presetBand5[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand5[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand5[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand5[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand5[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 5) {
            equalizer.setBandLevel((short) 0, (short) (presetBand6[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand6[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand6[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand6[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand6[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 6) {
            equalizer.setBandLevel((short) 0, (short) (presetBand7[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand7[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand7[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand7[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand7[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 7) {
            equalizer.setBandLevel((short) 0, (short) (presetBand8[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand8[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand8[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand8[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand8[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 8) {
            equalizer.setBandLevel((short) 0, (short) (presetBand9[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand9[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand9[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand9[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand9[4] + lowerEqualizerBandLevel));

        } else if (def_preset_pos == 9) {
            equalizer.setBandLevel((short) 0, (short) (presetBand10[0] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 1, (short) (presetBand10[1] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 2, (short) (presetBand10[2] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 3, (short) (presetBand10[3] + lowerEqualizerBandLevel));
            equalizer.setBandLevel((short) 4, (short) (presetBand10[4] + lowerEqualizerBandLevel));

        }
    }

    /**
     * Writes the current fields as the single settings row. The same fields are passed in the same
     * order whether the row is inserted or updated.
     */
    public void setEQValues(String songId) {
        Log.i("Value0", "" + band1);
        Log.i("Value1", "" + band2);
        Log.i("Value2", "" + band3);
        Log.i("Value3", "" + band4);
        Log.i("Value4", "" + band5);
        Log.i("Value7", "" + virtualizerLevel);
        Log.i("Value8", "" + bassBoostLevel);
        Log.i("Value11", "" + isPreset);
        Log.i("Value12", "" + presetPosition);
        Log.i("Value13", "" + presetTitle);
        // The stored row is read first only to decide between insert and update.
        int[] values = DBAccessHelper.getInstance(EqualizerActivity.this).getSongEQValues(EQUALIZER_ID);
        // Stored index 10 equal to 0 is taken to mean no row exists yet, so the row is inserted;
        // otherwise the existing row is updated.
        if (values[10] == 0) {
            Log.i("Adding", "Entry");
            DBAccessHelper.getInstance(EqualizerActivity.this).addSongEQValues(EQUALIZER_ID, band1, band2, band3, band4, band5, band6, band7, virtualizerLevel, bassBoostLevel, reverbSetting, isPreset, presetPosition, presetTitle);
        } else {
            Log.i("Updating", "Entry");
            DBAccessHelper.getInstance(EqualizerActivity.this).updateSongEQValues(EQUALIZER_ID, band1, band2, band3, band4, band5, band6, band7, virtualizerLevel, bassBoostLevel, reverbSetting, isPreset, presetPosition, presetTitle);
        }
    }

    /**
     * Counts reverb selection callbacks. While it is 0, the next callback is the spinner's first
     * report of the restored setting.
     */
    int count = 0;
    /**
     * Applies the chosen reverb, records its position as reverbSetting and saves the row, except
     * on the first callback.
     */
    AdapterView.OnItemSelectedListener onReverbItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                // On the first callback None is skipped, since setPreviouslySelectedValues has
                // already set the preset.
                if (count > 0) {
                    reverb_present.setText("None");
                    presetReverb.setPreset(PresetReverb.PRESET_NONE);
                    reverbSetting = 0;
                }
            } else if (position == 1) {
                reverb_present.setText("Small Room");
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
                reverbSetting = 1;
            } else if (position == 2) {
                reverb_present.setText("Medium Room");
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
                reverbSetting = 2;
            } else if (position == 3) {
                reverb_present.setText("Large Room");
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
                reverbSetting = 3;
            } else if (position == 4) {
                reverb_present.setText("Medium Hall");
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
                reverbSetting = 4;
            } else if (position == 5) {
                reverb_present.setText("Large Hall");
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
                reverbSetting = 5;
            } else if (position == 6) {
                reverb_present.setText("Plate");
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
                reverbSetting = 6;
            }
            // the first callback comes from the initial spinner setup, not from the user
            if (count != 0) {
                setEQValues(EQUALIZER_ID);
            }
            // Incremented after the check, so only the very first callback goes unsaved.
            count++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Declared here but created with the other effects in onCreate and released in onDestroy.
     */
    Virtualizer virtualizer;
    /**
     * Built-in preset names. Spinner position p, from 1 to 10, uses presetBand p, because position
     * 0 is 'Select Band'.
     */
    public static final String[] presetBandTitles = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    /**
     * Each table has one value per band 0 to 4, given as seek bar progress, meaning an offset from
     * the lowest band level. With a range starting at -1500, 1800 means +300 millibels, or +3 dB.
     */
    public static final short[] presetBand1 = new short[]{1800, 1500, 1500, 1500, 1800};
    public static final short[] presetBand2 = new short[]{2000, 1800, 1300, 1900, 1900};
    public static final short[] presetBand3 = new short[]{2100, 1500, 1700, 1900, 1600};
    /**
     * Equal offsets put every band at the same level, which is 0 millibels when the range is -1500
     * to 1500. The checkbox selects this entry at spinner position 4.
     */
    public static final short[] presetBand4 = new short[]{1500, 1500, 1500, 1500, 1500};
    public static final short[] presetBand5 = new short[]{1800, 1500, 1500, 1700, 1400};
    public static final short[] presetBand6 = new short[]{1900, 1600, 2400, 1800, 1500};
    public static final short[] presetBand7 = new short[]{2000, 1800, 1500, 1600, 1800};
    public static final short[] presetBand8 = new short[]{1900, 1700, 1300, 1700, 2000};
    public static final short[] presetBand9 = new short[]{1400, 1700, 2000, 1600, 1300};
    public static final short[] presetBand10 = new short[]{2000, 1800, 1400, 1800, 2000};
}
