/*
 * A four-digit PIN keypad whose subclasses decide what a completed entry means. onCreateView binds
 * eleven text keys, each with an image behind it, plus four indicator slots, then styles them and
 * routes every key's touches to onTouch. A press shrinks the key and disables paging in the host
 * tab activity. A release restores the key, edits the typed string and the digit count, and
 * redraws the slots. On the fourth digit input is disabled and forPinEnter runs. The subclass must
 * reset numberOfEnterPin, curentNumberCombination and enable to accept another entry.
 */
package com.renmelix.newCalendarDiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renmelix.newCalendarDiary.activity.DiaryLockTabActivityDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;

public class PinFragment extends Fragment implements View.OnTouchListener {

    /**
     * Scale given to a pressed key and its background image on ACTION_DOWN. Both go back to 1.0 on
     * ACTION_UP.
     */
    float scaleFactor = 0.7f;

    /**
     * Text keys that receive the touches. Their view ids pick the digit in onTouch.
     */
    private TextView oneT, twoT, threeT, fourT, sevenT, zeroT, deleteT, fiveT, sixT, eightT, nineT;
    /**
     * Background images drawn behind each text key, scaled in step with it.
     */
    private ImageView oneI, twoI, threeI, fourI, fiveI, sixI, sevenI, eightI, nineI, zeroI, deleteI;
    /**
     * The four indicator slots, filled from left to right as digits are typed.
     */
    ImageView enterValueOneI, enterValueTwoI, enterValueThreeI, enterValueFourI;

    /**
     * Digits typed so far, from 0 to 4. It moves in step with the length of
     * curentNumberCombination, since every digit release adds one to both and delete removes one
     * from both.
     */
    int numberOfEnterPin = 0;
    String curentNumberCombination = "";
    /**
     * Gates all key handling in onTouch. It is cleared when the fourth digit lands, and only a
     * subclass's forPinEnter sets it back.
     */
    boolean enable = true;

