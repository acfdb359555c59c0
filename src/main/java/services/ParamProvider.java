package services;

/** A source of online parameters for the native-ad engine; an unknown name gives null or "". */
public interface ParamProvider {
    String getOnlineParam(String name);
}
