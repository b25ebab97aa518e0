/*
 * A single shared Observable whose notifyObservers sets the changed flag first, so no call is
 * dropped as unchanged. ChatEventType constants are shared instances, so each obtain overwrites
 * the what and obj payload that every holder sees.
 */
package kr.co.selreren.app;

import java.util.Observable;

public class EventNotifier extends Observable {
    private static EventNotifier instance = new EventNotifier();
    public static EventNotifier getInstance(){
        return instance;
    }

    private EventNotifier(){
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }

    public enum ChatEventType {
        GCHAT_ACCEPT, GCHAT_OK;

        public Object obj;
        public int what;
        public int arg1;
        public int arg2;

        public ChatEventType obtain(int what){
            this.what = what; return this;
        }
        public ChatEventType obtain(int what, Object object){
            this.what = what;
            this.obj = object;
            return this;
        }
    }
}
