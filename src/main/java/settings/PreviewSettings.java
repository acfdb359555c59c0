package settings;

/**
 * Fields stay null, false or zero until assigned.
 */
public class PreviewSettings {
    public long caseValue;
    public String doLabel;
    public boolean elseEnabled;
    public String forLabel;
    public boolean gotoEnabled;
    public String ifLabel;
    public String newLabel;
    public String tryLabel;
}
