// SKELETON: signatures only, to be written
public class MetaDataCompareList {
	public void addMember(String name, int type, Number value, int sel) {}
	public boolean match(MetaDataList mdl, boolean complete) { return true; }
}
