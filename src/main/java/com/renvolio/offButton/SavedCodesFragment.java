/*
 * Shows fifteen saved-code slots, each backed by a plain Button and a ToggleButton at the same
 * index, and sends the stored code when one is tapped. onViewCreated loads the codes from
 * SavedCodesTable into the static codes array and wires both button sets, and onPause writes the
 * array back. A tap on either kind of button hands the code to a single SendCodeThread, started on
 * first use and redirected with changeIndex after that; stopSending drops it and resets the
 * toggles. A long tap, or a tap on an empty slot, opens SavedCodeDialogFragment, whose Save and
 * Reset buttons call the static updateCode and resetCode. The send-continuously checkbox chooses
 * which button set is visible.
 */
package com.renvolio.offButton;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvolio.database.SavedCodesTable;

import java.util.ArrayList;

import models.SavedCode;
import models.SendCodeThread;

public class SavedCodesFragment extends Fragment {

    private final String PACKAGE = "com.renvolio.offButton";
    private static final String TAG = "OneCIR";
    /**
     * Holds one SavedCode per slot, indexed like the button arrays; a code of -1 marks an empty
     * slot, as set by resetCode. It is static so that updateCode and resetCode, called from the
     * dialog, can reach it.
     */
    static SavedCode[] codes;
    
    /**
     * Slot count; the layout ids are resolved by name from it, saveButton0 to saveButton14 and
     * saveToggleButton0 to saveToggleButton14.
     */
    static int numberOfButtons = 15;
    private static ToggleButton[] toggleButtons = new ToggleButton[numberOfButtons];
    private static Button[] buttons = new Button[numberOfButtons];

    /**
     * At most one send thread is kept; a null thread means the next tap must start a new one.
     */
    private static SendCodeThread threadExecutable = null;   
    private static Thread thread = null;
    SavedCodesTable db;
    private static CheckBox sendContinuouslyCheckBox; 

    private TextView message;

    Vibrator vibe;

    public View.OnLongClickListener savedCodeLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Long clicks come from both button sets, so the view id is matched first against the
            // toggle ids and then against the plain button ids to find the slot index.
            int index = -1;
            int resID = v.getId();
            boolean found = false;
            for (int i = 0; !found && i < numberOfButtons; i++) {
                String buttonID = "saveToggleButton" + i;
                int localResID = getView().getResources().getIdentifier(buttonID, "id", PACKAGE);
                if(localResID == resID) {
                    index = i;
                    found = true;
                }
            }
            if (!found) {
                for (int i = 0; !found && i < numberOfButtons; i++) {
                    String buttonID = "saveButton" + i;
                    int localResID = getView().getResources().getIdentifier(buttonID, "id", PACKAGE);
                    if(localResID == resID) {
                        index = i;
                        found = true;
                    }
                }
            }
            // An empty slot opens the dialog with only the slot index; a filled slot also passes
            // its code and title so the dialog prefills them. Either way any sending stops.
            if(codes[index].getCode() == -1) {
                //Code is empty
                DialogFragment newFragment = new SavedCodeDialogFragment();
                Bundle args = new Bundle();
                args.putInt("buttonIndex", index);
                newFragment.setArguments(args);
                newFragment.show(getActivity().getSupportFragmentManager(), "savedCode");
                stopSending();
            } else {
                DialogFragment newFragment = new SavedCodeDialogFragment();
                Bundle args = new Bundle();
                args.putInt("buttonIndex", index);
                args.putInt("codeNumber", codes[index].getCode());
                args.putString("codeName", codes[index].getTitle());
                newFragment.setArguments(args);
                newFragment.show(getActivity().getSupportFragmentManager(), "savedCode");
                stopSending();
            }

