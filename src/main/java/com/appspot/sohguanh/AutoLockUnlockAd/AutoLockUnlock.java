/*
 * Main screen of an auto-lock/unlock app. It lets the user start or stop AutoLockUnlockService,
 * choose one of two unlock methods and set the system screen-off timeout to 1–30 seconds, while it
 * rotates banner ads and now and then loads an interstitial. init, called once from onCreate,
 * looks up the views, opens the shared preferences named after the service's TAG and attaches
 * every listener. The two MyRoundRectView buttons write the monitoring flag to those preferences
 * and then start or stop the service. The spinner listener keeps m_selectedTiming in step with the
 * selection, and the Set button copies that value into the system setting.
 */
package com.appspot.sohguanh.AutoLockUnlockAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvovik.mobileads.BelvovikBannerView;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.BannerView;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class AutoLockUnlock extends Activity {

    public static String TAG = "AutoLockUnlock";
    /**
     * Label colour for the start and stop buttons; MyRoundRectView.onDraw paints the background in
     * another colour and then switches the paint back to this value for the text.
     */
    public static int DEFAULT_COLOR = Color.RED;

    /**
     * Timeout in seconds. init replaces the initial 1 with the system value, and the spinner
     * listener then sets it to the selected entry, so after the first selection event it lies in
     * 1..30.
     */
    private int m_selectedTiming = 1;
    private MyRoundRectView m_startView = null;
    private MyRoundRectView m_stopView = null;
    private Resources m_resources = null;
    private LinearLayout m_llMain = null;
    private LinearLayout m_llInfo = null;
    private LinearLayout m_llHelp = null;
    private ImageView m_imgInfo = null;
    private ImageView m_imgHelp = null;
    private Animation m_animSlideInLeft = null;
    private Animation m_animSlideOutLeft = null;
    private Animation m_animSlideInRight = null;
    private Animation m_animSlideOutRight = null;
    private Animation m_animSlideInUp = null;
    private SharedPreferences m_prefs = null;
    private SharedPreferences.Editor m_prefsEditor = null;
    private Button m_setBtn = null;
    private TextView m_txtHeader = null;
    private TextView m_txtCurrTimeInSecs = null;
    private TextView m_txtTimeInSecs = null;
    private Spinner m_spinner = null;
    private RadioButton m_rdoOption1 = null;
    private RadioButton m_rdoOption2 = null;
    private AdView adView;
    private BannerView adView2;
    private AppBrainBanner adView3;
    private BelvovikBannerView adView5;

    private Handler m_handler;
    private Runnable m_runnable;

    private InterstitialAd interstitial; //admobs

    private com.smaato.soma.interstitial.Interstitial smaatoInterstitial;

    /**
     * Counts interstitials requested by this activity instance. It is incremented only in
     * showInterstitialAd, and showAd reads its parity to pick a network.
     */
    private int loadAdCnt;
    /**
     * Time in milliseconds of the last interstitial request, used to measure the gap before the
     * next one.
     */
    private long loadAdTime;
    /**
     * At most five interstitials per activity instance, spaced at least 15 whole minutes apart.
     */
    private static  int INTERSTITIAL_AD_MAX = 5;
    private static  int INTERSTITIAL_AD_SPAN = 15;

    /**
     * Returns true on the first call. After that it returns true only when at least
     * INTERSTITIAL_AD_SPAN minutes have passed since the last true result, and never once the
     * count reaches the maximum. Each true result increments the count and resets the timestamp.
     * Example: a resume at t=0 gives true (count 1), a resume at 14m59s gives false, and a resume
     * at 15m00s gives true (count 2).
     */
    private boolean showInterstitialAd() {
        boolean show = false;
        long currTime = 0;
        if(loadAdCnt<INTERSTITIAL_AD_MAX) {
            if(loadAdCnt==0) {
                show = true;
                loadAdTime = System.currentTimeMillis();
                loadAdCnt++;
            } else {
                currTime = System.currentTimeMillis();
                // Integer division truncates to whole minutes, so a gap of 899999 ms counts as 14
                // minutes and does not qualify.
                long span = ((currTime-loadAdTime)/60000); 
                if(span>=INTERSTITIAL_AD_SPAN) {
                    show = true;
                    loadAdTime = currTime;
                    loadAdCnt++;
                }
            }
        }

        return show;
    }

    /**
     * The count has already been incremented by showInterstitialAd, so requests 1, 3 and 5 go to
     * the AdMob interstitial and requests 2 and 4 go to the Smaato one. Each call builds a fresh
     * ad object, and the ad loads asynchronously.
     */
    private void showAd(boolean show) {
        if(show) {
            if(loadAdCnt%2 == 1) {
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);

                // Prepare an Interstitial Ad Listener
                interstitial.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        // The ad is shown as soon as loading finishes, with no further user
                        // action.
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }

                    public void onAdFailedToLoad(int error) {
                    }

                    public void onAdOpened() {
                    }

                    public void onAdClosed() {
                    }

                    public void onAdLeftApplication() {
                    }
                });

            } else {
                smaatoInterstitial = new Interstitial (this);
                //Set the Interstitial settings using the AdSetting class
                smaatoInterstitial.getAdSettings().setPublisherId(0);
                smaatoInterstitial.getAdSettings().setAdspaceId(0);

                //Asynchronously loads a new ad
                //Once loaded the listener's onReadyToShow() method will be triggered
                smaatoInterstitial.asyncLoadNewBanner();   

                // Counterpart of the AdMob listener: when the Smaato ad reports it is ready, it is
                // displayed at once, and a failed load is silently ignored.
                smaatoInterstitial.setInterstitialAdListener(new  com.smaato.soma.interstitial.InterstitialAdListener() {

                    //If the ad is ready to show it will trigger onReadyToShow. if it will fail it will trigger onFailedToLoadAd()
                    public  void onReadyToShow() {
                        if (smaatoInterstitial.isInterstitialReady()) {
                            smaatoInterstitial.show ();
                        }
                    }

                    // The following functions will tell you when the ad is being displayed on the screen
                    public  void onWillShow() {
                    }

                    public  void onWillOpenLandingPage() {
                    }

                    public  void onWillClose() {
                    }
                    public void onFailedToLoadAd() {

                    }
                });

            }
        }
    }

    /**
     * Set at the end of onDestroy. MyRoundRectView checks it so that touches arriving after
     * destruction neither write preferences nor touch the service.
     */
    private boolean m_mainActDestroyed = false;

    /**
     * The preferences editor is created first because the radio button and MyRoundRectView
     * handlers reuse this single editor for every write.
     */
    private void init(Bundle savedInstanceState) {
        m_resources = this.getResources();
        m_prefs = getSharedPreferences(AutoLockUnlockService.TAG, MODE_PRIVATE);
        m_prefsEditor = m_prefs.edit();

        m_animSlideInLeft = AnimationUtils.loadAnimation(this,R.anim.slide_in_left);
        m_animSlideOutLeft = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
        m_animSlideInRight = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
        m_animSlideOutRight = AnimationUtils.loadAnimation(this,R.anim.slide_out_right);

        m_animSlideInUp = AnimationUtils.loadAnimation(this,R.anim.slide_in_up);

        m_txtHeader = (TextView) this.findViewById(R.id.txtHeader);
        // The PREF_TAG value is 1 while monitoring is started and 0 once it is stopped. Both
        // values are written by MyRoundRectView.onTouchEvent (0 also when the service is
        // destroyed), and a missing value counts as stopped.
        int monitor = m_prefs.getInt(AutoLockUnlockService.PREF_TAG,0);
        // The header shows the stored state on launch, so it stays accurate even if the service
        // was started in an earlier session.
        if (monitor == 1)
            m_txtHeader.setText(m_resources.getString(R.string.monStarted));
        else
            m_txtHeader.setText(m_resources.getString(R.string.monStopped));

        LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll2ndRow);
        // One params object is shared by both buttons: wrap width, fill height, 20 px top and
        // bottom margins, centred, weight 1.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT );
        lllp.setMargins(0,20,0,20);
        lllp.gravity = Gravity.CENTER;
        lllp.weight = 1.0f;
        // Action 0 means start and action 1 means stop. The 0.1 is the fraction of the screen
        // height that onMeasure uses for the button's height.
        m_startView = new MyRoundRectView(this,0,m_resources.getString(R.string.startMon),0.1f);
        m_startView.setLayoutParams(lllp);
        m_stopView = new MyRoundRectView(this,1,m_resources.getString(R.string.stopMon),0.1f);
        m_stopView.setLayoutParams(lllp);
        ll.addView(m_startView);
        ll.addView(m_stopView);
        m_startView.startAnimation(m_animSlideInLeft);
        m_stopView.startAnimation(m_animSlideInRight);

        try {
            // The system stores the timeout in milliseconds, so 15000 becomes 15. If the setting
            // does not exist, 30 seconds is assumed.
            m_selectedTiming = Settings.System.getInt(getContentResolver(), "screen_off_timeout")/1000;
        } catch (Settings.SettingNotFoundException e) {
            m_selectedTiming = 30;
        }
        m_txtCurrTimeInSecs = (TextView) this.findViewById(R.id.txtCurrTimeInSecs);
        m_txtCurrTimeInSecs.setText(String.format(m_resources.getString(R.string.currTimeInSecs),m_selectedTiming));
        m_txtTimeInSecs = (TextView) this.findViewById(R.id.txtTimeInSecs);
        m_txtTimeInSecs.setText(m_resources.getString(R.string.timeInSecs));
        m_setBtn = (Button) this.findViewById(R.id.btnSet);
        m_setBtn.setOnClickListener(new View.OnClickListener() {
            // Only values 1–30 are written, converted back to milliseconds, and the current-time
            // text changes only after the write.
            public void onClick(View v) {
                //seconds used by system is in milli-sec
                if (m_selectedTiming >= 1 &&
                        m_selectedTiming <= 30) {
                    Settings.System.putInt(
                            getContentResolver(),
                            "screen_off_timeout",
                            m_selectedTiming*1000);
                    m_txtCurrTimeInSecs.setText(String.format(m_resources.getString(R.string.currTimeInSecs),m_selectedTiming));
                }
            }
        });

        m_spinner = (Spinner) this.findViewById(R.id.spinnerSet);

        // Entry i holds the string i+1. SelectedDropDown depends on this and converts a position
        // to seconds with position+1.
        String []menuItems = {
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
                "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.spinner_view,menuItems);
        adapter.setDropDownViewResource(R.layout.spinner_view_dropdown);
        m_spinner.setAdapter(adapter);
        m_spinner.setOnItemSelectedListener(new SelectedDropDown(this));
        // A saved value from 1 to 30 maps to index value-1. Without saved state the system value
        // is capped at 30, so a 60 s timeout selects index 29. The selection listener then sets
        // m_selectedTiming to 30, while the current-time text still shows 60.
        if (savedInstanceState != null)
            m_spinner.setSelection(savedInstanceState.getInt("m_selectedTiming")-1);
        else
            m_spinner.setSelection(Math.min(m_selectedTiming, menuItems.length)-1);

        m_rdoOption1 = (RadioButton) this.findViewById(R.id.rdoOption1);
        m_rdoOption2 = (RadioButton) this.findViewById(R.id.rdoOption2);
        // The two options are kept mutually exclusive by hand. A click that leaves a button
        // checked unchecks the other one and commits its method number, 1 or 2, to the
        // preferences.
        m_rdoOption1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                if (rb.isChecked()) {
                    m_rdoOption2.setChecked(false);
                    // For now just 2 unlocking options, just hard code here
                    m_prefsEditor.putInt(AutoLockUnlockService.UNLOCK_METHOD_TAG,
                            1);
                    m_prefsEditor.commit();
                }
            }
        });
        m_rdoOption2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                if (rb.isChecked()) {
                    m_rdoOption1.setChecked(false);
                    // For now just 2 unlocking options, just hard code here 
                    m_prefsEditor.putInt(AutoLockUnlockService.UNLOCK_METHOD_TAG,
                            2);
                    m_prefsEditor.commit();
                }
            }
        });
        // After a restart, the checked states come from the saved bundle. On a fresh start they
        // come from the preferences, with method 1 as the default; a stored value other than 1 or
        // 2 leaves both options unchecked.
        if (savedInstanceState != null) {
            m_rdoOption1.setChecked(savedInstanceState.getBoolean("m_rdoOption1"));
            m_rdoOption2.setChecked(savedInstanceState.getBoolean("m_rdoOption2"));
        } else {
            int option = m_prefs.getInt(AutoLockUnlockService.UNLOCK_METHOD_TAG,
                    1);

            m_rdoOption1.setChecked(
                    option==1?true:false);
            m_rdoOption2.setChecked(
                    option==2?true:false);
        }

        // The info and help panels each replace the main layout while visible, and each close
        // button brings the main layout back.
        m_llMain = (LinearLayout) this.findViewById(R.id.llMain);
        m_llInfo = (LinearLayout) this.findViewById(R.id.llInfo);
        final Button btnCloseInfo = (Button) m_llInfo.findViewById(R.id.btnClose);
        btnCloseInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_llInfo.startAnimation(m_animSlideOutLeft);
                m_llInfo.setVisibility(View.GONE);
                m_llMain.setVisibility(View.VISIBLE);
            }
        });
        TextView txtInfo = (TextView) m_llInfo.findViewById(R.id.txtInfo);
        txtInfo.setText(getInfo());
        Linkify.addLinks(txtInfo, Linkify.ALL);

        //help
        m_llHelp = (LinearLayout) this.findViewById(R.id.llHelp);
        final Button btnCloseHelp = (Button) m_llHelp.findViewById(R.id.btnClose);
        btnCloseHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_llHelp.startAnimation(m_animSlideOutRight);
                m_llHelp.setVisibility(View.GONE);
                m_llMain.setVisibility(View.VISIBLE);
            }
        });
        TextView txtHelp = (TextView) m_llHelp.findViewById(R.id.txtHelp);
        txtHelp.setText(getHelp());

        m_imgInfo = (ImageView) this.findViewById(R.id.imgInfo);
        m_imgInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing help first means at most one panel is visible at a time. The close
                // handler runs even when help is already hidden.
                btnCloseHelp.performClick();
                m_llInfo.startAnimation(m_animSlideInLeft);
                m_llInfo.setVisibility(View.VISIBLE);
                m_llMain.setVisibility(View.GONE);
            }
        });
        m_imgInfo.startAnimation(m_animSlideInUp);
        m_imgHelp = (ImageView) this.findViewById(R.id.imgHelp);
        m_imgHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnCloseInfo.performClick();
                m_llHelp.startAnimation(m_animSlideInRight);
                m_llHelp.setVisibility(View.VISIBLE);
                m_llMain.setVisibility(View.GONE);
            }
        });
        m_imgHelp.startAnimation(m_animSlideInUp);


        //    Admobs
        adView = (AdView) this.findViewById(R.id.adView);

        //    Smaato
        adView2 = (BannerView) this.findViewById(R.id.adView2);

        //AppBrain
        adView3 = new AppBrainBanner(this);


        // The Belvovik banner is inflated on its own and added centred in the top area. The
        // AppBrain banner is built in code and added centred in the bottom area.
        adView5 = (BelvovikBannerView) getLayoutInflater().inflate(R.layout.belvovik, null);
        adView5.setAdUnitId("000000");
        // The Belvovik banner sits in the top area and the AppBrain banner in the bottom area. Each
        // starts hidden and shares its area with the AdMob or Smaato banner respectively.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlTop);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(adView5, params);

        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rlBottom);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl2.addView(adView3, params2);

        //    Admobs
        adView.setVisibility(View.VISIBLE);
        adView5.setVisibility(View.GONE);

        //    Smaato
        adView2.setVisibility(View.VISIBLE);
        adView3.setVisibility(View.GONE);


        //    Admobs
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        //    Smaato
        adView2.asyncLoadNewBanner();

        //Belvovik
        adView5.loadAd();

        // Alternate the top and bottom ad networks every 15 seconds
        m_handler = new Handler();
        // Every 15000 ms this swaps which banner of each pair is visible: AdMob with Belvovik, and
        // Smaato with AppBrain. It only reposts itself while it runs, and onDestroy removes the
        // pending callback to end the cycle.
        m_runnable = new Runnable() {
            // Each pair is toggled with an if/else-if, so a pair with both views hidden stays
            // hidden and a pair with both visible hides only the first.
            public void run() {
                try {
                    if (adView.getVisibility() == View.VISIBLE) {
                        adView.setVisibility(View.GONE);
                        adView5.setVisibility(View.VISIBLE);

                    } else if (adView5.getVisibility() == View.VISIBLE) {
                        adView5.setVisibility(View.GONE);
                        adView.setVisibility(View.VISIBLE);
                    }
                    if (adView2.getVisibility() == View.VISIBLE) {
                        adView2.setVisibility(View.GONE);
                        adView3.setVisibility(View.VISIBLE);

                    } else if (adView3.getVisibility() == View.VISIBLE) {
                        adView3.setVisibility(View.GONE);
                        adView2.setVisibility(View.VISIBLE);
                    }
                    // This repost lies inside the try, so a NullPointerException thrown during the
                    // swaps skips it and ends the cycle.
                    m_handler.postDelayed(m_runnable, 15000);
                } catch (NullPointerException e) {
                }
            }
        };

        // The first swap happens 15 seconds after init.
        m_handler.postDelayed(m_runnable, 15000);

        AppBrain.init(this);
    }

    /**
     * Joins the sub-header and two string resources with <p> separators and parses the result as
     * HTML. init then runs Linkify over the text so that links in it can be clicked.
     */
    private Spanned getInfo() {
        StringBuffer sbInfo = new StringBuffer();
        sbInfo.append(m_resources.getString(R.string.info_sub_header));
        sbInfo.append("<p>");
        sbInfo.append(m_resources.getString(R.string.info_1));
        sbInfo.append("<p>");
        sbInfo.append(m_resources.getString(R.string.info_2));
        return Html.fromHtml(sbInfo.toString());
    }

    // This screen outlines the basic usage for the applet.
    private Spanned getHelp() {
        // Built the same way as getInfo, but init applies no Linkify to the help text.
        StringBuffer sbInfo = new StringBuffer();
        sbInfo.append(m_resources.getString(R.string.help_sub_header));
        sbInfo.append("<p>");
        sbInfo.append(m_resources.getString(R.string.help_1));
        sbInfo.append("<p>");
        sbInfo.append(m_resources.getString(R.string.help_2));
        return Html.fromHtml(sbInfo.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up views by id and would get null
        // otherwise.
        this.setContentView(R.layout.main);

        init(savedInstanceState);
    }

    // Used when the selection changes in the Spinner
    class SelectedDropDown implements AdapterView.OnItemSelectedListener {
        /**
         * This is the AutoLockUnlock instance, cast back in onItemSelected to reach
         * m_selectedTiming.
         */
        private Context m_context = null;

        public SelectedDropDown(Context context) {
            m_context = context;
        }

        /**
         * Maps position to seconds: position 0 gives 1 and position 29 gives 30.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ((AutoLockUnlock)m_context).m_selectedTiming= (position+1);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    // Used to save the values of the spinner and option selections
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones init reads when savedInstanceState is non-null, so the spinner
        // and options survive recreation, for example on rotation.
        outState.putInt("m_selectedTiming",m_selectedTiming);
        outState.putBoolean("m_rdoOption1",m_rdoOption1.isChecked());
        outState.putBoolean("m_rdoOption2",m_rdoOption2.isChecked());
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused and resumed; the other banners get no lifecycle calls
        // here.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // onResume also runs right after onCreate, so the first launch always requests an
        // interstitial. Later resumes request one only when the 15-minute rule allows it.
        showAd(showInterstitialAd());
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops the banner swaps after the activity is gone.
        if (m_handler != null){
            m_handler.removeCallbacks(m_runnable);
        }

        // Destroy the AdView.
        adView.destroy();
        super.onDestroy();

        // Set after super.onDestroy, so any touch handled after this point is ignored by
        // MyRoundRectView.
        m_mainActDestroyed = true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Item ids 0 (about) and 1 (exit) are the values onOptionsItemSelected checks for.
        menu.add(0, 0, 0,m_resources.getString(R.string.about));
        menu.add(0, 1, 0,m_resources.getString(R.string.exit));
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(m_resources.getString(R.string.app_name));
            dialog.setMessage(m_resources.getString(R.string.aboutMsg));
            dialog.setCancelable(false);
            dialog.setPositiveButton(m_resources.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else if (item.getItemId() == 1) {
            // finish closes only this screen. A service started with the Start button keeps
            // running.
            finish();
        }
        return result;
    }

    // Just use to display the start and stop buttons
    class MyRoundRectView extends View {

        private Context m_context = null;
        private Paint m_paint = null;
        /**
         * Chooses whether a touch writes 1 and starts the service or writes 0 and stops it.
         */
        private int m_whichAction; // 0 = start, 1 = stop
        private String m_displayLabel;
        private int m_backgrdColor;
        /**
         * Fraction of the screen height used as this view's height in onMeasure.
         */
        private float m_height;
        private DisplayMetrics m_metrics = null;

        /**
         * Uses the outer activity's window manager to get the full display size that onMeasure
         * scales from.
         */
        private void setDisplayMetrics() {
            m_metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m_metrics);
        }

        public MyRoundRectView(Context context, int whichAction,String displayLabel,float height) {
            super(context);

            m_context = context;

            m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            m_paint.setColor(DEFAULT_COLOR);
            m_paint.setStrokeWidth(10);
            m_paint.setTextSize(18);
            m_paint.setTypeface(Typeface.DEFAULT_BOLD);

            m_whichAction = whichAction;
            m_displayLabel = displayLabel;
            // Both actions currently get the same light grey background.
            m_backgrdColor = (whichAction==0?Color.LTGRAY:Color.LTGRAY);
            m_height = height;

            setDisplayMetrics();
        }

        public MyRoundRectView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyRoundRectView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Overrides View.setBackgroundColor: instead of setting a background drawable, it stores
         * the colour for onDraw's rounded rectangle and redraws.
         */
        public void setBackgroundColor(int backgrdColor) {
            m_backgrdColor = backgrdColor;
            this.invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Every touch event on the view runs this code. The flag is committed before the
            // service is started or stopped, and the header text is updated afterwards.
            if (m_whichAction == 0) {
                // Skips the work once the activity is destroyed, because the handler casts
                // m_context back to the activity and uses its editor and header.
                if (!((AutoLockUnlock)m_context).m_mainActDestroyed) {
                    ((AutoLockUnlock)m_context).m_prefsEditor.putInt(AutoLockUnlockService.PREF_TAG,
                            1);
                    ((AutoLockUnlock)m_context).m_prefsEditor.commit();
                    // launch intent as we could had finish the activity and only the service
                    // is running
                    Intent aIntent = new Intent(AutoLockUnlock.this,AutoLockUnlockService.class);
                    aIntent.setAction(AutoLockUnlockService.CUSTOM_ACTION);
                    m_context.startService(aIntent);
                    ((AutoLockUnlock)m_context).m_txtHeader.setText(m_resources.getString(R.string.monStarted));
                }
            } else if (m_whichAction == 1) {
                if (!((AutoLockUnlock)m_context).m_mainActDestroyed) {
                    ((AutoLockUnlock)m_context).m_prefsEditor.putInt(AutoLockUnlockService.PREF_TAG,
                            0);
                    ((AutoLockUnlock)m_context).m_prefsEditor.commit();
                    Intent aIntent = new Intent(AutoLockUnlock.this,AutoLockUnlockService.class);
                    aIntent.setAction(AutoLockUnlockService.CUSTOM_ACTION);
                    m_context.stopService(aIntent);
                    ((AutoLockUnlock)m_context).m_txtHeader.setText(m_resources.getString(R.string.monStopped));
                }
            }
            // Returning true consumes the whole touch sequence, so the view receives the later
            // events of the gesture as well.
            return true;
        }


        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            RectF rect = null;
            m_paint.setColor(m_backgrdColor);
            // The rounded background is inset 10 px on the left and right, uses a corner radius of
            // 10 px and fills the full height.
            rect = new RectF(10,0,this.getWidth()-10,this.getHeight());
            canvas.drawRoundRect(rect, 10f, 10f, m_paint);

            m_paint.setColor(DEFAULT_COLOR);
            float width = m_paint.measureText(m_displayLabel);
            Paint.FontMetrics metrics = m_paint.getFontMetrics();

            if (m_whichAction == 0 ||
                    m_whichAction == 1) {
                // Centres the label horizontally. The font ascent is negative, so the baseline
                // sits half the ascent below the middle; for example, a height of 100 and an
                // ascent of -17 place the baseline at 58.5.
                canvas.drawText(m_displayLabel, 0, m_displayLabel.length(),
                        (this.getWidth()-width)/2, (this.getHeight()-metrics.ascent)/2, m_paint);
            } else {
                canvas.drawText(m_displayLabel, 0, m_displayLabel.length(),
                        (this.getWidth()-width)/2, (this.getHeight()-metrics.ascent)/2, m_paint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Size comes from the screen, not from the parent: floor(screen height × m_height) by
            // half the screen width, raised to the suggested minimums if smaller. A 1920×1080
            // screen with m_height 0.1 gives 192 by 540, which is passed on as exact specs.
            int ht = (int)Math.floor((m_metrics.heightPixels * m_height));
            int wdth= (int)Math.floor((m_metrics.widthPixels * (0.5)));
            if (ht < getSuggestedMinimumHeight()) {
                ht = getSuggestedMinimumHeight();
            }
            if (wdth < getSuggestedMinimumWidth()) {
                wdth = getSuggestedMinimumWidth();
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(wdth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ht,MeasureSpec.EXACTLY));
        }
    }
}
