/*
 * Carries out the entry picked from the hotkey dialog: the row index chooses one RemoteKey
 * constant, and the fragment's isLearn flag chooses what to do with it. When learn mode is armed,
 * the learn button text turns white, the key is sent to the fragment's current sensor as a "Learn
 * mode" setconfig tagged RemoteKey.LEARN_KEY, and the fragment's 20-second learn timer starts.
 * Otherwise setSimpleAv sends the key directly to the uid and chid held by the
 * LearnKeyClickListener. All 23 cases, indices 0 to 22, repeat this pattern and differ only in the
 * constant, whose order must match keysname.
 */
package app.sensor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;

import app.network.NetworkManager;
import alnenix.com.Main.Defined.RemoteKey;

/**
 * Holds only its LearnKeyClickListener; through it the dialog reaches the fragment (learn flag,
 * learn button, current sensor) and the uid and chid captured when setupHotkey built that
 * listener.
 */
class LearnKeySelectListener implements DialogInterface.OnClickListener {
    final LearnKeyClickListener clickListener;

    LearnKeySelectListener(LearnKeyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // These locals are shared by every case and filled only in the non-learn branches, where
        // they feed setSimpleAv.
        Activity activity;
        int device;
        int channel;

        // An index outside 0 to 22 matches no case, so nothing is sent, yet the flag reset after
        // the switch still runs.
        switch (i) {
            // Index 0, "REC". The learn branch addresses the device and channel of the fragment's
            // current sensor as read at tap time, while the else branch uses the uid and chid
            // stored when setupHotkey built the click listener.
            case 0: {
                // isLearn is the fragment's Boolean flag, unboxed here; it starts false and only
                // the fragment's learn button sets it true.
                if (clickListener.fragment.isLearn) {
                    // White text shows learn mode as off, the reverse of the red the learn button
                    // sets when arming it.
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    // No key blinks and nothing becomes pending here, so clearLearnState has
                    // nothing to mark when cmd 37 arrives.
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.REC, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    // startLearnTimer overwrites the fragment's remoteLearnTimer field, and that
                    // field is what cmd 37 and the learn toggle cancel; left alone it polls status
                    // for 20 seconds and then stops animations.
                    clickListener.fragment.startLearnTimer();
                } else {
                    // Direct send: setSimpleAv takes the activity, the device uid, the key code
                    // and the channel chid in that order, the same order the fragment uses for its
                    // fixed keys.
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.REC;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 1, "MENU": the same two branches as index 0 with RemoteKey.MENU; the name in
            // keysname and the constant here must stay paired by position.
            case 1: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.MENU, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.MENU;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 2, "STANDBY". In the learn branch the key code travels as the value argument
            // of sendChannelCommand and LEARN_KEY as its E1 code, the layout the fragment's fixed
            // keys use too.
            case 2: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.STANDBY, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.STANDBY;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 3, "PREV_CHAN". Each case ends in break; without it control would fall into
            // the next case and send a second, different key.
            case 3: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.PREV_CHAN, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.PREV_CHAN;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 4, "CHAP_DOWN", paired with index 5, "CHAP_UP", in both keysname and this
            // switch.
            case 4: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.CHAP_DOWN, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.CHAP_DOWN;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 5, "CHAP_UP". Unlike the fragment's fixed keys, the direct send here is not
            // followed by flashAlpha, so a dialog pick gives no dimming effect.
            case 5: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.CHAP_UP, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.CHAP_UP;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 6, "GUIDE". Example: with learn mode off, tapping GUIDE sends RemoteKey.GUIDE
            // through setSimpleAv to the stored uid and chid, and no fragment state changes apart
            // from the flag reset.
            case 6: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.GUIDE, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.GUIDE;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 7, "PIP". The activity passed to either call comes from fragment.getActivity()
            // at tap time, not from the dialog.
            case 7: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.PIP, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.PIP;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 8, "TOGGLE"; identical structure, only the RemoteKey constant differs.
            case 8: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.TOGGLE, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.TOGGLE;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 9, "INFO". getCurrentSensor() is called twice in the learn branch, once for
            // the device and once for the channel passed to sendChannelCommand.
            case 9: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.INFO, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.INFO;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 10, "SUBTITLE". The "Learn mode" label and "setconfig" method strings are the
            // same for every key; only the value argument carries which key is learned.
            case 10: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.SUBTITLE, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.SUBTITLE;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 11, "HOLD". The learn timer started here stops the fragment's animations after
            // 20 seconds unless a cmd 37 broadcast cancels it first.
            case 11: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.HOLD, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.HOLD;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 12, "EP_RD", sent unchanged as RemoteKey.EP_RD in either branch.
            case 12: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.EP_RD, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.EP_RD;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 13, "SMT"; as in every case, the text color change runs before the command is
            // sent and the timer is started.
            case 13: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.SMT, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.SMT;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 14, "SLEEP". Example: with learn armed, picking SLEEP sends a learn command
            // for RemoteKey.SLEEP and starts the timer; isLearn is then false, so the next pick of
            // any entry is a direct send.
            case 14: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.SLEEP, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.SLEEP;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 15, "BR_DOWN", paired with index 16, "BR_UP", as the two entries after SLEEP.
            case 15: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.BR_DOWN, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.BR_DOWN;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 16, "BR_UP"; same learn and direct branches with RemoteKey.BR_UP.
            case 16: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.BR_UP, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.BR_UP;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 17, "QUIT", the last entry before the directional group that runs from index
            // 18 to 22.
            case 17: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.QUIT, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.QUIT;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 18, "ARROW_LEFT". The directional entries follow keysname order: left, up,
            // right, then MENU_OK at 21 and ARROW_DOWN at 22, not a geometric order.
            case 18: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.ARROW_LEFT, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.ARROW_LEFT;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 19, "ARROW_UP", second of the directional entries.
            case 19: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.ARROW_UP, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.ARROW_UP;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 20, "ARROW_RIGHT"; the next index is MENU_OK, not ARROW_DOWN.
            case 20: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.ARROW_RIGHT, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.ARROW_RIGHT;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 21, "MENU_OK", the only non-arrow entry inside the directional group.
            case 21: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.MENU_OK, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.MENU_OK;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
            // Index 22, "ARROW_DOWN", the last entry; keysname has 23 names, so 22 is the highest
            // index this switch handles.
            case 22: {
                if (clickListener.fragment.isLearn) {
                    clickListener.fragment.learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(clickListener.fragment.getActivity(), clickListener.fragment.getCurrentSensor().getDevice(), clickListener.fragment.getCurrentSensor().getChannel(), RemoteKey.ARROW_DOWN, "Learn mode", "setconfig", RemoteKey.LEARN_KEY);
                    clickListener.fragment.startLearnTimer();
                } else {
                    activity = clickListener.fragment.getActivity();
                    device = clickListener.uid;
                    channel = RemoteKey.ARROW_DOWN;
                    NetworkManager.setSimpleAv(activity, device, channel, clickListener.chid);
                }
                break;
            }
        }
        // As with the fixed keys, learn mode covers one press only.
        clickListener.fragment.isLearn = false;
    }
}