            return true;
        }
    };

    private OnCheckedChangeListener sendContinuouslyOnCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the toggle set and hides the plain set; unchecked does the reverse.
            // Both sets occupy the same slots, so only their visibility changes.
            if(buttonView.isChecked()) {
                show(findToggleButtons());
                hide(findButtons());
            } else {
                show(findButtons());
                hide(findToggleButtons());
            }
        }

        // Looks the buttons up through the activity by resource name on each call rather than
        // using the static arrays.
        private ArrayList<Button> findButtons() {
            ArrayList<Button> buttons = new ArrayList<Button>();
            for (int i = 0; i < numberOfButtons; i++) {
                String buttonID = "saveButton" + i;
                int localResID = getView().getResources().getIdentifier(buttonID, "id", PACKAGE);
                buttons.add((Button) getActivity().findViewById(localResID));
            }
            return buttons;
        }

        private ArrayList<Button> findToggleButtons() {
            ArrayList<Button> buttons = new ArrayList<Button>();
            for (int i = 0; i < numberOfButtons; i++) {
                String buttonID = "saveToggleButton" + i;
                int localResID = getView().getResources().getIdentifier(buttonID, "id", PACKAGE);
                buttons.add((ToggleButton) getActivity().findViewById(localResID));
            }
            return buttons;
        }

        private void hide(ArrayList<Button> buttons) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setVisibility(View.INVISIBLE);
            }
        }

        private void show(ArrayList<Button> buttons) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setVisibility(View.VISIBLE);
            }
        }
    };

    private OnClickListener savedToggleCodeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            vibe.vibrate(25);
            int index = -1;
            int resID = v.getId();
            boolean found = false;
            for (int i = 0; !found && i < numberOfButtons; i++) {
                String buttonID = "saveToggleButton" + i;
                int localResID = getView().getResources().getIdentifier(buttonID, "id", PACKAGE);
                if(localResID == resID) {
                    index = i;
                    found = true;
                }
            }
            ToggleButton clickedButton = (ToggleButton) v;
            // resetCode clears the on-text, so an empty on-text marks a slot with no code, and a
            // tap opens the dialog instead of sending.
            if(clickedButton.getTextOn().equals("")) {
            	//Code is not set
            	DialogFragment newFragment = new SavedCodeDialogFragment();
	            Bundle args = new Bundle();
	            args.putInt("buttonIndex", index);
	            newFragment.setArguments(args);
	            newFragment.show(getActivity().getSupportFragmentManager(), "savedCode");
	            stopSending();
            }else{
                // Uncheck all other Toggle Buttons
                for (int i = 0; i < numberOfButtons; i++) {
                    // The tapped slot is skipped so its own new checked state survives.
                    if (i != index) {
                        toggleButtons[i].setChecked(false);
                    }
                }

                // isChecked already reflects this tap, so checked means start or switch sending
                // and unchecked means stop.
                if (clickedButton.isChecked()) {
                    //Force the one off thread to stop.
                    sendContinuouslyCheckBox.setEnabled(false);
                    // Any send running in OffButtonFragment is stopped first. The checkbox was
                    // just disabled so the button sets can't be swapped while a toggle is sending;
                    // resetButtons re-enables it through enableCheckbox.
                    OffButtonFragment.stopSending();

                    // The first tap starts the thread; later taps change the index of the running
                    // thread instead of starting a second one. The stored code minus one is
                    // passed, so a stored code of 5 is passed as 4.
                    if (thread == null) {
                        Log.i(TAG, "The code is: " + codes[index].getCode());
                        threadExecutable = new SendCodeThread(codes[index].getCode() - 1, true, getActivity().getApplicationContext());
                        thread = new Thread(threadExecutable);
                        thread.start();
                    } else {
                        threadExecutable.changeIndex(codes[index].getCode() - 1);
                    }
                } else {
                    stopSending();
                }
            }	
        }   
    };

    private OnClickListener savedCodeClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            vibe.vibrate(25);
            int index = -1;
            int resID = v.getId();
            boolean found = false;
            for (int i = 0; !found && i < numberOfButtons; i++) {
                String buttonID = "saveButton" + i;
                int localResID = getView().getResources().getIdentifier(buttonID, "id", PACKAGE);
                if(localResID == resID) {
                    index = i;
                    found = true;
                }
            }
            Button clickedButton = (Button) v;
            // An empty label marks a slot with no code, as set by resetCode, so the dialog opens
            // instead of sending.
            if(clickedButton.getText().equals("")) {
            	//Code is not set
            	DialogFragment newFragment = new SavedCodeDialogFragment();
	            Bundle args = new Bundle();
	            args.putInt("buttonIndex", index);
	            newFragment.setArguments(args);
	            newFragment.show(getActivity().getSupportFragmentManager(), "savedCode");
	            stopSending();
	            
            }else{
            	//Send a code
            	OffButtonFragment.stopSending();                
                // Same thread handling as the toggle path, but false is passed as the second
                // argument.
                if (thread == null) {
                    Log.i(TAG, "The code is: " + codes[index].getCode());
                    threadExecutable = new SendCodeThread(codes[index].getCode() - 1, false, getActivity().getApplicationContext());
                    thread = new Thread(threadExecutable);
                    thread.start();
                } else {
                    threadExecutable.changeIndex(codes[index].getCode() - 1);
                }
            }
        }
    };

    public SavedCodesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_codes, container,
                false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        Log.w(TAG, "onViewCreated");
        int i;

        // Codes are reread from the database each time the view is created, replacing the static
        // array.
        db = new SavedCodesTable(getActivity().getApplicationContext(), "sendCodes", null, 1);
        codes = db.readSavedCodes();

        vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        sendContinuouslyCheckBox = (CheckBox) getActivity().findViewById(R.id.checkBoxSendContinuosly);
        sendContinuouslyCheckBox.setOnCheckedChangeListener(sendContinuouslyOnCheckedChangeListener);

        message = (TextView) getActivity().findViewById(R.id.savedMessage);

        // For each slot, both buttons are resolved by name, given the listeners and labelled with
        // the stored title when the slot holds a code (code above -1). Toggles start unchecked.
        for (i=0; i<numberOfButtons; i++) {
            String buttonID = "saveToggleButton" + i;
            int toggleResID = view.getResources().getIdentifier(buttonID, "id", PACKAGE);
            toggleButtons[i] = (ToggleButton) view.findViewById(toggleResID);
            toggleButtons[i].setOnClickListener(savedToggleCodeClickListener);
            toggleButtons[i].setOnLongClickListener(savedCodeLongClickListener);

            ToggleButton toggle = toggleButtons[i];
            if (codes[i] != null && codes[i].getCode() > -1) {
                toggle.setTextOn(codes[i].getTitle());
                toggle.setTextOff(codes[i].getTitle());
            }
            toggle.setChecked(false);

            String buttonID2 = "saveButton" + i;
            int resID = view.getResources().getIdentifier(buttonID2, "id", PACKAGE);
            buttons[i] = (Button) view.findViewById(resID);
            buttons[i].setOnClickListener(savedCodeClickListener);
            buttons[i].setOnLongClickListener(savedCodeLongClickListener);

            Button button = buttons[i];
            if (codes[i] != null && codes[i].getCode() > -1) {
            	button.setText(codes[i].getTitle());
            }            
        }
    }

    @Override
    public void onPause(){
        // Persists edits made through updateCode and resetCode; onViewCreated reads them back.
        db.saveSavedCodes(codes);
        Log.i(TAG, "Pausing and Writing");
        super.onPause();
    }

    /**
     * Tells the current thread to switch to index -1, then drops both references so the next tap
     * starts a fresh thread. The caught NullPointerException covers the case where no thread was
     * started.
     */
    public static void stopSending() {
        try {
            threadExecutable.changeIndex(-1);
        } catch (NullPointerException e) {
            //Nothing to do the thread has not started yet
        }
        thread = null; 
        threadExecutable = null;
        resetButtons();
    }

    /**
     * Called from the dialog's Save button. The title is set as both on-text and off-text so the
     * toggle shows the name in either state, and the toggle is unchecked.
     */
    public static void updateCode(int buttonIndex, String codeName, int codeNumber) {
        codes[buttonIndex].setTitle(codeName);
        codes[buttonIndex].setCode(codeNumber);
        
        ToggleButton toggleButton = toggleButtons[buttonIndex];
        toggleButton.setTextOn(codeName);
        toggleButton.setTextOff(codeName);
        toggleButton.setChecked(false);
        
        Button button = buttons[buttonIndex];
        button.setText(codeName);
    }

    /**
     * Called from the dialog's Reset button. Empties the slot with code -1 and empty labels, which
     * the click listeners read as not set.
     */
    public static void resetCode(int buttonIndex) {
        codes[buttonIndex].setTitle("");
        codes[buttonIndex].setCode(-1);
        
        ToggleButton toggleButton = toggleButtons[buttonIndex];
        toggleButton.setTextOn("");
        toggleButton.setTextOff("");
        toggleButton.setChecked(false);
      
        Button button = buttons[buttonIndex];
        button.setText("");
    }
    
    /**
     * Restores toggle labels from codes and unchecks every toggle. The unchecking is posted to the
     * main looper so it runs on the UI thread even when called from another thread. Each message
     * carries its slot index in arg1, since the handler can't capture the changing loop variable.
     */
    public static void resetButtons() {
        for (int i = 0; i < numberOfButtons; i++) {
            ToggleButton toggle = toggleButtons[i];
            if (codes[i] != null && codes[i].getCode() > -1) {
                toggle.setTextOn(codes[i].getTitle());
                toggle.setTextOff(codes[i].getTitle());
                }
            Handler setCheckedHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    toggleButtons[msg.arg1].setChecked(false);
                }
            };
            Message m = new Message();
            m.arg1 = i;
            setCheckedHandler.sendMessage(m);
        }
        enableCheckbox();
    }

    /**
     * Re-enables the checkbox on the UI thread through the main looper; the message carries no
     * data.
     */
    public static void enableCheckbox() {
        Handler setCheckedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sendContinuouslyCheckBox.setEnabled(true);
            }
        };
        Message m = new Message();
        setCheckedHandler.sendMessage(m);
    }
    
    /**
     * Posts the text change to the UI thread, so it can be called from any thread.
     */
    private void updateMessage(final String newMessage) {
        //Update the message text on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText(newMessage);
            }
        });
    }


}
