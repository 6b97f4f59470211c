package app.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import app.archive.HttpClient;
import e.c.b.ContactList;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import toolkit.data.BundleSource;
import app.ui2.Alerts;
import app.util.ElementId;
import app.util.Releasable;
import app.util.TaskExecutor;

import k.a.service.Checkable;
import k.a.service.ConnectionService;
import k.a.service.MessageSink;
import k.a.service.ServiceController;

import shared.onyx.lang.StringTable;

public class ServiceClient implements MessageSink, Releasable, ConnectionService, ServiceController {

    Context context;
    Messenger serviceMessenger = null;
    final Messenger replyMessenger = new Messenger(new ReplyHandler());
    boolean bound;
    Bundle replyData;
    Checkable listener;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            serviceMessenger = new Messenger(service);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            bound = false;
        }
    };

    /**
     * Binds to the external service in the constructor; the messenger becomes usable only after
     * onServiceConnected sets bound. If binding throws, the connection is unbound and the bind is
     * tried once more.
     */
    private ServiceClient(Context context) {
        this.context = context;
        this.listener = this;
        Intent svcIntent = new Intent();
        svcIntent.setClassName("onyx.services", "onyx.services.ServerService");

        try {
            context.bindService(svcIntent,
                    connection,
                    Context.BIND_AUTO_CREATE);
        } catch (Throwable ex) {
            context.unbindService(connection);
            context.bindService(svcIntent,
                    connection,
                    Context.BIND_AUTO_CREATE);
        }

    }

    public static ServiceClient create(Object context) {
        return new ServiceClient((Context) context);
    }

    /**
     * Does not bind. It tells the user the service is missing and, on the cancel action, opens the
     * download page when that page can be reached, or the market listing otherwise.
     */
    @Override
    public void connect() {
        Alerts.showAlertWithOk(StringTable.serviceMissingTitle, StringTable.serviceMissingMessage, new ActionListener() {
            @Override
            public void onItemAction(ActionLabel action, WidgetContract widget) {
                if (action == Alerts.cancelCommand) {
                    TaskExecutor.executeOn(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String mapUrl = HttpClient.isReachable("https://lic.trailmaps.example/downloads/service/") ? "https://lic.trailmaps.example/downloads/service/" : "market://details?id=onyx.services";
                                Alerts.openUrl(mapUrl);
                            } catch (Exception ex) {
                            }
                        }
                    }, ElementId.DEFAULT_THREAD);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return bound;
    }

    @Override
    public void pause() {
        if (!bound) return;
        Message msg = Message.obtain(null, 11, 0, 0);
        try {
            serviceMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            if (context != null && connection != null) {
                context.unbindService(connection);
                bound = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactList getChannel() {
        if (!bound) return null;
        try {
            Message msg = Message.obtain(null, 2, 0, 0);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
            // the reply handler stores the answer and notifies the listener
            synchronized (listener) {
                listener.wait(3000L);
            }
            if (replyData != null) {
                return new ContactList(replyData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void resume() {
        if (!bound) return;
        Message msg = Message.obtain(null, 13, 0, 0);
        try {
            serviceMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHandler(BundleSource messageHandler) {
        if (!bound) return;
        Message msg = Message.obtain(null, 1, 0, 0);
        try {
            msg.setData(messageHandler.toBundle());
            serviceMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (!bound) return;
        Message msg = Message.obtain(null, 12, 0, 0);
        try {
            serviceMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setName(String name) {
        if (!bound) return;
        Message msg = Message.obtain(null, 10, 0, 0);
        try {
            Bundle dataToSend = new Bundle();
            dataToSend.putCharSequence("file", name);
            msg.setData(dataToSend);
            serviceMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void write(String message) {
        if (!bound) return;
        Message msg = Message.obtain(null, 3, 0, 0);
        try {
            Bundle dataToSend = new Bundle();
            dataToSend.putCharSequence("file", message);
            msg.setData(dataToSend);
            serviceMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                replyData = msg.getData();
                synchronized (listener) {
                    listener.notify();
                }
            }
        }
    }
}
