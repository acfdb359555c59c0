package app.editor;

@SuppressWarnings("unused")
public interface PairListener {
    void onPairSelected(String packageName, String activityName);
}
