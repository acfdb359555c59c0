package com.ixtafen.service.core.info;

/**
 * One online parameter as RuleConfig chose it: the value of the first conditional entry that
 * passed (with its AB test, if it was one), and the parameter's remark, type and default.
 */
public class ValueInfo {
    public Object value;
    public Object defaultValue;
    public String valueType;
    public String remark;
    public String valueTitle;
    public boolean isABTest;
    public String abTestName;
    public String exp;
    public String name;
    public String variant;

    /**
     * The chosen value as text; without a chosen value, the default; null when neither is set.
     */
    public String getString() {
        Object v = value != null ? value : defaultValue;
        return v != null ? String.valueOf(v) : null;
    }
}
