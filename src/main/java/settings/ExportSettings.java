package settings;

/**
 * Public fields with no checks. Until set, labels are null, flags are false and numbers are zero.
 */
public class ExportSettings {
    public boolean allowBreak;
    public String caseLabel;
    public boolean catchEnabled;
    public boolean classEnabled;
    public long constValue;
    public String doLabel;
    public String elseLabel;
    public long finalValue;
    public String forLabel;
    public boolean gotoEnabled;
    public String ifLabel;
    public String newLabel;
    public boolean thisEnabled;
    public String tryLabel;
}
