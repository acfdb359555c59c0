package settings;

public class EncoderSettings {
    public boolean allowBreak;
    public String caseLabel;
    public boolean catchEnabled;
    public boolean classEnabled;
    public boolean constEnabled;
    public String doLabel;
    public String elseLabel;
    public long finalValue;
    public String forLabel;
    public boolean gotoEnabled;
    public String ifLabel;
    public boolean importEnabled;
    public String newLabel;
    public int superValue;
    public boolean thisEnabled;
    public boolean throwEnabled;
    public String tryLabel;
    public long whileValue;

    // 复制当前设置对象，创建一个新的EncoderSettings实例并复制所有字段
    public EncoderSettings copy() {
        // This is a shallow copy, field by field. The String labels are shared, which is harmless
        // because String is immutable. A field added to the class must also be copied here, or the
        // copy keeps its default.
        EncoderSettings copy = new EncoderSettings();
        copy.whileValue = whileValue;
        copy.importEnabled = importEnabled;
        copy.ifLabel = ifLabel;
        copy.forLabel = forLabel;
        copy.doLabel = doLabel;
        copy.newLabel = newLabel;
        copy.tryLabel = tryLabel;
        copy.caseLabel = caseLabel;
        copy.elseLabel = elseLabel;
        copy.gotoEnabled = gotoEnabled;
        copy.thisEnabled = thisEnabled;
        copy.allowBreak = allowBreak;
        copy.finalValue = finalValue;
        copy.catchEnabled = catchEnabled;
        copy.classEnabled = classEnabled;
        copy.superValue = superValue;
        copy.constEnabled = constEnabled;
        copy.throwEnabled = throwEnabled;
        return copy;
    }
}
