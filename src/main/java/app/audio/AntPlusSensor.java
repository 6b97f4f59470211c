package app.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.EnumSet;

import javax.microedition.midlet.MIDlet;

import app.util.Logger2;

import k.a.service.HeartRateService;
import k.a.service.Named;
import k.a.service.ServiceEventListener;

import shared.onyx.lang.StringTable;

public class AntPlusSensor implements HeartRateService {
    private int lastEventCount = -1;
    protected d.b.a.a.a.b.a.d_2 stateReceiver;
    protected d.b.a.a.a.b.a.e_2<d.b.a.a.a.a.a> resultReceiver;
    ServiceEventListener receiver;
    private d.b.a.a.a.a.a pcc;

    private void initStateReceiver(final ServiceEventListener receiver) {
        stateReceiver = new d.b.a.a.a.b.a.d_2() {
            @Override
            public void a(final d.b.a.a.a.a.b.a newDeviceState) {
                if (newDeviceState == d.b.a.a.a.a.b.a.DEAD) {
                    try {
                        Logger2.errorLine("onDeviceStateChange: DeviceState.DEAD(1)");
                        receiver.onError(1, "DeviceState.DEAD");
                        reset();
                    } catch (Exception ex) {
                        Logger2.logErrorDetail("onDeviceStateChange: DeviceState.DEAD(2)", ex);
                    }
                }
            }
        };
    }

    private void initResultReceiver(final ServiceEventListener receiver) {
        resultReceiver = new d.b.a.a.a.b.a.e_2<d.b.a.a.a.a.a>() {
            // Every result is passed to onError: mode 3 with a null message means success, and
            // mode 1 carries the failure text. Events are subscribed before the receiver field is
            // set.
            @Override
            public void a(d.b.a.a.a.a.a result, d.b.a.a.a.a.b.c_2 initialResult, d.b.a.a.a.a.b.a initialDeviceState) {
                String message = null;
                int mode = 1;
                switch (initialResult) {
                    case SUCCESS:
                        mode = 3;
                        pcc = result;
                        subscribeEvents(result, receiver);
                        break;
                    case CHANNEL_NOT_AVAILABLE:
                        message = StringTable.antChannelNotAvailable;
                        break;
                    case OTHER_FAILURE:
                        message = StringTable.antOtherFailure;
                        break;
                    case DEPENDENCY_NOT_INSTALLED:
                        final String name = d.b.a.a.a.b.a.k();
                        message = StringTable.antDependencyNotInstalled + " \"" + name + "\"";
                        showMarketDialog();
                        break;
                    case USER_CANCELLED:
                        message = shared.onyx.lang.StringTable.userCancelled;
                        break;
                    case UNRECOGNIZED:
                        message = StringTable.antUnrecognized;
                        break;
                    default:
                        message = StringTable.antRequestFailed;
                }
                receiver.onError(mode, message);
                AntPlusSensor.this.receiver = receiver;
            }
        };
    }

    private static Activity getActivity() {
        return (Activity) MIDlet.getContext();
    }

    private static void showMarketDialog() {
        Activity context = getActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final String name = d.b.a.a.a.b.a.k();
        alertDialog.setTitle(StringTable.antDependencyNotInstalled);
        alertDialog.setMessage(StringTable.antDependencyMessage + " (\"" + name + "\")\n" + StringTable.antDependencyDetail + "\n\n" + StringTable.antDependencyPrompt);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(StringTable.confirmLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(marketIntent);
            }
        });
        alertDialog.setNegativeButton(StringTable.cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void subscribeEvents(final d.b.a.a.a.a.a result, final ServiceEventListener receiver) {
        // A null receiver unsubscribes; reset() uses this before releasing access.
        if (receiver == null) {
            result.F(null);
        } else {
            result.F(new d.b.a.a.a.a.a.a_2() {
                @Override
                public void a(long l, EnumSet<d.b.a.a.a.a.b.b> enumSet, int computedHeartRate, long beatCount) {
                    // Stores the heart rate, not a count; getStatus() returns it, and it stays -1
                    // until the first event arrives.
                    lastEventCount = computedHeartRate;
                    receiver.onTick(l, computedHeartRate);
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        return pcc != null;
    }

    @Override
    public void reset() {
        if (pcc != null) {
            try {
                subscribeEvents(pcc, null);
            } catch (Exception ex) {
                Logger2.logErrorDetail("unsubscribeEvents", ex);
            }
            try {
                pcc.u();
            } catch (Exception ex) {
                Logger2.logErrorDetail("mHeartRatePcc.releaseAccess", ex);
            }
            pcc = null;
            if (receiver != null) {
                receiver.onError(1, "stopped");
            }
            receiver = null;
        }
    }

    @Override
    public void start(ServiceEventListener receiver, long connectTime) throws Exception {
        connect(receiver, null, connectTime);
    }

    @Override
    public int getStatus() {
        return lastEventCount;
    }

    @Override
    public void connect(ServiceEventListener receiver, Named controller, long connectTime) throws Exception {
        // Any previous connection is reset before the new receivers are built, so only one device
        // subscription exists at a time.
        if (receiver == null) {
            throw new Exception("receiver must not be null!");
        }
        reset();
        initStateReceiver(receiver);
        initResultReceiver(receiver);
        d.b.a.a.a.a.a.D((Activity) MIDlet.getContext(), MIDlet.getContext(), resultReceiver, stateReceiver);
    }

    @Override
    public String getName() {
        return "ANT+";
    }

    @Override
    public String serializeState(Named controller) {
        return null;
    }

    @Override
    public Named deserializeState(String data) {
        return null;
    }
}