    /**
     * Drawable ids for the key backgrounds and for the empty, typed and error slot states. The
     * checks on them only skip when an id is zero or negative.
     */
    int pinResId, pinUntypedDefault, pinTypedDefault, pinMistakeDefault;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_pin_fragment, container, false);

        pinResId = R.drawable.number_bg;

        pinUntypedDefault=R.drawable.pin_field;
        pinTypedDefault=R.drawable.pin_typed_correct;
        pinMistakeDefault=R.drawable.pin_typed_incorrect;
        enterValueOneI = view.findViewById(R.id.enterValueOneI);
        enterValueTwoI = view.findViewById(R.id.enterValueTwoI);
        enterValueThreeI = view.findViewById(R.id.enterValueThreeI);
        enterValueFourI = view.findViewById(R.id.enterValueFourI);

        oneT = view.findViewById(R.id.oneT);
        twoT = view.findViewById(R.id.twoT);
        threeT = view.findViewById(R.id.threeT);
        fourT = view.findViewById(R.id.fourT);
        sevenT = view.findViewById(R.id.sevenT);
        zeroT = view.findViewById(R.id.zeroT);
        deleteT = view.findViewById(R.id.deleteT);
        fiveT = view.findViewById(R.id.fiveT);
        sixT = view.findViewById(R.id.sixT);
        eightT = view.findViewById(R.id.eightT);
        nineT = view.findViewById(R.id.nineT);

        oneI = view.findViewById(R.id.oneI);
        twoI = view.findViewById(R.id.twoI);
        threeI = view.findViewById(R.id.threeI);
        fourI = view.findViewById(R.id.fourI);
        fiveI = view.findViewById(R.id.fiveI);
        sixI = view.findViewById(R.id.sixI);
        sevenI = view.findViewById(R.id.sevenI);
        eightI = view.findViewById(R.id.eightI);
        nineI = view.findViewById(R.id.nineI);
        zeroI = view.findViewById(R.id.zeroI);
        deleteI = view.findViewById(R.id.deletePopupI);

        // Every digit key gets the same background drawable.
        if (pinResId > 0) {
            oneI.setImageResource(pinResId);
            twoI.setImageResource(pinResId);
            threeI.setImageResource(pinResId);
            fourI.setImageResource(pinResId);
            fiveI.setImageResource(pinResId);
            sixI.setImageResource(pinResId);
            sevenI.setImageResource(pinResId);
            eightI.setImageResource(pinResId);
            nineI.setImageResource(pinResId);
            zeroI.setImageResource(pinResId);
        }

        // pinResId is reused here for the backspace drawable, so after this line it no longer
        // holds the digit background.
        pinResId=R.drawable.backspace_bg;
        if (pinResId > 0) {
            deleteI.setImageResource(pinResId);
        }

        oneT.setTypeface(BaseConst.getInstance().getFont1Light());
        twoT.setTypeface(BaseConst.getInstance().getFont1Light());
        threeT.setTypeface(BaseConst.getInstance().getFont1Light());
        fourT.setTypeface(BaseConst.getInstance().getFont1Light());
        sevenT.setTypeface(BaseConst.getInstance().getFont1Light());
        zeroT.setTypeface(BaseConst.getInstance().getFont1Light());
        deleteT.setTypeface(BaseConst.getInstance().getFont1Light());
        fiveT.setTypeface(BaseConst.getInstance().getFont1Light());
        sixT.setTypeface(BaseConst.getInstance().getFont1Light());
        eightT.setTypeface(BaseConst.getInstance().getFont1Light());
        nineT.setTypeface(BaseConst.getInstance().getFont1Light());

        oneT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        twoT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        threeT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        fourT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        sevenT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        zeroT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        deleteT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        fiveT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        sixT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        eightT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        nineT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));

        // Listeners go on the text views, not the images, so v.getId() in onTouch is always a text
        // key id.
        oneT.setOnTouchListener(this);
        twoT.setOnTouchListener(this);
        threeT.setOnTouchListener(this);
        fourT.setOnTouchListener(this);
        fiveT.setOnTouchListener(this);
        sixT.setOnTouchListener(this);
        sevenT.setOnTouchListener(this);
        eightT.setOnTouchListener(this);
        nineT.setOnTouchListener(this);
        zeroT.setOnTouchListener(this);
        deleteT.setOnTouchListener(this);

        // Starts with all four slots shown as empty.
        resetPinImage();
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, up and cancel are handled. Any other action, such as a move, returns false
        // and is left to the view's own handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Paging is switched off while a key is held, so a drag across the keypad cannot
                // flip the tab. It is switched back on by ACTION_UP or ACTION_CANCEL, even when
                // enable is false.
                if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
                    ((DiaryLockTabActivityDiary) getActivity()).setPagingEnabled(false);
                }
                if (enable) {
                    switch (v.getId()) {
                        case R.id.oneT:
                            oneI.setScaleX(scaleFactor);
                            oneI.setScaleY(scaleFactor);
                            break;
                        case R.id.twoT:
                            twoI.setScaleX(scaleFactor);
                            twoI.setScaleY(scaleFactor);
                            break;
                        case R.id.threeT:
                            threeI.setScaleX(scaleFactor);
                            threeI.setScaleY(scaleFactor);
                            break;
                        case R.id.fourT:
                            fourI.setScaleX(scaleFactor);
                            fourI.setScaleY(scaleFactor);
                            break;
                        case R.id.sevenT:
                            sevenI.setScaleX(scaleFactor);
                            sevenI.setScaleY(scaleFactor);
                            break;
                        case R.id.zeroT:
                            zeroI.setScaleX(scaleFactor);
                            zeroI.setScaleY(scaleFactor);
                            break;
                        case R.id.deleteT:
                            deleteI.setScaleX(scaleFactor);
                            deleteI.setScaleY(scaleFactor);

                            break;
                        case R.id.fiveT:
                            fiveI.setScaleX(scaleFactor);
                            fiveI.setScaleY(scaleFactor);
                            break;
                        case R.id.sixT:
                            sixI.setScaleX(scaleFactor);
                            sixI.setScaleY(scaleFactor);
                            break;
                        case R.id.eightT:
                            eightI.setScaleX(scaleFactor);
                            eightI.setScaleY(scaleFactor);
                            break;
                        case R.id.nineT:
                            nineI.setScaleX(scaleFactor);
                            nineI.setScaleY(scaleFactor);
                            break;
                    }
                    // The touched text key shrinks together with its background image.
                    v.setScaleX(scaleFactor);
                    v.setScaleY(scaleFactor);
                }
                break;
            // A digit is taken on release, not on press, so a gesture that ends in ACTION_CANCEL
            // adds nothing.
            case MotionEvent.ACTION_UP:
                if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
                    ((DiaryLockTabActivityDiary) getActivity()).setPagingEnabled(true);
                }
                if (enable) {
                    switch (v.getId()) {
                        case R.id.oneT:
                            oneI.setScaleX(1.0f);
                            oneI.setScaleY(1.0f);
                            curentNumberCombination += "1";
                            break;
                        case R.id.twoT:
                            twoI.setScaleX(1.0f);
                            twoI.setScaleY(1.0f);
                            curentNumberCombination += "2";
                            break;
                        case R.id.threeT:
                            threeI.setScaleX(1.0f);
                            threeI.setScaleY(1.0f);
                            curentNumberCombination += "3";
                            break;
                        case R.id.fourT:
                            fourI.setScaleX(1.0f);
                            fourI.setScaleY(1.0f);
                            curentNumberCombination += "4";
                            break;
                        case R.id.sevenT:
                            sevenI.setScaleX(1.0f);
                            sevenI.setScaleY(1.0f);
                            curentNumberCombination += "7";
                            break;
                        case R.id.zeroT:
                            zeroI.setScaleX(1.0f);
                            zeroI.setScaleY(1.0f);
                            curentNumberCombination += "0";
                            break;
                        case R.id.deleteT:
                            deleteI.setScaleX(1.0f);
                            deleteI.setScaleY(1.0f);
                            break;
                        case R.id.fiveT:
                            fiveI.setScaleX(1.0f);
                            fiveI.setScaleY(1.0f);
                            curentNumberCombination += "5";
                            break;
                        case R.id.sixT:
                            sixI.setScaleX(1.0f);
                            sixI.setScaleY(1.0f);
                            curentNumberCombination += "6";
                            break;
                        case R.id.eightT:
                            eightI.setScaleX(1.0f);
                            eightI.setScaleY(1.0f);
                            curentNumberCombination += "8";
                            break;
                        case R.id.nineT:
                            nineI.setScaleX(1.0f);
                            nineI.setScaleY(1.0f);
                            curentNumberCombination += "9";
                            break;
                    }

                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);

                    // Example: with "12" typed, releasing three gives "123" and a count of 3, and
                    // slots one to three show as typed. A later release of four gives "1234" and a
                    // count of 4, which ends the entry.
                    if (v.getId() != R.id.deleteT) {

                        numberOfEnterPin = numberOfEnterPin + 1;
                        setPinImage();

                        if (numberOfEnterPin == 4) {
                            // Cleared before forPinEnter so that touches arriving during the check
                            // or its delay change nothing.
                            enable = false;
                            forPinEnter();
                        }
                    } else {
                        // Delete on an empty entry changes nothing. The guard also keeps
                        // substring(0, -1) from throwing StringIndexOutOfBoundsException.
                        if (numberOfEnterPin > 0) {
                            numberOfEnterPin = numberOfEnterPin - 1;
                            curentNumberCombination = curentNumberCombination.substring(0, curentNumberCombination.length() - 1);
                        }
                        // Redrawn in both cases, so an error look left on the slots is replaced by
                        // the current count.
                        setPinImage();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
                    ((DiaryLockTabActivityDiary) getActivity()).setPagingEnabled(true);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Hook run once per completed entry, with enable already false and curentNumberCombination
     * four digits long. The base does nothing, so the keypad stays locked unless a subclass resets
     * the state.
     */
    void forPinEnter() {
    }

    /**
     * Shows all four slots as untyped.
     */
    void resetPinImage() {
        if (pinUntypedDefault > 0) {
            enterValueOneI.setImageResource(pinUntypedDefault);
            enterValueTwoI.setImageResource(pinUntypedDefault);
            enterValueThreeI.setImageResource(pinUntypedDefault);
            enterValueFourI.setImageResource(pinUntypedDefault);
        }
    }
        /**
         * Marks all four slots with the mistake drawable. This stays until the next setPinImage or
         * resetPinImage call.
         */
        void setErrorPinImage() {
            if (pinMistakeDefault > 0) {
                enterValueOneI.setImageResource(pinMistakeDefault);
                enterValueTwoI.setImageResource(pinMistakeDefault);
                enterValueThreeI.setImageResource(pinMistakeDefault);
                enterValueFourI.setImageResource(pinMistakeDefault);
            }

    }

    /**
     * First clears every slot, then fills slots 1 up to numberOfEnterPin. With a count of 2, slots
     * one and two show as typed and slots three and four as empty. With 0, all four are empty.
     */
    void setPinImage()
    {
        resetPinImage();
        if (pinTypedDefault > 0) {

            for (int i = 1; i <= numberOfEnterPin; i++) {
                switch (i) {
                    case 1:
                        enterValueOneI.setImageResource(pinTypedDefault);
                        break;
                    case 2:
                        enterValueTwoI.setImageResource(pinTypedDefault);
                        break;
                    case 3:
                        enterValueThreeI.setImageResource(pinTypedDefault);
                        break;
                    case 4:
                        enterValueFourI.setImageResource(pinTypedDefault);
                        break;
                }
            }

        }
    }
    /**
     * Forwards the text to the host only when it is a DiaryLockTabActivityDiary. Under any other
     * host the message is dropped.
     */
    void setMessage(String message)
    {
        if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
            ((DiaryLockTabActivityDiary) getActivity()).setMessage(message);
        }
    }

        /**
         * Forwards the error signal under the same host check as setMessage.
         */
        void setError()
        {
            if (getActivity() != null && getActivity() instanceof DiaryLockTabActivityDiary) {
                ((DiaryLockTabActivityDiary) getActivity()).setError();
            }

        }



}
