package com.lordatra.smi.crypto;

public class SingletonFlag {
    private static SingletonFlag instance;
    private boolean enabled;

    private SingletonFlag(){
        enabled = false;
    }

    /**
     * Get the shared SingletonFlag instance, creating it on first use.
     *
     * @return the shared SingletonFlag instance.
     */
    public static SingletonFlag getInstance() {
        synchronized (SingletonFlag.class) {
            if (instance == null) {
                synchronized (SingletonFlag.class) {
                    instance = new SingletonFlag();
                }
            }
            return instance;
        }
    }

    public final void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public final boolean isEnabled(){
        return enabled;
    }
}
