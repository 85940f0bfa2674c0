package com.samsung.android.sdk.cup;

import android.content.Context;

/**
 * The CUP device model class provides service connection management.
 *
 */
public class ScupDevice {
    private static final String logTag = ScupDevice.class.getSimpleName();

    private final Context context;

    private final CommandBuffer bridge;

    private final ConnectionListener listener;

    /**
     * Forwards bridge state events to the listener: onPause reports a disconnect, onResume a
     * connect, and the bridge's onConnect reports readiness. The null checks cover callbacks that
     * arrive after setStateListener but before the listener field is assigned in the constructor.
     */
    private final CommandBuffer.StateListener callback = new CommandBuffer.StateListener() {

        @Override
        public int onPause() {
            if (listener != null) {
                listener.onDisconnect();
            }
            return 0;
        }

        @Override
        public int onResume() {
            if (listener != null) {
                listener.onConnect();
            }
            return 0;
        }

        @Override
        public int onConnect() {
            if (listener != null) {
                listener.onReady();
            }
            return 0;
        }
    };

    /**
     * The callback interface for receiving events about connection.
     *
     * @see ScupDevice#ScupDevice(android.content.Context, com.samsung.android.sdk.cup.ScupDevice.ConnectionListener)
     */
    public interface ConnectionListener {
        /**
         * Ready to register or unregister.
         */
        void onReady();

        /**
         * The service is connected.
         */
        void onConnect();

        /**
         * The service is disconnected.
         */
        void onDisconnect();
    }

    /**
     * Constructor.
     *
     * @param context
     * @param listener
     * @throws IllegalStateException may be thrown if {@link com.samsung.android.sdk.cup.Scup} is not initialized.
     * @throws IllegalArgumentException may be thrown if context is <code>null</code>, listener is <code>null</code>.
     */
    public ScupDevice(Context context, ConnectionListener listener) {
        // Scup initialization is checked before the arguments, so an uninitialized Scup throws
        // IllegalStateException even when context or listener is null.
        if (false == Scup.isInitialized()) {
            throw new IllegalStateException("Scup is not initialized");
        }
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }

        this.context = context;
        this.bridge = ChannelFactory.getInstance(this.context);
        // The state listener is attached before start() so that no connection event is missed.
        this.bridge.setStateListener(this.callback);
        this.listener = listener;

        // When the bridge is already connected, onReady runs synchronously inside this
        // constructor. Otherwise start begins the connection and onReady arrives later through the
        // state callback.
        if (this.bridge.isConnected()) {
            this.listener.onReady();
        } else {
            this.bridge.start("");
        }
    }

    /**
     * Sends a registration request to the service.
     *
     * @return false if the service is not connected
     *
     * @see #unregister()
     */
    public boolean register() {
        // Register and unregister report a missing connection by returning false, while the query
        // getters below throw instead.
        if (this.bridge.isConnected()) {
            // The bridge is used as a ServiceChannel here, so ChannelFactory must return one.
            return ((ServiceChannel)this.bridge).sendState(true);
        }

        return false;
    }

    /**
     * Sends an unregistration request to the service.
     *
     * @return false if the service is not connected
     *
     * @see #register()
     */
    public boolean unregister() {
        if (this.bridge.isConnected()) {
            return ((ServiceChannel)this.bridge).sendState(false);
        }

        return false;
    }

    /**
     * Check if the current registration is available.
     *
     * @return true if the registration is available, false if it is not
     * or the service is not connected
     *
     * @see {@link #unregister()}, {@link #register()}
     */
    public boolean isRegistered() {
        if (this.bridge.isConnected()) {
            return ((ServiceChannel)this.bridge).sendRecovery();
        }

        return false;
    }

    /**
     * Get the maximum allowed resources size in bytes.
     * The limit is applied per dialog. It includes all the Bitmaps added to the dialog.
     *
     * @return the maximum allowed resources size in bytes, or 0 if it can not be parsed.
     * @throws IllegalStateException if the service is not bound.
     */
    public int getDialogResourceLimitSize() {
        if (this.bridge.isConnected()) {
            int ret = 0;
            try {
                // A value that does not parse yields 0, which cannot be told apart from a real
                // limit of 0.
                ret = Integer.parseInt(this.bridge.query("DIALOGSIZELIMIT"));
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            return ret;
        }
        throw new IllegalStateException("not binded");
    }

    /**
     * Get the version code of the CUP service.
     * @return the version code of the CUP service, or 0 if it can not be parsed.
     * @throws IllegalStateException if the service is not bound.
     */
    public int getVersionCode() {
        if (this.bridge.isConnected()) {
            int ret = 0;
            try {
                ret = Integer.parseInt(this.bridge.query("VERSIONCODE"));
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            return ret;
        }
        throw new IllegalStateException("not binded");
    }

    /**
     * Get the version name of the CUP service.
     * @return the version name of the CUP service.
     * @throws IllegalStateException if the service is not bound.
     */
    public String getVersionName() {
        if (this.bridge.isConnected()) {
            String ret = "";
            try {
                // Three separate queries are joined by dots; for example "2", "1" and "0" give
                // "2.1.0". A null part appears as the text null.
                ret = new StringBuilder(String.valueOf(this.bridge.query("MAJORVERSION"))).append(".")
                        .append(this.bridge.query("MINORVERSION")).append(".")
                        .append(this.bridge.query("PATCHVERSION")).toString();
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            return ret;
        }
        throw new IllegalStateException("not binded");
    }
}
