package app.sdk;

import com.google.gson.Gson;

public abstract class Json {
    private final static GsonThreadLocal holder = new GsonThreadLocal();
    public static Gson getGson() {
        return holder.get();
    }
    // Hands out a new Gson on every call.
    private static class GsonThreadLocal extends ThreadLocal<Gson> {
        /**
         * Because get is overridden, the thread-local slot and initialValue are never used.
         */
        @Override
        public Gson get() {
            return new Gson();
        }
    }
}
