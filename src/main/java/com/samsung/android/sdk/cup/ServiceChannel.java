/*
 * Connects the command buffer to a bound Android service over binder IPC. start binds the service.
 * Once it connects, the callback is registered under this app's package name and connect runs;
 * from then on send, query, sendState and sendRecovery forward messages to the service. The
 * service calls onMessage on a binder thread: notifications run inline, dialog queries are
 * answered at once, and command data is posted to the main looper for dispatchMessage. While no
 * service is bound, sends fail and call pause.
 */
package com.samsung.android.sdk.cup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

class ServiceChannel extends CommandBuffer {
    private static final String tag = ServiceChannel.class.getSimpleName();
    IcupIPCInterface service;
    ArrayList<byte[]> pendingMessages = new ArrayList<byte[]>();
	Context context;
	/**
	 * The package name identifies this app to the service in every message and in callback
	 * registration.
	 */
	String packageName;
	ServiceChannel(Context context) {
		super(context);
		this.context = context;
		packageName = context.getPackageName(); 
	}


    @Override
    public void start(Object param) {
		Intent bindIntent = new Intent("com.samsung.android.sdk.cup.ScupService");
		// Resolving the package that provides the action makes the intent explicit. If no
		// installed package provides it, resolveService returns null and this line throws
		// NullPointerException.
		bindIntent.setPackage(context.getPackageManager().resolveService(bindIntent, 0).serviceInfo.packageName);
		// stop later unbinds with this same application context and connection object.
		context.getApplicationContext().bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void stop() {
   	    // Passing a null callback unregisters this app so the service stops calling onMessage. A
   	    // RemoteException here still lets the unbind go ahead.
   	    try {
            if (service != null)
                service.registerCallback(null, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
		context.getApplicationContext().unbindService(connection);
    }
    /**
     * Returns true only when the service answers 1. With no service bound it returns false and
     * calls pause, which notifies the local listeners.
     */
    public boolean sendState(boolean resume) {
        boolean result = false;
        IpcMessage message = new IpcMessage();
        if (resume) message.setType(2);
        else message.setType(4);
        message.setPackageName(packageName);
        try {
            if (service != null) {
                if (service.sendMessage(message) == 1)
                    result = true;
            } else {
                pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like sendState, with a recovery message type.
     */
    public boolean sendRecovery() {
        boolean result = false;
        IpcMessage message = new IpcMessage();
        message.setType(10);
        message.setPackageName(packageName);
        try {
            if (service != null) {
                if (service.sendMessage(message) == 1)
                    result = true;
            } else {
                pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps the first length bytes as a type-0 message, the same type onMessage treats as command
     * data. Returns the service's result, or -1 when no service is bound or the call throws.
     */
    @Override
	int send(int mode, byte[] buffer, int length) {
        int result = -1;
        IpcMessage message = new IpcMessage(0, buffer, length);
        message.setPackageName(packageName);
        try {
            if (service != null) {
                result = service.sendMessage(message);
            } else {
                pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
	}


    @Override
    public String query(String request)
    {
        // Unlike the base class's null, this returns an empty string when no service is bound or
        // the call fails.
        String result = "";
        if(service!=null) {
            try {
                result = service.query(request);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // connect runs only if registration succeeds, so connected stays false after a
            // RemoteException.
            ServiceChannel.this.service = IcupIPCInterface.Stub.asInterface(service);
            try {
                ServiceChannel.this.service.registerCallback(callback, packageName);
                connect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service cleared, later sends return -1 and call pause, and query returns an
            // empty string, until the service connects again.
            connected = false;
            ServiceChannel.this.service = null;
        }
    };

    IcupIPCCallback.Stub callback = new IcupIPCCallback.Stub() {
        @Override
        public IpcMessage onMessage(IpcMessage message) throws RemoteException {
            // Runs on a binder thread. Only the two query cases return a response; every other
            // type returns null.
            IpcMessage response = null;
            switch (message.getType()) {
                case -2147483647: // resume notification
                    resume();
                    break;
                case -2147483646: // pause notification
                    pause();
                    break;
                case 0: // command data, dispatched on the main thread
                    // Posting to the main looper runs dialog callbacks on the UI thread, and the
                    // service's call returns without waiting for them.
                    new Handler(Looper.getMainLooper()).post(new DispatchTask(message.getData()));
                    break;
                case -2147483645: // dialog id list request
                    ArrayList<ScupDialog> dialogs = ScupDialog.getDialogs(false);
                    // The reply is a little-endian short count followed by each dialog id; for
                    // example, dialogs 5 and 9 give 02 00 05 00 09 00.
                    ByteBuffer buffer = ByteBuffer.allocate(2 + dialogs.size() * 2);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putShort((short) dialogs.size());
                    for (int i = 0; i < dialogs.size(); i++) {
                        buffer.putShort(dialogs.get(i).getId());
                    }
                    response = new IpcMessage(-2147483644, buffer.array(), buffer.position());
                    break;
                case -2147483643: // whether any dialog exists
                    byte[] buf = new byte[1];
                    // The reply is a single byte.
                    buf[0] = (byte) (ScupDialog.getDialogs(false).size() > 0 ? 1 : 0);
                    response = new IpcMessage(-2147483642, buf, buf.length);
                    break;
                default:
                    break;
            }
            return response;
        }
    };

    /**
     * Carries one message's bytes from the binder thread to the main thread, where run passes them
     * to dispatchMessage.
     */
    class DispatchTask implements Runnable {
        byte message[];

        public DispatchTask(byte message[]) {
            this.message = message;
        }

        @Override
        public void run() {
            dispatchMessage(message);
        }
    }
}
