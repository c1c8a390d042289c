/*
 * Shows a rating prompt that asks the user for a star score. Depending on the score, it either
 * opens the app's store listing or, for lower scores, offers to send feedback by email. show()
 * decides whether the dialog may open, using a persisted action counter and the time since the
 * last prompt. A touch on the rating bar calls ratingChanged, which either takes the store path or
 * swaps the dialog into its feedback layout; that layout's buttons route through onClick. All
 * persistent state lives in one SharedPreferences instance written through a single editor: the
 * action count, the last prompt time, a first-time flag, and a disabled flag that stops all future
 * prompts.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelix.newCalendarDiary.secretdiary.R;

/**
 * Callers invoke show() repeatedly. Each call counts as one action, and the window only opens when
 * the thresholds checked in show() are met.
 */
public class RateDialog extends Dialog implements View.OnClickListener {
    public static final String LOG_TAG = "RaterDialog";
    private static final String PREF_NAME = "APP_RATER_SHARED_PREFS";
    private static final String LAST_PROMPT = "APP_RATER_LAST_PROMPT";
    private static final String ACTIONS = "APP_RATER_ACTIONS";
    public static final String DISABLED = "APP_RATER_DISABLED";
    private static final String SHOW_FIRST_TIME = "APP_RATER_SHOW_FIRST_TIME";
    /**
     * This field is static, so the value passed to the most recently constructed instance applies
     * to every instance. It defaults to one action.
     */
    public static int ACTIONS_TO_PROMPT = 1;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Interval between prompts in milliseconds. The default 1000*60*60*24 is 86,400,000, one day,
     * and the constructor replaces it from hoursToPrompt.
     */
    long MILLISEC_TO_PROMT = 1000 * 60 * 60 * 24;
    /**
     * Ratings at or above this value go to the store; lower ones go to the feedback path.
     */
    public int MIN_STARS_FOR_RATE = 4;
    RatingBar ratingBar;
    TextView txtMessage, btnYes, btnNo;
    LinearLayout llButtons;
    String RATER_RATE_POPUP_MSG = "How much do you like this app?";
    String RATER_FEEDBACK_POPUP_MSG = "Tell us what you don't like and we will fix it!";
    String RATER_FEEDBACK_YES = "Send feedback";
    String RATER_FEEDBACK_NO = "Cancel";
    /**
     * Field initializers run after super(context), so getContext() is already usable here. The
     * app_name string is looked up by name; when getIdentifier returns 0 because it is absent, the
     * package name is used instead, giving "<package> feedback".
     */
    String RATER_FEEDBACK_SUBJECT =
            (getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()) == 0) ?
                    getContext().getPackageName() + " feedback" : getContext().getResources().getString(getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName())) + " feedback";
    String RATER_FEEDBACK_DIALOG_SUBJECT = "Send feedback Via:";
    String RATER_ERROR_MSG = "Error while rating this app, please try again later!";
    String RATER_FEEDBACK_ERROR = "There are no email clients installed.";
    String RATER_WRITE_FEEDBACK = "erase this text and write your feedback";

    /**
     * Reports the persisted disabled flag. That flag is set after a successful store visit, after
     * any rating below the threshold, or after feedback is sent.
     */
    public boolean isAlreadyShown(){
        if(sharedPreferences.getBoolean(DISABLED, false))
            return true;
        else
            return false;
    }


    /**
     * These are the texts actually shown. The constructors fill them from the defaults above and
     * may replace them with caller values.
     */
    String feedbackPopupMessage, feedbackPopupNoButton, feedbackPopupYesButton, writeFeedbackText,
            feedbackSubject, ratePopupMessage, feedbackDialogSubject, feedBackError, ratingError,
            feedbackMail;

    /**
     * A null preferences argument falls back to a private preferences file named by PREF_NAME.
     * hoursToPrompt may be fractional, so 0.5 gives 1,800,000 ms.
     */
    public RateDialog(Context context, SharedPreferences preferences, float hoursToPrompt, int actionCounterToPrompt, int minStarsForRateOnGP, String feedbackMail, boolean resetRaterDialogAfterUpdate) {
        super(context);
        this.context = context;
        if (preferences != null) {
            this.sharedPreferences = preferences;
        } else {
            this.sharedPreferences = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        // One editor is kept for the whole dialog, and every later write goes through it.
        this.editor = sharedPreferences.edit();

        // When a reset is requested and the stored versionCode is below 13 (1 if it was never
        // written), the marker is raised to 13 and the dialog is re-enabled and treated as
        // first-time. This happens once per stored marker.
        if(resetRaterDialogAfterUpdate && sharedPreferences.getInt("versionCode", 1) < 13){
            editor.putInt("versionCode", 13).apply();
            editor.putBoolean(DISABLED, false).apply();
            editor.putBoolean(SHOW_FIRST_TIME, true).apply();
        }

        // A disabled dialog stops here: timing and thresholds keep their defaults and the text
        // fields stay unset. show() checks the same flag and returns without opening.
        if (sharedPreferences.getBoolean(DISABLED, false))
            return;

        MILLISEC_TO_PROMT = (long) (hoursToPrompt * 60 * 60 * 1000);
        ACTIONS_TO_PROMPT = actionCounterToPrompt;
        MIN_STARS_FOR_RATE = minStarsForRateOnGP;
        this.feedbackMail = feedbackMail;
        // Touches outside the window do not dismiss it.
        setCanceledOnTouchOutside(false);



        feedbackPopupMessage = RATER_FEEDBACK_POPUP_MSG;
        feedbackPopupNoButton = RATER_FEEDBACK_NO;
        feedbackPopupYesButton = RATER_FEEDBACK_YES;
        writeFeedbackText = RATER_WRITE_FEEDBACK;
        feedbackSubject = RATER_FEEDBACK_SUBJECT;
        ratePopupMessage = RATER_RATE_POPUP_MSG;
        feedbackDialogSubject = RATER_FEEDBACK_DIALOG_SUBJECT;
        feedBackError = RATER_FEEDBACK_ERROR;
        ratingError = RATER_ERROR_MSG;
    }

    public RateDialog(Context context, SharedPreferences sharedPreferences, float hoursToPrompt, int actionCounterToPrompt, int minStarsForRateOnGP, String ratePopupMessage, String ratingError, String feedbackSubject, String feedbackMail, String feedbackPopupMessage, String feedbackDialogSubject, String feedbackPopupYesButton, String feedbackPopupNoButton, String writeFeedbackText, String feedBackError, boolean resetRaterDialogAfterUpdate) {
        this(context, sharedPreferences, hoursToPrompt, actionCounterToPrompt, minStarsForRateOnGP, feedbackMail, resetRaterDialogAfterUpdate);
        // Each override applies only when the argument is non-null and non-empty; otherwise the
        // default set by the delegated constructor remains. If that constructor returned early,
        // fields without a supplied value stay null.
        if (feedbackPopupMessage != null && !feedbackPopupMessage.equalsIgnoreCase("")) {
            this.feedbackPopupMessage = feedbackPopupMessage;
        }
        if (feedbackPopupNoButton != null && !feedbackPopupNoButton.equalsIgnoreCase("")) {
            this.feedbackPopupNoButton = feedbackPopupNoButton;
        }
        if (feedbackPopupYesButton != null && !feedbackPopupYesButton.equalsIgnoreCase("")) {
            this.feedbackPopupYesButton = feedbackPopupYesButton;
        }
        if (writeFeedbackText != null && !writeFeedbackText.equalsIgnoreCase("")) {
            this.writeFeedbackText = writeFeedbackText;
        }
        if (feedbackSubject != null && !feedbackSubject.equalsIgnoreCase("")) {
            this.feedbackSubject = feedbackSubject;
        }
        if (ratePopupMessage != null && !ratePopupMessage.equalsIgnoreCase("")) {
            this.ratePopupMessage = ratePopupMessage;
        }
        if (feedbackDialogSubject != null && !feedbackDialogSubject.equalsIgnoreCase("")) {
            this.feedbackDialogSubject = feedbackDialogSubject;
        }
        if (feedBackError != null && !feedBackError.equalsIgnoreCase("")) {
            this.feedBackError = feedBackError;
        }
        if (ratingError != null && !ratingError.equalsIgnoreCase("")) {
            this.ratingError = ratingError;
        }
    }

    /**
     * Called with the star count when a touch ends. With MIN_STARS_FOR_RATE at 4, a score of 4 or
     * 5 opens the store and closes the dialog, disabling it only if the store could be opened. A
     * score of 3 disables the dialog at once, then either closes it or switches to the feedback
     * layout.
     */
    void ratingChanged(int i) {
        if (i >= MIN_STARS_FOR_RATE) {
            if (handleRating(getContext()) > 0) {
                editor.putBoolean(DISABLED, true).apply();
            }
            dismiss();
        } else {
            editor.putBoolean(DISABLED, true).apply();
            // Without a feedback address there is nothing to offer, so the dialog simply closes.
            if (feedbackMail == null || feedbackMail.equalsIgnoreCase("")) {
                dismiss();
            } else {
                // Reuses the same window: the message is replaced, the rating bar is hidden and
                // the button row is shown, with both buttons routed to onClick.
                txtMessage.setText(feedbackPopupMessage);
                ratingBar.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                btnYes.setText(feedbackPopupYesButton);
                btnNo.setText(feedbackPopupNoButton);
                btnNo.setOnClickListener(RateDialog.this);
                btnYes.setOnClickListener(RateDialog.this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; calling it after content is added
        // makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.rate_dialog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        llButtons = findViewById(R.id.llButtons);
        ratingBar = findViewById(R.id.ratingBar);
        txtMessage = findViewById(R.id.txtMessage);
        btnYes = findViewById(R.id.btnYes);
        btnNo = findViewById(R.id.btnNo);

        txtMessage.setText(ratePopupMessage);

        // Text sizes are chosen from the physical screen diagonal. Example: 1080x1920 px at 480
        // dpi is 2.25 by 4 inches, about 4.59 inches diagonal, so the smallest pair is used (20 sp
        // buttons, 25 sp message).
        double inches = getScreenSizeInInches(getContext());

        int buttonTextSize, messageTextSize;
        if (inches >= 10.0) {
            buttonTextSize = 40;
            messageTextSize = 45;
        } else if (inches >= 6.0 && inches < 10.0) {
            buttonTextSize = 30;
            messageTextSize = 35;
        } else {
            buttonTextSize = 20;
            messageTextSize = 25;
        }

        btnNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        btnYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);

        // Replaces the bar's own touch handling. Returning true consumes every event, so the
        // rating only changes through this code.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            // Holds the star count from the last press; it stays 5 if a release arrives without a
            // press.
            int stars = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The rating is acted on at release, using the star count computed at press
                    // time.
                    ratingChanged(stars);
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Maps the press position to a star. Example: width 500 px and x 320 give
                    // 320/500*5 = 3.2, truncated to 3, plus 1 for 4 stars.
                    stars = (int) (event.getX() / ratingBar.getWidth() * 5) + 1;
                    ratingBar.setStepSize(1);
                    ratingBar.setRating(stars);
                    ratingBar.setProgress(stars);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return true;
            }
        });

        // Each colour can be overridden by a colour resource of the given name in the app package.
        // When getIdentifier returns 0, the hard-coded value is used.
        int raterBgdColor = (getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()) == 0) ?
                Color.parseColor("#ff9F5412") : getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()));
        int raterTextColor = (getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName()) == 0) ?
                Color.parseColor("#ffffffff") : getContext().getResources().getColor(getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName()));
        int buttonsTextColor = (getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()) == 0) ?
                Color.parseColor("#ffffffff") : getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()));
        int buttonsBgColor = (getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()) == 0) ?
                Color.parseColor("#ffF3BD49") : getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()));


        // These look up the same views already held in txtMessage, btnYes and btnNo.
        TextView tvMessage = findViewById(R.id.txtMessage);
        TextView tvYes = findViewById(R.id.btnYes);
        TextView tvNo = findViewById(R.id.btnNo);
        tvMessage.setTextColor(raterTextColor);
        tvYes.setTextColor(buttonsTextColor);
        tvNo.setTextColor(buttonsTextColor);

        tvYes.setBackgroundColor(buttonsBgColor);
        tvNo.setBackgroundColor(buttonsBgColor);

        // Builds the rounded background for the root view. setCornerRadius takes pixels, while the
        // stroke and padding are converted from dp so they scale with density; for example, 3 dp
        // is 9 px at 480 dpi.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(raterBgdColor);
        drawable.setCornerRadius(10);
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics());
        int strokeColor = (getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()) == 0) ?
                Color.parseColor("#ff462604") : getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()));
        drawable.setStroke(strokeWidth, strokeColor);


        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
        findViewById(R.id.raterRoot).setPadding(padding, padding, padding, padding);
        findViewById(R.id.raterRoot).setBackgroundDrawable(drawable);
    }

    @Override
    public void show() {
        // Once disabled, calls neither count an action nor open the dialog.
        if (sharedPreferences.getBoolean(DISABLED, false)) return;
        // The incremented count is committed synchronously before the threshold check.
        int actions = sharedPreferences.getInt(ACTIONS, 0);
        editor.putInt(ACTIONS, ++actions).commit();
        Long now = System.currentTimeMillis();
        Long lastPromptDate = sharedPreferences.getLong(LAST_PROMPT, 0);
        // The first time the threshold is reached, the dialog opens regardless of elapsed time;
        // after that, the interval since LAST_PROMPT must also have passed. Opening resets the
        // counter and stamps the current time. Example with threshold 1 and 24 hours: a call 23
        // hours after the last prompt only counts, and the next call after 24 hours opens the
        // dialog.
        if (actions >= ACTIONS_TO_PROMPT) {
            if (sharedPreferences.getBoolean(SHOW_FIRST_TIME, true)) {
                editor.putBoolean(SHOW_FIRST_TIME, false).putInt(ACTIONS, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).apply();
                super.show();
            } else {
                // The dialog appears only when strictly more than MILLISEC_TO_PROMT has passed
                // since the last prompt.
                if (now > (lastPromptDate + MILLISEC_TO_PROMT)) {
                    editor.putInt(ACTIONS, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).apply();
                    super.show();
                }
            }
        } else {
            // Below the threshold, the count is written again with the same value.
            editor.putInt(ACTIONS, actions).apply();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Tries the store app's market: link first and falls back to the web page when no activity
     * handles it. Returns 1 if either start succeeded, or -1 after showing ratingError.
     */
    private int handleRating(Context context) {
        int success = 1;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            } catch (Exception e) {
                success = -1;
                Toast.makeText(context, ratingError, Toast.LENGTH_SHORT).show();
            }
        }
        return success;
    }

    /**
     * Builds an email to feedbackMail and opens it through a chooser. The body is HTML: the prompt
     * text in red, a separator, then the device name and API level. Returns 1 when the chooser
     * starts, or -1 with a toast if starting fails.
     */
    public int handleFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail));

        intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color='red'>" + writeFeedbackText
                + "</font><br>_______________________________________________________________<br><br>Device:<br>"
                + getDeviceName() + "<br>Android API:<br>" + getAndroidVersion()));

        int success = 1;
        try {
            getContext().startActivity(Intent.createChooser(intent, feedbackDialogSubject));
        } catch (Exception e) {
            success = -1;
            Toast.makeText(context, feedBackError, Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    /**
     * Example: SDK_INT 30 and RELEASE "11" give "30 (11)".
     */
    public String getAndroidVersion() {
        String releaseVersion = Build.VERSION.RELEASE;
        return Build.VERSION.SDK_INT + " (" + releaseVersion + ")";
    }

    /**
     * Avoids repeating the maker when the model already begins with it; the check is
     * case-sensitive. Example: manufacturer "acme" with model "X1" gives "Acme X1", and with model
     * "acme X1" also gives "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character; null or empty input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNo:
                dismiss();
                break;
            case R.id.btnYes:
                if (handleFeedback() > 0) {
                    editor.putBoolean(DISABLED, true).apply();
                }
                dismiss();
                break;
        }
    }

    /**
     * Computes the diagonal in inches from the pixel width and height, each divided by densityDpi,
     * combined by Pythagoras.
     */
    public static double getScreenSizeInInches(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        double density = metrics.densityDpi;
        double widthInches = widthPixels / density;
        double heightInches = heightPixels / density;
        double screenDiagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        return screenDiagonalInches;
    }
}
